/*
 * Shows a one-time consent dialog for a privacy policy and a user agreement, and remembers
 * acceptance in a stored boolean flag. showProtocolView stores the activity, both URLs and the
 * callback in the singleton, then posts either ACCEPT (flag already set) or SHOW_PROTOCOL to
 * mHandler. Every action (building the dialog, invoking the callback, opening either web page)
 * runs inside handleMessage, so it happens after showProtocolView has returned. Dialog buttons and
 * links only post the matching message instead of acting directly.
 */
package com.vellalia.sdk.protocol;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.vellalia.sdk.callback.LeyoProtocolCallback;
import com.vellalia.comico.utils.ResourceUtil;
import com.vellalia.comico.utils.SPUtil;
import com.vellalia.sdk.protocol.activity.PrivacyWebViewActivity;
import com.vellalia.sdk.protocol.activity.UserWebViewActivity;

@Deprecated
public class ProtocolSDK {
    private static ProtocolSDK instance;
    /**
     * Preference key for the accepted flag; ProtocolViewSDK declares the same key string.
     */
    public static String IS_SHOW_PROTOCOL_VIEW = "is_show_protocol_view";
    /**
     * Extra name under which the privacy URL is put into the intent for PrivacyWebViewActivity;
     * USER_URL plays the same role for UserWebViewActivity.
     */
    public static String PRIVACY_URL = "privacy_url";
    public static String USER_URL = "user_url";
    private LeyoProtocolCallback mLeyoProtocolCallback;
    private String mPrivacyUrl, mUserUrl;
    private Activity mActivity;
    /**
     * Message codes dispatched by mHandler; they must stay distinct from each other.
     */
    private final int SHOW_PROTOCOL = 0;
    private final int ACCEPT = 1;
    private final int REJECT = 2;
    private final int JUMP_PRIVACY_WEBVIEW = 3;
    private final int JUMP_USER_WEBVIEW = 4;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROTOCOL:
                    showDialog();
                    break;
                case ACCEPT:
                    // The flag is saved before the callback, so any later showProtocolView call
                    // skips the dialog and goes straight to ACCEPT.
                    saveShowProtocolViewState(true);
                    if (mLeyoProtocolCallback != null) {
                        mLeyoProtocolCallback.onAccept();
                    }
                    break;
                // Nothing is saved on reject, so the dialog is shown again on the next
                // showProtocolView call.
                case REJECT:
                    if (mLeyoProtocolCallback != null) {
                        mLeyoProtocolCallback.onReject();
                    }
                    break;
                case JUMP_PRIVACY_WEBVIEW:
                    // Uses the activity and URL from the most recent showProtocolView call.
                    Intent pintent = new Intent(mActivity, PrivacyWebViewActivity.class);
                    pintent.putExtra(PRIVACY_URL, mPrivacyUrl);
                    mActivity.startActivity(pintent);
                    break;
                case JUMP_USER_WEBVIEW:
                    Intent uintent = new Intent(mActivity, UserWebViewActivity.class);
                    uintent.putExtra(USER_URL, mUserUrl);
                    mActivity.startActivity(uintent);
                    break;
            }

        }
    };

    /**
     * Lazily creates the single shared instance; each showProtocolView call overwrites its fields.
     */
    public static ProtocolSDK getInstance() {
        if (instance == null) {
            synchronized (ProtocolSDK.class) {
                instance = new ProtocolSDK();
            }
        }
        return instance;
    }


    public void showProtocolView(Activity activity, String privacyUrl,
                                 String userUrl, LeyoProtocolCallback callback) {
        mActivity = activity;
        mPrivacyUrl = privacyUrl;
        mUserUrl = userUrl;
        mLeyoProtocolCallback = callback;
        // When the flag is already true, onAccept still arrives asynchronously through the handler
        // rather than inside this call.
        if (isShowProtocolView()) {
            mHandler.sendEmptyMessage(ACCEPT);
        } else {
            mHandler.sendEmptyMessage(SHOW_PROTOCOL);
        }

    }


    private boolean isShowProtocolView() {
        return SPUtil.getBooleanSP(mActivity, IS_SHOW_PROTOCOL_VIEW);
    }

    private void saveShowProtocolViewState(boolean showed) {
        SPUtil.setBooleanSP(mActivity, IS_SHOW_PROTOCOL_VIEW, showed);
    }

    private AlertDialog mDialog = null;

    @SuppressLint("NewApi")
    private void showDialog() {
        mDialog = new AlertDialog.Builder(this.mActivity, ResourceUtil.getStyleId(mActivity, "protocolDialog")).create();
        // show() comes before the window changes because AlertDialog installs its own content when
        // first shown; setContentView afterwards replaces it with the named layout.
        mDialog.show();
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setContentView(ResourceUtil.getLayoutId(mActivity, "leyo_protocol_view"));
        mDialog.setCanceledOnTouchOutside(false);
        // The back key is consumed, and touches outside are ignored, so only the two buttons can
        // close the dialog.
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                //keyCode为物理返回按钮的keyCode
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        // The layout must contain views with these id names; findViewById would otherwise return
        // null and the listener call would fail.
        Button btn_accept = (Button) mDialog.findViewById(ResourceUtil.getId(mActivity, "btn_accept"));
        btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed and cleared before ACCEPT is posted, so the callback
                // runs with no dialog on screen.
                mDialog.dismiss();
                mDialog = null;
                mHandler.sendEmptyMessage(ACCEPT);
            }
        });
        Button btn_reject = (Button) mDialog.findViewById(ResourceUtil.getId(mActivity, "btn_reject"));
        btn_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                mDialog = null;
                mHandler.sendEmptyMessage(REJECT);
            }
        });
        TextView tv_privacy_link = (TextView) mDialog.findViewById(ResourceUtil.getId(mActivity, "tv_privacy_link"));
        tv_privacy_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Links leave the dialog open; the web page activity starts on top of it.
                mHandler.sendEmptyMessage(JUMP_PRIVACY_WEBVIEW);
            }
        });
        TextView tv_user_link = (TextView) mDialog.findViewById(ResourceUtil.getId(mActivity, "tv_user_link"));
        tv_user_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.sendEmptyMessage(JUMP_USER_WEBVIEW);
            }
        });
    }
}
