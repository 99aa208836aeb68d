/*
 * Downloads the frames of one episode entity, keeping at most three frame tasks in flight on the
 * download executor. start() runs scheduleFrameDown, which counts frame states in the entity's
 * resource info array. It then either ends the episode (all finished, out of retries, or being
 * deleted) and calls the listener, or marks idle frames as downloading and queues a
 * ResourceDownTask for each. Each task reports back through mDownListenerImp from its main-thread
 * event handler, which updates the frame's state and byte count and calls scheduleFrameDown again,
 * so scheduling is driven by task completions. mEntity is the shared state; clearing it to null
 * makes later callbacks return early.
 */
package com.fentera.comi.offline;

import com.fentera.comi.BaseConfig;
import com.fentera.comi.data.image.ImageUrlCalculator;
import com.fentera.comi.download.HttpDownloader;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskEvent;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.FileTool;
import com.fentera.comi.toolbox.TextTool;

public class EpDownloaderManager {
    private static final String TAG = "EpDownloaderManager";
    /**
     * A frame is queued again while its error count is at most this value, so each frame gets up
     * to four attempts (counts 0 to 3) before it counts as failed.
     */
    private static final int ERROR_TRY_COUNT = 3;
    /** 最大同时下载的帧*/
    private static final int DOWNLOADING_FRAME_MAX = 3;

    /**
     * Must be set before start(); it is cleared to null when the episode finishes, fails, is being
     * deleted or is stopped.
     */
    EpDownloadEntity mEntity;

    /**
     * Called when this manager drops the current episode because it finished, failed or was being
     * deleted; stopEpDown does not call it.
     */
    EpDownloaderManagerListener mListener;

    public interface EpDownloaderManagerListener {
        void onEpDownFinish();
    }

    /** 开始下载. */
    public void start() {
        if (mEntity != null) {
            scheduleFrameDown();
        }
    }

    /** 停止下载. */
    public void stopEpDown() {
        // The tag is built from mEntity, so cancelling has to happen before mEntity is cleared
        // below.
        ComiTaskExecutor.downloadExecutor().cancelAll(getDownTaskTag());

        //设置所有帧状态为未处理, 帧下载中的先改为未下载, 放弃所有未下载的,
        // 防止暂停/开始的时候出现一些完全没下载的帧状态还是下载中, 不进行后续的下载添加任务
        for (int i = 0; i < mEntity.mPrivateData.mResourceInfoArray.length; i++) {
            // Finished frames are reset too; their final files still exist, so a task queued for
            // them later finds the file and reports finish at once without downloading.
            mEntity.mPrivateData.mResourceInfoArray[i].mStatus = ResourceDownTask.IDLE;
        }

        // With the entity cleared, callbacks from tasks that still report in return early instead
        // of rescheduling.
        mEntity = null;
    }

