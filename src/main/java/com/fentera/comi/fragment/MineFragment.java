/*
 * Drives the "mine" tab: a ListView fed by MineAdapter whose first row is a MineHeaderView, plus
 * the navigation behind each row. A pull on that header, a bottom-bar double tap, each re-show and
 * a return from the check-in page all end in requestUpdateData, which asks ComiUser for account
 * info and DutyTask for the duty list. DutyTask answers through this fragment's DutyTaskListener
 * methods, which clear the loading tip and redraw. EventBus handlers redraw on account, duty and
 * VIP check-in events. The adapter lives only between onNeedShow and onNeedFree, so paths that
 * touch it check for null first.
 */
package com.fentera.comi.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.duiba.credits.CreditActivity;

import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.activity.GameCenterActivity;
import com.fentera.comi.activity.LevelDetailActivity;
import com.fentera.comi.activity.LoginActivity;
import com.fentera.comi.activity.MainActivity;
import com.fentera.comi.activity.PostMomentActivity;
import com.fentera.comi.activity.RechargeActivity;
import com.fentera.comi.activity.RegisterActivity;
import com.fentera.comi.activity.ThemeMallActivity;
import com.fentera.comi.activity.UserHomePageActivity;
import com.fentera.comi.activity.WealthDetailActivity;
import com.fentera.comi.adapter.RootPageAdapter;
import com.fentera.comi.event.DutyEvent;
import com.fentera.comi.event.EventCenter;
import com.fentera.comi.reader.stat.ReaderStat;
import com.fentera.comi.support.stat.ComiStat;
import com.fentera.comi.task.business.DutyTask;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ComiToast;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.toolbox.ThirdPartTool;
import com.fentera.comi.user.ComiUser;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.user.event.AccountEvent;
import com.fentera.comi.user.event.VipCheckinEvent;
import com.fentera.comi.user.model.ComiAccountInfo;
import com.fentera.comi.view.interfaces.IMainExecuteListener;
import com.fentera.comi.view.mine.MineAdapter;
import com.fentera.comi.view.mine.MineHeaderView;
import com.fentera.comi.view.mine.MineLoadingView;
import com.fentera.comi.web.WebIntent;
import com.fentera.comi.web.activity.ComiWebBrowserActivity;
import com.fentera.comi.widget.dialog.ComiLoadingDialog;
import com.fentera.comi.widget.dialog.HorizontalConfirmDialog;
import com.fentera.skin.manager.listener.ILoaderListener;
import com.fentera.skin.manager.loader.SkinManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements DutyTask.DutyTaskListener so requestUpdateData can pass this fragment as the callback
 * for duty-list queries.
 */
public class MineFragment extends MainFragmentBase implements DutyTask.DutyTaskListener {
    private final static String TAG = "MineFragment";

    // 签到跳转详情页
    private final static int REQUEST_CODE_CHECKIN = 1010;

    /**
     * onActivityResult accepts this code and takes no action on it.
     */
    public static final int REQUEST_CODE_RECHARGE = 1011;

    @BindView(R.id.listview_mine)
    ListView mListView;

    /**
     * Coin image that the VIP check-in animation flies; it is made visible when the animation
     * starts and hidden again when it ends.
     */
    @BindView(R.id.mine_animator_coin)
    ImageView mAnimatorCoin;

    // VIP签到动画播放完毕的标志
    private boolean mVipCheckinAnimatorEnd;
    /**
     * Holds the UI work for a VIP check-in result. Whichever comes second, the animation end or
     * the VipCheckinEvent, runs it and clears it, so the result is never shown while the coin is
     * still flying.
     */
    private Runnable mVipCheckinResult;

    /**
     * Null between onNeedFree and the next onNeedShow; every handler below checks it before use.
     */
    private MineAdapter mAdapter;

    /**
     * Y of the previous ACTION_MOVE, or 0 when no gesture is tracked. ACTION_DOWN leaves it at 0,
     * so the first move of a gesture only records a position and stretches nothing.
     */
    private float mTouchPosY = 0f;
    /**
     * True while the header reports it is being stretched. The touch listener returns it, so only
     * those moves are kept from the ListView's own scrolling.
     */
    private boolean mScaleMode = false;

