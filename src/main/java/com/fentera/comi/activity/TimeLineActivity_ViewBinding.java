/*
 * Binds the five views of TimeLineActivity: each constructor looks up every view id in the given
 * source view, or in the window decor view, and assigns it to the matching activity field. unbind
 * nulls those fields and clears the target, so a second unbind throws IllegalStateException.
 */
package com.fentera.comi.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.view.ErrorView;
import com.fentera.comi.view.LoadingView;
import com.fentera.comi.view.TimeLineTitleBar;
import com.fentera.comi.widget.ComiTitleBar;

public class TimeLineActivity_ViewBinding implements Unbinder {
  private TimeLineActivity target;

  @UiThread
  public TimeLineActivity_ViewBinding(TimeLineActivity target) {
    // Uses the window's decor view, so the content view must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TimeLineActivity_ViewBinding(TimeLineActivity target, View source) {
    this.target = target;

    // Each lookup requires the id to resolve to a view of the given type; the quoted field name is
    // used in the failure message.
    target.mComiTitleBar = Utils.findRequiredViewAsType(source, R.id.titlebar_timeline, "field 'mComiTitleBar'", ComiTitleBar.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_timeline, "field 'mViewPager'", ViewPager.class);
    target.mTimeLineTitleBar = Utils.findRequiredViewAsType(source, R.id.tab_timeline, "field 'mTimeLineTitleBar'", TimeLineTitleBar.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.timeline_loading, "field 'mLoadingView'", LoadingView.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.timeline_error, "field 'mErrorView'", ErrorView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TimeLineActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before nulling the fields makes any repeated call fail at the check
    // above.
    this.target = null;

    target.mComiTitleBar = null;
    target.mViewPager = null;
    target.mTimeLineTitleBar = null;
    target.mLoadingView = null;
    target.mErrorView = null;
  }
}
