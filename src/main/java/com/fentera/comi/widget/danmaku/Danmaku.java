/*
 * The shared state and contract for one danmaku (a moving comment): its text, paints, position,
 * speed, timing, state and cached bitmaps. A static block scales the speed constants and the
 * vertical interval by the pixel size of 1dp. setText sets the characters and base speed, and
 * subclasses implement layout, cache building, drawing and position measuring. clearCache recycles
 * the cached slices, and isInDanmakuRect performs a hit test.
 */
package com.fentera.comi.widget.danmaku;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.toolbox.TextTool;

public abstract class Danmaku {
    /**
     * The maximum height of one cached bitmap slice and the vertical stride used when drawing
     * slices.
     */
    public static final int MAX_DRAW_SIZE                   = 2048;
    /**
     * Only text longer than this many characters gets the per-character speed bonus in setText.
     */
    private static final int MIN_ACCELERATE_LENGTH          = 2;
    public static final int DANMAKU_REFRESH_RATE            = 100;

    //基础速度
    public static float DANMAKU_BASE_SPEED                 = 0.2f;
    public static float DANMAKU_ADD_SPEED                  = 0.01f;
    public static float DANMAKU_ADDITIONAL_SPEED           = 0.0001f;
    public static float DANMAKU_POS_Y_INTERVAL             = 30.0f;

    public static final int DANMAKU_TYPE_NORMAL             = 1;
    public static final int DANMAKU_TYPE_LAUNCH             = 2;

    public static final int QUALITY_NORMAL                  = 0;
    public static final int QUALITY_HIGH                    = 1;

    public static final int DANMAKU_STYLE_SIDE              = 1;
    public static final int DANMAKU_STYLE_BOTTOM            = 2;

    public static final int DANMAKU_STATE_ALIVE             = 1;
    public static final int DANMAKU_STATE_PRE               = 2;
    public static final int DANMAKU_STATE_DIED              = 3;

    public int mQuilty;

    static {
        // Speeds scale with screen density. For example, if 1dp is 3px, the base speed becomes
        // 0.3, the per-character bonus 0.003, the additional speed 0.0375 and the vertical
        // interval 30px.
        float ratio = ConvertTool.convertDP2PX(1.0f);
        DANMAKU_BASE_SPEED = ratio / 10.0f;
        DANMAKU_ADD_SPEED = ratio / 1000.0f;
        DANMAKU_ADDITIONAL_SPEED = ratio/ 80.0f;
        DANMAKU_POS_Y_INTERVAL = ConvertTool.convertDP2PX(10.0f);
    }

    public long mDanmakuID;
    public int mDanmakuStyle;
    public boolean mToShow;
    public int mBackground;

    public int mPraise;
    public int mPraiseCount;
    public long mToken;
    protected int mDanmakuType  = DANMAKU_TYPE_NORMAL;

    protected char[]    mChars;
    protected int[]     mCharYs;
    protected int mFontSize;
    protected Paint mPaintDanmaku;
    protected Paint mPaintStorke;
    protected Paint mPaintBorder;
    protected int mTextColor;
    protected int mHeight;
    protected int mWidth;
    protected float mPositionX;
    protected float mPositionY;
    protected float mAdditionalSpeed;
    protected float mAdditionalPosY;
    protected float mBaseSpeed;
    protected long mLaunchTime = 0;
    protected long mLastMeasureTime = 0;
    protected long mWaitTime = 0;
    /**
     * New danmaku start in PRE until the first measurePostion call classifies them.
     */
    protected int mState = DANMAKU_STATE_PRE;

    protected Bitmap[] mBitmaps = null;
    protected int mBitmapHeight, mBitmapWidth;

    protected int mTrackNum = 0;
    protected int mBorderPadding = 0;
    /**
     * Set while initCache is building so that a second call returns instead of building again.
     */
    protected boolean mCacheIniting = false;
    /**
     * Cleared after a bitmap allocation failure, which permanently stops further cache builds.
     */
    protected boolean mUseable = true;

    public Danmaku(){
    }

    public void setText(String text){
        // Null or empty text clears both the characters and the row offsets.
        if (TextTool.isEmpty(text) || text.length() <= 0){
            mChars = null;
            mCharYs = null;
        } else {
            // The speed uses the untrimmed length. For example, 10 characters with 1dp=3px give
            // 0.3 + 0.003*10 = 0.33.
            if (text.length() > MIN_ACCELERATE_LENGTH){
                mBaseSpeed = DANMAKU_BASE_SPEED + DANMAKU_ADD_SPEED * text.length();
            } else {
                mBaseSpeed = DANMAKU_BASE_SPEED;
            }

            String tmpStr = text.trim();
            // Whitespace-only text leaves mChars unchanged.
            if (!TextTool.isEmpty(tmpStr)){
                mChars = tmpStr.toCharArray();
            }
        }
    }

    public void setFontSize(int fontSize){
        mFontSize = fontSize;
    }

    public void setPaintDanmaku(Paint paint){
        mPaintDanmaku = paint;
    }

    public void setPaintStorke(Paint paint){
        mPaintStorke = paint;
    }

    public void setPaintBorder(Paint paint){
        mPaintBorder = paint;
    }

    public void setTextColor(int textColor){
        mTextColor = textColor;
    }

    public void setPositionX(float positionX){
        mPositionX = positionX;
    }

    public void setPositionY(float positionY){
        mPositionY = positionY;
    }

    public float getHeight(){
        return mHeight;
    }

    public float getWidth(){
        return mWidth;
    }

    /**
     * 设置弹幕绘制时间
     * @param launchTime 弹幕开始绘制时间
     */
    public void setLaunchTime(long launchTime){
        mLaunchTime = launchTime;
    }

    /**
     * The wait time accumulates until the next measurePostion call subtracts it from the elapsed
     * time and resets it to zero.
     */
    public void addWaitTime(long waitTime){
        mWaitTime += waitTime;
    }

    /**
     * 设置额外的纵向间隔
     * @param posY 额外的纵向间隔
     */
    public void setAdditionalPosY(float posY){
        mAdditionalPosY = posY;
    }

    /**
     * 获取弹幕状态
     */
    public int getState(){
        return mState;
    }

    public void initDanmaku(){}

    public abstract void draw(@NonNull Canvas canvas);

    public abstract void initCache(DanmakuBackground bg);

    public abstract boolean measurePostion(float startPosX, float endPosX, long curMeasureTime, float additionalSpeed);

    /**
     * Recycles every live slice and drops the array, so a later initCache call can build a new
     * cache.
     */
    public void clearCache(){
        if (mBitmaps != null && mBitmaps.length > 0){
            for (int i = 0; i< mBitmaps.length; i++){
                if (mBitmaps[i] != null){
                    if (!mBitmaps[i].isRecycled()){
                        mBitmaps[i].recycle();
                    }
                }
            }

            mBitmaps = null;
        }
    }

    public void setTrackNum(int trackNum){
        mTrackNum = trackNum;
    }

    public int getTrackNum(){
        return mTrackNum;
    }

    public void setBorderPadding(int paddingSize){
        mBorderPadding = paddingSize;
    }

    /**
     * Inclusive box test on the current position and the size set by initDanmaku, which stays 0 by
     * 0 until that has run.
     */
    public boolean isInDanmakuRect(float x, float y){
        return (x >= mPositionX && x <= mPositionX + mWidth
                && y >= mPositionY && y <= mPositionY + mHeight);
    }

    /**
     * Returns the trimmed text stored by setText, or null when there is none.
     */
    public String getText(){
        if (mChars != null && mChars.length > 0){
            return new String(mChars);
        }

        return null;
    }
}
