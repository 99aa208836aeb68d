/*
 * Shows a pull-to-refresh recommendation feed in a RecyclerView that mixes server content rows
 * with banner, entrance, related-recommendation and ad rows. NewRecTask answers through
 * mNewRecTaskLis. A fromContentID of 0 means a full refresh (cached data may arrive first, then a
 * 50-item page), and any other id appends a 10-item page. insertData turns each result into
 * ContentWrap rows in mContentWraps, which NewRecAdapter renders one for one, plus a trailing
 * footer row. The pull-down header works by changing the list's top padding while the finger
 * drags, then animating it back with a Scroller stepped by a handler message loop. Praise and
 * post-edit events from EventCenter patch loaded contents in place, and the read state of the
 * leading contents is saved on destroy.
 */
package com.fentera.comi.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fentera.ad.AbstractAd;
import com.fentera.ad.IAdListener;
import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.activity.ComicDetailsActivity;
import com.fentera.comi.activity.EventListActivity;
import com.fentera.comi.activity.PostListActivity;
import com.fentera.comi.activity.UserHomePageActivity;
import com.fentera.comi.ad.AdCompat;
import com.fentera.comi.data.BaseData;
import com.fentera.comi.data.ComiData;
import com.fentera.comi.data.image.ImageUrlCalculator;
import com.fentera.comi.data.model.AdContent;
import com.fentera.comi.data.model.CategoryInfo;
import com.fentera.comi.data.model.PostInfo;
import com.fentera.comi.data.model.RecArea;
import com.fentera.comi.data.model.RecRelatedController;
import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.event.EventCenter;
import com.fentera.comi.event.PostModifyEvent;
import com.fentera.comi.event.PraiseEvent;
import com.fentera.comi.support.stat.ComiStat;
import com.fentera.comi.task.business.NewRecTask;
import com.fentera.comi.task.business.PraiseTask;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.comi.toolbox.PreferenceTool;
import com.fentera.comi.toolbox.StaticHandler;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.toolbox.WeakRunnable;
import com.fentera.comi.ui.CategoryInfoColor;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.view.ErrorView;
import com.fentera.comi.view.LoadingView;
import com.fentera.comi.view.interfaces.AbstractLinkageScrollListener;
import com.fentera.comi.view.interfaces.IInnerListInterface;
import com.fentera.comi.view.recarea.EntranceView;
import com.fentera.comi.view.recarea.Poster3V490TC;
import com.fentera.comi.view.recarea.RelatedRecButton;
import com.fentera.comi.viewholder.AbstractPostItemHolder;
import com.fentera.comi.viewholder.BannerHolder;
import com.fentera.comi.viewholder.EmptyViewHolder;
import com.fentera.comi.viewholder.ListLoadingHolder;
import com.fentera.comi.widget.BannerView;
import com.fentera.comi.widget.ComiImageView;
import com.fentera.comi.widget.PullRefreshView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements IInnerListInterface so a host can call scrollToTop and receive inner scroll
 * positions, and IAdListener so every ad holder created below reports its clicks and impressions
 * back to onAdClick and onAdShow.
 */
public class NewRecFragment extends ComiFragmentBase implements IInnerListInterface, IAdListener {

    private static final String TAG = "NewRecFragment";

    /**
     * PAGE_SIZE is the page asked for when appending after an existing content id. FIRST_SIZE is
     * both the page asked for on a refresh and the length of the leading slice of mContents passed
     * as cache or saved as read state.
     */
    private static final int PAGE_SIZE                      = 10;
    private static final int FIRST_SIZE                     = 50;
    /**
     * Poster height-to-width ratios used by NewRecItemHolder.updateViewSize; the event ratio
     * applies only to STYLE_LARGE_POSTER_1080_520 contents, and the comic ratio applies to every
     * other style and to a null content.
     */
    static final private float SCALE_SIZE_COMIC             = 0.5926f;
    static final private float SCALE_SIZE_EVENT             = 0.4815f;

    /**
     * Adapter view types. Each ContentWrap carries one, while getItemViewType itself returns EMPTY
     * when there are no rows at all and LOADING for the footer position just past the last row.
     */
    private static final int ITEM_TYPE_EMPTY                = 0;
    private static final int ITEM_TYPE_REC                  = 1;
    private static final int ITEM_TYPE_LOADING              = 2;
    private static final int ITEM_TYPE_BANNER               = 3;
    private static final int ITEM_TYPE_ENTRANCE             = 4;
    private static final int ITEM_TYPE_EVENT                = 5;
    private static final int ITEM_TYPE_POST                 = 6;
    private static final int ITEM_TYPE_RELATED_CONTENT      = 7;
    private static final int ITEM_TYPE_RELATED_BUTTON       = 8;
    private static final int ITEM_TYPE_BAIDU_AD             = 9;
    private static final int ITEM_TYPE_ADMOB_AD             = 10;
    private static final int ITEM_TYPE_COMICOOL_AD          = 11;
    private static final int ITEM_TYPE_GDT_AD               = 12;

    /**
     * What the handler loop in mHandlerLis reacts to; each handled message re-sends itself while
     * the Scroller still has distance left.
     */
    static private final int MSG_SCROLL                     = 302;

    /**
     * isObtaining is true while a request is outstanding, and postNewRecRequest ignores calls
     * meanwhile. isEnd comes from the last successful response and stops load-more. isRetry marks
     * a failed request while rows were shown, so the footer offers retry. isMoreLoading makes the
     * footer show a spinner and blocks onScrolled from issuing a second load-more.
     */
    private boolean isObtaining                             = false;
    private boolean isEnd                                   = false;
    private boolean isRetry                                 = false;
    private boolean isMoreLoading                           = false;
    /**
     * Keeps showRefreshIntro from scheduling the intro more than once for this fragment instance;
     * it is never reset.
     */
    private boolean isIntroShow                             = false;

    /**
     * mBanners, mEntrances and mContents hold the data, and mContentWraps holds the display order.
     * A content row points into mContents by index, so mContents is only appended to or cleared as
     * a whole, never reordered, while wraps refer to it.
     */
    private final List<NewRecTask.NewRecBanner>         mBanners            = new ArrayList<>();
    private final List<RecArea.AreaContent>             mEntrances          = new ArrayList<>();
    private final List<NewRecTask.NewRecContent>        mContents           = new ArrayList<>();
    private final List<ContentWrap>                     mContentWraps       = new ArrayList<>();
    private final NewRecAdapter                         mAdapter            = new NewRecAdapter();

    @BindView(R.id.new_rec_fragment_layout_root)
    View                                                mLayoutRoot;

    @BindView(R.id.new_rec_refreshview)
    PullRefreshView                                     mRefreshView;

    @BindView(R.id.new_rec_recyclerview)
    RecyclerView                                        mRecyclerView;

    @BindView(R.id.new_rec_refresh_intro)
    TextView                                            mTxtRefreshIntro;

    @BindView(R.id.new_rec_loadingview)
    LoadingView                                         mLoadingView;

    @BindView(R.id.new_rec_errorview)
    ErrorView                                           mErrorView;

    @BindView(R.id.new_rec_praise_img_anim)
    ImageView                                           mPraiseAnim;

    /**
     * Created in createView; scroll, touch and read-state code checks it for null because some of
     * them can run before or after the view exists.
     */
    private LinearLayoutManager                         mLayoutManager      = null;

    /**
     * Y of the previous ACTION_MOVE in the current gesture; 0 means no sample yet, so the first
     * move of a gesture only records its position and does not change the padding.
     */
    private float                                       mTouchPosY          = 0f;
    private Scroller                                    mScroller           = null;
    private AbstractLinkageScrollListener               mLinkageScrollLis   = null;

    /**
     * mDistanceY sums consecutive upward scroll steps for fast-scroll-to-top detection.
     * mPaddingTop is the resting top padding that animations return to. mPaddingBottom comes from
     * newInstance and is reapplied on every setPadding, because setPadding replaces all four
     * sides.
     */
    private int                                         mDistanceY          = 0;
    private int                                         mPaddingTop         = 0;
    private int                                         mPaddingBottom      = 0;
    /**
     * isLeaveReported limits reportPageLeave to one report until the list moves again.
     * mLastVisiblePos is the highest mContents index already marked read; it is reset to -1 on
     * refresh so marking starts over.
     */
    private boolean                                     isLeaveReported     = false;
    private int                                         mLastVisiblePos     = -1;

    /**
     * mLastContentID keeps the last content id reported by NewRecTask. mBannerUpdateTime holds the
     * banner_updatetime of the last refresh, so a change in it can be detected and the banner
     * restarted from its first page.
     */
    private long                                        mLastContentID      = 0;
    private long                                        mBannerUpdateTime   = 0;

    /**
     * mBannerHolder is captured when the banner row's holder is created, so refresh results can
     * call setBannerFirst or setBannerNext on it. mRelateds is refilled from each refresh result
     * in insertData and shared by every related row.
     */
    private BannerHolder                                mBannerHolder       = null;
    private final RecRelatedController                  mRelateds           = new RecRelatedController();

    /**
     * Stores the bottom padding to reapply on padding changes and the listener that receives inner
     * scroll positions and the fast-scroll-to-top signal; either may be null or 0.
     */
    public static NewRecFragment newInstance(int paddingBottom, AbstractLinkageScrollListener scrollLis) {
        NewRecFragment instance = new NewRecFragment();
        instance.mPaddingBottom = paddingBottom;
        instance.mLinkageScrollLis = scrollLis;
        return instance;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_newrec, container, false);
        ButterKnife.bind(this, view);
        // Starts in the loading state. onCacheObtain or the first successful page switches to the
        // list, and a failure with nothing loaded switches to the error view.
        showLoading();
        mErrorView.setErrorViewListener(mErrorViewLis);
        mLayoutManager = new LinearLayoutManager(getComiActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Removing first keeps the listener from being registered twice, since mOnScrollLis
        // belongs to the fragment and outlives any one view that createView builds.
        mRecyclerView.removeOnScrollListener(mOnScrollLis);
        mRecyclerView.addOnScrollListener(mOnScrollLis);
        mRecyclerView.setOnTouchListener(mOnTouchListener);
        mRecyclerView.setAdapter(mAdapter);
        // A content id of 0 requests a full refresh, which also hands NewRecTask the (possibly
        // empty) cache slice so cached data can be delivered through onCacheObtain.
        postNewRecRequest(0);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration in onCreate and removal in onDestroy span the fragment's whole life, so the
        // two @Subscribe handlers keep receiving events while the view is recreated.
        EventCenter.register(this);
    }

