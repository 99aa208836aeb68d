/*
 * The server stand-in's game-centre endpoints (settings part of com.fentera.comi): the game list
 * (games_center, from stubs/data/games.json), each game's poster and APK, and the game reports the
 * app sends through event_report (event "game_package": a download or an install, signed with the
 * app's game-centre signature, which is checked here the same way). A game's download count is its
 * base count plus the downloads reported; installs are kept per account (or device).
 * Also the ad placements (stubs/data/ads.json) that the server adds to the new-rec feed (ad_list)
 * and to each episode it serves to the reader (ad_content at the episode's end, ad_banner).
 */
package com.icomicohd.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Loads games.json and ads.json from the classpath when registered. It wraps the /new_rec and
 * /framelist handlers already present, so that their answers with ret 0 gain the ad placements,
 * and it serves the games list, a single-colour poster per game and APK bytes of each listed size.
 * The new /event_report handler replaces any earlier one. It checks game_package events against
 * two MD5 signs, an account token if one is given, and a known game and action, then counts them
 * in the static DOWNLOADS and logs them in REPORTS. It passes other events to the earlier handler,
 * or when there is none only checks their sign. Order matters: withAds and the /event_report
 * wrapper see only handlers registered before this register call, and the static counts are shared
 * by every instance.
 */
public final class SettingsEndpoints implements StubServer.Endpoints {
    private static final String SIGN_KEY = "fentera_comi_sign";
    private static final String POSTERS = "/games/poster/";
    private static final String APKS = "/games/apk/";

    /** Reported downloads per package name. */
    private static final Map<String, AtomicInteger> DOWNLOADS = new ConcurrentHashMap<>();
    /** Every game report accepted, in order: "action package version_code user". */
    public static final List<String> REPORTS = new CopyOnWriteArrayList<>();

    private JsonObject mData;
    private JsonObject mAds;
    private StubServer mServer;

    @Override
    public void register(StubServer server) {
        mServer = server;
        try (InputStream in = SettingsEndpoints.class.getResourceAsStream("/games.json")) {
            mData = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("games.json", e);
        }
        try (InputStream in = SettingsEndpoints.class.getResourceAsStream("/ads.json")) {
            mAds = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("ads.json", e);
        }
        withAds("/new_rec");
        withAds("/framelist");
        server.register("/games_center", r -> StubServer.Response.json(gamesCenter(r.json())));
        server.register(POSTERS, this::poster);
        server.register(APKS, this::apk);
        // Other events may already have a handler: this one takes the game reports and passes the rest on.
        final StubServer.Handler others = server.handler("/event_report");
        server.register("/event_report", r -> {
            JsonObject body = r.json();
            if ("game_package".equals(str(body, "event_name"))) {
                return StubServer.Response.json(gameReport(body));
            }
            return others != null ? others.handle(r) : StubServer.Response.json(eventReport(body));
        });
    }

