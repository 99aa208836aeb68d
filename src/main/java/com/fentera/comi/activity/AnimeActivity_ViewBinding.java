/*
 * Connects an AnimeActivity to its layout. The two-argument constructor looks up ten required
 * views by resource id and stores them in the activity's fields. It also attaches debounced click
 * listeners to the share and favor icons, and both forward to handleClick. unbind reverses this by
 * clearing every field and both listeners, and it can succeed only once per binding because a
 * second call throws. The one-argument constructor searches the window's decor view, so the
 * activity's content view must already be set.
 */
package com.fentera.comi.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.view.ErrorView;
import com.fentera.comi.view.LoadingView;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class AnimeActivity_ViewBinding implements Unbinder {
  private AnimeActivity target;

  private View view7f080005;

  private View view7f080003;

  @UiThread
  public AnimeActivity_ViewBinding(AnimeActivity target) {
    // The decor view is the lookup root, so if setContentView has not run yet, the required
    // lookups fail with an exception.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AnimeActivity_ViewBinding(final AnimeActivity target, View source) {
    this.target = target;

    View view;
    target.mContentView = Utils.findRequiredViewAsType(source, R.id.anime_page_content, "field 'mContentView'", LinearLayout.class);
    target.mInfoRoot = Utils.findRequiredViewAsType(source, R.id.anime_layout_infos, "field 'mInfoRoot'", RelativeLayout.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.anime_page_error, "field 'mErrorView'", ErrorView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.anime_page_loading, "field 'mLoadingView'", LoadingView.class);
    // This view is stored both in mIconShare and in view7f080005, so unbind can still reach it to
    // detach the listener after the activity field is cleared.
    view = Utils.findRequiredView(source, R.id.anime_icon_share, "field 'mIconShare' and method 'handleClick'");
    target.mIconShare = Utils.castView(view, R.id.anime_icon_share, "field 'mIconShare'", ImageView.class);
    view7f080005 = view;
    // A debouncing listener drops repeat taps that arrive before the first click has been handled,
    // so rapid taps call handleClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    target.mProgressStar = Utils.findRequiredViewAsType(source, R.id.anime_progress_star, "field 'mProgressStar'", ProgressBar.class);
    target.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.anime_txt_title, "field 'mTxtTitle'", TextView.class);
    target.mInfoPager = Utils.findRequiredViewAsType(source, R.id.anime_pager, "field 'mInfoPager'", ViewPager.class);
    target.mInfoTab = Utils.findRequiredViewAsType(source, R.id.anime_tabs, "field 'mInfoTab'", MagicIndicator.class);
    // The favor icon is wired the same way. handleClick gets the clicked view, so it must tell the
    // two icons apart by id.
    view = Utils.findRequiredView(source, R.id.anime_icon_favor, "field 'mIconFavor' and method 'handleClick'");
    target.mIconFavor = Utils.castView(view, R.id.anime_icon_favor, "field 'mIconFavor'", ImageView.class);
    view7f080003 = view;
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
    AnimeActivity target = this.target;
    // Because target is cleared first, a second unbind throws instead of quietly nulling the same
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContentView = null;
    target.mInfoRoot = null;
    target.mErrorView = null;
    target.mLoadingView = null;
    target.mIconShare = null;
    target.mProgressStar = null;
    target.mTxtTitle = null;
    target.mInfoPager = null;
    target.mInfoTab = null;
    target.mIconFavor = null;

    // The listeners are removed from the retained views so that the anonymous classes stop
    // referring to the activity after unbind.
    view7f080005.setOnClickListener(null);
    view7f080005 = null;
    view7f080003.setOnClickListener(null);
    view7f080003 = null;
  }
}
