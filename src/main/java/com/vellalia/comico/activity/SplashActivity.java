/*
 * Shows the SDK's privacy and user-agreement dialog as soon as the splash screen is created.
 * Accepting posts a delayed message that opens HomeActivity about one second later and closes the
 * splash; rejecting only closes the splash.
 */
package com.vellalia.comico.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.icomicohd.comi.R;
import com.vellalia.sdk.LeyoInfoVerify;
import com.vellalia.sdk.callback.LeyoProtocolCallback;
import com.vellalia.sdk.protocol.ProtocolParam;

public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The translucent status bar flag lets the splash layout draw behind the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_splash);
        showPP();
    }


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                finish();
            }
        }
    };

    /**
     * 弹出隐私协议
     */
    private void showPP() {
        // One color serves both the protocol text and the agree button background.
        int protocolTextColor = Color.parseColor("#FF6464");
        ProtocolParam param = new ProtocolParam.Builder()
                .setPrivacyUrl("https://docs.example/pages/guide.html")//设置隐私协议链接
                .setUserUrl("https://docs.example/pages/privacy.html")  //设置用户协议链接
                .setProtocolTextColor(protocolTextColor)                //字体颜色
                .setAgreeBtnBgColor(protocolTextColor)           //设置同意按钮背景颜色
                .isGame(false)                                                   //非游戏类型
                .build();
        LeyoInfoVerify.getInstance().showProtocolView(this, param, new LeyoProtocolCallback() {
            @Override
            public void onAccept() {    //用户同意
                // Sends message 0 after 1000 ms, so HomeActivity starts roughly one second after
                // the user agrees.
                mHandler.sendEmptyMessageDelayed(0,1000);
            }

            @Override
            public void onReject() {    //用户拒绝
                finish();
            }
        });
    }
}
