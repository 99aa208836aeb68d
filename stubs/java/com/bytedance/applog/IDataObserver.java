/*
 * Stand-in for ByteDance's AppLog analytics SDK (com.bytedance.applog), which is not served:
 * the observer AppLog tells about its ids and remote configs.
 */
package com.bytedance.applog;

import org.json.JSONObject;

public interface IDataObserver {
    void onIdLoaded(String did, String iid, String ssid);

    void onRemoteIdGet(boolean changed, String oldDid, String newDid, String oldIid, String newIid, String oldSsid, String newSsid);

    void onRemoteConfigGet(boolean success, JSONObject config);

    void onRemoteAbConfigGet(boolean success, JSONObject config);

    void onAbVidsChange(String vids, String extraVids);
}
