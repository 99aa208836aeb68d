/*
 * Hosts a web page in an in-app browser and bridges it to native screens. onCreate reads the
 * launch intent's stat info and URL, appends a stat_from query parameter through checkUrl, wires
 * the views, and registers a ComiMainJs bridge. The page sends messages through that bridge; a
 * main-looper Handler parses each message's JSON payload and either opens a native activity or
 * shows a title-bar button. The page can also register callback function names (mJSCallbacks).
 * Lifecycle events, activity results, share outcomes and events arriving through the static
 * ComiWebGlue.mInnerInterface slot are pushed back by loading "javascript:" URLs that call those
 * names.
 */
package com.fentera.comi.web.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.fentera.comi.BaseIntent;
import com.fentera.comi.activity.CoreBaseActivity;
import com.fentera.comi.data.model.PostInfo;
import com.fentera.comi.data.model.RechargeCardInfo;
import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.data.model.UserInfo;
import com.fentera.comi.stat.UmengStat;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.view.ErrorView;
import com.fentera.comi.web.ComiWebGlue;
import com.fentera.comi.web.R;
import com.fentera.comi.web.core.IComiCoreWebInterface;
import com.fentera.comi.web.js.ComiMainJs;
import com.fentera.comi.web.js.JSCallbackParam;
import com.fentera.comi.web.stat.WebStat;
import com.fentera.comi.web.widget.ComiWebView;
import com.fentera.comi.widget.ComiTitleBar;
import com.fentera.skin.manager.loader.SkinManager;

import java.util.List;

/**
 * Implements IComiCoreWebInterface so the ComiWebView can report title, page start, finish, error
 * and progress back to this activity after setCoreInterface(this) in onCreate.
 */
public class ComiWebBrowserActivity extends CoreBaseActivity implements IComiCoreWebInterface {
    private static final String TAG = "ComiWebBrowserActivity";

    // views
    private ComiWebView     mWebView;
    private ErrorView       mErrorView;
    private ComiTitleBar    mComiTitleBar;
    private ProgressBar     mLoadingProgress;
    private View            mViewNightOverlay;

    // params
    private String mUrl;
    /**
     * Taken from the intent's StatInfo. It is used both as the stat_from value appended in
     * checkUrl and for the page-enter report in onResume.
     */
    private String mStatFrom        = null;
    private String mStatAreaTitle   = null;
    /**
     * Makes the page-enter stat report fire only on the first onResume of this instance, not on
     * every return to the screen.
     */
    private boolean mStatFromReported = false;

