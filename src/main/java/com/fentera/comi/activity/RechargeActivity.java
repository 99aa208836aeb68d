/*
 * Shows a recharge page: a list of recharge cards loaded by a background task, with loading, error
 * and content states, a phone-binding tip and a pull-down banner that starts a reload. onCreate
 * reads statistics and context ids from the launching intent, wires the list, adapter and error
 * view, then calls requestRechargePage, whose listener fills the adapter and picks the visible
 * state. Tapping a card opens a payment dialog; a successful payment with a stored recharge id
 * starts a query, and its answer reloads the page and shows a toast or tip dialog.
 * mCurrentRechargeId is shared by the dialog listener, the query listener, showRechargeDialog and
 * onDestroy, which cancels a query still pending.
 */
package com.fentera.comi.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentera.comi.BaseIntent;
import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.adapter.RechargeListAdapter;
import com.fentera.comi.data.model.RechargeCardInfo;
import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.event.DutyEvent;
import com.fentera.comi.event.EventCenter;
import com.fentera.comi.event.HomePageRefreshEvent;
import com.fentera.comi.support.stat.ComiStat;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.task.business.RechargePageTask;
import com.fentera.comi.task.business.RechargePayTask;
import com.fentera.comi.toolbox.ComiToast;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.user.event.AccountEvent;
import com.fentera.comi.user.event.BindEvent;
import com.fentera.comi.user.model.ComiAccountInfo;
import com.fentera.comi.view.ErrorView;
import com.fentera.comi.view.LoadingView;
import com.fentera.comi.widget.BannerView;
import com.fentera.comi.widget.ComiTitleBar;
import com.fentera.comi.widget.dialog.RechargeSelectDialog;
import com.fentera.comi.widget.dialog.TipDialog;
import com.fentera.third.ThirdPlatformAlipay;
import com.fentera.third.ThirdPlatformWechat;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RechargeActivity extends BaseActivity {

    @BindView(R.id.recharge_titlebar)
    ComiTitleBar      mComiTitleBar;

    @BindView(R.id.recharge_listview)
    ListView        mListView;

    @BindView(R.id.recharge_loading)
    LoadingView     mLoadingView;

    @BindView(R.id.recharge_error)
    ErrorView       mErrorView;

    @BindView(R.id.recharge_layout_account_bind_tip)
    View            mLayoutBindTip;

    private RechargeListAdapter mAdapter;

    /**
     * Y of the previous MOVE event, 0 when no drag is in progress; it is reset on UP/CANCEL and
     * not set on DOWN, so the first MOVE of a gesture only records a position and never resizes
     * the banner.
     */
    private float   mTouchPosY = 0;
    /**
     * True while a drag has moved the banner away from its normal size; onTouch returns it, so the
     * list consumes those events itself instead of scrolling.
     */
    private boolean mScaleMode = false;
    /**
     * Set just before a page task is queued and cleared in its listener; while true, releasing an
     * over-scrolled banner starts no second request, and updateViewSize gets false as its second
     * argument.
     */
    private boolean isDataRequesting = false;

    // 统计信息
    private boolean      mStatReported;
    /**
     * Read once from the launching intent in onCreate and only handed to ComiStat when a payment
     * succeeds.
     */
    private StatInfo     mStatInfo;
    private long         mComicID;
    private long         mEpisodeID;
    private long         mPostID;
    private long         mThemeID;

    /**
     * Back click on the title bar just finishes the activity.
     */
    private class TitleBarListenerImpl extends ComiTitleBar.IComiTitleBarListener {

        @Override
        public void onTitleBarBackClick() {
            RechargeActivity.this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recharge);
        ButterKnife.bind(this);

        mStatInfo = BaseIntent.getStatInfo(getIntent());
        mComicID = BaseIntent.getComicID(getIntent());
        mEpisodeID = BaseIntent.getEPID(getIntent());
        mPostID = BaseIntent.getPostID(getIntent());
        mThemeID = BaseIntent.getThemeID(getIntent());

        mComiTitleBar.setTitleBarListener(new TitleBarListenerImpl());

        mAdapter = new RechargeListAdapter(this);
        mListView.setAdapter(mAdapter);
        // Over-scroll is off so a pull at the top reaches mOnTouchListenenr as banner resizing;
        // the adapter listener routes card taps to the login check and payment dialog.
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mListView.setOnTouchListener(mOnTouchListenenr);
        mAdapter.setListener(mAdapterListenerImpl);

        // 停止滑动播放的view动画
        mListView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                // A banner recycled off screen would keep auto-switching; stopping it here pairs
                // with startAutoChange after a drag ends.
                if (view instanceof BannerView) {
                    BannerView bannerView = (BannerView) view;
                    bannerView.stopAutoChange();
                }
            }
        });

        mErrorView.setErrorViewListener(new ErrorView.ErrorViewListener() {
            @Override
            public void onReloadClick() {
                requestRechargePage();
            }
        });

        // First load; the loading view shows because the adapter has no banners yet.
        requestRechargePage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkBindLayout();

        // mStatReported keeps the page-enter report to the first onResume of this instance, while
        // checkBindLayout runs on every resume so a binding done on another page is reflected.
        if (!mStatReported) {
            mStatReported = true;
            // 进入充值页面
            ComiStat.reportRechargePageEnter("我的主页");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A payment query still pending when the page closes is cancelled by its recharge id;
        // Alipay cancellation is wrapped so an exception there can't interrupt the destroy.
        if (!TextTool.isEmpty(mCurrentRechargeId)) {
            RechargePayTask.cancelQueryRechargePay(mCurrentRechargeId);
        }
        try {
            ThirdPlatformAlipay.cancelPay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(AccountEvent accountEvent) {
        // An account event with code 0 reloads the cards, since the request carries the current
        // account's mCCPWD; every account event refreshes the bind tip.
        if (accountEvent.mAccountEvent == 0){
            requestRechargePage();
        }
        checkBindLayout();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(BindEvent bindEvent) {
        checkBindLayout();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(DutyEvent dutyEvent) {
        // Only redraws rows from the adapter's current data; no new request is made.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Recharge id from the last status-0 onGetPayInfo; non-empty means a query may be started or
     * must be cancelled, and it is cleared when the query answers or a new dialog opens.
     */
    private String mCurrentRechargeId;

    private RechargePayTask.RechargePayTaskListener mRechargePayListenerImpl = new RechargePayTask.RechargePayTaskListener() {
        @Override
        public void onRechargePayWechat(String rechargeId, RechargePayTask.WeChatPayInfo queryPayInfo) {

        }

        @Override
        public void onRechargePayFail(int errorCode) {
        }

        @Override
        public void onRechargePayAlipay(String rechargeId, RechargePayTask.AlipayInfo queryPayInfo) {
        }

        @Override
        public void onRechargePayQQ(String rechargeId, RechargePayTask.QQPayInfo queryPayInfo) {

        }

        @Override
        public void onRechargeQuery(boolean isSuccess) {
            // Clearing the id first keeps onDestroy and the next showRechargeDialog from
            // cancelling a finished query; the wealth loading state set in onSucess is turned off
            // and the page is reloaded.
            mCurrentRechargeId = null;
            if (mAdapter != null) {
                mAdapter.setIsLoadingWealth(false);
                mAdapter.notifyDataSetChanged();
            }
            requestRechargePage();

            // true shows a finish toast; false opens the tip dialog, of which at most one is shown
            // at a time.
            if (isSuccess) {
                ComiToast.showToast(R.string.recharge_finish);
            } else {
                showSucessTipDlg();
            }

        }
    };

    private RechargeSelectDialog.RechargeDialogListener mRechargeDialogListenerImpl = new RechargeSelectDialog.RechargeDialogListener() {
        @Override
        public void onGetPayInfo(int status, String rechargeId) {
            // Status 0 stores the id for the later query; -11 and every other status only toast,
            // leaving mCurrentRechargeId as it was, which is null after showRechargeDialog.
            if (status == 0) {
                mCurrentRechargeId = rechargeId;
            } else if (status == -11){
                ComiToast.showToast(R.string.recharge_err_repeat);
            } else {
                ComiToast.showToast(R.string.recharge_err_server);
            }
        }

        @Override
        public void onSucess(int payType, String rechargeId) {
            // Without an id stored by onGetPayInfo nothing is queried and no result is set, but
            // the charge source is still reported below.
            if (!TextTool.isEmpty(mCurrentRechargeId)) {

                ComiAccountInfo accountInfo = UserCache.getCurrentAccount();
                String CCpwd = null;
                if (accountInfo != null) {
                    CCpwd = accountInfo.mCCPWD;
                }

                // The adapter shows its loading state before the query starts and keeps it until
                // onRechargeQuery turns it off.
                if (mAdapter != null) {
                    mAdapter.setIsLoadingWealth(true);
                    mAdapter.notifyDataSetChanged();
                }

                RechargePayTask.queryRechargePay(mCurrentRechargeId, CCpwd, mRechargePayListenerImpl);

                // Example: stat_from "ep_buy" gives fromType 1 and a report with all four context
                // ids and the recharge id; an unlisted value keeps -1 and skips this report.
                if (mStatInfo != null && !TextTool.isEmpty(mStatInfo.stat_from)) {
                    int fromType = -1;
                    switch (mStatInfo.stat_from) {
                        case "mine":
                            fromType = 0;
                            break;
                        case "ep_buy":
                            fromType = 1;
                            break;
                        case "buy_post":
                            fromType = 2;
                            break;
                        case "reward_post":
                            fromType = 3;
                            break;
                        case "theme_mall":
                            fromType = 4;
                            break;
                    }
                    if (fromType != -1) {
                        ComiStat.reportKubiCharge(fromType, mComicID, mEpisodeID, mPostID, mThemeID, rechargeId);
                    }
                }

                // The caller receives RESULT_OK only when a query was started for this payment.
                setResult(Activity.RESULT_OK);
            }
            ComiStat.reportKubiChargeSource(mStatInfo);
        }

        @Override
        public void onFail(int payType, String rechargeId) {
            // payType 0 is the only type checked for WeChat installation; a missing app gets its
            // own toast instead of the server-error one.
            if (payType == 0) {
                if (!ThirdPlatformWechat.isWechatInstalled()) {
                    ComiToast.showToast(R.string.weixin_not_installed);
                } else {
                    ComiToast.showToast(R.string.recharge_err_server);
                }
            } else {
                ComiToast.showToast(R.string.recharge_err_server);
            }
        }

        @Override
        public void onCancel(int payType, String rechargeId) {
            ComiToast.showToast(R.string.recharge_cancel);
        }

    };


    // 列表顶部下拉时放大banner，松开后超出则刷新
    private final View.OnTouchListener mOnTouchListenenr = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent != null) {
                // firstPointY and firstPointView stay -1 unless the first child is a ViewGroup;
                // banner resizing needs first visible position 0, that child's top at 0 pixels,
                // and the child to be a BannerView.
                BannerView bannerView = null;
                View currentChild = null;
                int firstPointY = -1;
                int firstPointView = -1;

                if (mListView != null) {
                    currentChild = mListView.getChildAt(0);
                    if (currentChild instanceof ViewGroup) {
                        firstPointY = currentChild.getTop();
                        firstPointView = mListView.getFirstVisiblePosition();
                    }

                    if (currentChild instanceof BannerView) {
                        bannerView = (BannerView) currentChild;
                    }
                }

                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        if (firstPointView == 0 && firstPointY == 0 && bannerView != null && mTouchPosY > 0) {
                            // The delta from the last MOVE is passed in, e.g. previous Y 200 and
                            // now 230 gives 30; scale mode holds while the returned size differs
                            // from a positive normal size, and auto-switching stops during the
                            // drag.
                            int newSize = bannerView.updateViewSize((int) (motionEvent.getY() - mTouchPosY), !isDataRequesting);
                            mScaleMode = (bannerView.getNormalSize() > 0 && newSize != bannerView.getNormalSize()) ? true : false;
                            bannerView.stopAutoChange();
                        }
                        mTouchPosY = motionEvent.getY();
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        // Release clears drag state; with no request running, an over-scrolled
                        // banner starts its loading display and a reload, otherwise loading ends,
                        // and size and auto-switching are restored in both cases.
                        mTouchPosY = 0;
                        mScaleMode = false;
                        if (bannerView != null) {
                            if (isDataRequesting == false) {
                                if (bannerView.isOverScroll()) {
                                    bannerView.startLoading();
                                    requestRechargePage();
                                } else {
                                    bannerView.finishLoading();
                                }
                            }
                            bannerView.restoreSize();
                            bannerView.startAutoChange();
                        }
                        // Posted on every UP or CANCEL, whether or not a banner was present.
                        postRefreshEvent();
                        break;
                    }
                    default:
                        break;
                }
            }
            return mScaleMode;
        }
    };

    private void postRefreshEvent() {
        final HomePageRefreshEvent event = new HomePageRefreshEvent();
        EventCenter.post(event);
    }

    private RechargePageTask.RechargePageTaskListener mTaskListenerImpl = new RechargePageTask.RechargePageTaskListener() {
        @Override
        public void onGetRecharePage(boolean success, RechargePageTask.RechargePageResult result) {
            // Cleared before anything else so a later pull can request again even after a failure;
            // on failure the error view shows with its reload button, and the banner's loading
            // display ends either way.
            isDataRequesting = false;
            if (success && result != null) {
                mAdapter.setResult(result);
                showContent();
                mAdapter.notifyDataSetChanged();
            } else {
                showError();
            }

            if (mListView != null) {
                View currentChild = mListView.getChildAt(0);
                if (currentChild instanceof BannerView) {
                    BannerView bannerView = (BannerView) currentChild;
                    bannerView.finishLoading();
                }
            }
        }
    };

    private void requestRechargePage() {
        // During a pull refresh the visible list with banners stays on screen; otherwise the
        // loading view replaces it.
        if (mListView.getVisibility() != View.VISIBLE || mAdapter.haveBannerList() == false) {
            showLoading();
        }
        ComiAccountInfo accountInfo = UserCache.getCurrentAccount();
        String CCPwd = null;
        if (accountInfo != null) {
            CCPwd = accountInfo.mCCPWD;
        }
        RechargePageTask task = new RechargePageTask();
        task.setListener(mTaskListenerImpl);
        task.setCCpwd(CCPwd);
        // Set before queuing so the touch listener sees the request as running at once.
        isDataRequesting = true;
        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    /**
     * showLoading, showError and showContent each leave exactly one of the three views visible.
     */
    private void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
    }

    private void showError() {
        mErrorView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
    }

    private void showContent() {
        mListView.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * Returns true after opening the login page when no account is cached, so the caller stops;
     * false means an account exists.
     */
    private boolean processNeedLoginClick() {
        if (UserCache.getCurrentAccount() == null) {
            Intent intent = new ComiIntent.Builder(this, LoginActivity.class).putLoginPageParam()
                    .putStatInfo("recharge", "充值").build();

            startActivity(intent);
            return true;
        }
        return false;
    }

    private RechargeSelectDialog mRechargeDialog;

    /**
     * Only one dialog and one query exist at a time: the old dialog is dismissed, a pending query
     * is cancelled and its id cleared, and the adapter loading state is reset before the new
     * dialog opens.
     */
    private void showRechargeDialog(RechargeCardInfo cardInfo) {
        // 关闭旧的dialog
        if (mRechargeDialog != null) {
            mRechargeDialog.dismiss();
            mRechargeDialog = null;
        }
        // 关闭上次查询
        if (!TextTool.isEmpty(mCurrentRechargeId)) {
            RechargePayTask.cancelQueryRechargePay(mCurrentRechargeId);
            mCurrentRechargeId = null;
        }
        if (mAdapter != null) {
            mAdapter.setIsLoadingWealth(false);
            mAdapter.notifyDataSetChanged();
        }

        mRechargeDialog = new RechargeSelectDialog(this, cardInfo);

        mRechargeDialog.setListener(mRechargeDialogListenerImpl);
        // Clearing the field on dismiss keeps the next call from dismissing a dialog already
        // closed.
        mRechargeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mRechargeDialog = null;
            }
        });
        mRechargeDialog.show();
    }

    private RechargeListAdapter.RechargeListAdapterListener mAdapterListenerImpl = new RechargeListAdapter.RechargeListAdapterListener() {
        @Override
        public void onProductItemClick(RechargeCardInfo cardInfo) {
            // The login check runs before the null check, so a tap without an account always leads
            // to login.
            if (processNeedLoginClick()) {
                return;
            }
            if (cardInfo != null) {
                ComiStat.reportRechargeCardClick(cardInfo.name, null);
                showRechargeDialog(cardInfo);
            }
        }
    };

    /**
     * The tip shows only for a cached account whose mPhoneBind is empty; no account or a bound
     * phone hides it, and the adapter gets the same flag.
     */
    private void checkBindLayout() {
        boolean isShowBindTip = false;
        ComiAccountInfo account = UserCache.getCurrentAccount();
        if (account != null) {
            if (TextTool.isEmpty(account.mPhoneBind)) {
                mLayoutBindTip.setVisibility(View.VISIBLE);
                isShowBindTip = true;
            } else {
                mLayoutBindTip.setVisibility(View.GONE);
            }
        } else {
            mLayoutBindTip.setVisibility(View.GONE);
        }
        if (mAdapter != null) {
            mAdapter.setIsShowBindTip(isShowBindTip);
            mAdapter.notifyDataSetChanged();
        }
    }

    @OnClick(R.id.recharge_layout_account_bind_tip)
    public void onClick(View v) {
        // Registration opens with page parameter 3 only while the account still has no bound
        // phone; a tap after logout or binding does nothing.
        switch (v.getId()) {
            case R.id.recharge_layout_account_bind_tip: {
                ComiAccountInfo account = UserCache.getCurrentAccount();
                if (account != null && TextTool.isEmpty(account.mPhoneBind)) { // 是否绑定
                    Intent intent = new ComiIntent.Builder(this, RegisterActivity.class).putRegisterPageParams(3)
                            .build();
                    startActivity(intent);
                }
                break;
            }
            default:
                break;
        }
    }

    private TipDialog mSucessTipDialog;

    /**
     * A non-null field blocks a second dialog while one is open; confirm, close and dismiss all
     * clear it so a later failed query can show it again.
     */
    private void showSucessTipDlg() {
        if (mSucessTipDialog != null) {
            return;
        }
        mSucessTipDialog = new TipDialog(this, (short) 6);

        mSucessTipDialog.setTipDialogListener(new TipDialog.ITipDialogListener() {
            @Override
            public void onConfirm() {
                if (mSucessTipDialog != null) {
                    mSucessTipDialog.dismiss();
                }
                mSucessTipDialog = null;
            }

            @Override
            public void onClose() {
                if (mSucessTipDialog != null) {
                    mSucessTipDialog.dismiss();
                }
                mSucessTipDialog = null;
            }

            @Override
            public void onDismiss() {
                mSucessTipDialog = null;
            }
        });
        mSucessTipDialog.show();
    }
}
