/*
 * Fills VideoLevelSetActivity's title bar field and six marker image fields from a root view, and
 * sends clicks on the six level rows to its onClick, which tells them apart by view id. The row
 * views are kept in private fields only so unbind can remove their listeners. Construction must
 * happen after the activity's content view is set. Unbind clears the activity's fields and every
 * listener, and it may be called only once.
 */
package com.fentera.comi.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.widget.ComiTitleBar;

public class VideoLevelSetActivity_ViewBinding implements Unbinder {
  private VideoLevelSetActivity target;

  /**
   * There is one field per clickable row, matching the listeners set in the constructor and
   * cleared in unbind; the names are used as they stand.
   */
  private View view7f0907c6;
  private View view7f0907c8;
  private View view7f0907ca;
  private View view7f0907c7;
  private View view7f0907c9;
  private View view7f0907cb;

  @UiThread
  public VideoLevelSetActivity_ViewBinding(VideoLevelSetActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoLevelSetActivity_ViewBinding(final VideoLevelSetActivity target, View source) {
    this.target = target;

    View view;
    target.mComiTitleBar = Utils.findRequiredViewAsType(source, R.id.video_set_title, "field 'mComiTitleBar'", ComiTitleBar.class);
    // The ids and field names do not share words here (the _stand_ id fills mIvSelFluent2G).
    // Changing either side must keep the pairing that updateSelectItem relies on.
    target.mIvSelFluent2G = Utils.findRequiredViewAsType(source, R.id.video_level_iv_sel_stand_2g, "field 'mIvSelFluent2G'", ImageView.class);
    target.mIvSelStandard2G = Utils.findRequiredViewAsType(source, R.id.video_level_iv_sel_high_2g, "field 'mIvSelStandard2G'", ImageView.class);
    target.mIvSelHigh2G = Utils.findRequiredViewAsType(source, R.id.video_level_iv_sel_super_2g, "field 'mIvSelHigh2G'", ImageView.class);
    target.mIvSelFluentWifi = Utils.findRequiredViewAsType(source, R.id.video_level_iv_sel_stand_wifi, "field 'mIvSelFluentWifi'", ImageView.class);
    target.mIvSelStandardWifi = Utils.findRequiredViewAsType(source, R.id.video_level_iv_sel_high_wifi, "field 'mIvSelStandardWifi'", ImageView.class);
    target.mIvSelHighWifi = Utils.findRequiredViewAsType(source, R.id.video_level_iv_sel_super_wifi, "field 'mIvSelHighWifi'", ImageView.class);
    // The rows are only checked for presence and not cast, since the activity keeps no field for
    // them. A missing row id throws with a message naming onClick.
    view = Utils.findRequiredView(source, R.id.video_level_item_stand_2g, "method 'onClick'");
    view7f0907c6 = view;
    // The debouncing listener ignores a click that arrives before the main thread has finished
    // handling the previous one, so a double tap is handled as one click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_level_item_high_2g, "method 'onClick'");
    view7f0907c8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_level_item_super_2g, "method 'onClick'");
    view7f0907ca = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_level_item_stand_wifi, "method 'onClick'");
    view7f0907c7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_level_item_high_wifi, "method 'onClick'");
    view7f0907c9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_level_item_super_wifi, "method 'onClick'");
    view7f0907cb = view;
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
    VideoLevelSetActivity target = this.target;
    // Calling unbind twice throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mComiTitleBar = null;
    target.mIvSelFluent2G = null;
    target.mIvSelStandard2G = null;
    target.mIvSelHigh2G = null;
    target.mIvSelFluentWifi = null;
    target.mIvSelStandardWifi = null;
    target.mIvSelHighWifi = null;

    // The listeners capture target, so they are removed to stop the rows from calling onClick on
    // the activity after unbinding.
    view7f0907c6.setOnClickListener(null);
    view7f0907c6 = null;
    view7f0907c8.setOnClickListener(null);
    view7f0907c8 = null;
    view7f0907ca.setOnClickListener(null);
    view7f0907ca = null;
    view7f0907c7.setOnClickListener(null);
    view7f0907c7 = null;
    view7f0907c9.setOnClickListener(null);
    view7f0907c9 = null;
    view7f0907cb.setOnClickListener(null);
    view7f0907cb = null;
  }
}
