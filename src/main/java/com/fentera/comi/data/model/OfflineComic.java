/*
 * Aggregates the download tasks of one comic into a single offline entry with a combined state,
 * speed, downloaded size, newest order ID and latest finish time, and orders such entries for
 * display. getState computes these aggregates lazily and caches the result in mState, where 0
 * means stale. updateDownloadTask replaces the task list and forces a recount, while
 * addDownloadTask only appends. compareTo reads the aggregates through getState, so sorting a list
 * triggers any pending recount.
 */
package com.fentera.comi.data.model;

import android.support.annotation.NonNull;

import com.fentera.comi.offline.EpDownloadEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线的漫画信息
 */
public class OfflineComic implements Comparable<OfflineComic> {
    // 漫画 ID
    public long mComicID;

    // 漫画标题
    public String mComicTitle;

    // 封面
    public String mPosterURL;

    // 已经完成的数量
    public int mFinished;

    // 完成的时间
    public long mFinishTime;

    // 已经下载的大小
    public long mDownSize;

    // 下载的总速度
    public long mSpeed;

    // 最新的任务id
    public long mOrderID;

    // 状态，0 表示需要重新计算
    private int mState;

    /**
     * Task list behind all the aggregates; it stays null until a task is added or a list is
     * supplied, and getOfflineCount then reports 0.
     */
    private List<EpDownloadEntity> mDownloads;
    public boolean isChecked;

    public OfflineComic() {
        mState = 0;
        isChecked = false;
    }

    /**
     * Returns the cached state when it is non-zero; otherwise resets every aggregate and rebuilds
     * them in one pass over the tasks. A null or empty list yields STATUS_FINISHED with every
     * aggregate at 0.
     */
    public int getState() {
        if (mState != 0) {
            return mState;
        }

        mSpeed = 0;
        mFinished = 0;
        mDownSize = 0;
        mOrderID = 0;
        mFinishTime = 0;

        int downloading = 0;
        int predloading = 0;
        int others = 0;

        if (mDownloads != null && mDownloads.size() > 0) {
            for (EpDownloadEntity down : mDownloads) {
                // Downloaded bytes are summed for every task, whatever its status.
                mDownSize += down.getDownloadEndBytes();
                switch (down.getStatus()) {
                // A running task falls through into the waiting case, so it counts as both
                // downloading and waiting and also adds its speed to the total.
                case EpDownloadEntity.STATUS_RUNNING:
                    downloading++;
                    // Add speed
                    // drop through
                    mSpeed += down.getSpeed();

                case EpDownloadEntity.STATUS_WAITING:
                    predloading++;
                    break;

                // Both error states count as finished, so a comic whose tasks all failed reports
                // STATUS_FINISHED.
                case EpDownloadEntity.STATUS_FILE_ERROR:
                case EpDownloadEntity.STATUS_ERROR:
                case EpDownloadEntity.STATUS_FINISHED:
                    // Finished
                    mFinished++;
                    break;

                default:
                    others++;
                    break;
                }

                // 取最新的任务id
                if (down.getOrderId() > mOrderID) {
                    mOrderID = down.getOrderId();
                }

                // 取最新的完成时间
                if (down.getFinishTime() > mFinishTime) {
                    mFinishTime = down.getFinishTime();
                }
            }
        }

        // Any running task makes the comic running; otherwise waiting or unrecognised statuses
        // make it waiting. For example, one finished task and one task with an unknown status give
        // STATUS_WAITING.
        if (downloading > 0) {
            mState = EpDownloadEntity.STATUS_RUNNING;
        } else if (predloading > 0) {
            mState = EpDownloadEntity.STATUS_WAITING;
        } else if (others > 0) {
            mState = EpDownloadEntity.STATUS_WAITING;
        } else {
            mState = EpDownloadEntity.STATUS_FINISHED;
        }

        return mState;
    }

    public int getOfflineCount() {
        return mDownloads != null ? mDownloads.size() : 0;
    }

    public void updateDownloadTask(List<EpDownloadEntity> downloads) {
        mDownloads = downloads;
        // Clearing mState before calling getState is what makes the new list take effect; without
        // it the old cached state and totals would be returned.
        mState = 0;
        getState();
    }

    /**
     * Does not clear mState, so the cached aggregates keep their previous values until
     * updateDownloadTask is called.
     */
    public void addDownloadTask(EpDownloadEntity down) {
        if (mDownloads == null) {
            mDownloads = new ArrayList<EpDownloadEntity>();
        }
        mDownloads.add(down);
    }

    @Override
    public int compareTo(@NonNull OfflineComic rhs) {
        // Unfinished comics sort before finished ones. Among finished comics the later finish time
        // comes first: with finish times 200 and 100, the 200 entry returns -1 and goes first.
        // Among unfinished comics the larger order ID comes first.
        if (rhs.getState() == EpDownloadEntity.STATUS_FINISHED) {
            // 都完成了，完成时间晚者在前
            if (this.getState() == EpDownloadEntity.STATUS_FINISHED) {
                if (mFinishTime == rhs.mFinishTime) {
                    return 0;
                }
                return mFinishTime > rhs.mFinishTime ? -1 : 1;
            }
            // 你完成了，我没完成，我排前面
            return -1;
        }

        // 我完成了，你没完成，我排后面
        if (this.getState() == EpDownloadEntity.STATUS_FINISHED) {
            return 1;
        }

        // 如果都没有完成，顺序ID大者在前
        if (mOrderID == rhs.mOrderID) {
            return 0;

        } else if (this.mOrderID > rhs.mOrderID) {
            return -1;

        } else {
            return 1;
        }
    }
}
