/*
 * Shows one group of recommendation areas (chosen by mAreaFor) as a RecyclerView list. HomeRecTask
 * delivers the data first from the local database and then from the network, and the fragment
 * switches between loading, error and content views as results arrive. A touch listener gives
 * pull-to-refresh by growing the list's top padding, and a Scroller driven by handler messages
 * animates that padding back while reporting positions to the inherited linkage listeners.
 * Requests are gated by isDataRequesting and the inherited mNeedUpdateData flag, and only a
 * network result or a check-in success event clears the in-flight flag. When mAreaFor is 1, the
 * fragment also subscribes to VIP check-in events, inserts a check-in row for qualifying logged-in
 * users, and turns a pull release into a check-in instead of a reload.
 */
package com.fentera.comi.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.fentera.comi.R;
import com.fentera.comi.data.model.RecArea;
import com.fentera.comi.data.model.VipInfo;
import com.fentera.comi.event.EventCenter;
import com.fentera.comi.event.HomePageRefreshEvent;
import com.fentera.comi.support.stat.ComiStat;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.business.HomeRecTask;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ComiToast;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.comi.toolbox.StaticHandler;
import com.fentera.comi.user.ComiUser;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.user.event.VipCheckinEvent;
import com.fentera.comi.user.model.ComiAccountInfo;
import com.fentera.comi.view.ErrorView;
import com.fentera.comi.view.LoadingView;
import com.fentera.comi.view.interfaces.AbstractLinkageScrollListener;
import com.fentera.comi.view.interfaces.IInnerListInterface;
import com.fentera.comi.view.recarea.EntranceView;
import com.fentera.comi.view.recarea.Poster1H335T;
import com.fentera.comi.view.recarea.Poster1RankT;
import com.fentera.comi.view.recarea.Poster2H262T;
import com.fentera.comi.view.recarea.Poster2H320T;
import com.fentera.comi.view.recarea.Poster3V490T;
import com.fentera.comi.view.recarea.Poster3V490TC;
import com.fentera.comi.view.recarea.RelatedRecButton;
import com.fentera.comi.view.recarea.TitleView;
import com.fentera.comi.widget.BannerView;
import com.fentera.comi.widget.ComiImageView;
import com.fentera.comi.widget.PullRefreshView;
import com.fentera.comi.widget.dialog.VipCheckinedDialog;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeRecFragment extends ComiFragmentBase implements IInnerListInterface{

    private static final String TAG = "HomeRecFragment";

    /**
     * Message what-code for one step of the padding animation, handled by mHandlerLis.
     */
    private static final int MSG_SCROLL = 3022;

    @BindView(R.id.homepage_refreshview)
    PullRefreshView mRefreshView;

    @BindView(R.id.homepage_listview)
    RecyclerView mRecyclerView;

    @BindView(R.id.homepage_loading)
    LoadingView mLoadingView;

    @BindView(R.id.homepage_error)
    ErrorView mErrorView;

    /**
     * Created with the fragment and reused across view recreations, so the list of areas it holds
     * outlives createView.
     */
    private final HomepageRecAdapter mAdapter = new HomepageRecAdapter();
    private LinearLayoutManager mLayoutManager = null;
    /**
     * Accumulated upward scroll distance (sum of negative dy); any downward step resets it to 0,
     * so it measures one continuous upward fling.
     */
    private int mDistanceY = 0;
    /**
     * Y of the previous touch event during a drag; 0 means no previous position, so the first MOVE
     * after DOWN or UP only records a position.
     */
    private float mTouchPosY = 0.f;
    /**
     * True while a request issued by postDataRequest is outstanding; cleared only in the network
     * branch of mListener or on a successful check-in event.
     */
    private boolean isDataRequesting = false;
    /**
     * Area group passed to HomeRecTask; the value 1 also enables event registration and every VIP
     * check-in path in this class.
     */
    private int mAreaFor = 1;

    /**
     * Created lazily by postScroll because it needs the activity as context.
     */
    private Scroller mScroller = null;

    public HomeRecFragment() {
        super();
    }

    /**
     * Both values are stored on fields and in the argument bundle, so a fragment the system
     * recreates through the no-arg constructor reads them back in onCreate.
     */
    public static HomeRecFragment newInstance(int areaFor ,boolean withBottomPadding) {
        HomeRecFragment fragment = new HomeRecFragment();
        fragment.mAreaFor = areaFor;
        fragment.mWithBottomPadding = withBottomPadding;
        Bundle args = new Bundle();
        args.putInt("areaFor", areaFor);
        args.putBoolean("withBottomPadding", withBottomPadding);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The current field values act as defaults, so missing keys keep what newInstance set
            // or the field initialisers.
            mAreaFor = args.getInt("areaFor", mAreaFor);
            mWithBottomPadding = args.getBoolean("withBottomPadding", mWithBottomPadding);
        }
        // Only group-1 fragments register, so only they receive VipCheckinEvent through
        // handleEvent; onDestroy unregisters under the same condition.
        if (mAreaFor == 1) {
            EventCenter.register(this);
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View homepagerecView = inflater.inflate(R.layout.fragment_showcase, container, false);
        ButterKnife.bind(this, homepagerecView);

        mLayoutManager = new LinearLayoutManager(getComiActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Removing first keeps the same listener from being added twice to one RecyclerView.
        mRecyclerView.removeOnScrollListener(mOnScrollLis);
        mRecyclerView.addOnScrollListener(mOnScrollLis);
        mRecyclerView.setOnTouchListener(mOnTouchListener);

        // Bottom padding of the bottom bar height keeps the last rows clear of it; later padding
        // changes pass getPaddingBottom back in to preserve it.
        mRecyclerView.setPadding(0, 0, 0, mWithBottomPadding ? getComiActivity().getResources().getDimensionPixelSize(R.dimen.bottom_bar_height) : 0);
        mRecyclerView.setAdapter(mAdapter);

        mErrorView.setErrorViewListener(mErrorViewLis);
        // Shows the loading view only if the request goes out; the gate in postDataRequest is
        // checked before showLoading runs, so this first call proceeds only if mNeedUpdateData is
        // set or the loading view is already visible as inflated.
        postDataRequest(true, false);

        return homepagerecView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAreaFor == 1) {
            EventCenter.unregister(this);
        }
    }

    @Override
    protected void onNeedShow(int lastStatus) {
        super.onNeedShow(lastStatus);
        ComiLog.logDebug(TAG, "func onNeedShow");

        // Restarts banner rotation, which is possible only while the banner is the first attached
        // row.
        BannerView bannerView = getBannerView();
        if (bannerView != null) {
            bannerView.startAutoChange();
        }

        // Non-forced and without a spinner: it requests only if the data was marked stale or the
        // loading view is still up.
        postDataRequest(false, false);
        // Rebinds every row when this fragment is the selected one, even if no request was sent.
        if (isCurrentSelectedFragment) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onNeedFree(int nextStatus) {
        ComiLog.logDebug(TAG, "func onNeedFree");

        // Banner rotation is stopped before the base class frees the fragment.
        BannerView bannerView = getBannerView();
        if (bannerView != null) {
            bannerView.stopAutoChange();
        }

        super.onNeedFree(nextStatus);
    }

    @Override
    public void onResume() {
        ComiLog.logDebug(TAG, "func onResume");
        super.onResume();

        BannerView bannerView = getBannerView();
        if (bannerView != null) {
            bannerView.startAutoChange();
        }
    }

    @Override
    public void onPause() {
        ComiLog.logDebug(TAG, "func onPause");
        super.onPause();

        BannerView bannerView = getBannerView();
        if (bannerView != null) {
            bannerView.stopAutoChange();
        }
    }

    /**
     * Returns the RecyclerView's first attached child when it is a BannerView; once the banner row
     * scrolls off screen, child 0 is another row and this returns null, so the callers skip
     * rotation changes.
     */
    private BannerView getBannerView() {
        if (mRecyclerView != null) {
            View childView = mRecyclerView.getChildAt(0);
            if (childView instanceof BannerView) {
                return (BannerView) childView;
            }
        }

        return null;
    }

    /**
     * needClear shows the loading view before requesting; force is handed to HomeRecTask
     * unchanged.
     */
    private void postDataRequest(boolean needClear, boolean force) {
        ComiLog.logDebug(TAG, "postDataRequest nedpatedata: " + mNeedUpdateData);
        ComiLog.logInfo("httpRequest", "mNeedUpdateData: " + mNeedUpdateData);

        // A request goes out only when none is in flight and the data is stale or the first load
        // is still showing the loading view; clearing mNeedUpdateData here means a second call
        // before the reply does nothing.
        if (!isDataRequesting && (mNeedUpdateData || (mLoadingView.getVisibility() == View.VISIBLE))) {
            isDataRequesting = true;
            mNeedUpdateData = false;
            if (needClear)
                showLoading();
            // The reply comes through mListener, possibly twice (database, then network).
            HomeRecTask.requestHomeRec(mAreaFor, force, mListener);
        }
    }

    private void postRefreshEvent() {
        ComiLog.logDebug(TAG, "func postRefreshEvent");

        // Posted on every touch release or cancel, whether or not the pull reached the refresh
        // height.
        EventCenter.post(new HomePageRefreshEvent());
    }

    /**
     * Animates the list's top padding from its current value to targetY.
     */
    private void postScroll(int targetY) {

        // No animation once the activity is gone or finishing, since the Scroller needs it as
        // context.
        if (getComiActivity() == null || getComiActivity().isFinishing()) {
            return;
        }

        if (mScroller == null) {
            mScroller = new Scroller(getComiActivity() , new DecelerateInterpolator());
        }

        // Stops any running animation and drops its queued step, so two message loops never write
        // the padding at once.
        mScroller.forceFinished(true);
        mHandler.removeMessages(MSG_SCROLL);

        final int curTop = mRecyclerView.getPaddingTop();
        // Example: padding 180 and target 120 give a delta of -60 run over 100 ms with
        // deceleration.
        mScroller.startScroll(0, curTop, 0 , targetY - curTop, 100);
        // Starts the loop in mHandlerLis, which re-posts itself until the Scroller finishes.
        mHandler.sendEmptyMessage(MSG_SCROLL);
    }

    /**
     * Each of the three view-state methods returns early if any view is unbound, so callbacks
     * arriving before createView bind nothing.
     */
    private void showContent()
    {
        if (mErrorView == null || mLoadingView == null || mRecyclerView == null) {
            return;
        }

        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * The list becomes INVISIBLE rather than GONE, so it keeps its layout size while the loading
     * view covers it.
     */
    private void showLoading()
    {
        if (mErrorView == null || mLoadingView == null || mRecyclerView == null) {
            return;
        }

        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.INVISIBLE);
    }

    /**
     * Same visibility rules as showLoading, with the error view shown instead.
     */
    private void showError() {

        if (mErrorView == null || mLoadingView == null || mRecyclerView == null) {
            return;
        }

        mErrorView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.INVISIBLE);
    }

    /**
     * Default true; newInstance and the argument bundle can turn off the bottom-bar padding
     * applied in createView.
     */
    private boolean mWithBottomPadding = true;

    /**
     * 错误事件回调
     */
    private final ErrorView.ErrorViewListener mErrorViewLis = new ErrorView.ErrorViewListener() {

        @Override
        public void onReloadClick() {
            // Reload marks the data stale first so the gate in postDataRequest lets the request
            // through, and passes needClear so the loading view reappears.
            markNeedUpdateData();
            postDataRequest(true,false);
        }
    };

    /**
     * 列表滚动回调
     */
    private final RecyclerView.OnScrollListener mOnScrollLis = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {


            if (mRecyclerView == null) {
                return;
            }

            // Negative dy means the content moved toward the top; any downward move restarts the
            // count.
            if (dy <= 0) {
                mDistanceY += dy;
            } else {
                mDistanceY = 0;
            }

            if (mLinkageScrollListeners != null) {
                int padding = mRecyclerView.getPaddingTop();
                int offset = mRecyclerView.computeVerticalScrollOffset();

                boolean upFastScroll = false;
                // Example: with a 1920 px screen, more than 3840 px of uninterrupted upward scroll
                // makes every later scroll callback report a fast scroll to top until a downward
                // step resets it.
                if (DeviceInfo.getScreenHeight() > 0 && - mDistanceY > DeviceInfo.getScreenHeight() * 2) {
                    upFastScroll = true;
                }

                for (AbstractLinkageScrollListener infoListener: mLinkageScrollListeners) {
                    if (upFastScroll) {
                        infoListener.onInnerListFastScrollToTop();
                    }

                    // While pulled down, the padding minus the scroll offset is reported (padding
                    // 120, offset 0 gives 120); otherwise the negated offset is (offset 300 gives
                    // -300).
                    if (padding > 0) {
                        infoListener.onInnerListScroll(padding - offset);
                    } else {
                        infoListener.onInnerListScroll(- offset);
                    }
                }
            }

        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }
    };

    /**
     * 列表Touch回调
     */
    private final View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event == null) {
                return false;
            }

            // The list counts as at its top only when row 0 is laid out and its top edge is not
            // above the list; firstVisibleTop stays -1 otherwise.
            boolean isOnFirstPage = false;
            int firstVisibleTop = -1;
            if (mRecyclerView != null) {
                // findViewByPosition returns null once row 0 is off screen, which leaves
                // isOnFirstPage false and disables the pull.
                View findView = mLayoutManager.findViewByPosition(0);
                if (findView != null) {
                    firstVisibleTop = findView.getTop();
                    if (firstVisibleTop >= 0) {
                        isOnFirstPage = true;
                    }
                }
            }

            switch (event.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN:
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    int targetH = 0;
                    if (mRecyclerView != null && mRefreshView != null) {
                        // Released past the loading height: the padding animates to the header's
                        // normal height and the header shows loading; below that, the header
                        // resets and the padding animates back to 0.
                        if (mRefreshView.isOverLoadingHeight()) {
                            targetH = mRefreshView.getNormalHeight();
                            mRefreshView.startLoading();
                            // Marks the data stale so the forced request below passes the gate in
                            // postDataRequest.
                            mNeedUpdateData = true;

                            //已登录时检查VIP签到
                            boolean vipCheckined = false;
                            // For group 1 with a logged-in user of valid VIP type 3 who has not
                            // checked in, and with the check-in row shown, the pull performs the
                            // check-in instead of a data reload.
                            if (mAreaFor == 1 && UserCache.isLoged()) {
                                //取出VIP信息
                                ComiAccountInfo accountInfo = UserCache.getCurrentAccount();
                                if (accountInfo != null && accountInfo.mVip != null) {
                                    final VipInfo vipInfo = accountInfo.mVip;

                                    if (VipInfo.getValidVipType(vipInfo) == 3 && vipInfo.checkined == 0) {
                                        //存在签到区域 且未签到
                                        if (mAdapter.containsVipCheckinItem()) {
                                            //执行签到操作
                                            vipCheckined = true;
                                            // The result returns as a VipCheckinEvent of type 8,
                                            // and handleEvent then closes the header or falls back
                                            // to a forced reload.
                                            ComiUser.vipCheckin(8);

                                            ComiStat.reportVipWelfareClick("recommendation");
                                        }
                                    }
                                }
                            }

                            // A pull that triggered a check-in sends no request here, so the event
                            // handler must close the loading header.
                            if (!vipCheckined) {
                                postDataRequest(false, true);
                            }
                        } else {
                            mRefreshView.onScroll(0);
                        }

                        // targetH is 0 unless the pull passed the loading height.
                        postScroll(targetH);
                    }

                    // Resets the drag origin so the next gesture's first MOVE only records a
                    // position.
                    mTouchPosY = 0;


                    postRefreshEvent();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Example: previous Y 400 and current Y 460 give an offset of 30, so the pull
                    // adds half the finger travel to the top padding.
                    if (isOnFirstPage && mTouchPosY > 0) {
                        int offset = (int) ((event.getY() - mTouchPosY) * 0.5f);
                        int targetHeight = mRecyclerView.getPaddingTop() + offset;
                        if (mRecyclerView != null) {
                            mRecyclerView.setPadding(0, targetHeight, 0, mRecyclerView.getPaddingBottom());
                            mRefreshView.onScroll(firstVisibleTop);
                        }
                    }

                    // Recorded on every MOVE, including those that did not pull, so the next delta
                    // is measured from here.
                    mTouchPosY = event.getY();
                    break;

                default:
                    break;
            }
            // Returns false so the RecyclerView still gets the event and scrolls normally.
            return false;
        }
    };

    /*
     * 处理列表回弹滑动
     */
    private final StaticHandler.StaticHandlerListener mHandlerLis = new StaticHandler.StaticHandlerListener() {
        @Override
        public void handleMessage(Message msg) {
            // Each message moves the padding one animation step and posts the next.
            if (msg.what == MSG_SCROLL) {
                if (mScroller == null) {
                    return;
                }

                // Returns true while the animation runs, including the call that reaches the end
                // and sets the final value; the next call returns false and ends the loop.
                if (mScroller.computeScrollOffset()) {
                    int scrollY = mScroller.getCurrY();

                    // Listeners hear the animated padding only while the list sits at scroll
                    // offset 0 and the value is not negative.
                    if (mLinkageScrollListeners != null && scrollY >= 0 && mRecyclerView.computeVerticalScrollOffset() == 0) {
                        for (AbstractLinkageScrollListener infoListener : mLinkageScrollListeners) {
                            infoListener.onInnerListScroll(scrollY);
                        }
                    }

                    // The bottom padding is passed back so the bottom-bar space stays.
                    mRecyclerView.setPadding(0, scrollY, 0, mRecyclerView.getPaddingBottom());
                    mHandler.sendEmptyMessage(MSG_SCROLL);
                }
            }
        }
    };

    /**
     * Declared after mHandlerLis so that listener is already assigned when this initialiser runs;
     * the handler only forwards messages to it.
     */
    private final StaticHandler mHandler = new StaticHandler(mHandlerLis);


    /**
     * 推荐数据回调
     */
    private final HomeRecTask.HomePageTaskListener mListener = new HomeRecTask.HomePageTaskListener() {

        @Override
        public void onHomePageDataObtain(int obtainType, int errorCode, List<RecArea> recAreas) {

            switch (obtainType) {

                // Cached data fills only an empty adapter, so it never replaces rows already
                // shown, for example after the network reply came first.
                case HomeRecTask.SHOWCASE_DATA_FROM_DB:
                    if (errorCode == ComiTaskBase.EVENT_CODE_SUC && recAreas != null) {

                        ComiLog.logDebug(TAG, "set homepage data from db");
                        if (mAdapter.getItemCount() == 0) {
                            if (mAdapter.setData(recAreas)) {
                                mAdapter.notifyDataSetChanged();
                            }
                            showContent();
                        }
                    }
                    break;

                case HomeRecTask.SHOWCASE_DATA_FROM_NET:
                    ComiLog.logDebug(TAG, "set homepage data from net , eventCode = " + errorCode);

                    // Only an updated network result with data replaces the rows; any other code
                    // shows the error view only when nothing is shown, so stale content stays
                    // visible.
                    if (errorCode == HomeRecTask.SHOWCASE_EVENT_CODE_UPDATED && recAreas != null) {
                        if (mAdapter.setData(recAreas)) {
                            mAdapter.notifyDataSetChanged();
                        }

                        showContent();
                    } else {
                        if (mAdapter.getItemCount() == 0) {
                            showError();
                        }
                    }

                    // Network results of any code close the refresh header, animate the padding to
                    // 0 and end the in-flight state; a database result does none of this.
                    if (mRefreshView != null) {
                        mRefreshView.finishLoading();
                        mRefreshView.onScroll(0);
                    }

                    if (mRecyclerView != null) {
                        postScroll(0);
                    }

                    isDataRequesting = false;
                    break;
            }

            // Runs after both database and network results; showVipCheckinItem itself skips
            // duplicates, empty lists and users who don't qualify.
            if (mAreaFor == 1 && UserCache.isLoged()) {
                mAdapter.showVipCheckinItem();
            }
        }

    };


    /**
     * Keeps the row's root view so onBindViewHolder can check its class and downcast it.
     */
    private class HomeRecViewHolder extends RecyclerView.ViewHolder
    {
        private View mInnerView = null;

        public HomeRecViewHolder(View view) {
            super(view);

            mInnerView = view;
        }

        public View getInnerView() {
            return mInnerView;
        }
    }

    private class HomepageRecAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        /**
         * The very list object given to setData, so rows inserted or removed here also change that
         * list.
         */
        private List<RecArea> mAreas;

        public HomepageRecAdapter() {
            super();
        }

        /**
         * Inserts area type 11 right after the first area when the current account has valid VIP
         * type 3 and checkined 0; calling it again while that row exists does nothing.
         */
        public void showVipCheckinItem(){
            if (containsVipCheckinItem()) {
                return;
            }

            // 签到区域插在第一项之后，列表为空时无处插入
            if (mAreas == null || mAreas.isEmpty()) {
                return;
            }

            ComiAccountInfo accountInfo = UserCache.getCurrentAccount();
            if (accountInfo != null && accountInfo.mVip != null) {
                final VipInfo vipInfo = accountInfo.mVip;

                if (VipInfo.getValidVipType(vipInfo) == 3 && vipInfo.checkined == 0) {
                    RecArea area = new RecArea(1, 11, 0);
                    // add needs the list from setData to allow insertion; the extra row also makes
                    // the next setData see a size difference and return true.
                    mAreas.add(1, area);

                    notifyDataSetChanged();
                }
            }
        }

        /**
         * Removes only the first area of type 11 and notifies; if none exists the list and the
         * adapter stay unchanged.
         */
        public void removeVipCheckinItem(){
            if (mAreas != null) {
                for (int i = 0; i < mAreas.size(); i++) {
                    if (mAreas.get(i).getAreaType() == 11) {
                        mAreas.remove(i);
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
        }

        /**
         * Linear scan for area type 11, the type showVipCheckinItem inserts; a null list counts as
         * not present.
         */
        public boolean containsVipCheckinItem(){
            if (mAreas != null) {
                for (int i = 0; i < mAreas.size(); i++) {
                    if (mAreas.get(i).getAreaType() == 11) {
                        return true;
                    }
                }
            }

            return false;
        }

        /**
         * This returns true, meaning the caller should refresh every row, when either list is null,
         * the sizes differ, or an area with the same ID now has a different update time. Otherwise it returns false
         * and the list is still swapped in without a notify.
         */
        public boolean setData(List<RecArea> recAreas) {

            // Example: old [A t=5, B t=7] and new [A t=6, B t=7] find a changed time for A and
            // return true; the same IDs and times in another order return false.
            boolean broken = false;
            if (mAreas != null && recAreas != null) {

                boolean find = false;
                for (RecArea oldArea: mAreas) {
                    for (RecArea newArea: recAreas) {
                        if (oldArea.mAreaID == newArea.mAreaID && oldArea.mUpdateTime != newArea.mUpdateTime) {
                            find = true;
                            break;
                        }
                    }
                    if (find) {
                        break;
                    }
                }

                // A list of a different length always counts as changed, even if every matching ID
                // has the same update time.
                broken = find || mAreas.size() != recAreas.size();
            } else {
                broken = true;
            }

            // The new list replaces the old one even when false is returned, so callers that skip
            // the notify leave stale bindings on screen.
            mAreas = recAreas;
            return broken;
        }

        /**
         * Returns null for a position past the end instead of throwing, so bind cases must handle
         * a null area.
         */
        public RecArea getItem(int position) {
            if (mAreas != null && position < mAreas.size()) {
                return mAreas.get(position);
            }

            return null;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // The view type is the area's mAreaType, so each case builds the view class for one
            // kind of area.
            RecyclerView.ViewHolder containView = null;
            switch (viewType) {
                case RecArea.ITEM_TYPE_BANNER:
                    // Each view type equals RecArea.mAreaType as returned by getItemViewType.
                    // Type 6 is created here but has no binding case.
                    containView = new HomeRecViewHolder(new BannerView(parent.getContext(), TAG, true));
                    break;
                case RecArea.ITEM_TYPE_TITLE:
                    containView = new HomeRecViewHolder(new TitleView(parent.getContext()));
                    break;
                case RecArea.ITEM_TYPE_POSTER_2_H_262_T:
                    containView = new HomeRecViewHolder(new Poster2H262T(parent.getContext()));
                    break;
                case RecArea.ITEM_TYPE_POSTER_3_V_490_T:
                    containView = new HomeRecViewHolder(new Poster3V490T(parent.getContext()));
                    break;
                case RecArea.ITEM_TYPE_POSTER_1_RANK_T:
                    containView = new HomeRecViewHolder(new Poster1RankT(parent.getContext()));
                    break;
                case RecArea.ITEM_TYPE_POSTER_1_H_335_T:
                    containView = new HomeRecViewHolder(new Poster1H335T(parent.getContext()));
                    break;
                // The end row is a static layout; onBindViewHolder has no case for it, so it is
                // never bound.
                case RecArea.ITEM_TYPE_END:
                    containView = new HomeRecViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_end_view,parent,false));
                    break;
                case RecArea.ITEM_TYPE_POSTER_2_H_320_T:
                    containView = new HomeRecViewHolder(new Poster2H320T(parent.getContext()));
                    break;
                case RecArea.ITEM_TYPE_POSTER_3_H_490_T_C:
                    containView = new HomeRecViewHolder(new Poster3V490TC(parent.getContext()));
                    break;
                case RecArea.ITEM_TYPE_ENTRANCE:
                    containView = new HomeRecViewHolder(new EntranceView(parent.getContext()));
                    break;
                case RecArea.ITEM_TYPE_RELATED_BUTTON:
                    containView = new HomeRecViewHolder(new RelatedRecButton(parent.getContext()));
                    break;
                case RecArea.ITEM_TYPE_VIP_CHECKIN:
                    containView = new HomeRecViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_vip_checkin_view, parent,false));
                    break;
                default:
                    break;
            }

            return containView;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Each case checks both the holder class and the inner view class before casting, so a
            // holder with an unexpected view is skipped instead of throwing.
            switch (getItemViewType(position)) {
                case RecArea.ITEM_TYPE_BANNER:
                    if (holder instanceof HomeRecViewHolder) {
                        HomeRecViewHolder recViewHolder = (HomeRecViewHolder)holder;

                        if (recViewHolder.getInnerView() instanceof BannerView) {
                            BannerView innerView = (BannerView)recViewHolder.getInnerView();

                            innerView.updateHomePageListItem(getItem(position));
                            innerView.updateViewSize(2.0769f);
                        }
                    }
                    break;
                case RecArea.ITEM_TYPE_TITLE:
                    if (holder instanceof HomeRecViewHolder) {
                        HomeRecViewHolder recViewHolder = (HomeRecViewHolder)holder;

                        if (recViewHolder.getInnerView() instanceof TitleView) {
                            TitleView innerView = (TitleView) recViewHolder.getInnerView();

                            innerView.updateRecArea(getItem(position));
                            innerView.updateHomePageTitleViewSize();
                        }
                    }
                    break;
                case RecArea.ITEM_TYPE_POSTER_2_H_262_T:
                    if (holder instanceof HomeRecViewHolder) {
                        HomeRecViewHolder recViewHolder = (HomeRecViewHolder)holder;

                        if (recViewHolder.getInnerView() instanceof Poster2H262T) {
                            Poster2H262T innerView = (Poster2H262T)recViewHolder.getInnerView();
                            innerView.updateRecArea(getItem(position));
                        }
                    }
                    break;
                case RecArea.ITEM_TYPE_POSTER_3_V_490_T:
                    if (holder instanceof HomeRecViewHolder) {
                        HomeRecViewHolder recViewHolder = (HomeRecViewHolder)holder;

                        if (recViewHolder.getInnerView() instanceof Poster3V490T) {
                            Poster3V490T innerView = (Poster3V490T)recViewHolder.getInnerView();
                            innerView.updateRecArea(getItem(position));
                        }
                    }
                    break;
                case RecArea.ITEM_TYPE_POSTER_1_RANK_T:
                    if (holder instanceof HomeRecViewHolder) {
                        HomeRecViewHolder recViewHolder = (HomeRecViewHolder)holder;

                        if (recViewHolder.getInnerView() instanceof Poster1RankT) {
                            Poster1RankT innerView = (Poster1RankT)recViewHolder.getInnerView();
                            innerView.updateRecArea(getItem(position));
                        }
                    }
                    break;
                case RecArea.ITEM_TYPE_POSTER_1_H_335_T:
                    if (holder instanceof HomeRecViewHolder) {
                        HomeRecViewHolder recViewHolder = (HomeRecViewHolder)holder;

                        if (recViewHolder.getInnerView() instanceof Poster1H335T) {
                            Poster1H335T innerView = (Poster1H335T)recViewHolder.getInnerView();
                            innerView.updateRecArea(getItem(position));
                        }
                    }
                    break;
                case RecArea.ITEM_TYPE_POSTER_2_H_320_T:
                    if (holder instanceof HomeRecViewHolder) {
                        HomeRecViewHolder recViewHolder = (HomeRecViewHolder)holder;

                        if (recViewHolder.getInnerView() instanceof Poster2H320T) {
                            Poster2H320T innerView = (Poster2H320T)recViewHolder.getInnerView();
                            innerView.updateRecArea(getItem(position));
                        }
                    }
                    break;
                case RecArea.ITEM_TYPE_ENTRANCE:
                    if(holder instanceof HomeRecViewHolder){
                        HomeRecViewHolder recViewHolder = (HomeRecViewHolder) holder;
                        if(recViewHolder.getInnerView() instanceof EntranceView){
                            EntranceView entranceView = (EntranceView) recViewHolder.getInnerView();
                            RecArea recArea = getItem(position);
                            // Entrance and triple-poster rows read fields from the area, so a null
                            // area from getItem leaves the row unbound.
                            if (recArea != null) {
                                entranceView.updateContents(recArea.mDataList);
                            }
                        }
                    }
                    break;
                case RecArea.ITEM_TYPE_POSTER_3_H_490_T_C:
                    if (holder instanceof HomeRecViewHolder) {
                        HomeRecViewHolder recViewHolder = (HomeRecViewHolder)holder;

                        if (recViewHolder.getInnerView() instanceof Poster3V490TC) {
                            Poster3V490TC innerView = (Poster3V490TC)recViewHolder.getInnerView();
                            RecArea recArea = getItem(position);
                            if (recArea != null) {
                                innerView.setLast(recArea.isLast, recArea.isFirst);
                                innerView.updateRelatedData(recArea.getRecKey(), position, recArea.mMaxContent, recArea.mRecController, recArea);
                            }
                        }
                    }
                    break;
                case RecArea.ITEM_TYPE_RELATED_BUTTON:
                    if (holder instanceof HomeRecViewHolder) {
                        HomeRecViewHolder recViewHolder = (HomeRecViewHolder)holder;
                        if (recViewHolder.getInnerView() instanceof RelatedRecButton) {
                            RelatedRecButton innerView = (RelatedRecButton)recViewHolder.getInnerView();
                            innerView.updateRecArea(getItem(position));
                        }
                    }
                    break;
                case RecArea.ITEM_TYPE_VIP_CHECKIN:
                    if (holder instanceof HomeRecViewHolder) {
                        HomeRecViewHolder recViewHolder = (HomeRecViewHolder)holder;

                        // The check-in layout's root is a LinearLayout whose first child must be a
                        // ComiImageView, or the cast fails.
                        if (recViewHolder.getInnerView() instanceof LinearLayout) {
                            ComiImageView checkinImg = (ComiImageView) ((LinearLayout) recViewHolder.getInnerView()).getChildAt(0);

                            // The controller is built once per holder, so rebinding does not
                            // reload or restart the animation.
                            if (checkinImg.getController() == null) {
                                // A res URI whose path is the drawable's resource id lets Fresco
                                // load the local resource; setAutoPlayAnimations starts it as soon
                                // as it is ready.
                                Uri gifUri = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.vip_checkin_tip)).build();

                                DraweeController controller = Fresco.newDraweeControllerBuilder()
                                        .setUri(gifUri)
                                        .setAutoPlayAnimations(true)
                                        .build();

                                checkinImg.setController(controller);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }

        }

        @Override
        public int getItemCount() {
            if (mAreas != null) {
                return mAreas.size();
            } else {
                return 0;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Returns -1 for positions past the end, which matches no case in onCreateViewHolder
            // or onBindViewHolder.
            if (mAreas != null && position < mAreas.size()) {
                return mAreas.get(position).mAreaType;
            }

            return -1;
        }
    }

    /**
     * Both position checks always report false, whatever the list's scroll position.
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
     * Delivered on the main thread, and only to group-1 fragments, since only they register.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(VipCheckinEvent event) {
        if (event == null) {
            return;
        }

        // Type 7 inserts the check-in row and type 9 removes it; other types are handled by their
        // success flag.
        if (event.mType == 7) {
            mAdapter.showVipCheckinItem();
        } else if (event.mType == 9) {
            mAdapter.removeVipCheckinItem();
        } else {
            if (event.mSuccess) {

                // A successful type-8 check-in ends the pull that replaced a reload: it shows the
                // reward dialog, closes the header, animates the padding to 0 and clears the
                // in-flight flag.
                if(event.mType == 8)
                {
                    VipCheckinedDialog dialog = new VipCheckinedDialog(getComiActivity());
                    dialog.setText(String.format(getString(R.string.vip_checkined_dialog_tip),event.mRewardKubi));
                    dialog.show();

                    if (mRefreshView != null) {
                        mRefreshView.finishLoading();
                        mRefreshView.onScroll(0);
                    }

                    if (mRecyclerView != null) {
                        postScroll(0);
                    }

                    isDataRequesting = false;
                }

                //移除签到区域
                mAdapter.removeVipCheckinItem();
                // Refreshes every row even when removeVipCheckinItem found no row to remove and
                // did not notify.
                mAdapter.notifyDataSetChanged();
            } else {
                // A failed type-8 check-in shows a toast and falls back to a forced reload, whose
                // network reply closes the header.
                if (event.mType == 8) {
                    ComiToast.showToast(R.string.vip_checkin_error);
                    postDataRequest(false, true);
                }
            }
        }
    }

    @Override
    public void scrollToTop() {
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
            mNeedUpdateData = true;
            postDataRequest(false, false);
        }
    }
}
