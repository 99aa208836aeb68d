/*
 * Runs the app's post operations as background tasks: sending, deleting, fetching one post by ID,
 * fetching a page of posts, reporting a post or reply, and getting an upload token. Each public
 * static method fills a fresh PostTask with its parameters, sets mTaskType and hands it to the
 * default ComiTaskExecutor. doRun then checks those fields, builds a signed request body, calls
 * performVolley, stores the parsed result in fields and calls postEvent. doEventMainThread reads
 * the same fields and forwards them to the matching AbstractPostTaskListener callback, so every
 * field a callback reads must be written before postEvent. First-page hot or community fetches
 * also read and write a JSON cache in BaseDB, and fetched lists pass through filterPosts and
 * filterUsers.
 */
package com.fentera.comi.task.business;

import com.android.volley.VolleyError;
import com.fentera.comi.BaseConfig;
import com.fentera.comi.Configs;
import com.fentera.comi.R;
import com.fentera.comi.data.BaseDB;
import com.fentera.comi.data.image.ImageUrlCalculator;
import com.fentera.comi.data.model.ComicInfo;
import com.fentera.comi.data.model.PostInfo;
import com.fentera.comi.data.model.ProductInfo;
import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.data.model.UserInfo;
import com.fentera.comi.stat.BaseStat;
import com.fentera.comi.support.stat.ComiStat;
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
import com.fentera.comi.user.UserCache;
import com.fentera.comi.user.model.ComiAccountInfo;
import com.fentera.third.ThirdPlatformWeibo;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态业务通用任务类
 */
public class PostTask extends ComiTaskBase {
    /**
     * Tag for the error logs written when performVolley throws a VolleyError in doRun.
     */
    private static final String TAG = "PostTask";

    // 私有类型 : 待审核
    public static final int REVIEWING   = 1;
    // 私有类型 : 审核不通过
    public static final int REVIEW_NOT_PASS   = 2;
    // 动态审核通过
    public static final int REVIEW_PASSED   = 0;

    // 公有类型 : 热门排序
    public static final String ORDER_TYPE_HOT           = "hot";
    // 公有类型 : 最近回复 (默认)
    public static final String ORDER_TYPE_UPDATE_TIME   = "update_time";

    // 私有类型 : 动态发送
    private static final short TASK_SEND    = 1;
    // 私有类型 : 动态获取（通过动态ID）
    private static final short TASK_OBTAIN_BY_ID    = 2;
    // 私有类型 : 动态获取（通过页面）
    private static final short TASK_OBTAIN_BY_PAGE  = 3;
    // 私有类型 : 动态举报
    private static final short TASK_REPORT  = 4;
    // 私有类型 : 热门动态缓存
    private static final short EVENT_TYPE_HOT_CACHE = 5;

    // 删除动态
    private static final short TASK_DELETE          = 6;

    // 获取上传Token
    private static final short TASK_UPDATE_UPLOAD_TOKEN = 7;

    /**
     * Set once by the static factory that builds the task. It picks the branch in doRun. The same
     * TASK_* value is passed to postEvent and comes back as event.mEventType in doEventMainThread.
     */
    private int     mTaskType;

    // 1. TASK_SEND 的参数
    private String  mPostType;
    /**
     * Used by send, delete and page fetch. After a successful send of a post shared as "comic", it
     * is also the key for the BaseDB.queryComic lookup that supplies the Weibo title and cover.
     */
    private long    mComicID;
    private long    mLeagueID;
    private long    mAnimeID;

    /**
     * Only used by report, where it goes into PostReportBody.reply_id and is passed back unchanged
     * to onReportPost.
     */
    private long    mReplyID;
    private String  mPostTitle;
    /**
     * Rich content items of the post being sent. doRun checks them for emptiness, and
     * doEventMainThread counts their text characters and images for the send statistics.
     */
    private List<PostInfo.PostRich>  mPostRich;

    // 自定义微博分享信息
    private ThirdPlatformWeibo.WeiboSendInfo    mWeiboSendInfo = null;

    /**
     * Product data copied into the send request; the delete branch never sets it.
     */
    private ProductInfo mProductInfo;

    // 2. TASK_OBTAIN_BY_ID 的参数
    private long mPostID;

    // 3. TASK_OBTAIN_BY_PAGE 的参数
    private String mInclude;
    /**
     * Order type sent as order_type, for example ORDER_TYPE_HOT or ORDER_TYPE_UPDATE_TIME. An
     * empty value makes the page fetch fail before any request is made.
     */
    private String mOrderType;
    /**
     * Requested page size; a value of zero or less makes the page fetch fail at once.
     */
    private int    mPageSize;
    /**
     * Query direction, passed through to the server as page_direction without any check.
     */
    private int    mPageDirection;
    /**
     * Passed through as the honor field of PostObtainBody.
     */
    private String mHonor;

    // 4. TASK_REPORT 的参数
    private String  mReason;


    // 5. 返回列表
    private List<PostInfo>          mPostsList   = null;
    /**
     * Users returned with the last successful request. For single and page fetches this list is
     * the output of filterUsers, so the current user may be added at its head.
     */
    private List<UserInfo>          mUserList    = null;

