/*
 * Lays out picked photos as a grid of square cells, four per row, with an add cell (InsertView)
 * placed after the photos. Photos come in through addPhoto. They go out when a PhotoItemView
 * reports its close button, and the host learns of both kinds of change through
 * IPostPhotoChoicedListener. The requestLayout override keeps the child count within
 * mMaxPhotoCount by removing the add cell once the limit is passed. onPhotoViewClose brings the
 * add cell back when a slot frees up. onMeasure gives every child the same square and sets the
 * height from the number of rows.
 */
package com.fentera.comi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.ui.R;

import java.util.HashSet;
import java.util.Set;

/**
 * 图像选择回复列表视图
 */
public class PhotoChoiceView extends ViewGroup implements PhotoItemView.IPhotoViewListener {

    /**
     * 图片选择事件传递
     */
    public interface IPostPhotoChoicedListener {
        /** 插入视图事件 */
        void onInsertClick();
        /** 删除图片事件 */
        void onRemoveClick(Object key, Uri uri);
    }

    /** 每行最大显示个数 */
    private static int MAX_IMG_PER_LINE = 4;
    /** 视图间的空隙 */
    private int     mIntervalGap    = 0;
    /** 最大图像个数 */
    private int     mMaxPhotoCount  = 9;
    /** 图片选择事件传递 */
    private IPostPhotoChoicedListener mLis = null;
    /** 是否可编辑 */
    private boolean mEditable       = true;

    /**
     * 传统构造函数
     */
    public PhotoChoiceView(Context context) {
        super(context);
    }

