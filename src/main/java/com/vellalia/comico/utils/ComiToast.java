/*
 * Shows short toasts near the bottom of the screen through a single Toast instance that is created
 * lazily and reused. A new message replaces the text of the shared toast instead of stacking
 * another one.
 */
package com.vellalia.comico.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

public class ComiToast {
    private static final String TAG = "ComiToast";

    private static Context APP_CONTEXT = ToolBox.APP_CONTEXT;

    private ComiToast() {

    }

    /**
     * 判断App最基本信息的初始化是否完成
     * 
     * @return true - 初始化完成，false - 初始化失败
     */
    private static boolean isInitSuccess() {
        boolean success = false;
        if (APP_CONTEXT != null) {
            success = true;
        }
        return success;
    }

    /**
     * 使用单一的Toast进行消息的显示
     */
    private final static int Y_OFFSET = 60;
    private static Toast mBasicToast = null;
    public static void showToast(CharSequence text) {
        // Empty text, or a missing context, makes the call a no-op.
        if (isInitSuccess() && !TextUtils.isEmpty(text)) {
            if (mBasicToast == null) {
                mBasicToast = Toast.makeText(APP_CONTEXT, text, Toast.LENGTH_SHORT);
            }

            // Text, gravity and duration are set again on each call, because the toast is shared
            // by every caller.
            mBasicToast.setText(text);
            mBasicToast.setGravity(Gravity.BOTTOM, 0, ConvertTool.convertDP2PX(Y_OFFSET));
            mBasicToast.setDuration(Toast.LENGTH_SHORT);
            mBasicToast.show();
        }
    }

    public static void showToast(int textID) {
        if (isInitSuccess()) {
            try {
                // Delegates to the text overload, so an empty resource string is also skipped; an
                // unknown ID is only printed.
                showToast(APP_CONTEXT.getResources().getString(textID));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
