/*
 * A ScrollView that reports touches, overscrolls, scroll changes and scroll ends to one
 * ScrollListener, and adds a 300 ms decelerating animated scroll. aniScroll animates an offset,
 * and each frame goes through onOverScrolled, where the listener may rewrite the target scrollY
 * before scrollTo runs. computeScroll decides that scrolling has ended by counting consecutive
 * calls in which scrollY did not change. onScrollChanged is not forwarded during layout or when
 * scrollY falls outside 0..mComiHeight.
 */
package com.fentera.comi.reader.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.ScrollView;

import com.fentera.comi.toolbox.ComiLog;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * CoolReadScrollView
 */

public class CoolReadScrollView extends ScrollView implements ValueAnimator.AnimatorUpdateListener {

    public interface ScrollListener {
        void onTouch(MotionEvent event);
        int onOverScroll(int scrollX, int scrollY, boolean clampedX,boolean clampedY);
        void onCoolScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY);
        void onScrollEnd();
    }

    private static final String TAG = "CoolReadScrollView";
    private int mComiHeight; // scrollY 的上限, 超出时不回调 onCoolScrollChanged
    /**
     * Counts consecutive computeScroll calls with an unchanged scrollY; any movement resets it to
     * 0, and firing onScrollEnd sets it to -100.
     */
    private int mSameComputeYCount = 0;
    private int mLastScrollYWhenCompute; // 最近一次的scrollY, 用于判断滚动是否结束
    private ValueAnimator mScrollAnimation; // 属性动画,用于实现自定义滚动的滚动效果
    /**
     * True only while super.onLayout runs, so scroll changes caused by layout are not reported to
     * the listener.
     */
    private boolean mIsOnLayoutCall = false;
    /**
     * scrollY when the animation started; each animated value is an offset added to it.
     */
    private int mAniLastScrollY;

    private ScrollListener mScrollListener;


    public CoolReadScrollView(Context context) {
        super(context);
        initView();
    }

    public CoolReadScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    public void setComiHeight(int mComiHeight) {
        this.mComiHeight = mComiHeight;
    }

    public void aniScroll(int toMove) {
        // Cancels a running animation so the new one starts from the current scrollY.
        if (mScrollAnimation.isRunning() || mScrollAnimation.isStarted()) {
            mScrollAnimation.cancel();
        }
        mAniLastScrollY = getScrollY();
        // Values are relative: at scrollY 400, toMove -200 animates from 400 down to 200.
        mScrollAnimation.setIntValues(0, toMove);
        mScrollAnimation.start();
    }

    public void setScrollListener(ScrollListener mScrollListener) {
        this.mScrollListener = mScrollListener;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        if (getScrollY() == mLastScrollYWhenCompute) {
            mSameComputeYCount++;
            // ScrollView滚动都设置为Smooth的时候, 滚动过程中computeScroll在止动距离的时候还是会
            // 回调,多次computeScroll回调,需要通过computeScroll的scrollY和上次回调的进行比较来
            // 确定scroll动画是否已经结束
            if (mSameComputeYCount > 5) {
                ComiLog.logDebug(TAG, "end scroll");
                if (mScrollListener != null) {
                    mScrollListener.onScrollEnd();
                }
                mSameComputeYCount = -100;
                // end scroll
            }
        }
        else {
            mSameComputeYCount = 0;
        }

        mLastScrollYWhenCompute = getScrollY();
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (mScrollListener != null) {
            // The listener's return value replaces scrollY, so it can clamp or shift both finger
            // and animated scrolls.
            scrollY = mScrollListener.onOverScroll(scrollX, scrollY, clampedX, clampedY);
            super.scrollTo(scrollX, scrollY);
        }
        else {
            super.scrollTo(scrollX, scrollY);
        }

        // scrollTo moves the content directly here, so the scroll bars are woken explicitly.
        awakenScrollBars();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Negative positions are filtered out as well as those above mComiHeight.
        if (mIsOnLayoutCall || t < 0 || t > mComiHeight) {
            return;
        }

        if (mScrollListener != null) {
            mScrollListener.onCoolScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent ev) {
        if (mScrollListener != null) {
            mScrollListener.onTouch(ev);
        }
        // The listener sees every event first but cannot consume it; super still does the
        // scrolling.
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        ComiLog.logDebug(TAG, "onSizeChanged w: " + w + ", h:" + h + ", oldw: " + oldw + ", oldh:" + oldh);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ComiLog.logDebug(TAG, "onLayout left: " + l + ", top:" + t + ", right: " + r + ", bottom:" + b);
        mIsOnLayoutCall = true;
        super.onLayout(changed, l, t, r, b);
        mIsOnLayoutCall = false;
    }

    //// onAnimationUpdate -->> onOverScrolled

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        ComiLog.logDebug(TAG, "onAnimationUpdate : " + animation.getAnimatedValue().toString());
        // x is fixed at 0, and the frame passes through the same listener adjustment as an
        // overscroll.
        onOverScrolled(0, mAniLastScrollY + (Integer) animation.getAnimatedValue(), false, false);
    }

    private void initView() {
        // 关闭OverScroll效果，使用自定义滚动效果
        setOverScrollMode(OVER_SCROLL_NEVER);

        // Created once and reused by every aniScroll call.
        mScrollAnimation = new ValueAnimator();
        mScrollAnimation.addUpdateListener(this);
        mScrollAnimation.setDuration(300);
        mScrollAnimation.setInterpolator(new DecelerateInterpolator());
    }
}
