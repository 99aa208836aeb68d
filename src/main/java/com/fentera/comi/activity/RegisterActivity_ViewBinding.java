/*
 * Binds RegisterActivity's view fields to views in its layout through ButterKnife's lookup
 * helpers, and sends clicks on seven views to target.handleClick. The constructor finds each
 * required view under source by id, casts it to the field's type and stores it in target. For each
 * clickable view it also keeps its own reference and attaches a debouncing listener that
 * suppresses rapid repeat clicks. unbind reverses all of this exactly once; a second call throws
 * IllegalStateException.
 */
package com.fentera.comi.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentera.comi.R;
import com.fentera.comi.widget.ComiTitleBar;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  /**
   * References to the seven clickable views, kept here so unbind can detach their listeners after
   * target's fields are nulled. mAgreementTxt2View and mRegionAreaView have no matching field in
   * target, so this is the only reference the binding holds to them.
   */
  private View mRegisterBtnView;

  private View mPhoneNumClearView;

  private View mCaptchaObtainView;

  private View mPasswordHideView;

  private View mAgreementCheckView;

  private View mAgreementTxt2View;

  private View mRegionAreaView;

  /**
   * Uses the window's decor view as the lookup root, so it only finds views once the activity's
   * content view has been set. Otherwise the required-view lookups throw.
   */
  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.register_titlebar, "field 'mTitleBar'", ComiTitleBar.class);
    View view;
    // The view is looked up once and used three ways: cast for mLayoutBtn, kept in
    // mRegisterBtnView, and given the click listener.
    view = Utils.findRequiredView(source, R.id.register_btn, "field 'mLayoutBtn' and method 'handleClick'");
    target.mLayoutBtn = Utils.castView(view, R.id.register_btn, "field 'mLayoutBtn'", LinearLayout.class);
    mRegisterBtnView = view;
    // Every clickable view routes to the same handleClick(View), so that method has to tell the
    // sources apart by the view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    target.mTxtBtn = Utils.findRequiredViewAsType(source, R.id.register_btn_txt, "field 'mTxtBtn'", TextView.class);
    target.mProgressBtn = Utils.findRequiredViewAsType(source, R.id.register_btn_progressbar, "field 'mProgressBtn'", ProgressBar.class);
    target.mInputPhoneNum = Utils.findRequiredViewAsType(source, R.id.register_phone_num_input, "field 'mInputPhoneNum'", EditText.class);
    target.mInputCaptcha = Utils.findRequiredViewAsType(source, R.id.register_captcha_input, "field 'mInputCaptcha'", EditText.class);
    target.mInputPassword = Utils.findRequiredViewAsType(source, R.id.register_password_input, "field 'mInputPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.register_phone_num_clear, "field 'mImgPhoneNumClear' and method 'handleClick'");
    target.mImgPhoneNumClear = Utils.castView(view, R.id.register_phone_num_clear, "field 'mImgPhoneNumClear'", ImageView.class);
    mPhoneNumClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.register_captcha_obtain, "field 'mLayoutCaptchaObtain' and method 'handleClick'");
    target.mLayoutCaptchaObtain = Utils.castView(view, R.id.register_captcha_obtain, "field 'mLayoutCaptchaObtain'", LinearLayout.class);
    mCaptchaObtainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    target.mTxtCaptchaObtain = Utils.findRequiredViewAsType(source, R.id.register_captcha_obtain_txt, "field 'mTxtCaptchaObtain'", TextView.class);
    view = Utils.findRequiredView(source, R.id.register_password_hide, "field 'mImgPasswordHide' and method 'handleClick'");
    target.mImgPasswordHide = Utils.castView(view, R.id.register_password_hide, "field 'mImgPasswordHide'", ImageView.class);
    mPasswordHideView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    target.mLayoutAgreement = Utils.findRequiredViewAsType(source, R.id.register_agreement, "field 'mLayoutAgreement'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.register_agreement_check, "field 'mImgAgreementCheck' and method 'handleClick'");
    target.mImgAgreementCheck = Utils.castView(view, R.id.register_agreement_check, "field 'mImgAgreementCheck'", ImageView.class);
    mAgreementCheckView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    target.mTxtRegionName = Utils.findRequiredViewAsType(source, R.id.register_region_name, "field 'mTxtRegionName'", TextView.class);
    target.mInputRegionCode = Utils.findRequiredViewAsType(source, R.id.register_region_code, "field 'mInputRegionCode'", EditText.class);
    target.mLayoutPassword = Utils.findRequiredViewAsType(source, R.id.register_password_area, "field 'mLayoutPassword'", RelativeLayout.class);
    target.mTxtBindNotice = Utils.findRequiredViewAsType(source, R.id.register_bind_notice, "field 'mTxtBindNotice'", TextView.class);
    // These last two views only get a click handler; no field in target is assigned for them.
    view = Utils.findRequiredView(source, R.id.register_agreement_txt2, "method 'handleClick'");
    mAgreementTxt2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.register_region_area, "method 'handleClick'");
    mRegionAreaView = view;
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
    RegisterActivity target = this.target;
    // Reading target into a local and nulling the field first makes a second unbind fail fast
    // instead of clearing views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleBar = null;
    target.mLayoutBtn = null;
    target.mTxtBtn = null;
    target.mProgressBtn = null;
    target.mInputPhoneNum = null;
    target.mInputCaptcha = null;
    target.mInputPassword = null;
    target.mImgPhoneNumClear = null;
    target.mLayoutCaptchaObtain = null;
    target.mTxtCaptchaObtain = null;
    target.mImgPasswordHide = null;
    target.mLayoutAgreement = null;
    target.mImgAgreementCheck = null;
    target.mTxtRegionName = null;
    target.mInputRegionCode = null;
    target.mLayoutPassword = null;
    target.mTxtBindNotice = null;

    // Listeners are detached through the stored references because target's fields were just
    // nulled and two of these views never had a field.
    mRegisterBtnView.setOnClickListener(null);
    mRegisterBtnView = null;
    mPhoneNumClearView.setOnClickListener(null);
    mPhoneNumClearView = null;
    mCaptchaObtainView.setOnClickListener(null);
    mCaptchaObtainView = null;
    mPasswordHideView.setOnClickListener(null);
    mPasswordHideView = null;
    mAgreementCheckView.setOnClickListener(null);
    mAgreementCheckView = null;
    mAgreementTxt2View.setOnClickListener(null);
    mAgreementTxt2View = null;
    mRegionAreaView.setOnClickListener(null);
    mRegionAreaView = null;
  }
}
