/* Stand-in for the Weibo SDK 4.x API (the served 11.x differs): behaves as on a phone without Weibo installed. */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Without the Weibo app a share can't be handed over: as the SDK's go-between screen does, the
 * sharing activity gets a new intent back (after shareMessage returns) whose result is a failure;
 * doResultIntent reads that result out to the callback.
 */
public class WbShareHandler {
    private static final String RESP_ERRCODE = "_weibo_resp_errcode";
    private static final int ERR_FAIL = 2;

    private final Activity mActivity;

    public WbShareHandler(Activity activity) {
        mActivity = activity;
    }

    public boolean registerApp() {
        return false;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        final Intent back = new Intent(mActivity, mActivity.getClass()).putExtra(RESP_ERRCODE, ERR_FAIL);
        new Handler(Looper.getMainLooper()).post(() -> new Instrumentation().callActivityOnNewIntent(mActivity, back));
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent != null && callback != null && intent.getIntExtra(RESP_ERRCODE, -1) == ERR_FAIL) {
            callback.onWbShareFail();
        }
    }
}
