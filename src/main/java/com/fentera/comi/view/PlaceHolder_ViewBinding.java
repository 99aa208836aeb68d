/*
 * Sets PlaceHolder's mLayout from the view with id list_place_holder_layout under a source view,
 * and clears that field again on unbind. The one-argument constructor uses the target itself as
 * the source.
 */
package com.fentera.comi.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fentera.comi.R;

public class PlaceHolder_ViewBinding implements Unbinder {
  private PlaceHolder target;

  @UiThread
  public PlaceHolder_ViewBinding(PlaceHolder target) {
    this(target, target);
  }

  @UiThread
  public PlaceHolder_ViewBinding(PlaceHolder target, View source) {
    this.target = target;

    // Throws if no view with this id is found or it is not a LinearLayout, naming the field in the
    // message.
    target.mLayout = Utils.findRequiredViewAsType(source, R.id.list_place_holder_layout, "field 'mLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlaceHolder target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayout = null;
  }
}
