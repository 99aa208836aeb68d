/*
 * Shows the user's offline-cached comics in a vertical RecyclerView inside a bookcase parent, and
 * lets the user multi-select and delete them. Data arrives through an OfflineTask run on the
 * shared executor; its listener replaces mOfflineComics, merges live download entries via
 * updateOfflineComic, sorts, and refreshes the adapter. Download callbacks from the
 * OfflineDownloader singleton and OfflineEvent bus posts trigger the same refresh, with listeners
 * added and removed across the lifecycle and show/free callbacks. Edit mode is shared state:
 * isEditMode and mCurrentLeft, animated by enterEditMode and exitEditMode, drive each ItemView's
 * layout, while each OfflineComic's isChecked flag holds the selection read by handleExecute and
 * the parent's bottom buttons.
 */
package com.fentera.comi.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.activity.BaseActivity;
import com.fentera.comi.activity.ComicDownActivity;
import com.fentera.comi.data.image.ImageUrlCalculator;
import com.fentera.comi.data.model.OfflineComic;
import com.fentera.comi.event.EventCenter;
import com.fentera.comi.event.OfflineEvent;
import com.fentera.comi.offline.EpDownloadEntity;
import com.fentera.comi.offline.OfflineDownloader;
import com.fentera.comi.offline.OfflineTask;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.toolbox.SDCardTool;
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
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 离线缓存Fragment
 */
public class OfflineFragment extends ComiFragmentBase implements IInnerListInterface {
    private final static String TAG = "OfflineFragment";
    /**
     * Poster width is this fraction of the row's measured width; a 1080 px row gives a 324 px
     * poster before the minimum-width clamp in ItemView.onMeasure.
     */
    private final static float SCALE_POSTER_W_OF_SCREEN = 0.3f;
    /**
     * Poster width divided by this gives poster height, so a 324 px wide poster is 216 px tall.
     */
    private final static float SCALE_POSTER_W_OF_H = 1.5f;  // 宽高比例

    /**
     * View types from getItemViewType: one per comic row, plus one trailing end row when the list
     * has comics, or a single empty-state row when it has none.
     */
    private final static int ITEM_TYPE_OFFLINE  = 1;
    private final static int ITEM_TYPE_END      = 2;
    private final static int ITEM_TYPE_EMPTY    = 3;

    /**
     * Bound by ButterKnife.bind in createView, so these views are null until the view has been
     * created.
     */
    @BindView(R.id.offline_recyclerview)
    RecyclerView    mRecyclerView;
    @BindView(R.id.offline_loading)
    LoadingView     mLoadingView;

    /**
     * Set only by newInstance when the parent is a BookCaseFragment; every use is null-checked, so
     * without it the list still works but does not sync the parent's edit mode or bottom buttons.
     */
    private BookCaseFragment            mParentFragment = null;
    /**
     * Backing list for the adapter; positions 0 to size-1 map directly to comic rows. It is
     * replaced wholesale by each task result, re-sorted by updateOfflineComic and pruned in place
     * by delete.
     */
    private final List<OfflineComic>    mOfflineComics  = new ArrayList<>();
    private OfflineComicAdapter         mAdapter        = null;
    /**
     * Computed once from the RecyclerView's measured height minus vertical padding, so the
     * empty-state row fills the visible area; stays 0 until the list has a usable height.
     */
    private int                         mEmptyViewHeight = 0;       // 空视图高度
    /**
     * Time of the last speed-driven refresh, used to limit those refreshes to one per 1.5 s.
     */
    private long                        mLastUpdateTime     = 0;    // 上次更新UI时间

    /**
     * Pixel width of the checkbox column, computed lazily from 62 dp; 0 means not yet computed.
     */
    private int                         mCheckAreaLeft  = 0;    // 复选框区域宽度
    /**
     * Current horizontal shift of each row's poster and text, animated between 0 and the checkbox
     * width and read in ItemView.onLayout.
     */
    private int                         mCurrentLeft    = 0;    // 当前点偏移量

    /**
     * 工厂方法
     */
    public static OfflineFragment newInstance(ComiFragmentBase parent) {
        OfflineFragment fragment = new OfflineFragment();
        // Any other parent type leaves mParentFragment null.
        if (parent instanceof BookCaseFragment) {
            fragment.mParentFragment = (BookCaseFragment)parent;
        }

        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offline, container, false);
        // Binding must come before showLoading below, which dereferences mLoadingView and
        // mRecyclerView.
        ButterKnife.bind(this, view);

