/*
 * A tappable reward button drawn over the reader, animated by cycling through a list of normal
 * images and switched to a pressed image while held. The constructor registers every image with
 * the controller for loading. A rect is then computed either embedded at a point in the frame or
 * floating at a fraction of the viewport. update() draws the current image and reports the first
 * display once, and processTouchEvent() turns a down followed by an up inside the rect into an egg
 * click.
 */
package com.fentera.comi.reader.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.fentera.comi.data.model.FrameEffectInfo;
import com.fentera.comi.reader.stat.ReaderStat;
import com.fentera.comi.task.business.FrameListTask;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.toolbox.TextTool;

class CoolEggBtn extends SequenceAnimationBase {
    private static final String TAG = "CoolEggBtn";
    /**
     * Reward data holding the image URLs, sizes, placement type and coordinates; the float wrapper
     * reads it as well.
     */
    FrameListTask.ReadRewardInfo mEgg;
    /**
     * True between an ACTION_DOWN inside the rect and the next up or touch outside; while true,
     * update() draws the pressed image.
     */
    private boolean mHaveProcessDown = false;
    private CoolFrame.BitmapRequestHolder[] mNormalImageInfoArray;
    private CoolFrame.BitmapRequestHolder mPressImageHolder;
    /**
     * Makes the show statistic fire once per button, on the first successful draw of a normal
     * image.
     */
    private boolean mHaveReportShow = false;

    CoolEggBtn(CoolReadController controller, long frame_id, long effect_id, FrameListTask.ReadRewardInfo egg, int offset) {
        mEgg = egg;
        mProtocolData = new FrameEffectInfo();
        mProtocolData.effect_id = effect_id;
        mProtocolData.frame_id = frame_id;
        mProtocolData.offset = offset;

        // Calc egg img width & height
        //
        mWidth = ConvertTool.convertDP2PX(mEgg.img_width) / 2;
        mHeight = ConvertTool.convertDP2PX(mEgg.img_height) / 2;

        int interval = mEgg.normal_imgs_interval;

        // One show-info slot per normal image, each waiting normal_imgs_interval before advancing;
        // this array and mNormalImageInfoArray share the same index.
        mShowInfo = new FrameShowInfo[mEgg.normal_imgs.size()];
        mNormalImageInfoArray = new CoolFrame.BitmapRequestHolder[mEgg.normal_imgs.size()];

        mLoop = -1;
        mStatus = STATUS_STARTED;

        // Init all normal images
        //
        for (int i = 0; i < mEgg.normal_imgs.size(); ++i) {
            mShowInfo[i] = new FrameShowInfo();
            mShowInfo[i].mWaitTime = interval;
            CoolFrame.BitmapRequestHolder bitmapHolder = new CoolFrame.BitmapRequestHolder();
            bitmapHolder.mUrlKey = mEgg.normal_imgs.get(i);
            // Normal images get resource indices 1 through n for this frame and effect, and the
            // pressed image at n + 5 lies above them, so no two ids collide.
            bitmapHolder.mId = CoolFrame.makeResourceId(frame_id, effect_id, 1 + i);
            mNormalImageInfoArray[i] = bitmapHolder;
            mNormalImageInfoArray[i].mNeedDownInLoading = false;
            controller.addBitmap(mNormalImageInfoArray[i]);
        }

        // Init pressed image
        //
        if (!TextTool.isEmpty(mEgg.pressed_img)) {
            mPressImageHolder = new CoolFrame.BitmapRequestHolder();
            mPressImageHolder.mId = CoolFrame.makeResourceId(frame_id, effect_id, 5 + mEgg.normal_imgs.size());
            mPressImageHolder.mUrlKey = mEgg.pressed_img;
            controller.addBitmap(mPressImageHolder);
        }
    }

    /**
     * For read_float, places the rect vertically at float_screen_y of the viewport, shifted by the
     * scroll position. Example: viewport height 1000, float_screen_y 0.8 and mHeight 100 give top
     * = round(800 - 50) + mCurrentY = 750 + mCurrentY and bottom 850 + mCurrentY.
     */
    void updateFloatRect() {
        if (mRenderRect == null) {
            updateCoolFrameSize();
        }

        if (TextTool.isSame(mEgg.reward_type, "read_float")) {
            float y     = mController.mViewPortHeight * mEgg.float_screen_y;
            mRenderRect.top = Math.round(y - mHeight / 2) + mController.mCurrentY;
            mRenderRect.bottom = mRenderRect.top + mHeight;
        }
    }

