/*
 * Draws one bitmap whose opacity and scale follow keyframe lists parsed from a frame effect's
 * gradient data. ofProtocolData parses the scale and alpha strings into float arrays, seeds the
 * current values from their first entries and registers the bitmap request with the controller.
 * Each update starts the effect once checkStatus passes and the bitmap is downloaded, draws it
 * with the current alpha and scale, and on the first drawn frame starts a ValueAnimator over the
 * keyframes. The nested listener copies animated values back, redraws, and marks the effect ended
 * when the animator finishes or is cancelled.
 */
package com.fentera.comi.reader.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.fentera.comi.data.model.FrameEffectInfo;
import com.fentera.comi.toolbox.TextTool;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.animation.ValueAnimator;

public class GradientAnimation extends ContinueAnimationiBase {
    private static final String TAG = "ScaleAnimation";

    /**
     * Keyframes for the animator's "scale" property, in parse order; null when the protocol gives
     * no scale string.
     */
    public float[] mScaleValues;        //缩放数据队列
    public float[] mAlphaValues;        //alpha数据队列

    //属性动画管理器
    public ValueAnimator mValueAni = null;

    //渐变因子
    public float mCurrentScaleValue = 1.0f; //当前缩放值，相对于初始图片大小，（因此大于1就放大，小于1就缩小）
    public float mCurrentAlphaValue = 1.0f; //当前不透明度
    /**
     * Set whenever a non-empty scale string was given, even if no token parsed, so the array can
     * then be empty.
     */
    boolean mHaveScale = false;
    boolean mHaveAlpha = false;

    /**
     * Returns null when there is no gradient data or both strings are empty, so callers must
     * handle a null result.
     */
    public static GradientAnimation ofProtocolData(CoolReadController controller, FrameEffectInfo data) {
        GradientAnimation coolFrameAni = null;
        if (data.ani_gradient == null || (TextTool.isEmpty(data.ani_gradient.scale) && TextTool.isEmpty(data.ani_gradient.alpha))) {
            return coolFrameAni;
        }

        coolFrameAni = new GradientAnimation();
        if (!TextTool.isEmpty(data.ani_gradient.scale)) {
            // Tokens are separated by '>' and only the text before the first ':' in each is read
            // as a float; for example "0.5>bad>1.5" yields three tokens, two of which parse.
            String[] tmp = data.ani_gradient.scale.split(">");
            if (tmp.length > 0) {
                coolFrameAni.mScaleValues = new float[tmp.length];

                int add_index = 0;
                for (String temp : tmp) {
                    String[] items = temp.split(":");
                    if (items.length >= 1) {
                        try {
                            float tp = Float.valueOf(items[0]);
                            coolFrameAni.mScaleValues[add_index++] = tp;
                        } catch (NumberFormatException tr) {
                            ThrowableExtension.printStackTrace(tr);
                        }
                    }
                }

                // Trims the array to the parsed count, so in the "0.5>bad>1.5" example the
                // length-3 buffer becomes {0.5, 1.5}.
                float[] tp = coolFrameAni.mScaleValues;
                coolFrameAni.mScaleValues = new float[add_index];
                System.arraycopy(tp, 0, coolFrameAni.mScaleValues, 0, add_index);
                coolFrameAni.mHaveScale = true;
            }
        }

        if (!TextTool.isEmpty(data.ani_gradient.alpha)) {
            String[] tmp = data.ani_gradient.alpha.split(">");
            if (tmp.length > 0) {
                coolFrameAni.mAlphaValues = new float[tmp.length];

                int add_index = 0;
                for (String temp : tmp) {
                    String[] items = temp.split(":");
                    if (items.length >= 1) {
                        try {
                            float tp = Float.valueOf(items[0]);
                            coolFrameAni.mAlphaValues[add_index++] = tp;
                        } catch (NumberFormatException tr) {
                            ThrowableExtension.printStackTrace(tr);
                        }
                    }
                }

                float[] tp = coolFrameAni.mAlphaValues;
                coolFrameAni.mAlphaValues = new float[add_index];
                System.arraycopy(tp, 0, coolFrameAni.mAlphaValues, 0, add_index);
                coolFrameAni.mHaveAlpha = true;
            }
        }

        coolFrameAni.mProtocolData = data;
        // The first keyframe is shown before the animator runs, so the first drawn frame already
        // matches the animation's start.
        if (coolFrameAni.mScaleValues != null && coolFrameAni.mScaleValues.length > 0) {
            coolFrameAni.mCurrentScaleValue = coolFrameAni.mScaleValues[0];
        } else {
            coolFrameAni.mCurrentScaleValue = 1.0f;
        }

        if (coolFrameAni.mAlphaValues != null && coolFrameAni.mAlphaValues.length > 0) {
            coolFrameAni.mCurrentAlphaValue = coolFrameAni.mAlphaValues[0];
        } else {
            coolFrameAni.mCurrentAlphaValue = 1.0f;
        }

        coolFrameAni.mWidth = data.ani_gradient.image_width;
        coolFrameAni.mHeight = data.ani_gradient.image_height;

        coolFrameAni.mBmpHolder = new CoolFrame.BitmapRequestHolder();
        // Index 0 is used because this effect owns a single bitmap; the same id is reported by
        // getNeedShowBitmapHolderIdxs.
        coolFrameAni.mBmpHolder.mId = CoolFrame.makeResourceId(data.frame_id, data.effect_id, 0);
        coolFrameAni.mBmpHolder.mUrlKey = data.ani_gradient.image;
        coolFrameAni.mBmpHolder.mNeedDownInLoading = data.downres_in_loading;
        controller.addBitmap(coolFrameAni.mBmpHolder);

        return coolFrameAni;
    }