    /**
     * 传统构造函数
     * @param context 用户图形上下文
     * @param attrs 属性集
     */
    public PhotoChoiceView(Context context, AttributeSet attrs) {
        // With null attrs the styled attributes are skipped, leaving a gap of 0 and a maximum of
        // 9.
        super(context, attrs);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PhotoChoiceView);
            try {
                // 获取用户属性并设置到控件
                mIntervalGap    = a.getDimensionPixelSize(R.styleable.PhotoChoiceView_interval_gap, 0);
                // If the attribute is absent, the current default of 9 is kept.
                mMaxPhotoCount  = a.getInt(R.styleable.PhotoChoiceView_max_photo_count, mMaxPhotoCount);
            } finally {
                // Recycling in finally returns the TypedArray even if reading an attribute throws.
                a.recycle();
            }
        }

        // 创建插入子视图
        InsertView insertView = new InsertView(getContext());
        // Only this constructor adds the starting add cell; a view built with the one-argument
        // constructor has no children until addPhoto or clear is called.
        addView(insertView);
    }

    /** 删除图片事件监听 */
    @Override
    public void onPhotoViewClose(PhotoItemView view, Object key, Uri uri) {
        // The view is removed first, so the child count below counts only the cells that remain.
        removeView(view);
        // 移除图片后处理插入子视图
        if (mMaxPhotoCount > 0) {
            final int childCount = getChildCount();

            // Example with max 9: nine photos had pushed out the add cell; closing one leaves 8
            // children, 8 < 9, no InsertView is found, so a new add cell is appended.
            if (childCount < mMaxPhotoCount) {
                boolean exist = false;

                for (int inx = 0; inx < childCount; inx++) {
                    View child = getChildAt(inx);
                    if (child instanceof InsertView) {
                        exist = true;
                        break;
                    }
                }

                if (!exist) {
                    InsertView insertView = new InsertView(getContext());
                    addView(insertView);
                }
            }
        }
        // Goes through the overridden requestLayout, which checks the limit again before relayout.
        requestLayout();
        if (mLis != null) {
            // The host is told after the view is gone and receives the key and uri given to
            // addPhoto.
            mLis.onRemoveClick(key, uri);
        }
    }

    /** 图片子项点击事件监听 */
    @Override
    public void onPhotoViewClick() {

    }

    /** 控件布局 */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int itemLeft    = getPaddingLeft();
        int itemTop     = getPaddingTop();
        int itemCount   = 0;
        int count       = getChildCount();

        InsertView insert = null;

        for (int inx = 0; inx < count; inx++) {
            View child = getChildAt(inx);
            // Only the first InsertView is held back to go last; any further one is laid out as a
            // normal cell.
            if (insert == null && (child instanceof InsertView)) {
                insert = (InsertView) child;
            } else {
                child.layout(itemLeft, itemTop, itemLeft + child.getMeasuredWidth(), itemTop + child.getMeasuredHeight());
                itemLeft += child.getMeasuredWidth() + mIntervalGap;
                itemCount += 1;
                // Every fourth placed cell wraps the row: with four photos, itemCount reaches 4,
                // so itemTop drops by one cell plus the gap and the left edge resets, putting the
                // add cell at the start of row two.
                if (itemCount % MAX_IMG_PER_LINE == 0) {
                    itemTop += child.getMeasuredHeight() + mIntervalGap;
                    itemLeft = getPaddingLeft();
                }
                ComiLog.logDebug("FindingBugs", " onLayout : nextLeft = " + itemLeft + " , nextTop = " + itemTop
                        + " , child.getWidth() = " + child.getMeasuredWidth());
            }
        }

        if (insert != null) {
            // The add cell takes the next free slot after the last photo.
            insert.layout(itemLeft, itemTop, itemLeft + insert.getMeasuredWidth(), itemTop + insert.getMeasuredHeight());
        }
    }

    /** Measure控件调用 */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();
        // 总宽
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // 子视图方形尺寸
        int rectSize = (width - getPaddingLeft() - getPaddingRight() - (MAX_IMG_PER_LINE - 1) * mIntervalGap) / MAX_IMG_PER_LINE;
        // Rows count every child, the add cell included. Example: width 400, no padding, gap 8
        // gives a cell of (400 - 24) / 4 = 94; five children make 2 rows and a height of 2 * 94 +
        // 8 = 196.
        int rows = count / MAX_IMG_PER_LINE;
        if (count % MAX_IMG_PER_LINE > 0) {
            rows += 1;
        }
        int height = getPaddingTop() + getPaddingBottom() + rectSize * rows + (rows - 1) * mIntervalGap;

        ComiLog.logDebug("FindingBugs", "onMeasure : width = " + width + " , itemSide = " + rectSize
                + " , rows = " + rows + " , height = " + height);

        for (int inx = 0; inx < count; inx++) {
            View child = getChildAt(inx);
            // Every child is forced to the exact square size, whatever its own layout params.
            child.measure(MeasureSpec.makeMeasureSpec(rectSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(rectSize, MeasureSpec.EXACTLY));
        }

        // The width spec is passed on unchanged, and the height is fixed to the value computed
        // from the rows.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /** 重新布局 */
    @Override
    public void requestLayout() {
        // 如果超过最大图片个数，移除插入子视图
        if (mMaxPhotoCount > 0) {
            // This runs on every add and remove because those paths call requestLayout.
            int childCount = getChildCount();

            // Example with max 9: adding the ninth photo makes ten children (nine photos plus the
            // add cell), so the add cell is removed and nine remain.
            if (childCount > mMaxPhotoCount) {
                // 删除插入子视图
                Set<View> insertViews = new HashSet<>();

                // Add cells are collected first and removed afterwards, so removals don't shift
                // indices during the scan.
                for (int inx = 0; inx < childCount; inx++) {
                    View child = getChildAt(inx);
                    if (child instanceof InsertView) {
                        insertViews.add(child);
                    }
                }

                if (insertViews.size() > 0) {
                    for (View child : insertViews) {
                        if (child != null) {
                            removeView(child);
                        }
                    }
                }

                childCount = getChildCount();
                if (childCount > mMaxPhotoCount) {
                    removeViews(childCount - 1, childCount - mMaxPhotoCount);
                }
            }
        }

        // The layout request always goes through, whether or not anything was removed.
        super.requestLayout();
    }

    /** 添加一个图片 */
    public void addPhoto(Object key, Uri uri) {
        PhotoItemView photoView = new PhotoItemView(getContext());
        if (uri != null) {
            // The target size is the measured width divided by four, which is zero before this
            // view is first measured; with a null uri the item is added without loading.
            photoView.loadImage(key, uri, getMeasuredWidth() / MAX_IMG_PER_LINE, getMeasuredWidth() / MAX_IMG_PER_LINE);
        }
        // Registering this view routes the item's close button to onPhotoViewClose.
        photoView.setListener(this);
        addView(photoView);
        // The overridden requestLayout enforces the photo limit right after the add.
        requestLayout();
    }

    /** 设置监听 */
    public void setListener(IPostPhotoChoicedListener lis) {
        mLis = lis;
    }

    /** 设置可编辑 */
    public void setEditable(boolean enable) {
        // The flag is checked only by the add cell's click; photo close buttons still work when
        // editing is off.
        mEditable = enable;
    }

    /**  清除所有照片 */
    public void clear() {
        // Everything is removed, the add cell included, and then a single fresh add cell is added.
        removeAllViews();
        // 创建插入子视图
        InsertView insertView = new InsertView(getContext());
        addView(insertView);
        // 通知界面更新
        requestLayout();
    }

    /**
     * 图片插入视图
     */
    private class InsertView extends AppCompatImageView implements View.OnClickListener {

        /** 构造一个视图 */
        public InsertView(Context context) {
            super(context);
            initView();
        }

        public InsertView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initView();
        }

        private void initView() {
            // The 8 dp inner padding keeps the add icon smaller than its square cell.
            int padding = ConvertTool.convertDP2PX(8.0f);
            this.setPadding(padding, padding, padding, padding);
            this.setImageResource(R.drawable.selector_btn_postsend_insert);
            setOnClickListener(this);
        }

        /** 点击事件监听 */
        @Override
        public void onClick(View view) {
            // When editing is disabled, clicks on the add cell are ignored.
            if (!mEditable) {
                return;
            }
            if (mLis != null) {
                mLis.onInsertClick();
            }
        }
    }
}
