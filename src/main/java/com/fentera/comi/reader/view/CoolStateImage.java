/*
 * Draws one state image over a frame once it is downloaded. ofProtocolData registers a bitmap
 * request with the controller, keyed on the frame and effect ids, and takes the image size from
 * the protocol. update resets the effect to empty and asks the controller to reschedule while the
 * effect cannot play or the image is not downloaded. Otherwise it draws the bitmap into the render
 * rect, or into the frame rect when no render rect is set, and marks the effect ended.
 */
package com.fentera.comi.reader.view;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.fentera.comi.data.model.FrameEffectInfo;

public class CoolStateImage extends CoolEffectBase {

    private CoolFrame.BitmapRequestHolder mImageHolder;

    public static CoolStateImage ofProtocolData(CoolReadController controller, FrameEffectInfo effectInfo) {
        CoolStateImage sendState = new CoolStateImage();
        sendState.mProtocolData = effectInfo;
        sendState.mImageHolder = new CoolFrame.BitmapRequestHolder();
        sendState.mImageHolder.mId = CoolFrame.makeResourceId(effectInfo.frame_id, effectInfo.effect_id, 0);
        sendState.mImageHolder.mUrlKey = effectInfo.state_image.image;
        sendState.mWidth = effectInfo.state_image.image_width;
        sendState.mHeight = effectInfo.state_image.image_height;
        sendState.mImageHolder.mNeedDownInLoading = effectInfo.downres_in_loading;
        controller.addBitmap(sendState.mImageHolder);
        return sendState;
    }

    @Override
    public int getNeedShowBitmapHolderIdxs(long[] holderIdxs, int currentIdx) {
        // Reports the single bitmap id; the return value is the count written, which is always 1.
        holderIdxs[currentIdx] = mImageHolder.mId;
        return currentIdx + 1 - currentIdx;
    }

    @Override
    public boolean isNeedWaitEnd() {
        return false;
    }

    @Override
    public void update(CoolEffectView coolEffectView, Canvas canvas, int frameIdx) {
        boolean canAutoPlay = checkStatus(coolEffectView.mController, frameIdx);
        if(canAutoPlay) {
            if(!mImageHolder.mHaveDownloaded) {
                canAutoPlay = false;
                coolEffectView.mController.scheduleNext();
            }
        }

        // Any blocked state resets the effect to empty, so it starts again once it becomes
        // playable.
        if (!canAutoPlay) {
            changeStatus(STATUS_EMPTY);
            return;
        }

        if (mStatus == STATUS_EMPTY) {
            changeStatus(STATUS_STARTED);
        }

        if (mImageHolder.bitmap() != null) {
            Rect clip = mRenderRect != null ? mRenderRect : mCoolFrame.mRect;
            canvas.drawBitmap(mImageHolder.bitmap(), null, clip, coolEffectView.mPaint);
            changeStatus(STATUS_ENDED);
        }
        else {
            // Downloaded but with no bitmap yet: the effect stays started and retries through
            // scheduleNext.
            coolEffectView.mController.scheduleNext();
        }
    }
}
