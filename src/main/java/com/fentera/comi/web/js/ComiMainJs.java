/*
 * Bridges page JavaScript to the app through methods annotated with @JavascriptInterface. Most
 * methods pass the raw JSON argument unparsed, put it under "bundle_key_json_params" in a Message
 * tagged with one of the MSG_ID constants, and post it to the Handler held by the base class. The
 * app's reaction then runs on that handler's thread instead of the bridge thread that WebView uses
 * for interface calls. Query methods instead return values directly from AppInfo or ComiWebGlue. A
 * few methods parse the JSON with ComiParser into the nested parameter classes, whose field names
 * match the JSON keys.
 */
package com.fentera.comi.web.js;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.fentera.comi.data.IUnProguardComi;
import com.fentera.comi.data.model.PostInfo;
import com.fentera.comi.data.model.UserInfo;
import com.fentera.comi.stat.BaseStat;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.web.ComiWebGlue;
import com.fentera.comi.web.core.AbsComiJs;
import com.fentera.comi.web.stat.WebStat;

import org.json.JSONObject;

import java.lang.reflect.Method;

public class ComiMainJs extends AbsComiJs {

    /**
     * Message what codes the handler uses to tell actions apart. They run from 1 to 20, and each
     * must stay distinct because it is the only tag a posted Message carries.
     */
    public static final int MSG_ID_OPEN_COMIC_DETAIL    = 1;
    public static final int MSG_ID_OPEN_COMIC_READER    = 2;
    public static final int MSG_ID_OPEN_FEED_BACK       = 3;
    public static final int MSG_ID_SHOW_SHARE_BTN       = 4;
    public static final int MSG_ID_POPUP_SHARE_PANEL    = 5;
    public static final int MSG_ID_SET_JS_CALLBACK      = 6;
    public static final int MSG_ID_OPEN_LOGIN           = 7;
    public static final int MSG_ID_OPEN_AUTHOR_PAGE     = 8;
    public static final int MSG_ID_OPEN_LEAGUE_PAGE     = 9;
    public static final int MSG_ID_RETURN_MAINTAB       = 10;
    public static final int MSG_ID_OPEN_MALL_PAGE       = 11;
    public static final int MSG_ID_OPEN_POST_DETAIL     = 12;
    public static final int MSG_ID_OPEN_POST_SEND       = 13;
    public static final int MSG_ID_OPEN_NEW_BROWSER     = 14;
    public static final int MSG_ID_OPEN_ANIME_PAGE      = 15;
    public static final int MSG_ID_SHOW_HELP_BTN        = 16;
    public static final int MSG_ID_OPEN_RECHARGE_KUBI   = 17;
    public static final int MSG_ID_OPEN_RECHARGE_VIP    = 18;
    public static final int MSG_ID_OPEN_DUTY_LIST       = 19;
    public static final int MSG_ID_OPEN_RECHARGE_DIALOG = 20;

    /**
     * The handler may be null. Every posting method checks mHandler and silently drops the call
     * when it is missing.
     */
    public ComiMainJs(Handler handler) {
        super(handler);
    }

    @JavascriptInterface
    @Override
    public String toString() {
        return "injectedObject";
    }

    @JavascriptInterface
    public void openComicDetailsPage(String jsonStr) {
        if (mHandler != null) {
            Bundle bundle = new Bundle();
            bundle.putString("bundle_key_json_params", jsonStr);
            Message message = mHandler.obtainMessage(MSG_ID_OPEN_COMIC_DETAIL);
            message.setData(bundle);
            message.sendToTarget();
        }
    }

    @JavascriptInterface
    public void openEpisodeReaderPage(String jsonStr) {
        if (mHandler != null) {
            Bundle bundle = new Bundle();
            bundle.putString("bundle_key_json_params", jsonStr);
            Message message = mHandler.obtainMessage(MSG_ID_OPEN_COMIC_READER);
            message.setData(bundle);
            message.sendToTarget();
        }
    }

    @JavascriptInterface
    public void openFeedBackPage(String jsonStr) {
        if (mHandler != null) {
            Bundle bundle = new Bundle();
            bundle.putString("bundle_key_json_params", jsonStr);
            Message message = mHandler.obtainMessage(MSG_ID_OPEN_FEED_BACK);
            message.setData(bundle);
            message.sendToTarget();
        }
    }

