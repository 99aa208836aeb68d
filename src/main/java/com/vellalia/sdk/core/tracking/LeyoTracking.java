/*
 * Reports BI events for the signed-in user: ad plays and clicks, key actions, and in-app
 * purchases. Each report first checks LeyoGameServerLogin, then builds a JSON body with the user's
 * uid and POSTs it through NetManager with the login headers. A reply with status 200 shows a
 * confirmation through LeyoTipDialog; any other reply is only logged. Ad reports also keep two
 * running totals in SPUtil storage, the ad count and the summed eCPM, and the two getters read
 * these back without any login check.
 */
package com.vellalia.sdk.core.tracking;

import android.app.Activity;

import com.vellalia.sdk.core.LeyoCore;
import com.vellalia.sdk.core.http.NetManager;
import com.vellalia.sdk.core.login.LeyoGameServerLogin;
import com.vellalia.sdk.core.utils.LeyoLogUtil;
import com.vellalia.comico.utils.SPUtil;
import com.vellalia.sdk.view.LeyoTipDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class LeyoTracking {

    public static LeyoTracking instance;

    /**
     * Creates the shared instance lazily and returns the same object afterwards.
     */
    public static LeyoTracking getInstance(){
        if(instance == null){
            synchronized (LeyoTracking.class){
                instance = new LeyoTracking();
            }
        }
        return instance;
    }

    /**
     * 获取ARPU
     * @return ARPU
     */
    public double getArpu(){
        // The stored value is the sum of every eCPM passed to adLogEvent. eCPM is per thousand
        // impressions, so dividing by 1000 gives an estimated revenue across those ads. For
        // example, events with "12.5" and "7.5" store 20.0, and this returns 0.02.
        Activity activity = LeyoCore.getInstance().getActivity();
        return SPUtil.getDoubleSP(activity, LEYO_AD_ECPM)/1000;
    }

    /**
     * 获取广告次数
     * @return 广告次数
     */
    public int getAdCount(){
        // Number of adLogEvent calls made while logged in. It is counted before the network result
        // is known, so failed reports are included.
        return SPUtil.getIntSP(LeyoCore.getInstance().getActivity(), LEYO_AD_COUNT);
    }

    /**
     * Turns the eCPM text into a number for the running total. "12.5" gives 12.5, while null, ""
     * and "abc" give 0, so a bad value never stops the event.
     */
    private static double parseEcpm(String ecpm) {
        if (ecpm == null) {
            return 0;
        }
        try {
            return Double.parseDouble(ecpm);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Storage keys shared by adLogEvent, getArpu and getAdCount. Renaming one makes the totals
     * stored under the old key unreachable.
     */
    private final String LEYO_AD_ECPM = "leyo_ad_ecpm";
    private final String LEYO_AD_COUNT = "leyo_ad_count";
    /**
     * 广告事件
     * @param ad_id 广告ID
     * @param source_id 广告位ID
     * @param ecpm 广告eCPM
     * @param eventType 广告事件类型
     */
    public void adLogEvent(String ad_id, String source_id, String ecpm, String eventType){
        // Logged-out calls return before touching the totals, so neither counter moves.
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("LeyoTracking adLogEvent: user do not login");
            return;
        }
        try {
            // The activity is read once and reused by the success callback, so the dialog goes to
            // the activity that was current when the call was made.
            Activity activity = LeyoCore.getInstance().getActivity();
            // Count and eCPM are updated before the request is sent, whatever the server later
            // replies.
            int count = SPUtil.getIntSP(activity, LEYO_AD_COUNT);
            SPUtil.setIntSP(activity, LEYO_AD_COUNT, count+1);
            double defaultEcpm = SPUtil.getDoubleSP(activity, LEYO_AD_ECPM);
            // A null, empty or non-numeric ecpm adds nothing to the running total. The count is
            // still incremented and the event is still sent.
            SPUtil.setDoubleSP(activity, LEYO_AD_ECPM, defaultEcpm + parseEcpm(ecpm));
            JSONObject param = new JSONObject();
            param.put("uid", LeyoGameServerLogin.getInstance().getUid());
            param.put("ad_id", ad_id);
            // ecpm is sent as the caller's original text, not the parsed number.
            param.put("ecpm", ecpm);
            param.put("source_id", source_id);
            param.put("type", eventType);
            NetManager.getInstance(activity).doPostWithJson("https://data.sdk.example/api/v1.Index/bxLog",
                    param.toString(), LeyoGameServerLogin.getInstance().getHeaders(false),
                    new NetManager.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            LeyoLogUtil.logI("LeyoTracking adLogEvent\n" + result);
                            try {
                                JSONObject resultObj = new JSONObject(result);
                                int status = resultObj.getInt("status");
                                if (status == 200 ) {
                                    // Any eventType other than AD_COMPLETED gets the click
                                    // wording.
                                    LeyoTipDialog.getInstance().show(activity,
                                            "BI事件",
                                            (eventType.equals(LeyoEventType.AD_COMPLETED)
                                                    ? "广告播放上报成功":"广告点击上报成功")
                                                    + "\necpm: " + ecpm);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onReqFailed(String error) {
                            // Failed reports are only logged: nothing retries them, and the stored
                            // totals are not rolled back.
                            LeyoLogUtil.logE("LeyoTracking adLogEvent\n" + error);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 关键行为上报
     * @param event_id 事件ID
     */
    public void sendEvent(String event_id){
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("LeyoTracking sendEvent: user do not login");
            return;
        }
        try {
            JSONObject param = new JSONObject();
            param.put("uid", LeyoGameServerLogin.getInstance().getUid());
            param.put("event_id", event_id);
            // The activity is looked up here and again in the callback, so the dialog targets
            // whichever activity LeyoCore holds when the reply arrives.
            NetManager.getInstance(LeyoCore.getInstance().getActivity()).doPostWithJson("https://data.sdk.example/api/v1.Index/eventLog",
                    param.toString(), LeyoGameServerLogin.getInstance().getHeaders(false),
                    new NetManager.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            LeyoLogUtil.logI("LeyoTracking sendEvent\n" + result);
                            try {
                                JSONObject resultObj = new JSONObject(result);
                                int status = resultObj.getInt("status");
                                if (status == 200 ) {
                                    LeyoTipDialog.getInstance().show(LeyoCore.getInstance().getActivity(),
                                            "BI事件",
                                            "关键行为上报成功"
                                                    + "\nevent_id: " + event_id);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onReqFailed(String error) {
                            LeyoLogUtil.logE("LeyoTracking sendEvent\n" + error);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 内购事件
     * @param order_id 订单ID
     * @param amount  金额
     * @param payType 支付方式
     */
    public void payEvent(String order_id, String amount, String payType){
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("LeyoTracking payEvent: user do not login");
            return;
        }
        try {
            JSONObject param = new JSONObject();
            param.put("uid", LeyoGameServerLogin.getInstance().getUid());
            param.put("order_id", order_id);
            param.put("type", payType);
            // amount stays the caller's text; no number check or currency is applied.
            param.put("amount", amount);
            NetManager.getInstance(LeyoCore.getInstance().getActivity()).doPostWithJson("https://data.sdk.example/api/v1.index/eventPay",
                    param.toString(), LeyoGameServerLogin.getInstance().getHeaders(false),
                    new NetManager.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            LeyoLogUtil.logI("LeyoTracking payEvent\n" + result);
                            try {
                                JSONObject resultObj = new JSONObject(result);
                                int status = resultObj.getInt("status");
                                if (status == 200 ) {
                                    LeyoTipDialog.getInstance().show(LeyoCore.getInstance().getActivity(),
                                            "BI事件",
                                            "内购上报成功"
                                                    + "\namount: " + amount
                                                    + "\norderId: " + order_id);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onReqFailed(String error) {
                            LeyoLogUtil.logE("LeyoTracking payEvent\n" + error);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
