/*
 * Keeps the per-resource bookkeeping behind a chapter download: the JSON-backed list of resource
 * URLs, a matching array of download states, and the byte baseline used for speed sampling.
 * setFrameInfoList turns the parsed list into that array and credits bytes already downloaded to
 * the owning entity through updateDownloadEndBytes. The static helpers map a chapter, and a URL
 * within it, to a folder and a local file path.
 */
package com.fentera.comi.offline;

import com.fentera.comi.BaseConfig;
import com.fentera.comi.data.BaseDB;
import com.fentera.comi.data.IUnProguardComi;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.toolbox.FileTool;
import com.fentera.comi.toolbox.TextTool;

import java.util.List;

/**
 * 下载实体的内部数据
 * */
class EpDownloadEntityPrivate {
    /**
     * 单个资源的信息
     * */
    public static class ResourceItemInfo implements IUnProguardComi {
        /**
         * Resource kinds, stored with each URL in the JSON list.
         */
        public static final int TYPE_IMAGE = 0;
        public static final int TYPE_SOUND = 1;
        public String mUrl;                     // 请求地址
        public int mType;                       // 枚举定义 @see #TYPE_IMAGE 系列
        /**
         * setFrameInfoList reads these two fields to restore progress after a reload.
         */
        public long mDownEndbytes = 0;          // 已下载的字节数
        public boolean mHaveDownend = false;

        public ResourceItemInfo(String url, int type) {
            mUrl = url;
            mType = type;
        }

        @Override
        public boolean equals(Object o) {
            // Identity is the URL alone, which matches hashCode, so two items with the same URL
            // count as one resource.
            if (o != null && o instanceof ResourceItemInfo) {
                return ((ResourceItemInfo) o).mUrl.equals(mUrl);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return mUrl.hashCode();
        }
    }
    /**
     * Wrapper whose resouce_list is written to and parsed from the stored frame info JSON.
     */
    public static class ResouceListJsonData implements IUnProguardComi {
        public List<ResourceItemInfo> resouce_list;
    }

    public static class ResourceDownInfo {
        public static final int STATUS_EMPTY = 0;
        public static final int STATUS_DOWNLOADING = 1;
        public static final int STATUS_DOWNEND = 2;
        /**
         * Bytes already credited to the entity for this resource; updateDownloadEndBytes adds only
         * the growth above this value.
         */
        long mDownloadBytes;
        public ResourceItemInfo mResourceItem;
        public int mStatus = STATUS_EMPTY;
        /**
         * Cleared by setStatus when the entity becomes running or waiting.
         */
        public int mErrorCount = 0;
    }

    public static class EpEntitySaveTask extends ComiTaskBase {
        EpDownloadEntity mEntity;

        EpEntitySaveTask(EpDownloadEntity entity) {
            mEntity = entity;
        }

        @Override
        protected void doRun() {
            // The row is built from the entity when the task runs, and the reference is then
            // dropped.
            BaseDB.insertComiDownloadInfo(mEntity.toDbData());
            mEntity = null;
        }
    }

    public static String getLocalFilePath(long comicId, long epId, String url) {
        // A URL that already points to a local file is returned as it is.
        if (!TextTool.isEmpty(url) && url.startsWith("file://")) {
            return url;
        }
        String epFolder = FileTool.mergePath(FileTool.mergePath(BaseConfig.getOfflineDownloadPath(), String.valueOf(comicId)), String.valueOf(epId));

        // One trailing .jpg, .webp or .mp3 is stripped before the file is named.
        if (!TextTool.isEmpty(url) && url.endsWith(".jpg")) {
            url = url.substring(0, url.length() - ".jpg".length());
        } else if (!TextTool.isEmpty(url) && url.endsWith(".webp")) {
            url = url.substring(0, url.length() - ".webp".length());
        } else if (!TextTool.isEmpty(url) && url.endsWith(".mp3")) {
            url = url.substring(0, url.length() - ".mp3".length());
        }

        // An empty URL, or one that is still remote, is replaced by its MD5 to give a flat file
        // name, so an https URL ending in .webp is hashed without the .webp; a plain name such as
        // p1.jpg is used as p1 inside the chapter folder.
        if (TextTool.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {
            url = TextTool.MD5(url);
        }
        return FileTool.mergePath(epFolder, url);
    }

    public static String getEpFolder(long comicId, long epId) {
        return FileTool.mergePath(FileTool.mergePath(BaseConfig.getOfflineDownloadPath(), String.valueOf(comicId)), String.valueOf(epId));
    }

    public ResouceListJsonData mResouceListJsonData;

    public boolean mLoadFrameInfoError = false;         // 是否加载数据出错
    public EpDownloadEntity mEntity;					// 所属下载实体
    public ResourceDownInfo[] mResourceInfoArray;		// 每个资源的下载信息
    public long mLastDownEndBytes = 0;					// 上次轮询下载的字节数(用于做测速)
    public boolean mIsDeleteing = false;				// 是否正在删除

    /**
     * 解析从数据库中查出来的帧信息列表
     * */
    public void setFrameInfoList(List<ResourceItemInfo> resouceListJsonDatas) {
        // Builds one ResourceDownInfo for each list item, in the same order; a null list leaves
        // the array as it was.
        if (resouceListJsonDatas != null) {
            mResourceInfoArray = new ResourceDownInfo[resouceListJsonDatas.size()];
            boolean haveAllDown = true;
            for (int i = 0; i < mResourceInfoArray.length; i++) {
                ResourceItemInfo resourceItemInfo = resouceListJsonDatas.get(i);
                mResourceInfoArray[i] = new ResourceDownInfo();
                mResourceInfoArray[i].mResourceItem = resourceItemInfo;
                // Items already finished are marked downloaded, and their saved bytes are credited
                // to the entity.
                if (resourceItemInfo.mHaveDownend) {
                    mResourceInfoArray[i].mStatus = ResourceDownInfo.STATUS_DOWNEND;
                    updateDownloadEndBytes(i, resourceItemInfo.mDownEndbytes);
                } else {
                    haveAllDown = false;
                }
            }

            // When every item is done, which includes an empty list, the chapter is marked
            // finished.
            if (haveAllDown) {
                mEntity.setStatus(EpDownloadEntity.STATUS_FINISHED);
            }
        }
    }

    /**
     * 更新下载的总字节
     * */
    void updateDownloadEndBytes(int index, long endbytes) {
        if (mResourceInfoArray == null) {
            return;
        }

        // Indexes out of range are ignored, and only growth is added to the entity total. A record
        // of 100 that becomes 250 adds 150; a later value of 80 adds nothing but lowers the
        // record, so a following 200 adds 120.
        if (index < mResourceInfoArray.length && index >= 0) {
            long add = endbytes - mResourceInfoArray[index].mDownloadBytes;
            mResourceInfoArray[index].mDownloadBytes =  endbytes;
            if (add > 0) {
                mEntity.mDownloadEndBytes += add;
            }
        }
    }
}
