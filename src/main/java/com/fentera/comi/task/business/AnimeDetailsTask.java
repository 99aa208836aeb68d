/*
 * Loads one anime's info and episode list, first from the local DB and then from the server, and
 * reports both to a listener. requestAnimeDetails builds the task and hands it to the default
 * executor, which runs doRun. doRun reads the DB cache and posts a cache event only when the cache
 * is complete. It then sends the cached update times so the server can say what changed, posts a
 * data event coded SUC, OLD or FAL, and writes changed data back to the DB. doRun fills the mDB*
 * and mNet* fields before posting each event, and doEventMainThread reads them to call the
 * listener.
 */
package com.fentera.comi.task.business;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fentera.base.R;
import com.fentera.comi.BaseConfig;
import com.fentera.comi.data.BaseDB;
import com.fentera.comi.data.model.AnimeEpisode;
import com.fentera.comi.data.model.AnimeInfo;
import com.fentera.comi.data.model.StatInfo;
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

public class AnimeDetailsTask extends ComiTaskBase {

    private static final String TAG                               = "AnimeDetailsTask" ;

    private static final int    EVENT_CACHE_LOADED                = 501 ;
    private static final int    EVENT_DATA_OBTAIN                 = 502 ;

    /**
     * Event code passed to onDetailsDataObtain alongside EVENT_CODE_SUC and EVENT_CODE_FAL,
     * meaning neither info nor episodes changed on the server; it is a code value, read separately
     * from the event types above even though it shares 501 with EVENT_CACHE_LOADED.
     */
    public static final int     EVENT_CODE_OLD                    = 501 ;

    /***********************************************************
     * Protocol class to obtain Details
     ***********************************************************/
    private class AnimeDetailsBody extends ProtocolBody {
        public  long            anime_id                          = 0;
        public  long            anime_info_update_time            = 0;
        public  long            ep_list_update_time               = 0;
        public  StatInfo        stat_info                         = null ;

        @Override
        public byte[] getBody() {
            // The sign is recomputed each time the body is serialized, so it reflects whatever the
            // base fields hold when the request is sent.
            sign = TextTool.MD5ForProtocol(getBaseSign() + ";fentera") ;
            return ComiParser.toProtocolRequestBody(this);
        }
    }
    private class AnimeDetailsResult extends ProtocolResult {
        public  int             ret ;
        public  String          msg ;
        public  AnimeInfo       anime_info                        = null ;
        public  List<AnimeEpisode> ep_list                        = null ;
        public  long            anime_info_update_time            = 0 ;
        public  long            ep_list_update_time               = 0 ;
    }

    /***********************************************************
     * Listener definition
     ***********************************************************/
    public interface IAnimeDetailsTaskListener {
        /**
         * Obtain Details from DB cache
         *
         * @param defDetails        obtained Details from DB cache
         * @param defEpisode        obtained Episode list from DB cache
         */
        void                        onDetailsCacheObtain(AnimeInfo defDetails, List<AnimeEpisode> defEpisode) ;
        /**
         * Details data from network
         *
         * @param taskEventCode     obtained data state
         * @param ecmDetails        obtained Details from network
         * @param ecmEpisode        obtained Episode list from network
         */
        void                         onDetailsDataObtain(int taskEventCode, AnimeInfo ecmDetails, List<AnimeEpisode> ecmEpisode) ;
    }

    /***********************************************************
     * API for volley task
     ***********************************************************/
    public static void requestAnimeDetails(long comic_id, IAnimeDetailsTaskListener lis, StatInfo statInfo, Object requestTag) {

        AnimeDetailsTask            detailsTask                    ;
        ComiTaskExecutor executor ;

        detailsTask = new AnimeDetailsTask(comic_id) ;
        detailsTask.mListener = lis ;
        detailsTask.mStatInfo = statInfo ;

        if (requestTag != null) {
            detailsTask.setTag(requestTag) ;
        }

        executor = ComiTaskExecutor.defaultExecutor() ;
        executor.execute(detailsTask) ;
    }

