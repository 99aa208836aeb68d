/* Stand-in for the Weibo SDK 4.x API (the served 11.x differs): behaves as on a phone without Weibo installed. */
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
