/*
 * Runs a phone-number form for four flows, chosen by the launching intent: new registration,
 * password reset, phone binding, and checking the currently bound phone. The user picks a region,
 * types a number, requests a captcha and submits. Submit first verifies the captcha through
 * CaptchaTask. Depending on the flow, it then registers through ComiUser, binds through BindTask,
 * or reopens this screen in bind mode. Registration and bind results arrive later as EventBus
 * events handled on the main thread. A 60-second captcha resend countdown lives in static fields,
 * is ticked by a Timer thread, and reaches the views through a handler.
 */
package com.fentera.comi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentera.comi.BaseIntent;
import com.fentera.comi.ComiIntent;
import com.fentera.comi.Configs;
import com.fentera.comi.R;
import com.fentera.comi.toolbox.ComiToast;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.comi.toolbox.StaticHandler;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.user.ComiUser;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.user.UserConfig;
import com.fentera.comi.user.event.AccountEvent;
import com.fentera.comi.user.event.BindEvent;
import com.fentera.comi.user.model.ComiAccount;
import com.fentera.comi.user.model.ComiAccountInfo;
import com.fentera.comi.user.model.CountryInfo;
import com.fentera.comi.user.task.BindTask;
import com.fentera.comi.user.task.CaptchaTask;
import com.fentera.comi.web.WebIntent;
import com.fentera.comi.web.activity.ComiWebBrowserActivity;
import com.fentera.comi.widget.ComiTitleBar;
import com.fentera.comi.widget.dialog.HorizontalConfirmDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RegisterActivity extends BaseActivity {
    /**
     * Page modes read from the intent into mRegisterType. Each mode picks the title, the button
     * text, which sections are shown, which fields gate submit, and what a passed captcha check
     * leads to.
     */
    public static final int TYPE_REGISTER   = 1;
    public static final int TYPE_RESET      = 2;
    public static final int TYPE_BIND       = 3;
    public static final int TYPE_CHECK      = 4; //校验原绑定手机的验证码

    /**
     * The agreement checkbox starts ticked. It gates the submit button only in register and bind
     * modes, as checkRegisterState shows.
     */
    private boolean isAgreementCheck = true;

    /**
     * Stays 0 until onCreate reads the intent. A value matching no mode leaves the title unset and
     * skips every mode-specific branch.
     */
    private int mRegisterType = 0;

    /**
     * Unmasked bound number, set only in check mode when the cached account has both a country
     * code and a phone. The field then shows the masked form, so requests use this value instead.
     * While it is null, the region and phone inputs are never locked by check mode.
     */
    private String mPhoneNum = null;

    /**
     * Runs on the thread of the handler that wraps it, so the countdown's view updates happen off
     * the Timer thread.
     */
    private final StaticHandler.StaticHandlerListener mHandlerLis = new StaticHandler.StaticHandlerListener() {
        @Override
        public void handleMessage(Message msg) {
            // Both codes come from the countdown TimerTask: 100 is a one-second tick that shows
            // the seconds left, and 101 marks the end of the countdown.
            switch (msg.what) {
                case 100:
                    if (mTxtCaptchaObtain != null) {
                        mTxtCaptchaObtain.setText(String.valueOf(mWaitSecond));
                    }
                    break;

                case 101:
                    if(mLayoutCaptchaObtain!=null){
                        mLayoutCaptchaObtain.setEnabled(true);
                    }
                    if (mTxtCaptchaObtain != null) {
                        mTxtCaptchaObtain.setText(R.string.login_captcha_retry);
                    }

                    // These inputs were locked when the captcha was requested. Unlock them unless
                    // check mode holds a fixed bound number, the same rule enableRegister applies.
                    if (mInputPhoneNum != null && (mRegisterType != TYPE_CHECK || mPhoneNum == null)) {
                        mInputPhoneNum.setEnabled(true);
                    }

                    if (mInputRegionCode != null && (mRegisterType != TYPE_CHECK || mPhoneNum == null)) {
                        mInputRegionCode.setEnabled(true);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * The Timer callbacks cannot touch views directly, so they only post message codes to this
     * handler.
     */
    private final StaticHandler mHandler = new StaticHandler(mHandlerLis);

    /**
     * These are static, so a countdown started on one screen carries over to later instances of
     * this activity. onCreate resumes the countdown when seconds remain. A passed captcha check
     * sets the count to 0, so the next tick stops the timer.
     */
    private static int mWaitSecond = 0;
    private static Timer mTimer = null;
    private static TimerTask mTimerTask = null;

    @BindView(R.id.register_titlebar)
    ComiTitleBar mTitleBar;

    @BindView(R.id.register_region_code)
    EditText mInputRegionCode;

    @BindView(R.id.register_region_name)
    TextView mTxtRegionName;

    @BindView(R.id.register_phone_num_input)
    EditText mInputPhoneNum;

    @BindView(R.id.register_phone_num_clear)
    ImageView mImgPhoneNumClear;

    @BindView(R.id.register_captcha_input)
    EditText mInputCaptcha;

    @BindView(R.id.register_captcha_obtain)
    LinearLayout mLayoutCaptchaObtain;

    @BindView(R.id.register_captcha_obtain_txt)
    TextView mTxtCaptchaObtain;

    @BindView(R.id.register_password_input)
    EditText mInputPassword;

    @BindView(R.id.register_password_area)
    RelativeLayout mLayoutPassword;

    @BindView(R.id.register_btn_progressbar)
    ProgressBar mProgressBtn;

    @BindView(R.id.register_password_hide)
    ImageView mImgPasswordHide;

    @BindView(R.id.register_agreement)
    RelativeLayout mLayoutAgreement;

    @BindView(R.id.register_bind_notice)
    TextView mTxtBindNotice;

    @BindView(R.id.register_agreement_check)
    ImageView mImgAgreementCheck;

    @BindView(R.id.register_btn)
    LinearLayout mLayoutBtn;

    @BindView(R.id.register_btn_txt)
    TextView mTxtBtn;

    private final ComiTitleBar.IComiTitleBarListener mTitleBarLis = new ComiTitleBar.IComiTitleBarListener() {
        @Override
        public void onTitleBarBackClick() {
            // The title bar back arrow behaves like the system back key: the caller gets a
            // canceled result.
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnRegisterEventOnPause = false;
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);

        // The region is prefilled from the device country ISO. This runs before the region-code
        // watcher is attached, so the region name is set here directly rather than through
        // checkoutRegionName.
        mRegisterType = ComiIntent.getRegisterType(getIntent());
        CountryInfo countryInfo = UserConfig.getCountryInfoByISO(DeviceInfo.getCountryCodeIso());
        if (countryInfo != null) {
            mTxtRegionName.setText(countryInfo.mCountryName);
            mInputRegionCode.setText(countryInfo.mCountryCode);
        }

        // 初始化控件状态
        mLayoutCaptchaObtain.setEnabled(false);
        mLayoutBtn.setEnabled(false);
        mTxtBtn.setEnabled(false);

        // 验证码按钮倒计时
        if (mWaitSecond > 0) {
            // A countdown from an earlier instance is still running. Show the remaining seconds,
            // drop the old timer and task, and schedule a fresh task that posts to this instance's
            // handler. waitCaptchaReset keeps the remaining count, because it resets to 60 only
            // from 0.
            mTxtCaptchaObtain.setText(String.valueOf(mWaitSecond));
            stopCaptchaResetWaiting();
            waitCaptchaReset();
        }

        mTitleBar.setTitleBarListener(mTitleBarLis);
        // input listener
        mInputPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard send action submits like the button but skips the enabled-state
                // gate of checkRegisterState. postRegisterRequest validates every field itself.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    postRegisterRequest();
                    return true;
                } else {
                    return false;
                }
            }
        });

        mInputPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A blank or whitespace-only number hides the clear icon and disables the captcha
                // button. Otherwise the captcha button is enabled only when no countdown is
                // running. The clear icon is never shown in check mode, because the number there
                // is fixed.
                if (TextTool.isEmpty(s)
                        || TextTool.isEmpty(s.toString())
                        || TextTool.isEmpty(s.toString().trim())) {
                    mImgPhoneNumClear.setVisibility(View.GONE);
                    mLayoutCaptchaObtain.setEnabled(false);
                    checkRegisterState();
                } else {
                    if (mRegisterType != TYPE_CHECK) {
                        mImgPhoneNumClear.setVisibility(View.VISIBLE);
                    }
                    mLayoutCaptchaObtain.setEnabled(mWaitSecond <= 0);
                    checkRegisterState();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mInputCaptcha.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any captcha edit re-runs the submit gate.
                checkRegisterState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mInputPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any password edit re-runs the submit gate. Length is not checked here: the
                // 6-character minimum is enforced only on submit.
                checkRegisterState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mInputRegionCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit to the region code refreshes the displayed region name, including
                // programmatic setText calls made after this point.
                checkoutRegionName();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // page type
        switch (mRegisterType) {
            // Register shows the agreement and the password. Reset drops the agreement. Bind adds
            // the bind notice. Check hides both password and agreement, so only phone and captcha
            // are needed there.
            case TYPE_REGISTER:
                mTitleBar.setTitle(R.string.register_title);
                mTxtBtn.setText(R.string.register);

                mLayoutAgreement.setVisibility(View.VISIBLE);
                mLayoutPassword.setVisibility(View.VISIBLE);
                mTxtBindNotice.setVisibility(View.GONE);
                break;

            case TYPE_RESET:
                mTitleBar.setTitle(R.string.forget_title);
                mTxtBtn.setText(R.string.reset_password);

                mLayoutAgreement.setVisibility(View.GONE);
                mLayoutPassword.setVisibility(View.VISIBLE);
                mTxtBindNotice.setVisibility(View.GONE);
                break;

            case TYPE_BIND:
                mTitleBar.setTitle(R.string.bind_phone_title);
                mTxtBtn.setText(R.string.bind);

                mLayoutAgreement.setVisibility(View.VISIBLE);
                mLayoutPassword.setVisibility(View.VISIBLE);
                mTxtBindNotice.setVisibility(View.VISIBLE);
                break;

            case TYPE_CHECK:
                mTitleBar.setTitle(R.string.check_phone_title);
                mTxtBtn.setText(R.string.check_phone);

                mLayoutAgreement.setVisibility(View.GONE);
                mLayoutPassword.setVisibility(View.GONE);
                mTxtBindNotice.setVisibility(View.GONE);

                // Check mode prefills from the cached account. Setting the region code here fires
                // the watcher, which updates the region name. If either field is missing, the
                // inputs stay editable and mPhoneNum stays null.
                ComiAccountInfo accountInfo = UserCache.getCurrentAccount();
                if (accountInfo != null
                        && !TextTool.isEmpty(accountInfo.mCountryCode)
                        && !TextTool.isEmpty(accountInfo.mPhoneBind)) {
                    mInputRegionCode.setText(accountInfo.mCountryCode);
                    mPhoneNum = accountInfo.mPhoneBind;
                    mInputPhoneNum.setText(TextTool.hidePhoneNum(mPhoneNum));

                    mInputRegionCode.setEnabled(false);
                    mInputPhoneNum.setEnabled(false);
                }
                break;

            default:
                break;
        }

        // The phone field gets focus in every mode, even when check mode has disabled it.
        mInputPhoneNum.requestFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Same canceled result as the title bar back arrow, so callers see one outcome for leaving
        // without finishing.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 207 matches the request code used when opening RegisterRegionActivity. The result code
        // is not checked, and an ISO with no CountryInfo leaves the current region untouched.
        if (requestCode == 207) {
            CountryInfo countryInfo = UserConfig.getCountryInfoByISO(BaseIntent.getCountryISO(data));
            if (countryInfo != null) {
                mTxtRegionName.setText(countryInfo.mCountryName);
                mInputRegionCode.setText(countryInfo.mCountryCode);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @OnClick({R.id.register_agreement_check, R.id.register_agreement_txt2, R.id.register_btn
            , R.id.register_captcha_obtain, R.id.register_password_hide, R.id.register_phone_num_clear
            , R.id.register_region_area})
    public void handleClick(View view) {
        switch (view.getId()) {
            case R.id.register_agreement_check:
                // Toggling swaps the icon and re-runs the gate, because register and bind need the
                // box ticked.
                isAgreementCheck = !isAgreementCheck;
                mImgAgreementCheck.setImageResource(isAgreementCheck?R.drawable.cb_icon_pink_selected:R.drawable.cb_icon_pink_normal);
                checkRegisterState();
                break;

            case R.id.register_agreement_txt2:
                startActivity(
                        new WebIntent.Builder(this, ComiWebBrowserActivity.class)
                                .putBrowserParams(Configs.TERMS_OF_USE_URL
                                        , getText(R.string.app_name))
                                .build());
                break;

            case R.id.register_btn:
                postRegisterRequest();
                break;

            case R.id.register_captcha_obtain:
                // Only when a request was actually sent does the countdown start and the number
                // and region lock. The captcha therefore stays tied to the number shown.
                if (postCaptchaObtain()) {
                    waitCaptchaReset();

                    mInputRegionCode.setEnabled(false);
                    mInputPhoneNum.setEnabled(false);
                    mImgPhoneNumClear.setVisibility(View.GONE);
                }
                break;

            case R.id.register_password_hide:
                // Any input type other than 0x90 is treated as hidden and switched to 0x90, per
                // the existing comments. Re-setting the selection afterwards puts the cursor after
                // the last character.
                if (mInputPassword.getInputType() != 0x90) {
                    mInputPassword.setInputType(0x90);  //显示密码
                    mImgPasswordHide.setImageResource(R.drawable.login_icon_password_visible);
                } else {
                    mInputPassword.setInputType(0x81);  //隐藏密码
                    mImgPasswordHide.setImageResource(R.drawable.login_icon_password_invisible);
                }
                Editable editable = mInputPassword.getText();
                Selection.setSelection(editable, editable.length());
                break;

            case R.id.register_phone_num_clear:
                // Clearing the text also fires the phone watcher, which hides the icon and
                // disables the captcha button.
                mInputPhoneNum.setText(null);
                checkRegisterState();
                break;

            case R.id.register_region_area:
                startActivityForResult(new ComiIntent.Builder(this, RegisterRegionActivity.class).build(), 207);
                break;

            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(AccountEvent event) {
        // Only phone-account events are acted on. Login success finishes with result code 100 for
        // the caller. Registration failure unlocks the form and toasts in register and reset modes
        // only.
        if (event != null && event.mAccountType == ComiAccount.ACCOUNT_PHONE) {
            switch (event.mAccountEvent) {
                case AccountEvent.ACCOUNT_MAIN_LOGIN_SUCCESS:
                    setResult(100);
                    finish();
                    break;

                case AccountEvent.ACCOUNT_REG_FAIL:
                    enableRegister();

                    switch (mRegisterType) {
                        case TYPE_REGISTER:
                            ComiToast.showToast(R.string.register_error);
                            break;

                        case TYPE_RESET:
                            ComiToast.showToast(R.string.forget_password_error);
                            break;

                        default:
                            break;
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(BindEvent event) {
        if (event != null) {
            // Task type 1 with ret 0 is a successful bind and closes the screen. Any other ret
            // opens a one-button dialog. Ret -100 gets one message, -2 and -3 share the in-use
            // message, and other codes show only the title. The form is then unlocked for another
            // try.
            if (event.mTaskType == 1) {
                if (event.mRet == 0) { // 绑定手机成功
                    ComiToast.showToast(R.string.bind_phone_success);
                    finish();
                } else {
                    HorizontalConfirmDialog dialog = new HorizontalConfirmDialog(this);
                    dialog.setTitle(R.string.tip);
                    dialog.setRightBtnTitle(R.string.confirm);
                    dialog.hideLeftBtn();
                    dialog.setListener(new HorizontalConfirmDialog.HorizontalConfirmDialogListener() {
                        @Override
                        public void onLeftBtnClick() {
                            dialog.dismiss();
                        }

                        @Override
                        public void onRightBtnClick() {
                            dialog.dismiss();
                        }
                    });

                    switch (event.mRet) {
                        case -100:
                            dialog.setContent(R.string.bind_fail_dialog_content);
                            break;

                        case -3:
                        case -2:
                            dialog.setContent(R.string.bind_fail_dialog_content_used);
                            break;

                        default:
                            break;
                    }

                    dialog.show();

                    enableRegister();
                }
            }
        }
    }

    // 验证码请求
    private boolean postCaptchaObtain() {
        // Returns true only when a captcha request was sent, without waiting for its outcome.
        // After trimming, the region code must be non-empty and known to UserConfig; a code with
        // no CountryInfo becomes null and produces the invalid-region toast. The number comes from
        // mPhoneNum in check mode and from the field otherwise.
        String regionCode;
        String phoneNum;

        Editable regionCodeEditable = mInputRegionCode.getText();
        if (regionCodeEditable != null) {
            regionCode = regionCodeEditable.toString();
        } else {
            regionCode = null;
        }

        if (mRegisterType == TYPE_CHECK) {
            phoneNum = mPhoneNum;
        } else {
            Editable phnoeNumEditable = mInputPhoneNum.getText();
            if (phnoeNumEditable != null) {
                phoneNum = phnoeNumEditable.toString();
            } else {
                phoneNum = null;
            }
        }

        if (!TextTool.isEmpty(regionCode)) {
            regionCode = regionCode.trim();
            CountryInfo countryInfo = UserConfig.getCountryInfoByCode(regionCode);
            if (countryInfo == null) {
                regionCode = null;
            }
        }
        if (!TextTool.isEmpty(phoneNum)) {
            phoneNum = phoneNum.trim();
        }

        if (!TextTool.isEmpty(regionCode)) {
            if (!TextTool.isEmpty(phoneNum)) {
                CaptchaTask.requestCaptcha(regionCode, phoneNum, null);
                return true;
            } else {
                ComiToast.showToast(R.string.register_empty_phonenum);
            }
        } else {
            ComiToast.showToast(R.string.register_useless_region_code);
        }

        return false;
    }

    // 用户注册 & 重置密码请求
    private void postRegisterRequest() {
        // Locks the form and shows the progress bar before validating. Every branch that sends
        // nothing calls enableRegister to undo this, and the captcha callback does the same when
        // the check fails.
        disableRegister();

        String regionCode = null;
        String phoneNum = null;
        String captcha = null;
        String password = null;

        Editable regionCodeEditable = mInputRegionCode.getText();
        if (regionCodeEditable != null) {
            regionCode = regionCodeEditable.toString();
            if (!TextTool.isEmpty(regionCode)) {
                regionCode = regionCode.trim();
                CountryInfo countryInfo = UserConfig.getCountryInfoByCode(regionCode);
                if (countryInfo == null) {
                    regionCode = null;
                }
            }
        }

        // Check mode uses the stored unmasked number, because the field holds the masked text.
        if (mRegisterType == TYPE_CHECK) {
            phoneNum = mPhoneNum;
        } else {
            Editable phoneNumEditable = mInputPhoneNum.getText();
            if (phoneNumEditable != null) {
                phoneNum = phoneNumEditable.toString();
                if (!TextTool.isEmpty(phoneNum)) {
                    phoneNum = phoneNum.trim();
                }
            }
        }

        Editable captchaEditable = mInputCaptcha.getText();
        if (captchaEditable != null) {
            captcha = captchaEditable.toString();
            if (!TextTool.isEmpty(captcha)) {
                captcha = captcha.trim();
            }
        }

        Editable passwordEditable = mInputPassword.getText();
        if (passwordEditable != null) {
            password = passwordEditable.toString();
            if (!TextTool.isEmpty(password)) {
                password = password.trim();
            }
        }

        // Checks run in order: region, phone, captcha, then password in every mode except check.
        // The first failure decides the toast. Example: a password of "12345" is 5 characters
        // after trimming and gets the short-password toast, while "123456" passes.
        if (!TextTool.isEmpty(regionCode)) {
            if (!TextTool.isEmpty(phoneNum)) {
                if (!TextTool.isEmpty(captcha)) {
                    boolean check = true;
                    if (mRegisterType != TYPE_CHECK) {
                        if (!TextTool.isEmpty(password)) {
                            if (password.length() < 6) {
                                check = false;
                                ComiToast.showToast(R.string.register_short_password);
                                enableRegister();
                            }
                        } else {
                            check = false;
                            ComiToast.showToast(R.string.register_empty_password);
                            enableRegister();
                        }
                    }

                    if (check) {
                        // Final copies for the anonymous listener, which reads them only when the
                        // captcha check answers.
                        final String countryCode = regionCode;
                        final String phoneNumF = phoneNum;
                        final String passwordF = password;

                        // captcha check
                        CaptchaTask.checkCaptcha(regionCode, phoneNum, captcha, new CaptchaTask.ICaptchaTaskListener() {
                            @Override
                            public void onCaptchaSend(String phoneNum) {
                            }

                            @Override
                            public void onCaptchaCheck(boolean success) {
                                // Register and reset both call registerAccount with type 4 and the
                                // password in mToken; their outcome arrives as an AccountEvent. A
                                // false return means nothing was started, so the form is unlocked
                                // here. Bind's result arrives as a BindEvent, and the form stays
                                // locked until then. Check opens this screen again in bind mode
                                // and closes itself. Each branch zeros mWaitSecond, so the running
                                // countdown ends on its next tick.
                                if (success) {
                                    switch (mRegisterType) {
                                        case TYPE_REGISTER:
                                        case TYPE_RESET:
                                            mWaitSecond = 0;

                                            ComiAccountInfo registerAccountInfo = new ComiAccountInfo();
                                            registerAccountInfo.mAccountType = ComiAccount.ACCOUNT_PHONE;
                                            registerAccountInfo.mCountryCode = countryCode;
                                            registerAccountInfo.mUserID = phoneNumF;
                                            registerAccountInfo.mToken = passwordF;
                                            if (!ComiUser.registerAccount(4, registerAccountInfo, RegisterActivity.this)) {
                                                ComiToast.showToast(R.string.register_error);
                                                enableRegister();
                                            }
                                            break;

                                        case TYPE_BIND:
                                            mWaitSecond = 0;
                                            BindTask.bindPhone(phoneNumF, passwordF, countryCode);
                                            break;

                                        case TYPE_CHECK:
                                            mWaitSecond = 0;
                                            startActivity(new ComiIntent.Builder(RegisterActivity.this, RegisterActivity.class).putRegisterPageParams(RegisterActivity.TYPE_BIND).build());
                                            enableRegister();
                                            finish();
                                            break;
                                    }
                                } else {
                                    ComiToast.showToast(R.string.register_error_captcha);
                                    enableRegister();
                                }
                            }
                        });
                    }
                } else {
                    ComiToast.showToast(R.string.register_error_captcha);
                    enableRegister();
                }
            } else {
                ComiToast.showToast(R.string.register_empty_phonenum);
                enableRegister();
            }
        } else {
            ComiToast.showToast(R.string.register_useless_region_code);
            enableRegister();
        }
    }

    private void checkRegisterState() {
        // Submit is enabled only with a non-empty phone and captcha, a password in register, reset
        // and bind modes, and the agreement ticked in register and bind modes. In check mode,
        // phone and captcha alone are enough.
        if (mInputPhoneNum != null && mInputPassword != null && mInputCaptcha != null) {
            if (mInputPhoneNum.getText() == null || mInputPhoneNum.getText().length() == 0) {
                mLayoutBtn.setEnabled(false);
                mTxtBtn.setEnabled(false);
            } else if (mInputCaptcha.getText() == null || mInputCaptcha.getText().length() == 0) {
                mLayoutBtn.setEnabled(false);
                mTxtBtn.setEnabled(false);
            } else if ((mRegisterType == TYPE_REGISTER || mRegisterType == TYPE_RESET || mRegisterType == TYPE_BIND)
                    && (mInputPassword.getText() == null || mInputPassword.getText().length() == 0)) {
                mLayoutBtn.setEnabled(false);
                mTxtBtn.setEnabled(false);
            } else if ((mRegisterType == TYPE_REGISTER || mRegisterType == TYPE_BIND)
                    && !isAgreementCheck) {
                mLayoutBtn.setEnabled(false);
                mTxtBtn.setEnabled(false);
            } else {
                mLayoutBtn.setEnabled(true);
                mTxtBtn.setEnabled(true);
            }
        }
    }

    // 重新获取验证码等待
    private void waitCaptchaReset() {
        // Disables the captcha button, starts from 60 only when no countdown is left, and reuses
        // the static timer and task if they exist. With delay 0 and period 1000, the first run
        // fires at once: 60 becomes 59 and the button shows 59. After about 60 seconds the count
        // reaches 0, and the next run stops the timer and posts 101.
        mLayoutCaptchaObtain.setEnabled(false);
        if(mWaitSecond==0){
            mWaitSecond = 60;
        }
        if (mTimer == null) {
            mTimer = new Timer();
        }

        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (mWaitSecond > 0) {
                        --mWaitSecond;
                        mHandler.sendEmptyMessage(100);
                    } else {
                        mWaitSecond = 0;
                        stopCaptchaResetWaiting();
                        mHandler.sendEmptyMessage(101);
                    }
                }
            };
        }
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    // 取消验证码倒计时
    private static void stopCaptchaResetWaiting() {
        // This is static so reset() can call it without an instance. Nulling both fields lets
        // waitCaptchaReset build a new timer and task next time. mWaitSecond is left unchanged.
        if (mTimer != null) {
            mTimer.purge();
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    // 用户注册 & 重置密码取消
    private void enableRegister() {
        // Undoes disableRegister. Region and phone stay locked in check mode when the number is
        // fixed, and the captcha button stays disabled while a countdown runs. checkRegisterState
        // then decides whether submit really stays enabled.
        mLayoutBtn.setEnabled(true);
        mTxtBtn.setVisibility(View.VISIBLE);
        mProgressBtn.setVisibility(View.GONE);

        mLayoutCaptchaObtain.setEnabled(mWaitSecond <= 0);
        mInputPhoneNum.setEnabled(mRegisterType != TYPE_CHECK || mPhoneNum == null);
        mInputCaptcha.setEnabled(true);
        mInputPassword.setEnabled(true);
        mImgAgreementCheck.setEnabled(true);
        mImgPhoneNumClear.setEnabled(true);
        mInputRegionCode.setEnabled(mRegisterType != TYPE_CHECK || mPhoneNum == null);

        checkRegisterState();
    }

    // 用户注册 & 重置密码
    private void disableRegister() {
        // Locks every input and shows the progress bar while a request is pending, so the
        // submitted values cannot change underneath it.
        mLayoutBtn.setEnabled(false);
        mTxtBtn.setVisibility(View.GONE);
        mProgressBtn.setVisibility(View.VISIBLE);

        mLayoutCaptchaObtain.setEnabled(false);
        mInputPhoneNum.setEnabled(false);
        mInputCaptcha.setEnabled(false);
        mInputPassword.setEnabled(false);
        mImgAgreementCheck.setEnabled(false);
        mImgPhoneNumClear.setEnabled(false);
        mInputRegionCode.setEnabled(false);
    }

    private void checkoutRegionName() {
        // Blank, whitespace-only or unknown codes show the invalid-region text in place of a
        // country name.
        Editable regionCodeEditable = mInputRegionCode.getText();
        if (regionCodeEditable != null) {
            String regionCode = regionCodeEditable.toString();
            if (!TextTool.isEmpty(regionCode)) {
                regionCode = regionCode.trim();
            }
            if (!TextTool.isEmpty(regionCode)) {
                CountryInfo countryInfo = UserConfig.getCountryInfoByCode(regionCode);
                if (countryInfo != null) {
                    mTxtRegionName.setText(countryInfo.mCountryName);
                } else {
                    mTxtRegionName.setText(R.string.register_useless_region_code);
                }
            } else {
                mTxtRegionName.setText(R.string.register_useless_region_code);
            }
        }
    }

    // 重置验证码倒计时
    public static void reset() {
        // Stops the shared countdown from outside this activity. mWaitSecond is kept, so a later
        // instance with seconds left restarts the countdown in onCreate.
        stopCaptchaResetWaiting();
    }
}
