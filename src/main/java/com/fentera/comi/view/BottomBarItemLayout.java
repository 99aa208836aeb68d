/*
 * Turns raw touches on one bottom-bar item into click and double-click callbacks. Every touch goes
 * to a GestureDetector that uses this view for both its gesture and double-tap callbacks. A first
 * tap-up reports onClick, and the second tap of a double tap reports onDoubleClick. The pressed
 * state is set when the detector shows a press and cleared on release or when the finger leaves
 * the bounds. Long press is turned off.
 */
package com.fentera.comi.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.fentera.comi.toolbox.ComiLog;

/**
 * Bottombar item container
 */
public class BottomBarItemLayout extends RelativeLayout implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    private final static String TAG = "BottomBarItemLayout";

    private GestureDetector     mGesture;
    private BottomBarLayoutListener mListener;

    public void setListener(BottomBarLayoutListener l) {
        mListener = l;
    }

    /** Clears the pressed state when the touch leaves the item or is released */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        int x = (int)event.getX();
        int y = (int)event.getY();
        // Pressed is cleared when the finger moves outside the bounds or lifts. onShowPress sets
        // it again only while a press is in progress.
        if (x < 0 || x > getWidth() || y < 0 || y > getHeight() || event.getAction() == MotionEvent.ACTION_UP) {
            setPressed(false);
        }

        return mGesture.onTouchEvent(event);
    }

    public BottomBarItemLayout(Context context) {
        super(context);
        initView();
    }

    public BottomBarItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        mGesture = new GestureDetector(getContext(), this);
        mGesture.setOnDoubleTapListener(this);
        mGesture.setIsLongpressEnabled(false);
    }

    /**
     * Returning true for the down event makes onTouchEvent return true, so this view keeps
     * receiving the rest of the gesture.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        setPressed(true);
    }

    /**
     * This fires on the first tap-up without waiting for the double-tap timeout, so a double tap
     * gives onClick and then onDoubleClick.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        ComiLog.logDebug(TAG, "onSingleTapUp");
        setPressed(false);
        if (mListener != null) {
            mListener.onClick(this);
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        ComiLog.logDebug(TAG, "onLongPress");
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * This only logs, because clicks are already delivered from onSingleTapUp.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        ComiLog.logDebug(TAG, "onSingleTapConfirmed");
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        ComiLog.logDebug(TAG, "onDoubleTap");
        if (mListener != null) {
            mListener.onDoubleClick(this);
        }
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    /**
     * BottomBar implements this interface and tells items apart by their view id.
     */
    public interface BottomBarLayoutListener {
        void onClick(View v);
        void onDoubleClick(View v);
    }

}
