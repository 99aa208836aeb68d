package com.fentera.comi.web.core;

import android.os.Handler;

/**
 * Base of the objects a page calls through the JS interface: the calls come on a binder thread and
 * are handed to the host screen as messages on this handler.
 */
public abstract class AbsComiJs {
    protected Handler mHandler;

    public AbsComiJs(Handler handler) {
        mHandler = handler;
    }
}
