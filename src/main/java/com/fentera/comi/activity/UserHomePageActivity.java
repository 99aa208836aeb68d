/*
 * Shows a user's home page, where a poster-sized header sits above a two-page ViewPager (author
 * info and posts), and vertical drags move the header before the inner lists scroll.
 * dispatchTouchEvent sorts each gesture by direction and passes the new offset to executeScroll.
 * executeScroll clamps that offset, scrolls the content layout and header view, and fades the
 * title bar in. On release, a Scroller runs either a fling or a spring-back, stepped by messages
 * on the main-looper handler. measureViewSize derives the header, pager and empty-view heights
 * from measured views and screen size, and runs again on resume and on every down and move event.
 * The pager adapter creates and caches both fragments and gives them the shared linkage listener
 * and the task listener that fills in the header.
 */
package com.fentera.comi.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fentera.comi.BaseIntent;
import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.fragment.ComiFragmentBase;
import com.fentera.comi.fragment.ComiFragmentCacher;
import com.fentera.comi.fragment.ComiFragmentPagerAdapter;
import com.fentera.comi.fragment.PostFragment;
import com.fentera.comi.fragment.UserHomePageFragment;
import com.fentera.comi.support.stat.ComiStat;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.task.business.UserHomePageTask;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.comi.toolbox.StaticHandler;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.view.interfaces.AbstractLinkageScrollListener;
import com.fentera.comi.view.interfaces.IInnerListInterface;
import com.fentera.comi.view.user.UserTitleView;
import com.fentera.comi.widget.ComiTitleBar;
import com.fentera.comi.widget.ComiTitleBarShadow;
import com.fentera.skin.manager.loader.SkinManager;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.OnTabClickListener;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class UserHomePageActivity extends BaseActivity
{
    private static final String TAG = "UserHomePageActivity";

    /**
     * Request code for the edit-profile screen; onActivityResult only refreshes when this comes
     * back together with RESULT_CODE_EDIT_USER_INFO_SUCCESSFUL.
     */
    public static final int REQUEST_CODE_EDIT_USER_INFO = 2001;
    public static final int RESULT_CODE_EDIT_USER_INFO_SUCCESSFUL = 3001;

    /**
     * Width-to-height ratio of the header poster: measureViewSize divides the screen width by it
     * to get the header height.
     */
    private static final float POSTER_LARGE_SIZE_SCALE = 1.4714f;

    /**
     * Page positions must follow the order of PAGER_TITLE_RES_ID, because getItem and getPageTitle
     * use the same index for both.
     */
    private static final int PAGE_IDX_INFO = 0;
    private static final int PAGE_IDX_POST = 1;

    public final int[] PAGER_TITLE_RES_ID = new int[]   {
            R.string.author_home,
            R.string.post_author,
    };

    /**
     * MSG_SCROLL_EVENT steps a fling and MSG_RESET_EVENT steps the spring-back from a downward
     * overscroll; each handler case re-posts itself until the Scroller is done.
     */
    private static final int MSG_SCROLL_EVENT   = 1;
    private static final int MSG_RESET_EVENT    = 2;

    // Direction of the current touch gesture
    private static final int SCROLL_ORIENTATION_NONE        = 0;
    private static final int SCROLL_ORIENTATION_UP          = 1;
    private static final int SCROLL_ORIENTATION_DOWN        = 2;
    /**
     * HORIZONTAL is only chosen on the first move of a gesture and then stays until ACTION_UP
     * resets the direction, whereas UP and DOWN can switch into each other mid-gesture.
     */
    private static final int SCROLL_ORIENTATION_HORIZONTAL  = 3;

    @BindView(R.id.user_page_holder)
    ImageView mTopHolder;

    @BindView(R.id.user_page_titlebar)
    ComiTitleBar mComiTitleBar;

    @BindView(R.id.user_page_titlebar_shadow)
    ComiTitleBarShadow mShadow;

    @BindView(R.id.user_page_tab)
    MagicIndicator mTab;

    @BindView(R.id.user_page_viewpager)
    ViewPager mViewPager;

    @BindView(R.id.user_page_contents)
    LinearLayout mLayoutContent;

    @BindView(R.id.user_page_title_view)
    UserTitleView mTitleView;

    /**
     * Identifier from the launching intent, used for the edit-button check and passed to the info
     * fragment; mUserCCid below is the separate id returned by the user-info task.
     */
    private long mUserID = 0;
    private int mUserType;

    private boolean     mStatReported = false;
    private StatInfo mStatInfo = null;

    private UserFragmentAdapter     mAdapter = null;

    private CommonNavigator mCommonNavigator;

    /**
     * Cached pixel heights; zero means not yet measured, and executeScroll does nothing until the
     * title bar and top area heights are both positive.
     */
    private int mTitleBarHeight = 0;
    private int mTopAreaHeight = 0;
    private int mViewPagerHeight = 0;

    /**
     * Coordinates of the previous touch event, so each move computes a delta from the last event
     * rather than from the first; mDownPosY keeps the ACTION_DOWN position for the tap-versus-drag
     * check on release.
     */
    private float mTouchPosY = 0f;
    private float mTouchPosX = 0f;
    private float mDownPosY = 0f;

    private int mScrollDirection = SCROLL_ORIENTATION_NONE;
    /**
     * True while the last move event was taken by the header scroll rather than passed on to child
     * views.
     */
    private boolean mOutsideScroll = false;
    /**
     * Set on release when the gesture was a drag or a spring-back, false for a tap; the linkage
     * listener combines it with mOutsideScroll.
     */
    private boolean mShouldCatchTouch = false;
    /**
     * Both are loaded from ViewConfiguration on the first ACTION_UP that needs them; zero means
     * not loaded yet.
     */
    private int mMaxVelocity = 0;
    private int mSlop = 0;

    /**
     * Obtained on the first touch event and recycled in onDestroy; every event is added to it so
     * that a fling velocity can be computed on release.
     */
    private VelocityTracker mVelocityTracker = null;
    private Scroller        mScroller = null;

    /**
     * Header height derived from screen width; the spring-back uses it as the resting height of
     * the title view.
     */
    private int     mPostLargeHeight = 0;
    private int     mEmptyViewHeight = 0;
    /**
     * Stays zero until the user-info task succeeds; a posts fragment created before then receives
     * the real value through postUserIdObtainRequest.
     */
    private long    mUserCCid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Assigned before super.onCreate, so the value is already in place when the base onCreate
        // runs.
        mSetStatusBarColor = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_home_page);

        ButterKnife.bind(this);

        // The status bar is tinted transparent and the title bar is padded down by the status bar
        // inset, so the header image can sit behind the status bar while the title bar's buttons
        // stay below it.
        if (DeviceInfo.isOSVersionSupport(Build.VERSION_CODES.KITKAT))   {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(getResources().getColor(android.R.color.transparent));
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
            mComiTitleBar.updateTopPadding(config.getPixelInsetTop(false));
        }
        mComiTitleBar.setTitleBarListener(mTitleBarLis);

        mUserID = BaseIntent.getUserID(getIntent());
        String userName = BaseIntent.getUserName(getIntent());
        mUserType = BaseIntent.getUserType(getIntent());
        mStatInfo = BaseIntent.getStatInfo(getIntent());
        mStatReported = false;

        // The edit-profile button is shown only for user type 0 when the page's user id, as a
        // decimal string, equals the signed-in user's CCID, meaning the user is viewing their own
        // page.
        if (mUserType == 0)   {
            if (String.valueOf(mUserID).equals(UserCache.getCurrentCCID()))  {
                mComiTitleBar.setEditUserInfoVisible(true);
            }
        }

        mAdapter = new UserFragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);

        mCommonNavigator = ViewPagerHelper.initMagicIndicatorBottomLine(
                this,
                mAdapter,
                mTab,
                mViewPager,
                getResources().getColor(R.color.tab_textcolor_gray),
                getResources().getColor(R.color.common_color_pink),
                new OnTabClickListener() {
                    @Override
                    public void onTabClick(SimplePagerTitleView titleView, int index, int total) {

                    }

                    // Double-tapping a tab scrolls that page's list to the top, but only if its
                    // fragment is already cached and implements IInnerListInterface.
                    @Override
                    public void onTabDoubleClick(int idx) {
                        IInnerListInterface listInterface;
                        if (mAdapter != null)   {
                            listInterface = mAdapter.getInnerList(idx);
                            if (listInterface != null)   {
                                listInterface.scrollToTop();
                            }
                        }
                    }
                });

        mComiTitleBar.setTitle(userName);
        mTitleView.updateUserName(userName);
    }

    @Override
    protected void onResume()  {
        super.onResume();
        // The page-enter statistic is reported once per activity instance, not on every resume.
        if (!mStatReported)   {
            mStatReported = true;
            ComiStat.reportAuthorPageEnter(mStatInfo);
        }
        // Views have usually been laid out by now, so header and pager sizes can be measured
        // before the first touch.
        measureViewSize();
    }

    @Override
    protected void onDestroy()  {
        super.onDestroy();
        // Cancels pending tasks registered under this activity's tag, so their callbacks do not
        // reach views after destruction.
        ComiTaskExecutor.defaultExecutor().cancelAll(TAG);

        if (mVelocityTracker != null)   {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }

        if (mAdapter != null)   {
            PostFragment postFragment = mAdapter.getPostFragment();
            if (postFragment != null)   {
                postFragment.unInit();
            }
        }
    }

    @Override
    public void onBackPressed() {

        // The visible fragment gets the first chance to handle Back; the activity only finishes
        // when the fragment returns false or is not a ComiFragmentBase.
        if (mAdapter != null)   {
            Fragment fragment = mAdapter.getCurrentFragment();
            if (fragment instanceof ComiFragmentBase) {
                ComiFragmentBase baseFrg = (ComiFragmentBase) fragment;
                if (baseFrg.onBackPress()) {
                    return;
                }
            }
        }

        finish();
    }

    @Override
    public void finish()  {
        // The start source is read before super.finish. When the page was opened with source
        // "bho_start_from_normal", MainActivity is then started with CLEAR_TOP and the splash
        // hidden, so leaving this page returns to the main screen.
        String bhoSource = BaseIntent.getBHOStartSource(getIntent());
        super.finish();

        if ("bho_start_from_normal".equals(bhoSource))   {
            Intent intent = (new ComiIntent.Builder(this, MainActivity.class)).setHideMainSplash().build();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Takes over vertical drags for the header. When a move is handled by executeScroll, the event
     * is not passed to super, so child lists do not scroll at the same time. Down and up events
     * always reach super.
     */
    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev)   {
        boolean retVal = false;

        if (mVelocityTracker == null)   {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        switch (ev.getAction() & MotionEvent.ACTION_MASK)   {
            case MotionEvent.ACTION_DOWN:   {

                // Measurement is retried on down and move events because layout may not have
                // finished when onResume ran.
                measureViewSize();

                mTouchPosX = ev.getX();
                mTouchPosY = ev.getY();
                mDownPosY = ev.getY();

                break;
            }
            case MotionEvent.ACTION_MOVE:   {

                measureViewSize();

                // Deltas are previous minus current, so a positive dy means the finger moved up
                // and the content should scroll up; for example, going from y=500 to y=480 gives
                // dy=20.
                float dx = mTouchPosX - ev.getX();
                float dy = mTouchPosY - ev.getY();

                if (mScrollDirection == SCROLL_ORIENTATION_NONE)   {
                    if (Math.abs(dy) >= Math.abs(dx))   {
                        if (dy > 0f)  {
                            mScrollDirection = SCROLL_ORIENTATION_UP;
                        }
                        else    {
                            mScrollDirection = SCROLL_ORIENTATION_DOWN;
                        }
                    }
                    else    {
                        mScrollDirection = SCROLL_ORIENTATION_HORIZONTAL;
                    }
                }
                else if (mScrollDirection == SCROLL_ORIENTATION_UP)  {
                    if (dy <= 0f)   {
                        mScrollDirection = SCROLL_ORIENTATION_DOWN;
                    }
                }
                else if (mScrollDirection == SCROLL_ORIENTATION_DOWN)    {
                    if (dy > 0f)   {
                        mScrollDirection = SCROLL_ORIENTATION_UP;
                    }
                }

                // Horizontal gestures never move the header; they are always passed through so the
                // ViewPager can swipe between pages.
                switch (mScrollDirection)   {
                    case SCROLL_ORIENTATION_UP:    {
                        int scrollY = mLayoutContent.getScrollY();
                        // A negative scrollY means the content is overscrolled downward and the
                        // title view has been stretched, so moving up shrinks it by the same dy
                        // before scrolling.
                        if (scrollY < 0)   {
                            ViewGroup.LayoutParams params = mTitleView.getLayoutParams();
                            params.height -= dy;
                            mTitleView.setLayoutParams(params);
                        }
                        mOutsideScroll = executeScroll(scrollY + (int)dy, scrollY < 0);

                        break;
                    }
                    case SCROLL_ORIENTATION_DOWN:    {
                        // The header only follows a downward drag when the current page's list is
                        // at its top; otherwise the list scrolls first. With no adapter this
                        // defaults to allowing the move.
                        boolean tryMove = true;
                        if (mAdapter != null)   {
                            tryMove = mAdapter.isCurrentFragmentPositionTop();
                        }
                        int scrollY = mLayoutContent.getScrollY();
                        int moveY = (int) dy;
                        ComiLog.logDebug(TAG, "SCROLL_ORIENTATION_DOWN : scrollY = " + scrollY + " , moveY = " + moveY);
                        // Pulling further down while already overscrolled is damped to about 30%
                        // of the finger travel, so a 20 px pull moves the content about 6 px and
                        // lengthens the title view by the same amount.
                        if (scrollY < 0 && dy < 0f)  {
                            moveY = (int)(dy * (1f-0.7f));
                            ViewGroup.LayoutParams params = mTitleView.getLayoutParams();
                            params.height -= moveY;
                            mTitleView.setLayoutParams(params);
                        }
                        // Here moving is always true, so executeScroll keeps a negative offset;
                        // this is what lets the content be pulled below its top.
                        mOutsideScroll = tryMove && executeScroll(scrollY + moveY, true);

                        break;
                    }
                    default:
                        mOutsideScroll = false;
                        break;
                }
                retVal = mOutsideScroll;
                mTouchPosX = ev.getX();
                mTouchPosY = ev.getY();

                break;
            }
            case MotionEvent.ACTION_UP:{

                // Fling velocity limit and touch slop are fetched on first use; the Scroller uses
                // an accelerate interpolator, and any scroll still running from an earlier gesture
                // is stopped first.
                if (mMaxVelocity <= 0)  {
                    mMaxVelocity = ViewConfiguration.get(this).getScaledMaximumFlingVelocity();
                }
                if (mScroller == null)  {
                    mScroller = new Scroller(this, new AccelerateInterpolator());
                }
                mScroller.forceFinished(true);

                int scrollY = mLayoutContent.getScrollY();
                // After a downward overscroll, the content animates from the negative offset back
                // to 0 over 180 ms, and MSG_RESET_EVENT also restores the title view height step
                // by step.
                if (scrollY < 0)    {
                    mScroller.startScroll(0, scrollY, 0, -scrollY, 180);
                    mHandler.sendEmptyMessage(MSG_RESET_EVENT);
                    mShouldCatchTouch = true;
                }
                else    {
                    if (mSlop <= 0) {
                        mSlop = ViewConfiguration.get(this).getScaledTouchSlop();
                    }

                    float dy = Math.abs(mDownPosY);
                    float moveY = Math.abs(ev.getY());
                    // Only a release that has moved more than the touch slop from the down
                    // position counts as a drag; a smaller movement is treated as a tap, so
                    // children may handle clicks.
                    if (Math.abs(moveY - dy) > mSlop)
                    {
                        // A fling starts only if the header was being scrolled and the header size
                        // is known. The velocity is negated because an upward finger gives a
                        // negative Y velocity but must scroll forward. The bounds allow
                        // -mTopAreaHeight to 2×mTopAreaHeight, and executeScroll clamps the result
                        // to the real range.
                        if (mOutsideScroll && mTopAreaHeight > 0)    {
                            mVelocityTracker.computeCurrentVelocity(1000, mMaxVelocity);
                            int initVelocity = (int) -mVelocityTracker.getYVelocity();
                            mScroller.fling(0, mLayoutContent.getScrollY(), 0, initVelocity, 0, 0, -mTopAreaHeight, mTopAreaHeight * 2);
                            Message msg = mHandler.obtainMessage();
                            msg.what = MSG_SCROLL_EVENT;
                            msg.sendToTarget();
                        }

                        mShouldCatchTouch = true;
                    }
                    else    {
                        mShouldCatchTouch = false;
                    }
                }

                // Gesture state is reset only here, so the next ACTION_DOWN starts a new direction
                // choice.
                mTouchPosY = 0f;
                mTouchPosX = 0f;
                mDownPosY = 0f;
                mScrollDirection = SCROLL_ORIENTATION_NONE;

                break;
            }
            default:
                break;
        }

        if (!retVal)    {
            retVal = super.dispatchTouchEvent(ev);
        }

        return retVal;
    }

    /**
     * Applies a header offset and reports whether it was inside the scroll range, true meaning the
     * caller may keep consuming or keep animating. It returns true without scrolling until sizes
     * are measured. When moving is false, a negative offset is clamped to 0; when true, it is kept
     * so the content can be pulled down.
     */
    private boolean executeScroll(int scrollY, boolean moving) {
        measureViewSize();

        if (mTitleBarHeight <= 0 || mTopAreaHeight <= 0)    {
            return true;
        }
        boolean retVal = true;

        // The header can scroll until only the title bar's height is left visible: for a 733 px
        // header and a 150 px title bar that is 583 px.
        int maxScrollHeight = mTopAreaHeight - mTitleBarHeight;
        int colorThemeLeft = SkinManager.getInstance().getColor(R.color.statusbar_bg);
        // The title bar fades in with the scroll; with a range of 583, scrollY=291 gives alpha
        // 291*255/583 = 127, about half opacity. The out-of-range branches below replace this
        // value.
        int alpha = scrollY * 255 / maxScrollHeight;
        int backgroundColor = Color.argb(
                alpha,
                Color.red(colorThemeLeft),
                Color.green(colorThemeLeft),
                Color.blue(colorThemeLeft));

        int titleColor = Color.argb(
                alpha,
                255,
                255,
                255);

        // Above the top: the bar stays fully transparent and false is returned, so a fling stops
        // here and a move event is passed on to children.
        if (scrollY < 0)	{
            retVal = false;

            if (!moving)    {
                scrollY = 0;
            }
            backgroundColor = Color.argb(
                    0,
                    Color.red(colorThemeLeft),
                    Color.green(colorThemeLeft),
                    Color.blue(colorThemeLeft));

            titleColor = Color.argb(
                    0,
                    255,
                    255,
                    255);
        }
        // Past the range: the offset is clamped, the bar becomes opaque and false is returned, so
        // the header stays collapsed and further drags go to the inner list.
        if (scrollY > maxScrollHeight)	{
            retVal = false;
            scrollY = maxScrollHeight;

            backgroundColor = Color.argb(
                    255,
                    Color.red(colorThemeLeft),
                    Color.green(colorThemeLeft),
                    Color.blue(colorThemeLeft));

            titleColor = Color.argb(
                    255,
                    255,
                    255,
                    255);
        }
        // The title view is never scrolled to a negative offset; during an overscroll only its
        // height is stretched, by the touch and reset code.
        if (scrollY >= 0)   {
            mTitleView.scrollTo(0, scrollY);
        }
        // The shadow appears only when the header is fully collapsed, under the now-opaque title
        // bar.
        if (scrollY >= maxScrollHeight)	{
            mShadow.setVisibility(View.VISIBLE);
        }
        else	{
            mShadow.setVisibility(View.GONE);
        }

        mComiTitleBar.updateBackgroundColor(backgroundColor);
        mComiTitleBar.updateTitleColor(titleColor);

        mLayoutContent.scrollTo(0, scrollY);

        return retVal;
    }

    /**
     * Measures sizes in stages that each wait on earlier ones and mostly run only once: title bar
     * height first, then header height from screen width, then the extended pager height, then the
     * empty-view height for the fragments.
     */
    private void measureViewSize()  {
        if (mTitleBarHeight == 0)   {
            mTitleBarHeight = mComiTitleBar.getMeasuredHeight();
        }

        // The header is resized whenever its measured height differs from the cached one; for
        // example, a 1080 px wide screen gives (int)(1080 / 1.4714) = 733 px for both the holder
        // and the title view.
        int topAreaHeight = mTopHolder.getMeasuredHeight();
        if (mTopAreaHeight != topAreaHeight && topAreaHeight > 0)    {

            int screenWidth = DeviceInfo.getScreenWidth();
            if (screenWidth > 0)    {
                mPostLargeHeight = (int) (screenWidth / POSTER_LARGE_SIZE_SCALE);

                ViewGroup.LayoutParams params = mTitleView.getLayoutParams();
                params.height = mPostLargeHeight;
                mTitleView.setLayoutParams(params);

                params = mTopHolder.getLayoutParams();
                params.height = mPostLargeHeight;
                mTopHolder.setLayoutParams(params);

                // This stores the poster height the holder was just sized to. After layout the
                // holder measures at that height, so later calls leave this block alone.
                mTopAreaHeight = mPostLargeHeight;
            }
        }

        // The pager is made taller, once, by the scroll range, so that with the header collapsed
        // it still reaches the bottom of the screen; for example, 1200 + 733 − 150 = 1783 px.
        if (mTitleBarHeight > 0 && mTopAreaHeight > 0 && mViewPagerHeight <= 0)	{
            mViewPagerHeight = mViewPager.getMeasuredHeight();
            if (mViewPagerHeight > 0)    {
                ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
                params.height = mViewPagerHeight + mTopAreaHeight - mTitleBarHeight;
                mViewPager.setLayoutParams(params);
            }
        }

        int deviceHeight = DeviceInfo.getScreenHeight();
        // The empty-view height is the screen height minus the header and tab heights. It is
        // computed once and pushed to any fragments already cached; a posts fragment created later
        // receives it through newInstance instead.
        if (mTopAreaHeight > 0 && deviceHeight > 0 && mEmptyViewHeight <= 0)    {
            mEmptyViewHeight = deviceHeight - mTopAreaHeight - getResources().getDimensionPixelSize(R.dimen.tab_height_subpage);

            if (mAdapter != null)   {
                PostFragment postFragment = mAdapter.getPostFragment();
                if (postFragment != null)   {
                    postFragment.updateEmptyViewHeight(mEmptyViewHeight);
                }
                UserHomePageFragment userHomePageFragment = mAdapter.getUserHomePageFragment();
                if (userHomePageFragment != null)   {
                    userHomePageFragment.updateEmptyViewHeight(mEmptyViewHeight);
                }
            }
        }
    }

    /**
     * Scroller animations advance one step per message on the main looper. Each case re-posts
     * itself only while computeScrollOffset reports more to do, so forceFinished on the next
     * release ends the loop.
     */
    private final StaticHandler.StaticHandlerListener mHandlerLis = new StaticHandler.StaticHandlerListener() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)   {
                case MSG_SCROLL_EVENT:  {
                    if (mScroller != null)  {

                        if (mScroller.computeScrollOffset())    {
                            // A fling step uses moving=false, so reaching either bound clamps the
                            // offset, returns false and ends the loop early.
                            boolean doMore = executeScroll(mScroller.getCurrY(), false);
                            if (doMore) {
                                Message feedMsg = mHandler.obtainMessage();
                                feedMsg.what = MSG_SCROLL_EVENT;
                                feedMsg.sendToTarget();
                            }
                        }
                    }
                    break;
                }
                case MSG_RESET_EVENT:
                    if (mScroller != null && mScroller.computeScrollOffset())    {
                        int currY = mScroller.getCurrY();
                        ComiLog.logDebug(TAG, "MSG_RESET_EVENT currY = " + currY);
                        // A reset step keeps the negative offset, and the title view height
                        // becomes the poster height minus currY, so it shrinks back to
                        // mPostLargeHeight as currY reaches 0.
                        executeScroll(currY, true);

                        ViewGroup.LayoutParams params = mTitleView.getLayoutParams();
                        params.height = mPostLargeHeight - currY;
                        mTitleView.setLayoutParams(params);

                        mHandler.sendEmptyMessage(MSG_RESET_EVENT);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Must be declared after mHandlerLis: field initializers run in source order, so declaring it
     * earlier would pass a null listener.
     */
    private final StaticHandler         mHandler = new StaticHandler(Looper.getMainLooper(), mHandlerLis);

    /**
     * Given to the info fragment through getItem; both callbacks fill the header and title bar,
     * the cached result first and the fresh result only on success, which also supplies the CCID
     * used by the posts fragment.
     */
    private final UserHomePageTask.UserInfoPageTaskListener mListener = new UserHomePageTask.UserInfoPageTaskListener() {
        @Override
        public void onCacheObtained(UserHomePageTask.UserInfoPageResult result) {

            if (result != null)  {
                if (mTitleView != null) {
                    mTitleView.setUserBaseInfo(
                            result.background,
                            result.avatar,
                            result.icon,
                            result.user_name,
                            result.short_desc,
                            mUserType
                    );
                }
                if (mComiTitleBar != null)  {
                    mComiTitleBar.setTitle(result.user_name);
                }
            }
        }

        @Override
        public void onUserInfoPageObtained(int errCode, UserHomePageTask.UserInfoPageResult result) {

            if (errCode == ComiTaskBase.EVENT_CODE_SUC) {

                // If the posts fragment is not cached yet, it is later created with this CCID
                // through getItem.
                mUserCCid = result.ccid;
                if (mAdapter != null)   {
                    if (mAdapter.getPostFragment() != null) {
                        mAdapter.getPostFragment().postUserIdObtainRequest(mUserCCid);
                    }
                }
                if (mTitleView != null) {
                    mTitleView.setUserBaseInfo(
                            result.background,
                            result.avatar,
                            result.icon,
                            result.user_name,
                            result.short_desc,
                            mUserType
                    );
                }
                if (mComiTitleBar != null)  {
                    mComiTitleBar.setTitle(result.user_name);
                }
            }
        }
    };

    /**
     * Shared with both fragments: it reports a gesture as handled outside the list only when it
     * was a drag or spring-back and the header was being scrolled.
     */
    private final AbstractLinkageScrollListener         mLinkageScrollLis = new AbstractLinkageScrollListener() {
        @Override
        public boolean isOutsideListHandleClick() { return mShouldCatchTouch && mOutsideScroll; }
    };

    private final ComiTitleBar.IComiTitleBarListener mTitleBarLis = new ComiTitleBar.IComiTitleBarListener() {
        @Override
        public void onTitleBarBackClick() {
            // Goes through finish so the return-to-main handling for the start source also applies
            // here.
            finish();
        }

        @Override
        public void onTitleBarEditUserInfoClick() {
            Intent intent = (new ComiIntent.Builder(UserHomePageActivity.this, UserInfoActivity.class)).build();
            startActivityForResult(intent, REQUEST_CODE_EDIT_USER_INFO);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful edit refreshes the info page, and only if its fragment is cached.
        if (requestCode == REQUEST_CODE_EDIT_USER_INFO && resultCode == RESULT_CODE_EDIT_USER_INFO_SUCCESSFUL)   {
            UserHomePageFragment homePageFragment = mAdapter.getUserHomePageFragment();
            if (homePageFragment != null)   {
                homePageFragment.requestAndRefreshUserInfo();
            }
        }
    }

    // 个人资料页ViewPager adapter
    private class UserFragmentAdapter extends ComiFragmentPagerAdapter   {

        /**
         * Holds one fragment for each page index; the getters below read only from it and return
         * null for a page not yet created, except isCurrentFragmentPositionTop, which goes through
         * getItem.
         */
        private final ComiFragmentCacher mCacher = new ComiFragmentCacher(PAGER_TITLE_RES_ID.length);

        public UserFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return PAGER_TITLE_RES_ID.length;
        }

        /**
         * Returns the cached fragment at the pager's current position, which may be null if that
         * page has not been created yet.
         */
        public Fragment getCurrentFragment() {

            if (mViewPager != null) {
                return mCacher.getFragment(mViewPager.getCurrentItem());
            }
            return null;
        }

        public UserHomePageFragment getUserHomePageFragment()   {

            UserHomePageFragment retFragment = null;
            if (mCacher != null)    {
                ComiFragmentBase baseFragment = mCacher.getFragment(PAGE_IDX_INFO);
                if (baseFragment instanceof UserHomePageFragment)   {
                    retFragment = (UserHomePageFragment) baseFragment;
                }
            }
            return retFragment;
        }

        public PostFragment getPostFragment()   {

            PostFragment retFragment = null;
            if (mCacher != null)    {
                ComiFragmentBase baseFragment = mCacher.getFragment(PAGE_IDX_POST);
                if (baseFragment instanceof PostFragment)   {
                    retFragment = (PostFragment) baseFragment;
                }
            }
            return retFragment;
        }

        /**
         * Calls getItem, so the current page's fragment is created if missing; a page that does
         * not implement IInnerListInterface counts as not at the top, which blocks header movement
         * on downward drags.
         */
        public boolean isCurrentFragmentPositionTop()    {

            boolean retVal = false;
            if (mViewPager != null) {
                Fragment fragment = getItem(mViewPager.getCurrentItem());
                if (fragment instanceof IInnerListInterface)    {
                    retVal = ((IInnerListInterface) fragment).isPositionTop();
                }
            }
            return retVal;
        }

        public IInnerListInterface getInnerList(int idx)  {
            IInnerListInterface ret = null;

            if (mCacher != null && mViewPager != null)    {
                ComiFragmentBase baseFragment = mCacher.getFragment(idx);
                if (baseFragment instanceof IInnerListInterface)    {
                    ret = (IInnerListInterface) baseFragment;
                }
            }

            return ret;
        }

        @Override
        public Fragment getItem(int i) {
            ComiLog.logDebug(TAG, "getItem : position = " + i);

            ComiFragmentBase fragment = mCacher.getFragment(i);
            if (fragment == null)   {
                ComiLog.logDebug(TAG, "getItem : use new fragment , position= " + i);

                switch (i) {
                    case PAGE_IDX_INFO:
                        fragment = UserHomePageFragment.newInstance(
                                mLinkageScrollLis,
                                mUserID,
                                mUserType,
                                mStatInfo,
                                mListener);
                        break;
                    case PAGE_IDX_POST:
                        fragment = PostFragment.newInstance(
                                0L,
                                mUserCCid,
                                0L,
                                0L,
                                "user_send",
                                getResources().getDimensionPixelSize(R.dimen.common_min_gap),
                                0,
                                mLinkageScrollLis,
                                false,
                                mEmptyViewHeight,
                                false,
                                null);
                        break;
                    default:
                        break;
                }

                mCacher.addFragment(i, fragment);
            }

            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            ComiLog.logDebug(TAG, "destroyItem : position = " + position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getResources().getString(PAGER_TITLE_RES_ID[position]);
        }
    }
}
