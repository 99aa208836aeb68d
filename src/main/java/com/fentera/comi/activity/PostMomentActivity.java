/*
 * Lists moments of the type given by getMomentType, page by page. The first page is asked for on
 * create and after a reload click. The next page is asked for when the last row scrolls into view
 * or when the footer asks to retry. PostMomentTask answers in onGetPostMoments, which fills the
 * adapter and switches between the loading, error, empty and list views. isLoading keeps at most
 * one request running, and isEnd stops further paging. A subclass can change the moment type and
 * the title bar by overriding getMomentType and onSetupTitleBar.
 */
package com.fentera.comi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.adapter.PostMomentRecyclerAdapter;
import com.fentera.comi.data.model.PostInfo;
import com.fentera.comi.data.model.PostMomentInfo;
import com.fentera.comi.data.model.PostReplyInfo;
import com.fentera.comi.data.model.UserInfo;
import com.fentera.comi.task.business.PostMomentTask;
import com.fentera.comi.view.EmptyView;
import com.fentera.comi.view.ErrorView;
import com.fentera.comi.view.LoadingView;
import com.fentera.comi.widget.ComiTitleBar;

import java.util.List;

/**
 * The message centre: replies to the user's posts and replies, and other notices of them
 * (getpostmoment2, type "other"), with a header row for unread praise that opens
 * PraiseMomentActivity. The title bar's right text opens MyPostsActivity; the result 1100 ("send")
 * or 1101 ("discuss") that its empty-view buttons give is handed on to this screen's caller.
 */