    // 状态值：0 就绪，1 运行中，2 已结束
    @Override
    public int getNeedShowBitmapHolderIdxs(long[] ids, int offset) {
        // Writes at most one id at ids[offset] and returns how many were written: 1 while running,
        // or after the end when show_after_end is set, otherwise 0.
        int cnt = offset;
        if (mStatus == STATUS_STARTED || (mStatus == STATUS_ENDED && mProtocolData.show_after_end) ) {
            ids[cnt++] = mBmpHolder.mId;
        }

        return cnt - offset;
    }

    @Override
    public void update (CoolEffectView view, Canvas canvas, int mCurrentTime) {
        CoolReadController controller = view.mController;

        boolean need_change_to_run = false;
        if (checkStatus(controller, mCurrentTime)) {
            need_change_to_run = true;
            // Start is held back until the bitmap is downloaded; scheduleNext lets a later update
            // retry.
            if ( ! mBmpHolder.mHaveDownloaded) {
                need_change_to_run = false;
                view.mController.scheduleNext();
            }
        }
        if (need_change_to_run && mStatus == STATUS_EMPTY) {
            changeStatus(STATUS_STARTED);
        }

        if (mStatus == STATUS_EMPTY) {
            return ;
        }

        Bitmap bmp = mBmpHolder.bitmap();
        // Nothing is drawn unless running, or ended with show_after_end; a missing bitmap still
        // triggers scheduleNext so it is requested.
        if (mStatus != STATUS_STARTED && ! (mStatus == STATUS_ENDED && mProtocolData.show_after_end)) {
            if (bmp == null) {
                view.mController.scheduleNext();
            }
            return ;
        }
        if (bmp == null) {
            view.mController.scheduleNext();
            return ;
        }

        //没有缩放时使用原始大小
        if (!mHaveScale) {
            mCurrentScaleValue = 1.0f;
        }

        //设置当前透明度, 渐变的时候才设置
        int mPaintAlpha = view.mPaint.getAlpha();
        if (mHaveAlpha) {
            view.mPaint.setAlpha((int) (mCurrentAlphaValue * 255));
        }

        int  dest_img_width = bmp.getWidth();    //原图宽度

        //计算绘制矩形
        Rect rendRect = null;
        // The chosen Rect is changed in place when scaling, so mRenderRect or the frame's mRect
        // keeps the scaled bounds afterwards.
        if (mRenderRect != null) {
            rendRect = mRenderRect;
        } else {
            rendRect = mCoolFrame.mRect;
        }

        //比例缩放时才设置
        float dw = 0.0f;
        float dh = 0.0f;
        if (mHaveScale) {
            // The bitmap is first centred at its native size, then grown or shrunk around that
            // centre.
            rendRect.left = (view.mRect.width() - dest_img_width) / 2;        //X轴居中
            rendRect.top = view.mRect.top + (view.mRect.height() - bmp.getHeight()) / 2;          //Y轴居中
            rendRect.right = rendRect.left + dest_img_width;
            rendRect.bottom = rendRect.top + bmp.getHeight();

            //以矩形中心为原点
            dw = (dest_img_width * mCurrentScaleValue - dest_img_width) / 2;
            dh = (bmp.getHeight() * mCurrentScaleValue - bmp.getHeight()) / 2;
            rendRect.inset( (int) - dw, (int) - dh);
        }

        //绘制图片
        canvas.drawBitmap(bmp, null, rendRect, view.mPaint);

        //还原透明度
        view.mPaint.setAlpha(mPaintAlpha);
        // The animator is built lazily on the first drawn frame and only once; the listener clears
        // mValueAni on end, and the ended status stops it being rebuilt.
        if (null == mValueAni && mStatus != STATUS_ENDED) {
            mValueAni = new ValueAnimator();
            ScaleValueAniListener listener = new ScaleValueAniListener(controller, this);
            mValueAni.addUpdateListener(listener);
            mValueAni.addListener(listener);
            PropertyValuesHolder scaleHolder = null;
            if (null != mScaleValues && mScaleValues.length > 0) {
                scaleHolder = PropertyValuesHolder.ofFloat("scale", mScaleValues);
            }
            PropertyValuesHolder alphaHolder = null;
            if (null != mAlphaValues && mAlphaValues.length > 0) {
                alphaHolder = PropertyValuesHolder.ofFloat("alpha", mAlphaValues);
            }

            // Property names must match the names the listener reads with getAnimatedValue.
            if (scaleHolder != null && alphaHolder != null) {
                mValueAni.setValues(alphaHolder, scaleHolder);
            } else if (scaleHolder != null) {
                mValueAni.setValues(scaleHolder);
            } else if (alphaHolder != null) {
                mValueAni.setValues(alphaHolder);
            } else {
                // Reached when every token failed to parse; ending at once marks the effect ended
                // and advances the schedule instead of starting an animator with no values.
                listener.onAnimationEnd(mValueAni);
                mValueAni = null;
                return;
            }

            // Duration covers one pass through the keyframes; repeats add further passes of the
            // same length.
            mValueAni.setDuration(mProtocolData.duration);
            // A loop of -1 repeats forever; a loop above 1 sets that many extra repeats, so loop 3
            // plays four passes; 0 or 1 plays once.
            if (mProtocolData.ani_gradient.loop == -1) {
                mValueAni.setRepeatCount(ValueAnimator.INFINITE);
                if (mProtocolData.ani_gradient.loop_mode == FrameEffectInfo.AnimationGradient.LOOP_MODE_RESTART) {
                    mValueAni.setRepeatMode(ValueAnimator.RESTART);
                } else if (mProtocolData.ani_gradient.loop_mode == FrameEffectInfo.AnimationGradient.LOOP_MODE_REVERSE) {
                    mValueAni.setRepeatMode(ValueAnimator.REVERSE);
                }
            } else if (mProtocolData.ani_gradient.loop > 1) {
                mValueAni.setRepeatCount(mProtocolData.ani_gradient.loop);
                if (mProtocolData.ani_gradient.loop_mode == FrameEffectInfo.AnimationGradient.LOOP_MODE_RESTART) {
                    mValueAni.setRepeatMode(ValueAnimator.RESTART);
                } else if (mProtocolData.ani_gradient.loop_mode == FrameEffectInfo.AnimationGradient.LOOP_MODE_REVERSE) {
                    mValueAni.setRepeatMode(ValueAnimator.REVERSE);
                }
            }
            mValueAni.start();
        }
    }

