/*
 * Connects AboutActivity's annotated fields and onClick method to views in the given source view.
 * The constructor looks up each required view, stores it in the target's field, and gives the six
 * clickable views a debouncing listener that forwards to target.onClick. It also keeps those six
 * views so unbind can later detach their listeners and clear both the target's fields and its own.
 * After unbind the object can't be used again.
 */
package com.fentera.comi.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.widget.ComiTitleBar;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  private View tvAboutVersionView;
  private View aboutItemWebView;
  private View aboutItemWeiboView;
  private View aboutItemWeichatView;
  private View aboutItemQqGroupView;
  private View aboutItemQqView;

  @UiThread
  public AboutActivity_ViewBinding(AboutActivity target) {
    // With no source given, the activity's decor view is searched, so the content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    View view;
    // Utils.findRequiredView and its typed form throw when the id is missing. The message string
    // names the field or method that needed it.
    target.mComiTitleBar = Utils.findRequiredViewAsType(source, R.id.about_title, "field 'mComiTitleBar'", ComiTitleBar.class);
    // The version text is both a bound field and a click target. That is why the view is cast to
    // TextView and also kept in tvAboutVersionView.
    view = Utils.findRequiredView(source, R.id.tv_about_version, "field 'mTvVersion' and method 'onClick'");
    target.mTvVersion = Utils.castView(view, R.id.tv_about_version, "field 'mTvVersion'", TextView.class);
    tvAboutVersionView = view;
    // DebouncingOnClickListener drops rapid repeat clicks before passing the view on to the single
    // shared onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.about_item_web, "field 'mLayoutWebsite' and method 'onClick'");
    target.mLayoutWebsite = Utils.castView(view, R.id.about_item_web, "field 'mLayoutWebsite'", RelativeLayout.class);
    aboutItemWebView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The website separator line is bound only as a field and gets no click listener.
    target.mLineWebsite = Utils.findRequiredView(source, R.id.about_item_website_line, "field 'mLineWebsite'");
    // The Weibo, WeChat and QQ rows are bound only for clicks, so they are kept here but never put
    // into the target.
    view = Utils.findRequiredView(source, R.id.about_item_weibo, "method 'onClick'");
    aboutItemWeiboView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.about_item_weichat, "method 'onClick'");
    aboutItemWeichatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.about_item_qq_group, "method 'onClick'");
    aboutItemQqGroupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.about_item_qq, "method 'onClick'");
    aboutItemQqView = view;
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
    AboutActivity target = this.target;
    // The target is cleared first, so a second unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the target's fields drops its references to the views.
    target.mComiTitleBar = null;
    target.mTvVersion = null;
    target.mLayoutWebsite = null;
    target.mLineWebsite = null;

    // Each listener is removed before the reference is dropped, so the views stop calling back
    // into the activity.
    tvAboutVersionView.setOnClickListener(null);
    tvAboutVersionView = null;
    aboutItemWebView.setOnClickListener(null);
    aboutItemWebView = null;
    aboutItemWeiboView.setOnClickListener(null);
    aboutItemWeiboView = null;
    aboutItemWeichatView.setOnClickListener(null);
    aboutItemWeichatView = null;
    aboutItemQqGroupView.setOnClickListener(null);
    aboutItemQqGroupView = null;
    aboutItemQqView.setOnClickListener(null);
    aboutItemQqView = null;
  }
}
