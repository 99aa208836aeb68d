package com.fentera.third;

/**
 * 第三方登陆回调
 * 
 *
 */
public interface IComiThirdLoginListener {

    /**
     * 登录成功
     *
     * @param info
     */
    void onLoginSuccess(ThirdAccountInfo info);

    /**
     * 登陆失败
     *
     * @param code
     */
    void onLoginFail(int code);

    /**
     * 登录取消
     */
    void onLoginCancel();

}