    /**
     * post_count and extract_count from a successful page fetch. They are forwarded to
     * onObtainPagePosts and stay 0 on failure.
     */
    private int                     mPostsCount;
    private int                     mExtractCount;
    /**
     * True when a successful page fetch returned a null or empty post list, which the listener
     * takes to mean there are no more posts.
     */
    private boolean                 mIsEnd       = false;
    /**
     * Parsed content of the local hot-post cache, set in doRun before the network request. It is
     * read later when the EVENT_TYPE_HOT_CACHE event is handled, and stays null if the cache is
     * missing or does not parse.
     */
    private PostObtainResult        mHotDBResult = null;

    /**
     * Credentials captured from UserCache when the factory runs, not when the task runs. Send and
     * delete fail if either is empty. The page-fetch branch overwrites mCCID with body.ccid so
     * that onObtainPagePosts reports the CCID of that request.
     */
    private String                  mCCID;
    private String                  mCCPWD;

    /**
     * User whose posts a page fetch asks for. It is sent as its decimal string, so 0 becomes "0".
     */
    private long                    mUserCCid;

    // 审核状态
    private int                     mReviewStatus;

    /**
     * Receiver of every callback. When it is null, doEventMainThread returns at once and results
     * are dropped.
     */
    private AbstractPostTaskListener mLis = null;

    /**
     * Filled only by a successful upload-token request; on failure both stay null and are passed
     * as null to onObtainUploadToken.
     */
    private String mUploadToken = null;
    private String mUploadTokenUA = null;

    /**
     * Caller-supplied context, passed untouched to ComiStat.reportPostSendResult after a send
     * finishes.
     */
    private StatInfo mStatInfo = null;

    /**
     * 给PostTask用的Listener接口
     */
    public abstract static class AbstractPostTaskListener {
        /**
         * 发送动态回调函数
         * @param eventCode     操作结果
         * @param postInfoList  服务器返回的动态信息列表
         * @param userInfoList  服务器返回的用户信息列表
         */
        public void onSendPosts(int eventCode, int reviewStatus, List<PostInfo> postInfoList,
                                List<UserInfo> userInfoList) {}

        /**
         * 获得单条动态回调函数
         * @param eventCode             操作结果
         * @param postID                所需动态ID
         * @param getPostsInfo          服务器返回的动态信息
         * @param getUserInfo           服务器返回的用户信息
         */
        public void onObtainSinglePost(int eventCode, long postID, PostInfo getPostsInfo,
                                        UserInfo getUserInfo) {}

        /**
         * 获得页面动态回调函数
         * @param eventCode             操作结果
         * @param getPostID             前一页最后一条动态的ID
         * @param getPostsInclude       所需动态列表的类型
         * @param getPostsCount         服务器返回的动态个数（翻页时有用）
         * @param getPostsList          服务器返回的动态信息列表
         * @param getUserInfoList       服务器返回的用户信息列表
         * @param obtainByCCID          对应获取动态列表 请求的 user_id 参数值
         */
        public void onObtainPagePosts(int eventCode, long getPostID, String getPostsInclude,
                                      int getPostsCount, int extractCount, boolean isEndOfList,
                                      List<PostInfo> getPostsList, List<UserInfo> getUserInfoList,
                                      String obtainByCCID) {}

        /**
         * 举报动态结果
         * @param eventCode             操作结果
         * @param postID                被举报的动态ID
         * @param replyID               被举报的动态回复ID
         */
        public void onReportPost(int eventCode, long postID, long replyID) {}

        /**
         * 热门动态缓存
         * @param postCount     动态列表个数
         * @param postList      动态列表
         * @param userList      用户列表
         */
        public void onObtainHotCache(int postCount, List<PostInfo> postList,
                                     List<UserInfo> userList) {}

        /**
         * 删除动态回调
         * @param eventCode             操作结果
         * @param postInfoList          服务器返回的动态信息列表
         */
        public void onDeletePosts(int eventCode, List<PostInfo> postInfoList) {}

        /**
         * 获取上传Token
         * @param eventCode             操作结果
         * @param uploadToken           上传Token
         */
        public void onObtainUploadToken(int eventCode, String uploadToken, String uploadTokenUA) {}
    }

