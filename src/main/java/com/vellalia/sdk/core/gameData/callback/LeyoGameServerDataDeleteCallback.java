package com.vellalia.sdk.core.gameData.callback;

/**
 * description：delete data callback
 */

public interface LeyoGameServerDataDeleteCallback {

    /*删除成功*/
    void onSuccess();

    /*删除失败*/
    void onFailed(String errorMessage);
}
