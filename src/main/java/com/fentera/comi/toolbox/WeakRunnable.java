/*
 * Runnable wrapper that holds its action through a WeakReference, so queuing the wrapper does not
 * keep the action reachable; once the action is collected, run does nothing.
 */
package com.fentera.comi.toolbox;

import java.lang.ref.WeakReference;

public class WeakRunnable implements Runnable {
    private WeakReference<Runnable> mWeakAction;
    public WeakRunnable(Runnable runnable){
        mWeakAction = new WeakReference<>(runnable);
    }

    @Override
    public void run() {
        if(mWeakAction == null){
            return;
        }
        Runnable action = mWeakAction.get();
        if(action != null){
            action.run();
        }
    }
}
