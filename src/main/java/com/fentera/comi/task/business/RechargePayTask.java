/*
 * Creates a payment order for a recharge card, or polls the server until such an order is
 * confirmed; each task does one of the two, chosen by mTaskType. createRechargePay and
 * queryRechargePay build a task, fill its fields and hand it to the default executor, and doRun
 * then dispatches to doCreateOrder or doRechargeQuery on the worker thread. Both paths store their
 * outcome in fields and post a single event, and doEventMainThread reads those fields on the main
 * thread to pick one listener callback. A polling task is tagged with its recharge id, so
 * cancelQueryRechargePay can find it, cancel it and wake it from its wait.
 */
package com.fentera.comi.task.business;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentera.comi.BaseConfig;
import com.fentera.comi.ComiNativeUtils;
import com.fentera.comi.data.IUnProguardComi;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskEvent;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.task.protocol.ProtocolBody;
import com.fentera.comi.task.protocol.ProtocolRequest;
import com.fentera.comi.task.protocol.ProtocolResult;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.TextTool;

public class RechargePayTask extends ComiTaskBase {
    @SuppressWarnings("UnnecessaryInterfaceModifier")
    public interface RechargePayTaskListener {
        int RET_FAIL_PAY_REPEAT = -11; // 重复的请求

        // 支付创建
        void onRechargePayFail(int ret);

        /**
         * Called with the order id and the WeChat fields when the accepted response carried
         * non-empty prepayid, partnerid and noncestr.
         */
        void onRechargePayWechat(String recharge_id, WeChatPayInfo info);

        void onRechargePayAlipay(String recharge_id, AlipayInfo info);

        void onRechargePayQQ(String recharge_id, QQPayInfo info);

        // 支付查询
        void onRechargeQuery(boolean sucess);
    }

    public static class WeChatPayInfo implements IUnProguardComi {
        public String prepayid;
        public String partnerid;
        public String noncestr;
        public String sign;
        public String timestamp;
    }

    public static class AlipayInfo implements IUnProguardComi {
        public String payinfo;
    }

    public static class QQPayInfo implements IUnProguardComi {
        public String tokenId;
        public String nonce;
        public long timeStamp;
        public String bargainorId;
        public String sig;
        public String pubAcc;
        public String pubAccHint;
    }

    /**
     * Order-creation body; its signature comes from the native signRechargePay over ccid, ccpwd,
     * card_id, version_code, device_id and ct, rather than from the MD5 form the other bodies use.
     */
    public static class RechargePayBody extends ProtocolBody {
        public static final String PAY_TYPE_ALIPAY = "alipay";
        public static final String PAY_TYPE_WECHAT = "wechat";
        public static final String PAY_TYPE_QQ = "qqpay";
        public String card_id;
        public String ccpwd;
        public long ct;
        String pay_type;

        @Override
        public byte[] getBody() {
            // card_id, ccpwd and ct must all be set before getBody runs, because they are part of
            // the signed values.
            sign = ComiNativeUtils.signRechargePay(ccid, ccpwd, card_id, version_code, device_id, ct);
            byte[] body = ComiParser.toProtocolRequestBody(this);
            return body;
        }
    }

    public static class RechargePayResult extends ProtocolResult {
        public int ret;
        public String msg;
        public String recharge_id;//支付ID
        public WeChatPayInfo wechat;
        public AlipayInfo alipay;
        public QQPayInfo qqpay;
    }

    public static class RechargeQueryBody extends ProtocolBody {
        public String recharge_id;
        public String ccpwd;

        @Override
        public byte[] getBody() {
            sign = TextTool.MD5ForProtocol(getBaseSign() + ";fentera");
            byte[] body = ComiParser.toProtocolRequestBody(this);
            return body;
        }
    }

    public static class RechargeQueryResult extends ProtocolResult {
        /**
         * A query result with ret 0 and this status is what makes doRechargeQuery stop polling and
         * report success.
         */
        public static final int STATUS_FINISHED = 1;
        public int ret;
        public int status;
        public String msg;
        public String wealth_balance;
    }

    private static final int TASK_TYPE_RECHARGE_PAY = 1;
    private static final int TASK_TYPE_QUERY_RECHARGE = 2;
    private static final String QUERY_TAG_PREFIX = "RechargePayTaskQuery:";

