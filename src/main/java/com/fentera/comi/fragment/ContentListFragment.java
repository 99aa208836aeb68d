/*
 * Shows a paged list of comic or anime entries in a RecyclerView, with its own pull-to-refresh and
 * a ranking layout. createView binds the views, shows the loading page and sends the first-page
 * request. Results come back to mFullComiTaskLis, which fills mContentList, and in rank mode also
 * mHeaderList, then rebinds the adapter. Scrolling near the end asks for the next page, keyed by
 * the last entry's ID, and the mObtaining flag lets only one request run at a time. A pull grows
 * the RecyclerView's top padding during touch moves, and postScroll animates that padding back
 * through a Scroller stepped by MSG_SCROLL handler messages.
 */
package com.fentera.comi.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fentera.comi.R;
import com.fentera.comi.data.BaseData;
import com.fentera.comi.data.ComiData;
import com.fentera.comi.data.image.ImageUrlCalculator;
import com.fentera.comi.data.model.CategoryInfo;
import com.fentera.comi.data.model.ComicContent;
import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.task.business.ContentListTask;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.comi.toolbox.StaticHandler;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.ui.CategoryInfoColor;
import com.fentera.comi.view.ErrorView;
import com.fentera.comi.view.LoadingView;
import com.fentera.comi.view.interfaces.AbstractLinkageScrollListener;
import com.fentera.comi.view.interfaces.IInnerListInterface;
import com.fentera.comi.viewholder.AbstractComicItemHolder;
import com.fentera.comi.viewholder.ListLoadingHolder;
import com.fentera.comi.viewholder.SimpleViewHolder;
import com.fentera.comi.widget.ComiImageView;
import com.fentera.comi.widget.PullRefreshView;
import com.fentera.skin.manager.loader.SkinManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 漫画列表Fragment
 */
public class ContentListFragment extends ComiFragmentBase implements IInnerListInterface {

    /**
     * Passed as the task tag to both list request calls, so onDestroy can cancel every pending
     * list request under this one tag.
     */
    private static final String TAG = "ContentListFragment";

    // View Holder的Type
    public static final int ITEM_TYPE_COMIC_RATING = 1;
    /**
     * mComicItemType holds one of the row types 1, 2, 5, 6, 7 or 8, and outside rank mode
     * getItemViewType returns it unchanged as the view type for every content row.
     */
    public static final int ITEM_TYPE_COMIC_UPDTAETIME = 2;
    /**
     * Footer types chosen only by the adapter: BOTTOM shows the loading, retry or empty footer,
     * and END shows the end-of-list view once the last page has arrived.
     */
    private static final int ITEM_TYPE_BOTTOM = 3;
    private static final int ITEM_TYPE_END = 4;

    /**
     * Full-width poster row, bound by LargeComicHolder with a rank badge and score.
     */
    public static final int ITEM_TYPE_COMIC_LARGE = 5;

    /**
     * Anime row types reuse the comic layouts and holders; the list type, not the row type,
     * decides whether anime or comic requests are sent.
     */
    public static final int ITEM_TYPE_ANIME_RATING = 6;
    public static final int ITEM_TYPE_ANIME_UPDATETIME = 7;

    /**
     * RANK puts the first three entries in a header row at adapter position 0 (type RANK_HEADER)
     * and lists the rest below it, numbered from 4.
     */
    public static final int ITEM_TYPE_COMIC_RANK = 8;
    public static final int ITEM_TYPE_COMIC_RANK_HEADER = 9;

    /**
     * Height-to-width ratio of the large poster; a 1000 px wide list gives a poster 592 px high
     * after the int cast.
     */
    private static final float SCALE_SIZE = 0.5926f;

    // 每一次加载的数量
    private static final int PAGE_SIZE = 20;

    /**
     * Root of the inflated layout; scrollToTop requests a fresh layout on it after changing the
     * list padding.
     */
    @BindView(R.id.comic_list_fragment_layout_root)
    View mLayoutRoot;

    /**
     * The loading, error and list views are shown one at a time through showLoading, showError and
     * showContent.
     */
    @BindView(R.id.comic_list_loadingview)
    LoadingView mLoadingView;

    @BindView(R.id.comic_list_errorview)
    ErrorView mErrorView;

    /**
     * Its top padding is the pull-to-refresh position: the touch listener, scrollToTop and the
     * MSG_SCROLL animation all change it.
     */
    @BindView(R.id.comic_list_recyclerview)
    RecyclerView mRecyclerView;

    /**
     * Pull header above the list; it is told the pull distance through onScroll and switches
     * between loading and idle with startLoading and finishLoading.
     */
    @BindView(R.id.comic_list_refreshview)
    PullRefreshView mRefreshView;

    /**
     * Listener supplied by the caller; createView registers it after the internal scroll listener.
     */
    private RecyclerView.OnScrollListener mOutsideOnScrollLis = null;

    /**
     * Created with the fragment rather than in createView, so the adapter and its data survive
     * view re-creation and the listeners below can use it at any time.
     */
    private final ComicListRecyclerAdapter mAdapter = new ComicListRecyclerAdapter();
    /**
     * Null until createView runs; the public position getters return 0 while it is null.
     */
    private LinearLayoutManager mLayoutManager = null;

    // RecyclerView Padding值
    private int mPaddingTop = 0;
    /**
     * mPaddingTop is the resting top padding; any top padding above it means the list is pulled
     * down or the refresh header is held open, as isOverScroll checks.
     */
    private int mPaddingBottom = 0;

    // 列表类型
    @NonNull
    private String mListType = "all";
    // 排序类型
    private String mOrderType = "update_time";

    // 请求的ID值
    private long mReqID = 0;

    // 现在请求中的状态
    private boolean mObtaining = false;

    // A first-page request made while a next-page request runs; it goes out when that one ends.
    private boolean mRefreshPending = false;

    // Whether the running request is for the first page.
    private boolean mObtainingFirstPage = false;

    // 是否到了列表结尾
    private boolean isEnd = false;

    /**
     * Read only in createView, so setNeedScrollBar has an effect only when called before the view
     * is created.
     */
    private boolean mNeedScrollBar = true;

    // 是否需要显示漫画的类型信息
    private boolean mNeedCategory = false;
    /**
     * Y of the last ACTION_MOVE; 0 means no move has been seen since the last UP or CANCEL, so the
     * next move only records its position.
     */
    private float mTouchPosY = 0;

    /**
     * Built lazily by postScroll on the first animation, and reused after that.
     */
    private Scroller mScroller = null;

    // 内部列表滚动距离
    private int mDistanceY = 0;
    /**
     * Optional outer listener that is told the list's scroll offset and fast upward scrolls; a
     * null value skips that part of onScrolled.
     */
    private AbstractLinkageScrollListener mLinkageScrollLis = null;

