/*
 * Connects a MarketDialog to its layout: the constructor looks up the title image and three tap
 * targets (like, dislike, ignore) under the source view, stores the image in the dialog's
 * mImgTitle and routes each tap to the dialog's single onClick, which tells them apart by view id.
 * unbind reverses this and may run only once per binding.
 */
package com.fentera.comi.widget.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentera.comi.R;

public class MarketDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the binding as already cleared.
   */
  private MarketDialog target;

  private View view7f0900e9;

  private View view7f0900ea;

  private View view7f0900e8;

  @UiThread
  public MarketDialog_ViewBinding(MarketDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MarketDialog_ViewBinding(final MarketDialog target, View source) {
    this.target = target;

    View view;
    target.mImgTitle = Utils.findRequiredViewAsType(source, R.id.dialog_market_title, "field 'mImgTitle'", ImageView.class);
    // The view is kept in a field so unbind can detach its listener later.
    view = Utils.findRequiredView(source, R.id.dialog_market_like, "method 'onClick'");
    view7f0900e9 = view;
    // The debouncing listener keeps rapid repeat taps from each reaching onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_market_dislike, "method 'onClick'");
    view7f0900ea = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_market_ignore, "method 'onClick'");
    view7f0900e8 = view;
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
    MarketDialog target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgTitle = null;

    view7f0900e9.setOnClickListener(null);
    view7f0900e9 = null;
    view7f0900ea.setOnClickListener(null);
    view7f0900ea = null;
    view7f0900e8.setOnClickListener(null);
    view7f0900e8 = null;
  }
}
