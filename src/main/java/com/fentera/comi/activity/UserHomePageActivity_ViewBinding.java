/*
 * Looks up the user home page activity's seven views in a root view and stores each in one of the
 * activity's fields, then sets those fields back to null on unbind. The one-argument constructor
 * searches the window's decor view, so it must run after the activity's content view is set, or
 * the required lookups fail. The two-argument constructor does all the binding. Unbind may be
 * called once; a second call throws because target has already been nulled.
 */
package com.fentera.comi.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.view.user.UserTitleView;
import com.fentera.comi.widget.ComiTitleBar;
import com.fentera.comi.widget.ComiTitleBarShadow;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class UserHomePageActivity_ViewBinding implements Unbinder {
  private UserHomePageActivity target;

  @UiThread
  public UserHomePageActivity_ViewBinding(UserHomePageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserHomePageActivity_ViewBinding(UserHomePageActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from source or the view is not of the given class,
    // and the message names the field. A layout missing any of these ids therefore fails at bind
    // time instead of leaving a null field to fail later.
    target.mLayoutContent = Utils.findRequiredViewAsType(source, R.id.user_page_contents, "field 'mLayoutContent'", LinearLayout.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.user_page_title_view, "field 'mTitleView'", UserTitleView.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.user_page_viewpager, "field 'mViewPager'", ViewPager.class);
    target.mTab = Utils.findRequiredViewAsType(source, R.id.user_page_tab, "field 'mTab'", MagicIndicator.class);
    target.mComiTitleBar = Utils.findRequiredViewAsType(source, R.id.user_page_titlebar, "field 'mComiTitleBar'", ComiTitleBar.class);
    target.mShadow = Utils.findRequiredViewAsType(source, R.id.user_page_titlebar_shadow, "field 'mShadow'", ComiTitleBarShadow.class);
    target.mTopHolder = Utils.findRequiredViewAsType(source, R.id.user_page_holder, "field 'mTopHolder'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserHomePageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutContent = null;
    target.mTitleView = null;
    target.mViewPager = null;
    target.mTab = null;
    target.mComiTitleBar = null;
    target.mShadow = null;
    target.mTopHolder = null;
  }
}
