/*
 * Shows a paged list of posts, filtered by comic, user, league, anime and include type, and keeps
 * that list in step with account changes, bus events and user gestures. Pages come from
 * PostTask.obtainPostByPage, which takes a last-post-id cursor where 0 asks for the first page.
 * The isPostObtaining and isEnd flags gate each request, and mPostTaskListener clears the
 * in-flight flag, fills the adapter and switches between the loading, error and content views. The
 * scroll listener asks for the next page near the list end and tracks top and bottom state for an
 * outer container. The optional touch listener adds pull-to-refresh by growing the list's top
 * padding, which postScroll animates back through a Scroller stepped by handler messages.
 */
package com.fentera.comi.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Scroller;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.activity.PostDetailActivity;
import com.fentera.comi.activity.PostListActivity;
import com.fentera.comi.activity.PostSendActivity;
import com.fentera.comi.adapter.PostListRecyclerAdapter;
import com.fentera.comi.data.BaseDB;
import com.fentera.comi.data.model.ComicInfo;
import com.fentera.comi.data.model.PostInfo;
import com.fentera.comi.data.model.UserInfo;
import com.fentera.comi.event.EventCenter;
import com.fentera.comi.event.PostModifyEvent;
import com.fentera.comi.event.PraiseAnimEvent;
import com.fentera.comi.event.PraiseEvent;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskEvent;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.task.business.PostTask;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.comi.toolbox.StaticHandler;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.view.ErrorView;
import com.fentera.comi.view.LoadingView;
import com.fentera.comi.view.interfaces.AbstractLinkageScrollListener;
import com.fentera.comi.view.interfaces.IInnerListInterface;
import com.fentera.comi.viewholder.EmptyViewHolder;
import com.fentera.comi.viewholder.ListLoadingHolder;
import com.fentera.comi.widget.PullRefreshView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements IInnerListInterface so that an enclosing scroll container can ask whether the list
 * sits at its top or bottom and can make it jump to the top and refresh.
 */
public class PostFragment extends ComiFragmentBase implements IInnerListInterface {
    //////////////////////////////////////////////////////////////
    public static final String TAG = "PostFragment";
    /**
     * Page size sent with every page request, from both postPostObtainRequest and
     * postUserIdObtainRequest.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Message id that the padding animation loop in mHandlerLis sends to itself on each step.
     */
    private static final int MSG_SCROLL = 202;      // 屏幕滚动消息
    //////////////////////////////////////////////////////////////
    public abstract static class AbstractPostFragmentListener {
        /**
         *  帖子 item 点击事件
         *
         * @param post 帖子数据
         * @param user 帖子发表者数据
         */
        public void onPostItemClick(PostInfo post, UserInfo user) {};

        /**
         *  置顶帖被点击
         */
        public void onExtractItemClick() {};

        /**
         * 置顶帖数量统计回调用
         *
         * @param postCount 普通帖子数量
         * @param extractCount 置顶帖数量
         */
        public void onPostCountUpdate(int postCount, int extractCount) {};

        /**
         * Called only on a successful first-page response (lastPostId 0), right after the old
         * posts are cleared and before the new page is added.
         */
        public void onPostRefreshFinish() {};
    }
    ///////////////////////////////////////////////////////////////
    @BindView(R.id.posts_fragment_layout_root)
    View mLayoutRoot;
    /**
     * Gets its adapter, scroll listener, padding and optional touch listener in createView; its
     * top padding is also the surface that pull-to-refresh animates.
     */
    @BindView(R.id.posts_recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.posts_error)
    ErrorView mErrorView;
    @BindView(R.id.posts_loading)
    LoadingView mLoadingView;
    @BindView(R.id.posts_praise_img_anim)
    ImageView mImgPraiseAnim;
    @BindView(R.id.posts_btn_sendpost)
    FloatingActionButton mFabSendPost;
    /**
     * Pull-to-refresh header; it is shown while padding is being dragged or animated and hidden
     * again once a first-page response arrives.
     */
    @BindView(R.id.posts_refreshview)
    PullRefreshView mRefreshView;
    ///////////////////////////////////////////////////////////////
    private LinearLayoutManager mLayoutManager = null;
    /**
     * Built in createView; most methods check it for null because events and task callbacks can
     * arrive before the view exists.
     */
    private PostListRecyclerAdapter mAdapter = null;
    // Post
    private long mComicID = 0;
    /**
     * These filters and mInclude are passed unchanged with every page request;
     * postUserIdObtainRequest can replace mUserCCid later.
     */
    private long mUserCCid = 0;
    private long mLeagueID = 0;
    private long mAnimeID = 0;
    /**
     * Picks the statistics labels, the order type and the response filter, because
     * mPostTaskListener ignores pages whose include differs from this value.
     */
    private String mInclude = null;

