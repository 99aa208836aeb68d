/*
 * Shows the current user's duty list and switches among loading, error, empty and content views.
 * It also turns taps on each duty's action button into the matching action. Loading starts in
 * onCreate and runs again on pull-to-refresh or reload. DutyTask.queryDutyList answers through
 * mDutyTaskListener, which fills DutyListAdapter or picks the empty or error state. Adapter
 * callbacks open the duty's web page, the registration or login screen, the market app or a share
 * popup. DutyEvent and AccountEvent posts on the main thread redraw the list, and the action
 * handler and onResume share mHaveOpenMarket to limit the app-store duty report.
 */
package com.fentera.comi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.event.DutyEvent;
import com.fentera.comi.support.stat.ComiStat;
import com.fentera.comi.task.business.DutyTask;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.toolbox.ThirdPartTool;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.user.event.AccountEvent;
import com.fentera.comi.user.model.ComiAccountInfo;
import com.fentera.comi.view.EmptyView;
import com.fentera.comi.view.ErrorView;
import com.fentera.comi.view.LoadingView;
import com.fentera.comi.view.mine.DutyListAdapter;
import com.fentera.comi.web.WebIntent;
import com.fentera.comi.web.activity.ComiWebBrowserActivity;
import com.fentera.comi.widget.ComiSharePopupWindow;
import com.fentera.comi.widget.ComiTitleBar;
import com.fentera.comi.widget.PullRefreshRecyclerView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的任务列表
 */
public class DutyListActivity extends BaseActivity {
    /**
     * Filled by ButterKnife.bind in onCreate and must not be used before that call.
     */
    @BindView(R.id.dutylist_title)
    ComiTitleBar         mComiTitleBar;
    @BindView(R.id.dutylist_loading)
    LoadingView          mLoadingView;
    @BindView(R.id.dutylist_error)
    ErrorView            mErrorView;
    @BindView(R.id.dutylist_recyclerview)
    PullRefreshRecyclerView mRecyclerView;
    @BindView(R.id.dutylist_empty)
    EmptyView            mEmptyView;