    @Override
    public void onDestroy() {
        // Runs before teardown so the have_read flags set by updateReadState on the first
        // FIRST_SIZE contents are saved for a later cached load.
        postReadStateSaveRequest();
        super.onDestroy();
        EventCenter.unregister(this);
        // The banner can only be reached while it is the list's first attached child; when it has
        // scrolled away, onViewRecycled has already stopped its timer.
        BannerView bannerView = getBannerView();
        if (bannerView != null) {
            bannerView.stopAutoChange();
        }
    }

    /**
     * Rebinds every row when this fragment becomes the selected one, so state changed by events
     * while it was hidden is drawn.
     */
    @Override
    protected void onNeedShow(int position) {
        if (isCurrentSelectedFragment) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Looks only at the RecyclerView child at index 0, which is a BannerView only when the banner
     * row is the topmost attached row; in every other case it returns null.
     */
    private BannerView getBannerView() {
        if (mRecyclerView != null) {
            View child0 = mRecyclerView.getChildAt(0);
            if (child0 instanceof BannerView) {
                return (BannerView)child0;
            }
        }
        return null;
    }

    /**
     * Sends at most one request at a time. A refresh (id 0) asks for FIRST_SIZE items and passes a
     * copy of up to the first 50 current contents with offset 0. An append asks for PAGE_SIZE
     * items with no list and the current content count as offset, e.g. 23 loaded contents give
     * page 10, offset 23. The flag is cleared only in onMoreRecObtain.
     */
    private void postNewRecRequest(long fromContentID) {
        if (!isObtaining) {
            isObtaining = true;
            int cacheOffset = mContents.size();
            List<NewRecTask.NewRecContent> cacheList = null;
            int pageSize = PAGE_SIZE;
            if (fromContentID == 0) {
                pageSize = FIRST_SIZE;
                cacheList = new ArrayList<>();
                // Copies min(FIRST_SIZE, mContents.size()) entries in order, so 12 loaded contents
                // give a 12-entry list and an empty feed gives an empty list, not null.
                for (int i = 0; i < FIRST_SIZE; i++) {
                    if (i < mContents.size()) {
                        cacheList.add(mContents.get(i));
                    }
                }
                cacheOffset = 0;
            }

            NewRecTask.requestNewRec(fromContentID, pageSize, 2, mNewRecTaskLis,
                            cacheList, cacheOffset);
        }
    }

    /**
     * Builds the same leading slice that a refresh passes as cache, so the saved read state lines
     * up with the contents a later cached load shows.
     */
    private void postReadStateSaveRequest() {
        List<NewRecTask.NewRecContent> cacheList = new ArrayList<>();
        for (int i = 0; i < FIRST_SIZE; i++) {
            if (i < mContents.size()) {
                cacheList.add(mContents.get(i));
            }
        }
        NewRecTask.saveReadState(cacheList);
    }

    /**
     * Receives both the cached result of a refresh and every network result, always before the
     * adapter is notified, and is the only place that clears isObtaining.
     */
    private NewRecTask.INewRecTaskListener mNewRecTaskLis = new NewRecTask.INewRecTaskListener() {
        @Override
        public void onCacheObtain(final NewRecTask.NewRecResult result, final long fromContentID) {
            // 加载缓存前，当前如果已经有数据，则放弃
            if (result != null) {
                // mRelateds is checked as well because insertData refills it on a refresh even
                // when the result carries no content rows.
                if (mContents.size() == 0 && mBanners.size() == 0 && mEntrances.size() == 0 &&
                    mRelateds.isEmpty()) {
                    mLastContentID = fromContentID;

                    // Inserted as a refresh so the banner, entrance, related and ad rows are
                    // placed around the cached contents exactly as for a network refresh.
                    insertData(result, 0);
                    // Storing the cached banner time means a network refresh that reports the same
                    // time leads to setBannerNext rather than setBannerFirst.
                    mBannerUpdateTime = result.banner_updatetime;

                    mAdapter.notifyDataSetChanged();
                    showContent();
                }
            }
        }
        @Override
        public void onMoreRecObtain(boolean success, long fromContentID, boolean isEnd,
                                    final NewRecTask.NewRecResult result, final long lastContentID) {
            // Stays false for appends and for refreshes whose banner_updatetime equals the stored
            // value.
            boolean isBannerFirst = false;
            if (success) {
                NewRecFragment.this.isEnd = isEnd;
                isRetry = false;

                mLastContentID = lastContentID;
                // A refresh replaces everything, so rows, data lists and the read marker are reset
                // before insertion. mRelateds is not cleared here because insertData calls
                // updateData on it for every non-null refresh result.
                if (fromContentID == 0) {
                    mLastVisiblePos = -1;
                    mContentWraps.clear();
                    mBanners.clear();
                    mEntrances.clear();
                    mContents.clear();
                }
                insertData(result, fromContentID);
                if (fromContentID == 0) {
                    isBannerFirst = mBannerUpdateTime != result.banner_updatetime;
                    mBannerUpdateTime = result.banner_updatetime;
                }
                // Runs on every success, appends included, where isBannerFirst is false; it is
                // skipped until a banner holder has been created.
                if (mBannerHolder != null) {
                    if (isBannerFirst) {
                        mBannerHolder.setBannerFirst();
                    } else {
                        mBannerHolder.setBannerNext();
                    }
                }

                showContent();
            } else if (mBanners.size() == 0 && mEntrances.size() == 0 &&
                        mContents.size() == 0 && mRelateds.isEmpty()) {
                // A failure with nothing loaded shows the error view; its reload button then asks
                // with getRequestContentID, which is 0 when there are no rows, so it becomes a
                // full refresh.
                showError();
            } else {
                // A failure with rows on screen keeps them and lets the footer show retry on its
                // next bind.
                isRetry = true;
            }
            // For a refresh, on success or failure, the pull header is closed and the top padding
            // is animated back to its resting value.
            if (fromContentID == 0) {
                if (mRefreshView != null) {
                    mRefreshView.finishLoading();
                    mRefreshView.onScroll(0);
                }
                if (mRecyclerView != null) {
                    postScroll(mPaddingTop);
                }
            }
            // Clearing both flags after the result is handled allows the next scroll to trigger
            // another load; the notify rebinds the footer to its new state.
            isObtaining = false;
            isMoreLoading = false;
            mAdapter.notifyDataSetChanged();

            // Called after every network response, but it schedules the intro at most once per
            // instance and only if it was never dismissed.
            showRefreshIntro();
        }
    };

    /**
     * Each of these three methods leaves exactly one of the list, the loading view and the error
     * view visible.
     */
    private void showContent() {
        mRecyclerView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
    }

    private void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
    }

