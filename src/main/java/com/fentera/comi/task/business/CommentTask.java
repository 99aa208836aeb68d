/*
 * Runs one comment operation chosen by the constructor's task type: submit a single comment, fetch
 * a page of comments, or report a delete. The caller sets the inputs and the listener before the
 * task runs. doRun posts events whose type equals the task type, and doEventMainThread forwards
 * them with the fields doRun filled. A submit posts twice, first with the local comment and then
 * with the server's answer or a failure code. A fetch posts once, after merging unsynced praise
 * values from BaseDB into the returned comments. Each network request goes out as a signed POST
 * body.
 */
package com.fentera.comi.task.business;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fentera.comi.BaseConfig;
import com.fentera.comi.data.BaseDB;
import com.fentera.comi.data.model.CommentInfo;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskEvent;
import com.fentera.comi.task.protocol.ProtocolBody;
import com.fentera.comi.task.protocol.ProtocolRequest;
import com.fentera.comi.task.protocol.ProtocolResult;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.TextTool;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CommentTask extends ComiTaskBase {

    private static final String TAG = "CommentTask";

    /**
     * These values serve both as task types and as the event types passed to postEvent.
     */
    public static final int COMMENT_TASK_TYPE_SUBMIT_FROM_LIST = 1;
    public static final int COMMENT_TASK_TYPE_OBTAIN = 2;
    public static final int COMMENT_TASK_TYPE_DELETE = 3;

    /**
     * Event codes used only for submit events; fetch and delete use EVENT_CODE_SUC or
     * EVENT_CODE_FAL.
     */
    public static final int COMMENT_SUBMIT_FINISH_TO_DB = 501;
    public static final int COMMENT_SUBMIT_FINISH_TO_SERVER = 502;
    public static final int COMMENT_SUBMIT_FAIL_TO_SERVER = 503;
    public static final int COMMENT_SUBMIT_FINISH_NOTHING = 504;

    public static final String INCLUDE_DANMAKU = "danmaku";

    /**
     * Shared by all tasks in the process and incremented under DANMAKU_SYNC, so concurrent submits
     * never get the same db_id; the first value handed out is 1.
     */
    private static long DANMAKU_TOKEN = 1;
    private static final Object DANMAKU_SYNC = new Object();

    /**
     * Paging inputs, set through setObatainPage and copied into the fetch request body.
     */
    private long mComicID;
    private long mEPID;
    private long mCommentID;
    private int mPageSize;
    private int mPageDirection;
    private List<String> mInclude = null;
    private String mCCID;

    private int mTaskType;
    /**
     * Holds the local submitted comment, then the server's list after a successful submit, or the
     * filtered page after a fetch; it stays null when a fetch returns no comments.
     */
    private List<CommentInfo> mCommentList = null;
    /**
     * Keeps pointing at the local single-item list, so the first submit event still delivers it
     * after mCommentList is replaced.
     */
    private List<CommentInfo> mLocalCommentList = null;

    private CommentInfo mCommentInfo = null;
    private CommentTaskListener mLis = null;

    /**
     * True only after a successful fetch whose list was null or empty; a failed fetch sets it
     * false.
     */
    private boolean mIsEnd = false;


    public CommentTask(int taskType) {
        mTaskType = taskType;
    }

    public void setCommentInfo(CommentInfo commentInfo) {
        mCommentInfo = commentInfo;
    }

    /**
     * include may be null or empty, in which case doRun replaces it with a list holding only
     * INCLUDE_DANMAKU.
     */
    public void setObatainPage(long comicID, long epID, long commentID, int pageSize, int pageDirection, List<String> include, String ccid) {
        mComicID = comicID;
        mEPID = epID;
        mCommentID = commentID;
        mPageSize = pageSize;
        mPageDirection = pageDirection;
        mInclude = include;
        mCCID = ccid;
    }

    public void setComicID(long comicID) {
        mComicID = comicID;
    }

    public void setCommentTaskListener(CommentTaskListener lis) {
        mLis = lis;
    }

    @Override
    protected void doRun() {
        switch (mTaskType) {
            case COMMENT_TASK_TYPE_SUBMIT_FROM_LIST:
                // With no comment set, nothing is posted and the listener is never called.
                if (mCommentInfo != null) {
                    // COMMENT_TASK_TYPE_SUBMIT
                    synchronized (DANMAKU_SYNC) {
                        mCommentInfo.db_id = DANMAKU_TOKEN++;
                    }
                    List<CommentInfo> list = new ArrayList<>();
                    mCommentList = new ArrayList<>();
                    mCommentList.add(mCommentInfo);
                    mLocalCommentList = mCommentList;
                    // 本地弹幕首先通知
                    postEvent(COMMENT_TASK_TYPE_SUBMIT_FROM_LIST, COMMENT_SUBMIT_FINISH_TO_DB);
                    // The request carries a copy, so the object handed to the listener in the
                    // first event is not the one serialised.
                    list.add(new CommentInfo(mCommentInfo));
                    submitComment(COMMENT_TASK_TYPE_SUBMIT_FROM_LIST, list);
                }
                break;

            case COMMENT_TASK_TYPE_OBTAIN:
                // 设置默认 include
                if (mInclude == null || mInclude.size() == 0) {
                    // A new list replaces the caller's, so an empty list passed in is left as it
                    // was.
                    mInclude = new ArrayList<>();
                    mInclude.add(INCLUDE_DANMAKU);
                }

                CommentObatinBody body = new CommentObatinBody();
                body.comic_id = mComicID;
                body.ep_id = mEPID;
                body.comment_id = mCommentID;
                body.page_size = mPageSize;
                body.page_direction = mPageDirection;
                body.include = mInclude;

                ProtocolRequest request = new ProtocolRequest.Builder<>(BaseConfig.getCommentObtainProtocolURL(),CommentProtocolResult.class)
                        .setMethod(Request.Method.POST)
                        .setProtocolBody(body)
                        .build();

                CommentProtocolResult result = null;
                try {
                    result = (CommentProtocolResult) performVolley(request).result;
                } catch (VolleyError e) {
                    ComiLog.logError(TAG, "func doRun : handle VolleyError exception");
                    e.printStackTrace();
                }

                if (result != null && result.ret == 0) {
                    // Example: 20 returned comments give false; an empty or null list gives true
                    // and leaves mCommentList unset.
                    mIsEnd = (result.comment_list != null && result.comment_list.size() > 0) ? false : true;
                    fillCommentData(result, mCCID);
                    postEvent(COMMENT_TASK_TYPE_OBTAIN, EVENT_CODE_SUC);
                } else {
                    mIsEnd = false;
                    postEvent(COMMENT_TASK_TYPE_OBTAIN, EVENT_CODE_FAL);
                }
                break;

            case COMMENT_TASK_TYPE_DELETE:
                // No request is made; the listener gets EVENT_CODE_SUC with whatever mCommentList
                // holds, which this path does not set.
                postEvent(COMMENT_TASK_TYPE_DELETE, EVENT_CODE_SUC);
                break;

            default:
                break;
        }
    }

    @Override
    protected void doEventMainThread(ComiTaskEvent event) {
        if (event == null) {
            return;
        }

        switch (event.mEventType) {
            case COMMENT_TASK_TYPE_SUBMIT_FROM_LIST:
                if (mLis != null) {
                    // The FINISH_TO_DB event carries the local list. A later event carries
                    // mCommentList, which is the server list on success but is still the local
                    // list when the submit failed.
                    mLis.onSubmitFinish(COMMENT_TASK_TYPE_SUBMIT_FROM_LIST, event.mEventCode,
                            event.mEventCode == COMMENT_SUBMIT_FINISH_TO_DB ? mLocalCommentList : mCommentList);
                }
                break;

            case COMMENT_TASK_TYPE_OBTAIN:
                if (mLis != null) {
                    mLis.onObatinFinish(COMMENT_TASK_TYPE_OBTAIN, event.mEventCode, mIsEnd, mInclude, mCommentList);
                }
                break;

            case COMMENT_TASK_TYPE_DELETE:
                if (mLis != null) {
                    mLis.onDeleteFinish(COMMENT_TASK_TYPE_DELETE, event.mEventCode, mCommentList);
                }
                break;

            default:
                break;
        }
    }

    /**
     * An empty or null list posts COMMENT_SUBMIT_FINISH_NOTHING without a request. On success,
     * each returned comment takes mark_pos from the submitted comment with the same db_id. For
     * example, a local db_id 4 passes its mark_pos to a returned db_id 4, while unmatched returned
     * comments keep their own.
     */
    private void submitComment(int eventType, List<CommentInfo> commentList) {


        if (commentList != null && commentList.size() > 0) {
            CommentSubmitBody body = new CommentSubmitBody();
            body.comment_list = commentList;

            ProtocolRequest request = new ProtocolRequest.Builder<>(BaseConfig.getCommentSubmitProtocolURL(), CommentProtocolResult.class)
                    .setMethod(Request.Method.POST)
                    .setProtocolBody(body)
                    .build();

            CommentProtocolResult comicIncrementInfo = null;
            try {
                // A VolleyError is logged and leaves the result null, which is then reported as
                // COMMENT_SUBMIT_FAIL_TO_SERVER.
                comicIncrementInfo = (CommentProtocolResult) performVolley(request).result;
            } catch (VolleyError e) {
                ComiLog.logError(TAG, "func doRun : handle VolleyError exception");
                e.printStackTrace();
            }

            if (comicIncrementInfo != null && comicIncrementInfo.ret == 0) {
                if (comicIncrementInfo.comment_list != null) {
                    for (CommentInfo info : comicIncrementInfo.comment_list) {
                        for (CommentInfo comment : commentList) {
                            if (comment.db_id == info.db_id) {
                                info.mark_pos = comment.mark_pos;
                            }
                        }
                    }
                }
                // This is null if the response had no list, so the listener then receives null
                // with FINISH_TO_SERVER.
                mCommentList = comicIncrementInfo.comment_list;
                postEvent(eventType, COMMENT_SUBMIT_FINISH_TO_SERVER);
            } else {
                postEvent(eventType, COMMENT_SUBMIT_FAIL_TO_SERVER);
            }

        } else {
            postEvent(eventType, COMMENT_SUBMIT_FINISH_NOTHING);
        }
    }

    /**
     * Does work only when the response has comments; otherwise mCommentList is left untouched.
     */
    private void fillCommentData(CommentProtocolResult data, String ccid) {
        if (data != null && data.comment_list != null && data.comment_list.size() > 0) {
            mCommentList = new ArrayList<>();
            Set<Long> commentIdSet = new HashSet<>();

            // Loads unsynced praise records for comments, filtered by ccid; their values override
            // the server's praise values below.
            List<PraiseTask.PraiseInfo> unSyncList = BaseDB.loadUnSyncPraise(
                    "comment",
                    false,
                    0,
                    0,
                    0,
                    0,
                    null,
                    ccid);

            for (CommentInfo comment : data.comment_list) {
                // Keeps the first complete comment for each comment_id. Example: ids 42, 42, 7
                // yield one 42 and the 7. If an unsynced praise exists for 42, the kept comment's
                // comment_praise takes its value from the first matching record.
                if (comment.isIntect() && !commentIdSet.contains(comment.comment_id)) {
                    mCommentList.add(comment);
                    commentIdSet.add(comment.comment_id);
                    if (unSyncList != null && unSyncList.size() > 0) {
                        for (PraiseTask.PraiseInfo praise : unSyncList) {
                            if (praise.comment_id == comment.comment_id) {
                                comment.comment_praise = praise.praise;
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    private class CommentSubmitBody extends ProtocolBody {
        public List<CommentInfo> comment_list;

        @Override
        public byte[] getBody() {
            // The signed string covers only the base sign and the constant; comment_list is not
            // part of it.
            String sign_str = getBaseSign() + ";" + "fentera";
            sign = TextTool.MD5ForProtocol(sign_str);
            return ComiParser.toProtocolRequestBody(this);
        }
    }

    private class CommentObatinBody extends ProtocolBody {
        public long comic_id;
        public long ep_id;
        public long comment_id;
        public int page_size;
        public int page_direction;
        public List<String> include;

        @Override
        public byte[] getBody() {
            // include is not part of the signed string. E.g. comic 7, ep 3, comment 0, size 20,
            // direction 1 gives "<base sign>;7;3;0;20;1;fentera".
            String sign_str = getBaseSign()
                    + ";" + comic_id
                    + ";" + ep_id
                    + ";" + comment_id
                    + ";" + page_size
                    + ";" + page_direction
                    + ";" + "fentera";
            sign = TextTool.MD5ForProtocol(sign_str);
            return ComiParser.toProtocolRequestBody(this);
        }
    }

    /**
     * ret 0 marks success for both fetch and submit; comment_count is not read in this class.
     */
    private class CommentProtocolResult extends ProtocolResult {
        public int ret;
        public String msg;
        public int comment_count;
        public List<CommentInfo> comment_list;
    }

    /**
     * Each callback's type argument is the matching COMMENT_TASK_TYPE value.
     */
    public interface CommentTaskListener {
        void onSubmitFinish(int type, int code, List<CommentInfo> commentList);
        void onObatinFinish(int type, int code, boolean isEnd, List<String> include, List<CommentInfo> commentList);
        void onDeleteFinish(int type, int code, List<CommentInfo> commentList);
    }
}
