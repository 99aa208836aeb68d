/*
 * Logs the user in to the game server, either normally or in union mode. It then holds the token
 * and user id that later calls need. login and lyLogin set the mode and call unifyLogin, which
 * posts device identifiers and, on status 200, stores the token and marks the user as logged in.
 * userOnline refuses to run until that has happened. getHeaders builds the request headers from
 * the stored token and mode, so a successful login must come before any token-bearing call.
 */
package com.vellalia.sdk.core.login;

import android.app.Activity;
import android.os.Build;

import com.vellalia.sdk.core.LeyoCore;
import com.vellalia.sdk.core.http.NetManager;
import com.vellalia.sdk.core.login.callback.LeyoLoginCallback;
import com.vellalia.comico.utils.IDUtil;
import com.vellalia.sdk.core.utils.LeyoLogUtil;
import com.vellalia.sdk.view.LeyoTipDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description：游戏服-登录
 */

public class LeyoGameServerLogin {

    private static LeyoGameServerLogin instance;
    private Activity mActivity;
    /**
     * Sent as realname_type only in normal mode. Defaults to REAL_NAME_BEFORE (1).
     */
    private int mRealNameType = LeyoLoginType.REAL_NAME_BEFORE;
    /**
     * Sent as the X-LEYO-CID header only while isUnion is true. Stays "default" until lyLogin sets
     * it.
     */
    private String mCid = "default";

    /**
     * Empty until a login succeeds. getHeaders(false) then sends it as X-LEYO-TOKEN.
     */
    private String mLoginToken = "";    // 登录成功后返回
    private String mLoginUserId = "";   // 登录成功后返回
    private String mUid = "";           // sdk里获取
    /**
     * Chooses the endpoint, whether realname_type is sent, and whether getHeaders adds the CID
     * header. It keeps the last mode after login, so later requests carry the same headers.
     */
    private boolean isUnion = false;    // 是否联运登录，默认普通登录
    /**
     * Set only on a status-200 login response. Nothing here sets it back to false.
     */
    private boolean isServerLogin = false;  // 服务器登录成功

    public static LeyoGameServerLogin getInstance() {
        if (instance == null) {
            synchronized (LeyoGameServerLogin.class) {
                if (instance == null) {
                    instance = new LeyoGameServerLogin();
                }
            }
        }

        return instance;
    }

    // 游戏服登录
    public void login(int realNameType, final LeyoLoginCallback callback) {
        // The mode must be set before unifyLogin, because both the request body and getHeaders
        // read isUnion.
        this.mRealNameType = realNameType;
        isUnion = false;
        unifyLogin(callback);
    }

    // 联运登录
    public void lyLogin(String cid, final LeyoLoginCallback callback) {
        this.mCid = cid;
        isUnion = true;
        unifyLogin(callback);
    }

