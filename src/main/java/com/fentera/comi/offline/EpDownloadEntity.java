/*
 * Holds the state of one chapter download: its identity, status, byte counters, speed and the
 * per-resource data kept in EpDownloadEntityPrivate. Status changes go through setStatus, which
 * resets per-resource fields as the new status needs, tells OfflineDownloader and queues an
 * asynchronous save of toDbData. On reload, initFromDbData rebuilds the resource list from the
 * stored JSON, and the frame counters read that list.
 */
package com.fentera.comi.offline;

import com.fentera.comi.data.db.ComicDownloadData;
import com.fentera.comi.data.model.ComicEpisode;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ComiParser;

/**
 * 单话章节下载实体
 * */
public class EpDownloadEntity {
    private static final String TAG = "EpDownloadEntity";
    /**
     * Codes 0 to 4 are progress states and negative codes are failures; DownloadScheduler starts
     * only WAITING entries and counts RUNNING ones.
     */
    public static final int STATUS_UNKNOW = 0;                  // 未知状态，未处理
    public static final int STATUS_WAITING = 1;                 // 等待下载
    public static final int STATUS_PAUSED = 2;                  // 暂停中
    public static final int STATUS_RUNNING = 3;                 // 下载中
    public static final int STATUS_FINISHED = 4;                // 下载完毕

    public static final int STATUS_ERROR = -1;                  // 下载错误
    public static final int STATUS_FILE_ERROR = -2;             // 文件IO错误
    public static final int STATUS_ERROR_NEED_VIP = -3;         // 需要会员
    public static final int STATUS_ERROR_NEED_BUY = -4;         // 需要购买

    int mStatus;                                                // 下载状态 @see #STATUS_UNKNOW 系列
    public long mComicoId;                                      // 漫画id
    public long mEpId;                                          // 话id
    /**
     * Sum of the bytes credited through updateDownloadEndBytes; the speed sampler reads it once
     * per second.
     */
    long mDownloadEndBytes;                                     // 已经下载的大小
    long mTotalBytes;                                           // 总下载的大小
    int mSpeed;                                                 // 下载的速度(1S之间的下载size)
    long mFinishedTime = 0;                                     // 完成时间
    ComicEpisode.Key mKey;                                      // key
    /**
     * Row id, read back in initFromDbData and exposed as getOrderId; toDbData does not write it.
     */
    long mDbId;
    /**
     * Linked back to this entity in the constructor, so its helpers can update counters and status
     * here.
     */
    final EpDownloadEntityPrivate mPrivateData = new EpDownloadEntityPrivate();

    public long getDownloadEndBytes() {
        return mDownloadEndBytes;
    }

    public int getStatus() {
        return mStatus;
    }

    public int getSpeed() {
        return mSpeed;
    }

    public long getTotalBytes() {
        return mTotalBytes;
    }

    public long getFinishTime() {
        return mFinishedTime;
    }

    public long getOrderId() {
        return mDbId;
    }

    EpDownloadEntity(long comicid, long epid) {
        mComicoId = comicid;
        mEpId = epid;
        // New entities start as STATUS_UNKNOW, which notifyNewEpDownloadEntity treats as needing a
        // resource-info load.
        mStatus = STATUS_UNKNOW;
        mKey = new ComicEpisode.Key(comicid, epid);
        mPrivateData.mEntity = this;
    }

    @Override
    public boolean equals(Object o) {
        // Two entities are equal when both the comic id and the chapter id match, which
        // stopEpDownload(EpDownloadEntity) relies on; all other fields are ignored.
        if (o != null && o instanceof EpDownloadEntity) {
            return ((EpDownloadEntity) o).mComicoId == mComicoId && ((EpDownloadEntity) o).mEpId == mEpId;
        }
        return false;
    }

    /**
     * 转换为数据库数据
     * */
    ComicDownloadData toDbData() {
       ComicDownloadData data = new ComicDownloadData();
       data.setComic_id(mComicoId);
       data.setEp_id(mEpId);
       data.setStatus(mStatus);
       // The resource list is stored as JSON in the frame info column, and initFromDbData parses
       // it back; the downloaded byte counter is not written.
       data.setFrameinfo(ComiParser.toJson(mPrivateData.mResouceListJsonData));
       data.setTotalbytes(mTotalBytes);
       data.setFinish_time(mFinishedTime);
       return data;
    }

