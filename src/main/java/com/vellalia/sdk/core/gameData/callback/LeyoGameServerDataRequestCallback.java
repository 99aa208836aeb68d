package com.vellalia.sdk.core.gameData.callback;

import com.vellalia.sdk.core.gameData.bean.LeyoRequestDataBean;

/**
 * description：get data callback
 */

public interface LeyoGameServerDataRequestCallback {

    /*请求成功*/
    void onSuccess(String data, LeyoRequestDataBean requestDataBean);

    /*请求失败*/
    void onFailed(String errorMessage);
}
