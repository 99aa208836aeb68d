/*
 * Connects GameCenterActivity to its layout. The constructor finds each required view by id,
 * stores it in the activity's fields and routes clicks on the VIP, category, homepage and login
 * views to the activity's onClick. The clickable views are also kept here so unbind can detach
 * their listeners; unbind clears the activity's fields and succeeds only once.
 */
package com.fentera.comi.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.view.EmptyView;
import com.fentera.comi.view.ErrorView;
import com.fentera.comi.view.LoadingView;
import com.fentera.comi.widget.ComiTitleBar;
import com.fentera.comi.widget.PullRefreshRecyclerView;

public class GameCenterActivity_ViewBinding implements Unbinder {
  private GameCenterActivity target;

  private View vipView;
  private View categoryView;
  private View homepageView;
  private View loginView;

  @UiThread
  public GameCenterActivity_ViewBinding(GameCenterActivity target) {
    // Uses the window's decor view as the root, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GameCenterActivity_ViewBinding(final GameCenterActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the view is missing or has another type; the quoted text names the
    // field in that error.
    target.mComiTitleBar = Utils.findRequiredViewAsType(source, R.id.game_center_titlebar, "field 'mComiTitleBar'", ComiTitleBar.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.game_center_recyerview, "field 'mRecyclerView'", PullRefreshRecyclerView.class);
    target.mLayoutLoginTip = Utils.findRequiredView(source, R.id.game_center_layout_login_tip, "field 'mLayoutLoginTip'");
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.game_center_error, "field 'mErrorView'", ErrorView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.game_center_loading, "field 'mLoadingView'", LoadingView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.game_center_empty, "field 'mEmptyView'", EmptyView.class);
    view = Utils.findRequiredView(source, R.id.game_center_tv_vip, "field 'mTxtVip' and method 'onClick'");
    target.mTxtVip = Utils.castView(view, R.id.game_center_tv_vip, "field 'mTxtVip'", TextView.class);
    // Kept so unbind can remove this click listener later.
    vipView = view;
    // DebouncingOnClickListener drops repeated clicks made in quick succession, so a double tap
    // does not, for example, open two category dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.game_center_tv_category, "field 'mTxtCategory' and method 'onClick'");
    target.mTxtCategory = Utils.castView(view, R.id.game_center_tv_category, "field 'mTxtCategory'", TextView.class);
    categoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.game_center_tv_homepage, "field 'mTxtHomepage' and method 'onClick'");
    target.mTxtHomepage = Utils.castView(view, R.id.game_center_tv_homepage, "field 'mTxtHomepage'", TextView.class);
    homepageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The login view has only a click handler and no activity field, so loginView is the only
    // reference unbind has to it.
    view = Utils.findRequiredView(source, R.id.game_center_tv_login, "method 'onClick'");
    loginView = view;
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
    GameCenterActivity target = this.target;
    // A second unbind fails here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the activity's references to its views.
    target.mComiTitleBar = null;
    target.mRecyclerView = null;
    target.mLayoutLoginTip = null;
    target.mErrorView = null;
    target.mLoadingView = null;
    target.mEmptyView = null;
    target.mTxtVip = null;
    target.mTxtCategory = null;
    target.mTxtHomepage = null;

    // Removing the listeners stops the views from reaching the activity through the click
    // callbacks.
    vipView.setOnClickListener(null);
    vipView = null;
    categoryView.setOnClickListener(null);
    categoryView = null;
    homepageView.setOnClickListener(null);
    homepageView = null;
    loginView.setOnClickListener(null);
    loginView = null;
  }
}
