/*
 * Runs the app's main tabbed screen. On a fresh start it shows a splash view and posts startup
 * work: SDK setup, a handshake request and building the main layout. When the splash ends it swaps
 * in the main view and opens the tab the intent asks for. Tabs switch through changeFragment,
 * which attaches and detaches fragments that the inner adapter caches and reports each page open.
 * EventBus handlers refresh the bottom bar badges and pass account, favour, bet and praise results
 * to the web glue. Update prompts and intro tips that arrive while the splash or label guide is up
 * wait in fields and are shown later. Weekly launch counts decide when a rating dialog appears,
 * and a double back press shuts shared services down.
 */
package com.fentera.comi.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.easemob.helpdeskdemo.ComiHXSDKHelper;
import com.easemob.icomico.FeedbackActivity;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.image.CloseableImage;
import com.fentera.comi.BaseConfig;
import com.fentera.comi.ChannelConfig;
import com.fentera.comi.ComiIntent;
import com.fentera.comi.ComiReaderGlueImpl;
import com.fentera.comi.ComiUiGlueImpl;
import com.fentera.comi.ComiUserGlueImpl;
import com.fentera.comi.ComiWebGlueImpl;
import com.fentera.comi.R;
import com.fentera.comi.data.BaseDB;
import com.fentera.comi.data.ComiData;
import com.fentera.comi.data.IUnProguardComi;
import com.fentera.comi.data.image.ComiFrescoLoader;
import com.fentera.comi.data.image.ImageUrlCalculator;
import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.event.BetEvent;
import com.fentera.comi.event.DutyEvent;
import com.fentera.comi.event.EventCenter;
import com.fentera.comi.event.PraiseEvent;
import com.fentera.comi.fragment.ComiFragmentBase;
import com.fentera.comi.fragment.ComiFragmentCacher;
import com.fentera.comi.fragment.DailyFragment;
import com.fentera.comi.fragment.HomeFragment;
import com.fentera.comi.fragment.MainFragmentBase;
import com.fentera.comi.fragment.MineFragment;
import com.fentera.comi.offline.OfflineDownloader;
import com.fentera.comi.reader.ComiReaderGlue;
import com.fentera.comi.reader.activity.CoolReaderActivity;
import com.fentera.comi.stat.StatTool;
import com.fentera.comi.support.push.ComiPushManager;
import com.fentera.comi.support.stat.ComiStat;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.task.business.DutyTask;
import com.fentera.comi.task.business.GameCenterTask;
import com.fentera.comi.task.business.HandshakeTask;
import com.fentera.comi.task.business.LabelGuideTask;
import com.fentera.comi.task.protocol.ProtocolBody;
import com.fentera.comi.task.protocol.ProtocolFilter;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.ComiToast;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.comi.toolbox.PreferenceTool;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.toolbox.ThirdPartTool;
import com.fentera.comi.toolbox.TimeTool;
import com.fentera.comi.toolbox.ToolBox;
import com.fentera.comi.ui.ComiUiGlue;
import com.fentera.comi.update.AppUpdateEvent;
import com.fentera.comi.update.UpdateTools;
import com.fentera.comi.user.ComiUser;
import com.fentera.comi.user.ComiUserGlue;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.user.event.AccountEvent;
import com.fentera.comi.user.event.FavorEvent;
import com.fentera.comi.user.event.UserCacheEvent;
import com.fentera.comi.user.model.ComiAccountInfo;
import com.fentera.comi.user.task.UserDataTask;
import com.fentera.comi.view.BackgroundImageView;
import com.fentera.comi.view.BottomBar;
import com.fentera.comi.view.SplashView;
import com.fentera.comi.view.TopNarrowPopupWindow;
import com.fentera.comi.view.interfaces.AbstractLinkageScrollListener;
import com.fentera.comi.view.interfaces.IMainExecuteListener;
import com.fentera.comi.web.ComiWebGlue;
import com.fentera.comi.web.WebIntent;
import com.fentera.comi.web.activity.ComiWebBrowserActivity;
import com.fentera.comi.web.js.ComiMainJs;
import com.fentera.comi.widget.dialog.HorizontalConfirmDialog;
import com.fentera.comi.widget.dialog.LabelGuideDialog;
import com.fentera.comi.widget.dialog.MarketDialog;
import com.fentera.comi.widget.dialog.TipDialog;
import com.fentera.skin.manager.loader.SkinManager;
import com.fentera.third.ThirdPlatformAlipay;
import com.fentera.third.ThirdPlatformQQ;
import com.fentera.third.ThirdPlatformWechat;
import com.fentera.third.ThirdPlatformWeibo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.squareup.leakcanary.LeakCanary;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements IMainExecuteListener so other code can switch tabs and sub-pages through
 * executeChangePage and can hide or restore the bottom bar for edit mode.
 */
public class MainActivity extends BaseActivity implements IMainExecuteListener {

    /**
     * These indexes point into the channel's root fragment array. They also form the suffix of
     * each fragment tag, and changeFragment compares them to decide which side a fragment slides
     * in from.
     */
    public static final int IDX_HOME_PAGE = 0;
    public static final int IDX_SOCIAL = 1;
    public static final int IDX_BOOK_CASE = 2;
    public static final int IDX_MINE = 3;

    /**
     * Exit needs two back presses within this many milliseconds. The first press only shows a
     * toast.
     */
    private static final long EXIT_INTERVAL = 2 * 1000;

    private static final String TAG = "system.out";

    /**
     * Bundle key under which onSaveInstanceState stores the current tab index, or 0 if the adapter
     * does not exist yet.
     */
    private static final String STATE_KEY_LAST_FRAGMENTIDX = "main_activity_last_fragmentidx";

    /**
     * Time of the back press that last showed the exit toast. It starts at 0, so the first press
     * is always farther than EXIT_INTERVAL from it.
     */
    private long mBackClickTime = 0;
    /**
     * Version update time from a handshake that finished while the splash was still showing. The
     * splash-end runnable uses it and then resets it; -1 means nothing is pending.
     */
    private long mVersionUpdateTime = -1;

    /**
     * Launch statistics for the rating dialog. They are loaded only on the splash path of onCreate
     * and stay null otherwise, and handleScoreTipExec and onScoreDialogScore do nothing while this
     * is null.
     */
    private UseDataForScore mUseData;

    @BindView(R.id.bottom_bar) BottomBar mBottomBar;

    private TopNarrowPopupWindow mDoubleClickTipPopWin = null;
    /**
     * Read from the preference need_show_back_guide_v2. It is cleared, and the cleared value
     * saved, the first time the back-to-top tip pops up, so the tip shows at most once per
     * install.
     */
    private boolean mNeedShowDoubleClickTip = true;

    @BindView(R.id.statusbar_background) BackgroundImageView mImgBackground;
    @BindView(R.id.main_view_notify_bar) View mLayoutNotifyBar;
    @BindView(R.id.main_view_notify_tv_content) TextView mTvNotifyContent;
    private ViewGroup mMainView;
    /**
     * Holds a value only while the splash is on screen. Many checks treat a non-null value as "the
     * splash is still visible" and hold back dialogs, update checks and the notify bar until then.
     */
    private SplashView mViewSplash;

    private FragmentManager mFragmentManager;

    /**
     * Created in initMainView together with mFragmentManager. Code that uses it before that point
     * checks it for null.
     */
    private MainFragmentAdapter mFragmentAdapter;
    private AbstractLinkageScrollListener mLinkageScrollLis;

