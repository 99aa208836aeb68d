/*
 * Fetches one page of post moments of a given type on a background executor and reports it to a
 * listener on the main thread. requestPostMoment fills a new task's fields, and doRun builds a
 * signed request from them. doRun keeps only moments whose type is in a fixed set and stores the
 * response in mResult. doEventMainThread then reads mResult and mRawMomentCount. The finish event
 * is posted whether or not the request succeeded, so a set listener gets one callback per task.
 */
package com.fentera.comi.task.business;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentera.comi.Configs;
import com.fentera.comi.data.model.PostInfo;
import com.fentera.comi.data.model.PostMomentInfo;
import com.fentera.comi.data.model.PostReplyInfo;
import com.fentera.comi.data.model.UserInfo;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskEvent;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.task.protocol.ProtocolBody;
import com.fentera.comi.task.protocol.ProtocolRequest;
import com.fentera.comi.task.protocol.ProtocolResult;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.TextTool;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief : Post moment task
 */
public class PostMomentTask extends ComiTaskBase {

    private PostMomentTaskListener mListener;
    private PostMomentGetResult mResult;

    /**
     * Sent as page_size and compared with the raw count to build the listener's third argument.
     */
    private static final int PAGE_SIZE = 20;

    private String mMomentType;
    /**
     * Sent unchanged as moments_idx.
     */
    private int mLastMomentIdx;
    /**
     * Number of moments the server returned, counted before type filtering.
     */
    private int mRawMomentCount;

    /**
     * These client ID lists are passed unchanged into the request body.
     */
    private List<Long> mClientPostIds;
    private List<Long> mClientReplyIds;
    private List<String> mClientUserIds;

    /**
     * @brief : Listener for manager
     */
    public interface PostMomentTaskListener {
        void onGetPostMoments(String momentType, boolean success, boolean moreResult,
                              List<PostInfo> post, List<PostMomentInfo> momentList,
                              List<UserInfo> userList, List<PostReplyInfo> replyList, int unreadNum);

    }

    /**
     * ret 0 is the only value treated as success.
     */
    private static class PostMomentGetResult extends ProtocolResult {
        public String msg;
        public int ret;

        List<PostInfo> post_list;

        List<PostMomentInfo> moment_list;

        List<UserInfo> user_list;

        List<PostReplyInfo> reply_list;

        /**
         * Passed to the listener as unreadNum.
         */
        public int unread_praise_count;
    }


    /**
     * @brief : request parameter
     */
    public static class PostMomentGetBody extends ProtocolBody {
        public static final String TYPE_PRAISE = "praise";
        public static final String TYPE_OTHER = "other";
        /**
         * @brief : type can be "praise" : my praised; "other" : other moments
         */
        public String postmoment_type;
        public int moments_idx;

        public List<Long> client_postids;
        public List<Long> client_replyids;
        public List<String> user_ids;

        public int page_size;

        /**
         * doRun always sets this to 2.
         */
        public int page_direction;

        @Override
        public byte[] getBody() {
            // The sign is set before serialization so that the serialized body includes it.
            sign = TextTool.MD5ForProtocol(getBaseSign() + ";fentera");
            return ComiParser.toProtocolRequestBody(this);
        }
    }

    /**
     * @brief : Request post moments task
     *  Result will be returned by PostMomentTaskListener.
     *
     * @param listener : Manager listener
     */
    public static void requestPostMoment(String momentType, int lastMomentIdx,
            List<Long> clientPostIds,
            List<Long> clientReplyIds, List<String> clientUserIds,
            PostMomentTaskListener listener) {
        PostMomentTask task = new PostMomentTask();
        task.mListener = listener;
        task.mClientPostIds = clientPostIds;
        task.mClientReplyIds = clientReplyIds;
        task.mClientUserIds = clientUserIds;
        task.mLastMomentIdx = lastMomentIdx;
        task.mMomentType = momentType;
        ComiTaskExecutor.defaultExecutor().execute(task);
    }


    @Override
    protected void doRun() {
        PostMomentGetBody requestBody = new PostMomentGetBody();

        requestBody.postmoment_type = mMomentType;
        requestBody.moments_idx = mLastMomentIdx;
        // The direction is fixed, and the page size comes from PAGE_SIZE.
        requestBody.page_direction = 2;
        requestBody.page_size = PAGE_SIZE;

        requestBody.client_postids = mClientPostIds;
        requestBody.client_replyids = mClientReplyIds;
        requestBody.user_ids = mClientUserIds;

        ProtocolRequest request = new ProtocolRequest.Builder<>(Configs.getPostMomentProtocolURL(),
                PostMomentGetResult.class).setMethod(1).setProtocolBody(requestBody).build();

        try {
            Response response = performVolley(request);
            // Filtering is skipped when moment_list is null; the result is then stored as
            // received.
            if (null != response
                    && null != response.result
                    && null != ((PostMomentGetResult)response.result).moment_list ) {

                // The count is taken before filtering. If 20 moments arrive and 3 have other
                // types, mRawMomentCount is 20 while the list holds 17.
                mRawMomentCount = ((PostMomentGetResult)response.result).moment_list.size();
                ArrayList<PostMomentInfo> fix_momentList = new ArrayList<PostMomentInfo>();
                for( PostMomentInfo momentInfo : ((PostMomentGetResult)response.result).moment_list ) {
                    if( null != momentInfo ) {
                        // Null moments and moments whose type is not in this set are dropped, and
                        // the rest keep server order.
                        if(    TextTool.isSame(momentInfo.type, "extract")
                            || TextTool.isSame(momentInfo.type, "praise2post")
                            || TextTool.isSame(momentInfo.type, "praise2reply")
                            || TextTool.isSame(momentInfo.type, "reply2post")
                            || TextTool.isSame(momentInfo.type, "reply2reply")
                            || TextTool.isSame(momentInfo.type, "top")
                            || TextTool.isSame(momentInfo.type, "reward2post")
                            || TextTool.isSame(momentInfo.type, "finepic")
                          ) {

                            fix_momentList.add(momentInfo);
                        }
                    }
                }

                ((PostMomentGetResult)response.result).moment_list = fix_momentList;
            }

            // mResult is set for any non-null response, even when its result is null.
            if (null != response)
            {
                mResult = (PostMomentGetResult)response.result;
            }
        } catch (VolleyError e) {
            // mResult stays null, so the callback reports failure.
            e.printStackTrace();
        }

        // The same event is posted on success and on failure.
        postEvent(EVENT_BASE_FINISH, EVENT_CODE_SUC);
    }

    @Override
    protected void doEventMainThread(ComiTaskEvent event) {
        // No callback is made and the result is discarded when no listener was given.
        if (mListener == null) return;

        if (mResult != null && mResult.ret == 0) {
            // The third argument is true when moment_list is null or the server returned fewer
            // than PAGE_SIZE moments, counted before type filtering.
            mListener.onGetPostMoments(mMomentType, true,
                    mResult.moment_list == null || mRawMomentCount < PAGE_SIZE,
                    mResult.post_list, mResult.moment_list,
                    mResult.user_list, mResult.reply_list, mResult.unread_praise_count);
        } else {
            // A failure passes false for the third argument, null lists and 0 unread.
            mListener.onGetPostMoments(mMomentType, false,
                    false, null, null, null, null,0);
        }
    }
}
