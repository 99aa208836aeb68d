/*
 * Connects MyPostsActivity to its layout. It finds the pager and the tab indicator by id and
 * stores them in the activity's fields. It also gives the back view a debouncing click listener
 * that forwards to handleClick. unbind clears those fields and the listener.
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

import net.lucode.hackware.magicindicator.MagicIndicator;

public class MyPostsActivity_ViewBinding implements Unbinder {
  private MyPostsActivity target;

  private View myPostsBackView;

  @UiThread
  public MyPostsActivity_ViewBinding(MyPostsActivity target) {
    // With only the activity given, lookups start from its window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyPostsActivity_ViewBinding(final MyPostsActivity target, View source) {
    this.target = target;

    View view;
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.my_posts_vierpager, "field 'mViewPager'", ViewPager.class);
    target.mPageTab = Utils.findRequiredViewAsType(source, R.id.my_posts_tab, "field 'mPageTab'", MagicIndicator.class);
    view = Utils.findRequiredView(source, R.id.my_posts_back, "method 'handleClick'");
    // The back view is kept only so unbind can remove its listener.
    myPostsBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.handleClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyPostsActivity target = this.target;
    // target is nulled before the fields are cleared, so a second unbind throws here instead of
    // touching cleared references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mPageTab = null;

    myPostsBackView.setOnClickListener(null);
    myPostsBackView = null;
  }
}
