/*
 * Stand-in for ByteDance's AppLog analytics SDK (com.bytedance.applog), which is not served:
 * the game events, recorded through AppLog.onEventV3.
 */
package com.bytedance.applog.game;

import com.bytedance.applog.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class GameReportHelper {
    private GameReportHelper() {
    }

    public static void onEventRegister(String method, boolean isSuccess) {
        try {
            // The event only reaches this stub's AppLog, kept in memory and the log; the real SDK
            // reports it upstream.
            AppLog.onEventV3("register", new JSONObject().put("method", method).put("is_success", isSuccess));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNum,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        try {
            AppLog.onEventV3("purchase", new JSONObject()
                    .put("content_type", contentType).put("content_name", contentName)
                    .put("content_id", contentId).put("content_num", contentNum)
                    .put("payment_channel", paymentChannel).put("currency", currency)
                    .put("is_success", isSuccess).put("currency_amount", currencyAmount));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
