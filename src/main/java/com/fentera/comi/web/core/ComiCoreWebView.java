/*
 * Extends WebView to set up its settings, cookies and client callbacks inside the constructors,
 * then forward page lifecycle events to an optional IComiCoreWebInterface listener and to
 * protected hook methods that subclasses override. A navigation first goes through
 * handleShouldOverrideUrlLoading, which checks mailto links, then .apk links, then
 * handlePostScheme. Navigations that are left to the WebView, and calls to goBack, pass through
 * keepJsInterfaceOnHost. That method keeps the registered JavaScript object attached only while
 * the target host matches the host of the last URL given to loadUrl. Cookies for the novel domain
 * are saved to preferences after every finished page and written back into CookieManager each time
 * a view is built.
 */
package com.fentera.comi.web.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fentera.comi.toolbox.PreferenceTool;

public class ComiCoreWebView extends WebView {
    private static final String TAG = "ComiCoreWebView";

    // 小说的域名
    public static final String NOVEL_BASE_ADDRESS = "http://novel.example/";

    /**
     * Set to true by onReceivedError and reset to false only by loadUrl. A failure after link
     * navigation therefore stays reported to the listener's onPageStart and onPageFinish until the
     * next explicit loadUrl.
     */
    protected boolean   mIsErrored       = false;

    /**
     * Holds the last non-javascript URL passed to loadUrl, and its host is the reference host for
     * keepJsInterfaceOnHost. While it is null, that method neither adds nor removes the interface.
     */
    private String                  mUrl = null;
    private Object                  mJsInterface;
    private String                  mJsInterfaceName;
    private IComiCoreWebInterface   mCoreInterface  = null;

    /**
     * Read once by initView during construction, so only a value assigned in onInit takes effect.
     * It is prepended to the default user agent with no separator.
     */
    protected String mUserAgent = null;


    public ComiCoreWebView(Context context) {
        super(context);
        onInit();
        initView();
    }

