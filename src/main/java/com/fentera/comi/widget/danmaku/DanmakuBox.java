/*
 * Keeps the list of danmakus on screen or waiting, places each new one on a grid of tracks sized
 * from the canvas, and on each frame moves, draws, caches and removes them. updateCanvasSize must
 * give a positive size before the track counts mean anything, and addDanmaku waits briefly on
 * mReadyObj for it. mDanmakusObj guards the list for every caller. mTrackDanmakus remembers the
 * last danmaku on each track so the next one lines up behind it. Caches for far-off danmakus are
 * built later through DanmakuHandler.initDanmakuCache.
 */
package com.fentera.comi.widget.danmaku;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.SparseArray;

import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.danmaku.R;

import java.util.ArrayList;
import java.util.List;

public class DanmakuBox implements IDanmakuBox {

    public static final int DANMAKU_FONT_SIZE           = ConvertTool.convertDP2PX(20.f);
    public static final int DANMAKU_BORDER_WIDTH        = ConvertTool.convertDP2PX(2.f);
    public static final int DANMAKU_BORDER_PADDING      = ConvertTool.convertDP2PX(5.f);
    public static final int DANKAKU_STROKE_WIDTH        = ConvertTool.convertDP2PX(1.f);

    // 弹幕画笔
    private Paint mPaintDefault = null;
    private Paint mPaintStorke  = null;
    private Paint mPaintBorder  = null;

    // 弹幕列表
    private final List<Danmaku>         mDanmakus       = new ArrayList<>();
    /**
     * Last danmaku placed on each track number, which addDanmaku queues the next one behind;
     * entries are overwritten per track and pruned only by cancelWaitDanmakus.
     */
    private final SparseArray<Danmaku>  mTrackDanmakus  = new SparseArray<>();

    // 画布宽高
    private float mCanvasWidth    = 0;
    private float mCanvasHeight   = 0;

    // 画布尺寸是否已经初始化
    private boolean     mReady      = false;
    /**
     * Monitor for mReady: updateCanvasSize notifies it once a positive size is known, and
     * addDanmaku waits on it.
     */
    private final Object mReadyObj  = new Object();

    /**
     * Guards mDanmakus; every method that reads or changes the list holds it.
     */
    private final Object mDanmakusObj = new Object();

    /**
     * Set at the start of each drawDanmakus and passed as the current time to every danmaku's
     * position measurement.
     */
    public long mLastDrawTime = 0;

    // 可用车道数
    private int mTracksWidth    = 10;
    /**
     * Round-robin cursors: each new danmaku takes the next column (bottom style) or row (side
     * style), wrapping to 0 at the track count; the counts stay 10 until a canvas size arrives.
     */
    private int mNextTrackWidth = 0;
    private int mTracksHeight   = 10;
    private int mNextTrackHeight= 0;

    // 方格布局起始位置
    private int mStartPosX      = 0;
    private int mStartPosY      = 0;

    // 弹幕回调
    private IDanmakuListener mDanmakuLis = null;

    private final DanmakuHandler mDanmakuHandler;

    public DanmakuBox(Context context, DanmakuHandler handler) {
        mDanmakuHandler = handler;
        initPaints(context);
    }


    // 初始化画笔
    private void initPaints(Context context) {
        mPaintDefault = new TextPaint();
        mPaintDefault.setTextSize(DANMAKU_FONT_SIZE);
        mPaintDefault.setStyle(Paint.Style.FILL);
        mPaintDefault.setStrokeWidth(2);
        mPaintDefault.setColor(context.getResources().getColor(R.color.danmaku_text_default));
        mPaintDefault.setAntiAlias(true);
        mPaintDefault.setFakeBoldText(true);

        mPaintStorke = new TextPaint();
        mPaintStorke.setTextSize(DANMAKU_FONT_SIZE);
        mPaintStorke.setStyle(Paint.Style.STROKE);
        mPaintStorke.setColor(context.getResources().getColor(R.color.danmaku_text_stroke));
        mPaintStorke.setAntiAlias(true);
        mPaintStorke.setFakeBoldText(true);
        mPaintStorke.setStrokeWidth(DANKAKU_STROKE_WIDTH);

        mPaintBorder = new Paint();
        mPaintBorder.setColor(context.getResources().getColor(R.color.danmaku_text_default));
        mPaintBorder.setStyle(Paint.Style.STROKE);
        mPaintBorder.setStrokeWidth(DANMAKU_BORDER_WIDTH);
        mPaintBorder.setAntiAlias(true);
    }


