package com.fentera.comi.download;

import com.fentera.comi.BaseConfig;
import com.fentera.comi.event.EventCenter;
import com.fentera.comi.event.InstallApkEvent;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.FileTool;
import com.fentera.comi.toolbox.TextTool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton that acts as the one FileDownloadListener for every task it starts, relaying results
 * to the callers' own listeners.
 */
public class ComiFileDownloader implements FileDownloadTask.FileDownloadListener {
    private static final String TAG = "ComiFileDownloader";
    private static ComiFileDownloader sInstance = null;

    /**
     * Keyed by URL plus local path; each value holds the waiting listeners and the optional
     * package name. An entry exists from the moment a task is queued until its success or failure
     * callback arrives.
     */
    private HashMap<DownloadEntity, DownEntityValue> mAllDownloaders;

    private ComiFileDownloader() {
        mAllDownloaders = new HashMap<>();
    }

    /**
     * Lazily creates the shared instance, checking again inside the class lock so that two racing
     * first calls build only one object.
     */
    public static ComiFileDownloader getInstance() {
        if (sInstance == null) {
            synchronized (ComiFileDownloader.class) {
                if (sInstance == null) {
                    sInstance = new ComiFileDownloader();
                }
            }
        }
        return sInstance;
    }

    /**
     * Drops every entry whose URL matches by BaseConfig.isSameImageUrl, whatever its local path,
     * then asks the executor to cancel tasks tagged with that URL. Listeners of removed entries
     * get no callback from here, and any later task callback finds no entry and is ignored.
     */
    public void cancelDownload(String url) {
        if (TextTool.isEmpty(url)) {
            return;
        }

        final String finalUrl = TextTool.tryAppendHttpPrefix(url, BaseConfig.getBaseImageUrl());

        // Matches are collected first and removed afterwards because removing from the key set
        // while iterating it would throw ConcurrentModificationException.
        ArrayList<DownloadEntity> removes = new ArrayList<>();
        for (DownloadEntity entity : mAllDownloaders.keySet()) {
            if (BaseConfig.isSameImageUrl(entity.mUrl, finalUrl)) {
                removes.add(entity);
            }
        }

        for (DownloadEntity remove : removes) {
            mAllDownloaders.remove(remove);
        }

        // Tasks are tagged with the prefixed URL in download, which is why the same prefixed form
        // is passed here.
        ComiTaskExecutor.downloadExecutor().cancelAll(finalUrl);
    }

    /**
     * Shorthand without progress callbacks or package name.
     */
    public void download(final String url, final String localPath, ComiFileDownloadListener listener) {
        download(url, localPath, false, listener);
    }

    public void download(final String url, final String localPath, boolean notifyProgress, ComiFileDownloadListener listener) {
        download(url, localPath, notifyProgress, null, listener);
    }

    public void download(final String url, final String localPath, boolean notifyProgress, String packageName, ComiFileDownloadListener listener) {
        // Empty url or path fails at once through the listener with the raw arguments, before any
        // prefixing.
        if (TextTool.isEmpty(url) || TextTool.isEmpty(localPath)) {
            if (listener != null) {
                listener.onFileDownFail(url, localPath);
            }
            return;
        }

        // Relative URLs get the base image URL prepended; the result is also the map key and the
        // task tag, so later lookups must use this form.
        final String finalUrl = TextTool.tryAppendHttpPrefix(url, BaseConfig.getBaseImageUrl());

        if (finalUrl.startsWith("file://")) {
            boolean copySucess = true;
            // An existing destination is left in place and counts as copied.
            if ( // 复制下载
                    TextTool.isEmpty(localPath)
                            || FileTool.isFileExist(localPath)) {
                // do nothing
            } else {
                try {
                    FileTool.ensureDir(FileTool.parentPath(localPath));
                    FileTool.copyFile(new File(FileTool.covertUriToPath(finalUrl)), new File(localPath));
                } catch (IOException e) {
                    copySucess = false;
                    e.printStackTrace();
                }
            }

            if (listener != null) {
                // Success needs the source to exist with a non-zero size as well as a working
                // copy, so even an existing destination is reported as failed when the source is
                // missing or empty.
                if (FileTool.isFileExist(FileTool.covertUriToPath(finalUrl))
                        && FileTool.getFileSize(FileTool.covertUriToPath(finalUrl)) > 0
                        && copySucess) {
                    listener.onFileDownSucess(finalUrl, localPath);
                } else {
                    listener.onFileDownFail(finalUrl, localPath);
                }
            }
            return;
        }

        // 已经下载完成了
        if (FileTool.isFileExist(localPath) && FileTool.getFileSize(localPath) > 0) {
            if (listener != null) {
                listener.onFileDownSucess(finalUrl, localPath);
            }
            return;
        }

        // Equality compares both strings, so the same URL saved to two paths runs two separate
        // tasks.
        DownloadEntity downEntity = new DownloadEntity(finalUrl, localPath);
        DownEntityValue entityValue = mAllDownloaders.get(downEntity);

        // First request for this pair: the entry is stored before the task is queued so that the
        // task's callbacks can find it.
        if (entityValue == null) {
            entityValue = new DownEntityValue();

            if (listener != null) {
                entityValue.mListeners.add(listener);
            }
            // Only the first caller's package name and notifyProgress flag take effect; later
            // callers for the same pair only add listeners.
            entityValue.mPackageName = packageName;
            mAllDownloaders.put(downEntity, entityValue);

            ComiLog.logDebug(TAG, "start real download : " + finalUrl + ", localpath:" + localPath);

            FileDownloadTask task = new FileDownloadTask(finalUrl, localPath);
            task.setTag(finalUrl);
            // This object, not the caller's listener, receives task callbacks, which is how one
            // result reaches all waiting listeners.
            task.setListener(ComiFileDownloader.this);
            task.setIsNotifyProgress(notifyProgress);

            ComiTaskExecutor.downloadExecutor().execute(task);
        } else {
            ComiLog.logDebug(TAG, "already have download : " + finalUrl + ", localpath:" + localPath);
            // A listener already registered is not added twice; a null listener can be stored, and
            // the callbacks skip nulls.
            if (!entityValue.mListeners.contains(listener)) {
                entityValue.mListeners.add(listener);
            }
        }
    }

