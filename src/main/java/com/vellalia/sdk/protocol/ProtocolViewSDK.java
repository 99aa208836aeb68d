/*
 * Shows a one-time consent dialog with tappable privacy-policy and user-agreement phrases inside a
 * description text, sized to the screen and orientation. showProtocolView copies URLs and settings
 * from a ProtocolParam into the singleton, then posts ACCEPT if the stored flag is set or
 * SHOW_PROTOCOL otherwise. handleMessage performs every action: building the dialog, invoking the
 * callback, starting the web page activities, and showing a toast. Agree saves the flag and
 * reports acceptance. The first deny only shows a toast; a later deny closes the dialog and
 * reports rejection.
 */
package com.vellalia.sdk.protocol;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellalia.sdk.callback.LeyoProtocolCallback;
import com.vellalia.sdk.core.utils.DensityUtil;
import com.vellalia.comico.utils.ResourceUtil;
import com.vellalia.comico.utils.SPUtil;
import com.vellalia.sdk.protocol.activity.PrivacyWebViewActivity;
import com.vellalia.sdk.protocol.activity.UserWebViewActivity;
import com.vellalia.sdk.protocol.view.NoLineClickSpan;
import com.vellalia.sdk.protocol.view.ToastUtils;

public class ProtocolViewSDK {
    private static ProtocolViewSDK instance;
    public static String IS_SHOW_PROTOCOL_VIEW = "is_show_protocol_view";
    public static String PRIVACY_URL = "privacy_url";
    public static String USER_URL = "user_url";
    /**
     * Static and never reset, so only the very first deny in the process shows the toast; every
     * later deny, even in a new dialog, rejects immediately.
     */
    private static boolean isFirstClickDeny = true;
    private LeyoProtocolCallback mLeyoProtocolCallback;
    /**
     * Supplies the URLs, isGame, link text color and agree button color; it must be non-null
     * because showProtocolView reads its fields at once.
     */
    private ProtocolParam mProtocolParam;
    private String mPrivacyUrl, mUserUrl;
    private Activity mActivity;
    private final int SHOW_PROTOCOL = 0;
    private final int ACCEPT = 1;
    private final int REJECT = 2;
    private final int JUMP_PRIVACY_WEBVIEW = 3;
    private final int JUMP_USER_WEBVIEW = 4;
    /**
     * Posted on the first deny to show a toast whose text depends on isGame.
     */
    private final int TIP = 5;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROTOCOL:
                    showDialog();
                    break;
                case ACCEPT:
                    // Writes true unconditionally; nothing in this class ever clears the flag.
                    saveShowProtocolViewState();
                    if (mLeyoProtocolCallback != null) {
                        mLeyoProtocolCallback.onAccept();
                    }
                    break;
                case REJECT:
                    if (mLeyoProtocolCallback != null) {
                        mLeyoProtocolCallback.onReject();
                    }
                    break;
                case JUMP_PRIVACY_WEBVIEW:
                    Intent pintent = new Intent(mActivity, PrivacyWebViewActivity.class);
                    pintent.putExtra(PRIVACY_URL, mPrivacyUrl);
                    mActivity.startActivity(pintent);
                    break;
                case JUMP_USER_WEBVIEW:
                    Intent uintent = new Intent(mActivity, UserWebViewActivity.class);
                    uintent.putExtra(USER_URL, mUserUrl);
                    mActivity.startActivity(uintent);
                    break;
                case TIP:
                    // The null check allows TIP to be handled even without a param, falling back
                    // to the non-game text.
                    if (mProtocolParam != null && mProtocolParam.isGame) {
                        ToastUtils.getInstance().toast(mActivity, "需同意才能进入游戏");
                    } else {
                        ToastUtils.getInstance().toast(mActivity, "需同意才能进入应用");
                    }
                    break;
            }

        }
    };

    public static ProtocolViewSDK getInstance() {
        if (instance == null) {
            synchronized (ProtocolViewSDK.class) {
                // Creates the instance on first use; later calls return it with fields replaced by
                // each showProtocolView call.
                instance = new ProtocolViewSDK();
            }
        }
        return instance;
    }


    public void showProtocolView(Activity activity, ProtocolParam param,
                                 LeyoProtocolCallback callback) {
        mActivity = activity;
        mProtocolParam = param;
        mPrivacyUrl = mProtocolParam.mPrivacyUrl;
        mUserUrl = mProtocolParam.mUserUrl;
        mLeyoProtocolCallback = callback;
        // Shares its key string with ProtocolSDK.
        if (isShowProtocolView()) {
            mHandler.sendEmptyMessage(ACCEPT);
        } else {
            mHandler.sendEmptyMessage(SHOW_PROTOCOL);
        }

    }


    private boolean isShowProtocolView() {
        return SPUtil.getBooleanSP(mActivity, IS_SHOW_PROTOCOL_VIEW);
    }

    private void saveShowProtocolViewState() {
        SPUtil.setBooleanSP(mActivity, IS_SHOW_PROTOCOL_VIEW, true);
    }

    private AlertDialog mDialog = null;

    @SuppressLint("NewApi")
    private void showDialog() {
        // Style, layout and ids are looked up by name at runtime; show() precedes setContentView
        // so the named layout replaces the content AlertDialog installs when shown.
        mDialog = new AlertDialog.Builder(this.mActivity, ResourceUtil.getStyleId(mActivity, "protocolDialog")).create();
        mDialog.show();
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setContentView(ResourceUtil.getLayoutId(mActivity, "leyo_privacy_policy_dialog_view"));
        mDialog.setCanceledOnTouchOutside(false);
        // Consumes the back key so only agree or a second deny can close the dialog.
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
        RelativeLayout concent = mDialog.findViewById(ResourceUtil.getId(mActivity, "leyo_privacy_policy_content"));
        TextView desc = mDialog.findViewById(ResourceUtil.getId(mActivity, "leyo_privacy_policy_webView"));
        DisplayMetrics dm = mActivity.getApplicationContext().getResources().getDisplayMetrics();
        int windowsWidth = dm.widthPixels;
        int windowsHeight = dm.heightPixels;
        ViewGroup.MarginLayoutParams descParams = (ViewGroup.MarginLayoutParams) desc.getLayoutParams();
        // The casts require the content view to sit in a LinearLayout and the text view's parent
        // to use margin layout params.
        LinearLayout.LayoutParams conParams = (LinearLayout.LayoutParams) concent.getLayoutParams();
        // Portrait example on a 1080x1920 screen, assuming dip2px gives 90px for 30dp and 450px
        // for 150dp: width 1080-90=990, height 1920-640=1280, text height 1280-450=830.
        if (mActivity.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {//竖屏
            conParams.width = windowsWidth - DensityUtil.dip2px(mActivity, 30);
            conParams.height = windowsHeight - windowsHeight / 3;
            descParams.height = conParams.height - DensityUtil.dip2px(mActivity, 150);
        } else {//横屏
            // Landscape example on a 1920x1080 screen, assuming 270px for 90dp and 450px for
            // 150dp: width 1920-640=1280, height 1080-270=810, text height 810-450=360; the 150dp
            // reserve leaves room for the buttons and other content.
            conParams.width = windowsWidth - windowsWidth / 3;
            conParams.height = windowsHeight - DensityUtil.dip2px(mActivity, 90);
            descParams.height = conParams.height - DensityUtil.dip2px(mActivity, 150);
        }
        desc.setLayoutParams(descParams);
        concent.setLayoutParams(conParams);
        String des;
        // isGame true selects the string named leyo_privacy_policy_desc, false selects
        // leyo_game_privacy_policy_desc.
        if (mProtocolParam.isGame) {
            des = mActivity.getString(ResourceUtil.getStringId(mActivity, "leyo_privacy_policy_desc"));
        } else {
            des = mActivity.getString(ResourceUtil.getStringId(mActivity, "leyo_game_privacy_policy_desc"));
        }
        String privacyPolicy = mActivity.getString(ResourceUtil.getStringId(mActivity, "leyo_privacy_policy_desc_privacy_policy"));
        String userAgreement = mActivity.getString(ResourceUtil.getStringId(mActivity, "leyo_privacy_policy_desc_user_agreement"));
        // Only the first occurrence of each phrase is linked; if a phrase is missing, indexOf
        // returns -1 and setSpan throws, so the description must contain both. Example: a
        // 4-character phrase found at index 10 gives the span [10, 14).
        int privacyPolicyStartIndex = des.indexOf(privacyPolicy);
        int privacyPolicyEndIndex = privacyPolicyStartIndex + privacyPolicy.length();
        int userAgreementStartIndex = des.indexOf(userAgreement);
        int userAgreementEndIndex = userAgreementStartIndex + userAgreement.length();
        SpannableStringBuilder string = new SpannableStringBuilder();
        string.append(des);
        // The click span only posts a message; the activity itself is started later in
        // handleMessage.
        ClickableSpan userClickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                mHandler.sendEmptyMessage(JUMP_USER_WEBVIEW);
            }
        };
        ClickableSpan privacyClickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                mHandler.sendEmptyMessage(JUMP_PRIVACY_WEBVIEW);
            }
        };
        string.setSpan(userClickSpan, userAgreementStartIndex, userAgreementEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(privacyClickSpan, privacyPolicyStartIndex, privacyPolicyEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int color = mProtocolParam.mProtocolTextColor;
        // Both phrases get the same color taken from the param; the spans share their ranges with
        // the click spans.
        string.setSpan(new ForegroundColorSpan(color), userAgreementStartIndex, userAgreementEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(new ForegroundColorSpan(color), privacyPolicyStartIndex, privacyPolicyEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(new NoLineClickSpan(""), userAgreementStartIndex, userAgreementEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(new NoLineClickSpan(""), privacyPolicyStartIndex, privacyPolicyEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A fully transparent highlight keeps a tapped phrase from showing a selection background.
        desc.setHighlightColor(Color.parseColor("#00000000"));
        // LinkMovementMethod routes taps on the text to the ClickableSpan onClick methods.
        desc.setMovementMethod(LinkMovementMethod.getInstance());//这句话必须要有否则点击会无反应
        desc.setText(string);
        TextView agree = mDialog.findViewById(ResourceUtil.getId(mActivity, "leyo_privacy_policy_agree"));
        // The agree button gets a new rounded background with a 6dp radius in the param's color,
        // replacing any background from the layout.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(mProtocolParam.mAgreeBtnBgColor);
        gradientDrawable.setCornerRadius(DensityUtil.dip2px(mActivity, 6));
        agree.setBackground(gradientDrawable);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing and clearing mDialog before posting ACCEPT means the callback runs
                // after the dialog is gone.
                mDialog.dismiss();
                mDialog = null;
                mHandler.sendEmptyMessage(ACCEPT);
            }
        });
        TextView deny = mDialog.findViewById(ResourceUtil.getId(mActivity, "leyo_privacy_policy_deny"));
        deny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first deny keeps the dialog open and posts TIP; the dialog closes only on a
                // later deny.
                if (isFirstClickDeny) {
                    isFirstClickDeny = false;
                    mHandler.sendEmptyMessage(TIP);
                } else {
                    mDialog.dismiss();
                    mDialog = null;
                    mHandler.sendEmptyMessage(REJECT);
                }
            }
        });
    }
}
