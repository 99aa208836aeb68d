/*
 * The server stand-in's start-up endpoints (core of com.fentera.comi): the handshake with the
 * hosts (and the update time of the level configuration, which the account part serves), the
 * splash list and its images, the update check and its APK, and the blacklist. Data come from
 * stubs/data/core.json; each request's sign is checked the way the app computes it, and answers
 * follow the request (the client's update times) and the in-memory state (device VIPs).
 */
package com.icomicohd.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class CoreEndpoints implements StubServer.Endpoints {
    /** VIP state granted to device ids (as the VIP purchase of a device leaves it). */
    private static final Map<String, JsonObject> DEVICE_VIPS = new ConcurrentHashMap<>();

    private JsonObject mData;

    /** Gives a device a VIP in force of this type until expireTime (seconds). */
    public static void grantDeviceVip(String deviceId, int vipType, long expireTime) {
        JsonObject vip = new JsonObject();
        vip.addProperty("vip_type", vipType);
        vip.addProperty("expire_state", 1);
        vip.addProperty("expire_time", expireTime);
        DEVICE_VIPS.put(deviceId, vip);
    }

    @Override
    public void register(StubServer server) {
        try (InputStream in = CoreEndpoints.class.getResourceAsStream("/core.json")) {
            mData = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.register("/handshake", this::handshake);
        server.register("/splash_info", this::splashInfo);
        server.register("/splash/", this::splashImage);
        server.register("/update_info", this::updateInfo);
        server.register("/apk/", this::apk);
        server.register("/blacklist", this::blacklist);
    }

    /** The app's base sign: os_type;os_version;channel;network_type;version_code;device_id. */
    private static String baseSign(JsonObject body) {
        return str(body, "os_type") + ";" + str(body, "os_version") + ";" + str(body, "channel") + ";"
                + str(body, "network_type") + ";" + str(body, "version_code") + ";" + str(body, "device_id");
    }

    private static String str(JsonObject body, String name) {
        JsonElement e = body.get(name);
        return e == null || e.isJsonNull() ? "null" : e.getAsString();
    }

    private static long num(JsonObject body, String name) {
        JsonElement e = body.get(name);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    private static boolean signed(JsonObject body, String text) {
        return md5(text).equals(str(body, "sign"));
    }

    private static StubServer.Response refused() {
        JsonObject answer = new JsonObject();
        answer.addProperty("ret", -1);
        answer.addProperty("msg", "bad sign");
        return new StubServer.Response(403, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private StubServer.Response handshake(StubServer.Request request) {
        JsonObject body = request.json();
        String text = baseSign(body) + ";" + str(body, "start_type") + ";" + str(body, "device_model") + ";"
                + str(body, "device_brand") + ";" + str(body, "screen_width") + ";" + str(body, "screen_height") + ";fentera";
        if (!signed(body, text)) {
            return refused();
        }
        JsonObject hosts = mData.getAsJsonObject("hosts");
        JsonObject answer = new JsonObject();
        answer.addProperty("ret", 0);
        answer.addProperty("base_protocol_host", hosts.get("protocol").getAsString());
        answer.addProperty("base_protocol_bak", hosts.get("backup").getAsString());
        answer.addProperty("base_img_host", hosts.get("image").getAsString());
        answer.addProperty("dbclear_update_time", mData.get("dbclear_update_time").getAsLong());
        JsonObject device = new JsonObject();
        device.addProperty("ccid", str(body, "device_id"));
        JsonObject vip = DEVICE_VIPS.get(str(body, "device_id"));
        if (vip != null) {
            device.add("vip", vip);
        }
        answer.add("device", device);
        answer.add("events", new JsonArray());
        answer.addProperty("events_update_time", num(body, "events_update_time"));
        answer.addProperty("splash_update_time", mData.getAsJsonObject("splash").get("update_time").getAsLong());
        answer.addProperty("levelconfig_update_time", mData.getAsJsonObject("level_config").get("update_time").getAsLong());
        JsonObject black = mData.getAsJsonObject("blacklist");
        answer.addProperty("blacklist_update_time", black.get("update_time").getAsLong());
        answer.addProperty("blacklist_switch", black.get("switch").getAsInt());
        answer.addProperty("version_update_time", mData.getAsJsonObject("update").get("update_time").getAsLong());
        return StubServer.Response.json(answer);
    }

    private StubServer.Response splashInfo(StubServer.Request request) {
        JsonObject body = request.json();
        if (!signed(body, baseSign(body) + ";" + num(body, "update_time") + ";fentera")) {
            return refused();
        }
        JsonObject splash = mData.getAsJsonObject("splash");
        JsonObject answer = new JsonObject();
        answer.addProperty("ret", 0);
        answer.addProperty("update_time", splash.get("update_time").getAsLong());
        JsonArray list = new JsonArray();
        // A client that has this list already gets no items, only the time.
        if (num(body, "update_time") < splash.get("update_time").getAsLong()) {
            for (JsonElement item : splash.getAsJsonArray("items")) {
                JsonObject copy = item.getAsJsonObject().deepCopy();
                copy.remove("color");
                list.add(copy);
            }
        }
        answer.add("splash_list", list);
        return StubServer.Response.json(answer);
    }

    /** A splash image: a plain PNG in the item's colour. */
    private StubServer.Response splashImage(StubServer.Request request) throws IOException {
        String path = request.path.substring(1);
        for (JsonElement item : mData.getAsJsonObject("splash").getAsJsonArray("items")) {
            JsonObject splash = item.getAsJsonObject();
            if (path.equals(splash.get("splash_url").getAsString())) {
                BufferedImage image = new BufferedImage(36, 64, BufferedImage.TYPE_INT_RGB);
                int rgb = Color.decode(splash.get("color").getAsString()).getRGB();
                for (int y = 0; y < image.getHeight(); y++) {
                    for (int x = 0; x < image.getWidth(); x++) {
                        image.setRGB(x, y, rgb);
                    }
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, "png", out);
                return StubServer.Response.bytes("image/png", out.toByteArray());
            }
        }
        return StubServer.Response.status(404);
    }

    private StubServer.Response updateInfo(StubServer.Request request) {
        JsonObject body = request.json();
        if (!signed(body, baseSign(body) + ";" + num(body, "update_time") + ";fentera")) {
            return refused();
        }
        JsonObject update = mData.getAsJsonObject("update");
        JsonObject answer = new JsonObject();
        answer.addProperty("ret", 0);
        for (String name : new String[]{"update_time", "version_code", "version_name", "update_log",
                "update_condition", "update_type", "package_time"}) {
            answer.add(name, update.get(name));
        }
        JsonArray actions = new JsonArray();
        // Only a client older than the offered version is given somewhere to get it.
        if (num(body, "version_code") < update.get("version_code").getAsLong()) {
            JsonObject action = new JsonObject();
            action.addProperty("action_priority", 1);
            action.addProperty("action_source", "fentera");
            action.addProperty("action_url", request.headers.containsKey("host")
                    ? "http://" + request.headers.get("host") + "/" + update.get("apk").getAsString()
                    : update.get("apk").getAsString());
            actions.add(action);
        }
        answer.add("update_action", actions);
        return StubServer.Response.json(answer);
    }

    /** The offered APK: a zip holding the version's name and code. */
    private StubServer.Response apk(StubServer.Request request) throws IOException {
        JsonObject update = mData.getAsJsonObject("update");
        if (!request.path.substring(1).equals(update.get("apk").getAsString())) {
            return StubServer.Response.status(404);
        }
        // Unlike a real APK, this archive has only a version.txt entry and no AndroidManifest.xml
        // or compiled code, so Android's package installer cannot parse or install it.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write((update.get("version_name").getAsString() + " " + update.get("version_code").getAsString())
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return StubServer.Response.bytes("application/vnd.android.package-archive", out.toByteArray());
    }

    private StubServer.Response blacklist(StubServer.Request request) {
        JsonObject body = request.json();
        if (!signed(body, baseSign(body) + ";" + num(body, "update_time") + ";fentera")) {
            return refused();
        }
        JsonObject black = mData.getAsJsonObject("blacklist");
        JsonObject answer = new JsonObject();
        answer.addProperty("ret", 0);
        answer.addProperty("update_time", black.get("update_time").getAsLong());
        JsonArray list = new JsonArray();
        for (JsonElement id : black.getAsJsonArray("comic_ids")) {
            JsonObject entry = new JsonObject();
            entry.addProperty("black_type", 1);
            entry.addProperty("black_id", id.getAsLong());
            list.add(entry);
        }
        answer.add("black_list", list);
        return StubServer.Response.json(answer);
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
