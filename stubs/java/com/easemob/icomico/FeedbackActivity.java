/*
 * Stand-in for the app's feedback chat screen built on the Easemob customer-service SDK, whose
 * service can't be had. A plain stand-in: it says the chat can't be reached.
 */
package com.easemob.icomico;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class FeedbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Feedback chat is not available.");
        setContentView(text);
    }
}
