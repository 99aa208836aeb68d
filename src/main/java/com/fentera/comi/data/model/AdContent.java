/*
 * Ad item in the content feed: it adds a display scale, a recommend-list position and a placement
 * id, and checks validity according to the ad type.
 */
package com.fentera.comi.data.model;

import com.fentera.comi.data.BaseData;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.TextTool;

public class AdContent extends BaseContent {
    public float scale;
    // 显示在推荐页的第几位
    public int index_in_recommend;

    // 广点通的广告ID
    public String ad_placement_id;

    /**
     * A scale of zero or less counts as unset and falls back to 2.0.
     */
    public float getScale() {
        if (scale > 0.0f) {
            return scale;
        }

        return 2.0f;
    }

    @Override
    public boolean isValid() {
        boolean ret;
        // An ad of type CONTENT_TYPE_ADMOB_AD is valid only when its build flag is on. An ad of
        // type CONTENT_TYPE_GDT_AD also needs a non-empty placement id. Every other type uses the
        // base content check.
        switch (content_type) {
            case BaseData.CONTENT_TYPE_ADMOB_AD:
                ret = AppInfo.SUPPORT_ADMOB;
                break;
            case BaseData.CONTENT_TYPE_GDT_AD:
                ret = AppInfo.SUPPORT_GDT_AD && !TextTool.isEmpty(ad_placement_id);
                break;
            default:
                ret = super.isValid();
                break;
        }
        return ret;
    }
}
