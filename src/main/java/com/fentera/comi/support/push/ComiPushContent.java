/*
 * Parses the JSON extra of a push message into fields naming the push operation and its target
 * IDs, URL and tab name. createByJson returns null for null, blank or unparsable input. Missing
 * keys are tolerated because optString yields an empty string and optLong yields 0, so a zero ID
 * means absent. Operation, URL and tab name are trimmed after reading.
 */
package com.fentera.comi.support.push;

import com.fentera.comi.data.IUnProguardComi;
import com.fentera.comi.toolbox.TextTool;

import org.json.JSONObject;

public class ComiPushContent implements IUnProguardComi {

    public String ikey_push_operate;

    public String ikey_browser_url;

    public long ikey_comic_id;
    public long ikey_ep_id;

    public long ikey_post_id;

    public long ikey_author_id;

    public long ikey_anime_id;

    public String ikey_main_tab_name;

    public static ComiPushContent createByJson(String jsonExtra) {
        ComiPushContent comiPushContent = null;

        // Trimming first makes whitespace-only input count as empty in the check below.
        if (!TextTool.isEmpty(jsonExtra)) {
            jsonExtra = jsonExtra.trim();
        }

        if (!TextTool.isEmpty(jsonExtra)) {
            comiPushContent = new ComiPushContent();
            // Any parse failure discards the partly filled object and returns null.
            try {
                JSONObject jsonObject = new JSONObject(jsonExtra);

                comiPushContent.ikey_push_operate = jsonObject.optString("ikey_push_operate");
                if (!TextTool.isEmpty(comiPushContent.ikey_push_operate)) {
                    comiPushContent.ikey_push_operate = comiPushContent.ikey_push_operate.trim();
                }

                // optLong coerces numeric strings, so {"ikey_comic_id":"12"} gives 12, while an
                // absent key gives 0.
                comiPushContent.ikey_comic_id = jsonObject.optLong("ikey_comic_id");
                comiPushContent.ikey_ep_id = jsonObject.optLong("ikey_ep_id");
                comiPushContent.ikey_post_id = jsonObject.optLong("ikey_post_id");
                comiPushContent.ikey_author_id = jsonObject.optLong("ikey_author_id");

                comiPushContent.ikey_browser_url = jsonObject.optString("ikey_browser_url");
                comiPushContent.ikey_anime_id = jsonObject.optLong("ikey_anime_id");
                if (!TextTool.isEmpty(comiPushContent.ikey_browser_url)) {
                    comiPushContent.ikey_browser_url = comiPushContent.ikey_browser_url.trim();
                }

                comiPushContent.ikey_main_tab_name = jsonObject.optString("ikey_main_tab_name");
                if (!TextTool.isEmpty(comiPushContent.ikey_main_tab_name)) {
                    comiPushContent.ikey_main_tab_name = comiPushContent.ikey_main_tab_name.trim();
                }
            } catch (Exception e) {
                comiPushContent = null;
                e.printStackTrace();
            }
        }

        return comiPushContent;
    }
}