    // 登录具体逻辑
    private void unifyLogin(final LeyoLoginCallback callback) {
        // Returns without calling the callback, so the caller gets neither success nor failure.
        if (!LeyoCore.getInstance().isInitSDK()) {
            LeyoLogUtil.logE("LeyoGameServerLogin login: sdk do not init");
            return;
        }

        try {
            mActivity = LeyoCore.getInstance().getActivity();
            mUid = IDUtil.getUserId(mActivity);

            JSONObject bodyObj = new JSONObject();
            bodyObj.put("uid", mUid);
            bodyObj.put("iccid", IDUtil.getICCID(mActivity));
            bodyObj.put("imsi", IDUtil.getIMSI(mActivity));
            bodyObj.put("androidid", IDUtil.getAndroidId(mActivity));
            bodyObj.put("manufacturer", Build.MANUFACTURER);
            bodyObj.put("brand", Build.BRAND);
            bodyObj.put("model", Build.MODEL);
            bodyObj.put("sysVersion", Build.VERSION.RELEASE);
            bodyObj.put("ua", LeyoCore.getInstance().getUserAgent());
            bodyObj.put("imei", IDUtil.getIMEI(mActivity));
            bodyObj.put("oaid", LeyoCore.getInstance().getOaid());
            bodyObj.put("applog_did", LeyoCore.getInstance().getDid());

            if (!isUnion) {
                bodyObj.put("realname_type", mRealNameType);
            }

            // getHeaders(true) leaves out the token, which does not exist yet.
            NetManager.getInstance(mActivity).doPostWithJson(
                    (isUnion ? "https://data.gameserver.example/api/v1.index/lyLogin"
                            : "https://data.gameserver.example/api/v1.Index/login"),
                    bodyObj.toString(), getHeaders(true), new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    // 返回的result字段 token
                    LeyoLogUtil.logI("LeyoGameServerLogin login onReqSuccess");
                    try {
                        JSONObject respObj = new JSONObject(result);
                        int status = respObj.getInt("status");
                        // Status 200 is the only success path. Other statuses pass the server's
                        // message to onLoginFailed. A missing field makes getString throw, and the
                        // catch reports the exception message instead.
                        if (status == 200) {
                            JSONObject dataObj = respObj.getJSONObject("data");
                            mLoginToken = dataObj.getString("token");
                            mLoginUserId = dataObj.getString("userid");
                            // Set before the callback runs, so the callback can already call
                            // isLogin or userOnline.
                            isServerLogin = true;

                            if (callback != null) {
                                callback.onLoginSuccess(mLoginUserId);
                            }

                            LeyoTipDialog.getInstance().show(mActivity,
                                    "登录", (isUnion ? "联运登录成功" : "普通登录成功") + "\nuserId: " + mLoginUserId);
                        } else {
                            if (callback != null) {
                                callback.onLoginFailed(respObj.getString("message"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onLoginFailed(e.getMessage());
                        }
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LeyoLogUtil.logE("LeyoGameServerLogin login onReqFailed\n" + errorMsg);
                    if (callback != null) {
                        callback.onLoginFailed(errorMsg);
                    }
                }
            });
        } catch (JSONException e) {
            // A failure while building the body is only printed. The callback is not called.
            e.printStackTrace();
        }
    }

    // 用户在线
    public void userOnline(Activity activity, String length) {
        if (activity == null) {
            LeyoLogUtil.logE("LeyoGameServerLogin userOnline: activity is null");
            return;
        }

        // Online time is reported only after a successful login. Otherwise it is logged and
        // dropped.
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("LeyoGameServerLogin userOnline: user do not login");
            return;
        }

        try {
            JSONObject bodyObj = new JSONObject();
            bodyObj.put("uid", getUid());
            // length must be a decimal integer string within int range; for example, "60" becomes
            // 60. Other text throws NumberFormatException, which this catch does not handle.
            bodyObj.put("length", Integer.parseInt(length));

            // getHeaders(false) adds the login token, so this request depends on the token stored
            // by unifyLogin.
            NetManager.getInstance(activity).doPostWithJson("https://data.gameserver.example/api/v1.index/online",
                    bodyObj.toString(), getHeaders(false), new NetManager.ReqCallBack<String>() {
                        // The result is only logged. A failed report is not retried.
                        @Override
                        public void onReqSuccess(String result) {
                            LeyoLogUtil.logI("LeyoGameServerLogin userOnline onReqSuccess\n" + result);
                        }

                        @Override
                        public void onReqFailed(String errorMsg) {
                            LeyoLogUtil.logE("LeyoGameServerLogin userOnline onReqFailed\n" + errorMsg);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getLoginToken() {
        return mLoginToken;
    }

    public String getLoginUserId() {
        return mLoginUserId;
    }

    public String getUid() {
        return mUid;
    }

    public boolean isLogin() {
        return isServerLogin;
    }

    // 接口请求之前 header
    public HashMap getHeaders(boolean isLogin) {
        HashMap headers = new HashMap();
        headers.put("X-LEYO-APP-ID", LeyoCore.getInstance().getAppId());
        headers.put("X-LEYO-VERSION", LeyoCore.getInstance().getVersion());

        if (!isLogin) {
            headers.put("X-LEYO-TOKEN", mLoginToken);
        }

        if (isUnion) {
            headers.put("X-LEYO-CID", mCid);
        }

        return headers;
    }
}
