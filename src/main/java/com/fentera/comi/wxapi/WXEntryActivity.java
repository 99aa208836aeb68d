/*
 * Passes the launching intent, and any later intent delivered to a reused instance, to
 * ThirdPlatformWechat.handleIntent, then finishes at once without showing a screen of its own.
 */
package com.fentera.comi.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fentera.third.ThirdPlatformWechat;

public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThirdPlatformWechat.handleIntent(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        ThirdPlatformWechat.handleIntent(intent);
        finish();
    }
}