    @JavascriptInterface
    public void showShareBtn(String jsonStr) {
        if (mHandler != null) {
            Bundle bundle = new Bundle();
            bundle.putString("bundle_key_json_params", jsonStr);
            Message message = mHandler.obtainMessage(MSG_ID_SHOW_SHARE_BTN);
            message.setData(bundle);
            message.sendToTarget();
        }
    }

    @JavascriptInterface
    public void popupSharePanel(String jsonStr) {
        if (mHandler != null) {
            Bundle bundle = new Bundle();
            bundle.putString("bundle_key_json_params", jsonStr);
            Message message = mHandler.obtainMessage(MSG_ID_POPUP_SHARE_PANEL);
            message.setData(bundle);
            message.sendToTarget();
        }
    }

    @JavascriptInterface
    public String getDeviceID(String jsonStr) {
        // The argument is ignored, and the value is returned synchronously on the bridge thread.
        return AppInfo.getDeviceID();
    }

    @JavascriptInterface
    public String getAppVersionName(String jsonStr) {
        return AppInfo.getVersionName();
    }

    @JavascriptInterface
    public String getChannelId(String jsonStr) {
        return AppInfo.getChannelID();
    }

    @JavascriptInterface
    public String getAccountInfo(String jsonStr) {
        return ComiWebGlue.getAccountInfoJson();
    }

    @JavascriptInterface
    public void openLoginPage(String jsonStr) {
        if (mHandler != null) {
            Bundle bundle = new Bundle();
            bundle.putString("bundle_key_json_params", jsonStr);
            Message message = mHandler.obtainMessage(MSG_ID_OPEN_LOGIN);
            message.setData(bundle);
            message.sendToTarget();
        }
    }

    @JavascriptInterface
    public boolean setJSCallback(String jsonStr) {
        // Unlike the other posting methods, this rejects empty input and reports whether the
        // message was posted. It returns false for an empty string or a missing handler.
        if (mHandler != null && !TextTool.isEmpty(jsonStr)) {
            Bundle bundle = new Bundle();
            bundle.putString("bundle_key_json_params", jsonStr);
            Message message = mHandler.obtainMessage(MSG_ID_SET_JS_CALLBACK);
            message.setData(bundle);
            message.sendToTarget();
            return true;
        }

        return false;
    }

    @JavascriptInterface
    public void openAuthorPage(String jsonStr) {
        if (mHandler != null) {
            Bundle bundle = new Bundle();
            bundle.putString("bundle_key_json_params", jsonStr);
            Message message = mHandler.obtainMessage(MSG_ID_OPEN_AUTHOR_PAGE);
            message.setData(bundle);
            message.sendToTarget();
        }
    }

    @JavascriptInterface
    public void openLeaguePage(String jsonStr) {
        if (mHandler != null) {
            Bundle bundle = new Bundle();
            bundle.putString("bundle_key_json_params", jsonStr);
            Message message = mHandler.obtainMessage(MSG_ID_OPEN_LEAGUE_PAGE);
            message.setData(bundle);
            message.sendToTarget();
        }
    }

    @JavascriptInterface
    public void returnToMainTab(String jsonStr) {
        if (mHandler != null) {
            Bundle bundle = new Bundle();
            bundle.putString("bundle_key_json_params", jsonStr);
            Message message = mHandler.obtainMessage(MSG_ID_RETURN_MAINTAB);
            message.setData(bundle);
            message.sendToTarget();
        }
    }

    @JavascriptInterface
    public void openMallPage(String jsonStr) {
        if (mHandler != null) {
            Bundle bundle = new Bundle();
            bundle.putString("bundle_key_json_params", jsonStr);
            Message message = mHandler.obtainMessage(MSG_ID_OPEN_MALL_PAGE);
            message.setData(bundle);
            message.sendToTarget();
        }
    }

    @JavascriptInterface
    public void openPostDetail(String jsonStr) {
        if (mHandler != null) {
            Bundle bundle = new Bundle();
            bundle.putString("bundle_key_json_params", jsonStr);
            Message message = mHandler.obtainMessage(MSG_ID_OPEN_POST_DETAIL);
            message.setData(bundle);
            message.sendToTarget();
        }
    }