    /**
     * True from the moment a page request is issued until its response reaches mPostTaskListener;
     * while true, no further page request is sent.
     */
    private boolean isPostObtaining = false;
    /**
     * Copied from each successful page response; the refresh paths reset it to false so that a
     * first-page request is not blocked.
     */
    private boolean isEnd = false;
    /**
     * Both flags start true and are recomputed on every scroll with data; an empty adapter counts
     * as top and bottom whatever they hold.
     */
    private boolean mPositionTop = true;
    private boolean mPositionBottom = true;
    private AbstractLinkageScrollListener mLinkageScrollLis = null;
    /**
     * Enables pull-to-refresh: createView attaches mOnTouchLis only when this is true, and
     * scrollToTop runs its refresh branch only when it is true.
     */
    private boolean mScrollRefresh = false;
    /**
     * Resting top padding of the list; every refresh animation and cancelled drag animates the
     * padding back to this value.
     */
    private int mPaddingTop = 0;
    private int mPaddingBottom = 0;
    /**
     * Y of the previous ACTION_MOVE; 0 means none has been seen in this gesture yet, so the next
     * move only records its position.
     */
    private float mTouchPosY = 0.0f;
    private AbstractPostFragmentListener mFragmentLis = null;
    /**
     * Read only in createView when handed to the adapter, so it has to be set before the view is
     * created.
     */
    private EmptyViewHolder.AbstractEmptyViewListener mEmptyViewLis = null;
    /**
     * A value above 0 fixes the height of the loading, error and empty views; 0 or less makes
     * updateEmptyViewSize use the list's measured inner height.
     */
    private int mEmptyViewHeight = 0;
    private Scroller mScroller = null;
    /**
     * Account id stored when the first page arrives, or "account_ccid_local" when the response has
     * none; onResume compares it with the current account.
     */
    private String mCCID = null;
    /**
     * Sum of upward scroll deltas (negative dy) since the list last went idle or scrolled down; it
     * drives the fast-scroll-to-top callback.
     */
    private int mDistanceY = 0;
    /**
     * When false, the extract (pinned) count given to the adapter is forced to 0.
     */
    private boolean mExtractEnter = false;
    private String mHonor = null;
    // 发帖按钮参数
    private String mSendPostType;
    /**
     * These send-post parameters are set by showSendBtn, cleared by hideSendBtn and passed to the
     * send page when the button is clicked.
     */
    private long mSendComicId;
    private long mSendLeagueId;
    private long mSendAnimeId;

    // Fragment inner listener
    private AbstractPostFragmentListener mFragmentInnerLis = new AbstractPostFragmentListener() {
        @Override
        public void onPostItemClick(PostInfo post, UserInfo user) {
            // Stays null for an empty or unlisted mInclude, and then no honor suffix is added
            // either.
            String stat = null;
            if (!TextTool.isEmpty(mInclude)) {
                switch (mInclude) {
                    case "anime" :
                        stat = "动画主页";
                        break;
                    case "hot" :
                        stat = "热门帖子列表";
                        break;
                    case "community" :
                        stat = "社区帖子列表";
                        break;
                    case "irrigation" :
                        stat = "灌水区帖子列表";
                        break;
                    case "finepic_area" :
                        stat = "精品图区";
                        break;
                    case "offical" :
                        stat = "官方贴区";
                        break;
                    case "discuss" :
                    case "send" :
                        stat = "消息中心";
                        break;
                    case "comic" :
                        stat = "漫画详情页";
                        break;
                    case "user" :
                        stat = "用户主页";
                        break;
                    case "league" :
                        stat = "周赛";
                        break;
                    default :
                        break;
                }
            }

            // 荣誉之殿数据统计
            if (!TextTool.isEmpty(stat) && !TextTool.isEmpty(mHonor)) {
                stat = stat + mHonor;
            }

            startActivity(new ComiIntent.Builder(getComiActivity(), PostDetailActivity.class)
                    .putPostDetailPageParams(post, user, 0)
                    .putStatInfo(null , stat)
                    .build());
        }

        @Override
        public void onExtractItemClick() {
            // Opens a post list with the same filters plus the "extract" argument, so the pinned
            // posts open on their own page.
            startActivity(new ComiIntent.Builder(getComiActivity(), PostListActivity.class)
                    .putPostListPageParams(mInclude, mComicID, mLeagueID, mUserCCid, mAnimeID, null, "extract")
                    .build());
        }
    };

