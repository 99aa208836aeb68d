package com.vellalia.sdk;

import android.app.Activity;

import com.vellalia.sdk.callback.LeyoProtocolCallback;
import com.vellalia.sdk.protocol.ProtocolParam;
import com.vellalia.sdk.protocol.ProtocolViewSDK;

/**
 * The SDK's entry for the launchers: the privacy protocol gate.
 */
public class LeyoInfoVerify {
    private static LeyoInfoVerify instance;

    public static LeyoInfoVerify getInstance() {
        if (instance == null) {
            synchronized (LeyoInfoVerify.class) {
                instance = new LeyoInfoVerify();
            }
        }
        return instance;
    }

    /**
     * Shows the protocol view unless it was agreed before; see ProtocolViewSDK.
     */
    public void showProtocolView(Activity activity, ProtocolParam param, LeyoProtocolCallback callback) {
        ProtocolViewSDK.getInstance().showProtocolView(activity, param, callback);
    }
}
