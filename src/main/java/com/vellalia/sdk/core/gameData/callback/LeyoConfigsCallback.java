package com.vellalia.sdk.core.gameData.callback;

import com.vellalia.sdk.core.gameData.bean.LeyoConfigs;

/**
 * description：配置回调
 */

public interface LeyoConfigsCallback {

    /*获得成功*/
    void onSuccess(LeyoConfigs configs);

    /*获取失败*/
    void onFailed(String errorMessage);
}
