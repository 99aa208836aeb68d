/*
 * Keeps the process-wide set of episode downloads, keyed by comic and episode id, and offers
 * queries plus commit, pause, resume and delete operations over it. Entries are read once from the
 * database by DownInfoLoadTask on a background executor and added to the map from its main-thread
 * handler; commit calls are dropped until that load has finished. A DownloadScheduler created in
 * checkInit is notified of new or changed entries and asked to stop entries that are paused or
 * deleted. Registered listeners hear about loading, additions, removals, status and speed changes,
 * while removal of database rows and folders runs later in EntityDeleteTask.
 */
package com.fentera.comi.offline;

import android.content.Context;

import com.fentera.comi.BaseConfig;
import com.fentera.comi.data.BaseDB;
import com.fentera.comi.data.db.ComicDownloadData;
import com.fentera.comi.data.model.ComicEpisode;
import com.fentera.comi.event.EventCenter;
import com.fentera.comi.event.OfflineEvent;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskEvent;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.FileTool;
import com.fentera.comi.toolbox.SDCardTool;
import com.fentera.comi.toolbox.TextTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/** Offline下载管理. */
public class OfflineDownloader {
    private static final String TAG = "OfflineDownloader";

    /**
     * Created eagerly when the class loads; there is one instance for the process.
     */
    private static OfflineDownloader sInstance = new OfflineDownloader();

    public static OfflineDownloader instance() {
        return sInstance;
    }

    // 这里不能持有Activity的上下文, 会造成内存泄露
    static Context APP_CONTEXT;
    public static void init(Context contex) {
        APP_CONTEXT = contex;
    }


	/*----------------------------------------------------------------------------------------
	 ADD//SUPPORT//REMOVE LISTENERS
	 ----------------------------------------------------------------------------------------*/
	public static class SimpleOfflineDownloaderListener {
		/** 下载信息记载完成. */
		public void onLoaded() {}

		/** 新增一个下载对象. */
		public void onNewDownEntity(EpDownloadEntity entity) {}

		/** 集数下载状态变更. */
		public void onEpDownStatusChange(EpDownloadEntity entity) {}

		/** 删除了一个下载对象. */
		public void onDownEntityDeleted(EpDownloadEntity entity) {}

        /** 集数下载速度变化. */
		public void onSpeedChange() {}
	}

	/**
	 * Listeners are called in registration order; adding one that is already present does nothing.
	 */
	private ArrayList<SimpleOfflineDownloaderListener> mListeners = new ArrayList<>();

	public void addListener(SimpleOfflineDownloaderListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removeListener(SimpleOfflineDownloaderListener listener) {
		mListeners.remove(listener);
	}

	/*----------------------------------------------------------------------------------------
	 LOGIC
	 ----------------------------------------------------------------------------------------*/
    /**存放所有下载任务. */
	ConcurrentHashMap<ComicEpisode.Key, EpDownloadEntity> mAllDownload = new ConcurrentHashMap<>();

    /** 调度下载. */
    private DownloadScheduler mScheduler;

    /**
     * Waiting entries count as running, so this is true as soon as anything is queued.
     */
    public boolean haveRunningDownload() {
        for (EpDownloadEntity epDownloadEntity : mAllDownload.values()) {
            if (epDownloadEntity.mStatus == EpDownloadEntity.STATUS_RUNNING
                    || epDownloadEntity.mStatus == EpDownloadEntity.STATUS_WAITING) {
                return true;
            }
        }

        return false;
    }

    public EpDownloadEntity getEpDownload(long comicId, long epId) {
        return mAllDownload.get(new ComicEpisode.Key(comicId, epId));
    }

    /** 获取指定manhwa下所有集数下载. */
    public Collection<EpDownloadEntity> getEpDownloadList(long comicId) {
        // The result is a new list, so callers can change it without touching the map.
        ArrayList<EpDownloadEntity> downList = new ArrayList<>();
        for (EpDownloadEntity epDownloadEntity : mAllDownload.values()) {
            if (epDownloadEntity.mComicoId == comicId) {
                downList.add(epDownloadEntity);
            }
        }
        return downList;
    }

    public long getTotalDownloadEndBytes() {
        // Entries reporting zero or a negative byte count are left out of the sum.
        long totalBytes = 0;
        for (EpDownloadEntity epDownloadEntity : mAllDownload.values()) {
            long entityDownloadBytes = epDownloadEntity.getDownloadEndBytes();
            if (entityDownloadBytes > 0) {
                totalBytes += entityDownloadBytes;
            }
        }
        return totalBytes;
    }

    public Collection<EpDownloadEntity> getAllDownloadList() {
        // Returns the map's live values view, so it reflects later additions and removals and is
        // empty before loading finishes.
        return mAllDownload.values();
    }

    /**
     * Blocks the caller until the database load signals completion or the timeout passes; the
     * status is checked again inside the lock so a load that finished in between causes no wait.
     */
    public Collection<EpDownloadEntity> syncGetAllDownloadList() {
        if (mLoadStatus != LOAD_STATUS_FINISH) {
            synchronized (TAG_WAIT_OBJ) {
                if (mLoadStatus != LOAD_STATUS_FINISH) {
                    checkInit();
                    try {
                        // Returns after 90000 ms even if loading has not finished, in which case
                        // the map may still be empty or partial.
                        TAG_WAIT_OBJ.wait(90000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return mAllDownload.values();
    }

    /**尝试替换url为本地文件path. */
    public String tryReplaceOneResourceUrl(long comicId, long epId, String srcUrl) {
        // Null or empty input is returned unchanged.
        if (TextTool.isEmpty(srcUrl)) {
            return srcUrl;
        }

        EpDownloadEntity downloadEntity = mAllDownload.get(new ComicEpisode.Key(comicId, epId));
        // Only a finished episode is mapped to its local file; in any other status, including a
        // paused partial download, the remote URL is kept.
        if (downloadEntity != null && downloadEntity.mStatus == EpDownloadEntity.STATUS_FINISHED) {
            return FileTool.convertPathToUri(EpDownloadEntityPrivate.getLocalFilePath(comicId, epId, srcUrl));
        }

        return srcUrl;
    }

    /** 获取正在下载的集数个数. */
    public int getDownloadingCount() {
        int nCount = 0;
        for (EpDownloadEntity epDownloadEntity : mAllDownload.values()) {
            if (epDownloadEntity.mStatus == EpDownloadEntity.STATUS_WAITING
                    || epDownloadEntity.mStatus == EpDownloadEntity.STATUS_RUNNING) {
                nCount++;
            }
        }
        return nCount;
    }

    /** 是否已做过2g网络提示. */
    private boolean mHaveNotify2g = false;
    public void markHaveNotify2g() {
        mHaveNotify2g = true;
    }

    public boolean getHaveNotify2g() {
        return mHaveNotify2g;
    }

    /**
     * Load state moves from NOT to ING in checkInit and from ING to FINISH in DownInfoLoadTask's
     * main-thread handler; onExitApp sets it back to NOT.
     */
    private static final int LOAD_STATUS_NOT = 0;
    private static final int LOAD_STATUS_ING = 1;
    private static final int LOAD_STATUS_FINISH = 2;
    private int mLoadStatus = LOAD_STATUS_NOT;
    public boolean isLoaded() {
        return mLoadStatus == LOAD_STATUS_FINISH;
    }

    public void loadAll() {
        checkInit();
    }

    /**
     * Stops the scheduler's download, forgets every entry and resets the load state, so the next
     * loadAll reads the database again; the scheduler object itself is kept and reused.
     */
    public void onExitApp() {
        if (mScheduler != null) {
            mScheduler.stopEpDownload();
        }
        mLoadStatus = LOAD_STATUS_NOT;
        mAllDownload.clear();
    }

    /** 添加一集下载. */
    public void commitEpDownload(long comicId, long epId) {
        // Calls made before the database load finishes are dropped, not queued.
        if (!isLoaded()) {
            return;
        }

        EpDownloadEntity epDownloadEntity = getEntity(comicId, epId);
        if (epDownloadEntity != null) {
            // An existing entry is restarted only if it is paused or failed; waiting, running or
            // finished entries stay as they are, but the scheduler is notified in every case.
            if (epDownloadEntity.mStatus != EpDownloadEntity.STATUS_PAUSED
                    && epDownloadEntity.mStatus != EpDownloadEntity.STATUS_FILE_ERROR
                    && epDownloadEntity.mStatus != EpDownloadEntity.STATUS_ERROR) {
                // do nothing
            } else {
                epDownloadEntity.setStatus(EpDownloadEntity.STATUS_WAITING);
            }
            mScheduler.notifyNewEpDownloadEntity();
            return;
        }

        epDownloadEntity = new EpDownloadEntity(comicId, epId);
        addEntity(epDownloadEntity);
        mScheduler.notifyNewEpDownloadEntity();
    }

    /**
     * Same rules as the single-episode version, but the scheduler is notified once after the whole
     * list, even when every id was skipped or the list is empty.
     */
    public void commitEpDownload(long comicId, List<Long> epIds) {
        if (!isLoaded() || epIds == null) {
            return;
        }

        for (long epId : epIds) {
            EpDownloadEntity epDownloadEntity = getEntity(comicId, epId);
            if (epDownloadEntity != null) {
                if (epDownloadEntity.mStatus != EpDownloadEntity.STATUS_PAUSED
                        && epDownloadEntity.mStatus != EpDownloadEntity.STATUS_FILE_ERROR
                        && epDownloadEntity.mStatus != EpDownloadEntity.STATUS_ERROR) {
                    continue;
                }

                epDownloadEntity.setStatus(EpDownloadEntity.STATUS_WAITING);
                continue;
            }

            addEntity(new EpDownloadEntity(comicId, epId));
        }

        mScheduler.notifyNewEpDownloadEntity();
    }

    //暂停下载
    public void pauseAll() {
        // Only running or waiting entries change; each is marked paused before the scheduler is
        // told to stop it.
        for (EpDownloadEntity epDownloadEntity : mAllDownload.values()) {
            if (epDownloadEntity.mStatus == EpDownloadEntity.STATUS_RUNNING
                    || epDownloadEntity.mStatus == EpDownloadEntity.STATUS_WAITING) {
                epDownloadEntity.setStatus(EpDownloadEntity.STATUS_PAUSED);
                if (null != mScheduler) {
                    mScheduler.stopEpDownload(epDownloadEntity);
                }
            }
        }
    }

    //恢复下载
    public void startAll() {
        // Sets mStatus directly rather than through setStatus as pauseAll does; the scheduler is
        // notified once after all entries are updated.
        for (EpDownloadEntity epDownloadEntity : mAllDownload.values()) {
            if (epDownloadEntity.mStatus == EpDownloadEntity.STATUS_PAUSED) {
                epDownloadEntity.mStatus = EpDownloadEntity.STATUS_WAITING;
            }
        }

        mScheduler.notifyDownloadChange();
    }

    /** 暂停一集下载. */
    public void pauseEpDownload(long comicId, long epId) {
        EpDownloadEntity epDownloadEntity = getEntity(comicId, epId);
        if (null != epDownloadEntity) {
            epDownloadEntity.setStatus(EpDownloadEntity.STATUS_PAUSED);
            mScheduler.stopEpDownload(epDownloadEntity);
        }
    }

    /** 设置下载的内容被修改. */
    public void setEpDownloadFileBad(long comicId, long epId) {
        // Only the status changes; files and the scheduler are left alone, and commitEpDownload
        // treats this status like a failure and restarts the entry.
        EpDownloadEntity epDownloadEntity = getEntity(comicId, epId);
        if (null != epDownloadEntity) {
            epDownloadEntity.setStatus(EpDownloadEntity.STATUS_FILE_ERROR);
        }
    }

    /** 删除多集下载. */
    public void deleteEpDownload(long comicId, List<Long> epIds) {
        // Each found entry is removed from the map (notifying listeners), flagged as deleting so
        // EpDownloaderManager stops scheduling it, and stopped; rows and files are removed
        // afterwards in one background task, and ids without an entry are skipped.
        ArrayList<EpDownloadEntity> deleteEntities = new ArrayList<>();
        for (long epId : epIds) {
            EpDownloadEntity toRemoveEntity = removeEntity(new ComicEpisode.Key(comicId, epId));
            if (toRemoveEntity != null) {
                toRemoveEntity.mPrivateData.mIsDeleteing = true;
                deleteEntities.add(toRemoveEntity);
                mScheduler.stopEpDownload(toRemoveEntity);
            }
        }
        if (deleteEntities.size() > 0) {
            EntityDeleteTask task = new EntityDeleteTask(deleteEntities);
            ComiTaskExecutor.defaultExecutor().execute(task);
        }
    }

    /** 删除某部漫画下的所有下载. */
    public void deleteComicDown(long comicId) {
        ArrayList<EpDownloadEntity> deleteEntities = new ArrayList<>();
        // Removing from a ConcurrentHashMap while iterating its values view does not throw,
        // because its iterators are weakly consistent.
        for (EpDownloadEntity epDownloadEntity : mAllDownload.values()) {
            if (epDownloadEntity.mComicoId == comicId) {
                EpDownloadEntity toRemoveEntity = removeEntity(new ComicEpisode.Key(comicId, epDownloadEntity.mEpId));
                if (toRemoveEntity != null) {
                    toRemoveEntity.mPrivateData.mIsDeleteing = true;
                    deleteEntities.add(toRemoveEntity);
                    mScheduler.stopEpDownload(toRemoveEntity);
                }
            }
        }
        if (deleteEntities.size() > 0) {
            EntityDeleteTask task = new EntityDeleteTask(deleteEntities);
            ComiTaskExecutor.defaultExecutor().execute(task);
        }
    }

    /** 通知某集下载状态改变. */
    void notifyStatusChange(final EpDownloadEntity entity) {
        // Listeners are reached through the scheduler's main-thread runner; before a scheduler
        // exists, no one is told.
        if (mScheduler != null) {
            mScheduler.notifyMainThreadRunner(new Runnable() {
                @Override
                public void run() {
                    for (SimpleOfflineDownloaderListener listener : mListeners) {
                        listener.onEpDownStatusChange(entity);
                    }
                }
            });
        }
    }

    /** 通知速度变化. */
    void notifySpeedChange(EpDownloadEntity entity) {
        // Unlike status changes, listeners are called directly on the calling thread, and the
        // entity is not passed on.
        for (SimpleOfflineDownloaderListener listener : mListeners) {
            listener.onSpeedChange();
        }
    }

    /**
     * Used only as the monitor shared by syncGetAllDownloadList's wait and the load task's
     * notifyAll.
     */
    private final String TAG_WAIT_OBJ = "waitobj";
    /**
     * Creates the scheduler once and starts the database load only from the not-loaded state, so
     * calls during or after loading add nothing.
     */
    private void checkInit() {
        if (mScheduler == null) {
            mScheduler = new DownloadScheduler(this);
        }

        if (mLoadStatus == LOAD_STATUS_NOT) {
            mLoadStatus = LOAD_STATUS_ING;
            DownInfoLoadTask task = new DownInfoLoadTask();
            task.setPriority(1);
            ComiTaskExecutor.defaultExecutor().execute(task);
        }
    }

    /** 加载数据库中的下载信息. */
    private class DownInfoLoadTask extends ComiTaskBase {
        /**
         * Filled on the background thread and read in the main-thread handler; stays null when the
         * database returns no rows.
         */
        private List<EpDownloadEntity> mDbDownList;

        @Override
        protected void doRun() {
            String offlineDownloadDir = BaseConfig.getOfflineDownloadPath();
            // When the download directory lies on the secondary storage, leftover download folders
            // on the primary storage and at the secondary card's root are moved into it and
            // deleted before the database is read.
            if (FileTool.isChildPath(SDCardTool.getSlaverSDCard(), offlineDownloadDir)) {

                if (FileTool.isDirectoryExist(BaseConfig.mergeOfflineDownloadPath(SDCardTool.getPrimarySDCard()))) {
                    FileTool.moveDirectory(BaseConfig.mergeOfflineDownloadPath(SDCardTool.getPrimarySDCard()),
                            offlineDownloadDir);
                    FileTool.recursiveDelteDir(new File(BaseConfig.mergeOfflineDownloadPath(SDCardTool.getPrimarySDCard())));
                }

                // Removes the app-specific part of the secondary card path to reach the card root.
                String sdkRootPathViaInetnal = SDCardTool.getSlaverSDCard().replace("Android/data/"+ AppInfo.getPackageName(), "");
                if (FileTool.isDirectoryExist(BaseConfig.mergeOfflineDownloadPath(sdkRootPathViaInetnal))) {
                    FileTool.moveDirectory(BaseConfig.mergeOfflineDownloadPath(sdkRootPathViaInetnal),
                            offlineDownloadDir);
                    FileTool.recursiveDelteDir(new File(BaseConfig.mergeOfflineDownloadPath(sdkRootPathViaInetnal)));
                }
            }

            List<ComicDownloadData> listComicDownloadDatas = BaseDB.loadAllComiDownloadInfo();
            if (listComicDownloadDatas == null || listComicDownloadDatas.size() == 0) {
                postEvent(EVENT_BASE_FINISH);
            } else {
                mDbDownList = new ArrayList<>();
                for (ComicDownloadData data : listComicDownloadDatas) {
                    EpDownloadEntity entity = new EpDownloadEntity(data.getComic_id(), data.getEp_id());
                    EpDownloadEntityPrivate.ResouceListJsonData jsonData
                            = ComiParser.fromJson(data.getFrameinfo(), EpDownloadEntityPrivate.ResouceListJsonData.class);
                    // Rows whose frame info fails to parse, has an empty resource list or builds
                    // no frames are not loaded.
                    if (jsonData != null && jsonData.resouce_list != null && jsonData.resouce_list.size()!=0) {
                        // The frame info is re-serialized from the parsed object before the entity
                        // is built from the row.
                        data.setFrameinfo(ComiParser.toJson(jsonData));
                        if (!data.getFrameinfo().isEmpty() && entity.initFromDbData(data)
                                && null != entity.mPrivateData.mResourceInfoArray
                                && entity.mPrivateData.mResourceInfoArray.length > 0) {
                            ComiLog.logDebug(TAG, "dbjson is :" + data.getFrameinfo());
                            mDbDownList.add(entity);
                            continue;
                        }
                        ComiLog.logError(TAG, "DownInfoLoadTask invalid db item , json is null:");
                    }
                }
                postEvent(EVENT_BASE_FINISH);
            }
        }

        @Override
        protected void doEventMainThread(ComiTaskEvent o) {
            // Loading counts as finished even when nothing was stored; in that case waiters are
            // woken and the method returns without calling onLoaded or posting the OfflineEvent.
            mLoadStatus = LOAD_STATUS_FINISH;
            if (mDbDownList == null) {
                synchronized (TAG_WAIT_OBJ) {
                    TAG_WAIT_OBJ.notifyAll();
                }
                return;
            }

            // Going through addEntity means every listener gets onNewDownEntity for each stored
            // entry before onLoaded.
            for (EpDownloadEntity entity : mDbDownList) {
                addEntity(entity);
            }
            mDbDownList = null;

            synchronized (TAG_WAIT_OBJ) {
                TAG_WAIT_OBJ.notifyAll();
            }

            for (SimpleOfflineDownloaderListener listener : mListeners) {
                listener.onLoaded();
            }

            EventCenter.post(new OfflineEvent());
        }
    }

    /*----------------------------------------------------------------------------------------
    PRIVATE
    ----------------------------------------------------------------------------------------*/
    private EpDownloadEntity getEntity(long comicId, long epId) {
        return mAllDownload.get(new ComicEpisode.Key(comicId, epId));
    }

    /**
     * Replaces any entry with the same key and tells every listener on the caller's thread.
     */
    private void addEntity(EpDownloadEntity entity) {
        mAllDownload.put(entity.mKey, entity);

        for (SimpleOfflineDownloaderListener listener : mListeners) {
            listener.onNewDownEntity(entity);
        }
    }

    /**
     * Listeners hear only about entries that were actually present.
     */
    private EpDownloadEntity removeEntity(ComicEpisode.Key key) {
        EpDownloadEntity epDownloadEntity = mAllDownload.remove(key);

        if (epDownloadEntity != null) {
            for (SimpleOfflineDownloaderListener listener : mListeners) {
                listener.onDownEntityDeleted(epDownloadEntity);
            }
        }

        return epDownloadEntity;
    }

    /** 删除下载内容. */
    private class EntityDeleteTask extends ComiTaskBase {
        private List<EpDownloadEntity> mEntityList;
        public EntityDeleteTask(List<EpDownloadEntity> entityList) {
            mEntityList = entityList;
        }

        @Override
        protected void doRun() {
            // All database rows are removed before any episode folder is deleted.
            for (EpDownloadEntity entity : mEntityList) {
                BaseDB.deleteComidDownloadInfo(entity.toDbData());
            }

            for (EpDownloadEntity entity : mEntityList) {
                FileTool.deleteFile(EpDownloadEntityPrivate.getEpFolder(entity.mComicoId, entity.mEpId));
            }
        }
    }
}
