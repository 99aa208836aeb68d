/*
 * Shows the user's bookmarks (comic and anime) as a vertical list inside a bookcase parent
 * fragment, with a multi-select edit mode for bulk deletion. The list is filled from UserCache
 * when the fragment is shown, and reloaded whenever bookmark or user-cache events arrive on the
 * main thread. Each row is a hand-laid-out ItemView that reads the shared edit flag and the
 * animated offset mCurrentLeft during layout, so entering or leaving edit mode slides every
 * visible row sideways to reveal a check column. Selection is stored on each Bookmark's isChecked
 * flag. The parent BookCaseFragment is told about selection changes and drives select-all and
 * delete through handleExecute.
 */
package com.fentera.comi.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.activity.AnimeActivity;
import com.fentera.comi.data.image.ImageUrlCalculator;
import com.fentera.comi.data.model.Bookmark;
import com.fentera.comi.event.EventCenter;
import com.fentera.comi.reader.activity.CoolReaderActivity;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.toolbox.ThirdPartTool;
import com.fentera.comi.toolbox.TimeTool;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.user.event.BookmarkEvent;
import com.fentera.comi.user.event.FavorEvent;
import com.fentera.comi.user.event.UserCacheEvent;
import com.fentera.comi.user.task.UserDataTask;
import com.fentera.comi.view.LoadingView;
import com.fentera.comi.view.interfaces.IInnerListInterface;
import com.fentera.comi.viewholder.EmptyViewHolder;
import com.fentera.comi.viewholder.SimpleViewHolder;
import com.fentera.comi.widget.ComiImageView;
import com.fentera.comi.widget.dialog.HorizontalConfirmDialog;
import com.fentera.skin.manager.loader.SkinManager;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also serves the parent's list and edit callbacks through IInnerListInterface; the parent is
 * reached through mParentFragment.
 */
public class BookmarkFragment extends ComiFragmentBase implements IInnerListInterface {

    // R.layout.fragment_bookmark
    @BindView(R.id.bookmark_recyclerview)
    RecyclerView                mRecyclerView;
    @BindView(R.id.bookmark_loading)
    LoadingView mLoadingView;

    // <--- Other Defines ---

    private static final int    ITEM_TYPE_BOOKMARK          = 1;
    /**
     * View types for BookmarkAdapter: the footer shown after a non-empty list.
     */
    private static final int    ITEM_TYPE_END               = 2;
    /**
     * Used as the only row when the list is empty.
     */
    private static final int    ITEM_TYPE_EMPTY             = 3;

    /**
     * Poster width as a share of the row width, e.g. a 1080 px row gives a 324 px poster unless
     * the default dimension is larger.
     */
    private static final float  SCALE_POSTER_W_OF_SCREEN    = 0.3f;
    /**
     * Width-to-height ratio of the poster: a 324 px wide poster becomes 324 / 1.5 = 216 px tall.
     */
    private static final float SCALE_POSTER_W_OF_H          = 1.5f;

    // Other Defines --->

    private BookCaseFragment mParentFragment = null;

    /**
     * Created in createView, so a null adapter means the view does not exist yet; the event
     * handlers and onNeedShow check it before touching the list.
     */
    private BookmarkAdapter mAdapter = null;
    /**
     * Backing list for the adapter; it is cleared and refilled in place, never replaced, so the
     * adapter always sees the same instance.
     */
    private final List<Bookmark> mBookmarks = new ArrayList<Bookmark>();

    /**
     * Cached height for the empty placeholder, worked out on first bind from the RecyclerView's
     * measured size.
     */
    private int                 mEmptyViewHeight    = 0;
    /**
     * Cached width of the check column in pixels (62 dp converted), filled lazily by
     * getCheckAreaWidth.
     */
    private int                 mCheckAreaLeft      = 0;
    /**
     * Current horizontal shift of row content, animated between 0 and the check column width;
     * ItemView.onLayout reads it.
     */
    private int                 mCurrentLeft        = 0;

    /**
     * A parent that is not a BookCaseFragment leaves mParentFragment null, and every call that
     * would tell the parent about edit mode or selection is then skipped.
     */
    public static BookmarkFragment newInstance(ComiFragmentBase fragment) {
        BookmarkFragment ret = new BookmarkFragment();
        if (fragment instanceof BookCaseFragment) {
            ret.mParentFragment = (BookCaseFragment)fragment;
        }
        return ret;
    }

