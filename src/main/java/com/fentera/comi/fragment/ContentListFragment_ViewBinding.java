/*
 * Binds ContentListFragment's root layout, recycler list, error, loading and pull-refresh views
 * from an inflated hierarchy into its fields, and clears them again. The constructor runs on the
 * UI thread with a source view that holds all five ids, and unbind can then run once.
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

public class ContentListFragment_ViewBinding implements Unbinder {
  private ContentListFragment target;

  @UiThread
  public ContentListFragment_ViewBinding(ContentListFragment target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing from source, and the quoted text names the field in
    // that message; the AsType variants also check that the found view is of the given class.
    target.mLayoutRoot = Utils.findRequiredView(source, R.id.comic_list_fragment_layout_root, "field 'mLayoutRoot'");
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.comic_list_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.comic_list_errorview, "field 'mErrorView'", ErrorView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.comic_list_loadingview, "field 'mLoadingView'", LoadingView.class);
    target.mRefreshView = Utils.findRequiredViewAsType(source, R.id.comic_list_refreshview, "field 'mRefreshView'", PullRefreshView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContentListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a second unbind fail at the check above instead of
    // silently running again.
    this.target = null;

    target.mLayoutRoot = null;
    target.mRecyclerView = null;
    target.mErrorView = null;
    target.mLoadingView = null;
    target.mRefreshView = null;
  }
}
