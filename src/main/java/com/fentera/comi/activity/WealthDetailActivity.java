/*
 * Shows the current account's wealth detail list and, when rewards exist, a reward list plus a
 * dialog with today's reward total. onCreate binds the views, wires the adapters and listeners,
 * shows the loading state and starts DutyTask.queryWealtDetail with this activity as listener. The
 * result arrives in onGetWealthDetailSucess or onGetWealthDetailFail, which switch the page to
 * content or error. The error view's reload click repeats the same query. showLoading, showError
 * and showContent set the visibility of the state views, while the wealth ListView's empty-view
 * handling can still swap itself for mEmptyView.
 */
package com.fentera.comi.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fentera.comi.R;
import com.fentera.comi.support.stat.ComiStat;
import com.fentera.comi.task.business.DutyTask;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.user.model.ComiAccountInfo;
import com.fentera.comi.view.EmptyView;
import com.fentera.comi.view.ErrorView;
import com.fentera.comi.view.LoadingView;
import com.fentera.comi.view.mine.RewardDetailAdapter;
import com.fentera.comi.view.mine.WealthDetailAdapter;
import com.fentera.comi.web.WebIntent;
import com.fentera.comi.web.activity.ComiWebBrowserActivity;
import com.fentera.comi.widget.ComiTitleBar;
import com.fentera.comi.widget.dialog.HorizontalConfirmDialog;

import java.util.Calendar;
import java.util.List;

