/*
 * The server stand-in's part for the main screen (com.fentera.comi.activity.MainActivity): the
 * unread-message count that the account answers carry (unread_msg: the replies and praise in the
 * account's message centre that it has not opened yet) and the lottery page of the registration
 * reward. It wraps the accounts' and the community's handlers, so it is registered after them.
 */
package com.icomicohd.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MainEndpoints implements StubServer.Endpoints {
    /** Per account: the newest reply message (idx) its message centre has shown. */
    private final Map<String, Long> mSeen = new ConcurrentHashMap<>();
    /** Per account: the coins its registration gave, for its lottery page. */
    private final Map<String, Long> mAwards = new ConcurrentHashMap<>();

    private StubServer.Handler mMoments;
    private StubServer mServer;

    @Override
    public void register(StubServer server) {
        mServer = server;
        mMoments = server.handler("/getpostmoment2");
        if (mMoments == null) {
            return;
        }
        server.register("/getpostmoment2", this::moments);
        for (String path : new String[]{"/userlogin", "/userreg", "/user_info_query"}) {
            final StubServer.Handler account = server.handler(path);
            if (account != null) {
                server.register(path, r -> account(account.handle(r), r));
            }
        }
        server.register("/lottery", this::lottery);
    }

    private static JsonObject parse(StubServer.Response response) {
        try {
            JsonElement e = JsonParser.parseString(new String(response.body, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long num(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    /** The message centre's first page of replies marks them seen for the account that opens it. */
    private StubServer.Response moments(StubServer.Request request) throws Exception {
        StubServer.Response out = mMoments.handle(request);
        JsonObject body = request.json();
        JsonObject answer = parse(out);
        if (answer != null && num(answer, "ret") == 0 && !"praise".equals(str(body, "postmoment_type"))
                && num(body, "moments_idx") == 0 && str(body, "ccid") != null) {
            long top = 0;
            for (JsonElement m : answer.getAsJsonArray("moment_list")) {
                top = Math.max(top, num(m.getAsJsonObject(), "idx"));
            }
            mSeen.merge(str(body, "ccid"), top, Math::max);
        }
        return out;
    }

    /** Unread: praise not yet opened, and replies newer than the last the account has seen. */
    private int unread(String ccid) throws Exception {
        JsonObject query = new JsonObject();
        query.addProperty("ccid", ccid);
        query.addProperty("postmoment_type", "other");
        query.addProperty("page_size", 1000);
        JsonObject answer = parse(mMoments.handle(new StubServer.Request("POST", "/getpostmoment2",
                new HashMap<>(), query.toString().getBytes(StandardCharsets.UTF_8))));
        if (answer == null || num(answer, "ret") != 0) {
            return 0;
        }
        long seen = mSeen.getOrDefault(ccid, 0L);
        int count = (int) num(answer, "unread_praise_count");
        for (JsonElement m : answer.getAsJsonArray("moment_list")) {
            if (num(m.getAsJsonObject(), "idx") > seen) {
                count++;
            }
        }
        return count;
    }

    private StubServer.Response account(StubServer.Response out, StubServer.Request request) throws Exception {
        JsonObject answer = parse(out);
        String ccid = answer == null ? null : str(answer, "ccid");
        if (ccid == null || num(answer, "ret") != 0) {
            return out;
        }
        answer.addProperty("unread_msg", unread(ccid));
        if (answer.has("reg_award") && answer.get("reg_award").isJsonObject()) {
            JsonObject award = answer.getAsJsonObject("reg_award");
            mAwards.put(ccid, num(award, "reward_kubi"));
            award.addProperty("lottery_draw_url", mServer.url() + "/lottery?ccid=" + ccid);
        }
        return StubServer.Response.json(answer);
    }

    /** The registration reward's page: the coins the account got. */
    private StubServer.Response lottery(StubServer.Request request) {
        Long award = mAwards.get(String.valueOf(request.param("ccid")));
        String text = award == null ? "No registration reward for this account."
                : "Welcome! Your registration brought you " + award + " coins.";
        return StubServer.Response.bytes("text/html; charset=utf-8",
                ("<html><body><h1>Lottery</h1><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }
}
