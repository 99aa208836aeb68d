/*
 * Builds a login dialog that takes a mobile number and a verification code, with a 60-second
 * resend countdown on the get-code button. The Builder inflates the layout and sets a fixed title
 * and hints. Optional setters store button text and extra click listeners, and setLoginCallback
 * stores the callback that receives the checked number or code. create attaches handlers that run
 * the extra listener first, then validate input, drive the shared timer and call the callback. A
 * valid get-code tap starts the timer, and a successful login or the close icon cancels it.
 */
package com.cloud.customviews;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

/**
 * 输入手机号的弹出框
 */
public class InputMobileDialog extends Dialog {

    private InputMobileDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder{
        private Context mContext;

        private InputMobileDialog mDialog;
        private android.view.View mLayout;
        private android.widget.TextView mTitle;
        private final EditText mEt_mobile;
        private final EditText mEt_code;
        private final Button mBtn_get_code;
        private final Button mBtn_login;
        private final ImageView mIv_login_close;

        private View.OnClickListener mPositiveListener;
        private View.OnClickListener mNegativeListener;

        /**
         * This must be set before either button is tapped with valid input, because both handlers
         * call it without checking for null. The timer below counts down 60 000 ms in 1 000 ms
         * steps.
         */
        private DialogLoginCallback mDialogMobileCallback;
        //计时器
        private CountDownTimer timer = new CountDownTimer(60000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mBtn_get_code.setEnabled(false);    //设置无法点击button
                mBtn_get_code.setBackgroundResource(R.drawable.bg_mobile_native_button);
                // The remaining time is shown in whole seconds through integer division, so with
                // 59 400 ms left the text reads 59s后重发.
                mBtn_get_code.setText(millisUntilFinished/1000+"s后重发");
            }

            @Override
            public void onFinish() {
                mBtn_get_code.setEnabled(true);     //恢复按钮
                mBtn_get_code.setBackgroundResource(R.drawable.bg_mobile_positive_button);
                // This restores a fixed label and replaces any text that was set through
                // setGetCodeButton.
                mBtn_get_code.setText("获取验证码");
            }
        };

        public Builder(Context context){
            this.mContext = context;
            mDialog = new InputMobileDialog(context, R.style.WarningDialogTheme);
            mLayout = LayoutInflater.from(context).inflate(R.layout.dialog_input_mobile, null);
            mTitle = mLayout.findViewById(R.id.dialog_title);
            mTitle.setText("用户登录");

            mEt_mobile = mLayout.findViewById(R.id.et_mobile);
            mEt_mobile.setHint("请输入您的手机号");
            mEt_code = mLayout.findViewById(R.id.et_code);
            mEt_code.setHint("请输入验证码");
            mBtn_get_code = mLayout.findViewById(R.id.btn_get_code);
            mBtn_login = mLayout.findViewById(R.id.btn_login);
            mIv_login_close = mLayout.findViewById(R.id.iv_login_close);
        }

        /**
         * 设置登录按钮
         */
        public Builder setLoginButton(int text, View.OnClickListener listener){
            mBtn_login.setText(text);
            mPositiveListener = listener;   //点击登录后的监听事件
            return this;
        }

        public Builder setLoginButton(@NonNull String text, View.OnClickListener listener){
            mBtn_login.setText(text);
            mPositiveListener = listener;
            return this;
        }

        public Builder setGetCodeButton(int text, View.OnClickListener listener){
            mBtn_get_code.setText(text);
            mNegativeListener = listener;
            return this;
        }

        public Builder setGetCodeButton(@NonNull String text, View.OnClickListener listener){
            mBtn_get_code.setText(text);
            mNegativeListener = listener;
            return this;
        }

        public Builder setLoginCallback(DialogLoginCallback callback){
            this.mDialogMobileCallback = callback;
            return this;
        }

        public InputMobileDialog create(){
            mDialog.setContentView(mLayout);    //将View放到Dialog上

            mBtn_login.setOnClickListener(view -> {
                if(mPositiveListener != null){
                    mPositiveListener.onClick(view);
                }
                // Login only requires a non-empty code. The number field is not read again here,
                // so the callback receives only the code.
                final String code = mEt_code.getText().toString();
                if(!TextUtils.isEmpty(code)){
                    // Stopping the countdown before dismissing keeps its ticks from changing the
                    // button of a closed dialog.
                    if(timer != null){
                        timer.cancel();   //计时截止
                    }
                    mDialogMobileCallback.onGetCode(code);    //登陆回调
                    mDialog.dismiss();
                }else {
                    // When the code is empty, the dialog stays open and only a toast is shown.
                    Toast.makeText(mContext,"验证码不能为空!",Toast.LENGTH_LONG).show();
                }
            });

            mBtn_get_code.setOnClickListener(view -> {
                if(mNegativeListener != null){
                    mNegativeListener.onClick(view);
                }
                //验证手机号
                String mobile = mEt_mobile.getText().toString();
                // MobileUtil.isMobile decides whether the number is valid. Only a valid number
                // starts the countdown and reaches onGetMobile, so after a rejected number the
                // user can tap again right away.
                if(MobileUtil.isMobile(mobile)){
                    if(timer != null){
                        // While the countdown runs, onTick keeps this button disabled, so the
                        // timer cannot be started again from here until onFinish re-enables it.
                        timer.start();  // timer开始计时
                    }
                    mDialogMobileCallback.onGetMobile(mobile);
                }else{
                    Toast.makeText(mContext,"请输入正确的手机号!",Toast.LENGTH_LONG).show();
                }

            });

            // Closing cancels the countdown but calls no callback.
            mIv_login_close.setOnClickListener(v -> {     //退出弹出框
                if(timer != null){
                    timer.cancel();   //计时截止
                }
                mDialog.dismiss();
            });
            mDialog.setCancelable(false);   //取消点击周围让dialog消失,返回键
            mDialog.setCanceledOnTouchOutside(false);
            return mDialog;
        }
    }
}