    /** 检查每帧的下载状态, 调度进行帧下载. */
    private void scheduleFrameDown() {

        if (mEntity == null) {
            return;
        }

        //正在删除的话直接退出
        if (mEntity.mPrivateData.mIsDeleteing) {
            // Deletion takes priority over every other state: the entity is dropped without
            // changing its status and without queuing more frames.
            mEntity = null;
            if (mListener != null) {
                mListener.onEpDownFinish();
            }
            return;
        }

        int i;
        // With an empty frame array all counts stay 0, so the finish check below matches at once
        // (0 equals 0).
        int nFinishCount = 0;
        int nDownCount = 0;
        // Error is declared only when every frame is finished or out of retries; for example 10
        // frames with 8 finished and 2 past the limit gives 8 + 2 = 10 and ends the episode, while
        // if one of the 2 could still retry, scheduling goes on.
        int nErrroCount = 0;
        //统计状态
        for (i = 0; i < mEntity.mPrivateData.mResourceInfoArray.length; i++) {
            final EpDownloadEntityPrivate.ResourceDownInfo resourceInfo
                    = mEntity.mPrivateData.mResourceInfoArray[i];

            if (resourceInfo.mStatus == ResourceDownTask.DOWNING) {
                nDownCount++;
            } else if (resourceInfo.mStatus == ResourceDownTask.FINISH) {
                nFinishCount++;
            }

            // A frame past its retry limit is idle, not downloading or finished, so it is counted
            // only here.
            if (resourceInfo.mErrorCount > ERROR_TRY_COUNT) {
                nErrroCount++;
            }
        }


        //全部下载完成
        if (nFinishCount == mEntity.mPrivateData.mResourceInfoArray.length) {
            ComiLog.logDebug(TAG, "scheduleFrameDown change to finish: "
                    + mEntity.mEpId + ", epid:" + mEntity.mEpId);

            mEntity.mFinishedTime = System.currentTimeMillis();
            mEntity.setStatus(EpDownloadEntity.STATUS_FINISHED);
            mEntity.mSpeed = 0;
            mEntity = null;
            if (mListener != null) {
                mListener.onEpDownFinish();
            }

            return;
        }
        //发生错误超过次数
        if (nErrroCount + nFinishCount == mEntity.mPrivateData.mResourceInfoArray.length) {
            mEntity.setStatus(EpDownloadEntity.STATUS_ERROR);
            mEntity = null;
            if (mListener != null) {
                mListener.onEpDownFinish();
            }
            return;
        }

        //添加下载任务
        if (nDownCount < DOWNLOADING_FRAME_MAX) {
            // Free slots are filled in array order; with 1 frame already downloading, at most 2
            // idle frames under the retry limit are marked and queued in this pass.
            for (i = 0; i < mEntity.mPrivateData.mResourceInfoArray.length; i++) {
                if (mEntity.mPrivateData.mResourceInfoArray[i].mStatus == ResourceDownTask.IDLE
                        && nDownCount < DOWNLOADING_FRAME_MAX
                        && mEntity.mPrivateData.mResourceInfoArray[i].mErrorCount <= ERROR_TRY_COUNT) {

                    // Marked before queuing so a later pass, run from another frame's callback,
                    // does not queue the same frame a second time.
                    mEntity.mPrivateData.mResourceInfoArray[i].mStatus = ResourceDownTask.DOWNING;
                    ResourceDownTask task = new ResourceDownTask(i,
                            mEntity.mPrivateData.mResourceInfoArray[i],
                            EpDownloadEntityPrivate.getLocalFilePath(mEntity.mComicoId, mEntity.mEpId
                                    , mEntity.mPrivateData.mResourceInfoArray[i].mResourceItem.mUrl));

                    task.setTag(getDownTaskTag());
                    task.setListener(mDownListenerImp);
                    ComiTaskExecutor.downloadExecutor().execute(task);
                    nDownCount++;
                }
            }
        }
    }

    /**
     * One tag covers every frame task of an episode so stopEpDown can cancel them together; null
     * is returned once mEntity is cleared.
     */
    private String getDownTaskTag() {
        if (mEntity != null) {
            return "com.fentera.comi.support.downloader.ResourceDownTask" + String.valueOf(mEntity.mComicoId)
                    + mEntity.mEpId;
        }
        return null;
    }

    /**
     * Invoked from ResourceDownTask.doEventMainThread; each callback first checks mEntity so
     * results arriving after the episode ended or was stopped change nothing.
     */
    private ResourceDownTask.FrameDownTaskListener mDownListenerImp
            = new ResourceDownTask.FrameDownTaskListener() {
        @Override
        public void onDownFinish(int nFrameIdx, long finishBytes) {
            if (mEntity == null) {
                return;
            }

            mEntity.mPrivateData.updateDownloadEndBytes(nFrameIdx, finishBytes);
            // The frame index is range-checked before the array is touched; the byte count is
            // passed on either way.
            if (nFrameIdx >= 0 && nFrameIdx < mEntity.mPrivateData.mResourceInfoArray.length) {
                mEntity.mPrivateData.mResourceInfoArray[nFrameIdx].mStatus = ResourceDownTask.FINISH;
            }
            scheduleFrameDown();
        }

        @Override
        public void onDownError(int nFrameIdx) {
            if (mEntity == null) {
                return;
            }
            if (nFrameIdx >= 0 && nFrameIdx < mEntity.mPrivateData.mResourceInfoArray.length) {
                // A failed frame goes back to idle with one more error, so the next pass queues it
                // again until its count exceeds ERROR_TRY_COUNT.
                mEntity.mPrivateData.mResourceInfoArray[nFrameIdx].mStatus = ResourceDownTask.IDLE;
                mEntity.mPrivateData.mResourceInfoArray[nFrameIdx].mErrorCount++;
            }
            scheduleFrameDown();
        }

        @Override
        public void onUpdateDownloadedBytes(int nFrameIdx, long finishBytes) {
            if (mEntity == null) {
                return;
            }
            mEntity.mPrivateData.updateDownloadEndBytes(nFrameIdx, finishBytes);
        }
    };

