/*
 * Runs the danmaku flow on the given Looper: package methods post messages, and handleMessage
 * applies them to a DanmakuBox this class owns. The first MSG_UPDATE_VIEW starts a background
 * thread that keeps asking the view to redraw while the box is ready and holds danmakus. The
 * view's draw pass calls drawDanmakus with the current visibility, pause and speed flags. Pausing
 * records a timestamp, and resuming sends the paused milliseconds so the box can shift launch
 * times. reset and destory purge pending messages of every code before the box is cleared.
 */
package com.fentera.comi.widget.danmaku;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fentera.comi.toolbox.ComiLog;

public class DanmakuHandler extends Handler {
    private static final String TAG = "DanmakuHandler";

    private Thread  mUpdateThread   = null;
    /**
     * Volatile because destory sets it on the caller's thread while the update thread reads it in
     * its loop.
     */
    private volatile boolean mStop  = false;
    private boolean mStarted        = false;

    private boolean mDanmakuVisible = true;
    private boolean mDanmakuPaused  = false;
    private long    mLastPauseTime  = 0;

    private float   mAdditionalSpeed = 0;

    private final IDanmakuBox mDanmakuBox;
    private final DanmakuBackground mDanmakuBackground;
    private final IDanmakuView mDanmakuView;

    // 弹幕绘制消息
    private static final String DANMAKU_UPDATE_THREAD_NAME  = "ComiDanmakuUpdate";

    /**
     * MSG_MIN and MSG_MAX bound the removal loops in reset and destory, so they must enclose every
     * MSG_ code.
     */
    private static final int MSG_MIN = 100;

    private static final int MSG_ADD_DANMAKU        = 100;
    private static final int MSG_UPDATE_VIEW        = 101;
    private static final int MSG_START              = 102;
    private static final int MSG_PAUSE              = 103;
    private static final int MSG_RESUME             = 104;
    private static final int MSG_HIDE               = 105;
    private static final int MSG_CANCEL_WAIT        = 106;
    private static final int MSG_RESET              = 107;
    private static final int MSG_INIT_CACHE         = 108;


    private static final int MSG_MAX = 108;

    public DanmakuHandler(Looper loop, Context context, IDanmakuView view) {
        super(loop);
        mDanmakuView    = view;
        // The box gets this handler so it can post cache builds and reach mDanmakuBackground.
        mDanmakuBox     = new DanmakuBox(context, this);
        mDanmakuBackground = new DanmakuBackground(context);
    }


    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case MSG_ADD_DANMAKU: {
                if (msg.obj != null) {
                    Danmaku danmaku = (Danmaku)msg.obj;
                    mDanmakuBox.addDanmaku(danmaku);
                    // Requests the update thread only after a start, and only when no thread is
                    // currently held.
                    if (mStarted && mUpdateThread == null) {
                        sendEmptyMessage(MSG_UPDATE_VIEW);
                    }
                }
            } break;

            case MSG_UPDATE_VIEW: {
                // At most one update thread is held; repeat requests are ignored while it exists.
                if (mUpdateThread != null) {
                    break;
                }

                mUpdateThread = new Thread(DANMAKU_UPDATE_THREAD_NAME) {
                    @Override
                    public void run() {
                        ComiLog.logDebug(TAG, "start danmaku update thread");
                        while (!mStop) {
                            // While ready with danmakus it posts redraws back to back; otherwise
                            // it checks again every 100 ms.
                            if (mDanmakuBox.isReady() && mDanmakuBox.getDanmakuCount() > 0) {
                                mDanmakuView.postDrawDanmakus();
                            } else {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Clearing these on exit lets a later MSG_UPDATE_VIEW start a fresh
                        // thread.
                        mStarted = false;
                        mUpdateThread = null;
                        ComiLog.logDebug(TAG, "exit danmaku update thread");
                    }
                };

                mUpdateThread.start();

                mStarted = true;
            } break;

            case MSG_START: {
                // Gives every queued danmaku the same launch time, now, before the update thread
                // is requested.
                long nowTime = System.currentTimeMillis();
                mDanmakuBox.resetLaunchTime(nowTime);
                sendEmptyMessage(MSG_UPDATE_VIEW);
            } break;

            case MSG_RESUME: {
                // arg1 is the pause length in ms from resumeDanmaku; 0 means no pause was
                // recorded.
                if (msg.arg1 > 0) {
                    mDanmakuBox.syncLaunchTime(msg.arg1);
                }
                mDanmakuPaused = false;
            } break;

            case MSG_CANCEL_WAIT: {
                mDanmakuBox.cancelWaitDanmakus();
            } break;

            case MSG_RESET: {
                mDanmakuBox.clearDanmakus();
                mLastPauseTime = 0;
                mAdditionalSpeed = 0;
            } break;

            case MSG_INIT_CACHE: {
                if (msg.obj != null) {
                    Danmaku danmaku = (Danmaku)msg.obj;
                    // Builds the cache on this handler's thread, for danmakus that drawDanmakus
                    // found pending within range.
                    danmaku.initCache(mDanmakuBackground);
                }
            } break;

            default:
                break;

        }
    }

