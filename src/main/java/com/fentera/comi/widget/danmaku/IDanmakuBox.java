package com.fentera.comi.widget.danmaku;

import android.graphics.Canvas;

/**
 * Holds the live danmaku, lays them out on the canvas and draws them.
 */
public interface IDanmakuBox {
    void updateCanvasSize(boolean change, int width, int height);

    void addDanmaku(Danmaku danmaku);

    boolean isReady();

    void drawDanmakus(Canvas canvas, boolean show, boolean pause, float additionalSpeed);

    long getLastDrawTime();

    int getDanmakuCount();

    void clearDanmakus();

    void syncLaunchTime(long diff);

    void resetLaunchTime(long now);

    void cancelWaitDanmakus();

    Danmaku danmakuByPos(float x, float y);

    void setDanmakuListener(IDanmakuListener listener);
}
