/*
 * Shows short toasts near the bottom of the screen through the application context, reusing one
 * Toast so that later calls update it instead of creating new ones. The resource overload resolves
 * the string and passes it to the text overload, and both return quietly when no context was
 * captured.
 */
package com.fentera.comi.toolbox;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * Toast suit for iComiComi
 */
public class ComiToast {
    private static final String TAG = "ComiToast";

    /**
     * Copied once when the class initializes and never reassigned here, so a null ToolBox context
     * at that moment turns every call into a no-op.
     */
    private static Context APP_CONTEXT = ToolBox.APP_CONTEXT;

    /**
     * A {@link ComiToast} can not be create
     */
    private ComiToast() {
        ComiLog.logError(TAG, TAG + " can not be create");
    }

    private static boolean isInitSuccess() {
        return APP_CONTEXT != null;
    }

    private static Toast mBasicToast = null;

    private static final int Y_OFFSET = 60;

    public static void showToast(CharSequence text) {
        if (!isInitSuccess()) {
            return;
        }

        if (TextTool.isEmpty(text)) {
            return;
        }

        if (null == mBasicToast) {
            mBasicToast = Toast.makeText(APP_CONTEXT, text, Toast.LENGTH_SHORT);
        }

        mBasicToast.setText(text);
        // The 60 dp offset becomes pixels through ConvertTool, e.g. 120 px at density 2.0.
        mBasicToast.setGravity(Gravity.BOTTOM, 0, ConvertTool.convertDP2PX(Y_OFFSET));
        mBasicToast.setDuration(Toast.LENGTH_SHORT);
        mBasicToast.show();
    }

    public static void showToast(int userStringRes) {
        if (!isInitSuccess()) {
            return;
        }

        try {
            String strTip = APP_CONTEXT.getResources().getString(userStringRes);
            showToast(strTip);
        } catch (Resources.NotFoundException e) {
            ComiLog.logError(TAG, "func " + "showToast" + " : handle " + "NotFoundException");
            ThrowableExtension.printStackTrace(e);
        }
    }

}
