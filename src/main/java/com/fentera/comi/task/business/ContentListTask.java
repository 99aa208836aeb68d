/*
 * Loads one page of a comic or anime content list, first from a JSON cache in BaseDB and then from
 * the server. A static factory fills a new task with paging and filter values and runs it on the
 * default executor. doRun may post a cache event and then posts one network event, and
 * doEventMainThread forwards each event to the listener. A successful first-page response is
 * written back to BaseDB as JSON, keyed by list type, order type and req_id, so a later request
 * for that page can show it from the cache first.
 */
package com.fentera.comi.task.business;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fentera.comi.BaseConfig;
import com.fentera.comi.data.BaseDB;
import com.fentera.comi.data.model.ComicContent;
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
import java.util.List;

public class ContentListTask extends ComiTaskBase {

    /**
     * onCacheObtained is called only when the cache held a non-empty list, though filtering may
     * still leave it empty. onMoreComicObtained gets the raw event code as ret, the comic or anime
     * ID picked by list type, and contents that are null on failure.
     */
    public interface IFullComicTaskListener {
        // 从本地数据库获取完整漫画列表数据
        void onCacheObtained(List<ComicContent> contents);

        // 从网络获取完整漫画列表数据
        void onMoreComicObtained(int ret, long comicID, boolean isEnd, List<ComicContent> contents);
    }

    /**
     * This overload passes null reqParams, so req_param is sent as null.
     */
    public static void requestComicList(String list_type, final String order_type, long req_id, long comic_id, int page_size, int page_direction, int show_count, String tag, IFullComicTaskListener lis) {
        requestComicList(list_type, order_type, req_id, comic_id, page_size, page_direction, show_count, null, tag, lis);
    }

