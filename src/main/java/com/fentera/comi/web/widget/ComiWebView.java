/*
 * Extends the core web view with this app's user agent, a scroll and content-height listener,
 * network-error reporting and hooks that delegate to app-wide settings and ThirdPartTool. Scroll
 * changes are sorted into bottom, top or middle and forwarded to the single registered
 * ComiWebViewListener. Page start and finish handling is left to the base class.
 */
package com.fentera.comi.web.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.fentera.comi.stat.BaseStat;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.toolbox.ThirdPartTool;
import com.fentera.comi.web.core.ComiCoreWebView;

/**
 * H5定制WebView控件
 *
 */
public class ComiWebView extends ComiCoreWebView {
    /**
     * Holds one listener at a time; setListener replaces it, and null turns off every callback.
     */
    private ComiWebViewListener mListener;

    private static final String WEB_USER_AGENT = "fentera_adr.";

    public ComiWebView(Context context) {
        super(context);
    }

    public ComiWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onInit() {
        // The user agent is assigned before super.onInit(), so the value is already set when the
        // base initialisation runs.
        mUserAgent = WEB_USER_AGENT;
        super.onInit();
    }

    @Override
    protected int computeVerticalScrollRange() {
        // The listener hears about every framework call that computes the range, so it can get the
        // same height more than once.
        int result = super.computeVerticalScrollRange();

        if (mListener != null) {
            mListener.onContentHeightChange(result);
        }

        return result;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Bottom means the scaled content height is within one pixel of the visible bottom edge. For
        // example, content 1000 at scale 2.0 with height 800 and scrollY 1200 gives 2000 - 2000 =
        // 0. This is checked before top, so a page that fits exactly at scrollY 0 reports bottom,
        // not top.
        if (Math.abs(getContentHeight() * getScale() - (getHeight() + getScrollY())) < 1){
            if (mListener != null) {
                mListener.onScrollToBottom();
            }
        } else if (getScrollY() == 0) {
            if (mListener != null) {
                mListener.onScrollToTop();
            }
        } else {
            // Any other position passes on the raw new and old scroll offsets.
            if (mListener != null) {
                mListener.onScrollToContent(l,t,oldl,oldt);
            }
        }
    }

    @Override
    protected void handlePageStarted(WebView webView, String url, Bitmap favicon) {
        super.handlePageStarted(webView, url, favicon);
    }

    @Override
    protected void handlePageFinished(WebView webView, String url) {
        super.handlePageFinished(webView, url);
    }

    @Override
    protected void handleError(WebView webView, int errCode, String desc, String failingUrl) {
        super.handleError(webView, errCode, desc, failingUrl);
        if (!TextTool.isEmpty(failingUrl)) {

            // Drops the query before reporting; for example, "page.html?id=7" becomes "page.html".
            if (failingUrl.contains("?")) {
                failingUrl = failingUrl.substring(0, failingUrl.indexOf("?"));
            }

            // A URL that begins with "?", such as "?id=7", is cut to an empty string, so it is
            // checked again and skipped.
            if (!TextTool.isEmpty(failingUrl)) {
                BaseStat.reportNetworkError("webview", failingUrl, String.valueOf(errCode));
            }
        }
    }

    @Override
    protected boolean isSupportApkDownload() {
        return AppInfo.SUPPORT_APK_DOWNLOAD;
    }

    @Override
    protected boolean isPrerelease() {
        return AppInfo.isPrerelease();
    }

    // 发送邮件
    @Override
    protected boolean handleSendEmail(String target) {
        return ThirdPartTool.sendEmail(target);
    }

    // 处理Scheme
    @Override
    protected boolean handlePostScheme(String scheme) {
        return ThirdPartTool.postScheme(scheme);
    }

    /**
     * 设置监听器
     * @param listener
     */
    public void setListener(ComiWebViewListener listener) {
        mListener = listener;
    }

    /**
     * 标记页面出错
     */
    public void showError() {
        // This only sets the base class's error flag; nothing in this class redraws the view.
        mIsErrored = true;
    }

    /**
     * 监听器抽象类
     */
    abstract public static class ComiWebViewListener {
        public void onScrollToTop() {}              /* 顶部 */
        public void onScrollToBottom() {}           /* 底部 */
        public void onScrollToContent(int l, int t, int oldl, int oldt) {} /* 非顶部非底部 */
        public void onContentHeightChange(int height) {}    /* 内容高度变化 */
    }
}
