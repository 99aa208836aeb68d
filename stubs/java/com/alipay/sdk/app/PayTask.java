/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk:alipaysdk-android). The served SDK is not
 * used: with no Alipay wallet on the phone it opens its H5 pay page against Alipay's hosts and
 * blocks the calling thread until that page closes, which under Robolectric never happens. Here,
 * as when the user leaves the wallet without paying, every payment answers "6001" (cancelled):
 * nothing is ever paid. Only a test's own call to setNextResultStatus may make one answer
 * otherwise.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public static final String STATUS_CANCELLED = "6001";

    private static volatile String sNextStatus;

    public PayTask(Activity activity) {
    }

    /** For tests: the status the next payV2 answers (then it is back to cancelled). */
    public static void setNextResultStatus(String status) {
        sNextStatus = status;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        String status = sNextStatus;
        sNextStatus = null;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status != null ? status : STATUS_CANCELLED);
        result.put("result", "");
        result.put("memo", status != null ? "" : "user left the payment");
        return result;
    }
}
