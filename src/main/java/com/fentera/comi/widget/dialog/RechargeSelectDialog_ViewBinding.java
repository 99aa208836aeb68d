/*
 * Connects RechargeSelectDialog's fields to its layout views and routes taps on the confirm button
 * and the three payment rows to the dialog's onClick. The constructor finds each view under the
 * source view by id and casts it to the field's type. It keeps the four clickable views in its own
 * View fields so unbind can detach their listeners. unbind nulls every field the constructor set
 * and may run only once.
 */
package com.fentera.comi.widget.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentera.comi.R;

public class RechargeSelectDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the binding as already cleared.
   */
  private RechargeSelectDialog target;

  private View view7f0900ff;

  private View view7f0900f9;

  private View view7f0900f7;

  private View view7f0900f8;

  @UiThread
  public RechargeSelectDialog_ViewBinding(RechargeSelectDialog target) {
    // Searches under the dialog window's decor view, so the dialog's layout must already be set,
    // as RechargeSelectDialog does before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RechargeSelectDialog_ViewBinding(final RechargeSelectDialog target, View source) {
    this.target = target;

    View view;
    target.mTvPrices = Utils.findRequiredViewAsType(source, R.id.recharge_dlg_tv_prices, "field 'mTvPrices'", TextView.class);
    target.mTvProductName = Utils.findRequiredViewAsType(source, R.id.recharge_dlg_tv_product_name, "field 'mTvProductName'", TextView.class);
    // The confirm button is both a field and a click target, so it is found once as a plain View,
    // then cast for mTvBtn and kept for unbind; a view of another type makes the cast fail.
    view = Utils.findRequiredView(source, R.id.recharge_dlg_tv_confirm_btn, "field 'mTvBtn' and method 'onClick'");
    target.mTvBtn = Utils.castView(view, R.id.recharge_dlg_tv_confirm_btn, "field 'mTvBtn'", TextView.class);
    view7f0900ff = view;
    // The debouncing listener keeps rapid repeat taps from each reaching onClick, which tells the
    // four views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views with no click handling are found and typed in one step.
    target.mIvLoading = Utils.findRequiredViewAsType(source, R.id.recharge_dlg_iv_loading, "field 'mIvLoading'", ImageView.class);
    target.mIvWechatSelected = Utils.findRequiredViewAsType(source, R.id.recharge_dlg_iv_weichat_selected, "field 'mIvWechatSelected'", ImageView.class);
    target.mIvAlipaySelected = Utils.findRequiredViewAsType(source, R.id.recharge_dlg_iv_alipay_selected, "field 'mIvAlipaySelected'", ImageView.class);
    target.mIvQQPaySelected = Utils.findRequiredViewAsType(source, R.id.recharge_dlg_iv_qqpay_selected, "field 'mIvQQPaySelected'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.recharge_dlg_layout_qqpay, "field 'mLayoutQQPay' and method 'onClick'");
    target.mLayoutQQPay = Utils.castView(view, R.id.recharge_dlg_layout_qqpay, "field 'mLayoutQQPay'", RelativeLayout.class);
    view7f0900f9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.recharge_dlg_layout_alipay, "field 'mLayoutAlipay' and method 'onClick'");
    target.mLayoutAlipay = Utils.castView(view, R.id.recharge_dlg_layout_alipay, "field 'mLayoutAlipay'", RelativeLayout.class);
    view7f0900f7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.recharge_dlg_layout_wechat, "field 'mLayoutWechatPay' and method 'onClick'");
    target.mLayoutWechatPay = Utils.castView(view, R.id.recharge_dlg_layout_wechat, "field 'mLayoutWechatPay'", RelativeLayout.class);
    view7f0900f8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTxtNoSupport = Utils.findRequiredViewAsType(source, R.id.recharge_dlg_tv_no_support, "field 'mTxtNoSupport'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RechargeSelectDialog target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the dialog's references to the views, and clearing the listeners
    // below stops taps reaching the dialog after unbind.
    target.mTvPrices = null;
    target.mTvProductName = null;
    target.mTvBtn = null;
    target.mIvLoading = null;
    target.mIvWechatSelected = null;
    target.mIvAlipaySelected = null;
    target.mIvQQPaySelected = null;
    target.mLayoutQQPay = null;
    target.mLayoutAlipay = null;
    target.mLayoutWechatPay = null;
    target.mTxtNoSupport = null;

    view7f0900ff.setOnClickListener(null);
    view7f0900ff = null;
    view7f0900f9.setOnClickListener(null);
    view7f0900f9 = null;
    view7f0900f7.setOnClickListener(null);
    view7f0900f7 = null;
    view7f0900f8.setOnClickListener(null);
    view7f0900f8 = null;
  }
}
