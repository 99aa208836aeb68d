/*
 * Fetches VIP page data, or binds VIP, for a given ccpwd string as a background task and then
 * reports the outcome to a listener. The static request methods create a task with a mode, store
 * the listener and queue it on the default executor. doRun sends a signed POST through
 * performVolley; on a successful ret it stores the parsed result, updates the account in UserDB
 * and the "vip_Info_device" preference, and posts event 499, otherwise 498. doEventMainThread then
 * reads mPageResult or mBindResult to update the cached account and local VIP state before calling
 * the listener, so those fields must be written before the event is posted.
 */
package com.fentera.comi.task.business;

import com.android.volley.VolleyError;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.fentera.comi.BaseConfig;
import com.fentera.comi.data.model.PrivilegeInfo;
import com.fentera.comi.data.model.RechargeCardInfo;
import com.fentera.comi.data.model.UserInfo;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskEvent;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.task.protocol.ProtocolBody;
import com.fentera.comi.task.protocol.ProtocolRequest;
import com.fentera.comi.task.protocol.ProtocolResult;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.PreferenceTool;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.user.data.UserDB;
import com.fentera.comi.user.model.ComiAccount;
import com.fentera.comi.user.model.ComiAccountInfo;

import java.util.List;

public class VipTask extends ComiTaskBase {

    /**
     * Mode value read by both doRun and doEventMainThread to pick the same branch; any other value
     * makes doRun post 498 and doEventMainThread call nothing.
     */
    private static final int TASK_VIP_PAGE = 1;
    private static final int TASK_VIP_BIND = 2;

    private int mTask;
    private String mCCPWD;
    /**
     * Set only when the server replied with PROTOCOL_RET_SUC; stays null otherwise, which
     * doEventMainThread treats as failure even if the event were 499.
     */
    private VipPageResult mPageResult = null;
    private VipBindResult mBindResult = null;
    /**
     * May be null, in which case results are still fetched and persisted but no callback is made.
     */
    private VipTaskListener mListener = null;