    /**
     * Pixel height the header must be stretched beyond for a release to start a refresh; read from
     * a dimension resource in createView and 0 until then.
     */
    int mPullRefreshReleaseHeight = 0;

    // 转换成夜间模式提示
    private ComiLoadingDialog mLoadingDlg;

    /**
     * Receives page-switch requests after PostMomentActivity returns; set only through newInstance
     * and may be null.
     */
    private IMainExecuteListener mMainExecuteLis = null;

    /**
     * Attaches the page-switch listener used in onActivityResult.
     */
    public static MineFragment newInstance(IMainExecuteListener listener) {
        MineFragment fragment = new MineFragment();
        fragment.mMainExecuteLis = listener;
        return fragment;
    }

    /**
     * Turns a downward drag on the header into pull-to-refresh. The header is stretched by the
     * distance moved since the previous event, and its appended height chooses which tip is shown.
     */
    private final View.OnTouchListener mLvTouchListenenr = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event != null) {
                int diff = -1;
                int pos = -1;
                MineLoadingView loadingView = null;
                MineHeaderView headerView = null;
                View child = null;
                if (mListView != null) {
                    child = mListView.getChildAt(0);

                    // Only the header row takes part. When another row is first, pos and diff stay
                    // -1 and the move branch does nothing.
                    if (child instanceof MineHeaderView) {
                        headerView = (MineHeaderView)child;
                        diff = child.getTop();
                        pos = mListView.getFirstVisiblePosition();

                        loadingView = headerView.getLoadingView();
                    }
                }

                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        break;

                    case MotionEvent.ACTION_MOVE: {
                        // Stretching applies only when the list is at its very top (first
                        // position, top edge at 0) and a previous move was recorded. pos and diff
                        // are set only for a header child, so headerView is non-null here.
                        if (pos == 0 && diff == 0 && mTouchPosY > 0) {
                            float moveGap = event.getY() - mTouchPosY;
                            // moveGap is the change since the last event, not since ACTION_DOWN,
                            // because mTouchPosY is updated on every move below.
                            mScaleMode = headerView.updateViewSize((int)moveGap);

                            int appendHeight = headerView.getAppendedHeight();
                            ComiLog.logDebug(TAG, "gap: " + moveGap + ", appendhgith:" + appendHeight + ", scalemode:" + mScaleMode);
                            // While a refresh is running the tip is left alone, so dragging cannot
                            // replace the loading state.
                            if (mScaleMode && mAdapter.getLoadMode() != MineAdapter.LOAD_MODE_ING) {
                                // Example with a 100 px threshold: 60 px appended shows the pull
                                // tip at percent 0.3, and 150 px shows the release tip at 0.75.
                                // The percent reaches 1.0 at twice the threshold.
                                if (appendHeight <= mPullRefreshReleaseHeight) {
                                    mAdapter.showLoadingView(MineAdapter.LOAD_MODE_PULL_TIP);

                                    if (loadingView != null) {
                                        loadingView.updatePullPercent((float)appendHeight/(mPullRefreshReleaseHeight * 2));
                                    }
                                } else {
                                    mAdapter.showLoadingView(MineAdapter.LOAD_MODE_REFRESH_TIP);

                                    if (loadingView != null) {
                                        loadingView.updatePullPercent((float)appendHeight/(mPullRefreshReleaseHeight * 2));
                                    }
                                }
                            }
                        }
                        // Recorded on every move, even when the list is not at its top, so
                        // stretching starts from the next event once the top is reached.
                        mTouchPosY = event.getY();
                    };
                    break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        if (headerView != null) {
                            // Releasing beyond the threshold starts exactly one refresh; a cancelled
                            // gesture starts none. A release at or below the threshold drops the tip
                            // back to mode 0, and a release during a refresh leaves mode 3 in place.
                            if (event.getAction() == MotionEvent.ACTION_UP
                                && headerView.getAppendedHeight() > mPullRefreshReleaseHeight
                                && mAdapter.getLoadMode() != MineAdapter.LOAD_MODE_ING) {
                                mAdapter.showLoadingView(MineAdapter.LOAD_MODE_ING);
                                if (loadingView != null) {
                                    loadingView.updateToLoading();
                                }
                                requestUpdateData();
                            } else if (mAdapter.getLoadMode() != MineAdapter.LOAD_MODE_ING) {
                                mAdapter.showLoadingView(MineAdapter.LOAD_MODE_NO);
                            }
                        }

                        // Reset on both release and cancel, so the next gesture starts with no
                        // previous position and the listener stops consuming events.
                        mTouchPosY = 0;
                        mScaleMode = false;

                        // Runs after the refresh decision above, which has to read
                        // getAppendedHeight before the header is shrunk back.
                        if (headerView != null) {
                            headerView.restoreSize();
                        }
                    };
                    break;
                }
            }
            // Up and cancel always return false here because mScaleMode was just reset; moves
            // return true only while the header is stretching.
            return mScaleMode;
        }
    };

    private static final int REQUEST_CODE_LOGIN = 1008;

    private static final int REQUEST_CODE_POST_MOMENT = 1009;

    private static final int REQUEST_CODE_APPSCORE = 1012;
    /**
     * Wall-clock time at which the app market was opened for the rating duty, 0 when no launch is
     * pending; set only when startMarketApp reports success.
     */
    private long mStartAppScoreTime = 0;

    @Override
    public void onResume() {
        ComiLog.logDebug(TAG, "onResume");
        super.onResume();

        updateMsgUnReadUi();

        // Android delivers activity results before onResume, so the return from the market still
        // sees the start time; clearing it here keeps a later return from reusing it.
        mStartAppScoreTime = 0;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with onDestroy; registration is also repeated in onNeedShow and undone in
        // onNeedFree.
        EventCenter.register(this);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        ButterKnife.bind(this, view);

        // Read before the touch listener is attached, so the listener compares against the real
        // threshold.
        mPullRefreshReleaseHeight = getComiActivity().getResources().getDimensionPixelSize(R.dimen.mine_pull_refresh_tip_release_height);

        mAdapter = new MineAdapter(getComiActivity());
        mAdapter.setListener(mAdapterListener);
        mListView.setAdapter(mAdapter);
        mListView.setOnTouchListener(mLvTouchListenenr);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventCenter.unregister(this);
    }

    @Override
    protected void onNeedShow(int type) {
        super.onNeedShow(type);

        // Undoes onNeedFree: events are registered again and, if the adapter was dropped, it is
        // rebuilt and reattached.
        EventCenter.register(this);

        if (mAdapter == null) {
            mAdapter = new MineAdapter(getComiActivity());
            mAdapter.setListener(mAdapterListener);
            mListView.setAdapter(mAdapter);
        }

        // Every show refreshes account and duty data, not only the first one.
        if (mAdapter != null) {
            requestUpdateData();

            mAdapter.notifyDataSetChanged();
        }

        updateMsgUnReadUi();
    }

    @Override
    protected void onNeedFree(int type) {
        super.onNeedFree(type);

        // Detaching the adapter and clearing its listener lets both be dropped while the tab is
        // freed; onNeedShow rebuilds them.
        if (mListView != null) {
            mListView.setAdapter(null);
        }

        if (mAdapter != null) {
            mAdapter.setListener(null);

            mAdapter = null;
        }

        EventCenter.unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_POST_MOMENT:
                switch (resultCode) {
                    // Result code 1100 switches to the home page's recommended-comic tab and 1101
                    // to the social community tab; any other code does nothing.
                    case 1100: {
                        if (mMainExecuteLis != null) {
                            mMainExecuteLis.executeChangePage(MainActivity.IDX_HOME_PAGE, RootPageAdapter.PAGE_REC_COMIC);
                        }
                        break;
                    }
                    case 1101: {
                        if (mMainExecuteLis != null) {
                            mMainExecuteLis.executeChangePage(MainActivity.IDX_SOCIAL, RootPageAdapter.PAGE_POST_COMMUNITY);
                        }
                        break;
                    }
                }
                break;
            case REQUEST_CODE_LOGIN:
                // After a login that returned result code 100 with a third-party account and no
                // bound phone, only the right-hand button is offered, and it opens
                // RegisterActivity with page parameter 3.
                if (resultCode == 100 && UserCache.isThirdPartAccount() && !UserCache.isBindPhone()) {
                    final HorizontalConfirmDialog dialog = new HorizontalConfirmDialog(getComiActivity());
                    dialog.setTitle(R.string.tip);
                    dialog.setContent(R.string.bind_intro);
                    dialog.setRightBtnTitle(R.string.bind_i_want);
                    dialog.hideLeftBtn();

                    dialog.setListener(new HorizontalConfirmDialog.HorizontalConfirmDialogListener() {
                        @Override
                        public void onLeftBtnClick() {
                        }

                        @Override
                        public void onRightBtnClick() {
                            Intent intent = new ComiIntent.Builder(getComiActivity(), RegisterActivity.class)
                                    .putRegisterPageParams(3)
                                    .build();
                            startActivity(intent);

                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                break;
            case REQUEST_CODE_RECHARGE:
                break;
            case REQUEST_CODE_CHECKIN:
                // 跳转签到详情页返回重新刷新数据
                loadingDutyListQuery();
                break;
            // Reports the "appstore_score" duty only when a market launch was recorded and at
            // least 10000 ms passed before the return. A return 12 s after launch reports, one at
            // 8 s does not, and a missing or already "finished" item is skipped.
            case REQUEST_CODE_APPSCORE: {
                // App评分, 10S内不能检查评分是否成功
                if (mStartAppScoreTime > 0 && System.currentTimeMillis() - mStartAppScoreTime >= 10000) {
                    DutyTask.MineDutyResult.DutyItem item = DutyTask.getDutyItemByType("appstore_score");
                    if (item != null && !TextTool.isSame(item.status, "finished")) {
                        ComiAccountInfo accountInfo = UserCache.getCurrentAccount();
                        String ccpwd = accountInfo != null ? accountInfo.mCCPWD : null;
                        // Only a successful report matters: it re-queries account and duty data,
                        // and the other callbacks are left empty.
                        DutyTask.reportDutyData(item.duty_id, item.duty_type, ccpwd, new DutyTask.DutyTaskListener() {
                            @Override
                            public void onGetDutySucess(DutyTask.MineDutyResult mineDutyResult) {
                                requestUpdateData();
                            }
                            @Override
                            public void onGetDutyError() {
                            }
                            @Override
                            public void onDutyReportFail(long duty_id, String msg) {
                            }
                            @Override
                            public void onGetWealthDetailFail() {
                            }
                            @Override
                            public void onGetWealthDetailSucess(DutyTask.MineWealthDetailResult mWealthDetailResult) {
                            }
                        });
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onBottomDoubleClick() {
        // The refresh starts only if the header is already the first child at the time of the tap;
        // the smooth scroll has not moved the list yet, so from further down only the scroll
        // happens.
        if (mAdapter != null && mListView != null) {
            mListView.smoothScrollToPosition(0);
            View child = mListView.getChildAt(0);
            if (child instanceof MineHeaderView) {
                MineLoadingView loadingView = ((MineHeaderView)child).getLoadingView();

                mAdapter.showLoadingView(MineAdapter.LOAD_MODE_ING);
                if (loadingView != null) {
                    loadingView.updateToLoading();
                }
                requestUpdateData();
            }
        }
    }

    /**
     * Click handlers for MineAdapter rows. Gated actions call processNeedLoginClick, which opens
     * login and stops the action when no account is cached.
     */
    private final MineAdapter.MineAdapterListener mAdapterListener = new MineAdapter.MineAdapterListener() {
        @Override
        public void onMallClick() {
            if (processNeedLoginClick(null)) {
                return;
            }
            ComiStat.reportNormalClick("\u70b9\u51fb\u5546\u57ce");
            // A false result from openMall (no token or no URL) is ignored, so the click then
            // shows nothing.
            openMall(getComiActivity());
        }

        @Override
        public void onAvatarClick() {
            // A logged-in user goes to their own home page, which needs the cached CCID to be
            // numeric for Long.parseLong. Otherwise login starts for a result, so
            // REQUEST_CODE_LOGIN can offer phone binding.
            if (UserCache.getCurrentAccount() != null) {
                Intent intent = new ComiIntent.Builder(getContext(), UserHomePageActivity.class)
                        .putUserPageParams(Long.parseLong(UserCache.getCurrentCCID()), null, 0)
                        .build();
                startActivity(intent);
            } else {
                Intent intent = new ComiIntent.Builder(getContext(), LoginActivity.class)
                        .putLoginPageParam()
                        .putStatInfo("mine", "\u6211\u7684\u4e3b\u9875")
                        .build();
                startActivityForResult(intent, REQUEST_CODE_LOGIN);
            }
        }

        @Override
        public void onMyPostsClick() {
            // Unlike the avatar path, the login here is started without a request code, so no
            // phone-binding prompt follows it.
            if (UserCache.getCurrentAccount() != null) {
                Intent intent = new ComiIntent.Builder(getComiActivity(), PostMomentActivity.class)
                        .build();
                startActivityForResult(intent, REQUEST_CODE_POST_MOMENT);
            } else {
                Intent intent = new ComiIntent.Builder(getComiActivity(), LoginActivity.class)
                        .putLoginPageParam()
                        .putStatInfo("msg_center", "\u6d88\u606f\u4e2d\u5fc3")
                        .build();
                startActivity(intent);
            }
        }

        @Override
        public void openRecharge() {
            // Recharge is opened with no login check.
            Intent intent = new ComiIntent.Builder(getContext(), RechargeActivity.class)
                    .putStatInfo("mine", null)
                    .build();
            startActivityForResult(intent, REQUEST_CODE_RECHARGE);
        }

        @Override
        public void onLevelDetailClick() {
            if (processNeedLoginClick(null)) {
                return;
            }
            Intent intent = new ComiIntent.Builder(getComiActivity(), LevelDetailActivity.class)
                    .build();
            startActivity(intent);
        }

        @Override
        public void onHistoryDetailClick() {
            if (processNeedLoginClick(null)) {
                return;
            }
            Intent intent = new ComiIntent.Builder(getComiActivity(), WealthDetailActivity.class)
                    .build();
            startActivity(intent);
        }

        @Override
        public void onItemClick(DutyTask.MineDutyResult.DutyItem item) {
            if (item == null) {
                return;
            }

            // Built up front but launched only by the "checkin" branch and the fallback branch;
            // the "appstore_score" and "game_center" branches ignore it.
            Intent intent = new WebIntent.Builder(getComiActivity(), ComiWebBrowserActivity.class)
                    .putBrowserParams(item.detail_url, getText(R.string.app_name))
                    .putStatInfo("mine", "\u6211\u7684\u4e3b\u9875")
                    .build();

            if (TextTool.isSame(item.duty_type, "checkin")) {
                // 跳转签到详情页签到
                startActivityForResult(intent, REQUEST_CODE_CHECKIN);
            } else if (TextTool.isSame(item.duty_type, "appstore_score")){
                // App评分打开应用市场
                if (!processNeedLoginClick(null)) {
                    // The start time is stored only when the market app actually started, so a
                    // failed launch can never qualify for the rating report.
                    if (ThirdPartTool.startMarketApp(MineFragment.this, REQUEST_CODE_APPSCORE)) {
                        mStartAppScoreTime = System.currentTimeMillis();
                    }
                }
            } else if (TextTool.isSame(item.duty_type, "game_center")) {
                // Started from the context rather than the fragment, so no result comes back here.
                getContext().startActivity(new ComiIntent.Builder(getContext(), GameCenterActivity.class)
                        .putPageTitle(item.title)
                        .build());
            } else {
                startActivity(intent);
            }
        }

        @Override
        public void onNightModeClick() {
            // Reuses a dialog that is still open. The dismiss listener clears the field, so the
            // next click builds a fresh dialog.
            if (mLoadingDlg == null) {
                mLoadingDlg = new ComiLoadingDialog(getContext());
                mLoadingDlg.setProHintStrRes(R.string.night_mode_changeing_tip);
                mLoadingDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mLoadingDlg = null;
                    }
                });
            }
            mLoadingDlg.show();

            // Both callbacks dismiss and clear the dialog. Success also redraws the list in the
            // new skin and reports which mode is now active.
            SkinManager.getInstance().switchNightMode(new ILoaderListener() {
                @Override
                public void onSuccess() {
                    if (mLoadingDlg != null) {
                        mLoadingDlg.dismiss();
                        mLoadingDlg = null;
                    }

                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }

                    if (SkinManager.getInstance().isNightMode()) {
                        ReaderStat.reportNightModeChange("night", "mine");
                    } else {
                        ReaderStat.reportNightModeChange("day", "mine");
                    }
                }

                @Override
                public void onFailed() {
                    if (mLoadingDlg != null) {
                        mLoadingDlg.dismiss();
                        mLoadingDlg = null;
                    }
                    ComiToast.showToast(R.string.night_mode_fail);

                    ReaderStat.reportNightModeChange("fail", "mine");
                }
            });
        }

        @Override
        public void onThemeClick() {
            if (processNeedLoginClick(null)) {
                return;
            }

            getContext().startActivity(new ComiIntent.Builder(getContext(), ThemeMallActivity.class)
                    .build());
        }

        @Override
        public void onVipCheckinClick() {
            // The check-in request starts at once, independent of the animation. The
            // VipCheckinEvent handler below accepts only the same type 6.
            ComiUser.vipCheckin(6);

            final TextView vipTxt = (TextView) mListView.findViewById(R.id.mine_tv_vip_checkin);
            final ImageView wealthIcon = (ImageView) mListView.findViewById(R.id.mine_main_iv_icon_coin);

            // Without either view no animation runs, and mVipCheckinAnimatorEnd keeps its previous
            // value.
            if (vipTxt != null && wealthIcon != null) {
                mVipCheckinAnimatorEnd = false;

                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mAnimatorCoin.getLayoutParams();
                int[] txtLocation = new int[2];
                vipTxt.getLocationOnScreen(txtLocation);
                // Centres the coin over the check-in text, using screen coordinates as margins.
                // For example, text at x 300 that is 120 wide, with a 40-wide coin, gives 300 + 60
                // - 20 = 340.
                int x = txtLocation[0] + vipTxt.getWidth() / 2 - mAnimatorCoin.getWidth() / 2;
                int y = txtLocation[1];
                params.leftMargin = x;
                params.topMargin = txtLocation[1];
                mAnimatorCoin.setLayoutParams(params);
                mAnimatorCoin.setVisibility(View.VISIBLE);

                int[] wealthLocation = new int[2];
                wealthIcon.getLocationOnScreen(wealthLocation);
                int targetX = wealthLocation[0];
                int targetY = wealthLocation[1];
                // 初始状态-Animator
                ObjectAnimator rotatte = ObjectAnimator.ofFloat(mAnimatorCoin, "rotationY", 0, 360 * 3).setDuration(1000);
                // First phase, 1000 ms: three full turns about the Y axis (1080 degrees), a 200 px
                // rise with x held still, and a fade-in over the first 500 ms.
                ObjectAnimator xAnimator = ObjectAnimator.ofFloat(mAnimatorCoin, "x", x, x).setDuration(1000);
                ObjectAnimator yAnimator = ObjectAnimator.ofFloat(mAnimatorCoin, "y", y, y - 200).setDuration(1000);
                // 开始渐现
                ObjectAnimator alpha = ObjectAnimator.ofFloat(mAnimatorCoin, "alpha", 0, 1).setDuration(500);
                // 开始向目标移动
                ObjectAnimator xAnimator2 = ObjectAnimator.ofFloat(mAnimatorCoin, "x", x, targetX).setDuration(600);
                // Second phase, 600 ms: a flight to the wealth icon's screen position, with the
                // vertical motion accelerating (factor 1.5) while x keeps the default
                // interpolator.
                ObjectAnimator yAnimator2 = ObjectAnimator.ofFloat(mAnimatorCoin, "y", y - 200, targetY).setDuration(600);
                yAnimator2.setInterpolator(new AccelerateInterpolator(1.5f));

                AnimatorSet animatorInit = new AnimatorSet();
                animatorInit.playTogether(rotatte, xAnimator, yAnimator, alpha);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(xAnimator2, yAnimator2);
                AnimatorSet set = new AnimatorSet();
                // playSequentially starts the flight only after the whole first set has ended.
                set.playSequentially(animatorInit, animatorSet);

                set.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Hides the coin, marks the animation done and runs any result that
                        // arrived during the flight; a result that arrives later is run by the
                        // event handler instead.
                        mAnimatorCoin.setVisibility(View.GONE);
                        mVipCheckinAnimatorEnd = true;
                        if (mVipCheckinResult != null) {
                            mVipCheckinResult.run();
                            mVipCheckinResult = null;
                        }
                    }
                });
                set.start();
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(AccountEvent event) {
        if (mAdapter != null && event != null) {
            // The header gets the event only when it is the first visible child, and it gets it
            // before the list is redrawn.
            if (mListView.getCount() > 0) {
                View child = mListView.getChildAt(0);
                if (child != null && child instanceof MineHeaderView) {
                    MineHeaderView mineHeader = ((MineHeaderView) child);
                    mineHeader.processAccountEvent(event);
                }
            }

            // Clears any loading tip, such as the one set when a pull is released.
            mAdapter.showLoadingView(MineAdapter.LOAD_MODE_NO);
            mAdapter.notifyDataSetChanged();
        }

        updateMsgUnReadUi();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(DutyEvent event) {
        // Redraws only when DutyTask holds a cached result; the unread count is refreshed either
        // way.
        if (mAdapter != null && event != null && DutyTask.getCurrentTaskResult() != null) {
            mAdapter.notifyDataSetChanged();
        }

        updateMsgUnReadUi();
    }


    /**
     * Reads the count from UserCache. While the adapter is freed, the list is left untouched.
     */
    private void updateMsgUnReadUi() {
        int unReadCount = UserCache.loadUnreadMsgCount();
        if (mAdapter != null) {
            mAdapter.setUnreadMsgCount(unReadCount);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Unlike a bare requestUpdateData, this shows the loading tip first; the DutyTask callbacks
     * clear it.
     */
    private void loadingDutyListQuery() {
        if (mAdapter != null) {
            mAdapter.showLoadingView(MineAdapter.LOAD_MODE_ING);

            requestUpdateData();
        }
    }

    /**
     * Issues two independent requests and returns. Only the duty list answers here, through this
     * fragment's DutyTaskListener methods, and ccpwd is null when logged out.
     */
    private void requestUpdateData() {
        // 个人信息更新
        ComiUser.queryAccountInfo();

        // 福利列表更新
        ComiAccountInfo accountInfo = UserCache.getCurrentAccount();
        String ccpwd = accountInfo != null ? accountInfo.mCCPWD : null;

        DutyTask.queryDutyList(ccpwd, this);
    }

    /**
     * Returns true, after opening login, when no account is cached, and callers then stop. A null
     * or empty category uses the default stat label, and every call here passes null.
     */
    private boolean processNeedLoginClick(String category) {
        if (UserCache.getCurrentAccount() == null) {
            String currentPage = TextTool.isEmpty(category) ? "\u6211\u7684\u4e3b\u9875" : category;
            Intent intent = new ComiIntent.Builder(getActivity(), LoginActivity.class)
                    .putLoginPageParam()
                    .putStatInfo("mine", currentPage)
                    .build();
            startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Returns an empty string when the CCID is empty or no account is cached. Otherwise it appends
     * account, channel, version and device parameters to the base URL in a fixed order, with the
     * CCID under both "uid" and "ccid".
     */
    public static String getMallUrl() {
        String mallUrl = "";
        String ccid = UserCache.getCurrentCCID();
        if (TextTool.isEmpty(ccid)) {
            return mallUrl;
        }
        ComiAccountInfo accountInfo = UserCache.getCurrentAccount();
        if (accountInfo == null) {
            return mallUrl;
        }
        mallUrl = "https://promote.mall-host.example/post/duiba_mall.php?c=index";
        mallUrl = TextTool.appendUrlPararm(mallUrl, "uid", ccid);
        mallUrl = TextTool.appendUrlPararm(mallUrl, "ccid", UserCache.getCurrentCCID());
        mallUrl = TextTool.appendUrlPararm(mallUrl, "username", accountInfo.mUserName);
        mallUrl = TextTool.appendUrlPararm(mallUrl, "os_type", "adr");
        mallUrl = TextTool.appendUrlPararm(mallUrl, "channel", AppInfo.getChannelID());
        mallUrl = TextTool.appendUrlPararm(mallUrl, "version_code", String.valueOf(AppInfo.getVersionCode()));
        mallUrl = TextTool.appendUrlPararm(mallUrl, "cctoken", accountInfo.mCCToken);
        mallUrl = TextTool.appendUrlPararm(mallUrl, "usertype", accountInfo.mAccountType);
        mallUrl = TextTool.appendUrlPararm(mallUrl, "deviceid", AppInfo.getDeviceID());
        return mallUrl;
    }

    /**
     * Returns false without starting anything when the CCID, the account, its token or the built
     * URL is empty. Otherwise it starts CreditActivity with the nav and title colours passed as
     * strings.
     */
    public static boolean openMall(Context context) {
        String ccid = UserCache.getCurrentCCID();
        if (TextTool.isEmpty(ccid)) {
            return false;
        }
        ComiAccountInfo accountInfo = UserCache.getCurrentAccount();
        if (accountInfo == null || TextTool.isEmpty(accountInfo.mCCToken)) {
            return false;
        }
        String urlStr = getMallUrl();
        if (TextTool.isEmpty(urlStr)) {
            return false;
        }
        Intent intent = new Intent();
        intent.setClass(context, CreditActivity.class);
        intent.putExtra("navColor", ConvertTool.covertColorToStringColor(context.getResources().getColor(R.color.common_background_no1)));
        intent.putExtra("titleColor", ConvertTool.covertColorToStringColor(context.getResources().getColor(R.color.common_color_pink)));

        intent.putExtra("url", urlStr);
        context.startActivity(intent);
        // The static listener is replaced on every successful open. Its login callback reloads the
        // page with a URL rebuilt from the current account.
        CreditActivity.creditsListener = new CreditActivity.CreditsListener() {
            @Override
            public void onLoginClick(WebView webView, String currentUrl) {
                webView.loadUrl(getMallUrl());
            }

            @Override
            public void onShareClick(WebView webView, String shareUrl, String shareThumbnail, String shareTitle, String shareSubtitle) {

            }
        };
        return true;
    }

    /**
     * Answers the duty query from requestUpdateData by clearing the loading tip and redrawing; the
     * passed result is not read here.
     */
    @Override
    public void onGetDutySucess(DutyTask.MineDutyResult mineDutyResult) {
        if (mAdapter != null) {
            mAdapter.showLoadingView(MineAdapter.LOAD_MODE_NO);

            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * An error clears the loading tip the same way, so a failed refresh never leaves the spinner
     * showing.
     */
    @Override
    public void onGetDutyError() {
        ComiLog.logDebug(TAG, "onGetDutyError");

        if (mAdapter != null) {
            mAdapter.showLoadingView(MineAdapter.LOAD_MODE_NO);

            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The wealth-detail callbacks are not used by this fragment.
     */
    @Override
    public void onGetWealthDetailFail() {
        ;
    }

    @Override
    public void onGetWealthDetailSucess(DutyTask.MineWealthDetailResult mWealthDetailResult) {
        ;
    }

    /**
     * A failed report only redraws; the loading tip is left as it is.
     */
    @Override
    public void onDutyReportFail(long duty_id, String msg) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(final VipCheckinEvent event) {
        // Only type 6 is handled, matching the vipCheckin(6) call in onVipCheckinClick.
        if (event != null && event.mType == 6) {
            if (event.mSuccess) {
                final TextView wealth = (TextView) mListView.findViewById(R.id.mine_txt_wealth);
                final TextView vipTxt = (TextView) mListView.findViewById(R.id.mine_tv_vip_checkin);

                if (wealth != null && vipTxt != null) {
                    // Deferred, so the wealth text, the hidden button, the toast, the AccountEvent
                    // with mAccountEvent 6 and the stat report all happen after the coin lands.
                    mVipCheckinResult = new Runnable() {
                        @Override
                        public void run() {
                            wealth.setText(UserCache.getCurrentValidKubi());

                            vipTxt.setVisibility(View.GONE);
                            vipTxt.setOnClickListener(null);

                            ComiToast.showToast(getString(R.string.vip_checkined_toast, event.mRewardKubi));

                            AccountEvent accountEvent = new AccountEvent();
                            accountEvent.mAccountEvent = 6;
                            // While this fragment is registered, the event also reaches its own
                            // AccountEvent handler, which passes it to the header and redraws.
                            EventCenter.post(accountEvent);

                            // 埋点
                            ComiStat.reportVipWelfareClick("my_homepage");
                        }
                    };
                }
            } else {
                mVipCheckinResult = new Runnable() {
                    @Override
                    public void run() {
                        ComiToast.showToast(R.string.vip_checkin_error);
                    }
                };
            }

            // Runs at once if the animation has already ended; otherwise onAnimationEnd runs it.
            // Either way it runs once and is then cleared.
            if (mVipCheckinAnimatorEnd && mVipCheckinResult != null) {
                mVipCheckinResult.run();
                mVipCheckinResult = null;
            }
        }
    }

}