    /**
     * Recomputes the grid only when change is true or no positive size is stored yet. The cell is
     * the font size plus padding on both sides; e.g. a 90 px cell on a 1080x1920 canvas gives 12
     * columns and 21 rows, and the leftovers of 0 and 30 px become start offsets 0 and 15.
     */
    @Override
    public void updateCanvasSize(boolean change , int width, int height) {
        if (!change) {
            // 画布尺寸存在并且没有变换
            if (mCanvasWidth > 0 && mCanvasHeight > 0) {
                return;
            }
        }

        mCanvasWidth  = width;
        mCanvasHeight = height;

        synchronized (mReadyObj) {
            mReady = mCanvasWidth > 0 && mCanvasHeight > 0;
            if (mReady) {
                int danmakuCell = DANMAKU_FONT_SIZE + 2 * DANMAKU_BORDER_PADDING;
                mTracksWidth    = (int) (mCanvasWidth / danmakuCell);
                mTracksHeight   = (int) (mCanvasHeight/ danmakuCell);

                mStartPosX = (int)((mCanvasWidth % danmakuCell)/2);
                mStartPosY = (int)((mCanvasHeight% danmakuCell)/2);

                // Wakes any waiting addDanmaku call; a zero width or height leaves mReady false
                // and wakes no one.
                mReadyObj.notifyAll();
            }
        }
    }


