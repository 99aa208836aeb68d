/*
 * Binds the recharge page's views into RechargeActivity fields and wires its bind tip click. The
 * constructor looks up each id in the given view, or the window's decor view, failing if one is
 * missing or of the wrong type, and sends clicks through a debouncing listener to target.onClick.
 * unbind clears those fields and the click listener.
 */
package com.fentera.comi.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.view.ErrorView;
import com.fentera.comi.view.LoadingView;
import com.fentera.comi.widget.ComiTitleBar;

public class RechargeActivity_ViewBinding implements Unbinder {
  private RechargeActivity target;

  /**
   * Kept so unbind can remove the click listener set on it.
   */
  private View view7f080523;

  @UiThread
  public RechargeActivity_ViewBinding(RechargeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RechargeActivity_ViewBinding(final RechargeActivity target, View source) {
    this.target = target;

    View view;
    target.mListView = Utils.findRequiredViewAsType(source, R.id.recharge_listview, "field 'mListView'", ListView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.recharge_loading, "field 'mLoadingView'", LoadingView.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.recharge_error, "field 'mErrorView'", ErrorView.class);
    target.mComiTitleBar = Utils.findRequiredViewAsType(source, R.id.recharge_titlebar, "field 'mComiTitleBar'", ComiTitleBar.class);
    view = Utils.findRequiredView(source, R.id.recharge_layout_account_bind_tip, "field 'mLayoutBindTip' and method 'onClick'");
    target.mLayoutBindTip = view;
    view7f080523 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RechargeActivity target = this.target;
    // target is nulled just after this check, so a second unbind always reaches this throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mLoadingView = null;
    target.mErrorView = null;
    target.mComiTitleBar = null;
    target.mLayoutBindTip = null;

    view7f080523.setOnClickListener(null);
    view7f080523 = null;
  }
}
