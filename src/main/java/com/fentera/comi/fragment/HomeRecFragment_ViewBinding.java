/*
 * Connects HomeRecFragment to its layout. The constructor looks up the list, loading, error and
 * pull-to-refresh views by id and stores them in the fragment's fields. unbind sets those fields
 * back to null and works only once. A missing id or a wrong view type makes the lookup fail.
 */
package com.fentera.comi.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.view.ErrorView;
import com.fentera.comi.view.LoadingView;
import com.fentera.comi.widget.PullRefreshView;

public class HomeRecFragment_ViewBinding implements Unbinder {
  private HomeRecFragment target;

  @UiThread
  public HomeRecFragment_ViewBinding(HomeRecFragment target, View source) {
    this.target = target;

    // The cast type comes from the class argument, so the layout must use a RecyclerView here.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.homepage_listview, "field 'mRecyclerView'", RecyclerView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.homepage_loading, "field 'mLoadingView'", LoadingView.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.homepage_error, "field 'mErrorView'", ErrorView.class);
    target.mRefreshView = Utils.findRequiredViewAsType(source, R.id.homepage_refreshview, "field 'mRefreshView'", PullRefreshView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeRecFragment target = this.target;
    // Guards against unbinding twice; after the first call, target is null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mLoadingView = null;
    target.mErrorView = null;
    target.mRefreshView = null;
  }
}
