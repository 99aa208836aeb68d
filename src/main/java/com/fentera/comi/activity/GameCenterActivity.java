/*
 * Shows a game list loaded through GameCenterTask. The page has four states: loading, error, empty
 * and content. It also offers pull-to-refresh, a category filter and a login prompt. onCreate
 * wires the views and listeners, shows the loading state and sends the first request; the task
 * answers through onGameListSucess or onGameListError, which choose the state to show. The adapter
 * holds the game list and the active filter, and the category and homepage buttons change that
 * filter and redraw the list. Account and package events arrive on the main thread and either
 * reload the list after login or refresh the install state of listed games.
 */
package com.fentera.comi.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daltelix.kbk.LeyoKBK;
import com.fentera.comi.BaseIntent;
import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.adapter.GameCenterAdapter;
import com.fentera.comi.event.SystemPackageEvent;
import com.fentera.comi.support.stat.ComiStat;
import com.fentera.comi.task.business.GameCenterTask;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.user.event.AccountEvent;
import com.fentera.comi.view.EmptyView;
import com.fentera.comi.view.ErrorView;
import com.fentera.comi.view.LoadingView;
import com.fentera.comi.widget.ComiTitleBar;
import com.fentera.comi.widget.PullRefreshRecyclerView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own GameListTaskListener, so every requestGameCenter(this) call below reports back
 * to the two callbacks at the end of this class.
 */
public class GameCenterActivity extends BaseActivity implements GameCenterTask.GameListTaskListener {

    @BindView(R.id.game_center_titlebar)
    ComiTitleBar mComiTitleBar;

    @BindView(R.id.game_center_recyerview)
    PullRefreshRecyclerView mRecyclerView;

    @BindView(R.id.game_center_layout_login_tip)
    View mLayoutLoginTip;

    @BindView(R.id.game_center_error)
    ErrorView mErrorView;

    @BindView(R.id.game_center_loading)
    LoadingView mLoadingView;

    @BindView(R.id.game_center_empty)
    EmptyView mEmptyView;

    @BindView(R.id.game_center_tv_vip)
    TextView mTxtVip;

    @BindView(R.id.game_center_tv_category)
    TextView mTxtCategory;

    @BindView(R.id.game_center_tv_homepage)
    TextView mTxtHomepage;

