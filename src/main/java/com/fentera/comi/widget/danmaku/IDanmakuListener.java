package com.fentera.comi.widget.danmaku;

/**
 * Callbacks of the danmaku layer: a danmaku tapped, or one marked to be shown passing on screen.
 */
public interface IDanmakuListener {
    void onDanmakuClick(Danmaku danmaku);

    void onDanmakuShow(Danmaku danmaku);
}
