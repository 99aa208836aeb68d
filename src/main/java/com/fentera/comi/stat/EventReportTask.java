/*
 * Sends one analytics event to the event-report endpoint as a signed POST and records whether the
 * server accepted it. The constructor fills the body. doRun optionally overrides the body's device
 * ID, then waits for the response from performVolley. It sets the success flag only when the
 * reply's ret is 0. A network error is logged and leaves the flag false.
 */
package com.fentera.comi.stat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentera.comi.BaseConfig;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.protocol.ProtocolRequest;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.TextTool;

public class EventReportTask <T> extends ComiTaskBase {

    private static final String TAG = "EventReportTask";
    private final EventReportBody<T> mBody = new EventReportBody<T>();

    private String mSpecDeviceID;
    /**
     * Starts false and is only ever set to true, so read it after doRun has returned.
     */
    private boolean mIsReportSucess = false;

    public EventReportTask(String event_name, T params) {
        mBody.event_name = event_name;
        mBody.params = params;
    }

    public void setSpecDeviceID(String deviceID) {
        mSpecDeviceID = deviceID;
    }

    public boolean isReportSucess() {
        return mIsReportSucess;
    }

    @Override
    protected void doRun() {
        // A null or empty override keeps whatever device ID the body already holds.
        if (!TextTool.isEmpty(mSpecDeviceID)) {
            mBody.device_id = mSpecDeviceID;
        }
        ProtocolRequest request = new ProtocolRequest.Builder(BaseConfig.getEventReportProtocolURL(), EventReportResult.class)
                .setMethod(Request.Method.POST).setProtocolBody(mBody).build();
        Response response = null;
        // A VolleyError leaves response null, which the check below treats as failure.
        try {
            response = performVolley(request);
        } catch (VolleyError e) {
            ComiLog.logError(TAG, "func doRun : handle VolleyError exception");
            e.printStackTrace();
        }

        if (response != null && response.result != null) {
            // The request was built with EventReportResult.class, which is the type this cast
            // relies on.
            if (((EventReportResult) response.result).ret == 0) {
                mIsReportSucess = true;
            }
        }
    }
}
