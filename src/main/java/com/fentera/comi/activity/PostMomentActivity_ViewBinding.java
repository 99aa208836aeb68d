/*
 * Connects PostMomentActivity to its layout. It finds five views by id, the title bar, error,
 * loading, recycler and empty views, and stores them in the activity's fields. No click listeners
 * are attached, so unbind only nulls these fields. A second unbind throws because target is
 * cleared first.
 */
package com.fentera.comi.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.view.EmptyView;
import com.fentera.comi.view.ErrorView;
import com.fentera.comi.view.LoadingView;
import com.fentera.comi.widget.ComiTitleBar;

public class PostMomentActivity_ViewBinding implements Unbinder {
  private PostMomentActivity target;

  @UiThread
  public PostMomentActivity_ViewBinding(PostMomentActivity target) {
    // With only the activity given, the window's decor view is the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PostMomentActivity_ViewBinding(PostMomentActivity target, View source) {
    this.target = target;

    target.mComiTitleBar = Utils.findRequiredViewAsType(source, R.id.post_moment_title, "field 'mComiTitleBar'", ComiTitleBar.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.post_moment_error, "field 'mErrorView'", ErrorView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.post_moment_loading, "field 'mLoadingView'", LoadingView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.post_moment_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.post_moment_empty, "field 'mEmptyView'", EmptyView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PostMomentActivity target = this.target;
    // This guard rejects a repeated unbind, since target is set to null right after it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mComiTitleBar = null;
    target.mErrorView = null;
    target.mLoadingView = null;
    target.mRecyclerView = null;
    target.mEmptyView = null;
  }
}
