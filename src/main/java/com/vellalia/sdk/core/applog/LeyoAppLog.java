/*
 * Wraps the AppLog analytics library. initSDK builds an InitConfig from the app id and channel and
 * turns on encryption and compression. It then adds a data observer and calls AppLog.init. When
 * AppLog reports its IDs, the observer waits one second on the main thread and passes the current
 * device id to the caller's callback. The other methods send AppLog game events or custom events
 * and read the device id. They rely on AppLog having been initialized.
 */
package com.vellalia.sdk.core.applog;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.IDataObserver;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.vellalia.sdk.core.callback.LeyoAppLogCallback;
import com.vellalia.sdk.core.utils.LeyoLogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LeyoAppLog {

    private static LeyoAppLog instance = null;

    private Activity mActivity;

    public static LeyoAppLog getInstance() {
        if (instance == null) {
            synchronized (LeyoAppLog.class) {
                instance = new LeyoAppLog();
            }
        }
        return instance;
    }

    public void initSDK(Activity activity, String appId, String channel, LeyoAppLogCallback initCallback) {
        this.mActivity = activity;
        LeyoLogUtil.logI("LeyoAppLog initSDK: appid: " + appId + " ,channel: " + channel);
        InitConfig initConfig = new InitConfig(appId, channel);
        initConfig.setUriConfig(0);
        initConfig.setImeiEnable(false);
        initConfig.setAutoTrackEnabled(true);
        initConfig.setLogEnable(true);
        initConfig.setEnablePlay(true);
        initConfig.setTrackCrashType(1);

        // Set before AppLog.init, together with the observer below, so that both are in place when
        // the library starts.
        AppLog.setEncryptAndCompress(true);
        AppLog.addDataObserver(new IDataObserver() {
            @Override
            public void onIdLoaded(String did, String iid, String ssid) {
                LeyoLogUtil.logI("LeyoAppLog initSDK: onIdLoaded did: " + did + " ,iid: " + iid + " ,ssid: " + ssid);
                // The callback receives getDid() as read one second later, not the did argument
                // passed to this method.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (initCallback != null) {
                            initCallback.onInitialized(getDid());
                        }
                    }
                }, 1000);
            }

            // The remaining observer hooks are left empty, so ID changes and remote configs are
            // ignored here.
            @Override
            public void onRemoteIdGet(boolean changed, String oldDid, String newDid, String oldIid, String newIid, String oldSsid, String newSsid) {

            }

            @Override
            public void onRemoteConfigGet(boolean success, JSONObject config) {

            }

            @Override
            public void onRemoteAbConfigGet(boolean success, JSONObject config) {

            }

            @Override
            public void onAbVidsChange(String vids, String extraVids) {
            }
        });
        AppLog.init(mActivity.getApplicationContext(), initConfig);
    }

    public String getDid() {
        return AppLog.getDid();
    }

    /**
     * Always reports a successful registration with the method "wechat".
     */
    public void registerEvent() {
        GameReportHelper.onEventRegister("wechat", true);
    }

    /**
     * Sends a quantity of 1, the currency "¥" and success true; the price is passed through
     * unchanged.
     */
    public void purchaseEvent(String paymentInfoId, String productId, String productName, String paymentChannel, int price) {
        GameReportHelper.onEventPurchase(paymentInfoId, productId, productName, 1, paymentChannel, "¥", true, price);
    }

    /**
     * If eventParams is null or empty, the event is sent without parameters. Otherwise the text
     * must parse as JSON: "{\"level\":3}" sends level 3. If parsing fails, the JSONException is
     * printed and no event is sent.
     */
    public void event(String eventName, String eventParams) {
        try {
            if (TextUtils.isEmpty(eventParams)) {
                AppLog.onEventV3(eventName);
            } else {
                JSONObject params = new JSONObject(eventParams);
                AppLog.onEventV3(eventName, params);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
