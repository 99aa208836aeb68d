/*
 * Shows a VIP purchase page as one RecyclerView: a user-info header, recharge cards two per row,
 * and a privilege section built from the result of VipTask.requestVipPage. dispatchTouchEvent
 * implements pull-to-refresh by growing the list's top padding while the list sits at its top, and
 * a Scroller stepped by MSG_SCROLL handler messages animates that padding back. Tapping a card
 * opens a RechargeSelectDialog; when payment succeeds, the returned order id is queried and the
 * page is reloaded. Page loads and VIP binding share one listener, and the isRequesting and
 * isBinding flags stop a second request of either kind from starting while one is in flight.
 */
package com.fentera.comi.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fentera.comi.BaseIntent;
import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.data.model.PrivilegeInfo;
import com.fentera.comi.data.model.RechargeCardInfo;
import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.data.model.VipInfo;
import com.fentera.comi.event.EventCenter;
import com.fentera.comi.support.stat.ComiStat;
import com.fentera.comi.task.business.RechargePayTask;
import com.fentera.comi.task.business.VipTask;
import com.fentera.comi.toolbox.ComiToast;
import com.fentera.comi.toolbox.StaticHandler;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.toolbox.TimeTool;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.user.event.AccountEvent;
import com.fentera.comi.user.model.ComiAccountInfo;
import com.fentera.comi.view.ErrorView;
import com.fentera.comi.view.LoadingView;
import com.fentera.comi.view.RechargeCardItemView;
import com.fentera.comi.web.WebIntent;
import com.fentera.comi.web.activity.ComiWebBrowserActivity;
import com.fentera.comi.widget.ComiImageView;
import com.fentera.comi.widget.ComiTitleBar;
import com.fentera.comi.widget.PullRefreshView;
import com.fentera.comi.widget.UserAvatarView;
import com.fentera.comi.widget.dialog.HorizontalConfirmDialog;
import com.fentera.comi.widget.dialog.RechargeSelectDialog;
import com.fentera.comi.widget.dialog.TipDialog;
import com.fentera.third.ThirdPlatformAlipay;
import com.fentera.third.ThirdPlatformWechat;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * VIP页面
 */
public class VipActivity extends BaseActivity {

    /**
     * Row view types kept in ItemHolder.mItemType and returned by getItemViewType.
     * ITEM_TYPE_UNKNOW is what getItemViewType returns for an empty list or an out-of-range
     * position, and onBindViewHolder does nothing for it.
     */
    private static final int ITEM_TYPE_UNKNOW = 6;
    private static final int ITEM_TYPE_USER_INFO = 1;
    private static final int ITEM_TYPE_CARD = 2;
    private static final int ITEM_TYPE_PRIVILEGE_TITLE = 3;
    private static final int ITEM_TYPE_PRIVILEGE_INFO = 4;
    private static final int ITEM_TYPE_PRIVILEGE_LINK = 5;

    /**
     * Message id for the padding animation loop: handling one MSG_SCROLL applies one scroller step
     * and posts the next, until the scroller reports it has finished.
     */
    private static final int MSG_SCROLL = 302;

    @BindView(R.id.activity_vip_titlebar)
    ComiTitleBar mTitleBar;

    @BindView(R.id.activity_vip_refresh)
    PullRefreshView mRefreshView;

    @BindView(R.id.activity_vip_recyclerview)
    RecyclerView mRecyclerView = null;
    @BindView(R.id.activity_vip_loadingview)
    LoadingView mLoadingView = null;
    @BindView(R.id.activity_vip_errorview)
    ErrorView mErrorView = null;

    /**
     * Flattened row model rebuilt on each successful page load. Card and privilege rows hold an
     * index into mCards or mPrivilege, so all three lists are replaced together before
     * notifyDataSetChanged runs.
     */
    private final List<ItemHolder> mItems = new ArrayList<>();
    private final List<RechargeCardInfo> mCards = new ArrayList<>();
    private final List<PrivilegeInfo> mPrivilege = new ArrayList<>();

    private final VipPageAdater mAdapter = new VipPageAdater();

    /**
     * Bind intro dialog; showBindIntro dismisses any earlier instance before creating a new one.
     */
    private HorizontalConfirmDialog mBindDialog;

    private LinearLayoutManager mLayoutManager = null;

    // 标记是否正在请求VIP信息
    private boolean isRequesting = false;
    // 标记是否正在绑定VIP
    private boolean isBinding = false;
    // 标记是否在完成登陆后绑定VIP
    private boolean isBindAfterLogin = false;
    // 标记是否展示过VIP绑定引导
    private boolean isBindIntro = false;

