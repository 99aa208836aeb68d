/*
 * The server stand-in's part for the SDK in com/vellalia/sdk (its hosts data.gameserver.example,
 * data.savegame.example and data.sdk.example) and the plain pages: remote config, login, online
 * time, tracking, redeem codes, cloud saves. Apps, codes and pages come from stubs/data/sdk.json;
 * sessions, events and saves live in memory. Every answer is {status, message, data}.
 */
package com.icomicohd.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads the apps and pages of sdk.json from the server catalogue, then maps each SDK path and each
 * page path to a handler. register must run before any request, because params, login, redeem,
 * checkOpen and page read the maps it fills. login gives out a random UUID token, stored in
 * mSessions with the header's app id and a user id kept per app and uid pair. The online, event,
 * redeem and save handlers look that token up and answer 401 when it is unknown. Sessions, user
 * ids, used codes, reported orders and saves live only in concurrent in-memory maps and sets,
 * keyed by "appId/..." strings so apps stay apart. Each JSON answer goes through answer, which
 * builds {status, message, data} and puts an empty array in place of null data.
 */
public final class SdkEndpoints implements StubServer.Endpoints {
    /** A logged-in device of an app. */
    static final class Session {
        final String appId;
        final String uid;
        final String userId;
        final String cid;
        long onlineSeconds;
        final List<String> events = new ArrayList<>();

        Session(String appId, String uid, String userId, String cid) {
            this.appId = appId;
            this.uid = uid;
            this.userId = userId;
            this.cid = cid;
        }
    }

    private JsonObject mApps;
    private JsonObject mPages;
    private final Map<String, String> mUserIds = new ConcurrentHashMap<>();
    private final Map<String, Session> mSessions = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> mSaves = new ConcurrentHashMap<>();
    private final Set<String> mUsedCodes = ConcurrentHashMap.newKeySet();
    private final Set<String> mOrders = ConcurrentHashMap.newKeySet();