    private int mTaskType;
    /**
     * Server ret code from the last order request; it stays 0 when no response was parsed, so a
     * failed network call reaches onRechargePayFail as 0.
     */
    private int mResRechargePayCode = 0;
    private String mCCpwd;
    private String mResRechargeId;
    private String mCardId;
    private String mPayType;
    /**
     * Whole order response, set only when one of the three payment blocks carried its required
     * fields; null means no usable payment data.
     */
    private RechargePayResult mResPayInfo;
    private RechargePayTaskListener mListener;
    private String mRechargeId;
    /**
     * Monitor that the polling loop waits on between queries; cancelQueryRechargePay notifies it
     * so a cancelled poll stops waiting at once.
     */
    private final Object mQueryWaitObj = new Object();
    /**
     * Set only when a query returned ret 0 with STATUS_FINISHED; it is the value passed to
     * onRechargeQuery.
     */
    private boolean mIsRechargeFinished = false;

    public static void createRechargePay(String cardid, String ccpwd, String paytype, RechargePayTaskListener lis) {
        RechargePayTask task = new RechargePayTask();
        task.mTaskType = TASK_TYPE_RECHARGE_PAY;
        task.mListener = lis;
        task.mCardId = cardid;
        task.mCCpwd = ccpwd;
        task.mPayType = paytype;
        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    public static void queryRechargePay(String rechargeid, String ccpwd, RechargePayTaskListener lis) {
        RechargePayTask task = new RechargePayTask();
        task.mTaskType = TASK_TYPE_QUERY_RECHARGE;
        task.mListener = lis;
        task.mRechargeId = rechargeid;
        task.mCCpwd = ccpwd;
        // The tag is the prefix plus the recharge id, and cancelQueryRechargePay rebuilds the same
        // string to look this task up.
        task.setTag(QUERY_TAG_PREFIX + rechargeid);
        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    /**
     * Cancels the polling task for the given recharge id if the executor finds it, and does
     * nothing otherwise. Clearing mListener suppresses the final onRechargeQuery callback.
     * notifyAll wakes the waiting loop, so it sees isCancled and posts its event without sleeping
     * out the rest of its interval.
     */
    public static void cancelQueryRechargePay(String rechargeid) {
        ComiTaskBase base = ComiTaskExecutor.defaultExecutor().findTaskByTag(QUERY_TAG_PREFIX + rechargeid);
        if (base != null && base instanceof RechargePayTask) {
            base.cancle();
            ((RechargePayTask) base).mListener = null;

            // 加快结束
            synchronized (((RechargePayTask) base).mQueryWaitObj) {
                ((RechargePayTask) base).mQueryWaitObj.notifyAll();
            }
        }
    }

    @Override
    protected void doRun() {
        // An unknown mTaskType matches neither case, so it does no work and posts no event.
        switch (mTaskType) {
            case TASK_TYPE_RECHARGE_PAY:
                doCreateOrder();
                break;
            case TASK_TYPE_QUERY_RECHARGE:
                doRechargeQuery();
                break;
        }
    }

    private void doCreateOrder() {
        String getUrl = BaseConfig.getRechargePayProtocolURL();
        RechargePayBody body = new RechargePayBody();
        body.ccpwd = this.mCCpwd;
        body.card_id = this.mCardId;
        body.pay_type = this.mPayType;
        // Seconds since the epoch: a clock reading of 1,234,567 ms gives ct 1234. The same value
        // is both signed and sent.
        long ct = System.currentTimeMillis() / 1000;
        body.ct = ct;
        Response<RechargePayResult> ret = null;
        ProtocolRequest req = new ProtocolRequest.Builder<RechargePayResult>(getUrl, RechargePayResult.class)
                .setMethod(Request.Method.POST)
                .setProtocolBody(body)
                .build();

        try {
            ret = performVolley(req);
        } catch (VolleyError e) {
            e.printStackTrace();
        }

        // Reset before inspecting the response, so a task with no parsed response reports code 0.
        mResRechargePayCode = 0;
        // A ret 0 response is accepted only if it carries a complete payment block, checked in the
        // order WeChat, Alipay, QQ. WeChat needs three non-empty fields, Alipay needs a payinfo
        // and QQ needs a tokenId.
        if (ret != null && ret.result != null && ret.result.ret == 0) {
            if (ret.result.wechat != null && !TextTool.isEmpty(ret.result.wechat.prepayid) && !TextTool.isEmpty(ret.result.wechat.partnerid) && !TextTool.isEmpty(ret.result.wechat.noncestr)) {
                mResRechargeId = ret.result.recharge_id;
                mResPayInfo = ret.result;
            } else if (ret.result.alipay != null && !TextTool.isEmpty(ret.result.alipay.payinfo)) {
                mResRechargeId = ret.result.recharge_id;
                mResPayInfo = ret.result;
            } else if (ret.result.qqpay != null && !TextTool.isEmpty(ret.result.qqpay.tokenId)) {
                mResRechargeId = ret.result.recharge_id;
                mResPayInfo = ret.result;
            }
        }
        // The code is recorded whenever a response parsed, even if its payment data was rejected.
        // A ret 0 response with no usable block therefore reaches the listener as a failure with
        // code 0.
        if (ret != null && ret.result != null) {
            mResRechargePayCode = ret.result.ret;
        }
        postEvent(499, 499);
    }

    private void doRechargeQuery() {
        String getUrl = BaseConfig.getRechargePayQueryProtocolURL();
        RechargeQueryBody body = new RechargeQueryBody();
        body.ccpwd = this.mCCpwd;
        body.recharge_id = mRechargeId;

        Response<RechargeQueryResult> ret = null;

        ProtocolRequest req = new ProtocolRequest.Builder<RechargeQueryResult>(getUrl, RechargeQueryResult.class)
                .setMethod(Request.Method.POST)
                .setProtocolBody(body)
                .build();

        long startTime = System.currentTimeMillis();

        // Polls until 25 seconds have passed since the first query, the task is cancelled, or a
        // finished status arrives; the same request object is sent on each pass.
        for (int loop = 0; (System.currentTimeMillis() - startTime) <= 25 * 1000 && !isCancled(); ++loop) {

            try {
                ret = performVolley(req);
            } catch (VolleyError e) {
                e.printStackTrace();
            }

            // Any other outcome, including a network error or a status that is not finished, falls
            // through to another wait.
            if (ret != null && ret.result != null && ret.result.ret == 0 && ret.result.status == RechargeQueryResult.STATUS_FINISHED) {
                mIsRechargeFinished = true;
                break;
            }

            // Waits only while time remains; once 25 seconds have passed, the loop ends without
            // sleeping.
            if (System.currentTimeMillis() - startTime < 25 * 1000) {
                synchronized (mQueryWaitObj) {
                    // The wait grows by one second per pass, with 1500 ms on the first pass and a
                    // cap of 8000 ms. Passes 0, 1, 2 and 3 wait 1.5, 1, 2 and 3 seconds, and pass
                    // 8 onward waits 8 seconds. A notify from cancelQueryRechargePay ends the wait
                    // early.
                    long waitTime = loop * 1000;
                    waitTime = waitTime == 0 ? 1500 : waitTime;
                    waitTime = waitTime < 8000 ? waitTime : 8000;

                    try {
                        mQueryWaitObj.wait(waitTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                break;
            }
        }

        // Posted whether the poll finished, timed out or was cancelled; mIsRechargeFinished
        // carries the outcome.
        postEvent(499, 499);
    }

    @Override
    protected void doEventMainThread(ComiTaskEvent e) {
        // A cancelled query has had its listener cleared, so it reports nothing.
        if (mListener != null) {
            if (mTaskType == TASK_TYPE_RECHARGE_PAY) {
                // Failure is checked before any payment data: a nonzero code, no accepted response
                // or an empty recharge_id all go to onRechargePayFail with the server code.
                if (mResRechargePayCode != 0
                        || mResPayInfo == null
                        || TextTool.isEmpty(mResPayInfo.recharge_id)) {
                    mListener.onRechargePayFail(mResRechargePayCode);
                } else if (mResPayInfo != null && mResPayInfo.wechat != null && !TextTool.isEmpty(mResPayInfo.wechat.prepayid) && !TextTool.isEmpty(mResPayInfo.wechat.partnerid) && !TextTool.isEmpty(mResPayInfo.wechat.noncestr)) {
                    mListener.onRechargePayWechat(mResPayInfo.recharge_id, mResPayInfo.wechat);
                } else if (mResPayInfo != null && mResPayInfo.alipay != null) {
                    mListener.onRechargePayAlipay(mResPayInfo.recharge_id, mResPayInfo.alipay);
                } else if (mResPayInfo != null && mResPayInfo.qqpay != null) {
                    mListener.onRechargePayQQ(mResPayInfo.recharge_id, mResPayInfo.qqpay);
                } else {
                    mListener.onRechargePayFail(mResRechargePayCode);
                }
            } else if (mTaskType == TASK_TYPE_QUERY_RECHARGE) {
                mListener.onRechargeQuery(mIsRechargeFinished);
            }
        }
    }
}
