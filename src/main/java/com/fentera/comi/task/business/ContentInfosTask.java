/*
 * Fetches full info or refresh info for lists of comic and anime IDs. A static factory fills a new
 * task's ID lists, listener and type, then runs it through ComiTaskExecutor, either async or sync.
 * doRun picks a worker by type. That worker fills the task's LongSparseArray fields and posts
 * exactly one success or failure event, which doEventMainThread hands to the listener with the
 * maps for that type. For full info, BaseDB is read first when mUseDB is set, only the IDs still
 * missing are requested from the server, and the valid results are inserted back into BaseDB.
 */
package com.fentera.comi.task.business;

import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fentera.comi.BaseConfig;
import com.fentera.comi.data.BaseDB;
import com.fentera.comi.data.model.AnimeInfo;
import com.fentera.comi.data.model.AnimeRefreshInfo;
import com.fentera.comi.data.model.ComicInfo;
import com.fentera.comi.data.model.ComicRefreshInfo;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskEvent;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.task.protocol.ProtocolBody;
import com.fentera.comi.task.protocol.ProtocolRequest;
import com.fentera.comi.task.protocol.ProtocolResult;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.TextTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Comic 信息list获取
 *
 * 1.从数据库获取信息， 本地无信息则入队列
 * 2.请求网络
 *
 */
public class ContentInfosTask extends ComiTaskBase {

