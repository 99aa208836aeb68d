package com.fentera.comi;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signatures of the payment and game-center requests. Each one is the lowercase hex MD5 of the
 * request's fields joined with ';' in a fixed order, followed by the kind of request and the
 * app's signing key; the server checks it by computing the same (see {@link #sign}).
 */
public class ComiNativeUtils {
    private static final String SIGN_KEY = "fentera_comi_sign";

    private ComiNativeUtils() {
    }

    public static String signRechargePay(String ccid, String ccpwd, String cardId, int versionCode,
                                         String deviceId, long ct) {
        return sign("recharge_pay", ccid, ccpwd, cardId, String.valueOf(versionCode), deviceId, String.valueOf(ct));
    }

    public static String signBuyProduct(String ccid, String cctoken, String osVersion, String osType,
                                        String deviceId, String productKey, String channel) {
        return sign("buy_product", ccid, cctoken, osVersion, osType, deviceId, productKey, channel);
    }

    public static String signGameCenterReport(String userId, String cctoken, String packageName,
                                              String actionType, String deviceId, long ct) {
        return sign("game_center", userId, cctoken, packageName, actionType, deviceId, String.valueOf(ct));
    }

    /** MD5 of "field1;field2;...;kind;key", a null field counting as empty. */
    public static String sign(String kind, String... fields) {
        StringBuilder text = new StringBuilder();
        for (String field : fields) {
            text.append(field == null ? "" : field).append(';');
        }
        text.append(kind).append(';').append(SIGN_KEY);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0x0f, 16)).append(Character.forDigit(b & 0x0f, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
