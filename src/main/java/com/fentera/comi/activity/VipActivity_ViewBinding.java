/*
 * Looks up VipActivity's title bar, refresh view, recycler view, loading view and error view in a
 * root view, and stores them in its fields. Unbind sets those fields back to null. No listeners
 * are attached, so unbinding only clears fields, and a second unbind call throws because target is
 * already null.
 */
package com.fentera.comi.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.view.ErrorView;
import com.fentera.comi.view.LoadingView;
import com.fentera.comi.widget.ComiTitleBar;
import com.fentera.comi.widget.PullRefreshView;

public class VipActivity_ViewBinding implements Unbinder {
  private VipActivity target;

  @UiThread
  public VipActivity_ViewBinding(VipActivity target) {
    // The decor view is the search root, so this must run after the content view is set or the
    // required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VipActivity_ViewBinding(VipActivity target, View source) {
    this.target = target;

    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.activity_vip_titlebar, "field 'mTitleBar'", ComiTitleBar.class);
    target.mRefreshView = Utils.findRequiredViewAsType(source, R.id.activity_vip_refresh, "field 'mRefreshView'", PullRefreshView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.activity_vip_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.activity_vip_loadingview, "field 'mLoadingView'", LoadingView.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.activity_vip_errorview, "field 'mErrorView'", ErrorView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VipActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleBar = null;
    target.mRefreshView = null;
    target.mRecyclerView = null;
    target.mLoadingView = null;
    target.mErrorView = null;
  }
}
