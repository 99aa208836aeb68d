/*
 * Connects BottomBar's annotated fields to views in its inflated layout. The constructor looks up
 * each view by id, checks its type and assigns it to the package-private field. unbind sets those
 * fields back to null and can run only once.
 */
package com.fentera.comi.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fentera.comi.R;

public class BottomBar_ViewBinding implements Unbinder {
  private BottomBar target;

  @UiThread
  public BottomBar_ViewBinding(BottomBar target) {
    // The single-argument form uses the target itself as the root that views are searched in.
    this(target, target);
  }

  @UiThread
  public BottomBar_ViewBinding(BottomBar target, View source) {
    this.target = target;

    // A missing view or a view of the wrong type throws, and the quoted field description goes
    // into the error message.
    target.mLayoutHomePage = Utils.findRequiredViewAsType(source, R.id.layout_bottom_homepage, "field 'mLayoutHomePage'", BottomBarItemLayout.class);
    target.mLayoutBookCase = Utils.findRequiredViewAsType(source, R.id.layout_bottom_bookcase, "field 'mLayoutBookCase'", BottomBarItemLayout.class);
    target.mLayoutMine = Utils.findRequiredViewAsType(source, R.id.layout_bottom_mine, "field 'mLayoutMine'", BottomBarItemLayout.class);
    target.mLayoutDaily = Utils.findRequiredViewAsType(source, R.id.layout_bottom_daily, "field 'mLayoutDaily'", BottomBarItemLayout.class);
    target.mLayoutNovel = Utils.findRequiredViewAsType(source, R.id.layout_bottom_novel, "field 'mLayoutNovel'", BottomBarItemLayout.class);
    target.mImgMine = Utils.findRequiredViewAsType(source, R.id.bottombar_item_img_mine, "field 'mImgMine'", ImageView.class);
    target.mImgBookcase = Utils.findRequiredViewAsType(source, R.id.bottombar_item_img_bookcase, "field 'mImgBookcase'", ImageView.class);
    target.mImgDaily = Utils.findRequiredViewAsType(source, R.id.bottombar_item_img_daily, "field 'mImgDaily'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BottomBar target = this.target;
    // A second unbind throws, because the target reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutHomePage = null;
    target.mLayoutBookCase = null;
    target.mLayoutMine = null;
    target.mLayoutDaily = null;
    target.mLayoutNovel = null;
    target.mImgMine = null;
    target.mImgBookcase = null;
    target.mImgDaily = null;
  }
}
