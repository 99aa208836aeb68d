/*
 * Binds the three views of a WealthItemView, found inside the given source view, to its fields
 * through ButterKnife's required-view lookup, and clears those fields again on unbind. The
 * one-argument constructor uses the item view itself as the source, so the layout must already be
 * inflated into it.
 */
package com.fentera.comi.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fentera.comi.R;

public class RechargeListAdapter$WealthItemView_ViewBinding implements Unbinder {
  private RechargeListAdapter.WealthItemView target;

  @UiThread
  public RechargeListAdapter$WealthItemView_ViewBinding(RechargeListAdapter.WealthItemView target) {
    this(target, target);
  }

  @UiThread
  public RechargeListAdapter$WealthItemView_ViewBinding(RechargeListAdapter.WealthItemView target,
      View source) {
    this.target = target;

    target.mTvNickname = Utils.findRequiredViewAsType(source, R.id.recharge_tv_nickname, "field 'mTvNickname'", TextView.class);
    target.mTvWealth = Utils.findRequiredViewAsType(source, R.id.recharge_tv_avail_wealth, "field 'mTvWealth'", TextView.class);
    target.mIvLoading = Utils.findRequiredViewAsType(source, R.id.recharge_wealth_iv_loading, "field 'mIvLoading'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RechargeListAdapter.WealthItemView target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvNickname = null;
    target.mTvWealth = null;
    target.mIvLoading = null;
  }
}
