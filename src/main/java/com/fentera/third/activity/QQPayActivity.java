/*
 * Catches QQ payment results: whether it is started fresh or handed a new Intent, it passes that
 * Intent to ThirdPlatformQQ.handlePayActivityResult and then finishes right away.
 */
package com.fentera.third.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fentera.third.ThirdPlatformQQ;

public class QQPayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThirdPlatformQQ.handlePayActivityResult(getIntent());
        handleFinish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        ThirdPlatformQQ.handlePayActivityResult(intent);
        handleFinish();
    }

    private void handleFinish(){
        if(!isFinishing()){
            finish();
        }
    }
}
