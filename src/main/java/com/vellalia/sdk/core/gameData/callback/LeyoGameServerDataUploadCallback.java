package com.vellalia.sdk.core.gameData.callback;

import com.vellalia.sdk.core.gameData.bean.LeyoUploadDataBean;

/**
 * description：upload data callback
 */

public interface LeyoGameServerDataUploadCallback {

    /*上报数据成功*/
    void onSuccess(LeyoUploadDataBean uploadDataBean);

    /*上报数据失败*/
    void onFailed(String errorMessage);

}
