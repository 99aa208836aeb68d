/*
 * Effect base that adds one CoolFrame bitmap request holder for subclasses.
 */
package com.fentera.comi.reader.view;

/**
 * 连续循环播放的效果 播放完成后会循环状态
 */
public abstract class ContinueAnimationiBase extends CoolEffectBase {
    public CoolFrame.BitmapRequestHolder mBmpHolder;
}
