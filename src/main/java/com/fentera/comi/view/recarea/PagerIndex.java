/*
 * Draws a row of page dots for a ViewPager, where the settled page is a pink pill stretched by a
 * fixed extra length. setViewPager reads the page count and current item and registers an inner
 * listener. That listener tracks the settled page, the neighbour being scrolled toward and the
 * scroll offset, then forwards every event to the listener set through setOnPageChangeListener.
 * onDraw uses this state to shift the pill's extra length from the current dot to the neighbour
 * while fading an mColorWhite overlay across both, so the row's total width stays constant during
 * a drag.
 */
package com.fentera.comi.view.recarea;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.fentera.comi.R;

public class PagerIndex extends View {
    private static final int ORIENTATION_CENTER = 0;
    private static final int ORIENTATION_LEFT = 1;
    private static final int ORIENTATION_RIGHT = 2;

    private static final int MAX_ALPHA = 255;

    private Paint mPaint = null;
    private RectF mRect = null;

    private int mCount = 0;

    private int mCurrent = 0;
    /**
     * Index of the dot the pill is moving toward, or -1 when none is.
     */
    private int mNext = -1;
    private int mRadius = 0;
    private int mInterval = 0;
    private int mLength = 0;
    /**
     * Page last reported by onPageSelected; the pill snaps to it when scrolling goes idle.
     */
    private int mSelected = 0;
    private float mPosOffset = 0.0f;
    private int mColorRed = 0;
    private int mColorWhite = 0;
    private int mScrollState = 0;

    /**
     * LEFT moves the pill toward the next dot, RIGHT toward the previous one, and CENTER draws no
     * movement.
     */
    private int mOrientation = ORIENTATION_CENTER;

    private ViewPager.OnPageChangeListener mOnPagerChangeListener;

    public PagerIndex(Context context) {
        super(context);
        initView();
    }

    public PagerIndex(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mOnPagerChangeListener = listener;
    }

