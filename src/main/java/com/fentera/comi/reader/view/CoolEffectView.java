/*
 * Draws one comic frame onto a canvas: its base bitmap scaled into the view rect, then the frame's
 * effects. When the frame has effects but their resources are not all ready, it asks the
 * controller for another pass instead of running them.
 */
package com.fentera.comi.reader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.fentera.comi.toolbox.ComiLog;

public class CoolEffectView extends CoolViewBase {
    private static final String TAG = "CoolEffectView";


    public CoolEffectView(Context context) {
        super(context);
    }

    public void updateWhenInvisible(Canvas canvas) {
        if (null != mCoolFrame.mCoolEffectList && mCoolFrame.mCoolEffectList.size() > 0) {
            // mCurrentY minus the view's top gives the scroll position relative to this frame,
            // which the effects receive as displayY.
            int displayY = mController.mCurrentY - mRect.top;
            mCoolFrame.updateWhenInvisible(this, canvas, displayY);
        }
    }

    protected void onUpdate(Canvas canvas) {
        // Draw bitmap content
        //
        Bitmap defaultBmp = mCoolFrame.mBitmapHolder.bitmap();
        if (defaultBmp != null) {
            canvas.drawBitmap(defaultBmp, null, mRect, mPaint);
        } else {
            ComiLog.logDebug(TAG, "mBitmap is null frameid:" + mCoolFrameIdx);
        }

        // Update cool effect
        //
        if (null != mCoolFrame.mCoolEffectList && mCoolFrame.mCoolEffectList.size() > 0) {
            // Re-schedule draw until all resources are ready
            if (!mCoolFrame.mIsAllResourceReady) {
                if (mController.mViewCallback != null) {
                    mController.mViewCallback.postScheduleController();
                }
                // Returning here skips the effect updates for this pass; the base bitmap has
                // already been drawn above.
                return;
            }

            // Caution: use controller current Y for calc display Y
            int displayY = mController.mCurrentY - mRect.top;
            mCoolFrame.update(this, canvas, displayY);
        }
    }
}
