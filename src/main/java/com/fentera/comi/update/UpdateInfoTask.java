/*
 * Checks in the background whether a newer app build is offered and reports the outcome as an
 * AppUpdateEvent on EventCenter. doRun reads the last cached result from BaseDB slot 1 and asks
 * the server only when needed, writing a good reply back to that slot. It then builds a
 * ComiUpdater from the server or cached result, sorts its actions by priority, and detects an APK
 * already on disk. When the result calls for a silent download on a suitable network, the event is
 * posted from onFileDownSucess instead of doRun. UpdateActionItem, AppUpdateResult and
 * AppUpdateBody are the reply and request models.
 */
package com.fentera.comi.update;

import android.support.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentera.comi.BaseConfig;
import com.fentera.comi.data.BaseDB;
import com.fentera.comi.data.IUnProguardComi;
import com.fentera.comi.download.ComiFileDownloader;
import com.fentera.comi.download.HttpDownloader;
import com.fentera.comi.event.EventCenter;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.protocol.ProtocolBody;
import com.fentera.comi.task.protocol.ProtocolRequest;
import com.fentera.comi.task.protocol.ProtocolResult;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.comi.toolbox.FileTool;
import com.fentera.comi.toolbox.TextTool;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Runs as one task under TASK_TAG, so UpdateTools can find a pending instance and switch it to
 * manual mode instead of queueing a second check.
 */
public class UpdateInfoTask extends ComiTaskBase implements ComiFileDownloader.ComiFileDownloadListener {
    private static final    String          TAG                         = "UpdateInfoTask";

    public static final     long            VERSION_UPDATE_TIME_UNKOWN  = 0L;

    public static final     int             UPDATE_CONDITION_WIFIONLY   = 1;
    public static final     int             UPDATE_CONDITION_ALLNET     = 2;

    public static final     int             UPDATE_TYPE_ALERT           = 1;
    public static final     int             UPDATE_TYPE_SILENT          = 2;
    public static final     int             UPDATE_TYPE_FORCE           = 3;

    public static final     String          ACTION_TYPE_FENTERA         = "fentera";
    public static final     String          ACTION_TYPE_MARKET          = "market";

    public static final     String          TASK_TAG                    = "com.fentera.comi.task.business.ComiTaskBase";

    /**
     * Stays null until a result with at least one action is found; listener callbacks and the
     * final event read it.
     */
    private ComiUpdater mUpdater = null;

    /**
     * Timestamp supplied by the caller and compared with the cached update_time to decide whether
     * the server must be asked.
     */
    private long    mCurrentUpdateTime;
    private boolean mIsManual   = false;

    public UpdateInfoTask(long updateTime) {
        mCurrentUpdateTime = updateTime;
        setTag(TASK_TAG);
    }

    public void setManualUpdate(boolean manual) {
        mIsManual   = manual;
    }