    private void initView() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);

        mRect = new RectF();

        mRadius = getResources().getDimensionPixelOffset(R.dimen.pagenumber_radius);
        mInterval = getResources().getDimensionPixelOffset(R.dimen.pagenumber_interval);
        mLength = getResources().getDimensionPixelOffset(R.dimen.pagenumber_select_length);
        mColorRed = getResources().getColor(R.color.common_color_pink);
        mColorWhite = Color.parseColor("#D8D8D8");

        setBackgroundResource(android.R.color.transparent);
    }

    private final ViewPager.OnPageChangeListener mInnerOnChangeLis = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Offset zero is reported at rest on a page, so only a partial scroll updates the
            // animation state.
            if (positionOffset > 0) {
                // position is the left page of the pair on screen, so these checks keep mCurrent
                // at position or position + 1.
                if (position > mCurrent) {
                    mCurrent = position;
                } else if (position < mCurrent - 1) {
                    mCurrent = position;
                }

                // 缓和没有完成切换导致的索引错误
                if (mScrollState != ViewPager.SCROLL_STATE_IDLE) {
                    // Example: with mSelected 3 and mCurrent 1 during a scroll, mCurrent moves to
                    // 2, one page short of the selection.
                    if (mSelected - mCurrent == 2) {
                        mCurrent += 1;
                    } else if (mCurrent - mSelected == 2) {
                        mCurrent -= 1;
                    }
                }

                mPosOffset = positionOffset;
                // A position below mCurrent means mCurrent is the right page of the pair, so the
                // pill heads to the previous dot; an equal position means it heads to the next.
                if (position < mCurrent) {
                    mOrientation = ORIENTATION_RIGHT;
                } else if (position == mCurrent) {
                    mOrientation = ORIENTATION_LEFT;
                } else {
                    mOrientation = ORIENTATION_CENTER;
                }

                if (mOrientation == ORIENTATION_LEFT) {
                    mNext = mCurrent + 1;
                } else if (mOrientation == ORIENTATION_RIGHT) {
                    mNext = mCurrent - 1;
                } else {
                    mNext = -1;
                }

                postInvalidate();
            }

            // The outer listener receives every scroll event, including those at offset zero.
            if (mOnPagerChangeListener != null) {
                mOnPagerChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            mSelected = position;
            invalidate();

            if (mOnPagerChangeListener != null) {
                mOnPagerChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mOrientation = ORIENTATION_CENTER;
                // At rest the pill settles on the selected page with no neighbour.
                mCurrent = mSelected;
                mPosOffset = 0;
                mNext = -1;
                postInvalidate();
            }

            if (mOnPagerChangeListener != null) {
                mOnPagerChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    public void setViewPager(ViewPager pager) {
        if (pager == null) {
            return;
        }

        // The pager must already have an adapter; the count is read only here, so later adapter
        // changes need another call.
        mCount = pager.getAdapter().getCount();
        mSelected = pager.getCurrentItem();
        mCurrent = mSelected;
        // Removing first keeps a repeated call with the same pager from registering the listener
        // twice.
        pager.removeOnPageChangeListener(mInnerOnChangeLis);
        pager.addOnPageChangeListener(mInnerOnChangeLis);

        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int top = (canvas.getHeight() - mRadius * 2) / 2;
        // Centres the row: with 3 pages, radius 4, interval 6 and length 12 the row is 3*8 + 2*6 +
        // 12 = 48 px, so on a 100 px canvas left is 26.
        int left = (canvas.getWidth() - mCount * (mRadius * 2) - (mCount - 1) * mInterval - mLength) / 2;
        int right = left;
        int bottom = top + mRadius * 2;

        int len = mLength;
        int alpha = 0;

        // The current dot gets len and the neighbour gets mLength - len, so together they always
        // add up to mLength.
        if (mNext != -1 && mPosOffset > 0 && mOrientation != ORIENTATION_CENTER) {
            if (mOrientation == ORIENTATION_LEFT) {
                // Example for LEFT with mLength 20 and offset 0.25: len is 15 and alpha 63, so the
                // neighbour gains 5 px and its overlay alpha is 192.
                len = (int) (mLength * (1 - mPosOffset));
                alpha = (int) (mPosOffset * MAX_ALPHA);
            } else {
                // For RIGHT, an offset near 1 means the view is almost back on mCurrent, so the
                // current dot keeps nearly all of the length.
                len = (int) (mLength * mPosOffset);
                alpha = (int) ((1 - mPosOffset) * MAX_ALPHA);
            }
        }

        for (int i = 0; i < mCount; i++) {
            if (i == mCurrent) {
                right = left + len + mRadius * 2;

                mRect.set(left, top, right, bottom);
                mPaint.setColor(mColorRed);
                // setColor also sets the paint's alpha, so setAlpha must follow it to take effect.
                mPaint.setAlpha(MAX_ALPHA);
                canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);

                mPaint.setColor(mColorWhite);
                mPaint.setAlpha(alpha);
                // The overlay hides more of the pink as alpha rises.
                canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
            } else if (mNext != -1 && mNext == i) {
                right = left + mLength - len + mRadius * 2;

                mRect.set(left, top, right, bottom);
                mPaint.setColor(mColorRed);
                mPaint.setAlpha(MAX_ALPHA);
                canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);

                mPaint.setColor(mColorWhite);
                mPaint.setAlpha(MAX_ALPHA - alpha);
                canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
            } else {
                right = left + mRadius * 2;
                mRect.set(left, top, right, bottom);
                mPaint.setColor(mColorWhite);
                mPaint.setAlpha(MAX_ALPHA);
                // Dots outside the animation are plain circles at full opacity.
                canvas.drawOval(mRect, mPaint);
            }

            // The next left edge is this shape's right edge plus the gap, so a wider pill pushes
            // the later dots along.
            left = right + mInterval;
            right = left;
        }

        super.onDraw(canvas);
    }
}