    /**
     * Attaches a listener to every in-flight entry whose URL equals finalUrl exactly, across all
     * local paths, and returns whether any matched. No prefixing is done, so callers must pass the
     * prefixed URL. Example: with entries (u, a.jpg) and (u, b.jpg), one call registers the
     * listener on both and returns true.
     */
    public boolean addDownloadListener(String finalUrl, ComiFileDownloadListener listener) {
        if (TextTool.isEmpty(finalUrl) || mAllDownloaders == null) {
            return false;
        }

        boolean addSuccess = false;
        for (Map.Entry<DownloadEntity, DownEntityValue> entry : mAllDownloaders.entrySet()) {
            if (entry.getKey() != null && TextTool.isSame(finalUrl, entry.getKey().mUrl)) {
                DownEntityValue value = entry.getValue();
                // A missing value is replaced in place; put on an existing key does not change the
                // map's structure, so the loop can continue.
                if (value == null) {
                    value = new DownEntityValue();
                    mAllDownloaders.put(entry.getKey(), value);
                }

                if (!value.mListeners.contains(listener)) {
                    value.mListeners.add(listener);
                }
                addSuccess = true;
            }
        }

        return addSuccess;
    }

    /**
     * Removes the listener from every entry with this exact URL; the download keeps running even
     * if no listeners remain.
     */
    public void removeDownloadListener(String finalUrl, ComiFileDownloadListener listener) {
        if (TextTool.isEmpty(finalUrl) || mAllDownloaders == null) {
            return;
        }

        for (Map.Entry<DownloadEntity, DownEntityValue> entry : mAllDownloaders.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null
                    && TextTool.isSame(finalUrl, entry.getKey().mUrl)) {
                entry.getValue().mListeners.remove(listener);
            }
        }
    }

    @Override
    public void onFileDownSucess(String url, String mLocalApkPath) {
        // The key is rebuilt from the URL and path the task was created with, which equal the pair
        // stored in download.
        DownloadEntity downEntity = new DownloadEntity(url, mLocalApkPath);
        DownEntityValue value = mAllDownloaders.get(downEntity);

        if (value != null) {
            // Iterating a copy lets a listener add or remove listeners from inside its callback
            // without disturbing the loop.
            for (ComiFileDownloadListener listener : new ArrayList<>(value.mListeners)) {
                if (listener != null) {
                    listener.onFileDownSucess(url, mLocalApkPath);
                }
            }
            // Removed after notifying, so the next download call for this pair checks the file
            // again instead of joining a finished task.
            mAllDownloaders.remove(downEntity);

            // 安装APK
            if (!TextTool.isEmpty(value.mPackageName)
                    && FileTool.isFileExist(mLocalApkPath)
                    && mLocalApkPath.toLowerCase().endsWith(".apk")) {
                InstallApkEvent installApkEvent = new InstallApkEvent();
                installApkEvent.mLocalApkPath = mLocalApkPath;
                EventCenter.post(installApkEvent);
            }
        }
    }

    @Override
    public void onFileDownFail(String url, String mLocalApkPath) {
        DownloadEntity downEntity = new DownloadEntity(url, mLocalApkPath);
        DownEntityValue value = mAllDownloaders.get(downEntity);
        if (value != null) {
            for (ComiFileDownloadListener listener : new ArrayList<>(value.mListeners)) {
                if (listener != null) {
                    listener.onFileDownFail(url, mLocalApkPath);
                }
            }
            mAllDownloaders.remove(downEntity);
        }
    }

    @Override
    public void onDownProgress(String url, String localPath, long downloadBytes) {
        DownloadEntity downEntity = new DownloadEntity(url, localPath);
        DownEntityValue value = mAllDownloaders.get(downEntity);
        if (value != null) {
            for (ComiFileDownloadListener listener : value.mListeners) {
                if (listener != null) {
                    listener.onDownProgress(url, localPath, downloadBytes);
                }
            }
        }
    }

    public interface ComiFileDownloadListener {
        void onFileDownSucess(String url, String mLocalApkPath);
        void onFileDownFail(String url, String mLocalApkPath);

        public void onDownProgress(String url, String mLocalApkPath, long downloadBytes);
    }

    /**
     * Map key for one download; equals and hashCode dereference both fields, so neither may be
     * null.
     */
    private static class DownloadEntity {
        public String mUrl;
        public String mLocalPath;

        public DownloadEntity(String url, String localPath) {
            mUrl = url;
            mLocalPath = localPath;
        }

        @Override
        public boolean equals(Object other) {
            if (other != null && other instanceof DownloadEntity) {
                DownloadEntity entity = (DownloadEntity) other;
                return entity.mUrl.equals(mUrl) && entity.mLocalPath.equals(mLocalPath);
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Summing the two hashes stays consistent with equals, which requires both strings to
            // match.
            return mUrl.hashCode() + mLocalPath.hashCode();
        }
    }

    /**
     * Per-download state shared by all callers of the same pair.
     */
    private static class DownEntityValue {
        public String mPackageName;
        public ArrayList<ComiFileDownloadListener> mListeners;

        public DownEntityValue() {
            mListeners = new ArrayList<>();
        }
    }
}
