/*
 * Binds DutyListActivity's title bar, loading, error, recycler and empty views by ID into its
 * fields, and clears them on unbind. No listeners are attached, so unbind only checks that it has
 * not run before and nulls the five fields.
 */
package com.fentera.comi.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.view.EmptyView;
import com.fentera.comi.view.ErrorView;
import com.fentera.comi.view.LoadingView;
import com.fentera.comi.widget.ComiTitleBar;
import com.fentera.comi.widget.PullRefreshRecyclerView;

public class DutyListActivity_ViewBinding implements Unbinder {
  private DutyListActivity target;

  @UiThread
  public DutyListActivity_ViewBinding(DutyListActivity target) {
    // Searches from the window's decor view, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DutyListActivity_ViewBinding(DutyListActivity target, View source) {
    this.target = target;

    // Each lookup throws if its ID is missing or the view has another type.
    target.mComiTitleBar = Utils.findRequiredViewAsType(source, R.id.dutylist_title, "field 'mComiTitleBar'", ComiTitleBar.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.dutylist_loading, "field 'mLoadingView'", LoadingView.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.dutylist_error, "field 'mErrorView'", ErrorView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.dutylist_recyclerview, "field 'mRecyclerView'", PullRefreshRecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.dutylist_empty, "field 'mEmptyView'", EmptyView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DutyListActivity target = this.target;
    // A second unbind throws IllegalStateException, because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mComiTitleBar = null;
    target.mLoadingView = null;
    target.mErrorView = null;
    target.mRecyclerView = null;
    target.mEmptyView = null;
  }
}
