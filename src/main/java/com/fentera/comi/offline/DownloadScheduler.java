/*
 * Schedules offline chapter downloads one at a time on the main looper. Callers and background
 * callbacks post MSG_DOWNLOAD_CHANGE, and handling it picks the next waiting chapter that has
 * loaded resource info and hands it to the single EpDownloaderManager. New entries first go
 * through a DownInfoTask on the shared executor, whose finish callback posts another change so the
 * entry can become eligible. While a chapter runs, a message repeated every second samples its
 * downloaded byte count to get a speed, which it reports through OfflineDownloader.
 * mCurrentComicId keeps the scheduler on one comic until that comic has no eligible chapter or the
 * scheduler is stopped.
 */
package com.fentera.comi.offline;

import android.os.Message;

import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.StaticHandler;

/**
 * 下载调度
 * */
public class DownloadScheduler implements DownInfoTask.DownInfoTaskListener, EpDownloaderManager.EpDownloaderManagerListener {
    private static final String TAG = "DownloadScheduler";

    /**
     * 下载状态变更 (下载加载完成、章节下载结束等)
     * */
    private final static int MSG_DOWNLOAD_CHANGE = 100;
    /**
     * 测速轮训
     * */
    private final static int MSG_SPEED_CACULATE = 101;
    // 下载管理类
    private OfflineDownloader mOfflineDownloader;
    // 当前章节下载
    private final EpDownloaderManager mEpDownManager = new EpDownloaderManager();
    // 测速开关
    private boolean mRunSpeedCaculate = false;
    /**
     * Comic whose chapters are preferred when the next download is chosen; 0 means no preference,
     * and only stopEpDownload() sets it back to 0.
     */
    private long mCurrentComicId = 0;

