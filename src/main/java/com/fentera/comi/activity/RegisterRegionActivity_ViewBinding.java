/*
 * Binds RegisterRegionActivity's title bar and recycler view fields to the ids in its layout,
 * using the window's decor view as the lookup root when no source view is given. Lookups throw if
 * an id is missing or has the wrong type. unbind nulls both fields and can run only once.
 */
package com.fentera.comi.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.widget.ComiTitleBar;

public class RegisterRegionActivity_ViewBinding implements Unbinder {
  private RegisterRegionActivity target;

  @UiThread
  public RegisterRegionActivity_ViewBinding(RegisterRegionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterRegionActivity_ViewBinding(RegisterRegionActivity target, View source) {
    this.target = target;

    target.mComiTitleBar = Utils.findRequiredViewAsType(source, R.id.region_titlebar, "field 'mComiTitleBar'", ComiTitleBar.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.region_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
  }

  /**
   * Nulling this.target before clearing the fields makes a repeated unbind throw
   * IllegalStateException instead of running twice.
   */
  @Override
  @CallSuper
  public void unbind() {
    RegisterRegionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mComiTitleBar = null;
    target.mRecyclerView = null;
  }
}
