/*
 * Fetches one episode's frame list for offline download, turns frame images and effect assets into
 * a resource list, and records it on the download entity. doRun either finishes at once, when the
 * entity already has its resource info, or requests the list with this task as callback.
 * onFrameListDataObtain builds the list, marks files already on disk with their size, writes the
 * download row to the database and posts finish or error. doEventMainThread then copies the list
 * and total bytes into the entity and calls the listener once, after which the task drops its
 * references.
 */
package com.fentera.comi.offline;

import com.fentera.comi.data.BaseDB;
import com.fentera.comi.data.db.ComicDownloadData;
import com.fentera.comi.data.model.AdContent;
import com.fentera.comi.data.model.EpisodeEffectInfo;
import com.fentera.comi.data.model.EpisodeExtInfo;
import com.fentera.comi.data.model.FrameEffectInfo;
import com.fentera.comi.data.model.FrameInfo;
import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskEvent;
import com.fentera.comi.task.business.FrameListTask;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.FileTool;
import com.fentera.comi.toolbox.TextTool;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class DownInfoTask extends ComiTaskBase implements FrameListTask.FrameListTaskListener{
    private static final String TAG = "DownInfoTask";

    private EpDownloadEntity                    mEntity;
    private DownInfoTaskListener                mListener;

    /**
     * Built in onFrameListDataObtain and handed over in doEventMainThread; cleared after each
     * finish or error so no later event applies it again.
     */
    private List<EpDownloadEntityPrivate.ResourceItemInfo>   mEpResourceList     = null;
    private long                                             mFrameTotalBytes    = 0;

    public DownInfoTask(EpDownloadEntity entity, DownInfoTaskListener listener) {
        mEntity   = entity;
        mListener = listener;
    }

    @Override
    protected void doRun() {
        // Status STATUS_UNKNOW or a null resource array forces a new request even if the other
        // condition holds.
        if (mEntity.mStatus != EpDownloadEntity.STATUS_UNKNOW &&
                (mEntity.mPrivateData.mResourceInfoArray != null)) {
            // Resource info already present, no need to request it again
            postEvent(EVENT_BASE_FINISH);
            return ;
        }

        // The request is tagged with stat_from offline_download. Results come back through the
        // FrameListTaskListener methods below, and only onFrameListDataObtain acts on them.
        StatInfo statInfo = new StatInfo();
        statInfo.stat_from = "offline_download";
        FrameListTask.requestFrameListInfoOnlySync(
                mEntity.mComicoId, mEntity.mEpId, null, statInfo, this);
    }

    @Override
    protected void doEventMainThread(ComiTaskEvent taskEvent) {
        // mEntity is null once the listener has been called or the entity was found being deleted,
        // so later events do nothing.
        if (mEntity == null) {
            return ;
        }

        // A download being deleted gets no update and no callback, and both references are dropped
        // at once.
        if (mEntity.mPrivateData.mIsDeleteing) {
            mEntity = null;
            mListener = null;
            return ;
        }

        if (taskEvent.mEventType == EVENT_BASE_FINISH) {
            // mEpResourceList is null on the early-finish path in doRun, so the entity keeps its
            // existing info there; an empty list from a successful fetch is still applied.
            if (mEpResourceList != null) {
                mEntity.mPrivateData.setFrameInfoList(mEpResourceList);
                mEntity.mTotalBytes = mFrameTotalBytes;
            }
            mEpResourceList = null;
        } else if (taskEvent.mEventType == EVENT_BASE__ERROR) {
            mEntity.mPrivateData.mLoadFrameInfoError = true;
            mEntity.setStatus(EpDownloadEntity.STATUS_ERROR);
            mEpResourceList = null;
        }

        // The listener runs at most once; clearing it and the entity makes every later event
        // return at the top.
        if (mListener != null) {
            mListener.onDownInfoFinish();
            mListener = null;
            mEntity   = null;
        }
    }

    @Override
    public void onFrameListDataObtain(
            int                                                 resultCode,
            EpisodeExtInfo                                      epExtInfo,
            List<FrameInfo>                                     list,
            EpisodeEffectInfo                                   epEffectInfo) {
        // A null entity means the task has already finished or was dropped because of deletion.
        if (mEntity == null) {
            return ;
        }
        if (resultCode == 0) {
            mEpResourceList = new ArrayList<>();
            // epExtInfo is read on every success, so result code 0 requires it to be non-null.
            mFrameTotalBytes = epExtInfo.mTotalBytes;
            tranFrameInfoListToResouceList(list,
                    (epEffectInfo == null) ? null : epEffectInfo.effect_list, mEpResourceList);

            // Only a non-empty list is written to the database; an empty one skips the insert and
            // still posts finish.
            if (mEpResourceList != null && mEpResourceList.size() > 0) {
                EpDownloadEntityPrivate.ResouceListJsonData resouceListJsonData =
                        new EpDownloadEntityPrivate.ResouceListJsonData();
                resouceListJsonData.resouce_list = mEpResourceList;
                ComicDownloadData comicDownloadData = mEntity.toDbData();
                comicDownloadData.setTotalbytes(mFrameTotalBytes);
                comicDownloadData.setFrameinfo(ComiParser.toJson(resouceListJsonData));
                // The insert result becomes the entity's database id even when it is -1; in that
                // case the task posts an error instead of finish.
                long insertRet = BaseDB.insertComiDownloadInfo(comicDownloadData);
                mEntity.mPrivateData.mResouceListJsonData = resouceListJsonData;
                mEntity.mDbId = insertRet;
                if (insertRet == -1) {
                    postEvent(EVENT_BASE__ERROR);
                    return ;
                }
            }

            postToMainThread(EVENT_BASE_FINISH);
        } else {
            // Any non-zero result code leads doEventMainThread to mark the entity as failed.
            postToMainThread(EVENT_BASE__ERROR);
        }
    }

    /**
     * This and the next two callbacks do nothing; only onFrameListDataObtain feeds this task.
     */
    @Override
    public void onWebEpDataObtain(boolean hasSuccess, String comicoId, String episodeId, EpisodeExtInfo epExtInfo) {

    }

    @Override
    public void onEpExtInfoUpdate(EpisodeExtInfo epExtInfo) {

    }

    @Override
    public void onEpAttchmentGet(FrameListTask.ReadRewardInfo readreward, AdContent text_ad, AdContent gif_ad) {

    }

    public interface DownInfoTaskListener {
        void onDownInfoFinish();
    }

    /**
     * Null or empty names add nothing. If a file already exists at the local path for this comic,
     * episode and URL, the item is marked as downloaded with the file's current size as bytes
     * done.
     */
    private void addOneResource(String resourceName, int resourceType,
                                Collection<EpDownloadEntityPrivate.ResourceItemInfo> targetResourceList) {
        if (TextTool.isEmpty(resourceName)) {
            return ;
        }

        EpDownloadEntityPrivate.ResourceItemInfo resourceItemInfo =
                new EpDownloadEntityPrivate.ResourceItemInfo(resourceName, resourceType);
        String localResourcePath = EpDownloadEntityPrivate.getLocalFilePath(
                mEntity.mComicoId, mEntity.mEpId, resourceItemInfo.mUrl);
        if (FileTool.isFileExist(localResourcePath)) {
            resourceItemInfo.mDownEndbytes = FileTool.getFileSize(localResourcePath);
            resourceItemInfo.mHaveDownend = true;
        }

        targetResourceList.add(resourceItemInfo);
    }

    private void tranFrameInfoListToResouceList(
            List<FrameInfo>                             frameInfoList,
            List<FrameEffectInfo>                       frameEffectList,
            List<EpDownloadEntityPrivate.ResourceItemInfo>    resouceList) {

        // Items are gathered in a HashSet, so a resource equal, under ResourceItemInfo.equals, to
        // one already added is kept once. The final order follows the set's iteration, not the
        // frame order.
        HashSet<EpDownloadEntityPrivate.ResourceItemInfo> resouceItem = new HashSet<>();

        // If the target list is null, nothing is collected from frames or effects; null frames are
        // skipped.
        if (frameInfoList != null && resouceList != null) {
            for (FrameInfo frameInfoItem : frameInfoList) {
                if (frameInfoItem == null) {
                    continue;
                }

                // Unlike addOneResource, a frame's image is added even when frame_url is empty.
                EpDownloadEntityPrivate.ResourceItemInfo resouceItemInfo =
                        new EpDownloadEntityPrivate.ResourceItemInfo(
                                frameInfoItem.frame_url,
                                EpDownloadEntityPrivate.ResourceItemInfo.TYPE_IMAGE);
                String localResourcePath = EpDownloadEntityPrivate.getLocalFilePath(
                        mEntity.mComicoId, mEntity.mEpId, resouceItemInfo.mUrl);
                if (FileTool.isFileExist(localResourcePath)) {
                    resouceItemInfo.mDownEndbytes = FileTool.getFileSize(localResourcePath);
                    resouceItemInfo.mHaveDownend = true;
                }
                resouceItem.add(resouceItemInfo);
            }
        }

        if (frameEffectList != null && resouceList != null) {
            for (FrameEffectInfo frameEffectItem : frameEffectList) {
                // Effects without a type are skipped; each known type takes its asset from the
                // nested object of the same name.
                if (frameEffectItem == null || TextTool.isEmpty(frameEffectItem.type)) {
                    continue;
                }

                // resource type: 0 = image, 1 = sound
                switch(frameEffectItem.type) {
                    case "ani_gradient":
                        addOneResource(frameEffectItem.ani_gradient.image,
                                EpDownloadEntityPrivate.ResourceItemInfo.TYPE_IMAGE, resouceItem);
                        break;
                    case "ani_image":
                        if (frameEffectItem.ani_image.imagelist == null) {
                            break;
                        }

                        // Each image of an ani_image effect becomes its own resource.
                        for (int i = 0; i < frameEffectItem.ani_image.imagelist.size(); i++) {
                            addOneResource(frameEffectItem.ani_image.imagelist.get(i).image,
                                    EpDownloadEntityPrivate.ResourceItemInfo.TYPE_IMAGE, resouceItem);
                        }
                        break;
                    case "ani_property":
                        addOneResource(frameEffectItem.ani_property.image,
                                EpDownloadEntityPrivate.ResourceItemInfo.TYPE_IMAGE, resouceItem);
                        break;
                    case "sound":
                        addOneResource(frameEffectItem.sound.sound,
                                EpDownloadEntityPrivate.ResourceItemInfo.TYPE_SOUND, resouceItem);
                        break;
                    case "state_image":
                        addOneResource(frameEffectItem.state_image.image,
                                EpDownloadEntityPrivate.ResourceItemInfo.TYPE_IMAGE, resouceItem);
                        break;
                    // vibrate needs no file, and any unknown type is logged and skipped.
                    case "vibrate":
                        ComiLog.logDebug(TAG, "nothing todo");
                        break;
                    default:
                        ComiLog.logError(TAG, "not process type:" + frameEffectItem.type);
                        break;
                }
            }
        }

        // The items are appended to the caller's list; onFrameListDataObtain passes in a newly
        // created one.
        if (resouceList != null) {
            for (EpDownloadEntityPrivate.ResourceItemInfo resourceItem : resouceItem) {
                resouceList.add(resourceItem);
            }
        }
    }
}
