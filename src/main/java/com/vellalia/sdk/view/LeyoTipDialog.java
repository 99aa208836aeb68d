package com.vellalia.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * The SDK's debugging tips: a dialog telling that a call succeeded. Off until the remote config
 * turns it on (isShowDebugger).
 */
public class LeyoTipDialog {
    private static LeyoTipDialog instance;
    private boolean isShowDebugger = false;

    public static LeyoTipDialog getInstance() {
        if (instance == null) {
            synchronized (LeyoTipDialog.class) {
                instance = new LeyoTipDialog();
            }
        }
        return instance;
    }

    public void isShowDebugger(boolean show) {
        isShowDebugger = show;
    }

    /**
     * Shows title and msg on activity when tips are on; must run on the main thread.
     */
    public void show(Activity activity, String title, String msg) {
        if (!isShowDebugger || activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
