/*
 * ButterKnife binding for BannerView: the constructor finds the pager, index strip and loading
 * image by id in the source view and assigns them to the target's fields, failing if any is
 * missing or of the wrong type; unbind nulls them again.
 */
package com.fentera.comi.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.view.recarea.PagerIndex;

public class BannerView_ViewBinding implements Unbinder {
  private BannerView target;

  @UiThread
  public BannerView_ViewBinding(BannerView target) {
    // Uses the BannerView as its own view root, matching ButterKnife.bind(this) in initView.
    this(target, target);
  }

  @UiThread
  public BannerView_ViewBinding(BannerView target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.bannerview_banner, "field 'mViewPager'", ViewPager.class);
    target.mPagerIndex = Utils.findRequiredViewAsType(source, R.id.bannerview_pagenumber, "field 'mPagerIndex'", PagerIndex.class);
    target.mImgLoading = Utils.findRequiredViewAsType(source, R.id.bannerview_loading, "field 'mImgLoading'", ImageView.class);
  }

  /**
   * Clears the stored target first, so a second call throws instead of clearing the fields twice.
   */
  @Override
  @CallSuper
  public void unbind() {
    BannerView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mPagerIndex = null;
    target.mImgLoading = null;
  }
}
