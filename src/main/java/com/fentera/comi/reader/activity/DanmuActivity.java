/*
 * Screen that lists the comments tagged "danmaku" for one comic episode and lets the user like or
 * unlike each one. onCreate reads the comic and episode IDs from the launching intent, wires the
 * views, and runs a CommentTask on the default executor with this activity as its listener.
 * onObatinFinish picks one of the error, empty or content states, and the show* helpers keep just
 * one of the four views visible. The adapter binds each CommentInfo and handles taps itself. A
 * user tap opens that user's homepage through ComiReaderGlue, and a praise tap sends the request
 * and updates the item's state and count locally.
 */
package com.fentera.comi.reader.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentera.comi.BaseIntent;
import com.fentera.comi.activity.CoreBaseActivity;
import com.fentera.comi.data.BaseData;
import com.fentera.comi.data.model.CommentInfo;
import com.fentera.comi.event.EventCenter;
import com.fentera.comi.event.PraiseAnimEvent;
import com.fentera.comi.reader.ComiReaderGlue;
import com.fentera.comi.reader.R;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.task.business.CommentTask;
import com.fentera.comi.task.business.PraiseTask;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.view.EmptyView;
import com.fentera.comi.view.ErrorView;
import com.fentera.comi.view.LoadingView;
import com.fentera.comi.widget.ComiTitleBar;
import com.fentera.comi.widget.UserAvatarView;

import java.util.ArrayList;
import java.util.List;

public class DanmuActivity extends CoreBaseActivity implements CommentTask.CommentTaskListener {

    private static final String TAG = "DanmuActivity";
    /**
     * Starts as an empty list so getItemCount can run before any data arrives. It is replaced
     * wholesale when results come in.
     */
    private List<CommentInfo> mCommentList = new ArrayList<CommentInfo>();

    private ComiTitleBar mTitleBar;
    private RecyclerView mRecyclerView;
    private LoadingView mLoadingView;
    private ErrorView mErrorView;
    private EmptyView mEmptyView;

