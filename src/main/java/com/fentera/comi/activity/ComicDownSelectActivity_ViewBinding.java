/*
 * Binds ComicDownSelectActivity's annotated fields to views looked up under a root view, and
 * routes clicks on the order, start, select-all and top-layout views to target.onClick. Each
 * lookup is a required one, so a missing view or wrong type fails during binding, not later in the
 * activity. unbind reverses this: it clears the target, nulls every bound field and detaches the
 * four click listeners.
 */
package com.fentera.comi.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.view.ErrorView;
import com.fentera.comi.view.LoadingView;
import com.fentera.comi.widget.ComiTitleBar;

public class ComicDownSelectActivity_ViewBinding implements Unbinder {
  private ComicDownSelectActivity target;

  /**
   * The four clickable views are kept so unbind can remove their listeners after the target's
   * fields are cleared.
   */
  private View view18ed;

  private View view18ef;

  private View view18ee;

  private View view18cb;

  @UiThread
  public ComicDownSelectActivity_ViewBinding(ComicDownSelectActivity target) {
    // Binding from an activity uses its window's decor view as the search root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ComicDownSelectActivity_ViewBinding(final ComicDownSelectActivity target,
      android.view.View source) {
    this.target = target;

    View view;
    target.mComiTitleBar = Utils.findRequiredViewAsType(source, R.id.down_select_title, "field 'mComiTitleBar'", ComiTitleBar.class);
    target.mEpSelListRecycler = Utils.findRequiredViewAsType(source, R.id.comic_down_select_list, "field 'mEpSelListRecycler'", RecyclerView.class);
    target.mTvSelectTip = Utils.findRequiredViewAsType(source, R.id.tv_down_select_msgtip, "field 'mTvSelectTip'", TextView.class);
    // Found and cast in two steps because the same view also needs a click listener, kept in
    // view18ed for unbind.
    view = Utils.findRequiredView(source, R.id.tv_down_select_order, "field 'mTvDownOrder' and method 'onClick'");
    target.mTvDownOrder = Utils.castView(view, R.id.tv_down_select_order, "field 'mTvDownOrder'", TextView.class);
    view18ed = view;
    // Debounced listener, so a burst of rapid taps reaches onClick once rather than starting
    // several downloads.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_down_select_startdown, "field 'mTvStartDown' and method 'onClick'");
    target.mTvStartDown = Utils.castView(view, R.id.tv_down_select_startdown, "field 'mTvStartDown'", TextView.class);
    view18ef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_down_select_all, "field 'mTvSelectAll' and method 'onClick'");
    target.mTvSelectAll = Utils.castView(view, R.id.tv_down_select_all, "field 'mTvSelectAll'", TextView.class);
    view18ee = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.onClick(p0);
      }
    });
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.comicdown_select_error, "field 'mErrorView'", ErrorView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.comicdown_select_loading, "field 'mLoadingView'", LoadingView.class);
    target.mLayoutBottom = Utils.findRequiredView(source, R.id.layout_down_select_bottom, "field 'mLayoutBottom'");
    view = Utils.findRequiredView(source, R.id.layout_down_select_top, "field 'mLayoutTop' and method 'onClick'");
    // Stored as a plain View, so no cast is needed even though it is clickable.
    target.mLayoutTop = view;
    view18cb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.onClick(p0);
      }
    });
    target.mProgressDownSize = Utils.findRequiredViewAsType(source, R.id.progress_down_size_percent, "field 'mProgressDownSize'", ProgressBar.class);
    target.mTxtDownSize = Utils.findRequiredViewAsType(source, R.id.tv_down_size_percent, "field 'mTxtDownSize'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ComicDownSelectActivity target = this.target;
    // A second unbind throws, because the target reference is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mComiTitleBar = null;
    target.mEpSelListRecycler = null;
    target.mTvSelectTip = null;
    target.mTvDownOrder = null;
    target.mTvStartDown = null;
    target.mTvSelectAll = null;
    target.mErrorView = null;
    target.mLoadingView = null;
    target.mLayoutBottom = null;
    target.mLayoutTop = null;
    target.mProgressDownSize = null;
    target.mTxtDownSize = null;

    // Detaching listeners keeps the views from still calling onClick on an unbound activity.
    view18ed.setOnClickListener(null);
    view18ed = null;
    view18ef.setOnClickListener(null);
    view18ef = null;
    view18ee.setOnClickListener(null);
    view18ee = null;
    view18cb.setOnClickListener(null);
    view18cb = null;
  }
}
