/*
 * Requests a captcha for a phone number or checks one the user entered. requestCaptcha and
 * checkCaptcha each configure a fresh task and queue it on the default executor. doRun builds a
 * signed body, checks the input, calls the send or check URL, stores the reply in mResult and
 * posts an event whose type is the task type and whose code is success or failure.
 * doEventMainThread reads that event and the shared mResult to call the listener, so mResult has
 * to be written before the event is posted.
 */
package com.fentera.comi.user.task;

import com.android.volley.VolleyError;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskEvent;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.task.protocol.ProtocolBody;
import com.fentera.comi.task.protocol.ProtocolRequest;
import com.fentera.comi.task.protocol.ProtocolResult;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.user.UserConfig;

public class CaptchaTask extends ComiTaskBase {
    private static final String TAG = "CaptchaTask";

    private static final int TASK_TYPE_SEND = 1;
    private static final int TASK_TYPE_CHECK = 2;

    /**
     * May be null. doEventMainThread then skips the callback, and the request still runs.
     */
    private ICaptchaTaskListener mListener = null;
    private String mCaptcha = null;
    private String mPhoneNum = null;
    private String mCountryCode = null;
    private int mTaskType;
    /**
     * Written by doRun and read later by doEventMainThread. It stays null when the request failed
     * or was never made.
     */
    private CaptchaResult mResult = null;

    public interface ICaptchaTaskListener {
        void onCaptchaSend(String captcha);
        void onCaptchaCheck(boolean valid);
    }

    private static class CaptchaResult extends ProtocolResult {
        public int ret;
        public String msg;
        public String captcha;
    }

    private static class CaptchaBody extends ProtocolBody {
        public String country_code;
        public String captcha;      // required for checking captcha
        public String phone_num;

        @Override
        public byte[] getBody() {
            // The signature is computed inside getBody, so the fields have to be filled in before
            // the request is serialized.
            sign = TextTool.MD5ForProtocol(getBaseSign() + ";" + "fentera");
            return ComiParser.toProtocolRequestBody(this);
        }
    }

    /**
     * A send does not set mCaptcha, so the body's captcha field stays null.
     */
    public static void requestCaptcha(String countryCode, String phoneNum, ICaptchaTaskListener listener) {
        CaptchaTask task = new CaptchaTask();
        task.mCountryCode = countryCode;
        task.mTaskType = TASK_TYPE_SEND;
        task.mPhoneNum = phoneNum;
        task.mListener = listener;
        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    public static void checkCaptcha(String countryCode, String phoneNum, String captcha, ICaptchaTaskListener listener) {
        CaptchaTask task = new CaptchaTask();
        task.mTaskType = TASK_TYPE_CHECK;
        task.mCountryCode = countryCode;
        task.mPhoneNum = phoneNum;
        task.mCaptcha = captcha;
        task.mListener = listener;

        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    @Override
    protected void doRun() {
        CaptchaBody body = new CaptchaBody();

        // Blank country codes fall back to the code that UserConfig lists for ISO "CN".
        if (!TextTool.isEmpty(mCountryCode)) {
            body.country_code = mCountryCode;
        } else {
            body.country_code = UserConfig.getCountryInfoByISO("CN").mCountryCode;
        }

        body.captcha = mCaptcha;
        body.phone_num = mPhoneNum;

        switch (mTaskType) {
            case TASK_TYPE_SEND:
                boolean localValid = false;
                // Only the phone number is checked locally before sending. An empty number posts
                // failure and makes no network call.
                if (!TextTool.isEmpty(body.phone_num)) {
                    localValid = true;
                }

                if (localValid) {
                    ProtocolRequest request =
                            new ProtocolRequest.Builder<CaptchaResult>(UserConfig.getCaptchaSendURL(), CaptchaResult.class)
                                    .setMethod(1)
                                    .setProtocolBody(body)
                                    .setContentType("text/plain")
                                    .build();
                    // A VolleyError is logged and leaves mResult null, which turns into a failure
                    // event just below.
                    try {
                        mResult = (CaptchaResult) performVolley(request).result;
                    } catch (VolleyError volleyError) {
                        ComiLog.logError(TAG, "func doRun : handle VolleyError exception");
                        volleyError.printStackTrace();
                    }

                    // Success needs both a parsed reply and ret 0. Any other ret counts as
                    // failure.
                    if (mResult != null && mResult.ret == 0) {
                        postEvent(mTaskType, EVENT_CODE_SUC);
                    } else {
                        postEvent(mTaskType, EVENT_CODE_FAL);
                    }
                } else {
                    postEvent(mTaskType, EVENT_CODE_FAL);
                }
                break;

            case TASK_TYPE_CHECK:
                localValid = false;
                // A check needs both the phone number and the captcha, so a blank captcha fails
                // without a request.
                if (!TextTool.isEmpty(body.phone_num) && !TextTool.isEmpty(body.captcha)) {
                    localValid = true;
                }

                if (localValid) {
                    ProtocolRequest request =
                            new ProtocolRequest.Builder<CaptchaResult>(UserConfig.getCaptchaCheckURL(), CaptchaResult.class)
                                    .setMethod(1)
                                    .setProtocolBody(body)
                                    .setContentType("text/plain")
                                    .build();
                    try {
                        mResult = (CaptchaResult) performVolley(request).result;
                    } catch (VolleyError volleyError) {
                        ComiLog.logError(TAG, "func doRun : handle VolleyError exception");
                        volleyError.printStackTrace();
                    }

                    if (mResult != null && mResult.ret == 0) {
                        postEvent(mTaskType, EVENT_CODE_SUC);
                    } else {
                        postEvent(mTaskType, EVENT_CODE_FAL);
                    }
                } else {
                    postEvent(mTaskType, EVENT_CODE_FAL);
                }
                break;
        }
    }

    @Override
    protected void doEventMainThread(ComiTaskEvent event) {
        // The event's type is the task type passed to postEvent in doRun, so it selects which
        // callback runs.
        if (event != null && mListener != null) {
            switch (event.mEventType) {
                case TASK_TYPE_SEND:
                    // The captcha comes from mResult, not from the event code. A reply with
                    // non-zero ret still passes its captcha field, and only a missing reply gives
                    // null.
                    mListener.onCaptchaSend(mResult != null ? mResult.captcha : null);
                    break;
                case TASK_TYPE_CHECK:
                    // Only a success code counts as valid. A local input failure and a network
                    // failure both give false.
                    mListener.onCaptchaCheck(event.mEventCode == EVENT_CODE_SUC);
                    break;
            }
        }
    }
}
