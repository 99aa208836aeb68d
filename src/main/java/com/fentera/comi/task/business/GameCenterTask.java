/*
 * Runs one of three game-center jobs, chosen by mTaskType, which the static factory methods set
 * before queuing the task on the default executor. The list job shows the cached game list from
 * BaseDB slot 12, then fetches a newer list, carries over per-game install report state, caches
 * it, and notifies the listener on the main thread. The two report jobs read the same cached list:
 * one reports a download of a listed package and version, the other reports games found installed
 * on the device and records each reported version back into the cache. Reports are sent
 * synchronously through EventReportTask so their outcome can be checked inline. Static helpers
 * compute the local apk path and fill per-item local state.
 */
package com.fentera.comi.task.business;

import android.os.Environment;
import android.util.Log;

import com.android.volley.VolleyError;
import com.fentera.comi.ComiNativeUtils;
import com.fentera.comi.Configs;
import com.fentera.comi.data.BaseDB;
import com.fentera.comi.data.IUnProguardComi;
import com.fentera.comi.stat.EventReportBody;
import com.fentera.comi.stat.EventReportTask;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskEvent;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.task.protocol.ProtocolBody;
import com.fentera.comi.task.protocol.ProtocolRequest;
import com.fentera.comi.task.protocol.ProtocolResult;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.comi.toolbox.FileTool;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.user.model.ComiAccountInfo;

import java.io.File;
import java.util.List;

/**
 * <p>Description:         游戏中心汇报安装, 请求游戏</p>
 */
public class GameCenterTask extends ComiTaskBase
{
    /**
     * Job selectors read by doRun; set only by the static factory methods.
     */
    private static final int TASK_TYPE_GETLIST = 1;
    private static final int TASK_TYPE_REPORT_DOWNLOAD = 2;
    private static final int TASK_TYPE_REPORT_INSTALL = 3;

    /**
     * Used as event codes under EVENT_BASE_FINISH to tell the cached list from the fresh one.
     */
    private static final int EVENT_CODE_DB_SUCESS = 501;  //如果数据库起到数据，直接显示一次
    private static final int EVENT_CODE_NET_SUCESS = 502; //检查更新数据成功

    private int mTaskType;
    private GameListTaskListener mListener;

    /**
     * Only used by TASK_TYPE_REPORT_DOWNLOAD.
     */
    private String mReportPackageName;
    private int mReportVersionCode;

    /**
     * Filled in doRun on the worker thread and read in doEventMainThread.
     */
    private GameCenterResult mDbResult;
    private GameCenterResult mNetResult;

    public interface GameListTaskListener
    {
        void onGameListSucess(boolean showMiguGame, List<GameInfoItem> gameInfoItems);
        void onGameListError();
    }