    /**
     * Writes every argument straight into the new instance's fields; createView and the request
     * methods read them later, so they must be set before the view is created.
     */
    public static PostFragment newInstance(long comicID, long ccid, long leagueId, long animeId, String include, int paddingTop, int paddingBottom
            , AbstractLinkageScrollListener linkageScrollLis, boolean scrollRefresh, int emptyViewHeight, boolean extractEnter, String honor) {
        PostFragment fragment = new PostFragment();
        fragment.mComicID = comicID;
        fragment.mUserCCid = ccid;
        fragment.mLeagueID = leagueId;
        fragment.mAnimeID = animeId;
        fragment.mInclude = include;
        fragment.mPaddingTop = paddingTop;
        fragment.mPaddingBottom = paddingBottom;
        fragment.mLinkageScrollLis = linkageScrollLis;
        fragment.mScrollRefresh = scrollRefresh;
        fragment.mEmptyViewHeight = emptyViewHeight;
        fragment.mExtractEnter = extractEnter;
        fragment.mHonor = honor;
        return fragment;
    }

    /**
     * 显示发帖按钮
     */
    public void showSendBtn(String sendPostType, long sendComicId, long sendLeagueId, long sendAnimeId) {
        mSendPostType = sendPostType;
        mSendComicId = sendComicId;
        mSendLeagueId = sendLeagueId;
        mSendAnimeId = sendAnimeId;

        if (mFabSendPost != null) {
            CoordinatorLayout.LayoutParams coordinatorLayout = (CoordinatorLayout.LayoutParams)mFabSendPost.getLayoutParams();
            coordinatorLayout.setAnchorId(R.id.posts_recyclerview);
            mFabSendPost.setLayoutParams(coordinatorLayout);
            mFabSendPost.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clearing mSendPostType also makes the click handler ignore clicks and makes createView keep
     * the button hidden.
     */
    public void hideSendBtn() {
        mSendPostType = null;
        mSendComicId = 0;
        mSendLeagueId = 0;
        mSendAnimeId = 0;

        if (mFabSendPost != null) {
            CoordinatorLayout.LayoutParams coordinatorLayout = (CoordinatorLayout.LayoutParams)mFabSendPost.getLayoutParams();
            coordinatorLayout.setAnchorId(View.NO_ID);
            mFabSendPost.setLayoutParams(coordinatorLayout);
            mFabSendPost.setVisibility(View.GONE);
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_post, container, false);
        ButterKnife.bind(this, v);
        // show loading
        showLoading();
        mLayoutManager = new LinearLayoutManager(getComiActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // These stay null for anime, comic, user, league and unknown types, and for those the
        // adapter gets a null statistics source.
        String statEnter = null;
        String statEnterStat = null;
        // Every branch builds the same adapter; the branches differ only in the statistics pair
        // they set.
        if (!TextTool.isEmpty(mInclude)) {
            switch (mInclude) {
                case "anime" :
                    mAdapter = new PostListRecyclerAdapter(2, mInclude, getOrderType(), mHonor);
                    break;
                case "hot" :
                    statEnter = "post_hot";
                    statEnterStat = "热门帖子列表";
                    mAdapter = new PostListRecyclerAdapter(2, mInclude, getOrderType(), mHonor);
                    break;
                case "community" :
                    statEnter = "community";
                    statEnterStat = "社区帖子列表";
                    mAdapter = new PostListRecyclerAdapter(2, mInclude, getOrderType(), mHonor);
                    break;
                case "irrigation" :
                    statEnter = "posts_irrigation";
                    statEnterStat = "灌水区帖子列表";
                    mAdapter = new PostListRecyclerAdapter(2, mInclude, getOrderType(), mHonor);
                    break;
                case "finepic_area" :
                    statEnter = "post_finepic";
                    statEnterStat = "精品图区";
                    mAdapter = new PostListRecyclerAdapter(2, mInclude, getOrderType(), mHonor);
                    break;
                case "offical" :
                    statEnter = "post_offical";
                    statEnterStat = "官方贴区";
                    mAdapter = new PostListRecyclerAdapter(2, mInclude, getOrderType(), mHonor);
                    break;
                case "discuss" :
                case "send" :
                    statEnter = "msg_center";
                    statEnterStat = "消息中心";
                    mAdapter = new PostListRecyclerAdapter(2, mInclude, getOrderType(), mHonor);
                    break;
                case "comic" :
                    mAdapter = new PostListRecyclerAdapter(2, mInclude, getOrderType(), mHonor);
                    break;
                case "user" :
                    mAdapter = new PostListRecyclerAdapter(2, mInclude, getOrderType(), mHonor);
                    break;
                case "league" :
                    mAdapter = new PostListRecyclerAdapter(2, mInclude, getOrderType(), mHonor);
                    break;
                default :
                    mAdapter = new PostListRecyclerAdapter(2, mInclude, getOrderType(), mHonor);
                    break;
            }
        } else {
            mAdapter = new PostListRecyclerAdapter(2, mInclude, getOrderType(), mHonor);
        }

        mAdapter.setStatInfo(statEnter, statEnterStat);
        mAdapter.setListLoadingListener(mLoadingViewLis);
        mAdapter.setLinkageScrollListener(mLinkageScrollLis);
        mAdapter.setFragmentListener(mFragmentInnerLis);
        mAdapter.setEmptyViewListener(mEmptyViewLis);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // Removing the listener first keeps one registration if the view is created again for the
        // same fragment instance.
        mRecyclerView.removeOnScrollListener(mOnScrollListener);
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        mRecyclerView.setPadding(0, mPaddingTop, 0, mPaddingBottom);
        mRecyclerView.setOnTouchListener(mScrollRefresh ? mOnTouchLis : null);
        mAdapter.notifyDataChange();

        // 查询漫画作者id
        if (mComicID != 0) {
            // Looks up the comic off the main thread; event 499 is posted only when the comic
            // exists, so a missing comic leaves the adapter's author id unchanged.
            ComiTaskExecutor.defaultExecutor().execute(new ComiTaskBase() {
                private long mAuthoridOfComic = 0;
                @Override
                protected void doRun() {
                    ComicInfo comicInfo = BaseDB.queryComic(mComicID);
                    if (comicInfo != null) {
                        mAuthoridOfComic = comicInfo.comic_auth_id;
                        postEvent(499);
                    }
                }

                @Override
                protected void doEventMainThread(ComiTaskEvent event) {
                    if (mAdapter != null) {
                        mAdapter.setAuthorIdOfComico(mAuthoridOfComic);
                        mAdapter.notifyDataChange();
                    }
                }
            });
        }
        mErrorView.setErrorViewListener(mErrorLis);
        // The cursor comes from the adapter, so a view rebuilt over an adapter that still holds
        // posts continues from its last post rather than page one.
        postPostObtainRequest(mAdapter.getLastPostID());

        // 设置是否显示发帖按钮
        if (TextTool.isEmpty(mSendPostType)) {
            CoordinatorLayout.LayoutParams coordinatorLayout = (CoordinatorLayout.LayoutParams)mFabSendPost.getLayoutParams();
            coordinatorLayout.setAnchorId(View.NO_ID);
            mFabSendPost.setLayoutParams(coordinatorLayout);
            mFabSendPost.setVisibility(View.GONE);
        } else {
            CoordinatorLayout.LayoutParams coordinatorLayout = (CoordinatorLayout.LayoutParams)mFabSendPost.getLayoutParams();
            coordinatorLayout.setAnchorId(R.id.posts_recyclerview);
            mFabSendPost.setLayoutParams(coordinatorLayout);
            mFabSendPost.setVisibility(View.VISIBLE);
        }

        return v;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventCenter.register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateEmptyViewSize();
        if (null != mAdapter) {
            // An empty mCCID means no first page has arrived since the last reset, so there is
            // nothing to compare.
            if (!TextTool.isEmpty(mCCID)) {
                String curCcid = UserCache.getCurrentCCID();
                // The account changed since the first page was loaded. The old posts are dropped
                // and reloading starts from the first page, with isEnd and the in-flight flag
                // reset so the request is not blocked by a page of the old list still on its way.
                if (!mCCID.equals(curCcid)) {
                    mCCID = null;
                    isEnd = false;
                    isPostObtaining = false;
                    showLoading();
                    mAdapter.clearPosts();
                    postPostObtainRequest(0);
                }
            }
            mAdapter.notifyDataChange();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventCenter.unregister(this);
    }

    @Override
    public boolean isPositionTop() {
        return ((mAdapter != null && mAdapter.isEmpty()) || mPositionTop);
    }

    @Override
    public boolean isPostionBottom() {
        return ((mAdapter != null && mAdapter.isEmpty()) || mPositionBottom);
    }

    @Override
    public void scrollToTop() {
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);

            if (mScrollRefresh && mRefreshView != null) {
                int paddingTop = mRecyclerView.getPaddingTop() + mRefreshView.getNormalHeight();
                mRecyclerView.setPadding(0,paddingTop,0, mPaddingBottom);
                mRefreshView.setVisibility(View.VISIBLE);
                mRefreshView.onScroll(mRefreshView.getNormalHeight());
                mRefreshView.startLoading();
                mLayoutRoot.requestLayout();

                // Cleared so that a list that had reached its end can still be refreshed.
                isEnd = false;
                if (!postPostObtainRequest(0)) {
                    // No first-page response will come, so the header is collapsed here.
                    mRefreshView.finishLoading();
                    mRefreshView.onScroll(0);
                    mRefreshView.setVisibility(View.GONE);
                    postScroll(mPaddingTop);
                }
            }
        }
    }

    @Override
    protected void onNeedShow(int index) {
        super.onNeedShow(index);
        // notify change
        if (null != mAdapter && isCurrentSelectedFragment) {
            mAdapter.notifyDataSetChanged();
        }
        requestPostsDataIfEmpty();
    }

    ///////////////////////////////////////////////////////////////
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(PraiseEvent praiseEvent) {
        if (praiseEvent != null
                && "posts".equals(praiseEvent.mPraiseType)
                && praiseEvent.mPostID != 0
                && mAdapter != null) {
            mAdapter.updatePraise(praiseEvent);
            mAdapter.notifyDataChange();
        }
    }

    /**
     * 点赞动画
     * @param praiseAnimEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(PraiseAnimEvent praiseAnimEvent) {
        if (praiseAnimEvent != null && praiseAnimEvent.locations != null
                && praiseAnimEvent.locations.length == 2
                && !TextTool.isEmpty(praiseAnimEvent.tag) && praiseAnimEvent.tag.equals(TAG)
                && mImgPraiseAnim != null
                && mRecyclerView != null) {
            // 相对于 root 窗口
            int[] pos = new int[2];
            mRecyclerView.getLocationInWindow(pos);
            // 执行动画
            AnimatorSet anime = new AnimatorSet();
            // 透明动画
            anime.play(ObjectAnimator.ofFloat(mImgPraiseAnim, "alpha", 1.0f, 0.0f).setDuration(700))
                    .with(ObjectAnimator.ofFloat(mImgPraiseAnim, "scaleX", 1.0f, 1.4f).setDuration(700))
                    .with(ObjectAnimator.ofFloat(mImgPraiseAnim, "scaleY", 1.0f, 1.4f).setDuration(700))
                    .with(ObjectAnimator.ofFloat(mImgPraiseAnim, "translationX", praiseAnimEvent.locations[0], praiseAnimEvent.locations[0]).setDuration(700))
                    .with(ObjectAnimator.ofFloat(mImgPraiseAnim, "translationY", praiseAnimEvent.locations[1] - pos[1],
                            praiseAnimEvent.locations[1] - ConvertTool.convertDP2PX(35.0f) - pos[1]).setDuration(700));

            anime.setInterpolator(new AccelerateDecelerateInterpolator());
            anime.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mImgPraiseAnim.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mImgPraiseAnim.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mImgPraiseAnim.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            anime.start();
        }
    }

    /**
     * 发帖，更新帖，删除帖
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(PostModifyEvent event) {
        if (event != null && mAdapter != null) {
            switch (event.mModify) {
                case PostModifyEvent.MODIFY_EDIT:     // 更新
                    if (event.mModifyPosts != null && event.mModifyPosts.size() > 0) {
                        PostInfo post = event.mModifyPosts.get(0);
                        mAdapter.updatePost(post);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case PostModifyEvent.MODIFY_SEND:     // 发帖
                    if (event.mModifyPosts != null && event.mModifyPosts.size() > 0) {
                        int added = insertPostDatas(event.mModifyPosts, event.mModifyUsers);
                        if (added > 0) {
                            scrollToTop();
                        }
                    }
                    break;
                case PostModifyEvent.MODIFY_DELETE:     // 删除
                    if (event.mModifyPosts != null && event.mModifyPosts.size() > 0) {
                        mAdapter.removePosts(event.mModifyPosts);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    ///////////////////////////////////////////////////////////////
    public void unInit() {
        // 取消注册事件
        EventCenter.unregister(this);
        // 卸载监听器
        mLinkageScrollLis = null;
        if (null != mAdapter) {
            mAdapter.clearPosts();
            mAdapter.notifyDataChange();
        }
    }

    /**
     * 请求加载帖子数据
     */
    public void requestPostsDataIfEmpty() {
        if (mAdapter != null && mAdapter.getLastPostID() == 0) {
            showLoading();
            isEnd = false;
            postPostObtainRequest(mAdapter.getLastPostID());
        }
    }

    /**
     * The listener is read when each response arrives, so it may be set or replaced at any time.
     */
    public void setPostFragmentListener(AbstractPostFragmentListener fragmentLis) {
        mFragmentLis = fragmentLis;
    }

    public void setEmptyViewListener(EmptyViewHolder.AbstractEmptyViewListener emptyViewLis) {
        mEmptyViewLis = emptyViewLis;
    }

    /**
     * Returns how many posts the adapter reports as added, or 0 before the adapter exists; a
     * MODIFY_SEND event scrolls to the top only when this is above 0.
     */
    public int insertPostDatas(List<PostInfo> posts, List<UserInfo> users) {
        if (mAdapter != null) {
            int added = mAdapter.updatePosts(posts, true);
            mAdapter.updateUsers(users);
            mAdapter.notifyDataChange();
            return added;
        }
        return 0;
    }

    /**
     * Returns true only when the value changed. A new value of 0 or less is stored but leaves the
     * loading and error views at their previous height, and updateEmptyViewSize then falls back to
     * the measured height.
     */
    public boolean updateEmptyViewHeight(int emptyViewHeight) {
        if (emptyViewHeight != mEmptyViewHeight) {
            mEmptyViewHeight = emptyViewHeight;
            // set height
            if (mEmptyViewHeight > 0 && mLoadingView != null) {
                ViewGroup.LayoutParams params = mLoadingView.getLayoutParams();
                params.height = mEmptyViewHeight;
                mLoadingView.setLayoutParams(params);
            }
            if (mEmptyViewHeight > 0 && mErrorView != null) {
                ViewGroup.LayoutParams params = mErrorView.getLayoutParams();
                params.height = mEmptyViewHeight;
                mErrorView.setLayoutParams(params);
            }
          return true;
        }
       return false;
    }

    ///////////////////////////////////////////////////////////////
    @OnClick(R.id.posts_btn_sendpost)
    public void handleClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.posts_btn_sendpost :
                    if (!TextTool.isEmpty(mSendPostType)) {
                        startActivity(new ComiIntent.Builder(getComiActivity(), PostSendActivity.class)
                                .putPostSendPageParams(mSendPostType, mSendComicId, mSendLeagueId, mSendAnimeId)
                                .putInclude(mInclude)
                                .build());
                    }
                    break;
                default :
                    break;
            }
        }
    }

    /*
     * 按用户 cc id 请求帖子，cc id 为 0 时直接显示内容
     */
    public void postUserIdObtainRequest(long userCCid) {
        if (userCCid == 0) {
            updateEmptyViewSize();
            mAdapter.notifyDataChange();
            showContent();
        } else {
            mUserCCid = userCCid;
            if (mAdapter != null && !isEnd && !isPostObtaining) {
                isPostObtaining = true;
                mAdapter.setLoading(true);
                mAdapter.notifyDataSetChanged();
                PostTask.obtainPostByPage(mComicID, mUserCCid, mLeagueID, mAnimeID, mInclude, mHonor,
                        getOrderType(), mAdapter.getLastPostID(),
                        PAGE_SIZE, 2, mPostTaskListener, TAG);
            }
        }

    }

    /**
     * 请求帖子分页数据
     * @param postID
     * @return
     */
    private boolean postPostObtainRequest(long postID) {
        // skip user_send include
        if ("user_send".equals(mInclude)) {
            return false;
        }
        // 正在请求/没有更多数据。则不再请求
        if (mAdapter != null && !isEnd && !isPostObtaining) {
            isPostObtaining = true;
            mAdapter.setLoading(true);
            mAdapter.notifyDataSetChanged();
            PostTask.obtainPostByPage(mComicID, mUserCCid, mLeagueID, mAnimeID, mInclude, mHonor,
                    getOrderType(), postID,
                    PAGE_SIZE, 2, mPostTaskListener, TAG);
            return true;
        }

        return false;
    }

    /**
     * 更新空白-错误页-loadingview 高度数据
     */
    private void updateEmptyViewSize() {
        if (mRecyclerView != null) {
            mAdapter.setEmptyViewHeight(mEmptyViewHeight > 0 ? mEmptyViewHeight :
                    mRecyclerView.getMeasuredHeight()
                            - mRecyclerView.getPaddingBottom()
                            - mRecyclerView.getPaddingTop());
        }
    }

    /**
     * 滚动列表到指定位置
     * @param y
     */
    private void postScroll(int y) {
        if (getComiActivity() != null && !getComiActivity().isFinishing()) {
            if (mScroller == null) {
                mScroller = new Scroller(getComiActivity(), new DecelerateInterpolator());
            }

            mScroller.forceFinished(true);
            mHandler.removeMessages(MSG_SCROLL);
            mScroller.startScroll(0, mRecyclerView.getPaddingTop(), 0, y - mRecyclerView.getPaddingTop(), 100);
            mHandler.sendEmptyMessage(MSG_SCROLL);
        }
    }

    /**
     * "hot" and "community" are sorted by "hot"; every other type, including a null one, is sorted
     * by "update_time".
     */
    private String getOrderType() {
        // 社区与热门 sort = hot
        return ("hot".equals(mInclude) || "community".equals(mInclude)) ? "hot" : "update_time";
    }

    /**
     * 显示内容
     */
    private void showContent() {
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示加载中
     */
    private void showLoading() {
        // The list is made INVISIBLE rather than GONE, so it keeps its place in the layout while
        // the loading view is shown.
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示错误页面
     */
    private void showError() {
        mErrorView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.INVISIBLE);
    }
    ///////////////////////////////////////////////////////////////
    private final PostTask.AbstractPostTaskListener mPostTaskListener = new PostTask.AbstractPostTaskListener() {

        @Override
        public void onObtainPagePosts(int result, long lastPostId, String include, int postCount, int extractCount,
                                      boolean end, List<PostInfo> posts, List<UserInfo> users, String ccid) {
            // Pages for another include type are dropped before any flag is touched, so one
            // listener can serve several lists.
            if (mAdapter == null || TextTool.isEmpty(mInclude) || !mInclude.equals(include)) {
                return;
            }

            isPostObtaining = false;
            mAdapter.setLoading(false);
            // 更新数据
            if (result == ComiTaskBase.EVENT_CODE_SUC) {
                if (mFragmentLis != null) {
                    mFragmentLis.onPostCountUpdate(postCount, extractCount);
                }

                // last post id == 0
                if (lastPostId == 0) {
                    mCCID = ccid;
                    if (TextTool.isEmpty(mCCID)) {
                        mCCID = "account_ccid_local";
                    }
                    // 清空数据
                    mAdapter.clearPosts();
                    if (mFragmentLis != null) {
                        mFragmentLis.onPostRefreshFinish();
                    }
                    mAdapter.updateExtractCount(mExtractEnter ? extractCount : 0);
                }

                // 更新错误页/loadingview大小
                isEnd = end;
                updateEmptyViewSize();
                mAdapter.setEnd(end);
                mAdapter.updatePosts(posts, false);
                mAdapter.updateUsers(users);
                mAdapter.notifyDataChange();
                showContent();
            } else {
                if (mAdapter.isEmpty()) {
                    // 加载失败
                    showError();
                } else {
                    mAdapter.setRetry(true);
                    mAdapter.notifyDataChange();
                }
            }

            // Runs for success and failure alike, so the refresh header always closes and the
            // padding returns to rest after a first-page attempt.
            if (lastPostId == 0) {
                if (mRefreshView != null) {
                    mRefreshView.finishLoading();
                    mRefreshView.onScroll(0);
                    mRefreshView.setVisibility(View.GONE);
                }
                if (mRecyclerView != null) {
                    postScroll(mPaddingTop);
                }
            }
        }

        @Override
        public void onObtainHotCache(int postCount, List<PostInfo> posts, List<UserInfo> users) {
            if (mAdapter == null || !mAdapter.isEmpty() || !"hot".equals(mInclude)) {
                return;
            }
            if (posts == null || posts.size() <= 0 || users == null || users.size() <= 0) {
                return;
            }
            // do update posts
            if (mFragmentLis != null) {
                mFragmentLis.onPostCountUpdate(postCount, 0);
            }
            updateEmptyViewSize();
            mAdapter.setLoading(false);
            mAdapter.updatePosts(posts, false);
            mAdapter.updateUsers(users);
            mAdapter.notifyDataChange();
            showContent();
        }
    };

    /**
     * Tracks top and bottom state for the outer container, prefetches the next page and detects
     * long upward flings.
     */
    private final RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                mDistanceY = 0;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // 无数据，退出
            if (mAdapter == null || mAdapter.isEmpty()) {
                return;
            }

            // Both flags are cleared first and set again only when the matching edge is proven
            // visible below.
            mPositionTop = false;
            mPositionBottom = false;

            // update position
            if (mLayoutManager != null && mRecyclerView != null) {
                int firstIndex = mLayoutManager.findFirstVisibleItemPosition();
                int lastIndex = mLayoutManager.findLastVisibleItemPosition();

                if (firstIndex == 0 && mRecyclerView != null) {
                    int padding = mRecyclerView.getPaddingTop();
                    View view = mLayoutManager.findViewByPosition(firstIndex);
                    if (view != null) {
                        int top = view.getTop();
                        int recycleTop = mRecyclerView.getTop();
                        // At the top only when the first item starts exactly at the list's padding
                        // and the list itself sits at y 0 in its parent.
                        if (top == padding && recycleTop == 0) {
                            mPositionTop = true;
                        }
                    }
                }

                if (lastIndex == mAdapter.getItemCount() -1 && mRecyclerView != null) {
                    View view = mLayoutManager.findViewByPosition(lastIndex);
                    if (view != null) {
                        int bottom = view.getBottom();
                        int recycleBottom = mRecyclerView.getBottom();
                        mPositionBottom = bottom <= recycleBottom;
                    }
                }
            }
            if (mLayoutManager != null && !isEnd && !isPostObtaining) {
                // Prefetch starts when the last visible position is within 3 of the item count.
                // Example: with 23 items, a last visible position of 20 triggers it. Retry mode
                // blocks this until the user retries.
                if (!mAdapter.isRetry() && mLayoutManager.findLastVisibleItemPosition() >= mAdapter.getItemCount() -3) {
                    mAdapter.setLoading(true);
                    mAdapter.notifyDataChange();

                    postPostObtainRequest(mAdapter.getLastPostID());
                }
            }

            if (mLinkageScrollLis != null) {
                // Only upward movement accumulates; any downward step resets it.
                if (dy <= 0) {
                    mDistanceY += dy;
                } else {
                    mDistanceY = 0;
                }

                // Example: on a 1920 px screen the callback fires once upward movement passes 3840
                // px, and it keeps firing on later upward steps until the list goes idle or moves
                // down.
                if (DeviceInfo.getScreenHeight() > 0 && (-mDistanceY > DeviceInfo.getScreenHeight() * 2)) {
                    mLinkageScrollLis.onInnerListFastScrollToTop();
                }
            }
        }
    };

    private final ErrorView.ErrorViewListener mErrorLis = new ErrorView.ErrorViewListener() {
        @Override
        public void onReloadClick() {
            // The reload is skipped when the outer container claims the click or the activity is
            // gone or finishing.
            if ((mLinkageScrollLis == null || !mLinkageScrollLis.isOutsideListHandleClick())
                    && getComiActivity() != null && !getComiActivity().isFinishing()) {
                showLoading();
                postPostObtainRequest(mAdapter.getLastPostID());
            }
        }
    };

    private final ListLoadingHolder.IListLoadingListener mLoadingViewLis = new ListLoadingHolder.IListLoadingListener() {
        @Override
        public void onRetry() {
            // Same guards as the error-page reload. Turning loading back on before the request
            // makes the footer show progress instead of retry.
            if (mAdapter != null && getComiActivity() != null && !getComiActivity().isFinishing()
                    && (mLinkageScrollLis == null || !mLinkageScrollLis.isOutsideListHandleClick())) {
                mAdapter.setLoading(true);
                mAdapter.notifyDataChange();

                postPostObtainRequest(mAdapter.getLastPostID());
            }
        }
    };

    private final View.OnTouchListener mOnTouchLis = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns false on every event, so the list still scrolls normally; this listener only
            // adjusts padding and the refresh header beside it.
            if (event == null) {
                return false;
            }

            // 滚动刷新
            boolean atTop = false;
            // Stays -1 with atTop false when the first item is not laid out, so a drag farther
            // down the list never pulls the header.
            int offset = -1;
            if (mRecyclerView != null) {
                View child = mLayoutManager.findViewByPosition(0);
                if (child != null) {
                    offset = child.getTop();
                    if (offset >= 0) {
                        atTop = true;
                    }
                }
            }

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                // A cancelled drag never triggers a refresh; the header is reset and the padding
                // animates back to rest.
                case MotionEvent.ACTION_CANCEL:
                    if (mRecyclerView != null && mRefreshView != null) {
                        mRefreshView.onScroll(0);
                        postScroll(mPaddingTop);
                    }
                    mTouchPosY = 0.0f;
                    break;
                case MotionEvent.ACTION_UP:
                    if (mRecyclerView != null && mRefreshView != null) {
                        int targetPadding = mPaddingTop;
                        if (mRefreshView.getVisibility() != View.VISIBLE) {
                            mRefreshView.setVisibility(View.VISIBLE);
                        }

                        // Past the loading threshold the padding settles at the header's normal
                        // height above rest and a first-page request goes out; otherwise the
                        // header closes and the padding returns to mPaddingTop.
                        if (mRefreshView.isOverLoadingHeight()) {
                            targetPadding = mRefreshView.getNormalHeight() + mPaddingTop;
                            mRefreshView.startLoading();
                            isEnd = false;
                            postPostObtainRequest(0);
                        } else {
                            mRefreshView.onScroll(0);
                        }
                        postScroll(targetPadding);
                    }
                    mTouchPosY = 0.0f;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Padding grows by half the finger movement since the last move, for example
                    // 40 px of drag adds 20 px, and only while the first item is at or below the
                    // list's top edge.
                    if (atTop && mTouchPosY > 0) {
                        float movedY = event.getY() - mTouchPosY;
                        int padding = (int) (movedY * 0.5f) + mRecyclerView.getPaddingTop();
                        if (mRecyclerView != null) {
                            mRecyclerView.setPadding(0, padding, 0, mPaddingBottom);
                            if (mRefreshView.getVisibility() != View.VISIBLE) {
                                mRefreshView.setVisibility(View.VISIBLE);
                            }
                            mRefreshView.onScroll(offset);
                        }

                    }
                    mTouchPosY = event.getY();
                    break;
            }

            return false;
        }
    };

    ///////////////////////////////////////////////////////////////
    private final StaticHandler.StaticHandlerListener mHandlerLis = new StaticHandler.StaticHandlerListener() {
        @Override
        public void handleMessage(Message msg) {
            // computeScrollOffset stays true until the 100 ms run ends, so each step sets the
            // padding and posts the next message; a step after the end stops the loop.
            if (msg.what == MSG_SCROLL) {
                if (mScroller != null && mScroller.computeScrollOffset()) {
                    int y = mScroller.getCurrY();
                    mRecyclerView.setPadding(0, y, 0 , mPaddingBottom);
                    mHandler.sendEmptyMessage(MSG_SCROLL);
                }
            }
        }
    };
    /**
     * Declared after mHandlerLis because field initializers run in source order, and that listener
     * must already exist when it is passed in here.
     */
    private final StaticHandler mHandler = new StaticHandler(mHandlerLis);
}