public class WealthDetailActivity extends BaseActivity
    implements DutyTask.DutyTaskListener, ErrorView.ErrorViewListener {

    /**
     * Guards onResume so the page-enter statistic is sent once per activity instance, not on every
     * return to the foreground.
     */
    private boolean mStatReported = false;

    @BindView(R.id.wealth_detail_title)
    ComiTitleBar mComiTitleBar;
    @BindView(R.id.layout_content)
    LinearLayout mLayoutContent;
    @BindView(R.id.lv_wealth_detail)
    ListView mLvWealthDetail;
    @BindView(R.id.lv_reward_detail)
    ListView mLvRewardDetail;
    @BindView(R.id.wealth_detail_error)
    ErrorView mErrorView;
    @BindView(R.id.wealth_detail_loading)
    LoadingView mLoadingView;
    @BindView(R.id.wealth_detail_emptyview)
    EmptyView mEmptyView;

    /**
     * Each adapter receives the whole result object in onGetWealthDetailSucess rather than a
     * single list.
     */
    private WealthDetailAdapter mWealthAdapter;
    private RewardDetailAdapter mRewardAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wealth_detail);
        // Binding must follow setContentView because it looks up the @BindView ids in the inflated
        // layout; every bound field is null until then.
        ButterKnife.bind(this);

        mComiTitleBar.setTitleBarListener(new TitleBarListenerImpl());
        mComiTitleBar.setInfoVisible(true);
        mEmptyView.setText(R.string.mine_wealth_detail_empty_tip, R.string.empty_comment_list_line2);
        mEmptyView.setImage(R.drawable.empty_view_face_normal);
        // With an empty view set, the ListView hides itself and shows mEmptyView whenever its
        // adapter reports empty, independent of the show helpers below.
        mLvWealthDetail.setEmptyView(mEmptyView);

        mWealthAdapter = new WealthDetailAdapter(this);
        mLvWealthDetail.setAdapter(mWealthAdapter);

        mRewardAdapter = new RewardDetailAdapter(this);
        // The header is added before setAdapter, the order older ListView versions require for
        // headers; a ViewStub is an invisible, zero-size placeholder.
        mLvRewardDetail.addHeaderView(new ViewStub(this));
        mLvRewardDetail.setAdapter(mRewardAdapter);

        mErrorView.setErrorViewListener(this);

        // Loading is shown before the request starts, so the error, list and empty views stay
        // hidden while it runs.
        showLoading();
        ComiAccountInfo accountInfo = UserCache.getCurrentAccount();
        // With no current account, null is passed in place of the account's mCCPWD value; the
        // reply comes back through this activity's DutyTaskListener callbacks.
        DutyTask.queryWealtDetail(accountInfo != null ? accountInfo.mCCPWD : null, this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!mStatReported) {
            mStatReported = true;
            ComiStat.reportWealthDetailPageEnter("我的主页");
        }
    }

    private void showLoading() {
        mErrorView.setVisibility(View.GONE);
        mLvWealthDetail.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
    }

    private void showError() {
        mLoadingView.setVisibility(View.GONE);
        mLvWealthDetail.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
    }

    private void showContent() {
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mLvWealthDetail.setVisibility(View.VISIBLE);
    }

    /**
     * Back closes the page; the info button opens a fixed help page in the in-app browser, titled
     * with the app name and tagged with stat info.
     */
    private class TitleBarListenerImpl extends ComiTitleBar.IComiTitleBarListener {
        @Override
        public void onTitleBarBackClick() {
            WealthDetailActivity.this.finish();
        }

        @Override
        public void onTitleBarInfoClick() {
            WealthDetailActivity.this.startActivity(
                    new WebIntent.Builder(WealthDetailActivity.this,
                            ComiWebBrowserActivity.class).putBrowserParams(
                            "http://m.manga-reader.example/app-page/qb-description.html", getText(R.string.app_name))
                            .putStatInfo("wealth", "酷币明细").build());
        }
    }

    @Override
    public void onDutyReportFail(long errorCode, String comicoolExtra) {

    }

    @Override
    public void onGetDutySucess(DutyTask.MineDutyResult result) {

    }

    @Override
    public void onGetDutyError() {

    }

    @Override
    public void onGetWealthDetailSucess(DutyTask.MineWealthDetailResult result) {
        // The content state is set first; afterwards the ListView's empty-view handling may still
        // replace the list with mEmptyView if the adapter is empty.
        showContent();

        // A null wealth_list is treated the same as an empty one.
        if ((result.wealth_list == null || result.wealth_list.size() == 0)) {
            // 列表为空时让listview填满父布局
            ViewGroup.LayoutParams layoutParams = mLvWealthDetail.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mLvWealthDetail.setLayoutParams(layoutParams);
        }

        // The refresh is requested explicitly right after the adapter receives the new result.
        mWealthAdapter.setWealthDetail(result);
        mWealthAdapter.notifyDataSetChanged();
        // Reward数据非空时才显示
        if (result.reward_list != null && result.reward_list.size() > 0) {
            // Inflated with a null parent, so the layout root's own layout params are dropped and
            // addView gives it defaults; index 1 makes it the second child of mLayoutContent.
            View view = LayoutInflater.from(this).inflate(R.layout.reward_detail_item_head_view, null);
            mLayoutContent.addView(view, 1);
            mRewardAdapter.setWealthDetail(result);
            mRewardAdapter.notifyDataSetChanged();
            // Only reached with a non-empty reward_list, so showTodayKubiDialog never sees null.
            showTodayKubiDialog(result.reward_list);
        }
    }

    /**
     * Sums kubi over rewards whose date_time falls in today's local range, from midnight inclusive
     * to the next midnight exclusive, and shows a one-button dialog only when the sum is positive.
     * Example: rewards of 5 and 3 today and 10 yesterday give kubiNumber 8; a total of 0 shows
     * nothing.
     */
    private void showTodayKubiDialog(List<DutyTask.MineWealthDetailResult.RewardItem> rewardList) {
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.MILLISECOND, 0);
        Calendar end = Calendar.getInstance();
        // Calendar is lenient by default, so hour 24 rolls over to 00:00 of the next day, giving
        // the exclusive end of today.
        end.set(Calendar.HOUR_OF_DAY, 24);
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MINUTE, 0);
        end.set(Calendar.MILLISECOND, 0);

        int kubiNumber = 0;
        for (DutyTask.MineWealthDetailResult.RewardItem item : rewardList) {
            // date_time is in seconds; multiplying by 1000L makes the product a long even if
            // date_time is an int. An item stamped exactly at next midnight falls outside the
            // range.
            if (item.date_time * 1000L >= start.getTimeInMillis() && item.date_time * 1000L < end.getTimeInMillis()) {
                kubiNumber += item.kubi;
            }
        }
        if (kubiNumber > 0) {
            final HorizontalConfirmDialog dialog = new HorizontalConfirmDialog(this);
            // The total is inserted with String.format, so the resource string needs a placeholder
            // that accepts an int.
            dialog.setContent(String.format(getString(R.string.post_reward_kubi_price), kubiNumber));
            dialog.setSecondContent(R.string.kubi_detail_dialog_tip);
            // With the left button hidden and outside touches ignored, the confirm button is the
            // visible way to close the dialog.
            dialog.hideLeftBtn();
            dialog.setTitle(R.string.today_kubi_dialog_title);
            dialog.setRightBtnTitle(R.string.confirm);
            dialog.setCanceledOnTouchOutside(false);
            // Both buttons only dismiss the dialog; no further action follows the confirmation.
            dialog.setListener(new HorizontalConfirmDialog.HorizontalConfirmDialogListener() {
                @Override
                public void onLeftBtnClick() {
                    dialog.dismiss();

                }
                @Override
                public void onRightBtnClick() {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }

    @Override
    public void onGetWealthDetailFail() {
        showError();
    }

    @Override
    public void onReloadClick() {
        // Repeats the onCreate request, so it resolves the current account again at the time of
        // the click.
        showLoading();
        ComiAccountInfo accountInfo = UserCache.getCurrentAccount();
        DutyTask.queryWealtDetail(accountInfo != null ? accountInfo.mCCPWD : null, this);
    }
}
