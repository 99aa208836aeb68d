/*
 * Looks up the three text views of a wealth detail row by id and stores them in the row's fields,
 * then clears them again in unbind. The one-argument constructor passes the row as its own source,
 * because the row's layout is inflated into the row itself.
 */
package com.fentera.comi.view.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fentera.comi.R;

public class WealthDetailAdapter$WealthDetailItemView_ViewBinding implements Unbinder {
  private WealthDetailAdapter.WealthDetailItemView target;

  @UiThread
  public WealthDetailAdapter$WealthDetailItemView_ViewBinding(
      WealthDetailAdapter.WealthDetailItemView target) {
    this(target, target);
  }

  @UiThread
  public WealthDetailAdapter$WealthDetailItemView_ViewBinding(
      WealthDetailAdapter.WealthDetailItemView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is absent or has another view type, so the layout and
    // these fields must stay in step.
    target.mTv1 = Utils.findRequiredViewAsType(source, R.id.wealth_detail_item_tv1, "field 'mTv1'", TextView.class);
    target.mTv2 = Utils.findRequiredViewAsType(source, R.id.wealth_detail_item_tv2, "field 'mTv2'", TextView.class);
    target.mTv3 = Utils.findRequiredViewAsType(source, R.id.wealth_detail_item_tv3, "field 'mTv3'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WealthDetailAdapter.WealthDetailItemView target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTv1 = null;
    target.mTv2 = null;
    target.mTv3 = null;
  }
}
