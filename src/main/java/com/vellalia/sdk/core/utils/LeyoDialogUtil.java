/*
 * Shows an information dialog on the activity held by LeyoCore. Tips stay hidden until
 * isShowMsgBox(true) turns them on.
 */
package com.vellalia.sdk.core.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.vellalia.sdk.core.LeyoCore;

public class LeyoDialogUtil {

    /**
     * Static, so one switch is shared by every caller; it starts off.
     */
    private static boolean isShowTip = false;

    /**
     * 是否展示提示框
     */
    public static void isShowMsgBox(boolean flag){
        isShowTip = flag;
    }

    /**
     * 显示消息弹窗
     * @param title 标题
     * @param msg 消息
     */
    public static void showTip(String title, String msg){
        if(LeyoCore.getInstance().getActivity() == null){
            return;
        }
        if(!isShowTip){
            return;
        }
        // The dialog can be closed only with the OK button. Its empty listener leaves closing to
        // the builder's default dismissal. This must run on the main thread.
        AlertDialog.Builder builder = new AlertDialog.Builder(LeyoCore.getInstance().getActivity());
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }

        });
        builder.show();
    }
}
