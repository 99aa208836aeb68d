package com.fentera.comi.widget.danmaku;

/**
 * The view that draws the danmaku; the update thread asks it for a redraw.
 */
public interface IDanmakuView {
    void postDrawDanmakus();
}
