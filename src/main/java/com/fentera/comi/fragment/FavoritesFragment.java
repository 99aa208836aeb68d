/*
 * Shows the user's favorited comics and anime as a vertical list of poster rows. The list ends
 * with one end row, or shows a single empty-state row when there are no favorites. Favorites are
 * copied from UserCache into mFavorList whenever the fragment is shown or an EventCenter favor or
 * user-cache event arrives, and FavoritesAdapter binds each entry to a hand-laid-out ItemView.
 * Bookmark events only rebind, because each row queries its bookmark while binding to build its
 * unread and read-episode text. A long press or the parent BookCaseFragment turns on edit mode,
 * which animates a check column into the visible rows; select-all and delete then work on the
 * isChecked flags kept in the Favorites objects themselves.
 */
package com.fentera.comi.fragment;

import android.content.Context;
import android.content.DialogInterface;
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
import com.fentera.comi.activity.ComicDetailsActivity;
import com.fentera.comi.data.image.ImageUrlCalculator;
import com.fentera.comi.data.model.Bookmark;
import com.fentera.comi.data.model.Favorites;
import com.fentera.comi.event.EventCenter;
import com.fentera.comi.reader.activity.CoolReaderActivity;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.toolbox.ThirdPartTool;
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
import com.fentera.comi.widget.dialog.LabelGuideDialog;
import com.fentera.skin.manager.loader.SkinManager;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The parent fragment drives this list through handleExecute, enterEditMode and exitEditMode,
 * while every ItemView reads the shared isEditMode and mCurrentLeft while laying itself out.
 */
public class FavoritesFragment extends ComiFragmentBase implements IInnerListInterface {
    /**
     * Poster height is the poster width divided by this value, so a 324 px wide poster is 216 px
     * tall.
     */
    private static final float SCALE_POSTER_W_OF_H = 1.5F;
    /**
     * Share of the row width given to the poster before the minimum from content_item_poster_width
     * is applied.
     */
    private static final float SCALE_POSTER_W_OF_SCREEN = 0.30F;
    /**
     * View types returned by getItemViewType; END and EMPTY never appear together, because EMPTY
     * is used only when the list holds no favorites.
     */
    private static final int ITEM_TYPE_FAVORITES   = 1;
    private static final int ITEM_TYPE_END         = 2;
    private static final int ITEM_TYPE_EMPTY       = 3;

    @BindView(R.id.favorites_recyclerview)
    RecyclerView mRecyclerView;

    @BindView(R.id.favorites_loading)
    LoadingView mLoadingView;