    private GameCenterAdapter mAdapter;
    /**
     * Makes sure the entry statistic is sent on the first onResume only; later resumes of the same
     * instance, such as returning from another page, skip it.
     */
    private boolean mStatReported = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game_center);
        // Must follow setContentView, because the annotated fields and click handlers are looked
        // up in the inflated layout.
        ButterKnife.bind(this);

        mUnRegisterEventOnPause = false;

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        // A title passed in the launching intent replaces the layout's title; an empty or missing
        // one leaves it unchanged.
        String titleName = BaseIntent.getPageTitle(getIntent());
        if (!TextTool.isEmpty(titleName)) {
            mComiTitleBar.setTitle(titleName);
        }

        mEmptyView.setText(R.string.game_center_empty_line1, R.string.game_center_empty_line2);

        // 初始化 Adapter
        mAdapter = new GameCenterAdapter();
        // The adapter asks for storage permission through this listener, which passes its runnable
        // to requestPermission with the rationale text.
        mAdapter.setListener(new GameCenterAdapter.GameCenterAdapterListener() {
            @Override
            public void onRequestStoragePermissioin(Runnable runnable) {
                requestPermission(new int[] {PERMISSION_READ_STORAGE, PERMISSION_WRITE_STORAGE},
                        getString(R.string.permission_write_storage), runnable);
            }
            @Override
            public Activity getActivity() { return GameCenterActivity.this;}
        });
        mRecyclerView.setAdapter(mAdapter);

        // 监听下拉刷新
        mRecyclerView.setListener(new PullRefreshRecyclerView.PullRefreshRecyclerViewListener() {
            @Override
            public void onPullRefreshFinish() {
                // A finished pull gesture fetches the list again; both task callbacks call
                // finishLoadData on the recycler view when the answer arrives.
                GameCenterTask.requestGameCenter(GameCenterActivity.this);
            }

            @Override
            public boolean isActivityFinishing() {
                return isFinishing();
            }
        });

        mComiTitleBar.setTitleBarListener(new ComiTitleBar.IComiTitleBarListener() {
            @Override
            public void onTitleBarBackClick() { GameCenterActivity.this.finish(); }
        });

        // 设置 ErrorView 监听器
        mErrorView.setErrorViewListener(new ErrorView.ErrorViewListener() {
            @Override
            public void onReloadClick() {
                // Going back to the loading state before asking again means a second failure shows
                // the error page afresh.
                showLoading();
                GameCenterTask.requestGameCenter(GameCenterActivity.this);
            }
        });

        // The first request starts with only the loading view visible; the result callback picks
        // the next state.
        showLoading();
        GameCenterTask.requestGameCenter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mStatReported) {
            mStatReported = true;
            ComiStat.reportGameCenterEnter("\u6211\u7684\u4e3b\u9875");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(AccountEvent event) {
        if (event == null) {
            return;
        }

        // Only a successful main login reloads the list, but every non-null account event updates
        // the login prompt.
        if (event.mAccountEvent == AccountEvent.ACCOUNT_MAIN_LOGIN_SUCCESS) {
            GameCenterTask.requestGameCenter(this);
        }

        updateLoginTipView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(SystemPackageEvent event) {
        // 更新游戏安装状态
        mAdapter.updateLocalDatas();
        // Rebinds the rows so they show the install state that updateLocalDatas just refreshed.
        mAdapter.notifyDataSetChanged();
    }

    /** 显示加载界面 */
    private void showLoading() {
        // Each of the four state methods hides the other views, so only one of loading, error,
        // empty or list is visible at a time.
        mErrorView.setVisibility(View.GONE);
        mLayoutLoginTip.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
    }

    /** 显示失败界面 */
    private void showError() {
        mLoadingView.setVisibility(View.GONE);
        mLayoutLoginTip.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
    }

    /** 显示内容界面 */
    private void showContent() {
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        // The login tip follows the account only in the content state; the other three states
        // always hide it.
        updateLoginTipView();
    }

    /** 显示空页面 */
    private void showEmpty() {
        mEmptyView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mLayoutLoginTip.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
    }

    /**
     * Shows the tip while no current account is cached and hides it otherwise.
     */
    private void updateLoginTipView() {
        if (UserCache.getCurrentAccount() == null) {
            mLayoutLoginTip.setVisibility(View.VISIBLE);
        } else {
            mLayoutLoginTip.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.game_center_tv_vip, R.id.game_center_tv_category, R.id.game_center_tv_login, R.id.game_center_tv_homepage})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.game_center_tv_vip:{
                // The VIP entry needs phone-state permission; once it is granted, the runnable
                // calls Init with this activity and then Show on the imported SDK class.
                requestPermission(new int[] { PERMISSION_READ_PHONE_STATE }, getString(R.string.permission_read_phone_state),
                        new Runnable() {
                            @Override
                            public void run() {
                                LeyoKBK.Init(GameCenterActivity.this);
                                LeyoKBK.Show();
                            }
                        });
                break;
            }
            case R.id.game_center_tv_category: {
                if (mAdapter == null) {
                    break;
                }

                final List<GameCenterTask.GameCategory> categories = mAdapter.getCategorys();
                // The dialog opens only if the adapter has at least one category; otherwise the
                // click does nothing.
                if (categories != null && categories.size() != 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this,
                            android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
                    String[] sitems = new String[categories.size()];
                    for (int i = 0; i < categories.size(); i++) {
                        if (i < sitems.length) {
                            // Each entry is the name followed by its count, so name Puzzle with
                            // count 12 becomes Puzzle (12).
                            sitems[i] = categories.get(i).mCategoryName + " (" + categories.get(i).mCategoryCount + ")";
                        }
                    }
                    // The first item starts selected and no per-item listener is set; the choice
                    // is read from the list view when OK is pressed.
                    builder.setSingleChoiceItems(sitems, 0, null);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog == null) {
                                return;
                            }
                            if (mAdapter == null) {
                                return;
                            }

                            AlertDialog alertDialog = (AlertDialog)dialog;
                            ListView listView = alertDialog.getListView();
                            int selectIndex = listView.getCheckedItemPosition();
                            // A position outside the list, such as -1 when nothing is checked,
                            // returns without touching the filter.
                            if (selectIndex < 0 || selectIndex >= categories.size()) {
                                return;
                            }

                            GameCenterTask.GameCategory category = categories.get(selectIndex);
                            if (category == null) {
                                return;
                            }

                            // When doFilter returns true, the category button is highlighted and
                            // shows the chosen name; when it returns false, the homepage button is
                            // highlighted and the label goes back to the default category text.
                            if (mAdapter.doFilter(category.mCategoryKey)) {
                                mTxtCategory.setBackgroundResource(R.color.category_blue_alpha);
                                mTxtHomepage.setBackgroundResource(android.R.color.transparent);
                                mTxtCategory.setText(category.mCategoryName);
                            } else {
                                mTxtHomepage.setBackgroundResource(R.color.category_blue_alpha);
                                mTxtCategory.setBackgroundResource(android.R.color.transparent);
                                mTxtCategory.setText(R.string.game_center_category);
                            }

                            mAdapter.notifyDataSetChanged();
                        }
                    });
                    builder.create().show();
                }
                break;
            }
            case R.id.game_center_tv_homepage: {
                if (mAdapter == null) {
                    break;
                }

                // Filters with a null key and restores the homepage highlight and default label,
                // the same look a fresh load produces.
                mAdapter.doFilter(null);
                mTxtHomepage.setBackgroundResource(R.color.category_blue_alpha);
                mTxtCategory.setBackgroundResource(android.R.color.transparent);
                mTxtCategory.setText(R.string.game_center_category);
                mAdapter.notifyDataSetChanged();
                break;
            }

            case R.id.game_center_tv_login: {
                // Opens the login page only when no account is cached; a click while logged in is
                // ignored.
                if (UserCache.getCurrentAccount() == null) {
                    startActivity(new ComiIntent.Builder(this, LoginActivity.class)
                            .putLoginPageParam()
                            .putStatInfo("mine", "\u6211\u7684\u4e3b\u9875")
                            .build());
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onGameListSucess(boolean bCache, List<GameCenterTask.GameInfoItem> datas) {
        mRecyclerView.finishLoadData();
        // After the refresh indicator is finished, a null or empty list shows the empty page
        // instead of content.
        if (datas == null || datas.size() <= 0) {
            showEmpty();
            return;
        }

        // A new list resets the buttons to the homepage look, so a category chosen before the
        // reload is no longer shown as selected.
        mTxtVip.setVisibility(View.VISIBLE);
        mAdapter.setGameList(true, datas);
        mTxtHomepage.setBackgroundResource(R.color.category_blue_alpha);
        mTxtCategory.setBackgroundResource(android.R.color.transparent);
        mTxtCategory.setText(R.string.game_center_category);
        showContent();
        // Notified after showContent so the now visible list draws the new data.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onGameListError() {
        // Ends the pull refresh and shows the error page even if a list was already on screen.
        mRecyclerView.finishLoadData();
        showError();
    }
}