    void updateCanvasSize(boolean change, int width, int height) {
        mDanmakuBox.updateCanvasSize(change, width, height);
    }

    void addDanmaku(Danmaku danmaku) {
        Message msg = obtainMessage();
        msg.what = MSG_ADD_DANMAKU;
        msg.obj = danmaku;
        sendMessage(msg);
    }

    void startDanmaku() {
        sendEmptyMessageDelayed(MSG_START, 500);
    }

    void drawDanmakus(Canvas canvas) {
        // The flags are read at draw time, so show, hide, pause and speed changes apply from the
        // next frame without a message.
        mDanmakuBox.drawDanmakus(canvas, mDanmakuVisible, mDanmakuPaused, mAdditionalSpeed);
    }

    void showDanmaku() {
        mDanmakuVisible = true;
    }

    void hideDanmaku() {
        mDanmakuVisible = false;
    }

    void pauseDanmaku() {
        mDanmakuPaused = true;
        mLastPauseTime = System.currentTimeMillis();
    }

    void resumeDanmaku() {
        Message msg = obtainMessage();
        msg.what = MSG_RESUME;

        if (mLastPauseTime > 0) {
            // Pause length in ms, cast to int; e.g. pausing at 10000 and resuming at 13000 sends
            // 3000, which MSG_RESUME passes to syncLaunchTime.
            msg.arg1 = (int)(System.currentTimeMillis() - mLastPauseTime);
            mLastPauseTime = 0;
        }

        sendMessage(msg);
    }

    void setAdditionalSpeed(float speed) {
        mAdditionalSpeed = speed;
    }

    void cancelWaitDanmakus() {
        sendEmptyMessage(MSG_CANCEL_WAIT);
    }

    void initDanmakuCache(Danmaku danmaku) {
        Message msg = obtainMessage();
        msg.what = MSG_INIT_CACHE;
        msg.obj = danmaku;
        sendMessage(msg);
    }

    /**
     * Removes pending messages of each code from MSG_MIN to MSG_MAX, then queues MSG_RESET so the
     * clearing runs on the handler thread.
     */
    void reset() {
        // 移除所有弹幕消息
        for (int i = MSG_MIN; i <= MSG_MAX; i++) {
            removeMessages(i);
        }

        sendEmptyMessage(MSG_RESET);
    }


    void destory() {
        // The update loop sees this at its next check and exits; nothing shown here sets it back
        // to false.
        mStop = true;

        // 移除所有弹幕消息
        for (int i = MSG_MIN; i <= MSG_MAX; i++) {
            removeMessages(i);
        }

        mDanmakuBox.clearDanmakus();
        mUpdateThread = null;

        mDanmakuBackground.destory();
    }

    public Danmaku danmakuByPos(float x, float y) {
        Danmaku danmaku = null;
        if (mDanmakuBox != null) {
            danmaku = mDanmakuBox.danmakuByPos(x, y);
        }

        return danmaku;
    }

    public void setDanmakuListener(IDanmakuListener listener) {
        if (mDanmakuBox != null) {
            mDanmakuBox.setDanmakuListener(listener);
        }
    }

    public DanmakuBackground getDanmakuBackground() {
        return mDanmakuBackground;
    }
}
