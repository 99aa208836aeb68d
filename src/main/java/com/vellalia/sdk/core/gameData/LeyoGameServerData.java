/*
 * Client for a remote save-game service: it fetches app configuration, and it uploads, fetches and
 * deletes one user's save data. Each public overload fills in the user id (from
 * LeyoGameServerLogin) and/or the version (from LeyoCore), then hands off to a private worker. The
 * worker checks the activity and the login state, builds a JSON body or query map, and sends it
 * through NetManager with the app id, version and login token headers from getHeaders. Every
 * response is parsed as an envelope with status, data and message. Status 200 goes to onSuccess,
 * usually followed by a LeyoTipDialog; any other status, parse error or transport failure goes to
 * onFailed. getConfigs stands apart: it skips the login check, sends no token and signs its body
 * with an MD5 digest instead.
 */
package com.vellalia.sdk.core.gameData;

import android.app.Activity;

import com.vellalia.sdk.core.LeyoCore;
import com.vellalia.sdk.core.gameData.bean.LeyoConfigs;
import com.vellalia.sdk.core.gameData.bean.LeyoRequestDataBean;
import com.vellalia.sdk.core.gameData.bean.LeyoUploadDataBean;
import com.vellalia.sdk.core.gameData.callback.LeyoConfigsCallback;
import com.vellalia.sdk.core.gameData.callback.LeyoGameServerDataDeleteCallback;
import com.vellalia.sdk.core.gameData.callback.LeyoGameServerDataRequestCallback;
import com.vellalia.sdk.core.gameData.callback.LeyoGameServerDataUploadCallback;
import com.vellalia.sdk.core.http.NetManager;
import com.vellalia.sdk.core.login.LeyoGameServerLogin;
import com.vellalia.sdk.core.utils.LeyoLogUtil;
import com.vellalia.comico.utils.Md5Util;
import com.vellalia.sdk.view.LeyoTipDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LeyoGameServerData
{
    /**
     * Lazily created shared instance; the class keeps no other state, so all session data comes
     * from the LeyoCore and LeyoGameServerLogin singletons at call time.
     */
    private static LeyoGameServerData instance;

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static LeyoGameServerData getInstance()
    {
        if (null == instance)
        {
            synchronized (LeyoGameServerData.class)
            {
                instance = new LeyoGameServerData();
            }
        }
        return instance;
    }

    /**
     * Needs no login and no token, and reports only through the callback. If building the request
     * body throws, the exception is only printed and the callback never fires.
     */
    public void getConfigs(final Activity activity, final LeyoConfigsCallback callback)
    {
        try
        {
            // Whole seconds since the epoch, as decimal text: integer division drops the
            // milliseconds, so a clock of 12345678 ms gives "12345".
            String timestamp = System.currentTimeMillis() / 1000 + "";
            String appId = LeyoCore.getInstance().getAppId();
            String channel = LeyoCore.getInstance().getChannel();
            String appVersion = LeyoCore.getInstance().getVersion();
            // sign source: query string followed by the signing key
            String sort = String.format("appid=%s&channel=%s&timestamp=%s%s", appId, channel, timestamp, "YOUR_SIGN_KEY");
            // The body repeats exactly the appid, channel and timestamp values that went into the
            // signed string, plus their MD5 digest as sign.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appid", appId);
            jsonObject.put("channel", channel);
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("sign", Md5Util.md5(sort));

            // Only app id and version are sent here; unlike getHeaders there is no X-LEYO-TOKEN,
            // matching the absence of a login check.
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("X-LEYO-APP-ID", appId);
            headers.put("X-LEYO-VERSION", appVersion);

            NetManager.getInstance(activity).doPostWithJson("https://data.savegame.example/api/v1.index/params", jsonObject.toString(), headers, new NetManager.ReqCallBack<String>()
            {
                @Override
                public void onReqSuccess(String result)
                {
                    LeyoLogUtil.logI("LeyoGameServerData getConfigs onReqSuccess\n" + result);
                    try
                    {
                        // Expected envelope: an int status, a data value and, on non-200 status, a
                        // message string. A missing status throws and is reported through the
                        // catch below.
                        JSONObject object = new JSONObject(result);
                        int status = object.getInt("status");
                        if (status == 200)
                        {
                            // data is read as text and given to JSONTokener.nextValue to learn
                            // what kind of value it holds. Only a JSON object counts as
                            // configured; any other value leads to the fixed not-configured
                            // failure.
                            String dataString = object.getString("data");
                            Object json = new JSONTokener(dataString).nextValue();
                            if (json instanceof JSONObject)
                            {
                                // With a null callback nothing inside is parsed, so the
                                // isShowDebugger flag is applied only when a callback is supplied.
                                if (callback != null)
                                {
                                    // All five keys are required: a missing one throws
                                    // JSONException, which ends in onFailed with that exception's
                                    // message. isShowDebugger is the only optional key.
                                    JSONObject dataObject = new JSONObject(dataString);
                                    String param = dataObject.getString("param");
                                    String information = dataObject.getString("information");
                                    String email = dataObject.getString("email");
                                    String qq = dataObject.getString("qq");
                                    int realNameType = dataObject.getInt("realname_type");
                                    if (dataObject.has("isShowDebugger"))
                                    {
                                        boolean isShowDebugger = dataObject.getBoolean("isShowDebugger");
                                        LeyoTipDialog.getInstance().isShowDebugger(isShowDebugger);
                                    }

                                    // Arguments follow the constructor order (param, information,
                                    // qq, email, realNameType), which differs from the order the
                                    // keys were read above.
                                    LeyoConfigs configs = new LeyoConfigs(param, information, qq, email, realNameType);
                                    callback.onSuccess(configs);
                                }
                            }
                            else
                            {
                                /* 参数未配置 */
                                if (callback != null)
                                {
                                    callback.onFailed("参数未配置!!!");
                                }
                            }
                        }
                        else
                        {
                            // Any status other than 200 forwards the server's message. If message
                            // is absent, getString throws and the catch reports the exception text
                            // instead.
                            if (callback != null)
                            {
                                callback.onFailed(object.getString("message"));
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        // Malformed JSON, missing keys or wrong types all land here and reach the
                        // caller through onFailed.
                        e.printStackTrace();
                        String exception = e.getMessage();
                        LeyoLogUtil.logE("LeyoGameServerData getConfigs Exception\n" + exception);
                        if (callback != null)
                        {
                            callback.onFailed(exception);
                        }
                    }
                }

                @Override
                public void onReqFailed(String msg)
                {
                    // Transport-level failure from NetManager; its message is passed on unchanged.
                    LeyoLogUtil.logE("LeyoGameServerData getConfigs onReqFailed\n" + msg);
                    if (callback != null)
                    {
                        callback.onFailed(msg);
                    }
                }
            });
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Uses the logged-in user's id and the app version from LeyoCore.
     */
    public void uploadGameData(Activity activity, String data, LeyoGameServerDataUploadCallback callback)
    {
        String userId = LeyoGameServerLogin.getInstance().getLoginUserId();
        String ver = LeyoCore.getInstance().getVersion();
        upload(activity, userId, data, ver, callback);
    }

    /**
     * Saves under a caller-given user id, but upload still requires an active login and sends that
     * login's token.
     */
    public void uploadGameData(Activity activity, String userId, String data, LeyoGameServerDataUploadCallback callback)
    {
        String ver = LeyoCore.getInstance().getVersion();
        upload(activity, userId, data, ver, callback);
    }

    /**
     * Lets the caller choose the ver value stored with the save. requestGameData later reads a ver
     * field back into LeyoRequestDataBean.
     */
    public void uploadGameDataByVer(Activity activity, String data, String ver, LeyoGameServerDataUploadCallback callback)
    {
        String userId = LeyoGameServerLogin.getInstance().getLoginUserId();
        upload(activity, userId, data, ver, callback);
    }

    /**
     * Checks run in a fixed order. A null activity only logs and returns without calling back,
     * because both NetManager.getInstance and the success dialog need it. Null or empty data fails
     * with "data is null". A missing login fails with "user do not login".
     */
    private void upload(final Activity activity, final String userId, String data, final String ver, final LeyoGameServerDataUploadCallback callback)
    {
        if (activity == null)
        {
            LeyoLogUtil.logE("LeyoGameServerData uploadGameData: activity is null");
            return;
        }
        if (data == null || data.equals(""))
        {
            if (callback != null)
            {
                callback.onFailed("data is null");
            }
            return;
        }
        if (!LeyoGameServerLogin.getInstance().isLogin())
        {
            LeyoLogUtil.logE("LeyoGameServerData uploadGameData: user do not login");
            if (callback != null)
            {
                callback.onFailed("user do not login");
            }
            return;
        }

        try
        {
            // Request body: user_id, the save payload as a string under data, and ver.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", userId);
            jsonObject.put("data", data);
            jsonObject.put("ver", ver);
            NetManager.getInstance(activity).doPostWithJson("https://data.savegame.example/api/v1.user/saveFile", jsonObject.toString(), getHeaders(), new NetManager.ReqCallBack<String>()
            {
                @Override
                public void onReqSuccess(String result)
                {
                    LeyoLogUtil.logI("LeyoGameServerData uploadGameData onReqSuccess\n" + result);
                    try
                    {
                        JSONObject resultObj = new JSONObject(result);
                        int status = resultObj.getInt("status");
                        if (status == 200)
                        {
                            // The last_time value is parsed, and the success dialog shown, only
                            // when a callback exists; with a null callback a 200 response produces
                            // no visible effect.
                            if (callback != null)
                            {
                                JSONObject dataObject = resultObj.getJSONObject("data");
                                // last_time is read as a long and wrapped in LeyoUploadDataBean; a
                                // missing key turns this success into an onFailed through the
                                // catch.
                                long lastTime = dataObject.getLong("last_time");
                                LeyoUploadDataBean bean = new LeyoUploadDataBean(lastTime);
                                callback.onSuccess(bean);
                                LeyoTipDialog.getInstance().show(activity, "存档", "存档成功\n" + "userId: " + userId);
                            }
                        }
                        else
                        {
                            if (callback != null)
                            {
                                callback.onFailed(resultObj.getString("message"));
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        if (callback != null)
                        {
                            callback.onFailed(e.getMessage());
                        }
                    }
                }

                @Override
                public void onReqFailed(String msg)
                {
                    LeyoLogUtil.logE("LeyoGameServerData uploadGameData onReqFailed\n" + msg);
                    if (callback != null)
                    {
                        callback.onFailed(msg);
                    }
                }
            });
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the save of the currently logged-in user.
     */
    public void requestGameData(Activity activity, LeyoGameServerDataRequestCallback callback)
    {
        String userId = LeyoGameServerLogin.getInstance().getLoginUserId();
        request(activity, userId, callback);
    }

    /**
     * Fetches the save for a caller-given user id. The uid query value still comes from the
     * current login session.
     */
    public void requestGameData(Activity activity, String userId, LeyoGameServerDataRequestCallback callback)
    {
        request(activity, userId, callback);
    }

    /**
     * Same gate as upload minus the data check: a null activity returns silently, and no login
     * reports "user do not login".
     */
    private void request(final Activity activity, final String userId, final LeyoGameServerDataRequestCallback callback)
    {
        if (activity == null)
        {
            LeyoLogUtil.logE("LeyoGameServerData requestGameData: activity is null");
            return;
        }
        if (!LeyoGameServerLogin.getInstance().isLogin())
        {
            LeyoLogUtil.logE("LeyoGameServerData requestGameData: user do not login");
            if (callback != null)
            {
                callback.onFailed("user do not login");
            }
            return;
        }

        // Sent as GET query parameters, with the same token headers as the other calls.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_id", userId);
        map.put("uid", LeyoGameServerLogin.getInstance().getUid());
        NetManager.getInstance(activity).doGet("https://data.savegame.example/api/v1.user/getFile", map, getHeaders(), new NetManager.ReqCallBack<String>()
        {
            @Override
            public void onReqSuccess(String result)
            {
                LeyoLogUtil.logI("LeyoGameServerData requestGameData onReqSuccess\n" + result);
                try
                {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status == 200)
                    {
                        if (callback != null)
                        {
                            // The data object must carry ver, last_time and data. The payload
                            // string goes to onSuccess first and the metadata bean second; if any
                            // key is missing, the catch reports failure instead.
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            String ver = dataObject.getString("ver");
                            long lastTime = dataObject.getLong("last_time");
                            LeyoRequestDataBean bean = new LeyoRequestDataBean(ver, lastTime);
                            callback.onSuccess(dataObject.getString("data"), bean);
                            // The tip dialog is shown only after a successful callback, so a null
                            // callback suppresses it.
                            LeyoTipDialog.getInstance().show(activity, "取档", "取档成功\n" + "userId: " + userId);
                        }
                    }
                    else
                    {
                        if (callback != null)
                        {
                            callback.onFailed(jsonObject.getString("message"));
                        }
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    if (callback != null)
                    {
                        callback.onFailed(e.getMessage());
                    }
                }
            }

            @Override
            public void onReqFailed(String msg)
            {
                LeyoLogUtil.logE("LeyoGameServerData requestGameData onReqFailed\n" + msg);
                if (callback != null)
                {
                    callback.onFailed(msg);
                }
            }
        });
    }

    /**
     * Deletes the save of the currently logged-in user.
     */
    public void deleteGameData(Activity activity, LeyoGameServerDataDeleteCallback callback)
    {
        String userId = LeyoGameServerLogin.getInstance().getLoginUserId();
        delete(activity, userId, callback);
    }

    public void deleteGameData(Activity activity, String userId, LeyoGameServerDataDeleteCallback callback)
    {
        delete(activity, userId, callback);
    }

    /**
     * Posts only user_id to the logout path; a null activity or no login ends the call before any
     * request is sent.
     */
    private void delete(final Activity activity, final String userId, final LeyoGameServerDataDeleteCallback callback)
    {
        if (activity == null)
        {
            LeyoLogUtil.logE("LeyoGameServerData deleteGameData: activity is null");
            return;
        }
        if (!LeyoGameServerLogin.getInstance().isLogin())
        {
            LeyoLogUtil.logE("LeyoGameServerData deleteGameData: user do not login");
            if (callback != null)
            {
                callback.onFailed("user do not login");
            }
            return;
        }

        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", userId);
            NetManager.getInstance(activity).doPostWithJson("https://data.savegame.example/api/v1.user/logout", jsonObject.toString(), getHeaders(), new NetManager.ReqCallBack<String>()
            {
                @Override
                public void onReqSuccess(String result)
                {
                    LeyoLogUtil.logI("LeyoGameServerData deleteGameData onReqSuccess\n" + result);
                    try
                    {
                        JSONObject resultObj = new JSONObject(result);
                        int status = resultObj.getInt("status");
                        if (status == 200)
                        {
                            if (callback != null)
                            {
                                callback.onSuccess();
                            }
                            // Unlike upload and request, this dialog is shown on status 200 even
                            // when the callback is null.
                            LeyoTipDialog.getInstance().show(activity, "删档", "删档成功\n" + "userId: " + userId);
                        }
                        else
                        {
                            if (callback != null)
                            {
                                callback.onFailed(resultObj.getString("message"));
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        if (callback != null)
                        {
                            callback.onFailed(e.getMessage());
                        }
                    }
                }

                @Override
                public void onReqFailed(String msg)
                {
                    LeyoLogUtil.logE("LeyoGameServerData deleteGameData onReqFailed\n" + msg);
                    if (callback != null)
                    {
                        callback.onFailed(msg);
                    }
                }
            });
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Built fresh for each request, so the token reflects the login state at the moment of the
     * call, not when the singleton was created. Returned as a raw HashMap to match NetManager's
     * header parameter.
     */
    private HashMap getHeaders()
    {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("X-LEYO-APP-ID", LeyoCore.getInstance().getAppId());
        headers.put("X-LEYO-VERSION", LeyoCore.getInstance().getVersion());
        headers.put("X-LEYO-TOKEN", LeyoGameServerLogin.getInstance().getLoginToken());
        return headers;
    }
}