    private void showError() {
        mErrorView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Returns null for an index outside mContents, so a row whose index no longer fits binds as an
     * empty holder instead of throwing.
     */
    private NewRecTask.NewRecContent getRecContent(int index) {
        if (index >= 0 && index < mContents.size()) {
            return mContents.get(index);
        }
        return null;
    }

    /**
     * Rows whose mContentIndex is 0 are passed over, and 0 is returned when no row qualifies,
     * which the caller then treats as a full refresh.
     */
    private long getRequestContentID() {
        // 从列表末尾向前查找最后一条内容
        for (int i = mContentWraps.size() - 1; i >= 0; i --) {
            ContentWrap warp = getWarp(i);
            if (warp != null) {
                if (warp.mContentIndex != 0) {
                    NewRecTask.NewRecContent content = getRecContent(warp.mContentIndex);
                    if (content != null) {
                        return content.content_id;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Footer retry shows the spinner and asks for the page after the last loaded content; the
     * notify redraws the footer at once.
     */
    private ListLoadingHolder.IListLoadingListener mListLoadingLis = new ListLoadingHolder.IListLoadingListener() {
        @Override
        public void onRetry() {
            isMoreLoading = true;
            postNewRecRequest(getRequestContentID());
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Shows the spinner first; with nothing loaded the id found is 0, so the reload is a full
     * refresh.
     */
    private ErrorView.ErrorViewListener mErrorViewLis = new ErrorView.ErrorViewListener() {
        @Override
        public void onReloadClick() {
            showLoading();
            postNewRecRequest(getRequestContentID());
        }
    };

    private RecyclerView.OnScrollListener mOnScrollLis = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }

        // On each scroll step it updates read state, may start a load-more, feeds the linkage
        // listener and re-arms the page-leave report, in that order.
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            updateReadState();
            if (mLayoutManager != null && !isEnd && !isObtaining && !isMoreLoading) {
                // Prefetches when the last visible position reaches one of the final three adapter
                // positions, footer included; with 20 rows there are 21 items, so it fires once
                // position 18 is visible.
                if (mLayoutManager.findLastVisibleItemPosition() >= mAdapter.getItemCount() - 3) {
                    isMoreLoading = true;
                    mAdapter.notifyDataSetChanged();
                    postNewRecRequest(getRequestContentID());
                }
            }
            if (mLinkageScrollLis != null) {
                // Upward steps (dy <= 0) add to mDistanceY and any downward step resets it, so
                // only continuous upward travel counts. With a 1920 px screen the callback fires
                // once more than 3840 px have been covered, and again on each later upward step
                // until a downward step resets the sum.
                if (dy <= 0) {
                    mDistanceY += dy;
                } else {
                    mDistanceY = 0;
                }
                if (DeviceInfo.getScreenHeight() > 0 && -mDistanceY > DeviceInfo.getScreenHeight() * 2) {
                    mLinkageScrollLis.onInnerListFastScrollToTop();
                }
                if (mLinkageScrollLis != null) {
                    // Reports where the list's content top sits: top padding 150 and scroll offset
                    // 40 report 110, and with no padding the report is -offset.
                    int paddingTop = mRecyclerView.getPaddingTop();
                    int offset = mRecyclerView.computeVerticalScrollOffset();
                    if (paddingTop > 0) {
                        mLinkageScrollLis.onInnerListScroll(paddingTop - offset);
                    } else {
                        mLinkageScrollLis.onInnerListScroll(-offset);
                    }
                }
            }
            // Any vertical movement allows reportPageLeave to report again.
            if (dy != 0) {
                isLeaveReported = false;
            }
        }
    };

    /**
     * Turns a downward drag at the very top into header pull by growing the top padding, and on
     * release decides between starting a refresh and snapping back.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event != null) {
                // scrollTop is true only when adapter position 0 is attached and its top is not
                // above the list's top edge, i.e. the list shows its start and a drag should pull
                // the header.
                boolean scrollTop = false;
                int firstChildTop = -1;
                if (mRecyclerView != null) {
                    View v0 = mLayoutManager.findViewByPosition(0);
                    if (v0 != null && (firstChildTop = v0.getTop()) >= 0) {
                        scrollTop = true;
                    }
                }
                switch ((event.getAction() & MotionEvent.ACTION_MASK)) {
                    case MotionEvent.ACTION_MOVE:
                        if (scrollTop) {
                            if (mTouchPosY > 0) {
                                // Half of the finger travel is added to the current top padding,
                                // e.g. a 40 px move down grows it by 20, while moving up shrinks
                                // it; the header is given the first row's top as measured before
                                // this move.
                                int mDeltaYDis = (int) ((event.getY() - mTouchPosY) * 0.5f);
                                mDeltaYDis = mRecyclerView.getPaddingTop() + mDeltaYDis;
                                if (mRecyclerView != null) {
                                    mRecyclerView.setPadding(0, mDeltaYDis, 0, mPaddingBottom);
                                    mRefreshView.onScroll(firstChildTop);
                                }
                            }
                        }
                        // Recorded on every move even when not at the top, so the first pulling
                        // move after the list reaches its start uses a fresh delta.
                        mTouchPosY =  event.getY();
                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (mRecyclerView != null && mRefreshView != null) {
                            // Pulled past the loading height, the padding settles at the header's
                            // normal height above the resting padding and a refresh starts;
                            // otherwise the header resets and the padding returns to rest. Both
                            // paths animate through postScroll.
                            int targetPadding = mPaddingTop;
                            if (mRefreshView.isOverLoadingHeight()) {
                                targetPadding = mRefreshView.getNormalHeight() + mPaddingTop;
                                mRefreshView.startLoading();
                                // Cleared before the request so load-more works again until the
                                // refresh result supplies its own end flag.
                                isEnd = false;
                                postNewRecRequest(0);
                                hideRefreshIntro(false);
                                ComiStat.reportNewRecRefresh("pull");
                            } else {
                                mRefreshView.onScroll(0);
                            }
                            postScroll(targetPadding);
                        }
                        mTouchPosY = 0f;
                        break;
                    default:
                        break;
                }
            }
            // Returning false leaves the event to the RecyclerView, so its own scrolling keeps
            // working alongside the padding changes.
            return false;
        }
    };

    /**
     * Each MSG_SCROLL advances mScroller, applies its current y as top padding and posts the next
     * message; the loop ends when computeScrollOffset returns false or postScroll cancels it. The
     * linkage listener hears the padding only while the list content itself is unscrolled.
     */
    private StaticHandler.StaticHandlerListener mHandlerLis = new StaticHandler.StaticHandlerListener() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SCROLL) {
                if (mScroller != null) {
                    boolean ret = mScroller.computeScrollOffset();
                    if (ret) {
                        int curY = mScroller.getCurrY();
                        if (mLinkageScrollLis != null && curY >= 0 && mRecyclerView.computeVerticalScrollOffset() == 0) {
                            mLinkageScrollLis.onInnerListScroll(curY);
                        }
                        mRecyclerView.setPadding(0, curY, 0, mPaddingBottom);
                        mHandler.sendEmptyMessage(MSG_SCROLL);
                    }
                }
            }
        }
    };

    /**
     * Declared after mHandlerLis because field initializers run in text order, so the listener
     * already exists when it is passed here.
     */
    private StaticHandler mHandler = new StaticHandler(mHandlerLis);

    /**
     * The intro is scheduled only when the preference key has never been written (the -1 default);
     * it slides in after 2 seconds and hides itself after 7.
     */
    private void showRefreshIntro() {
        if (!isIntroShow) {
            long showTime = PreferenceTool.loadLong("new_rec_refresh_intro", -1);
            if (showTime == -1) {
                isIntroShow = true;
                mTxtRefreshIntro.postDelayed(new WeakRunnable(mRefreshIntroBeginAction), 2000);
                mTxtRefreshIntro.postDelayed(new WeakRunnable(mRefreshIntroEndAction), 7000);
            }
        }
    }

    private Runnable mRefreshIntroBeginAction = new Runnable() {
        @Override
        public void run() {
            // The delayed action can run after the activity is finishing or the view is gone, so
            // it returns early then.
            if (getComiActivity() == null || getComiActivity().isFinishing() || mTxtRefreshIntro == null) {
                return;
            }
            // Slides the text from 30 dp above its place down to its resting position over 500 ms.
            int translateHeight = ConvertTool.convertDP2PX(30);
            mTxtRefreshIntro.setVisibility(View.VISIBLE);
            AnimatorSet set = new AnimatorSet();
            set.play(ObjectAnimator.ofFloat(mTxtRefreshIntro, "translationY", -translateHeight, 0).setDuration(500));
            set.setInterpolator(new AccelerateDecelerateInterpolator());
            set.start();
        }
    };

    private Runnable mRefreshIntroEndAction = new Runnable() {
        @Override
        public void run() {
            hideRefreshIntro(true);
        }
    };

    /**
     * Does nothing once the activity is gone or finishing. When the list is actually refreshed
     * (isAuto false), the current time is written under the intro key so showRefreshIntro never
     * schedules it again; the timed auto hide writes nothing, so a new fragment instance can show
     * the intro again.
     */
    private void hideRefreshIntro(boolean isAuto) {
        if (getComiActivity() == null || getComiActivity().isFinishing()) {
            return;
        }
        if (!isAuto) {
            PreferenceTool.saveLong("new_rec_refresh_intro", System.currentTimeMillis());
        }
        // Animates only when the intro is visible, sliding it up 30 dp over 500 ms and setting it
        // GONE when the animation ends.
        if (mTxtRefreshIntro != null && mTxtRefreshIntro.getVisibility() == View.VISIBLE) {
            int translateHeight = ConvertTool.convertDP2PX(30);
            mTxtRefreshIntro.setVisibility(View.VISIBLE);
            AnimatorSet set = new AnimatorSet();
            set.play(ObjectAnimator.ofFloat(mTxtRefreshIntro, "translationY", 0, -translateHeight).setDuration(500));
            set.setInterpolator(new AccelerateDecelerateInterpolator());
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mTxtRefreshIntro.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            set.start();
        }
    }

    /**
     * Jumps to the first row and sets the top padding straight to the header's normal height, so
     * the header shows loading at once without a pull, then refreshes as a pull release would. It
     * reports "bottom" where a pull reports "pull".
     */
    @Override
    public void scrollToTop() {
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
            if (mRefreshView != null) {
                int targetPadding = mRefreshView.getNormalHeight() + mPaddingTop;
                mRecyclerView.setPadding(0, targetPadding, 0, mPaddingBottom);
                mRefreshView.onScroll(mRefreshView.getNormalHeight());
                mRefreshView.startLoading();
                mLayoutRoot.requestLayout();

                isEnd = false;
                // Read state is updated before the request, so contents seen so far carry
                // have_read in the slice that postNewRecRequest passes as cache.
                updateReadState();
                postNewRecRequest(0);

                hideRefreshIntro(false);
                ComiStat.reportNewRecRefresh("bottom");
            }
        }
    }

    /**
     * Runs on the main thread. Comic-type contents match on comic and episode id when the praise
     * type is "comic"; post contents match on post id when it is "posts". Every matching entry
     * takes the new state, and its count goes up for PRAISED_ALREADY, down for PRAISED_CANCEL, and
     * is unchanged otherwise; each match triggers a rebind.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(PraiseEvent event) {
        if (event != null) {
            for (NewRecTask.NewRecContent content : mContents) {
                if (content != null) {
                    switch (content.content_type) {
                        case BaseData.CONTENT_TYPE_COMIC_INFO:
                        case BaseData.CONTENT_TYPE_COMIC_EP:
                        case BaseData.CONTENT_TYPE_LEAGUE_EP:
                            if ("comic".equals(event.mPraiseType) &&
                                    content.getComicID() == event.mComicID &&
                                    content.getEpisodeID() == event.mEPID) {
                                content.content_praise = event.mPraise;
                                switch (content.content_praise) {
                                    case BaseData.PRAISED_ALREADY:
                                        content.content_praise_count ++;
                                        break;
                                    case BaseData.PRAISED_CANCEL:
                                        content.content_praise_count --;
                                        break;
                                    default:
                                        break;
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                            break;

                        case BaseData.CONTENT_TYPE_POST_INFO:
                            if ("posts".equals(event.mPraiseType) &&
                                    content.getPostID() == event.mPostID) {
                                content.content_praise = event.mPraise;
                                switch (content.content_praise) {
                                    case BaseData.PRAISED_ALREADY:
                                        content.content_praise_count ++;
                                        break;
                                    case BaseData.PRAISED_CANCEL:
                                        content.content_praise_count --;
                                        break;
                                    default:
                                        break;
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Handles only MODIFY_EDIT with at least one post; only the first post is used, only the first
     * content with the same post id is updated (the loop breaks), and one rebind follows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(PostModifyEvent event) {
        if (event != null) {
            boolean mustUpdate = false;
            if (event.mModify == PostModifyEvent.MODIFY_EDIT) {
                if (event.mModifyPosts != null && event.mModifyPosts.size() > 0) {
                    PostInfo updatePost = event.mModifyPosts.get(0);
                    for (NewRecTask.NewRecContent content : mContents) {
                        if (content.getActionType() == BaseData.CONTENT_TYPE_POST_INFO &&
                                content.getPostID() == updatePost.post_id) {
                            content.post_rich = updatePost.post_rich;
                            content.product_info = updatePost.product_info;
                            mustUpdate = true;
                            break;
                        }
                    }
                }
            }
            if (mustUpdate) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Does nothing once the activity is gone or finishing. The Scroller is built lazily with a
     * decelerating curve. Any running animation is stopped and queued steps are dropped so two
     * loops never drive the padding at once; the new run goes from the current padding to dstY in
     * 100 ms, e.g. padding 180 to 0 becomes startScroll(0, 180, 0, -180, 100).
     */
    private void postScroll(int dstY) {
        if (getComiActivity() == null || getComiActivity().isFinishing()) {
            return;
        }
        if (mScroller == null) {
            mScroller = new Scroller(getComiActivity(), new DecelerateInterpolator());
        }
        mScroller.forceFinished(true);
        mHandler.removeMessages(MSG_SCROLL);
        mScroller.startScroll(0, mRecyclerView.getPaddingTop(), 0,
                dstY - mRecyclerView.getPaddingTop(), 100);
        mHandler.sendEmptyMessage(MSG_SCROLL);
    }

    /**
     * Reports once until the list scrolls again. The last visible position is turned into a count
     * by the increment; when that count equals the item count and the feed has ended, the footer
     * is not counted. With 21 items and position 20 visible it reports 20 when isEnd, else 21.
     */
    void reportPageLeave() {
        if (!isLeaveReported) {
            if (mLayoutManager != null) {
                isLeaveReported = true;
                int itemCount = mLayoutManager.getItemCount();
                int lastVisible = mLayoutManager.findLastVisibleItemPosition();
                if (itemCount == ++lastVisible && isEnd) {
                    lastVisible --;
                }
                ComiStat.reportNewRecPageLeave(lastVisible);
            }
        }
    }

    /**
     * Uses the last completely visible row; when its mContentIndex lies inside mContents and
     * beyond the marker, every content from index 0 up to it is flagged read and the marker moves
     * there, so flags only ever turn on.
     */
    private void updateReadState() {
        if (mLayoutManager != null) {
            int position = mLayoutManager.findLastCompletelyVisibleItemPosition();
            ContentWrap wrap = getWarp(position);
            if (wrap != null && wrap.mContentIndex >= 0 && wrap.mContentIndex < mContents.size() &&
                wrap.mContentIndex > mLastVisiblePos) {
                mLastVisiblePos = wrap.mContentIndex;
                for (int i = 0; i <= wrap.mContentIndex; i++) {
                    mContents.get(i).have_read = true;
                }
            }
        }
    }

    /**
     * Appends each non-null content with a row at the end, its mContentIndex being its mContents
     * index; style picks REC, EVENT or POST, and any other style keeps the EMPTY type. Only a
     * refresh (0) builds the other rows, collecting them in templist with target positions that
     * are then sorted and inserted.
     */
    private void insertData(NewRecTask.NewRecResult result, long fromContentID) {
        if (result == null) {
            return;
        }
        int contentCount = 0;
        // contentCount is the size of content_list, null entries included, and it caps every
        // special position below, so a position past the end means after the last content.
        if (result.content_list != null) {
            contentCount = result.content_list.size();
            for (int i = 0; i < result.content_list.size(); i++) {
                NewRecTask.NewRecContent content = result.content_list.get(i);
                if (content != null) {
                    mContents.add(content);
                    ContentWrap wrap = new ContentWrap();
                    switch (content.content_style) {
                        case NewRecTask.STYLE_LARGE_POSTER_1080_640:
                            wrap.mItemType = ITEM_TYPE_REC;
                            break;

                        case NewRecTask.STYLE_LARGE_POSTER_1080_520:
                            wrap.mItemType = ITEM_TYPE_EVENT;
                            break;

                        case NewRecTask.STYLE_POST:
                            wrap.mItemType = ITEM_TYPE_POST;
                            break;

                        default:
                            break;
                    }
                    wrap.mContentIndex = mContents.size() - 1;
                    mContentWraps.add(wrap);
                }
            }
        }

        if (fromContentID == 0) {
            // Banner位
            List<ContentWrap> templist = new ArrayList<>();
            boolean isHaveBanner = false;
            if (result.banner_list != null && result.banner_list.size() > 0) {
                isHaveBanner = true;
                // A position beyond the contents is clamped, e.g. banner_index 15 with 10 contents
                // becomes 10, the slot after the last content.
                if (result.banner_index > contentCount) {
                    result.banner_index = contentCount;
                }
                // All banners of the result share the single banner row; mBanners was cleared by
                // the refresh path before this call.
                mBanners.addAll(result.banner_list);
                ContentWrap wrap = new ContentWrap();
                wrap.mItemType = ITEM_TYPE_BANNER;
                wrap.mContentIndex = result.banner_index;
                templist.add(wrap);
            }
            // 入口位
            boolean isHaveEntrance = false;
            if (result.entrance_list != null && result.entrance_list.size() > 0) {
                isHaveEntrance = true;
                if (result.entrace_index > contentCount) {
                    result.entrace_index = contentCount;
                }
                // Only entrances that pass isValid are kept; they are wrapped as
                // RecArea.AreaContent for EntranceView.
                for (NewRecTask.NewRecEntrance entrance : result.entrance_list) {
                    if (entrance.isValid()) {
                        mEntrances.add(new RecArea.AreaContent(entrance));
                    }
                }
                ContentWrap wrap = new ContentWrap();
                wrap.mItemType = ITEM_TYPE_ENTRANCE;
                wrap.mContentIndex = result.entrace_index;
                // When the entrance asks for the banner's position, it moves one place down so the
                // banner comes first, e.g. both at 0 give banner 0, entrance 1.
                if (isHaveBanner && wrap.mContentIndex == result.banner_index) {
                    wrap.mContentIndex ++;
                }
                templist.add(wrap);
            }
            int relatedCount = 0;
            // 相关推荐位
            mRelateds.updateData(result);
            if (!mRelateds.isEmpty()) {
                if (mRelateds.maxShow() > 0) {
                    if (result.related_rec_index > contentCount) {
                        result.related_rec_index = contentCount;
                    }
                    // The start position is bumped past the banner and the entrance when it equals
                    // their requested positions; the comparison uses entrace_index as given, not
                    // the entrance row's bumped position.
                    int mRelateIndex = result.related_rec_index;
                    if (isHaveBanner && mRelateIndex == result.banner_index) {
                        mRelateIndex ++;
                    }
                    if (isHaveEntrance && mRelateIndex == result.entrace_index) {
                        mRelateIndex ++;
                    }
                    // maxShow is split into rows of three and a final partial row, e.g. maxShow 7
                    // gives two rows of 3 and one of 1 at consecutive positions; all share one
                    // RecArea, the first row is marked isFirst and the last content row is marked
                    // isLast.
                    RecArea recArea = new RecArea(3, 8, 0);
                    ContentWrap relatedWrap = null;
                    for (int i = 0; i < mRelateds.maxShow()/3; i++, mRelateIndex ++) {
                        relatedWrap = new ContentWrap();
                        relatedWrap.mItemType = ITEM_TYPE_RELATED_CONTENT;
                        relatedWrap.mContentCount = 3;
                        relatedWrap.mRecKey = "NewRecFragment";
                        relatedWrap.mRecArea = recArea;
                        relatedWrap.isFirst = (i == 0);
                        relatedWrap.isLast = false;
                        relatedWrap.mContentIndex = mRelateIndex;
                        templist.add(relatedWrap);
                        relatedCount++;
                    }
                    if (mRelateds.maxShow() % 3 > 0) {
                        // 补充一个
                        relatedWrap = new ContentWrap();
                        relatedWrap.mItemType = ITEM_TYPE_RELATED_CONTENT;
                        relatedWrap.mContentCount = mRelateds.maxShow() % 3;
                        relatedWrap.mRecKey = "NewRecFragment";
                        relatedWrap.mRecArea = recArea;
                        relatedWrap.mContentIndex = mRelateIndex ++;
                        templist.add(relatedWrap);
                        relatedCount++;
                    }
                    if (relatedWrap != null) {
                        relatedWrap.isLast = true;
                    }

                    // A button row follows the related content rows, carrying the result's related
                    // title and subtitle; relatedCount ends as the number of content rows plus
                    // this button.
                    relatedWrap = new ContentWrap();
                    relatedWrap.mItemType = ITEM_TYPE_RELATED_BUTTON;
                    relatedWrap.mRecKey = "NewRecFragment";
                    relatedWrap.mRecArea = new RecArea(3, 1, 0);
                    relatedWrap.mRecArea.mAreaTitle = result.related_rec_title;
                    relatedWrap.mRecArea.mSubTitle = result.related_rec_subtitle;
                    relatedWrap.mRecArea.mAreaAction = 9;
                    relatedWrap.mRecArea.mClickAble = true;
                    relatedWrap.mRecArea.mReckey = "NewRecFragment";
                    relatedWrap.mContentIndex = mRelateIndex ++;
                    templist.add(relatedWrap);
                    relatedCount++;
                }
            }
            // 广告
            if (result.ad_list != null && result.ad_list.size() > 0) {
                // 使广告顺序排列
                Collections.sort(result.ad_list, new Comparator<AdContent>() {
                    @Override
                    public int compare(AdContent o1, AdContent o2) {
                        return (o1.index_in_recommend < o2.index_in_recommend ? -1 : 1);
                    }
                });
                // After the ads are ordered by requested position, each valid ad is clamped to
                // contentCount and moved past positions already taken, e.g. two ads asking for 3
                // end at 3 and 4.
                Set<Integer> set = new HashSet<>();
                for (AdContent ad : result.ad_list) {
                    if (ad != null) {
                        if (ad.isValid()) {
                            if (ad.index_in_recommend > contentCount) {
                                ad.index_in_recommend = contentCount;
                            }
                            while (set.contains(ad.index_in_recommend)) {
                                ad.index_in_recommend ++;
                            }
                            set.add(ad.index_in_recommend);
                        }
                    }
                }
                // Row type follows the ad's content_type; any type other than the two named ones
                // is drawn by ComicoolAdHolder.
                for (AdContent ad : result.ad_list) {
                    if (ad != null) {
                        if (ad.isValid()) {
                            ContentWrap adWrap = new ContentWrap();
                            switch (ad.content_type) {
                                case BaseData.CONTENT_TYPE_ADMOB_AD:
                                    adWrap.mItemType = ITEM_TYPE_ADMOB_AD;
                                    break;

                                case BaseData.CONTENT_TYPE_GDT_AD:
                                    adWrap.mItemType = ITEM_TYPE_GDT_AD;
                                    break;

                                default:
                                    adWrap.mItemType = ITEM_TYPE_COMICOOL_AD;
                                    break;
                            }
                            // An ad equal to the banner's or entrance's requested position moves
                            // one place. It is then shifted past the related block: one inside the
                            // block moves to just after it, one after it moves by relatedCount -
                            // 1. With banner 0, entrance 0 and 3 related rows from 5, an ad at 6
                            // goes to 8 and one at 9 to 11.
                            int realIndex = ad.index_in_recommend;
                            if (isHaveBanner && realIndex == result.banner_index) {
                                realIndex ++;
                            }
                            if (isHaveEntrance && realIndex == result.entrace_index) {
                                realIndex ++;
                            }
                            if (relatedCount > 0) {
                                if (realIndex >= result.related_rec_index) {
                                    if (realIndex < result.related_rec_index + relatedCount) {
                                        realIndex += (result.related_rec_index + relatedCount - realIndex);
                                    } else {
                                        realIndex += (relatedCount - 1);
                                    }
                                }
                            }
                            adWrap.mContentIndex = realIndex;
                            adWrap.mAdContent = ad;
                            templist.add(adWrap);
                        }
                    }
                }
            }
            // Rows are sorted ascending and inserted at their own positions; each insert pushes
            // later contents down, so every special row lands on its target. Continuing the
            // example with 10 contents, inserts at 0, 1, 5, 6, 7, 8 and 11 give 17 rows, contents
            // filling the gaps.
            if (templist.size() > 0) {
                Collections.sort(templist, new Comparator<ContentWrap>() {
                    @Override
                    public int compare(ContentWrap o1, ContentWrap o2) {
                        return (o1.mContentIndex < o2.mContentIndex ? -1 : 1);
                    }
                });
                for (ContentWrap wrap : templist) {
                    mContentWraps.add(wrap.mContentIndex, wrap);
                }
            }
        }
    }

    /**
     * Bounds-checked lookup shared by the adapter and the scroll code; the footer position and any
     * out-of-range position yield null.
     */
    private ContentWrap getWarp(int position) {
        if (position < 0 || position >= mContentWraps.size()) {
            return null;
        }
        return mContentWraps.get(position);
    }

    /**
     * Needs a context. Clicks on ADMOB ads are not handled here, GDT clicks are only reported, and
     * every other ad type goes through ComiData.handleContentAction and is then reported.
     */
    @Override
    public void onAdClick(final AdContent content) {
        if (content != null && getContext() != null) {
            switch (content.content_type) {
                case BaseData.CONTENT_TYPE_ADMOB_AD:
                    break;

                case BaseData.CONTENT_TYPE_GDT_AD:
                    ComiStat.reportRecommendAdClick(content.content_id, "gdt");
                    break;

                default:
                    ComiData.handleContentAction(getContext(), content, new StatInfo("new_rec", "\u9ad8\u80fd"));
                    ComiStat.reportRecommendAdClick(content.content_id, "comicool");
                    break;
            }
        }
    }

    /**
     * Mirrors onAdClick without needing a context: ADMOB impressions are ignored, and the others
     * are reported with their source label.
     */
    @Override
    public void onAdShow(final AdContent content) {
        if (content != null) {
            switch (content.content_type) {
                case BaseData.CONTENT_TYPE_ADMOB_AD:
                    break;

                case BaseData.CONTENT_TYPE_GDT_AD:
                    ComiStat.reportRecommendAdShow(content.content_id, "gdt");
                    break;

                default:
                    ComiStat.reportRecommendAdShow(content.content_id, "comicool");
                    break;
            }
        }
    }

    @Override
    public void onAdClose() {

    }

    /**
     * Both edge checks answer false, so a host asking through IInnerListInterface never treats
     * this list as resting at its top or bottom.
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
     * One display row. mItemType picks the holder. For content rows mContentIndex indexes
     * mContents; for rows built in insertData's refresh branch it is the position the row was
     * inserted at. The remaining fields are read only by related rows and ad rows.
     */
    private class ContentWrap {
        public int                  mItemType       = ITEM_TYPE_EMPTY;
        /**
         * Defaults to 0, which getRequestContentID treats as a row to skip.
         */
        public int                  mContentIndex   = 0;
        // 以下字段，相关推荐
        public Object               mRecKey         = null;
        public RecArea              mRecArea        = null;
        public boolean              isLast          = false;
        public boolean              isFirst         = false;
        public int                  mContentCount   = 0;
        // 广告字段
        public AdContent            mAdContent      = null;
    }

    /**
     * Positions map one for one onto mContentWraps, followed by a single footer row.
     */
    private class NewRecAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case ITEM_TYPE_ENTRANCE:
                    holder = new EntranceHolder(new EntranceView(parent.getContext()));
                    break;

                case ITEM_TYPE_REC:
                case ITEM_TYPE_EVENT:
                    view = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.list_item_new_rec, parent, false);
                    holder = new NewRecItemHolder(view);
                    break;

