/*
 * Runs one download as an executor task and turns its outcome into listener calls. doRun takes the
 * progress-reporting download path only when progress was requested and a listener is set, then
 * posts a finish or error event. Progress from the downloader is stored in mDownloadBytes and
 * posted as its own event. doEventMainThread maps each event to the matching FileDownloadListener
 * method with the task's URL and path.
 */
package com.fentera.comi.download;

import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskEvent;

class FileDownloadTask extends ComiTaskBase implements HttpDownloader.HttpDownloaderListener {
    /**
     * Custom event type for progress, alongside the base finish and error types.
     */
    private static final int EVENT_TYPE_PROGRESS = 501;

    private String mUrl;
    private String mLocalPath;

    private FileDownloadListener mListener;
    private boolean mIsNotifyProgress = false;
    private long mDownloadBytes = 0;

    public FileDownloadTask(String url, String localPath) {
        mUrl = url;
        mLocalPath = localPath;
    }

    public void setListener(FileDownloadListener listener) {
        mListener = listener;
    }

    public void setIsNotifyProgress(boolean isNotifyProgress) {
        mIsNotifyProgress = isNotifyProgress;
    }

    @Override
    public void onDownloadProgress(long totalLength) {
        // Only the latest running total is kept; the progress event reads mDownloadBytes when
        // handled, so it reports the value current at that moment.
        mDownloadBytes = totalLength;
        postEvent(EVENT_TYPE_PROGRESS);
    }

    @Override
    protected void doRun() {
        boolean ret;
        if (mIsNotifyProgress && mListener != null) {
            ret = performDownload(mUrl, mLocalPath, this);
        } else {
            ret = performDownload(mUrl, mLocalPath);
        }

        if (ret) {
            postEvent(EVENT_BASE_FINISH);
        } else {
            postEvent(EVENT_BASE__ERROR);
        }
    }

    @Override
    protected void doEventMainThread(ComiTaskEvent event) {
        if (mListener == null) {
            return;
        }

        if (event.mEventType == EVENT_BASE_FINISH) {
            mListener.onFileDownSucess(mUrl, mLocalPath);
        } else if (event.mEventType == EVENT_BASE__ERROR) {
            mListener.onFileDownFail(mUrl, mLocalPath);
        } else if (event.mEventType == EVENT_TYPE_PROGRESS) {
            mListener.onDownProgress(mUrl, mLocalPath, mDownloadBytes);
        }
    }
    
    public interface FileDownloadListener {
        void onFileDownSucess(String url, String mLocalApkPath);
        void onFileDownFail(String url, String mLocalApkPath);

        public void onDownProgress(String url, String mLocalApkPath, long downloadBytes);
    }
}
