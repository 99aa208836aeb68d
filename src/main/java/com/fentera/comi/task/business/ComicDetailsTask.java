/*
 * Loads a comic's details page in two passes, first from the local database and then from the
 * server, and reports each pass to a listener. requestComicDetails builds the task and hands it to
 * the default executor. doRun reads the stored comic and episodes and posts a DB event. It then
 * sends the stored update times in a signed POST, compares the returned times with them, posts a
 * NET event, and writes changed data back through BaseDB. doEventMainThread passes the fields
 * doRun filled to the listener and then clears them. filterEPList cleans, deduplicates, sorts and
 * numbers episode lists from either source.
 */
package com.fentera.comi.task.business;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fentera.comi.BaseConfig;
import com.fentera.comi.data.BaseDB;
import com.fentera.comi.data.model.ComicEpisode;
import com.fentera.comi.data.model.ComicInfo;
import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.stat.BaseStat;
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
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 任务类：请求漫画详情页数据
 */

public class ComicDetailsTask extends ComiTaskBase {

    private static final String TAG = "ComicDetailsTask";

    // 事件列表
    public static final int DETAILSPAGE_EVENT_CODE_UPDATED = 501;   // 服务器请求成功，数据有更新
    /**
     * Event types and event codes are separate fields, so 501/502 here do not clash with the
     * data-source types below.
     */
    public static final int DETAILSPAGE_EVENT_CODE_OLD = 502;       // 服务器请求成功，数据无更新

    // 数据列表
    public static final int DETAILSPAGE_DATA_FROM_DB = 501;
    /**
     * These values are the event types passed to postEvent and switched on in doEventMainThread;
     * within one run the DB event is posted before the NET event.
     */
    public static final int DETAILSPAGE_DATA_FROM_NET = 502;

    /**
     * Request body for the network call; doRun fills comic_id and the stored update times into it
     * before the request is built.
     */
    private final ComicDetailsBody mBody;
    private final long mComidID;
    /**
     * When true, the episode-list time sent is 0, so doRun's local comparison treats the episode
     * list as changed whenever the server answers with ret 0 and comic info is available.
     */
    private boolean mIsForceUpdate = false; // 强制刷新 List 数据
    // 漫画详情页监听
    private ComicDetailsTaskListener mLis = null;

    // 数据源
    private ComicInfo mComicInfoDB = null;
    /**
     * Results of the network pass; mEPListNet stays null unless the episode list counted as
     * changed, and both are cleared after delivery.
     */
    private ComicInfo mComicInfoNet = null;
    private List<ComicEpisode> mEPListDB = null;
    private List<ComicEpisode> mEPListNet = null;

    public static void requestComicDetails(long comicID, StatInfo stat_info, ComicDetailsTaskListener task_listener, Object key) {
        requestComicDetails(comicID, stat_info, task_listener, key, false);
    }

