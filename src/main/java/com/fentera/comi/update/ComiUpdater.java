/*
 * Describes an available app update and drives it. startUpdate walks mUpdaterActionArray in order
 * and either opens the app market or starts downloading the APK through ComiFileDownloader, with
 * the market as a fallback. The updater acts as its own download listener: it updates
 * mIsDownloading and mLocalPath, then forwards each callback to the listener set through
 * setDownloadListener. After a download succeeds, install hands the stored path to the system
 * package installer.
 */
package com.fentera.comi.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.fentera.comi.download.ComiFileDownloader;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.toolbox.ThirdPartTool;

import java.io.File;

public class ComiUpdater implements ComiFileDownloader.ComiFileDownloadListener, Parcelable {

    /**
     * 是否手动触发更新
     */
    public boolean mIsManual = false;

    /**
     * 更新的版本
     */
    public String mVersionName;

    /**
     * APK的大小
     */
    public long mPackageSize;

    /**
     * APK的更新内容
     */
    public String mUpdateLog;

    /**
     * APK的下载URL
     */
    public String mAPkUrl;


    /**
     * 是否已经下载成功
     */
    public boolean mHaveDownloaded = false;

    /**
     * 是否正在下载
     */
    public boolean mIsDownloading = false;

    /**
     * 升级时间
     */
    public long mPackageTime;

    /**
     * 升级类型
     */
    public int mUpdateType;

    /**
     * 本地存储的路径
     */
    private String mLocalPath;

    /**
     * 升级需要执行的动作
     */
    public String[] mUpdaterActionArray;

    /**
     * 文件下载回调监听器
     */
    private ComiFileDownloader.ComiFileDownloadListener mDownloadListener;

    public ComiUpdater() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. mIsDownloading and
     * mDownloadListener are not in the parcel, so a restored instance starts idle and has no
     * listener.
     */
    public ComiUpdater(Parcel in) {
        mVersionName = in.readString();
        mPackageSize = in.readLong();
        mUpdateLog = in.readString();
        mAPkUrl = in.readString();
        mIsManual = (Boolean) in.readValue(getClass().getClassLoader());
        mHaveDownloaded = (Boolean) in.readValue(getClass().getClassLoader());
        mPackageTime = in.readLong();
        mUpdateType = in.readInt();
        mLocalPath = in.readString();
        // The count written ahead of the array lets the target array be sized before
        // readStringArray fills it. A count of 0 leaves mUpdaterActionArray null.
        int actionSize = in.readInt();
        if (actionSize > 0) {
            mUpdaterActionArray = new String[actionSize];
            in.readStringArray(mUpdaterActionArray);
        }

    }

    public static final Creator<ComiUpdater> CREATOR = new Creator<ComiUpdater>() {
        @Override
        public ComiUpdater createFromParcel(Parcel in) {
            return new ComiUpdater(in);
        }

        @Override
        public ComiUpdater[] newArray(int size) {
            return new ComiUpdater[size];
        }
    };

    public void setDownloadListener(ComiFileDownloader.ComiFileDownloadListener listener) {
        mDownloadListener = listener;
    }

    public void startDownload() {
        // Calls made while a download is running are ignored. A package size of 0 or less counts
        // as an immediate failure: onFileDownFail runs synchronously, clears the flag and notifies
        // the listener without contacting the downloader.
        if (mIsDownloading) {
            return;
        }

        if (mPackageSize > 0) {
            mIsDownloading = true;
            ComiFileDownloader.getInstance().download(mAPkUrl, mLocalPath, true, this);
        }
        else {
            onFileDownFail(mAPkUrl, mLocalPath);
        }
    }

    public String startUpdate(Context context) {
        String target = null;
        if (mUpdaterActionArray != null) {
            // Actions are tried in array order, and the loop stops at the first one that sets a
            // target. Example: with actions fentera then market and both the URL and the path set,
            // the download starts and fentera is returned without opening the market.
            for (String action : mUpdaterActionArray) {
                if (!TextTool.isEmpty(target)) {
                    break;
                }

                switch (action) {
                    case "market" : {
                        if (ThirdPartTool.startMarketApp(context)) {
                            target = "market";
                        }
                        break;
                    }
                    case "fentera" : {
                        // If the URL or the path is empty, this case sets nothing and the loop
                        // moves on to the next action.
                        if (!TextTool.isEmpty(mAPkUrl) && !TextTool.isEmpty(mLocalPath)) {
                            if (!mIsDownloading) {
                                startDownload();
                            }

                            target = "fentera";
                            break;
                        }
                    }
                }
            }
        }

        // Falls back to the market when no listed action succeeded or the array is null. If the
        // market cannot be opened either, null is returned.
        if (TextTool.isEmpty(target)) {
            if (ThirdPartTool.startMarketApp(context)) {
                target = "market";
            }
        }
        return target;
    }

    public boolean install(Context context) {
        // Returns false only when no path is known; the file's existence is not checked before the
        // install intent is launched.
        if (TextTool.isEmpty(mLocalPath)) {
            return false;
        }

        //安装
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(mLocalPath)), "application/vnd.android.package-archive");
        context.startActivity(intent);

        return true;
    }

    public void setLocalPath(String localPath) {
        mLocalPath = localPath;
    }

    @Override
    public void onFileDownSucess(String url, String fileName) {
        mIsDownloading = false;
        // Stores the path the downloader reports, so install uses the file that was actually
        // written.
        mLocalPath = fileName;

        if (mDownloadListener != null) {
            mDownloadListener.onFileDownSucess(url, fileName);
        }
    }

    @Override
    public void onFileDownFail(String url, String fileName) {
        mIsDownloading = false;

        if (mDownloadListener != null) {
            mDownloadListener.onFileDownFail(url, fileName);
        }
    }

    @Override
    public void onDownProgress(String url, String fileName, long percentage) {
        if (mDownloadListener != null) {
            mDownloadListener.onDownProgress(url, fileName, percentage);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mVersionName);
        dest.writeLong(mPackageSize);
        dest.writeString(mUpdateLog);
        dest.writeString(mAPkUrl);
        dest.writeValue(mIsManual);
        dest.writeValue(mHaveDownloaded);
        dest.writeLong(mPackageTime);
        dest.writeInt(mUpdateType);
        dest.writeString(mLocalPath);
        if (mUpdaterActionArray == null) {
            dest.writeInt(0);
        }
        else {
            dest.writeInt(mUpdaterActionArray.length);
            dest.writeStringArray(mUpdaterActionArray);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
