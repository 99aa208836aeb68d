/*
 * Stand-in for ByteDance's AppLog analytics SDK (com.bytedance.applog), which is not served.
 * A plain local stand-in: init gives the device a random id kept in its preferences and tells the
 * observers; events are recorded in memory and logged, never sent anywhere.
 */
package com.bytedance.applog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class AppLog {
    private static final String TAG = "AppLog";
    private static final List<IDataObserver> sObservers = new ArrayList<>();
    private static final List<String> sEvents = new ArrayList<>();
    private static String sDid = "";
    private static boolean sEncryptAndCompress;

    private AppLog() {
    }

    public static void setEncryptAndCompress(boolean enable) {
        sEncryptAndCompress = enable;
    }

    public static synchronized void addDataObserver(IDataObserver observer) {
        sObservers.add(observer);
    }

    public static void init(Context context, InitConfig config) {
        SharedPreferences sp = context.getSharedPreferences("applog_stats", Context.MODE_PRIVATE);
        String did = sp.getString("device_id", null);
        if (did == null) {
            did = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("device_id", did).apply();
        }
        sDid = did;
        final String loaded = did;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<IDataObserver> observers;
                synchronized (AppLog.class) {
                    observers = new ArrayList<>(sObservers);
                }
                for (IDataObserver observer : observers) {
                    observer.onIdLoaded(loaded, "", "");
                }
            }
        });
    }

    public static String getDid() {
        return sDid;
    }

    public static void onEventV3(String event) {
        onEventV3(event, null);
    }

    public static synchronized void onEventV3(String event, JSONObject params) {
        String line = params == null ? event : event + " " + params;
        sEvents.add(line);
        Log.i(TAG, line);
    }

    /** The events recorded so far, oldest first, as "name {params}". */
    public static synchronized List<String> getEvents() {
        return new ArrayList<>(sEvents);
    }
}
