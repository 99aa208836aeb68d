/*
 * Stand-in for Umeng analytics (com.umeng.analytics), whose service can't be had. A plain
 * stand-in: the configuration is kept, page visits and events are dropped.
 */
package com.umeng.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public class MobclickAgent {
    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static class UMAnalyticsConfig {
        final String appKey;
        final String channel;

        public UMAnalyticsConfig(Context context, String appKey, String channel, EScenarioType type) {
            this.appKey = appKey;
            this.channel = channel;
        }
    }

    private static UMAnalyticsConfig sConfig;

    public static void setCheckDevice(boolean check) {
    }

    public static synchronized void startWithConfigure(UMAnalyticsConfig config) {
        sConfig = config;
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onEvent(Context context, String id, Map<String, String> params) {
    }

    public static void onEventValue(Context context, String id, Map<String, String> params, int value) {
    }
}
