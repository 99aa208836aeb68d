/*
 * Connects LoginActivity's annotated fields and click handler to the views of its layout. The
 * constructor looks up each view by id and casts it to the field's type. For the eight clickable
 * views it installs a debouncing listener that forwards to handleClick. unbind later nulls the
 * fields and detaches those listeners, using the stored view references for that purpose, and it
 * can run only once per binding.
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

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null marks the binding as already released.
   */
  private LoginActivity target;

  /**
   * Each of these fields holds one view that received a click listener, kept so unbind can detach
   * it.
   */
  private View view2131231527;
  private View view2131231532;
  private View view2131231536;
  private View view2131231250;
  private View view2131231252;
  private View view2131231251;
  private View view2131231526;
  private View view2131231530;

  /**
   * Uses the activity's decor view as the lookup root, so setContentView must already have run, as
   * it has in LoginActivity.onCreate.
   */
  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the layout lacks the id, naming the field and method from the
    // description string; castView throws when the view has the wrong type.
    view = Utils.findRequiredView(source, R.id.login_btn, "field 'mLayoutLogin' and method 'handleClick'");
    target.mLayoutLogin = Utils.castView(view, R.id.login_btn, "field 'mLayoutLogin'", LinearLayout.class);
    view2131231527 = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier click from any such
    // listener is still pending, so a quick double tap on the login button starts one request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    // Views that need no listener use the combined find-and-cast call.
    target.mProgressLogin = Utils.findRequiredViewAsType(source, R.id.login_btn_progressbar, "field 'mProgressLogin'", ProgressBar.class);
    target.mTxtLogin = Utils.findRequiredViewAsType(source, R.id.login_btn_txt, "field 'mTxtLogin'", TextView.class);
    view = Utils.findRequiredView(source, R.id.login_password_hide, "field 'mImgPasswordHide' and method 'handleClick'");
    target.mImgPasswordHide = Utils.castView(view, R.id.login_password_hide, "field 'mImgPasswordHide'", ImageView.class);
    view2131231532 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_phone_num_clear, "field 'mImgPhoneNumClear' and method 'handleClick'");
    target.mImgPhoneNumClear = Utils.castView(view, R.id.login_phone_num_clear, "field 'mImgPhoneNumClear'", ImageView.class);
    view2131231536 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    target.mInputPhoneNum = Utils.findRequiredViewAsType(source, R.id.login_phone_num_input, "field 'mInputPhoneNum'", EditText.class);
    target.mInputPassword = Utils.findRequiredViewAsType(source, R.id.login_password_input, "field 'mInputPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.icon_login_qq, "field 'mImgQQ' and method 'handleClick'");
    target.mImgQQ = Utils.castView(view, R.id.icon_login_qq, "field 'mImgQQ'", ImageView.class);
    view2131231250 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.icon_login_weibo, "field 'mImgWeibo' and method 'handleClick'");
    target.mImgWeibo = Utils.castView(view, R.id.icon_login_weibo, "field 'mImgWeibo'", ImageView.class);
    view2131231252 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.icon_login_wechat, "field 'mImgWechat' and method 'handleClick'");
    target.mImgWechat = Utils.castView(view, R.id.icon_login_wechat, "field 'mImgWechat'", ImageView.class);
    view2131231251 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.login_title_bar, "field 'mTitleBar'", ComiTitleBar.class);
    target.mIvLoginTitle = Utils.findRequiredViewAsType(source, R.id.login_title_iv, "field 'mIvLoginTitle'", ImageView.class);
    target.mTvLoginTitle = Utils.findRequiredViewAsType(source, R.id.login_title_tv, "field 'mTvLoginTitle'", TextView.class);
    target.mLayoutThirdTitle = Utils.findRequiredViewAsType(source, R.id.login_third_title, "field 'mLayoutThirdTitle'", RelativeLayout.class);
    // These two views only need click handling, so no field of the activity is assigned for them.
    view = Utils.findRequiredView(source, R.id.login_area_notice2, "method 'handleClick'");
    view2131231526 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_forget_password, "method 'handleClick'");
    view2131231530 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
  }

  /**
   * Runs once: a second call throws IllegalStateException. Because the activity's fields are
   * nulled here, LoginActivity.checkLoginState checks its inputs for null.
   */
  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutLogin = null;
    target.mProgressLogin = null;
    target.mTxtLogin = null;
    target.mImgPasswordHide = null;
    target.mImgPhoneNumClear = null;
    target.mInputPhoneNum = null;
    target.mInputPassword = null;
    target.mImgQQ = null;
    target.mImgWeibo = null;
    target.mImgWechat = null;
    target.mTitleBar = null;
    target.mIvLoginTitle = null;
    target.mTvLoginTitle = null;
    target.mLayoutThirdTitle = null;

    // Detaching the listeners stops these views from calling into the released activity.
    view2131231527.setOnClickListener(null);
    view2131231527 = null;
    view2131231532.setOnClickListener(null);
    view2131231532 = null;
    view2131231536.setOnClickListener(null);
    view2131231536 = null;
    view2131231250.setOnClickListener(null);
    view2131231250 = null;
    view2131231252.setOnClickListener(null);
    view2131231252 = null;
    view2131231251.setOnClickListener(null);
    view2131231251 = null;
    view2131231526.setOnClickListener(null);
    view2131231526 = null;
    view2131231530.setOnClickListener(null);
    view2131231530 = null;
  }
}
