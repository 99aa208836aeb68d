/*
 * Stand-in for the app's anime, bet and league protocols and for the video host the player streams
 * from. Anime and comics come from the catalogue; stream lengths and resolutions, ratings and the
 * league (its comics, starting votes and the coins each user may bet) from anime_league.json.
 * Bets are kept in memory per user (the request's ccid, else its device id).
 */
package com.icomicohd.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AnimeEndpoints implements StubServer.Endpoints {
    public static final String PLAY_PREFIX = "/anime/play/";
    private static final int SEGMENT_SECONDS = 10;

    /** Per user: the comic bet on and the coins put on it, and the coins left. */
    private static final class Better {
        long comicId;
        int betCount;
        int coins;
    }

    private final Map<String, Better> mBetters = new HashMap<>();
    private JsonObject mData;
    private StubServer mServer;

    @Override
    public void register(StubServer server) {
        mServer = server;
        try {
            mData = JsonParser.parseString(new String(server.catalogue().file("anime_league.json"),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        server.register("/anime_details", this::animeDetails);
        server.register(PLAY_PREFIX, this::play);
        server.register("/bet", request -> bet(request, true));
        server.register("/bet_state", request -> bet(request, false));
        server.register("/league", this::league);
    }

    private StubServer.Response animeDetails(StubServer.Request request) {
        long animeId = request.json().has("anime_id") ? request.json().get("anime_id").getAsLong() : 0;
        JsonObject anime = animeId == 0 ? null : mServer.catalogue().anime(animeId);
        JsonObject out = new JsonObject();
        if (anime == null) {
            out.addProperty("ret", 1);
            out.addProperty("msg", "no such anime");
            return StubServer.Response.json(out);
        }
        JsonObject info = new JsonObject();
        info.addProperty("anime_id", animeId);
        info.addProperty("anime_title", anime.get("title").getAsString());
        info.addProperty("anime_desc", anime.get("description").getAsString());
        info.addProperty("anime_cover_url", mServer.url() + FilesEndpoints.PREFIX + anime.get("cover").getAsString());
        JsonElement rating = mData.getAsJsonObject("ratings").get(String.valueOf(animeId));
        info.addProperty("rating", rating == null ? 0f : rating.getAsFloat());
        info.addProperty("share_url", mServer.url() + "/share/anime/" + animeId);
        long updateTime = anime.get("update_time").getAsLong();
        long listTime = updateTime;
        JsonArray eps = new JsonArray();
        for (JsonElement e : anime.getAsJsonArray("episodes")) {
            JsonObject ep = e.getAsJsonObject();
            long epUpdate = ep.has("update_time") ? ep.get("update_time").getAsLong() : updateTime;
            listTime = Math.max(listTime, epUpdate);
            JsonObject o = new JsonObject();
            o.addProperty("ep_id", ep.get("id").getAsLong());
            o.addProperty("anime_id", animeId);
            o.addProperty("ep_title", ep.get("title").getAsString());
            o.addProperty("ep_order", ep.get("index").getAsInt());
            o.addProperty("update_time", epUpdate);
            if (mData.getAsJsonObject("videos").has(ep.get("id").getAsString())) {
                o.addProperty("play_url", mServer.url() + PLAY_PREFIX + ep.get("id").getAsLong() + ".m3u8");
            }
            eps.add(o);
        }
        out.addProperty("ret", 0);
        out.add("anime_info", info);
        out.add("ep_list", eps);
        out.addProperty("anime_info_update_time", updateTime);
        out.addProperty("ep_list_update_time", listTime);
        return StubServer.Response.json(out);
    }

    /** /anime/play/{ep}.m3u8 lists one variant per resolution; /anime/play/{ep}/{ft}.m3u8 its segments. */
    private StubServer.Response play(StubServer.Request request) {
        String rest = request.path.substring(PLAY_PREFIX.length());
        if (!rest.endsWith(".m3u8")) {
            return StubServer.Response.status(404);
        }
        String[] parts = rest.substring(0, rest.length() - 5).split("/");
        JsonObject video = mData.getAsJsonObject("videos").getAsJsonObject(parts[0]);
        if (video == null || parts.length > 2) {
            return StubServer.Response.status(404);
        }
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n");
        if (parts.length == 1) {
            for (JsonElement ft : video.getAsJsonArray("fts")) {
                m3u8.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(400000 * (ft.getAsInt() + 1))
                        .append(",FT=").append(ft.getAsInt()).append('\n')
                        .append(parts[0]).append('/').append(ft.getAsInt()).append(".m3u8\n");
            }
        } else {
            if (!video.getAsJsonArray("fts").contains(new com.google.gson.JsonPrimitive(Integer.parseInt(parts[1])))) {
                return StubServer.Response.status(404);
            }
            int left = video.get("duration").getAsInt();
            m3u8.append("#EXT-X-TARGETDURATION:").append(SEGMENT_SECONDS).append('\n');
            for (int n = 0; left > 0; n++) {
                int len = Math.min(SEGMENT_SECONDS, left);
                m3u8.append("#EXTINF:").append(len).append(".0,\n").append(n).append(".ts\n");
                left -= len;
            }
            m3u8.append("#EXT-X-ENDLIST\n");
        }
        return StubServer.Response.bytes("application/vnd.apple.mpegurl", m3u8.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String user(JsonObject body) {
        String ccid = body.has("ccid") && !body.get("ccid").isJsonNull() ? body.get("ccid").getAsString() : "";
        if (!ccid.isEmpty()) {
            return ccid;
        }
        return body.has("device_id") && !body.get("device_id").isJsonNull() ? "device:" + body.get("device_id").getAsString() : "";
    }

    private JsonObject league() {
        return mData.getAsJsonObject("league");
    }

    private boolean inLeague(long comicId) {
        for (JsonElement id : league().getAsJsonArray("comic_ids")) {
            if (id.getAsLong() == comicId) {
                return true;
            }
        }
        return false;
    }

    private synchronized Better better(String user) {
        Better b = mBetters.get(user);
        if (b == null) {
            b = new Better();
            b.coins = league().get("coins").getAsInt();
            mBetters.put(user, b);
        }
        return b;
    }

    private static int betState(Better b, long comicId) {
        return b.comicId == 0 ? 0 : b.comicId == comicId ? 1 : 2;
    }

    /** bet: ret 0 placed, 1 not enough coins, 2 already bet on another comic, 3 not a league comic. */
    private synchronized StubServer.Response bet(StubServer.Request request, boolean place) {
        JsonObject body = request.json();
        long comicId = body.has("comic_id") ? body.get("comic_id").getAsLong() : 0;
        int count = body.has("bet_count") ? body.get("bet_count").getAsInt() : 0;
        Better b = better(user(body));
        JsonObject out = new JsonObject();
        int ret = 0;
        String msg = "ok";
        if (!inLeague(comicId)) {
            ret = 3;
            msg = "not a league comic";
        } else if (place) {
            if (betState(b, comicId) == 2) {
                ret = 2;
                msg = "already bet on another comic";
            } else if (count <= 0 || count > b.coins) {
                ret = 1;
                msg = "not enough coins";
            } else {
                b.comicId = comicId;
                b.betCount += count;
                b.coins -= count;
            }
        }
        out.addProperty("ret", ret);
        out.addProperty("msg", msg);
        out.addProperty("comic_id", comicId);
        out.addProperty("bet_count", betState(b, comicId) == 1 ? b.betCount : 0);
        out.addProperty("bet_state", betState(b, comicId));
        return StubServer.Response.json(out);
    }

    private synchronized StubServer.Response league(StubServer.Request request) {
        JsonObject league = league();
        Better b = better(user(request.json()));
        long leagueUpdate = league.get("update_time").getAsLong();
        long listUpdate = leagueUpdate;
        List<JsonObject> eps = new ArrayList<>();
        for (JsonElement id : league.getAsJsonArray("comic_ids")) {
            JsonObject comic = mServer.catalogue().comic(id.getAsLong());
            JsonObject first = comic.getAsJsonArray("episodes").get(0).getAsJsonObject();
            listUpdate = Math.max(listUpdate, comic.get("update_time").getAsLong());
            JsonObject ep = new JsonObject();
            ep.addProperty("comic_id", comic.get("id").getAsLong());
            ep.addProperty("ep_id", first.get("id").getAsLong());
            ep.addProperty("ep_title", comic.get("title").getAsString());
            ep.addProperty("ep_poster", mServer.url() + FilesEndpoints.PREFIX + comic.get("cover").getAsString());
            ep.addProperty("author_id", comic.getAsJsonObject("author").get("user_id").getAsLong());
            ep.addProperty("author_name", comic.getAsJsonObject("author").get("name").getAsString());
            ep.addProperty("ep_desc", comic.get("description").getAsString());
            ep.addProperty("vote_count", league.getAsJsonObject("votes").get(id.getAsString()).getAsInt());
            eps.add(ep);
        }
        // Rank by votes: ep_order 1 is the most voted.
        List<JsonObject> ranked = new ArrayList<>(eps);
        ranked.sort((x, y) -> y.get("vote_count").getAsInt() - x.get("vote_count").getAsInt());
        JsonArray epList = new JsonArray();
        JsonArray extList = new JsonArray();
        JsonArray banners = new JsonArray();
        for (JsonObject ep : eps) {
            long comicId = ep.get("comic_id").getAsLong();
            JsonObject ext = new JsonObject();
            ext.addProperty("comic_id", comicId);
            ext.addProperty("ep_order", ranked.indexOf(ep) + 1);
            ext.addProperty("vote_count", ep.get("vote_count").getAsInt());
            ext.addProperty("voted", 0);
            ext.addProperty("bet_state", betState(b, comicId));
            extList.add(ext);
            epList.add(ep);
            JsonObject banner = new JsonObject();
            banner.addProperty("banner_id", comicId);
            banner.addProperty("banner_cover", ep.get("ep_poster").getAsString());
            banner.addProperty("banner_action", comicId + "_" + ep.get("ep_id").getAsLong());
            banner.addProperty("banner_action_type", 7);
            banners.add(banner);
        }
        long endTime = league.get("end_time").getAsLong();
        JsonObject info = new JsonObject();
        info.addProperty("league_id", league.get("id").getAsLong());
        info.addProperty("end_time", endTime);
        info.addProperty("league_title", league.get("title").getAsString());
        info.addProperty("ep_list_title", "Entries");
        info.addProperty("comment_list_title", "Comments");
        info.addProperty("bet_url", mServer.url() + "/league/bet_rules");
        info.addProperty("rank_first", ranked.get(0).get("comic_id").getAsLong());
        info.addProperty("rank_second", ranked.size() > 1 ? ranked.get(1).get("comic_id").getAsLong() : 0);
        JsonObject out = new JsonObject();
        out.addProperty("ret", 0);
        out.addProperty("league_id", league.get("id").getAsLong());
        // A bet wins once the league has ended with the chosen comic on top.
        boolean ended = System.currentTimeMillis() > endTime;
        out.addProperty("bet_win", ended && b.comicId == ranked.get(0).get("comic_id").getAsLong() ? 1 : 0);
        out.addProperty("league_info_update_time", leagueUpdate);
        out.add("league_info", info);
        out.addProperty("banner_list_update_time", listUpdate);
        out.add("banner_list", banners);
        out.addProperty("ep_list_update_time", listUpdate);
        out.add("ep_list", epList);
        out.add("ep_ext_list", extList);
        return StubServer.Response.json(out);
    }
}
