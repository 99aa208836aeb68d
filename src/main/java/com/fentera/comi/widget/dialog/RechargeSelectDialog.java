/*
 * Shows a recharge card's name and price, lets the user pick WeChat, Alipay or QQ pay, and starts
 * the purchase. initView hides the rows for platforms that AppInfo disables and counts the rest in
 * mSupportCount. Row taps move the selection tick and mPayType, and the confirm tap asks
 * RechargePayTask to create an order for the chosen channel. The task answers through
 * mProductBuyListenerImpl, which closes the dialog, reports the order id or error via onGetPayInfo
 * and hands the payment data to the matching platform SDK, whose result then reaches the caller's
 * RechargeDialogListener with the pay type and card id.
 */
package com.fentera.comi.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentera.comi.R;
import com.fentera.comi.data.model.RechargeCardInfo;
import com.fentera.comi.support.stat.ComiStat;
import com.fentera.comi.task.business.RechargePayTask;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.ComiToast;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.user.model.ComiAccountInfo;
import com.fentera.third.IQQPayListener;
import com.fentera.third.IWechatPayListener;
import com.fentera.third.ThirdPlatformAlipay;
import com.fentera.third.ThirdPlatformQQ;
import com.fentera.third.ThirdPlatformWechat;

public class RechargeSelectDialog extends ComiDialogBase {
    /**
     * Pay type codes passed back to RechargeDialogListener as the type argument; they also pick
     * the branch taken when confirm is tapped.
     */
    public static final int PAY_WECHAT = 0;
    public static final int PAY_ALIPAY = 1;
    public static final int PAY_QQ = 2;

    /**
     * Confirming without tapping a payment row pays with QQ, or with an enabled platform when QQ
     * pay is disabled.
     */
    private int     mPayType = PAY_QQ;

    @BindView(R.id.recharge_dlg_tv_prices)
    TextView        mTvPrices;
    @BindView(R.id.recharge_dlg_tv_product_name)
    TextView mTvProductName;
    @BindView(R.id.recharge_dlg_tv_confirm_btn)
    TextView mTvBtn;
    @BindView(R.id.recharge_dlg_iv_loading)
    ImageView mIvLoading;
    @BindView(R.id.recharge_dlg_iv_weichat_selected)
    ImageView mIvWechatSelected;
    @BindView(R.id.recharge_dlg_iv_alipay_selected)
    ImageView mIvAlipaySelected;
    @BindView(R.id.recharge_dlg_iv_qqpay_selected)
    ImageView mIvQQPaySelected;
    @BindView(R.id.recharge_dlg_layout_qqpay)
    RelativeLayout  mLayoutQQPay;
    @BindView(R.id.recharge_dlg_layout_alipay)
    RelativeLayout  mLayoutAlipay;
    @BindView(R.id.recharge_dlg_layout_wechat)
    RelativeLayout  mLayoutWechatPay;
    @BindView(R.id.recharge_dlg_tv_no_support)
    TextView        mTxtNoSupport;

    /**
     * Number of enabled payment platforms, recounted from 3 in initView; at 0 the confirm button
     * only closes the dialog.
     */
    private int     mSupportCount = 3;

    /**
     * Passed to Alipay's requestPay, which takes an Activity; the constructor therefore requires
     * one.
     */
    private Activity mActivity;
    // 充值卡信息
    private RechargeCardInfo mRechargeCardInfo;

    /**
     * The card may be null: the name and price labels are then left as the layout has them, and
     * the card id sent to the task and to the listener is null.
     */
    public RechargeSelectDialog(Activity context, RechargeCardInfo rechargeCardInfo) {
        super(context, R.style.ComiDialog_Tip);
        mRechargeCardInfo = rechargeCardInfo;
        mActivity = context;
        initView(context);
    }

    /**
     * onGetPayInfo fires when the order request returns (the error code with a null id on failure,
     * 0 with the order id otherwise); the other three report the platform payment result with a
     * PAY_ constant and the card id.
     */
    public interface RechargeDialogListener {
        void onSucess(int type, String card_id);

        void onCancel(int type, String card_id);

        void onFail (int type, String card_id);

        void onGetPayInfo(int errCode, String card_order_id);
    }

    /**
     * Optional: every callback checks it for null, so with no listener the payment still runs but
     * no result is reported.
     */
    private RechargeDialogListener mListener;

    public void setListener(RechargeDialogListener listener) {
        this.mListener = listener;
    }

