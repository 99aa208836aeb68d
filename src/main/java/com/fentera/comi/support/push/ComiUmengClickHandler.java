/*
 * Sends every kind of push notification click down one path. The message's extras are copied into
 * a fresh intent, and the app is launched through the base handler. The copied intent is then
 * passed to ComiPushManager to open the target screen.
 */
package com.fentera.comi.support.push;

import android.content.Context;
import android.content.Intent;

import com.fentera.comi.toolbox.AppInfo;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.Iterator;
import java.util.Map;

public class ComiUmengClickHandler extends UmengNotificationClickHandler {

    /**
     * 自定义消息的点击的响应逻辑
     */
    @Override
    public void dealWithCustomAction(Context context, UMessage msg) {
        handleMsg(context, msg);
    }

    /**
     * 消息被点击后，启动app的响应逻辑
     */
    @Override
    public void launchApp(Context context, UMessage msg) {
        handleMsg(context, msg);
    }

    /**
     * 消息被点击后，打开url的响应逻辑
     */
    @Override
    public void openUrl(Context context, UMessage msg) {
        handleMsg(context, msg);
    }

    /**
     * 消息被点击后，打开activity的响应逻辑
     */
    @Override
    public void openActivity(Context context, UMessage msg) {
        handleMsg(context, msg);
    }

    /**
     * The extras are copied before super.launchApp and, unless the message is open_homepage,
     * cleared from the message. The base launch therefore gets the message without its extras,
     * while the copy still reaches handlePushOperate. Dispatch uses the application context, which
     * is why ComiPushManager sets FLAG_ACTIVITY_NEW_TASK.
     */
    private void handleMsg(Context context, UMessage msg) {
        if (context != null && msg != null) {
            Intent makeParamsIntent = new Intent();
            makeParamsIntent = makeParams(makeParamsIntent, msg, needClearExtra(msg));

            super.launchApp(context, msg);

            ComiPushManager.handlePushOperate(AppInfo.getApplicationContext(), makeParamsIntent);
        }
    }

    /**
     * Intent 打包参数
     */
    private Intent makeParams(Intent intent, UMessage msg, boolean needClear) {
        if (intent != null && msg != null) {
            // A null or empty extras map leaves the intent without extras. Entries with a null key
            // are skipped, while null values are still put.
            if (msg.extra != null && msg.extra.size() != 0) {
                Iterator<Map.Entry<String, String>> iterator = msg.extra.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();

                    if (entry.getKey() != null) {
                        intent.putExtra(entry.getKey(), entry.getValue());
                    }
                }

                if (needClear) {
                    msg.extra.clear();
                }
            }
        }

        return intent;
    }

    /**
     * Clearing is the default; only a message whose ikey_push_operate is exactly open_homepage
     * keeps its extras.
     */
    private boolean needClearExtra(UMessage msg) {
        boolean needClear = true;

        if (msg != null
                && msg.extra != null
                && msg.extra.containsKey("ikey_push_operate")
                && "open_homepage".equals(msg.extra.get("ikey_push_operate"))) {
            needClear = false;
        }

        return needClear;
    }
}
