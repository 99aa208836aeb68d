/*
 * Holds a comic's descriptive data and converts it from and to the ComicData database row. The row
 * keeps the extension and actor lists as JSON array text. The row constructor parses that text
 * with org.json into ContentExtInfo and ActorInfo lists, and toComicData writes the lists back
 * through ComiParser. haveFlag answers feature checks from the '|'-separated flag string, and
 * comics with a web: source also count as grid. The copy constructor assigns fields by reference,
 * so both objects share the same lists.
 */
package com.fentera.comi.data.model;

import com.fentera.comi.data.IUnProguardComi;
import com.fentera.comi.data.db.ComicData;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.TextTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComicInfo implements IUnProguardComi {

    public static final String FLAG_EPLIST_GRID = "grid";
    public static final String FLAG_NO_DOWNLOAD = "no_down";
    public static final String FLAG_INDEX_POST = "index_post";

    /**
     * Sources starting with this prefix count as having the grid flag.
     */
    private static final String COMIC_SOURCE_WEB_PREFIX = "web:";

    public long comic_id;
    public String comic_title;
    public String comic_auth;
    public String comic_source;
    public String comic_desc;
    public String comic_cover_url;
    public long comic_info_update_time;
    public long ep_list_update_time;
    public String update_txt;
    public String ext_list_str;
    public List<ContentExtInfo> ext_list;
    public String comic_cover_large;
    public long comic_auth_id;
    public String comic_auth_icon;
    public String notice_icon;
    public String notice;
    public String rating;
    public String comic_desc_lite;
    public String flag;
    public String avatar;
    public List<ActorInfo> actor_list;

    /**
     * Not stored in ComicData and not copied by the copy constructor.
     */
    public int with_poster_count;

    /**
     * Holds only a comic's id and the time its info was updated.
     */
    public static class ComicInfoLite implements IUnProguardComi {
        public long comic_id;
        public long comic_info_update_time;
    }


    public ComicInfo() {
    }

    public ComicInfo(ComicInfo src) {
        if (null != src) {
            comic_id = src.comic_id;
            comic_title = src.comic_title;
            comic_auth = src.comic_auth;
            comic_source = src.comic_source;
            comic_desc = src.comic_desc;
            comic_cover_url = src.comic_cover_url;
            comic_info_update_time = src.comic_info_update_time;
            ep_list_update_time = src.ep_list_update_time;
            update_txt = src.update_txt;
            ext_list_str = src.ext_list_str;
            // Both list references are shared with src, not copied.
            ext_list = src.ext_list;
            comic_cover_large = src.comic_cover_large;
            comic_auth_id = src.comic_auth_id;
            comic_auth_icon = src.comic_auth_icon;
            notice_icon = src.notice_icon;
            notice = src.notice;
            rating = src.rating;
            comic_desc_lite = src.comic_desc_lite;
            flag = src.flag;
            avatar = src.avatar;
            actor_list = src.actor_list;
        }
    }

    public ComicInfo(ComicData comicData) {
        if (comicData != null) {
            comic_id = comicData.getComic_id();
            comic_title = comicData.getTitle();
            comic_auth = comicData.getAuthor();
            comic_source = comicData.getSource();
            comic_desc = comicData.getSummary();
            comic_cover_url = comicData.getCover_url();
            comic_info_update_time = comicData.getInfo_update_time();
            ep_list_update_time = comicData.getList_update_time();
            update_txt = comicData.getUpdate_txt();
            ext_list_str = comicData.getExt_list();
            // Each array element becomes a ContentExtInfo, and keys missing from an element read
            // as empty strings through optString. An empty array leaves ext_list null. A parse
            // error is printed, and any items added before it are kept. The raw text remains in
            // ext_list_str.
            if (!TextTool.isEmpty(ext_list_str)) {
                try {
                    JSONArray extArray = new JSONArray(ext_list_str);
                    if (extArray.length() > 0) {
                        ext_list = new ArrayList<>();
                        for (int i = 0; i < extArray.length(); ++i) {
                            JSONObject extObject = extArray.getJSONObject(i);
                            if (null != extObject) {
                                ContentExtInfo item = new ContentExtInfo();
                                item.usage = extObject.optString("usage");
                                item.title = extObject.optString("title");
                                item.desc = extObject.optString("desc");

                                ext_list.add(item);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            comic_cover_large = comicData.getCover_large();
            comic_auth_id = comicData.getAuth_id();

            comic_auth_icon = comicData.getAuth_icon();
            notice_icon = comicData.getNotice_icon();
            notice = comicData.getNotice();
            rating = comicData.getRating();
            comic_desc_lite = comicData.getSummary_lite();
            flag = comicData.getFlag();
            avatar = comicData.getAvatar();
            // Actors are parsed the same way, and a missing actor_id reads as 0. Unlike the
            // extension list, the raw actor text is not kept on this object.
            if (!TextTool.isEmpty(comicData.getActor_list())) {
                try {
                    JSONArray actorArray = new JSONArray(comicData.getActor_list());
                    if (actorArray.length() > 0) {
                        actor_list = new ArrayList<>();
                        for (int i = 0; i < actorArray.length(); ++i) {
                            JSONObject actorObject = actorArray.getJSONObject(i);
                            if (null != actorObject) {
                                ActorInfo item = new ActorInfo();
                                item.actor_id = actorObject.optLong("actor_id");
                                item.actor_avatar = actorObject.optString("actor_avatar");
                                item.actor_nick= actorObject.optString("actor_nick");
                                item.actor_role = actorObject.optString("actor_role");

                                actor_list.add(item);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public ComicData toComicData() {
        ComicData comicData = new ComicData();

        comicData.setComic_id(comic_id);
        comicData.setTitle(comic_title);
        comicData.setAuthor(comic_auth);
        comicData.setSource(comic_source);
        comicData.setSummary(comic_desc);
        comicData.setCover_url(comic_cover_url);
        comicData.setInfo_update_time(comic_info_update_time);
        comicData.setList_update_time(ep_list_update_time);
        comicData.setUpdate_txt( update_txt);
        // When a parsed list exists, it is serialized again and also overwrites ext_list_str on
        // this object. Otherwise the raw text read earlier is written back unchanged.
        if (null != ext_list) {
            ext_list_str = ComiParser.toJson(ext_list);
        }
        comicData.setExt_list(ext_list_str);
        comicData.setCover_large(comic_cover_large);
        comicData.setAuth_id(comic_auth_id);
        comicData.setAuth_icon(comic_auth_icon);
        comicData.setNotice_icon( notice_icon);
        comicData.setNotice(notice);
        comicData.setRating(rating);
        comicData.setSummary_lite(comic_desc_lite);
        comicData.setFlag(flag);
        comicData.setAvatar(avatar);

        // A null or empty actor list leaves the column unset.
        if (null != actor_list && actor_list.size() > 0) {
            comicData.setActor_list(ComiParser.toJson(actor_list));
        }

        return comicData;
    }

    public boolean isIntectInfo() {
        return (isValidInfo() && !TextTool.isEmpty(comic_title));
    }

    public boolean isValidInfo() {
        return (comic_id != 0);
    }


    /**
     * Works in two steps. First, the grid key (in any case) is true for web: sources whatever flag
     * holds. Otherwise flag is split on '|' and each part is compared case-insensitively. For
     * example, flag no_down|GRID with key grid gives true, and an empty key gives false.
     */
    public boolean haveFlag(String key) {
        boolean haveFlag = false;
        if (!TextTool.isEmpty(key) && key.equalsIgnoreCase(FLAG_EPLIST_GRID)) {
            if (!TextTool.isEmpty(comic_source) && comic_source.startsWith(COMIC_SOURCE_WEB_PREFIX)) {
                haveFlag = true;
            }
        }

        if (!haveFlag) {
            if (!TextTool.isEmpty(flag) && !TextTool.isEmpty(key)) {
                String[] flagItems = flag.split("\\|");
                for (String flagItem : flagItems) {
                    if (flagItem.equalsIgnoreCase(key)) {
                        haveFlag = true;
                        break;
                    }
                }
            }
        }

        return haveFlag;
    }
}
