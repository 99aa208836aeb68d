package com.fentera.third;

/**
 * 第三方分享回调
 * 
 *
 */
public interface IComiThirdShareListener {

    /**
     * 分享成功
     *
     * @param info
     */
    void onShareSuccess(ThirdShareInfo info);

    /**
     * 分享失败
     *
     *
     * @param info
     */
    void onShareFail(ThirdShareInfo info);

    /**
     * 分享取消
     *
     * @param info
     */
    void onShareCancel(ThirdShareInfo info);

}
