/*
 * Runs the comic details screen. It loads a comic's details and episode list through
 * ComicDetailsTask, first from cache and then from the network, fills the poster header and
 * buttons, and hosts a tabbed ViewPager with info, actor, episode and comment pages. The actor tab
 * is dropped when the comic has no actors, so ViewPager item indexes and the logical PAGE_IDX_*
 * values are converted through checkPagerPosition and setCurrentPager. dispatchTouchEvent takes
 * vertical drags before the child lists do. It scrolls the content layout up to collapse the
 * header and fade in the title bar, or stretches the poster on an overscroll. Scroller steps
 * posted through mHandler carry the fling and the snap-back. Bookmark and favorite events from the
 * event bus refresh the start and favor buttons.
 */
package com.fentera.comi.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LongSparseArray;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentera.comi.BaseIntent;
import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.data.image.ImageUrlCalculator;
import com.fentera.comi.data.model.Bookmark;
import com.fentera.comi.data.model.ComicEpisode;
import com.fentera.comi.data.model.ComicInfo;
import com.fentera.comi.data.model.ContentKey;
import com.fentera.comi.data.model.EpisodeExtInfo;
import com.fentera.comi.data.model.Favorites;
import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.fragment.ActorListFragment;
import com.fentera.comi.fragment.BasicInfoFragment;
import com.fentera.comi.fragment.ComiFragmentBase;
import com.fentera.comi.fragment.ComiFragmentCacher;
import com.fentera.comi.fragment.ComiFragmentPagerAdapter;
import com.fentera.comi.fragment.EpisodeListFragment;
import com.fentera.comi.fragment.PostFragment;
import com.fentera.comi.reader.ReaderIntent;
import com.fentera.comi.reader.activity.CoolReaderActivity;
import com.fentera.comi.support.stat.ComiStat;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.task.business.ComicDetailsTask;
import com.fentera.comi.task.business.DutyTask;
import com.fentera.comi.task.business.EpisodeExtInfoTask;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ComiToast;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.comi.toolbox.PreferenceTool;
import com.fentera.comi.toolbox.StaticHandler;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.toolbox.ThirdPartTool;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.user.event.BookmarkEvent;
import com.fentera.comi.user.event.FavorEvent;
import com.fentera.comi.user.task.UserDataTask;
import com.fentera.comi.view.ErrorView;
import com.fentera.comi.view.LoadingView;
import com.fentera.comi.view.interfaces.AbstractLinkageScrollListener;
import com.fentera.comi.view.interfaces.IInnerListInterface;
import com.fentera.comi.widget.ComiImageView;
import com.fentera.comi.widget.ComiSharePopupWindow;
import com.fentera.comi.widget.ComiTitleBarShadow;
import com.fentera.comi.widget.UserAvatarInnerImageView;
import com.fentera.skin.manager.loader.SkinManager;
import com.nineoldandroids.animation.ValueAnimator;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.OnTabClickListener;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ComicDetailsActivity extends BaseActivity {
    private static final String TAG = "ComicDetailsActivity";

    /**
     * The int cast truncates the height, so a 1080 px wide screen gives a 720 px poster and 1079
     * px gives 719 px.
     */
    private static final float POSTER_LARGE_SIZE_SCALE      = 1.5f;         //海报图宽高比, 高度 = 屏幕宽度 / 1.5

    /**
     * Handled by mHandlerLis: MSG_SCROLL_EVENT moves one step of a fling, and MSG_RESET_EVENT
     * moves one step of the snap-back that shrinks a stretched poster to its base height.
     */
    private static final int MSG_SCROLL_EVENT               = 1;
    private static final int MSG_RESET_EVENT                = 3;

    /**
     * Set on the first ACTION_MOVE of a gesture and returned to SCROLL_NONE on ACTION_UP, so each
     * gesture picks its axis afresh.
     */
    private static final int SCROLL_NONE                    = 0;            //未确定滑动方向
    private static final int SCROLL_UP                      = 1;            //上拉滚动
    private static final int SCROLL_DOWN                    = 2;            //下拉滚动
    private static final int SCROLL_TURN_PAGE               = 3;            //横向翻页

    /**
     * Logical page numbers, not ViewPager item indexes; with no actor page, item 1 is
     * PAGE_IDX_EPISODE and item 2 is PAGE_IDX_COMMENT, so indexes must pass through
     * checkPagerPosition before being compared with these.
     */
    public static final int PAGE_IDX_INFO                   = 0;            //基本信息
    public static final int PAGE_IDX_ACTOR                  = 1;            //演员表
    public static final int PAGE_IDX_EPISODE                = 2;            //连载列表
    public static final int PAGE_IDX_COMMENT                = 3;            //吐槽列表

    @BindView(R.id.detailspage_titlebar)
    RelativeLayout                  mComiTitleBar;                          //主标题栏

    @BindView(R.id.detailspage_loading)
    LoadingView                 	mLoadingView;                           //等待界面

    @BindView(R.id.detailspage_error)
    ErrorView                   	mErrorView;                             //错误界面

    @BindView(R.id.detailspage_layout)
    RelativeLayout                  mLayout;                                //控件总父布局

    @BindView(R.id.detailspage_content)
    LinearLayout                    mLayoutContent;                         //主内容区

    @BindView(R.id.detailspage_top_area)
    RelativeLayout                  mLayoutTopArea;                         //主内容区顶部空间

    @BindView(R.id.detailspage_favor_area)
    RelativeLayout                  mLayoutFavorArea;                       //"立即开看"底部虚化区域

    @BindView(R.id.detailspage_poster_large)
    ComiImageView 			        mImgPosterLarge;                        //海报大图

    @BindView(R.id.detailspage_guide_backgroud)
    ImageView                       mImgGuideBackground;                    //引导页半透明背景

    @BindView(R.id.detailspage_guide_download)
    ImageView                       mImgGuideDownload;                      //引导页下载箭头指示

    @BindView(R.id.detailspage_btn_back)
    ImageView                 	    mImgBack;                               //返回按键

    @BindView(R.id.detailspage_btn_share)
    ImageView                     	mImgShare;                              //分享按键

    @BindView(R.id.detailspage_btn_download)
    ImageView                       mImgDownload;                           //下载按键

    @BindView(R.id.detailspage_opt_avatar)
    UserAvatarInnerImageView 	    mImgAvatar;                             //用户头像按键

    @BindView(R.id.detailspage_btn_start)
    TextView                      	mBtnStart;                              //立即开看按键

    @BindView(R.id.detailspage_btn_favor)
    TextView                     	mBtnFavor;                              //收藏按键

    @BindView(R.id.detailspage_btn_sendpost)
    FloatingActionButton            mImgSendPost;                           //发布吐槽图标

    @BindView(R.id.detailspage_txt_maintitle)
    TextView                    	mTxtMainTitle;                          //漫画名称

    @BindView(R.id.detailspage_txt_subtitle)
    TextView                        mTxtSubTitle;                           //作者

    @BindView(R.id.detailspage_txt_titlebar_title)
    TextView                  		mTitlebarTitle;                         //标题栏漫画名称

    @BindView(R.id.detailspage_txt_rating)
    TextView                        mTxtRating;

    @BindView(R.id.detailspage_pagetab)
    MagicIndicator                  mPageTab;                               //子页面TAB

    @BindView(R.id.detailspage_titlebar_shadow)
    ComiTitleBarShadow              mShadow;

    @BindView(R.id.detailspage_viewpager)
    ViewPager                       mViewPager;                             //子页面列表

    /**
     * Read from the launching intent in onCreate and used for every details, episode-info,
     * bookmark and post request on this page.
     */
    private long                    mComicID;
    private ComicInfo               mComicInfo              = null;         //漫画详情
    /**
     * Rebuilt from the episode list on each successful load and handed to the reader so it can
     * page between episodes.
     */
    private List<Long>              mEpisodeIDList          = null;         //漫画连载章节ID列表

    private StatInfo                mStatInfo               = null;         //统计来源信息
    /**
     * Makes the page-enter statistic go out only on the first onResume of this activity instance,
     * not on each return from the reader.
     */
    private boolean                 mStatReported           = false;

    private CommonNavigator         mCommonNavigator;                       //tab导航
    private DetailsPageFragmentAdapter  mPageAdapter        = null;         //子页面Adapter

    private int                     mScrollDirection        = SCROLL_NONE;  //当前滑动方向
    private float                   mTouchPosY              = 0f;           //触屏检测-Y
    private float                   mTouchPosX              = 0f;           //触屏检测-X
    /**
     * Kept apart from mTouchPosY, which moves with every ACTION_MOVE, so ACTION_UP can measure the
     * whole drag distance against the touch slop.
     */
    private float                   mDownPosY               = 0f;           //触屏检测- down position y used to check move status when up
    /**
     * Holds the result of the latest ACTION_MOVE: true when this activity scrolled the outer
     * content instead of leaving the move to the child list.
     */
    private boolean                 mOutsideScroll          = false;        //当次touch是否由外部区域消费
    private boolean                 mShouldCatchTouch       = false;        //抬起时是否需要拦截子列表点击
    /**
     * True when ACTION_DOWN falls inside the vertical band of the favor area on the info, actor or
     * episode page; while true, every move is swallowed without scrolling anything.
     */
    private boolean                 mTouchInBottomView      = false;
    private VelocityTracker         mVelocityTracker        = null;         //计算速度(用于fling)

    /**
     * Created lazily on the first ACTION_UP with an accelerating interpolator and reused for both
     * the fling and the poster snap-back.
     */
    private Scroller                mScroller               = null;         //Scroller used for reset and fling
    /**
     * The height fields below are filled lazily by measureViewSize and stay at 0 until the views
     * have been laid out, which disables scrolling in executeScroll.
     */
    private int                     mTitleBarHeight         = 0;            //标题栏总高度
    private int                     mTopAreaHeight          = 0;            //主内容上部留空区域高度
    private int                     mViewPagerHeight        = 0;            //子计算页面viewpager高度
    private int                     mMaxVelocity            = 0;            //最大速度
    private int                     mSlop                   = 0;            //see @ViewConfiguration.getScaledTouchSlop()
    private int                     mPostLargeHeight        = 0;            //主海报图的高度
    private int                     mEmptyViewHeight        = 0;            //各列表EmptyView高度
    /**
     * Full width of the unfavored favor button; the favored state uses 70 percent of it.
     */
    private int                     mFavorBtnFullSize       = 0;

    private ComiSharePopupWindow    mShareWindow            = null;

    /**
     * Set in updateComicInfo and read by getCount, checkPagerPosition and setCurrentPager, so it
     * must be up to date before the adapter is notified.
     */
    private boolean                 haveActors              = false;        //是否存在演员表

    /**
     * @brief 页面滚动动画消息处理
     */
    private final StaticHandler.StaticHandlerListener mHandlerLis = new StaticHandler.StaticHandlerListener() {
        // Each message handles one Scroller step and posts itself again while computeScrollOffset
        // reports an animation still running. Aborting the scroller on the next ACTION_DOWN
        // therefore ends either loop at its next message.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCROLL_EVENT: {
                    if (mScroller != null && mScroller.computeScrollOffset()) {
                        int currY = mScroller.getCurrY();
                        // executeScroll returns false once the position is clamped to 0 or to the
                        // maximum, which ends the fling even if the Scroller has time left.
                        if (executeScroll(currY, false)) {
                            ComicDetailsActivity.this.mHandler.sendEmptyMessage(MSG_SCROLL_EVENT);
                        }
                    }
                } break;

                case MSG_RESET_EVENT: {
                    if (mScroller != null && mScroller.computeScrollOffset()) {
                        int currY = mScroller.getCurrY();
                        ComiLog.logDebug(TAG, "MSG_RESET_EVENT currY = " + currY);
                        // isReset is true so that negative positions are kept while the stretched
                        // content slides back up to 0.
                        executeScroll(currY, true);
                        ViewGroup.LayoutParams lp = mImgPosterLarge.getLayoutParams();
                        // currY runs from the negative overscroll up to 0, so the poster shrinks
                        // back to its base height; for example -90 gives the base height plus 90
                        // px, then less on each step.
                        lp.height = mPostLargeHeight - currY;
                        mImgPosterLarge.setLayoutParams(lp);
                        mHandler.sendEmptyMessage(MSG_RESET_EVENT);
                    }
                } break;
                default: break;
            }
        }
    };

    /**
     * Tied to the main looper, so the scroll steps and the view changes they make run on the UI
     * thread.
     */
    private final StaticHandler mHandler = new StaticHandler(Looper.getMainLooper(), mHandlerLis);

    // 子列表联动滚动监听, 判断点击是否由外部区域消费
    private final AbstractLinkageScrollListener mLinkageScrollLis = new AbstractLinkageScrollListener() {
        @Override
        public boolean isOutsideListHandleClick() {
            return ComicDetailsActivity.this.isOutsideHandleClick();
        }
    };

    private final PostFragment.AbstractPostFragmentListener mFragmentLis = new PostFragment.AbstractPostFragmentListener() {
        // Only a positive total replaces the stored count; the navigator is then refreshed so the
        // tab strip redraws.
        @Override
        public void onPostCountUpdate(int totalCount, int pageInfoCount) {
            if (ComicDetailsActivity.this.mPageAdapter != null && totalCount > 0) {
                ComicDetailsActivity.this.mPageAdapter.setPostCount(totalCount);
                if (mPageTab != null && mCommonNavigator != null) {
                    mCommonNavigator.notifyDataSetChanged();
                }
            }
        }
    };

    private final ErrorView.ErrorViewListener mErrorViewLis = new ErrorView.ErrorViewListener() {
        @Override
        public void onReloadClick() {
            postComicDetailsDataRequest(mComicID);
            showLoading();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the base activity runs its setup with the flag already
        // cleared.
        mSetStatusBarColor = false;
        super.onCreate(savedInstanceState);
        mUnRegisterEventOnPause = false;
        setContentView(R.layout.activity_detailspage);
        ButterKnife.bind(this);

        // From KitKat on, the status bar is tinted transparent and the title bar grows by the
        // status bar inset so its buttons sit below the bar; for example a 144 px title bar with a
        // 72 px inset becomes 216 px tall.
        if (DeviceInfo.isOSVersionSupport(Build.VERSION_CODES.KITKAT)) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(getResources().getColor(android.R.color.transparent));
            SystemBarTintManager.SystemBarConfig systemBarConfig = tintManager.getConfig();
            ViewGroup.LayoutParams lp = mComiTitleBar.getLayoutParams();
            lp.height += systemBarConfig.getPixelInsetTop(false);
            mComiTitleBar.setLayoutParams(lp);
        }

        // The content stays invisible until a cache or network callback calls showContent or
        // showError.
        showLoading();
        mStatReported = false;
        mComicID = BaseIntent.getComicID(getIntent());
        mStatInfo = BaseIntent.getStatInfo(getIntent());
        mErrorView.setErrorViewListener(mErrorViewLis);

        mPageAdapter = new DetailsPageFragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPageAdapter);
        // The adapter is also the page-change listener; removing it first keeps it from being
        // registered twice.
        mViewPager.removeOnPageChangeListener(mPageAdapter);
        mViewPager.addOnPageChangeListener(mPageAdapter);

        // Builds the tab strip over the adapter with gray unselected and pink selected titles; the
        // click listener below receives raw ViewPager indexes.
        mCommonNavigator = ViewPagerHelper.initMagicIndicatorBottomLine(this,
                mPageAdapter,
                mPageTab,
                mViewPager,
                getResources().getColor(R.color.tab_textcolor_gray),
                getResources().getColor(R.color.common_color_pink),
                new OnTabClickListener() {
                    @Override
                    public void onTabClick(SimplePagerTitleView simplePagerTitleView, int prevIndex, int nextIndex) {
                        // Converted to logical pages so the episode check still holds when the
                        // actor tab is hidden and the episode tab sits at index 1.
                        prevIndex = checkPagerPosition(prevIndex);
                        nextIndex = checkPagerPosition(nextIndex);

                        // Tapping the episode tab while it is already selected toggles the sort
                        // order between ascending (1) and descending (2), then refreshes the list
                        // and the tab titles.
                        if (ComicDetailsActivity.this.mPageAdapter != null && prevIndex == PAGE_IDX_EPISODE && nextIndex == PAGE_IDX_EPISODE) {
                            EpisodeListFragment fragment = ComicDetailsActivity.this.mPageAdapter.getEpisodeListFragment();
                            if (fragment != null) {
                                //需要改变排序业务, 1为正序, 2为倒序
                                if (fragment.getSortType() == EpisodeListFragment.SORT_TYPE_POSITIVE) {
                                    fragment.setSortType(EpisodeListFragment.SORT_TYPE_REVERSE);
                                    ComiStat.reportNormalClick("切换倒序");
                                } else {
                                    fragment.setSortType(EpisodeListFragment.SORT_TYPE_POSITIVE);
                                    ComiStat.reportNormalClick("切换正序");
                                }
                                fragment.notifyDataChange();
                                mCommonNavigator.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onTabDoubleClick(int position) {
                        if (ComicDetailsActivity.this.mPageAdapter != null) {
                            // A double tap scrolls only the info and comment pages back to the
                            // top; taps on the actor and episode tabs are ignored here.
                            position = checkPagerPosition(position);

                            if (position == PAGE_IDX_INFO || position == PAGE_IDX_COMMENT) {
                                IInnerListInterface inner = ComicDetailsActivity.this.mPageAdapter.getInnerList(position);
                                if (inner != null) {
                                    inner.scrollToTop();
                                }
                            }
                        }
                    }
                });

        // Selects the episode page before any data has arrived; haveActors is still false, so
        // logical page 2 maps to ViewPager item 1.
        setCurrentPager(2);
        postComicDetailsDataRequest(mComicID);
    }

    @Override
    protected void onResume() {
        // mStatReported is only ever set here, so the enter statistic is sent once even if
        // onResume runs again.
        super.onResume();
        if (!mStatReported) {
            mStatReported = true;
            ComiStat.reportDetailsPageEnter(mStatInfo);
        }

        //分享判断
        if (mShareWindow != null) {
            mShareWindow.checkComplete();
        }

        // Runs on every resume, so sizes left unmeasured while the content was hidden are filled
        // once layout has happened.
        measureViewSize();
    }

    @Override
    protected void onDestroy() {
        PostFragment fragment;
        // getPostFragment creates the comment fragment if it is not cached yet, so unInit may run
        // on a fragment that was never shown.
        if (mPageAdapter != null) {
            fragment = mPageAdapter.getPostFragment();
            if (fragment != null) {
                fragment.unInit();
            }
        }

        super.onDestroy();
        // Cancels every task started with the TAG, so their callbacks no longer reach this
        // destroyed page.
        ComiTaskExecutor.defaultExecutor().cancelAll(TAG);
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        boolean  consume = false;

        // The tracker is obtained once and kept for the life of the activity; each event,
        // including ACTION_DOWN, is added so the velocity at ACTION_UP covers the whole gesture.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                mOutsideScroll              = false;    // Not catch event in main view, reset
                mShouldCatchTouch           = false;

                // A new touch stops any running fling or snap-back; with the scroller finished, a
                // pending reset message ends at its computeScrollOffset check.
                if (mScroller != null && !mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }

                mHandler.removeMessages(MSG_SCROLL_EVENT);

                // The band stays 0 to 0 on the comment page, where the favor area is hidden, so
                // mTouchInBottomView is false there.
                int top = 0;
                int bottom = 0;
                switch (checkPagerPosition(mViewPager.getCurrentItem())) {
                    case PAGE_IDX_INFO:
                    case PAGE_IDX_ACTOR:
                    case PAGE_IDX_EPISODE: {
                        // Caculate favor area position
                        int location[] = new int[2];
                        mLayoutFavorArea.getLocationInWindow(location);
                        top = location[1];
                        bottom = top + mLayoutFavorArea.getMeasuredHeight();
                    } break;

                    default: break;
                }

                mTouchPosY = ev.getY();
                mTouchPosX = ev.getX();
                mDownPosY  = ev.getY();
                // Example: a favor area with its top at 1700 and a height of 200 catches touches
                // with y between 1700 and 1900, exclusive at both ends.
                mTouchInBottomView = (top > 0 && bottom > 0 && mTouchPosY > top && mTouchPosY < bottom);
            } break;

            case MotionEvent.ACTION_MOVE: {
                // Positive when the finger moves up since the last event, negative when it moves
                // down.
                float lastTouchY = mTouchPosY - ev.getY();  //Y偏移量
                float lastTouchX = mTouchPosX - ev.getX();  //X偏移量

                // The first move picks the dominant axis: a 10 px vertical and 4 px horizontal
                // step means vertical. Later moves can only flip between up and down, and a
                // horizontal gesture stays SCROLL_TURN_PAGE until the finger is lifted.
                if (mScrollDirection == SCROLL_NONE) {
                    if (Math.abs(lastTouchY) >= Math.abs(lastTouchX)) {
                        if (lastTouchY > 0) {    // 上拉滚动
                            mScrollDirection = SCROLL_UP;
                        } else {                // 下拉滚动
                            mScrollDirection = SCROLL_DOWN;
                        }
                    } else {
                        mScrollDirection = SCROLL_TURN_PAGE;
                    }
                } else {
                    // 方向改变判断
                    if (mScrollDirection == SCROLL_UP) {
                        if (lastTouchY <= 0) {
                            mScrollDirection = SCROLL_DOWN;
                        }
                    } else if (mScrollDirection == SCROLL_DOWN) {
                        if (lastTouchY > 0) {
                            mScrollDirection = SCROLL_UP;
                        }
                    }
                }

                if (!mTouchInBottomView) {
                    switch (mScrollDirection) {
                        case SCROLL_UP: {
                            // A negative scrollY means the content is pushed down and the poster
                            // is stretched; an upward drag then first shrinks the poster by the
                            // same amount it moves.
                            int y = mLayoutContent.getScrollY();
                            if (y < 0) {
                                ViewGroup.LayoutParams lp = mImgPosterLarge.getLayoutParams();
                                lp.height -= lastTouchY;
                                mImgPosterLarge.setLayoutParams(lp);
                            }
                            // isReset is true while stretched so the target may stay negative;
                            // otherwise executeScroll clamps it at 0.
                            mOutsideScroll = executeScroll((int) lastTouchY + y, (y < 0));
                        } break;

                        case SCROLL_DOWN: {

                            // Defaults to true when there is no adapter; otherwise the outer
                            // content only scrolls down when the current child list is already at
                            // its top.
                            boolean topPosition = true;
                            if (mPageAdapter != null) {
                                topPosition = mPageAdapter.isCurrentFragmentPositionTop();
                            }

                            int y = mLayoutContent.getScrollY();
                            int scrollY = (int) lastTouchY;

                            // While stretched, a downward drag moves the content by only 30
                            // percent of the finger. For example, a 20 px move gives a scrollY of
                            // -6 and the poster grows by 6 px.
                            if (y < 0) {
                                if (lastTouchY < 0) {
                                    scrollY = (int) (lastTouchY * 0.3f);

                                    ViewGroup.LayoutParams lp = mImgPosterLarge.getLayoutParams();
                                    lp.height -= scrollY;
                                    mImgPosterLarge.setLayoutParams(lp);
                                }
                            }

                            // The && stops executeScroll from running at all when the child list
                            // is not at its top, so the list scrolls first.
                            mOutsideScroll = (topPosition && executeScroll(y + scrollY, true));
                        } break;

                        default: {
                            mOutsideScroll = false;
                        } break;
                    }
                    // A consumed move is withheld from the child views; otherwise they scroll the
                    // list as usual.
                    consume = mOutsideScroll;
                } else {
                    consume = true;
                    mOutsideScroll = false;
                }

                mTouchPosY = ev.getY();
                mTouchPosX = ev.getX();
            } break;

            case MotionEvent.ACTION_UP: {
                // The maximum fling velocity and the touch slop come from ViewConfiguration on
                // first use and are cached in their fields.
                if (mMaxVelocity <= 0) {
                    mMaxVelocity = ViewConfiguration.get(this).getScaledMaximumFlingVelocity();
                }

                if (mScroller == null) {
                    mScroller = new Scroller(this, new AccelerateInterpolator());
                }
                // Any scroll still running is stopped without jumping, so the new animation starts
                // from the current position.
                mScroller.forceFinished(true);

                int scrollY = mLayoutContent.getScrollY();
                if (scrollY < 0) {      // 如果中间区域Y轴< 0, 即图片拉伸Y轴 > 图片原始高度
                    // Animates from the negative offset to 0 over 180 ms; for example -90 to 0,
                    // while MSG_RESET_EVENT resizes the poster on each step.
                    mScroller.startScroll(0, scrollY, 0, -scrollY, 180);
                    mHandler.sendEmptyMessage(MSG_RESET_EVENT);
                    // A stretched release always counts as a drag, so the child list's click is
                    // blocked through isOutsideHandleClick.
                    mShouldCatchTouch = true;
                } else {                // 如果中间区域Y轴 >= 0, 即图片未拉伸
                    if (mSlop <= 0) {
                        mSlop = ViewConfiguration.get(this).getScaledTouchSlop();
                    }

                    // Move is big enough
                    if (Math.abs(Math.abs(ev.getY()) - Math.abs(mDownPosY)) > mSlop) {
                        // The fling runs only if the last move scrolled the outer content, and
                        // only once the top area has been measured.
                        if (mOutsideScroll && mTopAreaHeight > 0) {
                            mVelocityTracker.computeCurrentVelocity(1000, mMaxVelocity);
                            // Negated because VelocityTracker reports positive speed for a
                            // downward finger, while the content scroll offset grows when the
                            // finger moves up.
                            int scrollVelocityY = (int) -mVelocityTracker.getYVelocity();
                            // The fling range of -mTopAreaHeight to twice mTopAreaHeight is wider
                            // than the scroll range; executeScroll clamps each step and returns
                            // false at a bound, which ends the loop.
                            mScroller.fling(0, scrollY, 0, scrollVelocityY, 0, 0, -mTopAreaHeight, mTopAreaHeight*2);
                            mHandler.sendEmptyMessage(MSG_SCROLL_EVENT);
                        }
                        mShouldCatchTouch = true;
                    } else {
                        mShouldCatchTouch = false;
                    }
                }
                // Reset variables
                mTouchPosY  = 0f;
                mTouchPosX  = 0f;
                mDownPosY   = 0f;
                mScrollDirection = SCROLL_NONE;
            } break;
        }

        // dispatch it; a consumed move is not passed on and reports false
        boolean handled = false;
        if (!consume) {
            handled = super.dispatchTouchEvent(ev);
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code used when starting the reader from the start button.
            case 1000:     //从阅读页面返回
                // Check need update Praise
                if (BaseIntent.isPraiseClick(data)) {
                    // A praise made in the reader changes the episode extra info, so only that
                    // data is fetched again.
                    postEpisodeExtInfoRequest(mComicID);
                }

                //阅读页展示过购买章节, 重新请求详情数据
                if (ReaderIntent.haveShowBuyEp(data)) {
                    postComicDetailsDataRequest(mComicID);
                }
                break;

            // Request code used when starting the post page from the send-post button.
            case 1001: {   //从发布吐槽页面返回
                PostFragment fragment;

                // A canceled post page returns no data, so nothing is inserted.
                if (data == null || mPageAdapter == null) {
                    break;
                }

                fragment = mPageAdapter.getPostFragment();
                if (fragment != null) {
                    // insertPostDatas returns how many posts it added; that count is added to the
                    // tab's post count, and the list jumps to the top only when something was
                    // added.
                    int addCount = fragment.insertPostDatas(BaseIntent.getPostInfos(data),
                            BaseIntent.getUserInfos(data));
                    mPageAdapter.addPostCount(addCount);

                    if (addCount > 0) {
                        fragment.scrollToTop();
                    }
                    mCommonNavigator.notifyDataSetChanged();
                }
            } break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Routed through finish so the back key also gets the return to MainActivity for the
        // matching start source.
        finish();
    }

    @Override
    public void finish() {
        // Read before super.finish; when the source matches, MainActivity is started with
        // CLEAR_TOP and its splash hidden, so the user lands on the main screen.
        String startFrom = BaseIntent.getBHOStartSource(getIntent());
        super.finish();

        //如果是bho来的, 打开MainActivity
        if ("bho_start_from_normal".equals(startFrom)) {
            Intent intent = new ComiIntent.Builder(this, MainActivity.class)
                                        .setHideMainSplash()
                                        .build();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(BookmarkEvent event) {
        if (event != null) {
            // Other bookmark operation types are ignored.
            switch (event.mBookmarkOperateType) {
                case UserDataTask.BOOKMARK_SINGLE:
                case UserDataTask.DEL_BOOKMARK_SINGLE:
                case UserDataTask.CLEAR_BOOKMARK: {
                    // Bookmark types 5 to 7 refresh the start button and the episode list, also
                    // while the page is paused under the reader (it stays registered then).
                    updateBookmarkState();
                    // The episode list is refreshed so its bookmark marker matches the new state.
                    if (mPageAdapter != null) {
                        EpisodeListFragment episodeListFragment = mPageAdapter.getEpisodeListFragment();
                        if (episodeListFragment != null) {
                            episodeListFragment.notifyDataChange();
                        }
                    }
                } break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(FavorEvent event) {
        // Ignored until details have loaded, since the comic id to match comes from mComicInfo,
        // and ignored when the list is empty.
        if (event != null && event.mFavorList != null && event.mFavorList.size()>0 && mComicInfo != null) {
            switch (event.mFavorOperateType) {
                case UserDataTask.FAVOR_SINGLE:
                case UserDataTask.UNFAVOR_SINGLE: {
                    // For single operations only the first entry is checked.
                    Favorites favorites = event.mFavorList.get(0);

                    // mFavorFor == 1: 收藏对象为漫画
                    if (favorites != null && favorites.mFavorFor == ContentKey.FOR_COMIC) {
                        if (favorites.mID == mComicInfo.comic_id) {
                            if (event.mSuccess) {
                                // updateFavoritesState reads the favorite state from UserCache, so
                                // the same call animates the button to favored or unfavored.
                                updateFavoritesState(true);
                            } else {
                                ComiToast.showToast(R.string.detailspage_favor_fal);
                            }
                        }
                    }
                } break;

                case UserDataTask.FAVOR_BY_LIST: {
                    // For list operations the comic must appear among the entries; a failed list
                    // operation shows no toast.
                    Favorites favorites;

                    if (event.mSuccess) {
                        favorites = null;
                        for (Favorites f : event.mFavorList) {
                            if (f.mFavorFor == ContentKey.FOR_COMIC) {
                                if (f.mID == mComicInfo.comic_id) {
                                    favorites = f;
                                    break;
                                }
                            }
                        }

                        if (favorites != null) {
                            updateFavoritesState(true);
                        }
                    }
                } break;
            }
        }
    }

    /**
     * @brief 滚动主内容区并更新标题栏透明度
     * @param currY 目标滚动位置
     * @param isReset 为true时允许滚动到负值(海报拉伸)
     * @return 是否仍在可滚动范围内
     */
    private boolean executeScroll(int currY, boolean isReset) {
        // Measures first so that the heights used below are filled in once the views have been
        // laid out.
        measureViewSize();

        // 计算状态栏背景
        if (mTitleBarHeight > 0 && mTopAreaHeight > 0) {
            boolean ret = true;
            // Example: a 720 px top area and a 168 px title bar give 552 px of scroll before the
            // header is fully collapsed.
            int maxScrollY = (mTopAreaHeight - mTitleBarHeight);
            int color = SkinManager.getInstance().getColor(R.color.statusbar_bg);
            // Alpha grows linearly with the scroll; 276 of 552 gives 255 * 276 / 552 = 127, so the
            // title bar is about half opaque.
            int alpha = 255 * currY / maxScrollY;
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            int newColor = Color.argb(alpha, red, green, blue);
            int textColor = Color.argb(alpha, 255, 255, 255);

            // Above the top the title bar and title text turn fully transparent. The position is
            // pinned to 0 unless this is a reset or a stretch, and false reports that a bound was
            // reached.
            if (currY < 0) {
                currY = isReset ? currY : 0;
                newColor = Color.argb(0, red, green, blue);
                textColor = Color.argb(0, 255, 255, 255);
                ret = false;
            }
            // Past the maximum the position is pinned and the title bar turns fully opaque.
            if (currY > maxScrollY) {
                currY = maxScrollY;
                newColor = Color.argb(255, red, green, blue);
                textColor = Color.argb(255, 255, 255, 255);
                ret = false;
            }

            // Only non-negative positions scroll the poster; a stretch is shown by the larger
            // poster height instead.
            if (currY >= 0) {
                mImgPosterLarge.scrollTo(0, currY);
            }

            // Once fully collapsed, the shadow appears and the round button backgrounds drop away
            // against the solid bar; below that the drawable backgrounds return.
            if (currY >= maxScrollY) {
                mShadow.setVisibility(View.VISIBLE);

                mImgBack.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                mImgDownload.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                mImgShare.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            } else {
                mShadow.setVisibility(View.GONE);

                mImgBack.setBackgroundResource(R.drawable.selector_btn_detailspage_back);
                mImgDownload.setBackgroundResource(R.drawable.selector_btn_detailspage_download);
                mImgShare.setBackgroundResource(R.drawable.selector_btn_detailspage_share);
            }

            mTitlebarTitle.setTextColor(textColor);
            mComiTitleBar.setBackgroundColor(newColor);
            // A negative value moves the content down, leaving room for the stretched poster above
            // it.
            mLayoutContent.scrollTo(0, currY);
            return ret;
        }
        return true;
    }

    /**
     * @brief 测量页面显示窗口大小
     */
    private void measureViewSize() {
        // The title bar height is read once, after the KitKat inset has been added.
        if (mTitleBarHeight <= 0) {
            mTitleBarHeight = mComiTitleBar.getMeasuredHeight();
        }

        // 初始化顶部图片的高度
        int topAreaHeight = mLayoutTopArea.getMeasuredHeight();
        // Runs whenever the measured top area differs from the stored height. Both the poster and
        // the top area are set to the poster height, but the measured value is stored, so after
        // the next layout the new height is picked up. For example, a 1080 px wide screen sets
        // both to 720 px.
        if (mTopAreaHeight != topAreaHeight && topAreaHeight > 0) {
            int screenWidth = DeviceInfo.getScreenWidth();

            if (screenWidth > 0) {
                mPostLargeHeight = (int) (screenWidth / POSTER_LARGE_SIZE_SCALE);

                ViewGroup.LayoutParams lp = mImgPosterLarge.getLayoutParams();
                lp.height = mPostLargeHeight;
                mImgPosterLarge.setLayoutParams(lp);

                lp = mLayoutTopArea.getLayoutParams();
                lp.height = mPostLargeHeight;
                mLayoutTopArea.setLayoutParams(lp);

                mTopAreaHeight = topAreaHeight;
            }
        }

        // 初始化计算viewpager内容高度, 注意要减去标题栏高度
        if (mTitleBarHeight > 0 && mTopAreaHeight > 0 && mViewPagerHeight <= 0) {
            mViewPagerHeight = mViewPager.getMeasuredHeight();
            if (mViewPagerHeight > 0) {
                ViewGroup.LayoutParams lp = mViewPager.getLayoutParams();
                lp.height = mViewPagerHeight + mTopAreaHeight - mTitleBarHeight;
                mViewPager.setLayoutParams(lp);
            }
        }

        // EmtpyView of adapter, tablist height
        int screenHeight = DeviceInfo.getScreenHeight();
        // Done once: the space under the header and tab strip, passed to the comment fragment if
        // it already exists.
        if (mTopAreaHeight > 0 && screenHeight > 0 && mEmptyViewHeight <= 0) {
            mEmptyViewHeight = screenHeight - mTopAreaHeight
                    - getResources().getDimensionPixelSize(R.dimen.tab_height_subpage);

            if (mPageAdapter != null) {
                PostFragment fragment = mPageAdapter.getPostFragment();
                if (fragment != null) {
                    fragment.updateEmptyViewHeight(mEmptyViewHeight);
                }
            }
        }
    }

    /**
     * @brief 刷新漫画详情数据
     */
    private void updateComicInfo() {
        if (mComicInfo != null) {
            // The large cover is used when present; otherwise the regular cover URL.
            final String coverUrl = TextTool.isEmpty(mComicInfo.comic_cover_large) ? mComicInfo.comic_cover_url
                                                                                    : mComicInfo.comic_cover_large;
            mImgPosterLarge.loadImage(ImageUrlCalculator.makeSuitableWidthBaseImageUrl(coverUrl, 1, true));
            mImgAvatar.loadAvatarByKey(mComicInfo.avatar, mComicInfo.comic_auth_icon);

            mTxtMainTitle.setText(mComicInfo.comic_title);
            mTxtSubTitle.setText(mComicInfo.comic_auth);
            mTitlebarTitle.setText(mComicInfo.comic_title);

            if (!TextTool.isEmpty(mComicInfo.rating)) {
                mTxtRating.setText(mComicInfo.rating);
                mTxtRating.setVisibility(View.VISIBLE);
            } else {
                mTxtRating.setVisibility(View.GONE);
            }

            // A no_down flag hides the download button; setDownloadBtnVisibility turns this into
            // GONE.
            if (mComicInfo.haveFlag("no_down")) {
                setDownloadBtnVisibility(View.INVISIBLE);
            } else {
                setDownloadBtnVisibility(View.VISIBLE);
            }

            // Computed before the callers notify the adapter, so the page count and index mapping
            // match the new data.
            haveActors = (mComicInfo.actor_list != null && mComicInfo.actor_list.size() > 0);
        }
    }

    /**
     * @brief 更新收藏状态, 入参是否需要更新动画
     */
    private void updateFavoritesState(boolean animator) {
        // 35 percent of the screen width, or 128 dp when the screen width reads as 0; for example
        // 1080 px gives 378 px full and 264 px favored.
        if (mFavorBtnFullSize == 0) {
            mFavorBtnFullSize = (int) (DeviceInfo.getScreenWidth() * 0.35);
        }

        if (mFavorBtnFullSize == 0) {
            mFavorBtnFullSize = ConvertTool.convertDP2PX(128);
        }

        // A favored comic gets the gray button at 70 percent width; otherwise the blue button at
        // full width.
        if (mComicInfo != null && UserCache.isFavorComic(mComicInfo.comic_id)) {
            mBtnFavor.setBackgroundResource(R.drawable.selector_common_btn_gray_round);
            mBtnFavor.setText(R.string.detailspage_isfavor);

            ViewGroup.LayoutParams lp = mBtnFavor.getLayoutParams();
            if (animator) {
                // Animates over 300 ms from the current width, which may already be partway
                // through an earlier animation.
                ValueAnimator valAnimator = ValueAnimator.ofInt(lp.width, (int) (mFavorBtnFullSize * 0.7)).setDuration(300);
                valAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mBtnFavor.getLayoutParams().width = (int) animation.getAnimatedValue();
                        mBtnFavor.requestLayout();
                    }
                });
                valAnimator.start();
            } else {
                lp.width = (int) (mFavorBtnFullSize * 0.7);
                mBtnFavor.setLayoutParams(lp);
            }
        } else {
            mBtnFavor.setBackgroundResource(R.drawable.selector_common_btn_blue_round);
            mBtnFavor.setText(R.string.detailspage_favor);

            ViewGroup.LayoutParams lp = mBtnFavor.getLayoutParams();
            if (animator) {
                ValueAnimator valAnimator = ValueAnimator.ofInt(lp.width, mFavorBtnFullSize).setDuration(300);
                valAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mBtnFavor.getLayoutParams().width = (int) animation.getAnimatedValue();
                        mBtnFavor.requestLayout();
                    }
                });
                valAnimator.start();
            } else {
                lp.width = mFavorBtnFullSize;
                mBtnFavor.setLayoutParams(lp);
            }
        }
    }

    /**
     * @brief 刷新书签状态
     */
    private void updateBookmarkState() {
        // A bookmark for this comic switches the button to "continue reading".
        if (UserCache.queryBookmarkComic(mComicID) != null) {
            mBtnStart.setText(R.string.read_continue);
        } else {
            mBtnStart.setText(R.string.read_start);
        }
    }

    /**
     * @brief 请求comic_id漫画的详情及章节数据(缓存与网络)
     */
    private void postComicDetailsDataRequest(long comicID) {
        // Two callbacks arrive: onDetailsPageCacheObtain with stored data, then
        // onDetailsPageDataObtain from the network. Both fill the same fields and views, and the
        // TAG ties the task to the cancel in onDestroy.
        ComicDetailsTask.requestComicDetails(comicID, mStatInfo, new ComicDetailsTask.ComicDetailsTaskListener() {
            @Override
            public void onDetailsPageCacheObtain(int resultCode, ComicInfo comicInfo,
                                                 List<ComicEpisode> episodeList) {
                ComiLog.logDebug(TAG, "set detalspage data from db, eventCode = " + resultCode);
                EpisodeListFragment insFragment = null;

                if (ComicDetailsActivity.this.mPageAdapter != null) {
                    insFragment = ComicDetailsActivity.this.mPageAdapter.getEpisodeListFragment();
                }

                // Cached data is used only on success; a cache miss leaves the loading view up
                // until the network answers.
                if (resultCode == ComiTaskBase.EVENT_CODE_SUC && ComicDetailsActivity.this.mLayoutContent != null) {
                    ComicDetailsActivity.this.mComicInfo = comicInfo;

                    if (episodeList != null) {
                        // A new list is built rather than cleared, so the reader keeps whichever
                        // list it was given earlier.
                        ComicDetailsActivity.this.mEpisodeIDList = new ArrayList<>();
                        for (ComicEpisode episode : episodeList) {
                            mEpisodeIDList.add(episode.ep_id);
                        }
                    }

                    // updateComicInfo must run before the adapter is notified, since it sets
                    // haveActors, which changes the page count.
                    updateComicInfo();
                    updateFavoritesState(false);
                    updateBookmarkState();
                    mCommonNavigator.notifyDataSetChanged();
                    mPageAdapter.notifyDataSetChanged();

                    if (insFragment != null) {
                        // On the cache path this runs even with a null episode list; the network
                        // path below only calls it with a list.
                        insFragment.updateBaseData(mComicInfo, episodeList, mEpisodeIDList);

                        if (mComicInfo != null) {
                            insFragment.updateNotice(mComicInfo.notice_icon, mComicInfo.notice);
                        }
                        insFragment.notifyDataChange();
                    }

                    BasicInfoFragment basicInfoFragment = null;
                    if (ComicDetailsActivity.this.mPageAdapter != null) {
                        basicInfoFragment = ComicDetailsActivity.this.mPageAdapter.getComicInfoFragment();
                    }
                    if (basicInfoFragment != null) {
                        basicInfoFragment.updateComicInfo(comicInfo);
                    }

                    // An index_post flag opens the comment page; otherwise the episode page is
                    // shown.
                    if (mViewPager != null && mComicInfo != null && mComicInfo.haveFlag("index_post")) {
                        setCurrentPager(PAGE_IDX_COMMENT);
                    } else {
                        setCurrentPager(PAGE_IDX_EPISODE);
                    }

                    // The actor fragment is created here if needed, because haveActors has just
                    // added its page.
                    if (mComicInfo != null && haveActors) {
                        ActorListFragment actorListFragment = null;
                        if (ComicDetailsActivity.this.mPageAdapter != null) {
                            actorListFragment = ComicDetailsActivity.this.mPageAdapter.getActorListFragment();
                        }

                        if (actorListFragment != null) {
                            actorListFragment.updateActors(mComicInfo.actor_list);
                        }
                    }
                    showContent();
                }
            }

            @Override
            public void onDetailsPageDataObtain(int resultCode, ComicInfo comicInfo, List<ComicEpisode> episodeList) {
                ComiLog.logDebug(TAG, "set detalspage data from net , eventCode = " + resultCode);
                // Only an update result with details replaces what is shown; any other result
                // shows the error view only if nothing has loaded yet, so cached content stays up.
                if (resultCode == ComicDetailsTask.DETAILSPAGE_EVENT_CODE_UPDATED
                        && comicInfo != null
                        && ComicDetailsActivity.this.mLayoutContent != null
                        && ComicDetailsActivity.this.mPageAdapter != null) {
                    ComicDetailsActivity.this.mComicInfo = comicInfo;
                    if (episodeList != null) {
                        ComicDetailsActivity.this.mEpisodeIDList = new ArrayList<>();
                        for (ComicEpisode episode : episodeList) {
                            mEpisodeIDList.add(episode.ep_id);
                        }
                    }

                    updateComicInfo();
                    updateFavoritesState(false);
                    updateBookmarkState();
                    mCommonNavigator.notifyDataSetChanged();
                    mPageAdapter.notifyDataSetChanged();

                    EpisodeListFragment insFragment = mPageAdapter.getEpisodeListFragment();
                    if (insFragment != null) {
                        if (episodeList != null) {
                            insFragment.updateBaseData(mComicInfo, episodeList, mEpisodeIDList);
                        }
                        if (mComicInfo != null) {
                            insFragment.updateNotice(mComicInfo.notice_icon, mComicInfo.notice);
                        }
                        insFragment.notifyDataChange();
                    }

                    BasicInfoFragment basicInfoFragment = mPageAdapter.getComicInfoFragment();
                    if (basicInfoFragment != null) {
                        basicInfoFragment.updateComicInfo(comicInfo);
                    }

                    if (mViewPager != null && mComicInfo != null && mComicInfo.haveFlag("index_post")) {
                        setCurrentPager(PAGE_IDX_COMMENT);
                    } else {
                        setCurrentPager(PAGE_IDX_EPISODE);
                    }

                    if (mComicInfo != null && haveActors) {
                        ActorListFragment actorListFragment = null;
                        if (ComicDetailsActivity.this.mPageAdapter != null) {
                            actorListFragment = ComicDetailsActivity.this.mPageAdapter.getActorListFragment();
                        }

                        if (actorListFragment != null) {
                            actorListFragment.updateActors(mComicInfo.actor_list);
                        }
                    }
                    showContent();
                } else if (mComicInfo == null) {
                    showError();
                }
            }
        }, TAG);
    }

    /**
     * @brief 向网络更新comic_id漫画的章节附加数据
     * @param comicID 漫画ID
     */
    private void postEpisodeExtInfoRequest(long comicID)  {
        // Fetched for the current user, and applied only when the result is a success with at
        // least one entry.
        EpisodeExtInfoTask.obtainEpisodeExtInfos(comicID, UserCache.getCurrentCCID(), new EpisodeExtInfoTask.ExtInfoTaskListener() {
            @Override
            public void onEpisodeExtInfoDataObatain(int resultCode, LongSparseArray<EpisodeExtInfo> episodeExtInfos) {
                if (resultCode == ComiTaskBase.EVENT_CODE_SUC && episodeExtInfos != null && episodeExtInfos.size() > 0) {
                    EpisodeListFragment fragment = mPageAdapter.getEpisodeListFragment();
                    if (fragment != null) {
                        fragment.updateEPExtInfos(episodeExtInfos);
                        fragment.notifyDataChange();
                    }
                }
            }
        }, TAG);
    }

    /**
     * @brief 更新分享图标状态
     */
    private void updateShareIconState() {
        // A logged-in user with an unfinished share duty sees the share icon with a badge; all
        // other cases get the plain icon.
        if (mImgShare != null) {
            if (UserCache.getCurrentAccount() != null) {
                DutyTask.MineDutyResult.DutyItem item = DutyTask.getDutyItemByType("comic_share");
                if (item != null && !TextTool.isSame(item.status, "finished")) {
                    mImgShare.setImageResource(R.drawable.selector_titlebar_btn_share_white_withmsg);
                    return;
                }
            }
            mImgShare.setImageResource(R.drawable.selector_titlebar_btn_share_white);
        }
    }

    /**
     * @brief 显示主界面,隐藏导航loading页面
     */
    private void showContent() {
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mLayoutContent.setVisibility(View.VISIBLE);
        // Measuring now picks up sizes that could not be read while the content was invisible.
        measureViewSize();

        setDownloadBtnVisibility(View.VISIBLE);
        mImgShare.setVisibility(View.VISIBLE);
        // showContent runs for both the cache and the network result, so the extra info can be
        // requested twice per load.
        postEpisodeExtInfoRequest(mComicID);
        updateShareIconState();

        // The guide overlay shows until the user taps its background, which stores the preference
        // flag.
        if (!PreferenceTool.loadBoolean("detailspage_guide_show", false)) {
            mImgGuideBackground.setVisibility(View.VISIBLE);
            mImgGuideDownload.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置下载按钮的显隐状态
     */
    private void setDownloadBtnVisibility(int visibility) {
        // The no_down flag overrides any requested visibility and removes the button from layout.
        if (mComicInfo != null && mComicInfo.haveFlag("no_down")) {
            mImgDownload.setVisibility(View.GONE);
        } else {
            mImgDownload.setVisibility(visibility);
        }
    }

    /**
     * @brief 显示Loading界面
     */
    private void showLoading() {
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the content's layout size while hidden.
        mLayoutContent.setVisibility(View.INVISIBLE);
        mImgShare.setVisibility(View.GONE);
        setDownloadBtnVisibility(View.INVISIBLE);
    }

    /**
     * @brief 显示Error界面
     */
    private void showError() {
        mErrorView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mLayoutContent.setVisibility(View.INVISIBLE);
        mImgShare.setVisibility(View.GONE);
        setDownloadBtnVisibility(View.INVISIBLE);
    }

//***********************************************************************************
//*               Click Event List
//***********************************************************************************
    @OnClick({R.id.detailspage_btn_back, R.id.detailspage_btn_favor, R.id.detailspage_btn_start,
            R.id.detailspage_btn_download, R.id.detailspage_btn_sendpost, R.id.detailspage_btn_share,
            R.id.detailspage_guide_backgroud, R.id.detailspage_guide_download,
            R.id.detailspage_opt_avatar, R.id.detailspage_txt_subtitle
            })
    public void handleClick(View view) {
        if (view != null) {
            ComiIntent.Builder intentBuilder = null;
            StatInfo statInfo = null;
            Bookmark bookmark = null;

            switch (view.getId()) {
                case R.id.detailspage_btn_back:
                    finish();
                    break;

                case R.id.detailspage_btn_favor:
                    // The toggle only sends the request; the button changes when the FavorEvent
                    // comes back.
                    if (mComicInfo != null) {
                        if (UserCache.isFavorComic(mComicInfo.comic_id)) {
                            UserDataTask.unFavor(1, mComicInfo.comic_id, 0, "detail_page");
                        } else {
                            UserDataTask.favor(1, mComicInfo.comic_id, 0, "detail_page", null);
                        }
                    }
                    break;

                case R.id.detailspage_btn_download: {
                    intentBuilder = new ComiIntent.Builder(ComicDetailsActivity.this, ComicDownSelectActivity.class);
                    intentBuilder.putComicDownParam(mComicID, 0);
                    intentBuilder.putStatInfo(null, "详情页下载");
                    startActivity(intentBuilder.build());
                } break;

                // 吐槽
                case R.id.detailspage_btn_sendpost: {
                    intentBuilder = new ComiIntent.Builder(this, PostSendActivity.class);
                    intentBuilder.putPostSendPageParams("comic", mComicID, 0L, 0L);
                    // The result comes back in onActivityResult under request code 1001, where new
                    // posts are inserted.
                    startActivityForResult(intentBuilder.build(), 1001);
                } break;

                // 开始/继续阅读
                case R.id.detailspage_btn_start: {
                    if (mComicInfo != null) {
                        ComicEpisode episode = null;
                        if (ComicDetailsActivity.this.mPageAdapter != null && ComicDetailsActivity.this.mPageAdapter.getEpisodeListFragment() != null) {
                            // Asks the episode fragment for episode 0 of this comic; an episode
                            // with a valid http URL opens in the browser instead of the reader.
                            episode = mPageAdapter.getEpisodeListFragment().getComicEpisodeInfo(mComicInfo.comic_id, 0);
                        }

                        if (episode != null && TextTool.isValidHttpUrl(episode.url)) {
                            ThirdPartTool.openBrowser(this, episode.url);
                        } else {
                            intentBuilder = new ComiIntent.Builder(this, CoolReaderActivity.class);
                            // Without a bookmark the reader opens at episode 0; with one, at the
                            // bookmarked episode.
                            bookmark = UserCache.queryBookmarkComic(mComicID);
                            statInfo = new StatInfo();
                            statInfo.stat_from = "detailspage_btn";
                            statInfo.stat_from_name = "详情页继续/开始按钮";

                            // The new stat keeps the page's own source as its root so the reader's
                            // statistics trace back to how this page was opened.
                            if (mStatInfo != null) {
                                statInfo.root_from = mStatInfo.stat_from;
                                statInfo.root_from_name = mStatInfo.stat_from_name;
                                statInfo.algorithm_type = mStatInfo.algorithm_type;
                            }

                            if (bookmark == null) {
                                intentBuilder.putReaderPageParams(mComicInfo.comic_id, 0, mEpisodeIDList, null, "other", 0);
                                intentBuilder.putStatInfo(statInfo);
                            } else {
                                intentBuilder.putReaderPageParams(mComicInfo.comic_id, bookmark.mEpisodeID, mEpisodeIDList, null, "other", 0);
                                intentBuilder.putStatInfo(statInfo);
                            }
                            // Request code 1000 makes onActivityResult check for praise or
                            // purchase changes.
                            startActivityForResult(intentBuilder.build(), 1000);
                        }
                    } break;
                }

                // 漫画分享
                case R.id.detailspage_btn_share: {
                    if (mComicInfo == null) {
                        ComiLog.logWarn(TAG, "invalid code comicoInfo is null");
                        return;
                    }
                    // Kept in a field so onResume can call checkComplete; each of the three
                    // callbacks clears it and refreshes the share icon.
                    mShareWindow = new ComiSharePopupWindow(this);
                    mShareWindow.setComiInfo(mComicID, 0);

                    if (UserCache.getCurrentAccount() != null) {
                        DutyTask.MineDutyResult.DutyItem item = DutyTask.getDutyItemByType("comic_share");
                        // An unfinished share duty adds its award title to the popup.
                        if (item != null && !TextTool.isSame(item.status, "finished")) {
                            mShareWindow.setAwardTitle(getString(R.string.share_award_tip, item.award_title));
                        }
                    }
                    mShareWindow.setListener(new ComiSharePopupWindow.ComiShareWindowListener() {
                        @Override
                        public void onComplete(String platformName) {
                            //分享成功，检查任务
                            mShareWindow = null;
                            updateShareIconState();
                        }

                        @Override
                        public void onCancle(String platformName) {
                            mShareWindow = null;
                            updateShareIconState();
                        }

                        @Override
                        public void onError(String platformName) {

                            mShareWindow = null;
                            updateShareIconState();
                        }
                    });
                    mShareWindow.show();
                } break;

                case R.id.detailspage_guide_backgroud: {
                    mImgGuideBackground.setVisibility(View.GONE);
                    mImgGuideDownload.setVisibility(View.GONE);
                    // Saving the flag keeps showContent from showing the guide again.
                    PreferenceTool.saveBoolean("detailspage_guide_show", true);
                } break;

                case R.id.detailspage_opt_avatar:
                case R.id.detailspage_txt_subtitle: {
                    // 跳转用户个人中心
                    if (mComicInfo != null && mComicInfo.comic_auth_id != 0) {
                        intentBuilder = new ComiIntent.Builder(ComicDetailsActivity.this, UserHomePageActivity.class);
                        intentBuilder.putUserPageParams(mComicInfo.comic_auth_id, mComicInfo.comic_auth, 1);
                        intentBuilder.putStatInfo("detailspage", "漫画详情页");
                        startActivity(intentBuilder.build());
                    }
                } break;

                default: break;
            }
        }
    }

    /**
     * @brief 触屏事件是否外部ViewGroup消费
     */
    private boolean isOutsideHandleClick() {
        // True only when the gesture passed the slop, or released a stretch, and the last move
        // scrolled the outer content; child lists then drop their click.
        return mShouldCatchTouch && mOutsideScroll;
    }

    /**
     * @brief 将pager序号换算为页面序号, 没有演员表时跳过演员页
     */
    public int checkPagerPosition(int pager) {
        // Maps a ViewPager index to a logical page. With actors it is the identity; without them,
        // 0 stays 0 and 1 and 2 become 2 and 3, skipping the actor page.
        return haveActors || pager <= 0 ? pager : pager + 1;
    }

    private void setCurrentPager(int pager) {
        // Inverse of checkPagerPosition; without actors, logical page 3 selects item 2. Changes
        // page without animation.
        int index = haveActors || pager <= 0 ? pager : pager - 1;
        mViewPager.setCurrentItem(index, false);
    }

//***********************************************************************************
//*               Adapter List
//***********************************************************************************
    private class DetailsPageFragmentAdapter extends ComiFragmentPagerAdapter {

        /**
         * Ordered like the PAGE_IDX constants; its length also sizes the fragment cache. The
         * episode entry is replaced at runtime by the current sort title.
         */
        private final int PAGER_TITLE_RES_ID[] = { R.string.detailspage_title_info, R.string.actor,
                R.string.ascending, R.string.post_area };

        /**
         * Set from the comment fragment's count callback and raised by the number of posts added
         * after sending.
         */
        private int                 mPostCount      = 0;        //吐槽数量

        private ComiFragmentCacher  mCacher         = new ComiFragmentCacher(PAGER_TITLE_RES_ID.length);

        public void setPostCount(int count) {
            mPostCount = count;
        }

        public void addPostCount(int count) {
            mPostCount += count;
        }

        public DetailsPageFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {

            position = checkPagerPosition(position);
            return getFragmentByPos(position);
        }

        @Override
        public int getCount() {
            // Four pages with actors, three without.
            return haveActors ? PAGER_TITLE_RES_ID.length : PAGER_TITLE_RES_ID.length -1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A logical page outside the four known values gets an empty title.
            String title = "";

            position = checkPagerPosition(position);
            switch (position) {
                case PAGE_IDX_INFO: {
                    title = ComicDetailsActivity.this.getResources().getString(PAGER_TITLE_RES_ID[PAGE_IDX_INFO]);
                }
                break;

                case PAGE_IDX_ACTOR: {
                    title = ComicDetailsActivity.this.getResources().getString(PAGER_TITLE_RES_ID[PAGE_IDX_ACTOR]);
                }
                break;

                case PAGE_IDX_EPISODE: {
                    // When the episode fragment does not exist, or sorts in reverse, the title
                    // reads descending.
                    EpisodeListFragment fragment = getEpisodeListFragment();
                    if (fragment != null && fragment.getSortType() == EpisodeListFragment.SORT_TYPE_POSITIVE) {
                        title = ComicDetailsActivity.this.getResources().getString(R.string.ascending);
                    } else {
                        title = ComicDetailsActivity.this.getResources().getString(R.string.descending);
                    }
                } break;

                case PAGE_IDX_COMMENT: {
                    title = ComicDetailsActivity.this.getResources().getString(PAGER_TITLE_RES_ID[PAGE_IDX_COMMENT]);
                } break;
            }
            return title;
        }

        @Override
        protected void onFragmentPageChanged(int currPos, int oldPos) {
            // The favor area shows on the info, actor and episode pages; the send-post button
            // shows only on the comment page.
            switch (ComicDetailsActivity.this.checkPagerPosition(currPos)) {
                case PAGE_IDX_INFO: {
                    mLayoutFavorArea.setVisibility(View.VISIBLE);
                    mImgSendPost.setVisibility(View.GONE);
                } break;

                case PAGE_IDX_ACTOR: {
                    mLayoutFavorArea.setVisibility(View.VISIBLE);
                    mImgSendPost.setVisibility(View.GONE);
                } break;

                case PAGE_IDX_EPISODE: {
                    mLayoutFavorArea.setVisibility(View.VISIBLE);
                    mImgSendPost.setVisibility(View.GONE);
                } break;

                case PAGE_IDX_COMMENT: {
                    mLayoutFavorArea.setVisibility(View.GONE);
                    mImgSendPost.setVisibility(View.VISIBLE);
                } break;
            }
        }

        /**
         * Returns false when there is no pager or the fragment has no inner list, which keeps the
         * outer content from scrolling down in dispatchTouchEvent.
         */
        public boolean isCurrentFragmentPositionTop() {
            if (ComicDetailsActivity.this.mViewPager != null) {
                int pos = ComicDetailsActivity.this.mViewPager.getCurrentItem();
                pos = checkPagerPosition(pos);

                Fragment fragment = getFragmentByPos(pos);
                if (fragment instanceof IInnerListInterface) {
                    return ((IInnerListInterface)fragment).isPositionTop();
                }
            }
            return false;
        }

        /**
         * @brief 获取章节列表Fragment
         */
        public EpisodeListFragment getEpisodeListFragment() {
            // Creates and caches the episode fragment if it does not exist yet, so calling it is
            // never a pure lookup; the other getters behave the same way.
            Fragment fragment = getFragmentByPos(PAGE_IDX_EPISODE);
            if (fragment instanceof EpisodeListFragment) {
                return (EpisodeListFragment)fragment;
            }
            return null;
        }

        public BasicInfoFragment getComicInfoFragment() {
            Fragment fragment= getFragmentByPos(PAGE_IDX_INFO);
            if (fragment instanceof BasicInfoFragment) {
                return (BasicInfoFragment)fragment;
            }
            return null;
        }

        public PostFragment getPostFragment() {
            Fragment fragment= getFragmentByPos(PAGE_IDX_COMMENT);
            if (fragment instanceof PostFragment) {
                return (PostFragment)fragment;
            }
            return null;
        }

        public ActorListFragment getActorListFragment() {
            Fragment fragment= getFragmentByPos(PAGE_IDX_ACTOR);
            if (fragment instanceof ActorListFragment) {
                return (ActorListFragment)fragment;
            }
            return null;
        }

        /**
         * @brief 获取或生成对应页面的Fragment
         */
        public Fragment getFragmentByPos(int pos) {
            // Fragments are created on first request, given the shared linkage listener and
            // cached, so later calls return the same instance.
            ComiFragmentBase fragment = mCacher.getFragment(pos);
            if (fragment == null) {
                switch (pos) {
                    case PAGE_IDX_ACTOR: {
                        fragment = ActorListFragment.newInstance();
                        ((ActorListFragment)fragment).setLinkageScrollListener(mLinkageScrollLis);
                        break;
                    }

                    case PAGE_IDX_EPISODE: {
                        Bookmark     bookmark   = UserCache.queryBookmarkComic(mComicID);
                        int          sortType   = EpisodeListFragment.SORT_TYPE_POSITIVE;            //正序

                        // A bookmarked comic opens its episode list in reverse order.
                        if (bookmark != null) {
                            sortType = EpisodeListFragment.SORT_TYPE_REVERSE;                       //有书签时倒序
                        }
                        fragment = EpisodeListFragment.newInstance(sortType, ContentKey.FOR_COMIC, mStatInfo);
                        ((EpisodeListFragment)fragment).setLinkageScrollListener(mLinkageScrollLis);
                        break;
                    }

                    case PAGE_IDX_COMMENT: {
                        // The empty-view height is the value at creation time and is 0 if
                        // measureViewSize has not set it yet; measureViewSize pushes the height to
                        // this fragment only when it first computes it.
                        fragment = PostFragment.newInstance(mComicID, 0, 0, 0, "comic",
                                getResources().getDimensionPixelSize(R.dimen.common_min_gap),
                                0, mLinkageScrollLis, false, mEmptyViewHeight,
                                true, null);
                        ((PostFragment)fragment).setPostFragmentListener(mFragmentLis);
                        break;
                    }

                    case PAGE_IDX_INFO:
                    // Any unknown index also falls back to the info fragment and is cached under
                    // that index.
                    default: {
                        fragment = BasicInfoFragment.newInstance();
                        ((BasicInfoFragment)fragment).setLinkageScrollListener(mLinkageScrollLis);
                        break;
                    }
                }
                mCacher.addFragment(pos, fragment);
            }
            return fragment;
        }

        /**
         * Unlike getFragmentByPos, this only reads the cache and returns null for a page not yet
         * created; pager must be a logical page index.
         */
        public IInnerListInterface getInnerList(int pager) {
            if (mCacher != null && ComicDetailsActivity.this.mViewPager != null) {
                ComiFragmentBase base = mCacher.getFragment(pager);
                if (base instanceof IInnerListInterface) {
                    return (IInnerListInterface)base;
                }
            }
            return null;
        }
    }
}