    /**
     * Serves as both the update and lifecycle listener; it drops its references once the animation
     * ends so the effect and controller are not held after that.
     */
    private static class ScaleValueAniListener implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
        private GradientAnimation mCoolFrameAni;
        private CoolReadController mController;
        private boolean mHaveEnded = false;
        public ScaleValueAniListener(CoolReadController controller, GradientAnimation ani) {
            mCoolFrameAni = ani;
            mController = controller;
        }

        @Override
        public void onAnimationUpdate (ValueAnimator animation) {
            // An update arriving after end or cancel only repeats the ended bookkeeping and
            // detaches.
            if (mHaveEnded) {
                mCoolFrameAni.changeStatus(STATUS_ENDED);
                mCoolFrameAni.mValueAni = null;
                mCoolFrameAni = null;
                mController = null;
                return ;
            }
            if (mCoolFrameAni == null || mController == null) {
                return ;
            }
            // The length check matters because no "alpha" holder exists when the array is empty.
            if (mCoolFrameAni.mHaveAlpha && mCoolFrameAni.mAlphaValues.length > 0) {
                mCoolFrameAni.mCurrentAlphaValue = (float) animation.getAnimatedValue("alpha");
            }

            if (mCoolFrameAni.mHaveScale) {
                mCoolFrameAni.mCurrentScaleValue = (float) animation.getAnimatedValue("scale");
            }

            // Redraw is requested on every animated value so the next update draws with the new
            // alpha and scale.
            if (mController.mViewCallback != null) {
                mController.mViewCallback.invalidateRenderView();
            }
        }

        @Override
        public void onAnimationStart (Animator animation) {
        }

        @Override
        public void onAnimationEnd (Animator animation) {
            mHaveEnded = true;
            mCoolFrameAni.changeStatus(STATUS_ENDED);
            mCoolFrameAni.mValueAni = null;
            mCoolFrameAni = null;
            mController.scheduleNext();
            mController = null;
        }

        @Override
        public void onAnimationCancel (Animator animation) {
            mHaveEnded = true;
            mCoolFrameAni.changeStatus(STATUS_ENDED);
            mCoolFrameAni.mValueAni = null;
            mCoolFrameAni = null;
            mController.scheduleNext();
            mController = null;
        }

        @Override
        public void onAnimationRepeat (Animator animation) {
        }
    }
}
