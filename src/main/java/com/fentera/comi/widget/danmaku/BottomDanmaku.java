/*
 * Danmaku whose text is laid out as a vertical column, one character per row, and which scrolls
 * upward over time. initDanmaku computes the row offsets and size, initCache renders the text into
 * a bitmap cut into vertical slices no taller than MAX_DRAW_SIZE, measurePostion moves the column
 * and updates its state, and draw blits the slices clipped to the canvas. initDanmaku must run
 * before initCache, because the cache reads mCharYs.
 */
package com.fentera.comi.widget.danmaku;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.fentera.comi.toolbox.ConvertTool;

public class BottomDanmaku extends Danmaku
{
    /**
     * One Canvas is shared by every instance, and initCache rebinds it to each bitmap it fills.
     */
    private static Canvas mCacheCanvas = new Canvas();
    public BottomDanmaku(){
        super();
        mDanmakuStyle = DANMAKU_STYLE_BOTTOM;
    }

    /**
     * Stacks one character per row of mFontSize pixels. For example, 3 characters at size 40 give
     * offsets 0, 40 and 80, a height of 120 and a width of 40. Nothing changes when there is no
     * text or the font size is not positive.
     */
    public void initDanmaku(){
        if (mChars != null && mFontSize > 0){
            mCharYs = new int[mChars.length];
            for (int i = 0; i < mChars.length; i++){
                mCharYs[i] = i * mFontSize;
            }

            mHeight = mCharYs.length * mFontSize;
            mWidth = mFontSize;
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas){
        //draw at bitmap
        if (mBitmaps != null && mBitmaps.length > 0){
            float cacheDrawPosY = mPositionY;
            float maxDrawPosY = canvas.getHeight();
            if (cacheDrawPosY < maxDrawPosY){
                for (int i = 0; i < mBitmaps.length; i++){
                    Bitmap bitmap = mBitmaps[i];
                    if (bitmap != null && !bitmap.isRecycled()){
                        float nextDrawPosY = cacheDrawPosY + bitmap.getHeight();
                        // A slice whose bottom has scrolled above the canvas top is recycled and
                        // nulled, because the column only moves upward and will never show it
                        // again.
                        if (nextDrawPosY < 0){
                            bitmap.recycle();
                            mBitmaps[i] = null;
                        } else {
                            canvas.save();
                            // The clip keeps each blit within the visible vertical range. For
                            // example, a 2048px slice at y=-100 on a 1000px canvas is clipped to
                            // 0..1000.
                            float top = cacheDrawPosY < 0 ? 0 : cacheDrawPosY;
                            float bottom = nextDrawPosY > maxDrawPosY ? maxDrawPosY : nextDrawPosY;
                            canvas.clipRect(mPositionX, top, mPositionX + bitmap.getWidth(), bottom);
                            canvas.drawBitmap(bitmap, mPositionX, cacheDrawPosY, null);
                            canvas.restore();
                        }
                    }
                    // The fixed stride matches the slicing in initCache, where every slice except
                    // the last is exactly MAX_DRAW_SIZE tall.
                    cacheDrawPosY += MAX_DRAW_SIZE;
                }
            }
        }
    }

    /**
     * 计算弹幕位置
     * @param startPosX 弹开启x
     * @param endPosX   弹幕结束x
     * @param curMeasureTime 当前计算时间
     * @param additionalSpeed 额外速度
     */
    public boolean measurePostion(float startPosX, float endPosX,
                                  long curMeasureTime, float additionalSpeed){
        // Despite the X names, the parameters are compared with the vertical position. Movement is
        // elapsed time minus accumulated wait time, times the base plus additional speed. For
        // example, last=1000, cur=1100, wait=20 and speed 0.21 move the column up by 16.8. The
        // first call, when mLastMeasureTime is 0, only records the time.
        mAdditionalSpeed = additionalSpeed;
        if (mLastMeasureTime > 0){
            long timeStamp= curMeasureTime - mLastMeasureTime - mWaitTime;
            if (timeStamp > 0){
                mPositionY -= timeStamp * (mBaseSpeed + mAdditionalSpeed);
            }
        }

        mLastMeasureTime = curMeasureTime;
        mWaitTime = 0;

        // The state is PRE while the top is still below endPosX, DIED once the bottom has passed
        // above 0, and ALIVE otherwise. The method always returns true.
        if (mPositionY > endPosX){
            mState = DANMAKU_STATE_PRE;
        } else if (mPositionY + mHeight < 0){
            mState = DANMAKU_STATE_DIED;
        } else {
            mState = DANMAKU_STATE_ALIVE;
        }

        return true;
    }

    public void initCache(DanmakuBackground background){
        // Returns early if a build is already running or if an earlier allocation failed, and it
        // only builds when text exists and no slices are cached yet.
        if (mCacheIniting || !mUseable){
            return;
        }

        mCacheIniting = true;
        if (mChars != null && (mBitmaps == null || mBitmaps.length <= 0)){
            int boxW = 0, boxH = 0;

            // Only launch-type danmaku get border padding and a border rectangle.
            int borderPadding = (mDanmakuType == DANMAKU_TYPE_LAUNCH) ? mBorderPadding : 0;
            //计算bitmap尺寸
            boxW += mFontSize;
            boxW += (2 * (borderPadding));

            boxH += (mFontSize * mChars.length);
            boxH += (2 * (borderPadding));
            // The height is the rows plus padding on both sides plus 5dp. For example, size 40, 3
            // characters and padding 4 give a width of 48 and a height of 128 plus 5dp in pixels.
            boxH += ConvertTool.convertDP2PX(5.0f);

            //申请bitmap
            Bitmap cacheBitmap = null;
            Rect srcRect = null;
            try {
                cacheBitmap =  Bitmap.createBitmap(boxW, boxH, Bitmap.Config.ARGB_4444);
            } catch (OutOfMemoryError e){
                e.printStackTrace();
                // An out-of-memory failure marks the danmaku unusable, so later initCache calls
                // return at once.
                mUseable = false;
            }

            if (cacheBitmap != null){
                mCacheCanvas.setBitmap(cacheBitmap);
                mPaintDanmaku.setColor(mTextColor);
                for (int i = 0; i < mChars.length; i++){
                    //描边
                    if (mPaintStorke != null){
                        // drawText takes a baseline, so each glyph is placed at its row offset
                        // plus one font size plus the padding. The stroke pass goes first so the
                        // fill is drawn over it.
                        mCacheCanvas.drawText(mChars, i, 1, borderPadding , mCharYs[i] + mFontSize + borderPadding, mPaintStorke);
                    }
                    mCacheCanvas.drawText(mChars, i, 1, borderPadding, mCharYs[i] + mFontSize + borderPadding, mPaintDanmaku);
                }

                if (mDanmakuType == DANMAKU_TYPE_LAUNCH){
                    mPaintBorder.setColor(mTextColor);
                    mCacheCanvas.drawRect(0, 0, boxW, boxH, mPaintBorder);
                }

                mBitmapHeight = cacheBitmap.getHeight();
                mBitmapWidth = cacheBitmap.getWidth();
                if (mBitmapHeight > MAX_DRAW_SIZE){
                    //超过最大绘制尺寸时按高度切分为多张bitmap
                    mBitmaps = new Bitmap[mBitmapHeight / MAX_DRAW_SIZE + ((mBitmapHeight % MAX_DRAW_SIZE) > 0 ? 1 : 0)];
                    int left = mBitmapHeight;
                    final RectF ov = new RectF();
                    int lastHeighat = 0, i = 0;
                    // Each pass copies the next horizontal band of the full bitmap, from
                    // lastHeighat to lastHeighat plus height, into its own slice.
                    while (left > 0){
                        left -= MAX_DRAW_SIZE;
                        int height = MAX_DRAW_SIZE;
                        if (left >= 0){
                            height = MAX_DRAW_SIZE;
                        } else {
                            height = MAX_DRAW_SIZE + left;
                        }

                        Bitmap bitmapTmp = null;
                        try {
                            bitmapTmp =  Bitmap.createBitmap(boxW, height, Bitmap.Config.ARGB_4444);
                        } catch (OutOfMemoryError e){
                            e.printStackTrace();
                            mUseable = false;
                            bitmapTmp = null;
                        }

                        if (null == bitmapTmp){
                            // If any slice cannot be allocated, the cache is dropped as a whole
                            // and mUseable blocks any further attempts.
                            mBitmaps = null;
                            break;
                        }

                        mCacheCanvas.setBitmap(bitmapTmp);
                        if (srcRect == null){
                            srcRect = new Rect(0, lastHeighat, mBitmapWidth, (lastHeighat + height));
                        } else {
                            srcRect.top = lastHeighat;
                            srcRect.bottom = lastHeighat + height;
                        }

                        ov.left = 0.0f;
                        ov.top= 0.0f;
                        ov.right = bitmapTmp.getWidth();
                        ov.bottom = bitmapTmp.getHeight();
                        mCacheCanvas.drawBitmap(cacheBitmap, srcRect, ov, null);
                        lastHeighat += height;
                        if (i < mBitmaps.length){
                            mBitmaps[i] = bitmapTmp;
                        }
                        i++;
                    }

                    // Once the bands are copied, the full-height bitmap is no longer needed and is
                    // recycled.
                    if (!cacheBitmap.isRecycled()){
                        cacheBitmap.recycle();
                    }

                } else {
                    // A bitmap that fits within MAX_DRAW_SIZE is used directly as the only slice.
                    mBitmaps = new Bitmap[1];
                    mBitmaps[0] = cacheBitmap;
                }
            }
        }

        mCacheIniting = false;

    }
}
