/*
 * Keeps a strip of text tabs and a ViewPager in step. setViewPager adds a pager listener that
 * selects the tab on each page change, records the scroll state for isScrolling, and forwards all
 * three pager callbacks to the listener set with setOnPageChangeListener. initItems builds the
 * tabs, whose taps turn the pager. selectTab colors the chosen tab and scrolls it toward the
 * center. startNotiAnim and finishNotiAnim move the whole tab row through its translation, not
 * through the scroll position.
 */
package com.fentera.comi.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentera.comi.R;
import com.fentera.comi.toolbox.ConvertTool;

/**
 * The day tabs of the timeline: one tab per page of the ViewPager it is joined to. Tapping a tab
 * turns the pager to it, turning the pager selects the tab, and the "scroll" hint nudges the strip to
 * show that there are more days than fit.
 */
public class TimeLineTitleBar extends HorizontalScrollView {

    /**
     * Has the same three callbacks as ViewPager's listener; the bar forwards each one after doing
     * its own handling.
     */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    /**
     * The single child of the scroll view; the tabs are its children, and selectTab casts each one
     * back to TextView.
     */
    private final LinearLayout mTabs;
    private ViewPager mViewPager;
    private OnPageChangeListener mListener;
    /**
     * Latest pager scroll state; it starts as idle, so isScrolling stays false until the pager
     * reports a change.
     */
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;
    private ObjectAnimator mNotiAnim;

    public TimeLineTitleBar(Context context) {
        this(context, null);
    }

    public TimeLineTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTabs = new LinearLayout(context);
        mTabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Calling this before initItems lets initItems select the pager's current page instead of tab
     * 0.
     */
    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mListener != null) {
                    mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting here also covers swipes, which never pass through a tab's click
                // handler.
                selectTab(position);
                if (mListener != null) {
                    mListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mScrollState = state;
                if (mListener != null) {
                    mListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    /** Replaces the tabs with one per title. */
    public void initItems(String[] titles) {
        mTabs.removeAllViews();
        if (titles == null) {
            return;
        }
        // Gives 12 dp on each side and 6 dp at the top and bottom of each title.
        int padding = ConvertTool.convertDP2PX(12);
        for (int i = 0; i < titles.length; i++) {
            // The loop index is copied into a final local so each click handler keeps its own tab
            // position.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding / 2, padding, padding / 2);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewPager != null) {
                        mViewPager.setCurrentItem(position, true);
                    }
                    // Selecting directly keeps the strip correct even when no pager is set.
                    selectTab(position);
                }
            });
            mTabs.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        selectTab(mViewPager != null ? mViewPager.getCurrentItem() : 0);
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            TextView tab = (TextView) mTabs.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(ContextCompat.getColor(getContext(),
                    i == position ? R.color.common_color_pink : R.color.tab_textcolor_gray));
        }
        // A position outside the tabs only clears every selection and does not scroll.
        if (position >= 0 && position < mTabs.getChildCount()) {
            View tab = mTabs.getChildAt(position);
            // Centers the tab: with left 300, width 100 and a 400 px bar, the scroll goes to 300 -
            // 150 = 150; max clamps tabs near the start to 0. Before layout every value is 0, so
            // the target is 0.
            smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
        }
    }

    /** True while the pager is being dragged or settling. */
    public boolean isScrolling() {
        return mScrollState != ViewPager.SCROLL_STATE_IDLE;
    }

    /** Nudges the tabs sideways and back, hinting that the strip scrolls. */
    public void startNotiAnim() {
        finishNotiAnim();
        // Slides the row 16 dp left and back over 600 ms; any earlier nudge is cancelled first, so
        // two nudges never stack.
        mNotiAnim = ObjectAnimator.ofFloat(mTabs, "translationX", 0f, -ConvertTool.convertDP2PX(16), 0f);
        mNotiAnim.setDuration(600);
        mNotiAnim.start();
    }

    public void finishNotiAnim() {
        if (mNotiAnim != null) {
            mNotiAnim.cancel();
            mNotiAnim = null;
        }
        // Resets the offset even when no animation is running, so a cancelled nudge leaves no
        // shift behind.
        mTabs.setTranslationX(0f);
    }
}