    @Override
    public void register(StubServer server) {
        try {
            JsonObject root = JsonParser.parseString(new String(server.catalogue().file("sdk.json"),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            mApps = root.getAsJsonObject("apps");
            mPages = root.getAsJsonObject("pages");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        server.register("/api/v1.index/params", this::params);
        server.register("/api/v1.Index/login", req -> login(req, false));
        server.register("/api/v1.index/lyLogin", req -> login(req, true));
        server.register("/api/v1.index/online", this::online);
        server.register("/api/v1.Index/eventLog", this::eventLog);
        server.register("/api/v1.index/eventPay", this::eventPay);
        server.register("/api/v1.Index/bxLog", this::adLog);
        server.register("/api/v1.Code/sub", this::redeem);
        server.register("/api/v1.Code/checkOpen", this::checkOpen);
        server.register("/api/v1.user/saveFile", this::saveFile);
        server.register("/api/v1.user/getFile", this::getFile);
        server.register("/api/v1.user/logout", this::deleteFile);
        for (String page : mPages.keySet()) {
            server.register(page, this::page);
        }
    }

    private static StubServer.Response answer(int status, String message, JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        body.addProperty("message", message);
        body.add("data", data == null ? new JsonArray() : data);
        return StubServer.Response.json(body);
    }

    private static String text(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private JsonObject app(StubServer.Request req) {
        String appId = req.headers.get("x-leyo-app-id");
        return appId == null || !mApps.has(appId) ? null : mApps.getAsJsonObject(appId);
    }

    private Session session(StubServer.Request req) {
        String token = req.headers.get("x-leyo-token");
        return token == null ? null : mSessions.get(token);
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private StubServer.Response params(StubServer.Request req) throws Exception {
        JsonObject body = req.json();
        String appId = text(body, "appid");
        if (!mApps.has(appId)) {
            return answer(404, "app not found", null);
        }
        JsonObject app = mApps.getAsJsonObject(appId);
        String sign = md5(String.format("appid=%s&channel=%s&timestamp=%s%s", appId, text(body, "channel"),
                text(body, "timestamp"), text(app, "sign_key")));
        if (!sign.equals(text(body, "sign"))) {
            return answer(403, "sign error", null);
        }
        JsonObject data = new JsonObject();
        for (String name : new String[]{"param", "information", "email", "qq", "realname_type", "isShowDebugger"}) {
            if (app.has(name)) {
                data.add(name, app.get(name));
            }
        }
        return answer(200, "ok", data);
    }

    private StubServer.Response login(StubServer.Request req, boolean union) {
        JsonObject app = app(req);
        if (app == null) {
            return answer(404, "app not found", null);
        }
        String cid = union ? req.headers.get("x-leyo-cid") : null;
        if (union && (cid == null || cid.isEmpty())) {
            return answer(400, "cid is empty", null);
        }
        String uid = text(req.json(), "uid");
        if (uid.isEmpty()) {
            return answer(400, "uid is empty", null);
        }
        String appId = req.headers.get("x-leyo-app-id");
        String userId = mUserIds.computeIfAbsent(appId + "/" + uid, k -> String.valueOf(100000 + mUserIds.size() + 1));
        String token = UUID.randomUUID().toString();
        mSessions.put(token, new Session(appId, uid, userId, cid));
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.addProperty("userid", userId);
        return answer(200, "ok", data);
    }

    private StubServer.Response online(StubServer.Request req) {
        Session session = session(req);
        if (session == null) {
            return answer(401, "token invalid", null);
        }
        long length = req.json().has("length") ? req.json().get("length").getAsLong() : -1;
        if (length < 0) {
            return answer(400, "length is invalid", null);
        }
        JsonObject data = new JsonObject();
        synchronized (session) {
            session.onlineSeconds += length;
            data.addProperty("total_length", session.onlineSeconds);
        }
        return answer(200, "ok", data);
    }

    private StubServer.Response event(Session session, String line) {
        JsonObject data = new JsonObject();
        synchronized (session) {
            session.events.add(line);
            data.addProperty("count", session.events.size());
        }
        return answer(200, "ok", data);
    }

    private StubServer.Response eventLog(StubServer.Request req) {
        Session session = session(req);
        if (session == null) {
            return answer(401, "token invalid", null);
        }
        String eventId = text(req.json(), "event_id");
        return eventId.isEmpty() ? answer(400, "event_id is empty", null) : event(session, "event " + eventId);
    }

    private StubServer.Response eventPay(StubServer.Request req) {
        Session session = session(req);
        if (session == null) {
            return answer(401, "token invalid", null);
        }
        JsonObject body = req.json();
        String orderId = text(body, "order_id");
        String type = text(body, "type");
        double amount;
        try {
            amount = Double.parseDouble(text(body, "amount"));
        } catch (NumberFormatException e) {
            amount = -1;
        }
        if (orderId.isEmpty() || !(type.equals("1") || type.equals("2")) || amount <= 0) {
            return answer(400, "order is invalid", null);
        }
        if (!mOrders.add(session.appId + "/" + orderId)) {
            return answer(409, "order already reported", null);
        }
        return event(session, "pay " + orderId + " " + text(body, "amount"));
    }

    private StubServer.Response adLog(StubServer.Request req) {
        Session session = session(req);
        if (session == null) {
            return answer(401, "token invalid", null);
        }
        JsonObject body = req.json();
        String type = text(body, "type");
        if (text(body, "ad_id").isEmpty() || !(type.equals("1") || type.equals("2"))) {
            return answer(400, "ad event is invalid", null);
        }
        return event(session, "ad " + text(body, "ad_id") + " " + type + " " + text(body, "ecpm"));
    }

    private StubServer.Response redeem(StubServer.Request req) {
        Session session = session(req);
        if (session == null) {
            return answer(401, "token invalid", null);
        }
        JsonObject app = mApps.getAsJsonObject(session.appId);
        if (app.get("redeem_open").getAsInt() != 1) {
            return answer(403, "redeem codes are closed", null);
        }
        String code = text(req.json(), "code").trim();
        if (code.isEmpty()) {
            return answer(400, "please enter a redeem code", null);
        }
        JsonObject codes = app.getAsJsonObject("codes");
        if (!codes.has(code)) {
            return answer(404, "redeem code not found", null);
        }
        if (!mUsedCodes.add(session.appId + "/" + session.userId + "/" + code)) {
            return answer(409, "redeem code already used", null);
        }
        JsonObject data = new JsonObject();
        data.add("content", codes.get(code));
        return answer(200, "ok", data);
    }

    private StubServer.Response checkOpen(StubServer.Request req) {
        Session session = session(req);
        if (session == null) {
            return answer(401, "token invalid", null);
        }
        JsonObject data = new JsonObject();
        data.add("is_open", mApps.getAsJsonObject(session.appId).get("redeem_open"));
        return answer(200, "ok", data);
    }

    private StubServer.Response saveFile(StubServer.Request req) {
        Session session = session(req);
        if (session == null) {
            return answer(401, "token invalid", null);
        }
        JsonObject body = req.json();
        String userId = text(body, "user_id");
        if (userId.isEmpty() || text(body, "data").isEmpty()) {
            return answer(400, "user_id or data is empty", null);
        }
        JsonObject save = new JsonObject();
        save.addProperty("data", text(body, "data"));
        save.addProperty("ver", text(body, "ver"));
        save.addProperty("last_time", System.currentTimeMillis() / 1000);
        mSaves.put(session.appId + "/" + userId, save);
        JsonObject data = new JsonObject();
        data.add("last_time", save.get("last_time"));
        return answer(200, "ok", data);
    }

    private StubServer.Response getFile(StubServer.Request req) {
        Session session = session(req);
        if (session == null) {
            return answer(401, "token invalid", null);
        }
        JsonObject save = mSaves.get(session.appId + "/" + req.param("user_id"));
        return save == null ? answer(404, "no save", null) : answer(200, "ok", save);
    }

    private StubServer.Response deleteFile(StubServer.Request req) {
        Session session = session(req);
        if (session == null) {
            return answer(401, "token invalid", null);
        }
        JsonObject save = mSaves.remove(session.appId + "/" + text(req.json(), "user_id"));
        return save == null ? answer(404, "no save", null) : answer(200, "ok", null);
    }

    private StubServer.Response page(StubServer.Request req) {
        JsonObject page = mPages.getAsJsonObject(req.path);
        String html = "<html><head><meta charset=\"utf-8\"><title>" + text(page, "title") + "</title></head><body><h1>"
                + text(page, "title") + "</h1><p>" + text(page, "text") + "</p></body></html>";
        return StubServer.Response.bytes("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
