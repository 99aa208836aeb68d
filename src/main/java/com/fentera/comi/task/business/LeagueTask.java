/*
 * Loads league data for a listener in two stages: a cached JSON copy from the local store, then a
 * network refresh that is merged against that cache and written back. requestLeagueData builds a
 * task and hands it to the default executor. doRun reads the cache and the locally held vote
 * records, may post a cache event, and then sends the cached update times so the reply can be
 * checked section by section. A section whose time matches reuses cached data, and any other
 * section takes the server copy. Episode extras and local votes are overlaid before the result is
 * posted and persisted, and doEventMainThread turns the two events into listener callbacks from
 * mDBResult and mNetResult.
 */
package com.fentera.comi.task.business;

import android.support.annotation.NonNull;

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
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.TextTool;

import java.util.ArrayList;
import java.util.List;

public class LeagueTask extends ComiTaskBase {
    private static final String TAG = "LeagueTask";

    /**
     * Callbacks fired by doEventMainThread, and only when a listener is set: the cached data first
     * when the cache path runs, then the network outcome with code 499 or 498.
     */
    public interface LeagueTaskListener {
        void onCacheObtained(LeagueInfo leagueInfo, List<LeagueBanner> banners, List<LeagueEpisode> episodes);
        void onLeagueObtained(int    resultCode,
                              int    betWin,
                              LeagueInfo leagueInfo,
                              List<LeagueBanner> banners,
                              List<LeagueEpisode> episodes,
                              String ccid);
    }

    /**
     * Banner entry whose action fields are decoded on demand by the BaseData helpers from
     * banner_action_type and banner_action; handleAction always returns false.
     */
    public static class LeagueBanner implements IUnProguardComi, Comparable<LeagueBanner>, IContentActionListener {
        public long   banner_id;
        public String banner_cover;
        public String banner_action;
        public int    banner_action_type;

        /**
         * Field-by-field copy; a null source leaves every field at its default, giving a zero id
         * and type and null strings.
         */
        public LeagueBanner(LeagueBanner banner) {
            if (null != banner) {
                this.banner_id          = banner.banner_id;
                this.banner_cover       = banner.banner_cover;
                this.banner_action      = banner.banner_action;
                this.banner_action_type = banner.banner_action_type;
            }
        }

        /**
         * Validity test used by filterBannerList to drop incomplete banners; the rule itself lives
         * in BaseData.isValidContent.
         */
        public boolean isIntect() {
            return BaseData.isValidContent(this);
        }

        @Override
        public int compareTo(@NonNull LeagueBanner o) {
            // Compares with explicit branches rather than subtracting, so two long ids far apart
            // cannot overflow into the wrong sign; the order is ascending by banner_id.
            return this.banner_id < o.banner_id ? -1 : (this.banner_id == o.banner_id ? 0 : 1);
        }

        @Override
        public int getActionType() {
            return banner_action_type;
        }

        @Override
        public long getComicID() {
            return BaseData.getComicIDFromAction(this.banner_action_type, this.banner_action);
        }

        @Override
        public long getEpisodeID() {
            return BaseData.getEpisodeIDFromAction(this.banner_action_type, this.banner_action);
        }

        @Override
        public String getUrl() {
            return BaseData.getUrlFromAction(this.banner_action_type, this.banner_action);
        }

        @Override
        public long getAuthorID() {
            return BaseData.getAuthorIDFromAction(this.banner_action_type, this.banner_action);
        }

        @Override
        public long getLeagueID() {
            return BaseData.getLeagueIDFromAction(this.banner_action_type, this.banner_action);
        }

        @Override
        public long getPostID() {
            return BaseData.getPostIDFromAction(this.banner_action_type, this.banner_action);
        }

        @Override
        public long getAnimeID() {
            return BaseData.getAnimeIDFromAction(this.banner_action_type, this.banner_action);
        }

        @Override
        public boolean handleAction() {
            return false;
        }
    }

