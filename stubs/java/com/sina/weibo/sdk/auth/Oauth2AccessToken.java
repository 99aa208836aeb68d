/* Stand-in for the Weibo SDK 4.x API (the served 11.x differs): behaves as on a phone without Weibo installed. */
package com.sina.weibo.sdk.auth;

import org.json.JSONException;
import org.json.JSONObject;

/** An access token as kept in the JSON the app saves (uid, access_token, expires_in, ...). */
public class Oauth2AccessToken {
    private String mUid = "";
    private String mToken = "";
    private String mRefreshToken = "";
    private String mPhoneNum = "";
    private long mExpiresTime;

    public static Oauth2AccessToken parseAccessToken(String json) {
        if (json == null || json.isEmpty() || json.indexOf('{') < 0) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            Oauth2AccessToken token = new Oauth2AccessToken();
            token.mUid = obj.optString("uid");
            token.mToken = obj.optString("access_token");
            token.mRefreshToken = obj.optString("refresh_token");
            token.mPhoneNum = obj.optString("phone_num");
            String expires = obj.optString("expires_in");
            if (expires != null && !expires.isEmpty() && !"0".equals(expires)) {
                long value = Long.parseLong(expires);
                // Saved tokens carry the absolute time, fresh ones the seconds left.
                token.mExpiresTime = value > 100000000000L ? value : System.currentTimeMillis() + value * 1000L;
            }
            return token;
        } catch (JSONException | NumberFormatException e) {
            return null;
        }
    }

    public boolean isSessionValid() {
        return mToken != null && !mToken.isEmpty() && System.currentTimeMillis() < mExpiresTime;
    }

    public String getUid() {
        return mUid;
    }

    public String getToken() {
        return mToken;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public String getPhoneNum() {
        return mPhoneNum;
    }

    public long getExpiresTime() {
        return mExpiresTime;
    }
}
