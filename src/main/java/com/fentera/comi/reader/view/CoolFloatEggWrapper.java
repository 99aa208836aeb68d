/*
 * Lets one floating egg button be shared by effects on several frames: each wrapper delegates
 * sizing, resource ids and touches to the shared button and decides whether its own frame should
 * draw it. Shared state in FloatBtnController latches the start and limits drawing to once per
 * update session, preferring higher frame indices.
 */
package com.fentera.comi.reader.view;

import android.graphics.Canvas;
import android.view.MotionEvent;

public class CoolFloatEggWrapper extends CoolEffectBase {
    private FloatBtnController mFloatController;

    /**
     * State shared by all wrappers holding the same controller; once mHaveStarted is set it is not
     * cleared here.
     */
    public static class FloatBtnController {
        public int mCurrentFrameIdx = -1;
        public int mCurrentUpdateSession = -1;
        public CoolEggBtn mWorkBtn;
        public boolean mHaveStarted = false;
    }

    public CoolFloatEggWrapper(FloatBtnController controller) {
        mFloatController = controller;
    }

    @Override
    public void updateCoolFrameSize() {
        mFloatController.mWorkBtn.updateCoolFrameSize();
    }
    @Override
    public int getNeedShowBitmapHolderIdxs(long[] idxs, int offset) {
        return mFloatController.mWorkBtn.getNeedShowBitmapHolderIdxs(idxs, offset);
    }

    //
    // 在可见的时候每次都尝试更新当前frame上红钻的显示
    // 条件：1. 当前Frame的显示坐标 - 偏移 >= 红钻监听的Frame
    //      2. 红钻当前显示坐标>0 需要已经更新过Frame大小
    //      3. 当前红钻可以继续显示，但是选择显示在当前Frame对应的effect上面
    //
    @Override
    public void update(CoolEffectView coolFrameView, Canvas canvas, int displayY) {
        // 这里先更新红钻相对于屏幕的位置信息，如果还在坐标`小于`当前`mCoolFrame`的显示Y值，则当前不需要更新

        // 还未更新过FrameScale，需要用到Frame大小的地方尽早更新一下
        if (mFloatController.mWorkBtn.mFrameScaleRatio <= 0.0f) {
            mFloatController.mWorkBtn.updateCoolFrameSize();
        }

        // The start threshold is float_when_y scaled by the wrapper's network ratio and the
        // button's frame ratio, compared against this frame's top plus displayY.
        int expectY = Math.round(mNetScaleRatio * mFloatController.mWorkBtn.mEgg.float_when_y * mFloatController.mWorkBtn.mFrameScaleRatio);
        if (mFloatController.mWorkBtn.mFrameScaleRatio > 0 && (mCoolFrame.mRect.top + displayY) >= expectY) {
            mFloatController.mHaveStarted = true;
        }

        if (!mFloatController.mHaveStarted) {
            return;
        }

        mFloatController.mWorkBtn.updateFloatRect();
        // A button whose bottom goes past this frame's bottom is left for another frame to draw.
        if (mFloatController.mWorkBtn.mRenderRect.bottom > mCoolFrame.mRect.bottom) {
            return;
        }

        // Add more extra conditions, normally if not in frame view range, no need to call update
        if (mFloatController.mCurrentUpdateSession != mController.mUpdateSessionId) {
            mFloatController.mCurrentUpdateSession = mController.mUpdateSessionId;
            mFloatController.mCurrentFrameIdx = mCoolFrame.mFrameIdx;
            mFloatController.mWorkBtn.update(coolFrameView, canvas, displayY);
        } else {
            if (mFloatController.mCurrentFrameIdx < mCoolFrame.mFrameIdx) {
                mFloatController.mCurrentFrameIdx = mCoolFrame.mFrameIdx;
                mFloatController.mWorkBtn.update(coolFrameView, canvas, displayY);
            }
        }
    }

    @Override
    public boolean processTouchEvent(MotionEvent event, int displayY) {
        return mFloatController.mWorkBtn.processTouchEvent(event, displayY);
    }

    @Override
    public boolean isNeedWaitEnd() {
        return false;
    }
}
