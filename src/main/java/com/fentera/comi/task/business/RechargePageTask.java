/*
 * Fetches the recharge page data (banners, cards, balance and prompt) with one signed POST on the
 * task's worker thread, then reports the outcome to a listener on the main thread. doRun keeps the
 * parsed response in mNetResult only when it is usable, and it posts an event on every path.
 * doEventMainThread reads that field to choose between the success callback and the failure
 * callback. setCCpwd must be called before the task runs, because doRun copies mCCpwd into the
 * request body; with no listener set, the outcome is dropped.
 */
package com.fentera.comi.task.business;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentera.comi.BaseConfig;
import com.fentera.comi.data.model.BaseContent;
import com.fentera.comi.data.model.RechargeCardInfo;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskEvent;
import com.fentera.comi.task.protocol.ProtocolBody;
import com.fentera.comi.task.protocol.ProtocolRequest;
import com.fentera.comi.task.protocol.ProtocolResult;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.user.UserCache;

import java.util.List;

/**
 * 充值页面
 */
public class RechargePageTask extends ComiTaskBase {
    @SuppressWarnings("UnnecessaryInterfaceModifier")
    public interface RechargePageTaskListener {
        public void onGetRecharePage(boolean sucess, RechargePageResult res);
    }

    private RechargePageTaskListener mListener;
    private String mCCpwd;

    public void setListener(RechargePageTaskListener mlis) {
        this.mListener = mlis;
    }

    public void setCCpwd(String ccpwd) {
        mCCpwd = ccpwd;
    }

    /**
     * Request body whose signature is the base signature with ";fentera" appended, hashed by
     * TextTool.MD5ForProtocol; ccpwd is serialized along with the inherited fields.
     */
    private static class RechargePageBody extends ProtocolBody {
        public String ccpwd;

        @Override
        public byte[] getBody() {
            // sign must be assigned before serialization, because toProtocolRequestBody reads this
            // object's fields, sign included.
            sign = TextTool.MD5ForProtocol(getBaseSign() + ";fentera");
            byte[] body = ComiParser.toProtocolRequestBody(this);
            return body;
        }
    }

    public static class RechargePageResult extends ProtocolResult {
        public int ret;
        public String msg;
        public List<BaseContent> banner_list;
        public List<RechargeCardInfo> cards;
        public String wealth_balance;//kubi
        public String prompt;
    }

    private static final int EVENT_CODE_NET_SUCESS = 501;

    private RechargePageResult mNetResult;

    @Override
    protected void doRun() {
        String getUrl = BaseConfig.getRechargePageProtocolURL();
        RechargePageBody body = new RechargePageBody();
        body.ccpwd = this.mCCpwd;
        RechargePageResult res = null;

        ProtocolRequest req = new ProtocolRequest.Builder<RechargePageResult>(getUrl, RechargePageResult.class)
                .setMethod(Request.Method.POST)
                .setProtocolBody(body)
                .build();

        try {
            Response<RechargePageResult> ret = performVolley(req);
            res = ret.result;
        } catch (VolleyError e) {
            e.printStackTrace();
        }

        // A response is kept only if it parsed, ret is 0 and cards is present; a network error, a
        // nonzero ret or a missing card list all leave mNetResult null, which the main-thread
        // handler reports as failure.
        if (res != null && res.ret == 0 && res.cards != null) {
            mNetResult = res;
        }

        // Posted on every path, so the listener always hears back, whether or not a result was
        // stored.
        postEvent(499, EVENT_CODE_NET_SUCESS);
    }

    @Override
    protected void doEventMainThread(ComiTaskEvent e) {
        if (mListener == null) {
            return;
        }

        if (e.mEventType == 499) {
            // Success needs both the expected event code and a stored result; the cached balance
            // is refreshed from wealth_balance before the listener receives the page.
            if (e.mEventCode == EVENT_CODE_NET_SUCESS && mNetResult != null) {
                // net result update
                UserCache.updateKubiValid(mNetResult.wealth_balance);
                mListener.onGetRecharePage(true, mNetResult);
            } else {
                mListener.onGetRecharePage(false, null);
            }
        } else {
            // An event of any type other than 499 is reported to the listener as a failure.
            mListener.onGetRecharePage(false, null);
        }
    }
}
