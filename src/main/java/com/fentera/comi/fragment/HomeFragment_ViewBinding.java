/*
 * Connects HomeFragment to its layout. The constructor looks up the tab strip, pager and shadow by
 * id and sends clicks on the search button to handleClick. unbind clears all of this.
 * findRequiredViewAsType fails if an id is missing or the view has the wrong type.
 */
package com.fentera.comi.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.widget.ComiTitleBarShadow;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  /**
   * Kept so that unbind can remove the click listener from the search button.
   */
  private View view2131231239;

  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    target.mViewTab = Utils.findRequiredViewAsType(source, R.id.home_tab, "field 'mViewTab'", MagicIndicator.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.home_viewpager, "field 'mViewPager'", ViewPager.class);
    target.mShadow = Utils.findRequiredViewAsType(source, R.id.home_shadow, "field 'mShadow'", ComiTitleBarShadow.class);
    view = Utils.findRequiredView(source, R.id.home_search, "method 'handleClick'");
    view2131231239 = view;
    // DebouncingOnClickListener drops rapid repeat clicks before they reach handleClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewTab = null;
    target.mViewPager = null;
    target.mShadow = null;

    view2131231239.setOnClickListener(null);
    view2131231239 = null;
  }
}
