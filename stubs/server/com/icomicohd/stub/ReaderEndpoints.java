/*
 * Stand-in for the app's server, the comic details and reader part: details page, episode extra
 * info, frame lists (with read modes, web episodes and reading rewards), danmaku (comments)
 * obtain/submit, praise, vote and bet. Answers come from the catalogue and from what was sent
 * before (danmaku, praises, bets are kept in memory).
 */
package com.icomicohd.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class ReaderEndpoints implements StubServer.Endpoints {
    /** Relative image paths are joined to the image host by the app; the files live under /files/. */
    static final String FILES = "files/";

    private final List<JsonObject> mComments = new CopyOnWriteArrayList<>();
    private final AtomicLong mNextCommentId = new AtomicLong(1);
    /** "<praise_type>:<id>" as the app sends it ("comic:<ep_id>", "comment:<id>") -> ccid -> praise state. */
    private final Map<String, Map<String, Integer>> mPraises = new ConcurrentHashMap<>();
    /** comic id -> ccid -> bet count / vote. */
    private final Map<Long, Map<String, Integer>> mVotes = new ConcurrentHashMap<>();

    private StubServer mServer;

    @Override
    public void register(StubServer server) {
        mServer = server;
        server.register("/detailpage", request -> StubServer.Response.json(detailPage(request.json())));
        server.register("/episode_list", request -> StubServer.Response.json(episodeList(request.json())));
        server.register("/episode_ext_info", request -> StubServer.Response.json(extInfo(request.json())));
        server.register("/framelist", request -> StubServer.Response.json(frameList(request.json())));
        server.register("/getcommentlist", request -> StubServer.Response.json(commentList(request.json())));
        server.register("/commentcommit", request -> StubServer.Response.json(commentCommit(request.json())));
        server.register("/praise", request -> StubServer.Response.json(praise(request.json())));
        server.register("/vote_state", request -> StubServer.Response.json(voteState(request.json())));
        server.register("/web/episode/", request -> webEpisode(request.path));
        server.register("/reward/", request -> rewardPage(request.path));
    }

    private static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject ret(int code, String msg) {
        JsonObject out = new JsonObject();
        out.addProperty("ret", code);
        out.addProperty("msg", msg);
        return out;
    }

    private static String ccid(JsonObject body) {
        String ccid = str(body, "ccid");
        return ccid == null ? "" : ccid;
    }

    private static long epListTime(JsonObject comic) {
        long time = 0;
        for (JsonElement ep : comic.getAsJsonArray("episodes")) {
            time = Math.max(time, num(ep.getAsJsonObject(), "update_time"));
        }
        return time;
    }

    JsonObject detailPage(JsonObject body) {
        JsonObject comic = mServer.catalogue().comic(num(body, "comic_id"));
        if (comic == null) {
            return ret(-1, "no such comic");
        }
        JsonObject out = ret(0, "ok");
        JsonObject info = new JsonObject();
        long comicId = num(comic, "id");
        info.addProperty("comic_id", comicId);
        info.addProperty("comic_title", str(comic, "title"));
        JsonObject author = comic.getAsJsonObject("author");
        if (author != null) {
            info.addProperty("comic_auth", str(author, "name"));
            info.addProperty("comic_auth_id", num(author, "user_id"));
            JsonArray actors = new JsonArray();
            JsonObject actor = new JsonObject();
            actor.addProperty("actor_id", num(author, "user_id"));
            actor.addProperty("actor_nick", str(author, "name"));
            actor.addProperty("actor_role", "author");
            actors.add(actor);
            info.add("actor_list", actors);
        }
        info.addProperty("comic_desc", str(comic, "description"));
        info.addProperty("comic_desc_lite", str(comic, "description"));
        info.addProperty("comic_cover_url", FILES + str(comic, "cover"));
        info.addProperty("comic_cover_large", FILES + str(comic, "cover"));
        info.addProperty("update_txt", "ongoing".equals(str(comic, "status")) ? "Ongoing" : "Finished");
        // Categories travel as one ext entry: "id#name|id#name".
        StringBuilder categories = new StringBuilder();
        for (JsonElement id : comic.getAsJsonArray("category_ids")) {
            JsonObject category = mServer.catalogue().category(id.getAsLong());
            if (category != null) {
                if (categories.length() > 0) {
                    categories.append('|');
                }
                categories.append(id.getAsLong()).append('#').append(str(category, "name"));
            }
        }
        JsonArray ext = new JsonArray();
        JsonObject cat = new JsonObject();
        cat.addProperty("usage", "category");
        cat.addProperty("title", "Category");
        cat.addProperty("desc", categories.toString());
        ext.add(cat);
        info.add("ext_list", ext);
        out.add("comic_info", info);
        out.addProperty("comic_info_update_time", num(comic, "update_time"));
        out.addProperty("ep_list_update_time", epListTime(comic));

        JsonArray eps = new JsonArray();
        for (JsonElement e : comic.getAsJsonArray("episodes")) {
            eps.add(episode(comicId, e.getAsJsonObject()));
        }
        out.add("ep_list", eps);
        return out;
    }

    private static JsonObject episode(long comicId, JsonObject ep) {
        JsonObject o = new JsonObject();
        o.addProperty("ep_id", num(ep, "id"));
        o.addProperty("comic_id", comicId);
        o.addProperty("ep_title", str(ep, "title"));
        o.addProperty("ep_order", num(ep, "index"));
        o.addProperty("update_time", num(ep, "update_time"));
        long price = num(ep, "price");
        if (price > 0) {
            JsonObject product = new JsonObject();
            product.addProperty("product_key", "ep_" + num(ep, "id"));
            product.addProperty("paid_state", 0);
            product.addProperty("price_kubi", price);
            product.addProperty("org_price", price);
            o.add("product_info", product);
        }
        return o;
    }

    /** Episodes by (comic_id, ep_id) keys; unknown keys are left out. */
    JsonObject episodeList(JsonObject body) {
        JsonObject out = ret(0, "ok");
        JsonArray eps = new JsonArray();
        JsonElement keys = body.get("comicid_epid_list");
        if (keys != null && keys.isJsonArray()) {
            for (JsonElement k : keys.getAsJsonArray()) {
                JsonObject comic = mServer.catalogue().comic(num(k.getAsJsonObject(), "comic_id"));
                if (comic == null) {
                    continue;
                }
                for (JsonElement e : comic.getAsJsonArray("episodes")) {
                    if (num(e.getAsJsonObject(), "id") == num(k.getAsJsonObject(), "ep_id")) {
                        eps.add(episode(num(comic, "id"), e.getAsJsonObject()));
                    }
                }
            }
        }
        out.add("ep_list", eps);
        return out;
    }

    private int praiseState(String key, String ccid) {
        Map<String, Integer> m = mPraises.get(key);
        Integer v = m == null ? null : m.get(ccid);
        return v == null ? 0 : v;
    }

    private int praiseCount(String key) {
        Map<String, Integer> m = mPraises.get(key);
        int count = 0;
        if (m != null) {
            for (int v : m.values()) {
                if (v == 1) {
                    count++;
                }
            }
        }
        return count;
    }

    JsonObject extInfo(JsonObject body) {
        JsonObject comic = mServer.catalogue().comic(num(body, "comic_id"));
        if (comic == null) {
            return ret(-1, "no such comic");
        }
        JsonObject out = ret(0, "ok");
        JsonArray list = new JsonArray();
        for (JsonElement e : comic.getAsJsonArray("episodes")) {
            long epId = num(e.getAsJsonObject(), "id");
            JsonObject o = new JsonObject();
            o.addProperty("comic_id", num(comic, "id"));
            o.addProperty("ep_id", epId);
            o.addProperty("praise", praiseState("comic:" + epId, ccid(body)));
            o.addProperty("praise_count", praiseCount("comic:" + epId));
            o.addProperty("ccid", ccid(body));
            list.add(o);
        }
        out.add("ep_ext_list", list);
        return out;
    }

    private int commentCount(long epId) {
        int count = 0;
        for (JsonObject c : mComments) {
            if (num(c, "ep_id") == epId) {
                count++;
            }
        }
        return count;
    }

    JsonObject frameList(JsonObject body) {
        long epId = num(body, "ep_id");
        JsonObject ep = mServer.catalogue().episode(epId);
        JsonObject comic = mServer.catalogue().comicOfEpisode(epId);
        if (ep == null || comic == null || num(comic, "id") != num(body, "comic_id")) {
            return ret(-1, "no such episode");
        }
        // A paid episode is not served until it is bought (by the account logged in on the device).
        if (num(ep, "price") > 0 && !PayEndpoints.deviceHasBought(str(body, "device_id"), "ep_" + epId)) {
            return ret(-13, "not bought");
        }
        JsonObject out = ret(0, "ok");
        // Every episode may be read in pages; the catalogue's read_mode (else vertical scroll) opens it.
        String mode = str(ep, "read_mode");
        out.addProperty("flag", "pageread_support|" + (mode == null ? "v_scroll" : mode));
        JsonObject reward = ep.getAsJsonObject("reward");
        if (reward != null) {
            JsonObject r = new JsonObject();
            r.addProperty("reward_id", num(reward, "id"));
            r.addProperty("reward_type", "read_embed");
            r.addProperty("reward_txt", str(reward, "text"));
            r.addProperty("reward_img", FILES + str(reward, "image"));
            r.addProperty("reward_url", mServer.url() + "/reward/" + num(reward, "id"));
            JsonArray imgs = new JsonArray();
            // the reader hands these to its image loader as they are: whole addresses
            imgs.add(mServer.url() + "/" + FILES + str(reward, "image"));
            r.add("normal_imgs", imgs);
            r.addProperty("normal_imgs_interval", 500);
            r.addProperty("img_width", num(reward, "size"));
            r.addProperty("img_height", num(reward, "size"));
            r.addProperty("embed_x", num(reward, "embed_x"));
            r.addProperty("embed_y", num(reward, "embed_y"));
            out.add("read_reward", r);
        }
        if (str(ep, "web_page") != null) {
            // A web episode has a page instead of frames.
            JsonObject web = new JsonObject();
            web.addProperty("source_url", mServer.url() + "/web/episode/" + epId);
            web.addProperty("inject_js_url", mServer.url() + "/web/episode/" + epId + ".js");
            out.add("web_ep_data", web);
            out.addProperty("update_time", num(ep, "update_time"));
            JsonObject ext = new JsonObject();
            ext.addProperty("ep_title", str(ep, "title"));
            ext.addProperty("ep_praise", praiseCount("comic:" + epId));
            out.add("extend_info", ext);
            return out;
        }
        JsonArray frames = new JsonArray();
        int order = 1;
        long total = 0;
        for (JsonElement f : ep.getAsJsonArray("frames")) {
            JsonObject frame = f.getAsJsonObject();
            JsonObject o = new JsonObject();
            // frame_id is the frame's place in the episode, from 1 (the reader keys its images by it)
            o.addProperty("frame_id", order);
            o.addProperty("frame_width", num(frame, "width"));
            o.addProperty("frame_height", num(frame, "height"));
            o.addProperty("frame_url", FILES + str(frame, "image"));
            o.addProperty("frame_order", order++);
            long size = 0;
            try {
                byte[] data = mServer.catalogue().file(str(frame, "image"));
                size = data == null ? 0 : data.length;
            } catch (java.io.IOException e) {
                size = 0;
            }
            o.addProperty("frame_size", size);
            total += size;
            frames.add(o);
        }
        out.add("frame_list", frames);
        out.addProperty("update_time", num(ep, "update_time"));
        JsonObject ext = new JsonObject();
        ext.addProperty("ep_title", str(ep, "title"));
        ext.addProperty("ep_share_url", mServer.url() + "/share/" + num(comic, "id") + "/" + epId);
        ext.addProperty("ep_total_size", total);
        ext.addProperty("ep_praise", praiseCount("comic:" + epId));
        ext.addProperty("praise", praiseState("comic:" + epId, ccid(body)));
        ext.addProperty("comment_count", commentCount(epId));
        out.add("extend_info", ext);
        return out;
    }

    StubServer.Response webEpisode(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        JsonObject ep = mServer.catalogue().episode(Long.parseLong(name.replace(".js", "")));
        if (ep == null || str(ep, "web_page") == null) {
            return StubServer.Response.status(404);
        }
        if (name.endsWith(".js")) {
            // the script the reader runs on the page after each load
            return StubServer.Response.bytes("application/javascript", "document.body.style.margin='0';".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        return StubServer.Response.bytes("text/html; charset=utf-8", ("<html><head><title>" + str(ep, "title")
                + "</title></head><body><p>" + str(ep, "web_page") + "</p></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** The page a reading reward's "view" opens: the reward of the catalogue's episode with that id. */
    StubServer.Response rewardPage(String path) {
        long id = Long.parseLong(path.substring(path.lastIndexOf('/') + 1));
        for (JsonElement comic : mServer.catalogue().comics()) {
            for (JsonElement ep : comic.getAsJsonObject().getAsJsonArray("episodes")) {
                JsonObject reward = ep.getAsJsonObject().getAsJsonObject("reward");
                if (reward != null && num(reward, "id") == id) {
                    return StubServer.Response.bytes("text/html; charset=utf-8", ("<html><body><img src=\"" + mServer.url() + "/" + FILES
                            + str(reward, "image") + "\"><p>" + str(reward, "text") + "</p></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
                }
            }
        }
        return StubServer.Response.status(404);
    }

    JsonObject commentList(JsonObject body) {
        long comicId = num(body, "comic_id");
        long epId = num(body, "ep_id");
        long cursor = num(body, "comment_id");
        long pageSize = num(body, "page_size");
        if (pageSize <= 0) {
            pageSize = 20;
        }
        List<String> include = new ArrayList<>();
        if (body.has("include") && body.get("include").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("include")) {
                include.add(e.getAsString());
            }
        }
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject c : mComments) {
            if (num(c, "comic_id") == comicId && num(c, "ep_id") == epId
                    && (include.isEmpty() || include.contains(str(c, "include")))) {
                matching.add(c);
            }
        }
        JsonObject out = ret(0, "ok");
        out.addProperty("comment_count", matching.size());
        JsonArray page = new JsonArray();
        // Direction 1 pages back (older than the cursor, newest first); otherwise forward.
        boolean back = num(body, "page_direction") == 1 && cursor > 0;
        if (back) {
            for (int i = matching.size() - 1; i >= 0 && page.size() < pageSize; i--) {
                if (num(matching.get(i), "comment_id") < cursor) {
                    page.add(withPraise(matching.get(i), ccid(body)));
                }
            }
        } else {
            for (JsonObject c : matching) {
                if (page.size() >= pageSize) {
                    break;
                }
                if (num(c, "comment_id") > cursor) {
                    page.add(withPraise(c, ccid(body)));
                }
            }
        }
        out.add("comment_list", page);
        return out;
    }

    private JsonObject withPraise(JsonObject comment, String ccid) {
        JsonObject copy = comment.deepCopy();
        String key = "comment:" + num(comment, "comment_id");
        copy.addProperty("comment_praise", praiseState(key, ccid));
        copy.addProperty("comment_praise_count", praiseCount(key));
        return copy;
    }

    JsonObject commentCommit(JsonObject body) {
        if (!body.has("comment_list") || !body.get("comment_list").isJsonArray()) {
            return ret(-1, "no comments");
        }
        JsonArray saved = new JsonArray();
        for (JsonElement e : body.getAsJsonArray("comment_list")) {
            JsonObject c = e.getAsJsonObject();
            String text = str(c, "comment_txt");
            if (text == null || text.trim().isEmpty()) {
                return ret(-1, "empty comment");
            }
            if (mServer.catalogue().episode(num(c, "ep_id")) == null) {
                return ret(-1, "no such episode");
            }
            JsonObject stored = c.deepCopy();
            // the author's level as the account part has it (the app sends none)
            AccountEndpoints.Account author = AccountEndpoints.sInstance.bySecret(c);
            stored.addProperty("level", author == null ? 0 : AccountEndpoints.sInstance.levelInfo(author).get("level").getAsInt());
            stored.remove("ccpwd");
            stored.remove("avatar");
            stored.addProperty("comment_id", mNextCommentId.getAndIncrement());
            stored.addProperty("comment_time", System.currentTimeMillis() / 1000);
            if (str(stored, "include") == null) {
                stored.addProperty("include", "danmaku");
            }
            mComments.add(stored);
            saved.add(stored.deepCopy());
        }
        JsonObject out = ret(0, "ok");
        out.add("comment_list", saved);
        return out;
    }

    JsonObject praise(JsonObject body) {
        if (!body.has("praise_list") || !body.get("praise_list").isJsonArray()) {
            return ret(-1, "no praise");
        }
        String ccid = ccid(body);
        for (JsonElement e : body.getAsJsonArray("praise_list")) {
            JsonObject p = e.getAsJsonObject();
            String type = str(p, "praise_type");
            long id;
            if ("comment".equals(type)) {
                id = num(p, "comment_id");
            } else if ("vote".equals(type)) {
                id = num(p, "comic_id");
                mVotes.computeIfAbsent(id, k -> new ConcurrentHashMap<>()).put(userOf(p, ccid), (int) num(p, "praise"));
                continue;
            } else if ("post".equals(type)) {
                id = num(p, "post_id");
            } else if ("reply".equals(type)) {
                id = num(p, "reply_id");
            } else {
                id = num(p, "ep_id");
            }
            mPraises.computeIfAbsent(type + ":" + id, k -> new ConcurrentHashMap<>()).put(userOf(p, ccid), (int) num(p, "praise"));
        }
        return ret(0, "ok");
    }

    private static String userOf(JsonObject praise, String ccid) {
        String own = str(praise, "ccid");
        return own != null ? own : ccid;
    }

    JsonObject voteState(JsonObject body) {
        long comicId = num(body, "comic_id");
        Map<String, Integer> votes = mVotes.get(comicId);
        int count = 0;
        if (votes != null) {
            for (int v : votes.values()) {
                if (v == 1) {
                    count++;
                }
            }
        }
        JsonObject out = ret(0, "ok");
        out.addProperty("comic_id", comicId);
        out.addProperty("ccid", ccid(body));
        out.addProperty("vote_count", count);
        Integer mine = votes == null ? null : votes.get(ccid(body));
        out.addProperty("voted", mine == null ? 0 : mine);
        return out;
    }
}
