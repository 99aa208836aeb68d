/*
 * Stand-in for Umeng push (com.umeng.message), whose service can't be had: the activity a vendor
 * channel (MiPush, Huawei) opens for a tapped notification. It hands the intent that started it
 * to onMessage.
 */
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UmengNotifyClickActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onMessage(getIntent());
    }

    public void onMessage(Intent intent) {
    }
}
