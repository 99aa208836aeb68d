/*
 * Logcat helpers. The debug, error and warn methods log only when AppInfo reports debug mode. The
 * debug and info methods split long messages into chunks so that logcat does not cut them off.
 */
package com.vellalia.comico.utils;

import android.util.Log;

public class ComiLog {
    /**
     * 设置Log输出的TAG
     */
    public static final String TAG = "FindingBugs";

    private static final int MAX_LENGTH = 2000;

    private ComiLog() {
        logError(TAG, "ComiLog can not be create");
    }

    /**
     * 仅在debug模式输出Log
     * 
     * @param TAG
     * @param message
     */
    public static void logDebug(String TAG, String message) {
        if (AppInfo.isDebugMode() && !TextTool.isEmpty(message)) {
            int start = 0;
            // Chunks of MAX_LENGTH characters. A message of 4500 characters is printed as 2000,
            // 2000 and 500.
            while (start < message.length()) {
                String subMsg = "";
                if (message.length() <= (start + MAX_LENGTH)) {
                    subMsg = message.substring(start);
                } else {
                    subMsg = message.substring(start, (start + MAX_LENGTH));
                }
                Log.d(TAG, subMsg);
                start += MAX_LENGTH;
            }
        }
    }

    /**
     * Logs even when debug mode is off.
     */
    public static void logInfo(String TAG, String message) {
        // Chunk size shrinks as the tag grows. With the 11-character default tag, chunks are 1990
        // characters long.
        int maxLenght = (MAX_LENGTH + 1) - TAG.length(); // 标签的长度需要减去TAG的长度
        while (message.length() > maxLenght) {
            String logContent = message.substring(0, maxLenght);
            message = message.substring(maxLenght);
            Log.i(TAG, logContent);
        }
        Log.i(TAG, message);
    }

    public static void logError(String TAG, String message) {
        if (AppInfo.isDebugMode()) {
            Log.e(TAG, message);
        }
    }

    public static void logWarn(String TAG, String message) {
        if (AppInfo.isDebugMode()) {
            Log.w(TAG, message);
        }
    }
}