    /**
     * Rank mode only: the first three entries of the first page, shown together in the header row
     * and not in mContentList.
     */
    private final List<ComicContent> mHeaderList = new ArrayList<>();

    // 漫画数据列表，不包含最后一项Loading和END等类型的View
    private final List<ComicContent> mContentList = new ArrayList<>();

    // 漫画的显示类型
    private int mComicItemType = ITEM_TYPE_COMIC_UPDTAETIME;

    // 统计信息
    private StatInfo mStatInfo = null;

    // 下拉刷新的文字风格
    private int mPullStyleTxt = 0;

    /**
     * 创建一个新的Fragment
     * @param type /ITEM_TYPE_XXXXX
     * @param needCategory 是否需要显示类型
     */
    public static ContentListFragment newInstance(int paddingTop, int paddingBottom, int type, @NonNull String listType,
                                                  String orderType, long reqID, RecyclerView.OnScrollListener onScrollLis,
                                                  boolean needCategory, AbstractLinkageScrollListener linkageLis) {
        // Each argument is copied straight into a field of the new instance; the fields are read
        // later in createView and by the request and adapter code.
        ContentListFragment listFragment = new ContentListFragment();
        listFragment.mPaddingTop = paddingTop;
        listFragment.mPaddingBottom = paddingBottom;
        listFragment.mComicItemType = type;
        listFragment.mListType = listType;
        // An empty order type falls back to "rating" for the "all" list and to "update_time" for
        // every other list type.
        if (TextTool.isEmpty(orderType)) {
            if ("all".equals(listFragment.mListType)) {
                orderType = "rating";
            } else {
                orderType = "update_time";
            }
        }
        listFragment.mOrderType = orderType;
        listFragment.mReqID = reqID;

        listFragment.mOutsideOnScrollLis = onScrollLis;
        listFragment.mNeedCategory = needCategory;

        listFragment.mLinkageScrollLis = linkageLis;

        return listFragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views must be bound before showLoading, because it changes the visibility of the
        // bound loading, error and list views.
        View view = inflater.inflate(R.layout.fragment_comic_list, container, false);
        ButterKnife.bind(this, view);

        showLoading();

        mLayoutManager = new LinearLayoutManager(getComiActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mErrorView.setErrorViewListener(mErrorViewLis);

        // Rank mode adds side margins to the list, colors the parent from the skin, and draws
        // dividers between rows through RankItemDecoration.
        if (mComicItemType == ITEM_TYPE_COMIC_RANK) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRecyclerView.getLayoutParams();
            int margin = getComiActivity().getResources().getDimensionPixelOffset(R.dimen.recyclerview_margin);
            layoutParams.leftMargin = margin;
            layoutParams.rightMargin = margin;
            mRecyclerView.setLayoutParams(layoutParams);

            ViewGroup parent = (ViewGroup) mRecyclerView.getParent();
            parent.setBackgroundColor(SkinManager.getInstance().getColor(R.color.maintitle_bg_arc));

            mRecyclerView.addItemDecoration(new RankItemDecoration(container.getContext()));
        }

        mRecyclerView.setLayoutManager(mLayoutManager);

        // Removing before adding keeps a single registration if createView runs again for the same
        // fragment instance.
        mRecyclerView.removeOnScrollListener(mOnScrollLis);
        mRecyclerView.addOnScrollListener(mOnScrollLis);
        mRecyclerView.setOnTouchListener(mOnTouchListener);
        // Starts the list at its resting padding, which the pull logic later grows and shrinks.
        mRecyclerView.setPadding(0, mPaddingTop, 0, mPaddingBottom);

        if (mOutsideOnScrollLis != null) {
            mRecyclerView.removeOnScrollListener(mOutsideOnScrollLis);
            mRecyclerView.addOnScrollListener(mOutsideOnScrollLis);
        }

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setVerticalScrollBarEnabled(mNeedScrollBar);

        // 0 means no style was set through setPullStyle, so the header keeps its default text
        // style.
        if (mPullStyleTxt != 0) {
            mRefreshView.setTextStyle(mPullStyleTxt);
        }

        // ID 0 asks for the first page; the loading page stays visible until a result or cached
        // rows arrive.
        postContentObtainRequest(0);

        return view;
    }

    @Override
    public void onDestroy() {
        // Cancels the running requests under TAG before the fragment goes away.
        ComiTaskExecutor.defaultExecutor().cancelAll(TAG);
        super.onDestroy();
    }