    /**
     * Worked out once, when the activity is built. It is true when the stored last_version_code
     * reads -1, and it is passed to ChannelConfig when the root fragments are created.
     */
    private final boolean isFirstLaunch = PreferenceTool.loadInt("last_version_code") == -1;
    /**
     * Latest app update event held back while the splash or the label guide dialog is showing.
     * Only the most recent event is kept.
     */
    private AppUpdateEvent mUpdateEvent;
    /**
     * Lets the unread-message notify bar appear at most once per onCreate. onCreate resets it.
     */
    private boolean mHaveShowNotifyBar = false;

    private TipDialog mIntroTipDialog = null;
    private LabelGuideDialog mLabelGuideDialog = null;
    /**
     * Intro tips from the latest handshake, in order. mCurrentIntro is the index showNextIntroTip
     * will try next, and both are reset by handleIntroTipExec.
     */
    private final List<HandshakeTask.IntroTip> mIntroTips = new ArrayList<>();
    private int mCurrentIntro = 0;

    /**
     * Called from onCreate before super.onCreate. It sets the user, web, reader and UI glue
     * implementations, then starts push, skins, image loading, the four third-party platforms,
     * offline downloads, the database session and the user module. ChannelConfig.coreInit runs
     * before these modules and coreStart after the database session is opened.
     */
    private void initSDK() {
        Log.v(TAG,"------->>>>>>>>MainActivity initSDK........... ");
        // The static interface passes every device ID calculation that ToolBox does on to
        // ComiStat.
        ToolBox.init(getApplicationContext(), mToolBoxInterface);

        ComiUserGlue.setGlueImpl(new ComiUserGlueImpl());
        ComiWebGlue.setGlueImpl(new ComiWebGlueImpl());
        ComiReaderGlue.setGlueImpl(new ComiReaderGlueImpl());
        ComiUiGlue.setGlueImpl(new ComiUiGlueImpl());

        ComiLog.logDebug(TAG, "onCreate finish : isPad = " + DeviceInfo.isPad());

        ComiPushManager.initPush(getApplicationContext());
        // LeakCanary is installed only in debug builds.
        if(AppInfo.isDebugMode()){
            LeakCanary.install(getApplication());
        }
        ChannelConfig.coreInit(getApplicationContext());

        SkinManager.getInstance().init(getApplicationContext());
        ComiFrescoLoader.getInstance().init(getApplicationContext());
        // 3rd part sdk init
        ThirdPlatformQQ.init(getApplicationContext());
        ThirdPlatformWechat.init(getApplicationContext());
        ThirdPlatformWeibo.init(getApplicationContext());
        ThirdPlatformAlipay.init(getApplicationContext());

        OfflineDownloader.init(getApplicationContext());

        // The database session is opened before coreStart, OfflineDownloader.loadAll and
        // ComiUser.init, which run later in this method.
        BaseDB.getSession(getApplicationContext());
        ChannelConfig.coreStart(getApplicationContext());

        ComiHXSDKHelper hxsdkHelper = new ComiHXSDKHelper();
        hxsdkHelper.onInit(getApplicationContext());

        OfflineDownloader.instance().loadAll();
        ComiUser.init(getApplicationContext());
    }

