/*
 * Connects ComicDownActivity's annotated fields and click handler to views found under a given
 * root view. The constructor looks up each required view and stores it on the activity. For each
 * clickable view it installs a DebouncingOnClickListener that forwards to the activity's onClick,
 * and keeps that view in a private field. unbind clears the activity's fields, detaches the
 * listeners through those kept fields and drops them; it may run only once.
 */
package com.fentera.comi.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.view.ErrorView;
import com.fentera.comi.view.LoadingView;
import com.fentera.comi.widget.ComiTitleBar;

public class ComicDownActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. unbind sets it to null, which is how a second unbind is detected.
   */
  private ComicDownActivity target;

  /**
   * Each of these fields keeps one clickable view so that unbind can remove its listener.
   */
  private View view2131231419;

  private View view2131231409;

  private View view2131231413;

  private View view2131232264;

  private View view2131232263;

  private View view2131232262;

  private View view2131232266;

  private View view2131232267;

  private View view2131231418;

  @UiThread
  public ComicDownActivity_ViewBinding(ComicDownActivity target) {
    // Uses the window's decor view as the root, so the activity's content must already be set, as
    // onCreate does before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ComicDownActivity_ViewBinding(final ComicDownActivity target, View source) {
    this.target = target;

    View view;
    target.mComiTitleBar = Utils.findRequiredViewAsType(source, R.id.offline_down_title, "field 'mComiTitleBar'", ComiTitleBar.class);
    target.mLvComicDown = Utils.findRequiredViewAsType(source, R.id.comic_down_list, "field 'mLvComicDown'", ListView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.comicdown_loading, "field 'mLoadingView'", LoadingView.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.comicdown_error, "field 'mErrorView'", ErrorView.class);
    // A required lookup fails when the id is absent from the layout; the description string names
    // the field and method concerned.
    view = Utils.findRequiredView(source, R.id.layout_down_edit, "field 'mEditBarLayout' and method 'onClick'");
    target.mEditBarLayout = view;
    view2131231409 = view;
    // The debouncing listener suppresses a click that arrives right after another, then calls the
    // activity's onClick, which dispatches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_down_edit_btn, "field 'mTvOperateBtn' and method 'onClick'");
    // castView checks that the found view is a TextView before assigning it to the typed field.
    target.mTvOperateBtn = Utils.castView(view, R.id.tv_down_edit_btn, "field 'mTvOperateBtn'", TextView.class);
    view2131232262 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_down_edit_select_all, "field 'mTvSelectAll' and method 'onClick'");
    target.mTvSelectAll = Utils.castView(view, R.id.tv_down_edit_select_all, "field 'mTvSelectAll'", TextView.class);
    view2131232263 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mLayoutContent = Utils.findRequiredViewAsType(source, R.id.layout_down_content, "field 'mLayoutContent'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.layout_down_more, "field 'mLayoutDownMore' and method 'onClick'");
    target.mLayoutDownMore = Utils.castView(view, R.id.layout_down_more, "field 'mLayoutDownMore'", LinearLayout.class);
    view2131231413 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mProgressDownSize = Utils.findRequiredViewAsType(source, R.id.progress_down_size_percent, "field 'mProgressDownSize'", ProgressBar.class);
    target.mTxtDownSize = Utils.findRequiredViewAsType(source, R.id.tv_down_size_percent, "field 'mTxtDownSize'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_down_operate_all, "field 'mTvOperateAll' and method 'onClick'");
    target.mTvOperateAll = Utils.castView(view, R.id.tv_down_operate_all, "field 'mTvOperateAll'", TextView.class);
    view2131232266 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTvSelectTip = Utils.findRequiredViewAsType(source, R.id.tv_down_msgtip, "field 'mTvSelectTip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_down_order, "field 'mTvDownOrder' and method 'onClick'");
    target.mTvDownOrder = Utils.castView(view, R.id.tv_down_order, "field 'mTvDownOrder'", TextView.class);
    view2131232267 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_down_top, "field 'mLayoutTop' and method 'onClick'");
    target.mLayoutTop = view;
    view2131231419 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // This view and the size-percent layout only carry the click listener; no activity field holds
    // them.
    view = Utils.findRequiredView(source, R.id.tv_down_more, "method 'onClick'");
    view2131232264 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_down_size_percent, "method 'onClick'");
    view2131231418 = view;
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
    ComicDownActivity target = this.target;
    // A second unbind throws instead of detaching the listeners twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity's view fields are set to null so it no longer refers to the bound views.
    target.mComiTitleBar = null;
    target.mLvComicDown = null;
    target.mLoadingView = null;
    target.mErrorView = null;
    target.mEditBarLayout = null;
    target.mTvOperateBtn = null;
    target.mTvSelectAll = null;
    target.mLayoutContent = null;
    target.mLayoutDownMore = null;
    target.mProgressDownSize = null;
    target.mTxtDownSize = null;
    target.mTvOperateAll = null;
    target.mTvSelectTip = null;
    target.mTvDownOrder = null;
    target.mLayoutTop = null;

    // The listeners are removed so the views no longer refer back to the activity through their
    // click forwarders.
    view2131231409.setOnClickListener(null);
    view2131231409 = null;
    view2131232262.setOnClickListener(null);
    view2131232262 = null;
    view2131232263.setOnClickListener(null);
    view2131232263 = null;
    view2131231413.setOnClickListener(null);
    view2131231413 = null;
    view2131232266.setOnClickListener(null);
    view2131232266 = null;
    view2131232267.setOnClickListener(null);
    view2131232267 = null;
    view2131231419.setOnClickListener(null);
    view2131231419 = null;
    view2131232264.setOnClickListener(null);
    view2131232264 = null;
    view2131231418.setOnClickListener(null);
    view2131231418 = null;
  }
}
