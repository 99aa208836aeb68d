/*
 * Wraps account operations: registration, login, SMS code, username lookup, user info and score.
 * Each logs its input and hands the stored context plus a callback object to Matrix. init must run
 * first, because it stores the context and initializes Matrix, and every other method passes that
 * context, which stays null until then. Each callback wraps this instance and the caller's
 * listener, and the login callback also keeps the username.
 */
package com.zalnera.account;

import android.content.Context;

import com.zalnera.videoplayer.utils.LogUtils;
import com.pptv.thridapp.Matrix;

/**
 * 账户类
 */
public class Account {

    private Context context = null;

    /**
     * 使用Account类需要先init。
     */
    public void init(Context context) {
        this.context = context;
        // Matrix is set up with this same context before any request can pass it along.
        Matrix.init(this.context, "channelID", 0, false);
        LogUtils.error("Account init");
    }

    /**
     * 注册方法
     */
    public void register(String username, String password, String smscode, AccountListener listener) {
        // Only the username is logged; the password and SMS code are not.
        LogUtils.error("register: username=" + username);
        Matrix.doRegister(context, username, password, smscode, "com.pptv.ddd", true, new RegisterCallback
                (this, listener));
    }


    /**
     * 登录方法
     */
    public void login(String username, String password, AccountListener listener) {
        LogUtils.error("login: username=" + username);
        Matrix.doLogin(context, username, password, "com.pptv.pp", false, new LoginCallback(this, username, listener));
    }

    /**
     * 短信验证码
     */
    public void sendAuthCode(String phone, AccountListener listener) {
        // The full phone number goes into the log.
        LogUtils.error("sendAuthCode: " + phone);
        Matrix.doRegisterCode(context, phone, true, new AuthCodeCallback(this, listener));
    }

    /**
     * 查询用户名是否存在
     */
    public void queryUserName(String username, AccountListener listener) {
        LogUtils.error("queryUserName: " + username);
        Matrix.doQueryUsernameExist(context, username, "mobilephoneno", false, new UsernameQueryCallback(this,
                listener));
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo(String username, String cookie, AccountListener listener) {
        LogUtils.error("getUserInfo: username=" + username);
        Matrix.doUserInfo(context, username, cookie, true, new UserInfoCallback(this, listener));
    }

    /**
     * 获取用户积分
     */
    public void getUserScore(String username, String cookie, AccountListener listener) {
        LogUtils.error("getUserScore: username=" + username);
        Matrix.doUserBilling(context, username, cookie, true, new UserScoreCallback(this, listener));
    }
}