    public static void requestVipPage(String ccpwd, VipTaskListener listener) {
        VipTask task = new VipTask();
        task.mTask = TASK_VIP_PAGE;
        task.mCCPWD = ccpwd;
        task.mListener = listener;
        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    public static void requestVipBind(String ccpwd, VipTaskListener listener) {
        VipTask task = new VipTask();
        task.mTask = TASK_VIP_BIND;
        task.mCCPWD = ccpwd;
        task.mListener = listener;
        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    /**
     * Each case returns right after posting 499, so reaching the final postEvent(498) covers a
     * network error, an unparseable reply (null result), a non-zero ret, and an unknown mode.
     */
    @Override
    protected void doRun() {

        VipBindResult bindResult;
        VipPageResult pageResult;

        switch (mTask) {
            case TASK_VIP_PAGE:

                VipPageBody pageBody = new VipPageBody();
                pageBody.ccpwd = mCCPWD;
                ProtocolRequest<VipPageResult> pageRequest =
                        new ProtocolRequest.Builder<VipPageResult>(BaseConfig.getVipPageProtocolURL(), VipPageResult.class).setMethod(ProtocolRequest.Method.POST).setProtocolBody(pageBody).build();

                pageResult = null;
                try {
                    // A network failure throws VolleyError and leaves pageResult null; a JSON
                    // parse failure in ProtocolRequest also yields a null result rather than an
                    // exception.
                    pageResult = (VipPageResult) performVolley(pageRequest).result;
                } catch (VolleyError error) {
                    ThrowableExtension.printStackTrace(error);
                }

                if (pageResult != null && pageResult.ret == ProtocolResult.PROTOCOL_RET_SUC) {
                    mPageResult = pageResult;

                    if (mPageResult.user_info != null) {
                        ComiAccountInfo accountInfo = new ComiAccountInfo(mPageResult.user_info);
                        UserDB.updateAccount(accountInfo, false);
                    }
                    // Persists the device block as JSON so it survives restarts; a successful bind
                    // later clears this same key to "".
                    PreferenceTool.saveString("vip_Info_device", ComiParser.toJson(pageResult.device));
                    postEvent(499);
                    return;
                }

                break;

            case TASK_VIP_BIND:
                VipBindBody bindBody = new VipBindBody();
                bindBody.ccpwd = mCCPWD;
                ProtocolRequest<VipBindResult> bindRequest =
                        new ProtocolRequest.Builder<VipBindResult>(BaseConfig.getVipBindProtocolURL(), VipBindResult.class).setMethod(ProtocolRequest.Method.POST).setProtocolBody(bindBody).build();

                bindResult = null;
                try {
                    bindResult = (VipBindResult) performVolley(bindRequest).result;
                } catch (VolleyError error) {
                    ThrowableExtension.printStackTrace(error);
                }

                if (bindResult != null && bindResult.ret == ProtocolResult.PROTOCOL_RET_SUC) {
                    mBindResult = bindResult;
                    // Clears the stored device block after a bind, matching the
                    // updateLocalVip(null) call made when the event is handled.
                    PreferenceTool.saveString("vip_Info_device", "");
                    if (mBindResult.user_info != null) {

                        ComiAccountInfo accountInfo = new ComiAccountInfo(mBindResult.user_info);
                        UserDB.updateAccount(accountInfo, false);
                    }
                    postEvent(499);
                    return;
                }

                break;
        }

        postEvent(498);
    }

    @Override
    protected void doEventMainThread(ComiTaskEvent event) {

        // Both the event type and the stored result are checked, so a 499 with no stored result
        // still reports 498.
        if (mListener != null) {
            switch (mTask) {
                case TASK_VIP_PAGE:
                    if (event.mEventType == 499 && mPageResult != null) {
                        if (mPageResult.user_info != null) {

                            // The in-memory account is refreshed only if one is cached; the
                            // database copy was already updated in doRun.
                            ComiAccount account = UserCache.getAccount(false);
                            if (account != null) {
                                ComiAccountInfo accountInfo = new ComiAccountInfo(mPageResult.user_info);
                                account.updateAccount(accountInfo, false);
                            }
                        }

                        // Runs even when user_info is absent and may pass a null device, since the
                        // reply's device field is not checked.
                        UserCache.updateLocalVip(mPageResult.device);
                        mListener.onGetVipPage(499,
                                mPageResult.cards, mPageResult.privilege);

                    } else {
                        mListener.onGetVipPage(498, null, null);
                    }
                    break;

                case TASK_VIP_BIND:
                    if (event.mEventType == 499 && mBindResult != null) {
                        if (mBindResult.user_info != null) {

                            ComiAccount account = UserCache.getAccount(false);
                            if (account != null) {
                                // Local VIP state is cleared only when the reply has user_info and
                                // an account is cached; the stored preference was cleared in doRun
                                // regardless.
                                UserCache.updateLocalVip(null);
                                ComiAccountInfo accountInfo = new ComiAccountInfo(mBindResult.user_info);
                                account.updateAccount(accountInfo, false);
                            }
                        }
                        mListener.onBindVip(499);
                    } else {
                        mListener.onBindVip(498);
                    }
                    break;
            }
        }
    }

    /**
     * statusCode is 499 or 498; on 498 both lists are null, and on 499 they are the parsed lists,
     * which can still be null if the reply omitted them.
     */
    public interface VipTaskListener {

        void onGetVipPage(int statusCode, List<RechargeCardInfo> rechargeList,
                          List<PrivilegeInfo> privilegeList);

        void onBindVip(int statusCode);
    }

    /**
     * Serialized with all common ProtocolBody fields plus ccpwd; the sign is computed inside
     * getBody, so it reflects any changes the pre-filters made just before serialization.
     */
    private class VipPageBody extends ProtocolBody {

        public String ccpwd;

        @Override
        public byte[] getBody() {

            // The hash covers only the six base fields and the salt, joined by ";"; ccpwd is not
            // part of it.
            sign = TextTool.MD5ForProtocol(getBaseSign() + ";" + SALT);

            return ComiParser.toProtocolRequestBody(this);
        }
    }

    /**
     * Field names match the JSON keys ComiParser maps; only ret is checked before the other fields
     * are used.
     */
    private class VipPageResult extends ProtocolResult {

        public int ret;
        public String msg;
        public UserInfo user_info;
        public List<RechargeCardInfo> cards;
        public List<PrivilegeInfo> privilege;
        public UserInfo device;
    }

    private class VipBindBody extends ProtocolBody {

        public String ccpwd;

        @Override
        public byte[] getBody() {

            sign = TextTool.MD5ForProtocol(getBaseSign() + ";" + SALT);

            return ComiParser.toProtocolRequestBody(this);
        }
    }

    /**
     * Carries no card, privilege or device data, so a bind can only refresh the account.
     */
    private class VipBindResult extends ProtocolResult {

        public int ret;
        public String msg;
        public UserInfo user_info;
    }
}
