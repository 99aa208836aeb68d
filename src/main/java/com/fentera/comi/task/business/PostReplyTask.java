/*
 * Runs three reply operations on a post as background tasks: fetching a page of replies, sending a
 * reply and deleting one. A static entry method fills a fresh task with its type and arguments and
 * hands it to the default executor. doRun then dispatches on mTaskType to a worker method, which
 * builds a signed POST body, performs the request and stores the parsed result in a field. Each
 * worker then posts a finish event, and doEventMainThread reads the stored result on the main
 * thread to call the matching listener method. A task instance serves one operation, since only
 * its entry method sets its fields.
 */
package com.fentera.comi.task.business;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fentera.comi.Configs;
import com.fentera.comi.data.BaseDB;
import com.fentera.comi.data.model.PostInfo;
import com.fentera.comi.data.model.PostReplyInfo;
import com.fentera.comi.data.model.UserInfo;
import com.fentera.comi.support.stat.ComiStat;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskEvent;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.task.protocol.ProtocolBody;
import com.fentera.comi.task.protocol.ProtocolRequest;
import com.fentera.comi.task.protocol.ProtocolResult;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.user.model.ComiAccountInfo;

import java.util.ArrayList;
import java.util.List;

public class PostReplyTask extends ComiTaskBase {

    // 审核状态(0: 通过, 1: 审核中, 2: 审核不通过）
    public static final int REVIEW_PASSED = 0;
    public static final int REVIEWING = 1;
    public static final int REVIEW_NOT_PASS = 2;

    private static final int TASK_TYPE_GET_REPLY_LIST = 1;
    private static final int TASK_TYPE_SEND_REPLY = 2;
    private static final int TASK_TYPE_DELETE_REPLY = 3;
    private static final int PAGE_SIZE = 20;

    /**
     * May be null, in which case the task still runs but no callback is made.
     */
    private PostReplyTaskListener mListener;
    private int mTaskType = 0;
    private PostReplyGetResult mGetReplyResult;
    private PostReplySendResult mPostReplyResult;
    /**
     * Sent as the body's reply_id when fetching, together with PAGE_SIZE and the sort type, to
     * choose which page the server returns.
     */
    private long mLastReplyId = 0l;
    private long mPostId;
    private String mSortType;
    private List<PostInfo.PostRich> mReplyRich;
    /**
     * For sending, the reply being answered, where 0 means none; for deleting, the reply to
     * remove.
     */
    private long mReplyId;

    private int mReviewStatus;

    /**
     * Set only by doGetReply: true when the server returned an empty or missing reply list.
     */
    private boolean isEnd = false;

    public interface PostReplyTaskListener {
        void onGetPostReply(boolean isSuccess, boolean isEnd, List<PostReplyInfo> replyList, List<UserInfo> userList);
        void onSendPostReply(boolean isSuccess, int reviewStatus, PostReplyInfo replyInfo);
        void onDeletePostReply(boolean isSuccess, long reply_id);
    }

