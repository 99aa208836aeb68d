/*
 * Points PullRefreshView's three bound fields at the views with the matching ids and sets them to
 * null on unbind; calling unbind a second time throws.
 */
package com.fentera.comi.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fentera.comi.R;

public class PullRefreshView_ViewBinding implements Unbinder {
  private PullRefreshView target;

  @UiThread
  public PullRefreshView_ViewBinding(PullRefreshView target) {
    // Uses the target view itself as the root that is searched for the ids.
    this(target, target);
  }

  @UiThread
  public PullRefreshView_ViewBinding(PullRefreshView target, View source) {
    this.target = target;

    // Throws if a view is missing or has another type; the quoted field name appears in that
    // error.
    target.mLayoutLoading = Utils.findRequiredViewAsType(source, R.id.pull_refresh_loading_layout, "field 'mLayoutLoading'", LinearLayout.class);
    target.mImgLoading = Utils.findRequiredViewAsType(source, R.id.pull_refresh_loading, "field 'mImgLoading'", ImageView.class);
    target.mImgText = Utils.findRequiredViewAsType(source, R.id.pull_refresh_txt, "field 'mImgText'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PullRefreshView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutLoading = null;
    target.mImgLoading = null;
    target.mImgText = null;
  }
}