    private DanmuAdapter mAdapter;
    private long mComicID;
    private long mEpisodeID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_danmu);

        // Both IDs come from the launching intent and are reused on every reload.
        mComicID = BaseIntent.getComicID(getIntent());
        mEpisodeID = BaseIntent.getEPID(getIntent());

        mTitleBar = (ComiTitleBar) findViewById(R.id.activity_danmu_titlebar);
        mRecyclerView = (RecyclerView) findViewById(R.id.activity_danmu_recyclerview);
        mErrorView = (ErrorView) findViewById(R.id.activity_danmu_errorview);
        mLoadingView = (LoadingView) findViewById(R.id.activity_danmu_loadingview);
        mEmptyView = (EmptyView) findViewById(R.id.activity_danmu_emptyview);

        mTitleBar.setTitleBarListener(new ComiTitleBar.IComiTitleBarListener() {
            @Override
            public void onTitleBarBackClick() {
                finish();
            }
        });

        mErrorView.setErrorViewListener(new ErrorView.ErrorViewListener() {
            @Override
            public void onReloadClick() {
                // A reload shows the loading view first, then fetches again through the same path
                // as the first load.
                showLoading();
                postDanmakuObtain();
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new DanmuAdapter();
        mRecyclerView.setAdapter(mAdapter);

        postDanmakuObtain();
    }

    private void postDanmakuObtain() {
        // Builds a comment query for this comic and episode, limited to the "danmaku" tag and the
        // current user. The result comes back through onObatinFinish on this activity.
        CommentTask task = new CommentTask(2);

        task.setCommentTaskListener(this);

        List<String> tags = new ArrayList<String>();

        tags.add("danmaku");

        task.setObatainPage(mComicID, mEpisodeID, 0, 500, 2, tags, UserCache.getCurrentCCID());

        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    /**
     * Any code other than 499 shows the error view, and a null list shows the empty view. A
     * non-null empty list still shows the content state, with zero rows.
     */
    @Override
    public void onObatinFinish(int subError, int error, boolean hasMore, List<String> tags,
                               List<CommentInfo> commentList) {
        // 499 is the success code
        if ( error != 499 ) {
            showError();
        }
        else if ( commentList == null ) {
            showEmpty();
        }
        else {
            // The list is swapped before notifyDataSetChanged, so the adapter never reads a stale
            // size.
            mCommentList = commentList;
            mAdapter.notifyDataSetChanged();
            showContent();
        }

    }

    /**
     * Each show* helper sets one view to VISIBLE and the other three to GONE, so the four states
     * never overlap.
     */
    private void showContent() {
        mRecyclerView.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
    }

    private void showError() {
        mErrorView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
    }

    private void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
    }

    private void showEmpty() {
        mEmptyView.setText(R.string.empty_search_line_1, R.string.empty_search_line_2);
        mEmptyView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
    }

    /**
     * This screen only reads comments, so the submit and delete callbacks are left empty.
     */
    @Override
    public void onSubmitFinish(int subError, int error, List<CommentInfo> commentList) {

    }

    @Override
    public void onDeleteFinish(int subError, int error, List<CommentInfo> commentList) {

    }

    /**
     * Caches the child views of one item_danmu row so binding skips repeated view lookups.
     */
    private static class DanmuHolder extends RecyclerView.ViewHolder {
        UserAvatarView mUserAvatarView;
        ViewGroup mLayoutUser;
        TextView mUserName;
        TextView mUserLevel;
        ViewGroup mLayoutPraise;
        ImageView mImgPraise;
        TextView mTvPraise;
        TextView mTvDanmu;
        TextView mTvTime;

        public DanmuHolder(View itemView) {
            super(itemView);
            mUserAvatarView = (UserAvatarView) itemView.findViewById(R.id.danmu_avatar);
            mLayoutUser = (ViewGroup) itemView.findViewById(R.id.layout_danmu_user);
            mUserName = (TextView) itemView.findViewById(R.id.danmu_user_name);
            mUserLevel = (TextView) itemView.findViewById(R.id.danmu_user_level);
            mLayoutPraise = (ViewGroup) itemView.findViewById(R.id.layout_danmu_praise);
            mImgPraise = (ImageView) itemView.findViewById(R.id.danmu_praise_img);
            mTvPraise = (TextView) itemView.findViewById(R.id.danmu_praise_txt);
            mTvDanmu = (TextView) itemView.findViewById(R.id.danmu_txt);
            mTvTime = (TextView) itemView.findViewById(R.id.danmu_time);
        }
    }

    private class DanmuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_danmu, parent, false);
            return new DanmuHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Indexes the shared mCommentList, so the list must only change together with a notify
            // call.
            final CommentInfo commentInfo = mCommentList.get(position);

            DanmuHolder danmuHolder = (DanmuHolder) holder;
            danmuHolder.mUserAvatarView.loadAvatarByKey(commentInfo.avatar, commentInfo.icon, 0);
            danmuHolder.mUserName.setText(commentInfo.nickname);
            danmuHolder.mUserLevel.setText(String.valueOf(commentInfo.level));
            // The filled icon is used only when comment_praise equals PRAISED_ALREADY; any other
            // value shows the unliked icon.
            danmuHolder.mImgPraise.setImageResource(commentInfo.comment_praise == BaseData.PRAISED_ALREADY ?
                    R.drawable.selector_btn_praise : R.drawable.selector_btn_praise_no);
            danmuHolder.mTvPraise.setText(String.valueOf(commentInfo.comment_praise_count));
            danmuHolder.mTvDanmu.setText(commentInfo.comment_txt);
            // Passes the current time in seconds together with comment_time to format the time
            // shown.
            danmuHolder.mTvTime.setText(ConvertTool.convertTimeToShowFormat(System.currentTimeMillis() / 1000,
                    commentInfo.comment_time));

             // Final copy that the click listener below uses to refresh this row's views.
             final DanmuHolder tempHolder = danmuHolder;
             danmuHolder.mLayoutUser.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     // Long.parseLong throws NumberFormatException if ccid is null or not a
                     // decimal number.
                     ComiReaderGlue.openUserHomepageActivity(DanmuActivity.this, Long.parseLong(commentInfo.ccid),
                             commentInfo.nickname);
                 }
             });

            danmuHolder.mLayoutPraise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 1 = praised, 2 = praise cancelled
                    if ( commentInfo.comment_praise == BaseData.PRAISED_ALREADY ) {
                        // The state and count change right after the request is issued, and this
                        // code does not check whether the request succeeded.
                        PraiseTask.praiseDanmaku(commentInfo.comment_id, 2, UserCache
                                        .getCurrentCCID(),
                                UserCache.getCurrentCCToken(), UserCache.getCurrentUserType(), TAG);

                        commentInfo.comment_praise = BaseData.PRAISED_CANCEL;
                        --commentInfo.comment_praise_count;

                    } else {
                        PraiseTask.praiseDanmaku(commentInfo.comment_id, 1, UserCache
                                        .getCurrentCCID(),
                                UserCache.getCurrentCCToken(), UserCache.getCurrentUserType(), TAG);

                        commentInfo.comment_praise = BaseData.PRAISED_ALREADY;
                        ++commentInfo.comment_praise_count;

                        // Only a like posts the animation event. It carries the icon's on-screen
                        // position and TAG so that receivers can place and filter the animation.
                        if ( tempHolder.mImgPraise != null ) {
                            PraiseAnimEvent event = new PraiseAnimEvent();

                            event.locations = new int[2];
                            event.tag = TAG;
                            tempHolder.mImgPraise.getLocationOnScreen(event.locations);

                            EventCenter.post(event);
                        }
                    }

                    // Updates the row's views directly instead of notifying the adapter, so only
                    // this item redraws.
                    tempHolder.mTvPraise.setText(ConvertTool.convertLargeNumber(commentInfo.comment_praise_count));
                    tempHolder.mImgPraise.setImageResource(commentInfo.comment_praise == BaseData.PRAISED_ALREADY ?
                            R.drawable.selector_btn_praise : R.drawable.selector_btn_praise_no);
                }
            });

        }

        @Override
        public int getItemCount() {
            // Row count follows mCommentList, which is empty until the first successful load.
            return mCommentList.size();
        }
    }
}
