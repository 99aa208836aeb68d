/*
 * Opens other apps through intents (a QQ chat, a QQ group join page, a web browser, a mail
 * composer) and copies text to the system clipboard. Every method except openBrowser works through
 * the static APP_CONTEXT, which is copied from ToolBox when this class is first loaded. The intent
 * methods that use it return false when that context is null or no activity can be started.
 * openBrowser uses the caller's context and tries a fixed browser first, then any browsable
 * handler.
 */
package com.vellalia.comico.utils;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

public class ThirdPartTool {
    /**
     * Copied once, when the class initializes, so ToolBox.init must run before any ThirdPartTool
     * method is first called; a later init does not update this field.
     */
    private static Context APP_CONTEXT = ToolBox.APP_CONTEXT;

    /**
     * 工具类是否已经初始化成功
     */
    private static boolean isInitSuccess() {
        return APP_CONTEXT != null;
    }

    /**
     * 打开与指定QQ号的聊天窗口
     *
     * @param qqUin QQ号
     */
    public static boolean openQQChat(String qqUin) {
        if (isInitSuccess()) {
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqUin;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Starting an activity from a non-Activity context such as the application context
            // requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                APP_CONTEXT.startActivity(intent);
                return true;
            } catch (Exception e) {
                return false;
            }
        } else
            return false;
    }

    /**
     * 跳转到加群的页面
     *
     * @param key 群的key
     */
    public static boolean joinQQGroupByKey(String key) {
        if (isInitSuccess()) {
            Intent intent = new Intent();
            // The key is appended as is, after the already percent-encoded k= parameter inside the
            // wrapped url.
            intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                APP_CONTEXT.startActivity(intent);
                return true;
            } catch (Exception e) {
                return false;
            }
        } else
            return false;
    }

    /**
     * 打开指定URL的浏览器
     *
     * @param context Context
     * @param url     URL
     */
    public static void openBrowser(Context context, String url) {
        if (TextUtils.isEmpty(url) || context == null)
            return;

        Uri uri = Uri.parse(url);
        // First try the fixed com.android.browser activity by explicit class name.
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(uri);
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            context.startActivity(intent);

            // Clearing uri marks success, so the generic fallback below is skipped.
            uri = null;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only when the explicit browser was not found; any activity that handles
        // BROWSABLE text/html is used instead.
        if (uri != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "text/html");
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送Email到指定邮箱，调起系统发邮件的页面
     * @param emailAddress 邮件地址的URI
     */
    public static boolean sendEmail(String emailAddress) {
        if (isInitSuccess()) {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setType("text/plain");
            // The address is parsed as is, so callers pass a full URI such as a mailto: one;
            // setData also clears the type set just above.
            intent.setData(Uri.parse(emailAddress));

            // setFlags replaces all flags, leaving only NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                APP_CONTEXT.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else
            return false;
    }

    /**
     * 复制文字到剪贴板
     *
     * @param clipboardLabel 标签
     * @param clipboardText  文字
     */
    @SuppressWarnings("deprecation")
    public static boolean copyToClipboard(CharSequence clipboardLabel, CharSequence clipboardText) {
        boolean bCopySuccess = false;
        // An empty or null label or text leaves the clipboard untouched and returns false.
        if (!TextUtils.isEmpty(clipboardLabel) && !TextUtils.isEmpty(clipboardText)) {
            // From API 11 ClipData carries the label; the older text ClipboardManager below takes
            // only the text, so the label is dropped there.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager mClipboardManager = (ClipboardManager) APP_CONTEXT
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData;
                mClipData = ClipData.newPlainText(clipboardLabel, clipboardText);
                mClipboardManager.setPrimaryClip(mClipData);
                bCopySuccess = true;
            } else {
                android.text.ClipboardManager mClipboardManager = (android.text.ClipboardManager) APP_CONTEXT
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                mClipboardManager.setText(clipboardText);
                bCopySuccess = true;
            }
        }
        return bCopySuccess;
    }
}
