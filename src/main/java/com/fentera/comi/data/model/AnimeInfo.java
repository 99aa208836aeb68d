/*
 * Anime detail model. It is built by copying another instance or by reading an AnimeInfoData row,
 * and written back with toDBData. ext_list is stored in the row as a JSON array string: ComiParser
 * serialises it, and the row constructor parses it back by hand, reading only the usage, title and
 * desc fields.
 */
package com.fentera.comi.data.model;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.fentera.comi.data.IUnProguardComi;
import com.fentera.comi.data.db.AnimeInfoData;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.TextTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnimeInfo implements IUnProguardComi {
    public long anime_id;
    public String anime_title;
    public String anime_desc;

    public String anime_cover_url;
    public long anime_info_update_time;
    public long ep_list_update_time;
    public List<ContentExtInfo> ext_list;
    public float rating;
    public String share_url;

    /**
     * Holds only the id and info update time.
     */
    public static class AnimeInfoLite implements IUnProguardComi {
        public long anime_id;
        public long anime_info_update_time;
    }

    public AnimeInfo() {

    }

    /**
     * ext_list is deep-copied item by item. A null or empty source list leaves ext_list null
     * rather than empty.
     */
    public AnimeInfo(AnimeInfo source) {
        if (source != null) {
            anime_id = source.anime_id;
            anime_title = source.anime_title;
            anime_desc = source.anime_desc;

            anime_cover_url = source.anime_cover_url;
            anime_info_update_time = source.anime_info_update_time;
            ep_list_update_time = source.ep_list_update_time;
            if (source.ext_list != null && source.ext_list.size() > 0) {
                ext_list = new ArrayList<>();
                for (ContentExtInfo info : source.ext_list) {
                    ext_list.add(new ContentExtInfo(info));
                }
            }
            rating = source.rating;
            share_url = source.share_url;
        }
    }

    public AnimeInfo(AnimeInfoData data) {
        if (data != null) {
            this.anime_id = data.getAnime_id();
            this.anime_title = data.getTitle();
            this.anime_desc = data.getSummary();
            this.anime_cover_url = data.getCover_url();
            this.anime_info_update_time = data.getInfo_update_time();
            this.ep_list_update_time = data.getList_update_time();
            // An empty stored string leaves ext_list null. On a JSONException the stack trace is
            // printed, items added before the failure stay in the list, and the remaining fields
            // below are still loaded.
            if (!TextTool.isEmpty(data.getExt_list())) {
                try {
                    JSONArray extList = new JSONArray(data.getExt_list());
                    if (extList.length() > 0) {
                        this.ext_list = new ArrayList<>();
                        // Missing keys become empty strings through optString; null entries are
                        // skipped.
                        for (int i = 0; i < extList.length(); i++) {
                            JSONObject jo = extList.getJSONObject(i);
                            if (jo != null) {
                                ContentExtInfo extInfo = new ContentExtInfo();
                                extInfo.usage = jo.optString("usage");
                                extInfo.title = jo.optString("title");
                                extInfo.desc = jo.optString("desc");
                                this.ext_list.add(extInfo);
                            }
                        }
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            this.rating = data.getRating();
            this.share_url = data.getShare_url();
        }
    }

    public AnimeInfoData toDBData() {
        AnimeInfoData data = new AnimeInfoData();
        data.setAnime_id(anime_id);
        data.setTitle(anime_title);
        data.setSummary(anime_desc);
        data.setCover_url(anime_cover_url);
        data.setInfo_update_time(anime_info_update_time);
        data.setList_update_time(ep_list_update_time);
        // ext_list is stored as a JSON string made by ComiParser, which the row constructor above
        // reads back.
        data.setExt_list(ComiParser.toJson(ext_list));
        data.setRating(rating);
        data.setShare_url(share_url);
        return data;
    }

    public boolean isValidInfo() {
        return anime_id != 0;
    }

    public boolean isIntectInfo() {
        // A complete record needs a non-zero id and a non-empty title.
        return isValidInfo() && !TextTool.isEmpty(anime_title);
    }
}
