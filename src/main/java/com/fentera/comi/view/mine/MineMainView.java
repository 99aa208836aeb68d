/*
 * Builds the personal page panel by inflating its layout into this LinearLayout and binding its
 * child views through ButterKnife, then shows or hides entries according to DutyTask items and
 * AppInfo feature flags. Construction runs initView, which sets the recharge button's visibility
 * once. The owning code later calls updateView and updateWealInfo to refresh which entries are
 * visible, their titles, the night mode check image and the balance text. Every bound click goes
 * to onClick, which starts an activity, opens a fixed web address through an ACTION_VIEW intent,
 * or hands off to the MineAdapterListener given by setActionListener. The bottom placeholder is
 * resized on each size change to the skin's bottom bar height.
 */
package com.fentera.comi.view.mine;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.activity.DutyListActivity;
import com.fentera.comi.activity.SettingActivity;
import com.fentera.comi.activity.VipActivity;
import com.fentera.comi.task.business.DutyTask;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.web.WebIntent;
import com.fentera.comi.web.activity.ComiWebBrowserActivity;
import com.fentera.skin.manager.loader.SkinManager;

public class MineMainView extends LinearLayout {

    @BindView(R.id.mine_main_layout_game_center)    View mLayoutGameCenter;
    @BindView(R.id.mine_main_tv_game_center)        TextView mTvGameCenterTitle;

    @BindView(R.id.mine_main_view_bottom_placeholder)
    View mBottomPlaceHolder;

    @BindView(R.id.mine_txt_wealth)
    TextView mTvBalance;
    @BindView(R.id.mine_txt_recharge)
    TextView mTvRechargeBtn;

    @BindView(R.id.mine_main_layout_vip)            View mLayoutVip;
    @BindView(R.id.mine_main_layout_mall)           View mLayoutMall;

    @BindView(R.id.mine_main_layout_invite)         View mLayoutInvite;
    @BindView(R.id.mine_main_tv_invite)             TextView mTvInviteTitle;
    @BindView(R.id.mine_main_tv_invite_subtitle)    TextView mTvInviteSubtitle;

    @BindView(R.id.mine_main_layout_app_score)          View mLayoutAppScore;
    @BindView(R.id.mine_main_tv_app_score)              TextView mTvAppScoreTitle;
    @BindView(R.id.mine_main_tv_app_score_subtitle)     TextView mTvAppScoreSubtitle;

    @BindView(R.id.mine_main_iv_night_check)        ImageView mIvNightModeCheck;

    /**
     * Receives the clicks this view does not handle itself. It stays null until setActionListener
     * is called, and each use checks for null, so those clicks do nothing before then.
     */
    private MineAdapter.MineAdapterListener mListener;

    public MineMainView(Context context) {
        super(context);
        initView(context);
    }

