/*
 * Wraps the Tencent QQ SDK for login, sharing and QQ wallet payment through static state shared by
 * all callers. init only stores the context; checkInit and checkPaySdk lazily create the Tencent
 * instance and the pay API from the "app_id_qq" meta-data. Login runs in two stages: login starts
 * the SDK flow with mUiListener, the host Activity forwards onActivityResult to
 * handleLoginActivityResult, and a successful result triggers a user-info request whose answer
 * becomes a ThirdAccountInfo. For payment, requestPay calls execApi and handlePayActivityResult
 * feeds the returned intent to mOpenApiListener. Each listener has a single static slot, so
 * setting a new one replaces the last.
 */
package com.fentera.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.third.activity.QQShareActivity;
import com.tencent.connect.UserInfo;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;
import com.tencent.open.utils.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * qq 登录
 * 
 *
 */
public class ThirdPlatformQQ {

    /**
     * 登录回调
     */
    private static final IUiListener mUiListener = new IUiListener() {

        // Handles the first login stage. When mTencent is gone, for example after logout, a set
        // listener gets onLoginFail, and with no listener nothing happens.
        @Override
        public void onComplete(Object response) {
            if (!isInited() || mLoginListener == null) {
                if (mLoginListener != null) {
                    mLoginListener.onLoginFail(ThirdAccountInfo.QQ);
                }
                return;
            }

            if (!(response instanceof JSONObject)) {
                mLoginListener.onLoginFail(ThirdAccountInfo.QQ);
                return;
            }

            final JSONObject resultJson = (JSONObject) response;
            // A nonzero "ret" value means the login failed.
            if (resultJson.optInt("ret") != 0) {
                mLoginListener.onLoginFail(ThirdAccountInfo.QQ);
                return;
            }

            String openID = resultJson.optString("openid"); // 用户标识
            String token = resultJson.optString("access_token");
            String expireTime = resultJson.optString("expires_in");

            // All three of openid, access_token and expires_in must be present, or the login is
            // reported as failed.
            if (TextTool.isEmpty(openID) || TextTool.isEmpty(token)
                    || TextTool.isEmpty(expireTime)) {
                mLoginListener.onLoginFail(ThirdAccountInfo.QQ);
                return;
            }

            // Storing these values on mTencent puts them into getQQToken, which the user-info
            // request below uses.
            mTencent.setOpenId(openID);
            mTencent.setAccessToken(token, expireTime);

            UserInfo userInfo = new UserInfo(mContext, mTencent.getQQToken());
            userInfo.getUserInfo(new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    // Checked again because logout may have nulled mTencent while the user-info
                    // request was running.
                    if (!isInited() || mLoginListener == null) {
                        if (mLoginListener != null) {
                            mLoginListener.onLoginFail(ThirdAccountInfo.QQ);
                        }
                        return;
                    }

                    if (!(response instanceof JSONObject)) {
                        mLoginListener.onLoginFail(ThirdAccountInfo.QQ);
                        return;
                    }

                    JSONObject userInfoJson = (JSONObject) response;

                    if (userInfoJson.optInt("ret") != 0) {
                        mLoginListener.onLoginFail(ThirdAccountInfo.QQ);
                        return;
                    }

                    ThirdAccountInfo thirdAccountInfo = new ThirdAccountInfo();

                    thirdAccountInfo.mThirdPlatform = ThirdAccountInfo.QQ;

                    // The id and token are read back from mTencent, which holds the values set
                    // from the login response.
                    thirdAccountInfo.mUserID = mTencent.getOpenId();
                    thirdAccountInfo.mToken = mTencent.getAccessToken();
                    thirdAccountInfo.mUserName = userInfoJson.optString("nickname");
                    thirdAccountInfo.mProvice = userInfoJson.optString("province");
                    thirdAccountInfo.mCity = userInfoJson.optString("city");

                    // "男" maps to MALE and "女" to FEMALE, and any other non-empty value maps to
                    // UNKNOW. An empty value leaves the default of 0, which also equals UNKNOW.
                    String gender = userInfoJson.optString("gender");
                    if (!TextTool.isEmpty(gender)) {
                        if ("男".equals(gender)) {
                            thirdAccountInfo.mUserGender = ThirdAccountInfo.MALE;
                        } else if ("女".equals(gender)) {
                            thirdAccountInfo.mUserGender = ThirdAccountInfo.FEMALE;
                        } else {
                            thirdAccountInfo.mUserGender = ThirdAccountInfo.UNKNOW;
                        }
                    }

                    // Tries figureurl_qq_2, figureurl_qq_1, figureurl_2, figureurl_1 and figureurl
                    // in that order and keeps the first valid http URL. If none is valid, the
                    // figureurl value is kept anyway.
                    thirdAccountInfo.mUserIcon = userInfoJson.optString("figureurl_qq_2");
                    if (!TextTool.isValidHttpUrl(thirdAccountInfo.mUserIcon)) {
                        thirdAccountInfo.mUserIcon = userInfoJson.optString("figureurl_qq_1");
                    }
                    if (!TextTool.isValidHttpUrl(thirdAccountInfo.mUserIcon)) {
                        thirdAccountInfo.mUserIcon = userInfoJson.optString("figureurl_2");
                    }
                    if (!TextTool.isValidHttpUrl(thirdAccountInfo.mUserIcon)) {
                        thirdAccountInfo.mUserIcon = userInfoJson.optString("figureurl_1");
                    }
                    if (!TextTool.isValidHttpUrl(thirdAccountInfo.mUserIcon)) {
                        thirdAccountInfo.mUserIcon = userInfoJson.optString("figureurl");
                    }

                    // Holds the raw login-stage JSON, not the user-info JSON.
                    thirdAccountInfo.mTokenInfo = resultJson.toString();

                    mLoginListener.onLoginSuccess(thirdAccountInfo);
                }

                @Override
                public void onError(UiError error) {
                    if (mLoginListener != null) {
                        mLoginListener.onLoginFail(ThirdAccountInfo.QQ);
                    }
                }

                // A cancel during the user-info stage is reported as a failure, not as
                // onLoginCancel.
                @Override
                public void onCancel() {
                    if (mLoginListener != null) {
                        mLoginListener.onLoginFail(ThirdAccountInfo.QQ);
                    }
                }
            });
        }

        @Override
        public void onError(UiError error) {
            if (mLoginListener != null) {
                mLoginListener.onLoginFail(ThirdAccountInfo.QQ);
            }
        }

        // Only a cancel in the first login stage reaches onLoginCancel.
        @Override
        public void onCancel() {
            if (mLoginListener != null) {
                mLoginListener.onLoginCancel();
            }
        }
    };

    private static Context mContext;
    private static Tencent mTencent;
    private static IOpenApi mPayApi;
    /**
     * checkInit and checkPaySdk share this app id, which stays cached after it is first read from
     * meta-data.
     */
    private static String mAppID;
    private static IComiThirdLoginListener mLoginListener;
    private static IComiThirdShareListener mShareListener;
    private static IQQPayListener mPayListener;

    private ThirdPlatformQQ() {
    }

    /**
     * 初始化
     * 
     * @param appCxt
     */
    public static void init(Context appCxt) {
        // Must be called before any other method; without a context, no SDK object is ever
        // created.
        mContext = appCxt;
    }

    /**
     * 设置登录回调
     * 
     * @param cb
     */
    public static void setLoginListener(IComiThirdLoginListener cb) {
        mLoginListener = cb;
    }

    /**
     * 设置分享回调
     * 
     * @param cb
     */
    public static void setShareListener(IComiThirdShareListener cb) {
        mShareListener = cb;
    }

    public static void setPayListener(IQQPayListener cb) {
        mPayListener = cb;
    }

    /**
     * 是否初始化完毕
     * 
     * @return
     */
    public static boolean isInited() {
        return mTencent != null;
    }

    public static boolean isPayInited() {
        return mPayApi != null;
    }

    /**
     * Calling this can create the pay API; it returns false when no context or app id is
     * available.
     */
    public static boolean isQQInstalled() {
        checkPaySdk();
        return mPayApi == null ? false : mPayApi.isMobileQQInstalled();
    }

    public static boolean isMobileQQSupportPay() {
        checkPaySdk();
        return mPayApi == null ? false : mPayApi.isMobileQQSupportApi("pay");
    }
    
    /**
     * Needs only the context, not the app id or the Tencent instance.
     */
    public static boolean isMobileQQSupportShare() {
        return mContext == null ? false : Util.isMobileQQSupportShare(mContext);
    }

    /**
     * 登录
     * 
     * @param activity
     * @return 是否可调用登录
     */
    public static boolean login(final Activity activity) {
        // Creates the Tencent instance if needed; returns false when no context or app id is
        // available.
        checkInit();

        if (isInited()) {
            mTencent.login(activity, "all", mUiListener);
            return true;
        }

        return false;
    }

    /**
     * 登出
     * 
     * @return 是否可调用登出
     */
    public static boolean logout() {
        // Nulling mTencent makes the next login create a fresh instance, and any login callback
        // still pending reports failure.
        if (isInited()) {
            mTencent.logout(mContext);
            mTencent = null;
            return true;
        }

        return false;
    }

    /**
     * 由 Activity onActivityResult 触发，QQ登录辅助
     * 
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static boolean handleLoginActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_LOGIN results are handled; anything else returns false so the caller can
        // process it.
        if (isInited() && requestCode == com.tencent.connect.common.Constants.REQUEST_LOGIN) {
            return Tencent.onActivityResultData(requestCode, resultCode, data, mUiListener);
        }

        return false;
    }

    /**
     * 分享
     * 
     * @param shareInfo
     */
    public static boolean shareToQQ(ThirdShareInfo shareInfo) {
        // Returns false on every path, including after starting QQShareActivity, so the return
        // value does not show whether sharing began.
        if (mContext == null || shareInfo == null) {
            return false;
        }

        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a Context that may
        // not be an Activity.
        mContext.startActivity(new Intent(mContext, QQShareActivity.class).putExtra(
                "ikey_share_info", shareInfo).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

        return false;
    }

    /**
     * Qzone 分享
     * 
     * @param shareInfo
     */
    public static boolean shareToQzone(ThirdShareInfo shareInfo) {
        if (mContext == null || shareInfo == null) {
            return false;
        }

        mContext.startActivity(new Intent(mContext, QQShareActivity.class).putExtra(
                "ikey_share_info", shareInfo).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

        return false;
    }

    /**
     * The caller sets the pay listener first. If QQ is not initialised or cannot pay, that
     * listener is cleared and false is returned with no callback.
     */
    public static boolean requestPay(String serialNumber, String tokenId, String pubAcc,
            String pubAccHint, String nonce, String bargainorId, long timeStamp, String sig) {
        checkInit();

        if (!isInited() || !isMobileQQSupportPay()) {
            setPayListener(null);
            return false;
        }

        PayApi qqPay = new PayApi();

        qqPay.appId = mAppID;
        qqPay.serialNumber = serialNumber;
        qqPay.callbackScheme = "qwalletcom.fentera.comi";
        qqPay.tokenId = tokenId;
        qqPay.pubAcc = pubAcc;
        qqPay.pubAccHint = pubAccHint;
        qqPay.nonce = nonce;
        qqPay.timeStamp = timeStamp;
        qqPay.bargainorId = bargainorId;
        qqPay.sig = sig;
        // The signature passed in must be an HMAC-SHA1 signature to match this sigType.
        qqPay.sigType = "HMAC-SHA1";

        // If checkParams rejects the fields, false is returned; nothing is executed and the
        // listener is kept.
        if (qqPay.checkParams()) {
            // 支付
            mPayApi.execApi(qqPay);
            return true;
        }

        return false;
    }

    /**
     * The pay listener is cleared right after handleIntent returns, and it is also cleared when
     * the pay API was never created.
     */
    public static void handlePayActivityResult(Intent data) {
        if (isPayInited()) {
            mPayApi.handleIntent(data, mOpenApiListener);
        }

        setPayListener(null);
    }

    /**
     * 获得 Tencent，产生隐式依赖，慎用
     * 
     * @return
     */
    public static Tencent getTencent() {
        checkInit();
        return isInited() ? mTencent : null;
    }

    public static IComiThirdShareListener getShareListener() {
        return mShareListener;
    }

    private static IOpenApiListener mOpenApiListener = new IOpenApiListener() {

        @Override
        public void onOpenResponse(BaseResponse response) {

            // A null response calls onFail. A successful PayResponse calls onSuccess and retCode
            // -1 calls onCancel. Any other code, such as -2, or any non-PayResponse calls onFail.
            if (mPayListener == null) {
                return;
            }

            if (response == null) {
                mPayListener.onFail();
                return;
            }

            if (response instanceof PayResponse) {
                PayResponse payResp = (PayResponse) response;
                if (payResp.isSuccess()) {
                    mPayListener.onSuccess();
                } else {
                    if (payResp.retCode == -1) {
                        mPayListener.onCancel();
                    } else {
                        mPayListener.onFail();
                    }
                }
            } else {
                mPayListener.onFail();
            }
        }
    };

    /**
     * If the meta-data has no app id, mPayApi stays null and the next call tries again.
     */
    private static void checkPaySdk() {
        if (!isPayInited() && mContext != null) {
            if (TextTool.isEmpty(mAppID)) {
                mAppID = AppInfo.getMetaDataString("app_id_qq");
            }

            if (!TextTool.isEmpty(mAppID)) {
                mPayApi = OpenApiFactory.getInstance(mContext, mAppID);
            }
        }
    }

    /**
     * Creates the Tencent instance lazily; with no app id it stays null, so isInited stays false
     * and later calls try again.
     */
    private static void checkInit() {
        if (!isInited() && mContext != null) {
            if (TextTool.isEmpty(mAppID)) {
                mAppID = AppInfo.getMetaDataString("app_id_qq");
            }

            if (!TextTool.isEmpty(mAppID)) {
                mTencent = Tencent.createInstance(mAppID, mContext);
            }
        }
    }

}