    /**
     * Null or empty ID lists are skipped, so a task with neither list goes straight to the failure
     * event. Passing useDB false skips the BaseDB lookup, so every nonzero ID is sent to the
     * server.
     */
    public static void requestContentInfos(List<Long> comicIDList, List<Long> animeIDList, IComicListTaskListener lis, boolean useDB) {
        ContentInfosTask task = new ContentInfosTask(TASK_TYPE_INFO_LIST);
        task.mUseDB = useDB;
        task.mLis = lis;
        if (comicIDList != null && comicIDList.size() > 0) {
            task.mComicIDs.addAll(comicIDList);
        }
        if (animeIDList != null && animeIDList.size() > 0) {
            task.mAnimeIDs.addAll(animeIDList);
        }
        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    public static ContentInfosTask requestContentInfosSync(List<Long> comicIDList, List<Long> animeIDList, IComicListTaskListener lis, boolean useDB) {
        ContentInfosTask task = new ContentInfosTask(TASK_TYPE_INFO_LIST);
        task.mUseDB = useDB;
        task.mLis = lis;
        if (comicIDList != null && comicIDList.size() > 0) {
            task.mComicIDs.addAll(comicIDList);
        }
        if (animeIDList != null && animeIDList.size() > 0) {
            task.mAnimeIDs.addAll(animeIDList);
        }
        ComiTaskExecutor.defaultExecutor().syncExecute(task);
        return task;
    }

    /**
     * Refresh tasks never read mUseDB: the ID lists go to the server as given, with no database
     * lookup and no dropping of zero IDs.
     */
    public static void requestContentRefreshInfos(List<Long> comicIDList, List<Long> animeIDList, IComicListTaskListener lis) {
        ContentInfosTask task = new ContentInfosTask(TASK_TYPE_REFRESH_LIST);
        task.mLis = lis;
        if (comicIDList != null && comicIDList.size() > 0) {
            task.mComicIDs.addAll(comicIDList);
        }
        if (animeIDList != null && animeIDList.size() > 0) {
            task.mAnimeIDs.addAll(animeIDList);
        }
        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    /**
     * Returns the task, so the caller can read the refresh maps through getComicRefreshList and
     * getAnimeRefreshList.
     */
    public static ContentInfosTask requestContentRefreshInfosSync(List<Long> comicIDList, List<Long> animeIDList, IComicListTaskListener lis) {
        ContentInfosTask task = new ContentInfosTask(TASK_TYPE_REFRESH_LIST);
        task.mLis = lis;
        if (comicIDList != null && comicIDList.size() > 0) {
            task.mComicIDs.addAll(comicIDList);
        }
        if (animeIDList != null && animeIDList.size() > 0) {
            task.mAnimeIDs.addAll(animeIDList);
        }
        ComiTaskExecutor.defaultExecutor().syncExecute(task);
        return task;
    }

    /**
     * Only the callback matching the task type is called. The maps passed are the task's own final
     * fields, not copies, so they are never null but may be empty, even when success is false.
     */
    public interface IComicListTaskListener {
        void onContentInfoObtain(boolean success, @NonNull LongSparseArray<ComicInfo> infoMap, @NonNull LongSparseArray<AnimeInfo> animeMap);
        void onRefreshInfoObtain(boolean success, @NonNull LongSparseArray<ComicRefreshInfo> infoMap, @NonNull LongSparseArray<AnimeRefreshInfo> animeMap);
    }

    private static final String TAG = "ComicInfoListTask";

    /**
     * doRun and doEventMainThread both switch on these values, and the workers pass them to
     * postEvent as the event type.
     */
    private static final int TASK_TYPE_INFO_LIST  = 1;
    private static final int TASK_TYPE_REFRESH_LIST = 2;

    private final int mTaskType;

    /**
     * For refresh tasks these lists are also assigned by reference into the request body.
     */
    private final List<Long> mComicIDs = new ArrayList<>();
    private final List<Long> mAnimeIDs = new ArrayList<>();

    private final LongSparseArray<ComicInfo> mComicInfoMap = new LongSparseArray<>();
    private final LongSparseArray<ComicRefreshInfo> mComicRefreshInfoMap = new LongSparseArray<>();

    private final LongSparseArray<AnimeInfo> mAnimeInfoMap = new LongSparseArray<>();
    private final LongSparseArray<AnimeRefreshInfo> mAnimeRefreshInfoMap = new LongSparseArray<>();

    /**
     * Only requestContentInfos and its sync variant change this value, and only requestBaseInfo
     * reads it.
     */
    private boolean mUseDB = true;

    private IComicListTaskListener mLis = null;

    public ContentInfosTask(int taskType) {
        super();
        mTaskType = taskType;
    }

    public void setListener(IComicListTaskListener lis) {
        mLis = lis;
    }

    /**
     * A type other than the two constants matches neither case, so nothing runs and no event is
     * posted.
     */
    @Override
    protected void doRun() {
        switch (mTaskType) {
            case TASK_TYPE_INFO_LIST:
                requestBaseInfo();
                break;
            case TASK_TYPE_REFRESH_LIST:
                requestRefreshInfo();
                break;
        }
    }

    /**
     * Success needs at least one ID, and then either a full cache hit or at least one BaseDB
     * insert that returns true; every other path posts failure. Entries read from the database or
     * parsed from the response stay in the maps either way, so the listener can receive partial
     * data with success false.
     */
    private void requestBaseInfo() {
        boolean requestSuccess = false;

        if (mComicIDs.size() > 0 || mAnimeIDs.size() > 0) {
            if (mUseDB) {
                filterComicInfos(BaseDB.queryComic(mComicIDs));
                filterAnimeInfos(BaseDB.queryAnime(mAnimeIDs));
            }

            ContentInfoListBody body = new ContentInfoListBody();
            // Example: comic IDs [5, 0, 7] with 5 already cached. 5 is found in mComicInfoMap, 0
            // is always skipped, and only 7 is added, with update time 0.
            for (long comicID : mComicIDs) {
                if (comicID != 0 && mComicInfoMap.indexOfKey(comicID) < 0) {
                    body.addComicInfoLite(comicID, 0);
                }
            }

            for (long animeID : mAnimeIDs) {
                if (animeID != 0 && mAnimeInfoMap.indexOfKey(animeID) < 0) {
                    body.addAnimeInfoLite(animeID, 0);
                }
            }

            ComiLog.logDebug(TAG, "requestBaseInfo, comic : " + body.comi_list.size() + " , anime : " + body.anime_list.size());

            // Every nonzero ID was served from the database, so success is posted without a
            // network call. The return keeps the failure check at the end from posting a second
            // event.
            if (body.comi_list.size() <= 0 && body.anime_list.size() <= 0) {
                postEvent(TASK_TYPE_INFO_LIST, EVENT_CODE_SUC);
                return;
            }

            ProtocolRequest request = new ProtocolRequest.Builder<ContentInfoListResult>(BaseConfig.getComicInfoListProtocolURL(), ContentInfoListResult.class)
                    .setMethod(Request.Method.POST)
                    .setProtocolBody(body)
                    .build();

            ContentInfoListResult result = null;
            // A VolleyError is logged and leaves result null, which leads to the failure event.
            try {
                result = (ContentInfoListResult) performVolley(request).result;
            } catch (VolleyError error) {
                ComiLog.logError(TAG, "func doRun : handle VolleyError exception");
                error.printStackTrace();
            }

            if (result != null && result.ret == 0) {
                boolean updateResult = false;

                if (result.comi_list != null && result.comi_list.size() > 0) {
                    ArrayList<ComicInfo> comicList = new ArrayList<>();

                    // Only entries passing isIntectInfo are kept. Each has ep_list_update_time set
                    // to 0 and goes into the map whether or not the later insert succeeds.
                    for (ComicInfo info : result.comi_list) {
                        if (info != null && info.isIntectInfo()) {
                            info.ep_list_update_time = 0;
                            comicList.add(info);
                            mComicInfoMap.put(info.comic_id, info);
                        }
                    }

                    if (comicList.size() > 0 && BaseDB.insertComics(comicList)) {
                        updateResult = true;
                    }
                }

                if (result.anime_list != null && result.anime_list.size() > 0) {
                    ArrayList<AnimeInfo> animeList = new ArrayList<>();
                    for (AnimeInfo info : result.anime_list) {
                        if (info != null && info.isIntectInfo()) {
                            info.ep_list_update_time = 0;
                            animeList.add(info);
                            mAnimeInfoMap.put(info.anime_id, info);
                        }
                    }

                    // The anime result is ORed in, so either insert succeeding is enough. The &&
                    // skips insertAnime when no valid anime came back.
                    updateResult |= animeList.size() > 0 && BaseDB.insertAnime(animeList);
                }

                if (updateResult) {
                    requestSuccess = true;
                    postEvent(TASK_TYPE_INFO_LIST, EVENT_CODE_SUC);
                }
            }
        }

        if (!requestSuccess) {
            postEvent(TASK_TYPE_INFO_LIST, EVENT_CODE_FAL);
        }
    }

    /**
     * Unlike requestBaseInfo, this method does no database read. Success depends only on either
     * BaseDB refresh update returning true.
     */
    private void requestRefreshInfo() {
        boolean requestSuccess = false;

        if (mComicIDs.size() > 0 || mAnimeIDs.size() > 0) {
            ContentRefreshInfoListBody body = new ContentRefreshInfoListBody();
            body.comic_id_list = mComicIDs;
            body.anime_id_list = mAnimeIDs;

            ProtocolRequest request = new ProtocolRequest.Builder<ContentRefreshInfoListResult>(BaseConfig.getContentRefreshInfoListProtocolURL(), ContentRefreshInfoListResult.class)
                    .setMethod(Request.Method.POST)
                    .setProtocolBody(body)
                    .build();

            ContentRefreshInfoListResult result = null;
            try {
                result = (ContentRefreshInfoListResult) performVolley(request).result;
            } catch (VolleyError error) {
                ComiLog.logError(TAG, "func doRun : handle VolleyError exception");
                error.printStackTrace();
            }

            if (result != null && result.ret == 0) {
                boolean updateResult = false;

                // A map is filled only when its database update returns true, and then only with
                // entries passing isValid. If the update returns false, that map stays empty even
                // when the server sent data.
                if (BaseDB.updateComicRefreshInfo(result.refresh_comicinfo_list)) {
                    updateResult = true;
                    for (ComicRefreshInfo refreshInfo : result.refresh_comicinfo_list) {
                        if (refreshInfo.isValid()) {
                            mComicRefreshInfoMap.put(refreshInfo.comic_id, refreshInfo);
                        }
                    }
                }

                if (BaseDB.updateAnimeRefreshInfo(result.refresh_animeinfo_list)) {
                    updateResult = true;
                    for (AnimeRefreshInfo refreshInfo : result.refresh_animeinfo_list) {
                        if (refreshInfo.isValid()) {
                            mAnimeRefreshInfoMap.put(refreshInfo.anime_id, refreshInfo);
                        }
                    }
                }

                if (updateResult) {
                    requestSuccess = true;
                    postEvent(TASK_TYPE_REFRESH_LIST, EVENT_CODE_SUC);
                }
            }
        }

        if (!requestSuccess) {
            postEvent(TASK_TYPE_REFRESH_LIST, EVENT_CODE_FAL);
        }
    }

    /**
     * SUC becomes success true and any other code false. Without a listener the event is dropped.
     */
    @Override
    protected void doEventMainThread(ComiTaskEvent event) {
        if (event == null || mLis == null) {
            return;
        }

        switch (mTaskType) {
            case TASK_TYPE_INFO_LIST:
                mLis.onContentInfoObtain(event.mEventCode == EVENT_CODE_SUC, mComicInfoMap, mAnimeInfoMap);
                break;

            case TASK_TYPE_REFRESH_LIST:
                mLis.onRefreshInfoObtain(event.mEventCode == EVENT_CODE_SUC, mComicRefreshInfoMap, mAnimeRefreshInfoMap);
                break;

        }

    }

    /**
     * Null entries and entries failing isIntectInfo are dropped, so their IDs stay out of
     * mComicInfoMap and requestBaseInfo asks the server for them.
     */
    private void filterComicInfos(Map<Long, ComicInfo> comicInfoMap) {
        if (comicInfoMap != null && comicInfoMap.size() > 0) {
            for (Map.Entry<Long, ComicInfo> entry : comicInfoMap.entrySet()) {
                if (entry.getValue() != null  && entry.getValue().isIntectInfo()) {
                    mComicInfoMap.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    private void filterAnimeInfos(Map<Long, AnimeInfo> comicInfoMap) {
        if (comicInfoMap != null && comicInfoMap.size() > 0) {
            for (Map.Entry<Long, AnimeInfo> entry : comicInfoMap.entrySet()) {
                if (entry.getValue() != null  && entry.getValue().isIntectInfo()) {
                    mAnimeInfoMap.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * These getters return the task's own maps, not copies.
     */
    public LongSparseArray<ComicRefreshInfo> getComicRefreshList() {
        return mComicRefreshInfoMap;
    }

    public LongSparseArray<AnimeRefreshInfo> getAnimeRefreshList() {
        return mAnimeRefreshInfoMap;
    }

    private class ContentInfoListBody extends ProtocolBody {
        public final List<ComicInfo.ComicInfoLite> comi_list = new ArrayList<>();
        public final List<AnimeInfo.AnimeInfoLite> anime_list = new ArrayList<>();

        public void addComicInfoLite(long comicID, long comicUpdateTime) {
            ComicInfo.ComicInfoLite info = new ComicInfo.ComicInfoLite();
            info.comic_id = comicID;
            info.comic_info_update_time = comicUpdateTime;
            comi_list.add(info);
        }

        public void addAnimeInfoLite(long animeID, long animeUpdateTime) {
            AnimeInfo.AnimeInfoLite info = new AnimeInfo.AnimeInfoLite();
            info.anime_id = animeID;
            info.anime_info_update_time = animeUpdateTime;
            anime_list.add(info);
        }

        /**
         * The sign is recomputed on every call by hashing getBaseSign plus a fixed suffix with
         * MD5ForProtocol, and it is set before the body is serialised.
         */
        public byte[] getBody() {
            sign = TextTool.MD5ForProtocol(getBaseSign() + ";fentera");
            return ComiParser.toProtocolRequestBody(this);
        }
    }

    /**
     * requestBaseInfo accepts only ret 0 and checks each list for null before using it.
     */
    private class ContentInfoListResult extends ProtocolResult {
        public String msg;
        public int ret;
        public List<ComicInfo> comi_list;
        public List<AnimeInfo> anime_list;
    }


    private class ContentRefreshInfoListBody extends ProtocolBody {
        public List<Long> comic_id_list;
        public List<Long> anime_id_list;

        public byte[] getBody() {
            sign = TextTool.MD5ForProtocol(getBaseSign() + ";fentera");
            return ComiParser.toProtocolRequestBody(this);
        }
    }

    /**
     * requestRefreshInfo reads only ret and the two lists.
     */
    private class ContentRefreshInfoListResult extends ProtocolResult {
        public String msg;
        public int ret;
        public String ccid;

        public List<ComicRefreshInfo> refresh_comicinfo_list;
        public List<AnimeRefreshInfo> refresh_animeinfo_list;
    }
}
