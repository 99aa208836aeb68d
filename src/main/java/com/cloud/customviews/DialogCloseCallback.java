package com.cloud.customviews;

import android.app.Dialog;

/**
 * 弹窗关闭回调接口
 */
public interface DialogCloseCallback {

    /**
     * 点击关闭
     * @param dialog
     */
    void closeDialog(Dialog dialog);

}