                case ITEM_TYPE_POST:
                    view = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.list_item_new_rec_post, parent, false);
                    holder = new NewRecPostHolder(view);
                    break;

                case ITEM_TYPE_RELATED_CONTENT:
                    Poster3V490TC poster = new Poster3V490TC(parent.getContext());
                    holder = new RelatedRecHolder(poster);
                    break;

                case ITEM_TYPE_RELATED_BUTTON:
                    RelatedRecButton recButton = new RelatedRecButton(parent.getContext());
                    holder = new RelatedButtonHolder(recButton);
                    break;

                // Each creation overwrites mBannerHolder, so refresh results reach the most
                // recently created banner holder.
                case ITEM_TYPE_BANNER:
                    BannerView bannerView = new BannerView(parent.getContext(), "NewRecFragment", true);
                    mBannerHolder = new BannerHolder(bannerView);
                    holder = mBannerHolder;
                    break;

                case ITEM_TYPE_ADMOB_AD:
                    holder = new AdmobAdHolder(AdCompat.creatAdView(1, parent));
                    break;

                case ITEM_TYPE_GDT_AD:
                    holder = new GdtAdHolder(AdCompat.creatAdView(1, parent));
                    break;

                case ITEM_TYPE_COMICOOL_AD:
                    holder = new ComicoolAdHolder(AdCompat.creatAdView(4, parent));
                    break;

                case ITEM_TYPE_EMPTY:
                    view = LayoutInflater.from(parent.getContext()).
                            inflate(R.layout.empty_view, parent, false);
                    holder = new EmptyViewHolder(view);
                    break;

                case ITEM_TYPE_LOADING:
                    view = LayoutInflater.from(parent.getContext()).
                            inflate(R.layout.list_loading_view, parent, false);
                    holder = new ListLoadingHolder(view);
                    break;

                default:
                    holder = null;
                    break;
            }
            return holder;
        }

        /**
         * The wrap is looked up by position on every bind, so rows reflect the current lists after
         * notifyDataSetChanged; each branch checks the holder class before casting.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case ITEM_TYPE_EMPTY:
                    if (holder instanceof EmptyViewHolder) {
                        EmptyViewHolder emptyViewHolder = (EmptyViewHolder)holder;
                        emptyViewHolder.setText(R.string.empty_new_rec_line1, R.string.empty_new_rec_line2);
                        emptyViewHolder.setImage(R.drawable.empty_view_face_normal);
                        emptyViewHolder.setEmptyBackground(R.color.common_background_no1);
                        // Once the list is measured, the empty view is stretched to the list
                        // height minus the bottom bar, e.g. 1600 - 150 gives 1450.
                        if (mRecyclerView != null && mRecyclerView.getMeasuredHeight() > 0) {
                            int height = mRecyclerView.getMeasuredHeight() - getResources().
                                    getDimensionPixelSize(R.dimen.bottom_bar_height);
                            emptyViewHolder.updateViewHeight(height);
                        }
                    }
                    break;

                case ITEM_TYPE_BANNER:
                    if (holder instanceof BannerHolder) {
                        BannerHolder bannerHolder = (BannerHolder)holder;
                        // The whole mBanners list goes to the one banner holder on every bind.
                        bannerHolder.updateBaseContentBanners(mBanners, 2,
                                new StatInfo("new_rec", "\u9ad8\u80fd"));
                        bannerHolder.updateViewSize(2.0769f);
                    }
                    break;

                case ITEM_TYPE_ENTRANCE:
                    if (holder instanceof EntranceHolder) {
                        EntranceHolder entranceHolder = (EntranceHolder)holder;
                        entranceHolder.updateContents(mEntrances);
                    }
                    break;

                case ITEM_TYPE_REC:
                case ITEM_TYPE_EVENT:
                    if (holder instanceof  NewRecItemHolder) {
                        NewRecItemHolder itemHolder = (NewRecItemHolder)holder;
                        ContentWrap wrap = getWarp(position);
                        if (wrap != null) {
                            itemHolder.updateContent(getRecContent(wrap.mContentIndex));
                        }
                        // Size is recomputed after the content is set, because the poster ratio
                        // depends on the content's style.
                        itemHolder.updateViewSize();
                    }
                    break;

                case ITEM_TYPE_POST:
                    if (holder instanceof NewRecPostHolder) {
                        NewRecPostHolder postHolder = (NewRecPostHolder)holder;
                        ContentWrap wrap = getWarp(position);
                        if (wrap != null) {
                            postHolder.updateContent(getRecContent(wrap.mContentIndex));
                        }
                    }
                    break;

                case ITEM_TYPE_RELATED_CONTENT:
                    if (holder instanceof RelatedRecHolder) {
                        RelatedRecHolder relatedRecHolder = (RelatedRecHolder)holder;
                        ContentWrap wrap = getWarp(position);
                        if (wrap != null) {
                            // Position, item count, shared controller and RecArea are all passed
                            // so the poster view can pick its slice of the related data.
                            relatedRecHolder.setLast(wrap.isLast, wrap.isFirst);
                            relatedRecHolder.updateRelatedData(wrap.mRecKey, position, wrap.mContentCount, mRelateds, wrap.mRecArea);
                        }
                    }
                    break;

                case ITEM_TYPE_RELATED_BUTTON:
                    if (holder instanceof RelatedButtonHolder) {
                        RelatedButtonHolder buttonHolder = (RelatedButtonHolder)holder;
                        ContentWrap wrap = getWarp(position);
                        if (wrap != null) {
                            buttonHolder.update(wrap.mRecArea);
                        }
                    }
                    break;

                case ITEM_TYPE_ADMOB_AD:
                    if (holder instanceof AdmobAdHolder) {
                        AdmobAdHolder adHolder = (AdmobAdHolder) holder;
                        ContentWrap wrap = getWarp(position);
                        if (wrap != null) {
                            adHolder.update(wrap.mAdContent);
                        }
                    }
                    break;

                case ITEM_TYPE_GDT_AD:
                    if (holder instanceof GdtAdHolder) {
                        GdtAdHolder adHolder = (GdtAdHolder) holder;
                        ContentWrap wrap = getWarp(position);
                        if (wrap != null) {
                            adHolder.update(wrap.mAdContent);
                        }
                    }
                    break;

                case ITEM_TYPE_COMICOOL_AD:
                    if (holder instanceof ComicoolAdHolder) {
                        ComicoolAdHolder adHolder = (ComicoolAdHolder) holder;
                        ContentWrap wrap = getWarp(position);
                        if (wrap != null) {
                            adHolder.update(wrap.mAdContent);
                        }
                    }
                    break;

                // Footer state is chosen in priority order: loading, then retry, then end, then
                // empty; the retry listener is attached on every bind.
                case ITEM_TYPE_LOADING:
                    if (holder instanceof ListLoadingHolder) {
                        ListLoadingHolder loadingHolder = (ListLoadingHolder)holder;
                        if (isMoreLoading) {
                            loadingHolder.setLoading();
                        } else if (isRetry) {
                            loadingHolder.setRetry();
                        } else if (isEnd) {
                            loadingHolder.setEnd();
                        } else {
                            loadingHolder.setEmpty();
                        }
                        loadingHolder.setListListener(mListLoadingLis);
                    }
                    break;

                default:
                    break;
            }
        }

        /**
         * One more than the rows for the footer; with no rows this single item is the empty view,
         * because getItemViewType returns EMPTY for every position then.
         */
        @Override
        public int getItemCount() {
            return mContentWraps.size() + 1;
        }

        /**
         * The empty check comes first, so position 0 of an empty feed is never treated as the
         * loading footer.
         */
        @Override
        public int getItemViewType(int position) {
            if (mContentWraps.size() == 0) {
                return ITEM_TYPE_EMPTY;
            }
            if (position < 0 || position >= mContentWraps.size()) {
                return ITEM_TYPE_LOADING;
            }
            return mContentWraps.get(position).mItemType;
        }

        /**
         * Stops the banner's auto timer when its row is recycled, so a banner that is off screen
         * does not keep changing.
         */
        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            if (holder instanceof BannerHolder) {
                ((BannerHolder)holder).stopBannerAutoTimer();
            }
        }
    }

    /**
     * Thin holder that passes the button row's RecArea to RelatedRecButton.
     */
    private class RelatedButtonHolder extends RecyclerView.ViewHolder {
        private RelatedRecButton mRecButton = null;
        public RelatedButtonHolder(RelatedRecButton itemView) {
            super(itemView);
            mRecButton = itemView;
        }

        public void update(final RecArea area) {
            if (mRecButton != null) {
                mRecButton.updateRecArea(area);
            }
        }
    }

    /**
     * Thin holder that forwards related data and first/last flags to the Poster3V490TC view.
     */
    private class RelatedRecHolder extends RecyclerView.ViewHolder {
        private Poster3V490TC mView = null;
        public RelatedRecHolder(Poster3V490TC itemView) {
            super(itemView);
            mView = itemView;
        }

        public void updateRelatedData(Object recKey, int position, int contentCount,
                                      RecRelatedController controller, RecArea area) {
            if (mView != null) {
                mView.updateRelatedData(recKey, position, contentCount, controller, area);
            }
        }

        public void setLast(boolean isLast, boolean isFirst) {
            if (mView != null) {
                mView.setLast(isLast, isFirst);
            }
        }
    }

    /**
     * Thin holder that hands the entrance list to EntranceView.
     */
    private class EntranceHolder extends RecyclerView.ViewHolder {
        private EntranceView mEntranceView = null;
        EntranceHolder(EntranceView entranceView) {
            super(entranceView);
            mEntranceView = entranceView;
        }

        void updateContents(List<RecArea.AreaContent> contents) {
            if (mEntranceView != null) {
                mEntranceView.updateContents(contents);
            }
        }
    }

    /**
     * The ad object is created on the first update from that ad's content_type and reused for
     * later ads bound to the same holder; listener and top gap are reapplied on each update before
     * prepare and load.
     */
    private class ComicoolAdHolder extends RecyclerView.ViewHolder {

        private AbstractAd          mImageAd                = null;
        public ComicoolAdHolder(View itemView) {
            super(itemView);
        }

        public void update(final AdContent ad) {
            if (ad != null) {
                if (mImageAd == null) {
                    mImageAd = AdCompat.createAd(itemView, ad.content_type);
                }
                if (mImageAd != null) {
                    mImageAd.setListener(NewRecFragment.this);
                    mImageAd.setGap(0, getResources().
                               getDimensionPixelSize(R.dimen.common_gap), 0, 0);
                    mImageAd.prepareAd(ad);
                    mImageAd.loadAd();
                }
            }
        }
    }

    /**
     * The ad object is created once in the constructor with its listener and top gap, and each
     * update only prepares and loads the given content; if createAd returned null, updates do
     * nothing.
     */
    private class AdmobAdHolder extends RecyclerView.ViewHolder {

        private AbstractAd mAdmobAd   = null;
        public AdmobAdHolder(View itemView) {
            super(itemView);
            mAdmobAd = AdCompat.createAd(itemView, 20);
            if (mAdmobAd != null) {
                mAdmobAd.setGap(0, getResources().
                        getDimensionPixelSize(R.dimen.common_gap), 0, 0);
                mAdmobAd.setListener(NewRecFragment.this);
            }
        }

        public void update(final AdContent ad) {
            if (mAdmobAd != null) {
                mAdmobAd.prepareAd(ad);
                mAdmobAd.loadAd();
            }
        }
    }

    /**
     * Same pattern as AdmobAdHolder with a different creation code; a null ad object makes updates
     * do nothing.
     */
    private class GdtAdHolder extends RecyclerView.ViewHolder {
        private AbstractAd  mGdtAd  = null;
        public GdtAdHolder(View itemView) {
            super(itemView);
            mGdtAd = AdCompat.createAd(itemView, 23);
            if (mGdtAd != null) {
                mGdtAd.setGap(0, getResources().
                        getDimensionPixelSize(R.dimen.common_gap), 0, 0);
                mGdtAd.setListener(NewRecFragment.this);
            }
        }

        public void update(final AdContent ad) {
            if (mGdtAd != null) {
                mGdtAd.prepareAd(ad);
                mGdtAd.loadAd();
            }
        }
    }

    /**
     * Poster rows for REC and EVENT wraps. One holder is reused for many content types, so
     * updateContent sets the text, visibility and listeners of its views for the bound type.
     */
    private class NewRecItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @NonNull
        private final Context   mContext;
        private NewRecTask.NewRecContent mContent           = null;

        private ComiImageView   mImgPoster;
        private View            mClickViewPoster;
        private TextView        mTxtCategory;
        private TextView        mTxtTitle;
        private TextView        mTxtAll;
        private TextView        mTxtPraise;
        private TextView        mTxtPost;
        private TextView        mTxtSubTitle;
        private ImageView       mImgPraise;
        private LinearLayout    mLayoutPraise;
        private LinearLayout    mLayoutPost;
        private LinearLayout    mLayoutOptArea;
        private ImageView       mImgPlay;
        private RelativeLayout  mLayoutLine1;
        /**
         * The category view's original text colors and background are captured once, so branches
         * that recolor it can restore them when the holder is recycled for another type.
         */
        private final ColorStateList mCategoryTextColors;
        private final Drawable  mCategoryBackground;

        NewRecItemHolder(View itemView) {
            super(itemView);
            mContext          = itemView.getContext();

            mImgPoster        = ButterKnife.findById(itemView, R.id.new_rec_item_poster);
            mClickViewPoster  = ButterKnife.findById(itemView, R.id.new_rec_item_poster_click_view);
            mTxtCategory      = ButterKnife.findById(itemView, R.id.new_rec_item_category);
            mTxtTitle         = ButterKnife.findById(itemView, R.id.new_rec_item_title);
            mTxtAll           = ButterKnife.findById(itemView, R.id.new_rec_item_all);
            mTxtPraise        = ButterKnife.findById(itemView, R.id.new_rec_praise_txt);
            mTxtPost          = ButterKnife.findById(itemView, R.id.new_rec_post_txt);
            mImgPraise        = ButterKnife.findById(itemView, R.id.new_rec_praise_img);
            mLayoutPraise     = ButterKnife.findById(itemView, R.id.new_rec_praise_area);
            mLayoutPost       = ButterKnife.findById(itemView, R.id.new_rec_post_area);
            mImgPlay          = ButterKnife.findById(itemView, R.id.new_rec_img_play);
            mLayoutLine1      = ButterKnife.findById(itemView, R.id.new_rec_item_text_line_1);
            mTxtSubTitle      = ButterKnife.findById(itemView, R.id.new_rec_item_subtitle);
            mLayoutOptArea    = ButterKnife.findById(itemView, R.id.new_rec_opt_area);
            mCategoryTextColors = mTxtCategory.getTextColors();
            mCategoryBackground = mTxtCategory.getBackground();

            // Poster and title always route clicks to onClick; the other click targets are set or
            // cleared per content type in updateContent.
            mClickViewPoster.setOnClickListener(this);
            mTxtTitle.setOnClickListener(this);
        }

        /**
         * Chooses the layout by content_type, then refreshes the praise area; a null content hides
         * the post, category and all areas.
         */
        void updateContent(final NewRecTask.NewRecContent content) {
            mContent = content;

            // The poster URL is computed only for non-null content; a null content loads null.
            mImgPoster.loadImage(mContent != null ? ImageUrlCalculator.makeSuitableWidthBaseImageUrl(mContent.content_poster, 1, true) : null);

            if (mContent != null) {
                switch (mContent.content_type) {
                    // Anime rows color the category text from the category with the original
                    // background, and show the play icon, the post count and the all button.
                    case BaseData.CONTENT_TYPE_ANIME_INFO: {
                        List<CategoryInfo> categorys = BaseData.getCategorys(mContent != null ?
                                mContent.content_category : null);
                        if (categorys != null && categorys.size() > 0) {
                            mTxtCategory.setTextColor(getResources().
                                    getColor(CategoryInfoColor.getCategoryColorFromInfo(categorys.get(0), false)));
                            mTxtCategory.setBackgroundDrawable(mCategoryBackground);
                            mTxtCategory.setText(categorys.get(0).category_title);
                            mTxtCategory.setVisibility(View.VISIBLE);
                        } else {
                            mTxtCategory.setVisibility(View.GONE);
                        }
                        mTxtTitle.setText(mContent != null ? mContent.content_title : null);
                        mTxtTitle.setVisibility(View.VISIBLE);
                        mTxtSubTitle.setText(mContent != null ? mContent.content_subtitle : null);
                        mTxtSubTitle.setVisibility(View.VISIBLE);
                        mLayoutLine1.setOnClickListener(this);
                        mLayoutLine1.setVisibility(View.VISIBLE);
                        mTxtAll.setOnClickListener(this);
                        mTxtAll.setText(R.string.new_rec_all_ep);
                        mTxtAll.setVisibility(View.VISIBLE);
                        mTxtPost.setText(ConvertTool.convertLargeNumber(mContent.content_post_count));
                        mLayoutPost.setOnClickListener(this);
                        mLayoutOptArea.setVisibility(View.VISIBLE);
                        mImgPlay.setVisibility(View.VISIBLE);
                        break;
                    }

                    // Comic-type rows restore the original category text colors and use the
                    // category's color resource as background; the play icon is hidden.
                    case BaseData.CONTENT_TYPE_COMIC_INFO:
                    case BaseData.CONTENT_TYPE_COMIC_EP:
                    case BaseData.CONTENT_TYPE_LEAGUE_EP: {
                        mTxtTitle.setText(mContent != null ? mContent.content_title : null);
                        mTxtTitle.setVisibility(View.VISIBLE);
                        mTxtSubTitle.setText(mContent != null ? mContent.content_subtitle : null);
                        mTxtSubTitle.setVisibility(View.VISIBLE);
                        List<CategoryInfo> categorys = BaseData.getCategorys(mContent != null ?
                                mContent.content_category : null);
                        if (categorys != null && categorys.size() > 0) {
                            mTxtCategory.setTextColor(mCategoryTextColors);
                            mTxtCategory.setBackgroundResource(CategoryInfoColor.getColorResOfCategory(categorys.get(0)));
                            mTxtCategory.setText(categorys.get(0).category_title);
                            mTxtCategory.setVisibility(View.VISIBLE);
                        } else {
                            mTxtCategory.setVisibility(View.GONE);
                        }
                        mTxtAll.setOnClickListener(this);
                        mTxtAll.setText(R.string.new_rec_all_ep);
                        mTxtAll.setVisibility(View.VISIBLE);
                        mLayoutLine1.setOnClickListener(this);
                        mLayoutLine1.setVisibility(View.VISIBLE);
                        mTxtPost.setText(ConvertTool.convertLargeNumber(mContent.content_post_count));
                        mLayoutPost.setOnClickListener(this);
                        mLayoutOptArea.setVisibility(View.VISIBLE);
                        mImgPlay.setVisibility(View.GONE);
                        break;
                    }

                    // Browser rows show the title in the subtitle view, hide the title and the
                    // post and praise options, and label the category with content_category or the
                    // event string when it is empty.
                    case BaseData.CONTENT_TYPE_INNER_BROWSER:
                    case BaseData.CONTENT_TYPE_THRID_BROWSER:
                        mTxtSubTitle.setText(mContent != null ? mContent.content_title : null);
                        mTxtSubTitle.setVisibility(View.VISIBLE);
                        mTxtAll.setOnClickListener(this);
                        mTxtAll.setText(R.string.new_rec_all_event);
                        mTxtAll.setVisibility(View.VISIBLE);
                        mTxtCategory.setTextColor(getResources().
                                getColor(R.color.common_color_pink));
                        mTxtCategory.setBackgroundDrawable(mCategoryBackground);
                        if (!TextTool.isEmpty(mContent.content_category)) {
                            mTxtCategory.setText(mContent.content_category);
                        } else {
                            mTxtCategory.setText(R.string.new_rec_event);
                        }
                        mTxtCategory.setVisibility(View.VISIBLE);
                        mLayoutLine1.setOnClickListener(this);
                        mLayoutLine1.setVisibility(View.VISIBLE);
                        mTxtTitle.setVisibility(View.GONE);
                        mLayoutPost.setOnClickListener(null);
                        mLayoutOptArea.setVisibility(View.GONE);
                        mImgPlay.setVisibility(View.GONE);
                        break;

                    // Any other type hides everything under the poster except the subtitle and
                    // removes the click listeners from the line, post and all areas.
                    default:
                        // An author (type 6): its name under the poster
                        mTxtSubTitle.setText(mContent.content_title);
                        mTxtSubTitle.setVisibility(View.VISIBLE);
                        mTxtAll.setOnClickListener(null);
                        mTxtAll.setVisibility(View.GONE);
                        mTxtCategory.setVisibility(View.GONE);
                        mLayoutPost.setOnClickListener(null);
                        mLayoutOptArea.setVisibility(View.GONE);
                        mImgPlay.setVisibility(View.GONE);
                        mLayoutLine1.setOnClickListener(null);
                        mLayoutLine1.setVisibility(View.GONE);
                        mTxtTitle.setVisibility(View.GONE);
                        break;
                }
            } else {
                // Only these four views are reset for a null content; title, subtitle and line are
                // not touched here.
                mTxtAll.setOnClickListener(null);
                mTxtAll.setVisibility(View.GONE);
                mTxtCategory.setVisibility(View.GONE);
                mLayoutPost.setOnClickListener(null);
                mLayoutPost.setVisibility(View.GONE);
            }

            // Praise state is refreshed last because it reads content_type and content_praise of
            // the content just bound.
            updatePraiseState();
        }

        /**
         * Sizes both the poster and its click overlay to the list width times the ratio, e.g. 1080
         * px gives (int)(1080 * 0.5926) = 640 for comic rows and 520 for event rows; it is skipped
         * until the list has a measured width.
         */
        public void updateViewSize() {
            if (mRecyclerView != null) {
                int realWidth = mRecyclerView.getMeasuredWidth();
                if (realWidth > 0) {
                    float scale = SCALE_SIZE_COMIC;
                    if (mContent != null) {
                        switch (mContent.content_style) {
                            case NewRecTask.STYLE_LARGE_POSTER_1080_520:
                                scale = SCALE_SIZE_EVENT;
                                break;

                            default:
                                break;
                        }
                    }
                    ViewGroup.LayoutParams params = mImgPoster.getLayoutParams();
                    params.width = realWidth;
                    params.height = (int) (realWidth * scale);
                    mImgPoster.setLayoutParams(params);

                    params = mClickViewPoster.getLayoutParams();
                    params.width = realWidth;
                    params.height = (int) (realWidth * scale);
                    mClickViewPoster.setLayoutParams(params);
                }
            }
        }

        /**
         * The praise area is shown only for COMIC_EP and LEAGUE_EP; an already praised content
         * shows the static icon with no click listener, otherwise the area stays clickable.
         */
        void updatePraiseState() {
            boolean praiseShow = false;
            if (mContent != null) {
                switch (mContent.content_type) {
                    case BaseData.CONTENT_TYPE_COMIC_EP:
                    case BaseData.CONTENT_TYPE_LEAGUE_EP:
                        praiseShow = true;
                        break;

                    default:
                        break;
                }
                if (praiseShow) {
                    mTxtPraise.setText(ConvertTool.convertLargeNumber(mContent.content_praise_count));
                    int praiseState = (mContent != null ? mContent.content_praise : 0);
                    if (praiseState != BaseData.PRAISED_ALREADY) {
                        mLayoutPraise.setOnClickListener(this);
                        mImgPraise.setImageResource(R.drawable.selector_btn_praise_no);
                    } else {
                        mLayoutPraise.setOnClickListener(null);
                        mImgPraise.setImageResource(R.drawable.praise_rose_normal);
                    }
                    mLayoutPraise.setVisibility(View.VISIBLE);
                } else {
                    mLayoutPraise.setOnClickListener(null);
                    mLayoutPraise.setVisibility(View.GONE);
                }
            } else {
                mLayoutPraise.setOnClickListener(null);
                mLayoutPraise.setVisibility(View.GONE);
            }
        }

        /**
         * Dispatches on view id; nothing happens when no content is bound.
         */
        @Override
        public void onClick(View v) {
            if (mContent != null) {
                switch (v.getId()) {
                    // For comic types the all button opens details only when the comic id is
                    // non-zero, for browser types it opens the event list, and for anime it runs
                    // the content action; the content's index is reported for every type.
                    case R.id.new_rec_item_all:
                        switch (mContent.content_type) {
                            case BaseData.CONTENT_TYPE_COMIC_INFO:
                            case BaseData.CONTENT_TYPE_COMIC_EP:
                            case BaseData.CONTENT_TYPE_LEAGUE_EP:
                                if (mContent.getComicID() != 0) {
                                    startActivity(new ComiIntent.Builder(getComiActivity(), ComicDetailsActivity.class).
                                            putDetailsPageParams(mContent.getComicID()).
                                            putStatInfo("new_rec", "\u9ad8\u80fd").
                                            build());
                                }
                                break;

                            case BaseData.CONTENT_TYPE_INNER_BROWSER:
                            case BaseData.CONTENT_TYPE_THRID_BROWSER:
                                startActivity(new ComiIntent.Builder(getComiActivity(), EventListActivity.class).
                                        build());
                                break;

                            case BaseData.CONTENT_TYPE_ANIME_INFO:
                                ComiData.handleContentAction(mContext, mContent, new StatInfo("new_rec", "\u9ad8\u80fd"));
                                break;

                            default:
                                break;
                        }
                        ComiStat.reportNewRecBtnAllClick(mContent.index);
                        break;

                    // Non-anime contents open the comic post list and anime contents open the
                    // anime post list, each only when its id is non-zero.
                    case R.id.new_rec_post_area:
                        if (mContent.getActionType() != BaseData.CONTENT_TYPE_ANIME_INFO) {
                            if (mContent.getComicID() != 0) {
                                startActivity(new ComiIntent.Builder(getComiActivity(), PostListActivity.class).
                                        putPostListPageParams("comic",
                                                mContent.getComicID(), 0, 0, 0, null, null).
                                        build());
                            }
                        } else {
                            if (mContent.getAnimeID() != 0) {
                                startActivity(new ComiIntent.Builder(getComiActivity(), PostListActivity.class).
                                        putPostListPageParams("anime",
                                                0, 0, 0, mContent.getAnimeID(), null, null).
                                        build());
                            }
                        }
                        break;

                    case R.id.new_rec_item_poster_click_view:
                    case R.id.new_rec_item_title:
                    case R.id.new_rec_item_text_line_1:
                        ComiData.handleContentAction(mContext, mContent, new StatInfo("new_rec", "\u9ad8\u80fd"));
                        ComiStat.reportNewRecPosterClick(mContent.index);
                        break;

                    // Praise is sent only when comic and episode ids are present and the content
                    // is not already praised, and the animation runs only when praiseComic returns
                    // true.
                    case R.id.new_rec_praise_area:
                        if (mContent.getComicID() != 0 && mContent.getEpisodeID() != 0 &&
                            mContent.content_praise != BaseData.PRAISED_ALREADY) {
                            if (PraiseTask.praiseComic(mContent.getComicID(), mContent.getEpisodeID(),
                                    UserCache.getCurrentCCID(), UserCache.getCurrentCCToken(),
                                    UserCache.getCurrentUserType(), null)) {

                                // The floating icon starts at the praise icon: x from its screen
                                // position, y from its screen y minus the list's window y, then
                                // rises 35 dp while fading out and scaling to 1.4 over 700 ms.
                                int[] startDIS = new int[2];
                                mImgPraise.getLocationOnScreen(startDIS);
                                int[] resDIS = new int[2];
                                mRecyclerView.getLocationInWindow(resDIS);

                                AnimatorSet set = new AnimatorSet();
                                set.play(ObjectAnimator.ofFloat(mPraiseAnim, "alpha", 1.0f, 0f).setDuration(700))
                                    .with(ObjectAnimator.ofFloat(mPraiseAnim, "scaleX", 1.0f, 1.4f).setDuration(700))
                                    .with(ObjectAnimator.ofFloat(mPraiseAnim, "scaleY", 1.0f, 1.4f).setDuration(700))
                                    .with(ObjectAnimator.ofFloat(mPraiseAnim, "translationX", startDIS[0], startDIS[0]).setDuration(700))
                                    .with(ObjectAnimator.ofFloat(mPraiseAnim, "translationY", startDIS[1] - resDIS[1],
                                            startDIS[1] - ConvertTool.convertDP2PX(35) - resDIS[1]).setDuration(700));
                                set.setInterpolator(new AccelerateDecelerateInterpolator());
                                // The floating image is visible only while the animation runs;
                                // ending or cancelling hides it again.
                                set.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        mPraiseAnim.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        mPraiseAnim.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                        mPraiseAnim.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                });
                                set.start();
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Post rows. Drawing is delegated to AbstractPostItemHolder by filling its mPostInfo from the
     * bound content, with the praise area kept in step with that content.
     */
    private class NewRecPostHolder extends AbstractPostItemHolder {

        private NewRecTask.NewRecContent    mContent        = null;
        private TextView                    mTxtPraise;
        private TextView                    mTxtPost;
        private ImageView                   mImgPraise;
        private LinearLayout                mLayoutPraise;
        private TextView                    mTxtAll;
        private TextView                    mTxtTitleSub;

        NewRecPostHolder(View itemView) {
            super(itemView, null);
        }

        /**
         * Binds the base-class views and this holder's own, and routes clicks on the post layout,
         * all button, praise area and avatar to onClick.
         */
        @Override
        protected void initView() {
            mTxtTitle           = ButterKnife.findById(itemView, R.id.new_rec_post_title);
            mTxtContent         = ButterKnife.findById(itemView, R.id.new_rec_post_content);
            mLayoutImg          = ButterKnife.findById(itemView, R.id.new_rec_post_img_layout);
            mImgLeft            = ButterKnife.findById(itemView, R.id.new_rec_post_img_left);
            mImgMiddle          = ButterKnife.findById(itemView, R.id.new_rec_post_img_middle);
            mImgRight           = ButterKnife.findById(itemView, R.id.new_rec_post_img_right);
            mLayout             = ButterKnife.findById(itemView, R.id.new_rec_post_layout);
            mTxtAll             = ButterKnife.findById(itemView, R.id.new_rec_post_all);
            mTxtPraise          = ButterKnife.findById(itemView, R.id.new_rec_praise_txt);
            mTxtPost            = ButterKnife.findById(itemView, R.id.new_rec_post_txt);
            mImgPraise          = ButterKnife.findById(itemView, R.id.new_rec_praise_img);
            mLayoutPraise       = ButterKnife.findById(itemView, R.id.new_rec_praise_area);
            mTxtTitleSub        = ButterKnife.findById(itemView, R.id.new_rec_post_title_sub);
            mUserAvatar         = ButterKnife.findById(itemView, R.id.post_item_user_avatar);

            mLayout.setOnClickListener(this);
            mTxtAll.setText(R.string.new_rec_hot_post);
            mTxtAll.setOnClickListener(this);
            mLayoutPraise.setOnClickListener(this);

            mUserAvatar.setOnClickListener(this);
        }

        /**
         * mPostInfo is created once and overwritten on each bind, so the base-class updates that
         * follow read the current content's id, text and product info.
         */
        void updateContent(final NewRecTask.NewRecContent content) {
            mContent = content;
            if (mPostInfo == null) {
                mPostInfo = new PostInfo();
            }
            if (mContent != null) {
                mPostInfo.post_id = mContent.getPostID();
                mPostInfo.post_rich = mContent.post_rich;
                mPostInfo.post_title = mContent.post_title;
                mPostInfo.product_info = mContent.product_info;
                mTxtPost.setText(ConvertTool.convertLargeNumber(mContent.content_post_count));
                mTxtTitleSub.setText(mContent.content_title);
            }

            updatePostTitle();
            boolean isPostStory = updatePostContent();
            // Both branches set bold and size explicitly because a recycled holder keeps the paint
            // state of its previous post: story posts get bold 15, others regular 14.
            if (isPostStory) {
                mTxtTitle.getPaint().setFakeBoldText(true);
                mTxtTitle.getPaint().setTextSize(mContext.getResources().
                        getDimensionPixelSize(R.dimen.common_font_size_15));
            } else {
                mTxtTitle.getPaint().setFakeBoldText(false);
                mTxtTitle.getPaint().setTextSize(mContext.getResources().
                        getDimensionPixelSize(R.dimen.common_font_size_14));
            }
            updatePostImages();
            updatePraiseState();
        }

        /**
         * Unlike the poster rows, post contents also show the praise area; an already praised
         * content shows the static icon with no click listener.
         */
        void updatePraiseState() {
            boolean praiseShow = false;
            if (mContent != null) {
                switch (mContent.content_type) {
                    case BaseData.CONTENT_TYPE_COMIC_EP:
                    case BaseData.CONTENT_TYPE_LEAGUE_EP:
                    case BaseData.CONTENT_TYPE_POST_INFO:
                        praiseShow = true;
                        break;

                    default:
                        break;
                }
                if (praiseShow) {
                    mTxtPraise.setText(ConvertTool.convertLargeNumber(mContent.content_praise_count));
                    int praiseState = (mContent != null ? mContent.content_praise : 0);
                    if (praiseState != BaseData.PRAISED_ALREADY) {
                        mLayoutPraise.setOnClickListener(this);
                        mImgPraise.setImageResource(R.drawable.selector_btn_praise_no);
                    } else {
                        mLayoutPraise.setOnClickListener(null);
                        mImgPraise.setImageResource(R.drawable.praise_rose_normal);
                    }
                    mLayoutPraise.setVisibility(View.VISIBLE);
                } else {
                    mLayoutPraise.setOnClickListener(null);
                    mLayoutPraise.setVisibility(View.GONE);
                }
            } else {
                mLayoutPraise.setOnClickListener(null);
                mLayoutPraise.setVisibility(View.GONE);
            }
        }

        /**
         * Dispatches on view id; praise and post clicks need a bound content, and the avatar click
         * needs a non-empty ccid in mPostInfo.
         */
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            switch (id) {
                // Praise is sent only for a non-zero post id that is not already praised; the same
                // floating-icon animation as the poster rows runs only when praisePost returns
                // true.
                case R.id.new_rec_praise_area:
                    if (mContent != null && mContent.getPostID() != 0 &&
                            mContent.content_praise != BaseData.PRAISED_ALREADY) {
                        if (PraiseTask.praisePost(mContent.getPostID(),
                                UserCache.getCurrentCCID(), UserCache.getCurrentCCToken(),
                                UserCache.getCurrentUserType(), null)) {

                            int[] startDIS = new int[2];
                            mImgPraise.getLocationOnScreen(startDIS);
                            int[] resDIS = new int[2];
                            mRecyclerView.getLocationInWindow(resDIS);

                            AnimatorSet set = new AnimatorSet();
                            set.play(ObjectAnimator.ofFloat(mPraiseAnim, "alpha", 1.0f, 0f).setDuration(700))
                                    .with(ObjectAnimator.ofFloat(mPraiseAnim, "scaleX", 1.0f, 1.4f).setDuration(700))
                                    .with(ObjectAnimator.ofFloat(mPraiseAnim, "scaleY", 1.0f, 1.4f).setDuration(700))
                                    .with(ObjectAnimator.ofFloat(mPraiseAnim, "translationX", startDIS[0], startDIS[0]).setDuration(700))
                                    .with(ObjectAnimator.ofFloat(mPraiseAnim, "translationY", startDIS[1] - resDIS[1],
                                            startDIS[1] - ConvertTool.convertDP2PX(35) - resDIS[1]).setDuration(700));
                            set.setInterpolator(new AccelerateDecelerateInterpolator());
                            set.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    mPraiseAnim.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    mPraiseAnim.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                    mPraiseAnim.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                            set.start();
                        }
                    }
                    break;

                // Opens the post through the content action and reports the content's index, only
                // for a non-zero post id.
                case R.id.new_rec_post_layout:
                    if (mContent != null && mContent.getPostID() != 0) {
                        ComiData.handleContentAction(NewRecFragment.this.getComiActivity(), mContent, new StatInfo("new_rec", "\u9ad8\u80fd"));
                        ComiStat.reportNewRecPosterClick(mContent.index);
                    }
                    break;

                // Opens the author's home page with the ccid parsed as a long and the nickname
                // from mUserInfo, or an empty name when that is null.
                case R.id.post_item_user_avatar:
                    if (mPostInfo != null && !TextTool.isEmpty(mPostInfo.ccid)) {
                        mContext.startActivity(new ComiIntent.Builder(mContext, UserHomePageActivity.class).
                                putUserPageParams(Long.parseLong(mPostInfo.ccid), mUserInfo != null ? mUserInfo.nickname : "", 0).
                                putStatInfo("\u9ad8\u80fd", "\u9ad8\u80fd").
                                build());
                    }
                    break;

                // Opens the hot post list titled with the hot-post string, then reports the bound
                // content's index.
                case R.id.new_rec_post_all:
                    NewRecFragment.this.startActivity(new ComiIntent.Builder(NewRecFragment.this.getComiActivity(), PostListActivity.class).
                            putPostListPageParams("hot",
                                    0, 0, 0, 0, NewRecFragment.this.getString(R.string.post_hot), null).
                            build());
                    ComiStat.reportNewRecBtnAllClick(mContent.index);
                    break;

                default:
                    break;
            }
        }
    }
}
