/*
 * Slides a floating action button off the bottom edge when nested content scrolls one way and
 * slides it back when it scrolls the other way. Accepting vertical nested scrolls in
 * onStartNestedScroll makes onNestedScroll receive the consumed distance, whose sign picks
 * animateOut or animateIn. mIsAnimatingOut, set by the out animation's listener, stops repeated
 * scroll events from restarting the slide while it runs.
 */
package com.fentera.comi.widget;

import android.content.Context;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

public class FabScrollBehavior extends FloatingActionButton.Behavior {
    private final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();
    private boolean mIsAnimatingOut = false;

    /**
     * This (Context, AttributeSet) form is the one CoordinatorLayout uses to create a behavior
     * named in a layout attribute; both arguments are unused.
     */
    public FabScrollBehavior(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        // Returning true here is what makes CoordinatorLayout deliver the later onNestedScroll
        // calls to this behavior.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
        if(layoutParams!=null && layoutParams instanceof CoordinatorLayout.LayoutParams){
            // A button with no anchor is neither hidden nor shown.
            if(((CoordinatorLayout.LayoutParams)layoutParams).getAnchorId() == View.NO_ID){
                // fab is demoted from the anchor
                return;
            }
        }

        // A positive consumed distance hides the button, a negative one shows it, and zero changes
        // nothing.
        if (dyConsumed > 0 && !this.mIsAnimatingOut) {
            this.animateOut(child);
        } else if (dyConsumed < 0) {
            this.animateIn(child);
        }

    }

    private void animateOut(final FloatingActionButton button) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Moves the button down by its height plus its bottom margin so it fully clears the
            // edge, over 500ms.
            ViewCompat.animate(button).translationY((float) (button.getHeight() + getMarginBottom(button))).setInterpolator(INTERPOLATOR).withLayer().setDuration(500).setListener(new ViewPropertyAnimatorListener() {
                @Override
                public void onAnimationStart(View view) {
                    mIsAnimatingOut = true;
                }

                @Override
                public void onAnimationCancel(View view) {
                    mIsAnimatingOut = false;
                }

                @Override
                public void onAnimationEnd(View view) {
                    mIsAnimatingOut = false;
                }
            }).start();
        }
    }

    private void animateIn(FloatingActionButton button) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Passing a null listener keeps the listener set by animateOut off this animation, so
            // sliding in does not touch mIsAnimatingOut.
            ViewCompat.animate(button).translationY(0).setDuration(500).setInterpolator(INTERPOLATOR).withLayer().setListener(null).start();
        }
    }

    /**
     * Returns 0 when the layout parameters carry no margins.
     */
    private int getMarginBottom(View v) {
        int marginBottom = 0;
        final ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginBottom = ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
        }
        return marginBottom;
    }
}