    public static void requestGameCenter(GameListTaskListener listener)
    {
        GameCenterTask task = new GameCenterTask();
        task.mListener = listener;
        task.mTaskType = TASK_TYPE_GETLIST;

        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    /**
     * Does nothing for an empty package name or version code 0, so no task is queued for them.
     */
    public static void checkReportGameDownload(String packageName, int versionCode)
    {
        if (!TextTool.isEmpty(packageName) && versionCode != 0)
        {
            GameCenterTask task = new GameCenterTask();
            task.mReportPackageName = packageName;
            task.mReportVersionCode = versionCode;
            task.mTaskType = TASK_TYPE_REPORT_DOWNLOAD;

            ComiTaskExecutor.defaultExecutor().execute(task);
        }
    }

    public static void checkReportInstalledGames()
    {
        GameCenterTask task = new GameCenterTask();
        task.mTaskType = TASK_TYPE_REPORT_INSTALL;

        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    @Override
    protected void doRun() {

        switch (mTaskType)
        {
            case TASK_TYPE_GETLIST:
                doGetList();
                break;
            case TASK_TYPE_REPORT_DOWNLOAD:
                doReportDownload();
                break;
            case TASK_TYPE_REPORT_INSTALL:
                doReportInstall();
                break;
            default:
                break;
        }
    }

    private void doGetList()
    {
        // Stays 0 without a cached list, so any reply with a positive update_time is accepted
        // below.
        long updateTime = 0;

        // 首先读取缓存数据
        String local = BaseDB.loadJsonContent(12);
        Log.e("httpRequest","doGetList.........."+local);
        // logInfo takes no null, and the cache is empty on the first visit.
        ComiLog.logInfo("httpRequest",String.valueOf(local));
        // An empty or missing cache skips parsing and leaves localList null.
        GameCenterResult localList = TextTool.isEmpty(local) ? null : ComiParser.fromJson(local, GameCenterResult.class);

        if (localList != null)
        {
            updateTime = localList.update_time;
            // A cached list is shown only if it was stored with ret 0, but its update_time is used
            // even when ret is not 0.
            if (localList.ret == 0)
            {
                // 如果缓存数据有效，则进行缓存的广播
                mDbResult = localList;
                // Local install and download state is refreshed on the cached items before the
                // main thread reads them.
                fillLocalDatas(mDbResult.games_list);
                postEvent(EVENT_BASE_FINISH, EVENT_CODE_DB_SUCESS);
            }
        }

        // 发起新的游戏中心数据请求
        GameCenterBody body = new GameCenterBody();
        body.update_time = updateTime;
        ProtocolRequest request = new ProtocolRequest
                                        .Builder<>(Configs.getGameCenterProtocolURL(), GameCenterResult.class)
                                        .setMethod(1)
                                        .setProtocolBody(body)
                                        .build();

        GameCenterResult newList = null;
        try
        {
            newList = (GameCenterResult) performVolley(request).result;
        }
        catch (VolleyError volleyError)
        {
            volleyError.printStackTrace();
        }

        // A reply counts only with ret 0; an equal or older update_time leaves the cached list in
        // place and posts no further event.
        if (newList != null && newList.ret == 0)
        {
            // 仅仅在请求数据的更新时间大于缓存数据的更新时间，才更新数据
            if (newList.update_time > updateTime)
            {
                // Copies the reported install version from a cached item with the same package and
                // version code, so a refreshed list keeps its report state; a changed version code
                // starts again from 0. The nested scan costs cached size times new size.
                if (localList != null && newList.games_list != null && localList.games_list != null)
                {
                    for (GameInfoItem newGameItem : newList.games_list)
                    {
                        for (GameInfoItem oldGameItem : localList.games_list)
                        {
                            if (TextTool.isSame(oldGameItem.package_name, newGameItem.package_name) &&
                                    oldGameItem.version_code == newGameItem.version_code)
                            {
                                newGameItem.mReportedInstallVersionCode = oldGameItem.mReportedInstallVersionCode;
                            }
                        }
                    }
                }

                // The cache is written before the event is posted, so later report jobs see this
                // list.
                BaseDB.insertJsonContent(12, ComiParser.toJson(newList));
                mNetResult = newList;
                fillLocalDatas(mNetResult.games_list);
                postEvent(EVENT_BASE_FINISH, EVENT_CODE_NET_SUCESS);
            }
        }
        else if (mDbResult == null)
        {
            // Error only when no cached list was shown; a failed or rejected reply after a cached
            // list was shown stays silent.
            postEvent(EVENT_BASE__ERROR, EVENT_CODE_FAL);
        }
    }

    private void doReportDownload()
    {
        GameCenterResult serverList = null;
        // Relies on the list cached by an earlier list job; with no cache nothing is sent.
        String local = BaseDB.loadJsonContent(12);
        if (!TextTool.isEmpty(local))
        {
            serverList = ComiParser.fromJson(local, GameCenterResult.class);
        }

        // 在反馈下载事件之前，首先检查本地数据中包名 & 版本号相匹配的游戏是否存在
        if (serverList != null && serverList.games_list != null)
        {
            for (GameInfoItem gameInfo : serverList.games_list)
            {
                // Reports once per matching entry, and the send result is ignored here.
                if (TextTool.isSame(mReportPackageName, gameInfo.package_name) && mReportVersionCode == gameInfo.version_code)
                {
                    sendEventBody("download", mReportPackageName, mReportVersionCode);
                }
            }
        }
    }

    private void doReportInstall()
    {
        GameCenterResult serverList = null;
        String local = BaseDB.loadJsonContent(12);
        if (!TextTool.isEmpty(local))
        {
            serverList = ComiParser.fromJson(local, GameCenterResult.class);
        }

        if (serverList != null && serverList.games_list != null)
        {
            int localVersionCode = 0;

            // Set once any report succeeds with a signed-in account; the cache is then rewritten
            // once after the loop.
            boolean sucess  = false;
            for(GameInfoItem gameInfo : serverList.games_list)
            {
                // 首先需要知道本机上是否安装了相应的游戏～
                if((localVersionCode = DeviceInfo.getVersionCode(gameInfo.package_name)) != 0)
                {
                    // A version code of 0 means not installed; an installed version equal to the
                    // last reported one is skipped, e.g. reported 5 and installed 5 sends nothing.
                    if (localVersionCode != gameInfo.mReportedInstallVersionCode)
                    {
                        // 删除对应版本的apk文件...
                        String apkPath = getApkLocalPath(gameInfo.package_name, localVersionCode);
                        // The downloaded apk for the now-installed version is removed before
                        // reporting, whether or not the report succeeds.
                        FileTool.deleteFile(apkPath);

                        // 如果上报安装版本记录不一致，则检查回复状态
                        if (sendEventBody("installed", gameInfo.package_name, localVersionCode))
                        {
                            // 回复完毕后，才进行中心数据的更新
                            if (UserCache.getCurrentAccount() != null)
                            {
                                // Without a signed-in account the report may still be sent, but
                                // the version is not recorded, so it is sent again on the next
                                // run.
                                sucess = true;
                                gameInfo.mReportedInstallVersionCode = localVersionCode;
                            }
                        }
                    }
                }
            }

            if (sucess)
            {
                // Writes back the whole parsed list, so the recorded versions stay until the next
                // list job carries them over.
                BaseDB.insertJsonContent(12, ComiParser.toJson(serverList));
            }
        }
    }

    /**
     * Returns whether the report succeeded; runs the report task synchronously on the calling
     * thread.
     */
    private boolean sendEventBody(final String actionType, final String packageName, int versionCode)
    {
        EventReportBody.GameCenterAction actionBody = new EventReportBody.GameCenterAction();
        actionBody.action = actionType;
        actionBody.package_name = packageName;
        actionBody.version_code = versionCode;
        // Timestamp in seconds, also part of the signature input.
        actionBody.ct = System.currentTimeMillis() / 1000;

        // Signed-out users sign with an empty user ID and an empty token.
        String userID = "";
        ComiAccountInfo accountInfo = UserCache.getCurrentAccount();
        if (accountInfo == null)
        {
            actionBody.cctoken = "";
        }
        else
        {
            userID = accountInfo.mUserID;
            actionBody.cctoken = accountInfo.mCCToken;
        }
        actionBody.event_sign = ComiNativeUtils.signGameCenterReport(userID, actionBody.cctoken, packageName, actionType, AppInfo.getDeviceID(), actionBody.ct);

        EventReportTask statTask = new EventReportTask("game_package", actionBody);
        // Sync mode with syncExecute makes this call block, so isReportSucess is read after the
        // report has finished.
        statTask.setSyncEventMode();
        ComiTaskExecutor.defaultExecutor().syncExecute(statTask);

        return statTask.isReportSucess();
    }

    @Override
    protected void doEventMainThread(ComiTaskEvent event)
    {
        if (mListener == null)
        {
            return;
        }

        // doGetList posts EVENT_BASE_FINISH with one of the two codes above, or EVENT_BASE__ERROR.
        if (event.mEventType == EVENT_BASE_FINISH)
        {
            if (event.mEventCode == EVENT_CODE_DB_SUCESS && mDbResult != null)
            {
                // The show flag passed on is true only when the value is 1.
                mListener.onGameListSucess(mDbResult.show_migu_game == 1, mDbResult.games_list);
            }
            else if (event.mEventCode == EVENT_CODE_NET_SUCESS && mNetResult != null)
            {
                mListener.onGameListSucess(mNetResult.show_migu_game == 1, mNetResult.games_list);
            }
        }
        else
        {
            // Any event type other than EVENT_BASE_FINISH, such as the EVENT_BASE__ERROR from
            // doGetList, is reported as an error.
            mListener.onGameListError();
        }
    }

    /**
     * Public and static so callers can refresh local state on a list they already hold; items are
     * changed in place.
     */
    public static void fillLocalDatas(List<GameInfoItem> gameInfoItems)
    {
        if(gameInfoItems == null)
        {
            return;
        }

        for(GameInfoItem gameItem : gameInfoItems)
        {
            // 0 when the package is not installed, the same check doReportInstall uses.
            gameItem.mLocalInstalledVersionCode = DeviceInfo.getVersionCode(gameItem.package_name);

            String apkPath = GameCenterTask.getApkLocalPath(gameItem.package_name, gameItem.version_code);
            // A downloaded file counts as ready only when its size matches the listed size;
            // otherwise mLocalApkPath is cleared.
            if(FileTool.getFileSize(apkPath) == gameItem.size)
            {
                gameItem.mLocalApkPath = apkPath;
            }
            else
            {
                gameItem.mLocalApkPath = null;
            }
        }
    }

    public static String getApkLocalPath(String packageName, int versionCode)
    {
        // Stays null for an empty package name or version code 0.
        String apkPath = null;
        if(!TextTool.isEmpty(packageName) && versionCode != 0)
        {
            File download_dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // Falls back to FileTool.getExternalDir when the public Downloads directory is null or
            // absent.
            String basedir = download_dir == null || !download_dir.exists() ? FileTool.getExternalDir() : download_dir.getAbsolutePath();
            // The file name is the package name with the version appended, e.g. package a.b and
            // version 3 give a.b3.apk.
            apkPath = FileTool.mergePath(basedir, packageName + versionCode + ".apk");
        }

        return apkPath;
    }

    /**
     * Server fields followed by local fields; mLocalApkPath and mLocalInstalledVersionCode are set
     * by fillLocalDatas, mReportedInstallVersionCode by doReportInstall and the merge in
     * doGetList.
     */
    public static class GameInfoItem implements IUnProguardComi
    {
        public String catalog_name;
        public String download_count;
        public String package_name;
        public int version_code;
        public long size;
        public String package_url;
        public String title;
        public String desc;
        public String poster;
        public String award;
        public String mCategoryKey;

        public String mLocalApkPath;
        public int mLocalInstalledVersionCode = 0;
        /**
         * Last installed version reported successfully while signed in; kept on the cached list so
         * it carries across runs.
         */
        public int mReportedInstallVersionCode = 0;
    }

    public static class GameCategory implements IUnProguardComi
    {
        public String mCategoryKey;
        public String mCategoryName;
        public int mCategoryCount;

        public GameCategory(String categoryKey, String categoryName)
        {
            this.mCategoryKey = categoryKey;
            this.mCategoryName = categoryName;
        }

        /**
         * Equality is by mCategoryKey only; with an empty key, equals always returns false.
         */
        @Override
        public boolean equals(Object o)
        {
            if (o instanceof GameCategory && !TextTool.isEmpty(mCategoryKey))
            {
                return this.mCategoryKey.equals(((GameCategory) o).mCategoryKey);
            }

            return false;
        }

        @Override
        public int hashCode()
        {
            // Hashes the key to match equals; an empty key falls back to identity hashing.
            if (!TextTool.isEmpty(mCategoryKey))
            {
                return mCategoryKey.hashCode();
            }

            return super.hashCode();
        }
    }

    /**
     * The sign does not include update_time, unlike the event list body.
     */
    public static class GameCenterBody extends ProtocolBody
    {
        public long update_time;

        @Override
        public byte[] getBody()
        {
            sign = TextTool.MD5ForProtocol(getBaseSign() + ";fentera");
            return ComiParser.toProtocolRequestBody(this);
        }
    }

    /**
     * Also the exact shape stored as JSON in slot 12 and parsed back by all three jobs.
     */
    public static class GameCenterResult extends ProtocolResult
    {
        public int ret;
        public String msg;
        public long update_time;
        public List<GameInfoItem> games_list;
        public int show_migu_game = 0; // 是否展示咪咕游戏
    }
}
