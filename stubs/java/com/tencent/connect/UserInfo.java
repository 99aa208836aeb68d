/* Stand-in for the QQ Connect open SDK (not served): behaves as on a phone without QQ installed. */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/** The profile can only be read with a valid session, which this phone never gets. */
public class UserInfo {
    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-1, mToken != null && mToken.isSessionValid()
                    ? "network unavailable" : "not logged in", null));
        }
    }
}