    /**
     * 动态发送接口
     * @param postType      1. 动态类型
     * @param comicID       2. 漫画ID
     * @param leaugeID      3. 专区ID
     * @param animeID       4. 动画ID
     * @param postTitle     5. 动态Title
     * @param postRichList  6. 动态List
     * @param lis           7. 回调接口
     * @param tag           8. 回调标签
     */
    public static void sendPost(String postType, long comicID, long leaugeID, long animeID,
                                String postTitle, List<PostInfo.PostRich> postRichList,
                                ProductInfo productInfo,
                                AbstractPostTaskListener lis, ThirdPlatformWeibo.WeiboSendInfo weiboSendInfo,
                                Object tag, StatInfo statInfo) {
        // Builds a send task. The Weibo info is only used after a successful send, and a null tag
        // leaves the task's tag unset.
        PostTask task = new PostTask();
        task.mTaskType      = TASK_SEND;
        task.mPostType      = postType;

        task.mComicID       = comicID;
        task.mLeagueID      = leaugeID;
        task.mAnimeID       = animeID;
        task.mPostTitle     = postTitle;
        task.mPostRich      = postRichList;
        task.mWeiboSendInfo = weiboSendInfo;
        task.mProductInfo   = productInfo;

        task.mLis           = lis;
        // The account is read now, so a login change after this call does not affect the task.
        // With no account, mCCID stays null and doRun fails the send without a request.
        ComiAccountInfo accountInfo = UserCache.getCurrentAccount();
        if (accountInfo != null) {
            task.mCCID  = accountInfo.mUserID;
            task.mCCPWD = accountInfo.mCCPWD;
        }
        if (tag != null) {
            task.setTag(tag);
        }

        task.mStatInfo = statInfo;

        // Queues the task. The method returns at once, and the result arrives through the
        // listener's onSendPosts.
        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    /**
     * 动态删除接口
     * @param postType      1. 动态类型
     * @param postID        2. 删除ID
     * @param comicID       3. 漫画ID
     * @param leaugeID      4. 专区ID
     * @param animeID       5. 动画ID
     * @param lis           6. 回调接口
     * @param tag           7. 回调标签
     */
    public static void deletePost(String postType, long postID, long comicID, long leaugeID, long animeID,
                                  AbstractPostTaskListener lis, Object tag) {
        // Builds a delete task. Like sendPost, it captures the current account's credentials at
        // call time, because delete requests carry ccid and ccpwd.
        PostTask task = new PostTask();
        task.mTaskType      = TASK_DELETE;

        task.mPostType      = postType;
        task.mPostID        = postID;
        task.mComicID       = comicID;
        task.mLeagueID      = leaugeID;
        task.mAnimeID       = animeID;

        task.mLis           = lis;
        ComiAccountInfo accountInfo = UserCache.getCurrentAccount();
        if (accountInfo != null) {
            task.mCCID  = accountInfo.mUserID;
            task.mCCPWD = accountInfo.mCCPWD;
        }
        if (tag != null) {
            task.setTag(tag);
        }

        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    /**
     * 按动态ID获取动态
     * @param postID    1. 动态ID
     * @param lis       2. 回调接口
     * @param tag       3. 回调标签
     */
    public static void obtainPostByID(long postID,
                                      AbstractPostTaskListener lis, Object tag) {
        // Fetching a single post takes no account data; only a non-zero postID is required by
        // doRun.
        PostTask task = new PostTask();
        task.mTaskType      = TASK_OBTAIN_BY_ID;

        task.mPostID        = postID;
        task.mLis           = lis;
        if (tag != null) {
            task.setTag(tag);
        }

        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    /**
     * 按页面获取动态
     * @param comicID       1. 漫画ID
     * @param animeID       2. 动画ID
     * @param include       3. 列表类型
     * @param orderType     4. 排序类型
     * @param postID        5. 层级动态ID
     * @param expectedCount 6. 想要的返回数
     * @param queryCompass  7. 查询方向
     * @param lis           8. 回调接口
     * @param tag           9. 回调标签
     */
    public static void obtainPostByPage(long comicID, long ccid, long leagueID, long animeID, String include,
                                        String honor, String orderType,
                                        long postID, int expectedCount, int queryCompass,
                                        AbstractPostTaskListener lis, Object tag) {
        // Builds a page-fetch task. postID is the post the page is anchored to. When it is 0 and
        // include is "hot" or "community", doRun also uses the local hot cache.
        PostTask task       = new PostTask();
        task.mTaskType      = TASK_OBTAIN_BY_PAGE;
        task.mComicID       = comicID;
        task.mUserCCid      = ccid;
        task.mLeagueID      = leagueID;
        task.mAnimeID       = animeID;
        task.mInclude       = include;
        task.mOrderType     = orderType;

        task.mPostID        = postID;
        // expectedCount becomes the page size and must be above 0, otherwise doRun fails the task
        // without a request.
        task.mPageSize      = expectedCount;
        task.mPageDirection = queryCompass;

        task.mHonor         = honor;

        task.mLis           = lis;
        if (tag != null) {
            task.setTag(tag);
        }

        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    /**
     * 按动态ID举报动态
     * @param postID    1. 动态ID
     * @param replyID   2. 动态回复ID（可为0，表示举报动态，否则表示举报回复）
     * @param reason    3. 举报理由
     * @param lis       4. 回调接口
     * @param tag       5. 回调标签
     */
    public static void reportPostByID(long postID, long replyID, String reason,
                                      AbstractPostTaskListener lis, Object tag) {
        // Builds a report task; doRun fails it without a request if postID is 0 or the reason is
        // empty.
        PostTask task       = new PostTask();
        task.mTaskType      = TASK_REPORT;

        task.mPostID        = postID;
        task.mReplyID       = replyID;
        task.mReason        = reason;
        task.mLis           = lis;
        if (tag != null) {
            task.setTag(tag);
        }

        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    /**
     * 获取上传Token
     * @param lis       1. 回调接口
     * @param tag       2. 回调标签
     */
    public static void obtainUploadToken(AbstractPostTaskListener lis, Object tag) {
        // Builds an upload-token task. It needs no parameters, because UploadTokenBody carries
        // only the base signed fields.
        PostTask task       = new PostTask();
        task.mTaskType      = TASK_UPDATE_UPLOAD_TOKEN;

        task.mLis           = lis;
        if (tag != null) {
            task.setTag(tag);
        }

        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    /**
     * Runs on the executor. Each branch either fails fast with EVENT_CODE_FAL or makes a single
     * protocol request, stores the parsed result in fields, and then posts exactly one event of
     * its own type. First-page hot fetches may post an EVENT_TYPE_HOT_CACHE event before that.
     */
    @Override
    protected void doRun() {
        ProtocolRequest request;
        PostObtainResult obtainResult;

        switch (mTaskType) {
            case TASK_SEND: {
                // Send fails if there is no content at all (no rich items and an empty title), if
                // credentials are missing or the CCID equals "account_ccid_local", or if
                // PostInfo.isUseableSendInfo rejects the type and target IDs. For example, an
                // empty title with one rich item passes the content check.
                if (((mPostRich == null || mPostRich.size() <= 0) && TextTool.isEmpty(mPostTitle)) ||
                    TextTool.isEmpty(mCCID) || !PostInfo.isUseableSendInfo(mPostType, mComicID, mLeagueID, mAnimeID) ||
                    "account_ccid_local".equals(mCCID) || TextTool.isEmpty(mCCPWD)) {
                    postEvent(TASK_SEND, EVENT_CODE_FAL);
                    break;
                }

                // 按约定，添加动态类型，动态ID（0为发送动态）
                PostInfo.PostsSendInfo sendInfo = new PostInfo.PostsSendInfo();
                // operate_type 1 marks a send, and the delete branch uses 2 on the same endpoint
                // and body type.
                sendInfo.operate_type   = 1;
                sendInfo.ccid           = mCCID;
                sendInfo.ccpwd          = mCCPWD;
                sendInfo.post_id        = 0;

                sendInfo.post_type      = mPostType;
                sendInfo.comic_id       = mComicID;
                sendInfo.league_id      = mLeagueID;
                sendInfo.anime_id       = mAnimeID;
                sendInfo.post_title     = mPostTitle;
                sendInfo.post_rich      = mPostRich;

                sendInfo.product_info   = mProductInfo;

                // The protocol carries a list of post operations, and this task always sends a
                // list with exactly one item.
                PostSendBody body = new PostSendBody();
                body.post_list = new ArrayList<>();
                body.post_list.add(sendInfo);

                request = new ProtocolRequest.Builder<>(Configs.getPostsSendProtocolURL(), PostSendResult.class)
                        .setMethod(1)
                        .setProtocolBody(body)
                        .build();

                // A VolleyError is only logged. sendResult then stays null and the task falls
                // through to the failure event below.
                PostSendResult sendResult = null;
                try {
                    sendResult = (PostSendResult) performVolley(request).result;
                } catch (VolleyError e) {
                    ComiLog.logError(TAG, "func doRun : handle VolleyError exception");
                    e.printStackTrace();
                }

                // Success needs ret == 0 and at least one returned post. A ret of 0 with an empty
                // post_list is still reported as a failure.
                if (sendResult != null && sendResult.ret == 0 &&
                        sendResult.post_list != null && sendResult.post_list.size() > 0) {
                    // 发送动态成功
                    mPostsList  = sendResult.post_list;
                    mUserList   = sendResult.user_list;

                    // 审核状态
                    mReviewStatus   = sendResult.review_status;
                    // The success event is posted before any Weibo sharing, so the listener is not
                    // held up by the share call.
                    postEvent(TASK_SEND, EVENT_CODE_SUC);

                    // 分享到微博
                    if (mWeiboSendInfo != null && !TextTool.isEmpty(mWeiboSendInfo.mPostType)) {
                        switch (mWeiboSendInfo.mPostType) {
                            case "league":
                            {
                                ThirdPlatformWeibo.send(AppInfo.getStringResource(R.string.league_share_topic),
                                        mWeiboSendInfo.mContent,
                                        Configs.makeLeagueShareUrl(mLeagueID),
                                        Configs.makeLeagueCoverUrl(),
                                        AppInfo.getApplicationContext() != null ? AppInfo.getApplicationContext().getString(R.string.share_weibo_from) : null,
                                        mWeiboSendInfo.mTitle);
                            }
                            break;
                            case "comic":
                            {
                                // The comic share needs the comic stored locally, for its title
                                // and cover. If BaseDB has no record for mComicID, nothing is
                                // shared.
                                ComicInfo comicInfo = BaseDB.queryComic(mComicID);
                                if (comicInfo != null) {
                                    ThirdPlatformWeibo.send(comicInfo.comic_title,
                                            mWeiboSendInfo.mContent,
                                            BaseConfig.makeH5DetailsPageUrl(mComicID),
                                            ImageUrlCalculator.makeSuitableWidthBaseImageUrl(comicInfo.comic_cover_url, 0, false),
                                            AppInfo.getApplicationContext() != null ? AppInfo.getApplicationContext().getString(R.string.share_weibo_from) : null,
                                            mWeiboSendInfo.mTitle);
                                }
                            }
                            break;
                        }
                    }
                } else {
                    postEvent(TASK_SEND, EVENT_CODE_FAL);
                }
            }
            break;

            // Requests an upload token; the body holds only the base signed fields.
            case TASK_UPDATE_UPLOAD_TOKEN: {
                UploadTokenBody body = new UploadTokenBody();

                request = new ProtocolRequest.Builder<>(Configs.getUploadTokenURL(), UploadTokenResult.class)
                        .setMethod(1)
                        .setProtocolBody(body)
                        .build();

                UploadTokenResult tokenResult = null;
                try {
                    tokenResult = (UploadTokenResult) performVolley(request).result;
                } catch (VolleyError e) {
                    ComiLog.logError(TAG, "func doRun : handle VolleyError exception");
                    e.printStackTrace();
                }

                // Success needs only ret == 0. The token strings are stored as returned, even if
                // null.
                if (tokenResult != null && tokenResult.ret == 0) {
                    // 获取成功
                    mUploadToken    = tokenResult.upload_token;
                    mUploadTokenUA  = tokenResult.upload_token_ua;
                    postEvent(TASK_UPDATE_UPLOAD_TOKEN, EVENT_CODE_SUC);
                } else {
                    postEvent(TASK_UPDATE_UPLOAD_TOKEN, EVENT_CODE_FAL);
                }
            }
            break;

            case TASK_DELETE: {
                // Delete needs a non-zero post ID and the same credential checks as send, but does
                // not call isUseableSendInfo.
                if (mPostID == 0 || TextTool.isEmpty(mCCID) || "account_ccid_local".equals(mCCID)
                        || TextTool.isEmpty(mCCPWD)) {
                    postEvent(TASK_DELETE, EVENT_CODE_FAL);
                    break;
                }

                // 按约定，添加动态类型，动态ID
                PostInfo.PostsSendInfo sendInfo = new PostInfo.PostsSendInfo();
                // operate_type 2 turns the shared send request into a delete of post_id.
                sendInfo.operate_type   = 2;
                sendInfo.ccid           = mCCID;
                sendInfo.ccpwd          = mCCPWD;
                sendInfo.post_id        = mPostID;

                sendInfo.post_type      = mPostType;
                sendInfo.league_id      = mLeagueID;
                sendInfo.comic_id       = mComicID;
                sendInfo.anime_id       = mAnimeID;

                PostSendBody body = new PostSendBody();
                body.post_list = new ArrayList<>();
                body.post_list.add(sendInfo);

                request = new ProtocolRequest.Builder<>(Configs.getPostsSendProtocolURL(), PostSendResult.class)
                        .setMethod(1)
                        .setProtocolBody(body)
                        .build();

                PostSendResult sendResult = null;
                try {
                    sendResult = (PostSendResult) performVolley(request).result;
                } catch (VolleyError e) {
                    ComiLog.logError(TAG, "func doRun : handle VolleyError exception");
                    e.printStackTrace();
                }

                // Same success rule as send: ret == 0 and a non-empty returned post_list, which
                // becomes the list given to onDeletePosts.
                if (sendResult != null && sendResult.ret == 0 &&
                        sendResult.post_list != null && sendResult.post_list.size() > 0) {
                    // 删除动态成功
                    mPostsList  = sendResult.post_list;
                    mUserList   = sendResult.user_list;
                    postEvent(TASK_DELETE, EVENT_CODE_SUC);
                } else {
                    postEvent(TASK_DELETE, EVENT_CODE_FAL);
                }
            }
            break;

            case TASK_OBTAIN_BY_ID: {
                // A post ID of 0 is rejected before any request.
                if (mPostID == 0) {
                    postEvent(TASK_OBTAIN_BY_ID, EVENT_CODE_FAL);
                    break;
                }

                PostObtainSingleBody body = new PostObtainSingleBody();
                body.post_id = mPostID;

                request = new ProtocolRequest.Builder<>(Configs.getPostsObtainSingleProtocolURL(), PostObtainSingleResult.class)
                        .setMethod(1)
                        .setProtocolBody(body)
                        .build();

                PostObtainSingleResult sendResult = null;
                try {
                    sendResult = (PostObtainSingleResult) performVolley(request).result;
                } catch (VolleyError e) {
                    ComiLog.logError(TAG, "func doRun : handle VolleyError exception");
                    e.printStackTrace();
                }

                if (sendResult != null && sendResult.ret == 0) {
                    // With ret == 0 but a missing post_info or user_info, the lists stay null. The
                    // event is still a success, and onObtainSinglePost then receives null post and
                    // user.
                    if (sendResult.post_info != null && sendResult.user_info != null) {
                        // 获取动态成功
                        mPostsList  = new ArrayList<>();
                        mPostsList.add(sendResult.post_info);

                        mUserList   = new ArrayList<>();
                        mUserList.add(sendResult.user_info);
                    }

                    // 同步动态的本地点赞信息
                    filterPosts(mPostsList);
                    filterUsers(mUserList);

                    postEvent(TASK_OBTAIN_BY_ID, EVENT_CODE_SUC);
                } else {
                    postEvent(TASK_OBTAIN_BY_ID, EVENT_CODE_FAL);
                }
                break;
            }

            case TASK_OBTAIN_BY_PAGE: {
                // Include, order type and a positive page size are required; otherwise no request
                // and no cache read happen.
                if (TextTool.isEmpty(mInclude) || TextTool.isEmpty(mOrderType) || mPageSize <= 0) {
                    postEvent(TASK_OBTAIN_BY_PAGE, EVENT_CODE_FAL);
                    break;
                }

                // 社区入口的文件缓存
                String postsContentCache = null;
                // Only the first page (mPostID == 0) of "hot" or "community" uses cache key 13.
                // Its parsed content is posted as its own event before the network request, so the
                // listener can show cached posts first.
                if (("hot".equals(mInclude) || "community".equals(mInclude)) && mPostID == 0) {
                    // 首先 尝试读取本地缓存的热门动态
                    postsContentCache = BaseDB.loadJsonContent(13);
                    mHotDBResult = ComiParser.fromJson(postsContentCache, PostObtainResult.class);
                    if (mHotDBResult != null) {
                        postEvent(EVENT_TYPE_HOT_CACHE);
                    }
                    // The cache string is cleared so that only a newly fetched result can be
                    // written back below.
                    postsContentCache = null;
                }

                PostObtainBody body = new PostObtainBody();
                body.comic_id   = mComicID;
                body.user_id    = String.valueOf(mUserCCid);
                body.league_id  = mLeagueID;
                body.anime_id   = mAnimeID;
                // "community" is sent to the server as "hot". mInclude keeps the caller's value,
                // so the listener and the statistics still see "community".
                body.include    = "community".equals(mInclude) ? "hot" : mInclude;
                body.order_type = mOrderType;
                body.post_id    = mPostID;

                body.page_size  = mPageSize;
                body.page_direction = mPageDirection;

                body.honor      = mHonor;

                request = new ProtocolRequest.Builder<>(Configs.getPostsObtainProtocolURL(), PostObtainResult.class)
                        .setMethod(1)
                        .setProtocolBody(body)
                        .build();

                // A VolleyError leaves obtainResult null, which takes the failure branch below.
                try {
                    obtainResult = (PostObtainResult) performVolley(request).result;
                } catch (VolleyError e) {
                    ComiLog.logError(TAG, "func doRun : handle VolleyError exception");
                    e.printStackTrace();
                    obtainResult = null;
                }

                if (obtainResult != null && obtainResult.ret == 0) {
                    // 获取页面动态成功
                    if (("hot".equals(mInclude) || "community".equals(mInclude)) && mPostID == 0) {
                        // The result is serialized before filterPosts runs, so the cache holds the
                        // server's unfiltered lists and praise values. Those lists are filtered
                        // again when the cache is next delivered.
                        postsContentCache = ComiParser.toJson(obtainResult);
                    }

                    mPostsCount     = obtainResult.post_count;
                    mExtractCount   = obtainResult.extract_count;
                    // 如果获取到的动态列表为空，则默认用户已阅读到底
                    mIsEnd          = obtainResult.post_list == null || obtainResult.post_list.size() <= 0;

                    // 过滤被封禁的动态和用户
                    mPostsList      = filterPosts(obtainResult.post_list);
                    mUserList       = filterUsers(obtainResult.user_list);

                    // 执行此次请求的CCID
                    mCCID           = body.ccid;

                    postEvent(TASK_OBTAIN_BY_PAGE, EVENT_CODE_SUC);

                    // 保存JSonContent
                    if (!TextTool.isEmpty(postsContentCache)) {
                        // The cache is written only after the success event and only when a new
                        // first-page hot result was serialized. A failed fetch leaves the old
                        // cache in place.
                        BaseDB.insertJsonContent(13, postsContentCache);
                    }

                    // 上报页面拉取时间
                    BaseStat.reportPostListNetworkTime(mInclude, mOrderType, (int)obtainResult.mNetworkTimeMs);
                } else {
                    postEvent(TASK_OBTAIN_BY_PAGE, EVENT_CODE_FAL);
                }
            }
            break;

            case TASK_REPORT: {
                // A report needs a non-zero post ID and a non-empty reason. mReplyID may be 0 and
                // is not checked.
                if (mPostID == 0 || TextTool.isEmpty(mReason)) {
                    postEvent(TASK_REPORT, EVENT_CODE_FAL);
                    break;
                }

                PostReportBody body = new PostReportBody();
                body.post_id    = mPostID;
                body.reply_id   = mReplyID;
                body.reason     = mReason;

                request = new ProtocolRequest.Builder<>(Configs.getPostsReportProtocolURL(), PostReportResult.class)
                        .setMethod(1)
                        .setProtocolBody(body)
                        .build();

                PostReportResult reportResult = null;
                try {
                    reportResult = (PostReportResult) performVolley(request).result;
                } catch (VolleyError e) {
                    ComiLog.logError(TAG, "func doRun : handle VolleyError exception");
                    e.printStackTrace();
                }

                if (reportResult != null && reportResult.ret == 0) {
                    // 举报动态成功
                    postEvent(TASK_REPORT, EVENT_CODE_SUC);
                } else {
                    postEvent(TASK_REPORT, EVENT_CODE_FAL);
                }
            }
            break;
        }
    }

    /**
     * Dispatches each event posted by doRun to one listener method, reading the fields doRun wrote
     * before posting. Events of a type not listed here are ignored.
     */
    @Override
    protected void doEventMainThread(ComiTaskEvent event) {
        if (event == null || mLis == null) {
            return;
        }

        switch (event.mEventType) {
            case TASK_SEND: {
                // Send statistics: characters in non-empty "text" items, the number of "img"
                // items, and the title length of the first returned post. For example, rich items
                // [text "hello", img, img, text ""] give textSend 5 and imageSend 2.
                int textSend = 0;
                int imageSend = 0;
                int titleSend = 0;

                if (mPostRich != null && mPostRich.size() > 0) {
                    for (PostInfo.PostRich rich : mPostRich) {
                        if (rich != null) {
                            if ("text".equals(rich.content_type)
                                && !TextTool.isEmpty(rich.text)) {
                                textSend += rich.text.length();
                            } else if ("img".equals(rich.content_type)) {
                                ++imageSend;
                            }
                        }
                    }
                }

                PostInfo postInfo = null;
                // The title length comes from the server's returned post, not from mPostTitle, so
                // it stays 0 when the send failed and mPostsList is null.
                if (mPostsList != null && mPostsList.size() > 0 && (postInfo = mPostsList.get(0)) != null) {
                    if (!TextTool.isEmpty(postInfo.post_title)) {
                        titleSend += postInfo.post_title.length();
                    }
                }

                // The listener is called before the statistic is reported, and gets null lists
                // when the send failed.
                mLis.onSendPosts(event.mEventCode, mReviewStatus, mPostsList, mUserList);

                // On failure the counts are sent as zeros, whatever content the send attempted.
                if (event.mEventCode == EVENT_CODE_SUC) {
                    ComiStat.reportPostSendResult(
                            "sucess",
                            textSend, imageSend, titleSend,
                            mStatInfo);
                } else {
                    ComiStat.reportPostSendResult(
                            "fail",
                            0, 0, 0,
                            mStatInfo);
                }
            }
            break;

            case TASK_OBTAIN_BY_ID:
                // Only the first element of each list is passed on. Empty or null lists give null
                // arguments, and mPostID is the requested ID rather than one from the response.
                mLis.onObtainSinglePost(event.mEventCode, mPostID,
                        (mPostsList != null && mPostsList.size() > 0) ? mPostsList.get(0) : null,
                        (mUserList != null && mUserList.size() > 0) ? mUserList.get(0) : null);
                break;

            case TASK_OBTAIN_BY_PAGE:
                // mPostID here is the anchor post of the page request, as the getPostID callback
                // argument.
                mLis.onObtainPagePosts(event.mEventCode, mPostID, mInclude,
                                       mPostsCount, mExtractCount, mIsEnd, mPostsList, mUserList,
                                       mCCID);
                break;

            case TASK_REPORT:
                mLis.onReportPost(event.mEventCode, mPostID, mReplyID);
                break;
            case EVENT_TYPE_HOT_CACHE: {
                // The cached lists are filtered here rather than in doRun, so the praise values
                // patched in by filterPosts come from the local praise records as they stand at
                // delivery.
                if (mHotDBResult != null) {
                    mLis.onObtainHotCache(mHotDBResult.post_count,
                                filterPosts(mHotDBResult.post_list),
                                filterUsers(mHotDBResult.user_list));
                }
            }
            break;

            case TASK_DELETE:
                // Gets the posts returned by the server for the delete, or null on failure or
                // early rejection.
                mLis.onDeletePosts(event.mEventCode, mPostsList);
                break;

            case TASK_UPDATE_UPLOAD_TOKEN: {
                // Both token strings are null unless the request succeeded.
                mLis.onObtainUploadToken(event.mEventCode, mUploadToken, mUploadTokenUA);
            }
            break;
        }
    }

    /**
     * 用户信息过滤
     */
    private List<UserInfo> filterUsers(List<UserInfo> users) {
        // Returns null or empty input as it is. Otherwise it builds a new list with the current
        // user first, made from the cached account data, followed by every complete user from the
        // server except the server's own copy of the current user.
        if (users == null || users.size() <= 0) {
            return users;
        }

        List<UserInfo>  userInfos = new ArrayList<>();

        // No self entry is built when there is no account, its user ID is empty, or it equals
        // "account_ccid_local"; every complete server entry is then kept.
        UserInfo    userInfoSelf = null;
        ComiAccountInfo accountInfo = UserCache.getCurrentAccount();
        if (accountInfo != null && !TextTool.isEmpty(accountInfo.mUserID)) {
            if (!accountInfo.mUserID.equals("account_ccid_local")) {
                userInfoSelf = new UserInfo();
                userInfoSelf.avatar         = accountInfo.mAvatar;
                userInfoSelf.ccid           = accountInfo.mUserID;
                userInfoSelf.author_id      = accountInfo.mAuthorID;
                userInfoSelf.icon           = accountInfo.mUserIcon;
                userInfoSelf.nickname       = accountInfo.mUserName;
                userInfoSelf.vip            = accountInfo.mVip;
                userInfoSelf.level_info     = accountInfo.mLevelInfo;
            }
        }

        if (userInfoSelf != null) {
            userInfos.add(userInfoSelf);
        }

        for (UserInfo userInfo : users) {
            if (userInfo.isIntectInfo()) {
                // Drops the server's copy of the current user, so the entry made from local
                // account data is the only one left. For example, a server list [A, self, B] with
                // self logged in becomes [self(local), A, B].
                if (userInfoSelf == null || !userInfoSelf.ccid.equals(userInfo.ccid)) {
                    userInfos.add(userInfo);
                }
            }
        }

        return userInfos;
    }

    /**
     * 过滤动态列表
     */
    private List<PostInfo> filterPosts(List<PostInfo> posts) {
        // Returns null or empty input as it is. Otherwise it keeps only non-null posts that pass
        // isIntectInfo, and overwrites each kept post's praise with the matching local unsynced
        // praise record for the current CCID. The post objects are changed in place.
        if (posts == null || posts.size() <= 0) {
            return posts;
        }

        List<PostInfo>  postInfos = new ArrayList<>();

        // 获取动态点赞信息
        List<PraiseTask.PraiseInfo> praiseInfoList = BaseDB.loadUnSyncPraise(
                "posts", false, 0, 0, 0, 0, null,
                UserCache.getCurrentCCID());

        // The praise list is loaded once per call and searched in full for each post, so the work
        // grows with posts times praise records.
        for (PostInfo postInfo : posts) {
            if (postInfo != null) {
                // 动态不符合标准，或者已经被封，则过滤
                if (!postInfo.isIntectInfo()) {
                    continue;
                }
                // 读取动态本地点赞信息
                if (praiseInfoList != null && praiseInfoList.size() > 0) {
                    for (PraiseTask.PraiseInfo praiseInfo : praiseInfoList) {
                        // The first praise record with the same post_id wins; later duplicates are
                        // ignored because of the break.
                        if (praiseInfo.post_id == postInfo.post_id) {
                            postInfo.praise = praiseInfo.praise;
                            break;
                        }
                    }
                }

                postInfos.add(postInfo);
            }
        }

        return postInfos;
    }

    /*--------------------------------------------------------------------------------------------*/
    /** 动态发送 */
    /*--------------------------------------------------------------------------------------------*/
    private static class PostSendResult extends ProtocolResult {
        public int ret;						// ret: 0 为请求成功
        public String msg;

        public int review_status;               // 审核状态
        /**
         * Copied straight into mPostsList on success; the non-empty check in doRun depends on this
         * field.
         */
        public List<PostInfo>   post_list;
        public List<UserInfo>   user_list;
    }

    private static class PostSendBody extends ProtocolBody {
        public List<PostInfo.PostsSendInfo> post_list;

        @Override
        public byte[] getBody() {
            // The sign is built from the base signature fields plus a fixed suffix, hashed with
            // MD5ForProtocol, and stored before serialization so that it goes out in the body.
            // Every body class in this file repeats this sequence.
            String source = this.getBaseSign() + ";fentera";
            this.sign = TextTool.MD5ForProtocol(source);

            return ComiParser.toProtocolRequestBody(this);
        }
    }

    /*--------------------------------------------------------------------------------------------*/
    /** 动态获取 */
    /*--------------------------------------------------------------------------------------------*/
    private static class PostObtainResult extends ProtocolResult{
        public int ret;						// ret: 0 为请求成功
        public String msg;

        /**
         * Stored as mPostsCount and mExtractCount and passed to onObtainPagePosts; the cached
         * copy's post_count is what onObtainHotCache receives.
         */
        public int              post_count;
        public int              extract_count;

        /**
         * A null or empty list here is how a page fetch signals the end of the list through
         * mIsEnd.
         */
        public List<PostInfo>   post_list;

        public List<UserInfo>   user_list;
    }

    private static class PostObtainBody extends ProtocolBody {
        public long comic_id         = 0;
        /**
         * 请求列表的用户CCID
         */
        public String user_id;
        /**
         * The ID fields default to 0 and are always overwritten by doRun, except author_id, which
         * nothing in this class sets.
         */
        public long anime_id         = 0;
        public long author_id        = 0;
        public long league_id        = 0;
        public String include;
        public String order_type;
        public long post_id          = 0;
        public int page_size;
        public int page_direction;
        public String honor;

        @Override
        public byte[] getBody() {
            String source = this.getBaseSign() + ";fentera";
            this.sign = TextTool.MD5ForProtocol(source);

            return ComiParser.toProtocolRequestBody(this);
        }
    }

    private static class PostObtainSingleResult extends ProtocolResult{
        public int ret;						// ret: 0 为请求成功
        public String msg;

        /**
         * Both must be non-null for doRun to fill the one-element lists; otherwise the callback
         * receives nulls.
         */
        public PostInfo         post_info;
        public UserInfo         user_info;
    }

    private static class PostObtainSingleBody extends ProtocolBody {
        /**
         * Set from mPostID, which doRun has already checked to be non-zero.
         */
        public long post_id = 0;

        @Override
        public byte[] getBody() {
            String source = this.getBaseSign() + ";fentera";
            this.sign = TextTool.MD5ForProtocol(source);

            return ComiParser.toProtocolRequestBody(this);
        }
    }

    /*--------------------------------------------------------------------------------------------*/
    /** 动态举报 */
    /*--------------------------------------------------------------------------------------------*/
    private static class PostReportResult extends ProtocolResult{
        public int ret;						// ret: 0 为请求成功
        public String msg;
    }

    private static class PostReportBody extends ProtocolBody {
        public long post_id          = 0;
        /**
         * 0 reports the post itself; any other value reports that reply.
         */
        public long reply_id         = 0;
        public String reason;

        @Override
        public byte[] getBody() {
            String source = this.getBaseSign() + ";fentera";
            this.sign = TextTool.MD5ForProtocol(source);

            return ComiParser.toProtocolRequestBody(this);
        }
    }

    /*--------------------------------------------------------------------------------------------*/
    /** 获取上传Token */
    /*--------------------------------------------------------------------------------------------*/
    private static class UploadTokenResult extends ProtocolResult {
        public int ret;						// ret: 0 为请求成功
        public String msg;

        /**
         * Copied into mUploadToken and mUploadTokenUA when ret is 0.
         */
        public String upload_token;
        public String upload_token_ua;
    }

    private static class UploadTokenBody extends ProtocolBody {
        @Override
        public byte[] getBody() {
            // Only the base fields and the sign are serialized, since this body declares no fields
            // of its own.
            String source = this.getBaseSign() + ";fentera";
            this.sign = TextTool.MD5ForProtocol(source);

            return ComiParser.toProtocolRequestBody(this);
        }
    }
}
