/*
 * Tracks the new-episode reminder state for one comic and stores it in a ComicExtV34 row as JSON
 * of this whole object. When reading back, comic_id comes from the row's column and the other
 * fields come from the parsed JSON.
 */
package com.fentera.comi.data.model;

import com.fentera.comi.data.IUnProguardComi;
import com.fentera.comi.data.db.ComicExtV34;
import com.fentera.comi.toolbox.ComiParser;

import java.util.List;

/**
 * 记录的“新集提醒”
 */
public class ComicRefreshInfo implements IUnProguardComi {

    public long comic_id;

    // 刷新的集ID List
    public List<Long> ep_id_list;

    // 「新集提醒」最后一集的数据
    public String last_ep_update_info;

    public long last_ep_update_time;

    // 收藏页面「续点」提示「读过」排序容器
    public long read_fav_tip_time;

    public ComicRefreshInfo(long id) {
        comic_id = id;
    }

    public ComicRefreshInfo(ComicExtV34 comicExtV34) {
        if (null != comicExtV34) {
            comic_id = comicExtV34.getComic_id();
            // If parsing yields null, the other fields stay at their defaults and only comic_id is
            // set.
            ComicRefreshInfo info = ComiParser.fromJson(comicExtV34.getComic_ext_json(), ComicRefreshInfo.class);
            if (null != info) {
                last_ep_update_info = info.last_ep_update_info;
                last_ep_update_time = info.last_ep_update_time;
                ep_id_list = info.ep_id_list;
                read_fav_tip_time = info.read_fav_tip_time;
            }
        }
    }

    public ComicExtV34 toDBData() {
        ComicExtV34 data = new ComicExtV34();
        data.setComic_id(comic_id);
        // Serializes the whole object, so comic_id is also inside the JSON, although reading back
        // ignores that copy.
        data.setComic_ext_json(ComiParser.toJson(this));

        return data;
    }

    public boolean isValid() {
        return (comic_id != 0);
    }
}
