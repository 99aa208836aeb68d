// Stand-in for the MagicIndicator tab strip fork (net.lucode.hackware.magicindicator), which is not
// served by any package registry: only the members the app calls, written here.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.OnTabClickListener;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * A row of equal-width tab titles bound to a ViewPager. The selected tab is marked either by a
 * rounded background (STYLE_NAVIGATOR) or by a line under it (STYLE_BOTTOM_LINE).
 */
public class CommonNavigator extends LinearLayout implements ViewPager.OnPageChangeListener {

    /** Gives the titles; asked again on notifyDataSetChanged. */
    public interface TitleSource {
        int getCount();
        CharSequence getTitle(int index);
    }

    public static final int STYLE_NAVIGATOR = 0;
    public static final int STYLE_BOTTOM_LINE = 1;
    public static final long DOUBLE_CLICK_TIME = 300;

    private final ViewPager mViewPager;
    private final TitleSource mTitleSource;
    private final int mStyle;
    private final int mNormalColor;
    private final int mSelectedColor;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mIndicatorHeight;
    private float mIndicatorMarginVertical;
    private OnTabClickListener mTabClickListener;
    private int mSelected;
    private int mLastClickIndex = -1;
    private long mLastClickTime;

    public CommonNavigator(Context context, ViewPager viewPager, TitleSource titleSource, int style,
                           int normalColor, int selectedColor, int indicatorColor) {
        super(context);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        mViewPager = viewPager;
        mTitleSource = titleSource;
        mStyle = style;
        mNormalColor = normalColor;
        mSelectedColor = selectedColor;
        mPaint.setColor(indicatorColor);
        mIndicatorHeight = 2 * context.getResources().getDisplayMetrics().density;
        mSelected = viewPager != null ? viewPager.getCurrentItem() : 0;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(this);
        }
        notifyDataSetChanged();
    }

    public void setIndicatorSize(float height, float marginVertical) {
        mIndicatorHeight = height;
        mIndicatorMarginVertical = marginVertical;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public int getIndicatorColor() {
        return mPaint.getColor();
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        mTabClickListener = listener;
    }

    public int getSelectedIndex() {
        return mSelected;
    }

    public SimplePagerTitleView getTitleView(int index) {
        return (SimplePagerTitleView) getChildAt(index);
    }

    /** Rebuilds the titles from the source (e.g. after a count in a title changed). */
    public void notifyDataSetChanged() {
        removeAllViews();
        int count = mTitleSource.getCount();
        for (int i = 0; i < count; i++) {
            final int index = i;
            final SimplePagerTitleView titleView = new SimplePagerTitleView(getContext());
            titleView.setText(mTitleSource.getTitle(i));
            titleView.setNormalColor(mNormalColor);
            titleView.setSelectedColor(mSelectedColor);
            titleView.onSelected(i == mSelected);
            titleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTitleClick(titleView, index);
                }
            });
            addView(titleView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        invalidate();
    }

    private void onTitleClick(SimplePagerTitleView titleView, int index) {
        long now = SystemClock.uptimeMillis();
        int prev = mSelected;
        boolean doubleClick = index == mLastClickIndex && now - mLastClickTime < DOUBLE_CLICK_TIME;
        mLastClickIndex = index;
        mLastClickTime = now;

        if (mViewPager != null) {
            mViewPager.setCurrentItem(index);
        }
        select(index);
        if (mTabClickListener != null) {
            mTabClickListener.onTabClick(titleView, prev, index);
            if (doubleClick) {
                mTabClickListener.onTabDoubleClick(index);
            }
        }
    }

    private void select(int index) {
        mSelected = index;
        for (int i = 0; i < getChildCount(); i++) {
            ((SimplePagerTitleView) getChildAt(i)).onSelected(i == index);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View selected = getChildAt(mSelected);
        if (selected == null) {
            return;
        }
        if (mStyle == STYLE_BOTTOM_LINE) {
            float w = selected.getWidth() / 3f;
            float cx = selected.getLeft() + selected.getWidth() / 2f;
            mRect.set(cx - w / 2, getHeight() - mIndicatorHeight, cx + w / 2, getHeight());
            canvas.drawRect(mRect, mPaint);
        } else {
            float top = (getHeight() - mIndicatorHeight) / 2f;
            if (top < mIndicatorMarginVertical) {
                top = mIndicatorMarginVertical;
            }
            mRect.set(selected.getLeft(), top, selected.getRight(), getHeight() - top);
            float r = mRect.height() / 2f;
            canvas.drawRoundRect(mRect, r, r, mPaint);
        }
    }

    /**
     * Scroll offsets are ignored here, so the marker moves only when onPageSelected fires and then
     * jumps straight to the new tab, unlike MagicIndicator's CommonNavigator, which moves its
     * indicator along with the scroll offset.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
