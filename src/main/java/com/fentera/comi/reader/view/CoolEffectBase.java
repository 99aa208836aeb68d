/*
 * Base for effects drawn inside a CoolFrame. It holds the effect's protocol data, its size scaled
 * to the frame's rendered width, and its render rectangle, and it decides when the effect starts.
 * checkStatus tests the parsed ConditionExpr against the scroll position, or against another
 * effect of the same frame found through getCoolEffectById; without a usable condition it falls
 * back to a viewport rule. changeStatus records status changes and asks the controller's view
 * callback to redraw. The drawing, holder and touch hooks here do nothing and are overridden by
 * subclasses.
 */
package com.fentera.comi.reader.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.fentera.comi.data.model.FrameEffectInfo;
import com.fentera.comi.toolbox.ComiLog;

/**
 * 酷炫效果的基类, 所谓的酷炫效果 包含两大类
 * 1. 触发 => 序列帧播放 => 序列帧播放完毕 所形成的效果, 由多个效果组合的时间轴
 * 2. 连续播放的效果 => 播放完成后会循环在某帧状态
 * 这两种效果的表达式有部分参数不同 逻辑上都是effect对象
 */
public abstract class CoolEffectBase {
    private static final String TAG = "CoolEffectBase";

    public static final int STATUS_EMPTY = 0;
    public static final int STATUS_STARTED = 1;

    /** 只有需要分帧播放的才有效果结束的状态 */
    public static final int STATUS_ENDED = 2;

    public static final long UNKOWN_TIME = 0;
    public FrameEffectInfo mProtocolData;
    public CoolReadController mController;
    public CoolFrame mCoolFrame;
    public Rect mRenderRect;

    public int mStatus  = STATUS_EMPTY;

    /** 记录的是渲染时缩放的倍数, 这个直接和宽度相乘即可完成缩放 */
    public float mFrameScaleRatio = 0;

    /** 位置的移动等都是必须乘以缩放比 */
    public int mScaledWidth;
    public int mScaledHeight;
    public int mWidth;
    public int mHeight;

    /** 标记触发条件是否成功过 成功一次为true*/
    public boolean mIsStatusok = false;

    public ConditionExpr mStartCondition;

    /** 固定帧高度与帧高度的比例 */
    public float mNetScaleRatio = 1;

    /**
     * 当前图片id
     */
    public int mCurrentImageIdx = 0;

    public CoolEffectBase() {

    }

    public void updateCoolFrameSize() {
        // 这里获取缩放比例数据
        mFrameScaleRatio = ((float)mCoolFrame.mScaledWidth)/ mCoolFrame.mFrameInfo.fixed_frame_width;

        mRenderRect = new Rect();
        mRenderRect.left = 0;
        mRenderRect.right = mCoolFrame.mScaledWidth;

        mScaledWidth = Math.round(mWidth * mFrameScaleRatio);
        mScaledHeight = Math.round(mHeight * mFrameScaleRatio);

        // Protocol offsets are in frame_height units. This ratio converts them to fixed-frame
        // units, and mFrameScaleRatio then converts those to pixels. Example: fixed height 1334,
        // frame height 2668 and offset 400 give 400 × 0.5 × 1.44 = 288 px below the frame's top.
        mNetScaleRatio = ((float)mCoolFrame.mFrameInfo.fixed_frame_height)/ mCoolFrame.mFrameInfo.frame_height;
        // 底部从上到下
        mRenderRect.top = Math.round(mProtocolData.offset * mNetScaleRatio * mFrameScaleRatio + mCoolFrame.mRect.top);
        mRenderRect.bottom = mRenderRect.top + mScaledHeight;
    }

    /*** 检查自己的触发效果 */
    protected boolean checkStatus(CoolReadController controller, int scrollY) {
        boolean startFlag = false;

        boolean handleByCondition = false;
        if (mStartCondition != null) {
            handleByCondition = true;
            switch (mStartCondition.mType)  {
                case ConditionExpr.EXPR_TYPE_SCROLLY: {
                    // The threshold is scaled like the offset. For example, 1000 with ratios 0.5
                    // and 1.44 becomes 720, so a GT condition starts once scrollY exceeds 720.
                    int scv = Math.round(mStartCondition.mScrollyVal * mNetScaleRatio * mFrameScaleRatio);
                    startFlag = ConditionExpr.intOperator(mStartCondition.mOperator, scrollY, scv);
                    break;
                }
                case ConditionExpr.EXPR_TYPE_EFFECT_ANIMATION_FRAME: {
                    // A missing referenced effect leaves startFlag false, but the condition still
                    // counts as handled, so the viewport fallback is not used.
                    CoolEffectBase ceb = mCoolFrame.getCoolEffectById(mStartCondition.mEffectId);
                    if (ceb != null) {
                        startFlag = ConditionExpr.intOperator(mStartCondition.mOperator, ceb.mCurrentImageIdx, mStartCondition.mEffectFrameVal);
                    }
                    break;
                }
                case ConditionExpr.EXPR_TYPE_EFFECT_STATUS: {
                    CoolEffectBase ceb = mCoolFrame.getCoolEffectById(mStartCondition.mEffectId);
                    if (ceb == null) {
                        break;
                    }
                    if (mStartCondition.mEffectStatusVal == ConditionExpr.EFFECT_STATUS_STARTED
                            && ceb.mStatus == STATUS_STARTED) {
                        startFlag = true;
                        break;
                    }

                    if (mStartCondition.mEffectStatusVal == ConditionExpr.EFFECT_STATUS_ENDED
                            && ceb.mStatus == STATUS_ENDED) {
                        startFlag = true;
                        break;
                    }
                    break;
                }
                default: {
                    // Unknown expression types fall through to the scroll rule below.
                    handleByCondition = false;
                    break;
                }
            }
        }

        // 没有可用的触发条件时按滚动位置判断
        if (!handleByCondition) {
            // Example: a 600 px frame in a 1600 px viewport gives -500, so the effect starts at
            // scrollY >= -500. A frame at least as tall as the viewport uses scrollY >= 0.
            int start = (mCoolFrame.mScaledHeight - controller.mViewPortHeight) / 2;
            if (start < 0) {
                startFlag = scrollY >= start;
            } else {
                startFlag = scrollY >= 0;
            }
        }

        if (startFlag) {
            // Set once and never reset here, even if the condition later fails.
            if (!mIsStatusok) {
                mIsStatusok = true;
            }
        }
        return startFlag;
    }

    /**
     * 是否需要等待动画结束
     */
    public boolean isNeedWaitEnd() {
        return mProtocolData.need_wait;
    }

    public void update(CoolEffectView ceView, Canvas canvas, int scrollY) {
        ComiLog.logDebug(TAG,"CoolEffectBase.update");
    }

    protected void changeStatus(int status) {
        // A redraw is requested only on an actual change. mController must be set, while a null
        // view callback just skips the redraw.
        if (mStatus != status) {
            mStatus = status;
            if (mController.mViewCallback != null) {
                mController.mViewCallback.postInvalidateRenderView();
            }
        }
    }
    // region Holders

    /**
     * 获取需要显示 但是图片还没有显示的holder id
     */
    public int getNeedShowBitmapHolderIdxs(long[] ids, int start) {
        // The base writes nothing into ids and reports 0.
        return 0;
    }

    public int getNeedDownNonBmpHolderIdxs(long[] ids, int start) {
        return 0;
    }

    // endregion Holders


    // region 手势触摸相关
    public boolean processTouchEvent(MotionEvent event, int deltaY) {
        // Base effects do not consume touch events.
        return false;
    }
    // endregion
}
