/*
 * Stand-in for the app's server, the community part: post lists (getpostlist), one post
 * (getsinglepost), replies (getreplylist, replycommit: send and delete), sending and deleting posts
 * (postcommit), reports (jubaopost) and the message centre (getpostmoment2: replies to one's posts
 * and replies, praise of them). Posts, replies, praises, reports and messages live in memory.
 * Praise of posts and replies arrives through the "/praise" path that ReaderEndpoints serves; this
 * class wraps that handler to count them. Accounts are AccountEndpoints': a request's ccid/ccpwd is
 * checked through its /user_info_query, names come from its /user_homepage, and the device that
 * last logged in (/userlogin, /userreg) is the user of requests that name no account.
 */
package com.icomicohd.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class CommunityEndpoints implements StubServer.Endpoints {

    static final class Post {
        long id;
        String type;
        String ccid;
        long comicId, leagueId, animeId;
        String title;
        JsonArray rich;
        long time, updateTime;
        String honor;
        final Map<String, Integer> praises = new ConcurrentHashMap<>();
    }

    static final class Reply {
        long id, postId, refId;
        String ccid;
        long time;
        JsonArray rich;
        int type = 1;
        final Map<String, Integer> praises = new ConcurrentHashMap<>();
    }

    static final class Moment {
        int idx;
        String owner;       // whose message it is
        String type;
        String ccid;        // who did it
        long postId, replyId;
        String text;
        boolean read;
    }

    private final Map<Long, Post> mPosts = new ConcurrentHashMap<>();
    private final Map<Long, Reply> mReplies = new ConcurrentHashMap<>();
    private final List<Moment> mMoments = Collections.synchronizedList(new ArrayList<>());
    private final List<JsonObject> mReports = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> mSessions = new ConcurrentHashMap<>();   // device_id -> ccid
    private long mNextPostId = 5001;
    private long mNextReplyId = 9001;
    private StubServer mServer;

    @Override
    public void register(StubServer server) {
        mServer = server;
        server.register("/getpostlist", r -> json(postList(r.json())));
        server.register("/getsinglepost", r -> json(singlePost(r.json())));
        server.register("/getreplylist", r -> json(replyList(r.json())));
        server.register("/replycommit", r -> json(replyCommit(r.json())));
        server.register("/postcommit", r -> json(postCommit(r.json())));
        server.register("/jubaopost", r -> json(report(r.json())));
        server.register("/getpostmoment2", r -> json(moments(r.json())));
        wrapLogin("/userlogin");
        wrapLogin("/userreg");
        final StubServer.Handler praise = server.handler("/praise");
        if (praise != null) {
            server.register("/praise", r -> {
                StubServer.Response out = praise.handle(r);
                countPraise(r.json());
                return out;
            });
        }
    }

    /** Remembers which account a device logged in with, for requests that name no account. */
    private void wrapLogin(String path) {
        final StubServer.Handler login = mServer.handler(path);
        if (login == null) {
            return;
        }
        mServer.register(path, r -> {
            StubServer.Response out = login.handle(r);
            try {
                JsonObject answer = JsonParser.parseString(new String(out.body, StandardCharsets.UTF_8)).getAsJsonObject();
                String device = str(r.json(), "device_id");
                if (num(answer, "ret") == 0 && str(answer, "ccid") != null && device != null) {
                    mSessions.put(device, str(answer, "ccid"));
                }
            } catch (RuntimeException ignored) {
                // not a JSON answer: nothing to remember
            }
            return out;
        });
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static StubServer.Response json(JsonObject o) {
        return StubServer.Response.json(o);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return 0;
        }
        try {
            return e.getAsLong();
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    private static JsonObject ret(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", code);
        o.addProperty("msg", msg);
        return o;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private JsonObject call(String path, JsonObject body) {
        return mServer.call(path, body);
    }

    /** The account a request names by ccid and proves with ccpwd; null when it does not. */
    private String auth(JsonObject body) {
        String ccid = str(body, "ccid");
        if (ccid == null || str(body, "ccpwd") == null) {
            return null;
        }
        JsonObject q = new JsonObject();
        q.addProperty("ccid", ccid);
        q.addProperty("ccpwd", str(body, "ccpwd"));
        if (num(call("/user_info_query", q), "ret") != 0) {
            return null;
        }
        if (str(body, "device_id") != null) {
            mSessions.put(str(body, "device_id"), ccid);
        }
        return ccid;
    }

    /** The user of a request: its own ccid, else the device's last login. */
    private String viewer(JsonObject body) {
        String ccid = str(body, "ccid");
        if (ccid == null && str(body, "device_id") != null) {
            ccid = mSessions.get(str(body, "device_id"));
        }
        return ccid;
    }

    private JsonObject userInfo(String ccid) {
        JsonObject q = new JsonObject();
        q.addProperty("user_id", ccid);
        JsonObject page = call("/user_homepage", q);
        if (num(page, "ret") != 0) {
            return null;
        }
        JsonObject u = new JsonObject();
        u.addProperty("ccid", ccid);
        u.addProperty("nickname", str(page, "user_name"));
        u.addProperty("icon", str(page, "icon"));
        u.addProperty("avatar", str(page, "avatar"));
        u.addProperty("short_desc", str(page, "short_desc"));
        JsonObject level = new JsonObject();
        level.addProperty("level", num(page, "level"));
        u.add("level_info", level);
        return u;
    }

    private JsonArray users(Set<String> ids) {
        JsonArray out = new JsonArray();
        for (String id : ids) {
            JsonObject u = id == null ? null : userInfo(id);
            if (u != null) {
                out.add(u);
            }
        }
        return out;
    }

    private static int praiseCount(Map<String, Integer> praises) {
        int n = 0;
        for (int v : praises.values()) {
            if (v == 1) {
                n++;
            }
        }
        return n;
    }

    private int replyCount(long postId) {
        int n = 0;
        for (Reply r : mReplies.values()) {
            if (r.postId == postId && r.type == 1) {
                n++;
            }
        }
        return n;
    }

    private JsonObject postJson(Post p, String viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("post_id", p.id);
        o.addProperty("post_type", p.type);
        o.addProperty("ccid", p.ccid);
        o.addProperty("comic_id", p.comicId);
        o.addProperty("league_id", p.leagueId);
        o.addProperty("anime_id", p.animeId);
        o.addProperty("post_title", p.title);
        o.add("post_rich", p.rich.deepCopy());
        o.addProperty("post_time", p.time);
        o.addProperty("update_time", p.updateTime);
        o.addProperty("honor", p.honor);
        o.addProperty("reply_count", replyCount(p.id));
        o.addProperty("praise_count", praiseCount(p.praises));
        Integer mine = viewer == null ? null : p.praises.get(viewer);
        o.addProperty("praise", mine == null ? 0 : mine);
        return o;
    }

    private JsonObject replyJson(Reply r, String viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("reply_id", r.id);
        o.addProperty("ref_id", r.refId);
        o.addProperty("ccid", r.ccid);
        o.addProperty("time", r.time);
        o.addProperty("type", r.type);
        o.add("reply_rich", r.rich.deepCopy());
        o.addProperty("praise_count", praiseCount(r.praises));
        Integer mine = viewer == null ? null : r.praises.get(viewer);
        o.addProperty("praise", mine == null ? 0 : mine);
        return o;
    }

    private static boolean hasContent(JsonArray rich) {
        if (rich == null) {
            return false;
        }
        for (JsonElement e : rich) {
            if (!e.isJsonObject()) {
                continue;
            }
            JsonObject piece = e.getAsJsonObject();
            String text = str(piece, "text");
            if (("text".equals(str(piece, "content_type")) && text != null && !text.trim().isEmpty())
                    || ("img".equals(str(piece, "content_type")) && str(piece, "img_url") != null)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasImage(Post p) {
        for (JsonElement e : p.rich) {
            if (e.isJsonObject() && "img".equals(str(e.getAsJsonObject(), "content_type"))) {
                return true;
            }
        }
        return false;
    }

    private void addMoment(String owner, String type, String actor, long postId, long replyId, String text) {
        if (owner == null || owner.equals(actor)) {
            return;
        }
        synchronized (mMoments) {
            Moment m = new Moment();
            m.idx = mMoments.size() + 1;
            m.owner = owner;
            m.type = type;
            m.ccid = actor;
            m.postId = postId;
            m.replyId = replyId;
            m.text = text;
            mMoments.add(m);
        }
    }

    // ---- posts ---------------------------------------------------------------------------------

    JsonObject postList(JsonObject body) {
        String include = str(body, "include");
        String order = str(body, "order_type");
        int size = (int) num(body, "page_size");
        if (include == null || order == null || size <= 0) {
            return ret(-1, "bad request");
        }
        String viewer = viewer(body);
        String honor = str(body, "honor");
        String userId = str(body, "user_id");
        List<Post> matching = new ArrayList<>();
        for (Post p : mPosts.values()) {
            boolean in;
            switch (include) {
                case "hot":
                case "community":
                    in = true;
                    break;
                case "comic":
                    in = p.comicId == num(body, "comic_id");
                    break;
                case "league":
                case "bet":
                    in = p.leagueId == num(body, "league_id");
                    break;
                case "anime":
                    in = p.animeId == num(body, "anime_id");
                    break;
                case "irrigation":
                    in = "irrigation".equals(p.type);
                    break;
                case "user":
                case "user_send":
                    in = p.ccid.equals(userId);
                    break;
                case "send":
                    in = p.ccid.equals(viewer);
                    break;
                case "discuss":
                    in = false;
                    for (Reply r : mReplies.values()) {
                        if (r.postId == p.id && r.type == 1 && r.ccid.equals(viewer)) {
                            in = true;
                            break;
                        }
                    }
                    break;
                case "finepic_area":
                    in = hasImage(p);
                    break;
                default:
                    in = false;     // "offical": no official accounts here
                    break;
            }
            if (in && honor != null && !honor.isEmpty()) {
                in = honor.equals(p.honor);
            }
            if (in) {
                matching.add(p);
            }
        }
        Comparator<Post> byId = (a, b) -> Long.compare(b.id, a.id);
        if ("hot".equals(order)) {
            matching.sort(Comparator.<Post>comparingInt(p -> praiseCount(p.praises) + replyCount(p.id)).reversed().thenComparing(byId));
        } else {
            matching.sort(Comparator.<Post>comparingLong(p -> p.updateTime).reversed().thenComparing(byId));
        }
        int extract = 0;
        for (Post p : matching) {
            if ("extract".equals(p.honor)) {
                extract++;
            }
        }
        int start = StubServer.pageStart(matching, num(body, "post_id"), p -> p.id);
        JsonArray list = new JsonArray();
        Set<String> authors = new LinkedHashSet<>();
        for (int i = start; i < matching.size() && i < start + size; i++) {
            list.add(postJson(matching.get(i), viewer));
            authors.add(matching.get(i).ccid);
        }
        JsonObject out = ret(0, "ok");
        out.addProperty("post_count", matching.size());
        out.addProperty("extract_count", extract);
        out.add("post_list", list);
        out.add("user_list", users(authors));
        return out;
    }

    JsonObject singlePost(JsonObject body) {
        Post p = mPosts.get(num(body, "post_id"));
        if (p == null) {
            return ret(-2, "no such post");
        }
        JsonObject out = ret(0, "ok");
        out.add("post_info", postJson(p, viewer(body)));
        out.add("user_info", userInfo(p.ccid));
        return out;
    }

    JsonObject postCommit(JsonObject body) {
        JsonArray sent = body.getAsJsonArray("post_list");
        if (sent == null || sent.size() == 0) {
            return ret(-1, "no post");
        }
        JsonObject info = sent.get(0).getAsJsonObject();
        String ccid = auth(info);
        if (ccid == null) {
            return ret(-3, "not logged in");
        }
        JsonObject out;
        if (num(info, "operate_type") == 2) {
            Post p = mPosts.get(num(info, "post_id"));
            if (p == null || !p.ccid.equals(ccid)) {
                return ret(-4, "not your post");
            }
            mPosts.remove(p.id);
            out = ret(0, "ok");
            JsonArray list = new JsonArray();
            list.add(postJson(p, ccid));
            out.add("post_list", list);
            return out;
        }
        JsonArray rich = info.has("post_rich") && info.get("post_rich").isJsonArray()
                ? info.getAsJsonArray("post_rich") : new JsonArray();
        String title = str(info, "post_title");
        if ((title == null || title.trim().isEmpty()) && !hasContent(rich)) {
            return ret(-5, "empty post");
        }
        Post p = new Post();
        synchronized (this) {
            p.id = mNextPostId++;
        }
        p.type = str(info, "post_type");
        p.ccid = ccid;
        p.comicId = num(info, "comic_id");
        p.leagueId = num(info, "league_id");
        p.animeId = num(info, "anime_id");
        p.title = title;
        p.rich = rich;
        p.time = now();
        p.updateTime = p.time;
        mPosts.put(p.id, p);
        out = ret(0, "ok");
        out.addProperty("review_status", 0);
        JsonArray list = new JsonArray();
        list.add(postJson(p, ccid));
        out.add("post_list", list);
        out.add("user_list", users(Collections.singleton(ccid)));
        return out;
    }

    JsonObject report(JsonObject body) {
        long postId = num(body, "post_id");
        long replyId = num(body, "reply_id");
        String reason = str(body, "reason");
        if (!mPosts.containsKey(postId) || reason == null || reason.trim().isEmpty()) {
            return ret(-1, "bad report");
        }
        if (replyId != 0 && (!mReplies.containsKey(replyId) || mReplies.get(replyId).postId != postId)) {
            return ret(-2, "no such reply");
        }
        JsonObject r = new JsonObject();
        r.addProperty("post_id", postId);
        r.addProperty("reply_id", replyId);
        r.addProperty("reason", reason);
        r.addProperty("by", viewer(body));
        mReports.add(r);
        return ret(0, "ok");
    }

    /** The reports received so far, oldest first. */
    List<JsonObject> reports() {
        return new ArrayList<>(mReports);
    }

    // ---- replies -------------------------------------------------------------------------------

    JsonObject replyList(JsonObject body) {
        long postId = num(body, "post_id");
        if (!mPosts.containsKey(postId)) {
            return ret(-2, "no such post");
        }
        String viewer = viewer(body);
        int size = (int) Math.max(1, num(body, "page_size"));
        List<Reply> list = new ArrayList<>();
        for (Reply r : mReplies.values()) {
            if (r.postId == postId) {
                list.add(r);
            }
        }
        String sort = str(body, "sort_type");
        if ("time_desc".equals(sort)) {
            list.sort((a, b) -> Long.compare(b.id, a.id));
        } else if ("praise_count".equals(sort)) {
            list.sort(Comparator.<Reply>comparingInt(r -> praiseCount(r.praises)).reversed().thenComparingLong(r -> r.id));
        } else {
            list.sort(Comparator.comparingLong(r -> r.id));
        }
        int start = StubServer.pageStart(list, num(body, "reply_id"), r -> r.id);
        JsonArray out = new JsonArray();
        Set<String> ids = new LinkedHashSet<>();
        for (int i = start; i < list.size() && i < start + size; i++) {
            Reply r = list.get(i);
            out.add(replyJson(r, viewer));
            ids.add(r.ccid);
            Reply ref = mReplies.get(r.refId);
            if (ref != null) {
                ids.add(ref.ccid);
            }
        }
        JsonObject answer = ret(0, "ok");
        answer.add("reply_list", out);
        answer.add("user_list", users(ids));
        answer.addProperty("reply_count", replyCount(postId));
        return answer;
    }

    JsonObject replyCommit(JsonObject body) {
        String ccid = auth(body);
        if (ccid == null) {
            return ret(-3, "not logged in");
        }
        Post p = mPosts.get(num(body, "post_id"));
        if (p == null) {
            return ret(-2, "no such post");
        }
        JsonObject out;
        if (num(body, "operate_type") == 2) {
            Reply r = mReplies.get(num(body, "reply_id"));
            if (r == null || r.postId != p.id || !(r.ccid.equals(ccid) || p.ccid.equals(ccid))) {
                return ret(-4, "not your reply");
            }
            r.type = 2;
            out = ret(0, "ok");
            out.add("reply_info", replyJson(r, ccid));
            return out;
        }
        JsonArray rich = body.has("reply_rich") && body.get("reply_rich").isJsonArray()
                ? body.getAsJsonArray("reply_rich") : null;
        if (!hasContent(rich)) {
            return ret(-5, "empty reply");
        }
        Reply r = new Reply();
        synchronized (this) {
            r.id = mNextReplyId++;
        }
        r.postId = p.id;
        r.refId = num(body, "ref_id");
        r.ccid = ccid;
        r.time = now();
        r.rich = rich;
        mReplies.put(r.id, r);
        p.updateTime = r.time;
        addMoment(p.ccid, "reply2post", ccid, p.id, r.id, null);
        Reply ref = mReplies.get(r.refId);
        if (ref != null && !ref.ccid.equals(p.ccid)) {
            addMoment(ref.ccid, "reply2reply", ccid, p.id, r.id, null);
        }
        out = ret(0, "ok");
        out.addProperty("review_status", 0);
        out.add("reply_info", replyJson(r, ccid));
        return out;
    }

    // ---- praise --------------------------------------------------------------------------------

    private void countPraise(JsonObject body) {
        JsonArray list = body.has("praise_list") && body.get("praise_list").isJsonArray()
                ? body.getAsJsonArray("praise_list") : new JsonArray();
        for (JsonElement e : list) {
            JsonObject praise = e.getAsJsonObject();
            String who = str(praise, "ccid") != null ? str(praise, "ccid") : viewer(body);
            if (who == null || "account_ccid_local".equals(who)) {
                continue;
            }
            int state = (int) num(praise, "praise");
            String type = str(praise, "praise_type");
            if ("posts".equals(type)) {
                Post p = mPosts.get(num(praise, "post_id"));
                if (p != null) {
                    Integer before = p.praises.put(who, state);
                    if (state == 1 && before == null) {
                        addMoment(p.ccid, "praise2post", who, p.id, 0, "praised your post");
                    }
                }
            } else if ("reply".equals(type)) {
                Reply r = mReplies.get(num(praise, "reply_id"));
                if (r != null) {
                    Integer before = r.praises.put(who, state);
                    if (state == 1 && before == null) {
                        addMoment(r.ccid, "praise2reply", who, r.postId, r.id, "praised your reply");
                    }
                }
            }
        }
    }

    // ---- messages ------------------------------------------------------------------------------

    JsonObject moments(JsonObject body) {
        String viewer = viewer(body);
        if (viewer == null) {
            return ret(-3, "not logged in");
        }
        boolean praise = "praise".equals(str(body, "postmoment_type"));
        int size = (int) Math.max(1, num(body, "page_size"));
        long before = num(body, "moments_idx");
        List<Moment> mine = new ArrayList<>();
        int unreadPraise = 0;
        synchronized (mMoments) {
            for (int i = mMoments.size() - 1; i >= 0; i--) {
                Moment m = mMoments.get(i);
                if (!viewer.equals(m.owner)) {
                    continue;
                }
                Reply said = m.type.startsWith("reply") ? mReplies.get(m.replyId) : null;
                if (said != null && said.type == 2) {
                    continue;       // a reply deleted since: its message goes with it
                }
                boolean isPraise = m.type.startsWith("praise");
                if (isPraise && !m.read) {
                    unreadPraise++;
                }
                if (isPraise == praise && (before == 0 || m.idx < before) && mine.size() < size) {
                    mine.add(m);
                }
            }
        }
        JsonArray moments = new JsonArray();
        JsonArray posts = new JsonArray();
        JsonArray replies = new JsonArray();
        Set<Long> postIds = new LinkedHashSet<>();
        Set<Long> replyIds = new LinkedHashSet<>();
        Set<String> userIds = new LinkedHashSet<>();
        for (Moment m : mine) {
            if (praise) {
                m.read = true;
            }
            JsonObject o = new JsonObject();
            o.addProperty("idx", m.idx);
            o.addProperty("type", m.type);
            o.addProperty("ccid", m.ccid);
            o.addProperty("post_id", m.postId);
            o.addProperty("reply_id", m.replyId);
            o.addProperty("update_txt", m.text);
            moments.add(o);
            userIds.add(m.ccid);
            Post p = mPosts.get(m.postId);
            if (p != null && postIds.add(p.id)) {
                posts.add(postJson(p, viewer));
            }
            Reply r = mReplies.get(m.replyId);
            if (r != null && replyIds.add(r.id)) {
                replies.add(replyJson(r, viewer));
                userIds.add(r.ccid);
                Reply ref = mReplies.get(r.refId);
                if (ref != null && replyIds.add(ref.id)) {
                    replies.add(replyJson(ref, viewer));
                }
            }
        }
        JsonObject out = ret(0, "ok");
        out.add("moment_list", moments);
        out.add("post_list", posts);
        out.add("reply_list", replies);
        out.add("user_list", users(userIds));
        out.addProperty("unread_praise_count", praise ? 0 : unreadPraise);
        return out;
    }
}
