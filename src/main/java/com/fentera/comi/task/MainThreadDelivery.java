/*
 * Delivers task events on the Android main thread. Each event is wrapped in a runnable and posted
 * to a Handler on the main looper, and the runnable calls the task's onEvent.
 */
package com.fentera.comi.task;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.concurrent.Executor;

/**
 * 在主线程投递Task事件
 *
 */
public class MainThreadDelivery implements ComiTaskEventDelivery {

    private final Executor mEventPoster;

    public MainThreadDelivery() {

        // Bound to the main looper, so the constructor can run on any thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        mEventPoster = new Executor() {

            @Override
            public void execute(@NonNull Runnable command) {
                handler.post(command);
            }
        };
    }

    @Override
    public void postEvent(ComiTaskBase task, ComiTaskEvent event) {
        mEventPoster.execute(new EventDeliveryRunnable(task, event));
    }

    private class EventDeliveryRunnable implements Runnable {

        private final ComiTaskBase     mTask;
        private final ComiTaskEvent    mEvent;

        public EventDeliveryRunnable(ComiTaskBase task, ComiTaskEvent event) {
            mTask = task;
            mEvent = event;
        }

        @Override
        public void run() {
            // Runs on the main thread; onEvent drops the event if the task was cancelled in the
            // meantime.
            mTask.onEvent(mEvent);
        }
    }
}
