/*
 * Binds ThemeMallActivity's title bar, refresh grid, loading view and error view to their fields
 * by id, and unbind nulls all four plus the target. The one-argument constructor looks them up in
 * the activity window's decor view. A missing or wrongly typed view makes binding throw at once.
 */
package com.fentera.comi.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.view.ErrorView;
import com.fentera.comi.view.LoadingView;
import com.fentera.comi.widget.ComiTitleBar;
import com.fentera.comi.widget.PullRefreshRecyclerView;

public class ThemeMallActivity_ViewBinding implements Unbinder {
  private ThemeMallActivity target;

  @UiThread
  public ThemeMallActivity_ViewBinding(ThemeMallActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ThemeMallActivity_ViewBinding(ThemeMallActivity target, View source) {
    this.target = target;

    // The description strings name the field in the error thrown when a lookup fails.
    target.mComiTitleBar = Utils.findRequiredViewAsType(source, R.id.theme_mall_title, "field 'mComiTitleBar'", ComiTitleBar.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.theme_mall_recycler_view, "field 'mRecyclerView'", PullRefreshRecyclerView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.theme_mall_loading, "field 'mLoadingView'", LoadingView.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.theme_mall_error, "field 'mErrorView'", ErrorView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ThemeMallActivity target = this.target;
    // A second unbind throws instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mComiTitleBar = null;
    target.mRecyclerView = null;
    target.mLoadingView = null;
    target.mErrorView = null;
  }
}