    @Override
    public void updateCoolFrameSize() {
        super.updateCoolFrameSize();

        // Embed mode centers the rect on embed_x and on offset below the frame top, both scaled by
        // the network and frame ratios. Float mode sets only left and right here; top and bottom
        // come from updateFloatRect(). Other reward types leave mRenderRect null, so drawing falls
        // back to the frame rect and touches are ignored.
        if (TextTool.isSame(mEgg.reward_type, "read_embed")) {
            int embedX = Math.round(mNetScaleRatio * mFrameScaleRatio * mEgg.embed_x);
            int embedY = Math.round(mNetScaleRatio * mProtocolData.offset * mFrameScaleRatio + mCoolFrame.mRect.top);

            mRenderRect = new Rect();
            mRenderRect.left    = embedX - mWidth / 2;
            mRenderRect.right   = mRenderRect.left + mWidth;
            mRenderRect.top     = embedY - mHeight / 2;
            mRenderRect.bottom  = mRenderRect.top + mHeight;
        } else if (TextTool.isSame(mEgg.reward_type, "read_float")) {
            mRenderRect = new Rect();
            float x     = mController.mViewPortWidth * mEgg.float_screen_x;
            mRenderRect.left    = Math.round(x - mWidth / 2);
            mRenderRect.right   = mRenderRect.left + mWidth;
        }
    }

    @Override
    public int getNeedShowBitmapHolderIdxs(long[] idxs, int offset) {
        // Writes ids without bounds checks, so the caller's array needs room from offset for every
        // normal image plus the pressed one; returns how many were written.
        int resourceCount = offset;

        for (CoolFrame.BitmapRequestHolder requestHolder : mNormalImageInfoArray) {
            idxs[resourceCount++] = requestHolder.mId;
        }

        if (mPressImageHolder != null) {
            idxs[resourceCount++] = mPressImageHolder.mId;
        }

        return resourceCount - offset;
    }

    @Override
    public void update(CoolEffectView coolFrameView, Canvas canvas, int displayY) {
        if (mRenderRect == null) {
            updateCoolFrameSize();
        }

        for (int i = 0; i < mShowInfo.length; ++i) {
            // Readiness is refreshed on every draw so updateFrameAnimation sees which images have
            // loaded.
            mShowInfo[i].mIsBmpReady = mNormalImageInfoArray[i].bitmap() != null;
        }

        if (mHaveProcessDown && mPressImageHolder != null && mPressImageHolder.bitmap() != null) {
            canvas.drawBitmap(mPressImageHolder.bitmap(), null, mRenderRect != null ? mRenderRect : mCoolFrame.mRect, coolFrameView.mPaint);
        } else {
            // updateFrameAnimation picks the image index to show; an index outside the array draws
            // nothing.
            int idx = updateFrameAnimation(coolFrameView.mController);
            if (idx >= 0 && idx < mNormalImageInfoArray.length && mNormalImageInfoArray[idx].bitmap() != null) {
                canvas.drawBitmap(mNormalImageInfoArray[idx].bitmap(), null, mRenderRect != null ? mRenderRect : mCoolFrame.mRect, coolFrameView.mPaint);
                if (!mHaveReportShow) {
                    mHaveReportShow = true;
                    ReaderStat.reportReadRewardShow(mEgg);
                }
            } else if (idx >= 0 && idx < mNormalImageInfoArray.length && mNormalImageInfoArray[idx].bitmap() == null) {
                ComiLog.logDebug(TAG, "imagelistanimation request load mBitmap");
                // A missing bitmap for the chosen index requests another controller pass, so
                // drawing resumes once it loads.
                coolFrameView.mController.scheduleNext();
            }
        }
    }

    @Override
    public boolean processTouchEvent(MotionEvent event, int displayY) {
        if (mRenderRect == null) {
            return false;
        }

        int touchX = Math.round(event.getX());

        // displayY is compared directly with the rect's top and bottom, so it must be in the same
        // vertical space as mRenderRect; points on the edges count as inside.
        if (touchX >= mRenderRect.left && touchX <= mRenderRect.right && displayY >= mRenderRect.top && displayY <= mRenderRect.bottom) {
            int type = (event.getAction() & MotionEvent.ACTION_MASK);
            switch (type) {
                case MotionEvent.ACTION_DOWN:
                    mHaveProcessDown = true;
                    ComiLog.logDebug(TAG, "processTouchEvent  mHaveProcessDown set to true");
                    if (null != mController && mController.mViewCallback != null) {
                        mController.mViewCallback.postInvalidateRenderView();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A click fires only if the down was also seen inside; a down outside followed
                    // by an up inside does nothing.
                    if (mHaveProcessDown && null != mController) {
                        mController.onEggClick(mEgg);
                    }
                    mHaveProcessDown = false;
                    ComiLog.logDebug(TAG, "processTouchEvent  ACTION_CANCEL mHaveProcessDown set to false");
                    if (null != mController && mController.mViewCallback != null) {
                        mController.mViewCallback.postInvalidateRenderView();
                    }
                    break;
            }
            // Any event inside the rect is consumed, including moves, which change no state.
            return true;
        } else {
            // Leaving the rect cancels a press, so a later up inside will not click.
            mHaveProcessDown = false;
            if (null != mController && mController.mViewCallback != null) {
                mController.mViewCallback.postInvalidateRenderView();
            }
        }

        return false;
    }

    @Override
    public boolean isNeedWaitEnd() {
        return false;
    }
}
