/*
 * Binds the views of ComicDetailsActivity's details page to its fields and attaches a click
 * listener to ten of them, all forwarding to the activity's handleClick. The constructor looks up
 * every view under one root, either a given view or the window's decor view. It keeps each
 * clickable view in a matching field of this class. unbind clears the activity fields, then uses
 * those kept views to detach the listeners, and refuses to run a second time.
 */
package com.fentera.comi.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.view.ErrorView;
import com.fentera.comi.view.LoadingView;
import com.fentera.comi.widget.ComiImageView;
import com.fentera.comi.widget.ComiTitleBarShadow;
import com.fentera.comi.widget.UserAvatarInnerImageView;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class ComicDetailsActivity_ViewBinding implements Unbinder {
  private ComicDetailsActivity target;

  /**
   * Each of the ten View fields below holds one clickable view assigned in the constructor. They
   * exist so unbind can remove that view's listener.
   */
  private View view2131231061;

  private View view2131231022;

  private View view2131231025;

  private View view2131231047;

  private View view2131231053;

  private View view2131231023;

  private View view2131231048;

  private View view2131231024;

  private View view2131231021;

  private View view2131231020;

  /**
   * Delegates with the decor view as root, which requires the activity's content view to be set
   * beforehand.
   */
  @UiThread
  public ComicDetailsActivity_ViewBinding(ComicDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ComicDetailsActivity_ViewBinding(final ComicDetailsActivity target, View source) {
    this.target = target;

    // Reused for each clickable view: found once with findRequiredView, cast into the activity
    // field, saved for unbind and given a listener.
    View view;
    // Views without a click handler are found and type-checked in one call. A missing id or wrong
    // type throws, naming the field from the quoted text.
    target.mLayout = Utils.findRequiredViewAsType(source, R.id.detailspage_layout, "field 'mLayout'", RelativeLayout.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.detailspage_loading, "field 'mLoadingView'", LoadingView.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.detailspage_error, "field 'mErrorView'", ErrorView.class);
    target.mLayoutContent = Utils.findRequiredViewAsType(source, R.id.detailspage_content, "field 'mLayoutContent'", LinearLayout.class);
    target.mLayoutTopArea = Utils.findRequiredViewAsType(source, R.id.detailspage_top_area, "field 'mLayoutTopArea'", RelativeLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.detailspage_viewpager, "field 'mViewPager'", ViewPager.class);
    target.mPageTab = Utils.findRequiredViewAsType(source, R.id.detailspage_pagetab, "field 'mPageTab'", MagicIndicator.class);
    target.mImgPosterLarge = Utils.findRequiredViewAsType(source, R.id.detailspage_poster_large, "field 'mImgPosterLarge'", ComiImageView.class);
    target.mTxtMainTitle = Utils.findRequiredViewAsType(source, R.id.detailspage_txt_maintitle, "field 'mTxtMainTitle'", TextView.class);
    // The description names both the field and the handleClick method, so a lookup failure points
    // at both bindings that rely on this view.
    view = Utils.findRequiredView(source, R.id.detailspage_txt_subtitle, "field 'mTxtSubTitle' and method 'handleClick'");
    // castView does the type check separately from the lookup and uses the same id for its error
    // message.
    target.mTxtSubTitle = Utils.castView(view, R.id.detailspage_txt_subtitle, "field 'mTxtSubTitle'", TextView.class);
    view2131231061 = view;
    // The debouncing listener drops clicks that arrive before its posted re-enable runs on the
    // main thread, so a quick double tap reaches handleClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All ten listeners call the same handleClick with the clicked view, so handleClick must
        // tell the controls apart from that view, for example by its id.
        target.handleClick(p0);
      }
    });
    // The favor button, start button and favor area follow the same find, cast, keep and listen
    // steps as the subtitle above.
    view = Utils.findRequiredView(source, R.id.detailspage_btn_favor, "field 'mBtnFavor' and method 'handleClick'");
    target.mBtnFavor = Utils.castView(view, R.id.detailspage_btn_favor, "field 'mBtnFavor'", TextView.class);
    view2131231022 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.detailspage_btn_start, "field 'mBtnStart' and method 'handleClick'");
    target.mBtnStart = Utils.castView(view, R.id.detailspage_btn_start, "field 'mBtnStart'", TextView.class);
    view2131231025 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.detailspage_favor_area, "field 'mLayoutFavorArea' and method 'handleClick'");
    target.mLayoutFavorArea = Utils.castView(view, R.id.detailspage_favor_area, "field 'mLayoutFavorArea'", RelativeLayout.class);
    view2131231047 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    target.mTxtRating = Utils.findRequiredViewAsType(source, R.id.detailspage_txt_rating, "field 'mTxtRating'", TextView.class);
    view = Utils.findRequiredView(source, R.id.detailspage_opt_avatar, "field 'mImgAvatar' and method 'handleClick'");
    target.mImgAvatar = Utils.castView(view, R.id.detailspage_opt_avatar, "field 'mImgAvatar'", UserAvatarInnerImageView.class);
    view2131231053 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    // The title bar is bound and checked as a RelativeLayout here, so the view at this id must be
    // a RelativeLayout or a subclass.
    target.mComiTitleBar = Utils.findRequiredViewAsType(source, R.id.detailspage_titlebar, "field 'mComiTitleBar'", RelativeLayout.class);
    target.mShadow = Utils.findRequiredViewAsType(source, R.id.detailspage_titlebar_shadow, "field 'mShadow'", ComiTitleBarShadow.class);
    view = Utils.findRequiredView(source, R.id.detailspage_btn_sendpost, "field 'mImgSendPost' and method 'handleClick'");
    target.mImgSendPost = Utils.castView(view, R.id.detailspage_btn_sendpost, "field 'mImgSendPost'", FloatingActionButton.class);
    view2131231023 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    // The guide background image is clickable, while the guide download image bound next is a
    // plain field with no listener.
    view = Utils.findRequiredView(source, R.id.detailspage_guide_backgroud, "field 'mImgGuideBackground' and method 'handleClick'");
    target.mImgGuideBackground = Utils.castView(view, R.id.detailspage_guide_backgroud, "field 'mImgGuideBackground'", ImageView.class);
    view2131231048 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    target.mImgGuideDownload = Utils.findRequiredViewAsType(source, R.id.detailspage_guide_download, "field 'mImgGuideDownload'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.detailspage_btn_share, "field 'mImgShare' and method 'handleClick'");
    target.mImgShare = Utils.castView(view, R.id.detailspage_btn_share, "field 'mImgShare'", ImageView.class);
    view2131231024 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.detailspage_btn_download, "field 'mImgDownload' and method 'handleClick'");
    target.mImgDownload = Utils.castView(view, R.id.detailspage_btn_download, "field 'mImgDownload'", ImageView.class);
    view2131231021 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    // The title bar title text is only bound; the back button after it is the last clickable view.
    target.mTitlebarTitle = Utils.findRequiredViewAsType(source, R.id.detailspage_txt_titlebar_title, "field 'mTitlebarTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.detailspage_btn_back, "field 'mImgBack' and method 'handleClick'");
    target.mImgBack = Utils.castView(view, R.id.detailspage_btn_back, "field 'mImgBack'", ImageView.class);
    view2131231020 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
  }

  /**
   * The target is read and cleared first, so a repeated call throws before touching any field.
   */
  @Override
  @CallSuper
  public void unbind() {
    ComicDetailsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field lets the activity drop its references to the view tree.
    target.mLayout = null;
    target.mLoadingView = null;
    target.mErrorView = null;
    target.mLayoutContent = null;
    target.mLayoutTopArea = null;
    target.mViewPager = null;
    target.mPageTab = null;
    target.mImgPosterLarge = null;
    target.mTxtMainTitle = null;
    target.mTxtSubTitle = null;
    target.mBtnFavor = null;
    target.mBtnStart = null;
    target.mLayoutFavorArea = null;
    target.mTxtRating = null;
    target.mImgAvatar = null;
    target.mComiTitleBar = null;
    target.mShadow = null;
    target.mImgSendPost = null;
    target.mImgGuideBackground = null;
    target.mImgGuideDownload = null;
    target.mImgShare = null;
    target.mImgDownload = null;
    target.mTitlebarTitle = null;
    target.mImgBack = null;

    // Each listener is detached through the kept view before that field is cleared; clearing first
    // would leave nothing to call setOnClickListener on.
    view2131231061.setOnClickListener(null);
    view2131231061 = null;
    view2131231022.setOnClickListener(null);
    view2131231022 = null;
    view2131231025.setOnClickListener(null);
    view2131231025 = null;
    view2131231047.setOnClickListener(null);
    view2131231047 = null;
    view2131231053.setOnClickListener(null);
    view2131231053 = null;
    view2131231023.setOnClickListener(null);
    view2131231023 = null;
    view2131231048.setOnClickListener(null);
    view2131231048 = null;
    view2131231024.setOnClickListener(null);
    view2131231024 = null;
    view2131231021.setOnClickListener(null);
    view2131231021 = null;
    // The back button is the last of the ten; after this the binding holds no views.
    view2131231020.setOnClickListener(null);
    view2131231020 = null;
  }
}
