/*
 * Debug logging under one logcat tag, silent until setDebug(true) is called. Each message is
 * prefixed with the caller's stack frame and wrapped in Begin/End markers. Info and verbose
 * messages are split into 2001-character pieces so long output survives logcat's per-entry limit;
 * errors are written in one piece.
 */
package com.vellalia.sdk.core.utils;

import android.util.Log;

public class LeyoLogUtil {

    private static final String TAG = "LeyoGameSDK_Log";

    private static boolean Debug = false;

    public static void setDebug(boolean debug) {
        Debug = debug;
    }

    /**
     * 打印一般信息 Information
     *
     * @param msg 信息
     */
    public static void logI(String msg) {
        if (Debug) {
            msg = "[" + getStackTrace() + "]\n" + msg;
            // A prefixed message of 4500 characters is written as pieces of 2001, 2001 and 498
            // characters, each wrapped in its own markers.
            while (msg.length() > 2001){
                String chunk = msg.substring(0, 2001);
                Log.i(TAG, "Begin------->>>>>>>>" + chunk + "\n<<<<<<<<----------End");
                msg = msg.substring(2001);
            }
            Log.i(TAG, "Begin------->>>>>>>>" + msg + "\n<<<<<<<<----------End");
        }
    }

    /**
     * 打印详细信息 Verbose
     * @param msg 信息
     */
    public static void logV(String msg){
        if (Debug) {
            msg = "[" + getStackTrace() + "]\n" + msg;
            while (msg.length() > 2001){
                String chunk = msg.substring(0, 2001);
                Log.v(TAG, "Begin------->>>>>>>>" + chunk + "\n<<<<<<<<----------End");
                msg = msg.substring(2001);
            }
            Log.v(TAG, "Begin------->>>>>>>>" + msg + "\n<<<<<<<<----------End");
        }
    }

    /**
     * 打印错误信息 Error
     * @param msg 信息
     */
    public static void logE(String msg) {
        if (Debug) {
            msg = "[" + getStackTrace() + "]\n" + msg;
            Log.e(TAG, "Begin------->>>>>>>>" + msg + "\n<<<<<<<<----------End");
        }
    }

    /**
     * 定位调用处
     */
    private static String getStackTrace(){
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // Index 4 is taken as the frame that called logI, logV or logE, so this must be called
        // directly from those methods. A wrapper in between would report the wrong place.
        StackTraceElement traceElement = stackTrace[4];
        return traceElement.toString();
    }

    /**
     * 分段打印长日志
     */
    private static void log() {
        // Splits a fixed 24-character sample into 4000-character slices; with this text the loop
        // logs it once, whole.
        final String myTag = "Tag";
        final String reallyLongMessage = "Very long log message...";
        int maxLogSize = 4000;
        for(int i = 0; i <= reallyLongMessage.length() / maxLogSize; i++) {
            int start = i * maxLogSize;
            int end = (i+1) * maxLogSize;
            end = end > reallyLongMessage.length() ? reallyLongMessage.length() : end;
            Log.d(myTag, reallyLongMessage.substring(start, end));
        }
    }
}