    // --> Override Functions

    /*
     * ComiFragmentBase创建View的函数
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Starts in the loading state; the list only becomes visible when onNeedShow calls
        // showContent.
        View ret = inflater.inflate(R.layout.fragment_bookmark, container, false);
        ButterKnife.bind(this,ret);
        showLoading();

        LinearLayoutManager lm = new LinearLayoutManager(getComiActivity());
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        
        mRecyclerView.setLayoutManager(lm);

        mAdapter = new BookmarkAdapter();
        mRecyclerView.setAdapter(mAdapter);

        return ret;
    }

    /**
     * Registers for events from creation onward; onDestroy and onNeedFree(2) unregister.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventCenter.register(this);
    }

    /*
     * ComiFragmentBase Destroy下游事件
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        EventCenter.unregister(this);
    }

    // <--- Implement Function (From [List-Interface] in IInnerListInterface)

    @Override
    public void scrollToTop() {
        // The RecyclerView is bound in createView, so before that this does nothing.
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
        }
    }

    @Override
    public boolean isPositionTop() {
        return false;
    }

    @Override
    public boolean isPostionBottom() {
        return false;
    }

    // Implement Function (From [List-Interface] in IInnerListInterface) --- >

    // <--- Implement Function (From [Edit-Interface] in IInnerListInterface)

    @Override
    public void enterEditMode() {
        // Sets the flag before starting the animation so each row's next layout already shows its
        // check view while the content slides from offset 0 to the full column width over 300 ms.
        if (!isEditMode) {
            ValueAnimator vAnimator = ValueAnimator.ofInt(0, getCheckAreaWidth()).
                    setDuration(300);
            vAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame stores the offset and asks the visible rows to lay out again;
                    // onLayout then moves the poster and info by mCurrentLeft.
                    mCurrentLeft = (int)animation.getAnimatedValue();
                    for (int i=0; i < mRecyclerView.getChildCount(); i++) {
                        mRecyclerView.getChildAt(i).requestLayout();
                    }
                }
            });

            isEditMode = true;

            vAnimator.start();
        }
    }

    /**
     * Clears every selection before the flag is lowered, because unSelectAllItem only acts while
     * edit mode is on.
     */
    @Override
    public void exitEditMode() {
        if (isEditMode) {
            unSelectAllItem();

            // Slides content back from the column width to 0; the check view stays visible during
            // the slide because isEditMode is only cleared when the animation ends or is
            // cancelled.
            ValueAnimator vAnimator = ValueAnimator.ofInt(getCheckAreaWidth(), 0).
                    setDuration(300);
            vAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mCurrentLeft = (int)animation.getAnimatedValue();
                    for (int i=0; i < mRecyclerView.getChildCount(); i++) {
                        mRecyclerView.getChildAt(i).requestLayout();
                    }
                }
            });

            vAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isEditMode = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    isEditMode = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            vAnimator.start();
        }
    }

    // Implement Function (From [Edit-Interface] in IInnerListInterface) --- >

    // Override Functions ---<

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(BookmarkEvent event) {
        // Any of the four bookmark change types reloads the whole list from UserCache and rebinds
        // all rows; other operation types are ignored.
        if (event != null) {
            switch (event.mBookmarkOperateType) {
                case UserDataTask.BOOKMARK_SINGLE:
                case UserDataTask.DEL_BOOKMARK_SINGLE:
                case UserDataTask.CLEAR_BOOKMARK:
                case UserDataTask.DEL_BOOKMARK_MULTI:
                    if (mAdapter != null) {
                        mBookmarks.clear();
                        mBookmarks.addAll(UserCache.loadAllBookmark(false));
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    /**
     * Favor changes only rebind rows, because each row reads its favor state from UserCache during
     * updateBookmark and the bookmark list itself is unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(FavorEvent event) {
        if (event != null) {
            switch (event.mFavorOperateType) {
                case UserDataTask.FAVOR_SINGLE:
                case UserDataTask.UNFAVOR_SINGLE:
                case UserDataTask.FAVOR_BY_LIST:
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(UserCacheEvent event) {
        // A cache refresh or content or episode info update reloads the bookmarks so titles,
        // posters and pay state reflect the new cache.
        if (event != null) {
            switch (event.mEventType) {
                case UserCacheEvent.USER_CACHE_REFRESH:
                case UserCacheEvent.USER_CACHE_EVENT_CONTENT_INFO_UPDATE:
                case UserCacheEvent.USER_CACHE_EVENT_EPISODE_INFO_UPDATE:
                    if (mAdapter != null) {
                        mBookmarks.clear();
                        mBookmarks.addAll(UserCache.loadAllBookmark(false));
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    /**
     * A showType of 1 keeps the current list and only reveals it; any other type reloads from
     * UserCache with true, unlike the event handlers, which pass false.
     */
    @Override
    protected void onNeedShow(int showType) {
        super.onNeedShow(showType);

        EventCenter.register(this);

        if (mAdapter != null) {
            if (showType != 1) {
                mBookmarks.clear();
                mBookmarks.addAll(UserCache.loadAllBookmark(true));
                mAdapter.notifyDataSetChanged();
            }

            showContent();
        }
    }

    /**
     * Only free type 2 stops event delivery; other types leave the subscription in place.
     */
    @Override
    protected void onNeedFree(int freeType) {
        super.onNeedFree(freeType);

        if (freeType == 2) {
            EventCenter.unregister(this);
        }
    }

    /**
     * Hides the loading indicator and reveals the list.
     */
    private void showContent() {
        mLoadingView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * The list is made INVISIBLE rather than GONE, so it keeps its place in the layout while
     * hidden.
     */
    private void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.INVISIBLE);
    }

    // <--- Inner Class

    private class BookmarkHolder extends RecyclerView.ViewHolder {
        /**
         * Stays null when the holder wraps some other view, and updateBookmark then does nothing.
         */
        private ItemView mItemView = null;

        public BookmarkHolder(View itemView) {
            super(itemView);
            if (itemView instanceof ItemView) {
                mItemView = (ItemView)itemView;
            }
        }

        public void updateBookmark(Bookmark bookmark) {
            if (mItemView != null) {
                mItemView.updateBookmark(bookmark);
            }
        }
    }

    /**
     * Item count is the bookmark count plus one: with 3 bookmarks, positions 0 to 2 are bookmark
     * rows and position 3 is the end footer; with none, the single position 0 is the empty
     * placeholder.
     */
    private class BookmarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Builds a row view in code for bookmarks and inflates layouts for the footer and the
         * empty placeholder.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder ret = null;
            switch (viewType) {
                case ITEM_TYPE_BOOKMARK:
                    ret = new BookmarkHolder(new ItemView(parent.getContext()));
                    break;
                case ITEM_TYPE_END: {
                    View view = LayoutInflater.from(parent.getContext()).
                            inflate(R.layout.list_end_view, parent, false);
                    ret = new SimpleViewHolder(view);
                    break;
                }
                case ITEM_TYPE_EMPTY: {
                    View view = LayoutInflater.from(parent.getContext()).
                            inflate(R.layout.empty_view, parent, false);
                    ret = new EmptyViewHolder(view);
                    break;
                }
            }
            return ret;
        }

        /**
         * A position outside mBookmarks binds a null bookmark, which makes the ItemView hide its
         * labels instead of failing.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            switch (type) {
                case ITEM_TYPE_BOOKMARK: {
                    if (holder instanceof BookmarkHolder) {
                        Bookmark bookmark = null;
                        if (position >= 0 && position < mBookmarks.size()) {
                            bookmark = mBookmarks.get(position);
                        }
                        BookmarkHolder bookmarkHolder = (BookmarkHolder)holder;
                        bookmarkHolder.updateBookmark(bookmark);
                    }
                    break;
                }
                case ITEM_TYPE_EMPTY:
                    if (holder instanceof EmptyViewHolder) {
                        EmptyViewHolder viewHolder = (EmptyViewHolder)holder;
                        viewHolder.setText(R.string.empty_bookmark_line_1, R.string.empty_bookmark_line_2);
                        viewHolder.setImage(R.drawable.empty_view_face_normal);
                        // The placeholder height is computed once, from the RecyclerView's
                        // measured height minus its top and bottom padding, so the empty state
                        // fills the visible area; if the list is not measured yet the value stays
                        // 0 and is tried again on the next bind.
                        if (mEmptyViewHeight <= 0) {
                            if (mRecyclerView != null) {
                                mEmptyViewHeight = mRecyclerView.getMeasuredHeight() -
                                        mRecyclerView.getPaddingBottom() -
                                        mRecyclerView.getPaddingTop();
                            }
                        }
                        if (mEmptyViewHeight > 0) {
                            viewHolder.updateViewHeight(mEmptyViewHeight);
                        }
                    }
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return mBookmarks.size() + 1;
        }

        /**
         * Checks list size first, so an empty list always yields the placeholder type whatever the
         * position.
         */
        @Override
        public int getItemViewType(int position) {
            int ret = ITEM_TYPE_BOOKMARK;
            if (mBookmarks.size() > 0) {
                if (position >= 0 && position < mBookmarks.size()) {
                    ret = ITEM_TYPE_BOOKMARK;
                } else {
                    ret = ITEM_TYPE_END;
                }
            } else {
                ret = ITEM_TYPE_EMPTY;
            }
            return ret;
        }
    }

    /**
     * A row laid out by hand. From left to right it has an optional check column, a poster and an
     * info panel, drawn over a background view that starts mInterval below the top. Its child
     * views are created on the first updateBookmark and reused when the row is recycled.
     */
    private class ItemView extends ViewGroup implements View.OnClickListener, View.OnLongClickListener {

        /**
         * Holds the check icon; shown only in edit mode and laid out over the leftmost
         * getCheckAreaWidth pixels.
         */
        private View                mViewCheck                  = null;
        private View                mViewBackground             = null;
        private View                mViewLeft                   = null;
        private View                mViewRight                  = null;
        private ComiImageView       mImgPoster                  = null;
        private ImageView           mImgPlay                    = null;
        private ImageView           mImgVipIcon                 = null;
        private ImageView           mImgPayIcon                 = null;
        private Button              mBtnFavor                   = null;
        private TextView            mTxtTitleComic              = null;
        private TextView            mTxttitleEpisode            = null;
        private ImageView           mImgCheck                   = null;

        /**
         * The bookmark currently bound; changeCheckState writes through to its isChecked flag.
         */
        private Bookmark            mBookmark                   = null;

        /**
         * Last width seen in onMeasure; poster size is recomputed only when it changes.
         */
        private int                 mRootWidth                  = 0;
        private int                 mInnerPadding               = 0;
        private int                 mInterval                   = 0;
        private int                 mPosterWidth                = 0;
        private int                 mPosterHeight               = 0;
        /**
         * Lower bound for the poster width, loaded from resources in checkBase.
         */
        private int                 mDefaultWidth               = 0;
        /**
         * Mirrors mBookmark.isChecked so a click can toggle it.
         */
        private boolean             isChecked                   = false;

        public ItemView(Context context) {
            super(context);
            initView();
        }

        public ItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initView();
        }

        /**
         * The row itself is the click and long-click target; the favor button shares the same
         * click listener.
         */
        private void initView() {
            setOnClickListener(this);
            setOnLongClickListener(this);
        }

        /**
         * Loads the spacing dimensions lazily, because resources are read here rather than in the
         * constructor; if either interval or padding is still 0 or less, all three are read again.
         */
        private void checkBase() {
            if ((mInterval <= 0 || mInnerPadding <= 0) && getResources() != null) {
                mInnerPadding   = getResources().getDimensionPixelSize(R.dimen.content_item_inner_padding);
                mInterval       = getResources().getDimensionPixelSize(R.dimen.content_item_interval);
                mDefaultWidth   = getResources().getDimensionPixelSize(R.dimen.content_item_poster_width);
            }
        }

        /**
         * A recycled row can be reattached after selection changed while it was off screen, so the
         * check icon is refreshed from the bookmark's stored flag.
         */
        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();

            if (mBookmark != null) {
                changeCheckState(mBookmark.isChecked);
            }
        }

        /**
         * Row height is fixed by the poster: poster height plus the top interval plus inner
         * padding above and below. With a 216 px poster, a 10 px interval and 8 px padding, the
         * row is 216 + 10 + 16 = 242 px tall.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            checkBase();

            int wSize = MeasureSpec.getSize(widthMeasureSpec);
            if (wSize != mRootWidth) {
                mRootWidth      = wSize;
                // e.g. a 1080 px row gives 324 px, raised to mDefaultWidth if that is larger; the
                // height then follows the 1.5 ratio.
                mPosterWidth    = (int)(mRootWidth * SCALE_POSTER_W_OF_SCREEN);

                if (mPosterWidth < mDefaultWidth) {
                    mPosterWidth = mDefaultWidth;
                }

                mPosterHeight = (int)(mPosterWidth / SCALE_POSTER_W_OF_H);
            }

            if (mViewBackground != null) {
                int width   = widthMeasureSpec;
                int height  = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - mInterval,
                        MeasureSpec.EXACTLY);
                mViewBackground.measure(width, height);
            }

            // Children are measured only once a poster size exists; until then only the background
            // and the row itself get measured.
            if (mPosterWidth > 0 && mPosterHeight > 0) {
                // CHECK
                if (mViewCheck != null) {
                    // The check column is as tall as the poster plus its two paddings, matching
                    // the card area below the interval.
                    int width   = MeasureSpec.makeMeasureSpec(getCheckAreaWidth(), MeasureSpec.EXACTLY);
                    int height  = MeasureSpec.makeMeasureSpec(mPosterHeight + mInnerPadding * 2, MeasureSpec.EXACTLY);
                    mViewCheck.measure(width, height);
                }

                // POSTER
                if (mViewLeft != null) {
                    int width   = MeasureSpec.makeMeasureSpec(mPosterWidth, MeasureSpec.EXACTLY);
                    int height  = MeasureSpec.makeMeasureSpec(mPosterHeight, MeasureSpec.EXACTLY);
                    mViewLeft.measure(width, height);
                }

                // INFO
                if (mViewRight != null) {
                    // The info panel gets the width left after the poster and the two outer
                    // paddings, e.g. 1080 − 16 − 324 = 740 px with 8 px padding.
                    int width   = MeasureSpec.makeMeasureSpec(mRootWidth - mInnerPadding * 2 - mPosterWidth,
                            MeasureSpec.EXACTLY);
                    int height  = MeasureSpec.makeMeasureSpec(mPosterHeight, MeasureSpec.EXACTLY);
                    mViewRight.measure(width, height);
                }
            }
            // Forces an exact height so rows never size to their content.
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(mPosterHeight + mInterval + mInnerPadding * 2,
                            MeasureSpec.EXACTLY));
        }

        /**
         * Every horizontal position is shifted by the animated mCurrentLeft while edit mode is on,
         * and by 0 otherwise.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            checkBase();

            // The background fills the row below the top interval, leaving a gap between
            // consecutive cards.
            if (mViewBackground != null) {
                mViewBackground.layout(0, mInterval,
                        getMeasuredWidth(),
                        getMeasuredHeight());
            }

            int offset = 0;
            if (mViewCheck != null) {
                // The check view keeps its full width, while the content starts at mCurrentLeft,
                // so during the enter animation the content slides away and uncovers the column.
                if (isEditMode) {
                    mViewCheck.setVisibility(View.VISIBLE);
                    mViewCheck.layout(0, mInterval,
                            getCheckAreaWidth(),
                            getMeasuredHeight());
                    offset = mCurrentLeft;
                } else {
                    mViewCheck.setVisibility(View.GONE);
                }
            }

            if (mPosterWidth > 0 && mPosterHeight > 0) {
                if (mViewLeft != null) {
                    mViewLeft.layout(mInnerPadding + offset, mInterval + mInnerPadding,
                            mInnerPadding + offset + mPosterWidth,
                            mInterval + mPosterHeight + mInnerPadding);
                }

                if (mViewRight != null) {
                    // The info panel's right edge is fixed at the row width minus padding, so
                    // shifting its left edge narrows it rather than pushing it off screen.
                    mViewRight.layout(mInnerPadding + mPosterWidth + offset, mInterval + mInnerPadding,
                            mRootWidth - mInnerPadding,
                            mInterval + mPosterHeight + mInnerPadding);
                }
            }
        }

        /**
         * The drawable comes from SkinManager, so the row follows the current skin; the setter
         * depends on the API level because setBackground exists only from Jelly Bean.
         */
        private void updateBackground() {
            if (mViewBackground != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mViewBackground.setBackground(SkinManager.getInstance().
                            getDrawable(R.drawable.selector_common_background_white));
                } else {
                    mViewBackground.setBackgroundDrawable(SkinManager.getInstance().
                            getDrawable(R.drawable.selector_common_background_white));
                }
            }
        }

        /**
         * Requires a bound non-null bookmark and the check icon created by updateBookmark. The
         * flag is stored on the Bookmark itself so the selection survives row recycling and is
         * counted by the fragment's select-all and delete logic.
         */
        private void changeCheckState(boolean isCheck) {
            isChecked = isCheck;
            mBookmark.isChecked = isChecked;
            mImgCheck.setSelected(isChecked);
        }

        /**
         * Builds the child views on first use and then fills them from the bookmark. Adding the
         * background first keeps it drawn beneath the later children.
         */
        public void updateBookmark(Bookmark bookmark) {
            if (mViewBackground == null) {
                mViewBackground = new View(getContext());
                addView(mViewBackground);
            }

            updateBackground();

            if (mViewCheck == null) {
                mViewCheck = LayoutInflater.from(getContext()).inflate(R.layout.content_item_check, null);
                mImgCheck = ButterKnife.findById(mViewCheck, R.id.content_item_check_icon);
                addView(mViewCheck);
            }

            if (mViewLeft == null) {
                mViewLeft = LayoutInflater.from(getContext()).inflate(R.layout.content_item_poster, null);
                mImgPoster = ButterKnife.findById(mViewLeft, R.id.content_item_poster_img_poster);
                mImgPlay = ButterKnife.findById(mViewLeft, R.id.content_item_poster_img_play);
                addView(mViewLeft);
            }

            if (mViewRight == null) {
                mViewRight = LayoutInflater.from(getContext()).inflate(R.layout.content_item_bookmark_info, null);
                mImgPayIcon = ButterKnife.findById(mViewRight, R.id.bookmark_ep_pay_logo);
                mImgVipIcon = ButterKnife.findById(mViewRight, R.id.bookmark_ep_vip_logo);
                mBtnFavor = ButterKnife.findById(mViewRight, R.id.bookmark_item_btn_favor);
                mTxtTitleComic = ButterKnife.findById(mViewRight, R.id.bookmark_comic_title);
                mTxttitleEpisode = ButterKnife.findById(mViewRight, R.id.bookmark_ep_title);

                mBtnFavor.setOnClickListener(this);
                addView(mViewRight);
            }

            // A null bookmark hides the labels and icons and disables the favor button, leaving an
            // inert row.
            mBookmark = bookmark;
            if (mBookmark != null) {
                changeCheckState(mBookmark.isChecked);

                // 设置其他信息（图、标题、VIP标签等等）
                String  titleT = null;      // 话信息
                String imgT = null;         // 图

                boolean isFavor = false;

                // A mark type of 2 is handled as anime: its favor state comes from the anime set,
                // the play badge is shown and the episode line includes the formatted mark
                // position. Any other value is handled as comic.
                if (mBookmark.mMarkFor != 2) {
                    isFavor = UserCache.isFavorComic(mBookmark.mID);
                    mImgPlay.setVisibility(View.GONE);
                    if (!TextTool.isEmpty(mBookmark.mEPTitle)) {
                        titleT = String.format(getString(R.string.bookmark_mark_pos_info_comic), mBookmark.mEPTitle);
                        mTxttitleEpisode.setText(titleT);
                        mTxttitleEpisode.setVisibility(View.VISIBLE);
                    } else {
                        mTxttitleEpisode.setVisibility(View.GONE);
                    }


                } else {
                    isFavor = UserCache.isFavorAnime(mBookmark.mID);
                    mImgPlay.setVisibility(View.VISIBLE);
                    if (!TextTool.isEmpty(mBookmark.mEPTitle)) {
                        titleT = String.format(getString(R.string.bookmark_mark_pos_info_anime),
                                mBookmark.mEPTitle,
                                TimeTool.formatTime(mBookmark.mMarkPos));
                        mTxttitleEpisode.setText(titleT);
                        mTxttitleEpisode.setVisibility(View.VISIBLE);
                    } else {
                        mTxttitleEpisode.setVisibility(View.GONE);
                    }

                }

                // The episode poster is used unless the bookmark asks for the base poster or the
                // episode URL is empty; either way the URL is passed through ImageUrlCalculator
                // before loading.
                if (!mBookmark.mUseBasePoster &&
                        !TextTool.isEmpty(mBookmark.mEpisodePosterURL)) {
                    imgT = mBookmark.mEpisodePosterURL;
                } else {
                    imgT = mBookmark.mPosterURL;
                }
                imgT = ImageUrlCalculator.makeSuitableWidthBaseImageUrl(imgT, 3, true);
                mImgPoster.loadImage(imgT);

                // 标题
                mTxtTitleComic.setText(mBookmark.mTitle);
                // 收藏标签
                if (isFavor) {
                    // An already favored item shows the cancel label but is disabled and loses its
                    // listener, so it cannot be tapped from this list.
                    mBtnFavor.setText(R.string.read_btn_favor_cancel);
                    mBtnFavor.setEnabled(false);
                    mBtnFavor.setOnClickListener(null);
                } else {
                    mBtnFavor.setText(R.string.read_btn_favor);
                    mBtnFavor.setEnabled(true);
                    mBtnFavor.setOnClickListener(this);
                }


                // VIP标签
                if (mBookmark.mVipInfo != null && mBookmark.mVipInfo.vip_type != 0) {
                    // The VIP badge is shown only when VIP info exists and its type is non-zero.
                    mImgVipIcon.setVisibility(View.VISIBLE);
                } else {
                    mImgVipIcon.setVisibility(View.GONE);
                }
                // 付费标签
                if (mBookmark.mProductInfo != null) {
                    // A paid_state of 1 swaps in the paid icon; any product info shows one of the
                    // two pay icons, and no product info hides it.
                    if (mBookmark.mProductInfo.paid_state == 1) {
                        mImgPayIcon.setImageResource(R.drawable.episode_item_paid_logo);
                    } else {
                        mImgPayIcon.setImageResource(R.drawable.episode_item_pay_logo);
                    }
                    mImgPayIcon.setVisibility(View.VISIBLE);
                } else {
                    mImgPayIcon.setVisibility(View.GONE);
                }

            } else {
                mImgPlay.setVisibility(View.GONE);
                mImgPayIcon.setVisibility(View.GONE);
                mImgVipIcon.setVisibility(View.GONE);
                mBtnFavor.setEnabled(false);
                mBtnFavor.setOnClickListener(null);
                mTxttitleEpisode.setVisibility(View.GONE);
                mTxtTitleComic.setVisibility(View.GONE);
            }
        }

        /**
         * In edit mode any tap, including one on the favor button, only toggles this row's
         * selection and updates the parent's bottom buttons.
         */
        @Override
        public void onClick(View v) {
            if (mBookmark != null) {
                if (isEditMode) {
                    changeCheckState(!isChecked);
                    updateBookcaseBottomButtonState();
                } else {
                    // Type 1 is sent for comics and 2 for anime, following the same mMarkFor rule
                    // used when binding.
                    if (v.getId() == R.id.bookmark_item_btn_favor) {
                        if (mBookmark.mMarkFor != 2) {
                            UserDataTask.favor(1, mBookmark.mID, mBookmark.mEpisodeID, "bookmark_page", null);
                        } else {
                            UserDataTask.favor(2, mBookmark.mID, mBookmark.mEpisodeID, "bookmark_page", null);
                        }
                    } else {
                        // 跳转
                        if (TextTool.isValidHttpUrl(mBookmark.mRefUrl)) {
                            // A valid HTTP reference URL opens in a browser instead of the in-app
                            // page, and the bookmark is recorded again with position 0.
                            ThirdPartTool.openBrowser(getContext(), mBookmark.mRefUrl);

                            if (mBookmark.mMarkFor != 2) {
                                UserDataTask.bookmark(1, mBookmark.mID, mBookmark.mEpisodeID, 0);
                            } else {
                                UserDataTask.bookmark(2, mBookmark.mID, mBookmark.mEpisodeID, 0);
                            }
                        } else {

                            // Otherwise a comic opens in the reader at the bookmarked episode and
                            // an anime opens its page with -1 as the second parameter.
                            if (mBookmark.mMarkFor != 2) {
                                startActivity(new ComiIntent.Builder(getComiActivity(), CoolReaderActivity.class).
                                        putReaderPageParams(mBookmark.mID, mBookmark.mEpisodeID, null, null, "other", 0L).
                                        putStatInfo("bookmark", "\u6d4f\u89c8\u8bb0\u5f55").build());
                            } else {
                                startActivity(new ComiIntent.Builder(getComiActivity(), AnimeActivity.class).
                                        putAnimePageParams(mBookmark.mID, -1L).
                                        putStatInfo("bookmark", "\u6d4f\u89c8\u8bb0\u5f55").build());
                            }
                        }
                    }
                }
            }
        }

        /**
         * A long press outside edit mode switches both this list and its parent into edit mode and
         * pre-selects the pressed row; returning true consumes the gesture so no click follows.
         */
        @Override
        public boolean onLongClick(View v) {
            if (!isEditMode) {
                enterEditMode();
                if (mParentFragment != null) {
                    mParentFragment.enterEditMode();
                }

                changeCheckState(true);
                updateBookcaseBottomButtonState();
                return true;
            }
            return false;
        }
    }

    // Inner Class --- >

    @Override
    protected void handleExecute(int code) {
        // Commands come from the parent bookcase. SELECT toggles between all selected and none
        // selected; with an empty list, isSelectAllItem returns true, so SELECT clears the (empty)
        // selection.
        switch (code) {
            case BookCaseFragment.BOOKCASE_EXECUTE_TYPE_SELECT:

                if (isSelectAllItem()) {
                    unSelectAllItem();
                } else {
                    selectAllItem();
                }

                updateBookcaseBottomButtonState();

                break;
            case BookCaseFragment.BOOKCASE_EXECUTE_TYPE_DELETE:

                // DELETE asks for confirmation first; cancelling only closes the dialog and keeps
                // edit mode and the current selection.
                final HorizontalConfirmDialog dialog = new HorizontalConfirmDialog(getComiActivity());
                dialog.setTitle(R.string.bookmark_delete_title);
                dialog.setLeftBtnTitle(R.string.cancel);
                dialog.setRightBtnTitle(R.string.confirm);
                dialog.setContent(R.string.bookmark_delete_content);
                dialog.setListener(new HorizontalConfirmDialog.HorizontalConfirmDialogListener() {
                    @Override
                    public void onLeftBtnClick() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightBtnClick() {
                        // The checked bookmarks are collected from the model flags rather than
                        // from the visible rows, so selected items that are off screen are
                        // included too.
                        List<Bookmark> deleteBookmarks = new ArrayList<>();

                        for (Bookmark item : mBookmarks) {
                            if (item.isChecked) {
                                deleteBookmarks.add(item);
                            }
                        }
                        // mBookmarks is not changed here; the list is reloaded when a bookmark
                        // event of a handled type arrives.
                        UserDataTask.deleteBookmarks(deleteBookmarks);
                        if (mParentFragment != null) {
                            mParentFragment.exitEditMode();
                        }

                        // The parent leaves edit mode first, then this list animates out and
                        // clears every selection.
                        exitEditMode();
                        dialog.dismiss();
                    }
                });

                dialog.show();
                break;
        }
    }

    /**
     * Converts 62 dp to pixels once and caches the result; the cache is retried while the
     * conversion yields 0.
     */
    private int getCheckAreaWidth() {
        if (mCheckAreaLeft == 0) {
            mCheckAreaLeft = ConvertTool.convertDP2PX(62.0f);
        }
        return mCheckAreaLeft;
    }

    /**
     * Reports two flags to the parent: whether every bookmark is checked and whether any is. For 3
     * bookmarks with 1 checked it reports false and true; for an empty list, true and false.
     * Outside edit mode or without a parent it does nothing.
     */
    private void updateBookcaseBottomButtonState() {
        if (isEditMode && mParentFragment != null) {
            boolean isSelectAll = true;
            boolean hasSelect = false;

            for (Bookmark item : mBookmarks) {
                if (item.isChecked) {
                    hasSelect = true;
                } else {
                    isSelectAll = false;
                }
            }

            mParentFragment.updateBottomButtonState(isSelectAll, hasSelect);
        }
    }

    /**
     * Returns true for an empty list because no unchecked item is found.
     */
    private boolean isSelectAllItem() {
        for (Bookmark item : mBookmarks) {
            if (!item.isChecked) {
                return false;
            }
        }

        return true;
    }

    /**
     * Sets the model flags for every bookmark but updates only the rows currently attached; other
     * rows pick up the flag when bound or reattached.
     */
    private void selectAllItem() {
        if (isEditMode) {
            for (Bookmark item : mBookmarks) {
                item.isChecked = true;
            }

            for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                if (mRecyclerView.getChildAt(i) instanceof ItemView) {
                    ItemView iView = (ItemView)mRecyclerView.getChildAt(i);
                    iView.changeCheckState(true);
                }
            }
        }
    }

    /**
     * Does nothing outside edit mode, which is why exitEditMode calls it before the flag is
     * cleared.
     */
    private void unSelectAllItem() {
        if (isEditMode) {
            for (Bookmark item : mBookmarks) {
                item.isChecked = false;
            }

            for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                if (mRecyclerView.getChildAt(i) instanceof ItemView) {
                    ItemView iView = (ItemView)mRecyclerView.getChildAt(i);
                    iView.changeCheckState(false);
                }
            }
        }
    }
}
