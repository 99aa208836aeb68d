/*
 * Stand-in for the PPTV video SDK's log helper (com.zalnera.videoplayer.utils.LogUtils), which is not
 * served: writes to the Android log.
 */
package com.zalnera.videoplayer.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "PPTVSdk";

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
