/*
 * Launch screen that shows a privacy and user-agreement prompt. If the user accepts, it opens the
 * main screen with the launch intent's extras; rejecting closes it. Both steps go through a
 * Handler on the main thread. onCreate posts the prompt message, and the accept callback posts the
 * navigation message, so navigation runs on the main thread whichever thread calls the callback.
 */
package com.vellalia.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.fentera.comi.R;
import com.fentera.comi.activity.MainActivity;
import com.vellalia.sdk.LeyoInfoVerify;
import com.vellalia.sdk.callback.LeyoProtocolCallback;
import com.vellalia.sdk.protocol.ProtocolParam;

public class SplashActivity extends Activity {

    private String TAG = "system.out";
    private Activity mActivity;
    private final int SHOW_PROTOCOL = 0;
    private final int GO_TO_ACT = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROTOCOL:
                    showPP();
                    break;
                case GO_TO_ACT:
                    goToMainAct();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before setContentView adds content, or the window
        // throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mActivity = this;

        // Posting instead of calling directly defers the prompt until onCreate has returned.
        mHandler.sendEmptyMessage(SHOW_PROTOCOL);
    }

    private void showPP(){
        int normalColor = Color.parseColor("#FF6464");
        // The protocol text and the agree button share one color.
        final ProtocolParam protocolParam = new ProtocolParam.Builder()
                .setPrivacyUrl("https://protocol.example/Home/Kmk/guide.html")//隐私政策网页地址
                .setUserUrl("https://protocol.example/Home/Kmk/privacy.html")//用户协议地址
                .setProtocolTextColor(normalColor)//协议文字颜色
                .setAgreeBtnBgColor(normalColor)
                .build();
        LeyoInfoVerify.getInstance().showProtocolView(mActivity, protocolParam, new LeyoProtocolCallback() {
            @Override
            public void onAccept() {
                mHandler.sendEmptyMessage(GO_TO_ACT);
            }

            @Override
            public void onReject() {
                // Rejecting closes the splash without ever opening the main screen.
                finish();
            }
        });
    }

    private void goToMainAct(){
        Intent intent = new Intent(this, MainActivity.class);
        // What the launch asked for (e.g. a push's ikey_main_tab_name) goes on to the main screen.
        intent.putExtras(getIntent());
        startActivity(intent);
        // Finishing removes the splash, so Back from the main screen does not return to it.
        finish();
    }

}
