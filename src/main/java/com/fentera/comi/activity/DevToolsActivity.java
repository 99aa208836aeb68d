/*
 * Developer screen that shows the device, channel and account identifiers and offers debug
 * actions. Tapping an identifier copies it to the clipboard only after repeated taps, counted down
 * per field. Clearing all databases and preferences needs five taps. Text fields open an entered
 * URL in the in-app browser, store a port, and switch the "see_all_set" flag after a fixed code is
 * entered. These actions persist through the PreferenceTool keys "input_url", "prelease_port" and
 * "see_all_set". On prerelease builds the port editor is visible from the start and a long press
 * on the channel lets the tester pick a channel from a generated list. A long press on the CCID
 * reveals the port editor on any build.
 */
package com.fentera.comi.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.fentera.comi.R;
import com.fentera.comi.data.BaseDB;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.ComiToast;
import com.fentera.comi.toolbox.PreferenceTool;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.toolbox.ThirdPartTool;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.web.WebIntent;
import com.fentera.comi.web.activity.ComiWebBrowserActivity;
import com.fentera.comi.widget.ComiTitleBar;

import java.util.ArrayList;

/**
 * 用途: 开发者工具
 */
public class DevToolsActivity extends BaseActivity {

    /**
     * Clipboard labels that go with each copied value.
     */
    private static final String LABLE_DEVICE_ID     = "dev_device_id";
    private static final String LABLE_CHANNEL_ID    = "dev_channel_id";
    private static final String LABLE_CCID          = "dev_ccid";


    @BindView(R.id.dev_titlebar)
    ComiTitleBar   mComiTitleBar;

    @BindView(R.id.dev_device_id_value)
    TextView    mTxtDeviceID;
    @BindView(R.id.dev_channel_id_value)
    TextView    mTxtChannelID;
    @BindView(R.id.dev_ccid_value)
    TextView    mTxtCCID;

    @BindView(R.id.dev_open_browser_value)
    EditText    mTxtURL;
    @BindView(R.id.dev_open_browser_clear)
    ImageView   mImgClearUrl;
    @BindView(R.id.dev_change_port)
    TextView    mTxtChangePort;
    @BindView(R.id.dev_change_port_value)
    EditText    mTxtChangePortValue;
    @BindView(R.id.dev_change_port_btn)
    Button      mBtnChangePort;
    @BindView(R.id.dev_see_all_value)
    EditText    mTxtSeeAllValue;


    /**
     * Countdown counters: the action fires on the tap that brings a counter to 0, after which it
     * resets. For mDeviceCopyTry, the first tap takes 2 to 1 and shows a toast with 1; the second
     * takes it to 0, copies and resets to 2. Clear-all needs five taps, and each copy needs two.
     * The counters live on the instance, so reopening the screen starts them over.
     */
    private int mClearTry = 5;
    private int mDeviceCopyTry = 2;
    private int mChannelCopyTry = 2;
    private int mCCIDCopyTry = 2;


