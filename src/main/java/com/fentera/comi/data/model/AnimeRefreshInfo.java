/*
 * Refresh state of an anime's episode list. The database row keeps anime_id in its own column and
 * the whole object as a JSON string. Loading parses that string and copies the other four fields,
 * so anime_id always comes from the column.
 */
package com.fentera.comi.data.model;

import com.fentera.comi.data.IUnProguardComi;
import com.fentera.comi.data.db.AnimeRefreshData;
import com.fentera.comi.toolbox.ComiParser;

import java.util.List;

public class AnimeRefreshInfo implements IUnProguardComi {
    public long anime_id;
    public int favor_notify;
    public long last_ep_update_time;
    public String last_ep_update_info;
    public List<Long> ep_id_list;

    public AnimeRefreshInfo() {

    }

    public AnimeRefreshInfo(AnimeRefreshData data) {
        if (data != null) {
            this.anime_id = data.getAnime_id();
            // If the JSON cannot be parsed into an object, only anime_id is set and the other
            // fields keep their defaults.
            AnimeRefreshInfo refreshInfo = ComiParser.fromJson(data.getJson_str(), AnimeRefreshInfo.class);
            if (refreshInfo != null) {
                favor_notify = refreshInfo.favor_notify;
                last_ep_update_info = refreshInfo.last_ep_update_info;
                last_ep_update_time = refreshInfo.last_ep_update_time;
                ep_id_list = refreshInfo.ep_id_list;
            }
        }
    }

    public AnimeRefreshData toDBData() {
        AnimeRefreshData data = new AnimeRefreshData();
        data.setAnime_id(anime_id);
        data.setJson_str(ComiParser.toJson(this));
        return data;
    }

    public boolean isValid() {
        return anime_id != 0;
    }
}