    @Override
    protected void doRun() {
        AppUpdateResult updateResultLocal = null;

        AppUpdateBody updateBody = new AppUpdateBody();

        // The cached update_time is sent back in the request body; with no cache, update_time
        // keeps the Java default of 0.
        String localJsonString = BaseDB.loadJsonContent(1);
        if (!TextTool.isEmpty(localJsonString)) {
            updateResultLocal = ComiParser.fromJson(localJsonString, AppUpdateResult.class);
            updateBody.update_time = updateResultLocal.update_time;
        }

        long requestStartTime = System.currentTimeMillis();

        AppUpdateResult updateResultServer = null;

        // Manual checks always ask the server. Automatic ones ask only for a newer timestamp:
        // cached update_time 100 with mCurrentUpdateTime 150 requests, while 100 reuses the cache.
        // With no cache, a timestamp of 0 skips the request, and the task then ends without an
        // event.
        boolean needRequstServer = false;
        if (mIsManual) {
            needRequstServer = true;
        } else {
            if (updateResultLocal != null) {
                if (mCurrentUpdateTime > updateResultLocal.update_time){
                    needRequstServer = true;
                }
            } else {
                if (mCurrentUpdateTime > VERSION_UPDATE_TIME_UNKOWN) {
                    needRequstServer = true;
                }
            }
        }

        if (needRequstServer) {
            Response response = null;
            ProtocolRequest<AppUpdateResult>  request  = new ProtocolRequest.Builder<>(BaseConfig.getUpdateInfoProtocolURL(), AppUpdateResult.class)
                    .setMethod(Request.Method.POST)
                    .setProtocolBody(updateBody)
                    .build();

            try {
                response = performVolley(request);
            } catch (VolleyError e) {
                ComiLog.logError(TAG, "volley error");
                e.printStackTrace();
            }

            // From here on, needRequstServer means "a fresh server result was obtained"; a failed
            // or empty reply falls back to the cached result and flags it as not fresh.
            if (response != null && response.result != null) {
                needRequstServer = true;
                updateResultServer = (AppUpdateResult) response.result;

                BaseDB.insertJsonContent(1, ComiParser.toJson(response.result));
            } else {
                needRequstServer = false;
            }
        }

        AppUpdateResult updateResult = null;
        if (updateResultServer != null) {
            updateResult = updateResultServer;
        } else if (updateResultLocal != null) {
            updateResult = updateResultLocal;
        }

        // Neither server nor cache produced a result, so only a manual check hears back, flagged
        // as failed.
        if (updateResult == null) {
            if (mIsManual) {
                waitManual2Second(requestStartTime);
                notifyNoUpdate(true);
            }
            return;
        }

        if (updateResult.update_action == null || updateResult.update_action.size() < 1) {
            ComiLog.logDebug(TAG, "update_action is empty");
            if (mIsManual) {
                waitManual2Second(requestStartTime);
                notifyNoUpdate(false);
            }
            return;
        }

        // Orders actions by ascending action_priority; Collections.sort is stable, so equal
        // priorities keep their reply order.
        Collections.sort(updateResult.update_action);

        mUpdater = new ComiUpdater();
        mUpdater.mUpdaterActionArray = new String[updateResult.update_action.size()];

        int i = 0;
        // If several actions have the fentera source, the URL of the last one in priority order
        // becomes the APK URL.
        for (UpdateActionItem updateActionItem : updateResult.update_action) {
            if(updateActionItem.action_source.equals(ACTION_TYPE_FENTERA)) {
                mUpdater.mAPkUrl = updateActionItem.action_url;
            }
            mUpdater.mUpdaterActionArray[i++] = updateActionItem.action_source;
        }

        if (mUpdater != null) {
            mUpdater.mPackageSize   = 0;
            mUpdater.mUpdateLog     = updateResult.update_log;
            mUpdater.mVersionName   = updateResult.version_name;
            mUpdater.mUpdateType    = updateResult.update_type;
            mUpdater.mIsManual      = mIsManual;
            mUpdater.mPackageTime   = updateResult.package_time;

            String updateDirPath    = BaseConfig.getComicExternalDir();
            // The APK is stored as <external dir>/update/<version>.apk; version_name "2.1.0" gives
            // "2.1.0.apk".
            String apkName          = apkFileName(mUpdater.mVersionName);
            String localApkPath     = FileTool.mergePath(updateDirPath, "update" + "/" + apkName);

            mUpdater.setLocalPath(localApkPath);

            if (updateResult.update_action != null) {
                // Asks the server for the size of each fentera download; with several such
                // actions, the last one's length wins.
                for (UpdateActionItem updateActionItem : updateResult.update_action) {
                    if (TextTool.isEmpty(updateActionItem.action_url)) {
                        continue;
                    }
                    if (TextTool.isSame(updateActionItem.action_source, ACTION_TYPE_FENTERA)) {
                        HttpDownloader httpDownloader = new HttpDownloader();
                        mUpdater.mPackageSize = httpDownloader.getContentLength(updateActionItem.action_url);
                    }
                }
            }

            // Counts as already downloaded only when the size is known, the local file matches it
            // byte for byte, and the sole action is fentera.
            if (mUpdater.mPackageSize > 0
                    && FileTool.isFileExist(localApkPath)
                    && FileTool.getFileSize(localApkPath) == mUpdater.mPackageSize
                    && mUpdater.mUpdaterActionArray.length == 1
                    && mUpdater.mUpdaterActionArray[0].equals(ACTION_TYPE_FENTERA)) {
                mUpdater.mHaveDownloaded = true;
            }

            // A cached, not-yet-downloaded alert is downgraded to silent, so it can be fetched
            // quietly rather than shown again.
            if (!needRequstServer
                 && mUpdater.mUpdateType == UPDATE_TYPE_ALERT
                 && !mUpdater.mHaveDownloaded) {
                mUpdater.mUpdateType = UPDATE_TYPE_SILENT;
            }

            // Must follow the downgrade above: a manual check always presents a silent update as
            // an alert.
            if (mIsManual && mUpdater.mUpdateType == UPDATE_TYPE_SILENT) {
                mUpdater.mUpdateType = UPDATE_TYPE_ALERT;
            }

            boolean needDownload = false;
            // Silent downloads need a newer version_code. WiFi-only needs an active WiFi link, and
            // all-network needs any connection; any other update_condition never downloads.
            if (mUpdater.mUpdateType == UPDATE_TYPE_SILENT
                    && !mUpdater.mHaveDownloaded
                    && updateResult.version_code > AppInfo.getVersionCode()) {
                // 仅 WiFi 下载
                if (updateResult.update_condition == UPDATE_CONDITION_WIFIONLY
                        && DeviceInfo.getActiveNetworkType() == DeviceInfo.WIFI_ACTIVE) {
                    needDownload = true;
                }

                // 有网络即可下载
                if (updateResult.update_condition == UPDATE_CONDITION_ALLNET
                        && DeviceInfo.getActiveNetworkType() != DeviceInfo.NETWORK_DISCONNECTED) {
                    needDownload = true;
                }
            }

            // Returns without an event; onFileDownSucess posts it once the APK is saved.
            if (needDownload) {
                mUpdater.setDownloadListener(this);
                mUpdater.startDownload();
                return;
            }
        }

        waitManual2Second(requestStartTime);

        AppUpdateEvent event    = new AppUpdateEvent();
        event.mHaveUpdate       = mUpdater == null ? false : true;
        event.mUpdater          = mUpdater;

        // The updater stays attached, but the event says no update when the offered version is not
        // newer than the installed one.
        if (updateResult.version_code <= AppInfo.getVersionCode()) {
            event.mHaveUpdate   = false;
        }

        EventCenter.post(event);
    }