    /**
     * Handles the empty row's button. It keeps one LabelGuideDialog at a time and clears the
     * reference on dismiss, so the next click builds a fresh dialog. Showing the dialog sets
     * mNeedRefreshFavoriteList, so the next FavorEvent reloads favorites with the refresh flag on.
     */
    private EmptyViewHolder.AbstractEmptyViewListener mEmptyViewLis = new EmptyViewHolder.AbstractEmptyViewListener() {
        @Override
        public void onButtonClick(String btnCode) {
            if (mLabelDialog == null) {
                mLabelDialog = new LabelGuideDialog(getComiActivity(), "bookcase_fav");
                mLabelDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mLabelDialog = null;
                    }
                });
            }
            if (!mLabelDialog.isShowing()) {
                mLabelDialog.show();
                mNeedRefreshFavoriteList = true;
            }
        }
    };

    /**
     * Null unless newInstance received a BookCaseFragment; every use is guarded, so bottom-button
     * updates and parent edit-mode calls are simply skipped without one.
     */
    private BookCaseFragment mParentFragment = null;

    private FavoritesAdapter mAdapter = null;

    /**
     * Height given to the empty-state row, computed on bind from the RecyclerView; it stays 0
     * until the RecyclerView has a measured height.
     */
    private int mEmptyViewHeight = 0;
    /**
     * Backing list for the adapter; it is final, so the adapter always reads the same instance,
     * and every reload clears and refills it before notifyDataSetChanged.
     */
    private final List<Favorites> mFavorList = new ArrayList<Favorites>();

    private LabelGuideDialog mLabelDialog = null;
    /**
     * Set when the label guide dialog is shown and used up by the next FavorEvent, which passes it
     * to UserCache.loadAllFavorites and then resets it.
     */
    private boolean mNeedRefreshFavoriteList = false;

    /**
     * Only a BookCaseFragment parent is kept; any other parent leaves mParentFragment null.
     */
    public static FavoritesFragment newInstance(ComiFragmentBase parentFragment) {
        FavoritesFragment fragment = new FavoritesFragment();
        if (parentFragment instanceof BookCaseFragment) {
            fragment.mParentFragment = (BookCaseFragment)parentFragment;
        }
        return fragment;
    }

    /**
     * The list stays hidden behind the loading view until onNeedShow calls showContent.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favorites, container, false);
        ButterKnife.bind(this, rootView);

        showLoading();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getComiActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        mAdapter = new FavoritesAdapter();
        mRecyclerView.setAdapter(mAdapter);

        return rootView;
    }

    /**
     * Registers for the BookmarkEvent, FavorEvent and UserCacheEvent handlers below; onNeedShow
     * and onNeedFree also register and unregister as visibility changes.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventCenter.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventCenter.unregister(this);
    }

    /**
     * Guards against a call that arrives before createView has bound mRecyclerView.
     */
    @Override
    public void scrollToTop() {
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
        }
    }

    /**
     * Reloads favorites with a forced UserCache refresh for every hiddenTime except 1, then
     * reveals the list. Nothing happens before the adapter exists, so the loading view remains
     * until the first show after createView.
     */
    @Override
    protected void onNeedShow(int hiddenTime) {
        super.onNeedShow(hiddenTime);

        EventCenter.register(this);

        if (mAdapter != null) {
            // 先更新DataSet，再切换List
            if (hiddenTime != 1) {
                mFavorList.clear();
                mFavorList.addAll(UserCache.loadAllFavorites(true));
                mAdapter.notifyDataSetChanged();
            }

            showContent();
        }
    }

    /**
     * Unregisters only for hiddenTime 2; other values keep the fragment receiving events, so the
     * list stays current while hidden.
     */
    @Override
    protected void onNeedFree(int hiddenTime) {
        super.onNeedFree(hiddenTime);
        if (hiddenTime == 2) {
            EventCenter.unregister(this);
        }
    }

    /**
     * Bookmark changes alter unread counts and read positions, which each row recomputes during
     * binding, so a rebind without reloading mFavorList is enough.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(BookmarkEvent event) {
        if (event != null) {
            switch (event.mBookmarkOperateType) {
            case UserDataTask.BOOKMARK_SINGLE:
            case UserDataTask.DEL_BOOKMARK_SINGLE:
            case UserDataTask.CLEAR_BOOKMARK:
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    /**
     * Any change to the favorite set reloads the whole list; other operation types are ignored. A
     * forced UserCache refresh happens only on the first such event after the label guide dialog
     * was shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(FavorEvent event) {
        if (event != null) {
            switch (event.mFavorOperateType) {
            case UserDataTask.FAVOR_SINGLE:
            case UserDataTask.UNFAVOR_SINGLE:
            case UserDataTask.FAVOR_BY_LIST:
            case UserDataTask.UNFAVOR_MULTI:
                if (mAdapter != null) {
                    mFavorList.clear();
                    mFavorList.addAll(UserCache.loadAllFavorites(mNeedRefreshFavoriteList));
                    mAdapter.notifyDataSetChanged();
                    mNeedRefreshFavoriteList = false;
                }
                break;
            }
        }
    }

    /**
     * Cache refreshes and content-info updates reload from the cached favorites without forcing a
     * refresh; other event types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(UserCacheEvent event) {
        if (event != null) {
            switch (event.mEventType) {
            case UserCacheEvent.USER_CACHE_REFRESH:
            case UserCacheEvent.USER_CACHE_EVENT_CONTENT_INFO_UPDATE:
            case UserCacheEvent.USER_CACHE_EVENT_CONTENT_INFO_REFRESH:
                if (mAdapter != null) {
                    mFavorList.clear();
                    mFavorList.addAll(UserCache.loadAllFavorites(false));
                    mAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    private void showContent() {
        mLoadingView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * The RecyclerView is set INVISIBLE rather than GONE, so it is still measured while loading
     * and the empty row can take its height from it.
     */
    private void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.INVISIBLE);
    }

    /**
     * Select toggles between all and none. If every item is checked, which is also true for an
     * empty list, all are cleared; otherwise all are checked, and then the parent's bottom buttons
     * are refreshed. Delete asks for confirmation first.
     */
    @Override
    protected void handleExecute(int actionId) {
        switch(actionId) {
        case BookCaseFragment.BOOKCASE_EXECUTE_TYPE_SELECT:
            if (isSelectAllItem()) {
                unSelectAllItem();
            } else {
                selectAllItem();
            }
            updateBookcaseBottomButtonState();
            break;
        case BookCaseFragment.BOOKCASE_EXECUTE_TYPE_DELETE:
            final HorizontalConfirmDialog dialog = new HorizontalConfirmDialog(getComiActivity());
            dialog.setTitle(R.string.favorites_delete_title);
            dialog.setLeftBtnTitle(R.string.cancel);
            dialog.setRightBtnTitle(R.string.confirm);
            dialog.setContent(R.string.favorites_delete_content);
            dialog.setListener(new HorizontalConfirmDialog.HorizontalConfirmDialogListener() {
                @Override
                public void onLeftBtnClick() {
                    dialog.dismiss();
                }

                @Override
                public void onRightBtnClick() {
                    // Collects the checked favorites; mFavorList itself is left untouched here and
                    // changes only when a FavorEvent reloads it.
                    List<Favorites> deleteList = new ArrayList<>();
                    for (Favorites favorites:mFavorList) {
                        if (favorites.isChecked) {
                            deleteList.add(favorites);
                        }
                    }
                    UserDataTask.unFavor("favor_page", deleteList);
                    // Both fragments leave edit mode; exitEditMode also clears every isChecked
                    // flag before its animation.
                    if (mParentFragment != null) {
                        mParentFragment.exitEditMode();
                    }
                    exitEditMode();

                    dialog.dismiss();
                }
            });
            dialog.show();
            break;
        }
    }

    // 进入编辑状态
    @Override
    public void enterEditMode() {
        // isEditMode is set before the animation starts, so rows laid out in the first frames
        // already show the check column.
        if (!isEditMode) {
            // Animates mCurrentLeft from 0 to the check-area width over 300 ms. Each frame
            // requests layout on every visible row, so onLayout shifts poster and info right by
            // mCurrentLeft; rows bound later read the current value.
            ValueAnimator animator = ValueAnimator.ofInt(0, getCheckAreaWidth()).setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mCurrentLeft = (Integer) animation.getAnimatedValue();
                    for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                        mRecyclerView.getChildAt(i).requestLayout();
                    }
                }
            });
            isEditMode = true;
            animator.start();
        }
    }

    // 退出编辑状态
    @Override
    public void exitEditMode() {
        if (isEditMode) {
            // Checks are cleared first because unSelectAllItem does nothing once isEditMode is
            // false.
            unSelectAllItem();

            ValueAnimator animator = ValueAnimator.ofInt(getCheckAreaWidth(), 0).setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mCurrentLeft = (Integer) animation.getAnimatedValue();
                    for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                        mRecyclerView.getChildAt(i).requestLayout();
                    }
                }
            });
            // isEditMode stays true until the slide back ends or is cancelled, so rows keep
            // showing the check column while the content moves left.
            animator.addListener(new Animator.AnimatorListener() {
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
            animator.start();
        }
    }

    /**
     * Always false: this list reports neither edge to the IInnerListInterface caller.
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
     * mCheckAreaLeft caches the pixel width of the 62 dp check column; mCurrentLeft is the
     * animated content offset that all ItemViews share, and it is 0 outside edit mode.
     */
    private int mCheckAreaLeft = 0;
    private int mCurrentLeft = 0;
    /**
     * Converts on first use; a result of 0 would be computed again on the next call.
     */
    private int getCheckAreaWidth() {
        if (mCheckAreaLeft == 0) {
            mCheckAreaLeft = ConvertTool.convertDP2PX(62);
        }

        return mCheckAreaLeft;
    }

    /**
     * Tells the parent whether every item is checked and whether at least one is; an empty list
     * gives selectAll true and exist false. Does nothing outside edit mode or without a
     * BookCaseFragment parent.
     */
    private void updateBookcaseBottomButtonState() {
        if (isEditMode) {
            if (mParentFragment != null) {
                boolean selectAll = true;
                boolean exist = false;

                for (Favorites favorites:mFavorList) {
                    if (favorites.isChecked) {
                        exist = true;
                    } else {
                        selectAll = false;
                    }
                }

                mParentFragment.updateBottomButtonState(selectAll, exist);
            }
        }
    }

    /**
     * Returns true for an empty list, which sends select on an empty list down the clear branch.
     */
    private boolean isSelectAllItem() {
        for (Favorites favorites:mFavorList) {
            if (!favorites.isChecked) {
                return false;
            }
        }

        return true;
    }

    /**
     * Sets the model flags, so rows bound later show the state, and the visible ItemViews
     * directly, so no rebind is needed. Ignored outside edit mode.
     */
    private void selectAllItem() {
        if (isEditMode) {
            for (Favorites favorites:mFavorList) {
                favorites.isChecked = true;
            }

            for (int i = 0 ; i < mRecyclerView.getChildCount(); i++) {
                if (mRecyclerView.getChildAt(i) instanceof ItemView) {
                    ((ItemView) mRecyclerView.getChildAt(i)).changeCheckState(true);
                }
            }
        }
    }

    /**
     * Acts only in edit mode, which is why exitEditMode calls it before isEditMode is cleared.
     */
    private void unSelectAllItem() {
        if (isEditMode) {
            for (Favorites favorites:mFavorList) {
                favorites.isChecked = false;
            }

            for (int i = 0 ; i < mRecyclerView.getChildCount(); i++) {
                if (mRecyclerView.getChildAt(i) instanceof ItemView) {
                    ((ItemView) mRecyclerView.getChildAt(i)).changeCheckState(false);
                }
            }
        }
    }

    /**
     * Favorites fill positions 0 to size-1, followed by one extra row. With 3 favorites
     * getItemCount is 4 and position 3 is the end row; with none it is 1 and position 0 is the
     * empty row.
     */
    private class FavoritesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
            case ITEM_TYPE_FAVORITES:
            {
                // ItemView builds its children only on its first bind, so a new holder stays empty
                // until updateFavorites runs.
                ItemView itemView = new ItemView(parent.getContext());
                holder = new FavoritesHolder(itemView);
            }
            break;
            case ITEM_TYPE_EMPTY:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_view, parent, false);
                holder = new EmptyViewHolder(view);
                break;
            case ITEM_TYPE_END:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_end_view, parent, false);
                holder = new SimpleViewHolder(view);
                break;
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final int type = getItemViewType(position);
            switch (type) {
            case ITEM_TYPE_FAVORITES:
            {
                if (holder instanceof FavoritesHolder) {
                    Favorites favorites= null;
                    // Guards the index; an out-of-range position binds null, which only makes sure
                    // the row's children exist.
                    if (position >= 0 && position < mFavorList.size()) {
                        favorites = mFavorList.get(position);
                    }

                    ((FavoritesHolder) holder).updateFavorites(favorites);
                }
            }
            break;
            case ITEM_TYPE_EMPTY:
                if (holder instanceof EmptyViewHolder) {
                    EmptyViewHolder emptyViewHolder = (EmptyViewHolder)holder;
                    emptyViewHolder.setText(R.string.empty_favorites_line_1, -1);
                    emptyViewHolder.setImage(R.drawable.empty_view_face_normal);
                    emptyViewHolder.setButtonText(R.string.empty_favorites_btn);
                    // The button is made visible only when AppInfo.SUPPORT_INTRO_TAG is true; this
                    // code never hides it.
                    if (AppInfo.SUPPORT_INTRO_TAG) {
                        emptyViewHolder.setButtonVisible(true);
                    }

                    // Fills the RecyclerView's content area: the measured height minus top and
                    // bottom padding, for example 1600 - 20 - 20 = 1560. If the RecyclerView is
                    // not yet measured, the value stays non-positive and is tried again on the
                    // next bind.
                    if (mEmptyViewHeight <= 0 && mRecyclerView != null) {
                        mEmptyViewHeight = mRecyclerView.getMeasuredHeight() - mRecyclerView.getPaddingBottom() - mRecyclerView.getPaddingTop();
                    }

                    if (mEmptyViewHeight > 0) {
                        emptyViewHolder.updateViewHeight(mEmptyViewHeight);
                    }

                    emptyViewHolder.setEmptyViewListener(mEmptyViewLis, null);
                }
                break;
            }
        }

        @Override
        public int getItemCount() {
            // The extra row is the end marker when favorites exist and the empty-state row when
            // none do.
            return (mFavorList.size() + 1);
        }

        @Override
        public int getItemViewType(int position) {
            if (mFavorList.size() > 0) {
                if (position >= 0 && position < mFavorList.size()) {
                    return ITEM_TYPE_FAVORITES;
                } else {
                    return ITEM_TYPE_END;
                }
            } else {
                return ITEM_TYPE_EMPTY;
            }
        }
    }

    /**
     * Places its children by hand: a full-width background below a gap of mInterval, the check
     * column at the left in edit mode, the poster, and the info panel. Clicks open content or
     * toggle the check, and a long press starts edit mode.
     */
    private class ItemView extends ViewGroup implements View.OnClickListener, View.OnLongClickListener {
        private View mViewCheck = null;
        private View mViewBackground = null;
        private ImageView mImgCheck = null;
        private View mViewLeft = null;
        private View mViewRight = null;
        /**
         * Last measured width; poster size is recomputed only when this changes.
         */
        private int mRootWidth = 0;

        private ComiImageView mImgPoster;
        private ImageView mImgPlay;
        private ImageView mImgUpdateIcon;
        private TextView mTxtComicTitle;
        private TextView mTxtUnread;
        private TextView mTxtUpdate;
        private TextView mTxtReadEP;
        private Button mBtnContinue;

        private Favorites mFavorites = null;

        /**
         * Dimension resources loaded by checkBase before measuring and layout.
         */
        private int mInnerPadding = 0;
        private int mInterval = 0;
        private int mPosterWidth = 0;
        private int mPosterHeight = 0;
        private int mDefaultWidth = 0;

        /**
         * Mirrors mFavorites.isChecked; changeCheckState writes both, together with the check
         * icon.
         */
        private boolean isChecked = false;

        public ItemView(Context context) {
            super(context);
            initView();
        }

        public ItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initView();
        }

        /**
         * A recycled row can be detached while select-all or select-none changes the model, so the
         * icon is synced again from the Favorites flag when the row reattaches.
         */
        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();

            if (mFavorites != null) {
                changeCheckState(mFavorites.isChecked);
            }
        }

        /**
         * For a 1080 px row: poster width 1080 * 0.30 = 324, raised to mDefaultWidth if that is
         * larger. Poster height is 324 / 1.5 = 216, the info panel is 1080 - 2*mInnerPadding - 324
         * wide, and the row is 216 + mInterval + 2*mInnerPadding tall.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            checkBase();

            int width = MeasureSpec.getSize(widthMeasureSpec);
            if (width != mRootWidth) {
                mRootWidth = width;
                mPosterWidth = (int)(mRootWidth * SCALE_POSTER_W_OF_SCREEN);
                if (mPosterWidth < mDefaultWidth) {
                    mPosterWidth = mDefaultWidth;
                }
                mPosterHeight = (int)(mPosterWidth / SCALE_POSTER_W_OF_H);
            }

            if (mViewBackground != null) {
                mViewBackground.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getMeasuredWidth() - mInterval, MeasureSpec.EXACTLY));
            }

            // Children are measured only after a non-zero width has produced a poster size.
            if (mPosterWidth > 0 && mPosterHeight > 0) {
                if (mViewCheck != null) {
                    mViewCheck.measure(MeasureSpec.makeMeasureSpec(getCheckAreaWidth(), MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(mPosterHeight + mInnerPadding * 2, MeasureSpec.EXACTLY));
                }
                if (mViewLeft != null) {
                    mViewLeft.measure(MeasureSpec.makeMeasureSpec(mPosterWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mPosterHeight, MeasureSpec.EXACTLY));
                }
                if (mViewRight != null) {
                    mViewRight.measure(MeasureSpec.makeMeasureSpec(mRootWidth - mInnerPadding * 2 - mPosterWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mPosterHeight, MeasureSpec.EXACTLY));
                }
            }

            // The row height is forced exactly; the width comes from the parent spec unchanged.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mPosterHeight + mInterval + mInnerPadding * 2, MeasureSpec.EXACTLY));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            checkBase();

            // offsetX stays 0 outside edit mode and follows mCurrentLeft inside it, so poster and
            // info slide together with the enter and exit animations.
            int offsetX = 0;
            if (mViewBackground != null) {
                mViewBackground.layout(0, mInterval, getMeasuredWidth(), getMeasuredHeight());
            }

            if (mViewCheck != null) {
                if (isEditMode) {
                    mViewCheck.setVisibility(View.VISIBLE);
                    // The check column always spans the full check-area width; only the content
                    // after it moves.
                    mViewCheck.layout(0, mInterval, getCheckAreaWidth(), getMeasuredHeight());
                    offsetX = mCurrentLeft;
                } else {
                    mViewCheck.setVisibility(View.GONE);
                }
            }

            if (mPosterWidth > 0 && mPosterHeight > 0) {
                if (mViewLeft != null) {
                    mViewLeft.layout(offsetX + mInnerPadding,
                            mInterval + mInnerPadding,
                            offsetX + mInnerPadding + mPosterWidth,
                            mInterval + mInnerPadding + mPosterHeight);
                }

                // The info panel's right edge is fixed at mRootWidth - mInnerPadding, so in edit
                // mode it is laid out narrower by offsetX instead of moving off screen.
                if (mViewRight != null) {
                    mViewRight.layout(offsetX + mInnerPadding + mPosterWidth,
                            mInterval + mInnerPadding,
                            mRootWidth - mInnerPadding,
                            mInterval + mInnerPadding + mPosterHeight);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Unbound rows ignore clicks. In edit mode any click, including one on the continue
            // button, only toggles this row's check.
            if (mFavorites != null) {
                if (isEditMode) {
                    changeCheckState(!isChecked);
                    updateBookcaseBottomButtonState();
                    return;
                }

                // The continue button resumes from the bookmark; a click anywhere else opens the
                // details page for comics or the anime page. mFavorFor 2 takes the anime path, and
                // every other value takes the comic path.
                if (v.getId() == R.id.favorites_item_btn_continue) {
                    Bookmark bookmark;

                    if (mFavorites.mFavorFor != 2) {
                        bookmark = UserCache.queryBookmarkComic(mFavorites.mID);
                    } else {
                        bookmark = UserCache.queryBookmarkAnime(mFavorites.mID);
                    }

                    // A bookmark with a valid http reference URL is opened in the browser and
                    // saved again through UserDataTask.bookmark with the same episode, passing
                    // type 1 on the comic path and 2 on the anime path.
                    if (bookmark != null && TextTool.isValidHttpUrl(bookmark.mRefUrl)) {
                        // 第三方内容合作
                        ThirdPartTool.openBrowser(getContext(), bookmark.mRefUrl);
                        if (mFavorites.mFavorFor != 2) {
                            UserDataTask.bookmark(1, bookmark.mID, bookmark.mEpisodeID, 0);
                        } else {
                            UserDataTask.bookmark(2, bookmark.mID, bookmark.mEpisodeID, 0);
                        }
                    } else {
                        if (mFavorites.mFavorFor != 2) {
                            // Without such a bookmark, comics open in the reader at the bookmarked
                            // episode, or at episode 0 when none is stored.
                            startActivity(new ComiIntent.Builder(getComiActivity(), CoolReaderActivity.class)
                                    .putReaderPageParams(mFavorites.mID,
                                            bookmark != null ? bookmark.mEpisodeID : 0L,
                                            null,
                                            null,
                                            "other",
                                            0L)
                                    .putStatInfo("favorites", "订阅列表")
                                    .build());
                        } else {
                            startActivity(new ComiIntent.Builder(getComiActivity(), AnimeActivity.class)
                                    .putAnimePageParams(mFavorites.mID, -1L)
                                    .putStatInfo("favorites", "订阅列表")
                                    .build());
                        }
                    }
                } else {
                    if (mFavorites.mFavorFor != 2) {
                        startActivity(new ComiIntent.Builder(getComiActivity(), ComicDetailsActivity.class)
                                .putDetailsPageParams(mFavorites.mID)
                                .putStatInfo("favorites", "订阅列表")
                                .build());
                    } else {
                        startActivity(new ComiIntent.Builder(getComiActivity(), AnimeActivity.class)
                                .putAnimePageParams(mFavorites.mID, -1L)
                                .putStatInfo("favorites", "订阅列表")
                                .build());
                    }
                }
            }
        }

        /**
         * Returns true to consume the long press so the click listener does not also fire. In edit
         * mode it returns false, leaving the ordinary click to toggle the check.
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

        /**
         * The row itself handles clicks; the continue button gets this same listener later, in
         * updateFavorites.
         */
        private void initView() {
            setOnClickListener(this);
            setOnLongClickListener(this);
        }

        /**
         * Reads the dimensions again whenever interval or padding is still non-positive.
         */
        private void checkBase() {
            if (mInterval <= 0 || mInnerPadding <= 0) {
                if (getResources() != null) {
                    mInnerPadding = getResources().getDimensionPixelSize(R.dimen.content_item_inner_padding);
                    mInterval = getResources().getDimensionPixelSize(R.dimen.content_item_interval);
                    mDefaultWidth = getResources().getDimensionPixelSize(R.dimen.content_item_poster_width);
                }
            }
        }

        /**
         * Fetches the drawable through SkinManager on every bind; setBackground exists only from
         * API 16, hence the older call for earlier versions.
         */
        private void updateBackground() {
            if (mViewBackground == null) {
                return;
            }

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mViewBackground.setBackground(SkinManager.getInstance().getDrawable(R.drawable.selector_common_background_white));
            } else {
                mViewBackground.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.selector_common_background_white));
            }
        }

        /**
         * Needs updateFavorites to have run with non-null data, since it writes to mFavorites and
         * mImgCheck.
         */
        private void changeCheckState(boolean selectState) {
            isChecked = selectState;
            mFavorites.isChecked = isChecked;
            mImgCheck.setSelected(isChecked);
        }


        /**
         * Children are created once, added in the order background, check, poster, info, so the
         * background is drawn beneath the others; later binds only refresh content.
         */
        public void updateFavorites(Favorites favor) {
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
                mViewRight = LayoutInflater.from(getContext()).inflate(R.layout.content_item_favorites_info, null);
                mTxtComicTitle = ButterKnife.findById(mViewRight, R.id.favorites_comic_title);
                mTxtUnread = ButterKnife.findById(mViewRight, R.id.favorites_unread);
                mTxtUpdate = ButterKnife.findById(mViewRight, R.id.favorites_update);
                mTxtReadEP = ButterKnife.findById(mViewRight, R.id.favorites_read_ep);
                mImgUpdateIcon = ButterKnife.findById(mViewRight, R.id.favorites_update_icon);
                mBtnContinue = ButterKnife.findById(mViewRight, R.id.favorites_item_btn_continue);

                addView(mViewRight);

                mBtnContinue.setOnClickListener(this);
            }

            mFavorites = favor;

            if (mFavorites != null) {
                // Restores this entry's own selection, so a recycled row does not keep the
                // previous entry's check.
                changeCheckState(mFavorites.isChecked);

                Bookmark bookmark;
                String unreadPrefix;
                String readPrefix;
                String allReadStr;
                if (mFavorites.mFavorFor != 2) {
                    bookmark = UserCache.queryBookmarkComic(mFavorites.mID);
                    unreadPrefix = getString(R.string.favorites_unread);
                    readPrefix = getString(R.string.favorites_current_read);
                    allReadStr = getString(R.string.favorites_all_read);
                    mImgPlay.setVisibility(View.GONE);
                } else {
                    bookmark = UserCache.queryBookmarkAnime(mFavorites.mID);
                    unreadPrefix = getString(R.string.favorites_unplay);
                    readPrefix = getString(R.string.favorites_current_play);
                    allReadStr = getString(R.string.favorites_all_play);
                    mImgPlay.setVisibility(View.VISIBLE);
                }

                mTxtComicTitle.setText(mFavorites.mTitle);
                mImgPoster.loadImage(ImageUrlCalculator.makeSuitableWidthBaseImageUrl(mFavorites.mPosterURL, 3, true));

                // The unread count and read index come from the Favorites object combined with the
                // bookmark found above, which may be null.
                int epUnread = mFavorites.getUnreadEpisodeCount(bookmark);
                // With unread episodes, the unread count is shown, and the read position is shown
                // only if its index is above 0 (INVISIBLE keeps its space). Otherwise unread is
                // hidden and the all-read text takes the read position's place.
                if (!mFavorites.isAllRead && epUnread > 0) {
                    mTxtUnread.setText(String.format(unreadPrefix, epUnread));
                    mTxtUnread.setVisibility(View.VISIBLE);
                    long epIndex = mFavorites.getReadIndex(bookmark);
                    if (epIndex > 0) {
                        mTxtReadEP.setText(String.format(readPrefix, epIndex));
                        mTxtReadEP.setVisibility(View.VISIBLE);
                    } else {
                        mTxtReadEP.setText(null);
                        mTxtReadEP.setVisibility(View.INVISIBLE);
                    }
                } else {
                    mTxtUnread.setText(null);
                    mTxtUnread.setVisibility(View.GONE);
                    mTxtReadEP.setText(allReadStr);
                    mTxtReadEP.setVisibility(View.VISIBLE);
                }

                if (!TextTool.isEmpty(mFavorites.mLastEPUpdateStr)) {
                    mTxtUpdate.setText(mFavorites.mLastEPUpdateStr);
                    mTxtUpdate.setVisibility(View.VISIBLE);

                    // The new-update icon needs unread episodes and an update no older than 86,400
                    // seconds, compared against the current time in seconds. An update 20 hours
                    // ago (72,000 s) shows it; one 25 hours ago (90,000 s) does not.
                    if (!mFavorites.isAllRead && epUnread > 0 && System.currentTimeMillis() / 1000 - mFavorites.mLastEPUpdateTime <= 24 * 3600) {
                        mImgUpdateIcon.setVisibility(View.VISIBLE);
                    } else {
                        mImgUpdateIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    mTxtUpdate.setText(null);
                    mTxtUpdate.setVisibility(View.INVISIBLE);
                    mImgUpdateIcon.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Wraps an ItemView; any other view leaves mItemView null, and binding then does nothing.
     */
    private class FavoritesHolder extends RecyclerView.ViewHolder {
        private ItemView mItemView = null;

        public FavoritesHolder(View itemView) {
            super(itemView);

            if (itemView instanceof ItemView) {
                mItemView = (ItemView)itemView;
            }
        }

        public void updateFavorites(Favorites favor) {
            if (mItemView != null) {
                mItemView.updateFavorites(favor);
            }
        }
    }
}