    /***********************************************************
     * Private data member
     ***********************************************************/
    private final AnimeDetailsBody                      mBody    =     new AnimeDetailsBody() ;
    private final long                                  mAnimeID ;
    private       IAnimeDetailsTaskListener             mListener ;
    /**
     * Cache results, written in doRun before EVENT_CACHE_LOADED is posted and read by
     * doEventMainThread for onDetailsCacheObtain.
     */
    private       AnimeInfo                             mDBInfo ;
    private       List<AnimeEpisode>                    mDBEpisodes ;
    /**
     * Network results for onDetailsDataObtain; both stay null when the request fails, and
     * mNetEpisodes also stays null when the episode list is unchanged.
     */
    private       AnimeInfo                             mNetInfo ;
    private       List<AnimeEpisode>                    mNetEpisodes ;
    private       StatInfo                              mStatInfo = null ;

    /***********************************************************
     * Constructor
     ***********************************************************/
    private AnimeDetailsTask(long aniID) {
        mAnimeID    = aniID ;
    }

    /***********************************************************
     * Private method
     ***********************************************************/
    @Override
    protected void doRun() {

        int                     taskEventCode ;
        AnimeInfo               defInfo ;
        List<AnimeEpisode>      defEpisode ;
        List<AnimeEpisode>      ecmEpisodes = null ;
        AnimeDetailsResult      ecmResult   = null ;

        /*******************************************
         * Check paras data
         *******************************************/
        if (mAnimeID == 0) {
            // A zero id never reaches the DB or network; the listener gets FAL with null info and
            // episodes.
            taskEventCode = EVENT_CODE_FAL ;

            postEvent(EVENT_DATA_OBTAIN, taskEventCode) ;
            return ;
        }

        /*******************************************
         * First, Obtain data from DB cache
         *******************************************/
        defInfo     = BaseDB.queryAnime(mAnimeID) ;
        defEpisode  = BaseDB.queryAnimeEpisode(mAnimeID) ;
        mBody.anime_id = mAnimeID ;

        // Without cached info both update times stay 0, which later forces the server data to
        // count as changed.
        if (defInfo != null) {
            mBody.anime_info_update_time    = defInfo.anime_info_update_time ;
            mBody.ep_list_update_time       = defInfo.ep_list_update_time ;
        }

        if (mStatInfo != null) {
            mBody.stat_info = mStatInfo ;
        }

        // mDBInfo is a new AnimeInfo built from defInfo rather than defInfo itself, because
        // defInfo may become mNetInfo below and have its update times overwritten.
        mDBInfo     = new AnimeInfo(defInfo) ;
        // With create false the filtered list holds the same objects as defEpisode, so their index
        // and empty titles are rewritten in place.
        mDBEpisodes = filterEpisodes(mAnimeID, defEpisode, false) ;

        // The cache event fires only for complete info with at least one episode; otherwise the
        // listener sees only the network result.
        if (defInfo != null && defInfo.isIntectInfo() && defEpisode != null && defEpisode.size() > 0) {
            postEvent(EVENT_CACHE_LOADED) ;
        }

        /*******************************************
         * Second, Obtain data from network
         *******************************************/
        ProtocolRequest.Builder request
                = new ProtocolRequest.Builder<>(BaseConfig.getAnimeDetailsProtocolURL(), AnimeDetailsResult.class) ;

        ProtocolRequest protocolRequest
                = request.setMethod(Request.Method.POST).setProtocolBody(mBody).build() ;

        try {
            ecmResult = (AnimeDetailsResult) performVolley(protocolRequest).result ;
        }
        catch (VolleyError error) {
            ComiLog.logError(TAG, "func doRun : handle VolleyError exception") ;
            error.printStackTrace();
        }

        if (ecmResult != null && ecmResult.ret == 0) {
            // Falls back to the cached info when the server sends none or sends invalid info;
            // mNetInfo is null only if both are missing.
            mNetInfo = (ecmResult.anime_info != null && ecmResult.anime_info.isValidInfo()) ? ecmResult.anime_info : defInfo ;

            if (mNetInfo != null) {
                boolean     infoChanged     = true ;
                boolean     episodeChanged  = true ;
                AnimeInfo   transInfo       = null ;

                // Server update times replace the old ones; when mNetInfo is defInfo this changes
                // the cached object itself.
                mNetInfo.anime_info_update_time    = ecmResult.anime_info_update_time ;
                mNetInfo.ep_list_update_time       = ecmResult.ep_list_update_time ;

                // Example: cached time 1000 and server time 1000 means unchanged; a cached time of
                // 0 always counts as changed.
                if (mBody.anime_info_update_time != 0 && mBody.anime_info_update_time == mNetInfo.anime_info_update_time) {
                    infoChanged = false ;
                }

                if (mBody.ep_list_update_time != 0 && mBody.ep_list_update_time == mNetInfo.ep_list_update_time) {
                    episodeChanged = false ;
                }
                else {
                    // mNetEpisodes shares the server objects for the listener, while ecmEpisodes
                    // holds new copies for the DB write, so the two never alias.
                    mNetEpisodes    = filterEpisodes(mAnimeID, ecmResult.ep_list, false) ;
                    ecmEpisodes     = filterEpisodes(mAnimeID, ecmResult.ep_list, true) ;
                }

                if (!infoChanged && !episodeChanged) {
                    // Nothing is written to the DB in this case, and the listener gets the info
                    // with null episodes.
                    postEvent(EVENT_DATA_OBTAIN, EVENT_CODE_OLD) ;
                }
                else {
                    // transInfo is a separate AnimeInfo built from mNetInfo, so the object passed
                    // to insertAnime is not the one the listener receives.
                    transInfo = new AnimeInfo(mNetInfo) ;
                    postEvent(EVENT_DATA_OBTAIN, EVENT_CODE_SUC) ;

                    BaseDB.insertAnime(transInfo) ;
                    // Episodes are replaced only when the episode list changed and filtering left
                    // a non-null list; otherwise the stored episodes stay as they are.
                    if (ecmEpisodes != null) {
                        BaseDB.replaceAnimeEpisodes(mAnimeID, ecmEpisodes) ;
                    }
                }
                // Returning here skips the FAL event at the end, so exactly one data event is
                // posted per run.
                return ;
            }
            else {
                taskEventCode = EVENT_CODE_FAL ;
            }
        }
        else {
            // Reached on a VolleyError (result stays null) or when the server returns a nonzero
            // ret.
            taskEventCode = EVENT_CODE_FAL ;
        }

        postEvent(EVENT_DATA_OBTAIN, taskEventCode) ;
    }

