/*
 * Wraps the WeChat Open SDK behind static methods for login, sharing and payment, all using one
 * lazily created IWXAPI. checkInit builds and registers that API from manifest metadata on first
 * use, and callers then test isInited before sending. Share and login work runs on worker threads
 * that post results to mHandler, whose listener runs on the main looper, sends share requests and
 * reports login outcomes. SDK responses delivered through handleIntent reach mWXAPIEventHandler,
 * which routes them to the login, share or pay listener. init must run with a non-null context
 * first, because checkInit needs mContext and every worker post needs mHandler.
 */
package com.fentera.third;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.StaticHandler;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.third.util.ImageUtil;
import com.fentera.third.util.NetworkUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPlatformWechat {

    /**
     * Message codes passed from worker threads to mHandlerListener; they are only compared with
     * each other inside this class.
     */
    private static final int MSG_LOGIN          = 10008;
    private static final int MSG_SHARE          = 10009;
    private static final int MSG_SHARE_FAIL     = 10010;


    /**
     * Echoed back in SendAuth.Resp; onResp ignores any auth response whose state differs from this
     * value.
     */
    private static final String AUTHOR_STATE    = "author_state";

    /**
     * Null until checkInit succeeds and set back to null by logout; isInited is nothing more than
     * this null check.
     */
    private static IWXAPI mAPI;
    private static Context mContext;
    private static StaticHandler mHandler;
    private static IComiThirdLoginListener mLoginListener;
    private static IComiThirdShareListener mShareListener;
    private static IWechatPayListener mPayListener;
    private static String mAppID;
    private static String mSecret;

    /**
     * Info of the latest shareImage or shareUrl call, reported to the share listener by the
     * handler and onResp, so a second share started before the first result arrives replaces what
     * that first result reports.
     */
    private static ThirdShareInfo mShareInfo;

    private static final String USER_INFO_URL   = "https://api.weixin.qq.com/sns/userinfo?";
    private static final String TOKEN_URL       = "https://api.weixin.qq.com/sns/oauth2/access_token?";

    /**
     * Builds mHandler on the main looper so worker threads can hand results back to the UI thread;
     * a null context leaves mContext and mHandler unset, and checkInit then does nothing.
     */
    public static void init(Context context) {
        mContext = context;
        if (mContext != null) {
            mHandler = new StaticHandler(mContext.getMainLooper(), mHandlerListener);
        }
    }

    private static boolean isInited() {
        return (mAPI != null);
    }

    /**
     * Tries to create the API first, so false can mean either that WeChat is absent or that the
     * app id or secret metadata is missing.
     */
    public static boolean isWechatInstalled() {
        checkInit();

        return (mAPI != null && mAPI.isWXAppInstalled());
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

    public static void setPayListener(IWechatPayListener listener) {
        mPayListener = listener;
    }

    /**
     * 解析登录、分享、支付回调.
     * @param intent
     */
    public static void handleIntent(Intent intent) {
        // Before the API exists the intent is dropped, so responses are only parsed after a
        // successful checkInit.
        if (isInited()) {
            mAPI.handleIntent(intent, mWXAPIEventHandler);
        }
    }

    /**
     * Same dispatch as handleIntent; onResp recognises pay responses by their type, not by which
     * of these two methods delivered them.
     */
    public static void handlePayIntent(Intent intent) {
        if (isInited()) {
            mAPI.handleIntent(intent, mWXAPIEventHandler);
        }
    }

    /**
     * 登陆
     * @return true 授权请求已发出, false 发送失败
     */
    public static boolean login() {
        // Returns only whether the SDK accepted the request; the token exchange and profile fetch
        // follow later through onResp and requestUserInfo, ending in a MSG_LOGIN message.
        checkInit();
        if (isInited()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = AUTHOR_STATE;

            return mAPI.sendReq(req);
        }

        return false;
    }

    /**
     * 注销
     * @return  true 注销成功
     */
    public static boolean logout() {
        // Drops the API but keeps the cached app id and secret, so the next checkInit recreates it
        // without reading metadata again.
        if (isInited()) {
            mAPI.unregisterApp();
            mAPI = null;
        }

        return true;
    }

    /**
     * 分享图片, 因为图片要读取、缩放, 所以需要另开线程运行
     * @param info  分享图片的分享信息
     * @return      info 为空时返回 false, 否则返回 true, 分享结果通过监听器回调.
     */
    public static boolean shareImage(final ThirdShareInfo info) {
        if (info != null) {
            checkInit();
            // Decoding and scaling run off the main thread; the finished request is posted back so
            // that sendReq runs inside mHandlerListener.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap sBmp = null;
                    Bitmap dBmp = null;
                    // An OutOfMemoryError while decoding leaves sBmp null and ends in
                    // MSG_SHARE_FAIL, while one during scaling keeps sBmp and shares without a
                    // thumbnail.
                    try {
                        sBmp = BitmapFactory.decodeFile(info.mShareImagePath);
                        if (sBmp != null) {
                            // The thumbnail is always 150x150, whatever the aspect ratio of the
                            // source image.
                            dBmp = Bitmap.createScaledBitmap(sBmp, 150, 150, true);
                        }
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                    if (sBmp != null) {
                        WXImageObject imgObj = new WXImageObject(sBmp);
                        WXMediaMessage msg = new WXMediaMessage(imgObj);
                        if (dBmp != null) {
                            msg.setThumbImage(dBmp);
                        }

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("img");
                        req.message = msg;

                        // mShareTo 1 selects a chat session and 2 the timeline; any other value
                        // leaves scene at the request's default.
                        switch (info.mShareTo) {
                            case 1:
                                req.scene = SendMessageToWX.Req.WXSceneSession;
                                break;
                            case 2:
                                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                                break;
                        }

                        // Stored before posting so that both the handler and the later onResp
                        // report this info.
                        mShareInfo = info;
                        mHandler.obtainMessage(MSG_SHARE, 0, 0, req).sendToTarget();
                        sBmp.recycle();

                    } else {
                        // A file that cannot be decoded is reported as a share failure carrying
                        // the original info.
                        mHandler.obtainMessage(MSG_SHARE_FAIL, 0, 0, info).sendToTarget();
                    }
                }
            }).start();

            // true only means the worker thread started; the outcome arrives through the share
            // listener.
            return true;
        }
        return false;
    }

    /**
     * 分享 URL, 因为涉及到生成缩略图, 所以需要另开线程处理
     * @param info 分享信息
     * @return info 为空时返回 false, 否则返回 true, 分享结果通过监听器回调.
     */
    public static boolean shareUrl(final ThirdShareInfo info) {
        if (info != null) {
            checkInit();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = info.mShareURL;

                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = info.mShareTitle;
                    msg.description = info.mShareContent;
                    // When no thumbnail can be made, the page is shared without one rather than
                    // failing.
                    Bitmap thumb = ImageUtil.createThumb(info.mShareImagePath, 150, 150, false);
                    if (thumb != null) {
                        msg.setThumbImage(thumb);
                    }

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("webpage");
                    req.message = msg;
                    switch (info.mShareTo) {
                        case 1:
                            req.scene = SendMessageToWX.Req.WXSceneSession;
                            break;
                        case 2:
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;
                            break;
                    }

                    // This path has no failure branch, so every call ends in MSG_SHARE.
                    mShareInfo = info;
                    mHandler.obtainMessage(MSG_SHARE, 0, 0, req).sendToTarget();
                }
            }).start();

            return true;
        }

        return false;
    }

    /**
     * 请求支付, 结果通过支付监听器回调.
     * @return 始终返回 false
     */
    public static boolean requestPay(String orderID, String partnerID, String nonceStr, String timestamp, String sign) {
        // orderID becomes the prepayId, and the other signed fields are passed through unchanged;
        // the outcome reaches the pay listener only through onResp.
        checkInit();
        if (isInited()) {
            PayReq request = new PayReq();
            request.appId = mAppID;
            request.partnerId = partnerID;
            request.prepayId = orderID;
            request.packageValue = "Sign=WXPay";
            request.nonceStr = nonceStr;
            request.timeStamp = timestamp;
            request.sign = sign;
            mAPI.sendReq(request);
        }

        // The result of sendReq is discarded, so false comes back whether or not the request went
        // out.
        return false;
    }

    /**
     * Turns an authorization code into a ThirdAccountInfo in two HTTP steps on a worker thread and
     * always finishes by posting MSG_LOGIN.
     */
    private static void requestUserInfo(final String code) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder builder = new StringBuilder();

                builder.append(TOKEN_URL);
                builder.append("appid=");
                builder.append(mAppID);
                builder.append("&secret=");
                builder.append(mSecret);
                builder.append("&code=");
                builder.append(code);
                builder.append("&grant_type=authorization_code");

                // Step one exchanges the code for openid, access_token and refresh_token.
                String rets = NetworkUtil.requestGetData(builder.toString());
                String openID = null;
                String token = null, refresh = null;
                // An empty response or malformed JSON leaves openID and token null, which skips
                // step two and posts a null result that the handler turns into onLoginFail(4).
                if (!TextTool.isEmpty(rets)) {
                    try {
                        JSONObject info = new JSONObject(rets);
                        openID = info.optString("openid");
                        token = info.optString("access_token");
                        refresh = info.optString("refresh_token");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                ThirdAccountInfo information = null;
                // Step two needs both values; the builder is cleared and reused for the profile
                // URL.
                if (!TextTool.isEmpty(openID) && !TextTool.isEmpty(token)) {
                    builder.delete(0, builder.length());

                    builder.append(USER_INFO_URL);
                    builder.append("access_token=");
                    builder.append(token);
                    builder.append("&openid=");
                    builder.append(openID);

                    String result = NetworkUtil.requestGetData(builder.toString());
                    if (!TextTool.isEmpty(result)) {
                        try {
                            // If this parse fails, information stays null, so a half-filled object
                            // is never posted.
                            JSONObject object = new JSONObject(result);

                            information = new ThirdAccountInfo();
                            information.mThirdPlatform = 4;
                            information.mUserID = object.optString("openid");
                            information.mUserName = object.optString("nickname");
                            // optInt gives 0 for a missing sex field; 0, like any value other than
                            // 1 or 2, maps to gender 0.
                            int gender = object.optInt("sex");
                            if (gender == 1) {
                                // m
                                information.mUserGender = 1;
                            } else if (gender == 2) {
                                // f
                                information.mUserGender = 2;
                            } else {
                                information.mUserGender = 0;
                            }
                            information.mProvice = object.optString("province");
                            information.mCity = object.optString("city");
                            information.mUserIcon = object.optString("headimgurl");

                            information.mToken = token;
                            information.mUnionID = object.optString("unionid");
                            // mTokenInfo keeps the raw text of the token response, not the profile
                            // response.
                            information.mTokenInfo = rets;
                            information.mExtToken = refresh;

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Posts on every path, with information null after any failure, so the login
                // listener gets one outcome per code.
                mHandler.obtainMessage(MSG_LOGIN, 0, 0, information).sendToTarget();
            }
        }).start();
    }

    private static String buildTransaction(String type) {
        // For type "img" the result is "img" followed by the current millisecond count; a null
        // type gives the count alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Acts only while the API is absent and a context exists; a missing app id or secret returns
     * early, leaving isInited false for the caller to check.
     */
    private static void checkInit() {
        if (!isInited() && mContext != null) {
            if (TextTool.isEmpty(mAppID)) {
                mAppID = AppInfo.getMetaDataString("app_id_wechat");
            }

            if (TextTool.isEmpty(mSecret)) {
                mSecret = AppInfo.getMetaDataString("secret_wechat");
            }

            if (TextTool.isEmpty(mAppID) || TextTool.isEmpty(mSecret)) {
                return;
            }

            mAPI = WXAPIFactory.createWXAPI(mContext, mAppID, true);
            mAPI.registerApp(mAppID);
        }
    }

    private static final IWXAPIEventHandler mWXAPIEventHandler = new IWXAPIEventHandler() {

        @Override
        public void onReq(BaseReq req) {

        }

        @Override
        public void onResp(BaseResp resp) {
            // Auth results: success starts the token exchange, a user cancel calls onLoginCancel,
            // and any other error code calls onLoginFail(4).
            if (resp instanceof SendAuth.Resp) {
                SendAuth.Resp response = (SendAuth.Resp) resp;
                if (AUTHOR_STATE.equals(response.state)) {
                    if (response.errCode == BaseResp.ErrCode.ERR_OK) {
                        ThirdPlatformWechat.requestUserInfo(response.code);
                    } else if (response.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                        if (mLoginListener != null) {
                            mLoginListener.onLoginCancel();
                        }
                    } else {
                        if (mLoginListener != null) {
                            mLoginListener.onLoginFail(4);
                        }
                    }
                }
            } else if (resp instanceof SendMessageToWX.Resp) {
                SendMessageToWX.Resp response = (SendMessageToWX.Resp) resp;
                if (response.errCode == BaseResp.ErrCode.ERR_OK) {
                    if (mShareListener != null) {
                        mShareListener.onShareSuccess(mShareInfo);
                    }
                } else if (response.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    if (mShareListener != null) {
                        mShareListener.onShareCancel(mShareInfo);
                    }
                } else {
                    if (mShareListener != null) {
                        mShareListener.onShareFail(mShareInfo);
                    }
                }
                // The share listener is cleared after every share result, so each share needs
                // setShareListener again before it starts.
                setShareListener(null);

            } else if (resp != null && resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    if (mPayListener != null) {
                        mPayListener.onSuccess();
                    }
                } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    if (mPayListener != null) {
                        mPayListener.onCancel();
                    }
                } else {
                    if (mPayListener != null) {
                        mPayListener.onFail();
                    }
                }
                // Cleared like the share listener, so each payment needs its own setPayListener
                // call.
                setPayListener(null);
            }
        }
    };

    private static final StaticHandler.StaticHandlerListener mHandlerListener =  new StaticHandler.StaticHandlerListener() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOGIN: {
                    if (mLoginListener != null) {
                        if (msg.obj instanceof ThirdAccountInfo) {
                            mLoginListener.onLoginSuccess((ThirdAccountInfo)msg.obj);
                        } else {
                            mLoginListener.onLoginFail(4);
                        }
                    }
                    break;
                }

                case MSG_SHARE: {
                    if (msg.obj instanceof SendMessageToWX.Req) {
                        SendMessageToWX.Req req = (SendMessageToWX.Req) msg.obj;
                        ThirdPlatformWechat.checkInit();
                        // checkInit is repeated because logout may have dropped the API after the
                        // worker started. When sendReq succeeds, the listener is kept so that
                        // onResp can report the final result.
                        if (!ThirdPlatformWechat.isInited() || !ThirdPlatformWechat.mAPI.sendReq(req)) {
                            if (mShareListener != null) {
                                mShareListener.onShareFail(mShareInfo);
                            }
                            setShareListener(null);
                        }
                    } else {
                        // A payload that is not a share request is dropped, only clearing the
                        // listener.
                        setShareListener(null);
                    }
                    break;
                }

                case MSG_SHARE_FAIL: {
                    if (mShareListener != null) {
                        ThirdShareInfo info = null;
                        // info stays null if the payload is some other type, and the listener
                        // still hears the failure.
                        if (msg.obj instanceof ThirdShareInfo) {
                            info = (ThirdShareInfo) msg.obj;
                        }
                        mShareListener.onShareFail(info);
                    }
                    setShareListener(null);
                    break;
                }
            }
        }
    };
}