    /**
     * Declared static, so this anonymous class holds no reference to any MainActivity instance.
     */
    private static final ToolBox.IToolBoxInterface mToolBoxInterface =  new ToolBox.IToolBoxInterface() {
        @Override
        public void onCalculateDeviceID(String deviceId, String androidId, String deviceInfo) {
            ComiStat.reportDeviceIDCalculate(deviceId, androidId, deviceInfo);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The support library saves fragment state under this bundle key. Removing it stops the
        // FragmentManager from restoring old tab fragments, so the adapter builds and attaches
        // them again itself.
        if(savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        mSetStatusBarColor = false;
        mUnRegisterEventOnPause = false;
        // Cleared on every create so that this instance can show the unread notify bar once.
        mHaveShowNotifyBar = false;

        // Runs before super.onCreate, so the glue implementations and shared modules are set up
        // before the base activity's onCreate starts.
        initSDK();
        super.onCreate(savedInstanceState);

        StatTool.initStat(getApplicationContext());

        // Adds the ccid pre-filter to every outgoing protocol body. handleExit removes it with the
        // same static instance.
        ProtocolFilter.getInstance().registPreFilter(sProtocolCcidFilter);

        // Cleared so the first onResume of a new main activity takes neither return-path branch.
        LAST_PAUSE_ACTIVITY = null;
        mNeedShowDoubleClickTip = PreferenceTool.loadBoolean("need_show_back_guide_v2", true);

        mLinkageScrollLis = new LinkageScrollListenerImpl();

        final Intent intent = getIntent();
        // The splash path runs only on a fresh start whose intent does not ask to hide the splash.
        // A restored start, or a hide-splash intent, builds the main view right away in the else
        // branch.
        if(savedInstanceState == null && !ComiIntent.isMainHideSplash(intent)) {
            // Counts this launch toward the weekly usage that the rating dialog needs. Starts
            // without a splash are not counted.
            loadUseDataWhenStart();
            mViewSplash = new SplashView(this, new SplashView.SplashViewListener() {
                @Override
                public void onSplashViewEnd() {
                    // 已销毁，不处理
                    if(isFinishing()){
                        return;
                    }

                    final AlphaAnimation alphaAnimation = new AlphaAnimation(0.7f, 1.0f);
                    alphaAnimation.setDuration(400);

                    // Push actions from the launch intent are handled only when the splash ends,
                    // just before the main view replaces it.
                    ComiPushManager.handlePushOperate(MainActivity.this, intent);

                    // mMainView, the adapter and mBottomBar come from initMainView inside
                    // handleInit, which finishes before it calls onInitFinished on the splash.
                    setCurrentView(true);
                    handleCreateIntent(intent);
                    mMainView.startAnimation(alphaAnimation);

                    if(mViewSplash != null) {
                        mViewSplash.setListener(null);
                    }
                    // From here on mViewSplash is null, which marks the splash as gone. That lets
                    // handleEvent, the handshake listener, updateBottomBar and the intro tips act
                    // straight away.
                    mViewSplash = null;

                    // After 5 seconds this runs the update check that was held back during the
                    // splash. For example, if the handshake stored time T, checkUpdateAuto gets T
                    // and the field goes back to -1. A held update event is released only if the
                    // label guide is not showing; otherwise the guide's dismiss listener releases
                    // it. The badges are then refreshed.
                    mMainView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(mVersionUpdateTime != -1) {
                                UpdateTools.checkUpdateAuto(MainActivity.this, mVersionUpdateTime);
                                mVersionUpdateTime = -1;
                            }

                            if (mUpdateEvent != null && mUpdateEvent.mHaveUpdate && mLabelGuideDialog == null) {
                                MainActivity.super.handleEvent(mUpdateEvent);
                                mUpdateEvent = null;
                            }
                            updateBottomBar();
                        }
                    }, 5000L);
                }
            });
            // The splash is set as the content view first. handleInit is posted to it, so the
            // heavy startup work runs after the splash is on screen.
            setCurrentView(false);

            mViewSplash.post(new Runnable() {
                @Override
                public void run() {
                    handleInit();
                }
            });
        }else{
            // Without a splash the main view is built and shown immediately. handleInit does not
            // run on this path.
            initMainView();
            ComiPushManager.handlePushOperate(this, getIntent());
            setCurrentView(true);

            handleCreateIntent(intent);
        }
    }

    /**
     * Puts the current account's ccid into each protocol body before it is sent. The body is left
     * as it is when the ccid is empty or equals the local placeholder "account_ccid_local".
     */
    private static class AccountProtocolPreFilter implements ProtocolFilter.ProtocolPreFilter{
        @Override
        public void onBeforeProtocolSend(final ProtocolBody body) {
            final String ccid = UserCache.getCurrentCCID();
            if(TextTool.isEmpty(ccid) || ccid.equals("account_ccid_local")){
                return;
            }
            body.ccid = ccid;
        }
    }
    /**
     * A single shared instance, so the same object that is registered can be unregistered in
     * handleExit.
     */
    private static AccountProtocolPreFilter sProtocolCcidFilter = new AccountProtocolPreFilter();

    @Override
    protected void onResume() {
        super.onResume();

        // While the splash is showing, resume is only passed to the splash; badge refreshing still
        // happens below.
        if(mViewSplash != null){
            mViewSplash.onResume();
        }else if(!TextTool.isEmpty(LAST_PAUSE_ACTIVITY)) {
            // Coming back with MainActivity itself as the last paused activity marks every cached
            // tab fragment to reload its data.
            if(LAST_PAUSE_ACTIVITY.equals(this.getClass().getSimpleName())) {
                ComiLog.logDebug(TAG, "onResume last is mainactivity");

                List<ComiFragmentBase> fragmentList = mFragmentAdapter.getAllCachedFragment();
                if(fragmentList != null) {
                    for(ComiFragmentBase fragment : fragmentList) {
                        if(fragment != null) {
                            fragment.markNeedUpdateData();
                        }
                    }
                }
            }else if(LAST_PAUSE_ACTIVITY.equals(ComicDetailsActivity.class.getSimpleName())
                    || LAST_PAUSE_ACTIVITY.equals(CoolReaderActivity.class.getSimpleName())) {
                handleScoreTipExec();
                ComiLog.logDebug(TAG, "detailpage return to mainactivity");
            }
        }

        updateBottomBar();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(mViewSplash != null){
            mViewSplash.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The activity can be destroyed before the splash ends. The splash is then freed and its
        // listener removed, so onSplashViewEnd does not run afterwards.
        if(mViewSplash != null){
            mViewSplash.free();
            mViewSplash.setListener(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        ComiLog.logDebug(TAG, "enter onSaveInstanceState");
        // Before initMainView has run there is no adapter, so index 0 is stored.
        if(mFragmentAdapter != null) {
            outState.putInt(STATE_KEY_LAST_FRAGMENTIDX, mFragmentAdapter.getCurrentFragmentIdx());
        }else {
            outState.putInt(STATE_KEY_LAST_FRAGMENTIDX, 0);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void setTheme(int resid) {
        // The time of each setTheme call is kept as the start of a hot launch.
        // onWindowFocusChanged measures from it.
        ComiStat.APP_HOT_LAUNCH = System.currentTimeMillis();
        super.setTheme(resid);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // When the window first gains focus after a new launch timestamp, the time since that
        // timestamp is reported in milliseconds. The _LAST copies make each timestamp report once.
        // A cold-launch report in the same focus change holds back the hot-launch report, but the
        // hot timestamp is still marked as handled. Example: a cold start at 1000 ms and focus at
        // 2500 ms reports 1500.
        if(hasFocus) {
            final long currentTime = System.currentTimeMillis();
            boolean haveReportColdLaunch = false;
            if(ComiStat.APP_COLD_LAUNCH > 0 && ComiStat.APP_COLD_LAUNCH_LAST != ComiStat.APP_COLD_LAUNCH) {
                ComiStat.APP_COLD_LAUNCH_LAST = ComiStat.APP_COLD_LAUNCH;
                ComiStat.reportAppColdLaunch((int)(currentTime - ComiStat.APP_COLD_LAUNCH));
                haveReportColdLaunch = true;
            }

            if(ComiStat.APP_HOT_LAUNCH > 0 && ComiStat.APP_HOT_LAUNCH_LAST != ComiStat.APP_HOT_LAUNCH) {
                ComiStat.APP_HOT_LAUNCH_LAST = ComiStat.APP_HOT_LAUNCH;
                if(!haveReportColdLaunch) {
                    ComiStat.reportAppHotLaunch((int)(currentTime - ComiStat.APP_HOT_LAUNCH));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (mFragmentAdapter != null) {
            final Fragment current = mFragmentAdapter.getCurrentFragment();
            // The current tab fragment gets the first chance to handle back, for example to close
            // its own state. If it returns true, the exit logic is skipped.
            if (current instanceof ComiFragmentBase) {
                if (((ComiFragmentBase) current).onBackPress()) {
                    return;
                }
            }
        }
        final long currentTime = System.currentTimeMillis();
        // Example: with mBackClickTime at 10000, a press at 11500 is 1500 ms later, which is
        // within 2000, so exit goes ahead. A press at 12500 is 2500 ms later, so it only shows the
        // toast again and restarts the window.
        if(currentTime - mBackClickTime > EXIT_INTERVAL) {
            mBackClickTime = currentTime;
            ComiToast.showToast(R.string.app_exit_notic);
        }else {
            // If downloads are running, the user must answer a dialog that cannot be cancelled.
            // The right button ("yes") only calls finish, and the left button ("no") runs the full
            // handleExit teardown.
            if(OfflineDownloader.instance().haveRunningDownload()) {
                final HorizontalConfirmDialog dialog = new HorizontalConfirmDialog(this);
                dialog.setTitle(R.string.down_tip_title);
                dialog.setContent(R.string.down_tip_stop_when_exit_content);
                dialog.setLeftBtnTitle(R.string.no);
                dialog.setRightBtnTitle(R.string.yes);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setListener(new HorizontalConfirmDialog.HorizontalConfirmDialogListener() {
                    @Override
                    public void onRightBtnClick() {
                        dialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onLeftBtnClick() {
                        dialog.dismiss();
                        handleExit();
                    }
                });
                dialog.show();
            }else{
                handleExit();
            }
        }
    }

    @Override
    public void onThemeUpdate() {
        // After a skin change, the bottom bar is laid out again and the title background drawable
        // is reloaded from the current skin.
        super.onThemeUpdate();

        if (mBottomBar != null) {
            mBottomBar.requestLayout();
        }

        if (mImgBackground != null) {
            mImgBackground.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.main_title_bg));
        }
    }

    /**
     * 检查需要在启动时进行的任务，如服务器交互 + 其它检查
     */
    private void handleInit(){
        // The duty list query and the installed-game report run only when loginAccount returns
        // false. The duty query passes the cached account's password field, or null when there is
        // no account.
        if(!ComiUser.loginAccount(null, null, 0)) {
            final ComiAccountInfo currentInfo = UserCache.getCurrentAccount();
            DutyTask.queryDutyList(currentInfo != null ? currentInfo.mCCPWD : null, null);

            GameCenterTask.checkReportInstalledGames();
        }

        ComiHXSDKHelper.getInstance().checkLogin();

        postHandshakeRequest();

        // The label guide data is queried only when the guide has never been shown, the network is
        // connected and intro tags are supported. setCurrentView checks the same conditions before
        // it shows the guide dialog.
        if(!PreferenceTool.loadBoolean("have_show_startup_label_guide", false)
                && DeviceInfo.getCurrentNetworkType() != DeviceInfo.NETWORK_DISCONNECTED
                && AppInfo.SUPPORT_INTRO_TAG) {
            LabelGuideTask.queryLabelGuide(true, null);
        }

        // 构建View
        initMainView();
        // 预先创建首页的View
        final Fragment homePageFragment = mFragmentAdapter.getItem(IDX_HOME_PAGE);
        if(homePageFragment instanceof HomeFragment) {
            ((HomeFragment) homePageFragment).preCreateView(MainActivity.this, getLayoutInflater(), mMainView, null);
        }

        // Tells the splash that startup work is done. In the shown flow this comes after
        // initMainView, so the main view already exists when onSplashViewEnd runs.
        if(mViewSplash != null){
            mViewSplash.onInitFinished();
        }
    }

    /**
     * Tears down shared state before finishing. Running tasks on both executors are cancelled
     * before the executor is uninitialised, the account cache is reset and the protocol filter
     * registered in onCreate is removed. Channel, image loader and skin observers are released
     * last.
     */
    private void handleExit() {
        OfflineDownloader.instance().onExitApp();
        ComiTaskExecutor.defaultExecutor().cancelAll();
        ComiTaskExecutor.downloadExecutor().cancelAll();
        ComiTaskExecutor.uninit();
        UserCache.resetAccount();
        UserCache.unInit();
        DutyTask.setCurrentTaskResultEmpty();
        ProtocolFilter.getInstance().unRegistPreFilter(sProtocolCcidFilter);
        ComiHXSDKHelper.getInstance().logout();
        RegisterActivity.reset();
        ToolBox.unInit();
        EventCenter.onExitApp();
        ChannelConfig.coreFinish(getApplicationContext());
        ComiFrescoLoader.getInstance().uninit();

        SkinManager.getInstance().clearObservers();

        finish();
    }

    /**
     * A tap on the notify bar hides it. Logged-in users then go to PostMomentActivity with request
     * code 1009, and others go to the login page with homepage stat info. The close icon only
     * hides the bar. Both taps are reported to stats with their own label.
     */
    @OnClick({R.id.main_view_notify_bar, R.id.main_view_notify_iv_close})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_view_notify_bar: {
                ComiStat.reportMsgTipBarDismiss("\u8fdb\u5165");
                mLayoutNotifyBar.setVisibility(View.GONE);
                if(UserCache.getCurrentAccount() != null) {
                    startActivityForResult(new ComiIntent.Builder(this, PostMomentActivity.class).build(),
                        1009);
                }else{
                    startActivity(new ComiIntent.Builder(this, LoginActivity.class)
                        .putLoginPageParam()
                        .putStatInfo("homepage", "homepage")
                        .build());
                }
            } break;
            case R.id.main_view_notify_iv_close: {
                mLayoutNotifyBar.setVisibility(View.GONE);
                ComiStat.reportMsgTipBarDismiss("\u5173\u95ed");
            } break;
        }
    }

    /**
     * The local tab numbers are not the IDX constants. "social" maps to 1 and IDX_SOCIAL, "mine"
     * to 2 and IDX_MINE, and "bookcase" to 3 and IDX_BOOK_CASE. An empty or unknown action, which
     * leaves tab at 0, opens the home page. The bottom bar is always set to the same index as the
     * fragment.
     */
    private void handleCreateIntent (final Intent intent) {

        // 处理Intent中指定的Tab
        final String action = ComiIntent.getMainTab(intent);

        if(!TextTool.isEmpty(action)) {
            int tab = 0;
            switch (action) {
                case "social": {
                    tab = 1;
                } break;
                case "mine": {
                    tab = 2;
                } break;
                case "bookcase": {
                    tab = 3;
                } break;
            }

            switch (tab) {
                case 0: {
                    changeFragment(IDX_HOME_PAGE);
                    mBottomBar.setSelectedId(IDX_HOME_PAGE);
                } break;
                case 1: {
                    changeFragment(IDX_SOCIAL);
                    mBottomBar.setSelectedId(IDX_SOCIAL);
                } break;
                case 2: {
                    changeFragment(IDX_MINE);
                    mBottomBar.setSelectedId(IDX_MINE);
                } break;
                case 3: {
                    changeFragment(IDX_BOOK_CASE);
                    mBottomBar.setSelectedId(IDX_BOOK_CASE);
                } break;
                default: {
                    changeFragment(IDX_HOME_PAGE);
                    mBottomBar.setSelectedId(IDX_HOME_PAGE);
                } break;
            }
        }else{
            changeFragment(IDX_HOME_PAGE);
            mBottomBar.setSelectedId(IDX_HOME_PAGE);
        }
    }

    /**
     * Safe to call more than once: the view is inflated and bound only once, and the fragment
     * manager and adapter are created only once. The adapter reads mLinkageScrollLis while it is
     * being built, so onCreate must set that listener before this runs.
     */
    private void initMainView() {
        if(mMainView == null){
            mMainView = (ViewGroup) View.inflate(this, R.layout.activity_main, null);
            ButterKnife.bind(this, mMainView);
        }

        if(mFragmentManager == null) {
            mFragmentManager = getSupportFragmentManager();
            mFragmentAdapter = new MainFragmentAdapter();
        }

        if(mBottomBar != null){
            // The bottom bar listener is attached again on every call. Its binding exists only
            // after the inflate above.
            mBottomBar.setBootmBarListener(mBottomBarLis);
        }
    }

    /**
     * Sets either the main view or the splash as the content and makes the status bar transparent
     * on KitKat and later. For the main view the status bar height is added to the title height,
     * because the title background then draws under the status bar.
     */
    private void setCurrentView(boolean isMainView) {
        setContentView(isMainView ? mMainView : mViewSplash);

        int statusBarHeight = 0;
        int titleHeight = getResources().getDimensionPixelSize(R.dimen.common_bar_height);
        // 4.4以上有状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(getResources().getColor(android.R.color.transparent));

            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
            statusBarHeight = config.getPixelInsetTop(false);
            if (isMainView) {
                titleHeight += statusBarHeight;
            }
        }

        if(isMainView) {
            // The arc height comes from the banner's width. Example: a 1080 px screen with a 30 px
            // banner margin gives 1020 px, and 1020 / 2.0769 is 491. At a density where 10 dp is
            // 30 px, the curve is 461. A width of zero or less leaves the curve at 0, and the arc
            // height is then not updated.
            int rectWidth = DeviceInfo.getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.bannerview_margin) * 2;
            int curve = 0;
            if(rectWidth > 0) {
                curve = ((int)(rectWidth * 1 / 2.0769f)) - ConvertTool.convertDP2PX(10);
            }

            mImgBackground.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.main_title_bg));
            mImgBackground.updateTitleAreaHeight(titleHeight);
            if(curve > 0) {
                mImgBackground.updateInnerArcHeight(curve);
            }
            mImgBackground.setVisibility(View.VISIBLE);

            // The startup label guide is shown at most once: the flag is saved as soon as it
            // shows. While it is up, mLabelGuideDialog is set, which holds back update events and
            // intro tips. Its dismiss listener clears the field and releases both.
            if(!PreferenceTool.loadBoolean("have_show_startup_label_guide", false)
                        && DeviceInfo.getCurrentNetworkType() != DeviceInfo.NETWORK_DISCONNECTED
                        && mLabelGuideDialog == null
                        && AppInfo.SUPPORT_INTRO_TAG) {
                mLabelGuideDialog = new LabelGuideDialog(this, "startup_tip");
                mLabelGuideDialog.setCanBackPress(false);
                mLabelGuideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface di) {
                        mLabelGuideDialog = null;
                        if (mUpdateEvent != null && mUpdateEvent.mHaveUpdate) {
                            MainActivity.super.handleEvent(mUpdateEvent);
                            mUpdateEvent = null;
                        }

                        // 标签引导关闭后，显示等待中的引导弹窗
                        if(mIntroTipDialog != null && !mIntroTipDialog.isShowing()) {
                            // The tip list is saved as JSON just before each intro tip is shown.
                            // That stores the tip_last_show_time set in showNextIntroTip.
                            PreferenceTool.saveString("intro_events", ComiParser.toJson(mIntroTips));
                            mIntroTipDialog.show();
                        }
                    }
                });
                mLabelGuideDialog.show();
                PreferenceTool.saveBoolean("have_show_startup_label_guide", true);
            }else if(mIntroTipDialog != null && !mIntroTipDialog.isShowing() && mLabelGuideDialog == null) {
                PreferenceTool.saveString("intro_events", ComiParser.toJson(mIntroTips));
                mIntroTipDialog.show();
            }
        }
    }

    @Override
    public void handleEvent(AppUpdateEvent event) {
        ComiLog.logDebug(TAG, "handleEvent appevent:  " + event.mHaveUpdate);

        if(mViewSplash != null || mLabelGuideDialog != null) {
            mUpdateEvent = event;
        }else{
            super.handleEvent(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(final AccountEvent event) {
        updateBottomBar();

        if(event != null) {
            switch (event.mAccountEvent) {
                case AccountEvent.ACCOUNT_MAIN_LOGIN_SUCCESS:
                    ComiWebGlue.loadJSLoginSuccess();
                    if(event.mRegAward != null && event.mRegAward.valid()) {
                        final HorizontalConfirmDialog dialog = new HorizontalConfirmDialog(this);
                        // The reward_kubi amount fills the placeholder in the reward text. The
                        // left button is hidden, so the right button is the only way out other
                        // than back.
                        dialog.setContent(String.format(getString(R.string.reg_reward_content), event.mRegAward.reward_kubi));
                        dialog.hideLeftBtn();
                        dialog.setTitle(R.string.reg_reward_title);
                        dialog.setRightBtnTitle(R.string.reg_reward_lottery);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setListener(new HorizontalConfirmDialog.HorizontalConfirmDialogListener() {
                            @Override
                            public void onLeftBtnClick() {
                                dialog.dismiss();
                            }

                            @Override
                            public void onRightBtnClick() {
                                // The lottery page opens only for a valid HTTP URL. The dialog is
                                // dismissed either way.
                                if(TextTool.isValidHttpUrl(event.mRegAward.lottery_draw_url)) {
                                    startActivity(new WebIntent.Builder(MainActivity.this, ComiWebBrowserActivity.class)
                                        .putBrowserParams(event.mRegAward.lottery_draw_url, getText(R.string.app_name))
                                        .putStatInfo("homepage", "homepage")
                                        .build());
                                }
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                    break;
                case AccountEvent.ACCOUNT_LOGOUT:
                    ComiWebGlue.loadJSLogoutSuccess();
                    break;
            }
        }

        if(mFragmentAdapter != null) {
            MineFragment fragment = mFragmentAdapter.getMineFragment();
            if(fragment != null) {
                fragment.handleEvent(event);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(DutyEvent event){
        if(mMainView == null){
            return;
        }

        if(mFragmentAdapter != null) {
            MineFragment fragment = mFragmentAdapter.getMineFragment();
            if(fragment != null) {
                fragment.handleEvent(event);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(FavorEvent event) {
        if(event != null) {
            switch (event.mFavorOperateType) {
                case UserDataTask.FAVOR_SINGLE: {
                    updateBottomBar();
                    if(event.mFavorList != null && event.mFavorList.size() > 0) {
                        final ComiMainJs.JSFavorParam droidFavorParam = new ComiMainJs.JSFavorParam();
                        droidFavorParam.comic_id = event.mFavorList.get(0).mID;
                        droidFavorParam.subscribe_type = event.mFavorList.get(0).mFavorFor;
                        droidFavorParam.result = event.mSuccess;
                        ComiWebGlue.loadJSFavorResult(droidFavorParam);
                    }
                } break;
                case UserDataTask.UNFAVOR_SINGLE:
                case UserDataTask.FAVOR_BY_LIST:
                case UserDataTask.MARK_ALL_FAVOR_NOTIFY: {
                    updateBottomBar();
                } break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(UserCacheEvent event) {
        if(event != null) {
            if(event.mEventType == UserCacheEvent.USER_CACHE_REFRESH
                || event.mEventType == UserCacheEvent.USER_CACHE_EVENT_CONTENT_INFO_REFRESH) {
                updateBottomBar();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(final BetEvent event) {
        if(event != null) {

            final String betJson = ComiParser.toJson(event.mBetResult);
            ComiWebGlue.loadJSBet(betJson);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(final PraiseEvent event) {
        if(event != null) {
            ComiMainJs.JSPraiseParam param = new ComiMainJs.JSPraiseParam();
            param.praise_type = event.mPraiseType;
            param.praise = event.mPraise;
            param.anime_id = event.mAnimeID;
            param.comic_id = event.mComicID;
            param.ep_id = event.mEPID;
            param.post_id = event.mPostID;
            param.reply_id = event.mReplyID;
            param.result = event.mOptResult;
            ComiWebGlue.loadJSPraiseResult(param);
        }
    }

    /**
     * With unread messages, the notify bar shows for 5 seconds and the daily tab gets its message
     * icon. This happens only while not paused, after the splash and once per create; later calls
     * with unread messages leave the icon as it is. With no unread messages, the plain daily icon
     * is restored. The bookcase badge appears when favourites have updates, except while the
     * bookcase tab is open.
     */
    private void updateBottomBar() {
        if(mBottomBar != null) {
            int unreadCount = UserCache.loadUnreadMsgCount();
            if(unreadCount > 0) {
                if(!mIsPaused && mViewSplash == null && !mHaveShowNotifyBar) {
                    mHaveShowNotifyBar = true;
                    mLayoutNotifyBar.setVisibility(View.VISIBLE);
                    mTvNotifyContent.setText(getString(R.string.msg_main_notify_content, unreadCount));
                    mLayoutNotifyBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mLayoutNotifyBar.setVisibility(View.GONE);
                            ComiStat.reportMsgTipBarDismiss("\u8d85\u65f6");
                        }
                    }, 5000L);
                    mBottomBar.setDailyTabImageResid(R.drawable.selector_bottombar_icon_daily_withmsg);
                }
            } else {
                mBottomBar.setDailyTabImageResid(R.drawable.selector_bottombar_icon_daily);
            }

            if(mFragmentAdapter != null && mFragmentAdapter.getCurrentFragmentIdx() != IDX_BOOK_CASE
                && UserCache.notifyFavorites()) {
                mBottomBar.setBookcaseTabImageResid(R.drawable.selector_bottombar_icon_bookcase_withmsg);
            }else {
                mBottomBar.setBookcaseTabImageResid(R.drawable.selector_bottombar_icon_bookcase);
            }
        }
    }

    @Override
    public void executeChangePage(int pageIdx, int secPageIdx) {

        if(pageIdx < 0 || pageIdx > 3) {
            return;
        }else {
            changeFragment(pageIdx);
        }

        switch (pageIdx) {
            case 0: {
                mBottomBar.setSelectedId(0);
                if(mFragmentAdapter != null) {
                    HomeFragment fragment = mFragmentAdapter.getHomeFragment();
                    if(fragment != null) {
                        fragment.changePage(secPageIdx);
                    }
                }
            } break;
            case 1: {
                mBottomBar.setSelectedId(1);
                if(mFragmentAdapter != null) {
                    DailyFragment fragment = mFragmentAdapter.getFindingsFragment();
                    if(fragment != null) {
                        fragment.changePage(secPageIdx);
                    }
                }
            } break;
            case 2: {
                mBottomBar.setSelectedId(2);
            } break;
            case 3: {
                mBottomBar.setSelectedId(3);
            } break;
        }

    }

    @Override
    public void enterEditMode() {
        if(mBottomBar != null) {
            if(mBottomBar.getMeasuredHeight() <= 0) {
                mBottomBar.setVisibility(View.INVISIBLE);
            }else {
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(ObjectAnimator.ofFloat(mBottomBar, "translationY", 0, mBottomBar.getMeasuredHeight()));
                animatorSet.setDuration(300);
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mBottomBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        mBottomBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animatorSet.start();
            }
        }
    }

    @Override
    public void exitEditMode() {
        if(mBottomBar != null) {
            if(mBottomBar.getMeasuredHeight() <= 0) {
                mBottomBar.setVisibility(View.VISIBLE);
            }else {
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(ObjectAnimator.ofFloat(mBottomBar, "translationY", mBottomBar.getMeasuredHeight(), 0));
                animatorSet.setDuration(300);
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mBottomBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mBottomBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        mBottomBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animatorSet.start();
            }
        }
    }

    /**
     * Bottom bar ids map to fragments like this: 0 home, 1 social, 2 bookcase, 3 mine. Opening the
     * bookcase also marks all favourite notifications as read. Id 4 opens a web page built with
     * the device's Android ID instead of switching tabs.
     */
    private final BottomBar.BottomBarListener mBottomBarLis = new BottomBar.BottomBarListener() {
        @Override
        public void onSelectedChange(int selectedId) {

            switch (selectedId) {
                case 0: {
                    changeFragment(IDX_HOME_PAGE);
                } break;
                case 1: {
                    changeFragment(IDX_SOCIAL);
                } break;
                case 2: {
                    changeFragment(IDX_BOOK_CASE);
                    UserDataTask.markAllFavorNotify();
                } break;
                case 3: {
                    changeFragment(IDX_MINE);
                } break;
                case 4: {
                    Log.v(TAG,"------->>>>>>>>onSelectedChange...........BottomBar.ID_NOVEL " );

                    Intent intent = new WebIntent.Builder(MainActivity.this, ComiWebBrowserActivity.class)
                            .putBrowserParams(
                                    BaseConfig.serverUrl("http://novel.example/?cid=YOUR_CHANNEL_ID&did=" + AppInfo.getAndroidID()),
                                    getText(R.string.app_name))
                            .build();
                    startActivity(intent);
                } break;
            }
        }

        @Override
        public void onDoubleClick(int selectedId) {

            if(mDoubleClickTipPopWin != null) {
                mDoubleClickTipPopWin.dismiss();
            }

            onSelectedChange(selectedId);
            Fragment fragment = mFragmentAdapter.getCurrentFragment();
            if(fragment instanceof ComiFragmentBase) {
                ((ComiFragmentBase) fragment).onBottomDoubleClick();
            }
        }
    };

    /**
     * On a successful handshake with a result, this updates the local VIP state and handles the
     * version update time. The time is held while the splash is up and checked at once afterwards.
     * The result's intro tips are then queued. Failures are ignored.
     */
    private void postHandshakeRequest() {
        HandshakeTask task = new HandshakeTask();
        task.setListener(new HandshakeTask.HandshakeTaskListener() {
            @Override
            public void onHandshakeTaskFinish(int code, HandshakeTask.HandshakeResult result,
                    HandshakeTask.HandshakeBody body) {
                if (code == ComiTaskBase.EVENT_CODE_SUC && result != null) {
                    UserCache.updateLocalVip(result.device);
                    // 闪屏未结束时，延后检查更新
                    if (mViewSplash != null) {
                        mVersionUpdateTime = result.version_update_time;
                    } else {
                        mVersionUpdateTime = -1;
                        UpdateTools.checkUpdateAuto(MainActivity.this, result.version_update_time);
                    }
                    handleIntroTipExec(result.events);
                }
            }
        });
        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    /**
     * Replaces any earlier tip queue and drops the pending dialog reference. It starts image
     * prefetches, with no listener, for every valid tip, then begins the display chain. A null or
     * empty list just leaves the queue cleared.
     */
    private void handleIntroTipExec(List<HandshakeTask.IntroTip> introTips) {
        mIntroTips.clear();
        mIntroTipDialog = null;
        mCurrentIntro = 0;
        if(introTips == null || introTips.isEmpty()) {
            return;
        }

        mIntroTips.addAll(introTips);

        for(HandshakeTask.IntroTip tip : mIntroTips) {
            if(tip.valid()) {
                ComiFrescoLoader.getInstance().preDownloadImage(ImageUrlCalculator.makeSuitableWidthBaseImageUrl(
                    tip.tip_image, 1, true
                ), null);
            }
        }

        showNextIntroTip();
    }

    private void showNextIntroTip() {
        // Skips invalid tips and starts a prefetch for the first valid one, then stops at the
        // break. The chain goes on from a failed prefetch or from the dialog's onDismiss. Example:
        // for [invalid, A, B], index 0 is skipped and A is fetched with mCurrentIntro at 2. After
        // A is dismissed, B is fetched, and then index 3 equals the size, so the loop ends.
        for(; mCurrentIntro >= 0 && mCurrentIntro < mIntroTips.size();) {
            // The index moves on before the prefetch, so the callbacks continue from the next tip
            // and never fetch this one again.
            final HandshakeTask.IntroTip intro = mIntroTips.get(mCurrentIntro ++);
            if(!intro.valid()) {
                continue;
            }

            final String url = ImageUrlCalculator.makeSuitableWidthBaseImageUrl(
                intro.tip_image, 1, true);
            ComiFrescoLoader.getInstance().preDownloadImage(url,
                new ComiFrescoLoader.ComiFrescoLoaderListener() {
                    @Override
                    public void onPrefetchFailed(String uri) {
                        showNextIntroTip();
                    }

                    @Override
                    public void onPrefetchComplete(final String imgPath) {
                        // 在此处创建，prefetch失败的预下载就不会被创建
                        mIntroTipDialog = new TipDialog(MainActivity.this, imgPath);
                        mIntroTipDialog.setCanceledOnTouchOutside(false);
                        mIntroTipDialog.setTipDialogListener(new TipDialog.ITipDialogListener() {
                            @Override
                            public void onConfirm() {
                                ComiData.handleContentAction(MainActivity.this, intro,
                                        new StatInfo("intro_tip",
                                                "\u5f15\u5bfc\u5f39\u7a97"));
                                // tip_confirm is set before the dialog is dismissed. That way
                                // onDismiss reports this tip's key as confirmed rather than null.
                                intro.tip_confirm = 1;
                                if(mIntroTipDialog != null) {
                                    mIntroTipDialog.dismiss();
                                    mIntroTipDialog = null;
                                }
                            }

                            @Override
                            public void onClose() {
                                if(mIntroTipDialog != null) {
                                    mIntroTipDialog.dismiss();
                                    mIntroTipDialog = null;
                                }
                            }

                            @Override
                            public void onDismiss() {
                                // Reports the tip key only if the tip was confirmed, otherwise
                                // null. It then clears the dialog reference and moves on to the
                                // next tip.
                                ComiLog.logDebug(TAG, "handleIntroTipExec onDismiss : click tip key = " + (intro.tip_confirm == 1 ? intro.tip_key : null));
                                ComiStat.reportIntroTip(intro.tip_confirm == 1 ? intro.tip_key : null);
                                mIntroTipDialog = null;
                                showNextIntroTip();
                            }
                        });
                        // The show time is stored when the dialog is created, even if showing it
                        // is held back. It reaches preferences with the JSON saved just before the
                        // dialog is shown.
                        intro.tip_last_show_time = System.currentTimeMillis();

                        // The dialog shows at once only when neither the splash nor the label
                        // guide is up. Otherwise setCurrentView or the label guide's dismiss
                        // listener shows it later.
                        if(mViewSplash == null && mLabelGuideDialog == null) {
                            PreferenceTool.saveString("intro_events", ComiParser.toJson(mIntroTips));
                            mIntroTipDialog.show();
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, DataSource<CloseableReference<CloseableImage>> loadedImage) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri) {

                    }
                });
            break;
        }
    }

    /**
     * Gets scroll signals from the tab fragments. It drives the arc of the title background and
     * shows the one-time back-to-top tip.
     */
    private class LinkageScrollListenerImpl extends AbstractLinkageScrollListener {
        @Override
        public void onInnerListFastScrollToTop() {
            if(!mNeedShowDoubleClickTip) {
                return;
            }

            int leftMargin = 0;
            boolean alignLeft = true;
            // The tip's left margin points at a tab, taking each tab as a quarter of the bottom
            // bar. Example with a 1080 px bar and 4 dp equal to 12 px: on home with a 200 px
            // minimum width, (270 − 200) / 2 + 12 = 47. On social with a 300 px width, 270 + 135 −
            // 150 + 12 = 267, aligned right. Other tabs use 0.
            if(mFragmentAdapter.getCurrentFragmentIdx() == IDX_HOME_PAGE) {
                int popContentWidth = MainActivity.this.getResources().getDimensionPixelSize(R.dimen.popwin_notice_back_top_width_min);
                int tabCenterOffset = (mBottomBar.getMeasuredWidth() / 4 - popContentWidth) / 2;
                leftMargin = tabCenterOffset + ConvertTool.convertDP2PX(4);
            }else if(mFragmentAdapter.getCurrentFragmentIdx() == IDX_SOCIAL) {
                int popContentWidth = MainActivity.this.getResources().getDimensionPixelSize(R.dimen.popwin_notice_back_top_width);
                int tabWidth = mBottomBar.getMeasuredWidth() / 4;
                leftMargin = tabWidth + tabWidth / 2 - popContentWidth / 2 + ConvertTool.convertDP2PX(4);
                alignLeft = false;
            }

            // A tip wider than a quarter tab can make the home margin negative. It is clamped to
            // 0.
            if(leftMargin < 0) {
                leftMargin = 0;
            }

            if(mDoubleClickTipPopWin == null) {
                // The popup clears this field when it is dismissed. The next call then creates a
                // fresh popup with the alignment of the tab that is current at that time.
                mDoubleClickTipPopWin = new TopNarrowPopupWindow(MainActivity.this, alignLeft);

                mDoubleClickTipPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        mDoubleClickTipPopWin = null;
                    }
                });
            }

            if(!mDoubleClickTipPopWin.isShowing()) {
                // The tip drops below the bottom bar with a vertical offset equal to the title
                // shadow height. It is shown once, and the flag is saved so it does not appear
                // again.
                mDoubleClickTipPopWin.showAsDropDown(mBottomBar, leftMargin, MainActivity.this.getResources().getDimensionPixelSize(R.dimen.title_shadow_height));
                mNeedShowDoubleClickTip = false;
                PreferenceTool.saveBoolean("need_show_back_guide_v2", false);
            }
        }

        @Override
        public void onInnerListScroll(int innerScrollPos) {
            if(mImgBackground != null) {
                // Fragment内部滚动，波浪变化
                mImgBackground.updateInnerArcPlus(innerScrollPos);
            }
        }

        @Override
        public int getBackgroundArcPlus() {
            // Returns the background's current arc value, or the base class default before the
            // background is bound.
            if(mImgBackground != null) {
                return mImgBackground.getInnerArcPlus();
            }else {
                return super.getBackgroundArcPlus();
            }
        }
    }

    /**
     * Switches tabs in a single fragment transaction. The old fragment is detached only when the
     * index changes. A fragment not yet in the manager replaces the container's content under its
     * tag; one that already exists is attached again. Non-home tabs hide the background arc, and
     * the home case shows it again after the commit.
     */
    private void changeFragment(final int pageType) {
        switch (pageType) {
            case IDX_SOCIAL:
            case IDX_BOOK_CASE:
            case IDX_MINE: {
                mImgBackground.setArcVisible(false);
            } break;
        }

        final String fragmentTagName = "com.fentera.comi.MaiActivity." + pageType;
        // The old index is read before changeCurrentItem updates it. It is used for the detach
        // check, the slide side and the home-leave report.
        final int oldIdx = mFragmentAdapter.getCurrentFragmentIdx();

        if(mDoubleClickTipPopWin != null) {
            mDoubleClickTipPopWin.dismiss();
        }

        final FragmentTransaction ft = mFragmentManager.beginTransaction();
        if(mFragmentAdapter.getCurrentFragment() != null && pageType != oldIdx) {
            ft.detach(mFragmentAdapter.getCurrentFragment());
        }
        mFragmentAdapter.changeCurrentItem(pageType);
        MainFragmentBase fragment = (MainFragmentBase) mFragmentManager.findFragmentByTag(fragmentTagName);
        if(fragment == null) {
            fragment = (MainFragmentBase) mFragmentAdapter.getItem(pageType);
            ft.replace(R.id.fl_frame_container, fragment, fragmentTagName);
        }else {
            ft.attach(fragment);
        }

        fragment.setIsCurrentSelectedFragment(true);
        // The side is 1 when moving to a higher index and 2 otherwise. Example: home (0) to mine
        // (3) gives 1, and mine to social (1) gives 2. The first switch starts from −1, so it
        // gives 1.
        if(oldIdx < pageType) {
            fragment.setSideFrom(1);
        }else {
            fragment.setSideFrom(2);
        }
        // commit throws IllegalStateException after the state has been saved. That exception is
        // printed, and the open report and stats below still run.
        try {
            ft.commit();
        }catch (IllegalStateException e) {
            e.printStackTrace();
        }
        fragment.reportInnerPageOpen();
        String type = null;
        switch (pageType) {
            case IDX_HOME_PAGE: {
                type = "homepage";
                mImgBackground.setArcVisible(true);
            } break;
            case IDX_SOCIAL: {
                type = "social";
            } break;
            case IDX_BOOK_CASE: {
                type = "bookcase";
            } break;
            case IDX_MINE: {
                type = "mine";
            } break;
        }
        ComiStat.reportMainPageOpen(type);

        // from HomeFragment to Other Fragment
        if(oldIdx == IDX_HOME_PAGE && oldIdx != pageType) {
            if(mFragmentAdapter != null && mFragmentAdapter.getHomeFragment() != null) {
                mFragmentAdapter.getHomeFragment().reportNewRecPageLeave();
            }
        }
    }

    /**
     * 管理主页各Tab的Fragment.
     */
    private class MainFragmentAdapter {
        private int mCurrentIdx = -1;

        private final ComiFragmentBase[] mFragmentArrays = ChannelConfig.getRootFragments(MainActivity.this, mLinkageScrollLis, isFirstLaunch);
        private final ComiFragmentCacher mCacher = new ComiFragmentCacher(mFragmentArrays.length);

        public MainFragmentAdapter() {}

        /**
         * Returns the cached fragment for the position. If there is none, it takes the fragment
         * from the root array and caches it, so repeated calls give the same instance. An
         * out-of-range position throws ArrayIndexOutOfBoundsException.
         */
        public Fragment getItem(int pos) {
            ComiFragmentBase fragment = mCacher.getFragment(pos);
            if(fragment == null){
                fragment = mFragmentArrays[pos];
                mCacher.addFragment(pos, fragment);
            }

            if(fragment == null) {
                ComiLog.logError(TAG, "func getItem : fragment is null");
            }

            return fragment;
        }

        public List<ComiFragmentBase> getAllCachedFragment(){
            return mCacher.getAllFragment();
        }

        public Fragment getCurrentFragment() {
            return mCacher.getFragment(mCurrentIdx);
        }

        public HomeFragment getHomeFragment() {
            final Fragment fragment = mCacher.getFragment(IDX_HOME_PAGE);
            if(fragment instanceof HomeFragment) {
                return (HomeFragment) fragment;
            }

            return null;
        }

        public DailyFragment getFindingsFragment() {
            final Fragment fragment = mCacher.getFragment(IDX_SOCIAL);
            if(fragment instanceof DailyFragment) {
                return (DailyFragment) fragment;
            }

            return null;
        }

        public MineFragment getMineFragment() {
            final Fragment fragment = mCacher.getFragment(IDX_MINE);
            if(fragment instanceof MineFragment) {
                return (MineFragment) fragment;
            }

            return null;
        }

        /**
         * Calling with the current index does nothing. Otherwise the cacher is told the old index
         * is no longer in use, passing 2, unless there was no old index.
         */
        public void changeCurrentItem(int newIdx) {
            if(mCurrentIdx == newIdx) {
                return;
            }

            if(mCurrentIdx != -1) {
                mCacher.unuseFragment(mCurrentIdx, 2);
            }
            mCurrentIdx = newIdx;
        }

        public int getCurrentFragmentIdx() {
            return mCurrentIdx;
        }
    }

    /**
     * Loads the saved usage record, or starts a new one if nothing is stored or parsing yields
     * null. If seven or more days have passed since the week's first use, a new week starts at now
     * with a count of 0. The count is then increased and saved. Example: a launch six days after
     * the week began adds 1; one seven days after resets the week and leaves the count at 1.
     */
    private void loadUseDataWhenStart() {
        final String useDataJson = PreferenceTool.loadString("app_use_data_json");
        if(!TextTool.isEmpty(useDataJson)) {
            mUseData = ComiParser.fromJson(useDataJson, UseDataForScore.class);
        }

        if(mUseData == null) {
            mUseData = new UseDataForScore();
        }

        final long currentTimeMS = System.currentTimeMillis();
        long diffDays = TimeTool.daysBetweenTime(mUseData.mCurWeekFirstUseTime, currentTimeMS);
        if(diffDays >= 7) {
            mUseData.mCurWeekFirstUseTime = currentTimeMS;
            mUseData.mCurWeekUseCount = 0;
        }

        mUseData.mCurWeekUseCount++;
        PreferenceTool.saveString("app_use_data_json", ComiParser.toJson(mUseData));
    }

    private void handleScoreTipExec() {
        // The rating dialog shows only when scoring is supported, there were at least three
        // launches this week and no intro tip is pending. The user must also never have chosen, or
        // must have chosen cancel on an older version code. Example: cancel on version 40 allows
        // the dialog again on 41; good or bad rules it out for good.
        if(AppInfo.SUPPORT_INTRO_SCORE
                && mUseData != null && mUseData.mCurWeekUseCount >= 3
                && (TextTool.isEmpty(mUseData.mClikcType)
                        || ((mUseData.mClikcType.equals(UseDataForScore.CLICK_TYPE_CANCEL)
                                && AppInfo.getVersionCode() > mUseData.mClickVersionCode)))
                && mIntroTipDialog == null) {

            // The dialog cannot be cancelled or dismissed by an outside touch, so the user must
            // press one of its three buttons.
            MarketDialog dialog = new MarketDialog(this);

            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            dialog.setListener(new MarketDialog.VerticalThreeBtnDialogListener() {
                @Override
                public void onFirstBtnClick() {
                    onScoreDialogScore(getResources().getString(R.string.score_dialog_btn_good),
                            UseDataForScore.CLICK_TYPE_GOOD);
                }

                @Override
                public void onSecondBtnClick() {
                    onScoreDialogScore(getResources().getString(R.string.score_dialog_btn_bad),
                            UseDataForScore.CLICK_TYPE_BAD);
                }

                @Override
                public void onThirdBtnClikc() {
                    onScoreDialogScore(getResources().getString(R.string.ignore),
                            UseDataForScore.CLICK_TYPE_CANCEL);
                }
            });
            dialog.show();
        }
    }

    /**
     * The usage record for the rating dialog, saved as JSON under app_use_data_json. Its field
     * names form the keys of that JSON.
     */
    private static class UseDataForScore implements IUnProguardComi {
        public static final String CLICK_TYPE_GOOD = "good";
        public static final String CLICK_TYPE_BAD = "bad";
        public static final String CLICK_TYPE_CANCEL = "cancel";

        public long mCurWeekFirstUseTime = 0;
        public int mCurWeekUseCount = 0;

        /**
         * 评分弹窗中点击的按钮类型
         */
        public String mClikcType;

        /**
         * The version code at the time of the last click. handleScoreTipExec compares it so that a
         * cancelled prompt can return after an upgrade.
         */
        public int mClickVersionCode;
    }

    /**
     * Good opens the app market, bad opens the feedback screen and cancel does nothing extra.
     * Every choice is reported with this week's launch count and saved with the current version
     * code.
     */
    private void onScoreDialogScore(String scoreLabel, String type) {

        if(mUseData == null) {
            return;
        }
        switch (type) {
            case UseDataForScore.CLICK_TYPE_GOOD: {
                ThirdPartTool.startMarketApp(MainActivity.this);
            } break;
            case UseDataForScore.CLICK_TYPE_BAD :{
                startActivity(new ComiIntent.Builder(this, FeedbackActivity.class).build());
            } break;
            case UseDataForScore.CLICK_TYPE_CANCEL: {

            } break;
        }


        ComiStat.reportScoreDialogClick(scoreLabel, mUseData.mCurWeekUseCount);

        mUseData.mClikcType = type;
        mUseData.mClickVersionCode = AppInfo.getVersionCode();
        PreferenceTool.saveString("app_use_data_json", ComiParser.toJson(mUseData));
    }

}
