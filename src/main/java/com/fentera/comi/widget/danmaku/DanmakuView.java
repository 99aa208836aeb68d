package com.fentera.comi.widget.danmaku;

import android.content.Context;
import android.graphics.Canvas;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Transparent layer over the reader that draws the danmaku. The danmaku work runs on its own
 * handler thread (DanmakuHandler); this view only draws what the box holds and reports taps.
 */
public class DanmakuView extends View implements IDanmakuView {
    private static final long FRAME_INTERVAL = 16;

    private HandlerThread mThread = null;
    private DanmakuHandler mHandler = null;
    private IDanmakuListener mListener = null;
    private int mDrawPaddingBottom = 0;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        if (mHandler != null) {
            return;
        }
        mThread = new HandlerThread("ComiDanmaku");
        mThread.start();
        mHandler = new DanmakuHandler(mThread.getLooper(), getContext(), this);
        mHandler.setDanmakuListener(mListener);
        if (getWidth() > 0 && getHeight() > 0) {
            mHandler.updateCanvasSize(true, getWidth(), getHeight());
        }
        mHandler.startDanmaku();
    }

    public void stop() {
        if (mHandler != null) {
            mHandler.destory();
            mHandler = null;
        }
        if (mThread != null) {
            mThread.quit();
            mThread = null;
        }
    }

    public void show() {
        if (mHandler != null) {
            mHandler.showDanmaku();
        }
        invalidate();
    }

    public void hide() {
        if (mHandler != null) {
            mHandler.hideDanmaku();
        }
        invalidate();
    }

    public void pause() {
        if (mHandler != null) {
            mHandler.pauseDanmaku();
        }
    }

    public void resume() {
        if (mHandler != null) {
            mHandler.resumeDanmaku();
        }
    }

    public void setDanmakuListener(IDanmakuListener listener) {
        mListener = listener;
        if (mHandler != null) {
            mHandler.setDanmakuListener(listener);
        }
    }

    void addDanmaku(Danmaku danmaku) {
        if (mHandler != null) {
            mHandler.addDanmaku(danmaku);
        }
    }

    void setAdditionalSpeed(float speed) {
        if (mHandler != null) {
            mHandler.setAdditionalSpeed(speed);
        }
    }

    void cancelWaitDanmakus() {
        if (mHandler != null) {
            mHandler.cancelWaitDanmakus();
        }
    }

    void reset() {
        if (mHandler != null) {
            mHandler.reset();
        }
    }

    /**
     * Past the end of the comic the content moves up by this many pixels; the danmaku move with it
     * and are cut off above the bottom view.
     */
    void setDrawPaddingBottom(int padding) {
        if (padding < 0) {
            padding = 0;
        }
        if (mDrawPaddingBottom != padding) {
            mDrawPaddingBottom = padding;
            invalidate();
        }
    }

    @Override
    public void postDrawDanmakus() {
        // Called back to back from the update thread: one redraw a frame.
        try {
            Thread.sleep(FRAME_INTERVAL);
        } catch (InterruptedException e) {
            return;
        }
        postInvalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mHandler != null) {
            mHandler.updateCanvasSize(true, w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mHandler == null) {
            return;
        }
        canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight() - mDrawPaddingBottom);
        canvas.translate(0, -mDrawPaddingBottom);
        mHandler.drawDanmakus(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a tap on a danmaku is taken; every other touch passes to the reader below.
        if (event.getAction() == MotionEvent.ACTION_DOWN && mHandler != null && getVisibility() == View.VISIBLE) {
            Danmaku danmaku = mHandler.danmakuByPos(event.getX(), event.getY() + mDrawPaddingBottom);
            if (danmaku != null) {
                if (mListener != null) {
                    mListener.onDanmakuClick(danmaku);
                }
                return true;
            }
        }
        return false;
    }
}
