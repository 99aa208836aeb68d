/*
 * Stand-in for AndroidTouchGallery's ru.truba.touchgallery.GalleryWidget.GalleryViewPager (not
 * served): a ViewPager that reports taps on a page, passes every touch on, and leaves the gesture
 * to the current TouchImageView while that one is zoomed in.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import ru.truba.touchgallery.TouchView.TouchImageView;

public class GalleryViewPager extends ViewPager {

    public interface OnItemClickListener {
        void onItemClicked(View view, int position, float x, float y);
    }

    public interface OnGalleryViewTouchListener {
        void onTouch(MotionEvent event);
    }

    public TouchImageView mCurrentView;

    private OnItemClickListener mOnItemClickListener;
    private OnGalleryViewTouchListener mOnGalleryTouchListener;
    private final int mTouchSlop;
    private float mDownX, mDownY;
    private long mDownTime;
    private boolean mTapCandidate;

    public GalleryViewPager(Context context) {
        this(context, null);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnGalleryTouchListener(OnGalleryViewTouchListener listener) {
        mOnGalleryTouchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mOnGalleryTouchListener != null) {
            mOnGalleryTouchListener.onTouch(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mDownTime = event.getEventTime();
                mTapCandidate = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - mDownX) > mTouchSlop || Math.abs(event.getY() - mDownY) > mTouchSlop) {
                    mTapCandidate = false;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
                mTapCandidate = false;
                break;
            case MotionEvent.ACTION_UP:
                if (mTapCandidate && mOnItemClickListener != null
                        && event.getEventTime() - mDownTime < ViewConfiguration.getLongPressTimeout()) {
                    mOnItemClickListener.onItemClicked(mCurrentView, getCurrentItem(), event.getX(), event.getY());
                }
                mTapCandidate = false;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A zoomed page keeps the gesture for itself (panning) until it is back at plain scale.
        if (mCurrentView != null && mCurrentView.isZoomed()) {
            // Unlike the library's pager, which hands the swipe back to paging once a zoomed image
            // has been panned against its left or right edge, this stub has no edge test, so a
            // zoomed page can't be paged away at all.
            return false;
        }
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
