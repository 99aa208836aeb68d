/*
 * Wraps the MobclickAgent analytics SDK. init configures and starts it, the activity hooks report
 * resume and pause, and the two event methods send named events with string params. Every
 * reporting call is skipped in debug mode, and the event calls also need the application context
 * captured when the class loads.
 */
package com.fentera.comi.stat;

import android.app.Activity;
import android.content.Context;

import com.fentera.comi.toolbox.AppInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class UmengStat {

    /**
     * Captured once in the static initializer and never reassigned, so if it is null at class load
     * every event is dropped without notice.
     */
    private static Context APP_CONTEXT = null;

    static {
        APP_CONTEXT = AppInfo.getApplicationContext();
    }

    public static void init(Context context, String appKey, String channel) {
        MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(context, appKey, channel,
                MobclickAgent.EScenarioType.E_UM_NORMAL);
        // Turns off the SDK's device check before starting; the config must already hold the
        // context, key and channel when startWithConfigure runs.
        MobclickAgent.setCheckDevice(false);
        MobclickAgent.startWithConfigure(config);
    }

    public static void onActivityResume(Activity activity) {
        if (!AppInfo.isDebugMode()) {
            MobclickAgent.onResume(activity);
        }
    }

    public static void onActivityPause(Activity activity) {
        if (!AppInfo.isDebugMode()) {
            MobclickAgent.onPause(activity);
        }
    }

    public static void onStatEvent(String statID, Map<String, String> mapParams) {
        if (APP_CONTEXT != null && !AppInfo.isDebugMode()) {
            MobclickAgent.onEvent(APP_CONTEXT, statID, mapParams);
        }
    }

    public static void onStatEventValue(String statID, Map<String, String> mapParams, int value) {
        if (APP_CONTEXT != null && !AppInfo.isDebugMode()) {
            MobclickAgent.onEventValue(APP_CONTEXT, statID, mapParams, value);
        }
    }
}