    /**
     * The listener and force flag are set before execute so doRun sees them; a null key leaves the
     * tag unset.
     */
    public static void requestComicDetails(long comicID, StatInfo stat_info, ComicDetailsTaskListener task_listener, Object key, boolean forceUpdate) {
        ComicDetailsTask task = new ComicDetailsTask(comicID, stat_info);
        task.mLis = task_listener;
        task.mIsForceUpdate = forceUpdate;
        if (key != null) {
            task.setTag(key);
        }
        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    private ComicDetailsTask(long comicID, StatInfo stat_info) {
        mComidID = comicID;
        mBody = new ComicDetailsBody();
        mBody.stat_info = stat_info;
    }

    @Override
    protected void doRun() {

        // 1、漫画详情页数据加载
        ComicInfo  comic_info_db = BaseDB.queryComic(mComidID);
        List<ComicEpisode> ep_list_db  = BaseDB.queryComicEpisode(mComidID);

        // 2、Check
        mBody.comic_id = mComidID;
        // With no stored comic both times stay 0, which later makes any successful server answer
        // count as an update.
        if (comic_info_db != null) {
            // 本地数据存在，获取更新时间
            mBody.comic_info_update_time = comic_info_db.comic_info_update_time;
            mBody.ep_list_update_time = mIsForceUpdate ? 0 : comic_info_db.ep_list_update_time;
        }

        // The DB side uses a copy, and filterEPList resets and recounts with_poster_count on that
        // copy when the stored episode list is non-empty.
        mComicInfoDB = new ComicInfo(comic_info_db);
        mEPListDB = filterEPList(mComidID, ep_list_db, mComicInfoDB);

        // 3、本地数据首先通知
        postEvent(DETAILSPAGE_DATA_FROM_DB, (mComicInfoDB != null && mComicInfoDB.isValidInfo() && mEPListDB != null && mEPListDB.size() > 0) ? EVENT_CODE_SUC : EVENT_CODE_FAL);

        // 4、网络数据最后通知
        ProtocolRequest request = new ProtocolRequest.Builder<>(BaseConfig.getDetailPageProtocolURL(), ComicDetailsResult.class)
                .setMethod(Request.Method.POST)
                .setProtocolBody(mBody)
                .build();

        // A VolleyError is logged and leaves output null, which is then handled like a server
        // failure.
        ComicDetailsResult output = null;
        try {
            output = (ComicDetailsResult) performVolley(request).result;
        } catch (VolleyError e) {
            ComiLog.logError(TAG, "func doRun : handle VolleyError exception");
            e.printStackTrace();
        }

        // 服务器请求成功与失败
        boolean isServerOK = false;
        // 漫画数据是否更新
        boolean isInfoUpdated = false;
        // 章节数据是否更新
        boolean isEPListUpdated = false;
        // 网络连接成功且连接结果正确才进行数据处理
        ComicInfo comic_info = null;
        List<ComicEpisode> ep_list = null;
        // Only ret 0 counts as success; any other value or a null output gives EVENT_CODE_FAL for
        // the NET event and skips all DB writes and the stats report.
        if (output != null && output.ret == 0) {
            isServerOK = true;
            // Absent or invalid server info falls back to the stored row itself, not its copy, so
            // the server's update times are written onto that object; it is still null when
            // nothing was stored.
            mComicInfoNet = output.comic_info != null && output.comic_info.isValidInfo() ? output.comic_info : comic_info_db;
            if (mComicInfoNet != null) {
                mComicInfoNet.comic_info_update_time = output.comic_info_update_time;
                mComicInfoNet.ep_list_update_time = output.ep_list_update_time;
                // Example: stored time 100 and returned 100 means unchanged; stored 100 and
                // returned 120, or stored 0, means changed.
                if (mBody.comic_info_update_time != 0 && mBody.comic_info_update_time == mComicInfoNet.comic_info_update_time) {
                    // 本地数据存在且等于服务器返回数据，不需要更新
                } else {
                    // 更新漫画数据
                    isInfoUpdated = true;
                }

                if (mBody.ep_list_update_time != 0 && mBody.ep_list_update_time == mComicInfoNet.ep_list_update_time) {
                    // 本地数据存在且等于服务器返回数据，不需要更新
                } else {
                    // 更新章节数据
                    mEPListNet = filterEPList(mComidID, output.ep_list, mComicInfoNet);
                    // The listener receives mEPListNet, while the database receives new
                    // ComicEpisode objects built from it; createEPList returns null when the
                    // filtered list is empty.
                    ep_list = createEPList(mComidID, mEPListNet);
                    isEPListUpdated = true;
                }

                if (isInfoUpdated || isEPListUpdated) {
                    // The copy is made before postEvent hands mComicInfoNet to the listener, so
                    // the row inserted below is a separate object.
                    comic_info = new ComicInfo(mComicInfoNet);
                }
            }
        }

        // The listener is notified before the database writes below. If only the comic info
        // changed, UPDATED is sent with a null mEPListNet.
        postEvent(DETAILSPAGE_DATA_FROM_NET, isServerOK ? ((isInfoUpdated || isEPListUpdated) ? DETAILSPAGE_EVENT_CODE_UPDATED : DETAILSPAGE_EVENT_CODE_OLD) : EVENT_CODE_FAL);

        if (isInfoUpdated) {
            BaseDB.insertComic(comic_info);
        }

        if (isEPListUpdated) {
            // ep_list is null here when the server's episodes all filtered out.
            BaseDB.replaceComicEpisodes(mComidID, ep_list);
        }

        // The network time is narrowed to int for the report.
        if (isServerOK) {
            // 上报网络质量信息
            BaseStat.reportComicDetailNetworkTime((int)output.mNetworkTimeMs);
        }
    }

    @Override
    protected void doEventMainThread(ComiTaskEvent event) {
        // Without a listener nothing is delivered and the fields are not cleared.
        if (mLis == null) {
            return;
        }

        switch (event.mEventType) {
            case DETAILSPAGE_DATA_FROM_DB:
                mLis.onDetailsPageCacheObtain(event.mEventCode, mComicInfoDB, mEPListDB);
                // Fields are cleared once handed over, so the task no longer holds this data after
                // delivery.
                mComicInfoDB = null;
                mEPListDB = null;
                break;
            case DETAILSPAGE_DATA_FROM_NET:
                mLis.onDetailsPageDataObtain(event.mEventCode, mComicInfoNet, mEPListNet);
                mComicInfoNet = null;
                mEPListNet = null;
                break;
            default:
                break;
        }
    }

    /**
     * Request payload serialised by ComiParser; its three numbers also go into the signed string.
     */
    private static class ComicDetailsBody extends ProtocolBody {

        public long comic_id;
        public long comic_info_update_time;
        public long ep_list_update_time;
        public StatInfo stat_info;

        @Override
        public byte[] getBody() {
            // Fields are joined in a fixed order, e.g. id 7 with times 100 and 200 gives "<base
            // sign>;7;100;200;fentera". The sign is computed at serialisation time, so it reflects
            // the current field values.
            String sign_str = getBaseSign()
                    + ";" + comic_id
                    + ";" + comic_info_update_time
                    + ";" + ep_list_update_time
                    + ";" + "fentera";
            // sign is assigned before serialising so the body carries it.
            sign = TextTool.MD5ForProtocol(sign_str);
            return ComiParser.toProtocolRequestBody(this);
        }
    }

    /**
     * Returns null rather than an empty list when there is nothing to copy; each copy gets
     * comic_id set to the requested comic.
     */
    private List<ComicEpisode> createEPList(long comic_id, List<ComicEpisode> ep_list) {
        List<ComicEpisode> list = null;
        if (ep_list != null && ep_list.size() > 0) {
            list = new ArrayList<>();
            for(ComicEpisode ep : ep_list) {
                ComicEpisode temp = new ComicEpisode(ep);
                temp.comic_id = comic_id;
                list.add(temp);
            }
        }

        return list;
    }

    /**
     * Always returns a non-null list. Input episodes are changed in place: comic_id is set and a
     * product_info with an empty key is dropped. Incomplete episodes and any repeat of an ep_id
     * after the first are skipped. Example: ids 5, 3, 5 keep the first 5 and the 3, which then get
     * index 1 and 2 in sorted order.
     */
    private List<ComicEpisode> filterEPList(long comic_id, List<ComicEpisode> ep_list, ComicInfo comic_info) {
        List<ComicEpisode> list = new ArrayList<>();
        if (ep_list != null && ep_list.size() > 0) {
            Set<Long> ep_id_set = new HashSet<>();
            if (comic_info != null) {
                // The count is reset only when there are episodes to scan, so an empty list leaves
                // the previous count.
                comic_info.with_poster_count = 0;
            }
            for (ComicEpisode ep : ep_list) {

                ep.comic_id = comic_id;

                if (ep.product_info != null && TextTool.isEmpty(ep.product_info.product_key)) {
                    ep.product_info = null;
                }

                if (ep.isIntectInfo() && !ep_id_set.contains(ep.ep_id)) {
                    if (comic_info != null && !TextTool.isEmpty(ep.ep_poster)) {
                        comic_info.with_poster_count++;
                    }

                    list.add(ep);
                    ep_id_set.add(ep.ep_id);
                }
            }


            // Uses ComicEpisode's own ordering, so index numbers follow that order rather than the
            // order received.
            Collections.sort(list);

            int index = 1;
            for (ComicEpisode ep : list) {
                ep.index = index++;
            }
        }

        return list;
    }

    /**
     * Response shape from the server. ret 0 is the only value doRun accepts, and the top-level
     * update times overwrite those on the chosen comic info.
     */
    private static class ComicDetailsResult extends ProtocolResult {

        public int ret;
        public String msg;

        public ComicInfo comic_info;
        public long comic_info_update_time;
        public long ep_list_update_time;
        public List<ComicEpisode> ep_list;

    }

    /**
     * onDetailsPageCacheObtain receives the DB pass with EVENT_CODE_SUC or EVENT_CODE_FAL;
     * onDetailsPageDataObtain receives the network pass with UPDATED, OLD or EVENT_CODE_FAL.
     */
    public interface  ComicDetailsTaskListener {
        void onDetailsPageDataObtain(int event_code, ComicInfo comic_info, List<ComicEpisode> ep_list);
        void onDetailsPageCacheObtain(int event_code, ComicInfo comic_info, List<ComicEpisode> ep_list);
    }
}