    /**
     * Keeps only the last path segment of the version name, so "a/b" becomes "b.apk"; a null name
     * becomes "null.apk" through String.valueOf.
     */
    private static String apkFileName(String versionName) {
        return new File(String.valueOf(versionName)).getName() + ".apk";
    }

    /**
     * Pads a manual check to two seconds after startTime: if 500 ms have passed, it sleeps 1500
     * ms. An interrupt ends the wait early.
     */
    private void waitManual2Second(long startTime) {
        /* 手动检查时最少等待两秒 */
        if (!mIsManual) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        long intervalTime = currentTime - startTime;
        if (intervalTime < 2000) {
            try {
                Thread.sleep(2000 - intervalTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * failed is true when no update info could be found at all, and false when a result existed
     * but listed no actions.
     */
    private void notifyNoUpdate(boolean failed) {
        AppUpdateEvent event    = new AppUpdateEvent();
        event.mUpdater          = null;
        event.mHaveUpdate       = false;
        event.mIsFail           = failed;
        EventCenter.post(event);
    }

    @Override
    public void onFileDownSucess(String downloadUrl, String savePath) {

        AppUpdateEvent event    = new AppUpdateEvent();
        event.mHaveUpdate       = mUpdater == null ? false : true;
        event.mUpdater          = mUpdater;

        event.mHaveUpdate       = true;

        EventCenter.post(event);
    }

    @Override
    public void onFileDownFail(String downloadUrl, String savePath) {

    }

    @Override
    public void onDownProgress(String downloadUrl, String savePath, long downloadSize) {

    }

    public static class UpdateActionItem
            implements IUnProguardComi, Comparable<UpdateActionItem> {
        public int action_priority;

        public String action_source;

        public String action_url;

        /**
         * Orders by action_priority alone, returning -1, 0 or 1, so a lower value sorts first.
         */
        @Override
        public int compareTo(@NonNull UpdateActionItem updateActionItem) {
            if (action_priority == updateActionItem.action_priority) {
                return 0;
            } else if (action_priority < updateActionItem.action_priority) {
                return -1;
            }

            return 1;
        }
    }

    /**
     * Reply model filled by ComiParser from JSON and also saved back as JSON in the cache.
     */
    public static class AppUpdateResult extends ProtocolResult {
        public String msg;

        public int ret;

        public long update_time;

        public int version_code;

        public String version_name;

        public String update_log;

        public int update_condition;

        public int update_type;

        public List<UpdateActionItem> update_action;

        public long package_time;
    }

    /**
     * Request body posted to the update protocol URL, carrying the cached update_time.
     */
    private static class AppUpdateBody extends ProtocolBody {
        public long update_time;

        private static final String getActionString() {
            return "fentera";
        }

        @Override
        public byte[] getBody() {
            // The signature is recomputed on each getBody call from the base sign, update_time and
            // the fixed action string, for example "<base>;0;fentera" with no cache, then
            // MD5-hashed into sign before serializing.
            String signString = getBaseSign() + ";" + update_time + ';' + getActionString();

            sign = TextTool.MD5ForProtocol(signString);

            return ComiParser.toProtocolRequestBody(this);
        }
    }
}
