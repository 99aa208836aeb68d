/*
 * Shows a single toast on the main thread from a Builder that carries the text, an optional custom
 * view, gravity, offsets and duration. toast(Activity, String) stores the activity that later
 * calls use as context, then every request either runs at once on the main thread or is posted
 * there through MainThreadExecutor. Each new toast cancels the one held in mToast, so quick calls
 * replace rather than queue.
 */
package com.vellalia.sdk.protocol.view;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.vellalia.comico.utils.ResourceUtil;

public class ToastUtils {

    /**
     * Volatile so a thread that skips the lock never sees a half-built instance.
     */
    private static volatile ToastUtils instance;
    private Toast mToast;
    private Activity mActivity;

    private ToastUtils() {
    }

    public static ToastUtils getInstance() {
        if (instance == null) {
            synchronized (ToastUtils.class) {
                // Second check inside the lock stops two racing threads from both creating an
                // instance.
                if (instance == null) {
                    instance = new ToastUtils();
                }
            }
        }
        return instance;
    }

    public void toast(Activity activity, String content) {
        mActivity = activity;
        toast(new Builder().toast(content));
    }

    /**
     * Relies on mActivity from an earlier toast(Activity, String) call.
     */
    public void toast(final Builder builder) {
        // Toasts must be built on the main thread, so other threads hand the work to
        // MainThreadExecutor.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            customToast(builder);
        } else {
            MainThreadExecutor.post(new Runnable() {
                @Override
                public void run() {
                    customToast(builder);
                }
            });
        }
    }

    private void customToast(Builder builder) {
        // Null or empty text shows nothing, even when a custom view was supplied.
        if (builder == null || TextUtils.isEmpty(builder.content)) {
            return;
        }

        cancel();
        // Any failure while inflating or showing is swallowed, so the toast just does not appear.
        try {
            initView(builder);
            if (builder.view != null) {
                mToast = new Toast(mActivity);
                mToast.setView(builder.view);
                mToast.setGravity(builder.gravity, builder.xOffset, builder.yOffset);
                mToast.setDuration(builder.duration);
                mToast.show();
            }
        } catch (Throwable e) {
        }
    }

    private void initView(Builder builder) {
        if (builder.view == null) {
            // Only the default layout gets the text; a custom view is shown as given.
            builder.view = View.inflate(mActivity, ResourceUtil.getLayoutId(mActivity, "leyo_toast_common_view"), null);
            ((TextView) builder.view.findViewById(ResourceUtil.getId(mActivity, "leyo_toast_common_content"))).setText(builder.content);
        }
    }

    private void cancel() {
        try {
            if (mToast != null) {
                mToast.cancel();
            }
        } catch (Throwable e) {
        }
    }

    public static class Builder {
        private String content;
        private View view;
        /**
         * Defaults give a centred, unshifted, short toast.
         */
        private int gravity = Gravity.CENTER;
        private int xOffset = 0;
        private int yOffset = 0;
        private int duration = Toast.LENGTH_SHORT;

        public Builder() {

        }

        public Builder toast(String content) {
            this.content = content;
            return this;
        }

        public Builder view(View view) {
            this.view = view;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder xOffset(int xOffset) {
            this.xOffset = xOffset;
            return this;
        }

        public Builder yOffset(int yOffset) {
            this.yOffset = yOffset;
            return this;
        }

        public Builder duration(int duration) {
            // Other values are ignored, so duration(5) keeps the earlier value.
            if (Toast.LENGTH_SHORT == duration || Toast.LENGTH_LONG == duration) {
                this.duration = duration;
            }
            return this;
        }
    }
}
