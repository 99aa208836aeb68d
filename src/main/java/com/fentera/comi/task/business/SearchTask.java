/*
 * Runs three search-related jobs on the task executor: a keyword search, loading hot keywords
 * together with the saved search history, and saving that history. Each static entry point builds
 * a task for one job type, and doRun dispatches on mTaskType on the worker thread. Results are
 * left in fields and announced with postEvent, and doEventMainThread then passes them to the
 * listener. Search results are filtered, deduplicated and sorted before delivery. The hot-keyword
 * job can answer twice, first from the copy cached in BaseDB and then from the network, and it
 * writes fresh network results back to that cache.
 */
package com.fentera.comi.task.business;

import android.support.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentera.comi.BaseConfig;
import com.fentera.comi.data.BaseDB;
import com.fentera.comi.data.BaseData;
import com.fentera.comi.data.IContentActionListener;
import com.fentera.comi.data.IUnProguardComi;
import com.fentera.comi.stat.BaseStat;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskEvent;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.task.protocol.ProtocolBody;
import com.fentera.comi.task.protocol.ProtocolRequest;
import com.fentera.comi.task.protocol.ProtocolResult;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.TextTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchTask extends ComiTaskBase {
    @SuppressWarnings("UnnecessaryInterfaceModifier")
    public interface SearchTaskListener {
        /**
         * retcode is the event code the search posted, for success or failure; items is null on
         * failure.
         */
        public void onSearchDataObtain(int retcode, List<SearchResultContent> items);

        // 热词 && 历史搜索
        public void onHotSearchObtain(List<SearchHotItem> items, List<String> historyKeywords);
    }

    public static class SearchHotItem implements IUnProguardComi {
        public String type; //comic
        public long id; //47782,
        public String keyword; //刀剑神域
    }

    public static final String SEARCH_RESULT_ITEM_TYPE_COMIC = "comic";
    public static final String SEARCH_RESULT_ITEM_TYPE_ANIME = "anime";
    public static final String SEARCH_RESULT_ITEM_TYPE_COMIC_REC = "recommend";
    public static final String SEARCH_RESULT_ITEM_TYPE_ANIME_REC = "anime_recommend";

    /**
     * One search hit; every IContentActionListener getter delegates to a BaseData helper with
     * action_type and the raw action string.
     */
    public static class SearchResultContent implements Comparable<SearchResultContent>, IContentActionListener, IUnProguardComi {
        public String type; //comic
        public long id; //47782,
        public String title;
        public String title_sub;
        public String title_third;
        public String avatar;
        public String url;
        public String action; //31396, //根据 type 来
        public int action_type;

        /**
         * filterSearchResultItem keeps an item only if its type is non-empty and
         * BaseData.isValidContent accepts it.
         */
        public boolean isIntect() {
            return !TextTool.isEmpty(type) && BaseData.isValidContent(this);
        }

        /**
         * Orders by id, ascending, and equal ids compare as 0. Comparing the ids instead of
         * subtracting them keeps the result correct when they are far apart, where a difference
         * cast to int could overflow.
         */
        @Override
        public int compareTo(@NonNull SearchResultContent o) {
            if (id == o.id) {
                return 0;
            }

            return id < o.id ? -1 : 1;
        }

        @Override
        public boolean handleAction() {
            return false;
        }

        @Override
        public int getActionType() {
            return action_type;
        }

        @Override
        public long getComicID() {
            return BaseData.getComicIDFromAction(action_type, action);
        }

        @Override
        public long getEpisodeID() {
            return BaseData.getEpisodeIDFromAction(action_type, action);
        }

        @Override
        public String getUrl() {
            return BaseData.getUrlFromAction(action_type, action);
        }

        @Override
        public long getAuthorID() {
            return BaseData.getAuthorIDFromAction(action_type, action);
        }

        @Override
        public long getLeagueID() {
            return BaseData.getLeagueIDFromAction(action_type, action);
        }

        @Override
        public long getPostID() {
            return BaseData.getPostIDFromAction(action_type, action);
        }

        @Override
        public long getAnimeID() {
            return BaseData.getAnimeIDFromAction(action_type, action);
        }

    }

    /**
     * Wrapper that lets the history list be stored in BaseDB as JSON and parsed back with the same
     * class.
     */
    private static class SearchHistoryResult extends ProtocolResult {
        public List<String> keywords;
    }

    private static class SearchResult extends ProtocolResult {
        public int ret;
        public String msg;
        public List<SearchResultContent> search_result_list;
    }

    private static class SearchHotResult extends ProtocolResult {
        public int ret;
        public String msg;
        public long updatetime; //上次更新时间
        public List<SearchHotItem> hot_list;
    }

    private static class SearchBody extends ProtocolBody {
        public String keyword;

        @Override
        public byte[] getBody() {
            // The signature covers the keyword, placed between the base signature and the
            // ";fentera" suffix, so keyword must be set before the body is built.
            sign = TextTool.MD5ForProtocol(getBaseSign() + ";" + keyword + ";fentera");
            byte[] body = ComiParser.toProtocolRequestBody(this);
            return body;
        }
    }

    private static class SearchHotBody extends ProtocolBody {
        /**
         * doGetHot fills this from the cached hot list, or leaves it at 0 when no cache exists.
         */
        public long updatetime; // 从前返回的

        @Override
        public byte[] getBody() {
            sign = TextTool.MD5ForProtocol(getBaseSign() + ";fentera");
            byte[] body = ComiParser.toProtocolRequestBody(this);
            return body;
        }
    }

    private static final String TAG = "SearchTask";
    private static final int TASK_TYPE_SEARCH = 1;
    private static final int TASK_TYPE_GETHOT = 2;
    private static final int TASK_TYPE_SAVEHISTORY = 3;

    /**
     * Event types for the two hot-list answers; in the same run, the cached answer can be followed
     * by a network answer.
     */
    private static final int EVENT_TYPE_HOT_DBGET = 501;
    private static final int EVENT_TYPE_HOT_NETGET = 502;

    private int mTaskType;
    private String mKeyworkd;
    private SearchTaskListener mLis = null;
    private List<SearchResultContent> mSearchResultList = null;
    /**
     * Filled by saveSearchHistory for writing, or loaded from BaseDB by doGetHot and passed to
     * every hot-list callback.
     */
    private List<String> mHistoryKeywords;

    private SearchHotResult mHotNetResult;
    private SearchHotResult mHotDbResult;

    /**
     * Private, so tasks are built only through the static entry points, which set the fields their
     * job type needs.
     */
    private SearchTask(int task_type) {
        mTaskType = task_type;
    }

    public static void search(String keyword, SearchTaskListener lis) {
        SearchTask task = new SearchTask(TASK_TYPE_SEARCH);
        task.mLis = lis;
        task.mKeyworkd = keyword;
        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    public static void queryHotAndHistory(SearchTaskListener lis) {
        SearchTask task = new SearchTask(TASK_TYPE_GETHOT);
        task.mLis = lis;
        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    /**
     * Runs without a listener; the whole list is serialized as one stored record.
     */
    public static void saveSearchHistory(List<String> keywords) {
        SearchTask task = new SearchTask(TASK_TYPE_SAVEHISTORY);
        task.mHistoryKeywords = keywords;
        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    @Override
    protected void doRun() {
        switch (mTaskType) {
            case TASK_TYPE_SEARCH:
                doSearch();
                break;
            case TASK_TYPE_GETHOT:
                doGetHot();
                break;
            case TASK_TYPE_SAVEHISTORY:
                // The list is wrapped so that it is serialized under a keywords field, which is
                // what doGetHot parses back.
                SearchHistoryResult result = new SearchHistoryResult();
                result.keywords = mHistoryKeywords;
                // 8: search history keywords
                BaseDB.insertJsonContent(8, ComiParser.toJson(result));
                break;
        }
    }

    @Override
    protected void doEventMainThread(ComiTaskEvent e) {
        // Save-history tasks match neither case and never call a listener.
        switch (mTaskType) {
            case TASK_TYPE_SEARCH:
                if (mLis != null) {
                    mLis.onSearchDataObtain(e.mEventCode, mSearchResultList);
                }
                break;
            case TASK_TYPE_GETHOT:
                if (mLis != null) {
                    switch (e.mEventType) {
                        case EVENT_TYPE_HOT_DBGET:
                            // A cached answer is passed on only when non-empty; doGetHot posts
                            // this event only in that case.
                            if (mHotDbResult != null && mHotDbResult.hot_list != null && mHotDbResult.hot_list.size() > 0) {
                                mLis.onHotSearchObtain(mHotDbResult.hot_list, mHistoryKeywords);
                            }
                            break;
                        case EVENT_TYPE_HOT_NETGET:
                            // A network event with no list, posted when neither the cache nor the
                            // network gave one, still reports the history keywords with a null hot
                            // list.
                            if (mHotNetResult != null && mHotNetResult.hot_list != null && mHotNetResult.hot_list.size() > 0) {
                                mLis.onHotSearchObtain(mHotNetResult.hot_list, mHistoryKeywords);
                            } else {
                                mLis.onHotSearchObtain(null, mHistoryKeywords);
                            }
                            break;
                    }
                }
                break;
        }
    }

    private void doSearch() {
        String getUrl = BaseConfig.getSearchProtocolURL();
        Response<SearchResult> netRet = null;
        SearchResult ret = null;
        ProtocolRequest req = null;

        SearchBody body = new SearchBody();
        body.keyword = mKeyworkd;

        req = new ProtocolRequest.Builder<SearchResult>(getUrl, SearchResult.class)
                .setMethod(Request.Method.POST)
                .setProtocolBody(body)
                .build();

        try {
            netRet = performVolley(req);
            ret = netRet.result;
        } catch (VolleyError e) {
            ComiLog.logError(TAG, "func doRun : handle VolleyError exception");
            e.printStackTrace();
        }

        // A network error, a nonzero ret or a missing list each produce a failure event, leaving
        // mSearchResultList null.
        if (ret == null || ret.ret != 0 || ret.search_result_list == null) {
            postEvent(EVENT_BASE_FINISH, EVENT_CODE_FAL);
        } else {
            mSearchResultList = filterSearchResultItem(ret.search_result_list);
            postEvent(EVENT_BASE_FINISH, EVENT_CODE_SUC);
            // Network time is reported after the event is posted, taken from the parsed result's
            // mNetworkTimeMs.
            BaseStat.reportSearchNetworkTime((int)(ret.mNetworkTimeMs));
        }
    }

    private void doGetHot() {
        // 8: search history keywords, 7: hot search
        String content = BaseDB.loadJsonContent(8);
        // An empty stored string skips parsing, leaving mHistoryKeywords null.
        SearchHistoryResult historyret = TextTool.isEmpty(content) ? null : ComiParser.fromJson(content, SearchHistoryResult.class);
        if (historyret != null) {
            mHistoryKeywords = historyret.keywords;
        }

        content = BaseDB.loadJsonContent(7);
        SearchHotResult hotret = TextTool.isEmpty(content) ? null : ComiParser.fromJson(content, SearchHotResult.class);
        // Stays 0 when nothing is cached, and that 0 is what the request carries.
        long updatetime = 0;
        if (hotret != null) {
            updatetime = hotret.updatetime;

            // The cached list is delivered before the network call starts, so the listener has hot
            // keywords while the request runs.
            if (hotret.hot_list != null && hotret.hot_list.size() > 0) {
                mHotDbResult = hotret;
                this.postEvent(EVENT_TYPE_HOT_DBGET, EVENT_CODE_SUC);
            }
        }

        SearchHotResult resret = null;
        String getUrl = BaseConfig.getHotSearchProtocolURL();
        SearchHotBody body = new SearchHotBody();
        body.updatetime = updatetime;

        ProtocolRequest req = new ProtocolRequest.Builder<SearchHotResult>(getUrl, SearchHotResult.class)
                .setMethod(Request.Method.POST)
                .setProtocolBody(body)
                .build();

        try {
            Response<SearchHotResult> netRet = performVolley(req);
            resret = netRet.result;
        } catch (VolleyError e) {
            ComiLog.logError(TAG, "func doRun : handle VolleyError exception");
            e.printStackTrace();
        }

        // Only a successful, non-empty network list overwrites the cache and is delivered.
        if (resret != null && resret.ret == 0 && resret.hot_list != null && resret.hot_list.size() > 0) {
            content = ComiParser.toJson(resret);
            BaseDB.insertJsonContent(7, content);
            mHotNetResult = resret;
            this.postEvent(EVENT_TYPE_HOT_NETGET, EVENT_CODE_SUC);
        } else {
            // If the cached list was already delivered, a network failure posts nothing and the
            // cached list stands; otherwise a failure event is posted, so the listener still
            // receives the history.
            if (hotret == null || hotret.hot_list == null || hotret.hot_list.size() <= 0) {
                this.postEvent(EVENT_TYPE_HOT_NETGET, EVENT_CODE_FAL);
            }
        }
    }

    /**
     * Returns null for null input. It drops incomplete items, duplicates after the first of each
     * id and, when anime is unsupported, items with action type 15 or 17, then sorts by id. For
     * ids 9, 4, 9 with all items complete, the result holds the first 9 and the 4, ordered 4 then
     * 9.
     */
    private List<SearchResultContent> filterSearchResultItem(List<SearchResultContent> src) {
        List<SearchResultContent> result = null;
        if (src != null) {
            result = new ArrayList<>();
            Set<Long> existItemId = new HashSet<>();
            for (SearchResultContent item : src) {
                // action types 15 and 17 are anime items, dropped when anime is unsupported
                if (item.isIntect() && !existItemId.contains(item.id) && (AppInfo.isSupportAnime() || (item.getActionType() != 15 && item.getActionType() != 17))) {
                    result.add(item);
                    existItemId.add(item.id);
                }
            }

            // Order comes from compareTo, so the server's ordering is not kept.
            Collections.sort(result);
        }

        return result;
    }
}
