package com.fentera.comi;

/**
 * description 基础功能配置
 */

public class BaseChannelConfig {
    //默认域名配置：
    //统一的请求：
    public static String BASE_PROTOCOL_URL_DEFAULT = "http://proxy.mainhost.example/";
    //过审版的请求：
    public static String BASE_PROTOCOL_URL_DEFAULT_PRE_RELEASE = "http://proxy.reviewhost.example";
    //通用资源类（图片，文件）的资源请求：
    public static String BASE_IMG_URL_DEFAULT = "http://cdn.assethost.example/";
    //备用请求地址：
    public static String BASE_PROTOCOL_URL_BACKUP_DEFAULT = "http://203.0.113.10/";
    //过审版的备用请求地址：
    public static String BASE_PROTOCOL_URL_BACKUP_DEFAULT_PRE_RELEASE = "http://proxy.reviewhost.example";

    //验证码请求地址：
    public static String CAPTCHA_PROTOCOL_URL = "http://api.mainhost.example/";
    //过审版的验证码请求地址：
    public static String CAPTCHA_PROTOCOL_URL_PRE_RELEASE = "http://api.reviewhost.example:8000/";

    //图片上传地址：
    public static String UP_IMG_URL ="http://up.cdn.assethost.example/";
    //UA相关图片资源上传地址：
    public static String UP_UA_IMG_URL = "http://ua.cdn.assethost.example/";

    // Callers read the captcha hosts directly; when the "comi.server" property is set they point
    // at that server like every other host (see BaseConfig.serverUrl).
    static {
        CAPTCHA_PROTOCOL_URL = BaseConfig.serverUrl(CAPTCHA_PROTOCOL_URL);
        CAPTCHA_PROTOCOL_URL_PRE_RELEASE = BaseConfig.serverUrl(CAPTCHA_PROTOCOL_URL_PRE_RELEASE);
    }
}