    @JavascriptInterface
    public void openPostSend(String jsonStr) {
        if (mHandler != null) {
            Bundle bundle = new Bundle();
            bundle.putString("bundle_key_json_params", jsonStr);
            Message message = mHandler.obtainMessage(MSG_ID_OPEN_POST_SEND);
            message.setData(bundle);
            message.sendToTarget();
        }
    }

    @JavascriptInterface
    public void openNewBrowser(String jsonStr) {
        if (mHandler != null) {
            Bundle bundle = new Bundle();
            bundle.putString("bundle_key_json_params", jsonStr);
            Message message = mHandler.obtainMessage(MSG_ID_OPEN_NEW_BROWSER);
            message.setData(bundle);
            message.sendToTarget();
        }
    }

    @JavascriptInterface
    public void openDutyListPage(String jsonStr) {
        if (mHandler != null) {
            Bundle bundle = new Bundle();
            bundle.putString("bundle_key_json_params", jsonStr);
            Message message = mHandler.obtainMessage(MSG_ID_OPEN_DUTY_LIST);
            message.setData(bundle);
            message.sendToTarget();
        }
    }

    @JavascriptInterface
    public String getEaseOfflineMsgCount(String jsonStr) {
        // Wraps the count in a JSON object, so a count of 3 becomes {"count":3}.
        return String.format("{\"count\":%d}", ComiWebGlue.getHXUnreadMsgCount());
    }

    @JavascriptInterface
    public boolean logoutAccount(String jsonStr) {
        return ComiWebGlue.logoutAccount();
    }

    @JavascriptInterface
    public boolean subscribe(String jsonStr) {
        // The argument is parsed into JSFavorParam, and the parse result is passed straight to
        // ComiWebGlue, whose boolean goes back to the page.
        return ComiWebGlue.subscribe(ComiParser.fromJson(jsonStr, JSFavorParam.class));
    }

    @JavascriptInterface
    public boolean praise(String jsonStr) {
        return ComiWebGlue.praise(ComiParser.fromJson(jsonStr, JSPraiseParam.class));
    }

    @JavascriptInterface
    public boolean isSubscribe(String jsonStr) {
        return ComiWebGlue.isSubscribe(ComiParser.fromJson(jsonStr, JSFavorParam.class));
    }

    @JavascriptInterface
    public void openAnimeDetailsPage(String jsonStr) {
        // When AppInfo reports that anime is unsupported, the call is dropped before any message
        // is built.
        if (AppInfo.isSupportAnime()) {
            if (mHandler != null) {
                Bundle bundle = new Bundle();
                bundle.putString("bundle_key_json_params", jsonStr);
                Message message = mHandler.obtainMessage(MSG_ID_OPEN_ANIME_PAGE);
                message.setData(bundle);
                message.sendToTarget();
            }
        }
    }

    @JavascriptInterface
    public void showHelpBtn(String jsonStr) {
        if (mHandler != null) {
            Bundle bundle = new Bundle();
            bundle.putString("bundle_key_json_params", jsonStr);
            Message message = mHandler.obtainMessage(MSG_ID_SHOW_HELP_BTN);
            message.setData(bundle);
            message.sendToTarget();
        }
    }

    @JavascriptInterface
    public void reportPraise(String jsonStr) {
        // Only source_id from the parsed params is used. The report is skipped when parsing yields
        // null.
        JSInterfaceParams params = ComiParser.fromJson(jsonStr, JSInterfaceParams.class);
        if (params != null) {
            BaseStat.reportPraiseExecute("webpage", params.source_id);
        }
    }

    @JavascriptInterface
    public void reportWebpageBuy(String jsonStr) {
        JSInterfaceParams params = ComiParser.fromJson(jsonStr, JSInterfaceParams.class);
        if (params != null) {
            // Reads product_id and source_id, and skips the report when parsing yields null.
            WebStat.reportWebpageBuy(params.product_id,  params.source_id);
        }
    }

