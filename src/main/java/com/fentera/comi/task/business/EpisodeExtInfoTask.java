/*
 * Fetches per-episode extra info for one comic from the server, then overlays praise records that
 * are stored locally and not yet synced, so the result reflects the user's pending likes.
 * obtainEpisodeExtInfos configures a task and queues it. doRun makes a blocking POST, turns the
 * returned list into a LongSparseArray keyed by episode id, merges the database rows into it and
 * posts an event. doEventMainThread passes the event code and the map to the listener. The map is
 * non-null, and the event reports success, whenever either the server list or the local praise
 * list is present, so a failed request with local praises still succeeds.
 */
package com.fentera.comi.task.business;

import android.support.v4.util.LongSparseArray;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fentera.comi.BaseConfig;
import com.fentera.comi.data.BaseDB;
import com.fentera.comi.data.model.EpisodeExtInfo;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskEvent;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.task.protocol.ProtocolBody;
import com.fentera.comi.task.protocol.ProtocolRequest;
import com.fentera.comi.task.protocol.ProtocolResult;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.TextTool;

import java.util.List;

/**
 * 获取章节额外信息的任务，并合并本地未同步的点赞信息
 */
public class EpisodeExtInfoTask extends ComiTaskBase {
    private final static String TAG = "EpisodeExtInfoTask";

    /**
     * 任务类型用于区分 获取
     */
    public final static int TASK_TYPE_OBTAIN_DATA = 501;

    /**
     * 数据回调接口
     */
    public interface ExtInfoTaskListener {
        /**
         * 额外信息任务回调
         * @param errorType            任务结果
         * @param episodeInfoList      章节额外信息
         */
        void onEpisodeExtInfoDataObatain(int errorType, LongSparseArray<EpisodeExtInfo> episodeInfoList);
    }

    private ExtInfoTaskListener mLis = null;        // 数据回调封装
    private long mComicID;                          // 只有获取才需要 cid
    private int mTaskType;                          // 任务类型
    private LongSparseArray<EpisodeExtInfo> mEpisodeInfoMap = null;
    /**
     * Used as the user key for the local praise query unless the caller passes a non-empty ccid.
     */
    private String mCCID = "account_ccid_local";