    @Override
    protected void doEventMainThread(ComiTaskEvent event) {
        if (event == null) {
            return ;
        }
        // Each event type maps to one callback; events arrive here after doRun has set the fields
        // that callback reads.
        switch (event.mEventType) {
            case EVENT_CACHE_LOADED:
                if (mListener != null) {
                    mListener.onDetailsCacheObtain(mDBInfo, mDBEpisodes) ;
                }
                break ;
            case EVENT_DATA_OBTAIN:
                if (mListener != null) {
                    mListener.onDetailsDataObtain(event.mEventCode, mNetInfo, mNetEpisodes) ;
                }
                break ;
        }
    }

    /**
     * Returns null for null or empty input, otherwise a list, possibly empty, of the episodes that
     * pass the checks, sorted by AnimeEpisode's natural order and numbered from 1. With create
     * true each kept episode is copied, otherwise the input objects themselves are kept and
     * edited.
     */
    private List<AnimeEpisode> filterEpisodes(long animeID, List<AnimeEpisode> episodeList, boolean create) {
        List<AnimeEpisode> dstEpisodes = null ;
        if (episodeList != null && episodeList.size() > 0) {
            HashSet<Long>   ecmEpisodeSet = new HashSet<>() ;
            int             epIndex = 1 ;

            dstEpisodes = new ArrayList<>() ;

            for (AnimeEpisode episode : episodeList) {

                // Skips nulls, repeated ep_id values, incomplete episodes and episodes of another
                // anime.
                if (episode == null || ecmEpisodeSet.contains(episode.ep_id) ||  !episode.isIntectInfo() || animeID != episode.anime_id) {
                    continue ;
                }
                episode.anime_id = animeID ;

                if (create) {
                    dstEpisodes.add(new AnimeEpisode(episode)) ;
                }
                else {
                    dstEpisodes.add(episode) ;
                }

                // The id is recorded only after the episode is kept, so the first occurrence of an
                // ep_id wins.
                ecmEpisodeSet.add(episode.ep_id) ;
            }
            Collections.sort(dstEpisodes);

            for (AnimeEpisode episode : dstEpisodes) {
                // Example: three sorted episodes get index 1, 2 and 3; if the second has no title,
                // it gets the resource string formatted with 2.
                episode.index = epIndex ++ ;

                if (TextTool.isEmpty(episode.ep_title)) {
                    episode.ep_title = String.format(TextTool.loadStringResourse(R.string.bookmark_ep_title_anime), episode.index) ;
                }
            }
        }
        return dstEpisodes ;
    }
}
