package com.vellalia.sdk.core.tracking;

/**
 * Values are sent as strings. Pay and ad codes reuse "1" and "2", so a value only has meaning
 * together with its event.
 */
public class LeyoEventType {
    /**
     * 支付方式
     * 微信
     */
    public static final String PAY_WX = "1";
    /**
     * 支付方式
     * 支付宝
     */
    public static final String PAY_ALIPAY = "2";

    /**
     * 广告上报类型
     * 广告播放完成上报
     */
    public static final String AD_COMPLETED = "1";

    /**
     * 广告上报类型
     * 广告点击上报
     */
    public static final String AD_CLICKED = "2";

}