public class PostMomentActivity extends BaseActivity implements PostMomentTask.PostMomentTaskListener,
        PostMomentRecyclerAdapter.PostMomentRecyclerAdapterListener {

    /**
     * Request code of the MyPostsActivity screen. onActivityResult checks it before passing a
     * result on.
     */
    private static final int REQUEST_CODE_MY_POSTS = 1;

    @BindView(R.id.post_moment_title) ComiTitleBar mComiTitleBar;
    @BindView(R.id.post_moment_error) ErrorView mErrorView;
    @BindView(R.id.post_moment_loading) LoadingView mLoadingView;
    @BindView(R.id.post_moment_recyclerview) RecyclerView mRecyclerView;
    @BindView(R.id.post_moment_empty) EmptyView mEmptyView;

    private PostMomentRecyclerAdapter mAdapter;
    /**
     * isLoading is true from sending a request until its callback. isEnd is set from each
     * successful callback and stops requestMore.
     */
    private boolean isLoading = false;
    private boolean isEnd = false;

    /** The kind of moments this screen lists. */
    protected String getMomentType() {
        // Overriding this also picks the empty text: TYPE_PRAISE gets the praise text, and any
        // other type gets the post text.
        return PostMomentTask.PostMomentGetBody.TYPE_OTHER;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_moment);
        ButterKnife.bind(this);

        mComiTitleBar.setTitleBarListener(new ComiTitleBar.IComiTitleBarListener() {
            @Override
            public void onTitleBarBackClick() {
                finish();
            }

            @Override
            public void onTitleBarRightTextClick(String text) {
                // Started for a result so that MyPostsActivity's result codes can be handed on in
                // onActivityResult.
                startActivityForResult(new ComiIntent.Builder(PostMomentActivity.this, MyPostsActivity.class).build(),
                        REQUEST_CODE_MY_POSTS);
            }
        });
        onSetupTitleBar(mComiTitleBar);

        mAdapter = new PostMomentRecyclerAdapter(this);
        mAdapter.setListener(this);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The footer row coming into view asks for the next, older page.
                if (layoutManager.findLastVisibleItemPosition() >= mAdapter.getItemCount() - 1) {
                    // Scroll events keep firing while the footer is visible. requestMore's guards
                    // turn the repeated calls into at most one request.
                    requestMore();
                }
            }
        });

        mEmptyView.setText(PostMomentTask.PostMomentGetBody.TYPE_PRAISE.equals(getMomentType())
                ? R.string.praise_moment_empty : R.string.post_moment_empty, -1);
        mEmptyView.setImage(R.drawable.empty_view_face_normal);
        mErrorView.setErrorViewListener(new ErrorView.ErrorViewListener() {
            @Override
            public void onReloadClick() {
                // A reload after a failed first page starts again from index 0, through the same
                // path as on create.
                requestFirstPage();
            }
        });

        requestFirstPage();
    }

    /** The message centre offers "my posts" on the right of its title bar. */
    protected void onSetupTitleBar(ComiTitleBar titleBar) {
        titleBar.setTitle(R.string.post_moment_title);
        titleBar.showTxtRight1(R.string.post_moment_my_posts);
    }

    /**
     * The error and empty views are hidden while the loading view shows. The adapter is not
     * cleared, so the callback decides "first page" by whether the adapter is still empty.
     */
    private void requestFirstPage() {
        isLoading = true;
        mLoadingView.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        // Index 0 and null ID lists ask for the first, newest page.
        PostMomentTask.requestPostMoment(getMomentType(), 0, null, null, null, this);
    }

    private void requestMore() {
        // Paging needs at least one moment already shown. So a scroll cannot ask for a second page
        // while the first is loading or came back empty.
        if (isLoading || isEnd || mAdapter.getPostMomentCount() == 0) {
            return;
        }
        isLoading = true;
        mAdapter.setBottomState(PostMomentRecyclerAdapter.BOTTOM_STATE_LOADING);
        // The next page is asked for with the adapter's last moment index and the post, reply and
        // user IDs it already holds.
        PostMomentTask.requestPostMoment(getMomentType(), mAdapter.getLastMomentIdx(),
                mAdapter.getPostIds(), mAdapter.getReplyIds(), mAdapter.getUserIds(), this);
    }

    @Override
    public void onGetPostMoments(String momentType, boolean success, boolean moreResult, List<PostInfo> post,
                                 List<PostMomentInfo> momentList, List<UserInfo> userList,
                                 List<PostReplyInfo> replyList, int unreadNum) {
        // A callback that arrives after the screen is closing is ignored, and nothing is touched.
        if (isFinishing()) {
            return;
        }
        isLoading = false;
        // This is checked before adding rows. A failure with no rows yet shows the full error view
        // and hides the list. A later failure only puts the footer in its error state, which
        // retries through onPostMomentRetry.
        boolean firstPage = mAdapter.getPostMomentCount() == 0;
        mLoadingView.setVisibility(View.GONE);
        if (!success) {
            if (firstPage) {
                mErrorView.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            } else {
                mAdapter.setBottomState(PostMomentRecyclerAdapter.BOTTOM_STATE_GETERROR);
            }
            return;
        }
        // PostMomentTask passes true when the page came back short: there is nothing older.
        isEnd = moreResult;
        if (firstPage) {
            // The unread praise count is taken from the first page only. Later pages do not change
            // the header.
            mAdapter.setUnReadPraiseCount(unreadNum);
        }
        mAdapter.addPostMoment(post, momentList, userList, replyList);
        mAdapter.setBottomState(isEnd ? PostMomentRecyclerAdapter.BOTTOM_STATE_END
                : PostMomentRecyclerAdapter.BOTTOM_STATE_GETMORE);
        // The empty view shows only when no moments came and the first page had no unread praise.
        // For example, 0 moments with unreadNum 3 keeps the list visible for its praise header
        // row.
        boolean empty = mAdapter.getPostMomentCount() == 0 && (firstPage && unreadNum <= 0);
        mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPostMomentRetry() {
        // A footer retry goes through requestMore, so its guards apply and the next page is asked
        // for again.
        requestMore();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result is ignored, and the screen stays open.
        if (requestCode == REQUEST_CODE_MY_POSTS && (resultCode == 1100 || resultCode == 1101)) {
            setResult(resultCode);
            finish();
        }
    }
}
