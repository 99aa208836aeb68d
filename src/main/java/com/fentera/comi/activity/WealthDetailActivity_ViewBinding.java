/*
 * Binds WealthDetailActivity's annotated view fields by id and clears them again. The one-argument
 * constructor searches the activity window's decor view, and the two-argument one searches any
 * given root. Each lookup throws an exception naming the field when its id is missing or has
 * another type. unbind drops the activity reference before nulling the fields, so a second call
 * throws instead of clearing twice.
 */
package com.fentera.comi.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.view.EmptyView;
import com.fentera.comi.view.ErrorView;
import com.fentera.comi.view.LoadingView;
import com.fentera.comi.widget.ComiTitleBar;

public class WealthDetailActivity_ViewBinding implements Unbinder {
  private WealthDetailActivity target;

  @UiThread
  public WealthDetailActivity_ViewBinding(WealthDetailActivity target) {
    // The decor view is the window's root, so it must already hold the layout set by
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WealthDetailActivity_ViewBinding(WealthDetailActivity target, View source) {
    this.target = target;

    target.mComiTitleBar = Utils.findRequiredViewAsType(source, R.id.wealth_detail_title, "field 'mComiTitleBar'", ComiTitleBar.class);
    target.mLayoutContent = Utils.findRequiredViewAsType(source, R.id.layout_content, "field 'mLayoutContent'", LinearLayout.class);
    target.mLvWealthDetail = Utils.findRequiredViewAsType(source, R.id.lv_wealth_detail, "field 'mLvWealthDetail'", ListView.class);
    target.mLvRewardDetail = Utils.findRequiredViewAsType(source, R.id.lv_reward_detail, "field 'mLvRewardDetail'", ListView.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.wealth_detail_error, "field 'mErrorView'", ErrorView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.wealth_detail_loading, "field 'mLoadingView'", LoadingView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.wealth_detail_emptyview, "field 'mEmptyView'", EmptyView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WealthDetailActivity target = this.target;
    // The cleared target marks the binding as used, so unbind works at most once per instance.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mComiTitleBar = null;
    target.mLayoutContent = null;
    target.mLvWealthDetail = null;
    target.mLvRewardDetail = null;
    target.mErrorView = null;
    target.mLoadingView = null;
    target.mEmptyView = null;
  }
}
