package com.cloud.customviews;

/**
 * 弹窗回调接口
 */
public interface DialogLoginCallback {

    /**
     * 获取手机号
     * @param mobile
     */
    void onGetMobile(String mobile);

    /**
     * 获取验证码
     * @param code
     */
    void onGetCode(String code);

}