    @Override
    protected void onNeedShow(int tabIndexAtOnShow) {
        // Rebinds every row only when this fragment is the selected tab; otherwise it does
        // nothing.
        if (isCurrentSelectedFragment) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置数据统计信息
     */
    public void updateStatInfo(StatInfo statInfo) {
        // Stored only; rows pick it up on their next bind, and the click handlers read it when
        // tapped.
        mStatInfo = statInfo;
    }

    /**
     * 设置是否需要滚动条
     */
    public void setNeedScrollBar(boolean needBar) {
        // Must be called before createView, which is the only place the value is applied.
        mNeedScrollBar = needBar;
    }

    /**
     * RecyclerView find first visible item position
     */
    public int findFirstVisibleItemPosition() {
        // Falls back to 0 before the layout manager exists, the same as getItemCount below.
        return mLayoutManager != null ? mLayoutManager.findFirstVisibleItemPosition() : 0;
    }

    /**
     * RecyclerView getItemCount()
     */
    public int getItemCount() {
        return mLayoutManager != null ? mLayoutManager.getItemCount() : 0;
    }

    /**
     * RecyclerView getFirstChildView Top
     */
    public int getFirstChildViewTop() {
        // Reports the top of the first attached child view, which need not be adapter position 0;
        // 0 when there is no view or no child.
        if (mRecyclerView != null) {
            View child = mRecyclerView.getChildAt(0);
            return child != null ? child.getTop() : 0;
        }

        return 0;
    }

    /**
     * RecyclerView getFirstChildView Height
     */
    public int getFirstChildViewHeight() {
        if (mRecyclerView != null) {
            View child = mRecyclerView.getChildAt(0);
            return child != null ? child.getMeasuredHeight() : 0;
        }

        return 0;
    }

    /**
     * RecyclerView Height
     */
    public int getRecyclerViewHeight() {
        return mRecyclerView != null ? mRecyclerView.getMeasuredHeight() : 0;
    }

    /**
     * 列表是否被下拉了
     */
    public boolean isOverScroll() {
        // True while the top padding is above the resting value, that is during a pull or while
        // the refresh header is held open.
        return mRecyclerView != null && mRecyclerView.getPaddingTop() > mPaddingTop;
    }

    /**
     * 通过位置，获取漫画消息对象
     * 此方法不校验ItemType是否为漫画
     */
    public ComicContent getComicContent(int position) {
        // Indexes mContentList directly, so in rank mode the caller has to subtract the header row
        // first, as onBindViewHolder does; out of range returns null.
        ComicContent content = null;

        if (position >= 0 && position < mContentList.size()) {
            content = mContentList.get(position);
        }

        return content;
    }

    /**
     * 切换下拉刷新风格
     */
    public void setPullStyle(int style) {
        mPullStyleTxt = style;
    }

    /**
     * 返回到列表顶部
     */
    @Override
    public void scrollToTop() {
        // Jumps to the first item, then opens the refresh header by adding its normal height to
        // the current top padding and requests the first page. With resting padding 0 and a header
        // height of 60 px, the padding becomes 60 px until onMoreComicObtained animates it back to
        // 0.
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);

            if (mRefreshView != null) {
                int paddingTop = mRecyclerView.getPaddingTop() + mRefreshView.getNormalHeight();
                mRecyclerView.setPadding(0, paddingTop, 0, mPaddingBottom);
                mRefreshView.onScroll(mRefreshView.getNormalHeight());
                mRefreshView.startLoading();
                mLayoutRoot.requestLayout();
                // Cleared so the scroll listener can page again once the refreshed first page has
                // arrived.
                isEnd = false;
                postContentObtainRequest(0);
            }
        }
    }

    // ----- End of Public Method Part -----
    //==========================================================================

    /**
     * 发送获取漫画内容请求
     * @param contentID  lastContentID
     */
    private void postContentObtainRequest(long contentID) {
        // Only one request can run at a time; later calls are dropped until onMoreComicObtained
        // clears mObtaining. A first-page request made during a next-page load, such as a
        // pull-to-refresh, is kept and sent once the running request ends.
        if (mObtaining) {
            // A first-page request made while another first-page request runs is dropped, since
            // the running one already replaces the whole list.
            if (contentID == 0 && !mObtainingFirstPage) {
                mRefreshPending = true;
            }
            return;
        }

        mObtaining = true;
        // Remembered so a later first-page call can tell whether the running request is already a
        // refresh.
        mObtainingFirstPage = contentID == 0;

        // Anime list types go through requestAnimeList and every other type through
        // requestComicList; both send the same arguments and report back to mFullComiTaskLis.
        switch (mListType) {
            case "area_anime":
            case "category_anime": {
                // listSize is the number of rows loaded so far, sent with the last ID for
                // next-page requests.
                int listSize = mContentList.size();
                if (contentID == 0) {
                    // 第一页请求更新整个列表，从0开始
                    listSize = 0;
                    contentID = 0L;
                }
                ContentListTask.requestAnimeList(mListType, mOrderType,
                        mReqID, contentID, PAGE_SIZE,
                        2, listSize,
                        TAG, mFullComiTaskLis);
            } break;
            default: {
                int listSize = mContentList.size();
                if (contentID == 0) {
                    // 第一页请求更新整个列表，从0开始
                    listSize = 0;
                    contentID = 0L;
                }
                ContentListTask.requestComicList(mListType, mOrderType,
                        mReqID, contentID, PAGE_SIZE,
                        2, listSize, TAG, mFullComiTaskLis);
            }
        }
    }

    /**
     * 发送松开后的位置滚动请求
     */
    private void postScroll(int toPadding) {
        // Nothing is animated once the activity is gone or finishing.
        if (getComiActivity() == null || getComiActivity().isFinishing()) {
            return;
        }
        if (mScroller == null) {
            mScroller = new Scroller(getComiActivity(), new DecelerateInterpolator());
        }

        // Stops any running animation and drops its queued step, so only one MSG_SCROLL loop
        // changes the padding at a time.
        mScroller.forceFinished(true);
        mHandler.removeMessages(MSG_SCROLL);

        int startY = mRecyclerView.getPaddingTop();
        int dy = toPadding - mRecyclerView.getPaddingTop();
        // Animates over 100 ms from the current top padding to the target; from a padding of 160
        // px to a target of 0 the delta is -160.
        mScroller.startScroll(0, startY, 0, dy, 100);

        // Starts the message loop that mHandlerLis keeps going until the Scroller finishes.
        mHandler.sendEmptyMessage(MSG_SCROLL);
    }

    /**
     * 显示列表内容页面
     */
    private void showContent() {
        // Each of the three show methods makes its view visible and hides the other two, so
        // exactly one of them is on screen.
        mRecyclerView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
    }

    /**
     * 显示Loading等待页面
     */
    private void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
    }

    /**
     * 显示Error页面
     */
    private void showError() {
        mErrorView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
    }

    /**
     * 漫画RecyclerView适配器
     */
    private class ComicListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Footer state: setLoading, setEnd and setRetry only store the flags, and callers call
         * notifyDataSetChanged afterwards to redraw the footer.
         */
        private boolean mBottomLoading = false;
        private boolean mIsEnd = false;
        private boolean mRetry = false;

        public ComicListRecyclerAdapter() {}

        /**
         * 设置列表结尾是否显示Loading
         */
        public void setLoading(boolean isLoading) {
            mBottomLoading = isLoading;
        }

        /**
         * 设置列表是否结束
         */
        public void setEnd(boolean isEnd) {
            mIsEnd = isEnd;
        }

        public void setRetry(boolean retry) {
            mRetry = retry;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;

            // Comic and anime row types share one layout per style; each content holder sizes its
            // views once, when it is created.
            switch (viewType) {
                case ITEM_TYPE_COMIC_RATING:
                case ITEM_TYPE_ANIME_RATING: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_comic_rating, parent, false);
                    holder = new RatingComicHolder(itemView);
                    ((RatingComicHolder)holder).updateViewSize();
                } break;
                case ITEM_TYPE_COMIC_UPDTAETIME:
                case ITEM_TYPE_ANIME_UPDATETIME: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_comic_updatetime, parent, false);
                    holder = new UpdateTimeComicHolder(itemView);
                    ((UpdateTimeComicHolder)holder).updateViewSize();
                } break;
                case ITEM_TYPE_COMIC_LARGE:{
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_comic_large, parent, false);
                    holder = new LargeComicHolder(itemView);
                    ((LargeComicHolder)holder).updateViewSize();
                } break;
                case ITEM_TYPE_COMIC_RANK_HEADER:{
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_comic_rank_header, parent, false);
                    holder = new RankHeaderComicHolder(itemView);
                    ((RankHeaderComicHolder)holder).updateViewSize();
                } break;
                case ITEM_TYPE_COMIC_RANK:{
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_comic_rank_content, parent, false);
                    holder = new RankComicHolder(itemView);
                    ((RankComicHolder)holder).updateViewSize();
                } break;
                case ITEM_TYPE_BOTTOM: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_loading_view, parent, false);
                    // In rank mode the footers get a white background to match the white rank rows
                    // over the skin-colored parent set in createView.
                    if(mComicItemType==ITEM_TYPE_COMIC_RANK){
                        itemView.setBackgroundColor(Color.WHITE);
                    }
                    holder = new ListLoadingHolder(itemView);
                } break;
                case ITEM_TYPE_END: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_end_view, parent, false);
                    if(mComicItemType==ITEM_TYPE_COMIC_RANK){
                        itemView.setBackgroundColor(Color.WHITE);
                    }
                    holder = new SimpleViewHolder(itemView);
                } break;
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The view type is worked out again from the position, so a rank row and the header
            // always map to the same slots as in getItemViewType.
            switch (getItemViewType(position)) {
                case ITEM_TYPE_COMIC_RATING:
                case ITEM_TYPE_ANIME_RATING: {
                    // Rank numbers start at 1, so positions 0 to 2 get the medal images in
                    // updateIndex.
                    if (holder instanceof RatingComicHolder) {
                        ((RatingComicHolder)holder).updateComicContent(getComicContent(position));
                        ((RatingComicHolder)holder).updateStatInfo(mStatInfo);
                        ((RatingComicHolder)holder).updateIndex(position + 1);
                    }
                } break;
                // Position 0 is the header holding ranks 1 to 3, so position p shows content entry
                // p-1 with rank p+3; position 1 shows entry 0 as rank 4.
                case ITEM_TYPE_COMIC_RANK:{
                    if(holder instanceof RankComicHolder){
                        ((RankComicHolder)holder).updateComicContent(getComicContent(position-1));
                        ((RankComicHolder)holder).updateStatInfo(mStatInfo);
                        ((RankComicHolder)holder).updateIndex(position + 3);
                    }
                } break;
                case ITEM_TYPE_ANIME_UPDATETIME:
                case ITEM_TYPE_COMIC_UPDTAETIME: {
                    if (holder instanceof UpdateTimeComicHolder) {
                        ((UpdateTimeComicHolder)holder).updateComicContent(getComicContent(position));
                        ((UpdateTimeComicHolder)holder).updateStatInfo(mStatInfo);
                    }
                } break;
                case ITEM_TYPE_COMIC_LARGE: {
                    if (holder instanceof LargeComicHolder) {
                        ((LargeComicHolder)holder).updateComicContent(getComicContent(position), position + 1);
                    }
                } break;
                case ITEM_TYPE_COMIC_RANK_HEADER:{
                    if (holder instanceof RankHeaderComicHolder) {
                        ((RankHeaderComicHolder)holder).updateComicContent(mHeaderList);
                    }
                } break;
                // The footer shows a spinner while loading, else a retry prompt after a failed
                // page, else its empty state; its retry listener is attached on every bind.
                case ITEM_TYPE_BOTTOM: {
                    if (holder instanceof ListLoadingHolder) {
                        if (mBottomLoading) {
                            ((ListLoadingHolder)holder).setLoading();
                        }else if (mRetry) {
                            ((ListLoadingHolder)holder).setRetry();
                        } else {
                            ((ListLoadingHolder)holder).setEmpty();
                        }

                        ((ListLoadingHolder)holder).setListListener(mListLoadingLis);
                    }
                } break;
            }
        }

        @Override
        public int getItemCount() {
            // An empty list reports no items at all, so the footer appears only after the first
            // rows arrive. Rank mode adds the header and the footer (+2), and other modes add only
            // the footer (+1). In rank mode exactly three items all go to the header, so the
            // header counts as content too.
            if(mContentList.size()==0 && mHeaderList.size()==0){
                return 0;
            } else {
                if(mComicItemType==ITEM_TYPE_COMIC_RANK){
                    return mContentList.size()+2;
                } else {
                    return mContentList.size()+1; // 加一位Bottom的Loading显示
                }
            }
        }

        /**
         * Rank mode with 17 rows: position 0 is the header, 1 to 17 are rows, and 18 is the
         * footer, which shows END once the last page has arrived.
         */
        @Override
        public int getItemViewType(int position) {
            if(mComicItemType==ITEM_TYPE_COMIC_RANK){
                if(position==0){
                    return ITEM_TYPE_COMIC_RANK_HEADER;
                }else if (position<=mContentList.size()){
                    return ITEM_TYPE_COMIC_RANK;
                }else if(position==mContentList.size()+1){
                    return mIsEnd ? ITEM_TYPE_END : ITEM_TYPE_BOTTOM;
                }else{
                    return ITEM_TYPE_END;
                }
            }else {
                // Outside rank mode, with 20 rows positions 0 to 19 are rows of mComicItemType and
                // position 20 is the footer.
                if (position >= 0 && position < mContentList.size()) {
                    return mComicItemType;
                } else if (position == mContentList.size()) {
                    return mIsEnd ? ITEM_TYPE_END : ITEM_TYPE_BOTTOM;
                }
                return ITEM_TYPE_END;
            }
        }

        public long getLastContentID() {
            long lastContentID = 0;

            // The next page is keyed by the last row's ID, or in rank mode by the header's last
            // item when all items sit in the header. Anime list types use the anime ID and the
            // others use the comic ID. With no rows the result is 0, which requests the first
            // page.
            List<ComicContent> shown = mContentList.size() > 0 ? mContentList : mHeaderList;
            if (shown.size() > 0) {
                ComicContent content = shown.get(shown.size() - 1);

                // A null last entry also leaves the result at 0.
                if (content != null) {
                    switch (mListType) {
                        case "area_anime":
                        case "category_anime":
                            lastContentID = content.getAnimeID();
                            break;
                        default:
                            lastContentID = content.getComicID();
                    }
                }
            }

            return lastContentID;
        }
    }

    /**
     * The footer retry shows the spinner again and asks for the page after the last loaded entry.
     */
    private final ListLoadingHolder.IListLoadingListener mListLoadingLis = new ListLoadingHolder.IListLoadingListener() {

        @Override
        public void onRetry() {
            mAdapter.setLoading(true);
            mAdapter.setRetry(false);
            mAdapter.notifyDataSetChanged();
            postContentObtainRequest(mAdapter.getLastContentID());
        }
    };

    /**
     * Full-page reload from the error view: shows loading, empties the content rows and requests
     * the first page again.
     */
    private final ErrorView.ErrorViewListener mErrorViewLis = new ErrorView.ErrorViewListener() {
        @Override
        public void onReloadClick() {
            showLoading();
            mContentList.clear();
            mAdapter.notifyDataSetChanged();
            postContentObtainRequest(0);
        }
    };

    /**
     * Receives both the cached rows and the network result for every request sent by
     * postContentObtainRequest.
     */
    private final ContentListTask.IFullComicTaskListener mFullComiTaskLis = new ContentListTask.IFullComicTaskListener() {
        @Override
        public void onCacheObtained(List<ComicContent> comicContents) {
            // Cached rows are used only while the adapter is empty, so they never replace rows
            // already on screen.
            if (mAdapter.getItemCount() == 0 && comicContents != null && comicContents.size() > 0) {
                mContentList.clear();
                // With five cached rank entries the header takes three and mContentList two,
                // giving an adapter count of 4 (two rows plus header and footer).
                if(mComicItemType==ITEM_TYPE_COMIC_RANK){
                    int targetRankCount = 3;
                    if(comicContents.size()>=targetRankCount){
                        mHeaderList.add(comicContents.get(0));
                        mHeaderList.add(comicContents.get(1));
                        mHeaderList.add(comicContents.get(2));
                        for(int i = targetRankCount;i<comicContents.size(); i++){
                            mContentList.add(comicContents.get(i));
                        }
                    }else{
                        // Fewer than three entries cannot fill the header, so the fragment leaves
                        // rank mode and shows them as rating rows from then on.
                        mComicItemType = ITEM_TYPE_COMIC_RATING;
                        mContentList.addAll(comicContents);
                    }
                }else {
                    mContentList.addAll(comicContents);
                }
                mAdapter.notifyDataSetChanged();
                showContent();
            }
        }

        @Override
        public void onMoreComicObtained(int resultCode, long lastContentID, boolean end, List<ComicContent> comicContents) {
            boolean completeRefresh = false;

            // The footer spinner stops for both success and failure; the retry flag is set below.
            mAdapter.setLoading(false);

            // 499 为请求成功
            if (resultCode == ComiTaskBase.EVENT_CODE_SUC) {
                // Both list-type branches treat a result for last ID 0 as a first page, which
                // replaces the list and closes the refresh header.
                if (!TextTool.isEmpty(mListType)) {
                    switch (mListType) {
                        case "area_anime":
                        case "category_anime":
                            completeRefresh = lastContentID == 0;
                            break;
                        default:
                            completeRefresh = lastContentID == 0;
                    }
                }

                // Once isEnd is true the scroll listener stops asking for more pages until a
                // refresh clears it.
                isEnd = end;
                mAdapter.setEnd(isEnd);

                // Both lists are emptied so the first page replaces the old rows, including the
                // rank header.
                if (completeRefresh) {
                    mContentList.clear();
                    mHeaderList.clear();
                }

                if (comicContents != null && comicContents.size() > 0) {
                    if(mComicItemType==ITEM_TYPE_COMIC_RANK){
                        int targetRankCount = 3;
                        // The three-way split happens only while the header is empty, so a first
                        // page of 20 gives a header of 3 and 17 rows, and a next page of 20
                        // appends to make 37 rows.
                        if(mHeaderList.size()==0){
                            if(comicContents.size()>=targetRankCount){
                                mHeaderList.add(comicContents.get(0));
                                mHeaderList.add(comicContents.get(1));
                                mHeaderList.add(comicContents.get(2));
                                for(int i = targetRankCount;i<comicContents.size(); i++){
                                    mContentList.add(comicContents.get(i));
                                }
                            }else{
                                mComicItemType = ITEM_TYPE_COMIC_RATING;
                                mContentList.addAll(comicContents);
                            }
                        }else{
                            mContentList.addAll(comicContents);
                        }
                    }else {
                        mContentList.addAll(comicContents);
                    }

                }

                // A successful page clears any earlier retry prompt in the footer.
                mAdapter.setRetry(false);
                mAdapter.notifyDataSetChanged();
                showContent();
            } else {
                // With nothing shown the whole page switches to the error view; with rows shown
                // only the footer turns into a retry prompt.
                if (mAdapter.getItemCount() == 0) {
                    showError();
                } else {
                    mAdapter.setRetry(true);
                    mAdapter.notifyDataSetChanged();
                }
                // 失败时也结束刷新并回弹
                completeRefresh = true;
            }

            // Resets the header to idle and animates the top padding back to its resting value.
            if (completeRefresh) {
                if (mRefreshView != null) {
                    mRefreshView.finishLoading();
                    mRefreshView.onScroll(0);
                }
                if (mRecyclerView != null) {
                    postScroll(mPaddingTop);
                }
            }

            // The request guard is released only here, after both success and failure, which lets
            // the next page or refresh go out. A refresh asked for meanwhile goes out now.
            mObtaining = false;
            if (mRefreshPending) {
                mRefreshPending = false;
                postContentObtainRequest(0);
            }
        }
    };

    private final RecyclerView.OnScrollListener mOnScrollLis = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // An idle list starts a new measure of upward scroll distance.
            if (RecyclerView.SCROLL_STATE_IDLE == newState) {
                mDistanceY = 0;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Prefetches when the last visible position is within four of the item count; with 20
            // rows and a footer (count 21) that is position 17 or later.
            if (mLayoutManager != null && !isEnd && !mObtaining &&
                    mLayoutManager.findLastVisibleItemPosition() >= mAdapter.getItemCount() - 4) {
                // The footer is set to loading before the request so the spinner shows while it
                // runs.
                mAdapter.setLoading(true);
                mAdapter.notifyDataSetChanged();
                postContentObtainRequest(mAdapter.getLastContentID());
            }

            if (mLinkageScrollLis != null) {
                int paddingTop = mRecyclerView.getPaddingTop();
                int scrollY = mRecyclerView.computeVerticalScrollOffset();

                // mDistanceY adds up upward scrolling, which is negative, and any downward step
                // resets it.
                if (dy <= 0) {
                    mDistanceY = mDistanceY + dy;
                } else {
                    mDistanceY = 0;
                }

                // With a 1920 px screen, more than 3840 px of upward scroll in one gesture fires
                // the fast-scroll-to-top callback; a screen height of 0 or less disables the
                // check.
                if (DeviceInfo.getScreenHeight() > 0 && -mDistanceY > (DeviceInfo.getScreenHeight() * 2)) {
                    mLinkageScrollLis.onInnerListFastScrollToTop();
                }

                // Reports how far the first row sits below the list top; with a top padding of 200
                // and a scroll offset of 50 the value is 150.
                if (paddingTop > 0) {
                    mLinkageScrollLis.onInnerListScroll(paddingTop - scrollY);
                } else {
                    mLinkageScrollLis.onInnerListScroll(-scrollY);
                }
            }
        }
    };

    private final View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Always returns false, so the RecyclerView still scrolls normally; this listener only
            // adjusts the top padding around it.
            if (event != null) {
                boolean firstIsShow = false;
                int topIndex = -1;
                View child = null;

                if (mRecyclerView != null) {
                    // The pull applies only while adapter position 0 is laid out with its top at
                    // or below the list top, which means the list is scrolled to its start.
                    child = mLayoutManager.findViewByPosition(0);
                    if (child != null) {
                        topIndex = child.getTop();
                        if (topIndex >= 0) {
                            firstIsShow = true;
                        }
                    }
                }

                switch(event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_MOVE: {
                        if (firstIsShow && mTouchPosY > 0) {
                            // Only half of the finger movement is added to the top padding, which
                            // gives the pull its resistance. Dragging 100 px down widens the
                            // padding by 50 px. This only happens while item 0 is on screen with
                            // its top at or below the list top, and after an earlier move has set
                            // mTouchPosY. The header is told the pull beyond the base top padding.
                            int deltaPaddingTop = (int) ((event.getY() - mTouchPosY) * 0.5f);
                            int paddingTop = mRecyclerView.getPaddingTop() + deltaPaddingTop;

                            if (mRecyclerView != null) {
                                mRecyclerView.setPadding(0, paddingTop, 0, mPaddingBottom);
                                mRefreshView.onScroll(topIndex - mPaddingTop);
                            }
                        }

                        // Recorded on every move, even when the list is not at its top, so each
                        // delta is measured from the previous move event.
                        mTouchPosY = event.getY();
                    } break;
                    case MotionEvent.ACTION_CANCEL:
                    // On release, a pull beyond the header's loading height keeps the header open
                    // at its normal height above the resting padding and refreshes the first page;
                    // a shorter pull closes it.
                    case MotionEvent.ACTION_UP:{
                        if (mRecyclerView != null && mRefreshView != null) {
                            int paddingTop = mPaddingTop;
                            if (mRefreshView.isOverLoadingHeight()) {
                                paddingTop = mRefreshView.getNormalHeight() + mPaddingTop;
                                mRefreshView.startLoading();
                                // Cleared so paging can resume after the refreshed first page
                                // arrives.
                                isEnd = false;
                                postContentObtainRequest(0);
                            } else {
                                mRefreshView.onScroll(0);
                            }

                            // Animates the padding to the chosen value, either open for loading or
                            // back to rest.
                            postScroll(paddingTop);
                        }

                        // Resets so the next gesture's first move only records its position.
                        mTouchPosY = 0;
                    } break;
                }
            }
            return false;
        }
    };

    //-----------------------------
    // Handler for Custom Scroller
    //-----------------------------
    private final static int MSG_SCROLL = 302;

    /**
     * Each MSG_SCROLL advances the Scroller, applies its current Y as the top padding and queues
     * the next step at once, ending when computeScrollOffset returns false.
     */
    private final StaticHandler.StaticHandlerListener mHandlerLis = new StaticHandler.StaticHandlerListener() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case MSG_SCROLL: {
                    if (mScroller != null && mScroller.computeScrollOffset()) {
                        int value = mScroller.getCurrY();
                        mRecyclerView.setPadding(0, value, 0, mPaddingBottom);
                        mHandler.sendEmptyMessage(MSG_SCROLL);
                    }
                } break;
            }
        }
    };

    /**
     * Declared after mHandlerLis because field initializers run in textual order, so the listener
     * already exists when the handler is built.
     */
    private final StaticHandler mHandler = new StaticHandler(mHandlerLis);

    /**
     * Rating row: ranks 1 to 3 show medal images and higher ranks show the number as text.
     */
    private class RatingComicHolder extends AbstractComicItemHolder {

        private TextView mTxtIndex = null;
        private ImageView mImgIndex = null;

        public RatingComicHolder(View itemView) {
            super(itemView);

            mTxtIndex = (TextView) ButterKnife.findById(itemView, R.id.comic_item_txt_index);
            mImgIndex = (ImageView) ButterKnife.findById(itemView, R.id.comic_item_img_index);
        }

        public void updateIndex(int index) {
            switch (index) {
                case 1:
                    mImgIndex.setImageResource(R.drawable.icon_rank_no1);
                    mImgIndex.setVisibility(View.VISIBLE);
                    mTxtIndex.setVisibility(View.GONE);
                    break;
                case 2:
                    mImgIndex.setImageResource(R.drawable.icon_rank_no2);
                    mImgIndex.setVisibility(View.VISIBLE);
                    mTxtIndex.setVisibility(View.GONE);
                    break;
                case 3:
                    mImgIndex.setImageResource(R.drawable.icon_rank_no3);
                    mImgIndex.setVisibility(View.VISIBLE);
                    mTxtIndex.setVisibility(View.GONE);
                    break;
                default:
                    mTxtIndex.setText(String.valueOf(index));
                    mImgIndex.setVisibility(View.GONE);
                    mTxtIndex.setVisibility(View.VISIBLE);
                    break;
            }
        }

        @Override
        public void updateComicContent(ComicContent content) {
            super.updateComicContent(content);

            if (!TextTool.isEmpty(mContent.content_category)) {
                mTxtLine3.setText(BaseData.getCategoryText(mContent.content_category, false));
                mTxtLine3.setVisibility(View.VISIBLE);
            } else {
                mTxtLine3.setText(null);
                mTxtLine3.setVisibility(View.GONE);
            }
        }

        @Override
        protected void updateViewSize() {
            super.updateViewSize();
        }
    }

    /**
     * Rank row below the header: the rank is always text, and its background depends on the rank.
     */
    private class RankComicHolder extends AbstractComicItemHolder {

        private TextView mTxtIndex = null;
        private ImageView mImgIndex = null;
        private View mItemView;

        public RankComicHolder(View itemView) {
            super(itemView);

            mTxtIndex = (TextView) ButterKnife.findById(itemView, R.id.comic_item_txt_index);
            mImgIndex = (ImageView) ButterKnife.findById(itemView, R.id.comic_item_img_index);
            mItemView = itemView;
        }

        public void updateIndex(int index) {
            mTxtIndex.setText(String.valueOf(index));
            mImgIndex.setVisibility(View.GONE);
            mTxtIndex.setVisibility(View.VISIBLE);

            // Rank 4, the first row under the header, gets the rounded pink background and the
            // rest get plain white; both are reset on every bind because holders are reused.
            if (index == 4) {
                // setBackground exists from API 16 on, and older devices use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mItemView.setBackground(SkinManager.getInstance().getDrawable(R.drawable.selector_common_background_white_rounded_corner_pink));
                } else {
                    mItemView.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.selector_common_background_white_rounded_corner_pink));
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mItemView.setBackground(SkinManager.getInstance().getDrawable(R.drawable.selector_common_background_white));
                } else {
                    mItemView.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.selector_common_background_white));
                }
            }
        }

        @Override
        public void updateComicContent(ComicContent content) {
            super.updateComicContent(content);

            if (!TextTool.isEmpty(mContent.content_category)) {
                mTxtLine3.setText(BaseData.getCategoryText(mContent.content_category, false));
                mTxtLine3.setVisibility(View.VISIBLE);
            } else {
                mTxtLine3.setText(null);
                mTxtLine3.setVisibility(View.GONE);
            }
        }

        @Override
        protected void updateViewSize() {
            super.updateViewSize();
        }
    }

    /**
     * Header row of the rank list that shows ranks 1 to 3 with a poster, three text lines and a
     * click handler each.
     */
    private class RankHeaderComicHolder extends RecyclerView.ViewHolder {
        private ComiImageView mImgRank1;
        private TextView mTvRank1Line1;
        private TextView mTvRank1Line2;
        private TextView mTvRank1Line3;
        private ComiImageView mImgRank2;
        private TextView mTvRank2Line1;
        private TextView mTvRank2Line2;
        private TextView mTvRank2Line3;
        private ComiImageView mImgRank3;
        private TextView mTvRank3Line1;
        private TextView mTvRank3Line2;
        private TextView mTvRank3Line3;

        public RankHeaderComicHolder(View itemView) {
            super(itemView);

            mImgRank1 = (ComiImageView) ButterKnife.findById(itemView, R.id.comic_item_poster_rank_1);
            mTvRank1Line1 = (TextView)ButterKnife.findById(itemView, R.id.comic_item_txt_rank_1_line_1);
            mTvRank1Line2 = (TextView)ButterKnife.findById(itemView, R.id.comic_item_txt_rank_1_line_2);
            mTvRank1Line3 = (TextView)ButterKnife.findById(itemView, R.id.comic_item_txt_rank_1_line_3);
            mImgRank2 = (ComiImageView) ButterKnife.findById(itemView, R.id.comic_item_poster_rank_2);
            mTvRank2Line1 = (TextView)ButterKnife.findById(itemView, R.id.comic_item_txt_rank_2_line_1);
            mTvRank2Line2 = (TextView)ButterKnife.findById(itemView, R.id.comic_item_txt_rank_2_line_2);
            mTvRank2Line3 = (TextView)ButterKnife.findById(itemView, R.id.comic_item_txt_rank_2_line_3);
            mImgRank3 = (ComiImageView) ButterKnife.findById(itemView, R.id.comic_item_poster_rank_3);
            mTvRank3Line1 = (TextView)ButterKnife.findById(itemView, R.id.comic_item_txt_rank_3_line_1);
            mTvRank3Line2 = (TextView)ButterKnife.findById(itemView, R.id.comic_item_txt_rank_3_line_2);
            mTvRank3Line3 = (TextView)ButterKnife.findById(itemView, R.id.comic_item_txt_rank_3_line_3);
        }

        /**
         * Reads entries 0 to 2 of the list, so it needs at least three entries; the adapter passes
         * mHeaderList, which holds exactly three in rank mode.
         */
        public void updateComicContent(List<ComicContent> rankContentList) {
            final ComicContent content1 = rankContentList.get(0);
            mImgRank1.loadImage(ImageUrlCalculator.makeSuitableWidthBaseImageUrl(content1.content_poster, 3, true));
            mTvRank1Line1.setText(content1.content_title);
            mTvRank1Line2.setText(content1.content_subtitle);
            if(!TextTool.isEmpty(content1.content_category)){
                mTvRank1Line3.setText(BaseData.getCategoryText(content1.content_category,false));
            }

            final ComicContent content2 = rankContentList.get(1);
            mImgRank2.loadImage(ImageUrlCalculator.makeSuitableWidthBaseImageUrl(content2.content_poster, 3, true));
            mTvRank2Line1.setText(content2.content_title);
            mTvRank2Line2.setText(content2.content_subtitle);
            if(!TextTool.isEmpty(content2.content_category)){
                mTvRank2Line3.setText(BaseData.getCategoryText(content2.content_category,false));
            }

            final ComicContent content3 = rankContentList.get(2);
            mImgRank3.loadImage(ImageUrlCalculator.makeSuitableWidthBaseImageUrl(content3.content_poster, 3, true));
            mTvRank3Line1.setText(content3.content_title);
            mTvRank3Line2.setText(content3.content_subtitle);
            if(!TextTool.isEmpty(content3.content_category)){
                mTvRank3Line3.setText(BaseData.getCategoryText(content3.content_category,false));
            }

            // Each handler captures its own entry, so a tap opens the entry bound at that moment,
            // together with the current stat info.
            mImgRank1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ComiData.handleContentAction(getContext(), content1, mStatInfo);
                }
            });

            mImgRank2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ComiData.handleContentAction(getContext(), content2, mStatInfo);
                }
            });

            mImgRank3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ComiData.handleContentAction(getContext(), content3, mStatInfo);
                }
            });
        }

        /**
         * Scales the widths so one no.1 poster and two no.2 posters fill the screen width minus
         * the list margins and the no.1 padding, with height width/1.5. With a 1080 screen, margin
         * 20, padding 10 and widths 300 and 200: scale 1020/700, giving 437x291 and two posters of
         * 291x194. Nothing changes when the screen width is 0 or less.
         */
        protected void updateViewSize() {
            int screenWidth = DeviceInfo.getScreenWidth();

            if (screenWidth > 0) {
                int imageWidth1 = getComiActivity().getResources().getDimensionPixelSize(R.dimen.rank_header_img_no1_width);
                int imageWidth2_ori = getComiActivity().getResources().getDimensionPixelSize(R.dimen.rank_header_img_no2_width);
                int margin = getComiActivity().getResources().getDimensionPixelSize(R.dimen.recyclerview_margin);
                int paddeing = getComiActivity().getResources().getDimensionPixelSize(R.dimen.rank_no_1_margin);
                float scale = (float)(screenWidth-margin*2-paddeing*2)/(imageWidth1+imageWidth2_ori*2);
                imageWidth1 = (int)(imageWidth1*scale);

                ViewGroup.LayoutParams layoutParams = mImgRank1.getLayoutParams();
                layoutParams.width = imageWidth1;
                layoutParams.height = (int) (layoutParams.width / 1.5f);
                mImgRank1.setLayoutParams(layoutParams);

                int imageWidth2 = (int)(imageWidth2_ori*scale);
                int imageHeight2 = (int) (imageWidth2 / 1.5f);

                layoutParams = mImgRank2.getLayoutParams();
                layoutParams.width = imageWidth2;
                layoutParams.height = imageHeight2;
                mImgRank2.setLayoutParams(layoutParams);

                layoutParams = mImgRank3.getLayoutParams();
                layoutParams.width = imageWidth2;
                layoutParams.height = imageHeight2;
                mImgRank3.setLayoutParams(layoutParams);
            }
        }

    }

    /**
     * Large row with a full-width poster, rank badge, optional category chip and a score drawn in
     * two sizes; a tap on the content area opens the bound entry.
     */
    private class LargeComicHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RelativeLayout mLayout = null;
        private ComiImageView  mPoster = null;
        private TextView mTxtCategory = null;
        private TextView mTxtScore = null;
        private TextView mTxtTitle = null;
        private TextView mTxtIndex = null;
        private ImageView mImgIndex = null;
        private ComicContent mContent = null;

        public LargeComicHolder(View itemView) {
            super(itemView);

            mLayout = (RelativeLayout) itemView.findViewById(R.id.comic_item_content);
            mPoster = (ComiImageView) itemView.findViewById(R.id.comic_item_poster);
            mTxtCategory = (TextView) itemView.findViewById(R.id.comic_item_category);
            mTxtScore = (TextView) itemView.findViewById(R.id.comic_item_score);
            mTxtTitle = (TextView) itemView.findViewById(R.id.comic_item_title);
            mTxtIndex = (TextView) itemView.findViewById(R.id.comic_item_index_txt);
            mImgIndex = (ImageView) itemView.findViewById(R.id.comic_item_index_img);

            mLayout.setOnClickListener(this);
        }

        /**
         * Uses the list's measured width; before the list is measured that width is 0 and the
         * poster keeps its layout size.
         */
        public void updateViewSize() {
            if (mRecyclerView != null) {
                int screenWidth = mRecyclerView.getMeasuredWidth();

                if (screenWidth > 0) {
                    ViewGroup.LayoutParams layoutParams = mPoster.getLayoutParams();
                    layoutParams.width = screenWidth;
                    layoutParams.height = (int) (layoutParams.width * SCALE_SIZE);
                    mPoster.setLayoutParams(layoutParams);
                }
            }
        }

        public void updateComicContent(ComicContent content, int index) {
            mContent = content;

            mTxtTitle.setText(mContent != null ? mContent.content_title : null);

            String url = null;

            if (mContent != null) {
                // Prefers the large poster and falls back to the normal poster when the large one
                // is empty.
                if (!TextTool.isEmpty(mContent.content_poster_large)) {
                    url = mContent.content_poster_large;
                } else {
                    url = mContent.content_poster;
                }

                url = ImageUrlCalculator.makeSuitableWidthBaseImageUrl(url, 1, true);
            }

            mPoster.loadImage(url);

            List<CategoryInfo> categoryInfos = BaseData.getCategorys(mContent != null ? mContent.content_category : null);
            // The chip shows only when category display was requested and at least one category is
            // found; it takes the color and title of the first category.
            if (mNeedCategory && categoryInfos != null && categoryInfos.size() > 0) {
                mTxtCategory.setBackgroundResource(CategoryInfoColor.getColorResOfCategory(categoryInfos.get(0)));
                mTxtCategory.setText(categoryInfos.get(0).category_title);
                mTxtCategory.setVisibility(View.VISIBLE);
            } else {
                mTxtCategory.setVisibility(View.GONE);
            }

            switch (index) {
                case 1:
                    mImgIndex.setImageResource(R.drawable.rank_1);
                    mImgIndex.setVisibility(View.VISIBLE);
                    mTxtIndex.setVisibility(View.GONE);
                    break;
                case 2:
                    mImgIndex.setImageResource(R.drawable.rank_2);
                    mImgIndex.setVisibility(View.VISIBLE);
                    mTxtIndex.setVisibility(View.GONE);
                    break;
                case 3:
                    mImgIndex.setImageResource(R.drawable.rank_3);
                    mImgIndex.setVisibility(View.VISIBLE);
                    mTxtIndex.setVisibility(View.GONE);
                    break;
                default:
                    mTxtIndex.setText(String.valueOf(index));
                    mImgIndex.setVisibility(View.GONE);
                    mTxtIndex.setVisibility(View.VISIBLE);
                    break;
            }

            // The part before the decimal point is drawn at the 14 size and the rest at the 11
            // size; "8.5" gives a large "8" and a small ".5", while "9" has no point and is drawn
            // large.
            if (mContent != null && !TextTool.isEmpty(mContent.score)) {
                SpannableStringBuilder scoreSpannable = new SpannableStringBuilder(mContent.score);
                int spanIndex = mContent.score.length();

                if (mContent.score.contains(".")) {
                    spanIndex = mContent.score.indexOf(".");
                }

                try{
                    scoreSpannable.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.common_font_size_14)) , 0, spanIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    if (spanIndex < mContent.score.length()) {
                        scoreSpannable.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.common_font_size_11)), spanIndex, mContent.score.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    mTxtScore.setText(scoreSpannable);
                }catch(IndexOutOfBoundsException e){
                    mTxtScore.setText(mContent.score);
                    e.printStackTrace();
                }

                mTxtScore.setVisibility(View.VISIBLE);
            } else {
                mTxtScore.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Nothing happens when the row has no bound entry.
            if (mContent != null) {
                ComiData.handleContentAction(getContext(), mContent, mStatInfo);
            }
        }
    }

    private class UpdateTimeComicHolder extends AbstractComicItemHolder {

        private TextView mTxtPraiseCount = null;

        public UpdateTimeComicHolder(View itemView) {
            super(itemView);

            mTxtPraiseCount = (TextView) itemView.findViewById(R.id.comic_item_praise_count);
        }

        @Override
        public void updateComicContent(ComicContent content) {
            super.updateComicContent(content);

            if (mContent != null) {
                mTxtLine3.setText(mContent.content_desc_lite);
                mTxtPraiseCount.setText(ConvertTool.convertLargeNumber(mContent.content_praise_count));
            }
        }

        @Override
        protected void updateViewSize() {
            super.updateViewSize();
        }
    }

    /**
     * Draws the rank list's row dividers on top of the children, inset by gapMargin on each side.
     */
    private class RankItemDecoration extends RecyclerView.ItemDecoration {

        private Drawable mDivider;
        private Paint mBg;
        private int gapMargin;

        public RankItemDecoration(Context context){
            mDivider = context.getResources().getDrawable(R.drawable.category_grid_divider);
            mBg = new Paint();
            mBg.setColor(context.getResources().getColor(R.color.common_color_white));
            // The left and right inset of each divider, from ConvertTool.convertDP2PX(8).
            gapMargin = ConvertTool.convertDP2PX(8);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int childCount = parent.getChildCount();

            // 从第二项开始，在每项底部画1像素的分割线
            for (int i = 1; i < childCount; i++) {
                View child = parent.getChildAt(i);
                // The divider fills the last pixel row of each child, so it is drawn over the
                // child's bottom edge rather than in a gap between rows.
                int top = child.getBottom() - 1;
                int bottom = child.getBottom();
                int left = child.getLeft() + gapMargin;
                int right = child.getRight() - gapMargin;

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }

    /**
     * Always returns false, whatever the list's scroll position.
     */
    @Override
    public boolean isPositionTop() {
        return false;
    }

    /**
     * Always returns false, whatever the list's scroll position.
     */
    @Override
    public boolean isPostionBottom() {
        return false;
    }
}