    /**
     * 消息监听
     * */
    private final StaticHandler.StaticHandlerListener mHandlerLis = new StaticHandler.StaticHandlerListener() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DOWNLOAD_CHANGE: {
                    processDownloadChange();
                    break;
                }
                case MSG_SPEED_CACULATE: {
                    // Each tick reschedules itself one second later, so polling goes on until
                    // mRunSpeedCaculate is cleared or the manager has no entity.
                    if (mRunSpeedCaculate) {
                        if (mEpDownManager.mEntity != null) {
                            // A zero baseline means there is no earlier sample, so it is set to
                            // the current count and this tick reports a speed of 0.
                            if (mEpDownManager.mEntity.mPrivateData.mLastDownEndBytes == 0) {
                                mEpDownManager.mEntity.mPrivateData.mLastDownEndBytes = mEpDownManager.mEntity.mDownloadEndBytes;
                            }

                            // Bytes gained since the previous tick one second earlier, so it reads
                            // as bytes per second: 5,000,000 then 5,300,000 gives 300,000. A drop
                            // in the counter is clamped to 0 rather than reported as a negative
                            // value.
                            long speed = mEpDownManager.mEntity.mDownloadEndBytes - mEpDownManager.mEntity.mPrivateData.mLastDownEndBytes;
                            if (speed < 0) {
                                speed = 0;
                            }
                            mEpDownManager.mEntity.mPrivateData.mLastDownEndBytes = mEpDownManager.mEntity.mDownloadEndBytes;
                            mEpDownManager.mEntity.mSpeed = (int)speed;
                            mOfflineDownloader.notifySpeedChange(mEpDownManager.mEntity);
                        } else {
                            // With no chapter in the manager, the loop ends here without
                            // rescheduling.
                            stopSpeedCaculate();
                            break;
                        }

                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SPEED_CACULATE), 1000);
                    }
                    break;
                }
            }
        }
    };
    /**
     * Bound to the main looper, so handled messages and posted runnables run on the main thread.
     */
    private final StaticHandler mHandler = new StaticHandler(OfflineDownloader.APP_CONTEXT.getMainLooper(), mHandlerLis);

    public DownloadScheduler(OfflineDownloader offlineDownloader) {
        mOfflineDownloader = offlineDownloader;
        // The manager calls onEpDownFinish on this scheduler when a chapter ends.
        mEpDownManager.mListener = this;
    }

    /**
     * 停止下载
     * */
    public void stopEpDownload() {
        if (mEpDownManager.mEntity != null) {
            mEpDownManager.stopEpDown();
        }
        // Clearing the comic id drops the preference, so the next pick may come from any comic.
        mCurrentComicId = 0;
        stopSpeedCaculate();
    }

    /**
     * 暂停下载
     * */
    public void stopEpDownload(EpDownloadEntity en) {
        // Only the chapter currently in the manager is stopped, and posting a change then lets the
        // scheduler pick again.
        if (mEpDownManager.mEntity != null && mEpDownManager.mEntity.equals(en)) {
            mEpDownManager.stopEpDown();
            notifyDownloadChange();
        }
    }

    /**
     * 新增下载任务
     * */
    public void notifyNewEpDownloadEntity() {
        for (EpDownloadEntity en : mOfflineDownloader.mAllDownload.values()) {
            // Entries that were never handled, or that are waiting after a failed frame-info load,
            // are set to waiting and get their resource info fetched by a DownInfoTask. The status
            // is set first, so a later call skips any entry whose load has not failed.
            if (en.mStatus == EpDownloadEntity.STATUS_UNKNOW ||
                    (en.mStatus == EpDownloadEntity.STATUS_WAITING && en.mPrivateData.mLoadFrameInfoError)) {
                en.setStatus(EpDownloadEntity.STATUS_WAITING);

                DownInfoTask downinfoTask = new DownInfoTask(en, this);
                ComiTaskExecutor.defaultExecutor().execute(downinfoTask);
            }
        }

        // Posted even when nothing was queued, so waiting chapters whose info is already loaded
        // can start.
        notifyDownloadChange();
    }

    /**
     * 通知下载状态变更
     * */
    public void notifyDownloadChange() {
        // Defers processDownloadChange to the handler's looper instead of running it inside the
        // caller.
        mHandler.obtainMessage(MSG_DOWNLOAD_CHANGE).sendToTarget();
    }

    /**
     * 通知主线程运行
     * */
    public void notifyMainThreadRunner(Runnable runner) {
        if (runner == null) {
            return;
        }
        mHandler.post(runner);
    }

    /**
     * 开始下载下个章节
     * */
    private void processDownloadChange() {
        EpDownloadEntity nextEp = null;
        int downloadingCount = 0;
        // The first pass keeps waiting chapters that already have resource info, limited to
        // mCurrentComicId when it is set, and takes the lowest mEpId. With no preference, the
        // first match fixes mCurrentComicId, so later entries of other comics are skipped. For
        // example, if current comic 7 has waiting chapters 12 and 9, chapter 9 is picked.
        for (EpDownloadEntity en : mOfflineDownloader.mAllDownload.values()) {
            if ((en.mComicoId == mCurrentComicId || mCurrentComicId == 0) && en.mStatus == EpDownloadEntity.STATUS_WAITING &&
                    en.mPrivateData.mResourceInfoArray != null && en.mPrivateData.mResourceInfoArray.length > 0) {
                if (null == nextEp) {
                    mCurrentComicId = en.mComicoId;
                    nextEp = en;
                } else if (en.mEpId < nextEp.mEpId) {
                    mCurrentComicId = en.mComicoId;
                    nextEp = en;
                }
            }

            // Running entries are counted so that nothing new starts while one is still marked
            // running.
            if (en.mStatus == EpDownloadEntity.STATUS_RUNNING) {
                downloadingCount++;
            }
        }

        // Used when the preferred comic has nothing eligible: it picks the lowest mEpId among
        // waiting chapters of all comics and moves mCurrentComicId to that chapter's comic.
        if (nextEp == null) {
            for (EpDownloadEntity en : mOfflineDownloader.mAllDownload.values()) {
                if (en.mStatus == EpDownloadEntity.STATUS_WAITING &&
                        en.mPrivateData.mResourceInfoArray != null && en.mPrivateData.mResourceInfoArray.length > 0) {
                    if (null == nextEp) {
                        mCurrentComicId = en.mComicoId;
                        nextEp = en;
                    } else if (en.mEpId < nextEp.mEpId) {
                        mCurrentComicId = en.mComicoId;
                        nextEp = en;
                    }
                }
            }
        }

        // A chapter starts only when no entry is running and the manager is idle. Otherwise the
        // pick is dropped, but mCurrentComicId keeps whatever the passes set. The byte baseline is
        // set to the current count, so the first speed sample measures only new bytes.
        if (nextEp != null && downloadingCount == 0 && mEpDownManager.mEntity == null) {
             nextEp.setStatus(EpDownloadEntity.STATUS_RUNNING);
             mEpDownManager.mEntity = nextEp;
             mEpDownManager.mEntity.mPrivateData.mLastDownEndBytes = mEpDownManager.mEntity.mDownloadEndBytes;
             mEpDownManager.mEntity.mSpeed = 0;
             mEpDownManager.start();
             startSpeedCaculate();
        } else if (mEpDownManager.mEntity == null) {
            ComiLog.logDebug(TAG, "processDownloadChange no ep have to down");
            stopSpeedCaculate();
        }
    }

    // 开始测速
    private void startSpeedCaculate() {
        ComiLog.logDebug(TAG, "startSpeedCaculate");
        mRunSpeedCaculate = true;
        // Removing pending ticks first keeps a single polling loop when start is called again.
        mHandler.removeMessages(MSG_SPEED_CACULATE);
        mHandler.obtainMessage(MSG_SPEED_CACULATE).sendToTarget();
    }

    // 停止测速
    public void stopSpeedCaculate() {
        ComiLog.logDebug(TAG, "stopAutoChange");
        mRunSpeedCaculate = false;
        mHandler.removeMessages(MSG_SPEED_CACULATE);
    }

    /**
     * A chapter's resource info is ready, so that chapter may now be eligible to start.
     */
    @Override
    public void onDownInfoFinish() {
        notifyDownloadChange();
    }

    @Override
    public void onEpDownFinish() {
        // Posts a change so the next chapter can be chosen.
        notifyDownloadChange();
    }
}
