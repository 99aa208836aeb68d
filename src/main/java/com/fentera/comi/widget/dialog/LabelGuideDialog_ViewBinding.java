/*
 * Binds LabelGuideDialog's view fields and click handling. The constructor looks up each required
 * view in a source view and stores it in the dialog's fields. For the clickable views it also
 * attaches a debouncing listener that forwards to the dialog's onClick. Views that get a listener
 * are kept in this object's own fields so unbind can detach those listeners later. unbind clears
 * the dialog's fields and the listeners and may run only once. The binding must be created after
 * the dialog's content view exists.
 */
package com.fentera.comi.widget.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentera.comi.R;

public class LabelGuideDialog_ViewBinding implements Unbinder {
  /**
   * The dialog being bound. unbind sets it to null, which is how a second unbind is detected.
   */
  private LabelGuideDialog target;

  /**
   * This and the following View fields hold each view that received a click listener, so that
   * unbind can remove it.
   */
  private View view2131231386;

  private View view2131231387;

  private View view2131231388;

  private View view2131231390;

  private View view2131231391;

  private View view2131231392;

  private View view2131231380;

  private View view2131231378;

  private View view2131231384;

  private View view2131231383;

  private View view2131231389;

  @UiThread
  public LabelGuideDialog_ViewBinding(LabelGuideDialog target) {
    // Binds against the decor view of the dialog's window, so the window must exist and the
    // content must already be set, or the lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * target is final so the anonymous listeners can capture it. source can be any view that
   * contains all the ids, not only the decor view.
   */
  @UiThread
  public LabelGuideDialog_ViewBinding(final LabelGuideDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an IllegalStateException naming the field when the id is not found
    // in source, so a layout missing any of these views fails here rather than later.
    target.mLayoutRoot = Utils.findRequiredView(source, R.id.label_guide_root, "field 'mLayoutRoot'");
    // Each clickable field follows the same steps: find the view, cast it to the field's type,
    // keep it, then attach a listener that calls target.onClick with the clicked view.
    view = Utils.findRequiredView(source, R.id.label_guide_tv_left1, "field 'mTvLeft1' and method 'onClick'");
    target.mTvLeft1 = Utils.castView(view, R.id.label_guide_tv_left1, "field 'mTvLeft1'", TextView.class);
    view2131231386 = view;
    // ButterKnife's DebouncingOnClickListener shares one enabled flag across all its instances.
    // After one click, clicks on any bound view are dropped until the main thread runs the posted
    // re-enable.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is the clicked view, so the dialog's single onClick tells the sources apart by its
        // id.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.label_guide_tv_left2, "field 'mTvLeft2' and method 'onClick'");
    target.mTvLeft2 = Utils.castView(view, R.id.label_guide_tv_left2, "field 'mTvLeft2'", TextView.class);
    view2131231387 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.label_guide_tv_left3, "field 'mTvLeft3' and method 'onClick'");
    target.mTvLeft3 = Utils.castView(view, R.id.label_guide_tv_left3, "field 'mTvLeft3'", TextView.class);
    view2131231388 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.label_guide_tv_right1, "field 'mTvRight1' and method 'onClick'");
    target.mTvRight1 = Utils.castView(view, R.id.label_guide_tv_right1, "field 'mTvRight1'", TextView.class);
    view2131231390 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.label_guide_tv_right2, "field 'mTvRight2' and method 'onClick'");
    target.mTvRight2 = Utils.castView(view, R.id.label_guide_tv_right2, "field 'mTvRight2'", TextView.class);
    view2131231391 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.label_guide_tv_right3, "field 'mTvRight3' and method 'onClick'");
    target.mTvRight3 = Utils.castView(view, R.id.label_guide_tv_right3, "field 'mTvRight3'", TextView.class);
    view2131231392 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These image views only display content: each is found and typed in one call, with no
    // listener and no reference kept here.
    target.mIvLeft1 = Utils.findRequiredViewAsType(source, R.id.label_guide_iv_left1, "field 'mIvLeft1'", ImageView.class);
    target.mIvLeft2 = Utils.findRequiredViewAsType(source, R.id.label_guide_iv_left2, "field 'mIvLeft2'", ImageView.class);
    target.mIvLeft3 = Utils.findRequiredViewAsType(source, R.id.label_guide_iv_left3, "field 'mIvLeft3'", ImageView.class);
    target.mIvRight1 = Utils.findRequiredViewAsType(source, R.id.label_guide_iv_right1, "field 'mIvRight1'", ImageView.class);
    target.mIvRight2 = Utils.findRequiredViewAsType(source, R.id.label_guide_iv_right2, "field 'mIvRight2'", ImageView.class);
    target.mIvRight3 = Utils.findRequiredViewAsType(source, R.id.label_guide_iv_right3, "field 'mIvRight3'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.label_guide_layout_male, "field 'mLayoutMale' and method 'onClick'");
    // mLayoutMale is a plain View field, so no cast is needed.
    target.mLayoutMale = view;
    view2131231380 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.label_guide_layout_female, "field 'mLayoutFeMale' and method 'onClick'");
    target.mLayoutFeMale = view;
    view2131231378 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mIvIconMale = Utils.findRequiredViewAsType(source, R.id.label_guide_iv_male_icon, "field 'mIvIconMale'", ImageView.class);
    target.mIvIconFemale = Utils.findRequiredViewAsType(source, R.id.label_guide_iv_female_icon, "field 'mIvIconFemale'", ImageView.class);
    target.mIvMaleAvatar = Utils.findRequiredViewAsType(source, R.id.label_guide_iv_male_avatar, "field 'mIvMaleAvatar'", ImageView.class);
    target.mIvFeMaleAvatar = Utils.findRequiredViewAsType(source, R.id.label_guide_iv_female_avatar, "field 'mIvFeMaleAvatar'", ImageView.class);
    target.mIvMaleCircle = Utils.findRequiredViewAsType(source, R.id.label_guide_iv_male_circle, "field 'mIvMaleCircle'", ImageView.class);
    target.mIvFeMaleCircle = Utils.findRequiredViewAsType(source, R.id.label_guide_iv_female_circle, "field 'mIvFeMaleCircle'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.label_guide_tv_entercomicool, "field 'mTvEnterComicool' and method 'onClick'");
    target.mTvEnterComicool = Utils.castView(view, R.id.label_guide_tv_entercomicool, "field 'mTvEnterComicool'", TextView.class);
    view2131231384 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTvFavTip = Utils.findRequiredViewAsType(source, R.id.label_guide_tv_favtip, "field 'mTvFavTip'", TextView.class);
    target.mTvSelectLabelTip = Utils.findRequiredViewAsType(source, R.id.label_guide_tv_selectlabel_tip, "field 'mTvSelectLabelTip'", TextView.class);
    target.mIvGenderTip = Utils.findRequiredViewAsType(source, R.id.label_guide_iv_gendertip, "field 'mIvGenderTip'", ImageView.class);
    target.mRecyclerComics = Utils.findRequiredViewAsType(source, R.id.label_guide_recycler_comics, "field 'mRecyclerComics'", RecyclerView.class);
    target.mLayoutError = Utils.findRequiredView(source, R.id.label_guide_layout_error, "field 'mLayoutError'");
    // Close and refresh have no field in the dialog. They are looked up only to attach onClick and
    // are kept here for unbind.
    view = Utils.findRequiredView(source, R.id.label_guide_tv_close, "method 'onClick'");
    view2131231383 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.label_guide_tv_refresh, "method 'onClick'");
    view2131231389 = view;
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
    LabelGuideDialog target = this.target;
    // A second call finds target null and throws here, instead of failing on the view fields that
    // are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are reset, so the guard above trips on any later call.
    this.target = null;

    // Nulls every dialog field this binding set, so the dialog no longer holds the views.
    target.mLayoutRoot = null;
    target.mTvLeft1 = null;
    target.mTvLeft2 = null;
    target.mTvLeft3 = null;
    target.mTvRight1 = null;
    target.mTvRight2 = null;
    target.mTvRight3 = null;
    target.mIvLeft1 = null;
    target.mIvLeft2 = null;
    target.mIvLeft3 = null;
    target.mIvRight1 = null;
    target.mIvRight2 = null;
    target.mIvRight3 = null;
    target.mLayoutMale = null;
    target.mLayoutFeMale = null;
    target.mIvIconMale = null;
    target.mIvIconFemale = null;
    target.mIvMaleAvatar = null;
    target.mIvFeMaleAvatar = null;
    target.mIvMaleCircle = null;
    target.mIvFeMaleCircle = null;
    target.mTvEnterComicool = null;
    target.mTvFavTip = null;
    target.mTvSelectLabelTip = null;
    target.mIvGenderTip = null;
    target.mRecyclerComics = null;
    target.mLayoutError = null;

    // Each listener captures target, so removing it drops the views' references to the dialog
    // before the kept views are released.
    view2131231386.setOnClickListener(null);
    view2131231386 = null;
    view2131231387.setOnClickListener(null);
    view2131231387 = null;
    view2131231388.setOnClickListener(null);
    view2131231388 = null;
    view2131231390.setOnClickListener(null);
    view2131231390 = null;
    view2131231391.setOnClickListener(null);
    view2131231391 = null;
    view2131231392.setOnClickListener(null);
    view2131231392 = null;
    view2131231380.setOnClickListener(null);
    view2131231380 = null;
    view2131231378.setOnClickListener(null);
    view2131231378 = null;
    view2131231384.setOnClickListener(null);
    view2131231384 = null;
    view2131231383.setOnClickListener(null);
    view2131231383 = null;
    view2131231389.setOnClickListener(null);
    view2131231389 = null;
  }
}
