/*
 * Game-server endpoint addresses. Each one is built by adding a path to LEYO_HOST_URL, so changing
 * the host moves every endpoint together. The upper and lower case in each path is kept exactly as
 * written when the address is used.
 */
package com.vellalia.sdk.core.config;

public class LeyoGameServerUrl {
    public static final String LEYO_HOST_URL = "https://data.gameserver.example";

    public static final String LEYO_SECRET = "YOUR_SECRET";

    /**
     * All of these are compile-time constants, so Java copies their values into any class that
     * uses them. After a change, those classes must be recompiled.
     */
    public static final String LEYO_PARAMS_URL = LEYO_HOST_URL + "/api/v1.index/params";
    public static final String LEYO_LOGIN_URL = LEYO_HOST_URL + "/api/v1.Index/login";
    public static final String LEYO_LY_LOGIN_URL = LEYO_HOST_URL + "/api/v1.index/lyLogin";
    public static final String LEYO_PAY_EVENT_URL = LEYO_HOST_URL + "/api/v1.index/eventPay";
    public static final String LEYO_ONLINE_URL = LEYO_HOST_URL + "/api/v1.index/online";
    public static final String LEYO_EVENT_URL = LEYO_HOST_URL + "/api/v1.Index/eventLog";
    public static final String LEYO_REDEEM_CODE_URL = LEYO_HOST_URL + "/api/v1.Code/sub";
    public static final String LEYO_REDEEM_CODE_CHECK_URL = LEYO_HOST_URL + "/api/v1.Code/checkOpen";
    public static final String LEYO_LOG_URL = LEYO_HOST_URL + "/api/v1.Index/bxLog";
    public static final String LEYO_SAVE_FILE_URL = LEYO_HOST_URL + "/api/v1.user/saveFile";
    public static final String LEYO_GET_FILE_URL = LEYO_HOST_URL + "/api/v1.user/getFile";
    public static final String LEYO_DELETE_FILE_URL = LEYO_HOST_URL + "/api/v1.user/logout";
}
