/*
 * Posts to one shared main-looper handler, so runnables run later in posting order, even when
 * posted from the main thread.
 */
package com.vellalia.sdk.protocol.view;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public class MainThreadExecutor {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        HANDLER.post(runnable);
    }
}
