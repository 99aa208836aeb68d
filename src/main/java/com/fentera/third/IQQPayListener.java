/*
 * Callback for the outcome of a QQ payment: success, failure or cancel.
 */
package com.fentera.third;

public interface IQQPayListener {

    /**
     * 获取支付结果成功
     */
    void onSuccess();

    /**
     * 获取支付结果失败
     */
    void onFail();

    /**
     * 支付 取消
     */
    void onCancel();

}
