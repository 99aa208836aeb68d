/*
 * Connects the views of the storage-selection dialog to its fields and routes clicks on four views
 * to its single onClick, then undoes both in unbind. The constructor looks up each id in the given
 * root (by default the dialog window's decor view), assigns the typed views to the dialog's
 * fields, and keeps the four clickable views so their listeners can be removed later. unbind
 * clears the target first, so it works once per binding and throws if called again.
 */
package com.fentera.comi.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentera.comi.R;

public class SettingFragment$OfflineSdcardDialog_ViewBinding implements Unbinder {
  /**
   * Non-null only while bound; unbind uses it as the "already cleared" guard.
   */
  private SettingFragment.OfflineSdcardDialog target;

  /**
   * Stored only so unbind can detach this view's click listener.
   */
  private View viewConfirmBtnLeft;

  private View viewConfirmBtnRight;

  private View viewLayoutSdcardSlave;

  private View viewLayoutSdcardPrimary;

  @UiThread
  public SettingFragment$OfflineSdcardDialog_ViewBinding(SettingFragment.OfflineSdcardDialog target) {
    // The decor view is searched, so the dialog's content view must already be set;
    // OfflineSdcardDialog calls setContentView before ButterKnife.bind for this reason.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingFragment$OfflineSdcardDialog_ViewBinding(final SettingFragment.OfflineSdcardDialog target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has another type; the quoted
    // description goes into that error text.
    target.mTvPrimaryDir = Utils.findRequiredViewAsType(source, R.id.tv_sdcard_primary_dir, "field 'mTvPrimaryDir'", TextView.class);
    target.mTvPrimarySdcard = Utils.findRequiredViewAsType(source, R.id.tv_sdcard_primary_title, "field 'mTvPrimarySdcard'", TextView.class);
    target.mTvSlaveTitle = Utils.findRequiredViewAsType(source, R.id.tv_sdcard_slave_title, "field 'mTvSlaveTitle'", TextView.class);
    target.mTvSlaveDir = Utils.findRequiredViewAsType(source, R.id.tv_sdcard_slave_dir, "field 'mTvSlaveDir'", TextView.class);
    // This view is needed both as a field and as a click source, so it is found once as a plain
    // View and then cast for the field.
    view = Utils.findRequiredView(source, R.id.tv_confirm_btn_left, "field 'mTvBtnLeft' and method 'onClick'");
    target.mTvBtnLeft = Utils.castView(view, R.id.tv_confirm_btn_left, "field 'mTvBtnLeft'", TextView.class);
    viewConfirmBtnLeft = view;
    // DebouncingOnClickListener drops rapid repeat clicks before forwarding, so one tap reaches
    // onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_confirm_btn_right, "field 'mTvBtnRight' and method 'onClick'");
    target.mTvBtnRight = Utils.castView(view, R.id.tv_confirm_btn_right, "field 'mTvBtnRight'", TextView.class);
    viewConfirmBtnRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mRbSlave = Utils.findRequiredViewAsType(source, R.id.rb_slave_sdcard, "field 'mRbSlave'", RadioButton.class);
    target.mRbPrimary = Utils.findRequiredViewAsType(source, R.id.rb_primary_sdcard, "field 'mRbPrimary'", RadioButton.class);
    // The row layouts have no field in the dialog, only a click handler, so they are kept just in
    // this binding.
    view = Utils.findRequiredView(source, R.id.layout_sdcard_slave, "method 'onClick'");
    viewLayoutSdcardSlave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_sdcard_primary, "method 'onClick'");
    viewLayoutSdcardPrimary = view;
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
    SettingFragment.OfflineSdcardDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvPrimaryDir = null;
    target.mTvPrimarySdcard = null;
    target.mTvSlaveTitle = null;
    target.mTvSlaveDir = null;
    target.mTvBtnLeft = null;
    target.mTvBtnRight = null;
    target.mRbSlave = null;
    target.mRbPrimary = null;

    // Each listener is removed so the views no longer reference the dialog through the anonymous
    // listener classes.
    viewConfirmBtnLeft.setOnClickListener(null);
    viewConfirmBtnLeft = null;
    viewConfirmBtnRight.setOnClickListener(null);
    viewConfirmBtnRight = null;
    viewLayoutSdcardSlave.setOnClickListener(null);
    viewLayoutSdcardSlave = null;
    viewLayoutSdcardPrimary.setOnClickListener(null);
    viewLayoutSdcardPrimary = null;
  }
}
