/*
 * Wraps the Sina Weibo SDK in static methods for login, sharing and composing share text. init
 * reads the app key and redirect URL from resources, installs the SDK and builds mHandler. login
 * needs an Activity to create the SsoHandler, and the host must pass its activity result to
 * handleLoginActivityResult so that mAuthListener receives the token. On success mAuthListener
 * fetches the profile on a worker thread and posts it to mHandlerListener, which calls the login
 * listener on the main looper, while sharing is handed to WeiboShareActivity.
 */
package com.fentera.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.StaticHandler;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.third.activity.WeiboShareActivity;
import com.fentera.third.util.NetworkUtil;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博第三方登陆、分享
 */
public class ThirdPlatformWeibo {
    /**
     * Only message code handled by mHandlerListener; its payload is the fetched profile, or
     * nothing when the fetch failed.
     */
    private static final int MSG_USER_INFO_OBTAIN   = 78787;

    // 新浪微博最大分享字符数为280.
    public static final int MAX_WEIBO_LENGTH        = 280;

    private static Context mContext;
    private static String mAppKey;
    private static String mRedirectUrl;
    /**
     * Created by checkAuthInit and reset to null after each authorization callback or logout;
     * isAuthInited is just its non-null check.
     */
    private static SsoHandler mSSOHandler;
    private static StaticHandler mHandler;
    /**
     * Latest token from authorization or updateAccessToken; logout clears it.
     */
    private static Oauth2AccessToken mAccessToken;

    private static IComiThirdLoginListener mLoginListener;
    private static IComiThirdShareListener mShareListener;

    public static final String SCOPE = "email,direct_messages_read,direct_messages_write," +
            "friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog," +
            "invitation_write";
    private static final String USER_INFO_URL   = "https://api.weibo.com/2/users/show.json";


    /**
     * SDK installation is skipped when either resource string is empty, but the handler is still
     * created.
     */
    public static void init(Context context) {
        mContext = context;
        if (mContext != null) {
            mAppKey = mContext.getString(R.string.third_app_key_weibo);
            mRedirectUrl = mContext.getString(R.string.third_app_redirect_url_weibo);

            if (!TextTool.isEmpty(mAppKey) && !TextTool.isEmpty(mRedirectUrl)) {
                WbSdk.install(mContext, new AuthInfo(mContext, mAppKey, mRedirectUrl, SCOPE));
            }

            mHandler = new StaticHandler(context.getMainLooper(), mHandlerListener);
        }
    }

    public static boolean isAuthInited() {
        return (mSSOHandler != null);
    }

    /**
     * 设置登录监听器
     */
    public static void setLoginListener(IComiThirdLoginListener listener) {
        mLoginListener = listener;
    }

    public static void setShareListener(IComiThirdShareListener listener) {
        mShareListener = listener;
    }

    /**
     * 登陆
     * @param activity  微博登录必须有当前Activity, 所以这里必须提供一个当前的Activity.
     * @return          是否启动登陆成功, 登陆过程需要等待回调结果.
     */
    public static boolean login(Activity activity) {
        // An existing handler is reused, so a new activity is bound only after a callback or
        // logout has cleared the old one; true means authorization started, not that it succeeded.
        checkAuthInit(activity);
        if (isAuthInited()) {
            mSSOHandler.authorize(mAuthListener);
            return true;
        }

        return false;
    }

    /**
     * 注销登陆
     * @return true 注销成功
     */
    public static boolean logout() {
        // Only forgets local state; nothing is sent to Weibo.
        mSSOHandler = null;
        mAccessToken = null;
        return true;
    }

