package com.vellalia.sdk.protocol.activity;

import com.vellalia.sdk.protocol.ProtocolViewSDK;

/**
 * Shows the page named by the extra ProtocolViewSDK.USER_URL (through the comi.server setting when
 * set).
 */
public class UserWebViewActivity extends PrivacyWebViewActivity {
    @Override
    protected String urlExtra() {
        return ProtocolViewSDK.USER_URL;
    }
}
