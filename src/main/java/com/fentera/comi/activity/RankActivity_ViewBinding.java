/*
 * Binds RankActivity's six view fields by id and clears them again in unbind. The one-argument
 * constructor looks the views up from the activity window's decor view. findRequiredViewAsType
 * fails when an id is missing or the view has another type, and the quoted field name appears in
 * that failure message.
 */
package com.fentera.comi.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.view.ErrorView;
import com.fentera.comi.view.LoadingView;
import com.fentera.comi.widget.ComiTitleBarShadow;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class RankActivity_ViewBinding implements Unbinder {
  private RankActivity target;

  @UiThread
  public RankActivity_ViewBinding(RankActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RankActivity_ViewBinding(RankActivity target, View source) {
    this.target = target;

    target.mIvRankBack = Utils.findRequiredViewAsType(source, R.id.rank_back, "field 'mIvRankBack'", ImageView.class);
    target.mViewTab = Utils.findRequiredViewAsType(source, R.id.rank_tab, "field 'mViewTab'", MagicIndicator.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.rank_viewpager, "field 'mViewPager'", ViewPager.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.rank_errorview, "field 'mErrorView'", ErrorView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.rank_loadingview, "field 'mLoadingView'", LoadingView.class);
    target.mShadow = Utils.findRequiredViewAsType(source, R.id.rank_titlebar_shadow, "field 'mShadow'", ComiTitleBarShadow.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RankActivity target = this.target;
    // The first unbind sets target to null, so a second call throws instead of clearing the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind these fields are null, and the null checks on mViewPager and mShadow in
    // RankActivity's listeners would then skip their work.
    target.mIvRankBack = null;
    target.mViewTab = null;
    target.mViewPager = null;
    target.mErrorView = null;
    target.mLoadingView = null;
    target.mShadow = null;
  }
}