    /**
     * Sets up a new danmaku with the shared paints and sizes, picks its track and an off-screen
     * start, and adds it to the list; a danmaku already listed returns early.
     */
    @Override
    public void addDanmaku(Danmaku danmaku) {
        synchronized (mReadyObj) {
            if (!mReady) {
                try {
                    // Waits at most 200 ms; after a timeout or interrupt the danmaku is still laid
                    // out with whatever canvas size is stored.
                    mReadyObj.wait(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        synchronized (mDanmakusObj) {
            if (mDanmakus.contains(danmaku)) {
                return ;
            }
        }

        long nowTime = System.currentTimeMillis();

        danmaku.mLastMeasureTime = 0;
        danmaku.setFontSize(DANMAKU_FONT_SIZE);
        danmaku.setPaintDanmaku(mPaintDefault);
        danmaku.setPaintStorke(mPaintStorke);
        danmaku.setPaintBorder(mPaintBorder);
        danmaku.setLaunchTime(nowTime);
        danmaku.setBorderPadding(DANMAKU_BORDER_PADDING);

        danmaku.initDanmaku();

        // 分配位置和车道
        switch (danmaku.mDanmakuStyle) {
            case Danmaku.DANMAKU_STYLE_SIDE:
            {
                // 横向飞行，按行分配车道
                danmaku.setTrackNum(mNextTrackHeight);

                ++mNextTrackHeight;

                if (mNextTrackHeight >= mTracksHeight) {
                    mNextTrackHeight = 0;
                }

                // Non-launch danmakus queue behind the last non-dead danmaku on the same row, one
                // interval past its right edge; launch-type ones skip this.
                float posX = 0;
                if (danmaku.mDanmakuType != Danmaku.DANMAKU_TYPE_LAUNCH) {
                    Danmaku last = mTrackDanmakus.get(danmaku.getTrackNum());
                    if (last != null && last.getState() != Danmaku.DANMAKU_STATE_DIED)
                        posX = last.mPositionX + last.mWidth +Danmaku.DANMAKU_POS_Y_INTERVAL;
                }

                // The clamp keeps every side danmaku starting at or past the right edge; e.g. with
                // width 1080 a queue position of 500 becomes 1080, while 1500 stays 1500.
                posX = posX < mCanvasWidth ? mCanvasWidth : posX;

                danmaku.setPositionX(posX);
                // The row offset uses mNextTrackHeight as already advanced above, times this
                // danmaku's height, plus the vertical start offset.
                danmaku.setPositionY(mNextTrackHeight * danmaku.getHeight() + mStartPosY);

                // Only danmakus within two canvas widths build their cache now; for pending ones
                // drawDanmakus requests it once they come within that range.
                if (danmaku.mPositionX < mCanvasWidth * 2) {
                    danmaku.initCache(mDanmakuHandler.getDanmakuBackground());
                }
            } break;

            case Danmaku.DANMAKU_STYLE_BOTTOM:
            {
                // 纵向飞行，按列分配车道
                danmaku.setTrackNum(mNextTrackWidth);

                ++mNextTrackWidth;

                if (mNextTrackWidth >= mTracksWidth) {
                    mNextTrackWidth = 0;
                }

                danmaku.setPositionX(mNextTrackWidth * danmaku.getWidth() + mStartPosX);

                float posY = 0;
                // Same queueing as the side case but along Y: one interval below the last non-dead
                // danmaku in this column.
                if (danmaku.mDanmakuType != Danmaku.DANMAKU_TYPE_LAUNCH) {
                    Danmaku last = mTrackDanmakus.get(danmaku.getTrackNum());
                    if (last != null && last.getState() != Danmaku.DANMAKU_STATE_DIED)
                        posY = last.mPositionY + last.mHeight +Danmaku.DANMAKU_POS_Y_INTERVAL;
                }

                posY = posY < mCanvasHeight ? mCanvasHeight : posY;

                // A positive mAdditionalPosY is added after the clamp, so it pushes the start
                // further even when the clamp chose the canvas height.
                if (danmaku.mAdditionalPosY > 0) {
                    posY += danmaku.mAdditionalPosY;
                }

                danmaku.setPositionY(posY);

                if (danmaku.mPositionY < mCanvasHeight * 2) {
                    danmaku.initCache(mDanmakuHandler.getDanmakuBackground());
                }
            } break;

            default:
                break;
        }

        mTrackDanmakus.put(danmaku.getTrackNum(), danmaku);

        synchronized (mDanmakusObj) {
            // Checked again under the lock because it was released after the first check, so the
            // danmaku is not listed twice.
            if (!mDanmakus.contains(danmaku)) {
                mDanmakus.add(danmaku);
            }
        }
    }

    @Override
    public boolean isReady() {
        synchronized (mReadyObj) {
            return mReady;
        }
    }

    /**
     * Runs once per frame: unless paused it moves every danmaku and reports those flagged mToShow
     * to the listener, then draws live ones when show is true, requests caches for pending ones
     * and removes dead ones.
     */
    @Override
    public void drawDanmakus(Canvas canvas, boolean show, boolean pause, float additionalSpeed) {
        mLastDrawTime = System.currentTimeMillis();
        synchronized (mDanmakusObj) {
            // 重新计算位置
            if (!pause) {
                for (Danmaku danmaku : mDanmakus) {
                    danmaku.measurePostion(mCanvasWidth, mCanvasHeight, mLastDrawTime, additionalSpeed);

                    // 判断是否显示
                    if (mDanmakuLis != null && danmaku.mToShow) {
                        mDanmakuLis.onDanmakuShow(danmaku);
                    }
                }
            }

            // 绘制
            List<Danmaku> deadList = new ArrayList<>();
            for (Danmaku danmaku : mDanmakus) {
                switch (danmaku.mState) {
                    case Danmaku.DANMAKU_STATE_ALIVE:
                    {
                        if (!show) {
                            continue;
                        }

                        danmaku.initCache(mDanmakuHandler.getDanmakuBackground());

                        danmaku.draw(canvas);

                    } break;

                    case Danmaku.DANMAKU_STATE_PRE:
                    {
                        // Skip when bitmaps exist and a cache build is under way, so no second
                        // build message is sent.
                        if (danmaku.mBitmaps != null && danmaku.mCacheIniting && danmaku.mBitmaps.length > 0) {
                            continue;
                        }

                        // The cache build is posted to the handler thread rather than done here,
                        // and only within two canvas lengths along the direction of flight.
                        switch (danmaku.mDanmakuStyle) {
                            case Danmaku.DANMAKU_STYLE_SIDE: {
                                if (danmaku.mPositionX < mCanvasWidth * 2) {
                                    mDanmakuHandler.initDanmakuCache(danmaku);
                                }
                            } break;

                            case Danmaku.DANMAKU_STYLE_BOTTOM: {
                                if (danmaku.mPositionY < mCanvasHeight * 2) {
                                    mDanmakuHandler.initDanmakuCache(danmaku);
                                }
                            } break;
                        }
                    } break;

                    case Danmaku.DANMAKU_STATE_DIED:
                    {
                        danmaku.clearCache();
                        deadList.add(danmaku);
                    } break;
                }
            }

            // Dead danmakus are removed after the loop, since removing inside the for-each would
            // throw ConcurrentModificationException.
            if (deadList.size() > 0) {
                mDanmakus.removeAll(deadList);
            }
        }
    }

    @Override
    public long getLastDrawTime() {
        return mLastDrawTime;
    }

    @Override
    public int getDanmakuCount() {
        int count = 0;
        synchronized (mDanmakusObj) {
            count = mDanmakus.size();
        }

        return count;
    }

    @Override
    public void clearDanmakus() {
        synchronized (mDanmakusObj) {
            for (Danmaku danmaku : mDanmakus) {
                danmaku.clearCache();
            }
            mDanmakus.clear();
        }
    }

    /**
     * Passes diff milliseconds to every danmaku's addWaitTime; the handler sends the pause length
     * here on resume.
     */
    @Override
    public void syncLaunchTime(long diff) {
        synchronized (mDanmakusObj) {
            for (Danmaku danmaku : mDanmakus) {
                danmaku.addWaitTime(diff);
            }
        }
    }

    @Override
    public void resetLaunchTime(long now) {
        synchronized (mDanmakusObj) {
            for (Danmaku danmaku : mDanmakus) {
                danmaku.setLaunchTime(now);
            }
        }
    }

    /**
     * Drops every danmaku that is not alive from both the list and the per-track map, so new
     * arrivals no longer queue behind them.
     */
    @Override
    public void cancelWaitDanmakus() {
        synchronized (mDanmakusObj) {
            List<Danmaku> deadList = new ArrayList<>();
            for (Danmaku danmaku : mDanmakus) {
                if (danmaku.mState != Danmaku.DANMAKU_STATE_ALIVE) {
                    danmaku.clearCache();
                    deadList.add(danmaku);
                }
            }

            if (deadList.size() > 0) {
                mDanmakus.removeAll(deadList);
            }
        }

        if (mTrackDanmakus.size() > 0) {
            // Walks backwards so removeAt does not shift entries not yet visited.
            for (int i = mTrackDanmakus.size() - 1; i >= 0; i--) {
                Danmaku danmaku = mTrackDanmakus.valueAt(i);
                if (danmaku != null && danmaku.mState != Danmaku.DANMAKU_STATE_ALIVE) {
                    mTrackDanmakus.removeAt(i);
                }
            }
        }
    }

    /**
     * Returns the first hit in insertion order, or null when no danmaku contains the point.
     */
    @Override
    public Danmaku danmakuByPos(float x, float y) {
        Danmaku danmakuFound = null;

        synchronized (mDanmakusObj) {
            for (Danmaku danmaku : mDanmakus) {
                if (danmaku.isInDanmakuRect(x, y)) {
                    danmakuFound = danmaku;
                    break;
                }
            }
        }

        return danmakuFound;
    }

    @Override
    public void setDanmakuListener(IDanmakuListener listener) {
        mDanmakuLis = listener;
    }
}
