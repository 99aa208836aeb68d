/*
 * Shows the categories for one category type in a two-column staggered grid with a drawn divider
 * overlay. createView inflates and binds the layout, shows the loading state, sets up the adapter,
 * layout manager, decoration, scroll listener and bottom padding, then starts a CategoryTask
 * request. The request callback switches between the content and error states. Scroll offsets go
 * to the linkage listeners kept in ComiFragmentBase, and onNeedShow rebinds the list when the base
 * class reports the page shown.
 */
package com.fentera.comi.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fentera.comi.R;
import com.fentera.comi.adapter.CategoryRecyclerAdapter;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.business.CategoryTask;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.comi.view.ErrorView;
import com.fentera.comi.view.LoadingView;
import com.fentera.comi.view.interfaces.AbstractLinkageScrollListener;
import com.fentera.comi.view.interfaces.IInnerListInterface;

import java.util.List;

public class CategoryFragment extends ComiFragmentBase implements IInnerListInterface{

    private static final String TAG = "CategoryFragment";

    /**
     * Category type handed to CategoryTask.requestCategorys; it is set only through newInstance
     * and is 0 otherwise.
     */
    private  int        mCategroyFor = 0;   // 分类类型

    @BindView(R.id.rv_category)
    RecyclerView        mRvCategory;

    @BindView(R.id.category_page_content)
    View                mContentView;

    @BindView(R.id.category_error)
    ErrorView           mErrorView;

    @BindView(R.id.category_loading)
    LoadingView         mLoadingView;

