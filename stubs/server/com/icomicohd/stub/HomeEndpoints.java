/*
 * Stand-in for the app's server, the home and discovery part: home showcase areas, the new-rec feed,
 * categories, ranks, content lists, search and hot words, content infos, the interest-label guide,
 * the weekly timeline and the event list (with the event pages the in-app browser opens). Answers are
 * computed from the catalogue and from stubs/data/home.json (scores, views, events, labels).
 */
package com.icomicohd.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public final class HomeEndpoints implements StubServer.Endpoints {
    static final String FILES = ReaderEndpoints.FILES;

    private StubServer mServer;
    private JsonObject mHome;

    @Override
    public void register(StubServer server) {
        mServer = server;
        try (InputStreamReader in = new InputStreamReader(HomeEndpoints.class.getResourceAsStream("/home.json"), StandardCharsets.UTF_8)) {
            mHome = JsonParser.parseReader(in).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        server.register("/homepage", r -> StubServer.Response.json(homePage(r.json())));
        server.register("/new_rec", r -> StubServer.Response.json(newRec(r.json())));
        server.register("/category_list", r -> StubServer.Response.json(categoryList(r.json())));
        server.register("/ranks", r -> StubServer.Response.json(ranks()));
        server.register("/content_list", r -> StubServer.Response.json(contentList(r.json())));
        server.register("/search", r -> StubServer.Response.json(search(r.json())));
        server.register("/hot_search", r -> StubServer.Response.json(hotSearch()));
        server.register("/content_infos", r -> StubServer.Response.json(contentInfos(r.json())));
        server.register("/label_guide", r -> StubServer.Response.json(labelGuide()));
        server.register("/timeline", r -> StubServer.Response.json(timeline()));
        server.register("/event_list", r -> StubServer.Response.json(eventList()));
        server.register("/web/event/", r -> eventPage(r.path));
    }

    // ---------------------------------------------------------------- helpers

    private static long num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject ok() {
        JsonObject out = new JsonObject();
        out.addProperty("ret", 0);
        out.addProperty("msg", "ok");
        return out;
    }

    private List<JsonObject> comics() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : mServer.catalogue().comics()) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private List<JsonObject> anime() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : mServer.catalogue().anime()) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private JsonObject stats(long comicId) {
        JsonObject stats = mHome.getAsJsonObject("stats").getAsJsonObject(String.valueOf(comicId));
        return stats == null ? new JsonObject() : stats;
    }

    private static final Comparator<JsonObject> NEWEST = (a, b) -> Long.compare(num(b, "update_time"), num(a, "update_time"));

    private Comparator<JsonObject> byStat(String key) {
        return (a, b) -> Double.compare(stats(num(b, "id")).has(key) ? stats(num(b, "id")).get(key).getAsDouble() : 0,
                stats(num(a, "id")).has(key) ? stats(num(a, "id")).get(key).getAsDouble() : 0);
    }

    /** "id#name|id#name" of a comic's categories. */
    private String categoryText(JsonObject comic) {
        StringBuilder text = new StringBuilder();
        if (comic == null || !comic.has("category_ids")) {
            return "";
        }
        for (JsonElement id : comic.getAsJsonArray("category_ids")) {
            JsonObject category = mServer.catalogue().category(id.getAsLong());
            if (category != null) {
                if (text.length() > 0) {
                    text.append('|');
                }
                text.append(id.getAsLong()).append('#').append(str(category, "name"));
            }
        }
        return text.toString();
    }

    private static boolean inCategory(JsonObject comic, long categoryId) {
        for (JsonElement id : comic.getAsJsonArray("category_ids")) {
            if (id.getAsLong() == categoryId) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject lastEpisode(JsonObject comic) {
        JsonObject last = null;
        for (JsonElement e : comic.getAsJsonArray("episodes")) {
            if (last == null || num(e.getAsJsonObject(), "index") > num(last, "index")) {
                last = e.getAsJsonObject();
            }
        }
        return last;
    }

    /** A comic as a BaseContent/ComicContent that opens its details page (content type 1). */
    private JsonObject comicContent(JsonObject comic) {
        long id = num(comic, "id");
        JsonObject c = new JsonObject();
        c.addProperty("content_id", id);
        c.addProperty("content_type", 1);
        c.addProperty("content_title", str(comic, "title"));
        c.addProperty("content_subtitle", str(comic.getAsJsonObject("author"), "name"));
        c.addProperty("content_poster", FILES + str(comic, "cover"));
        c.addProperty("content_poster_v", FILES + str(comic, "cover"));
        c.addProperty("content_poster_large", FILES + str(comic, "cover"));
        c.addProperty("content_action", String.valueOf(id));
        c.addProperty("content_category", categoryText(comic));
        c.addProperty("content_desc_lite", str(comic, "description"));
        c.addProperty("content_update_time", num(comic, "update_time"));
        c.addProperty("update_time", num(comic, "update_time"));
        JsonObject stats = stats(id);
        if (stats.has("score")) {
            c.addProperty("score", stats.get("score").getAsString());
        }
        if (stats.has("rating")) {
            c.addProperty("content_rating", stats.get("rating").getAsString());
        }
        JsonObject last = lastEpisode(comic);
        if (last != null) {
            c.addProperty("update", str(last, "title"));
        }
        return c;
    }

    /** An anime as a content that opens its page (content type 15). */
    private JsonObject animeContent(JsonObject anime) {
        long id = num(anime, "id");
        JsonObject c = new JsonObject();
        c.addProperty("content_id", id);
        c.addProperty("content_type", 15);
        c.addProperty("content_title", str(anime, "title"));
        c.addProperty("content_subtitle", str(lastEpisode(anime), "title"));
        c.addProperty("content_poster", FILES + str(anime, "cover"));
        c.addProperty("content_poster_v", FILES + str(anime, "cover"));
        c.addProperty("content_action", String.valueOf(id));
        c.addProperty("content_category", categoryText(mServer.catalogue().comic(num(anime, "comic_id"))));
        c.addProperty("content_desc_lite", str(anime, "description"));
        c.addProperty("content_update_time", num(anime, "update_time"));
        c.addProperty("update_time", num(anime, "update_time"));
        return c;
    }

    private static JsonObject entrance(long id, int type, String title) {
        JsonObject c = new JsonObject();
        c.addProperty("content_id", id);
        c.addProperty("content_type", type);
        c.addProperty("content_title", title);
        c.addProperty("content_action", "");
        return c;
    }

    private JsonArray entrances(boolean anime) {
        JsonArray list = new JsonArray();
        list.add(entrance(1, 12, "Timeline"));
        list.add(entrance(2, 11, "Ranks"));
        list.add(entrance(3, anime ? 16 : 13, "Categories"));
        list.add(entrance(4, 14, "Events"));
        return list;
    }

    private String eventUrl(JsonObject event) {
        return mServer.url() + "/web/event/" + num(event, "id");
    }

    private JsonObject eventContent(JsonObject event) {
        JsonObject c = new JsonObject();
        c.addProperty("content_id", 9000 + num(event, "id"));
        c.addProperty("content_type", 3);
        c.addProperty("content_title", str(event, "title"));
        c.addProperty("content_subtitle", str(event, "desc"));
        c.addProperty("content_poster", FILES + str(event, "poster"));
        c.addProperty("content_action", eventUrl(event));
        return c;
    }

    private List<JsonObject> events() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : mHome.getAsJsonArray("events")) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static long newest(JsonArray contents) {
        long time = 0;
        for (JsonElement e : contents) {
            time = Math.max(time, num(e.getAsJsonObject(), "update_time"));
        }
        return time;
    }

    private static JsonObject area(long id, int type, int order, String title, int action, JsonArray contents) {
        JsonObject area = new JsonObject();
        area.addProperty("area_id", id);
        area.addProperty("area_type", type);
        area.addProperty("area_order", order);
        area.addProperty("update_time", newest(contents));
        if (title != null) {
            JsonObject info = new JsonObject();
            info.addProperty("area_title", title);
            info.addProperty("area_action", action);
            area.add("area_info", info);
        }
        area.add("area_content", contents);
        return area;
    }

    // ---------------------------------------------------------------- showcase

    /** Home areas: area_for 2 is the anime showcase, anything else the comic one. */
    JsonObject homePage(JsonObject body) {
        JsonArray areas = new JsonArray();
        if (num(body, "area_for") == 2) {
            List<JsonObject> anime = anime();
            anime.sort(NEWEST);
            JsonArray banner = new JsonArray();
            JsonArray posters = new JsonArray();
            for (JsonObject a : anime) {
                banner.add(animeContent(a));
                JsonObject poster = animeContent(a);
                poster.addProperty("content_style", "poster_v");
                posters.add(poster);
            }
            areas.add(area(21, 1, 1, null, 0, banner));
            areas.add(area(22, 11, 2, null, 0, entrances(true)));
            areas.add(area(23, 6, 3, "New anime", 6, posters));
        } else {
            List<JsonObject> comics = comics();
            comics.sort(NEWEST);
            JsonArray banner = new JsonArray();
            JsonArray popular = new JsonArray();
            JsonArray all = new JsonArray();
            JsonArray light = new JsonArray();
            JsonArray guess = new JsonArray();
            for (int i = 0; i < comics.size(); i++) {
                JsonObject comic = comics.get(i);
                banner.add(comicContent(comic));
                JsonObject poster = comicContent(comic);
                // The newest three are vertical posters, the rest large horizontal ones.
                poster.addProperty("content_style", i < 3 ? "poster_v" : "poster_h_l");
                popular.add(poster);
                all.add(comicContent(comic));
                if (inCategory(comic, 3) || inCategory(comic, 5)) {
                    light.add(comicContent(comic));
                }
                guess.add(comicContent(comic));
            }
            for (JsonObject event : events()) {
                banner.add(eventContent(event));
            }
            JsonArray rank = new JsonArray();
            List<JsonObject> byViews = comics();
            byViews.sort(byStat("views"));
            for (JsonObject comic : byViews) {
                rank.add(comicContent(comic));
            }
            areas.add(area(11, 1, 1, null, 0, banner));
            areas.add(area(12, 11, 2, null, 0, entrances(false)));
            areas.add(area(13, 6, 3, "Popular now", 1, popular));
            areas.add(area(14, 10, 4, "Top comics", 3, rank));
            areas.add(area(15, 3, 5, "All comics", 4, all));
            areas.add(area(16, 13, 6, "Light reading", 7, light));
            JsonObject related = area(17, 14, 7, "Guess you like", 9, guess);
            related.getAsJsonObject("area_info").addProperty("max_content", 3);
            related.getAsJsonObject("area_info").addProperty("related_rec_shuffle", 1);
            areas.add(related);
        }
        JsonObject out = ok();
        out.add("area_list", areas);
        return out;
    }

    // ---------------------------------------------------------------- new-rec feed

    /**
     * The whole feed, newest first: the community part's posts (post rows, style 3, that open the
     * post), each comic's newest episode (with its praises, as the reader part keeps them, and the
     * comic's post count from the community part), the comic itself, events, authors.
     */
    private List<JsonObject> feed(JsonObject body) {
        List<JsonObject> items = posts(body);
        List<JsonObject> comics = comics();
        comics.sort(NEWEST);
        Set<Long> authors = new HashSet<>();
        for (JsonObject comic : comics) {
            JsonObject last = lastEpisode(comic);
            if (last != null) {
                JsonObject ep = comicContent(comic);
                ep.addProperty("content_id", num(last, "id"));
                ep.addProperty("content_type", 2);
                ep.addProperty("content_action", num(comic, "id") + "_" + num(last, "id"));
                ep.addProperty("content_title", str(comic, "title") + " " + str(last, "title"));
                JsonObject query = new JsonObject();
                query.addProperty("comic_id", num(comic, "id"));
                query.addProperty("ccid", str(body, "ccid"));
                for (JsonElement e : mServer.call("/episode_ext_info", query).getAsJsonArray("ep_ext_list")) {
                    if (num(e.getAsJsonObject(), "ep_id") == num(last, "id")) {
                        ep.addProperty("content_praise", num(e.getAsJsonObject(), "praise"));
                        ep.addProperty("content_praise_count", num(e.getAsJsonObject(), "praise_count"));
                    }
                }
                query.addProperty("include", "comic");
                query.addProperty("order_type", "time");
                query.addProperty("page_size", 1);
                ep.addProperty("content_post_count", num(mServer.call("/getpostlist", query), "post_count"));
                items.add(ep);
            }
            JsonObject c = comicContent(comic);
            c.addProperty("content_style", 2);
            items.add(c);
            JsonObject author = comic.getAsJsonObject("author");
            if (author != null && authors.add(num(author, "user_id"))) {
                JsonObject a = new JsonObject();
                a.addProperty("content_id", 8000 + num(author, "user_id") % 1000);
                a.addProperty("content_type", 6);
                a.addProperty("content_title", str(author, "name"));
                a.addProperty("content_subtitle", str(comic, "title"));
                a.addProperty("content_poster", FILES + str(comic, "cover"));
                a.addProperty("content_action", String.valueOf(num(author, "user_id")));
                items.add(a);
            }
        }
        for (JsonObject event : events()) {
            items.add(eventContent(event));
        }
        return items;
    }

    /** The community's posts, newest first, as the feed's post rows: title, rich text and pictures, praise and replies. */
    private List<JsonObject> posts(JsonObject body) {
        JsonObject query = new JsonObject();
        query.addProperty("include", "community");
        query.addProperty("order_type", "time");
        query.addProperty("page_size", 100);
        query.addProperty("ccid", str(body, "ccid"));
        query.addProperty("device_id", str(body, "device_id"));
        JsonObject answer = mServer.call("/getpostlist", query);
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : answer.getAsJsonArray("post_list")) {
            JsonObject post = e.getAsJsonObject();
            JsonObject c = new JsonObject();
            c.addProperty("content_id", num(post, "post_id"));
            c.addProperty("content_type", 9);
            c.addProperty("content_style", 3);
            c.addProperty("content_action", String.valueOf(num(post, "post_id")));
            for (JsonElement u : answer.getAsJsonArray("user_list")) {
                if (str(post, "ccid").equals(str(u.getAsJsonObject(), "ccid"))) {
                    c.addProperty("content_title", str(u.getAsJsonObject(), "nickname"));
                }
            }
            c.addProperty("post_title", str(post, "post_title"));
            c.add("post_rich", post.get("post_rich"));
            c.addProperty("content_praise", num(post, "praise"));
            c.addProperty("content_praise_count", num(post, "praise_count"));
            c.addProperty("content_post_count", num(post, "reply_count"));
            items.add(c);
        }
        return items;
    }

    JsonObject newRec(JsonObject body) {
        List<JsonObject> feed = feed(body);
        long after = num(body, "content_id");
        int size = (int) Math.max(1, num(body, "page_size"));
        int start = StubServer.pageStart(feed, after, item -> num(item, "content_id"));
        JsonArray page = new JsonArray();
        for (int i = start; i < feed.size() && page.size() < size; i++) {
            page.add(feed.get(i));
        }
        JsonObject out = ok();
        out.add("content_list", page);
        if (after == 0) {
            List<JsonObject> comics = comics();
            comics.sort(NEWEST);
            JsonArray banners = new JsonArray();
            JsonArray related = new JsonArray();
            for (JsonObject comic : comics) {
                banners.add(comicContent(comic));
                related.add(comicContent(comic));
            }
            out.add("banner_list", banners);
            JsonArray entrances = new JsonArray();
            entrances.add(entrance(5, 21, "Anime"));    // the anime recommendations page
            entrances.addAll(entrances(false));
            out.add("entrance_list", entrances);
            out.add("related_rec_list", related);
            out.addProperty("related_rec_title", "Guess you like");
            out.addProperty("related_rec_max", 3);
            out.addProperty("related_rec_index", 5);
            out.addProperty("banner_updatetime", newest(banners));
            out.addProperty("entrance_updatetime", 1);
            out.addProperty("related_rec_updatetime", newest(related));
        }
        if (page.size() > 0) {
            out.addProperty("last_content_id", num(page.get(page.size() - 1).getAsJsonObject(), "content_id"));
        }
        return out;
    }

    // ---------------------------------------------------------------- categories, ranks, lists

    JsonObject categoryList(JsonObject body) {
        boolean anime = num(body, "category_for") == 2;
        JsonArray list = new JsonArray();
        long updated = 0;
        for (JsonElement e : mServer.catalogue().categories()) {
            JsonObject category = e.getAsJsonObject();
            long id = num(category, "id");
            int count = 0;
            String cover = null;
            if (anime) {
                for (JsonObject a : anime()) {
                    JsonObject comic = mServer.catalogue().comic(num(a, "comic_id"));
                    if (comic != null && inCategory(comic, id)) {
                        count++;
                        cover = cover == null ? str(a, "cover") : cover;
                        updated = Math.max(updated, num(a, "update_time"));
                    }
                }
            } else {
                for (JsonObject comic : comics()) {
                    if (inCategory(comic, id)) {
                        count++;
                        cover = cover == null ? str(comic, "cover") : cover;
                        updated = Math.max(updated, num(comic, "update_time"));
                    }
                }
            }
            JsonObject c = new JsonObject();
            c.addProperty("category_id", id);
            c.addProperty("category_title", str(category, "name"));
            c.addProperty("category_order", id);
            c.addProperty("category_comic_count", count);
            if (cover != null) {
                // the category list loads its covers as they come: whole addresses on the image host
                c.addProperty("category_cover_url", mServer.url() + "/" + FILES + cover);
            }
            list.add(c);
        }
        JsonObject out = ok();
        out.addProperty("update_time", updated);
        out.add("category_list", list);
        return out;
    }

    JsonObject ranks() {
        JsonArray ranks = new JsonArray();
        String[][] all = {{"all", "Most read", "vv"}, {"all", "Top rated", "score"}, {"signed", "Exclusive", "score"}, {"all", "Newest", "update_time"}};
        for (String[] r : all) {
            JsonObject rank = new JsonObject();
            rank.addProperty("list_type", r[0]);
            rank.addProperty("rank_name", r[1]);
            rank.addProperty("order_type", r[2]);
            ranks.add(rank);
        }
        JsonObject out = ok();
        out.add("ranks", ranks);
        return out;
    }

    /** The comics (or anime) of a list type, in the order type's order. */
    JsonObject contentList(JsonObject body) {
        String listType = str(body, "list_type");
        String order = str(body, "order_type");
        long reqId = num(body, "req_id");
        boolean anime = "area_anime".equals(listType) || "category_anime".equals(listType);
        List<JsonObject> comics = new ArrayList<>();
        if (anime) {
            for (JsonObject a : anime()) {
                JsonObject comic = mServer.catalogue().comic(num(a, "comic_id"));
                if (!"category_anime".equals(listType) || (comic != null && inCategory(comic, reqId))) {
                    comics.add(a);
                }
            }
        } else {
            Set<Long> categories = new HashSet<>();
            if ("multi_category".equals(listType) && str(body, "req_param") != null) {
                for (String id : str(body, "req_param").split("\\|")) {
                    if (!id.isEmpty()) {
                        categories.add(Long.parseLong(id));
                    }
                }
            }
            for (JsonObject comic : comics()) {
                boolean keep;
                if ("category".equals(listType)) {
                    keep = inCategory(comic, reqId);
                } else if ("multi_category".equals(listType)) {
                    keep = false;
                    for (long id : categories) {
                        keep |= inCategory(comic, id);
                    }
                    keep &= num(comic, "id") != reqId;   // req_id: the comic these recommend for
                } else if ("signed".equals(listType)) {
                    keep = stats(num(comic, "id")).has("signed") && stats(num(comic, "id")).get("signed").getAsBoolean();
                } else {
                    keep = true;   // "all", and "area" (a home area's "more" list holds every comic)
                }
                if (keep) {
                    comics.add(comic);
                }
            }
        }
        if ("score".equals(order) || "rating".equals(order)) {
            comics.sort(byStat("score"));
        } else if ("vv".equals(order)) {
            comics.sort(byStat("views"));
        } else {
            comics.sort(NEWEST);
        }
        long after = anime ? num(body, "anime_id") : num(body, "comic_id");
        int size = (int) Math.max(1, num(body, "page_size"));
        int start = StubServer.pageStart(comics, after, comic -> num(comic, "id"));
        JsonArray page = new JsonArray();
        for (int i = start; i < comics.size() && page.size() < size; i++) {
            page.add(anime ? animeContent(comics.get(i)) : comicContent(comics.get(i)));
        }
        JsonObject out = ok();
        out.add("content_list", page);
        return out;
    }

    // ---------------------------------------------------------------- search

    private JsonObject searchItem(String type, JsonObject comic) {
        JsonObject item = new JsonObject();
        long id = num(comic, "id");
        item.addProperty("type", type);
        item.addProperty("id", id);
        item.addProperty("title", str(comic, "title"));
        item.addProperty("avatar", FILES + str(comic, "cover"));
        item.addProperty("url", FILES + str(comic, "cover"));
        item.addProperty("action", String.valueOf(id));
        if (comic.has("author")) {
            item.addProperty("title_sub", categoryText(comic).replaceAll("\\d+#", ""));
            item.addProperty("title_third", str(comic.getAsJsonObject("author"), "name"));
            item.addProperty("action_type", 1);
        } else {
            item.addProperty("title_sub", str(comic, "description"));
            item.addProperty("title_third", categoryText(mServer.catalogue().comic(num(comic, "comic_id"))).replaceAll("\\d+#", ""));
            item.addProperty("action_type", 15);
        }
        return item;
    }

    /** Comics and anime whose title or author holds the keyword; with none, the most read as recommendations. */
    JsonObject search(JsonObject body) {
        String keyword = str(body, "keyword");
        String key = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        JsonArray list = new JsonArray();
        if (!key.isEmpty()) {
            for (JsonObject comic : comics()) {
                String author = str(comic.getAsJsonObject("author"), "name");
                if (str(comic, "title").toLowerCase(Locale.ROOT).contains(key)
                        || (author != null && author.toLowerCase(Locale.ROOT).contains(key))) {
                    list.add(searchItem("comic", comic));
                }
            }
            for (JsonObject a : anime()) {
                if (str(a, "title").toLowerCase(Locale.ROOT).contains(key)) {
                    list.add(searchItem("anime", a));
                }
            }
            if (list.size() == 0) {
                List<JsonObject> comics = comics();
                comics.sort(byStat("views"));
                for (int i = 0; i < comics.size() && i < 3; i++) {
                    list.add(searchItem("recommend", comics.get(i)));
                }
            }
        }
        JsonObject out = ok();
        out.add("search_result_list", list);
        return out;
    }

    JsonObject hotSearch() {
        List<JsonObject> comics = comics();
        comics.sort(byStat("views"));
        JsonArray hot = new JsonArray();
        long updated = 0;
        for (JsonObject comic : comics) {
            JsonObject item = new JsonObject();
            item.addProperty("type", "comic");
            item.addProperty("id", num(comic, "id"));
            item.addProperty("keyword", str(comic, "title"));
            hot.add(item);
            updated = Math.max(updated, num(comic, "update_time"));
        }
        JsonObject out = ok();
        out.addProperty("updatetime", updated);
        out.add("hot_list", hot);
        return out;
    }

    // ---------------------------------------------------------------- content infos, label guide

    private JsonObject comicInfo(JsonObject comic) {
        JsonObject info = new JsonObject();
        info.addProperty("comic_id", num(comic, "id"));
        info.addProperty("comic_title", str(comic, "title"));
        JsonObject author = comic.getAsJsonObject("author");
        info.addProperty("comic_auth", str(author, "name"));
        info.addProperty("comic_auth_id", num(author, "user_id"));
        info.addProperty("comic_desc", str(comic, "description"));
        info.addProperty("comic_desc_lite", str(comic, "description"));
        info.addProperty("comic_cover_url", FILES + str(comic, "cover"));
        info.addProperty("comic_cover_large", FILES + str(comic, "cover"));
        info.addProperty("comic_info_update_time", num(comic, "update_time"));
        info.addProperty("update_txt", "completed".equals(str(comic, "status")) ? "Finished" : "Ongoing");
        JsonArray ext = new JsonArray();
        JsonObject cat = new JsonObject();
        cat.addProperty("usage", "category");
        cat.addProperty("title", "Category");
        cat.addProperty("desc", categoryText(comic));
        ext.add(cat);
        info.add("ext_list", ext);
        return info;
    }

    JsonObject contentInfos(JsonObject body) {
        JsonArray comics = new JsonArray();
        JsonArray anime = new JsonArray();
        if (body.has("comi_list")) {
            for (JsonElement e : body.getAsJsonArray("comi_list")) {
                JsonObject comic = mServer.catalogue().comic(num(e.getAsJsonObject(), "comic_id"));
                if (comic != null) {
                    comics.add(comicInfo(comic));
                }
            }
        }
        if (body.has("anime_list")) {
            for (JsonElement e : body.getAsJsonArray("anime_list")) {
                JsonObject a = mServer.catalogue().anime(num(e.getAsJsonObject(), "anime_id"));
                if (a != null) {
                    JsonObject info = new JsonObject();
                    info.addProperty("anime_id", num(a, "id"));
                    info.addProperty("anime_title", str(a, "title"));
                    info.addProperty("anime_desc", str(a, "description"));
                    info.addProperty("anime_cover_url", FILES + str(a, "cover"));
                    info.addProperty("anime_info_update_time", num(a, "update_time"));
                    anime.add(info);
                }
            }
        }
        JsonObject out = ok();
        out.add("comi_list", comics);
        out.add("anime_list", anime);
        return out;
    }

    private JsonArray labelComics(String key) {
        JsonArray out = new JsonArray();
        for (JsonElement labelId : mHome.getAsJsonArray(key)) {
            for (JsonElement e : mHome.getAsJsonArray("labels")) {
                JsonObject label = e.getAsJsonObject();
                if (num(label, "id") != labelId.getAsLong()) {
                    continue;
                }
                JsonArray ids = new JsonArray();
                for (JsonObject comic : comics()) {
                    for (JsonElement category : label.getAsJsonArray("category_ids")) {
                        if (inCategory(comic, category.getAsLong())) {
                            ids.add(num(comic, "id"));
                            break;
                        }
                    }
                }
                JsonObject item = new JsonObject();
                item.addProperty("label_id", num(label, "id"));
                item.add("comic_ids", ids);
                out.add(item);
            }
        }
        return out;
    }

    JsonObject labelGuide() {
        JsonArray labels = new JsonArray();
        for (JsonElement e : mHome.getAsJsonArray("labels")) {
            JsonObject label = new JsonObject();
            label.addProperty("label_id", num(e.getAsJsonObject(), "id"));
            label.addProperty("title", str(e.getAsJsonObject(), "title"));
            labels.add(label);
        }
        JsonArray comicList = new JsonArray();
        long updated = 0;
        for (JsonObject comic : comics()) {
            JsonObject item = new JsonObject();
            item.addProperty("comic_id", num(comic, "id"));
            item.addProperty("title", str(comic, "title"));
            item.addProperty("subtitle", str(comic.getAsJsonObject("author"), "name"));
            item.addProperty("poster", FILES + str(comic, "cover"));
            comicList.add(item);
            updated = Math.max(updated, num(comic, "update_time"));
        }
        JsonObject out = ok();
        out.addProperty("update_time", updated);
        out.add("label_list", labels);
        out.add("male_labels", labelComics("male_labels"));
        out.add("female_labels", labelComics("female_labels"));
        out.add("comic_list", comicList);
        return out;
    }

    // ---------------------------------------------------------------- timeline, events

    private static final String[] DAYS = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};

    /** Monday 1 .. Sunday 7, the day (UTC) a time falls on. */
    private static int weekday(long time) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(time);
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        return day == Calendar.SUNDAY ? 7 : day - 1;
    }

    /** Each comic appears on the weekday its newest episode came out. */
    JsonObject timeline() {
        JsonArray days = new JsonArray();
        for (int day = 1; day <= 7; day++) {
            JsonArray list = new JsonArray();
            long updated = 0;
            List<JsonObject> comics = comics();
            comics.sort(byStat("views"));
            for (JsonObject comic : comics) {
                JsonObject last = lastEpisode(comic);
                if (last == null || weekday(num(last, "update_time")) != day) {
                    continue;
                }
                JsonObject item = comicInfo(comic);
                item.addProperty("color_style", list.size() == 0 ? 2 : 1);
                item.addProperty("is_end", "completed".equals(str(comic, "status")) ? 1 : 0);
                item.addProperty("max_article_num", num(last, "index"));
                item.addProperty("comic_order", list.size() + 1);
                item.addProperty("right_slogan", "UP");
                list.add(item);
                updated = Math.max(updated, num(last, "update_time"));
            }
            JsonObject item = new JsonObject();
            item.addProperty("timeline_id", day);
            item.addProperty("timeline_value", day);
            item.addProperty("timeline_name", DAYS[day - 1]);
            item.addProperty("update_time", updated);
            item.add("comi_list", list);
            days.add(item);
        }
        JsonObject out = ok();
        out.add("timeline_list", days);
        return out;
    }

    JsonObject eventList() {
        JsonArray list = new JsonArray();
        long updated = 0;
        for (JsonObject event : events()) {
            JsonObject item = new JsonObject();
            item.addProperty("event_id", num(event, "id"));
            item.addProperty("event_title", str(event, "title"));
            item.addProperty("event_desc", str(event, "desc"));
            item.addProperty("event_poster", FILES + str(event, "poster"));
            item.addProperty("event_url", eventUrl(event));
            item.addProperty("event_order", num(event, "order"));
            item.addProperty("event_type", 0);
            list.add(item);
            JsonObject comic = mServer.catalogue().comic(num(event, "comic_id"));
            updated = Math.max(updated, comic != null ? num(comic, "update_time") : num(event, "id"));
        }
        JsonObject out = ok();
        out.addProperty("update_time", updated);
        out.add("event_list", list);
        return out;
    }

    /** The page of an event: its title, text and the comics it is about. */
    StubServer.Response eventPage(String path) {
        long id;
        try {
            id = Long.parseLong(path.substring(path.lastIndexOf('/') + 1));
        } catch (NumberFormatException e) {
            return StubServer.Response.status(404);
        }
        for (JsonObject event : events()) {
            if (num(event, "id") != id) {
                continue;
            }
            StringBuilder html = new StringBuilder("<html><head><title>").append(str(event, "title"))
                    .append("</title></head><body><h1>").append(str(event, "title")).append("</h1><p>")
                    .append(str(event, "desc")).append("</p><ul>");
            for (JsonObject comic : comics()) {
                if (num(comic, "id") == num(event, "comic_id")
                        || (event.has("category_id") && inCategory(comic, num(event, "category_id")))) {
                    html.append("<li>").append(str(comic, "title")).append("</li>");
                }
            }
            html.append("</ul></body></html>");
            return new StubServer.Response(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
        }
        return StubServer.Response.status(404);
    }
}
