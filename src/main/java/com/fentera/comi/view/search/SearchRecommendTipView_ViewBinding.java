/*
 * Wires SearchRecommendTipView's single tip view for ButterKnife.bind. It finds the view by id
 * inside the tip view itself and assigns it to mTvNoResult; unbind clears that field again.
 */
package com.fentera.comi.view.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fentera.comi.R;

public class SearchRecommendTipView_ViewBinding implements Unbinder {
  private SearchRecommendTipView target;

  @UiThread
  public SearchRecommendTipView_ViewBinding(SearchRecommendTipView target) {
    this(target, target);
  }

  @UiThread
  public SearchRecommendTipView_ViewBinding(SearchRecommendTipView target, View source) {
    this.target = target;

    target.mTvNoResult = Utils.findRequiredViewAsType(source, R.id.search_recommend_tip_tv_noresult, "field 'mTvNoResult'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchRecommendTipView target = this.target;
    // Bindings can be cleared only once; a second unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvNoResult = null;
  }
}
