/*
 * Runs the sign-in screen: phone-number and password login, plus WeChat, QQ and Weibo sign-in
 * icons that are each shown only when their availability checks pass. Text watchers call
 * checkLoginState, which enables the login button once both fields hold text. Pressing it, or the
 * keyboard's send action, runs postLoginRequest, which locks the form through disableLogin.
 * AccountEvents then arrive on the main thread: success sets result 100 and closes the screen, and
 * a non-automatic failure shows a toast and unlocks the form through enableLogin. Third-party
 * clicks show a loading dialog that later events, onResume or handleThirdRegFail close, and
 * register screens started for a result also close this screen when they return 100.
 */
package com.fentera.comi.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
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
import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.support.stat.ComiStat;
import com.fentera.comi.task.business.DutyTask;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ComiToast;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.user.ComiUser;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.user.event.AccountEvent;
import com.fentera.comi.user.model.ComiAccount;
import com.fentera.comi.user.model.ComiAccountInfo;
import com.fentera.comi.web.WebIntent;
import com.fentera.comi.web.activity.ComiWebBrowserActivity;
import com.fentera.comi.widget.ComiTitleBar;
import com.fentera.comi.widget.dialog.ComiLoadingDialog;
import com.fentera.third.ThirdPlatformQQ;
import com.fentera.third.ThirdPlatformWechat;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity {
    private static final String TAG = "LoginActivity";

    @BindView(R.id.login_title_bar)
    ComiTitleBar mTitleBar;

    @BindView(R.id.login_title_iv)
    ImageView mIvLoginTitle;

    @BindView(R.id.login_title_tv)
    TextView mTvLoginTitle;

    @BindView(R.id.login_third_title)
    RelativeLayout mLayoutThirdTitle;

    @BindView(R.id.login_btn)
    LinearLayout mLayoutLogin;

    @BindView(R.id.login_btn_progressbar)
    ProgressBar mProgressLogin;

    @BindView(R.id.login_btn_txt)
    TextView mTxtLogin;

    @BindView(R.id.login_password_hide)
    ImageView mImgPasswordHide;

    @BindView(R.id.login_phone_num_clear)
    ImageView mImgPhoneNumClear;

    @BindView(R.id.login_phone_num_input)
    EditText mInputPhoneNum;

    @BindView(R.id.login_password_input)
    EditText mInputPassword;

    @BindView(R.id.icon_login_qq)
    ImageView mImgQQ;

    @BindView(R.id.icon_login_weibo)
    ImageView mImgWeibo;

    @BindView(R.id.icon_login_wechat)
    ImageView mImgWechat;

    /**
     * Non-null only while a loading dialog is tracked. Both dismissLoadingDialog and the dialog's
     * own dismiss listener clear it, so showLoadingDialog can build a fresh dialog next time.
     */
    private ComiLoadingDialog mLoadingDialog;

    /**
     * Makes ComiStat.reportLoginPageEnter run once per activity instance, even though onResume
     * runs on every return to the screen.
     */
    private boolean mStatReported = false;
    /**
     * Statistics info read from the launching intent in onCreate and passed to the page-enter
     * report.
     */
    private StatInfo mStatInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnRegisterEventOnPause = false;
        setContentView(R.layout.activity_login);
        // Binding must follow setContentView because the binding looks views up in the window's
        // decor view; a required view missing from the layout makes this call throw.
        ButterKnife.bind(this);

        mStatReported = false;
        mStatInfo = BaseIntent.getStatInfo(getIntent());

        // The login button starts disabled; checkLoginState turns it on once both fields have
        // text.
        mLayoutLogin.setEnabled(false);
        mTxtLogin.setEnabled(false);

        // Every third-party icon needs the global SUPPORT_THIRDPART_LOGIN flag. WeChat also needs
        // the app installed, QQ needs both QQ checks, and Weibo needs only the flag.
        boolean isSupportWechat = ThirdPlatformWechat.isWechatInstalled() && AppInfo.SUPPORT_THIRDPART_LOGIN;
        boolean isSupportQQ = AppInfo.isSupportQQLogin() && ThirdPlatformQQ.isMobileQQSupportShare() && AppInfo.SUPPORT_THIRDPART_LOGIN;
        boolean isSupportWeibo = AppInfo.SUPPORT_THIRDPART_LOGIN;

        mImgWechat.setVisibility(isSupportWechat ? View.VISIBLE : View.GONE);
        mImgQQ.setVisibility(isSupportQQ ? View.VISIBLE : View.GONE);
        mImgWeibo.setVisibility(isSupportWeibo ? View.VISIBLE : View.GONE);
        // The third-party header is hidden only when all three icons are hidden.
        mLayoutThirdTitle.setVisibility((isSupportQQ || isSupportWechat || isSupportWeibo) ? View.VISIBLE : View.GONE);

        mInputPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's send action starts a login, and returning true consumes it;
                // other actions return false so the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    postLoginRequest();
                    return true;
                }

                return false;
            }
        });

        mInputPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon follows whether the phone field has text; the login state is
                // rechecked only on the non-empty branch.
                if (!TextTool.isEmpty(s)) {
                    mImgPhoneNumClear.setVisibility(View.VISIBLE);
                    checkLoginState();
                } else {
                    mImgPhoneNumClear.setVisibility(View.GONE);
                }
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
                // Every password edit rechecks the login state, so emptying the password disables
                // the button.
                checkLoginState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mInputPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While the password field has focus, the header shows the password image and tip;
                // losing focus restores the normal pair.
                if (hasFocus) {
                    mIvLoginTitle.setImageResource(R.drawable.login_title_password);
                    mTvLoginTitle.setText(R.string.login_tip_password);
                } else {
                    mIvLoginTitle.setImageResource(R.drawable.login_title_normal);
                    mTvLoginTitle.setText(R.string.login_tip_normal);
                }
            }
        });

        mTitleBar.setTitleBarListener(new TitleBarListenerImpl());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mStatReported) {
            mStatReported = true;
            ComiStat.reportLoginPageEnter(mStatInfo);
        }
        // When the cached account state is 0, a loading dialog still showing from a third-party
        // attempt is closed on returning to this screen; any other state leaves the dialog as it
        // is.
        if (UserCache.mAccountCurrentState == 0) {
            dismissLoadingDialog();
        }
    }

    /**
     * Receives clicks for all eight ids, forwarded by the binding's debouncing listeners, and
     * dispatches on the view id.
     */
    @OnClick({
            R.id.login_btn,
            R.id.login_password_hide,
            R.id.login_phone_num_clear,
            R.id.login_forget_password,
            R.id.login_area_notice2,
            R.id.icon_login_qq,
            R.id.icon_login_weibo,
            R.id.icon_login_wechat})
    public void handleClick(View v) {
        if (v == null) {
            return;
        }

        switch (v.getId()) {
        case R.id.login_btn:
            postLoginRequest();
            break;
        case R.id.login_password_hide: {
            // Toggles by comparing the whole input type with TYPE_TEXT_VARIATION_VISIBLE_PASSWORD.
            // Any other value switches to visible, and visible switches back to the masked
            // class-plus-password type; the eye icon follows the state.
            int type = mInputPassword.getInputType();
            if (type != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                mInputPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                mImgPasswordHide.setImageResource(R.drawable.login_icon_password_visible);
            } else {
                mInputPassword.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mImgPasswordHide.setImageResource(R.drawable.login_icon_password_invisible);
            }
            // Changing the input type can move the caret, so it is placed back at the end of the
            // text.
            Editable text = mInputPassword.getText();
            Selection.setSelection(text, text.length());
            break;
        }
        case R.id.login_phone_num_clear:
            // Clearing the text fires the phone watcher, which hides the clear icon.
            // checkLoginState then disables the login button because the phone field is empty.
            mInputPhoneNum.setText(null);
            checkLoginState();
            break;
        case R.id.login_forget_password:
            // Opens the register screen in mode 2 with request code 1031; onActivityResult closes
            // this screen when it returns 100.
            startActivityForResult(new ComiIntent.Builder(this, RegisterActivity.class)
                    .putRegisterPageParams(2)
                    .build(), 1031);
            break;
        case R.id.login_area_notice2:
            // Opens the terms-of-use page in the in-app browser, passing the app name as the
            // second browser parameter.
            startActivity(new WebIntent.Builder(this, ComiWebBrowserActivity.class)
                    .putBrowserParams(Configs.TERMS_OF_USE_URL, getText(R.string.app_name)).build());
            break;
        case R.id.icon_login_qq:
            // The dialog is shown before the attempt. If registerAccount returns false at once,
            // handleThirdRegFail closes it and shows a toast; otherwise it stays until an event or
            // onResume closes it. QQ uses type 2, Weibo 3 and WeChat 1.
            showLoadingDialog();
            if (!ComiUser.registerAccount(2, null, this)) {
                handleThirdRegFail(2);
            }
            break;
        case R.id.icon_login_weibo:
            showLoadingDialog();
            if (!ComiUser.registerAccount(3, null, this)) {
                handleThirdRegFail(3);
            }
            break;
        case R.id.icon_login_wechat:
            showLoadingDialog();
            if (!ComiUser.registerAccount(1, null, this)) {
                handleThirdRegFail(1);
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ComiUser.handleLoginActivityResult sees each result first, and this screen's own request
        // codes are checked only when it returns false. For example, request 1030 or 1031 with
        // result 100 finishes the screen, and any other pair is ignored. super runs in every case.
        if (!ComiUser.handleLoginActivityResult(requestCode, resultCode, data)) {
            switch (requestCode) {
            case 1031:
                if (resultCode == 100) {
                    finish();
                }
                break;
            case 1030:
                if (resultCode == 100) {
                    finish();
                }
                break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Delivered on the main thread, so views are changed directly. Success dismisses the dialog,
     * sets result 100 and finishes; cancel only dismisses the dialog; a registration failure goes
     * to handleThirdRegFail; other event types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(AccountEvent event) {
        if (event == null) {
            return;
        }

        switch (event.mAccountEvent) {
        case AccountEvent.ACCOUNT_MAIN_LOGIN_SUCCESS:
            ComiLog.logDebug(TAG, "main account login success");
            dismissLoadingDialog();
            setResult(100);
            finish();
            break;
        case AccountEvent.ACCOUNT_MAIN_LOGIN_FAIL:
            ComiLog.logDebug(TAG, "main account login fail");
            dismissLoadingDialog();
            // 标记该情况：自动登录失败，不弹出错误提示
            if (!event.mAutoLogin) {
                // Protocol results -3 and -2 select the account-or-password message. Any other
                // result selects the network message only while the device reports no network;
                // otherwise the generic message stays. Example: -1 with a connected network shows
                // the generic toast.
                int msgId = R.string.login_error_toast_normal;
                switch (event.mProtocolRet) {
                case -3:
                case -2:
                    msgId = R.string.login_error_account_or_password;
                    break;
                default:
                    // 网络异常
                    if (DeviceInfo.getCurrentNetworkType() == DeviceInfo.NETWORK_DISCONNECTED) {
                        msgId = R.string.login_error_network;
                    }
                }
                ComiToast.showToast(msgId);
                // Unlocking happens only inside this branch, so an automatic-login failure leaves
                // the form as it was.
                enableLogin();
            }
            break;
        case AccountEvent.ACCOUNT_CANCEL:
            ComiLog.logDebug(TAG, "account cancel");
            dismissLoadingDialog();
            break;
        case AccountEvent.ACCOUNT_REG_FAIL:
            ComiLog.logDebug(TAG, "account reg fail");
            handleThirdRegFail(event.mAccountType);
            break;
        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Title bar callbacks: back finishes without setting a result, and the right text opens the
     * register screen in mode 1 with request code 1030.
     */
    private class TitleBarListenerImpl extends ComiTitleBar.IComiTitleBarListener {
        @Override
        public void onTitleBarBackClick() {
            finish();
        }

        @Override
        public void onTitleBarRightTextClick(String lable) {
            startActivityForResult(new ComiIntent.Builder(LoginActivity.this, RegisterActivity.class)
                    .putRegisterPageParams(1)
                    .build(), 1030);
        }
    }

    private void showLoadingDialog() {
        // Creates and shows a dialog only when none is tracked, so repeated taps reuse the one
        // already showing; touches outside cannot cancel it.
        if (mLoadingDialog == null) {
            mLoadingDialog = new ComiLoadingDialog(this);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setProHintStrRes(R.string.account_loging);
            mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clears the field however the dialog closes, including the back key, so the
                    // next showLoadingDialog call builds a new dialog.
                    mLoadingDialog = null;
                }
            });
            mLoadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        // Does nothing when no dialog is tracked.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    /**
     * Enables the login button and its text only when both fields hold at least one character; if
     * either field is empty, both are disabled. The null guard covers calls while the view fields
     * are unset, as before binding or after the binding's unbind.
     */
    private void checkLoginState() {
        if (mInputPhoneNum == null || mInputPassword == null) {
            return;
        }
        if (mInputPhoneNum.getText() == null || mInputPhoneNum.getText().length() == 0) {
            mLayoutLogin.setEnabled(false);
            mTxtLogin.setEnabled(false);
            return;
        }
        if (mInputPassword.getText() == null || mInputPassword.getText().length() == 0) {
            mLayoutLogin.setEnabled(false);
            mTxtLogin.setEnabled(false);
            return;
        }

        mLayoutLogin.setEnabled(true);
        mTxtLogin.setEnabled(true);
    }

    /**
     * Locks the form first, then reads both fields and trims the non-empty values. A request goes
     * out only when the phone is non-empty and the trimmed password has at least 6 characters. For
     * example, " 12345 " trims to length 5 and falls through to the generic toast and enableLogin.
     */
    private void postLoginRequest() {
        disableLogin();
        String phoneNum = null;
        Editable editPhoneNum = mInputPhoneNum.getText();
        if (editPhoneNum != null) {
            phoneNum = editPhoneNum.toString();
            if (!TextTool.isEmpty(phoneNum)) {
                phoneNum = phoneNum.trim();
            }
        }
        String password = null;
        Editable editPassword = mInputPassword.getText();
        if (editPassword != null) {
            password = editPassword.toString();
            if (!TextTool.isEmpty(password)) {
                password = password.trim();
            }
        }
        if (!TextTool.isEmpty(phoneNum)) {
            if (!TextTool.isEmpty(password)) {
                // 6位及以上才发起请求
                if (password.length() >= 6) {
                    // When loginAccount returns false, the duty list is queried with the current
                    // account's mCCPWD, or with null if no account is cached, and the form stays
                    // locked.
                    if (!ComiUser.loginAccount(phoneNum, password, 4)) {
                        ComiAccountInfo accinfo = UserCache.getCurrentAccount();
                        String name = null;
                        if (accinfo != null) {
                            name = accinfo.mCCPWD;
                        }
                        DutyTask.queryDutyList(name, null);
                    }
                    return;
                }
            }
        }
        ComiToast.showToast(R.string.login_error_toast_normal);
        enableLogin();
    }

    /**
     * Used while a phone login is in flight: the button shows its progress bar instead of its
     * text, and the inputs, third-party icons and clear icon are disabled or hidden so nothing can
     * be edited or tapped during the request.
     */
    private void disableLogin() {
        mLayoutLogin.setEnabled(false);
        mProgressLogin.setVisibility(View.VISIBLE);
        mTxtLogin.setVisibility(View.GONE);

        mImgQQ.setEnabled(false);
        mImgWechat.setEnabled(false);
        mImgWeibo.setEnabled(false);

        mInputPhoneNum.setEnabled(false);
        mInputPassword.setEnabled(false);
        mImgPhoneNumClear.setVisibility(View.GONE);
    }

    /**
     * Reverses disableLogin, enabling the button unconditionally, then lets checkLoginState
     * recompute it from the field contents.
     */
    private void enableLogin() {
        mLayoutLogin.setEnabled(true);
        mProgressLogin.setVisibility(View.GONE);
        mTxtLogin.setVisibility(View.VISIBLE);

        mImgQQ.setEnabled(true);
        mImgWechat.setEnabled(true);
        mImgWeibo.setEnabled(true);

        mInputPhoneNum.setEnabled(true);
        mInputPassword.setEnabled(true);
        mImgPhoneNumClear.setVisibility(View.VISIBLE);
        checkLoginState();
    }

    // accType: 1 = WeChat, 2 = QQ, 3 = Weibo; other types show no toast
    private void handleThirdRegFail(int accType) {
        dismissLoadingDialog();
        int msgId;
        // QQ and Weibo failures show the generic message. A WeChat failure shows a dedicated
        // message when WeChat is not installed. The dialog is dismissed for every type, including
        // those that return without a toast.
        switch (accType) {
        case ComiAccount.ACCOUNT_QQ:
        case ComiAccount.ACCOUNT_WEIBO:
            msgId = R.string.login_error_toast_normal;
            break;
        case ComiAccount.ACCOUNT_WECHAT:
            if (ThirdPlatformWechat.isWechatInstalled()) {
                msgId = R.string.login_error_toast_normal;
            } else {
                msgId = R.string.account_login_error_no_wechat;
            }
            break;
        default:
            return;
        }
        ComiToast.showToast(msgId);
    }
}