    /**
     * Episode entry of the league; ep_order, vote_count, voted and bet_state may be overwritten in
     * doRun from the server's ext list and from local vote records.
     */
    public static class LeagueEpisode implements IUnProguardComi, Comparable<LeagueEpisode> {
        public long   comic_id;
        public long   ep_id;
        public int    ep_order;
        public String ep_title;
        public String ep_poster;
        public long   author_id;
        public String author_icon;
        public String author_name;
        public String ep_desc;
        public int    bet_state  = 0;
        public int    vote_count;
        public int    voted = 0;
        public String avatar;

        /**
         * Copies every field, including the two with initializers; a null source leaves bet_state
         * and voted at 0 and everything else at its default.
         */
        public LeagueEpisode(LeagueEpisode episode) {
            if (null != episode) {
                this.comic_id     = episode.comic_id;
                this.ep_id        = episode.ep_id;
                this.ep_order     = episode.ep_order;
                this.ep_title     = episode.ep_title;
                this.ep_poster    = episode.ep_poster;
                this.author_id    = episode.author_id;
                this.author_name  = episode.author_name;
                this.author_icon  = episode.author_icon;
                this.ep_desc      = episode.ep_desc;
                this.bet_state    = episode.bet_state;
                this.vote_count   = episode.vote_count;
                this.voted        = episode.voted;
                this.avatar       = episode.avatar;
            }
        }

        public boolean isIntectInfo() {
            // An episode counts as complete only with non-zero comic_id and ep_id and a non-empty
            // title; filterEpisodeList keeps only these.
            return 0 != comic_id && 0 != ep_id && !TextTool.isEmpty(ep_title);
        }

        @Override
        public int compareTo(@NonNull LeagueEpisode o) {
            // Orders ascending by ep_order, the field that the ext list can overwrite in doRun.
            return this.ep_order < o.ep_order ? -1 : (this.ep_order == o.ep_order ? 0 : 1);
        }
    }

    public static class LeagueInfo implements IUnProguardComi {
        public long   league_id;
        public long   end_time;
        public String guide_cover;
        public String guide_url;
        public String ep_list_title;
        public String comment_list_title;
        public String league_title;
        public int    league_order;
        public String bet_url;
        public int    rank_first;
        public int    rank_second;

        /**
         * A null source still yields an instance, with default values, so deepCopy always produces
         * a non-null league_info even when the original had none.
         */
        public LeagueInfo(LeagueInfo info) {
            if (null != info) {
                this.league_id          = info.league_id;
                this.end_time           = info.end_time;
                this.guide_cover        = info.guide_cover;
                this.guide_url          = info.guide_url;
                this.ep_list_title      = info.ep_list_title;
                this.comment_list_title = info.comment_list_title;
                this.league_title       = info.league_title;
                this.league_order       = info.league_order;
                this.bet_url            = info.bet_url;
                this.rank_first         = info.rank_first;
                this.rank_second        = info.rank_second;
            }
        }
    }

    /**
     * Event types passed to postEvent and switched on in doEventMainThread.
     */
    private static final int LEAGUE_EVENT_CACHE_OBTAINED = 501;
    private static final int LEAGUE_EVENT_NET_OBTAINED   = 502;

    public static final int BET_UNBET	= 0;
    public static final int BET_LOSE 	= 1;
    public static final int BET_WINER	= 2;

    /**
     * Reply shape of the league protocol and also the JSON form kept in the local store; each
     * update time is compared in doRun to decide whether its section is reused from cache.
     */
    public static class LeagueResult extends ProtocolResult {
        public int            ret;
        public String         msg;
        public long           league_id;
        public int            bet_win;
        public long           league_info_update_time;
        public LeagueInfo     league_info;
        public long           banner_list_update_time;
        public List<LeagueBanner>     banner_list;
        public long           ep_list_update_time;
        public List<LeagueEpisode>    ep_list;
        public List<LeagueEpisode>    ep_ext_list;          // 段落竞星动态数据

        public LeagueResult () {
            bet_win = 0;
        }

