/*
 * The server stand-in's part for the comico version (com/vellalia/comico): the kmk API that its home,
 * bookcase, details and reader POST JSON to (/kmk/index/GetRecommend, Getbookcase, GetCatalog,
 * GetDetail). Every answer is {status, message, data}, computed from the catalogue; section titles,
 * the bundle id the API serves and the Mine tab's zone links come from stubs/data/kmk.json. Episodes
 * are numbered from 1 in catalogue order (the app treats ep ids as positions); images are served by
 * FilesEndpoints.
 */
package com.icomicohd.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class KmkEndpoints implements StubServer.Endpoints {
    public static final String PREFIX = "/kmk/index/";

    private StubServer mServer;
    private JsonObject mConfig;

    @Override
    public void register(StubServer server) {
        mServer = server;
        try (InputStreamReader in = new InputStreamReader(
                KmkEndpoints.class.getResourceAsStream("/kmk.json"), StandardCharsets.UTF_8)) {
            mConfig = JsonParser.parseReader(in).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        server.register(PREFIX + "GetRecommend", request -> answer(request, this::recommend));
        server.register(PREFIX + "Getbookcase", request -> answer(request, this::bookcase));
        server.register(PREFIX + "GetCatalog", request -> answer(request, this::catalog));
        server.register(PREFIX + "GetDetail", request -> answer(request, this::detail));
    }

    private interface Body {
        /** The data of the answer, or null when the request names nothing there is. */
        JsonObject data(JsonObject request);
    }

    private StubServer.Response answer(StubServer.Request request, Body body) {
        JsonObject json = request.json();
        JsonObject answer = new JsonObject();
        if (!"POST".equals(request.method)) {
            return StubServer.Response.status(405);
        }
        if (!mConfig.get("bundle_id").getAsString().equals(string(json, "bundle_id"))) {
            answer.addProperty("status", 1);
            answer.addProperty("message", "unknown bundle_id");
            return StubServer.Response.json(answer);
        }
        JsonObject data = body.data(json);
        answer.addProperty("status", data == null ? 2 : 0);
        answer.addProperty("message", data == null ? "not found" : "ok");
        if (data != null) {
            answer.add("data", data);
        }
        return StubServer.Response.json(answer);
    }

    private JsonObject recommend(JsonObject request) {
        List<JsonObject> comics = comics();
        JsonObject data = new JsonObject();
        for (Map.Entry<String, JsonElement> zone : mConfig.getAsJsonObject("zones").entrySet()) {
            JsonObject in = zone.getValue().getAsJsonObject();
            JsonObject out = new JsonObject();
            out.addProperty("open", in.get("open").getAsInt());
            out.addProperty("url", mServer.url() + in.get("path").getAsString());
            out.addProperty("title", in.get("title").getAsString());
            data.add(zone.getKey(), out);
        }
        JsonObject banner = new JsonObject();
        JsonArray bannerList = new JsonArray();
        for (JsonObject comic : comics) {
            JsonObject item = new JsonObject();
            item.addProperty("comic_id", comic.get("id").getAsInt());
            item.addProperty("poster", file(comic.get("cover").getAsString()));
            bannerList.add(item);
        }
        banner.add("content_list", bannerList);
        data.add("banner", banner);

        // Hot: newest update first; editor: catalogue order; exclusive: ranked by episode count.
        List<JsonObject> hot = new ArrayList<>(comics);
        hot.sort(Comparator.comparingLong((JsonObject c) -> c.get("update_time").getAsLong()).reversed());
        List<JsonObject> exclusive = new ArrayList<>(comics);
        exclusive.sort(Comparator.comparingInt((JsonObject c) -> c.getAsJsonArray("episodes").size()).reversed()
                .thenComparing(c -> c.get("title").getAsString()));
        data.add("hot", section("hot", hot, false));
        data.add("editor", section("editor", comics, true));
        data.add("exclusive", section("exclusive", exclusive, true));
        return data;
    }

    private JsonObject section(String name, List<JsonObject> comics, boolean withCategory) {
        JsonObject titles = mConfig.getAsJsonObject("sections").getAsJsonObject(name);
        JsonObject section = new JsonObject();
        section.addProperty("title", titles.get("title").getAsString());
        section.addProperty("subtitle", titles.get("subtitle").getAsString());
        JsonArray list = new JsonArray();
        for (JsonObject comic : comics) {
            JsonObject item = new JsonObject();
            item.addProperty("comic_id", comic.get("id").getAsInt());
            item.addProperty("title", comic.get("title").getAsString());
            item.addProperty("subtitle", comic.get("description").getAsString());
            item.addProperty("poster", file(comic.get("cover").getAsString()));
            if (withCategory) {
                item.addProperty("category", categories(comic));
            }
            list.add(item);
        }
        section.add("content_list", list);
        return section;
    }

    private JsonObject bookcase(JsonObject request) {
        JsonArray list = new JsonArray();
        for (JsonObject comic : comics()) {
            JsonArray episodes = comic.getAsJsonArray("episodes");
            if (episodes.size() == 0) {
                continue;
            }
            JsonObject latest = episodes.get(episodes.size() - 1).getAsJsonObject();
            int frames = 0;
            for (JsonElement episode : episodes) {
                frames += episode.getAsJsonObject().getAsJsonArray("frames").size();
            }
            JsonObject item = new JsonObject();
            item.addProperty("content_action", comic.get("id").getAsInt() + "_" + episodes.size());
            item.addProperty("category", categories(comic));
            item.addProperty("content_subtitle", comic.get("title").getAsString());
            item.addProperty("content_title", latest.get("title").getAsString());
            item.addProperty("content_praise_count", frames);
            item.addProperty("content_post_count", episodes.size());
            item.addProperty("content_poster", file(comic.get("cover").getAsString()));
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("content_list", list);
        return data;
    }

    private JsonObject catalog(JsonObject request) {
        JsonObject comic = comic(request);
        if (comic == null) {
            return null;
        }
        JsonObject info = new JsonObject();
        info.addProperty("comic_id", comic.get("id").getAsInt());
        info.addProperty("comic_title", comic.get("title").getAsString());
        info.addProperty("comic_desc", comic.get("description").getAsString());
        info.addProperty("comic_cover_url", file(comic.get("cover").getAsString()));
        JsonArray list = new JsonArray();
        JsonArray episodes = comic.getAsJsonArray("episodes");
        for (int i = 0; i < episodes.size(); i++) {
            JsonObject episode = episodes.get(i).getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("ep_id", i + 1);
            item.addProperty("ep_title", episode.get("title").getAsString());
            item.addProperty("update_time", episode.get("update_time").getAsLong() / 1000);
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("comic_info", info);
        data.add("ep_list", list);
        return data;
    }

    private JsonObject detail(JsonObject request) {
        JsonObject comic = comic(request);
        int article = request.has("article_id") ? request.get("article_id").getAsInt() : 0;
        if (comic == null || article < 1 || article > comic.getAsJsonArray("episodes").size()) {
            return null;
        }
        JsonObject episode = comic.getAsJsonArray("episodes").get(article - 1).getAsJsonObject();
        JsonObject extend = new JsonObject();
        extend.addProperty("ep_title", episode.get("title").getAsString());
        JsonArray frames = new JsonArray();
        for (JsonElement element : episode.getAsJsonArray("frames")) {
            JsonObject frame = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("frame_url", file(frame.get("image").getAsString()));
            item.addProperty("frame_width", frame.get("width").getAsInt());
            item.addProperty("frame_height", frame.get("height").getAsInt());
            frames.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("extend_info", extend);
        data.add("frame_list", frames);
        return data;
    }

    private JsonObject comic(JsonObject request) {
        return request.has("comico_id") ? mServer.catalogue().comic(request.get("comico_id").getAsLong()) : null;
    }

    private List<JsonObject> comics() {
        List<JsonObject> comics = new ArrayList<>();
        for (JsonElement comic : mServer.catalogue().comics()) {
            comics.add(comic.getAsJsonObject());
        }
        return comics;
    }

    /** The comic's categories as the app reads them: "id#title" items joined by '|'. */
    private String categories(JsonObject comic) {
        StringBuilder text = new StringBuilder();
        for (JsonElement id : comic.getAsJsonArray("category_ids")) {
            JsonObject category = mServer.catalogue().category(id.getAsLong());
            if (category != null) {
                text.append(text.length() == 0 ? "" : "|").append(id.getAsLong()).append('#')
                        .append(category.get("name").getAsString());
            }
        }
        return text.toString();
    }

    private String file(String name) {
        return mServer.url() + FilesEndpoints.PREFIX + name;
    }

    private static String string(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : null;
    }
}
