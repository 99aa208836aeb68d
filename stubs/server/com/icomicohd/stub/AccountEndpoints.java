/*
 * Stand-in for the app's server, the account part: the captcha host (smscode/send, smscode/verify),
 * register, log in, data sync, phone bind, profile edit and query, VIP check-in, a user's home page,
 * the level config, the daily duties and the wealth list, the upload token and the image host that
 * takes uploads. Accounts live in memory; stubs/data/accounts.json gives the level table, the duties,
 * and two seeded VIP accounts. The captcha is made per request and printed to stdout, where a user of
 * the start command reads it.
 */
package com.icomicohd.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class AccountEndpoints implements StubServer.Endpoints {
    /** Where uploaded avatars are kept and served. */
    static final String UPLOADS = "/ua_files/";
    /** A duty's page, which the app opens in its browser. */
    static final String DUTY_PAGE = "/duty_page/";
    /** The image host's upload path. */
    public static final String UPLOAD_PATH = "/qiniu_up";

    private static final SecureRandom RANDOM = new SecureRandom();

    static final class Account {
        String ccid;
        int usertype;
        String userid;          // phone number or open id
        String countryCode;
        String passwordMd5;     // phone accounts
        String ccpwd;           // the secret the app keeps to log in again
        String cctoken;
        String nickname;
        String icon;
        String avatar;
        String gender;
        long birthday;
        String shortDesc;
        int showSubscribe = 1;
        String phoneBind;
        long vipExpire;
        String vipCheckinDay;
        int vipCheckinDays;
        long experience;
        long kubi;
        final Map<String, JsonObject> favorites = new LinkedHashMap<>();
        final Map<String, JsonObject> bookmarks = new LinkedHashMap<>();
        final Map<String, String> dutyDone = new ConcurrentHashMap<>();   // duty type -> day or "ever"
        final List<JsonObject> rewards = new ArrayList<>();
    }

    private final Map<String, Account> mAccounts = new ConcurrentHashMap<>();
    private final Map<String, String> mCaptchas = new ConcurrentHashMap<>();
    private final Set<String> mVerified = ConcurrentHashMap.newKeySet();
    private final Set<String> mUploadTokens = ConcurrentHashMap.newKeySet();
    private final Map<String, byte[]> mUploads = new ConcurrentHashMap<>();
    private final AtomicLong mNextCcid = new AtomicLong(100001);
    private JsonObject mData;
    private StubServer mServer;
    /** The running instance: the pay part's endpoints charge and credit these accounts. */
    static volatile AccountEndpoints sInstance;

    @Override
    public void register(StubServer server) {
        mServer = server;
        sInstance = this;
        mData = load();
        for (JsonElement e : mData.getAsJsonArray("accounts")) {
            JsonObject seed = e.getAsJsonObject();
            Account a = newAccount(4, str(seed, "phone"));
            a.countryCode = str(seed, "country_code");
            a.passwordMd5 = md5(str(seed, "password"));
            a.phoneBind = a.userid;
            a.nickname = str(seed, "nickname");
            a.vipExpire = System.currentTimeMillis() + num(seed, "vip_days") * 86400000L;
            a.experience = num(seed, "experience");
            a.kubi = num(seed, "kubi");
        }
        server.register("/smscode/send", r -> json(captchaSend(r.json())));
        server.register("/smscode/verify", r -> json(captchaVerify(r.json())));
        server.register("/userreg", r -> json(userReg(r.json())));
        server.register("/userlogin", r -> json(userLogin(r.json())));
        server.register("/userdatasync2", r -> json(sync(r.json())));
        server.register("/phone_bind", r -> json(phoneBind(r.json())));
        server.register("/user_info_edit", r -> json(infoEdit(r.json())));
        server.register("/user_info_query", r -> json(infoQuery(r.json())));
        server.register("/vip_checkin", r -> json(vipCheckin(r.json())));
        server.register("/user_homepage", r -> json(homePage(r.json())));
        server.register("/level_config", r -> json(levelConfig(r.json())));
        server.register("/duty_list", r -> json(dutyList(r.json())));
        server.register("/duty_report", r -> json(dutyReport(r.json())));
        server.register("/wealth_list", r -> json(wealthList(r.json())));
        server.register(DUTY_PAGE, r -> dutyPage(r.path.substring(DUTY_PAGE.length())));
        server.register("/upload_token", r -> json(uploadToken()));
        server.register(UPLOAD_PATH, this::upload);
        server.register(UPLOADS, r -> {
            byte[] bytes = mUploads.get(r.path.substring(UPLOADS.length()));
            return bytes == null ? StubServer.Response.status(404) : StubServer.Response.bytes("image/jpeg", bytes);
        });
    }

    private static JsonObject load() {
        try (InputStream in = AccountEndpoints.class.getResourceAsStream("/accounts.json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("accounts.json", e);
        }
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
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static JsonObject ret(int code, String msg) {
        JsonObject out = new JsonObject();
        out.addProperty("ret", code);
        if (msg != null) {
            out.addProperty("msg", msg);
        }
        return out;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String secret() {
        byte[] bytes = new byte[12];
        RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private Account newAccount(int usertype, String userid) {
        Account a = new Account();
        a.ccid = String.valueOf(mNextCcid.getAndIncrement());
        a.usertype = usertype;
        a.userid = userid;
        a.ccpwd = secret();
        a.cctoken = secret();
        a.nickname = "User" + a.ccid;
        a.dutyDone.put("register", "ever");
        mAccounts.put(a.ccid, a);
        return a;
    }

    private Account byUser(int usertype, String userid, String countryCode) {
        for (Account a : mAccounts.values()) {
            if (a.usertype == usertype && userid.equals(a.userid)
                    && (countryCode == null || countryCode.equals(a.countryCode))) {
                return a;
            }
        }
        return null;
    }

    /** The account a request names by ccid and proves by ccpwd or cctoken. */
    private Account auth(JsonObject body) {
        String ccid = str(body, "ccid");
        Account a = ccid == null ? null : mAccounts.get(ccid);
        if (a == null) {
            return null;
        }
        String pwd = str(body, "ccpwd");
        String token = str(body, "cctoken");
        return (a.ccpwd.equals(pwd) || a.cctoken.equals(token)) ? a : null;
    }

    /** The account whose login secret the request carries (the duty and wealth requests). */
    Account bySecret(JsonObject body) {
        String pwd = str(body, "ccpwd");
        for (Account a : mAccounts.values()) {
            if (a.ccpwd.equals(pwd)) {
                return a;
            }
        }
        return null;
    }

    JsonObject levelInfo(Account a) {
        JsonArray table = mData.getAsJsonArray("level_experience");
        JsonArray titles = mData.getAsJsonArray("rank_titles");
        int level = 1;
        for (int i = 0; i < table.size(); i++) {
            if (a.experience >= table.get(i).getAsLong()) {
                level = i + 1;
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("level", level);
        info.addProperty("experience", a.experience);
        info.addProperty("current_level_experience", table.get(level - 1).getAsLong());
        info.addProperty("next_level_experience", level < table.size() ? table.get(level).getAsLong() : a.experience);
        info.addProperty("rank_title", titles.get(level - 1).getAsString());
        int better = 0;
        for (Account other : mAccounts.values()) {
            if (other.experience < a.experience) {
                better++;
            }
        }
        info.addProperty("rank_percentage", mAccounts.size() > 1 ? better * 100 / (mAccounts.size() - 1) : 100);
        for (JsonElement e : mData.getAsJsonArray("privileges")) {
            JsonObject p = e.getAsJsonObject();
            if (num(p, "level") > level) {
                info.addProperty("next_privilege_title", str(p, "title"));
                info.addProperty("next_privilege_experience", table.get((int) num(p, "level") - 1).getAsLong());
                break;
            }
        }
        info.addProperty("kubi", String.valueOf(a.kubi));
        return info;
    }

    private JsonObject vipInfo(Account a) {
        JsonObject vip = new JsonObject();
        boolean valid = a.vipExpire > System.currentTimeMillis();
        vip.addProperty("vip_type", a.vipExpire > 0 ? 3 : 0);
        vip.addProperty("expire_state", a.vipExpire == 0 ? 0 : (valid ? 1 : 2));
        vip.addProperty("expire_time", a.vipExpire);
        vip.addProperty("checkined", today().equals(a.vipCheckinDay) ? 1 : 0);
        vip.addProperty("checkin_days", a.vipCheckinDays);
        return vip;
    }

    JsonObject accountResult(Account a) {
        JsonObject out = ret(0, null);
        out.addProperty("usertype", a.usertype);
        out.addProperty("ccid", a.ccid);
        out.addProperty("cctoken", a.cctoken);
        out.addProperty("ccpwd", a.ccpwd);
        out.addProperty("nickname", a.nickname);
        out.addProperty("icon", a.icon);
        out.addProperty("avatar", a.avatar);
        out.addProperty("gender", a.gender);
        out.addProperty("birthday", a.birthday);
        out.addProperty("short_desc", a.shortDesc);
        out.addProperty("show_subscribe", a.showSubscribe);
        out.addProperty("phone_bind", a.phoneBind);
        out.addProperty("country_code", a.countryCode);
        out.addProperty("unread_msg", 0);
        out.add("vip", vipInfo(a));
        out.add("level_info", levelInfo(a));
        return out;
    }

    private void reward(Account a, long kubi, long experience, String desc) {
        a.kubi += kubi;
        a.experience += experience;
        JsonObject r = new JsonObject();
        r.addProperty("date_time", System.currentTimeMillis() / 1000); // seconds, as the app reads it
        r.addProperty("desc", desc);
        r.addProperty("kubi", kubi);
        synchronized (a.rewards) {
            a.rewards.add(0, r);
        }
    }

    /** Coins spent (the pay part's purchases): a negative entry that the coin details list beside the rewards. */
    void spend(Account a, long kubi, String desc) {
        reward(a, -kubi, 0, desc);
    }

    /** Every account, for the pay part's endpoints. */
    Iterable<Account> accounts() {
        return mAccounts.values();
    }

    // ---- captcha host --------------------------------------------------------------------------

    JsonObject captchaSend(JsonObject body) {
        String phone = str(body, "phone_num");
        String cc = str(body, "country_code");
        if (empty(phone) || empty(cc)) {
            return ret(-1, "phone number needed");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        mCaptchas.put(cc + "|" + phone, code);
        System.out.println("[captcha] SMS to " + cc + " " + phone + ": your code is " + code);
        return ret(0, null);
    }

    JsonObject captchaVerify(JsonObject body) {
        String key = str(body, "country_code") + "|" + str(body, "phone_num");
        String code = mCaptchas.get(key);
        if (code == null || !code.equals(str(body, "captcha"))) {
            return ret(-1, "wrong captcha");
        }
        mCaptchas.remove(key);
        mVerified.add(key);
        return ret(0, null);
    }

    /** A captcha checked for this number lets one register, reset or bind go through. */
    private boolean useVerified(String countryCode, String phone) {
        return mVerified.remove(countryCode + "|" + phone);
    }

    // ---- accounts ------------------------------------------------------------------------------

    JsonObject userReg(JsonObject body) {
        int type = (int) num(body, "usertype");
        String userid = str(body, "userid");
        if (empty(userid) || type < 1 || type > 4) {
            return ret(-1, "bad request");
        }
        Account a;
        boolean created = false;
        if (type == 4) {
            String cc = str(body, "country_code");
            if (empty(str(body, "token")) || !useVerified(cc, userid)) {
                return ret(-3, "phone not verified");
            }
            a = byUser(4, userid, cc);
            if (a == null) {
                a = newAccount(4, userid);
                a.countryCode = cc;
                a.phoneBind = userid;
                created = true;
            }
            // Registering a known number again (the reset-password page) sets its new password.
            a.passwordMd5 = str(body, "token");
        } else {
            a = byUser(type, userid, null);
            if (a == null) {
                a = newAccount(type, userid);
                created = true;
            }
        }
        if (created) {
            if (!empty(str(body, "nickname"))) {
                a.nickname = str(body, "nickname");
            }
            a.icon = str(body, "icon");
            a.gender = str(body, "gender");
        }
        JsonObject out = accountResult(a);
        if (created) {
            long award = num(mData, "reg_award_kubi");
            reward(a, award, 0, "Registration award");
            JsonObject regAward = new JsonObject();
            regAward.addProperty("reward_kubi", award);
            out.add("reg_award", regAward);
            out.add("level_info", levelInfo(a));
        }
        return out;
    }

    JsonObject userLogin(JsonObject body) {
        int type = (int) num(body, "usertype");
        String userid = str(body, "userid");
        String pwd = str(body, "ccpwd");
        if (!empty(userid)) {
            Account a = byUser(type, userid, null);
            if (a == null) {
                return ret(-2, "no such user");
            }
            return a.passwordMd5 != null && a.passwordMd5.equals(pwd) ? accountResult(a) : ret(-3, "wrong password");
        }
        Account a = mAccounts.get(String.valueOf(str(body, "ccid")));
        if (a == null) {
            return ret(-2, "no such user");
        }
        return a.ccpwd.equals(pwd) ? accountResult(a) : ret(-3, "wrong password");
    }

    JsonObject sync(JsonObject body) {
        Account a = auth(body);
        if (a == null) {
            return ret(-1, "not logged in");
        }
        JsonObject out = ret(0, null);
        out.addProperty("ccid", a.ccid);
        out.addProperty("ccpwd", a.ccpwd);
        out.addProperty("usertype", a.usertype);
        long now = System.currentTimeMillis();
        synchronized (a) {
            if (num(body, "favorites_time") != -1) {
                merge(a.favorites, body.getAsJsonArray("favorites_list"), "favor_time", "comic_id");
                merge(a.favorites, body.getAsJsonArray("anime_favorites_list"), "favor_time", "anime_id");
                out.add("favorites_list", select(a.favorites, "comic_id"));
                out.add("anime_favorites_list", select(a.favorites, "anime_id"));
                out.addProperty("favorites_time", now);
                out.addProperty("anime_favorites_time", now);
            }
            if (num(body, "bookmark_time") != -1) {
                merge(a.bookmarks, body.getAsJsonArray("bookmark_list"), "mark_time", "comic_id");
                merge(a.bookmarks, body.getAsJsonArray("anime_bookmark_list"), "mark_time", "anime_id");
                out.add("bookmark_list", select(a.bookmarks, "comic_id"));
                out.add("anime_bookmark_list", select(a.bookmarks, "anime_id"));
                out.addProperty("bookmark_time", now);
                out.addProperty("anime_bookmark_time", now);
            }
        }
        return out;
    }

    /** Keeps the newer of each entry, keyed by content (and episode, for bookmarks). */
    private static void merge(Map<String, JsonObject> store, JsonArray list, String timeKey, String idKey) {
        if (list == null) {
            return;
        }
        for (JsonElement e : list) {
            JsonObject item = e.getAsJsonObject();
            if (num(item, idKey) == 0) {
                continue;
            }
            String key = idKey + ":" + num(item, idKey) + (item.has("ep_id") && timeKey.equals("mark_time") ? ":" + num(item, "ep_id") : "");
            JsonObject old = store.get(key);
            if (old == null || num(old, timeKey) <= num(item, timeKey)) {
                store.put(key, item);
            }
        }
    }

    private static JsonArray select(Map<String, JsonObject> store, String idKey) {
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonObject> e : store.entrySet()) {
            if (e.getKey().startsWith(idKey + ":")) {
                out.add(e.getValue());
            }
        }
        return out;
    }

    JsonObject phoneBind(JsonObject body) {
        Account a = auth(body);
        String phone = str(body, "phone_num");
        String cc = str(body, "country_code");
        if (a == null || empty(phone)) {
            return ret(-100, "bad request");
        }
        if (!useVerified(cc, phone)) {
            return ret(-100, "phone not verified");
        }
        for (Account other : mAccounts.values()) {
            if (other != a && phone.equals(other.phoneBind) && cc.equals(other.countryCode)) {
                return ret(-2, "phone already used");
            }
        }
        a.phoneBind = phone;
        a.countryCode = cc;
        if (a.passwordMd5 == null) {
            a.passwordMd5 = str(body, "ccpwd");
        }
        return ret(0, null);
    }

    JsonObject infoEdit(JsonObject body) {
        Account a = auth(body);
        if (a == null) {
            return ret(-1, "not logged in");
        }
        String nickname = str(body, "nickname");
        for (Account other : mAccounts.values()) {
            if (other != a && nickname != null && nickname.equals(other.nickname)) {
                return ret(-2, "nickname in use");
            }
        }
        if (!empty(nickname)) {
            a.nickname = nickname;
        }
        if (!empty(str(body, "avatar"))) {
            a.avatar = str(body, "avatar");
        }
        if (!empty(str(body, "icon"))) {
            a.icon = str(body, "icon");
        }
        if (!empty(str(body, "gender"))) {
            a.gender = str(body, "gender");
        }
        if (num(body, "birthday") > 0) {
            a.birthday = num(body, "birthday");
        }
        if (body.has("short_desc") && !body.get("short_desc").isJsonNull()) {
            a.shortDesc = str(body, "short_desc");
        }
        if (body.has("show_subscribe")) {
            a.showSubscribe = (int) num(body, "show_subscribe");
        }
        return ret(0, null);
    }

    JsonObject infoQuery(JsonObject body) {
        Account a = auth(body);
        return a == null ? ret(-1, "not logged in") : accountResult(a);
    }

    JsonObject vipCheckin(JsonObject body) {
        Account a = auth(body);
        if (a == null) {
            return ret(-1, "not logged in");
        }
        if (a.vipExpire <= System.currentTimeMillis()) {
            return ret(-2, "not a VIP");
        }
        synchronized (a) {
            if (today().equals(a.vipCheckinDay)) {
                return ret(-3, "already checked in today");
            }
            a.vipCheckinDay = today();
            a.vipCheckinDays++;
        }
        long kubi = num(mData, "vip_checkin_kubi");
        reward(a, kubi, 0, "VIP check-in");
        JsonObject out = ret(0, null);
        out.addProperty("reward_kubi", kubi);
        return out;
    }

    // ---- home page -----------------------------------------------------------------------------

    private JsonObject comicInfo(JsonObject comic) {
        JsonObject info = new JsonObject();
        info.addProperty("comic_id", num(comic, "id"));
        info.addProperty("comic_title", str(comic, "title"));
        JsonObject author = comic.getAsJsonObject("author");
        info.addProperty("comic_auth", str(author, "name"));
        info.addProperty("comic_auth_id", num(author, "user_id"));
        info.addProperty("comic_desc", str(comic, "description"));
        info.addProperty("comic_cover_url", ReaderEndpoints.FILES + str(comic, "cover"));
        info.addProperty("comic_cover_large", ReaderEndpoints.FILES + str(comic, "cover"));
        info.addProperty("comic_info_update_time", num(comic, "update_time"));
        info.addProperty("ep_list_update_time", num(comic, "update_time"));
        JsonArray cats = comic.getAsJsonArray("category_ids");
        if (cats != null && cats.size() > 0) {
            JsonObject cat = mServer.catalogue().category(cats.get(0).getAsLong());
            if (cat != null) {
                info.addProperty("category", str(cat, "name"));
            }
        }
        return info;
    }

    JsonObject homePage(JsonObject body) {
        long userId = num(body, "user_id");
        JsonObject out = ret(0, null);
        JsonArray own = new JsonArray();
        String authorName = null;
        for (JsonElement e : mServer.catalogue().comics()) {
            JsonObject comic = e.getAsJsonObject();
            JsonObject author = comic.getAsJsonObject("author");
            if (author != null && num(author, "user_id") == userId) {
                authorName = str(author, "name");
                own.add(comicInfo(comic));
            }
        }
        Account a = mAccounts.get(String.valueOf(userId));
        if (a == null && authorName == null) {
            return ret(-1, "no such user");
        }
        long now = System.currentTimeMillis();
        out.addProperty("ccid", userId);
        out.addProperty("usertype", authorName != null ? 1 : 0);
        out.addProperty("user_name", a != null ? a.nickname : authorName);
        if (a != null) {
            out.addProperty("icon", a.icon);
            out.addProperty("avatar", a.avatar);
            out.addProperty("short_desc", a.shortDesc);
            out.addProperty("desc", a.shortDesc);
            out.addProperty("gender", a.gender);
            out.addProperty("birthday", a.birthday);
            out.addProperty("level", levelInfo(a).get("level").getAsInt());
            JsonArray favors = new JsonArray();
            synchronized (a) {
                for (JsonObject f : a.favorites.values()) {
                    JsonObject comic = mServer.catalogue().comic(num(f, "comic_id"));
                    if (comic != null && num(f, "favor_type") != 2) {
                        favors.add(comicInfo(comic));
                    }
                }
            }
            out.add("favor_list", favors);
            out.addProperty("favor_list_update_time", now);
        }
        out.add("comi_list", own);
        out.addProperty("user_info_update_time", now);
        out.addProperty("comi_list_update_time", now);
        return out;
    }

    // ---- level, duties, wealth -----------------------------------------------------------------

    JsonObject levelConfig(JsonObject body) {
        JsonObject out = ret(0, null);
        long time = num(mData, "level_config_time");
        out.addProperty("update_time", time);
        if (num(body, "update_time") < time) {
            out.add("privilege", mData.getAsJsonArray("privileges"));
        }
        return out;
    }

    private JsonObject dutyItem(Account a, JsonObject def) {
        JsonObject item = new JsonObject();
        for (String key : new String[]{"duty_id", "duty_type", "group", "title", "subtitle", "award_title"}) {
            item.add(key, def.get(key));
        }
        String type = str(def, "duty_type");
        String done = a.dutyDone.get(type);
        boolean finished = "ever".equals(done) || today().equals(done)
                || ("bind_phonenum".equals(type) && !empty(a.phoneBind));
        item.addProperty("status", finished ? "finished" : "notdo");
        item.addProperty("icon", ReaderEndpoints.FILES + "img/cover_101.png");
        item.addProperty("detail_url", System.getProperty(StubServer.PROPERTY) + DUTY_PAGE + type);
        if ("appshare".equals(type)) {
            // What the app shares when the user invites a friend.
            JsonObject share = new JsonObject();
            share.addProperty("appshare_title", str(def, "title"));
            share.addProperty("appshare_content", str(def, "subtitle"));
            share.addProperty("appshare_imgurl", str(item, "icon"));
            item.add("duty_ext_info", share);
        }
        return item;
    }

    JsonObject dutyList(JsonObject body) {
        Account a = bySecret(body);
        if (a == null) {
            return ret(-1, "not logged in");
        }
        JsonObject out = ret(0, null);
        JsonArray list = new JsonArray();
        for (JsonElement e : mData.getAsJsonArray("duties")) {
            list.add(dutyItem(a, e.getAsJsonObject()));
        }
        out.add("duty_list", list);
        return out;
    }

    JsonObject dutyReport(JsonObject body) {
        Account a = bySecret(body);
        if (a == null) {
            return ret(-1, "not logged in");
        }
        String type = str(body, "duty_type");
        JsonObject def = null;
        for (JsonElement e : mData.getAsJsonArray("duties")) {
            if (num(e.getAsJsonObject(), "duty_id") == num(body, "duty_id")
                    && e.getAsJsonObject().get("duty_type").getAsString().equals(type)) {
                def = e.getAsJsonObject();
            }
        }
        JsonObject out = ret(0, null);
        if (def == null) {
            out.addProperty("duty_result", "fail");
            return out;
        }
        synchronized (a) {
            if ("finished".equals(str(dutyItem(a, def), "status"))) {
                out.addProperty("duty_result", "repated");
            } else {
                a.dutyDone.put(type, "daily".equals(str(def, "group")) ? today() : "ever");
                reward(a, num(def, "kubi"), num(def, "experience"), str(def, "title"));
                out.addProperty("duty_result", "success");
            }
        }
        out.add("duty", dutyItem(a, def));
        return out;
    }

    /** A plain page telling what a duty asks and gives. */
    private StubServer.Response dutyPage(String type) {
        for (JsonElement e : mData.getAsJsonArray("duties")) {
            JsonObject def = e.getAsJsonObject();
            if (type.equals(str(def, "duty_type"))) {
                String html = "<html><body><h3>" + str(def, "title") + "</h3><p>" + str(def, "subtitle")
                        + "</p><p>" + str(def, "award_title") + "</p></body></html>";
                return new StubServer.Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        }
        return StubServer.Response.status(404);
    }

    JsonObject wealthList(JsonObject body) {
        Account a = bySecret(body);
        if (a == null) {
            return ret(-1, "not logged in");
        }
        JsonObject out = ret(0, null);
        out.addProperty("wealth_avail", String.valueOf(a.kubi));
        JsonArray wealth = new JsonArray();
        JsonArray rewards = new JsonArray();
        synchronized (a.rewards) {
            for (JsonObject r : a.rewards) {
                boolean spent = num(r, "kubi") < 0;
                if (!spent) {
                    rewards.add(r);
                }
                JsonObject w = new JsonObject();
                w.addProperty("wealth", num(r, "kubi") + " coins");
                w.addProperty("source", str(r, "desc"));
                w.addProperty("dead_time", spent ? "" : new SimpleDateFormat("yyyy-MM-dd")
                        .format(new Date((num(r, "date_time") + 365L * 86400L) * 1000L)));
                wealth.add(w);
            }
        }
        out.add("wealth_list", wealth);
        out.add("reward_list", rewards);
        return out;
    }

    // ---- uploads -------------------------------------------------------------------------------

    JsonObject uploadToken() {
        JsonObject out = ret(0, null);
        out.addProperty("upload_token", token("images"));
        out.addProperty("upload_token_ua", token("avatars"));
        return out;
    }

    /** A token in the form the upload SDK reads: access key, sign, encoded put policy. */
    private String token(String bucket) {
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", bucket);
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
        String encoded = Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
        // The middle part is random hex, not a keyed signature of the encoded policy as a real
        // upload token carries, so only this server can accept the token, because it keeps every
        // token it hands out.
        String token = "stubak:" + secret() + ":" + encoded;
        mUploadTokens.add(token);
        return token;
    }

    /** The image host: a multipart form with "token" and "file"; answers the stored key. */
    private StubServer.Response upload(StubServer.Request request) {
        String type = request.headers.get("content-type");
        if (type == null || !type.contains("boundary=")) {
            return StubServer.Response.status(400);
        }
        Map<String, byte[]> parts = multipart(request.body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        byte[] token = parts.get("token");
        byte[] file = parts.get("file");
        // A token passes only by being one this server issued. Its policy's deadline and scope are
        // never read, whereas the real image host turns away a token past its deadline.
        if (token == null || !mUploadTokens.contains(new String(token, StandardCharsets.UTF_8))) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "bad token");
            return new StubServer.Response(401, "application/json", error.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (file == null || file.length == 0) {
            return StubServer.Response.status(400);
        }
        // The stored name is the MD5 of the file's bytes, so uploading the same bytes again gives
        // the same key and overwrites the entry. The "hash" sent back is this name, not the SHA-1
        // based etag the real image host answers with.
        String name = md5(new String(file, StandardCharsets.ISO_8859_1)) + ".jpg";
        mUploads.put(name, file);
        JsonObject out = new JsonObject();
        out.addProperty("key", UPLOADS.substring(1) + name);
        out.addProperty("hash", name);
        return StubServer.Response.json(out);
    }

    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String value = part.substring(headerEnd + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            parts.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }
}
