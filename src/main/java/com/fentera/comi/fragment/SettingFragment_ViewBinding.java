/*
 * Finds the settings screen's views inside an inflated layout, stores them in the
 * SettingFragment's fields, and sends clicks on thirteen of those views to the fragment's one
 * onClick method. The constructor does all of the lookup and listener wiring at once, against the
 * root view it is given. Each view that gets a click listener is also kept in a private field
 * here, so that unbind can detach the listener later. unbind expects the constructor to have run
 * first, clears both the fragment's fields and the listeners, and throws if it is called a second
 * time.
 */
package com.fentera.comi.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.widget.UserAvatarView;

public class SettingFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; unbind sets it to null, and later calls check that null to detect
   * that the bindings are already cleared.
   */
  private SettingFragment target;

  /**
   * This field and the twelve like it below each hold one view that has a click listener. The
   * constructor sets every one of them and unbind reads and clears every one of them, so the two
   * lists must stay in step.
   */
  private View view2131558593;

  private View view2131558595;

  private View view2131558601;

  private View view2131558605;

  private View view2131558607;

  private View view2131558609;

  private View view2131558611;

  private View view2131558613;

  private View view2131558614;

  private View view2131558615;

  private View view2131558616;

  private View view2131558617;

  private View view2131558618;

  @UiThread
  public SettingFragment_ViewBinding(final SettingFragment target, View source) {
    this.target = target;

    // A scratch variable reused for each clickable view, so that the same instance can go both
    // into the fragment's field and into this class's field.
    View view;
    target.mLayoutContent = Utils.findRequiredViewAsType(source, R.id.set_layout_content, "field 'mLayoutContent'", LinearLayout.class);
    target.mTvCacheSize = Utils.findRequiredViewAsType(source, R.id.tv_cache_size, "field 'mTvCacheSize'", TextView.class);
    target.mIvUpdateNewTip = Utils.findRequiredViewAsType(source, R.id.update_new_tip, "field 'mIvUpdateNewTip'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.set_item_logout, "field 'mViewLogout' and method 'onClick'");
    target.mViewLogout = view;
    view2131558618 = view;
    // ButterKnife's debouncing listener ignores further clicks on any debounced view until the
    // main thread re-enables them, so a quick double tap runs onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every listener passes in the clicked view, so the fragment's onClick has to tell the
        // items apart from that view, for example by its id.
        target.onClick(p0);
      }
    });
    target.mTxtLogin = Utils.findRequiredViewAsType(source, R.id.txt_set_login, "field 'mTxtLogin'", TextView.class);
    target.mImgLogin = Utils.findRequiredViewAsType(source, R.id.iv_set_icon_login, "field 'mImgLogin'", UserAvatarView.class);
    view = Utils.findRequiredView(source, R.id.set_item_login, "field 'mViewLogin' and method 'onClick'");
    target.mViewLogin = view;
    view2131558617 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTvCacheDir = Utils.findRequiredViewAsType(source, R.id.tv_cachedir, "field 'mTvCacheDir'", TextView.class);
    view = Utils.findRequiredView(source, R.id.set_item_cache_dir, "field 'mLayoutCacheDir' and method 'onClick'");
    target.mLayoutCacheDir = view;
    view2131558593 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Divider views are only looked up and stored; they get no click handling.
    target.mLineCacheDir = Utils.findRequiredView(source, R.id.line_set_item_cachedir, "field 'mLineCacheDir'");
    target.mLineUpdate = Utils.findRequiredView(source, R.id.line_set_item_check_update, "field 'mLineUpdate'");
    view = Utils.findRequiredView(source, R.id.set_item_check_update, "field 'mLayoutUpdate' and method 'onClick'");
    // The view is found as a plain View and then cast, so a layout that uses a class other than
    // RelativeLayout for this id fails here rather than later in the fragment.
    target.mLayoutUpdate = Utils.castView(view, R.id.set_item_check_update, "field 'mLayoutUpdate'", RelativeLayout.class);
    view2131558601 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mLineVideoLevel = Utils.findRequiredView(source, R.id.set_line_video_level, "field 'mLineVideoLevel'");
    view = Utils.findRequiredView(source, R.id.set_item_video_level, "field 'mLayoutVideoLevel' and method 'onClick'");
    target.mLayoutVideoLevel = view;
    view2131558605 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.set_item_feedback, "field 'mLayoutFeedback' and method 'onClick'");
    target.mLayoutFeedback = Utils.castView(view, R.id.set_item_feedback, "field 'mLayoutFeedback'", RelativeLayout.class);
    view2131558607 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mLineFeedback = Utils.findRequiredView(source, R.id.set_item_line_feedback, "field 'mLineFeedback'");
    view = Utils.findRequiredView(source, R.id.set_item_about, "field 'mLayoutAbout' and method 'onClick'");
    target.mLayoutAbout = Utils.castView(view, R.id.set_item_about, "field 'mLayoutAbout'", RelativeLayout.class);
    view2131558609 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mLineAbout = Utils.findRequiredView(source, R.id.set_item_about_line, "field 'mLineAbout'");
    view = Utils.findRequiredView(source, R.id.set_item_safety, "field 'mLayoutSafety' and method 'onClick'");
    target.mLayoutSafety = Utils.castView(view, R.id.set_item_safety, "field 'mLayoutSafety'", RelativeLayout.class);
    view2131558611 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The five views from here on are needed only for their clicks, so the fragment gets no field
    // for them and only this class keeps a reference.
    view = Utils.findRequiredView(source, R.id.set_item_clean_cache, "method 'onClick'");
    view2131558595 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.set_item_clean_read, "method 'onClick'");
    view2131558613 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.set_item_use_legacy, "method 'onClick'");
    view2131558614 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.set_item_read_level, "method 'onClick'");
    view2131558615 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.set_item_score, "method 'onClick'");
    view2131558616 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Must be called at most once for each binding.
   */
  @Override
  @CallSuper
  public void unbind() {
    SettingFragment target = this.target;
    // The first call sets target to null, so any second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the fragment fields assigned in the constructor are cleared; the five click-only views
    // were never stored on the fragment.
    target.mLayoutContent = null;
    target.mTvCacheSize = null;
    target.mIvUpdateNewTip = null;
    target.mViewLogout = null;
    target.mTxtLogin = null;
    target.mImgLogin = null;
    target.mViewLogin = null;
    target.mTvCacheDir = null;
    target.mLayoutCacheDir = null;
    target.mLineCacheDir = null;
    target.mLineUpdate = null;
    target.mLayoutUpdate = null;
    target.mLineVideoLevel = null;
    target.mLayoutVideoLevel = null;
    target.mLayoutFeedback = null;
    target.mLineFeedback = null;
    target.mLayoutAbout = null;
    target.mLineAbout = null;
    target.mLayoutSafety = null;

    // Removing each listener stops the view from holding the anonymous listener, which in turn
    // holds a reference to the fragment.
    view2131558618.setOnClickListener(null);
    view2131558618 = null;
    view2131558617.setOnClickListener(null);
    view2131558617 = null;
    view2131558593.setOnClickListener(null);
    view2131558593 = null;
    view2131558601.setOnClickListener(null);
    view2131558601 = null;
    view2131558605.setOnClickListener(null);
    view2131558605 = null;
    view2131558607.setOnClickListener(null);
    view2131558607 = null;
    view2131558609.setOnClickListener(null);
    view2131558609 = null;
    view2131558611.setOnClickListener(null);
    view2131558611 = null;
    view2131558595.setOnClickListener(null);
    view2131558595 = null;
    view2131558613.setOnClickListener(null);
    view2131558613 = null;
    view2131558614.setOnClickListener(null);
    view2131558614 = null;
    view2131558615.setOnClickListener(null);
    view2131558615 = null;
    view2131558616.setOnClickListener(null);
    view2131558616 = null;
  }
}