    /**
     * @param cmicID            漫画的ID
     * @param ccid              用户的ID，不为空时使用，表示外部特别指明查询某用户的记录
     * @param lis               任务回调的接口
     * @param uniTag            任务标记
     */
    public static void obtainEpisodeExtInfos(long cmicID, String ccid, ExtInfoTaskListener lis, String uniTag) {
        EpisodeExtInfoTask task = new EpisodeExtInfoTask();
        task.mTaskType      = TASK_TYPE_OBTAIN_DATA;
        task.mComicID       = cmicID;
        task.mLis           = lis;
        if (!TextTool.isEmpty(ccid)) {
            task.mCCID = ccid;
        }

        // The tag identifies the task to the executor. No duplicate check is made here, so
        // repeated calls queue separate requests.
        task.setTag(uniTag);
        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    @Override
    protected void doRun() {
        if (mTaskType == TASK_TYPE_OBTAIN_DATA ) {
            ExtInfoObtainBody extInfoObtainBody = new ExtInfoObtainBody();
            extInfoObtainBody.comic_id = mComicID;

            ProtocolRequest request = new ProtocolRequest.Builder<ExtInfoObtainResult>(BaseConfig.getExtInfoObtainProtocolURL(), ExtInfoObtainResult.class)
                    .setMethod(Request.Method.POST)
                    .setProtocolBody(extInfoObtainBody)
                    .build();
            ExtInfoObtainResult result = null;
            try {
                // A VolleyError is logged and leaves result null, so only local praises can fill
                // the map.
                result = (ExtInfoObtainResult) performVolley(request).result;
            } catch (VolleyError error) {
                ComiLog.logError(TAG, "func doRun : handle VolleyError exception");
                error.printStackTrace();
            }

            if (null != result && null != result.ep_ext_list) {
                mEpisodeInfoMap = filterEpisodeExtInfoLite(result.ep_ext_list);
            }

            // 从本地缓存中加载未提交的点赞信息
            List<PraiseTask.PraiseInfo> unSyncPraiseList = BaseDB.loadUnSyncPraise("comic", false, mComicID, 0L, 0L, 0L, null, mCCID);
            // Any non-null list, even an empty one, creates the map, which makes the event report
            // success.
            if (unSyncPraiseList != null) {
                if (mEpisodeInfoMap == null) {
                    mEpisodeInfoMap = new LongSparseArray<>();
                }

                for (PraiseTask.PraiseInfo sInfo : unSyncPraiseList) {
                    // A local praise overrides the server value for the same episode, and an
                    // episode known only locally gets a new entry. Example: the server has ep 7
                    // with praise 0 and an unsynced local row has ep 7 with praise 1, so entry 7
                    // ends with praise 1.
                    if (mEpisodeInfoMap.get(sInfo.ep_id) != null) {
                        mEpisodeInfoMap.get(sInfo.ep_id).mPraise = sInfo.praise;
                    } else {
                        EpisodeExtInfo neInfo = new EpisodeExtInfo();
                        neInfo.mComicID = sInfo.comic_id;
                        neInfo.mEPID    = sInfo.ep_id;
                        neInfo.mPraise  = sInfo.praise;
                        neInfo.mCCID    = sInfo.ccid;

                        mEpisodeInfoMap.put(neInfo.mEPID, neInfo);
                    }
                }
            }

            // 499 表示成功，498 表示失败
            postEvent(TASK_TYPE_OBTAIN_DATA, mEpisodeInfoMap != null ? EVENT_CODE_SUC : EVENT_CODE_FAL);
        }
    }

    @Override
    protected void doEventMainThread(ComiTaskEvent event) {
        // Only events of the obtain type are delivered. The listener's errorType argument is the
        // event code posted in doRun.
        if (mLis != null && event.mEventType == TASK_TYPE_OBTAIN_DATA) {
            mLis.onEpisodeExtInfoDataObatain(event.mEventCode, mEpisodeInfoMap);
        }
    }

    /**
     * 将一个 List<EpisodeExtInfo.EpisodeExtendInfoLite> 过滤成  LongSparseArray<EpisodeExtInfo>
     * @param eis
     * @return
     */
    private LongSparseArray<EpisodeExtInfo> filterEpisodeExtInfoLite(List<EpisodeExtInfo.EpisodeExtendInfoLite> eis) {
        LongSparseArray<EpisodeExtInfo> retIs = null;
        if (null != eis) {
            retIs = new LongSparseArray<>();

            for (EpisodeExtInfo.EpisodeExtendInfoLite lite : eis) {
                // With a duplicate ep_id, the first entry in server order is kept and later ones
                // are skipped.
                if (retIs.indexOfKey(lite.ep_id) < 0) {
                    retIs.put(lite.ep_id, new EpisodeExtInfo(lite));
                }
            }
        }
        return retIs;
    }

    /**
     * 获取额外信息的回调
     */
    private static class ExtInfoObtainResult extends ProtocolResult {
        public int ret;
        public String msg;
        public List<EpisodeExtInfo.EpisodeExtendInfoLite> ep_ext_list;        // 章节额外信息列表
    }

    /**
     * 获取额外信息的请求
     */
    private static class ExtInfoObtainBody extends ProtocolBody {

        public long   comic_id;         // 漫画ID

        @Override
        public byte[] getBody() {
            // Unlike the duty bodies, the signature input includes comic_id between the base
            // signature and the suffix.
            sign = TextTool.MD5ForProtocol(getBaseSign() + ";" + comic_id + ";" + "fentera");
            return ComiParser.toProtocolRequestBody(this);
        }
    }
}