    /**
     * Created in onCreate. The event handlers and the success callback still check it for null.
     */
    private DutyListAdapter mAdapter;
    /**
     * True from a successful market launch until the next onResume. While it is true, further taps
     * on the app-store duty do nothing, so one trip to the market sends at most one report.
     */
    private boolean mHaveOpenMarket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dutylist);
        // Bind after setContentView, because binding looks the views up in the inflated layout.
        ButterKnife.bind(this);

        mHaveOpenMarket = false;

        mAdapter = new DutyListAdapter();
        // The adapter reports reload, item and action-button taps to mAdapterListenerImpl.
        mAdapter.setListener(mAdapterListenerImpl);

        //recyclerview
        LinearLayoutManager tmpLayoutMgr = new LinearLayoutManager(this);
        tmpLayoutMgr.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(tmpLayoutMgr);
        mRecyclerView.setAdapter(mAdapter);
        // Pull-to-refresh fetches again without showing the loading view. The result callbacks end
        // the refresh through finishLoadData.
        mRecyclerView.setListener(new PullRefreshRecyclerView.PullRefreshRecyclerViewListener() {
            @Override
            public void onPullRefreshFinish() {
                requestDutyList();
            }

            @Override
            public boolean isActivityFinishing() {
                // Lets the recycler view check whether the activity is closing.
                return isFinishing();
            }
        });

        //titlebar
        mComiTitleBar.setTitleBarListener(new ComiTitleBar.IComiTitleBarListener() {
            @Override
            public void onTitleBarBackClick() {
                finish();
            }
        });

        mErrorView.setErrorViewListener(mErrorViewLis);

        // Loading view first, then the request. The listener later replaces it with content, empty
        // or error.
        showLoading();
        requestDutyList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the market app resumes this activity, which re-arms the app-store duty
        // action.
        mHaveOpenMarket = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(DutyEvent pDutyEvent) {
        // Redraws rows from the adapter's existing data without a new request, and only when
        // DutyTask holds a current result.
        if (mAdapter != null && pDutyEvent != null) {
            DutyTask.MineDutyResult data = DutyTask.getCurrentTaskResult();
            if (data != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(AccountEvent pAccountEvent) {
        // Account changes redraw every row without refetching.
        if (mAdapter != null && pAccountEvent != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 当用户点击重新加载按钮
     */
    private final ErrorView.ErrorViewListener mErrorViewLis = new ErrorView.ErrorViewListener() {
        @Override
        public void onReloadClick() {
            // Same path as the initial load: loading view, then a new request.
            showLoading();
            requestDutyList();
        }
    };

    private void requestDutyList() {
        // Sends the current account's password field as credentials, or null when nobody is logged
        // in. The request is still made in that case.
        String ccIdPwdStr = null;
        ComiAccountInfo accountInfo = UserCache.getCurrentAccount();
        if (accountInfo != null) {
            ccIdPwdStr = accountInfo.mCCPWD;
        }

        DutyTask.queryDutyList(ccIdPwdStr, mDutyTaskListener);
    }

    /**
     * Shared DutyTask listener in which only the duty list callbacks act. The wealth and
     * report-failure callbacks are empty, so a failed duty report shows nothing.
     */
    private DutyTask.DutyTaskListener mDutyTaskListener = new DutyTask.DutyTaskListener() {
        @Override
        public void onGetWealthDetailSucess(DutyTask.MineWealthDetailResult pWealthDetail) {

        }

        @Override
        public void onGetWealthDetailFail() {

        }

        @Override
        public void onGetDutySucess(DutyTask.MineDutyResult pResult) {
            // Ends the pull-to-refresh on both success and error, so the spinner stops whichever
            // view follows.
            mRecyclerView.finishLoadData();
            //刷新数据
            if (mAdapter != null && pResult != null && pResult.duty_list != null && pResult.duty_list.size() > 0) {
                // Reached only with at least one item. A null result, a null list or a list of
                // size 0 takes the else branch to the empty view.
                mAdapter.setData(pResult);
                showContent();
            } else {
                showEmpty();
            }
        }

        @Override
        public void onGetDutyError() {
            mRecyclerView.finishLoadData();
            //显示错误
            showError();
        }

        @Override
        public void onDutyReportFail(long pDutyID, String pErrorMsg) {

        }
    };

    private DutyListAdapter.DutyListAdapterListener mAdapterListenerImpl = new DutyListAdapter.DutyListAdapterListener() {

        @Override
        public void onReloadClick() {
            showLoading();
            requestDutyList();
        }

        @Override
        public void onItemClick(DutyTask.MineDutyResult.DutyItem pDutyItem) {
            // Null items are ignored.
            if (pDutyItem == null) {
                return;
            }
            //打开h5任务界面
            Intent dutyIntent = new WebIntent.Builder(DutyListActivity.this, ComiWebBrowserActivity.class)
                    .putBrowserParams(pDutyItem.detail_url, getText(R.string.app_name))
                    .putStatInfo("duty_list", "\u4efb\u52a1\u5217\u8868")
                    .build();
            // Opens the duty's detail_url in the in-app browser, titled with the app name and
            // tagged with the duty list statistics source.
            startActivity(dutyIntent);
        }

        @Override
        public void onDutyActionBtnClick(DutyTask.MineDutyResult.DutyItem pDutyItem) {
            if (pDutyItem == null) {
                return;
            }

            //确认统计信息
            String tmpDutyStat = null;
            // Maps the duty type to a statistics label. Register and unknown types keep null,
            // which means no click is reported below.
            if (!TextTool.isEmpty(pDutyItem.duty_type)) {
                switch (pDutyItem.duty_type) {
                    case "checkin":
                        tmpDutyStat = "\u7b7e\u5230";
                        break;
                    case "appshare":
                        tmpDutyStat = "\u9080\u8bf7";
                        break;
                    case "appstore_score":
                        tmpDutyStat = "\u53bb\u597d\u8bc4";
                        break;
                    case "bind_phonenum":
                        tmpDutyStat = "\u7ed1\u5b9a\u624b\u673a";
                    default:
                        break;
                }
            }

            //进入登录界面
            if (TextTool.isSame(pDutyItem.duty_type, "register")) {
                // Registration duties open registration page 1 only when nobody is logged in. They
                // return either way, so they skip the login gate and the click report.
                if (UserCache.getCurrentAccount() == null) {
                    startActivity(new ComiIntent.Builder(DutyListActivity.this, RegisterActivity.class).putRegisterPageParams(1).build());
                }

                return;
            }

            //需要登录，但未登录，跳转登录界面
            if (DutyListActivity.this.processNeedLoginClick(tmpDutyStat)) {
                // Every other type needs a login. When logged out, the login screen has already
                // opened and the action stops here.
                return;
            }

            //统计点击
            if (!TextTool.isEmpty(tmpDutyStat)) {
                // Only duties with a label are counted. For example, checkin reports its label,
                // while register never reaches this point.
                ComiStat.reportNormalClick(tmpDutyStat);
            }

            //根据不同的任务类型做不同的任务状态上报
            if (TextTool.isSame(pDutyItem.duty_type, "appstore_score") && !mHaveOpenMarket) {
                // The app-store duty runs only when the market flag is clear, and only after the
                // market app actually opened. If startMarketApp returns false, nothing is reported
                // and the flag stays clear.
                if (ThirdPartTool.startMarketApp(DutyListActivity.this)) {
                    //注意去好评一次回到应用只上报一次好评任务
                    mHaveOpenMarket = true;

                    //当任务没有完成时，完成任务
                    if (!TextTool.isSame(pDutyItem.status, "finished")) {
                        // A duty already marked finished is not reported again. The report carries
                        // the duty ID, the type and the same credentials as the list request.
                        String ccIdPwdStr = null;
                        ComiAccountInfo accountInfo = UserCache.getCurrentAccount();
                        if (accountInfo != null) {
                            ccIdPwdStr = accountInfo.mCCPWD;
                        }

                        DutyTask.reportDutyData(pDutyItem.duty_id, pDutyItem.duty_type, ccIdPwdStr, mDutyTaskListener);
                    }
                }
            } else if (TextTool.isSame(pDutyItem.duty_type, "checkin")) {
                // Check-in opens the same web page as tapping the row.
                onItemClick(pDutyItem);
            } else if (TextTool.isSame(pDutyItem.duty_type, "appshare")) {
                // Share duties open the share popup, which may still return without showing.
                showAppShare(pDutyItem);
            } else if (TextTool.isSame(pDutyItem.duty_type, "bind_phonenum")) {
                // Phone binding opens registration page 3. Any other type, including app-store
                // while the flag is set, does nothing.
                startActivity(new ComiIntent.Builder(DutyListActivity.this, RegisterActivity.class)
                        .putRegisterPageParams(3).build());
            }
        }
    };

    private void showContent() {
        // Each show method makes exactly one of the four state views visible and hides the other
        // three.
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }

    private void showLoading() {
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
    }

    private void showError() {
        mErrorView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
    }

    private void showEmpty() {
        mEmptyView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
    }

    /**
     * 处理需要强制登录后使用的按钮，
     * @return true表示当前没登录，进入登录界面，用户放弃操作，false表示继续操作
     */
    private boolean processNeedLoginClick(String pStatTitle) {
        ComiAccountInfo tmpAccountInfo = UserCache.getCurrentAccount();
      if (tmpAccountInfo == null) {
          // Falls back to a fixed duty-list label when the caller has none, so the login screen
          // always gets a statistics title.
          if (TextTool.isEmpty(pStatTitle)) {
              pStatTitle = "\u4efb\u52a1\u5217\u8868";
          }

          startActivity(new ComiIntent.Builder(this, LoginActivity.class)
                  .putLoginPageParam()
                  .putStatInfo("duty_list", pStatTitle)
                  .build());
          return true;
      }

      return false;
    }

    private void showAppShare(DutyTask.MineDutyResult.DutyItem pDutyItem) {
        // Returns silently unless the item is an appshare duty whose extra info has a title,
        // content and image URL, and a user is logged in.
        if (pDutyItem == null) {
            return;
        }

        if (!TextTool.isSame(pDutyItem.duty_type, "appshare")) {
            return;
        }

        if (pDutyItem.duty_ext_info == null ||
                TextTool.isEmpty(pDutyItem.duty_ext_info.appshare_title) ||
                TextTool.isEmpty(pDutyItem.duty_ext_info.appshare_content) ||
                TextTool.isEmpty(pDutyItem.duty_ext_info.appshare_imgurl)) {
            return;
        }

        ComiAccountInfo accountInfo = UserCache.getCurrentAccount();
        if (accountInfo == null) {
            return;
        }

        // Query parameters are appended to the base promotion link in this order: ccid, username,
        // os_type, channel, version_code, usertype and deviceid. version_code is the integer
        // version code turned into text, so 25 becomes "25".
        String tmpAppShareLinkUrl = "http://promote.app.example/app/index.php";
        tmpAppShareLinkUrl = TextTool.appendUrlPararm(tmpAppShareLinkUrl, "ccid", UserCache.getCurrentCCID());
        tmpAppShareLinkUrl = TextTool.appendUrlPararm(tmpAppShareLinkUrl, "username", accountInfo.mUserName);
        tmpAppShareLinkUrl = TextTool.appendUrlPararm(tmpAppShareLinkUrl, "os_type", "adr");
        tmpAppShareLinkUrl = TextTool.appendUrlPararm(tmpAppShareLinkUrl, "channel", AppInfo.getChannelID());
        tmpAppShareLinkUrl = TextTool.appendUrlPararm(tmpAppShareLinkUrl, "version_code", String.valueOf(AppInfo.getVersionCode()));
        tmpAppShareLinkUrl = TextTool.appendUrlPararm(tmpAppShareLinkUrl, "usertype", accountInfo.mAccountType);
        tmpAppShareLinkUrl = TextTool.appendUrlPararm(tmpAppShareLinkUrl, "deviceid", AppInfo.getDeviceID());

        // The popup shares the duty's own title, content and image along with the built link. The
        // last argument is passed as null.
        ComiSharePopupWindow tmpShareWindow = new ComiSharePopupWindow(this);
        tmpShareWindow.setCustomShareInfo(pDutyItem.duty_ext_info.appshare_title, pDutyItem.duty_ext_info.appshare_content,
                pDutyItem.duty_ext_info.appshare_imgurl, tmpAppShareLinkUrl, null);
        tmpShareWindow.show();
    }
}
