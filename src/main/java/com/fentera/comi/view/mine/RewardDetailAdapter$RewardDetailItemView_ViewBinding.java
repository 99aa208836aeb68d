/*
 * Looks up the three text views of a reward row by id inside the row and stores them in
 * RewardDetailItemView's fields, failing if any id is missing. unbind clears those fields and
 * throws if it is called a second time.
 */
package com.fentera.comi.view.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fentera.comi.R;

public class RewardDetailAdapter$RewardDetailItemView_ViewBinding implements Unbinder {
  private RewardDetailAdapter.RewardDetailItemView target;

  @UiThread
  public RewardDetailAdapter$RewardDetailItemView_ViewBinding(RewardDetailAdapter.RewardDetailItemView target) {
    // The row view is both the target and the search root, matching the ButterKnife.bind(this)
    // call in the row's initView.
    this(target, target);
  }

  @UiThread
  public RewardDetailAdapter$RewardDetailItemView_ViewBinding(RewardDetailAdapter.RewardDetailItemView target, View source) {
    this.target = target;

    target.mTvDataTime = Utils.findRequiredViewAsType(source, R.id.tv_date_time, "field 'mTvDataTime'", TextView.class);
    target.mTvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'mTvDesc'", TextView.class);
    target.mTvKubi = Utils.findRequiredViewAsType(source, R.id.tv_kubi, "field 'mTvKubi'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RewardDetailAdapter.RewardDetailItemView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvDataTime = null;
    target.mTvDesc = null;
    target.mTvKubi = null;
  }
}
