/*
 * Records like, unlike and vote actions locally, then pushes them to the server in batches, and
 * also asks the server for a comic's vote state. The static helpers fill a PraiseInfo and queue an
 * OPT task. That task stores the record, broadcasts a PraiseEvent and may start a SYNC task. The
 * SYNC task loads the unsynced rows, filters them, POSTs them and clears them only when the server
 * returns ret 0. The static SYNC_ING and LAST_SYNC fields are shared by every task, so at most one
 * sync is started per second and none starts while one is still flagged as running.
 */
package com.fentera.comi.task.business;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fentera.comi.BaseConfig;
import com.fentera.comi.data.BaseDB;
import com.fentera.comi.data.IUnProguardComi;
import com.fentera.comi.data.db.PraiseData;
import com.fentera.comi.event.EventCenter;
import com.fentera.comi.event.PraiseEvent;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PraiseTask extends ComiTaskBase {

    private static final String TAG = "PraiseTask";

    /**
     * Written into each record's sync field in the OPT branch just before it is inserted, marking
     * it as not yet pushed to the server.
     */
    public static final int SYNC_STATE_LOCAL = 0;
    /**
     * Sent as praise_type; the vote type is also the key used to look up unsynced local votes in
     * the vote-state query.
     */
    public static final String PRAISE_TYPE_COMIC = "comic";
    public static final String PRAISE_TYPE_WEBPAGE = "webpage";
    public static final String PRAISE_TYPE_ANIME = "anime";
    public static final String PRAISE_TYPE_DANMAKU = "comment";
    public static final String PRAISE_TYPE_POSTS = "posts";
    public static final String PRAISE_TYPE_REPLY = "reply";
    public static final String PRAISE_TYPE_VOTE = "vote";

    /**
     * Values of mTaskType that pick a branch in doRun.
     */
    private static final int PRAISE_TASK_TYPE_OPT = 1;
    private static final int PRAISE_TASK_TYPE_SYNC = 2;
    private static final int PRAISE_TASK_QUERY_VOTE = 3;

    /**
     * Minimum gap in milliseconds between two sync starts, compared against LAST_SYNC in
     * startPraiseSyncTask.
     */
    private static final long PRAISE_INTERVAL_TIME = 1000;

    /**
     * Static, so this flag is shared by every task: it is set when a sync task is queued and
     * cleared at the end of the SYNC branch.
     */
    private static boolean SYNC_ING = false;
    private static long LAST_SYNC = 0;

    /**
     * Only the OPT branch reads this; it is null for SYNC and query tasks.
     */
    private PraiseInfo mPraiseInfo = null;

    private final int mTaskType;
    private long mComicID = 0;
    private AbstractPraiseTaskListener mListener;
    /**
     * Account id used to select and filter unsynced rows. filterPraiseInfo falls back to this
     * placeholder when the id is empty.
     */
    private String mCCID = "account_ccid_local";
    /**
     * Token given to rows of the matching account in filterPraiseInfo; it is null unless a caller
     * sets it.
     */
    private String mCCToken = null;
    /**
     * Filled by the query branch from the server reply, or built locally, and handed to the
     * listener on the main thread.
     */
    private VoteState mVoteState;


    /**
     * @param comicID  comic id
     * @param epID     episode id
     * @param ccid     cc id
     * @param cctoken  cc token
     */
    public static boolean praiseComic(long comicID, long epID, String ccid, String cctoken, int user_type, String apiVersion){
        // Returns false without queuing anything when either id is 0. Otherwise it queues a task
        // with praise = 1 and reports a statistic. The apiVersion string is passed on as the task
        // tag.
        if (comicID == 0 || epID == 0){
            return false;
        }
        PraiseInfo info = new PraiseInfo();
        info.praise_type = PRAISE_TYPE_COMIC;
        info.comic_id = comicID;
        info.ep_id = epID;
        info.praise = 1;
        info.ccid = ccid;
        info.cctoken = cctoken;
        info.usertype = user_type;
        executePraise(info, apiVersion);
        BaseStat.reportPraiseExecute(info.praise_type, null);
        return true;
    }

    /**
     * @param comicID  comic id
     * @param epID     ep id
     * @param ccid     cc id
     * @param cctoken  cc token
     */
    public static boolean cancelPraiseComic(long comicID, long epID, String ccid, String cctoken, int user_type, String apiVersion){
        // Same as praiseComic but with praise = 2, and no statistic is reported for a cancel.
        if (comicID == 0 || epID == 0){
            return false;
        }
        PraiseInfo info = new PraiseInfo();
        info.praise_type = PRAISE_TYPE_COMIC;
        info.comic_id = comicID;
        info.ep_id = epID;
        info.praise = 2;
        info.ccid = ccid;
        info.cctoken = cctoken;
        info.usertype = user_type;
        executePraise(info, apiVersion);
        return true;
    }

    /**
     * @param topicID  topic id
     * @param ccid     cc id
     * @param cctoken  cc token
     */
    public static boolean praisePost(long topicID, String ccid, String cctoken, int user_type, String apiVersion){
        if (topicID == 0){
            return false;
        }
        PraiseInfo info = new PraiseInfo();
        info.praise_type = PRAISE_TYPE_POSTS;
        info.post_id = topicID;
        // Set explicitly to 0 so a post praise and a reply praise on the same topic differ only in
        // reply_id and type.
        info.reply_id = 0;
        info.praise = 1;
        info.ccid = ccid;
        info.cctoken = cctoken;
        info.usertype = user_type;
        executePraise(info, apiVersion);
        BaseStat.reportPraiseExecute(info.praise_type, null);
        return true;
    }

    /**
     * @param topicID  topic id
     * @param ccid     cc id
     * @param cctoken  cc token
     */
    public static boolean cancelPraisePost(long topicID, String ccid, String cctoken, int user_type, String apiVersion){
        if (topicID == 0){
            return false;
        }
        PraiseInfo info = new PraiseInfo();
        info.praise_type = PRAISE_TYPE_POSTS;
        info.post_id = topicID;
        info.reply_id = 0;
        info.praise = 2;
        info.ccid = ccid;
        info.cctoken = cctoken;
        info.usertype = user_type;
        executePraise(info, apiVersion);
        return true;
    }

    /**
     * @param topicID   topic id
     * @param replyID   reply id
     * @param ccid      cc id
     * @param cctoken   cc token
     */
    public static boolean praiseReply(long topicID, long replyID, String ccid, String cctoken, int user_type, String apiVersion) {
        if (topicID == 0 || replyID == 0){
            return false;
        }
        PraiseInfo info = new PraiseInfo();
        info.praise_type = PRAISE_TYPE_REPLY;
        info.post_id = topicID;
        info.reply_id = replyID;
        info.praise = 1;
        info.ccid = ccid;
        info.cctoken = cctoken;
        info.usertype = user_type;
        executePraise(info, apiVersion);
        BaseStat.reportPraiseExecute(info.praise_type, null);
        return true;
    }

    /**
     * @param topicID  topic id
     * @param replyID  reply id
     * @param ccid     cc id
     * @param cctoken  cc token
     */
    public static boolean cancelPraiseReply(long topicID, long replyID, String ccid, String cctoken, int user_type, String apiVersion){
        if (topicID == 0 || replyID == 0){
            return false;
        }
        PraiseInfo info = new PraiseInfo();
        info.praise_type = PRAISE_TYPE_REPLY;
        info.post_id = topicID;
        info.reply_id = replyID;
        info.praise = 2;
        info.ccid = ccid;
        info.cctoken = cctoken;
        info.usertype = user_type;
        executePraise(info, apiVersion);
        return true;
    }

    /**
     * vote op
     *
     * @param comicID the comic id
     */
    public static boolean voteLeagueComic(long comicID, String ccid, String cctoken, int user_type, Object tag){
        // Votes are not reported to statistics. The caller's tag object is used directly as the
        // task tag, where the other helpers pass their apiVersion string.
        if (comicID == 0){
            return false;
        }
        PraiseInfo info = new PraiseInfo();
        info.praise_type = PRAISE_TYPE_VOTE;
        info.comic_id = comicID;
        info.praise = 1;
        info.ccid = ccid;
        info.cctoken = cctoken;
        info.usertype = user_type;
        executePraise(info, tag);
        return true;
    }

    public static boolean cancelVoteLeagueComic(long comicID, String ccid, String cctoken, int user_type, Object tag){
        if (comicID == 0){
            return false;
        }
        PraiseInfo info = new PraiseInfo();
        info.praise_type = PRAISE_TYPE_VOTE;
        info.comic_id = comicID;
        info.praise = 2;
        info.ccid = ccid;
        info.cctoken = cctoken;
        info.usertype = user_type;
        executePraise(info, tag);
        return true;
    }

    /**
     * @param danmakuID danmaku id
     * @param flag      praise state
     * @param ccid      cc id
     * @param cctoken   cc token
     */
    public static boolean praiseDanmaku(long danmakuID, int flag, String ccid, String cctoken, int user_type, String apiVersion){
        if (danmakuID == 0){
            return false;
        }
        PraiseInfo info = new PraiseInfo();
        info.praise_type = PRAISE_TYPE_DANMAKU;
        info.comment_id = danmakuID;
        // The flag is stored as given. Unlike the other helpers, this one is not limited to 1 or
        // 2.
        info.praise = flag;
        info.ccid = ccid;
        info.cctoken = cctoken;
        info.usertype = user_type;
        executePraise(info, apiVersion);
        BaseStat.reportPraiseExecute(info.praise_type, null);
        return true;
    }

    public static void queryVoteState(long comicID, String ccid, AbstractPraiseTaskListener listener, Object tag){
        // Runs without touching the local store first. The listener receives the outcome through
        // doEventMainThread once the query branch posts its event.
        PraiseTask task = new PraiseTask(PRAISE_TASK_QUERY_VOTE);
        task.mComicID = comicID;
        task.mListener = listener;
        task.mCCID = ccid;
        if (tag != null) {
            task.setTag(tag);
        }
        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    /**
     * execute praise
     *
     * @param info      praise info
     * @param tag       task tag
     */
    private static void executePraise(PraiseInfo info, Object tag){
        // A null info is still queued; the OPT branch then substitutes the placeholder account and
        // inserts null.
        PraiseTask task = new PraiseTask(PRAISE_TASK_TYPE_OPT);

        // check param
        if (info != null){
            // Converts to whole seconds, for example 1700000000123 ms becomes 1700000000. Values
            // of 1000 ms or less become 0.
            long time = System.currentTimeMillis();
            if (time > 1000){         // 1s
                time = time / 1000;
            }else{
                time = 0;
            }
            info.praise_time = time;
            // Copied onto the task, though the OPT branch reads the account from mPraiseInfo
            // itself.
            task.mCCID = info.ccid;
            task.mCCToken = info.cctoken;
        }

        task.setPraiseInfo(info);
        if (tag != null) {
            task.setTag(tag);
        }

        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    // ---------------------------- task relative codes -----------------------------
    public PraiseTask(int taskType){
        super();
        mTaskType = taskType;
    }

    public void setPraiseInfo(PraiseInfo info) {
        mPraiseInfo = info;
    }

    @Override
    protected void doRun() {
        ProtocolRequest request;
        switch(mTaskType){
            case PRAISE_TASK_TYPE_OPT:{     // opt
                String ccid = "account_ccid_local";
                String cctoken = null;
                if (mPraiseInfo != null){
                    // Every new action is stored as local-only so the following SYNC task picks it
                    // up.
                    mPraiseInfo.sync = SYNC_STATE_LOCAL;
                    ccid = mPraiseInfo.ccid;
                    cctoken = mPraiseInfo.cctoken;
                }
                PraiseEvent event = new PraiseEvent(mPraiseInfo);
                // The insert result goes into the event so subscribers know whether the local
                // write worked, before any network sync has happened.
                event.mOptResult = BaseDB.insertPraise(mPraiseInfo);

                if (mPraiseInfo != null) {
                    // The token is logged only as "***" or "null", never in clear text.
                    String str = "praise success : " + "praise_type = " + mPraiseInfo.praise_type + " , "
                                + "anime_id = " + mPraiseInfo.comic_id + " , "
                                + "ep_id = " + mPraiseInfo.ep_id + " , "
                                + "comment_id = " + mPraiseInfo.comment_id + " , "
                                + "post_id = " + mPraiseInfo.post_id + " , "
                                + "praise = " + mPraiseInfo.praise + " , "
                                + "ccid = " + mPraiseInfo.ccid + " , "
                                + "cctoken = " + (TextTool.isEmpty(mPraiseInfo.cctoken) ? "null" : "***") + " , "
                                + "usertype = " + mPraiseInfo.usertype + " , "
                                + "praise_time = " + mPraiseInfo.praise_time;
                    ComiLog.logDebug(TAG, str);
                }

                /** 广播事件 **/
                EventCenter.post(event);
                /** 开启同步操作 **/
                PraiseTask.startPraiseSyncTask(ccid, cctoken);
                break;
            }

            case PRAISE_TASK_TYPE_SYNC:{    // sync
                // Filled by loadUnSyncPraise with the ids of the loaded rows. The same map is
                // later given to clearUnSyncPraise, so only rows that were actually sent get
                // cleared.
                Map dbPriaseRequestIDMap = new HashMap<>();
                List<PraiseInfo> dbPriaseDatas = BaseDB.loadUnSyncPraise(null, true, 0, 0, 0, 0, dbPriaseRequestIDMap, mCCID);
                List<PraiseInfo> requestInfos = filterPraiseInfo(dbPriaseDatas);
                // With nothing valid to send, no request is made, but SYNC_ING is still reset
                // below.
                if (requestInfos != null && requestInfos.size() > 0){
                    PraiseBody body = new PraiseBody();
                    long time = System.currentTimeMillis();
                    if (time > 1000){       // 1s
                        time = time / 1000;
                    }else{
                        time = 0;
                    }
                    // Same seconds conversion as in executePraise, here stamping the whole batch.
                    body.timestamp = time;
                    body.praise_list = requestInfos;

                    request = new ProtocolRequest.Builder<>(BaseConfig.getPraiseProtocolURL(), PraiseResult.class)
                            .setMethod(Request.Method.POST)
                            .setProtocolBody(body)
                            .build();
                    PraiseResult result = null;
                    try {
                        result = (PraiseResult) performVolley(request).result;
                    } catch (VolleyError e) {
                        ComiLog.logError(TAG, "func doRun : handle VolleyError exception");
                        e.printStackTrace();
                    }
                    // A network error leaves result null, and a nonzero ret leaves it unused. In
                    // both cases nothing is cleared, so those rows are sent again by the next
                    // sync.
                    if (result != null && result.ret == 0){  // success
                        /** 同步成功 **/
                        int deleteCount = BaseDB.clearUnSyncPraise(dbPriaseRequestIDMap);
                        ComiLog.logDebug(TAG, "praise sync : " + "request = " + dbPriaseRequestIDMap.size() + " , success = " + deleteCount);
                    }
                }
                // Runs after both the empty and the sent paths, so the next OPT task can start a
                // new sync.
                SYNC_ING = false;
                break;
            }

            case PRAISE_TASK_QUERY_VOTE:{
                // Comic id 0 fails at once, without a network request.
                if (mComicID == 0){
                    postEvent(PRAISE_TASK_QUERY_VOTE, EVENT_CODE_FAL);
                    return;
                }
                VoteStateBody body = new VoteStateBody();
                body.comic_id = mComicID;
                request = new ProtocolRequest.Builder<>(BaseConfig.getVoteStateProtocolURL(), VoteState.class)
                                .setMethod(Request.Method.POST)
                                .setProtocolBody(body)
                                .build();
                try {
                    // If the request throws, mVoteState keeps its previous value, null for a new
                    // task, and the local check below can still supply a result.
                    mVoteState = (VoteState) performVolley(request).result;
                } catch (VolleyError e) {
                    e.printStackTrace();
                }
                // A local vote that has not been synced yet overrides the server's voted value. If
                // the request failed, a successful state is built from the local row alone.
                List<PraiseInfo> datas = BaseDB.loadUnSyncPraise(PRAISE_TYPE_VOTE, false, mComicID, 0, 0, 0, null, mCCID);
                if (datas != null && datas.size() > 0){
                    if (mVoteState == null){
                        mVoteState = new VoteState();
                        mVoteState.ccid = body.ccid;
                        mVoteState.ret = 0;
                        mVoteState.comic_id = body.comic_id;
                    }
                    // The praise value of the first matching row (1 vote, 2 cancel) becomes voted.
                    mVoteState.voted = datas.get(0).praise;
                }
                // Success needs a state with ret 0, whether from the server or built above.
                // Otherwise the listener gets EVENT_CODE_FAL with whatever state exists.
                if (mVoteState != null && mVoteState.ret == 0) {
                    mVoteState.ccid = body.ccid;
                    postEvent(PRAISE_TASK_QUERY_VOTE, EVENT_CODE_SUC);
                } else {
                    postEvent(PRAISE_TASK_QUERY_VOTE, EVENT_CODE_FAL);
                }
                break;
            }
        }
    }

    @Override
    protected void doEventMainThread(ComiTaskEvent event) {
        // Only query tasks report through the listener; OPT results go out via EventCenter and
        // SYNC has no listener.
        if (event.mEventType == PRAISE_TASK_QUERY_VOTE && mListener != null){
            mListener.onObtainVoteState(event.mEventCode, mVoteState);
        }
    }

    /**
     * Returns null for a null list. Otherwise it keeps only rows with a praise_type. Rows under
     * the local placeholder account lose their ccid, token and usertype. Rows whose ccid equals
     * mCCID get mCCToken when one is set. The rows are changed in place.
     */
    private List<PraiseInfo> filterPraiseInfo(List<PraiseInfo> list){
        List<PraiseInfo> infos = null;
        if (list != null){
            if (TextTool.isEmpty(mCCID)){
                mCCID = "account_ccid_local";
            }
            infos = new ArrayList<PraiseInfo>();
            for (PraiseInfo item : list){
                if (item.isValied()) {
                    // A row written while no account was logged in is sent without identity, since
                    // the placeholder is not a real account.
                    if (!TextTool.isEmpty(item.ccid) && "account_ccid_local".equals(item.ccid)){
                        item.ccid = null;
                        item.cctoken = null;
                        item.usertype = 0;
                    }
                    if (!TextTool.isEmpty(mCCToken) && !TextTool.isEmpty(item.ccid)
                            && !"account_ccid_local".equals(item.ccid)
                            && item.ccid.equals(mCCID)){
                        item.cctoken = mCCToken;
                    }
                    infos.add(item);
                }
            }
        }
        return infos;
    }

    private static void startPraiseSyncTask(String ccid, String cctoken){
        long curTime = System.currentTimeMillis();
        ComiLog.logDebug(TAG, "startPraiseSyncTask : SYNC_ING = " + SYNC_ING + " , LAST_SYNC = " + LAST_SYNC + " , currentTime = " + curTime);
        // Throttles sync starts. With LAST_SYNC = 5000 a call at 5800 is skipped (800 is not over
        // 1000), while a call at 6100 starts a task. A skipped action stays in the local store and
        // goes with a later sync.
        if (!SYNC_ING && (curTime - LAST_SYNC) > PRAISE_INTERVAL_TIME){
            SYNC_ING = true;
            LAST_SYNC = curTime;
            PraiseTask task = new PraiseTask(PRAISE_TASK_TYPE_SYNC);
            task.mCCID = ccid;
            task.mCCToken = cctoken;
            ComiTaskExecutor.defaultExecutor().execute(task);
        }
    }

    // ---------------------------- protocol relative codes -----------------------------
    public static class PraiseInfo implements IUnProguardComi {
        /**
         * An empty praise_type marks the record as invalid, and filterPraiseInfo then drops it.
         */
        public String praise_type;
        public long ep_id;		    // 话/回/期ID 话语漫点赞专用
        public long comic_id;		// 动漫ID 动漫点赞专用
        public long comment_id;	    // 弹幕ID 弹幕点赞专用
        public long post_id;		// 贴ID 贴点赞专用
        public long reply_id;	    // 回复ID 回复点赞专用
        /**
         * 1 from the praise and vote helpers, 2 from the cancel helpers. For danmaku it is the
         * caller's flag.
         */
        public int praise;	        // 点赞状态
        public long praise_time;	// 点赞时间 point => second
        public String ccid;	        // ccid,本地点赞默认为account_ccid_local
        public String cctoken;      // 当ccid为account_ccid_local时,同步时cctoken为null
        public int usertype;
        /**
         * Local sync state; the OPT branch sets it to SYNC_STATE_LOCAL before insert.
         */
        public int sync;

        public PraiseInfo(){

        }

        /**
         * Copies every column of a stored row. A null row leaves all fields at their defaults,
         * which isValied then rejects.
         */
        public PraiseInfo(PraiseData info){
            if (info != null){
                praise_type = info.getPraise_type();
                comment_id = info.getComment_id();
                post_id = info.getPost_id();
                comic_id = info.getComic_id();
                ep_id = info.getEp_id();
                praise = info.getPrase();
                ccid = info.getCcid();
                sync = info.getSync();
                reply_id = info.getReply_id();
                cctoken = info.getCctoken();
                usertype = info.getUser_type();
                praise_time = info.getPraise_time();
            }
        }

        public boolean isValied(){
            return !TextTool.isEmpty(praise_type);
        }

        /**
         * Inverse of the PraiseData constructor, mapping each field to its column.
         */
        public PraiseData toPraiseData(){
            PraiseData info = new PraiseData();
            info.setPraise_type(praise_type);
            info.setComment_id(comment_id);
            info.setPost_id(post_id);
            info.setComic_id(comic_id);
            info.setEp_id(ep_id);
            info.setPrase(praise);
            info.setCcid(ccid);
            info.setSync(sync);
            info.setReply_id(reply_id);
            info.setCctoken(cctoken);
            info.setUser_type(usertype);
            info.setPraise_time(praise_time);
            return info;
        }
    }

    /** 点赞同步请求 **/
    public static class PraiseBody extends ProtocolBody {

        /**
         * The filtered unsynced rows, serialized together with the batch timestamp in seconds.
         */
        public List<PraiseInfo> praise_list;
        public long timestamp;

        @Override
        public byte[] getBody() {
            // The sign is computed before serialization so it goes into the same body.
            sign = TextTool.MD5ForProtocol(getBaseSign() + ";fentera");
            return ComiParser.toProtocolRequestBody(this);
        }
    }

    /** 点赞同步结果 **/
    public static class PraiseResult extends ProtocolResult {
        /**
         * "ret": int,				// 同步成功失败返回值 0 success, other faild
         * "msg":string,			// desc
         */
        public int ret;
        public String msg;
    }

    private static class VoteStateBody extends ProtocolBody{
        /** comic id */
        public long comic_id = 0;

        @Override
        public byte[] getBody() {
            // Signed with TextTool.MD5, whereas the sync body uses MD5ForProtocol.
            sign = TextTool.MD5(getBaseSign() + ";fentera");
            return ComiParser.toProtocolRequestBody(this);
        }
    }

    /**
     * Filled from the vote-state reply, or built locally from an unsynced vote. ret 0 is read as
     * success.
     */
    public static class VoteState extends ProtocolResult{
        public String ccid;
        public String msg;
        public int ret;
        public int vote_count;
        public long comic_id = 0;
        /**
         * Holds the praise code of a local vote when one exists, otherwise the server's value.
         */
        public int voted = 0;
    }

    /**
     * An abstract class with an empty default, so callers override only the callback they need.
     */
    public static abstract class AbstractPraiseTaskListener {
        public void                 onObtainVoteState(int result, VoteState state) {}
    }
}
