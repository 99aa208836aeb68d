/*
 * Binds MineLoadingView's single ImageView field to its id in the inflated layout and clears it
 * again on unbind.
 */
package com.fentera.comi.view.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fentera.comi.R;

public class MineLoadingView_ViewBinding implements Unbinder {
  private MineLoadingView target;

  @UiThread
  public MineLoadingView_ViewBinding(MineLoadingView target) {
    this(target, target);
  }

  @UiThread
  public MineLoadingView_ViewBinding(MineLoadingView target, View source) {
    this.target = target;

    // Fails with the quoted description if the id is absent or the view is not an ImageView.
    target.mIvLoadTip = Utils.findRequiredViewAsType(source, R.id.iv_loading_ani_tip, "field 'mIvLoadTip'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MineLoadingView target = this.target;
    // Throws on a second call, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvLoadTip = null;
  }
}