    /**
     * Y of the previous touch event. 0 means no earlier sample in this gesture, so the first
     * ACTION_MOVE after a release only records a position and does not drag the list.
     */
    private float mTouchPosY = 0f;
    /**
     * Created on the first postScroll and reused afterwards; it animates the recycler's top
     * padding, not its content.
     */
    private Scroller mScroller = null;

    /**
     * Payment dialog currently shown; the dismiss listener nulls it, so requestPay can tell
     * whether one is open.
     */
    private RechargeSelectDialog mRechargeDialog;
    /**
     * Read from the launching intent, together with the episode id, and only used for the paid
     * report in onSucess.
     */
    private long mComicID;
    private long mEpisodeID;

    // 当前正在充值的订单
    private String mCurrentRechargeId;

    /**
     * mStatReported makes the page-enter report fire once per activity instance, although onResume
     * runs on every return to the page.
     */
    private StatInfo    mStatInfo   = null;
    private boolean     mStatReported = false;

    //------------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate runs. This activity registers with EventCenter below and
        // unregisters only in onDestroy.
        mUnRegisterEventOnPause = false;

        super.onCreate(savedInstanceState);

        // 设置布局
        setContentView(R.layout.activity_vip);
        // Has to follow setContentView, because the @BindView fields are resolved from that layout
        // and everything below uses them.
        ButterKnife.bind(this);

        mComicID    = BaseIntent.getComicID(getIntent());
        mEpisodeID  = BaseIntent.getEPID(getIntent());
        mStatInfo   = BaseIntent.getStatInfo(getIntent());

        // The registration lasts until onDestroy, so handleEvent still receives account events
        // while a login activity started from this page is on top.
        EventCenter.register(this);

        // The loading view stays up until the first onGetVipPage switches to content or to the
        // error view.
        showLoading();

        mTitleBar.setTitleBarListener(new ComiTitleBar.IComiTitleBarListener() {
            @Override
            public void onTitleBarBackClick() {
                finish();
            }
        });

        mErrorView.setErrorViewListener(new ErrorView.ErrorViewListener() {
            @Override
            public void onReloadClick() {
                // Retry from the error view shows loading again. requestVipPage ignores the call
                // if a request is already running.
                showLoading();
                requestVipPage();
            }
        });