    /**
     * Each branch dismisses the dialog first, so it is already gone when a platform payment screen
     * opens.
     */
    private RechargePayTask.RechargePayTaskListener mProductBuyListenerImpl = new RechargePayTask.RechargePayTaskListener() {
        @Override
        public void onRechargePayFail(int errorCode) {
            dismiss();
            if (mListener != null) {
                mListener.onGetPayInfo(errorCode, null);
            }
        }

        @Override
        public void onRechargePayWechat(String orderId, RechargePayTask.WeChatPayInfo wechatPayInfo) {
            dismiss();
            if (mListener != null) {
                mListener.onGetPayInfo(0, orderId);
            }
            // Registered before requestPay so that the platform's result is routed to
            // mWechatPayListenerImpl.
            ThirdPlatformWechat.setPayListener(mWechatPayListenerImpl);
            ThirdPlatformWechat.requestPay(
                    wechatPayInfo.prepayid,
                    wechatPayInfo.partnerid,
                    wechatPayInfo.noncestr,
                    wechatPayInfo.timestamp,
                    wechatPayInfo.sign);
        }

        @Override
        public void onRechargePayAlipay(String orderId, RechargePayTask.AlipayInfo alipayInfo) {
            dismiss();
            if (mListener != null) {
                mListener.onGetPayInfo(0, orderId);
            }
            // Unlike WeChat and QQ, Alipay receives its listener together with the request.
            ThirdPlatformAlipay.requestPay(mActivity, alipayInfo.payinfo, mAliPayListenerImpl);
        }

        @Override
        public void onRechargePayQQ(String orderId, RechargePayTask.QQPayInfo qqPayInfo) {
            dismiss();
            if (mListener != null) {
                mListener.onGetPayInfo(0, orderId);
            }
            ThirdPlatformQQ.setPayListener(mQQPayListenerImpl);

            ThirdPlatformQQ.requestPay(orderId, qqPayInfo.tokenId,
                    qqPayInfo.pubAcc, qqPayInfo.pubAccHint,
                    qqPayInfo.nonce, qqPayInfo.bargainorId,
                    qqPayInfo.timeStamp, qqPayInfo.sig);
        }

        // Query results are ignored by this dialog.
        @Override
        public void onRechargeQuery(boolean isSucess) {
        }
    };

    /**
     * Each platform listener maps the outcome to the matching RechargeDialogListener call, tagged
     * with its PAY_ constant and the card id, which is null when no card was given.
     */
    private IQQPayListener mQQPayListenerImpl = new IQQPayListener() {
        @Override
        public void onSuccess() {
            if (mListener != null) {
                mListener.onSucess(PAY_QQ, mRechargeCardInfo != null ? mRechargeCardInfo.card_id : null);
            }
        }

        @Override
        public void onFail() {
            if (mListener != null) {
                mListener.onFail(PAY_QQ, mRechargeCardInfo != null ? mRechargeCardInfo.card_id : null);
            }
        }

        @Override
        public void onCancel() {
            if (mListener != null) {
                mListener.onCancel(PAY_QQ, mRechargeCardInfo != null ? mRechargeCardInfo.card_id : null);
            }
        }
    };

    private ThirdPlatformAlipay.IAlipayListener mAliPayListenerImpl = new ThirdPlatformAlipay.IAlipayListener() {
        @Override
        public void onSucess() {
            if (mListener != null) {
                mListener.onSucess(PAY_ALIPAY, mRechargeCardInfo != null ? mRechargeCardInfo.card_id : null);
            }
        }

        @Override
        public void onCancel() {
            if (mListener != null) {
                mListener.onCancel(PAY_ALIPAY, mRechargeCardInfo != null ? mRechargeCardInfo.card_id : null);
            }
        }

        @Override
        public void onFail() {
            if (mListener != null) {
                mListener.onFail(PAY_ALIPAY, mRechargeCardInfo != null ? mRechargeCardInfo.card_id : null);
            }
        }
    };

    private IWechatPayListener mWechatPayListenerImpl = new IWechatPayListener() {
        @Override
        public void onSuccess() {
            if (mListener != null) {
                mListener.onSucess(PAY_WECHAT, mRechargeCardInfo != null ? mRechargeCardInfo.card_id : null);
            }
        }

        @Override
        public void onFail() {
            if (mListener != null) {
                mListener.onFail(PAY_WECHAT, mRechargeCardInfo != null ? mRechargeCardInfo.card_id : null);
            }
        }

        @Override
        public void onCancel() {
            if (mListener != null) {
                mListener.onCancel(PAY_WECHAT, mRechargeCardInfo != null ? mRechargeCardInfo.card_id : null);
            }
        }
    };