    /**
     * 分享到微博
     * @param activity  当前Activity
     * @param info      分享信息
     */
    public static void share(Activity activity, ThirdShareInfo info) {
        // Hands the info to WeiboShareActivity under the "ikey_share_info" extra; without a
        // context or info nothing happens.
        if (mContext != null && info != null) {
            Intent intent = new Intent(mContext, WeiboShareActivity.class);
            intent.putExtra("ikey_share_info", info);
            if (activity != null) {
                activity.startActivity(intent);
            } else {
                // Starting an activity from a non-activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                mContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }

    public static boolean send(String title,
                               String content,
                               String pictureUrl,
                               String link,
                               String action,
                               String extra) {
        return false;
    }

    /**
     * 获取AppKey
     */
    public static String getAppKey() {
        // Falls back to the "app_key_weibo" metadata when init did not load a key from resources.
        if (TextTool.isEmpty(mAppKey)) {
            mAppKey = AppInfo.getMetaDataString("app_key_weibo");
        }
        return mAppKey;
    }

    public static void updateAccessToken(String tokenString) {

        // A null parse result leaves the previous token in place.
        Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(tokenString);
        if (token != null) {
            mAccessToken = token;
        }
    }

    private static void checkAuthInit(Activity activity) {
        // A null activity leaves the handler unset, so login then returns false.
        if (!isAuthInited() && activity != null) {
            mSSOHandler = new SsoHandler(activity);
        }
    }

    public static boolean handleLoginActivityResult(int requestCode, int resultCode, Intent data) {
        if (isAuthInited()) {
            // Nulling the handler makes the next login build a fresh one from the then-current
            // activity; this always returns false.
            mSSOHandler.authorizeCallBack(requestCode, resultCode, data);
            mSSOHandler = null;
        }
        return false;
    }

    public static IComiThirdShareListener getShareListener() {
        return mShareListener;
    }

    /**
     * 拼接微博分享内容, 超过长度限制时截断标签和正文并加上 "...".
     */
    public static String makeWeiboShareContent(List<String> tags, String content, String tail, String  customUrl, String extra, boolean hasVideo) {
        // Tags become "#tag#" pairs and empty tags are skipped; for example tags ["a"] and content
        // "hi" give "#a#hi".
        String base = "";
        if (tags != null && tags.size() > 0) {
            for (String t : tags) {
                if (!TextTool.isEmpty(t)) {
                    base += ("#" + t + "#");
                }
            }
        }

        if (!TextTool.isEmpty(content)) {
            base += content;
        }

        int tailCnt = TextTool.getMixTextLenght(tail);
        // A valid URL costs its real length when hasVideo is set and a fixed 20 otherwise.
        int urlCnt = TextTool.isValidHttpUrl(customUrl) ? (hasVideo ? customUrl.length() : 20) : 0;
        int extraCnt = TextTool.getMixTextLenght(extra);

        boolean overLen = false;
        // Trims one char per pass until mixed length plus tail, URL and extra counts plus 4 fits
        // in 280, keeping at least one char; with a 10-char tail and no URL or extra, base ends at
        // mixed length 266 or less. extra takes space here but is never appended.
        while (!TextTool.isEmpty(base)
                && base.length() > 1
                && TextTool.getMixTextLenght(base) + tailCnt + urlCnt + extraCnt + 4 > MAX_WEIBO_LENGTH) {
            base = base.substring(0, base.length() - 1);
            overLen = true;
        }

        if (overLen) {
            base += "...";
        }

        if (!TextTool.isEmpty(tail)) {
            base += tail;
        }

        // The URL is appended only with video; otherwise it is only counted in the budget.
        if (hasVideo && TextTool.isValidHttpUrl(customUrl)) {
            base += customUrl;
        }

        return base;
    }

    private static final StaticHandler.StaticHandlerListener mHandlerListener =  new StaticHandler.StaticHandlerListener() {

        @Override
        public void handleMessage(Message msg) {
            // A message carrying a ThirdAccountInfo means success; one without a payload means the
            // profile fetch failed.
            if (msg.what == MSG_USER_INFO_OBTAIN) {
                if (mLoginListener != null) {
                    if (msg.obj instanceof ThirdAccountInfo) {
                        mLoginListener.onLoginSuccess((ThirdAccountInfo) msg.obj);
                    } else {
                        mLoginListener.onLoginFail(5);
                    }
                }
            }
        }
    };

    private static final WbAuthListener mAuthListener = new WbAuthListener() {
        @Override
        public void onSuccess(Oauth2AccessToken token) {
            // A null or expired token skips the profile fetch and fails directly on the thread
            // that delivered the callback.
            if (token != null) {
                mAccessToken = token;
                if (mAccessToken.isSessionValid()) {
                    final ThirdAccountInfo info = new ThirdAccountInfo();
                    info.mThirdPlatform = 5;
                    info.mUserID        = mAccessToken.getUid();
                    info.mToken         = mAccessToken.getToken();
                    info.mExtToken      = mAccessToken.getRefreshToken();

                    try {
                        // Token fields are also saved as a JSON string in mTokenInfo; a
                        // JSONException here still lets the login continue without it.
                        JSONObject tokenInfo = new JSONObject();
                        tokenInfo.put("uid", mAccessToken.getUid());
                        tokenInfo.put("access_token", mAccessToken.getToken());
                        tokenInfo.put("expires_in", String.valueOf(mAccessToken.getExpiresTime()));
                        tokenInfo.put("refresh_token", mAccessToken.getRefreshToken());
                        tokenInfo.put("phone_num", mAccessToken.getPhoneNum());
                        info.mTokenInfo = tokenInfo.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Profile request built from the token and uid just taken from the
                            // access token.
                            String url = new StringBuilder().append(USER_INFO_URL)
                                    .append("?access_token=")
                                    .append(info.mToken)
                                    .append("&uid=")
                                    .append(info.mUserID)
                                    .toString();

                            String result = NetworkUtil.requestGetData(url);

                            if (!TextTool.isEmpty(result)) {
                                try {
                                    JSONObject jobj = new JSONObject(result);
                                    // "f" maps to 2 and "m" to 1; any other value leaves
                                    // mUserGender unchanged.
                                    String gender = jobj.optString("gender");
                                    if (!TextTool.isEmpty(gender)) {
                                        switch (gender) {
                                            case "f":
                                                info.mUserGender = 2;
                                                break;

                                            case  "m":
                                                info.mUserGender = 1;
                                                break;
                                        }
                                    }
                                    info.mUserIcon = jobj.optString("avatar_hd");
                                    // Falls back to the large avatar when no HD avatar URL is
                                    // present.
                                    if (TextTool.isEmpty(info.mUserIcon)) {
                                        info.mUserIcon = jobj.optString("avatar_large");
                                    }

                                    info.mUserName = jobj.optString("name");
                                    info.mProvice = jobj.optString("province");
                                    info.mCity = jobj.optString("city");

                                    // Posts the filled info and returns, so the bare failure
                                    // message below is sent only when the response is empty or not
                                    // valid JSON.
                                    mHandler.obtainMessage(MSG_USER_INFO_OBTAIN, info).sendToTarget();
                                    return;

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            mHandler.obtainMessage(MSG_USER_INFO_OBTAIN).sendToTarget();
                        }
                    }).start();

                    return;
                }
            }

            if (mLoginListener != null) {
                mLoginListener.onLoginFail(5);
            }
        }

        @Override
        public void cancel() {
            if (mLoginListener != null) {
                mLoginListener.onLoginCancel();
            }
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            if (mLoginListener != null) {
                mLoginListener.onLoginFail(5);
            }
        }
    };

    /**
     * Plain holder of public fields with no behaviour of its own.
     */
    public static class WeiboSendInfo {
        public long mComicID;
        public long mLeagueID;
        public String mTitle;
        public String mContent;
        public String mPostType;
    }
}