    public MineMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Gives the bottom placeholder the skin's bottom bar height, reading the dimension again on
     * each size change. If the placeholder has no layout params yet, the update is skipped.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        ViewGroup.LayoutParams lpm = mBottomPlaceHolder.getLayoutParams();
        if (lpm != null) {
            lpm.height = SkinManager.getInstance().getDimension(R.dimen.main_bottom_bar_height);
            mBottomPlaceHolder.setLayoutParams(lpm);
        }
    }

    /**
     * A value that TextTool.isEmpty rejects is shown as "0" rather than as an empty balance.
     */
    void updateWealInfo(String kubi) {

        if (TextTool.isEmpty(kubi)) {
            kubi = "0";
        }

        mTvBalance.setText(kubi);
    }

    /**
     * Each of the game_center, appstore_score and appshare entries is shown only when
     * DutyTask.getDutyItemByType returns an item for that type; otherwise it is set to GONE, so
     * repeated calls follow the current cached items.
     */
    void updateView(int dutyCount) {
        DutyTask.MineDutyResult.DutyItem dutyItem;

        dutyItem = DutyTask.getDutyItemByType("game_center");
        if (dutyItem == null) {
            mLayoutGameCenter.setVisibility(View.GONE);
        }
        else {
            mLayoutGameCenter.setVisibility(View.VISIBLE);
            // The game center entry gets a fixed title rather than the duty item's title, unlike
            // the two entries below.
            mTvGameCenterTitle.setText("会员专区");
        }

        dutyItem = DutyTask.getDutyItemByType("appstore_score");
        if (dutyItem != null) {
            mLayoutAppScore.setVisibility(VISIBLE);
            // Title and subtitle come straight from the duty item, so calling updateView again
            // after the item changes refreshes the text.
            mTvAppScoreTitle.setText(dutyItem.title);
            mTvAppScoreSubtitle.setText(dutyItem.subtitle);
        }
        else {
            mLayoutAppScore.setVisibility(GONE);
        }

        dutyItem = DutyTask.getDutyItemByType("appshare");
        if (dutyItem != null) {
            mLayoutInvite.setVisibility(VISIBLE);
            mTvInviteTitle.setText(dutyItem.title);
            mTvInviteSubtitle.setText(dutyItem.subtitle);
        }
        else {
            mLayoutInvite.setVisibility(GONE);
        }

        // Mall and VIP each need both the app-level support flag and the DutyTask switch. For
        // example, when the mall is supported but isShowMallEntrace is false, the mall entry is
        // GONE.
        mLayoutMall.setVisibility((AppInfo.isSupportMall() && DutyTask.isShowMallEntrace()) ? VISIBLE : GONE);
        mLayoutVip.setVisibility((AppInfo.isSupportVip() && DutyTask.isShowVipEntrace()) ? View.VISIBLE : View.GONE);

        // The check image follows SkinManager's current mode only when updateView runs, so it must
        // be called again after the mode changes.
        boolean useNightMode = SkinManager.getInstance().isNightMode();
        if (useNightMode) {
            mIvNightModeCheck.setImageResource(R.drawable.mine_item_checked);
        }
        else {
            mIvNightModeCheck.setImageResource(R.drawable.mine_item_uncheck);
        }
    }

    void setActionListener(MineAdapter.MineAdapterListener listener) {
        mListener = listener;
    }

    /**
     * Inflating with this view as parent makes the layout's views children of this LinearLayout.
     * Binding has to happen before the recharge check, because that check uses mTvRechargeBtn.
     */
    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.mine_main_view, this);
        ButterKnife.bind(this);

        // 控制充值出口
        if (AppInfo.isSupportRecharge() && DutyTask.isShowRechargeEntrace()) {
            mTvRechargeBtn.setVisibility(VISIBLE);
        }
        else {
            mTvRechargeBtn.setVisibility(GONE);
        }
    }

    /**
     * Every listed id reaches this method through the binding's click listeners, and the clicked
     * view's id selects the action.
     */
    @OnClick({
            // Item
            R.id.mine_txt_details,
            R.id.mine_txt_recharge,

            // right part Item
            R.id.mine_main_layout_dx,
            R.id.mine_main_layout_vip,
            R.id.mine_main_layout_mall,
            R.id.mine_main_layout_game_center,
            R.id.mine_main_layout_invite,
            R.id.mine_main_layout_app_score,
            R.id.mine_main_layout_setting,
            R.id.mine_main_layout_theme,
            R.id.mine_main_layout_night_mode,
            R.id.mine_main_layout_duty
    })
    public void onClick(View view) {
        Intent intent;

        switch (view.getId()) {
            case R.id.mine_txt_details:
                if (mListener != null) {
                    mListener.onHistoryDetailClick();
                }
                break;
            case R.id.mine_txt_recharge:
                // The same check initView used is made again at click time, so recharge opens only
                // if the flags still allow it when the button is tapped.
                if (AppInfo.isSupportRecharge() && DutyTask.isShowRechargeEntrace()) {
                    if (mListener != null) {
                        mListener.openRecharge();
                    }
                }
                break;
            case R.id.mine_main_layout_vip:
                // The VIP page opens with two zero values for its page params and stat info that
                // names this page as the source.
                getContext().startActivity(new ComiIntent.Builder(getContext(), VipActivity.class)
                        .putVipPageParams(0L, 0L)
                        .putStatInfo("mine", "我的主页")
                        .build());
                break;
            case R.id.mine_main_layout_mall:
                // The mall, dx, game center and theme entries each open a fixed web address with
                // ACTION_VIEW, leaving the choice of handling app to the system.
                intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://game.games-hub.example/Index/unicom"));
                getContext().startActivity(intent);
                break;
            case R.id.mine_main_layout_dx:
                intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://s.mobile-zone.example/Home/DxVrbt/dxZone"));
                getContext().startActivity(intent);
                break;
            case R.id.mine_main_layout_game_center:
                intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://game.games-hub.example/Index/kemikumember"));
                getContext().startActivity(intent);
                break;
            case R.id.mine_main_layout_theme:
                intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://s.games-hub.example/Home/MiguVrbt/index.html"));
                getContext().startActivity(intent);
                break;
            case R.id.mine_main_layout_invite:
                // The invite item is looked up again at click time. If the appshare item is gone
                // by then, the click does nothing; otherwise its detail_url opens in the in-app
                // browser, titled with the app name.
                DutyTask.MineDutyResult.DutyItem dutyItem = DutyTask.getDutyItemByType("appshare");
                if (dutyItem != null) {
                    intent = new WebIntent.Builder(getContext(), ComiWebBrowserActivity.class)
                            .putBrowserParams(dutyItem.detail_url, getContext().getText(R.string.app_name))
                            .putStatInfo("duty_list", "任务列表")
                            .build();
                    getContext().startActivity(intent);
                }
                break;
            case R.id.mine_main_layout_app_score:
                if (mListener != null) {
                    // The listener receives whatever getDutyItemByType returns at click time,
                    // which may be null if the item has gone since updateView ran.
                    mListener.onItemClick(DutyTask.getDutyItemByType("appstore_score"));
                }
                break;
            case R.id.mine_main_layout_night_mode:
                if (mListener != null) {
                    mListener.onNightModeClick();
                }
                break;
            case R.id.mine_main_layout_setting:
                getContext().startActivity(new ComiIntent.Builder(getContext(), SettingActivity.class)
                        .build());
                break;
            case R.id.mine_main_layout_duty:
                getContext().startActivity(new ComiIntent.Builder(getContext(), DutyListActivity.class)
                        .build());
                break;
        }
    }
}
