/*
 * Reports the outcome of a product purchase as an analytics event; the constants name the event
 * and the values expected in its params. reportProductBuyResult logs every call but sends only
 * when both type and result are non-empty. It passes them under the keys result and type to
 * UmengStat, which also drops the event in debug mode.
 */
package com.fentera.comi.stat;

import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.TextTool;

public class UiStat {

    // 事件定义，使用需遵守定义规则
    public interface EventID {
        String PRODUCT_BUY_RESULT               = "product_buy_result";
    }

    /**
     * Candidate strings for the type and result params of the purchase event.
     */
    public interface Values {
        String PRODUCT_BUY_NAME                 = "商品购买";

        String PRODUCT_BUY                      = "product_buy";
        String NO_KUBI                          = "no_kubi";
        String INVALID_TOKEN                    = "invalid_token";
        String POST_REWARD_TIME_LIMIT           = "times_limit";
    }

    public static void reportProductBuyResult(String type, String result) {
        ComiLog.logDebug("ComiStat","func reportProductBuyResult : result = " + result);
        if (!TextTool.isEmpty(result) && !TextTool.isEmpty(type)) {
            UmengEventParams params = new UmengEventParams();
            params.put("result", result).put("type", type);
            UmengStat.onStatEvent(EventID.PRODUCT_BUY_RESULT, params.mKeyValues);
        }
    }
}