    /**
     * Filled in onCreate with base names, then replaced by the list with each name's "_sub"
     * variant.
     */
    private final ArrayList<String> mChannels = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dev_tools);
        ButterKnife.bind(this);


        mChannels.add("ptr");
        mChannels.add("baidu");
        mChannels.add("googleplay");
        mChannels.add("huawei");
        mChannels.add("m360");
        mChannels.add("official");
        mChannels.add("meizu");
        mChannels.add("oppo");
        mChannels.add("qq");
        mChannels.add("pp_aide");
        mChannels.add("wandoujia");
        mChannels.add("xiaomi");
        mChannels.add("share");
        mChannels.add("vivo");
        mChannels.add("m10086");
        mChannels.add("letv");
        mChannels.add("pptv");
        mChannels.add("kh");
        mChannels.add("migu");
        mChannels.add("mm_vip");

        // Each base name is followed by its "_sub" variant, so the 20 names become 40 entries
        // ordered "ptr", "ptr_sub", "baidu", "baidu_sub" and so on.
        ArrayList<String> channels = new ArrayList<>();
        for (String chl : mChannels) {
            channels.add(chl);
            channels.add(chl + "_sub");
        }
        // Cleared and refilled because the field is final and cannot be reassigned.
        mChannels.clear();
        mChannels.addAll(channels);

        mComiTitleBar.setTitleBarListener(new ComiTitleBar.IComiTitleBarListener() {
            @Override
            public void onTitleBarBackClick() {
                DevToolsActivity.this.finish();
            }
        });

        mTxtDeviceID.setText(AppInfo.getDeviceID());
        mTxtChannelID.setText(AppInfo.getChannelID());
        String ccid = UserCache.getCurrentCCID();
        // "account_ccid_local" is shown as not logged in, the same as an empty CCID.
        if (TextTool.isEmpty(ccid) || "account_ccid_local".equals(ccid)) {
            mTxtCCID.setText(R.string.account_unlogin);
        } else {
            mTxtCCID.setText(ccid);
        }

        // Init url preference
        mTxtURL.setText(PreferenceTool.loadString("input_url"));
        // The clear icon follows the field's text, and INVISIBLE keeps its layout space. The
        // listener is added after the saved URL is set, so the icon's first state comes from the
        // layout rather than from the restored text.
        mTxtURL.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mImgClearUrl.setVisibility(mTxtURL.getText() != null && mTxtURL.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The keyboard's Go action does the same as the open-browser button.
        mTxtURL.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    openBrowser();
                    return true;
                }

                return false;
            }
        });
        // Go on the code field triggers the same check as the see-all button.
        mTxtSeeAllValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    seeAll();
                    return true;
                }

                return false;
            }
        });

        // Port controls start visible only on prerelease builds, but a long press on the CCID
        // shows them on any build.
        if (AppInfo.isPrerelease()) {
            mTxtChangePort.setVisibility(View.VISIBLE);
            mTxtChangePortValue.setVisibility(View.VISIBLE);
            mBtnChangePort.setVisibility(View.VISIBLE);
        } else {
            mTxtChangePort.setVisibility(View.GONE);
            mTxtChangePortValue.setVisibility(View.GONE);
            mBtnChangePort.setVisibility(View.GONE);
        }


        // -1 means no saved port; the hint appears only for values above 0, so a saved 0 shows no
        // hint.
        int port = PreferenceTool.loadInt("prelease_port", -1);
        if (port > 0) {
            mTxtChangePortValue.setHint(String.valueOf(port));
        }

        mTxtChangePortValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    changePort();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * One handler for all taps; each label and its value view share a case, so tapping either
     * moves the same counter.
     */
    @SuppressLint("NewApi")
    @OnClick({R.id.dev_device_id, R.id.dev_device_id_value,
              R.id.dev_channel_id, R.id.dev_channel_id_value,
              R.id.dev_clear_all, R.id.dev_clear_all_value,
              R.id.dev_ccid, R.id.dev_ccid_value,
              R.id.dev_open_browser_clear, R.id.dev_open_browser_btn,
              R.id.dev_change_port_btn, R.id.dev_see_all_btn})
    public void handleClick(View view) {
        if (view == null) {
            return;
        }
        switch (view.getId()) {
            // Copy device id to clipboard
            case R.id.dev_device_id:
            case R.id.dev_device_id_value:
                // Pre-decrement: the counter is lowered before the test, so the value in the toast
                // is the number of taps still needed.
                if (--mDeviceCopyTry > 0) {
                    ComiToast.showToast(String.format(getResources().getString(R.string.dev_device_copy_try), mDeviceCopyTry));
                } else {
                    mDeviceCopyTry = 2;

                    ThirdPartTool.copyToClipboard(LABLE_DEVICE_ID, AppInfo.getDeviceID());
                    ComiToast.showToast(R.string.dev_device_id_copy);
                }
                break;
            // Copy channel id to clipboard
            case R.id.dev_channel_id:
            case R.id.dev_channel_id_value:
                if (--mChannelCopyTry > 0) {
                    ComiToast.showToast(String.format(getResources().getString(R.string.dev_channel_copy_try), mChannelCopyTry));
                } else {
                    mChannelCopyTry = 2;

                    ThirdPartTool.copyToClipboard(LABLE_CHANNEL_ID, AppInfo.getChannelID());
                    ComiToast.showToast(R.string.dev_channel_id_copy);
                }
                break;
            // Copy ccid to clipboard
            case R.id.dev_ccid:
            case R.id.dev_ccid_value:
                if (--mCCIDCopyTry > 0) {
                    ComiToast.showToast(String.format(getResources().getString(R.string.dev_ccid_copy_try), mCCIDCopyTry));
                } else {
                    mCCIDCopyTry = 2;

                    // The CCID is read again at copy time rather than taken from the label, so a
                    // login after onCreate copies the current value.
                    String ccid = UserCache.getCurrentCCID();
                    if (TextTool.isEmpty(ccid) || "account_ccid_local".equals(ccid)) {
                        ComiToast.showToast(R.string.dev_ccid_empty);
                    } else {
                        ThirdPartTool.copyToClipboard(LABLE_CCID, ccid);
                        ComiToast.showToast(R.string.dev_ccid_copy);
                    }

                }
                break;
            // Clear all db data and share preference
            case R.id.dev_clear_all:
            case R.id.dev_clear_all_value:
                // Five taps: the counter goes 4, 3, 2, 1 with a toast each time, and the fifth tap
                // reaches 0 and wipes.
                if (--mClearTry > 0) {
                    ComiToast.showToast(String.format(getResources().getString(R.string.dev_clear_all_retry), mClearTry));
                } else {
                    mClearTry = 5;
                    // Preferences are wiped too, which also removes the saved URL, the port and
                    // the see_all_set flag.
                    BaseDB.clearAllDb();
                    PreferenceTool.deleteAll();
                    ComiToast.showToast(R.string.dev_clear_all);
                }
                break;
            // Clear the input url and its saved value
            case R.id.dev_open_browser_clear:
                // Clears both the field and its saved value, so the URL is not restored next time.
                mTxtURL.setText(null);
                PreferenceTool.saveString("input_url", null);
                break;
            //  Open input url on comi browser
            case R.id.dev_open_browser_btn:
                openBrowser();
                break;
            case R.id.dev_change_port_btn:
                changePort();
                break;
            case R.id.dev_see_all_btn:
                seeAll();
                break;
        }
    }

    /**
     * Returns true only when the channel dialog opens. On a false return the long press is not
     * consumed, so the framework can also deliver the ordinary click and move the copy counter.
     */
    @OnLongClick({R.id.dev_ccid, R.id.dev_ccid_value, R.id.dev_channel_id, R.id.dev_channel_id_value})
    public boolean handleLongClick(View view) {
        if (view == null) {
            return false;
        }

        switch (view.getId()) {
            // Show the port editor
            case R.id.dev_ccid:
            case R.id.dev_ccid_value:
                mTxtChangePort.setVisibility(View.VISIBLE);
                mTxtChangePortValue.setVisibility(View.VISIBLE);
                mBtnChangePort.setVisibility(View.VISIBLE);
                break;
            // Pick a channel id from the list
            case R.id.dev_channel_id:
            case R.id.dev_channel_id_value:
                // The picker needs a prerelease build, and Ice Cream Sandwich because of the
                // DeviceDefault theme it uses.
                if (AppInfo.isPrerelease() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);

                    String[] channels = new String[mChannels.size()];
                    mChannels.toArray(channels);
                    // Entry 0 is preselected and the null listener means no action on selection;
                    // the choice is read only when OK is pressed.
                    builder.setSingleChoiceItems(channels, 0, null);

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // 获取选的中item index
                            AlertDialog alertDialog=(AlertDialog) dialog;
                            ListView lsw=alertDialog.getListView();
                            // getCheckedItemPosition gives a negative value when nothing is
                            // checked, and the range test then skips the change.
                            int index = lsw.getCheckedItemPosition();
                            if (index >= 0 && index < mChannels.size()) {
                                String channel = mChannels.get(index);
                                // Stores the new channel through AppInfo and updates the label to
                                // match.
                                AppInfo.setChannelID(channel);
                                mTxtChannelID.setText(channel);
                            }
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();


                    return true;
                }
                break;
        }

        return false;
    }

    private void openBrowser() {
        String url = null;
        if (mTxtURL.getText() != null) {
            url = mTxtURL.getText().toString();

            if (!TextTool.isEmpty(url)) {
                url = url.trim();
            }
        }

        if (!TextTool.isEmpty(url)) {
            mTxtURL.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mTxtURL.getWindowToken(), 0);

            if (!TextTool.isValidHttpUrl(url)) {
                url = "http://" + url;
            }

            // The prefixed form is what gets saved, so it is what the field shows next time.
            PreferenceTool.saveString("input_url", url);
            startActivity(new WebIntent.Builder(this, ComiWebBrowserActivity.class)
                                       .putBrowserParams(url, getResources().getText(R.string.app_name))
                                       .putStatInfo("dev_tools", "开发者工具")
                                       .build());
        } else {
            ComiToast.showToast(R.string.dev_url_empty);
        }
    }

    /**
     * Integer.valueOf throws NumberFormatException for non-digits or values beyond int range, such
     * as "99999999999", and that case gets the error toast. Values from 0 to 65535 are stored, so
     * "8080" passes and "70000" is rejected. A stored 0 is accepted even though onCreate does not
     * show it as a hint.
     */
    private void changePort() {
        String portString = null;
        if (mTxtChangePortValue.getText() != null) {
            portString = mTxtChangePortValue.getText().toString();

            if (!TextTool.isEmpty(portString)) {
                portString = portString.trim();
            }
        }

        if (!TextTool.isEmpty(portString)) {
            mTxtChangePortValue.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mTxtChangePortValue.getWindowToken(), 0);

            try {
                int port = Integer.valueOf(portString);
                if (port >= 0 && port <= 65535) {
                    PreferenceTool.saveInt("prelease_port", port);
                    ComiToast.showToast(R.string.dev_port_success);
                } else {
                    ComiToast.showToast(R.string.dev_port_error);
                }
            } catch (NumberFormatException e) {
                ComiToast.showToast(R.string.dev_port_error);
            }
        } else {
            ComiToast.showToast(R.string.dev_port_empty);
        }
    }

    /**
     * Compares the trimmed input with a fixed code. A match flips see_all_set each time, so
     * alternate entries show and hide; anything else, empty input included, gets the wrong-code
     * toast.
     */
    private void seeAll() {
        String seePassword = null;
        if (mTxtSeeAllValue.getText() != null) {
            seePassword = mTxtSeeAllValue.getText().toString();

            if (!TextTool.isEmpty(seePassword)) {
                seePassword = seePassword.trim();
            }
        }

        if (!TextTool.isEmpty(seePassword) && seePassword.equals("5107")) {
            mTxtSeeAllValue.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the URL field's window token; both fields sit in the same activity window, so
            // hiding the keyboard works either way.
            imm.hideSoftInputFromWindow(mTxtURL.getWindowToken(), 0);

            if (PreferenceTool.loadBoolean("see_all_set")) {
                PreferenceTool.saveBoolean("see_all_set", false);
                ComiToast.showToast(R.string.dev_hide_all_success);
            } else {
                PreferenceTool.saveBoolean("see_all_set", true);
                ComiToast.showToast(R.string.dev_see_all_success);
            }
        } else {
            ComiToast.showToast(R.string.dev_see_all_wrong_password);
        }
    }
}
