package com.fentera.third;

/**
 * 第三方登录信息
 * 
 *
 */
public class ThirdAccountInfo {
    /* 未知 */
    public static final int UNKNOW = 0;

    /* 男 */
    public static final int MALE = 1;
    /* 女 */
    public static final int FEMALE = 2;

    /* QQ */
    public static final int QQ = 3;
    /* 微信 */
    public static final int WECHAT = 4;
    /* 微博 */
    public static final int WEIBO = 5;

    /**
     * 用户类型
     */
    public int mThirdPlatform;

    /**
     * 用户性别
     */
    public int mUserGender;

    /**
     * 被分配的 业务相关 用户ID
     */
    public String mUserID;

    /**
     * 被分配的 业务相关 Token
     */
    public String mToken;

    /**
     * 体系下 公用 用户ID
     */
    public String mUnionID;

    /**
     * 用户名
     */
    public String mUserName;

    /**
     * 用户头像Url
     */
    public String mUserIcon;

    /**
     * 省
     */
    public String mProvice;

    /**
     * 城市
     */
    public String mCity;


    /**
     * 登录验证返回的信息
     */
    public String mTokenInfo;

    /**
     * 刷新用Token
     */
    public String mExtToken;

}