    private Handler         mHandler;
    /**
     * Stays null until the page sends MSG_ID_SET_JS_CALLBACK. Every push back to the page checks
     * it first, so nothing is sent before the page registers its callbacks.
     */
    private JSCallbackParam mJSCallbacks = null;
    /**
     * Last payload of MSG_ID_SHOW_SHARE_BTN. It is read again when the title-bar share button is
     * clicked, and that click handler repeats the validation before using it.
     */
    private ComiMainJs.ShowShareParams mShowShareParams;
    /**
     * Set by MSG_ID_SHOW_HELP_BTN and opened by the title-bar info button, but only while it
     * passes TextTool.isValidHttpUrl.
     */
    private String          mHelpUrl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comi_web_browser);

        // init params
        StatInfo statInfo = BaseIntent.getStatInfo(getIntent());
        // With no StatInfo both stat fields stay null, and checkUrl then appends an empty
        // stat_from value.
        if (statInfo != null) {
            mStatFrom = statInfo.stat_from;
            mStatAreaTitle = statInfo.stat_from_name;
        }

        // Must run after mStatFrom is set, because checkUrl reads mStatFrom when building the
        // query string.
        mUrl = BaseIntent.getBrowserUrl(getIntent());
        // Format url ,append params
        mUrl = checkUrl(mUrl);

        // views
        mWebView = (ComiWebView) findViewById(R.id.comi_web_view);
        mComiTitleBar = (ComiTitleBar) findViewById(R.id.web_browser_title);
        mErrorView = (ErrorView) findViewById(R.id.web_error_view);
        mLoadingProgress = (ProgressBar) findViewById(R.id.web_progress);
        mViewNightOverlay = findViewById(R.id.comic_web_night_overlay);

        // messages posted by the page through the "comicool" js interface
        mHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                // A message with no data bundle carries no payload and is dropped.
                if ( bundle == null ) {
                    return;
                }

                // May be null. Each branch that parses it checks the parsed object for null,
                // except the recharge-dialog branch.
                String jsonParams = bundle.getString("bundle_key_json_params");

                switch (msg.what)
                {
                case ComiMainJs.MSG_ID_OPEN_COMIC_DETAIL: // open comic detail
                {
                    // A payload that fails to parse gives null, and then no screen is opened.
                    ComiMainJs.JSInterfaceParams params = ComiParser.fromJson(jsonParams, ComiMainJs.JSInterfaceParams.class);
                    if ( params != null ) {
                        // Every native screen opened from a page uses the source "js_api" with the
                        // same fixed label string, so those openings can be told apart from in-app
                        // navigation.
                        ComiWebGlue.openComicDetailActivity(
                                ComiWebBrowserActivity.this,
                                params.comic_id,
                                "js_api",
                                "\u9875\u9762\u8c03\u7528",
                                params.source_id);
                    }
                    break;
                }
                case ComiMainJs.MSG_ID_OPEN_COMIC_READER: // read comic
                {
                    ComiMainJs.JSInterfaceParams params = ComiParser.fromJson(jsonParams, ComiMainJs.JSInterfaceParams.class);
                    if ( params != null ) {
                        ComiWebGlue.openComicReadActivity(
                                ComiWebBrowserActivity.this,
                                params.comic_id,
                                params.ep_id,
                                params.mode,
                                "js_api",
                                "\u9875\u9762\u8c03\u7528",
                                params.source_id);
                    }
                    break;
                }
                case ComiMainJs.MSG_ID_OPEN_FEED_BACK: // open feedback
                {
                    ComiWebGlue.openFeedbackActivity(ComiWebBrowserActivity.this);
                    break;
                }
                case ComiMainJs.MSG_ID_SHOW_SHARE_BTN: // show share button
                {
                    // Stored before validation, so a later invalid message replaces earlier
                    // parameters; the share-click handler checks them again before showing
                    // anything.
                    mShowShareParams = ComiParser.fromJson(jsonParams, ComiMainJs.ShowShareParams.class);
                    // Title, describe and imageurl are all required. page_url is optional and
                    // falls back to the web view's current URL when the panel is shown.
                    if (( mShowShareParams == null
                            || TextTool.isEmpty(mShowShareParams.title)
                            || TextTool.isEmpty(mShowShareParams.describe)
                            || TextTool.isEmpty(mShowShareParams.imageurl))) {
                        ComiLog.logError(TAG, "MSG_ID_SHOW_SHARE_BTN invalid param");
                    } else {
                        mComiTitleBar.setShareVisible(true);
                    }
                    break;
                }
                case ComiMainJs.MSG_ID_POPUP_SHARE_PANEL: // popup share panel
                {
                    // Unlike MSG_ID_SHOW_SHARE_BTN, this parse goes into a local variable and does
                    // not replace mShowShareParams.
                    ComiMainJs.ShowShareParams shareParams = ComiParser.fromJson(jsonParams, ComiMainJs.ShowShareParams.class);
                    if (( shareParams == null
                            || TextTool.isEmpty(shareParams.title)
                            || TextTool.isEmpty(shareParams.describe)
                            || TextTool.isEmpty(shareParams.imageurl))) {
                        ComiLog.logError(TAG, "MSG_ID_POPUP_SHARE_PANEL invalid param");
                    } else {
                        String pageUrl = shareParams.page_url;
                        // An empty page_url means the page to share is the one currently shown.
                        if ( TextTool.isEmpty(pageUrl) ) {
                            pageUrl = mWebView.getCurrentUrl();
                        }

                        // Completion, cancel and error come back through mShareListener, which
                        // forwards them to the page's share_result_event callback.
                        ComiWebGlue.showSharePopupWin(
                                ComiWebBrowserActivity.this,
                                shareParams.title,
                                shareParams.describe,
                                shareParams.imageurl,
                                pageUrl,
                                shareParams.weibo_describe,
                                shareParams.source_id,
                                mShareListener
                        );
                    }

                    break;
                }
                case ComiMainJs.MSG_ID_SET_JS_CALLBACK: // set js callbacks
                {
                    // Replaces the whole callback set. A payload that fails to parse leaves null
                    // here, which turns off every later push back to the page.
                    mJSCallbacks = ComiParser.fromJson(jsonParams, JSCallbackParam.class);
                    break;
                }
                case ComiMainJs.MSG_ID_OPEN_LOGIN: // open login
                {
                    ComiWebGlue.openLoginActivity(ComiWebBrowserActivity.this, "js_api", "\u9875\u9762\u8c03\u7528");
                    break;
                }
                case ComiMainJs.MSG_ID_OPEN_AUTHOR_PAGE: // open author page
                {
                    ComiMainJs.JSInterfaceParams params = ComiParser.fromJson(jsonParams, ComiMainJs.JSInterfaceParams.class);
                    if ( params != null ) {
                        ComiWebGlue.openAuthorActivity(
                                ComiWebBrowserActivity.this,
                                params.author_id,
                                "js_api",
                                "\u9875\u9762\u8c03\u7528");
                    }
                    break;
                }
                case ComiMainJs.MSG_ID_OPEN_LEAGUE_PAGE: // open league
                {
                    ComiWebGlue.openLeagueActivity(
                            ComiWebBrowserActivity.this,
                            "js_api",
                            "\u9875\u9762\u8c03\u7528");
                    break;
                }
                case ComiMainJs.MSG_ID_RETURN_MAINTAB: // return to main tab
                {
                    ComiMainJs.JSInterfaceParams params = ComiParser.fromJson(jsonParams, ComiMainJs.JSInterfaceParams.class);
                    if ( params != null ) {
                        ComiWebGlue.returnToMainTab(ComiWebBrowserActivity.this, params.tab_name, true, true);
                    }
                    break;
                }
                case ComiMainJs.MSG_ID_OPEN_MALL_PAGE: // open mall
                {
                    ComiWebGlue.openMallActivity(ComiWebBrowserActivity.this);
                    break;
                }
                case ComiMainJs.MSG_ID_OPEN_POST_DETAIL: // open post detail
                {
                    ComiMainJs.JSInterfaceParams params = ComiParser.fromJson(jsonParams, ComiMainJs.JSInterfaceParams.class);
                    if ( params != null ) {
                        // A post_id of 0 is treated as no post. Request code 1201 is matched in
                        // onActivityResult to report the outcome to the page.
                        if ( params.post_id != 0 ) {
                            ComiWebGlue.openPostDetailActivityForResult(
                                    ComiWebBrowserActivity.this,
                                    params.post_id,
                                    "\u9875\u9762\u8c03\u7528",
                                    1201
                            );
                        }
                    }
                    break;
                }
                case ComiMainJs.MSG_ID_OPEN_POST_SEND: // create post
                {
                    ComiMainJs.JSInterfaceParams params = ComiParser.fromJson(jsonParams, ComiMainJs.JSInterfaceParams.class);
                    if ( params != null ) {
                        // PostInfo.isUseableSendInfo decides whether this combination of type and
                        // ids can start a post. Request code 1202 is handled in onActivityResult.
                        if ( PostInfo.isUseableSendInfo(params.post_type, params.comic_id, params.league_id, params.anime_id) ) {
                            ComiWebGlue.openPostSendActivityForResult(
                                    ComiWebBrowserActivity.this,
                                    params.post_type,
                                    params.comic_id,
                                    params.league_id,
                                    params.anime_id,
                                    params.source_id,
                                    1202);
                        }
                    }
                    break;
                }
                case ComiMainJs.MSG_ID_OPEN_NEW_BROWSER: // open web page
                {
                    ComiMainJs.JSInterfaceParams params = ComiParser.fromJson(jsonParams, ComiMainJs.JSInterfaceParams.class);
                    // An empty url opens nothing. Otherwise a new browser instance is started,
                    // titled with the app name.
                    if ( params != null && !TextTool.isEmpty(params.url) ) {
                        ComiWebGlue.openWebBrowserActivity(
                                ComiWebBrowserActivity.this,
                                params.url,
                                getResources().getText(R.string.app_name));
                    }
                    break;
                }
                case ComiMainJs.MSG_ID_OPEN_ANIME_PAGE: // open anime
                {
                    ComiMainJs.JSInterfaceParams params = ComiParser.fromJson(jsonParams, ComiMainJs.JSInterfaceParams.class);
                    // An anime_id of 0 is ignored. Any ep_id that is not positive is sent as -1L;
                    // for example, ep_id 0 becomes -1.
                    if ( params != null && params.anime_id != 0 ) {
                        ComiWebGlue.openAnimeActivity(ComiWebBrowserActivity.this,
                                params.anime_id,
                                (params.ep_id > 0) ? params.ep_id : -1L,
                                "js_api",
                                "\u9875\u9762\u8c03\u7528");
                    }
                    break;
                }
                case ComiMainJs.MSG_ID_SHOW_HELP_BTN: // show help button
                {
                    ComiMainJs.JSInterfaceParams params = ComiParser.fromJson(jsonParams, ComiMainJs.JSInterfaceParams.class);
                    if ( params != null ) {
                        // The URL is stored even when invalid, but the info button is shown only
                        // for a valid http URL, and the click handler checks it again.
                        mHelpUrl = params.url;
                        if ( TextTool.isValidHttpUrl(mHelpUrl) ) {
                            mComiTitleBar.setInfoVisible(true);
                        }
                    }
                    break;
                }
                case ComiMainJs.MSG_ID_OPEN_RECHARGE_KUBI: // recharge kubi
                    ComiWebGlue.openRechargeKubiActivity(ComiWebBrowserActivity.this,
                                    "js_api",
                                    "\u9875\u9762\u8c03\u7528");
                    break;
                case ComiMainJs.MSG_ID_OPEN_RECHARGE_VIP: // recharge vip
                    ComiWebGlue.openRechargeVipActivity(ComiWebBrowserActivity.this,
                                    "js_api",
                                    "\u9875\u9762\u8c03\u7528");
                    break;
                case ComiMainJs.MSG_ID_OPEN_DUTY_LIST: // duty list
                    ComiWebGlue.openDutyListActivity(ComiWebBrowserActivity.this);
                    break;
                case ComiMainJs.MSG_ID_OPEN_RECHARGE_DIALOG: // recharge card dialog
                    // The parsed RechargeCardInfo is passed on as is, even when parsing gave null.
                    ComiWebGlue.openRechargeDialog(ComiWebBrowserActivity.this, ComiParser.fromJson(jsonParams, RechargeCardInfo.class));
                    break;
                }
            }
        };
        // Registered only after mHandler exists, because ComiMainJs is built around it to deliver
        // the page's messages.
        mWebView.setJSInterface(new ComiMainJs(mHandler), "comicool");
        mWebView.setCoreInterface(this);
        mErrorView.setErrorViewListener(mErrorViewLis);
        mComiTitleBar.setTitleBarListener(mTitleBarLis);

        // Claims the static slot so that events from other screens reach this instance. onResume
        // claims it again, since another browser instance may have taken it in the meantime.
        ComiWebGlue.mInnerInterface = mInnerLis;
        ComiLog.logDebug(TAG, "func onCreate : load url = " + mUrl);
        // The first load is started only after the bridge, core interface and listeners are
        // attached, so callbacks from this load reach the activity.
        mWebView.loadUrl(mUrl);
    }

    @Override
    protected void onResume() {
        // Tells the page it is resuming before the resume work below. The callback is called with
        // an empty string argument.
        if (mJSCallbacks != null && !TextTool.isEmpty(mJSCallbacks.page_resume_event) && mWebView != null) {
            mWebView.loadUrl("javascript:" + mJSCallbacks.page_resume_event + "('')");
        }

        ComiWebGlue.mInnerInterface = mInnerLis;

        // The flag is set before reporting, so the page-enter event is sent once per activity
        // instance.
        if ( mStatFromReported == false ) {
            mStatFromReported = true;
            WebStat.reportEventPageEnter(mStatFrom, mStatAreaTitle);
        }

        if ( mWebView != null ) {
            // ifRefresh reloads the current URL and keeps the history; delayRefresh first clears
            // the history. If both flags are set, only ifRefresh is handled on this resume and
            // delayRefresh waits for the next one.
            if (ifRefresh) {
                mUrl = mWebView.getCurrentUrl();
                mWebView.loadUrl(mUrl);
                ifRefresh = false;
            }
            else if (delayRefresh) {
                mWebView.clearHistory();
                mWebView.loadUrl(mWebView.getCurrentUrl());
                delayRefresh = false;
            }

            // The web view's own resume is guarded by a Honeycomb or later API check.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
                mWebView.onResume();
            }
        }

        UmengStat.onActivityResume(this);
        super.onResume();

        // Applies the night overlay on every resume, so a theme change made while this screen was
        // hidden takes effect. onThemeUpdate applies the same rule while it is visible.
        if ( SkinManager.getInstance().isNightMode() ) {
            mViewNightOverlay.setVisibility(View.VISIBLE);
        } else {
            mViewNightOverlay.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        // The pause callback is sent to the page before the web view itself is paused.
        if (mJSCallbacks != null && !TextTool.isEmpty(mJSCallbacks.page_pause_event) && mWebView != null) {
            mWebView.loadUrl("javascript:" + mJSCallbacks.page_pause_event + "('')");
        }

        if ( mWebView != null ) {
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
                mWebView.onPause();
            }
        }

        UmengStat.onActivityPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The destroy callback is sent first, while the web view and bridge are still attached.
        if ( mJSCallbacks != null
                && !TextTool.isEmpty(mJSCallbacks.page_destroy_event)
                && mWebView != null) {
            mWebView.loadUrl("javascript:" + mJSCallbacks.page_destroy_event + "('')");
        }

        if ( mWebView != null ) {
            // Detaches the bridge and core interface before the web view is destroyed, so no
            // message or page event reaches this finished activity. Nulling mWebView makes the
            // null checks in later callbacks skip their work.
            mWebView.setJSInterface(null, null);
            mWebView.setCoreInterface(null);
            mWebView.onWebViewDestroy();
            mWebView = null;
        }

        mHandler = null;
        // The slot is cleared only if it still holds this instance's listener. A browser opened
        // from this one may have claimed it, and clearing it unconditionally would cut that
        // instance off.
        if ( ComiWebGlue.mInnerInterface == mInnerLis ) {
            ComiWebGlue.mInnerInterface = null;
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Walks back through the page history first. The activity closes only when there is no
        // page to go back to.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            // Result code 99 with an empty intent is set only on this path; closing through the
            // title-bar back button calls finish without setting it.
            setResult(99, new Intent());
            finish();
        }
    }

    @Override
    public void finish()
    {
        // The start source is read from the launch intent before super.finish().
        String bhoStartSource = BaseIntent.getBHOStartSource(getIntent());
        super.finish();

        // For this start source, closing the browser also returns to the main tab, with a null tab
        // name. This applies to every close path, because each of them goes through finish.
        if ("bho_start_from_normal".equals(bhoStartSource)) {
            ComiWebGlue.returnToMainTab(this, null, true, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1201: {
                // Request 1201 comes from the post-detail screen. Only the first id in the
                // returned list is reported as deleted, and the returned post info is sent as
                // post_info.
                if (mJSCallbacks != null && !TextTool.isEmpty(mJSCallbacks.post_detail_event)) {
                    ComiMainJs.JSPostParams postParams = new ComiMainJs.JSPostParams();

                    List<PostInfo> deleteList = BaseIntent.getPostInfos(data);
                    PostInfo like = BaseIntent.getPostInfo(data);

                    if (deleteList != null
                            && deleteList.size() > 0) {
                        postParams.delete_id = deleteList.get(0).post_id;
                    }

                    if (like != null) {
                        postParams.post_info = like;
                    }

                    String value = ComiParser.toJson(postParams);
                    if (!TextTool.isEmpty(value)) {
                        // The JSON is escaped and wrapped in single quotes, so the page callback
                        // receives it as one string argument.
                        mWebView.loadUrl("javascript:" + mJSCallbacks.post_detail_event + "('" + escapeJsString(value) + "')");
                    }
                }

                break;
            }
            case 1202:{
                // Request 1202 comes from the post-send screen. The first returned post and the
                // first returned user are sent to post_send_event.
                if (mJSCallbacks != null && !TextTool.isEmpty(mJSCallbacks.post_send_event)) {
                    ComiMainJs.JSPostParams postParams = new ComiMainJs.JSPostParams();

                    List<PostInfo> postList = BaseIntent.getPostInfos(data);
                    List<UserInfo> userList = BaseIntent.getUserInfos(data);

                    if (postList != null && postList.size() > 0) {
                        postParams.post_info = postList.get(0);
                    }

                    if (userList != null && userList.size() > 0) {
                        postParams.user_info = userList.get(0);
                    }

                    String value = ComiParser.toJson(postParams);
                    if (!TextTool.isEmpty(value)) {
                        mWebView.loadUrl("javascript:" + mJSCallbacks.post_send_event + "('" + escapeJsString(value) + "')");
                    }
                }

                break;
            }
            case 100:{
                // Reloads the current URL and clears ifRefresh, so the next onResume does not load
                // the same page again.
                if (mWebView.getCurrentUrl() != null) {
                    mUrl = mWebView.getCurrentUrl();
                    mWebView.loadUrl(mUrl);
                    ifRefresh = false;
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onThemeUpdate() {
        super.onThemeUpdate();

        // Called on a theme change while the screen is visible. The overlay follows night mode,
        // using the same rule as onResume.
        if ( SkinManager.getInstance().isNightMode() ) {
            mViewNightOverlay.setVisibility(View.VISIBLE);
        } else {
            mViewNightOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * 补充参数，传统计数据需要
     */
    private String checkUrl(String url) {
        // Null or empty input is returned unchanged. A string of only whitespace is trimmed and
        // then returned empty by the second check, with no stat parameter added.
        if ( !TextTool.isEmpty(url) ) {
            url = url.trim();
            if ( !TextTool.isEmpty(url) ) {
                StringBuilder stringBuilder = new StringBuilder();
                // 检查协议
                if ( !TextTool.isValidHttpUrl(url) ) {
                    stringBuilder.append("http://");
                }

                stringBuilder.append(url);
                if (!url.contains("?"))
                {
                    stringBuilder.append("?");
                }
                else if ( !(url.endsWith("?") || url.endsWith("&")) )
                {
                    stringBuilder.append("&");
                }
                stringBuilder.append("stat_from");
                stringBuilder.append("=");
                stringBuilder.append(mStatFrom == null ? "" : mStatFrom);

                return stringBuilder.toString();
            }
        }

        return url;
    }

    /**
     * Makes text safe to place inside a single-quoted JavaScript string. Backslashes are doubled
     * first, so the backslashes added before quotes are not doubled again; for example, a\b'
     * becomes a\\b\'.
     */
    private static String escapeJsString(String text) {
        return text.replace("\\", "\\\\").replace("'", "\\'");
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///// ComiTitleBar listener
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private final ComiTitleBar.IComiTitleBarListener mTitleBarLis = new ComiTitleBar.IComiTitleBarListener() {
        @Override
        public void onTitleBarBackClick() {
            // Closing from the title bar goes through finish, so the main-tab return for that
            // start source still applies, but the result code 99 set in onBackPressed is not.
            finish();
        }

        @Override
        public void onTitleBarInfoClick() {
            // The help URL is checked again here, because MSG_ID_SHOW_HELP_BTN stores it even when
            // it is invalid.
            if ( TextTool.isValidHttpUrl(mHelpUrl) ) {
                ComiWebGlue.openWebBrowserActivity(
                        ComiWebBrowserActivity.this,
                        mHelpUrl,
                        getResources().getText(R.string.app_name));
            }
        }

        @Override
        public void onTitleBarShareClick() {
            // Uses the same required fields as the bridge message. An incomplete set makes the
            // click do nothing.
            if ( mShowShareParams == null
                    || TextTool.isEmpty(mShowShareParams.title)
                    || TextTool.isEmpty(mShowShareParams.describe)
                    || TextTool.isEmpty(mShowShareParams.imageurl)) {
                return;
            }

            String pageUrl = mShowShareParams.page_url;
            if ( TextTool.isEmpty(pageUrl) ) {
                pageUrl = mWebView.getCurrentUrl();
            }

            ComiWebGlue.showSharePopupWin(
                    ComiWebBrowserActivity.this,
                    mShowShareParams.title,
                    mShowShareParams.describe,
                    mShowShareParams.imageurl,
                    pageUrl,
                    mShowShareParams.weibo_describe,
                    mShowShareParams.source_id,
                    mShareListener
            );
        }
    };

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///// ErrorView listener
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private final ErrorView.ErrorViewListener mErrorViewLis = new ErrorView.ErrorViewListener() {
        @Override
        public void onReloadClick() {
            if (mWebView != null) {
                // Clears the history before the reload, so going back after a failed page does not
                // return to the error state.
                mWebView.clearHistory();
                mWebView.loadUrl(mWebView.getCurrentUrl());
            }
        }
    };

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///// Core webview interface
    ////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onReceiveTitle(String title) {
        // Empty titles are ignored, so the title bar keeps the last title it was given.
        if ( !TextTool.isEmpty(title) ) {
            mComiTitleBar.setTitle(title);
        }
	}

    @Override
    public void onPageStart(String url, boolean isLoadingSilently) {
        // Loads flagged as silent leave the error view and progress bar as they are.
        if (!isLoadingSilently) {
            mErrorView.setVisibility(View.GONE);
            mLoadingProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinish(String url, boolean isLoadingSilently) {
        if (!isLoadingSilently) {
            mErrorView.setVisibility(View.GONE);
            mLoadingProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageError(int errorCode, String description) {
        // Errors are shown whatever the silent flag. The error view takes focus so that it
        // receives input in place of the page.
        mErrorView.setVisibility(View.VISIBLE);
        mLoadingProgress.setVisibility(View.GONE);

        mErrorView.setFocusable(true);
        mErrorView.setFocusableInTouchMode(true);
        mErrorView.requestFocus();
    }

	@Override
	public void onLoadingProgress(int newProgress) {
		mLoadingProgress.setProgress(newProgress);
	}

    /**
     * Other screens reach the page through ComiWebGlue.mInnerInterface, so only the browser
     * instance that currently holds the slot receives these events.
     */
    private final ComiWebGlue.IComiWebInnerInterface mInnerLis = new ComiWebGlue.IComiWebInnerInterface() {
        @Override
        public void loadJSLoginSuccess(String jsonUsers) {
            ComiLog.logDebug(TAG, "main account login success");
            if ( mJSCallbacks != null
                    && !TextTool.isEmpty(jsonUsers)
                    && !TextTool.isEmpty(mJSCallbacks.account_event)
                    && mWebView != null ) {
                // The user JSON is escaped and passed to account_event as one single-quoted
                // string.
                mWebView.loadUrl("javascript:" + mJSCallbacks.account_event + "('" + escapeJsString(jsonUsers) + "')");
            }
        }

        @Override
        public void loadJSBet(String jsonBet) {
            if ( mJSCallbacks != null
                    && !TextTool.isEmpty(jsonBet)
                    && !TextTool.isEmpty(mJSCallbacks.bet_event)
                    && mWebView != null ) {
                // The bet JSON is passed to bet_event inside single quotes, without going through
                // escapeJsString.
                mWebView.loadUrl("javascript:" + mJSCallbacks.bet_event + "('" + jsonBet + "')");
            }
        }

        @Override
        public void loadJSLogoutSuccess() {
            if ( mJSCallbacks != null
                    && !TextTool.isEmpty(mJSCallbacks.logout_event)
                    && mWebView != null ) {
                // The logout callback is called with no arguments.
                mWebView.loadUrl("javascript:" + mJSCallbacks.logout_event + "()");
            }
        }

        @Override
        public void loadJSFavorResult(ComiMainJs.JSFavorParam favorParam) {
            if ( mJSCallbacks != null
                    && favorParam != null
                    && mWebView != null) {
                // The favor result is inserted as a bare JSON literal, so the page receives an
                // object rather than a string.
                mWebView.loadUrl("javascript:" + mJSCallbacks.subscribe_event + "(" + ComiParser.toJson(favorParam) + ")");
            }
        }

        @Override
        public void loadJSPraiseResult(ComiMainJs.JSPraiseParam praiseParam) {
            if ( mJSCallbacks != null
                    && praiseParam != null
                    && mWebView != null) {
                // The praise result is inserted as a bare JSON literal, the same way as
                // subscribe_event.
                mWebView.loadUrl("javascript:" + mJSCallbacks.praise_event + "(" + ComiParser.toJson(praiseParam) + ")");
            }
        }

        @Override
        public void loadJSRechargeResult(ComiMainJs.JSRechargeParam rechargeParam) {
            if ( mJSCallbacks != null
                    && rechargeParam != null
                    && mWebView != null) {
                // The recharge result is inserted as a bare JSON literal, the same way as
                // subscribe_event.
                mWebView.loadUrl("javascript:" + mJSCallbacks.recharge_event + "(" + ComiParser.toJson(rechargeParam) + ")");
            }
        }
    };

    // other vars
    private Boolean ifRefresh       = false;
    private Boolean delayRefresh    = false;

    /**
     * Forwards the share panel's outcome to the page, with each callback mapping to one of the
     * result words "complete", "cancel" or "error".
     */
    private ComiWebGlue.ComiShareWindowListener mShareListener = new ComiWebGlue.ComiShareWindowListener() {
        @Override
        public void onComplete(String sharePlatform) {
            callJsResult("complete", sharePlatform);
        }

        @Override
        public void onCancle(String sharePlatform) {
            callJsResult("cancel", sharePlatform);
        }

        @Override
        public void onError(String sharePlatform) {
            callJsResult("error", sharePlatform);
        }

        // Builds a result and platform pair, with a null platform sent as an empty string. Nothing
        // is sent unless the page has registered share_result_event.
        private void callJsResult(String ret, String sharePlatform) {
            if ( mJSCallbacks != null && !TextTool.isEmpty(mJSCallbacks.share_result_event) ) {
                ComiMainJs.JSShareResultParam shareResult = new ComiMainJs.JSShareResultParam();
                shareResult.result = ret;
                shareResult.platform = sharePlatform == null ? "" : sharePlatform;

                String result = ComiParser.toJson(shareResult);
                if ( !TextTool.isEmpty(result) ) {
                    mWebView.loadUrl("javascript:" + mJSCallbacks.share_result_event + "('" + result + "')");
                }
            }
        }
    };
}
