package com.vellalia.comico.view;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * The one loading view of the screens: a spinner dialog over the activity that asked for it, shown
 * while a request runs and taken down when its answer (or failure) arrives.
 */
public class LoadingViewManager {
    private static Dialog sDialog;
    private static Activity sActivity;

    /** Shows the loading view over activity; one that is still up is taken down first. */
    public static void load(Activity activity) {
        dismiss(true);
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        sDialog = dialog;
        sActivity = activity;
    }

    /** Takes the loading view down if it was shown over activity. */
    public static void close(Activity activity) {
        if (activity != null && activity == sActivity) {
            dismiss(true);
        }
    }

    /** Takes the loading view down now (true), or leaves it up (false). */
    public static void dismiss(boolean now) {
        if (!now || sDialog == null) {
            return;
        }
        if (sDialog.isShowing() && !sActivity.isDestroyed()) {
            sDialog.dismiss();
        }
        sDialog = null;
        sActivity = null;
    }

    /** Whether the loading view is up. */
    public static boolean isShowing() {
        return sDialog != null && sDialog.isShowing();
    }
}
