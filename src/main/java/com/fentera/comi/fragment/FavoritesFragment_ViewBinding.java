/*
 * Binds FavoritesFragment's recycler list and loading view into its fields and sets both back to
 * null on unbind.
 */
package com.fentera.comi.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.view.LoadingView;

public class FavoritesFragment_ViewBinding implements Unbinder {
  private FavoritesFragment target;

  @UiThread
  public FavoritesFragment_ViewBinding(FavoritesFragment target, View source) {
    this.target = target;

    // Throws at bind time if either id is missing or holds a view of another class.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.favorites_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.favorites_loading, "field 'mLoadingView'", LoadingView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FavoritesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes unbind a one-time call; a second call throws.
    this.target = null;

    target.mRecyclerView = null;
    target.mLoadingView = null;
  }
}
