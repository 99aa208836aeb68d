/*
 * Callback for a WeChat payment's outcome: success, failure or cancel.
 */
package com.fentera.third;

public interface IWechatPayListener {

    /**
     * 支付成功
     */
    void onSuccess();

    /**
     * 支付失败
     */
    void onFail();

    /**
     * 支付取消
     */
    void onCancel();

}