    public ComiCoreWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInit();
        initView();
    }

    /**
     * Runs in both constructors just before initView, which makes it the only point where a
     * subclass can set mUserAgent in time. This runs inside this class's constructor, so a
     * subclass's own field initializers have not run yet.
     */
    protected void onInit() {}

    protected boolean handleShouldOverrideUrlLoading(WebView webView, String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("mailto:")) {
                return handleSendEmail(url);
            }

            if (url.endsWith(".apk") || url.contains(".apk?")) {
                if (!isSupportApkDownload()) {
                    return false;
                }
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    getContext().startActivity(intent);
                    return true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        return handlePostScheme(url);
    }

    /**
     * Stores the novel domain's cookie string under "novel_cookie" after every page, whatever its
     * domain; syncCookies reads it back in a new view. An override must call super to keep this.
     */
    protected void handlePageFinished(WebView webView, String url) {
        // 页面加载后保存小说域名下的cookie
        PreferenceTool.saveString("novel_cookie", CookieManager.getInstance().getCookie("http://novel.example/"));
    }

    protected boolean isSupportApkDownload() {
        return true;
    }

    protected void handlePageStarted(WebView view, String url, Bitmap favicon) {

    }

    protected void handleError(WebView view, int errorCode, String description, String failingUrl) {

    }

    /**
     * The default false means "not handled", so the WebView loads the URL and
     * keepJsInterfaceOnHost runs.
     */
    protected boolean handlePostScheme(String url) {
        return false;
    }

    protected boolean handleSendEmail(String url) {
        return false;
    }

    /**
     * Read in initView during construction to decide whether remote debugging is enabled.
     */
    protected boolean isPrerelease() {
        return false;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        setFocusableInTouchMode(true);

        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Only navigations the WebView will load itself adjust the interface, before the
                // new page's scripts run.
                boolean handled = handleShouldOverrideUrlLoading(webView, url);
                if (!handled) {
                    keepJsInterfaceOnHost(url);
                }
                return handled;
            }

            @Override
            public void onLoadResource(WebView webView, String url) {
                super.onLoadResource(webView, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Network images stay blocked while a page loads and are unblocked in
                // onPageFinished, so images are fetched only after the page finishes.
                WebSettings settings = getSettings();
                if (settings != null) {
                    settings.setBlockNetworkImage(true);
                }

                if (mCoreInterface != null) {
                    mCoreInterface.onPageStart(url, mIsErrored);
                }

                handlePageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                WebSettings settings = getSettings();
                if (settings != null) {
                    settings.setBlockNetworkImage(false);
                }

                if (mCoreInterface != null) {
                    mCoreInterface.onPageFinish(url, mIsErrored);
                }

                handlePageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The failed content is stopped and cleared before the flag is set, so the
                // listener and the handleError hook both see the error state.
                view.stopLoading();
                view.clearView();

                mIsErrored = true;

                if (mCoreInterface != null) {
                    mCoreInterface.onPageError(errorCode, failingUrl);
                }

                handleError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (handler != null) {
                    // 证书错误时不继续加载
                    handler.cancel();
                }
            }
        });

        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(@NonNull ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (mCoreInterface != null) {
                    mCoreInterface.onLoadingProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (mCoreInterface != null) {
                    mCoreInterface.onReceiveTitle(title);
                }
            }

            // Confirms the page's leave prompt automatically, so no dialog is shown and navigation
            // always proceeds.
            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                result.confirm();
                return true;
            }
        });

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Focus is requested on both press and release so the view keeps input focus.
                // Returning false leaves the touch for the WebView's own handling.
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 设置允许通过chrome://inspect调试网页
            setWebContentsDebuggingEnabled(isPrerelease());
        }

        WebSettings settings = getSettings();

        if (!TextUtils.isEmpty(mUserAgent)) {
            // Example: the prefix "abc/1 " plus the default "Mozilla/5.0 ..." gives "abc/1
            // Mozilla/5.0 ...", so any space must be part of the prefix.
            String userAgent = mUserAgent + getSettings().getUserAgentString();
            Log.d(TAG, "user agent : "+ userAgent);
            settings.setUserAgentString(userAgent);
        }

        try {
            settings.setJavaScriptEnabled(true);

            // API 8
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                settings.setPluginState(WebSettings.PluginState.ON);
            } else {
                settings.setPluginState(WebSettings.PluginState.OFF);
            }

            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(true);

            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setLoadWithOverviewMode(true);
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            // Matches the blocking done in onPageStarted, so the first load also defers images
            // until onPageFinished.
            settings.setBlockNetworkImage(true);
            settings.setAppCacheEnabled(true);

            settings.setSupportZoom(false);
            settings.setBuiltInZoomControls(false);

            setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

            setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // 长按不弹出任何提示
                    return true;
                }
            });

            setHorizontalScrollBarEnabled(false);

            // 禁止过度滚动
            setOverScrollMode(WebView.OVER_SCROLL_NEVER);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Runs last, after the settings are applied, so saved cookies are in CookieManager before
        // the first loadUrl.
        syncCookies();
    }

    /**
     * Splits the stored string on ";" and trims each part. For example, "a=1; b=2" sets "a=1" and
     * "b=2" for the novel domain. It persists them with CookieSyncManager.sync below Lollipop and
     * with flush from Lollipop on. If nothing is stored, it returns without touching
     * CookieManager.
     */
    private void syncCookies() {
        String cookie = PreferenceTool.loadString("novel_cookie");
        if (TextUtils.isEmpty(cookie)) {
            return;
        }

        CookieSyncManager.createInstance(this.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (String pair : cookie.split(";")) {
            cookieManager.setCookie("http://novel.example/", pair.trim());
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            cookieManager.flush();
        }
    }

    @SuppressLint({"AddJavascriptInterface", "JavascriptInterface"})
    @Override
    public void loadUrl(String url) {
        // A javascript: URL runs without changing mUrl or the interface. Any other non-empty URL
        // becomes the new reference host and attaches the interface whatever its host. An empty or
        // null URL loads about:blank and leaves mIsErrored unchanged.
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("javascript:")) {
                mUrl = url;

                if (mJsInterface != null && !TextUtils.isEmpty(mJsInterfaceName)) {
                    addJavascriptInterface(mJsInterface, mJsInterfaceName);
                }
            }

            mIsErrored = false;
            super.loadUrl(url);
        } else {
            super.loadUrl("about:blank");
        }
    }

    @Override
    public void goBack() {
        // Reads the previous history entry before moving back, so the interface matches the page
        // being returned to. For example, at index 2 the URL of entry 1 is checked. At index 0
        // nothing changes.
        WebBackForwardList history = copyBackForwardList();
        if (history.getCurrentIndex() > 0) {
            keepJsInterfaceOnHost(history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl());
        }
        super.goBack();
    }

    // 接口只留给与加载页同域名的页面，跳到其他网站时移除
    @SuppressLint({"AddJavascriptInterface", "JavascriptInterface"})
    private void keepJsInterfaceOnHost(String url) {
        if (mJsInterface != null && !TextUtils.isEmpty(mJsInterfaceName) && mUrl != null) {
            if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(mUrl).getHost())) {
                addJavascriptInterface(mJsInterface, mJsInterfaceName);
            } else {
                removeJavascriptInterface(mJsInterfaceName);
            }
        }
    }

    /**
     * Only stores the object and name. They are attached on the next loadUrl, so this must be
     * called before loading a page that needs them.
     */
    public void setJSInterface(Object jsInterface, String jsInterfaceName) {
        mJsInterface       = jsInterface;
        mJsInterfaceName   = jsInterfaceName;
    }

    public void setCoreInterface(IComiCoreWebInterface coreInterface) {
        mCoreInterface = coreInterface;
    }

    public String getCurrentUrl() {
        return mUrl;
    }

    /**
     * Detaches both clients first so no later callback reaches mCoreInterface or the hooks, then
     * clears the display, history and the in-memory cache. Disk cache files are kept because
     * clearCache gets false.
     */
    public void onWebViewDestroy() {
        setWebViewClient(null);
        setWebChromeClient(null);

        clearView();
        clearHistory();
        clearCache(false);
    }
}
