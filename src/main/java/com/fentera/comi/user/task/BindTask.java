/*
 * Binds a phone number and password to the account that is signed in. bindPhone stores the input
 * on a new task and queues it on the default ComiTaskExecutor; doRun then sends a signed request
 * built from the current account's id, type and token. On success it writes the new phone binding
 * into the cached ComiAccount and into UserDB. It reports the outcome by posting a BindEvent
 * through EventCenter, except when there is no current account.
 */
package com.fentera.comi.user.task;

import com.android.volley.VolleyError;
import com.fentera.comi.event.EventCenter;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.task.protocol.ProtocolBody;
import com.fentera.comi.task.protocol.ProtocolRequest;
import com.fentera.comi.task.protocol.ProtocolResult;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.user.UserConfig;
import com.fentera.comi.user.data.UserDB;
import com.fentera.comi.user.event.BindEvent;
import com.fentera.comi.user.model.ComiAccount;
import com.fentera.comi.user.model.ComiAccountInfo;

public class BindTask extends ComiTaskBase {
    public static final int TASK_TYPE_BIND = 1;

    private String mPhoneNum;
    private String mCCPWD;
    private String mCountryCode;

    /**
     * Picks the branch in doRun. TASK_TYPE_BIND is the only value handled, and any other value
     * posts nothing.
     */
    private final int mTaskType;

    private class BindBody extends ProtocolBody {
        public String   phone_num;
        public String   ccpwd;
        public String   country_code;
        public String   cctoken;
        public int      user_type;

        @Override
        public byte[] getBody() {
            // The signature covers getBaseSign() plus a fixed suffix, so it must be computed
            // inside getBody, right before the fields are serialized.
            sign = TextTool.MD5ForProtocol(getBaseSign() + ";" + "fentera");
            return ComiParser.toProtocolRequestBody(this);
        }
    }

    private class BindResult extends ProtocolResult {
        public int      ret;
        public String   msg;
    }

    public static void bindPhone(String phoneNum, String ccpwd, String countryCode) {
        BindTask bindTask = new BindTask(TASK_TYPE_BIND);
        bindTask.mPhoneNum = phoneNum;
        bindTask.mCCPWD = ccpwd;
        bindTask.mCountryCode = countryCode;
        ComiTaskExecutor.defaultExecutor().execute(bindTask);
    }

    private BindTask(int taskType) {
        mTaskType = taskType;
    }

    @Override
    protected void doRun() {
        // With nobody signed in, the task ends here without posting any BindEvent, so listeners
        // receive no reply.
        ComiAccountInfo account = UserCache.getCurrentAccount();
        if (account == null) {
            return;
        }

        switch (mTaskType) {
            case TASK_TYPE_BIND:
                BindEvent bindEvent = new BindEvent();
                bindEvent.mTaskType = mTaskType;
                // -100 is the default failure code. It is what gets posted for blank input, a
                // network error or an unrecognised server ret.
                bindEvent.mRet = -100;

                // All three inputs must be non-empty, or no request is made and the event keeps
                // -100.
                if (!TextTool.isEmpty(mPhoneNum) && !TextTool.isEmpty(mCCPWD) && !TextTool.isEmpty(mCountryCode)) {
                    // phone bind
                    BindBody bindBody = new BindBody();
                    bindBody.phone_num = mPhoneNum;
                    // The password is sent only as an MD5 hash, never in plain text.
                    bindBody.ccpwd = TextTool.MD5(mCCPWD);
                    bindBody.country_code = mCountryCode;
                    bindBody.ccid = account.mUserID;
                    bindBody.user_type = account.mAccountType;
                    bindBody.cctoken = account.mCCToken;

                    ProtocolRequest request =
                            new ProtocolRequest.Builder<BindResult>(UserConfig.getPhoneBindURL(),
                                    BindResult.class)
                                    .setMethod(1)
                                    .setProtocolBody(bindBody)
                                    .build();
                    BindResult result = null;
                    // A VolleyError leaves result null, which skips the switch and keeps -100.
                    try {
                        result = (BindResult) performVolley(request).result;
                    } catch (VolleyError volleyError) {
                        volleyError.printStackTrace();
                    }

                    if (result != null) {
                        switch (result.ret) {
                            case 0:
                                // The update object carries only the user id, country code and
                                // bound phone, and false is passed to both updates below.
                                ComiAccountInfo newAccount = new ComiAccountInfo();
                                newAccount.mUserID = account.mUserID;
                                newAccount.mCountryCode = mCountryCode;
                                newAccount.mPhoneBind = mPhoneNum;

                                ComiAccount comiAccount = UserCache.getAccount(false);
                                if (comiAccount != null) {
                                    comiAccount.updateAccount(newAccount, false);
                                }
                                UserDB.updateAccount(newAccount, false);
                                bindEvent.mRet = 0;
                                break;
                            // -2 and -3 are passed through unchanged so the receiver can tell
                            // these server answers apart. Every other non-zero ret collapses to
                            // -100.
                            case -2:
                                bindEvent.mRet = -2;
                                break;
                            case -3:
                                bindEvent.mRet = -3;
                                break;
                            default:
                                bindEvent.mRet = -100;
                                break;
                        }
                    }
                }

                // Posted on every path past the account check, whether the bind succeeded or
                // failed.
                EventCenter.post(bindEvent);
                break;
        }
    }
}
