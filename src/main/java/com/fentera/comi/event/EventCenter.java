/*
 * Static wrapper around one shared greenrobot EventBus, created lazily on first use and dropped by
 * onExitApp so that the next call builds a fresh bus. register and unregister check registration
 * first, so repeated calls do nothing extra.
 */
package com.fentera.comi.event;

import android.widget.ImageView;

import com.fentera.comi.toolbox.ComiLog;

import org.greenrobot.eventbus.EventBus;

public class EventCenter {

    private static final String TAG = "EventCenter";

    private static EventBus mEventBus;

    private EventCenter() {
        ComiLog.logError(TAG, "EventCenter can not be create");
    }

    private static synchronized EventBus getEventBus() {
        if (mEventBus == null) {
            mEventBus = new EventBus();
        }

        return mEventBus;
    }

    public static ImageView register(Object object) {
        if (!getEventBus().isRegistered(object)) {
            getEventBus().register(object);
        }
        // Always returns null; callers get no view back.
        return null;
    }

    public static void unregister(Object object) {
        if (getEventBus().isRegistered(object)) {
            getEventBus().unregister(object);
        }
    }

    /**
     * Subscribers registered on the old bus are not carried over to the bus created next.
     */
    public static synchronized void onExitApp() {
        mEventBus = null;
    }

    public static void post(Object event) {
        getEventBus().post(event);
    }
}
