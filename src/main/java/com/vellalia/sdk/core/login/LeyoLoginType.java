package com.vellalia.sdk.core.login;

/**
 * description：登录类型
 */

public class LeyoLoginType {

    // 实名
    // 参数==1，玩家登录之前实名弹窗
    public static final int REAL_NAME_BEFORE = 1;
    // 参数==2，玩家登录后实名弹窗
    public static final int REAL_NAME_AFTER = 2;
}
