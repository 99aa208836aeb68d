/*
 * Stand-in for the app's server, the bookcase part: the refresh infos of favoured comics and anime
 * (their episode ids and last update), which the favourites list uses for its unread counts. The
 * comic infos (/content_infos), episode lists, frame lists and frame files that the bookcase and the
 * offline downloads also use are served by HomeEndpoints, ReaderEndpoints and FilesEndpoints.
 * Answers are computed from the catalogue.
 */
package com.icomicohd.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class BookcaseEndpoints implements StubServer.Endpoints {
    private StubServer mServer;

    @Override
    public void register(StubServer server) {
        mServer = server;
        server.register("/content_refresh_infos", r -> StubServer.Response.json(refreshInfos(r.json())));
    }

    private static long num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    /** Newest episode of a comic or anime: the one with the latest update_time. */
    private static JsonObject lastEpisode(JsonObject content) {
        JsonObject last = null;
        if (content.has("episodes")) {
            for (JsonElement e : content.getAsJsonArray("episodes")) {
                JsonObject ep = e.getAsJsonObject();
                if (last == null || num(ep, "update_time") >= num(last, "update_time")) {
                    last = ep;
                }
            }
        }
        return last;
    }

    JsonObject refreshInfos(JsonObject body) {
        JsonArray comics = new JsonArray();
        if (body != null && body.has("comic_id_list") && body.get("comic_id_list").isJsonArray()) {
            for (JsonElement id : body.getAsJsonArray("comic_id_list")) {
                JsonObject comic = mServer.catalogue().comic(id.getAsLong());
                if (comic == null) {
                    continue;
                }
                JsonObject info = new JsonObject();
                info.addProperty("comic_id", num(comic, "id"));
                JsonArray epIds = new JsonArray();
                for (JsonElement e : comic.getAsJsonArray("episodes")) {
                    epIds.add(num(e.getAsJsonObject(), "id"));
                }
                info.add("ep_id_list", epIds);
                JsonObject last = lastEpisode(comic);
                if (last != null) {
                    info.addProperty("last_ep_update_info", "Updated: " + last.get("title").getAsString());
                    // the app compares this with the clock in seconds
                    info.addProperty("last_ep_update_time", Math.max(num(last, "update_time"), num(comic, "update_time")) / 1000);
                }
                comics.add(info);
            }
        }

        JsonArray anime = new JsonArray();
        if (body != null && body.has("anime_id_list") && body.get("anime_id_list").isJsonArray()) {
            for (JsonElement id : body.getAsJsonArray("anime_id_list")) {
                JsonObject a = mServer.catalogue().anime(id.getAsLong());
                if (a == null) {
                    continue;
                }
                JsonObject info = new JsonObject();
                info.addProperty("anime_id", num(a, "id"));
                info.addProperty("last_ep_update_time", num(a, "update_time") / 1000);
                anime.add(info);
            }
        }

        JsonObject out = new JsonObject();
        out.addProperty("ret", 0);
        out.addProperty("msg", "ok");
        out.add("refresh_comicinfo_list", comics);
        out.add("refresh_animeinfo_list", anime);
        return out;
    }
}