    /**
     * {
     *     "function" : "openEpisodeReaderPage"
     * }
     *
     * parameter: {String}
     * result:
     *     true if function is supported, false if not supported
     * @param jsonStr
     */
    @JavascriptInterface
    public boolean checkSupport(String jsonStr) {
        if (TextTool.isEmpty(jsonStr)) {
            return false;
        }

        try {
            JSONObject jsonObject   = new JSONObject(jsonStr);
            String functionName = jsonObject.optString("function");

            // Resolves the runtime class, so methods added by a subclass count too. getMethod
            // finds any public method taking one String, including ones without
            // @JavascriptInterface. For example, {"function":"openEpisodeReaderPage"} yields true.
            // "toString" yields false because it takes no argument. A missing key makes optString
            // return "", which throws NoSuchMethodException and yields false.
            Class<?> cls = Class.forName(getClass().getName());
            Method method = cls.getMethod(functionName, String.class);
            return (method != null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    @JavascriptInterface
    public void openRechargeKubi(String jsonStr) {
        if (mHandler != null) {
            Bundle bundle = new Bundle();
            bundle.putString("bundle_key_json_params", jsonStr);
            Message message = mHandler.obtainMessage(MSG_ID_OPEN_RECHARGE_KUBI);
            message.setData(bundle);
            message.sendToTarget();
        }
    }

    @JavascriptInterface
    public void openRechargeVip(String jsonStr) {
        if (mHandler != null) {
            Bundle bundle = new Bundle();
            bundle.putString("bundle_key_json_params", jsonStr);
            Message message = mHandler.obtainMessage(MSG_ID_OPEN_RECHARGE_VIP);
            message.setData(bundle);
            message.sendToTarget();
        }
    }

    @JavascriptInterface
    public void openRechargeDialog(String jsonStr) {
        if (mHandler != null) {
            Bundle bundle = new Bundle();
            bundle.putString("bundle_key_json_params", jsonStr);
            Message message = mHandler.obtainMessage(MSG_ID_OPEN_RECHARGE_DIALOG);
            message.setData(bundle);
            message.sendToTarget();
        }
    }

    /**
     * Describes the JSON shape of a share request. This class never parses it itself.
     */
    public static class ShowShareParams implements IUnProguardComi {
        public String page_url;
        public String title;
        public String imageurl;
        public String source_id;
        public String describe;
        public String weibo_describe;
    }

    /**
     * Parse target for reportPraise and reportWebpageBuy. Of its fields, only source_id and
     * product_id are read in this class.
     */
    public static class JSInterfaceParams implements IUnProguardComi {
        public String source_id;
        public long comic_id;
        public long anime_id;
        public long ep_id;
        public String post_type;
        public String url;
        public long post_id;
        public long league_id;
        public long author_id;
        public String mode;
        public String tab_name;
        public String product_id;
    }

    /**
     * Describes the JSON shape that carries a user, a post and an optional delete_id. This class
     * never parses it itself.
     */
    public static class JSPostParams implements IUnProguardComi {
        public UserInfo user_info;
        public PostInfo post_info;
        public long delete_id = 0;
    }

    /**
     * The three constants are the expected values of result: complete, cancel and error.
     */
    public static class JSShareResultParam implements IUnProguardComi {
        public static final String RESULT_COMPLETE = "complete";
        public static final String RESULT_CANCEL   = "cancel";
        public static final String RESULT_ERROR    = "error";

        public String platform;
        public String result;
    }

    /**
     * Parse target for subscribe and isSubscribe.
     */
    public static class JSFavorParam implements IUnProguardComi {
        public String   source_id;
        public long     comic_id;
        public long     anime_id;
        public int      subscribe_type;
        public boolean  result;
    }

    /**
     * Parse target for praise.
     */
    public static class JSPraiseParam implements IUnProguardComi {
        public String   praise_type;
        public long     comic_id;
        public long     post_id;
        public long     reply_id;
        public long     ep_id;
        public long     anime_id;
        public int      praise;
        public boolean  result;
    }

    /**
     * SUCCESS, CANCEL and FAIL name the recharge outcome values. This class never parses the
     * recharge params itself.
     */
    public static class JSRechargeParam implements IUnProguardComi {
        public static final String SUCCESS  = "success";
        public static final String CANCEL   = "cancel";
        public static final String FAIL     = "fail";
        public String card_id;
        public String recharge_callback;
    }
}