    private void initView(Context context) {
        setContentView(R.layout.dialog_recharge_select);
        ButterKnife.bind(this);

        if (mRechargeCardInfo != null) {
            mTvProductName.setText(mRechargeCardInfo.name);
            mTvPrices.setText(context.getString(R.string.currency_price_unit, mRechargeCardInfo.price));
        }

        mSupportCount = 3;
        if (!AppInfo.SUPPORT_WECHAT_PAY) {
            mLayoutWechatPay.setVisibility(View.GONE);
            mSupportCount--;
        }

        // Example: with WeChat and QQ both disabled, the count goes 3, 2, 1 and mPayType becomes
        // PAY_ALIPAY.
        if (!AppInfo.SUPPORT_QQ_PAY) {
            mLayoutQQPay.setVisibility(View.GONE);
            mPayType = AppInfo.SUPPORT_WECHAT_PAY ? PAY_WECHAT : PAY_ALIPAY;
            mSupportCount--;
        }

        if (!AppInfo.SUPPORT_ALIPAY) {
            mLayoutAlipay.setVisibility(View.GONE);
            mSupportCount--;
        }

        // With all three platforms disabled, the no-support note shows and the button reads
        // confirm.
        if (mSupportCount == 0) {
            mTxtNoSupport.setVisibility(View.VISIBLE);
            mTvBtn.setText(R.string.confirm);
        }
    }

    @OnClick({R.id.recharge_dlg_tv_confirm_btn, R.id.recharge_dlg_layout_wechat, R.id.recharge_dlg_layout_alipay, R.id.recharge_dlg_layout_qqpay})
    public void onClick(View view) {
        if (view.getId() == R.id.recharge_dlg_tv_confirm_btn) {
            if (mSupportCount == 0) {
                dismiss();
                return;
            }

            // Blanking and disabling the button and showing the loading image block a second order
            // while the task runs; the dialog then closes on the task's reply or on a failed app
            // check below.
            mTvBtn.setText(null);
            mTvBtn.setEnabled(false);
            mTvBtn.setBackgroundColor(getContext().getResources().getColor(R.color.common_color_pink));
            mIvLoading.setVisibility(View.VISIBLE);

            String accountId = null;
            // accountId stays null when no account is cached and is passed to the task anyway.
            ComiAccountInfo informAccountInfo = UserCache.getCurrentAccount();
            if (informAccountInfo != null) {
                accountId = informAccountInfo.mCCPWD;
            }

            // Each branch reports the click with its channel name first. QQ and WeChat then check
            // that the app can pay before creating an order; when it can't, they close the dialog
            // with a toast, and onGetPayInfo is never called.
            if (mPayType == PAY_ALIPAY) {
                ComiStat.reportRechargePayClick("alipay");
                RechargePayTask.createRechargePay(mRechargeCardInfo != null ? mRechargeCardInfo.card_id : null, accountId, "alipay", mProductBuyListenerImpl);
            } else if (mPayType == PAY_QQ) {
                ComiStat.reportRechargePayClick("qq");
                if (!ThirdPlatformQQ.isQQInstalled()) {
                    dismiss();
                    ComiToast.showToast(R.string.qq_not_installed);
                } else if (!ThirdPlatformQQ.isMobileQQSupportPay()) {
                    dismiss();
                    ComiToast.showToast(R.string.qq_not_support_pay);
                } else {
                    RechargePayTask.createRechargePay(mRechargeCardInfo != null ? mRechargeCardInfo.card_id : null, accountId, "qqpay", mProductBuyListenerImpl);
                }
            } else {
                ComiStat.reportRechargePayClick("wechat");
                if (ThirdPlatformWechat.isWechatInstalled()) {
                    RechargePayTask.createRechargePay(mRechargeCardInfo != null ? mRechargeCardInfo.card_id : null, accountId, "wechat", mProductBuyListenerImpl);
                } else {
                    dismiss();
                    ComiToast.showToast(R.string.weixin_not_installed);
                }
            }
        } else if (view.getId() == R.id.recharge_dlg_layout_wechat) {
            mIvWechatSelected.setVisibility(View.VISIBLE);
            mIvAlipaySelected.setVisibility(View.INVISIBLE);
            mIvQQPaySelected.setVisibility(View.INVISIBLE);

            mPayType = PAY_WECHAT;
        } else if (view.getId() == R.id.recharge_dlg_layout_alipay) {
            mIvWechatSelected.setVisibility(View.INVISIBLE);
            mIvQQPaySelected.setVisibility(View.INVISIBLE);
            mIvAlipaySelected.setVisibility(View.VISIBLE);

            mPayType = PAY_ALIPAY;
        } else if (view.getId() == R.id.recharge_dlg_layout_qqpay) {
            mIvWechatSelected.setVisibility(View.INVISIBLE);
            mIvQQPaySelected.setVisibility(View.VISIBLE);
            mIvAlipaySelected.setVisibility(View.INVISIBLE);

            mPayType = PAY_QQ;
        }
    }
}
