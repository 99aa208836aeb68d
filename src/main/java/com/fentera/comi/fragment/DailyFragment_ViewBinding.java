/*
 * Binds DailyFragment's pager, tab strip and message icon, and sends clicks on the icon to
 * handleClick; unbind clears the fields and removes that click listener.
 */
package com.fentera.comi.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentera.comi.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class DailyFragment_ViewBinding implements Unbinder {
  private DailyFragment target;

  private View iconMsgView;

  @UiThread
  public DailyFragment_ViewBinding(final DailyFragment target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.daily_viewpager, "field 'mViewPager'", ViewPager.class);
    target.mViewTab = Utils.findRequiredViewAsType(source, R.id.daily_tab, "field 'mViewTab'", MagicIndicator.class);
    // The icon view is looked up once and serves both the field and the click binding, so the
    // description names both in case the id is missing.
    View view = Utils.findRequiredView(source, R.id.daily_icon_msg, "field 'mIvMsg' and method 'handleClick'");
    target.mIvMsg = Utils.castView(view, R.id.daily_icon_msg, "field 'mIvMsg'", ImageView.class);
    // Kept so that unbind can still reach the view and remove its listener after the target is
    // cleared.
    iconMsgView = view;
    // The debouncing listener drops a click that comes before the previous one has been handled,
    // so rapid taps do not call handleClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DailyFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mViewTab = null;
    target.mIvMsg = null;

    iconMsgView.setOnClickListener(null);
    iconMsgView = null;
  }
}
