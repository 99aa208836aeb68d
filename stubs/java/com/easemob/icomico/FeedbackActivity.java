/*
 * Stand-in for the app's feedback chat screen built on the Easemob customer-service SDK, whose
 * service can't be had. A small working replacement: the user types a message and sends it (an
 * empty one is refused), the stand-in keeps the messages sent (in the app's preferences, so they
 * stay after a restart) and the screen lists them.
 */
package com.easemob.icomico;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends Activity {
    private static final String PREFS = "easemob_feedback";
    private static final String SENT = "sent";

    private final List<String> mSent = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        try {
            JSONArray kept = new JSONArray(prefs.getString(SENT, "[]"));
            for (int i = 0; i < kept.length(); i++) {
                mSent.add(kept.getString(i));
            }
        } catch (JSONException e) {
            mSent.clear();
        }
        setTitle("Feedback");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(this);
        input.setId(android.R.id.edit);
        input.setHint("Your message");
        Button send = new Button(this);
        send.setId(android.R.id.button1);
        send.setText("Send");
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mSent);
        list.setAdapter(adapter);
        root.addView(input);
        root.addView(send);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        send.setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (text.isEmpty()) {
                Toast.makeText(this, "Type a message first", Toast.LENGTH_SHORT).show();
                return;
            }
            mSent.add(text);
            prefs.edit().putString(SENT, new JSONArray(mSent).toString()).apply();
            adapter.notifyDataSetChanged();
            input.setText("");
            Toast.makeText(this, "Sent", Toast.LENGTH_SHORT).show();
        });
    }
}
