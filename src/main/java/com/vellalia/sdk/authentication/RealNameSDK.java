package com.vellalia.sdk.authentication;

import android.app.Activity;
import android.app.AlertDialog;

import com.vellalia.sdk.core.LeyoCore;
import com.vellalia.sdk.core.utils.DateUtil;

/**
 * The real-name time limit: a user not verified as an adult may play only from 20:00 to 21:00.
 */
public class RealNameSDK {
    public static final int LIMIT_START_HOUR = 20;
    public static final int LIMIT_END_HOUR = 21;

    private static RealNameSDK instance;

    public static RealNameSDK getInstance() {
        if (instance == null) {
            synchronized (RealNameSDK.class) {
                instance = new RealNameSDK();
            }
        }
        return instance;
    }

    /**
     * Whether the user may play now. When not, and showTip is set, a tip is shown on the SDK's
     * current activity (main thread).
     */
    public boolean checkCurrentTimeLimit(boolean isAdult, boolean showTip) {
        if (isAdult) {
            return true;
        }
        boolean allowed = DateUtil.atTheCurrentTime(LIMIT_START_HOUR, 0, LIMIT_END_HOUR, 0);
        Activity activity = LeyoCore.getInstance().getActivity();
        if (!allowed && showTip && activity != null && !activity.isFinishing()) {
            new AlertDialog.Builder(activity)
                    .setTitle("Play time limit")
                    .setMessage("Users not verified as adults can play only from "
                            + LIMIT_START_HOUR + ":00 to " + LIMIT_END_HOUR + ":00.")
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
        return allowed;
    }
}