    /** Adds the placements of ads.json to a successful answer of the feed or of an episode. */
    private void withAds(final String path) {
        final StubServer.Handler inner = mServer.handler(path);
        if (inner == null) {
            return;
        }
        mServer.register(path, r -> {
            StubServer.Response out = inner.handle(r);
            JsonObject answer;
            try {
                answer = JsonParser.parseString(new String(out.body, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException notJson) {
                return out;
            }
            if (!answer.has("ret") || answer.get("ret").getAsInt() != 0) {
                return out;
            }
            if ("/new_rec".equals(path) && !answer.has("ad_list")) {
                answer.add("ad_list", mAds.getAsJsonArray("new_rec").deepCopy());
            } else if ("/framelist".equals(path) && answer.has("frame_list") && !answer.has("ad_content")) {
                answer.add("ad_content", mAds.getAsJsonObject("episode_end").deepCopy());
                answer.add("ad_banner", mAds.getAsJsonObject("episode_banner").deepCopy());
            }
            return StubServer.Response.json(answer);
        });
    }

    private static String baseSign(JsonObject body) {
        return str(body, "os_type") + ";" + str(body, "os_version") + ";" + str(body, "channel") + ";"
                + str(body, "network_type") + ";" + str(body, "version_code") + ";" + str(body, "device_id");
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject ret(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("ret", code);
        if (msg != null) {
            answer.addProperty("msg", msg);
        }
        return answer;
    }

    private JsonObject gamesCenter(JsonObject body) {
        if (!AccountEndpoints.md5(baseSign(body) + ";fentera").equals(str(body, "sign"))) {
            return ret(-1, "bad sign");
        }
        JsonObject answer = ret(0, null);
        answer.addProperty("update_time", mData.get("update_time").getAsLong() + reportedDownloads());
        JsonArray list = new JsonArray();
        for (JsonElement e : mData.getAsJsonArray("games")) {
            JsonObject game = e.getAsJsonObject();
            String pkg = str(game, "package_name");
            JsonObject item = new JsonObject();
            for (String key : new String[] {"package_name", "title", "desc", "catalog_name", "award"}) {
                item.addProperty(key, str(game, key));
            }
            item.addProperty("version_code", game.get("version_code").getAsInt());
            item.addProperty("size", game.get("size").getAsLong());
            long downloads = game.get("base_downloads").getAsLong() + downloads(pkg).get();
            item.addProperty("download_count", downloads == 0 ? "" : String.valueOf(downloads));
            item.addProperty("poster", mServer.url() + POSTERS + pkg + ".png");
            item.addProperty("package_url", mServer.url() + APKS + pkg + game.get("version_code").getAsInt() + ".apk");
            list.add(item);
        }
        answer.add("games_list", list);
        answer.addProperty("show_migu_game", 0);
        return answer;
    }

    /** The list changes with the reported downloads, so its update time moves on with them. */
    private static long reportedDownloads() {
        long n = 0;
        for (AtomicInteger count : DOWNLOADS.values()) {
            n += count.get();
        }
        return n;
    }

    private static AtomicInteger downloads(String pkg) {
        return DOWNLOADS.computeIfAbsent(pkg, k -> new AtomicInteger());
    }

    private JsonObject game(String pkg) {
        for (JsonElement e : mData.getAsJsonArray("games")) {
            if (e.getAsJsonObject().get("package_name").getAsString().equals(pkg)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject gameReport(JsonObject body) {
        if (!AccountEndpoints.md5(baseSign(body) + ";game_package;fentera").equals(str(body, "sign"))) {
            return ret(-1, "bad sign");
        }
        JsonObject params = body.getAsJsonObject("params");
        String token = str(params, "cctoken");
        String userId = "";
        if (token != null && !token.isEmpty()) {
            AccountEndpoints.Account account = null;
            for (AccountEndpoints.Account a : AccountEndpoints.sInstance.accounts()) {
                if (token.equals(a.cctoken)) {
                    account = a;
                }
            }
            if (account == null) {
                return ret(-2, "unknown token");
            }
            userId = account.ccid;
        }
        String pkg = str(params, "package_name");
        String action = str(params, "action");
        String text = userId + ";" + (token == null ? "" : token) + ";" + pkg + ";" + action + ";"
                + str(body, "device_id") + ";" + str(params, "ct") + ";game_center;" + SIGN_KEY;
        if (!AccountEndpoints.md5(text).equals(str(params, "event_sign"))) {
            return ret(-3, "bad event sign");
        }
        if (game(pkg) == null || !("download".equals(action) || "installed".equals(action))) {
            return ret(-4, "unknown game or action");
        }
        if ("download".equals(action)) {
            downloads(pkg).incrementAndGet();
        }
        REPORTS.add(action + " " + pkg + " " + str(params, "version_code") + " "
                + (userId.isEmpty() ? str(body, "device_id") : userId));
        return ret(0, null);
    }

    /** Any other event: its sign is checked and it is accepted. */
    private static JsonObject eventReport(JsonObject body) {
        String text = baseSign(body) + ";" + str(body, "event_name") + ";fentera";
        return AccountEndpoints.md5(text).equals(str(body, "sign")) ? ret(0, null) : ret(-1, "bad sign");
    }

    private StubServer.Response poster(StubServer.Request request) throws Exception {
        String pkg = request.path.substring(POSTERS.length()).replace(".png", "");
        if (game(pkg) == null) {
            return StubServer.Response.status(404);
        }
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((pkg.hashCode() & 0xff) / 255f, 0.5f, 0.9f)));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return StubServer.Response.bytes("image/png", out.toByteArray());
    }

    /** An APK file of the size the list gives (its bytes follow the package name). */
    private StubServer.Response apk(StubServer.Request request) {
        String name = request.path.substring(APKS.length());
        for (JsonElement e : mData.getAsJsonArray("games")) {
            JsonObject game = e.getAsJsonObject();
            String pkg = game.get("package_name").getAsString();
            if (name.equals(pkg + game.get("version_code").getAsInt() + ".apk")) {
                byte[] body = new byte[game.get("size").getAsInt()];
                byte[] seed = pkg.getBytes(StandardCharsets.UTF_8);
                for (int i = 0; i < body.length; i++) {
                    body[i] = seed[i % seed.length];
                }
                return StubServer.Response.bytes("application/vnd.android.package-archive", body);
            }
        }
        return StubServer.Response.status(404);
    }
}
