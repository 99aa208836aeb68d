/*
 * Butter Knife view binding for a DutyItemHolder. The constructor finds each required view in the
 * item's root view and stores it in the holder's fields. Clicks on the action button and on the
 * root layout go to the holder's onClick through debounced listeners. The two clickable views are
 * also kept here so unbind can detach their listeners. unbind then nulls every bound field and may
 * run only once.
 */
package com.fentera.comi.view.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.widget.ComiImageView;

public class DutyListAdapter$DutyItemHolder_ViewBinding implements Unbinder {
  private DutyListAdapter.DutyItemHolder target;

  private View tvDutyBtnView;

  private View layoutDutyRootView;

  @UiThread
  public DutyListAdapter$DutyItemHolder_ViewBinding(final DutyListAdapter.DutyItemHolder target,
      View source) {
    this.target = target;

    View view;
    // The findRequired calls fail when the id is absent from the source view, and the error quotes
    // the given field description.
    target.mTvDutyTitle = Utils.findRequiredViewAsType(source, R.id.dutyitem_tv_title, "field 'mTvDutyTitle'", TextView.class);
    target.mTvDutySubtitle = Utils.findRequiredViewAsType(source, R.id.dutyitem_tv_subtitle, "field 'mTvDutySubtitle'", TextView.class);
    target.mTvDutyAward = Utils.findRequiredViewAsType(source, R.id.dutyitem_tv_award, "field 'mTvDutyAward'", TextView.class);
    view = Utils.findRequiredView(source, R.id.dutyitem_tv_btn_action, "field 'mTvDutyBtn' and method 'onClick'");
    target.mTvDutyBtn = Utils.castView(view, R.id.dutyitem_tv_btn_action, "field 'mTvDutyBtn'", TextView.class);
    // This view backs both a holder field and a click handler, so it is cast for the field and
    // kept uncast here for unbind.
    tvDutyBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.mProgressBarAction = Utils.findRequiredViewAsType(source, R.id.dutyitem_action_loading, "field 'mProgressBarAction'", ProgressBar.class);
    target.mLayoutAction = Utils.findRequiredView(source, R.id.dutyitem_layout_action, "field 'mLayoutAction'");
    target.mIvBtnMsgTip = Utils.findRequiredViewAsType(source, R.id.dutyitem_tv_btn_msgtip, "field 'mIvBtnMsgTip'", ImageView.class);
    target.mIvIcon = Utils.findRequiredViewAsType(source, R.id.dutyitem_icon, "field 'mIvIcon'", ComiImageView.class);
    // The root layout is bound only for clicks, so no holder field receives it.
    view = Utils.findRequiredView(source, R.id.layout_duty_root, "method 'onClick'");
    layoutDutyRootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DutyListAdapter.DutyItemHolder target = this.target;
    // A second unbind finds target already null and throws rather than touching cleared
    // references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvDutyTitle = null;
    target.mTvDutySubtitle = null;
    target.mTvDutyAward = null;
    target.mTvDutyBtn = null;
    target.mProgressBarAction = null;
    target.mLayoutAction = null;
    target.mIvBtnMsgTip = null;
    target.mIvIcon = null;

    tvDutyBtnView.setOnClickListener(null);
    tvDutyBtnView = null;
    layoutDutyRootView.setOnClickListener(null);
    layoutDutyRootView = null;
  }
}