    /**
     * Sends the current offset to every linkage listener on each scroll, plus a fast-scroll-to-top
     * signal once upward travel passes two screen heights.
     */
    private final RecyclerView.OnScrollListener mOnScrollLis = new RecyclerView.OnScrollListener() {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        // dy is negative while the list moves toward its top. mDistanceY is not reset when the
        // fast-scroll signal fires, so each later call with dy <= 0 signals again until a positive
        // dy clears it.
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // 累计向上滑动的距离，向下滑动时清零
            if (dy <= 0) {
                mDistanceY += dy;
            } else {
                mDistanceY = 0;
            }

            if (mLinkageScrollListeners != null) {
                int paddingTop = mRvCategory.getPaddingTop();
                int offY  = mRvCategory.computeVerticalScrollOffset();
                boolean isFastScroll = false;
                // Example: a screen height of 1920 gives a threshold of 3840, and after upward
                // moves totalling -4000, -mDistanceY is 4000 and the signal fires. A non-positive
                // screen height turns the check off.
                if (DeviceInfo.getScreenHeight() > 0 && -mDistanceY > DeviceInfo.getScreenHeight() * 2) {
                    isFastScroll = true;
                }

                for (AbstractLinkageScrollListener listener : mLinkageScrollListeners) {
                    if (isFastScroll) {
                        listener.onInnerListFastScrollToTop();
                    }

                    // createView sets the top padding to 0, so with that padding each listener
                    // receives -offY, for example -300 after scrolling 300 pixels into the list.
                    if (paddingTop > 0) {
                        listener.onInnerListScroll(paddingTop - offY);
                    } else {
                        listener.onInnerListScroll(-offY);
                    }
                }
            }
        }
    };

    private CategoryRecyclerAdapter mCategoryRecyclerAdapter = null;
    /**
     * Extra bottom padding from newInstance, added to the category_list_bottom_interval dimension
     * in createView.
     */
    private int mPaddingBottom = 0;
    private int     mDistanceY = 0;

    /**
     * Both values are kept in plain fields, not in the arguments Bundle.
     */
    public static CategoryFragment newInstance(final int categroyFor, final int paddingBottom) {
        CategoryFragment  frag = new CategoryFragment();
        frag.mCategroyFor = categroyFor;
        frag.mPaddingBottom = paddingBottom;
        return frag;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_category, container, false);
        ButterKnife.bind(this, contentView);

        // The loading view stays up until the request callback calls showContent or showError.
        showLoading();

        mCategoryRecyclerAdapter = new CategoryRecyclerAdapter( getComiActivity() );
        mRvCategory.setAdapter(mCategoryRecyclerAdapter);
        mRvCategory.setLayoutManager(new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL));

        // container must not be null here or at the padding step below, because its context and
        // resources are read.
        mRvCategory.addItemDecoration(new GridDividerDecoration(container.getContext()));
        mRvCategory.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mRvCategory.removeOnScrollListener(mOnScrollLis);
        mRvCategory.addOnScrollListener(mOnScrollLis);

        final int paddingBottomExtra = container.getResources().getDimensionPixelSize(R.dimen.category_list_bottom_interval);
        // Example: a paddingBottom of 150 plus a dimension of 24 pixels gives 174 pixels of bottom
        // padding, and the top padding becomes 0.
        mRvCategory.setPadding(0, 0, 0, mPaddingBottom + paddingBottomExtra);

        mErrorView.setErrorViewListener(new ErrorView.ErrorViewListener() {
            @Override
            public void onReloadClick() {
                showLoading();
                postCategoryDataRequest();
            }
        });


        this.postCategoryDataRequest();

        return contentView;
    }

    @Override
    protected void onNeedShow(int reason) {
        super.onNeedShow(reason);
        // Rebinds all items only on the selected page and only when it already has data, so views
        // handled by the base class's onNeedFree are bound again.
        if (isCurrentSelectedFragment && mCategoryRecyclerAdapter != null && mCategoryRecyclerAdapter.getItemCount() > 0) {
            mCategoryRecyclerAdapter.notifyDataSetChanged();
        }
    }

    private void postCategoryDataRequest() {
        // Cleared when a request starts and set again by showError, so after a load it is true
        // only if that load failed.
        mNeedUpdateData = false;
        // The listener can be called once for the stored source and once for the network source,
        // so the list may be filled twice.
        CategoryTask.requestCategorys(mCategroyFor, new CategoryTask.CategoryTaskListener() {
            @Override
            public void onCategroyTaskDataObtain(int eventType, int eventCode, List<CategoryTask.CategoryContent> objList) {
                switch( eventType ) {
                    // The log text calls this result the stored data. Only code 499 fills the
                    // list.
                    case CategoryTask.CATEGORY_DATA_FROM_DB:
                    {
                        ComiLog.logDebug(TAG, "set category list data from db, eventCode = " + eventCode);
                        // A stored result with any other code changes nothing, and the loading
                        // view stays up until the network result arrives.
                        if( eventCode == ComiTaskBase.EVENT_CODE_SUC ) {
                            mCategoryRecyclerAdapter.setData(objList);
                            mCategoryRecyclerAdapter.notifyDataSetChanged();
                            showContent();
                        }
                    }
                    break;

                    // The log text calls this result the network data. Code 501 replaces the
                    // list. Any other code shows the error view only if nothing is displayed yet,
                    // so earlier stored data stays visible.
                    case CategoryTask.CATEGORY_DATA_FROM_NET:
                    {
                        ComiLog.logDebug(TAG, "set category list data from net , eventCode = " + eventCode);
                        if( eventCode == CategoryTask.CATEGORY_EVENT_CODE_UPDATED ) {
                            mCategoryRecyclerAdapter.setData(objList);
                            mCategoryRecyclerAdapter.notifyDataSetChanged();
                            showContent();
                        } else if( mCategoryRecyclerAdapter.getItemCount() == 0) {
                            showError();
                        }
                    }
                    break;
                }
            }
        }, "CategoryFragment_Category");
    }

    private void  showContent(){
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mContentView.setVisibility(View.VISIBLE);
        mRvCategory.setVisibility(View.VISIBLE);
    }
    private void  showLoading(){
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mContentView.setVisibility(View.INVISIBLE);
    }
    private void  showError(){
        mNeedUpdateData = true;
        mErrorView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mContentView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void scrollToTop() {
        if( mRvCategory != null ) {
            mRvCategory.smoothScrollToPosition(0);
        }
    }

    /**
     * Always false, whatever the scroll position; isPostionBottom below does the same.
     */
    @Override
    public boolean isPositionTop() {
        return false;
    }

    @Override
    public boolean isPostionBottom() {
        return false;
    }

    /**
     * Draws divider strips over the children after they are drawn. It works from each child's
     * index among the visible children, not from its adapter position. Both passes skip child 0,
     * and gap trims strip ends by 30 pixels.
     */
    public class GridDividerDecoration extends RecyclerView.ItemDecoration {
        private Drawable mDivider;

        private int gap = 30;

        public GridDividerDecoration(Context context) {
            mDivider = context.getResources().getDrawable(R.drawable.category_grid_divider);
        }

        private int childCount;
        private int span;

        private int offset = 1;

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // The column and row helpers read span and childCount, so both must be cached here
            // before either draw pass runs.
            span = getSpanCount(parent);
            childCount = parent.getChildCount();
            drawVertical(c, parent);
            drawHorizontal(c, parent);
        }

        /**
         * Throws ClassCastException if the RecyclerView uses any other layout manager.
         */
        private int getSpanCount(RecyclerView parent) {
            // 列数
            return ((StaggeredGridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }

        /**
         * Each child from index 1 gets a strip as tall as the drawable along its top edge. With
         * span 2, child 1 is trimmed 30 pixels on the left, child 2 is trimmed 30 pixels on the
         * right, and so on in turn.
         */
        public void drawHorizontal(Canvas c, RecyclerView parent) {
            for (int i = offset; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                int left = child.getLeft();
                int right = child.getRight();
                int top = child.getTop();
                int bottom = child.getTop() + mDivider.getIntrinsicHeight();

                if (isFirstCol(i)) {
                    left += gap;

                } else {
                    right -= gap;
                }

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }

        /**
         * Children that pass isLastCol get a strip as wide as the drawable along their left edge.
         * The strip is shortened by gap at the top in the first row and at the bottom in the last
         * row. Example with span 2 and 5 children: child 2 is trimmed at the top and child 4 at
         * the bottom.
         */
        public void drawVertical(Canvas c, RecyclerView parent) {
            for (int i = 1; i < childCount; i++) {
                if (isLastCol(i)) {
                    final View child = parent.getChildAt(i);
                    int top = child.getTop();
                    int bottom = child.getBottom();
                    int left = child.getLeft();
                    int right = child.getLeft() + mDivider.getIntrinsicWidth();

                    if (isFirstRaw(i)) {
                        top += (gap);
                    }
                    if (isLastRaw(i)) {
                        bottom -= (gap);
                    }
                    mDivider.setBounds(left, top, right, bottom);
                    mDivider.draw(c);
                }
            }
        }

        private boolean isFirstCol(int itemPosition) {
            if (itemPosition == 0) {
                return false;
            }
            // With span 2, indices 1, 3 and 5 match, since (1-1)%2, (3-1)%2 and (5-1)%2 are all 0.
            if (((itemPosition - offset) % span == 0)) {
                return true;
            } else {
                return false;
            }
        }

        private boolean isLastCol(int itemPosition) {
            if (itemPosition == 0) {
                return false;
            }
            // Reduces to itemPosition % span == 0, so with span 2 indices 2, 4 and 6 match.
            if (((itemPosition - offset+ 1) % span == 0)) {
                return true;
            } else {
                return false;
            }
        }

        private boolean isLastRaw(int itemPosition) {
            // Example with 5 children and span 2: (5-1)%2 is 0, so an index matches when index
            // minus 1 is at least 5-2=3, which is index 4.
            int remainder = (childCount - offset) % span;
            if (remainder == 0) {
                return (itemPosition - offset) >= (childCount - span);
            } else {
                return (itemPosition - offset) >= (childCount - (childCount % span));
            }
        }

        private boolean isFirstRaw(int itemPosition) {
            // Integer division truncates toward zero, so with span 2 indices 0, 1 and 2 all count
            // as the first row.
            if ((itemPosition - 1) / span == 0) {
                return true;
            } else {
                return false;
            }
        }
    }

}