        /**
         * Copies this object into the argument, not the other way round. Lists are rebuilt from
         * per-element copies, so later edits to one result's episodes, such as vote overlays, do
         * not touch the other. A null list in the source leaves the target's list as it was.
         */
        public void deepCopy(LeagueResult result) {
            if (null != result) {
                result.ret                      = this.ret;
                result.msg                      = this.msg;
                result.league_id                = this.league_id;
                result.league_info_update_time  = this.league_info_update_time;
                result.banner_list_update_time  = this.banner_list_update_time;
                result.ep_list_update_time      = this.ep_list_update_time;
                result.bet_win                  = this.bet_win;

                // Made unconditionally, so the target's league_info is non-null even when this one
                // is null.
                result.league_info = new LeagueInfo(this.league_info);
                if (null != this.banner_list) {
                    result.banner_list = new ArrayList<>();
                    for (LeagueBanner banner : this.banner_list) {
                        result.banner_list.add(new LeagueBanner(banner));
                    }
                }
                if (null != this.ep_list) {
                    result.ep_list = new ArrayList<>();
                    for (LeagueEpisode episode : this.ep_list) {
                        result.ep_list.add(new LeagueEpisode(episode));
                    }
                }
                if (null != this.ep_ext_list) {
                    result.ep_ext_list = new ArrayList<>();
                    for (LeagueEpisode episode : this.ep_ext_list) {
                        result.ep_ext_list.add(new LeagueEpisode(episode));
                    }
                }
            }
        }
    }

    /**
     * Request body carrying the cached league id and section update times; a zero time never
     * passes the reuse tests in doRun.
     */
    public static class LeagueBody extends ProtocolBody {
        public long   league_id;
        public long   league_info_update_time;
        public long   banner_list_update_time;
        public long   ep_list_update_time;
        public int    vote_support;

        @Override
        public byte[] getBody() {
            // The sign is set on this object before the body is serialized from it.
            this.sign = TextTool.MD5ForProtocol(getBaseSign() + ";fentera");

            return ComiParser.toProtocolRequestBody(this);
        }
    }

    /**
     * mDBResult holds a deep copy of the filtered cache for the cache callback; mNetResult holds
     * the merged network result read by the 499 callback. Each is written in doRun before the
     * event that reads it is posted.
     */
    private LeagueResult mDBResult      = null;
    private LeagueResult mNetResult     = null;
    private boolean      mUpdateLeague  = false;
    private LeagueTaskListener mListener = null;
    /**
     * Default passed to the vote-record lookup when requestLeagueData gets an empty ccid; doRun
     * later replaces it with body.ccid.
     */
    private String       mCCID          = "account_ccid_local";

