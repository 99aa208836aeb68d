/*
 * Handles a tap on a Umeng push notification. onMessage reads the "body" extra as JSON, takes its
 * "extra" field and parses it into a ComiPushContent, then calls startApp and finishes. startApp
 * first brings up the app's launcher activity. If the push names an operation, it then hands a
 * separate intent of extras to ComiPushManager.handlePushOperate.
 */
package com.fentera.comi.support.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.TextTool;
import com.umeng.message.UmengNotifyClickActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MiPushHandleActivity extends UmengNotifyClickActivity {

	private static final String TAG = "system.out";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onMessage(Intent intent) {
		super.onMessage(intent);
		Log.i(TAG, "------->>>>>>>>MiPushHandleActivity onMessage........... ");

		// A null, empty or malformed body leaves push_content null; startApp then only opens the
		// app.
		String body = intent.getStringExtra("body"); //get custom params
		ComiLog.logDebug(TAG, "body = " + body);

		ComiPushContent push_content = null;
		if (!TextTool.isEmpty(body)) {
			try {
				JSONObject jbody = new JSONObject(body);
				String extra_string = jbody.optString("extra");
				if (!TextTool.isEmpty(extra_string)) {
					push_content = ComiParser.fromJson(extra_string, ComiPushContent.class);
				}
			} catch (JSONException e) {
				// A JSONException is only printed, so the notification tap still launches the app.
				e.printStackTrace();
			}
		}

		startApp(this.getApplicationContext(), push_content);

		// Finishing right after the launch means this activity does not stay in the back stack
		// under the app.
		finish();
	}

	private void startApp(Context context, ComiPushContent push_content) {
		Log.i(TAG, "------->>>>>>>>MiPushHandleActivity startApp........... ");
		if (null != context) {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			if (null != intent) {
				intent.setPackage(null);
				// NEW_TASK is required because the activity is started from the application
				// context, not from an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// A tab name is passed to the launcher only for the "open_homepage" operation.
				if (push_content != null && "open_homepage".equals(push_content.ikey_push_operate)
						&& !TextTool.isEmpty(push_content.ikey_main_tab_name)) {
					intent.putExtra("ikey_main_tab_name", push_content.ikey_main_tab_name);
				}
				context.startActivity(intent);
			}

			if (push_content != null && !TextTool.isEmpty(push_content.ikey_push_operate)) {
				Intent handle_intent = new Intent();
				handle_intent.putExtra("ikey_push_operate", push_content.ikey_push_operate);
				// ikey_comic_id is sent as a String, while the other ids are put as numbers.
				if(push_content.ikey_comic_id != 0) {
					handle_intent.putExtra("ikey_comic_id", String.valueOf(push_content.ikey_comic_id));
					if(push_content.ikey_ep_id != 0) {
						handle_intent.putExtra("ikey_ep_id", push_content.ikey_ep_id);
					}
				}

				if(!TextTool.isEmpty(push_content.ikey_browser_url)) {
					handle_intent.putExtra("ikey_browser_url", push_content.ikey_browser_url);
				}
				if(push_content.ikey_author_id != 0) {
					handle_intent.putExtra("ikey_author_id", push_content.ikey_author_id);
				}

				if(push_content.ikey_post_id != 0) {
					handle_intent.putExtra("ikey_post_id", push_content.ikey_post_id);
				}
				// The anime branch puts ikey_ep_id whenever it is not -1, and may overwrite the
				// comic branch's value. For example, comic 12 with ep 0 puts no ep id, but anime 5
				// with ep 0 puts ep id 0.
				if (push_content.ikey_anime_id != 0) {
					handle_intent.putExtra("ikey_anime_id", push_content.ikey_anime_id);
					if (push_content.ikey_ep_id != -1) {
						handle_intent.putExtra("ikey_ep_id", push_content.ikey_ep_id);
					}
				}
				// handle_intent has no target component; it only carries extras for
				// handlePushOperate to read.
				ComiPushManager.handlePushOperate(getApplicationContext(), handle_intent);
			}
		}
	}
}