    /** 负责下载一帧的任务. */
    private static class ResourceDownTask extends ComiTaskBase implements HttpDownloader.HttpDownloaderListener {
        public static final int IDLE = 0;
        private static final int DOWNING = 1;
        private static final int FINISH = 2;

        public interface FrameDownTaskListener {

            /**
             * 帧下载完成.
             * @param frameIdx 帧位置
             * @param loadedBytes 下载需要的字节, 返回0标识这个帧已经下载过
             */
            void onDownFinish(int frameIdx, long loadedBytes);

            /** 帧下载失败. */
            void onDownError(int frameIdx);

            /**
             * 更新已下载字节数
             * @param frameId 帧ID
             * @param downBytes 已下载字节数
             */
            void onUpdateDownloadedBytes(int frameId, long downBytes);
        }

        /**
         * Custom event type for progress, handled next to the base finish and error events.
         */
        private static final int EVENT_TYPE_UPDATE_DOWNBYTES = 501;

        private EpDownloadEntityPrivate.ResourceItemInfo mResourceItem;
        private int mFrameIdx;
        //本地存盘路径
        private String mLocalPath;
        private long mDownlaodBytes;
        private FrameDownTaskListener mListener;

        public ResourceDownTask(int nFrameIdx, EpDownloadEntityPrivate.ResourceDownInfo resourceInfo, String localFilePath) {
            mResourceItem = resourceInfo.mResourceItem;
            mFrameIdx = nFrameIdx;
            mLocalPath = localFilePath;
        }

        public void setListener(FrameDownTaskListener listener) {
            mListener = listener;
        }

        @Override
        protected void doRun() {
            // Non-image resources use the URL with the base image prefix added where needed;
            // images instead get a URL built by ImageUrlCalculator from the raw URL.
            String strResourceUrl = TextTool.tryAppendHttpPrefix(mResourceItem.mUrl, BaseConfig.getBaseImageUrl());

            if (mResourceItem.mType == EpDownloadEntityPrivate.ResourceItemInfo.TYPE_IMAGE) {
                strResourceUrl = ImageUrlCalculator.makeSuitableWidthBaseImageUrl(mResourceItem.mUrl, 0, true);
            }

            //重复添加会有问题
            if (FileTool.isFileExist(mLocalPath)) {
                // An existing final file means the frame was fetched before; finish is reported
                // with mDownlaodBytes still 0, which the listener contract treats as already
                // downloaded.
                postEvent(EVENT_BASE_FINISH);
                return;
            }

            // The final path is only created by the rename after a successful download, so the
            // existence check above does not accept a partly written file.
            String strTmpLocal = mLocalPath + ".don";
            // This task is passed as the progress listener, so byte counts arrive in
            // onDownloadProgress while the download runs.
            boolean bRet = performDownload(strResourceUrl, strTmpLocal, this);
            ComiLog.logDebug(TAG, "down resource: " + strResourceUrl + " result: " + bRet);

            if (bRet) {
                FileTool.renameFile(strTmpLocal, mLocalPath, true);
                postEvent(EVENT_BASE_FINISH);
            } else {
                postEvent(EVENT_BASE__ERROR);
            }
        }

        @Override
        public void doEventMainThread(ComiTaskEvent o) {
            if (o.mEventType == EVENT_BASE_FINISH) {
                mListener.onDownFinish(mFrameIdx, mDownlaodBytes);
                mListener = null;
            } else if (o.mEventType == EVENT_TYPE_UPDATE_DOWNBYTES) {
                mListener.onUpdateDownloadedBytes(mFrameIdx, mDownlaodBytes);
            } else if (o.mEventType == EVENT_BASE__ERROR) {
                mListener.onDownError(mFrameIdx);
            }
        }

        @Override
        public void onDownloadProgress(long downloadedBytes) {
            // Runs on the download thread; the count is kept in the field and read when the posted
            // event is handled on the main thread.
            mDownlaodBytes = downloadedBytes;
            postEvent(EVENT_TYPE_UPDATE_DOWNBYTES);
        }
    }

}