    public static void requestPostReply (long postId, String sortType, long replyID, PostReplyTaskListener listener) {
        PostReplyTask task = new PostReplyTask();
        task.mListener = listener;
        task.mTaskType = TASK_TYPE_GET_REPLY_LIST;
        task.mLastReplyId = replyID;
        task.mPostId = postId;
        task.mSortType = sortType;

        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    /**
     * The text item, if any, is added before the image item, so a reply with both carries them in
     * that order. If text is empty and image is null, the list stays empty but the request is
     * still sent.
     */
    public static void sendPostReply (long postId, long replyId, String text, UploadTask.UploadImage image, PostReplyTaskListener listener) {
        PostReplyTask task = new PostReplyTask();
        task.mListener = listener;
        task.mTaskType = TASK_TYPE_SEND_REPLY;
        task.mPostId = postId;
        task.mReplyId = replyId;
        task.mReplyRich = new ArrayList<>();
        if (!TextTool.isEmpty(text)) {
            PostInfo.PostRich postRich = new PostInfo.PostRich();
            postRich.content_type = "text";
            postRich.text = text;
            postRich.mime = "text/plain";
            task.mReplyRich.add(postRich);
        }
        if (image != null) {
            PostInfo.PostRich postRich = new PostInfo.PostRich();
            postRich.content_type = "img";
            postRich.img_height = image.mHeight;
            postRich.img_width = image.mWidth;
            postRich.img_url = image.mUploadKey;
            postRich.mime = image.mMIME;
            task.mReplyRich.add(postRich);
        }

        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    public static void deletePostReply (long postId, long reply_id, PostReplyTaskListener listener) {
        PostReplyTask task = new PostReplyTask();
        task.mListener = listener;
        task.mTaskType = TASK_TYPE_DELETE_REPLY;
        task.mPostId = postId;
        task.mReplyId = reply_id;

        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    @Override
    protected void doRun() {
        // An unknown task type runs nothing and posts no event, so the listener is never called.
        switch (mTaskType) {
            case TASK_TYPE_GET_REPLY_LIST:
                doGetReply();
                break;
            case TASK_TYPE_SEND_REPLY:
                doSendReply();
                break;
            case TASK_TYPE_DELETE_REPLY:
                doDeleteReply();
                break;
            default:
                break;
        }
    }

    @Override
    protected void doEventMainThread(ComiTaskEvent event) {
        // Without a listener there is nothing to report, so results stored by the worker are
        // ignored.
        if (mListener == null) return;

        switch (mTaskType) {
            case TASK_TYPE_GET_REPLY_LIST:
                ArrayList<PostReplyInfo> replyinfoList = new ArrayList<>();
                if (mGetReplyResult != null && mGetReplyResult.reply_list != null) {
                    for (PostReplyInfo info:mGetReplyResult.reply_list) {
                        // Entries with no reply id or no author ccid are dropped here, after
                        // doGetReply has already filtered incomplete ones.
                        if (info.reply_id == 0 || TextTool.isEmpty(info.ccid)) continue;
                        replyinfoList.add(info);
                    }
                }

                // Success is decided from ret being 0, not from the event code. On failure the
                // listener gets null lists and isEnd false, so a caller is not told the list has
                // ended.
                if (mGetReplyResult != null && mGetReplyResult.ret == 0) {
                    mListener.onGetPostReply(true, isEnd, replyinfoList, mGetReplyResult.user_list);
                } else {
                    mListener.onGetPostReply(false, false, null, null);
                }

                break;
            case TASK_TYPE_SEND_REPLY:
                // A send counts as successful only when ret is 0 and the server returned the
                // created reply. On failure the review status is still passed on if a result was
                // parsed, otherwise 0.
                if (mPostReplyResult != null && mPostReplyResult.ret == 0 && mPostReplyResult.reply_info != null) {
                    mListener.onSendPostReply(true, mPostReplyResult.review_status, mPostReplyResult.reply_info);
                    ComiStat.reportReplySendResult("sucess", 0);
                }
                else {
                    ComiStat.reportReplySendResult("fail", 0);
                    mListener.onSendPostReply(false, mPostReplyResult != null ? mPostReplyResult.review_status : 0, null);
                }
                break;
            case TASK_TYPE_DELETE_REPLY:
                // A missing result also covers the not-logged-in case, where no request was made.
                // On success the deleted id is read from the returned reply, not from mReplyId.
                if (mPostReplyResult == null || mPostReplyResult.ret != 0 || mPostReplyResult.reply_info == null) {
                    mListener.onDeletePostReply(false, 0l);
                } else {
                    mListener.onDeletePostReply(true, mPostReplyResult.reply_info.reply_id);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取评论列表
     */
    private void doGetReply() {
        PostReplyGetBody body = new PostReplyGetBody();
        body.post_id = mPostId;
        body.reply_id = mLastReplyId;
        body.page_size = PAGE_SIZE;
        body.sort_type = mSortType;

        ProtocolRequest request = new ProtocolRequest.Builder<>(Configs.getPostReplyObtainProtocolURL(), PostReplyGetResult.class)
                .setMethod(Request.Method.POST)
                .setProtocolBody(body)
                .build();

        try {
            // A VolleyError leaves mGetReplyResult null, which doEventMainThread reports as a
            // failure.
            mGetReplyResult = (PostReplyGetResult) performVolley(request).result;
        } catch (VolleyError error) {
            error.printStackTrace();
        }
        if (mGetReplyResult != null) {
            if (mGetReplyResult.reply_list != null) {
                // The end flag uses the raw list size before incomplete entries are filtered, so a
                // page whose entries were all dropped is not treated as the end.
                isEnd = mGetReplyResult.reply_list.size() <= 0;
                // Praise records stored locally for this post and the current user are merged into
                // the server data, so replies show the user's own praise even before it reaches
                // the server.
                List<PraiseTask.PraiseInfo> unsyncList = BaseDB.loadUnSyncPraise("reply", false, 0l, 0l, mPostId, 0l, null, UserCache.getCurrentCCID());
                List<PostReplyInfo> list = new ArrayList<>();
                for (PostReplyInfo i:mGetReplyResult.reply_list) {
                    if (i != null && i.isIntectInfo()) {
                        if (unsyncList != null && unsyncList.size() > 0) {
                            for (PraiseTask.PraiseInfo pi:unsyncList) {
                                if (pi.post_id == mPostId && pi.reply_id == i.reply_id) {
                                    i.praise = pi.praise;
                                    // The first record matching the post and reply wins. For
                                    // example, a reply the server reports with praise_count 4 that
                                    // has a matching local record is shown with 5 and the record's
                                    // praise flag.
                                    i.praise_count++;
                                    break;
                                }
                            }
                        }
                        list.add(i);
                    }
                }
                // The stored result now holds only the complete entries, with local praise
                // applied.
                mGetReplyResult.reply_list = list;
            }
            else {
                isEnd = true;
            }
        }
        // The success code is posted even after a network error; the listener outcome comes from
        // the stored result.
        postEvent(EVENT_BASE_FINISH, EVENT_CODE_SUC);
    }

    /**
     * 发评论
     */
    private void doSendReply() {
        PostReplySendBody body = new PostReplySendBody();
        ComiAccountInfo currentAccount = UserCache.getCurrentAccount();
        // Sending needs a logged-in account, because the body carries its ccid and ccpwd.
        if (currentAccount != null) {
            body.ccid = currentAccount.mUserID;
            body.ccpwd = currentAccount.mCCPWD;
            body.operate_type = PostReplySendBody.OPERATE_TYPE_SEND;
            body.post_id = mPostId;
            body.reply_rich = mReplyRich;
            // A reply id of 0 leaves ref_id at its default, so the reply is sent without a
            // referenced reply.
            if (mReplyId != 0l) {
                body.ref_id = mReplyId;
            }

            ProtocolRequest req = new ProtocolRequest.Builder<>(Configs.getPostReplySendProtocolURL(), PostReplySendResult.class)
                    .setMethod(Request.Method.POST)
                    .setProtocolBody(body)
                    .build();
            try {
                mPostReplyResult = (PostReplySendResult) performVolley(req).result;
            } catch (VolleyError error) {
                error.printStackTrace();
            }
            // As with fetching, the event code does not reflect whether the request or the server
            // call succeeded.
            postEvent(EVENT_BASE_FINISH, EVENT_CODE_SUC);
        } else {
            // 未登录
            postEvent(EVENT_BASE_FINISH, EVENT_CODE_FAL);
        }
    }

    /**
     * 删除评论
     */
    private void doDeleteReply() {
        PostReplySendBody body = new PostReplySendBody();
        ComiAccountInfo currentAccount = UserCache.getCurrentAccount();
        if (currentAccount != null) {
            body.ccid = currentAccount.mUserID;
            body.ccpwd = currentAccount.mCCPWD;
            body.operate_type = PostReplySendBody.OPERATE_TYPE_DELETE;
            body.post_id = mPostId;
            // Deleting uses the same URL, body and result classes as sending; only operate_type
            // and the reply_id field tell them apart.
            body.reply_id = mReplyId;

            ProtocolRequest req = new ProtocolRequest.Builder<>(Configs.getPostReplySendProtocolURL(), PostReplySendResult.class)
                    .setMethod(Request.Method.POST)
                    .setProtocolBody(body)
                    .build();
            try {
                mPostReplyResult = (PostReplySendResult) performVolley(req).result;
            } catch (VolleyError error) {
                error.printStackTrace();
            }

            postEvent(EVENT_BASE_FINISH, EVENT_CODE_SUC);
        } else {
            // 未登录
            postEvent(EVENT_BASE_FINISH, EVENT_CODE_FAL);
        }
    }

    /**
     * Shared by send and delete: sending fills reply_rich and ref_id, deleting fills reply_id.
     */
    public static class PostReplySendBody extends ProtocolBody {
        public static final int OPERATE_TYPE_SEND = 1;
        public static final int OPERATE_TYPE_DELETE = 2;

        public String ccpwd;
        public int operate_type;
        public long post_id;
        public long reply_id;
        public long ref_id;
        public List<PostInfo.PostRich> reply_rich;

        @Override
        public byte[] getBody() {
            // The sign is an MD5 of the base signature plus a fixed suffix. It is set before
            // serialization so that it is written into the request body.
            sign = TextTool.MD5ForProtocol(getBaseSign() + ";PROTOCOL_KEY_PLACEHOLDER");
            return ComiParser.toProtocolRequestBody(this);
        }
    }

    public static class PostReplySendResult extends ProtocolResult {
        public int ret;
        public String msg;
        // 审核状态(0: 通过, 1: 审核中, 2: 审核不通过）
        public int review_status;
        public PostReplyInfo reply_info;
    }

    /**
     * Request for one page of replies: reply_id is the paging position, page_size the count and
     * sort_type one of the SORT_ constants.
     */
    public static class PostReplyGetBody extends ProtocolBody {
        public long post_id;
        public long reply_id;
        public int page_size;
        public String sort_type;

        public static String SORT_TIME_ASC = "time_asc";
        public static String SORT_TIME_DESC = "time_desc";
        public static String SORT_PRAISE_COUNT = "praise_count";

        @Override
        public byte[] getBody() {
            sign = TextTool.MD5ForProtocol(getBaseSign() + ";PROTOCOL_KEY_PLACEHOLDER");
            return ComiParser.toProtocolRequestBody(this);
        }
    }

    public static class PostReplyGetResult extends ProtocolResult {
        public int ret;
        public String msg;
        /**
         * Filtered and praise-merged by doGetReply before the listener sees it; user_list is
         * passed through unchanged.
         */
        public List<PostReplyInfo> reply_list;
        public List<UserInfo> user_list;
        public int reply_count;
    }
}