    /**
     * The only way to start a task, since the constructor is private. With updateLeague true the
     * cache callback is skipped, but the cache is still read to build the request.
     */
    public static void requestLeagueData(boolean updateLeague, String ccid, LeagueTaskListener listener, String tag) {
        LeagueTask task = new LeagueTask();

        task.mUpdateLeague  = updateLeague;
        task.mListener      = listener;

        if (!TextTool.isEmpty(ccid)) {
            task.mCCID = ccid;
        }

        if (!TextTool.isEmpty(tag)) {
            task.setTag(tag);
        }

        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    @Override
    protected void doRun() {

        // Key 5 is the same entry written at the end of a successful refresh; if parsing yields
        // null, the cache callback is skipped and the request body keeps all its fields at 0.
        String          dbContent   = BaseDB.loadJsonContent(5);
        LeagueResult     dbResult    = ComiParser.fromJson(dbContent, LeagueResult.class);
        // Local vote records for this ccid; a praise value of 1 or 2 also shifts vote_count in the
        // loops below.
        List<PraiseTask.PraiseInfo> praiseList = BaseDB.loadUnSyncPraise("vote",
                false, 0L, 0L, 0L, 0L, null, mCCID);

        // 数据库缓存有效,且不强制更新竞赛信息,回调缓存数据
        if (!mUpdateLeague && null != dbResult) {
            // Filtered copies replace the raw lists, so the cache callback and the reuse branches
            // later see only complete entries; this happens only on this branch, so with
            // mUpdateLeague true dbResult keeps its unfiltered lists.
            dbResult.banner_list = filterBannerList(dbResult.banner_list);
            dbResult.ep_list     = filterEpisodeList(dbResult.ep_list);

            mDBResult = new LeagueResult();
            // The snapshot is taken before the vote overlay, so dbResult and mDBResult are patched
            // separately below and share no episode objects.
            dbResult.deepCopy(mDBResult);

            if (null != praiseList && praiseList.size() > 0) {
                // Only voted is copied onto dbResult's episodes; the count adjustment goes on
                // mDBResult alone, which is what the callback receives. The first matching record
                // wins for each episode.
                if (null != dbResult.ep_list && dbResult.ep_list.size() > 0) {
                    for (LeagueEpisode episode : dbResult.ep_list) {
                        for (PraiseTask.PraiseInfo praiseInfo : praiseList) {
                            if (praiseInfo.comic_id == episode.comic_id) {
                                episode.voted = praiseInfo.praise;
                                break;
                            }
                        }
                    }
                }

                if (null != mDBResult.ep_list && mDBResult.ep_list.size() > 0) {
                    for (LeagueEpisode episode : mDBResult.ep_list) {
                        for (PraiseTask.PraiseInfo praiseInfo : praiseList) {
                            if (praiseInfo.comic_id == episode.comic_id) {
                                episode.voted = praiseInfo.praise;
                                // Praise 1 adds one vote and praise 2 removes one, floored at 0;
                                // for example, vote_count 0 with praise 2 goes to -1 and is reset
                                // to 0. Any other value only sets voted.
                                switch (episode.voted) {
                                    case 1: episode.vote_count += 1; break;
                                    case 2: {
                                        episode.vote_count -= 1;
                                        if (episode.vote_count < 0) {
                                            episode.vote_count = 0;
                                        }
                                    }
                                    break;
                                    default: break;
                                }
                                break;
                            }
                        }
                    }
                }
            }

            postEvent(LEAGUE_EVENT_CACHE_OBTAINED);
        }

        // With no cache every field stays 0. A cached section that is null sends time 0, so the
        // server copy is used for that section rather than the missing cached one.
        LeagueBody body = new LeagueBody();
        if (null != dbResult) {
            body.league_id              = dbResult.league_id;
            body.league_info_update_time= null == dbResult.league_info ? 0 : dbResult.league_info_update_time;
            body.banner_list_update_time= null == dbResult.banner_list ? 0 : dbResult.banner_list_update_time;
            body.ep_list_update_time    = null == dbResult.ep_list ? 0 : dbResult.ep_list_update_time;
            body.vote_support           = 1;
        }

        // 更新竞赛信息
        ProtocolRequest request = new ProtocolRequest
            .Builder<LeagueResult>(BaseConfig.getLeagueProtocolURL(), LeagueResult.class)
            .setMethod(1)
            .setProtocolBody(body)
            .build();

        // Reset so that a failed request leaves null and falls to the 498 branch; a VolleyError is
        // logged and not rethrown.
        mNetResult = null;
        try {
            mNetResult = (LeagueResult) this.performVolley(request).result;
        } catch (VolleyError e) {
            ComiLog.logError(TAG, "func doRun : handle VolleyError exception");
            e.printStackTrace();
        }

        if (null != mNetResult && mNetResult.ret == 0) {

            LeagueResult responseResult = new LeagueResult();

            // The server reports another league: zeroing the times makes every section take server
            // data, and dropping dbResult keeps old cached content out. For example, cached
            // league_id 7 and reply 8 make all three reuse tests fail.
            if (mNetResult.league_id != body.league_id) {
                body.ep_list_update_time        = 0;
                body.banner_list_update_time    = 0;
                body.league_info_update_time    = 0;
                dbResult = null;
            }

            if (null != mNetResult.league_info) {
                // Copies the top-level league_id into league_info so the info object carries the
                // id too.
                mNetResult.league_info.league_id = mNetResult.league_id;
            }

            // league info
            if (mNetResult.league_info_update_time == body.league_info_update_time
                    && 0 < body.league_info_update_time) {

                // Unchanged and fetched before (time above 0): both the stored copy and the
                // callback copy come from the cache, as separate objects.
                responseResult.league_info = (null != dbResult && null != dbResult.league_info)
                        ? new LeagueInfo(dbResult.league_info) : null;
                mNetResult.league_info = (null != dbResult && null != dbResult.league_info)
                        ? new LeagueInfo(dbResult.league_info) : null;

            } else {
                // Changed, or no cached time: the server info is used; mNetResult keeps its own
                // object and responseResult gets a copy.
                responseResult.league_info = (null != mNetResult.league_info)
                        ? new LeagueInfo(mNetResult.league_info) : null;
            }

            // banner list
            if (mNetResult.banner_list_update_time == body.banner_list_update_time
                    && 0 < body.banner_list_update_time) {

                // Unchanged banners: the callback gets a filtered copy of the cached list, while
                // the stored list copies the cached entries as they are; an empty or missing
                // cached list stores null.
                mNetResult.banner_list = filterBannerList((null != dbResult ? dbResult.banner_list : null));
                if (null != dbResult && null != dbResult.banner_list && dbResult.banner_list.size() > 0) {
                    responseResult.banner_list = new ArrayList<>();

                    for (LeagueBanner banner : dbResult.banner_list) {
                        responseResult.banner_list.add(new LeagueBanner(banner));
                    }

                } else {
                    responseResult.banner_list = null;
                }

            } else {
                // Changed banners: the server list is filtered once, and that filtered list both
                // goes to the callback and is copied for storage; filterBannerList returns null
                // for an empty list.
                mNetResult.banner_list = filterBannerList(mNetResult.banner_list);
                if (null != mNetResult.banner_list && mNetResult.banner_list.size() > 0) {
                    responseResult.banner_list = new ArrayList<>();

                    for (LeagueBanner banner : mNetResult.banner_list) {
                        responseResult.banner_list.add(new LeagueBanner(banner));
                    }

                } else {
                    responseResult.banner_list = null;
                }
            }

            // episode list
            if (mNetResult.ep_list_update_time == body.ep_list_update_time
                    && 0 < body.ep_list_update_time) {

                // Same reuse rule as above for episodes; either source is filtered, so only
                // complete episodes go on.
                mNetResult.ep_list = filterEpisodeList((null != dbResult ? dbResult.ep_list : null));

            } else {
                mNetResult.ep_list = filterEpisodeList(mNetResult.ep_list);
            }

            // The stored copies are taken here, before the ext and vote overlays below, so the
            // overlays on mNetResult do not reach them.
            if (null != mNetResult.ep_list && mNetResult.ep_list.size() > 0) {
                responseResult.ep_list = new ArrayList<>();

                for (LeagueEpisode episode : mNetResult.ep_list) {
                    responseResult.ep_list.add(new LeagueEpisode(episode));
                }

            } else {
                responseResult.ep_list = null;
            }

            // episode ext list
            List<LeagueEpisode> ext_list = mNetResult.ep_ext_list;
            // For each callback episode, the first ext entry with the same comic_id overwrites
            // order, count, voted and bet state. The local vote record is applied afterwards, so
            // it overrides the server's voted value and shifts the count.
            if (null != mNetResult.ep_list && mNetResult.ep_list.size() > 0) {
                for (LeagueEpisode episode : mNetResult.ep_list) {

                    if (null != ext_list && ext_list.size() > 0) {
                        for (LeagueEpisode ext_episode : ext_list) {
                            if (ext_episode.comic_id == episode.comic_id) {
                                episode.ep_order   = ext_episode.ep_order;
                                episode.vote_count = ext_episode.vote_count;
                                episode.voted      = ext_episode.voted;
                                episode.bet_state  = ext_episode.bet_state;
                                break;
                            }
                        }
                    }

                    if (null != praiseList && praiseList.size() > 0) {
                        for (PraiseTask.PraiseInfo praiseInfo : praiseList) {
                            if (episode.comic_id == praiseInfo.comic_id) {
                                episode.voted = praiseInfo.praise;
                                switch (episode.voted) {
                                    case 1: episode.vote_count += 1; break;
                                    case 2: {
                                        episode.vote_count -= 1;
                                        if (episode.vote_count < 0) {
                                            episode.vote_count = 0;
                                        }
                                    }
                                    break;
                                    default: break;
                                }
                                break;
                            }
                        }
                    }
                }
            }

            // The stored list gets the same ext overlay but no local vote adjustment, so the cache
            // keeps server counts and the cache path can add the local records again on the next
            // run without counting them twice.
            if (null != responseResult.ep_list && responseResult.ep_list.size() > 0) {
                if (null != ext_list && ext_list.size() > 0) {
                    for (LeagueEpisode episode : responseResult.ep_list) {
                        for (LeagueEpisode ext_episode : ext_list) {
                            if (ext_episode.comic_id == episode.comic_id) {
                                episode.ep_order   = ext_episode.ep_order;
                                episode.vote_count = ext_episode.vote_count;
                                episode.voted      = ext_episode.voted;
                                episode.bet_state  = ext_episode.bet_state;
                                break;
                            }
                        }
                    }
                }
            }

            // 保存结果
            mCCID = body.ccid;
            // Only responseResult is persisted; the callback reads mNetResult, not this stored
            // form.
            String resultJson = ComiParser.toJson(responseResult);
            // Posted before the store write, so the callback does not wait on it;
            // doEventMainThread passes data on only for code 499.
            postEvent(LEAGUE_EVENT_NET_OBTAINED, 499);

            BaseDB.insertJsonContent(5, resultJson);
            // The network time from the reply is cast to int for the report.
            BaseStat.reportLeagueNetworkTime((int)(mNetResult.mNetworkTimeMs));

        } else {
            // A request error, a null reply or a non-zero ret all post 498, which the listener
            // receives with null data and bet 0.
            postEvent(LEAGUE_EVENT_NET_OBTAINED, 498);
        }
    }

    @Override
    protected void doEventMainThread(ComiTaskEvent event) {
        // Without a listener the events are dropped.
        if (null == event || null == mListener) {
            return;
        }

        switch (event.mEventType) {
            case LEAGUE_EVENT_CACHE_OBTAINED:
                if (null != mDBResult) {
                    mListener.onCacheObtained(mDBResult.league_info, mDBResult.banner_list, mDBResult.ep_list);

                } else {
                    mListener.onCacheObtained(null, null, null);
                }
                break;
            case LEAGUE_EVENT_NET_OBTAINED:
                // The listener receives mNetResult's own lists, not copies.
                if (event.mEventCode == 499 && null != mNetResult) {
                    mListener.onLeagueObtained(
                            499,
                            mNetResult.bet_win,
                            mNetResult.league_info,
                            mNetResult.banner_list,
                            mNetResult.ep_list,
                            mCCID);

                } else {
                    mListener.onLeagueObtained(498, 0, null, null, null, mCCID);
                }
                break;
            default: break;
        }
    }

    /**
     * Private, so tasks come only from requestLeagueData.
     */
    private LeagueTask() {

    }

    /**
     * Returns a new list of copies of the banners that pass isIntect, or null for a null or empty
     * input; a non-empty input with no valid banners gives an empty list, not null.
     */
    private List<LeagueBanner> filterBannerList(List<LeagueBanner> list) {
        List<LeagueBanner> retList = null;

        if (null != list && list.size() > 0) {
            retList = new ArrayList<>();
            for (LeagueBanner banner : list) {
                if (banner.isIntect()) {
                    retList.add(new LeagueBanner(banner));
                }
            }
        }

        return retList;
    }

    /**
     * Same contract as filterBannerList, using isIntectInfo: null for a null or empty input, and
     * possibly an empty list otherwise.
     */
    private List<LeagueEpisode> filterEpisodeList(List<LeagueEpisode> list) {
        List<LeagueEpisode> retList = null;

        if (null != list && list.size() > 0) {
            retList = new ArrayList<>();
            for (LeagueEpisode episode : list) {
                if (episode.isIntectInfo()) {
                    retList.add(new LeagueEpisode(episode));
                }
            }
        }

        return retList;
    }
}
