/*
 * Redeems gift codes and asks the server whether redemption is open, both for the user signed in
 * through LeyoGameServerLogin. Each method first checks the activity and the login state. It then
 * sends an asynchronous request through NetManager with that user's headers and reads the reply as
 * a JSON envelope holding an integer status, a data object and a message. Results reach the caller
 * only through the callbacks, which may be null; neither method returns anything.
 */
package com.vellalia.sdk.core.redeemCode;

import android.app.Activity;

import com.vellalia.sdk.core.http.NetManager;
import com.vellalia.sdk.core.login.LeyoGameServerLogin;
import com.vellalia.sdk.core.redeemCode.callback.LeyoRedeemCodeCallback;
import com.vellalia.sdk.core.redeemCode.callback.LeyoRedeemCodeSwitchCallback;
import com.vellalia.sdk.core.utils.LeyoLogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state besides the shared instance; each call builds its request from the login data
 * current at that moment.
 */
public class LeyoRedeemCode {

    private static LeyoRedeemCode _instance;

    /**
     * Creates the shared instance lazily on first use and returns that same object on later calls.
     */
    public static LeyoRedeemCode getInstance(){
        if(_instance == null){
            synchronized (LeyoRedeemCode.class){
                _instance = new LeyoRedeemCode();
            }
        }
        return _instance;
    }

    /**
     * 使用兑换码
     * @param context 上下文
     * @param code 兑换码
     * @param callback 回调
     */
    public void useRedeemCode(Activity context, String code, final LeyoRedeemCodeCallback callback){
        // A null activity is reported through onFailed, because the activity is needed to reach
        // NetManager.
        if(context == null){
            LeyoLogUtil.logE("LeyoRedeemCode useRedeemCode: activity is null");
            if(callback != null){
                callback.onFailed("activity is null");
            }
            return;
        }
        // Without a login there is no uid or header set to send, so the call stops here with "user
        // do not login".
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("LeyoRedeemCode useRedeemCode: user do not login");
            if(callback != null){
                callback.onFailed("user do not login");
            }
            return;
        }
        try {
            JSONObject param = new JSONObject();
            // The body has the form {"uid": ..., "code": ...}. The code is sent as given, and a
            // null code leaves the key out.
            param.put("uid", LeyoGameServerLogin.getInstance().getUid());
            param.put("code", code);
            NetManager.getInstance(context).doPostWithJson("https://data.sdk.example/api/v1.Code/sub",
                    param.toString(), LeyoGameServerLogin.getInstance().getHeaders(false),
                    new NetManager.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            LeyoLogUtil.logI("LeyoRedeemCode useRedeemCode\n" + result);
                            try {
                                JSONObject resultObj = new JSONObject(result);
                                int status = resultObj.getInt("status");
                                // Only status 200 counts as success. The gift list in data.content
                                // is passed on as JSON array text such as "[{...}]", and the
                                // caller parses it.
                                if (status == 200 ) {
                                    JSONObject data = resultObj.getJSONObject("data");
                                    JSONArray gifts = data.getJSONArray("content");
                                    if(callback != null){
                                        callback.onSuccess(gifts.toString());
                                    }
                                }else {
                                    // Any other status hands the server's message to onFailed. A
                                    // reply without a message field throws instead and ends in the
                                    // catch below.
                                    if(callback != null){
                                        callback.onFailed(resultObj.getString("message"));
                                    }
                                }
                            } catch (JSONException e) {
                                // Malformed JSON or a missing status, data or content field
                                // reaches onFailed with the parser's message.
                                e.printStackTrace();
                                if(callback != null){
                                    callback.onFailed(e.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onReqFailed(String error) {
                            // Network or transport errors are passed to onFailed unchanged.
                            LeyoLogUtil.logE("LeyoRedeemCode useRedeemCode\n" + error);
                            if(callback != null){
                                callback.onFailed(error);
                            }
                        }
                    });
        } catch (JSONException e) {
            // If building the request body throws, the error is only printed and the callback gets
            // no result.
            e.printStackTrace();
        }
    }


    /**
     * 获取兑换码开关
     * @param context 上下文
     * @param callback 回调
     */
    public void redeemCodeSwitch(Activity context, final LeyoRedeemCodeSwitchCallback callback){
        // Unlike the not-logged-in case, a null activity returns without calling the callback.
        if(context == null){
            LeyoLogUtil.logE("LeyoRedeemCode redeemCodeSwitch: activity is null");
            return;
        }
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("LeyoRedeemCode redeemCodeSwitch: user do not login");
            if(callback != null){
                // 0 stands for closed. Every failure path below also reports 0, so the caller
                // cannot tell closed apart from unknown.
                callback.onResult(0);
            }
            return;
        }
        // GET with no query parameters; the only user data sent is in the login headers.
        NetManager.getInstance(context).doGet("https://data.sdk.example/api/v1.Code/checkOpen", null,
                LeyoGameServerLogin.getInstance().getHeaders(false),
                new NetManager.ReqCallBack<String>() {
                    @Override
                    public void onReqSuccess(String result) {
                        LeyoLogUtil.logI("LeyoRedeemCode redeemCodeSwitch\n" + result);
                        try {
                            JSONObject resultObj = new JSONObject(result);
                            int status = resultObj.getInt("status");
                            if (status == 200 ) {
                                JSONObject data = resultObj.getJSONObject("data");
                                // is_open is passed through as the server's integer without
                                // mapping, so any nonzero value reaches the callback unchanged.
                                int isOpen = data.getInt("is_open");
                                if(callback != null){
                                    callback.onResult(isOpen);
                                }
                            }else {
                                if(callback != null){
                                    callback.onResult(0);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if(callback != null){
                                callback.onResult(0);
                            }
                        }
                    }

                    @Override
                    public void onReqFailed(String error) {
                        LeyoLogUtil.logE("LeyoRedeemCode redeemCodeSwitch\n" + error);
                        if(callback != null){
                            callback.onResult(0);
                        }
                    }
                });
    }


}
