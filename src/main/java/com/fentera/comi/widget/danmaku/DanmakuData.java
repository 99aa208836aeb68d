/*
 * Plain mutable record of one danmaku's fields; mBackground starts as
 * DanmakuBackground.DANMAKU_BACKGROUND_NONE.
 */
package com.fentera.comi.widget.danmaku;

public class DanmakuData {
    public long mDanmakuID;
    public String mDanmakuTxt;
    public String mColor;
    public int mPosition;
    public int mPraise;
    public int mPraiseCount;
    public long mToken;
    public int mQuality;
    public int mBackground = DanmakuBackground.DANMAKU_BACKGROUND_NONE;
}