    /**
     * 更改下载状态
     * */
    void setStatus(int status) {
        ComiLog.logDebug(TAG, "setStatus: " + status);
        // Calling again with the same status only logs, with no notification and no save.
        if (mStatus != status) {
            mStatus = status;
            // Entering running or waiting clears the per-resource error counts, so a retried
            // chapter starts with no earlier failures counted.
            if ((mStatus == STATUS_RUNNING || mStatus == STATUS_WAITING) && mPrivateData.mResourceInfoArray != null) {
                for (EpDownloadEntityPrivate.ResourceDownInfo resourceDownInfo : mPrivateData.mResourceInfoArray) {
                    if (resourceDownInfo != null) {
                        resourceDownInfo.mErrorCount = 0;
                    }
                }
            }

            // A file error marks every resource empty, so all of them are fetched again.
            if (mStatus == STATUS_FILE_ERROR && mPrivateData.mResourceInfoArray != null) {
                for (EpDownloadEntityPrivate.ResourceDownInfo resourceDownInfo : mPrivateData.mResourceInfoArray) {
                    if (resourceDownInfo != null) {
                        resourceDownInfo.mStatus = EpDownloadEntityPrivate.ResourceDownInfo.STATUS_EMPTY;
                    }
                }
            }

            // Each real change is both reported and saved. The save runs on the shared executor
            // and reads the entity when it runs, not at this point.
            OfflineDownloader.instance().notifyStatusChange(this);
            EpDownloadEntityPrivate.EpEntitySaveTask saveTask = new EpDownloadEntityPrivate.EpEntitySaveTask(this);
            ComiTaskExecutor.defaultExecutor().execute(saveTask);
        }
    }

    /**
     * 从数据库中初始化
     * */
    boolean initFromDbData(ComicDownloadData data) {
        // Rejects a missing row, a row for another chapter, or a row without frame info.
        if (data == null || mComicoId != data.getComic_id() || mEpId != data.getEp_id() || data.getFrameinfo() == null) {
            return false;
        }

        EpDownloadEntityPrivate.ResouceListJsonData resouceListJsonData = ComiParser.fromJson(data.getFrameinfo(),
                EpDownloadEntityPrivate.ResouceListJsonData.class);
        if (resouceListJsonData != null && resouceListJsonData.resouce_list != null) {
            // Statuses that were active when saved are loaded as paused, and the scheduler does
            // not pick paused entries.
            if (data.getStatus() == STATUS_RUNNING || data.getStatus() == STATUS_WAITING) {
                mStatus = STATUS_PAUSED;
            } else {
                mStatus = data.getStatus();
            }
            mFinishedTime = data.getFinish_time();

            mPrivateData.mResouceListJsonData = resouceListJsonData;
            // Can switch the status to finished through setStatus when every resource is already
            // downloaded, which also notifies and saves.
            mPrivateData.setFrameInfoList(resouceListJsonData.resouce_list);
            mTotalBytes = data.getTotalbytes();
            mDbId = data.getId();
            return true;
        }

        // If the JSON cannot be parsed or has no list, the entity is left unchanged.
        return false;
    }

    /**
     * 查询该章节已经下载的帧数
     * */
    public int getDownloadedFrame() {
        int downloaded = 0;
        if (mPrivateData.mResourceInfoArray != null) {
            for (EpDownloadEntityPrivate.ResourceDownInfo resourceDownInfo : mPrivateData.mResourceInfoArray) {
                // Counts only resources marked downloaded; resources that are empty or still
                // downloading are not counted.
                if (resourceDownInfo.mStatus == EpDownloadEntityPrivate.ResourceDownInfo.STATUS_DOWNEND) {
                    downloaded++;
                }
            }
        }

        ComiLog.logDebug(TAG, "getDownloadedFrame : downloaded = " + downloaded);
        return downloaded;
    }

    /**
     * 查询该章节所有的帧数
     * */
    public int getTotalFrame() {
        int total = 0;
        if (mPrivateData.mResourceInfoArray != null) {
            // Stays zero until resource info has been loaded.
            total = mPrivateData.mResourceInfoArray.length;
        }
        ComiLog.logDebug(TAG, "getDownloadedFrame : total = " + total);

        return total;
    }
}
