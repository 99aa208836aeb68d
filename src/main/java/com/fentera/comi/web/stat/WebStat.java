/*
 * Sends analytics events for H5 pages through UmengStat, with event names and shared parameter
 * keys defined as nested constants. Each report method logs its arguments, checks that both are
 * non-empty, packs them into an UmengEventParams map and sends it under a fixed event ID. If
 * either argument is empty, it logs an error instead.
 */
package com.fentera.comi.web.stat;

import com.fentera.comi.stat.UmengEventParams;
import com.fentera.comi.stat.UmengStat;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.TextTool;

/**
 * H5统计相关接口，统计点都在此文件配置
 *
 */
public class WebStat {

    /**
     * These event IDs are package-private, so callers outside this package reach them only through
     * the report methods.
     */
    interface EventID {
        String EVENTPAGE_ENTER = "eventpage_enter";             /* H5 活动页进入  */

        String WEBPAGE_BUY = "webpage_buy";            /* H5 漫画购买 */

    }

    public interface Keys {
        String STAT_FROM = "stat_from";      // 区域id
        String PRODUCT_ID = "product_id";   // 产品ID
    }

    public interface Values {
        String JS_API = "js_api";
        String JS_API_NAME = "\u9875\u9762\u8c03\u7528";
    }

    /**
     * WEB 上报商品购买信息
     */
    public static void reportWebpageBuy(String productId, String from) {
        // The debug log runs before validation, so calls that are later rejected still show their
        // arguments here.
        ComiLog.logDebug("ComiStat", "func reportWebpageBuy : product_id = " + productId + " , source_id = " + from);
        // Both values must be non-empty, or nothing is sent; for example, an empty source leaves
        // only the error log.
        if (!TextTool.isEmpty(productId) && !TextTool.isEmpty(from)) {
            UmengEventParams params = new UmengEventParams();
            params.put(Keys.PRODUCT_ID, productId);
            // The source is sent under the literal key "source_id", not a constant from Keys.
            params.put("source_id", from);
            UmengStat.onStatEvent(EventID.WEBPAGE_BUY, params.mKeyValues);
        } else {
            ComiLog.logError("ComiStat", "func reportWebpageBuy : params is null");
        }
    }

    /**
     * H5 活动页进入
     */
    public static void reportEventPageEnter(String id, String name) {
        // The arguments are logged before the emptiness check, so rejected calls are still traced.
        ComiLog.logDebug("ComiStat", "func reportEventPageEnter : from = " + id + " , fromName = " + name);
        if (!TextTool.isEmpty(id) && !TextTool.isEmpty(name)) {
            UmengEventParams param = new UmengEventParams();
            // The id goes under "from" and the name under "area_title"; both keys are literals.
            param.put("from", id);
            param.put("area_title", name);
            UmengStat.onStatEvent(EventID.EVENTPAGE_ENTER, param.mKeyValues);
        } else {
            ComiLog.logError("ComiStat", "func reportEventPageEnter : params is null");
        }
    }

}
