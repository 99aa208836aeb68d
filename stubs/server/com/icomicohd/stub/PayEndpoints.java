/*
 * Stand-in for the app's server, the paying part: the recharge page, recharge orders (recharge_pay,
 * checked against the same signature the app makes) and the order query, the VIP page with its
 * cards and privileges, moving a device's VIP to the account (vip_bind), buying with coins
 * (product_buy: charges the account's coins, refuses when they don't suffice), the theme page and
 * theme apply (VIP and level gates, codes -10, -12, -13). Accounts are AccountEndpoints' own (in
 * memory); stubs/data/pay.json gives the cards, privileges and themes. No payment service exists
 * here, so an order stays unpaid: only a test's own call to confirmPaid marks one paid, as the
 * payment service's notice would.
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
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class PayEndpoints implements StubServer.Endpoints {
    /** The app's signing key for the pay and buy requests (see the app's ComiNativeUtils). */
    private static final String SIGN_KEY = "fentera_comi_sign";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final long DAY = 86400000L;

    static final class Order {
        String id;
        String ccid;        // null: bought on a device with no account
        String deviceId;
        JsonObject card;
        volatile int status; // 0 unpaid, 1 finished
    }

    private static volatile PayEndpoints sInstance;

    private final Map<String, Order> mOrders = new ConcurrentHashMap<>();
    private final Set<String> mSeenSigns = ConcurrentHashMap.newKeySet();
    private final Map<String, Long> mDeviceVip = new ConcurrentHashMap<>();       // device id -> expire time
    private final Map<String, String> mDeviceAccount = new ConcurrentHashMap<>(); // device id -> ccid
    private final Map<String, Set<String>> mBought = new ConcurrentHashMap<>();   // ccid -> product keys
    private final Map<String, Integer> mUsingTheme = new ConcurrentHashMap<>();   // ccid -> theme id
    private static final Map<String, Long> sOtherProducts = new ConcurrentHashMap<>(); // key -> price
    private JsonObject mData;
    private StubServer mServer;

    @Override
    public void register(StubServer server) {
        sInstance = this;
        mServer = server;
        mData = load();
        server.register("/recharge_page", r -> json(rechargePage(r.json())));
        server.register("/recharge_pay", r -> json(rechargePay(r.json())));
        server.register("/recharge_pay_query", r -> json(rechargeQuery(r.json())));
        server.register("/vip_page", r -> json(vipPage(r.json())));
        server.register("/vip_bind", r -> json(vipBind(r.json())));
        server.register("/product_buy", r -> json(productBuy(r.json())));
        server.register("/theme_page", r -> json(themePage(r.json())));
        server.register("/theme_apply", r -> json(themeApply(r.json())));
        // The theme requests name only the device: the device belongs to whoever logged in on it.
        for (String path : new String[]{"/userlogin", "/userreg"}) {
            final StubServer.Handler login = server.handler(path);
            if (login != null) {
                server.register(path, r -> {
                    StubServer.Response response = login.handle(r);
                    JsonObject out = JsonParser.parseString(new String(response.body, StandardCharsets.UTF_8)).getAsJsonObject();
                    String device = str(r.json(), "device_id");
                    if (num(out, "ret") == 0 && device != null && str(out, "ccid") != null) {
                        mDeviceAccount.put(device, str(out, "ccid"));
                    }
                    return response;
                });
            }
        }
    }

    /**
     * For tests only, in place of the payment service's notice: marks an order paid and credits
     * its coins, or its VIP days (to the account, else to the device).
     */
    public static boolean confirmPaid(String rechargeId) {
        PayEndpoints self = sInstance;
        Order order = self == null ? null : self.mOrders.get(rechargeId);
        if (order == null || order.status == 1) {
            return false;
        }
        AccountEndpoints.Account a = order.ccid == null ? null : self.account(order.ccid);
        long days = num(order.card, "vip_days");
        if (days > 0) {
            if (a != null) {
                synchronized (a) {
                    a.vipExpire = Math.max(a.vipExpire, System.currentTimeMillis()) + days * DAY;
                }
            } else {
                long old = self.mDeviceVip.getOrDefault(order.deviceId, 0L);
                self.mDeviceVip.put(order.deviceId, Math.max(old, System.currentTimeMillis()) + days * DAY);
            }
        } else if (a != null) {
            synchronized (a) {
                a.kubi += num(order.card, "kubi");
            }
        }
        order.status = 1;
        return true;
    }

    /** Whether the account has bought the product (for the parts that serve paid content). */
    public static boolean hasBought(String ccid, String productKey) {
        PayEndpoints self = sInstance;
        Set<String> keys = self == null || ccid == null ? null : self.mBought.get(ccid);
        return keys != null && keys.contains(productKey);
    }

    /**
     * Whether the account last logged in on the device has bought the product: for requests that
     * name only the device (the frame list).
     */
    public static boolean deviceHasBought(String deviceId, String productKey) {
        PayEndpoints self = sInstance;
        return self != null && deviceId != null && hasBought(self.mDeviceAccount.get(deviceId), productKey);
    }

    /** Lets another part sell its own product (a paid post, a reward) with coins. */
    public static void sell(String productKey, long priceKubi) {
        sOtherProducts.put(productKey, priceKubi);
    }

    private static JsonObject load() {
        try (InputStream in = PayEndpoints.class.getResourceAsStream("/pay.json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("pay.json", e);
        }
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static StubServer.Response json(JsonObject o) {
        return StubServer.Response.json(o);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    private static JsonObject ret(int code, String msg) {
        JsonObject out = new JsonObject();
        out.addProperty("ret", code);
        out.addProperty("msg", msg);
        return out;
    }

    private static String secret() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            sb.append(String.format("%02x", RANDOM.nextInt(256)));
        }
        return sb.toString();
    }

    /** The app's request signature: MD5 of "field;...;kind;key", a missing field counting as empty. */
    static String sign(String kind, String... fields) {
        StringBuilder text = new StringBuilder();
        for (String field : fields) {
            text.append(field == null ? "" : field).append(';');
        }
        text.append(kind).append(';').append(SIGN_KEY);
        return AccountEndpoints.md5(text.toString());
    }

    private AccountEndpoints.Account account(String ccid) {
        for (AccountEndpoints.Account a : AccountEndpoints.sInstance.accounts()) {
            if (a.ccid.equals(ccid)) {
                return a;
            }
        }
        return null;
    }

    /** The account a request proves by its login secret (ccpwd); also makes it the device's. */
    private AccountEndpoints.Account bySecret(JsonObject body) {
        AccountEndpoints.Account a = str(body, "ccpwd") == null ? null : AccountEndpoints.sInstance.bySecret(body);
        if (a != null && str(body, "device_id") != null) {
            mDeviceAccount.put(str(body, "device_id"), a.ccid);
        }
        return a;
    }

    private AccountEndpoints.Account byToken(String token) {
        for (AccountEndpoints.Account a : AccountEndpoints.sInstance.accounts()) {
            if (token != null && token.equals(a.cctoken)) {
                return a;
            }
        }
        return null;
    }

    private JsonObject card(String cardId) {
        for (String list : new String[]{"recharge_cards", "vip_cards"}) {
            for (JsonElement e : mData.getAsJsonArray(list)) {
                if (e.getAsJsonObject().get("card_id").getAsString().equals(cardId)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static JsonArray cards(JsonArray src) {
        JsonArray out = new JsonArray();
        for (JsonElement e : src) {
            JsonObject c = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            for (String key : new String[]{"card_id", "name", "price", "card_desc", "label"}) {
                if (c.has(key)) {
                    o.add(key, c.get(key));
                }
            }
            o.addProperty("status", 1);
            out.add(o);
        }
        return out;
    }

    // ---- recharge ------------------------------------------------------------------------------

    JsonObject rechargePage(JsonObject body) {
        AccountEndpoints.Account a = bySecret(body);
        JsonObject out = ret(0, null);
        out.add("banner_list", new JsonArray());
        out.add("cards", cards(mData.getAsJsonArray("recharge_cards")));
        out.addProperty("prompt", str(mData, "recharge_prompt"));
        if (a != null) {
            out.addProperty("wealth_balance", String.valueOf(a.kubi));
        }
        return out;
    }

    JsonObject rechargePay(JsonObject body) {
        String ccpwd = str(body, "ccpwd");
        String cardId = str(body, "card_id");
        String device = str(body, "device_id");
        String expected = sign("recharge_pay", str(body, "ccid"), ccpwd, cardId,
                String.valueOf(num(body, "version_code")), device, String.valueOf(num(body, "ct")));
        if (!expected.equals(str(body, "sign"))) {
            return ret(-2, "bad sign");
        }
        // A signed request is good once: the same one again is a repeat.
        if (!mSeenSigns.add(expected)) {
            return ret(-11, "repeated request");
        }
        JsonObject card = card(cardId);
        AccountEndpoints.Account a = bySecret(body);
        if (card == null || (ccpwd != null && a == null)) {
            return ret(-1, "no such card or account");
        }
        // Coins go to an account; only VIP can be bought on a device with no account.
        if (a == null && num(card, "vip_days") == 0) {
            return ret(-3, "login needed");
        }
        Order order = new Order();
        order.id = "R" + System.currentTimeMillis() + secret().substring(0, 6);
        order.ccid = a == null ? null : a.ccid;
        order.deviceId = device;
        order.card = card;
        String type = str(body, "pay_type");
        JsonObject out = ret(0, null);
        String nonce = secret();
        long now = System.currentTimeMillis() / 1000;
        if ("alipay".equals(type)) {
            JsonObject pay = new JsonObject();
            String info = "out_trade_no=" + order.id + "&total_amount=" + str(card, "price")
                    + "&subject=" + str(card, "name") + "&timestamp=" + now;
            pay.addProperty("payinfo", info + "&sign=" + sign("alipay", info));
            out.add("alipay", pay);
        } else if ("wechat".equals(type)) {
            JsonObject pay = new JsonObject();
            pay.addProperty("prepayid", "wx" + order.id);
            pay.addProperty("partnerid", "1900000109");
            pay.addProperty("noncestr", nonce);
            pay.addProperty("timestamp", String.valueOf(now));
            pay.addProperty("sign", sign("wechat", order.id, nonce, String.valueOf(now)));
            out.add("wechat", pay);
        } else if ("qqpay".equals(type)) {
            JsonObject pay = new JsonObject();
            pay.addProperty("tokenId", "qq" + order.id);
            pay.addProperty("nonce", nonce);
            pay.addProperty("timeStamp", now);
            pay.addProperty("bargainorId", "1900000109");
            pay.addProperty("sig", sign("qqpay", order.id, nonce, String.valueOf(now)));
            pay.addProperty("pubAcc", "");
            pay.addProperty("pubAccHint", "");
            out.add("qqpay", pay);
        } else {
            return ret(-1, "unknown pay type");
        }
        mOrders.put(order.id, order);
        out.addProperty("recharge_id", order.id);
        return out;
    }

    JsonObject rechargeQuery(JsonObject body) {
        Order order = mOrders.get(String.valueOf(str(body, "recharge_id")));
        AccountEndpoints.Account a = bySecret(body);
        if (order == null || (order.ccid != null && (a == null || !a.ccid.equals(order.ccid)))) {
            return ret(-1, "no such order");
        }
        JsonObject out = ret(0, null);
        out.addProperty("status", order.status);
        if (a != null) {
            out.addProperty("wealth_balance", String.valueOf(a.kubi));
        }
        return out;
    }

    // ---- VIP -----------------------------------------------------------------------------------

    private JsonObject deviceVip(String device) {
        Long expire = device == null ? null : mDeviceVip.get(device);
        if (expire == null) {
            return null;
        }
        JsonObject vip = new JsonObject();
        vip.addProperty("vip_type", 3);
        vip.addProperty("expire_state", expire > System.currentTimeMillis() ? 1 : 2);
        vip.addProperty("expire_time", expire);
        JsonObject user = new JsonObject();
        user.add("vip", vip);
        return user;
    }

    JsonObject vipPage(JsonObject body) {
        AccountEndpoints.Account a = bySecret(body);
        if (str(body, "ccpwd") != null && a == null) {
            return ret(-1, "not logged in");
        }
        if (a == null && str(body, "device_id") != null) {
            mDeviceAccount.remove(str(body, "device_id"));
        }
        JsonObject out = ret(0, null);
        if (a != null) {
            out.add("user_info", AccountEndpoints.sInstance.accountResult(a));
        }
        out.add("cards", cards(mData.getAsJsonArray("vip_cards")));
        out.add("privilege", mData.getAsJsonArray("vip_privileges"));
        JsonObject device = deviceVip(str(body, "device_id"));
        if (device != null) {
            out.add("device", device);
        }
        return out;
    }

    JsonObject vipBind(JsonObject body) {
        AccountEndpoints.Account a = bySecret(body);
        String device = str(body, "device_id");
        if (a == null) {
            return ret(-1, "not logged in");
        }
        Long expire = device == null ? null : mDeviceVip.get(device);
        long now = System.currentTimeMillis();
        if (expire == null || expire <= now) {
            return ret(-2, "no VIP on this device");
        }
        mDeviceVip.remove(device);
        synchronized (a) {
            a.vipExpire = Math.max(a.vipExpire, now) + (expire - now);
        }
        JsonObject out = ret(0, null);
        out.add("user_info", AccountEndpoints.sInstance.accountResult(a));
        return out;
    }

    // ---- buying with coins ---------------------------------------------------------------------

    private JsonObject theme(long id) {
        for (JsonElement e : mData.getAsJsonArray("themes")) {
            if (num(e.getAsJsonObject(), "id") == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The price of a product key, or -1 when nothing is sold under it. */
    private long price(String key) {
        if (key == null) {
            return -1;
        }
        if (key.startsWith("ep_")) {
            JsonObject ep = mServer.catalogue().episode(Long.parseLong(key.substring(3)));
            return ep == null || num(ep, "price") <= 0 ? -1 : num(ep, "price");
        }
        if (key.startsWith("theme_")) {
            JsonObject theme = theme(Long.parseLong(key.substring(6)));
            return theme == null || !"kubi_buy".equals(str(theme, "type")) ? -1 : num(theme, "price_kubi");
        }
        return sOtherProducts.getOrDefault(key, -1L);
    }

    private JsonObject product(String key, long price, boolean paid) {
        JsonObject p = new JsonObject();
        p.addProperty("product_key", key);
        p.addProperty("paid_state", paid ? 1 : 0);
        p.addProperty("price_kubi", price);
        p.addProperty("org_price", price);
        return p;
    }

    JsonObject productBuy(JsonObject body) {
        String key = str(body, "product_key");
        String token = str(body, "cctoken");
        String expected = sign("buy_product", str(body, "ccid"), token, str(body, "os_version"),
                str(body, "os_type"), str(body, "device_id"), key, str(body, "channel"));
        if (!expected.equals(str(body, "sign"))) {
            return ret(-3, "bad sign");
        }
        AccountEndpoints.Account a = byToken(token);
        if (a == null) {
            return ret(-2, "token invalid");
        }
        long price;
        try {
            price = price(key);
        } catch (NumberFormatException e) {
            price = -1;
        }
        if (price < 0) {
            return ret(-5, "no such product");
        }
        Set<String> bought = mBought.computeIfAbsent(a.ccid, k -> ConcurrentHashMap.newKeySet());
        synchronized (a) {
            if (!bought.contains(key)) {
                if (a.kubi < price) {
                    JsonObject out = ret(-1, "not enough coins");
                    out.add("product_info", product(key, price, false));
                    return out;
                }
                AccountEndpoints.sInstance.spend(a, price, "Bought " + key);
                bought.add(key);
            }
        }
        JsonObject out = ret(0, null);
        out.add("product_info", product(key, price, true));
        return out;
    }

    // ---- themes --------------------------------------------------------------------------------

    private AccountEndpoints.Account deviceAccount(JsonObject body) {
        String device = str(body, "device_id");
        String ccid = device == null ? null : mDeviceAccount.get(device);
        return ccid == null ? null : account(ccid);
    }

    private JsonArray themeList(AccountEndpoints.Account a) {
        JsonArray out = new JsonArray();
        int using = a == null ? 1 : mUsingTheme.getOrDefault(a.ccid, 1);
        for (JsonElement e : mData.getAsJsonArray("themes")) {
            JsonObject t = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            long id = num(t, "id");
            for (String key : new String[]{"id", "label", "type", "poster", "use_area", "user_level"}) {
                if (t.has(key)) {
                    o.add(key, t.get(key));
                }
            }
            String productKey = "theme_" + id;
            boolean bought = a != null && hasBought(a.ccid, productKey);
            if ("kubi_buy".equals(str(t, "type"))) {
                o.add("kubi_product", product(productKey, num(t, "price_kubi"), bought));
            }
            o.addProperty("status", id == using ? 2 : (bought ? 1 : 0));
            out.add(o);
        }
        return out;
    }

    JsonObject themePage(JsonObject body) {
        JsonObject out = ret(0, null);
        out.add("theme_list", themeList(deviceAccount(body)));
        return out;
    }

    JsonObject themeApply(JsonObject body) {
        AccountEndpoints.Account a = deviceAccount(body);
        JsonObject theme = theme(num(body, "theme_id"));
        JsonObject out;
        if (a == null || theme == null) {
            out = ret(-1, a == null ? "not logged in" : "no such theme");
        } else if ("vip".equals(str(theme, "type")) && a.vipExpire <= System.currentTimeMillis()) {
            out = ret(-12, "VIP only");
        } else if ("level".equals(str(theme, "type"))
                && AccountEndpoints.sInstance.levelInfo(a).get("level").getAsLong() < num(theme, "user_level")) {
            out = ret(-10, "level too low");
        } else if ("kubi_buy".equals(str(theme, "type")) && !hasBought(a.ccid, "theme_" + num(theme, "id"))) {
            out = ret(-13, "not bought");
        } else {
            mUsingTheme.put(a.ccid, (int) num(theme, "id"));
            out = ret(0, null);
        }
        out.add("theme_list", themeList(a));
        return out;
    }
}