        // 先全屏Loading
        showLoading();

        // 初始化列表
        LinearLayoutManager layoutManager = new LinearLayoutManager(getComiActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new OfflineComicAdapter();
        // The adapter is attached before the first request so the task listener's mAdapter check
        // passes and the result is shown.
        mRecyclerView.setAdapter(mAdapter);

        // 请求数据
        postOfflineComicObtainRequest();

        return view;
    }

    /**
     * 实现在Activity的onResume时更新数据
     */
    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume so changes made on other screens show up; the downloader
        // listener is removed again in onPause.
        postOfflineComicObtainRequest();
        OfflineDownloader.instance().addListener(mOfflineLis);
    }

    /**
     * 实现在Activity的onPause时删除侦听
     */
    @Override
    public void onPause() {
        super.onPause();
        OfflineDownloader.instance().removeListener(mOfflineLis);
    }

    /**
     * Fragment在被显示时进行事件侦听
     */
    @Override
    protected void onNeedShow(int event) {
        super.onNeedShow(event);
        // Any event value other than 1 refetches and registers the downloader listener and event
        // bus subscriber, mirroring the unregistration in onNeedFree.
        if (event != 1) {
            postOfflineComicObtainRequest();    // 主动拉取最新数据
            OfflineDownloader.instance().addListener(mOfflineLis);
            EventCenter.register(this);
        }

        // When this tab is the selected one, visible rows are rebound so they reflect current
        // download state and edit mode.
        if (isCurrentSelectedFragment) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Fragment在隐藏时反注册侦听
     */
    @Override
    protected void onNeedFree(int event) {
        super.onNeedFree(event);
        // Same event test as onNeedShow, so registration and unregistration stay paired.
        if (event != 1) {
            OfflineDownloader.instance().removeListener(mOfflineLis);
            EventCenter.unregister(this);
        }
    }

    /**
     * Fragment也需要实现对于生命周期的相关处理
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        ComiLog.logDebug(TAG, "onDestroy");
        super.onCreate(savedInstanceState);
        // Registers for download callbacks and OfflineEvent posts; onDestroy undoes both.
        OfflineDownloader.instance().addListener(mOfflineLis);
        EventCenter.register(this);
    }

    /**
     * Fragment也需要实现对于生命周期的相关处理
     */
    @Override
    public void onDestroy() {
        ComiLog.logDebug(TAG, "onDestroy");
        super.onDestroy();
        // Balances the registrations from onCreate so the downloader singleton and event bus stop
        // calling back into this fragment.
        OfflineDownloader.instance().removeListener(mOfflineLis);
        EventCenter.unregister(this);
    }


    /**
     * 滚动到顶端
     */
    @Override
    public void scrollToTop() {
        // The null check covers calls made before createView has bound the list.
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
        }
    }

    /**
     * 更新缓存UI
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(OfflineEvent event) {
        // Any OfflineEvent simply triggers a full reload; the data comes back asynchronously
        // through mOfflineTaskLis.
        postOfflineComicObtainRequest();
    }

    /**
     * 离线缓存完成任务侦听器
     */
    private final OfflineTask.IOfflineTaskListener mOfflineTaskLis = new OfflineTask.IOfflineTaskListener() {
        @Override
        public void onOfflieDataObtain(List<OfflineComic> offlieComicList) {
            // Results that arrive before the downloader has finished loading are dropped, leaving
            // the loading view in place until a later request succeeds.
            if (!OfflineDownloader.instance().isLoaded()) {
                return; // 未完成初始化
            }

            if (mAdapter != null) {
                // Clears then refills so the list mirrors the task result exactly; a null result
                // leaves an empty list and therefore the empty-state row.
                mOfflineComics.clear();

                if (offlieComicList != null) {
                    mOfflineComics.addAll(offlieComicList);
                }

                // Live download entries are merged and the list sorted before notifying, so rows
                // bind with current state and order.
                updateOfflineComic();
                mAdapter.notifyDataSetChanged();
            }

            // Loading is hidden even when mAdapter is null.
            showContent();
        }
    };

    /**
     * 离线管理器监听
     */
    private final OfflineDownloader.SimpleOfflineDownloaderListener mOfflineLis = new OfflineDownloader.SimpleOfflineDownloaderListener() {
        @Override
        public void onEpDownStatusChange(EpDownloadEntity epDownloadEntity) {
            // Any episode status change re-merges download state and redraws the whole list.
            if (mAdapter != null) {
                updateOfflineComic();
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onSpeedChange() {
            long nowTime = System.currentTimeMillis();
            // Speed ticks are rate-limited: with a last refresh at 10,000 ms, a tick at 11,200 ms
            // is ignored and one at 11,600 ms redraws and becomes the new reference time.
            if (mAdapter != null && nowTime - mLastUpdateTime > 1500) {
                mLastUpdateTime = nowTime;
                updateOfflineComic();
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 显示有效内容,隐藏Loading
     */
    private void showContent() {
        mLoadingView.setVisibility(View.GONE);
        // Shown here and hidden in showLoading.
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示Loading
     */
    private void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the list measured while loading, so the empty-state row
        // can read its height.
        mRecyclerView.setVisibility(View.INVISIBLE);
    }

    private int getCheckAreaWidth() {
        // ConvertTool turns 62 dp into pixels once; the result is cached in mCheckAreaLeft.
        if (mCheckAreaLeft == 0) {
            mCheckAreaLeft = ConvertTool.convertDP2PX(62);
        }
        return mCheckAreaLeft;
    }

    /**
     * Computes two flags in one pass for the parent's bottom buttons. With three comics of which
     * one is checked it reports all=false, any=true; with an empty list it reports all=true,
     * any=false. Does nothing outside edit mode or without a parent.
     */
    private void updateBookcaseBottomButtonState() {
        // 更新底部按钮选择
        if (isEditMode && mParentFragment != null) {
            boolean isAllChecked = true;
            boolean isAnyChecked = false;
            for (OfflineComic comic: mOfflineComics) {
                if (comic.isChecked) {
                    isAnyChecked = true;
                } else {
                    isAllChecked = false;
                }
            }

            mParentFragment.updateBottomButtonState(isAllChecked, isAnyChecked);
        }
    }

    /**
     * Stops at the first unchecked comic; an empty list counts as fully selected.
     */
    private boolean isSelectAllItem() {
        boolean bResult = true;

        for (OfflineComic comic: mOfflineComics) {
            if (!comic.isChecked) {
                bResult = false;
                break;
            }
        }

        return bResult;
    }

    private void selectAllItem() {
        if (!isEditMode) {
            return;
        }

        // Model flags are set first so rows bound later pick them up; only currently attached
        // ItemViews are updated directly, and a reattached row re-reads the flag in
        // onAttachedToWindow.
        for (OfflineComic comic: mOfflineComics) {
            comic.isChecked = true;
        }

        for(int i = 0; i < mRecyclerView.getChildCount(); i++) {
            if (mRecyclerView.getChildAt(i) instanceof ItemView) {
                ((ItemView)mRecyclerView.getChildAt(i)).changeCheckState(true);
            }
        }
    }

    private void unSelectAllItem() {
        if (!isEditMode) {
            return;
        }

        // Same two steps as selectAllItem, clearing instead of setting.
        for (OfflineComic comic: mOfflineComics) {
            comic.isChecked = false;
        }

        for(int i = 0; i < mRecyclerView.getChildCount(); i++) {
            if (mRecyclerView.getChildAt(i) instanceof ItemView) {
                ((ItemView)mRecyclerView.getChildAt(i)).changeCheckState(false);
            }
        }
    }

    @Override
    protected void handleExecute(int action) {
        switch (action) {
            case BookCaseFragment.BOOKCASE_EXECUTE_TYPE_SELECT:     // 全选/取消全选
                // Toggle: if every comic is already checked, clear them all, otherwise check them
                // all. Because an empty list counts as fully selected, it takes the clearing
                // branch.
                if (isSelectAllItem()) {
                    unSelectAllItem();
                } else {
                    selectAllItem();
                }

                updateBookcaseBottomButtonState();
                break;
            case BookCaseFragment.BOOKCASE_EXECUTE_TYPE_DELETE:     // 删除
                // Deletion waits for confirmation in a two-button dialog; the left button only
                // dismisses it.
                final HorizontalConfirmDialog dialog = new HorizontalConfirmDialog(getComiActivity());
                dialog.setTitle(R.string.bookcase_offline_delte_title);
                dialog.setLeftBtnTitle(R.string.cancel);
                dialog.setRightBtnTitle(R.string.confirm);
                dialog.setContent(R.string.bookcase_offline_delte_content);
                dialog.setListener(new HorizontalConfirmDialog.HorizontalConfirmDialogListener() {
                    @Override
                    public void onLeftBtnClick() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightBtnClick() {
                        ((BaseActivity)getComiActivity()).requestPermission(new int[]{BaseActivity.PERMISSION_READ_STORAGE, BaseActivity.PERMISSION_WRITE_STORAGE}, getString(R.string.permission_write_storage), new Runnable() {
                            @Override
                            public void run() {
                                // 备用SD卡初始化工作
                                SDCardTool.resetSlaverSDCard();
                            }
                        });
                        if (mAdapter != null) {
                            // Iterator.remove drops each checked comic from the list while the
                            // downloader is asked to delete it by ID; removing through the list
                            // itself during the loop would throw ConcurrentModificationException.
                            Iterator<OfflineComic> itComic = mOfflineComics.iterator();
                            while (itComic.hasNext()) {
                                OfflineComic comic = itComic.next();
                                if (comic.isChecked) {
                                    OfflineDownloader.instance().deleteComicDown(comic.mComicID);
                                    itComic.remove();
                                }
                            }

                            // The parent leaves edit mode first, then this fragment animates its
                            // own exit; the unSelectAllItem call inside exitEditMode then only
                            // sees the comics that remain.
                            if (mParentFragment != null) {
                                mParentFragment.exitEditMode();
                            }
                            exitEditMode();
                            dialog.dismiss();
                            mAdapter.notifyDataSetChanged();
                        }

                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void enterEditMode() {
        if (!isEditMode) {
            // Animates mCurrentLeft from 0 to the checkbox width over 300 ms; each frame requests
            // layout on attached rows so onLayout shifts poster and text right by the current
            // value.
            ValueAnimator animator = ValueAnimator.ofInt(0, getCheckAreaWidth()).
                    setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    mCurrentLeft = (Integer) animator.getAnimatedValue();

                    for (int i=0; i < mRecyclerView.getChildCount(); i++) {
                        mRecyclerView.getChildAt(i).requestLayout();
                    }
                }
            });
            // Set before start so the first animated layouts already show the checkbox column;
            // calling this again while in edit mode does nothing.
            isEditMode = true;
            animator.start();
        }
    }

    @Override
    public void exitEditMode() {
        if (isEditMode) {
            // Selection is cleared while still in edit mode, because unSelectAllItem returns early
            // otherwise.
            unSelectAllItem();
            // Reverse of the enter animation: mCurrentLeft slides from the checkbox width back to
            // 0.
            ValueAnimator animator = ValueAnimator.ofInt(getCheckAreaWidth(), 0).
                    setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    mCurrentLeft = (Integer) animator.getAnimatedValue();

                    for (int i=0; i < mRecyclerView.getChildCount(); i++) {
                        mRecyclerView.getChildAt(i).requestLayout();
                    }
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // isEditMode stays true until the slide-back ends, keeping the checkbox column
                    // laid out during the animation; on end or cancel it becomes false and a final
                    // layout pass hides the column.
                    isEditMode = false;
                    if (mRecyclerView != null) {
                        for (int i=0; i < mRecyclerView.getChildCount(); i++) {
                            mRecyclerView.getChildAt(i).requestLayout();
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    isEditMode = false;
                    if (mRecyclerView != null) {
                        for (int i=0; i < mRecyclerView.getChildCount(); i++) {
                            mRecyclerView.getChildAt(i).requestLayout();
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }
    }

    /**
     * 拉取离线缓存作品列表
     */
    public void postOfflineComicObtainRequest() {
        // Each call starts a new background task; its result replaces the list wholesale in
        // mOfflineTaskLis.
        OfflineTask task = new OfflineTask(1);
        task.setListener(mOfflineTaskLis);
        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    /**
     * 需要更新作品下载信息
     */
    public void updateOfflineComic() {
        ComiLog.logDebug(TAG, "func updateOfflineComic");
        // With no comics there is nothing to merge, so the download collection is not read.
        if (mOfflineComics.size() > 0) {
            // 收集所有下载中任务
            Collection<EpDownloadEntity> allDownloading = OfflineDownloader.instance().getAllDownloadList();

            // Groups every active download entry by comic ID in one pass, so each comic then finds
            // its own entries with one keyed lookup; entries for comics 7, 7 and 9 give 7 mapped
            // to two entries and 9 to one.
            LongSparseArray<List<EpDownloadEntity>> comic2down = new LongSparseArray<>();
            for (EpDownloadEntity down: allDownloading) {

                // 按照comicID分类
                List<EpDownloadEntity> comicDownList = comic2down.get(down.mComicoId);
                if (comicDownList == null) {
                    comicDownList = new ArrayList<>();
                    comic2down.put(down.mComicoId, comicDownList);
                }

                comicDownList.add(down);
            }

            // 更新所有作品下载任务情况
            for (OfflineComic comic: mOfflineComics) {
                List<EpDownloadEntity> downList = comic2down.get(comic.mComicID);
                // Comics with no active entries are left as they are rather than reset.
                if (downList != null) {
                    comic.updateDownloadTask(downList);
                }
            }

            // 排序
            Collections.sort(mOfflineComics);
        }
    }

    private class OfflineComicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // An unknown view type leaves holder null.
            RecyclerView.ViewHolder holder = null;

            switch (viewType) {
                case ITEM_TYPE_OFFLINE: // 缓存作品Item
                    holder = new OffliceComicHolder(new ItemView(parent.getContext()));
                    break;
                case ITEM_TYPE_END:     // End Item
                    holder = new SimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_end_view, parent ,false));
                    break;
                case ITEM_TYPE_EMPTY:   // Empty Item
                    holder = new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_view, parent ,false));
                    break;
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            int itemType = getItemViewType(position);
            switch (itemType) {
                case ITEM_TYPE_OFFLINE:
                    if (holder instanceof OffliceComicHolder) {
                        // An out-of-range position binds a null comic, which creates the row's
                        // children but fills in no data.
                        OfflineComic comic = (position >= 0 && position < mOfflineComics.size()) ? mOfflineComics.get(position) : null;
                        // 更新离线缓存作品
                        ((OffliceComicHolder)holder).updateOfflineComic(comic);
                    }
                    break;
                case ITEM_TYPE_END:
                    break;
                case ITEM_TYPE_EMPTY:
                    if (holder instanceof EmptyViewHolder) {

                        EmptyViewHolder emptyHolder = (EmptyViewHolder)holder;
                        emptyHolder.setText(R.string.empty_offline_line_1, R.string.empty_offline_line_2);
                        emptyHolder.setImage(R.drawable.empty_view_face_normal);

                        // Computed on the first empty-row bind at which the list's height minus
                        // padding is positive; until then the row keeps its layout height and a
                        // later bind retries.
                        if (mEmptyViewHeight <= 0 && mRecyclerView != null) {
                            mEmptyViewHeight = mRecyclerView.getMeasuredHeight() - mRecyclerView.getPaddingBottom() - mRecyclerView.getPaddingTop();
                        }

                        if (mEmptyViewHeight > 0) {
                            emptyHolder.updateViewHeight(mEmptyViewHeight);
                        }

                    }
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // One extra row: with 4 comics the count is 5, rows 0 to 3 are comics and row 4 the
            // end marker; with none the count is 1, the empty-state row.
            return mOfflineComics.size() + 1;   // 多一个结尾或空视图Item
        }

        @Override
        public int getItemViewType(int position) {
            if (mOfflineComics.size() > 0) {
                if (position >= 0 && position < mOfflineComics.size()) {
                    return ITEM_TYPE_OFFLINE;
                } else {
                    return ITEM_TYPE_END;
                }
            } else {
                return ITEM_TYPE_EMPTY;
            }
        }
    }

    private class OffliceComicHolder extends RecyclerView.ViewHolder {
        private ItemView    mItemView = null;

        public OffliceComicHolder(View itemView) {
            super(itemView);
            // Any view that is not an ItemView leaves mItemView null, and binding becomes a no-op.
            if (itemView instanceof ItemView) {
                mItemView = (ItemView)itemView;
            }
        }

        public void updateOfflineComic(OfflineComic comic) {
            if (mItemView != null) {
                mItemView.updateOfflineComic(comic);
            }
        }
    }

    /**
     * Lays out one comic row by hand: a background, a checkbox column, a poster on the left and
     * text on the right. Children are created lazily on first bind, sized in onMeasure from the
     * row width, and placed in onLayout using the fragment's isEditMode and mCurrentLeft.
     */
    private class ItemView extends ViewGroup
        implements View.OnClickListener,View.OnLongClickListener {

        private View                mViewCheck          = null;     // 复选框浮动区域
        private View                mViewBackground     = null;     // 背景视图
        private ImageView           mImgCheck           = null;     // 复选框

        private View                mViewLeft       = null;     // 左部图片区
        private ComiImageView       mImgPoster      = null;     // 海报图
        private ImageView           mImgPlay        = null;     // 播放图标

        private View                mViewRight      = null;     // 右边描述区
        private TextView            mTxtTitle       = null;     // 标题
        private TextView            mTxtDesc        = null;     // 简介
        private TextView            mTxtSubTitle    = null;     // 二级标题
        private TextView            mTxtState       = null;     // 下载状态描述
        private TextView            mTxtRunning     = null;     // 缓存剧集数显示

        /**
         * Comic currently bound; changeCheckState writes the selection back into it.
         */
        private OfflineComic        mOfflineComic   = null;     // 缓存漫画

        private int                 mRootWidth      = 0;        // 外层宽度
        private int                 mInnerPadding   = 0;        // 外层Padding
        private int                 mInterval       = 0;        // 上下需要留空的地方
        private int                 mPosterWidth    = 0;        // 海报图宽度
        private int                 mPosterHeight   = 0;        // 海报图高度
        private int                 mDefaultWidth   = 0;        // 默认图片宽

        /**
         * Row copy of the bound comic's selection, used by onClick to toggle.
         */
        private boolean             isChecked       = false;

        public ItemView(Context context) {
            super(context);
            initView();
        }

        public ItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initView();
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();

            // Reapplies the model's selection when a recycled row is reattached, since select-all
            // only touched rows that were attached at the time.
            if (mOfflineComic != null) {
                changeCheckState(mOfflineComic.isChecked);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            // Loads dimension resources before any size math uses them.
            checkBase();

            int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
            // Poster size is recomputed only when the width changes. A 1080 px width gives 324 ×
            // 216; if content_item_poster_width is larger, that width is used and the height
            // follows from it.
            if (measureWidth != mRootWidth) {
                mRootWidth = measureWidth;
                mPosterWidth = (int)(mRootWidth * SCALE_POSTER_W_OF_SCREEN);
                // 海报图最小尺寸是一个固定值
                if (mPosterWidth < mDefaultWidth) {
                    mPosterWidth = mDefaultWidth;
                }
                mPosterHeight = (int)(mPosterWidth / SCALE_POSTER_W_OF_H);
            }

            /** 背景填充 */
            if (mViewBackground != null) {
                mViewBackground.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getMeasuredWidth() - mInterval, MeasureSpec.EXACTLY));
            }

            // Until the poster has a positive size, no child except the background is measured.
            if (mPosterWidth > 0 && mPosterHeight > 0) {
                /** 复选框区域填充 */
                if (mViewCheck != null) {
                    // The checkbox column is as tall as the poster plus inner padding above and
                    // below.
                    mViewCheck.measure(
                            MeasureSpec.makeMeasureSpec(getCheckAreaWidth(), MeasureSpec.EXACTLY)
                            , MeasureSpec.makeMeasureSpec(mPosterHeight + mInnerPadding * 2, MeasureSpec.EXACTLY)
                    );
                }

                /** 左部图片部分填充 */
                if (mViewLeft != null) {
                    mViewLeft.measure(
                            MeasureSpec.makeMeasureSpec(mPosterWidth, MeasureSpec.EXACTLY)
                            , MeasureSpec.makeMeasureSpec(mPosterHeight, MeasureSpec.EXACTLY)
                    );
                }

                /** 右部文本部分填充 */
                if (mViewRight != null) {
                    // The text area gets the row width minus the poster and padding on both sides;
                    // with 24 px padding, 1080 − 324 − 48 = 708 px.
                    mViewRight.measure(
                            MeasureSpec.makeMeasureSpec(mRootWidth - mInnerPadding * 2 - mPosterWidth, MeasureSpec.EXACTLY)
                            , MeasureSpec.makeMeasureSpec(mPosterHeight, MeasureSpec.EXACTLY)
                    );
                }
            }

            /** 测量自身尺寸 */
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(mPosterHeight + mInterval + mInnerPadding * 2, MeasureSpec.EXACTLY));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {

            checkBase();

            // Horizontal shift for poster and text; stays 0 outside edit mode.
            int marginLeft = 0;

            /** 背景填充 */
            if (mViewBackground != null) {
                // The background starts below the top gap, leaving that strip as spacing between
                // rows.
                mViewBackground.layout(0, mInterval, getMeasuredWidth(), getMeasuredHeight());
            }

            /** 复选框区域填充 */
            if (mViewCheck != null) {
                // In edit mode the checkbox column is placed at full width on the left, and
                // content is pushed right by the animated mCurrentLeft; content views are added
                // after the column, so they draw over it and reveal it as they slide.
                if (isEditMode) {
                    mViewCheck.setVisibility(View.VISIBLE);
                    mViewCheck.layout(0, mInterval, getCheckAreaWidth(), getMeasuredHeight());

                    marginLeft = mCurrentLeft;
                } else {
                    mViewCheck.setVisibility(View.GONE);
                }
            }

            if (mPosterWidth > 0 && mPosterHeight > 0) {
                /** 左部图片部分填充 */
                if (mViewLeft != null) {
                    mViewLeft.layout(
                            mInnerPadding + marginLeft, mInterval + mInnerPadding
                            , mInnerPadding + marginLeft + mPosterWidth, mInterval + mPosterHeight + mInnerPadding
                    );
                }

                /** 右部文本部分填充 */
                if (mViewRight != null) {
                    // The right edge stays at the row width minus padding while the left edge
                    // moves with the shift, so the text area narrows during edit mode.
                    mViewRight.layout(
                            mInnerPadding + mPosterWidth + marginLeft, mInterval + mInnerPadding
                            , mRootWidth - mInnerPadding, mInterval + mPosterHeight + mInnerPadding
                    );
                }
            }
        }

        private void initView() {
            // The whole row is the touch target: tap opens or toggles, long press starts edit
            // mode.
            setOnClickListener(this);
            setOnLongClickListener(this);
        }

        private void checkBase() {
            // Reloads the three dimensions while either spacing value is still 0 or less.
            if ((mInterval <= 0 || mInnerPadding <= 0) && getResources() != null) {
                mInnerPadding = getResources().getDimensionPixelSize(R.dimen.content_item_inner_padding);
                mInterval = getResources().getDimensionPixelSize(R.dimen.content_item_interval);
                mDefaultWidth = getResources().getDimensionPixelSize(R.dimen.content_item_poster_width);
            }
        }

        /**
         * 更新背景
         */
        private void updateBackground() {
            if (mViewBackground != null) {
                // setBackground exists from API 16; older releases need setBackgroundDrawable. The
                // drawable comes from SkinManager so it follows the current skin.
                if (Build.VERSION.SDK_INT >= 16) {
                    mViewBackground.setBackground(SkinManager.getInstance().getDrawable(R.drawable.selector_common_background_white));
                } else {
                    mViewBackground.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.selector_common_background_white));
                }
            }
        }

        /**
         * Writes the state into both the row and the bound comic and updates the check icon. It
         * needs a bound comic and the checkbox view, and is called from bind, attach, click, long
         * press and the select-all helpers.
         */
        private void changeCheckState(boolean checked) {
            this.isChecked = checked;
            mOfflineComic.isChecked = this.isChecked;
            mImgCheck.setSelected(this.isChecked);
        }

        /**
         * 更新离线缓存作品
         */
        public void updateOfflineComic(OfflineComic comic) {
            // Children are created only on the first bind, in a fixed order that also sets drawing
            // order: background, checkbox column, poster, text.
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
                mViewRight = LayoutInflater.from(getContext()).inflate(R.layout.content_item_offline_info, null);

                mTxtTitle = ButterKnife.findById(mViewRight, R.id.offline_comic_title);
                mTxtDesc = ButterKnife.findById(mViewRight, R.id.offline_comic_desc);
                mTxtSubTitle = ButterKnife.findById(mViewRight, R.id.offline_comic_subtitle);
                mTxtState = ButterKnife.findById(mViewRight, R.id.offline_comic_state);
                mTxtRunning = ButterKnife.findById(mViewRight, R.id.offline_comic_count);

                addView(mViewRight);
            }

            mOfflineComic = comic;
            // With a null comic the children exist but no data is written to them.
            if (mOfflineComic!= null) {
                changeCheckState(mOfflineComic.isChecked);

                // 设置海报图
                mImgPoster.loadImage(ImageUrlCalculator.makeSuitableWidthBaseImageUrl(
                        mOfflineComic.mPosterURL
                        , 3
                        , true));

                // 设置标题
                mTxtTitle.setText(mOfflineComic.mComicTitle);

                // 不显示播放按钮
                mImgPlay.setVisibility(View.GONE);

                // Each branch sets the visibility of all four text fields, so a recycled row does
                // not keep fields shown for an earlier state; INVISIBLE keeps their space in the
                // layout.
                switch (mOfflineComic.getState()) {
                    case EpDownloadEntity.STATUS_RUNNING:     // 下载中
                        // 显示缓存剧集数
                        mTxtRunning.setText(String.valueOf(mOfflineComic.getOfflineCount()));
                        mTxtRunning.setVisibility(View.VISIBLE);

                        // 下载中
                        mTxtState.setText(R.string.bookcase_download_ing);
                        mTxtState.setVisibility(View.VISIBLE);

                        // 隐藏描述
                        mTxtDesc.setVisibility(View.INVISIBLE);

                        // 设置第二级标题，显示速度
                        mTxtSubTitle.setText(String.format(getResources().getString(R.string.speed),
                                ConvertTool.convertBytes2HumanSize(mOfflineComic.mSpeed)));
                        mTxtSubTitle.setVisibility(View.VISIBLE);
                        break;
                    case EpDownloadEntity.STATUS_WAITING:     // 等待中
                        // 不显示缓存剧集数
                        mTxtRunning.setVisibility(View.INVISIBLE);

                        // 等待中
                        mTxtState.setText(R.string.bookcase_download_wait);
                        mTxtState.setVisibility(View.VISIBLE);

                        // 隐藏描述
                        mTxtDesc.setVisibility(View.INVISIBLE);

                        // 第二级标题显示大概大小
                        if (mOfflineComic.mDownSize > 0) {
                            mTxtSubTitle.setText(ConvertTool.convertBytes2HumanSize(mOfflineComic.mDownSize));
                            mTxtSubTitle.setVisibility(View.VISIBLE);
                        } else {
                            mTxtSubTitle.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case EpDownloadEntity.STATUS_FINISHED:     // 已完成
                        // 不显示缓存剧集数
                        mTxtRunning.setVisibility(View.INVISIBLE);

                        // 不显示下载状态描述
                        mTxtState.setVisibility(View.INVISIBLE);

                        // 显示描述
                        mTxtDesc.setText(String.format(getResources().getString(R.string.bookcase_offline_count),
                                mOfflineComic.getOfflineCount()));
                        mTxtDesc.setVisibility(View.VISIBLE);

                        // 第二级标题显示大小
                        if (mOfflineComic.mDownSize > 0) {
                            mTxtSubTitle.setText(ConvertTool.convertBytes2HumanSize(mOfflineComic.mDownSize));
                            mTxtSubTitle.setVisibility(View.VISIBLE);
                        } else {
                            mTxtSubTitle.setVisibility(View.INVISIBLE);
                        }
                        break;
                }

            }
        }

        @Override
        public void onClick(View v) {
            if (mOfflineComic != null) {
                // In edit mode a tap toggles selection and refreshes the parent's buttons;
                // otherwise it opens the comic's download screen.
                if (isEditMode) {
                    changeCheckState(!isChecked);
                    updateBookcaseBottomButtonState();
                } else {
                    Intent intent = new ComiIntent.Builder(getContext(), ComicDownActivity.class).
                            putComicDownParam(mOfflineComic.mComicID, 1)
                            .putStatInfo("offline_bookcase", "书橱缓存作品")
                            .build();
                    startActivity(intent);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // A long press outside edit mode enters it here and in the parent, checks the pressed
            // row and consumes the event; in edit mode the long press is left unconsumed.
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
    };

    /**
     * 判断是否第一个元素部分可视
     */
    @Override
    public boolean isPositionTop() {
        // Fixed at false regardless of scroll position.
        return false;
    }

    /**
     * 判断最后一个元素是否部分可视
     */
    @Override
    public boolean isPostionBottom() {
        // Fixed at false regardless of scroll position.
        return false;
    }
}
