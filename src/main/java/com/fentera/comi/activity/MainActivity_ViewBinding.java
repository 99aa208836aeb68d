/*
 * Connects four MainActivity fields to views of its layout and routes clicks on the notify bar and
 * its close icon to the activity's onClick method through debouncing listeners. unbind reverses
 * both steps and can run only once.
 */
package com.fentera.comi.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.view.BackgroundImageView;
import com.fentera.comi.view.BottomBar;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View view2131231550;

  private View view2131231551;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // The decor view serves as the lookup root, so the content view must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.mBottomBar = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'mBottomBar'", BottomBar.class);
    target.mImgBackground = Utils.findRequiredViewAsType(source, R.id.statusbar_background, "field 'mImgBackground'", BackgroundImageView.class);
    target.mTvNotifyContent = Utils.findRequiredViewAsType(source, R.id.main_view_notify_tv_content, "field 'mTvNotifyContent'", TextView.class);
    // The notify bar is bound both as a plain View field and as a click source; the close icon is
    // bound only as a click source.
    view = Utils.findRequiredView(source, R.id.main_view_notify_bar, "field 'mLayoutNotifyBar' and method 'onClick'");
    target.mLayoutNotifyBar = view;
    view2131231550 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.main_view_notify_iv_close, "method 'onClick'");
    view2131231551 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind finds target null and throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBottomBar = null;
    target.mImgBackground = null;
    target.mTvNotifyContent = null;
    target.mLayoutNotifyBar = null;

    view2131231550.setOnClickListener(null);
    view2131231550 = null;
    view2131231551.setOnClickListener(null);
    view2131231551 = null;
  }
}
