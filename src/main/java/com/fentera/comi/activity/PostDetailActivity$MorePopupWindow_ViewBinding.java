/*
 * Connects the report, delete and share items inside a MorePopupWindow's content view to the
 * popup's onClick. The constructor finds each required view in source, keeps it in a field and
 * gives it a debouncing click listener that forwards the clicked view, so onClick tells the items
 * apart by id. unbind releases all three.
 */
package com.fentera.comi.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentera.comi.R;

public class PostDetailActivity$MorePopupWindow_ViewBinding implements Unbinder {
  private PostDetailActivity.MorePopupWindow target;

  /**
   * Each view field is kept only so that unbind can detach the listener it was given.
   */
  private View view2131231766;

  private View view2131231765;

  private View view2131231767;

  @UiThread
  public PostDetailActivity$MorePopupWindow_ViewBinding(final PostDetailActivity.MorePopupWindow target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.post_detail_more_report, "method 'onClick'");
    view2131231766 = view;
    // DebouncingOnClickListener ignores repeated clicks that arrive before the first one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.post_detail_more_delete, "method 'onClick'");
    view2131231765 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.post_detail_more_share, "method 'onClick'");
    view2131231767 = view;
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
    // Because target is nulled on the first call, a second unbind throws instead of touching views
    // that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131231766.setOnClickListener(null);
    view2131231766 = null;
    view2131231765.setOnClickListener(null);
    view2131231765 = null;
    view2131231767.setOnClickListener(null);
    view2131231767 = null;
  }
}