    public static void requestComicList(String list_type, final String order_type, long req_id, long comic_id, int page_size,
                                        int page_direction, int show_count, List<Long> reqParams, String tag, IFullComicTaskListener lis) {
        ContentListTask task = new ContentListTask();
        task.mListType = list_type;
        task.mOrderType = order_type;
        task.mReqID = req_id;
        task.mComicID = comic_id;
        task.mPageSize = page_size;
        task.mPageDirection = page_direction;
        task.mShowCount = show_count;
        // Example: reqParams [3, null, 8] becomes "3|8". Null items are skipped, and the separator
        // goes only between written items. A null or empty list leaves mReqParams null.
        if(reqParams != null && reqParams.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < reqParams.size(); i++) {
                Long item = reqParams.get(i);
                if (item != null) {
                    if (builder.length() > 0) {
                        builder.append("|");
                    }
                    builder.append(item);
                }
            }

            task.mReqParams = builder.toString();
        }
        if (TextTool.isEmpty(tag) == false) {
            task.setTag(tag);
        }
        task.mListener = lis;
        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    /**
     * mComicID stays 0 here, so the cache branch in doRun also applies to anime lists when
     * anime_id is 0 and page_direction is 2.
     */
    public static void requestAnimeList(String list_type, final String order_type, long req_id, long anime_id, int page_size, int page_direction, int show_count, String tag, IFullComicTaskListener lis) {
        // mReqParams is never set for anime lists, so req_param is sent as null.
        ContentListTask task = new ContentListTask();
        task.mListType = list_type;
        task.mOrderType = order_type;
        task.mReqID = req_id;
        task.mAnimeID = anime_id;
        task.mPageSize = page_size;
        task.mPageDirection = page_direction;
        task.mShowCount = show_count;
        if (TextTool.isEmpty(tag) == false) {
            task.setTag(tag);
        }
        task.mListener = lis;
        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    public static class FullComiBody extends ProtocolBody {
        public long comic_id;
        public long anime_id;
        public String list_type;        // all： 全部 signed: 已签约 area: 分区
        public String order_type;       // update_time 更新时间 rating 分级 score 打分 vv 浏览量
        public int page_size;
        public int page_direction;
        public String req_param;
        public long req_id;
        public int total_show_count;

        /**
         * The sign is recomputed on each call from getBaseSign plus a fixed suffix, before all
         * fields, including a possibly null req_param, are serialised.
         */
        public byte[] getBody() {
            sign = TextTool.MD5ForProtocol(getBaseSign() + ";fentera");
            return ComiParser.toProtocolRequestBody(this);
        }
    }

    /**
     * Serves both as the network response and, round-tripped through JSON, as the cached copy read
     * from BaseDB.
     */
    public static class FullComiResult extends ProtocolResult {
        public String msg;
        public int ret;
        public List<ComicContent> content_list;
    }

    /**
     * The two anime types make doEventMainThread report the anime ID. multi_category is the only
     * type that skips the cache read.
     */
    public static final String LIST_TYPE_ALL_COMIC      = "all";        // 全部漫画
    public static final String LIST_TYPE_AREA_ANIME     = "area_anime";
    public static final String LIST_TYPE_MULTI_CATEGORY = "multi_category";  // 多分类
    public static final String LIST_TYPE_CATEGORY_ANIME = "category_anime";
    public static final String LIST_TYPE_CATEGORY_COMIC = "category";       // 分类漫画
    public static final String LIST_TYPE_ARER_COMIC     = "area";           // 地区漫画
    public static final String LIST_TYPE_SIGNED_COMIC   = "signed";         // 已签约漫画

    public static final String ORDER_TYPE_UPDATE_TIME   = "update_time";
    public static final String ORDER_TYPE_RATING        = "rating";
    public static final String ORDER_TYPE_SCORE         = "score";
    public static final String ORDER_TYPE_VV            = "vv";

    private static final String TAG = "ContentListTask";

    /**
     * The cache event is posted without a code. The network event carries SUC or FAL, which
     * reaches the listener as ret.
     */
    private static final int EVENT_TYPE_CACHE_OBTAIN  = 501;
    private static final int EVENT_TYPE_NET_OBTAIN   = 502;

    private long mComicID = 0;
    private long mAnimeID = 0;

    private int mPageSize;
    private int mPageDirection;
    private String mReqParams;

    /**
     * Becomes true when the filtered network page is null or empty. It stays false after a failed
     * request.
     */
    private boolean          mIsEnd = false;
    private String mListType = LIST_TYPE_ALL_COMIC;
    private String mOrderType = ORDER_TYPE_UPDATE_TIME;
    private long  mReqID;
    private int mShowCount;

    /**
     * Set in doRun right before the matching event is posted, then read by doEventMainThread.
     * mNetComicContents is null after a failure.
     */
    private List<ComicContent> mDBComicContents = null;
    private List<ComicContent> mNetComicContents = null;
    private IFullComicTaskListener   mListener = null;

    @Override
    protected void doRun() {
        if (!LIST_TYPE_MULTI_CATEGORY.equals(mListType)) {
            // The cache is read only for the first page (comic and anime IDs 0, page_direction 2), never for
            // multi_category. It is keyed by list type, order type and req_id. It is posted before
            // the network request starts, so onCacheObtained comes ahead of onMoreComicObtained.
            if (mComicID == 0 && mAnimeID == 0 && mPageDirection == 2) {
                // 从数据库获取缓存数据
                String dbContent = BaseDB.queryComicList(mListType, mOrderType, mReqID);
                FullComiResult dbRes = ComiParser.fromJson(dbContent, FullComiResult.class);
                if (dbRes != null && dbRes.content_list != null && dbRes.content_list.size() > 0) {
                    mDBComicContents = filterComicContent(dbRes.content_list);
                    postEvent(EVENT_TYPE_CACHE_OBTAIN);
                }
            }
        }

        // Stays null unless a first-page request succeeds, so other pages never overwrite the
        // cache.
        String dbCache = null;

        FullComiBody body = new FullComiBody();
        body.comic_id = mComicID;
        body.anime_id = mAnimeID;
        body.page_size = mPageSize;
        body.page_direction = mPageDirection;
        body.list_type = mListType;
        body.order_type = mOrderType;
        body.req_id = mReqID;
        body.req_param = mReqParams;
        body.total_show_count = mShowCount;

        ProtocolRequest request = new ProtocolRequest.Builder<FullComiResult>(BaseConfig.getFullComicProtocolURL(), FullComiResult.class)
                .setMethod(Request.Method.POST)
                .setProtocolBody(body)
                .build();
        FullComiResult result = null;

        try {
            result = (FullComiResult) performVolley(request).result;
        } catch (VolleyError error) {
            ComiLog.logError(TAG, "func doRun : handle VolleyError exception");
            error.printStackTrace();
            result = null;
        }

        // Both a VolleyError and a nonzero ret end here. Any cache event already posted is the
        // only data the listener gets.
        if (result == null || result.ret != 0) {
            mNetComicContents = null;
            postEvent(EVENT_TYPE_NET_OBTAIN, EVENT_CODE_FAL);
        }
        else {
            // Only the first page is cached, under the same condition as the cache read. The whole
            // unfiltered result is stored, since filtering builds a separate list.
            if (mComicID == 0 && mAnimeID == 0 && mPageDirection == 2) {
                dbCache = ComiParser.toJson(result);
            }
            mNetComicContents = filterComicContent(result.content_list);
            mIsEnd = (mNetComicContents == null || mNetComicContents.size() <= 0);
            postEvent(EVENT_TYPE_NET_OBTAIN, EVENT_CODE_SUC);

            // 同步DB
            if (!TextTool.isEmpty(dbCache)) {
                // The insert result is ignored. The network event has already been posted, so the
                // listener's data does not depend on this write.
                BaseDB.insertComicList(mListType, mOrderType, mReqID, dbCache);
            }

            BaseStat.reportComicListNetworkTime(mListType, mOrderType, (int)result.mNetworkTimeMs);
        }
    }

    @Override
    protected void doEventMainThread(ComiTaskEvent event) {
        if (event == null || mListener == null) {
            return;
        }

        switch (event.mEventType) {
            case EVENT_TYPE_CACHE_OBTAIN:
                mListener.onCacheObtained(mDBComicContents);
                break;

            case EVENT_TYPE_NET_OBTAIN:
                // Example: area_anime or category_anime reports mAnimeID, and every other value
                // reports mComicID. A null or empty list type skips the switch, which would throw
                // on null, and keeps mComicID.
                long result_id = mComicID;
                if (!TextTool.isEmpty(mListType)) {
                    switch (mListType) {
                        case LIST_TYPE_AREA_ANIME:
                        case LIST_TYPE_CATEGORY_ANIME:
                            result_id = mAnimeID;
                            break;

                        case LIST_TYPE_ALL_COMIC:
                        case LIST_TYPE_CATEGORY_COMIC:
                        case LIST_TYPE_ARER_COMIC:
                        case LIST_TYPE_SIGNED_COMIC:
                        default:
                            result_id = mComicID;
                    }
                }
                mListener.onMoreComicObtained(event.mEventCode, result_id, mIsEnd, mNetComicContents);
                break;
        }
    }

    /**
     * A null or empty input is returned as is. Otherwise a new list is built with only the entries
     * passing isValid, so [valid a, invalid b] gives [a] and an all-invalid list gives an empty
     * list.
     */
    private List<ComicContent> filterComicContent(final List<ComicContent> content_list) {
        List<ComicContent> ret = content_list;
        if (content_list != null && content_list.size() > 0) {
            ret = new ArrayList<>();

            for (ComicContent item : content_list) {
                if (item.isValid()) {
                    ret.add(item);
                }
            }
        }

        return ret;
    }

}
