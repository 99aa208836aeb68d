/*
 * The server stand-in's catalogue: comics with their authors, categories, episodes and frames,
 * read from stubs/data/catalogue.json. Frame images are the PNG files named there.
 */
package com.icomicohd.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class Catalogue {
    public final JsonObject root;

    private Catalogue(JsonObject root) {
        this.root = root;
    }

    static Catalogue load() throws IOException {
        try (InputStream in = Catalogue.class.getResourceAsStream("/catalogue.json")) {
            return new Catalogue(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        }
    }

    public JsonArray comics() {
        return root.getAsJsonArray("comics");
    }

    public JsonArray categories() {
        return root.getAsJsonArray("categories");
    }

    /** The comic with this id, or null. */
    public JsonObject comic(long id) {
        for (JsonElement comic : comics()) {
            if (comic.getAsJsonObject().get("id").getAsLong() == id) {
                return comic.getAsJsonObject();
            }
        }
        return null;
    }

    /** The episode with this id (of any comic), or null. */
    public JsonObject episode(long id) {
        for (JsonElement comic : comics()) {
            JsonObject found = byId(comic.getAsJsonObject().getAsJsonArray("episodes"), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The comic that holds the episode with this id, or null. */
    public JsonObject comicOfEpisode(long episodeId) {
        for (JsonElement comic : comics()) {
            if (byId(comic.getAsJsonObject().getAsJsonArray("episodes"), episodeId) != null) {
                return comic.getAsJsonObject();
            }
        }
        return null;
    }

    public JsonObject category(long id) {
        return byId(categories(), id);
    }

    public JsonArray anime() {
        return root.getAsJsonArray("anime");
    }

    public JsonObject anime(long id) {
        return byId(anime(), id);
    }

    private static JsonObject byId(JsonArray items, long id) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get("id").getAsLong() == id) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** A data file of stubs/data (a frame image, say), or null. */
    public byte[] file(String name) throws IOException {
        try (InputStream in = Catalogue.class.getResourceAsStream("/" + name)) {
            return in == null ? null : StubServer.readAll(in);
        }
    }
}
