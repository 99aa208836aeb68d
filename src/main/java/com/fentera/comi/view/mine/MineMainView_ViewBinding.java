/*
 * Connects MineMainView's annotated fields and its onClick method to the views of the inflated
 * layout, and undoes that connection in unbind. The constructor looks up each id in the source
 * view, with Utils.findRequiredView failing when one is missing. It assigns the matching field on
 * the target and gives each clickable view a DebouncingOnClickListener that forwards to
 * target.onClick. The clickable views are also kept in private fields so that unbind can remove
 * their listeners after nulling the target's fields.
 */
package com.fentera.comi.view.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentera.comi.R;

public class MineMainView_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value marks the binding as already
   * released.
   */
  private MineMainView target;

  /**
   * Clickable views are held here only so that unbind can remove their listeners.
   */
  private View gameCenterView;
  private View rechargeView;
  private View vipView;
  private View mallView;
  private View inviteView;
  private View appScoreView;
  private View detailsView;
  private View dxView;
  private View settingView;
  private View themeView;
  private View dutyView;
  private View nightModeView;

  @UiThread
  public MineMainView_ViewBinding(MineMainView target) {
    // Uses the target itself as the view to search, which is how ButterKnife.bind(this) in
    // MineMainView.initView finds ids among its own inflated children.
    this(target, target);
  }

  @UiThread
  public MineMainView_ViewBinding(final MineMainView target, View source) {
    this.target = target;

    View view;
    // The description text only appears in the exception message thrown when the id is missing
    // from the layout.
    view = Utils.findRequiredView(source, R.id.mine_main_layout_game_center, "field 'mLayoutGameCenter' and method 'onClick'");
    target.mLayoutGameCenter = view;
    gameCenterView = view;
    // The debouncing listener ignores further clicks on bound views until its re-enable step runs
    // on the main thread, so a quick double tap does not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTvGameCenterTitle = Utils.findRequiredViewAsType(source, R.id.mine_main_tv_game_center, "field 'mTvGameCenterTitle'", TextView.class);
    target.mBottomPlaceHolder = Utils.findRequiredView(source, R.id.mine_main_view_bottom_placeholder, "field 'mBottomPlaceHolder'");
    target.mTvBalance = Utils.findRequiredViewAsType(source, R.id.mine_txt_wealth, "field 'mTvBalance'", TextView.class);
    view = Utils.findRequiredView(source, R.id.mine_txt_recharge, "field 'mTvRechargeBtn' and method 'onClick'");
    // castView checks that the found view really is a TextView and, if the layout uses another
    // type, reports an error that names the field.
    target.mTvRechargeBtn = Utils.castView(view, R.id.mine_txt_recharge, "field 'mTvRechargeBtn'", TextView.class);
    rechargeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mine_main_layout_vip, "field 'mLayoutVip' and method 'onClick'");
    target.mLayoutVip = view;
    vipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mine_main_layout_mall, "field 'mLayoutMall' and method 'onClick'");
    target.mLayoutMall = view;
    mallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mine_main_layout_invite, "field 'mLayoutInvite' and method 'onClick'");
    target.mLayoutInvite = view;
    inviteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTvInviteTitle = Utils.findRequiredViewAsType(source, R.id.mine_main_tv_invite, "field 'mTvInviteTitle'", TextView.class);
    target.mTvInviteSubtitle = Utils.findRequiredViewAsType(source, R.id.mine_main_tv_invite_subtitle, "field 'mTvInviteSubtitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.mine_main_layout_app_score, "field 'mLayoutAppScore' and method 'onClick'");
    target.mLayoutAppScore = view;
    appScoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTvAppScoreTitle = Utils.findRequiredViewAsType(source, R.id.mine_main_tv_app_score, "field 'mTvAppScoreTitle'", TextView.class);
    target.mTvAppScoreSubtitle = Utils.findRequiredViewAsType(source, R.id.mine_main_tv_app_score_subtitle, "field 'mTvAppScoreSubtitle'", TextView.class);
    target.mIvNightModeCheck = Utils.findRequiredViewAsType(source, R.id.mine_main_iv_night_check, "field 'mIvNightModeCheck'", ImageView.class);
    // The details, dx, setting, duty, night mode and theme views have no field in MineMainView, so
    // they are wired only for clicks.
    view = Utils.findRequiredView(source, R.id.mine_txt_details, "method 'onClick'");
    detailsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mine_main_layout_dx, "method 'onClick'");
    dxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mine_main_layout_setting, "method 'onClick'");
    settingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mine_main_layout_duty, "method 'onClick'");
    dutyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mine_main_layout_night_mode, "method 'onClick'");
    nightModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mine_main_layout_theme, "method 'onClick'");
    themeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MineMainView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutGameCenter = null;
    target.mTvGameCenterTitle = null;
    target.mBottomPlaceHolder = null;
    target.mTvBalance = null;
    target.mTvRechargeBtn = null;
    target.mLayoutVip = null;
    target.mLayoutMall = null;
    target.mLayoutInvite = null;
    target.mTvInviteTitle = null;
    target.mTvInviteSubtitle = null;
    target.mLayoutAppScore = null;
    target.mTvAppScoreTitle = null;
    target.mTvAppScoreSubtitle = null;
    target.mIvNightModeCheck = null;

    gameCenterView.setOnClickListener(null);
    gameCenterView = null;
    rechargeView.setOnClickListener(null);
    rechargeView = null;
    vipView.setOnClickListener(null);
    vipView = null;
    mallView.setOnClickListener(null);
    mallView = null;
    inviteView.setOnClickListener(null);
    inviteView = null;
    appScoreView.setOnClickListener(null);
    appScoreView = null;
    detailsView.setOnClickListener(null);
    detailsView = null;
    dxView.setOnClickListener(null);
    dxView = null;
    settingView.setOnClickListener(null);
    settingView = null;
    dutyView.setOnClickListener(null);
    dutyView = null;
    nightModeView.setOnClickListener(null);
    nightModeView = null;
    themeView.setOnClickListener(null);
    themeView = null;
  }
}