        // Kept in a field because dispatchTouchEvent asks it for the view at adapter position 0 to
        // decide whether the list is at its top.
        mLayoutManager = new LinearLayoutManager(this);

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        requestVipPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mStatReported) {
            mStatReported = true;
            ComiStat.reportVipPageEnter(mStatInfo);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregister first, then cancel any pending Alipay payment and stop querying the current
        // order, if there is one, before the activity goes away.
        EventCenter.unregister(this);
        ThirdPlatformAlipay.cancelPay();
        if (!TextTool.isEmpty(mCurrentRechargeId)) {
            RechargePayTask.cancelQueryRechargePay(mCurrentRechargeId);
            mCurrentRechargeId = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev != null) {
            // isTop is true only when the first row is laid out and its top is at or below the
            // list's top edge, meaning the list cannot scroll further up. If the first row is
            // scrolled off, findViewByPosition returns null and isTop stays false.
            boolean isTop = false;
            int top = -1;

            if (mRecyclerView != null) {
                View firstItem = mLayoutManager.findViewByPosition(0);
                if (firstItem != null) {
                    top = firstItem.getTop();
                    if (top >= 0) {
                        isTop = true;
                    }
                }
            }

            switch(ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_CANCEL:
                // On release or cancel: if the header was pulled past its loading height, the
                // padding is held at the header's normal height and the page reloads; otherwise
                // the header is reset. postScroll then animates the padding to the chosen offset,
                // which is 0 in the reset case.
                case MotionEvent.ACTION_UP:
                    if (mRecyclerView != null && mRefreshView != null) {
                        int offset = 0;
                        if (mRefreshView.isOverLoadingHeight()) {
                            offset = mRefreshView.getNormalHeight();
                            mRefreshView.startLoading();

                            requestVipPage();
                        } else {
                            mRefreshView.onScroll(0);
                        }

                        postScroll(offset);
                    }
                    // Reset so the next gesture's first move only records a position and cannot
                    // jump by the distance to an old sample.
                    mTouchPosY = 0f;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Dragging happens only while the list is at its top and a previous sample
                    // exists in this gesture.
                    if (isTop && mTouchPosY > 0f) {
                        // 滚动页面
                        int delt = (int)((ev.getY() - mTouchPosY) * 0.5f);
                        int top2 = mRecyclerView.getPaddingTop() + delt;
                        if (mRecyclerView != null) {
                            mRecyclerView.setPadding(0, top2, 0, 0);
                            mRefreshView.onScroll(top2);
                        }
                    }

                    // Updated on every move, even when not dragging, so each delta is measured
                    // from the event just before it.
                    mTouchPosY = ev.getY();
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Animates the top padding from its current value to offset over 100 ms. Skipped while the
     * activity is finishing.
     */
    private void postScroll(int offset) {
        if (!isFinishing()) {
            if (mScroller == null) {
                mScroller = new Scroller(this, new DecelerateInterpolator());
            }

            // Stops any running animation and drops queued step messages first, so two animations
            // never write the padding at the same time.
            mScroller.forceFinished(true);
            mHandler.removeMessages(MSG_SCROLL);
            // startScroll takes a distance, not a target. With padding 120 and offset 0 it scrolls
            // by -120 and ends at 0.
            mScroller.startScroll(0,
                    mRecyclerView.getPaddingTop(), 0, offset - mRecyclerView.getPaddingTop(),
                    100);
            mHandler.sendEmptyMessage(MSG_SCROLL);

        }
    }

    //------------------------------------------------------------------------------------------------------
    // 事件处理
    //------------------------------------------------------------------------------------------------------
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(AccountEvent event) {
        // A null event, or an event arriving while the activity finishes, is ignored.
        if (event == null || isFinishing()) {
            return;
        }

        // Event code 0 starts a refresh. It binds instead of reloading when the bind intro sent
        // the user to log in. Codes 1 to 4 only clear the pending-bind flag, and other codes
        // change nothing.
        switch(event.mAccountEvent) {
            case 0:
            {
                startRefreshLoading();
                // Binding reports through onBindVip, which rebinds the rows but does not reload
                // the page.
                if (isBindAfterLogin) {
                    requestBind();
                } else {
                    requestVipPage();
                }
                isBindAfterLogin = false;
                break;
            }
            case 1:
                isBindAfterLogin = false;
                break;
            case 2:
                isBindAfterLogin = false;
                break;
            case 3:
                isBindAfterLogin = false;
                break;
            case 4:
                isBindAfterLogin = false;
                break;
            default:
                break;
        }
    }

    //------------------------------------------------------------------------------------------------------
    // 请求处理
    //------------------------------------------------------------------------------------------------------
    private void requestVipPage() {
        // Drops the call while a page request is running; onGetVipPage clears the flag in both its
        // success and failure branches.
        if (!isRequesting) {
            isRequesting = true;
            // Sends the current CCPWD from UserCache; the result arrives at
            // mVipPageListener.onGetVipPage.
            VipTask.requestVipPage(UserCache.getCurrentCCPWD(), mVipPageListener);
        }
    }

    /**
     * Opens a fresh payment dialog for the tapped card. A null card is ignored, and the click is
     * reported before the dialog opens.
     */
    private void requestPay(RechargeCardInfo card) {
        if (card != null) {
            ComiStat.reportRechargeCardClick(null, card.name);
            // Only one payment dialog at a time: an open one is dismissed and replaced.
            if (mRechargeDialog != null) {
                mRechargeDialog.dismiss();
                mRechargeDialog = null;
            }

            // 如果正在处理需要取消订单
            if (!TextTool.isEmpty(mCurrentRechargeId)) {
                RechargePayTask.cancelQueryRechargePay(mCurrentRechargeId);
                mCurrentRechargeId = null;
            }

            mRechargeDialog = new RechargeSelectDialog(this, card);
            mRechargeDialog.setListener(new RechargeSelectDialog.RechargeDialogListener() {
                @Override
                public void onGetPayInfo(int code, String id) {
                    // Code 0 stores the order id, which onSucess needs. Any other code leaves
                    // mCurrentRechargeId unset, so a later onSucess only sends the paid report.
                    if (code == 0) {
                        mCurrentRechargeId = id;
                    } else if (code == -11) {
                        // 订单重复
                        ComiToast.showToast(R.string.recharge_err_repeat);

                    } else {
                        // 订单请求失败
                        ComiToast.showToast(R.string.recharge_err_server);
                    }
                }

                @Override
                public void onSucess(int code, String desc) {
                    // Sent before the order id is checked, so it runs even when no query follows.
                    ComiStat.reportVipPaid(mComicID, mEpisodeID);

                    // Without an order id from onGetPayInfo there is nothing to query, so no
                    // refresh starts and no result is set.
                    if (!TextTool.isEmpty(mCurrentRechargeId)) {

                        ComiAccountInfo accountInfo = UserCache.getCurrentAccount();
                        // ccpwd stays null when no account is logged in; the query is still sent.
                        String ccpwd = null;

                        if (accountInfo != null) {
                            ccpwd = accountInfo.mCCPWD;
                        }

                        // Puts the header into its loading pose. requestVipPage in onRechargeQuery
                        // leads to onGetVipPage, which collapses it again.
                        startRefreshLoading();

                        // Only onRechargeQuery acts on the result; the three payment callbacks and
                        // onRechargePayFail have empty bodies here.
                        RechargePayTask.queryRechargePay(mCurrentRechargeId, ccpwd, new RechargePayTask
                                .RechargePayTaskListener() {
                            @Override
                            public void onRechargePayAlipay(String rechargeId, RechargePayTask.AlipayInfo info) {

                            }

                            @Override
                            public void onRechargePayWechat(String rechargeId, RechargePayTask.WeChatPayInfo info) {

                            }

                            @Override
                            public void onRechargePayQQ(String rechargeId, RechargePayTask.QQPayInfo info) {

                            }

                            @Override
                            public void onRechargeQuery(boolean isSuc) {
                                // Cleared before reloading, so onDestroy and the next requestPay
                                // skip cancelling a query that has already answered.
                                mCurrentRechargeId = null;
                                // The page reloads whatever the outcome, so the header shows the
                                // VIP state the server now reports.
                                requestVipPage();
                                if (isSuc) {
                                    ComiToast.showToast(R.string.recharge_finish);
                                } else {
                                    // A failed query shows a tip dialog whose confirm and close
                                    // buttons both just dismiss it.
                                    final TipDialog dialog = new TipDialog(VipActivity.this, (short) 7);
                                    dialog.setTipDialogListener(new TipDialog.ITipDialogListener() {
                                        @Override
                                        public void onConfirm() {
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onClose() {
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onDismiss() {

                                        }
                                    });
                                    dialog.show();
                                }
                            }

                            @Override
                            public void onRechargePayFail(int code) {

                            }
                        });

                        // The caller receives RESULT_OK as soon as the query starts, before its
                        // outcome is known.
                        setResult(RESULT_OK);
                    }
                }

                @Override
                public void onFail(int code, String reason) {
                    // Code 0 together with WeChat not being installed gets its own message; every
                    // other failure shows the generic server error.
                    if (code == 0 && !ThirdPlatformWechat.isWechatInstalled()) {
                        ComiToast.showToast(R.string.weixin_not_installed);
                    } else {
                        ComiToast.showToast(R.string.recharge_err_server);
                    }
                }

                @Override
                public void onCancel(int code, String reason) {
                    ComiToast.showToast(R.string.recharge_cancel);
                }
            });
            // Nulls the field on any kind of dismissal, including the dismiss call in requestPay.
            mRechargeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    mRechargeDialog = null;
                }
            });
            mRechargeDialog.show();
        }
    }

    /**
     * Bind request, guarded by isBinding and answered through onBindVip of the same listener used
     * for page loads.
     */
    private void requestBind() {
        if (!isBinding) {
            isBinding = true;
            VipTask.requestVipBind(UserCache.getCurrentCCPWD(), mVipPageListener);
        }
    }

    /**
     * Shared callback for page loads and binds. Each method clears its own in-flight flag when it
     * finishes.
     */
    private final VipTask.VipTaskListener mVipPageListener = new VipTask.VipTaskListener() {
        @Override
        public void onGetVipPage(int errCode, List<RechargeCardInfo> cards,
                                 List<PrivilegeInfo> privileges) {
            // Only 499 is treated as a successful page load; any other code goes to the failure
            // branch and keeps the old rows.
            if (errCode == 499) {
                // The cached lists are replaced as a whole; null or empty input leaves them empty.
                mCards.clear();
                if (cards != null && cards.size() > 0) {
                    mCards.addAll(cards);
                }
                mPrivilege.clear();
                if (privileges != null && privileges.size() > 0) {
                    mPrivilege.addAll(privileges);
                }

                // Rows are rebuilt as the header, one card row per pair of cards, then a privilege
                // title, one row per privilege and a link row, but only when privileges exist.
                // With 5 cards and 3 privileges this gives 1 + 3 + 5 = 9 rows.
                mItems.clear();
                mItems.add(new ItemHolder(ITEM_TYPE_USER_INFO, -1));
                if (mCards.size() > 0) {
                    for (int i = 0 ; i < mCards.size(); i++) {
                        // Only even indexes get a row, and each row shows cards i and i+1. With 5
                        // cards the rows hold 0 and 1, 2 and 3, then 4 with a null second card
                        // from getCard.
                        if (i % 2 == 0) {
                            mItems.add(new ItemHolder(ITEM_TYPE_CARD, i));
                        }
                    }
                }

                if (mPrivilege.size() > 0) {
                    mItems.add(new ItemHolder(ITEM_TYPE_PRIVILEGE_TITLE, -1));
                    for (int i = 0; i < mPrivilege.size(); i++) {
                        ItemHolder item = new ItemHolder(ITEM_TYPE_PRIVILEGE_INFO, i);
                        // The last privilege row has its divider hidden by updatePrivilege.
                        item.isLast = (i == mPrivilege.size() - 1);
                        mItems.add(item);
                    }
                    mItems.add(new ItemHolder(ITEM_TYPE_PRIVILEGE_LINK, -1));
                }

                showContent();

                mAdapter.notifyDataSetChanged();

                // The bind intro opens on its own at most once per activity instance: after a
                // successful load, and only if the locally stored VIP has expire_state 1.
                if (!isBindIntro && !isFinishing()) {
                    VipInfo vip = UserCache.getLocalVip();
                    if (vip != null && vip.expire_state == 1) {
                        showBindIntro();
                    }
                }
            } else {
                // The full error view appears only if nothing was shown yet. After any successful
                // load the header row exists, so later failures keep the rows and show a toast.
                if (mAdapter.getItemCount() == 0) {
                    showError();
                } else {
                    ComiToast.showToast(R.string.vip_page_failed);
                }
            }
            // Runs on both outcomes, so the pull header collapses and the next request is allowed.
            finishRefreshLoading();
            isRequesting = false;
        }

        @Override
        public void onBindVip(int errCode) {
            if (!isFinishing()) {
                if (errCode == 499) {
                    // Success only rebinds the rows; updateUserInfo reads the VIP state from
                    // UserCache again on each bind.
                    mAdapter.notifyDataSetChanged();
                } else {
                    ComiToast.showToast(R.string.vip_bind_failed);
                }
                finishRefreshLoading();
            }
            // Cleared outside the isFinishing check, so the flag never stays set.
            isBinding = false;
        }
    };
    //------------------------------------------------------------------------------------------------------
    // 界面视图控制
    //------------------------------------------------------------------------------------------------------
    private void showContent() {
        // showContent, showError and showLoading each make one of the three views visible and hide
        // the other two.
        mRecyclerView.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
    }

    private void showError() {
        mErrorView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
    }

    private void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
    }

    /**
     * Puts the header into its loading pose without a drag: the padding is set straight to the
     * header's normal height and loading starts.
     */
    private void startRefreshLoading() {
        if (!isFinishing()) {
            if (mRefreshView != null && mRecyclerView != null) {
                mRecyclerView.setPadding(0, mRefreshView.getNormalHeight(), 0, 0);
                mRefreshView.onScroll(mRefreshView.getNormalHeight());
                mRefreshView.startLoading();
            }
        }
    }

    /**
     * Collapses the header, then animates the padding back to 0 rather than setting it at once.
     */
    private void finishRefreshLoading() {
        if (!isFinishing()) {
            if (mRefreshView != null) {
                mRefreshView.finishLoading();
                mRefreshView.onScroll(0);
            }

            if (mRecyclerView != null) {
                postScroll(0);
            }
        }
    }

    //------------------------------------------------------------------------------------------------------
    // Handler处理
    //------------------------------------------------------------------------------------------------------
    private final StaticHandler.StaticHandlerListener mHandlerLis = new StaticHandler.StaticHandlerListener() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_SCROLL:
                {
                    if (mScroller != null && mScroller.computeScrollOffset()) {
                        int top = mScroller.getCurrY();
                        mRecyclerView.setPadding(0, top, 0, 0);
                        mHandler.sendEmptyMessage(MSG_SCROLL);
                    }
                }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Declared after mHandlerLis because field initializers run in text order; declared earlier,
     * it would receive a null listener.
     */
    private final StaticHandler mHandler = new StaticHandler(mHandlerLis);

    //------------------------------------------------------------------------------------------------------
    // Item结构定义
    //------------------------------------------------------------------------------------------------------
    private class ItemHolder {

        /**
         * mIndex points into mCards or mPrivilege; rows with no backing data use -1.
         */
        public ItemHolder(int type, int index) {
            mItemType = type;
            mIndex = index;
        }
        public int mItemType;
        public int mIndex;
        /**
         * Only privilege rows set this; it hides the divider under the final one.
         */
        public boolean isLast = false;
    }

    //------------------------------------------------------------------------------------------------------
    // UserInfo布局视图控制
    //------------------------------------------------------------------------------------------------------
    private class UserInfoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private UserAvatarView mAvatar = null;
        private TextView mTxtTitle = null;
        private TextView mTxtSubtitle = null;
        private TextView mTxtLogin = null;
        private ImageView mImgVip = null;

        public UserInfoHolder(View itemView) {
            super(itemView);

            mAvatar = ButterKnife.findById(itemView, R.id.vip_user_avatar);
            mTxtTitle = ButterKnife.findById(itemView, R.id.vip_user_title);
            mTxtSubtitle = ButterKnife.findById(itemView, R.id.vip_user_subtitle);
            mTxtLogin = ButterKnife.findById(itemView, R.id.vip_user_btn);
            mImgVip = ButterKnife.findById(itemView, R.id.vip_user_icon);

            mTxtLogin.setOnClickListener(this);
        }

        /**
         * Reads the account and local VIP from UserCache on every bind, so notifyDataSetChanged
         * alone brings the header up to date.
         */
        public void updateUserInfo() {

            ComiAccountInfo accountInfo = UserCache.getCurrentAccount();
            VipInfo vipInfo = UserCache.getLocalVip();

            // Logged-in branch: the subtitle and icon follow the account's VIP record, while the
            // bind button follows the locally stored VIP, so the two can disagree.
            if (UserCache.isLoged() && accountInfo != null) {
                // 显示头像
                mAvatar.loadAvatarByKey(accountInfo.mAvatar, accountInfo.mUserIcon,
                        accountInfo.mLevelInfo != null ? accountInfo.mLevelInfo.level : 0);

                // 显示昵称
                mTxtTitle.setText(accountInfo.mUserName);

                // 显示VIP状态
                if (accountInfo.mVip != null && accountInfo.mVip.expire_time > 0) {

                    // State 1 shows the formatted expiry date and the active icon. Any other state
                    // with a positive expire_time counts as expired.
                    if (accountInfo.mVip.expire_state == 1) {
                        mTxtSubtitle.setText(String.format(getString(R.string.vip_expire_time), TimeTool
                                .formatDate(accountInfo.mVip.expire_time)));
                        mImgVip.setImageResource(R.drawable.vip_icon_comicool);

                    } else {
                        mTxtSubtitle.setText(R.string.vip_expired);
                        mImgVip.setImageResource(R.drawable.vip_icon_comicool_expired);
                    }
                    mImgVip.setVisibility(View.VISIBLE);
                } else {
                    mTxtSubtitle.setText(R.string.vip_not_you);
                    mImgVip.setVisibility(View.GONE);
                }
                mTxtSubtitle.setVisibility(View.VISIBLE);

                // 显示VIP绑定
                if (vipInfo != null && vipInfo.expire_state == 1) {
                    // The bind button shows only when the local VIP has expire_state 1; otherwise
                    // it is hidden for logged-in users.
                    mTxtLogin.setText(R.string.vip_bind);
                    mTxtLogin.setVisibility(View.VISIBLE);
                } else {
                    mTxtLogin.setVisibility(View.GONE);
                }

            } else {
                // 显示头像
                mAvatar.loadAvatarByLocalResource(R.drawable.self_avatar_notlogin, 0);

                // Guest with a local VIP that has an expiry time: state 1 offers binding, any
                // other state offers login.
                if (vipInfo != null && vipInfo.expire_time > 0) {
                    mTxtTitle.setText(R.string.vip_tourist);

                    if (vipInfo.expire_state == 1) {
                        mTxtSubtitle.setText(String.format(getString(R.string.vip_expire_time), TimeTool
                                .formatDate(vipInfo.expire_time)));
                        mImgVip.setImageResource(R.drawable.vip_icon_comicool);

                        mTxtLogin.setText(R.string.vip_bind);
                        mTxtLogin.setVisibility(View.VISIBLE);
                    } else {
                        mTxtSubtitle.setText(R.string.vip_expired);
                        mImgVip.setImageResource(R.drawable.vip_icon_comicool_expired);

                        mTxtLogin.setText(R.string.login);
                        mTxtLogin.setVisibility(View.VISIBLE);
                    }

                    mImgVip.setVisibility(View.VISIBLE);
                    mTxtSubtitle.setVisibility(View.VISIBLE);
                } else {
                    // 显示昵称
                    mTxtTitle.setText(R.string.vip_unlogin_intro);

                    // 登陆
                    mTxtLogin.setText(R.string.login);
                    mTxtLogin.setVisibility(View.VISIBLE);

                    mTxtSubtitle.setVisibility(View.GONE);
                    mImgVip.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View view) {
            // Ignored while a page request or bind is running. An active local VIP opens the bind
            // intro; otherwise the login activity is started for a result.
            if (view.getId() == R.id.vip_user_btn) {
                if (!isBinding && !isRequesting) {
                    VipInfo vip = UserCache.getLocalVip();
                    if (vip != null && vip.expire_state == 1) {
                        showBindIntro();
                    } else {
                        Intent intent = new ComiIntent.Builder(VipActivity.this, LoginActivity.class)
                                .putLoginPageParam()
                                .putStatInfo("vip_page", "VIP\u9875\u9762")
                                .build();
                        startActivityForResult(intent, 1102);
                    }
                }
            }
        }
    }

    //------------------------------------------------------------------------------------------------------
    // CardInfo布局视图控制
    //------------------------------------------------------------------------------------------------------
    private class CardInfoHolder extends RecyclerView.ViewHolder {

        /**
         * Stays null if the row view is not a RechargeCardItemView; updateCardInfo then does
         * nothing.
         */
        RechargeCardItemView mCardItemView = null;

        public CardInfoHolder(View itemView) {
            super(itemView);
            if (itemView instanceof RechargeCardItemView) {
                mCardItemView = (RechargeCardItemView) itemView;
            }
        }

        /**
         * Each card row renders two cards, and either one may be null.
         */
        public void updateCardInfo(RechargeCardInfo info, RechargeCardInfo info2) {
            if (mCardItemView != null) {
                mCardItemView.updateCardInfo(info, info2);
            }
        }
    }

    //------------------------------------------------------------------------------------------------------
    // PrivilegeTitle布局视图控制
    //------------------------------------------------------------------------------------------------------
    private class PrivilegeTitle extends RecyclerView.ViewHolder {

        public PrivilegeTitle(View itemView) {
            super(itemView);
        }
    }

    //------------------------------------------------------------------------------------------------------
    // PrivilegeInfo布局视图控制
    //------------------------------------------------------------------------------------------------------
    private class PrivilegeHolder extends RecyclerView.ViewHolder {

        private ComiImageView mImgIcon = null;
        private TextView mTxtTitle = null;
        private View mLine = null;

        public PrivilegeHolder(View itemView) {
            super(itemView);

            mImgIcon = ButterKnife.findById(itemView, R.id.vip_privilege_icon);
            mTxtTitle = ButterKnife.findById(itemView, R.id.vip_privilege_title);

            mLine = ButterKnife.findById(itemView, R.id.vip_privilege_line);
        }

        /**
         * With null info the icon and title keep whatever a recycled row last showed; only the
         * divider is updated.
         */
        public void updatePrivilege(PrivilegeInfo info, boolean isLast) {
            if (info != null) {
                mImgIcon.loadImage(info.small_img_url);
                mTxtTitle.setText(info.title);
            }
            mLine.setVisibility(isLast ? View.GONE : View.VISIBLE);
        }
    }

    //------------------------------------------------------------------------------------------------------
    // PrivilegeLink布局视图控制
    //------------------------------------------------------------------------------------------------------
    private class PrivilegeLink extends RecyclerView.ViewHolder implements View.OnClickListener {

        public PrivilegeLink(View itemView) {
            super(itemView);
            // The whole row is the click target.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Opens a fixed terms page in the in-app browser, titled with the app name.
            Intent intent = new WebIntent.Builder(VipActivity.this, ComiWebBrowserActivity.class)
                    .putBrowserParams("http://m.comics-app.example/app-v1/vip-terms.html", getText(R.string.app_name))
                    .putStatInfo("vip_page", "VIP\u9875\u9762")
                    .build();
            startActivity(intent);
        }
    }

    //------------------------------------------------------------------------------------------------------
    // 适配器视图控制
    //------------------------------------------------------------------------------------------------------
    private class VipPageAdater extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;

            switch (viewType) {
                case ITEM_TYPE_CARD:
                {
                    RechargeCardItemView itemView = new RechargeCardItemView(parent.getContext());
                    itemView.setListener(mRechargeCardItemListener);
                    holder = new CardInfoHolder(itemView);
                    break;
                }
                case ITEM_TYPE_USER_INFO:
                {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vip_user_info,
                            parent, false);

                    holder = new UserInfoHolder(itemView);
                    break;
                }
                case ITEM_TYPE_PRIVILEGE_TITLE:
                {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vip_privilege_title,
                            parent, false);

                    holder = new PrivilegeTitle(itemView);
                    break;
                }
                case ITEM_TYPE_PRIVILEGE_INFO:
                {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vip_privilege_info,
                            parent, false);

                    holder = new PrivilegeHolder(itemView);
                    break;
                }
                case ITEM_TYPE_PRIVILEGE_LINK:
                {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vip_privilege_link,
                            parent, false);

                    holder = new PrivilegeLink(itemView);
                    break;
                }
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Each branch with data checks both the holder class and the item's type, and falls
            // back to empty data when they do not match.
            switch(getItemViewType(position)) {
                case ITEM_TYPE_UNKNOW:
                    break;
                case ITEM_TYPE_USER_INFO:
                {
                    if (holder instanceof UserInfoHolder) {
                        ((UserInfoHolder) holder).updateUserInfo();
                    }
                }
                    break;
                case ITEM_TYPE_CARD:
                {
                    if (holder instanceof CardInfoHolder) {
                        ItemHolder item = getItem(position);
                        if (item != null && item.mItemType == ITEM_TYPE_CARD) {
                            ((CardInfoHolder) holder).updateCardInfo(getCard(item.mIndex), getCard(item.mIndex + 1));
                        } else {
                            ((CardInfoHolder) holder).updateCardInfo(null, null);
                        }
                    }
                }
                    break;
                case ITEM_TYPE_PRIVILEGE_TITLE:
                    break;
                case ITEM_TYPE_PRIVILEGE_INFO:
                {
                    if (holder instanceof PrivilegeHolder) {
                        ItemHolder item = getItem(position);
                        if (item != null && item.mItemType == ITEM_TYPE_PRIVILEGE_INFO) {
                            ((PrivilegeHolder) holder).updatePrivilege(getPrivilege(item.mIndex), item.isLast);
                        } else {
                            ((PrivilegeHolder) holder).updatePrivilege(null, false);
                        }
                    }
                    break;
                }
                case ITEM_TYPE_PRIVILEGE_LINK:
                    break;
                default:
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            int type = ITEM_TYPE_UNKNOW;
            if (mItems.size() > 0) {
                if (position >= 0 && position < mItems.size()) {
                    type = mItems.get(position).mItemType;
                }
            }

            return type;
        }
    };

    /**
     * These bounds-checked getters return null instead of throwing; card rows depend on this for a
     * missing second card.
     */
    private ItemHolder getItem(int index) {
        if (index >= 0 && index < mItems.size()) {
            return mItems.get(index);
        }
        return null;
    }

    private PrivilegeInfo getPrivilege(int index) {
        if (index >= 0 && index < mPrivilege.size()) {
            return mPrivilege.get(index);
        }
        return null;
    }

    private RechargeCardInfo getCard(int index) {
        if (index >= 0 && index < mCards.size()) {
            return mCards.get(index);
        }
        return null;
    }

    /**
     * Builds a new bind dialog each time, so its listener refers to the current instance.
     */
    private void showBindIntro() {
        if (mBindDialog != null) {
            mBindDialog.dismiss();
            mBindDialog = null;
        }

        mBindDialog = new HorizontalConfirmDialog(this);
        mBindDialog.setContent(R.string.vip_bind_intro);
        mBindDialog.setLeftBtnTitle(R.string.cancel);
        mBindDialog.setRightBtnTitle(R.string.bind);
        mBindDialog.setListener(new HorizontalConfirmDialog.HorizontalConfirmDialogListener() {
            @Override
            public void onLeftBtnClick() {
                mBindDialog.dismiss();
                mBindDialog = null;
            }

            @Override
            public void onRightBtnClick() {
                // Logged in: bind at once with the header loading. Otherwise open login and set
                // isBindAfterLogin, so event 0 in handleEvent binds instead of just reloading.
                if (UserCache.isLoged()) {
                    startRefreshLoading();
                    requestBind();
                } else {
                    Intent intent = new ComiIntent.Builder(VipActivity.this, LoginActivity.class)
                            .putLoginPageParam()
                            .putStatInfo("vip_page", "VIP\u9875\u9762")
                            .build();
                    startActivityForResult(intent, 1103);
                    isBindAfterLogin = true;
                }
                mBindDialog.dismiss();
            }
        });
        mBindDialog.show();

        // Set on any showing, including one from the header button, so onGetVipPage will not open
        // the intro on its own again.
        isBindIntro = true;
    }

    /**
     * Forwards a card tap to requestPay, which opens the payment dialog.
     */
    private RechargeCardItemView.IRechargeCardItemListener mRechargeCardItemListener = new RechargeCardItemView
            .IRechargeCardItemListener() {
        @Override
        public void onCardItemClick(RechargeCardInfo card) {
            requestPay(card);
        }
    };
}
