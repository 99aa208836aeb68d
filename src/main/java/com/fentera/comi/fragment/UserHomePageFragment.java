/*
 * Shows one user's home page as a list inside a host screen that links its scrolling with an outer
 * view. newInstance stores the user, the stat info, a linkage scroll listener and an outside
 * result listener. createView binds the views, shows the loading state and sends the first
 * UserHomePageTask. Its cached and network results reach mListener, which forwards them outward,
 * loads them into the adapter and switches to the list. The scroll listener keeps top and bottom
 * flags that the host reads through IInnerListInterface, and FavorEvent broadcasts received
 * between onCreate and onDestroy redraw the rows.
 */
package com.fentera.comi.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fentera.comi.R;
import com.fentera.comi.adapter.UserHomePageAdapter;
import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.event.EventCenter;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.task.business.UserHomePageTask;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.comi.user.event.FavorEvent;
import com.fentera.comi.view.EmptyView;
import com.fentera.comi.view.ErrorView;
import com.fentera.comi.view.LoadingView;
import com.fentera.comi.view.interfaces.AbstractLinkageScrollListener;
import com.fentera.comi.view.interfaces.IInnerListInterface;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserHomePageFragment extends ComiFragmentBase implements IInnerListInterface {
    private static final String TAG = "UserHomePageFragment";

    @BindView(R.id.user_page_list)
    ListView     mListView;
    @BindView(R.id.user_page_empty)
    EmptyView    mEmptyView;
    @BindView(R.id.user_page_error)
    ErrorView    mErrorView;
    @BindView(R.id.user_page_loading)
    LoadingView  mLoadingView;


    /**
     * Together these pick whose page is requested. 0 remains only when neither newInstance nor the
     * arguments supplied a value, because onCreate falls back to the current field.
     */
    private long              mUserID      = 0;
    private int               mUserType    = 0;
    private StatInfo          mStatInfo    = null;

    // Created in createView
    private UserHomePageAdapter mUserHomePageAdapter = null;

    /**
     * Both start true, so before the first onScroll the list counts as resting at both edges.
     * After that, every onScroll call recomputes both.
     */
    private boolean mPositionTop    = true;
    private boolean mPositionBottom = true;

    private AbstractLinkageScrollListener mLinkageScrollLis = null;

    // Listener passed in from outside, notified of results as well
    private UserHomePageTask.UserInfoPageTaskListener mOutsideAuthorpageTaskLis = null;

    /**
     * Last height passed to updateEmptyViewHeight; 0 means no height has been applied yet.
     */
    private int mEmptyViewHeight = 0;

    public static UserHomePageFragment newInstance(
            AbstractLinkageScrollListener linkageScrollLis,
            long userID,
            int userType,
            StatInfo statInfo,
            UserHomePageTask.UserInfoPageTaskListener  listener) {
        UserHomePageFragment fragment = new UserHomePageFragment();
        // These fields are set before the fragment is attached. createView and the reload button
        // read them to build each request. The user and stat info also go into the arguments, so a
        // fragment the system recreates through the no-arg constructor reads them back in onCreate.
        fragment.mLinkageScrollLis  = linkageScrollLis;
        fragment.mUserID            = userID;
        fragment.mUserType          = userType;
        fragment.mStatInfo          = statInfo;
        fragment.mOutsideAuthorpageTaskLis = listener;
        Bundle args = new Bundle();
        args.putLong("userID", userID);
        args.putInt("userType", userType);
        args.putParcelable("statInfo", statInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_page, container, false);
        ButterKnife.bind(this, view);

        // Loading stays up until mListener gets a cached or successful result, or until a failure
        // with an empty adapter switches to the error view.
        showLoading();

        mUserHomePageAdapter = new UserHomePageAdapter(getComiActivity());
        mUserHomePageAdapter.setLinkageScrollListener(mLinkageScrollLis);
        mListView.setAdapter(mUserHomePageAdapter);
        mListView.setOnScrollListener(mOnScrollListener);

        mErrorView.setErrorViewListener(new ErrorView.ErrorViewListener() {
            @Override
            public void onReloadClick() {
                // If the linkage listener reports that the outer list handles the click, the tap
                // is ignored and no request is sent.
                if (    mLinkageScrollLis != null &&
                        mLinkageScrollLis.isOutsideListHandleClick()) {
                    return ;
                }

                // A missing or finishing activity gets no new request; otherwise the loading view
                // returns before the retry.
                if (getComiActivity() != null && !getComiActivity().isFinishing()) {
                    showLoading();
                    postUserInfoDataRequest(mUserID, mUserType);
                }
            }
        });

        postUserInfoDataRequest(mUserID, mUserType);

        return view;
    }

    /**
     * Re-requests without switching to the loading view, so the current list stays visible while
     * the result flows through mListener.
     */
    public void requestAndRefreshUserInfo() {
        postUserInfoDataRequest(mUserID, mUserType);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Argument values replace the fields, which restores the user for a fragment recreated
            // through the no-arg constructor. The stat info is replaced by whatever was parcelled,
            // which may be null.
            mUserID = args.getLong("userID", mUserID);
            mUserType = args.getInt("userType", mUserType);
            mStatInfo = args.getParcelable("statInfo");
        }
        // Paired with unregister in onDestroy, so events can arrive before createView has built
        // the adapter; handleEvent checks for that.
        EventCenter.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventCenter.unregister(this);
    }

    private void postUserInfoDataRequest(long userID, int userType) {
        // Each call builds a new task carrying the current stat info, and every request from this
        // fragment carries the tag TAG.
        UserHomePageTask task = new UserHomePageTask(1, userID, userType);
        task.setStatInfo(mStatInfo);
        task.setUserPageTaskListener(mListener);
        task.setTag(TAG);
        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    /**
     * The empty view is left alone here; once updateUserData has attached it, the ListView toggles
     * it by the adapter's emptiness.
     */
    private void showContent() {
        mListView.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
    }

    private void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
        mListView.setVisibility(View.INVISIBLE);
    }

    private void showError() {
        mErrorView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mListView.setVisibility(View.INVISIBLE);
    }

    private void showEmpty() {
        mEmptyView.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mListView.setVisibility(View.INVISIBLE);
    }

    public void updateUserData(UserHomePageTask.UserInfoPageResult userResult) {
        if (mUserHomePageAdapter != null) {
            // ret 0 loads the data into the adapter. Any other code leaves the adapter as it is
            // and attaches the empty view with search-empty text, which the ListView shows while
            // its adapter has no items. Before createView the whole call does nothing.
            if (userResult.ret == 0) {
                mUserHomePageAdapter.setUserData(userResult);
            } else {
                mEmptyView.setText(R.string.empty_search_line_1, R.string.empty_search_line_2);
                mListView.setEmptyView(mEmptyView);
            }
        }
    }

    public boolean updateEmptyViewHeight(int height) {
        // Example: a first call with 640 stores 640, resizes the loading, error and empty views to
        // 640 and returns true; a second call with 640 returns false and changes nothing.
        if (height != mEmptyViewHeight) {
            mEmptyViewHeight = height;
        } else {
            return false;
        }

        // A height of 0 or less is stored and reported as a change, but it is never applied, so
        // the views keep their last height.
        if (mEmptyViewHeight > 0 && mLoadingView != null) {
            ViewGroup.LayoutParams lp = mLoadingView.getLayoutParams();
            lp.height = mEmptyViewHeight;
            mLoadingView.setLayoutParams(lp);
        }

        if (mEmptyViewHeight > 0 && mErrorView != null) {
            ViewGroup.LayoutParams lp = mErrorView.getLayoutParams();
            lp.height = mEmptyViewHeight;
            mErrorView.setLayoutParams(lp);
        }

        if (mEmptyViewHeight > 0 && mEmptyView != null) {
            ViewGroup.LayoutParams lp = mEmptyView.getLayoutParams();
            lp.height = mEmptyViewHeight;
            mEmptyView.setLayoutParams(lp);
        }

        return true;
    }

    public void notifyDataChange() {
        if (mUserHomePageAdapter != null) {
            mUserHomePageAdapter.notifyDataSetChanged();
        }
    }

    private final AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Both flags are cleared on every callback and set again only when the checks below
            // pass.
            mPositionTop = false;
            mPositionBottom = false;
            if (firstVisibleItem == 0 && mListView != null) {
                View firstVisibleItemView = mListView.getChildAt(0);
                if (firstVisibleItemView != null) {
                    int top = firstVisibleItemView.getTop();
                    int pos = mListView.getFirstVisiblePosition();
                    // Child 0 is the first visible row. It counts as the top only when it is
                    // adapter position 0 and sits flush at y 0, so a partly scrolled first row
                    // gives false.
                    if (top == 0 && pos == 0) {
                        mPositionTop = true;
                    }
                }
            }

            // Example: with 12 items, first visible 9 and 3 visible, 12 >= 12, so child 2 is
            // checked. A bottom of 800 in a list 800 high counts as the bottom; 820 does not. For
            // an empty list child -1 is null and the flag stays false.
            if (firstVisibleItem + visibleItemCount >= totalItemCount && mListView != null) {
                View lastVisibleItemView = mListView.getChildAt(visibleItemCount - 1);
                if (lastVisibleItemView != null) {
                    int bottom = lastVisibleItemView.getBottom();
                    int height = mListView.getHeight();
                    mPositionBottom = bottom <= height;
                }
            }
        }
    };

    private final UserHomePageTask.UserInfoPageTaskListener mListener = new UserHomePageTask.UserInfoPageTaskListener() {
        @Override
        public void onCacheObtained(UserHomePageTask.UserInfoPageResult result) {
            // The outside listener hears the cached result before this fragment applies it, even
            // when the result is null.
            if (mOutsideAuthorpageTaskLis != null) {
                mOutsideAuthorpageTaskLis.onCacheObtained(result);
            }

            if (result != null) {
                updateUserData(result);
                notifyDataChange();

                // Only a non-null cache result switches to the list; a null one leaves the current
                // view state.
                showContent();
            }
        }

        @Override
        public void onUserInfoPageObtained(int ret, UserHomePageTask.UserInfoPageResult result) {
            // Only success is forwarded to the outside listener; failures stay inside this
            // fragment, and other codes are ignored.
            switch (ret) {
                case ComiTaskBase.EVENT_CODE_SUC:
                    if (mOutsideAuthorpageTaskLis != null) {
                        mOutsideAuthorpageTaskLis.onUserInfoPageObtained(ret, result);
                    }

                    if (result != null) {
                        updateUserData(result);
                        notifyDataChange();
                    }

                    // Content is shown on success even when the result is null.
                    showContent();
                    break;
                case ComiTaskBase.EVENT_CODE_FAL:
                    // The error view replaces the list only when nothing is loaded yet, for
                    // instance from the cache; a page that already has rows keeps them.
                    if (mUserHomePageAdapter.getCount() == 0) {
                        showError();
                    }
                    break;
            }
        }
    };

    @Override
    public boolean isPositionTop() {
        // With no adapter or no rows the page counts as at the top, whatever the last scroll said.
        if (mUserHomePageAdapter == null || mUserHomePageAdapter.getCount() == 0) {
            return true;
        }

        return mPositionTop;
    }

    @Override
    public boolean isPostionBottom() {
        // Unlike isPositionTop there is no empty-list shortcut: this is whatever the last onScroll
        // set, or true before any scroll.
        return mPositionBottom;
    }

    @Override
    public void scrollToTop() {
        if (mListView != null) {
            // When DeviceInfo reports support, the three-argument call scrolls to row 0 with
            // offset 0 and duration 0; otherwise smoothScrollToPosition(0) is used.
            if (DeviceInfo.isOSVersionSupport(11)) {
                mListView.smoothScrollToPositionFromTop(0, 0, 0);
            } else {
                mListView.smoothScrollToPosition(0);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(FavorEvent event) {
        // Any non-null FavorEvent redraws the rows from the adapter; the event's fields are not
        // read.
        if (event != null) {
            if (mUserHomePageAdapter != null) {
                mUserHomePageAdapter.notifyDataSetChanged();
            }
        }
    }
}
