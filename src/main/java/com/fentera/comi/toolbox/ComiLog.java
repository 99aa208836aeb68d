/*
 * Wraps android.util.Log: debug, error and warning messages are written only when
 * AppInfo.isDebugMode() is true, while info messages are always written. Long debug and info
 * messages are split into several log calls so each piece stays within a fixed length.
 */
package com.fentera.comi.toolbox;

import android.util.Log;

/**
 * 日志管理接口
 */
public class ComiLog {

    public static final String TAG = "FindingBugs";

    private static final int MAX_LENGTH = 2000;

    // 屏蔽构造函数，防止意外创建
    private ComiLog() {
        ComiLog.logError(TAG, "ComiLog can not be create");
    }

    public static void logDebug(final String tag, final String msg) {
        if (AppInfo.isDebugMode() && !TextTool.isEmpty(msg)) {
            int start = 0;
            // Splits into MAX_LENGTH pieces: a 4500-character message is logged as characters
            // 0–2000, 2000–4000 and 4000–4500.
            int end = start + MAX_LENGTH;
            while (start < msg.length()) {
                Log.d(tag, (msg.length() <= end) ? msg.substring(start) : msg.substring(start, end));
                start = end;
                end = start + MAX_LENGTH;
            }
        }
    }

    public static void logInfo(final String tag, final String msg) {
        // The piece length shrinks with the tag: a tag of 7 characters gives 2001 - 7 = 1994
        // characters per call.
        final int MAX_INFO_LENGTH = MAX_LENGTH + 1 - tag.length();
        String debugInfo = msg;
        while (debugInfo.length() > MAX_INFO_LENGTH) {
            Log.i(tag, debugInfo.substring(0, MAX_INFO_LENGTH));
            debugInfo = debugInfo.substring(MAX_INFO_LENGTH);
        }
        Log.i(tag, debugInfo);
    }

    public static void logError(final String tag, final String msg) {
        if (AppInfo.isDebugMode()) {
            Log.e(tag, msg);
        }
    }

    public static void logWarn(final String tag, final String msg) {
        if (AppInfo.isDebugMode()) {
            Log.w(tag, msg);
        }
    }
}
