/*
 * Builds modal loading dialogs from layouts, ids, drawables and styles looked up by name through
 * ResourceUtil. Each builder inflates its layout, gives ll_loading the loading_bg background and
 * puts the dialog_loading_view container into a Dialog styled MyDialogStyle. It then makes the
 * window full width and content high, centres and animates it, and shows it at once. The caller
 * keeps the returned Dialog and passes it to closeDialog to hide it.
 */
package com.vellalia.comico.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LoadingDialogUtil {
    /**
     * 创建 自定义 Dialog
     *
     * @param context 上下文
     * @param msg     提示信息
     * @return
     */
    @SuppressLint("NewApi")
    public static Dialog createTextLoadingDialog(Context context, String msg) {
        // Same steps as createLoadingDialog, plus writing msg into tipTextView. The dialog_loading
        // layout must contain ll_loading, dialog_loading_view and tipTextView, or the matching
        // findViewById result is null.
        Dialog loadingDialog = null;
        // 首先得到整个View
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(ResourceUtil.getLayoutId(context,"dialog_loading"), null);
        // 获取自定义Dialog布局中的控件
        LinearLayout ll_loading = (LinearLayout) v
                .findViewById(ResourceUtil.getId(context,"ll_loading"));
        ll_loading.setBackgroundResource(ResourceUtil.getDrawableId(context,"loading_bg"));
        LinearLayout layout = (LinearLayout) v
                .findViewById(ResourceUtil.getId(context,"dialog_loading_view"));
        TextView tipTextView = (TextView) v.findViewById(ResourceUtil.getId(context,"tipTextView"));
        // 页面中显示文本
        tipTextView.setText(msg);
        // 创建自定义样式dialog
        loadingDialog = new Dialog(context,ResourceUtil.getStyleId(context,"MyDialogStyle"));
        // 可以用“返回键”取消
        loadingDialog.setCancelable(true);
        // 不可以点击屏幕外取消
        loadingDialog.setCanceledOnTouchOutside(false);
        // Only the dialog_loading_view container found inside the inflated view becomes the
        // content, sized to fill the dialog.
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // 得到窗口
        Window win = loadingDialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.width  = WindowManager.LayoutParams.MATCH_PARENT;// 设置宽度
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;// 设置高度

        win.setGravity(Gravity.CENTER|Gravity.CENTER_HORIZONTAL|Gravity.CENTER_HORIZONTAL);
        // Changes to the attributes take effect only once they are written back with
        // setAttributes.
        win.setAttributes(params);
        win.setWindowAnimations(ResourceUtil.getStyleId(context,"PopWindowAnimStyle"));
        // The dialog is shown here, so the returned dialog is already visible and callers need not
        // show it.
        loadingDialog.show();
        return loadingDialog;
    }

    /**
     * 创建 自定义 Dialog
     *
     * @param context 上下文
     * @return
     */
    @SuppressLint("NewApi")
    public static Dialog createLoadingDialog(Context context) {
        // Variant without text, using dialog_loading_no_text; no message view is looked up.
        Dialog loadingDialog = null;

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(ResourceUtil.getLayoutId(context,"dialog_loading_no_text"), null);

        LinearLayout layout = (LinearLayout) v.findViewById(ResourceUtil.getId(context,"dialog_loading_view"));
        LinearLayout ll_loading = (LinearLayout) v.findViewById(ResourceUtil.getId(context,"ll_loading"));
        ll_loading.setBackgroundResource(ResourceUtil.getDrawableId(context,"loading_bg"));

        // 创建自定义样式dialog
        loadingDialog = new Dialog(context,ResourceUtil.getStyleId(context,"MyDialogStyle"));

        // 是否可以按“返回键”消失
        loadingDialog.setCancelable(true);
        // 点击加载框以外的区域
        loadingDialog.setCanceledOnTouchOutside(false);

        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
        // 得到窗口
        Window win = loadingDialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.width  = WindowManager.LayoutParams.MATCH_PARENT;// 设置宽度
        params.height = WindowManager.LayoutParams.WRAP_CONTENT; // 设置高度

        win.setGravity(Gravity.CENTER|Gravity.CENTER_HORIZONTAL|Gravity.CENTER_HORIZONTAL);
        win.setAttributes(params);
        win.setWindowAnimations(ResourceUtil.getStyleId(context,"PopWindowAnimStyle"));
        loadingDialog.show();
        return loadingDialog;
    }

    /**
     * Accepts null and dismisses only a dialog that is currently showing, so a second call, or a
     * call with null, does nothing.
     */
    public static void closeDialog(Dialog lodingDialog) {
        if (lodingDialog != null && lodingDialog.isShowing()) {
            lodingDialog.dismiss();
        }
    }
}
