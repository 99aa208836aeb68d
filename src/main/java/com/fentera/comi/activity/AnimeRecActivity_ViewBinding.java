/*
 * Connects an AnimeRecActivity to its layout. It looks up the tab indicator, pager, background and
 * shadow views and stores them in the activity's fields. It also attaches debounced click
 * listeners to the search and back buttons, and both call handleClick. Neither button is stored in
 * an activity field; their views are kept here only so unbind can detach the listeners. unbind
 * clears the four fields and both listeners, and a second call throws.
 */
package com.fentera.comi.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.view.BackgroundImageView;
import com.fentera.comi.widget.ComiTitleBarShadow;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class AnimeRecActivity_ViewBinding implements Unbinder {
  private AnimeRecActivity target;

  private View view7f0800a3;

  private View view7f0800a2;

  @UiThread
  public AnimeRecActivity_ViewBinding(AnimeRecActivity target) {
    // The lookup runs against the window's decor view, so the content layout must be set before
    // this constructor is called.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AnimeRecActivity_ViewBinding(final AnimeRecActivity target, View source) {
    this.target = target;

    View view;
    target.mViewTab = Utils.findRequiredViewAsType(source, R.id.anime_rec_tab, "field 'mViewTab'", MagicIndicator.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.anime_rec_viewpager, "field 'mViewPager'", ViewPager.class);
    target.mImgBackground = Utils.findRequiredViewAsType(source, R.id.statusbar_background, "field 'mImgBackground'", BackgroundImageView.class);
    target.mShadow = Utils.findRequiredViewAsType(source, R.id.anime_rec_shadow, "field 'mShadow'", ComiTitleBarShadow.class);
    // The button is required, so a layout without this id makes binding fail with an exception.
    view = Utils.findRequiredView(source, R.id.anime_rec_search, "method 'handleClick'");
    view7f0800a3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.anime_rec_back, "method 'handleClick'");
    view7f0800a2 = view;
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
    AnimeRecActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewTab = null;
    target.mViewPager = null;
    target.mImgBackground = null;
    target.mShadow = null;

    // Detaching the listeners stops the retained buttons from calling back into the activity after
    // unbind.
    view7f0800a3.setOnClickListener(null);
    view7f0800a3 = null;
    view7f0800a2.setOnClickListener(null);
    view7f0800a2 = null;
  }
}
