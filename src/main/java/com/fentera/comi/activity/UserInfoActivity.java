/*
 * Lets the signed-in user edit their profile: nickname, short description, avatar, gender,
 * birthday and whether subscriptions are shown. onCreate fills the form from UserCache's current
 * account. Every edit then runs checkCommitable, which enables the commit button only when some
 * value differs from that account. Committing validates the text lengths and calls
 * postEditRequest. That either uploads a custom avatar file to Qiniu storage and sends the edit
 * task from the upload callback, or sends the edit task straight away. The outcome arrives as an
 * AccountEvent in handleEvent, and isEditing blocks a second request and avatar, nickname and
 * description edits while one is in flight.
 */
package com.fentera.comi.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentera.comi.BaseConfig;
import com.fentera.comi.BaseIntent;
import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.data.model.PrivilegeInfo;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.business.LevelConfigTask;
import com.fentera.comi.task.business.PostTask;
import com.fentera.comi.task.business.UploadTask;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ComiToast;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.toolbox.TimeTool;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.user.event.AccountEvent;
import com.fentera.comi.user.model.ComiAccountInfo;
import com.fentera.comi.user.task.ComiUserTask;
import com.fentera.comi.widget.ComiTitleBar;
import com.fentera.comi.widget.UserAvatarView;
import com.fentera.comi.widget.dialog.VerticalChoiceDialog;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户设置页
 */

public class UserInfoActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {

    private static final String TAG = "UserInfoActivity";

    @BindView(R.id.user_info_titlebar)
    ComiTitleBar mTitleBar;
    @BindView(R.id.user_info_avatar_icon)
    UserAvatarView mAvatar;
    @BindView(R.id.user_info_gender_state)
    TextView mTxtGender;
    @BindView(R.id.user_info_birthday_state)
    TextView mTxtBirthday;
    @BindView(R.id.user_info_nickname_txt)
    EditText mTxtNickName;
    @BindView(R.id.user_info_desc_edit)
    EditText mTxtDesc;
    @BindView(R.id.user_info_desc_count)
    TextView mTxtDescCount;
    /**
     * Shows cb_open when mShowSubscribe is 1 and cb_close for any other value.
     */
    @BindView(R.id.user_info_show_subscribe_selector)
    ImageView mImgShowSubscribe;

    /**
     * Its enabled state is always set together with mTxtCommit: by checkCommitable while editing,
     * cleared by postEditRequest and restored by handleEvent.
     */
    @BindView(R.id.user_info_commit)
    RelativeLayout mLayoutCommit;
    @BindView(R.id.user_info_commit_txt)
    TextView mTxtCommit;
    /**
     * Made visible in place of mTxtCommit while an edit request is in flight, and hidden again in
     * handleEvent.
     */
    @BindView(R.id.user_info_commit_progress)
    ProgressBar mProgressCommit;

    /**
     * Snapshot of the current account, used as the baseline that checkCommitable compares every
     * field against; if it is null, onCreate finishes the activity.
     */
    private ComiAccountInfo mAccountInfo = null;

    /**
     * Key of a public avatar picked through request 601, or the marker "icon_url" when a custom
     * image file came back through request 603; null until the user picks.
     */
    private String mAvatarChoice = null;
    /**
     * Set only after a successful upload, as the upload base URL plus the returned key; it is
     * passed as it stands to the edit task.
     */
    private String mAvatarUrl = null;

    /**
     * Holds "m", "f" or "unknown" once updateGender has run, seeded from the account when nothing
     * has been chosen.
     */
    private String mGender = null;
    /**
     * Birthday in seconds, since onDateSet divides the picked milliseconds by 1000; 0 means unset,
     * and the account's mBirthday is compared in the same unit.
     */
    private long mBirthday = 0;
    /**
     * Set by postEditRequest and cleared by handleEvent or by an upload or token failure; while
     * true, a new request and avatar, nickname and description edits are ignored.
     */
    private boolean isEditing = false;

    /**
     * Decides whether the avatar dialog has three rows (camera, gallery, public list) or two
     * (gallery, public list).
     */
    private boolean hasCamera = true;

    /**
     * Image file returned by the avatar editor with result code 100; it is uploaded only while
     * mAvatarChoice is "icon_url" and the file still exists.
     */
    private File mAvatarFile = null;
    /**
     * Upload token string kept between tries; it is cleared when an upload fails with no response
     * info or with status 401.
     */
    private String mUploadTokenUA = null;

    /**
     * Created lazily on the first upload and reused for later ones.
     */
    private UploadManager mUploadManager = null;
    /**
     * Returned by the upload's cancellation signal each time the upload polls it.
     */
    private boolean mCancel = false;

    /**
     * -1 means not yet loaded; updateShowSubscribe copies the account's value in, and 1 means
     * subscriptions are shown.
     */
    private int mShowSubscribe = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnRegisterEventOnPause = false;

        setContentView(R.layout.activity_user_info);
        ButterKnife.bind(this);

        // Checked once per creation; the result fixes the layout and the meaning of each row in
        // the avatar dialog.
        hasCamera = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);

        // The commit button starts disabled and is enabled only by checkCommitable once something
        // differs from the account.
        mLayoutCommit.setEnabled(false);
        mTxtCommit.setEnabled(false);

        mTitleBar.setTitleBarListener(new ComiTitleBar.IComiTitleBarListener() {
            @Override
            public void onTitleBarBackClick() {
                finish();
            }
        });

        mTxtNickName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-evaluates the commit button on every keystroke in the nickname.
                checkCommitable();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mTxtNickName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Next action on the nickname moves focus to the description; other
                // actions fall through to the default handling.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    mTxtDesc.requestFocus();
                    return true;
                }

                return false;
            }
        });

        mTxtDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable editable = null;
                String editStr = null;
                int editCount = 0;
                // When the text is empty the counter shows 0.
                if (mTxtDesc != null) {
                    editable = mTxtDesc.getText();
                    if (editable != null) {
                        editStr = editable.toString();
                        if (!TextTool.isEmpty(editStr)) {
                            editCount = editStr.length();
                        }
                    }
                }

                // Passes the current length and the limit 20 into fraction_num, e.g. 7 characters
                // give 7 and 20; the counter is not capped, so 25 characters show 25 against 20.
                mTxtDescCount.setText(String.format(getString(R.string.fraction_num), editCount, 20));

                checkCommitable();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mTxtDesc.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Send action on the description mirrors the commit button, but it
                // submits only when the button is already enabled, which means some value has
                // changed.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    Editable nickNameEditable = mTxtNickName.getText();
                    Editable descEditable = mTxtDesc.getText();

                    String nickName = null;
                    String desc = null;
                    if (nickNameEditable != null) {
                        nickName = nickNameEditable.toString();
                    }
                    if (descEditable != null) {
                        desc = descEditable.toString();
                    }

                    if (mLayoutCommit.isEnabled()) {
                        if (!TextTool.isEmpty(nickName)) {
                            // Nickname must be 1 to 12 characters; e.g. a 13-character name only
                            // shows the nickname hint toast.
                            if (nickName.length() <= 12) {
                                // The description may be empty or up to 20 characters; 21 or more
                                // only shows the count toast.
                                if (TextTool.isEmpty(desc) || desc.length() <= 20) {
                                    postEditRequest();

                                    // 收起输入法
                                    mTxtNickName.setEnabled(false);
                                    mTxtDesc.setEnabled(false);
                                    hideInput();
                                } else {
                                    ComiToast.showToast(R.string.user_info_desc_count);
                                }
                            } else {
                                ComiToast.showToast(R.string.user_info_nickname_hint);
                            }

                        } else {
                            ComiToast.showToast(R.string.user_info_nickname_hint);
                        }
                    } else {
                        // With nothing changed, a blank nickname is refilled from the account so
                        // the field is not left empty, and the keyboard is hidden.
                        if (TextTool.isEmpty(nickName) && mAccountInfo != null) {
                            mTxtNickName.setText(mAccountInfo.mUserName);
                        }

                        // 收起输入法
                        hideInput();
                    }

                    // Send is consumed whether or not a request was sent.
                    return true;
                }

                return false;
            }
        });

        mAccountInfo = UserCache.getCurrentAccount();

        if (mAccountInfo != null) {
            // These setText calls fire the watchers above, which run checkCommitable; the texts
            // equal the account's and the other fields are still unset, so the button stays
            // disabled.
            mTxtNickName.setText(mAccountInfo.mUserName);
            mTxtDesc.setText(mAccountInfo.mShortDesc);

            int level = 0;
            // Level 0 is used when the account has no level info; the avatar view receives it
            // alongside the avatar key and icon.
            if (mAccountInfo.mLevelInfo != null) {
                level = mAccountInfo.mLevelInfo.level;
            }
            mAvatar.loadAvatarByKey(mAccountInfo.mAvatar, mAccountInfo.mUserIcon, level);

            // These three calls seed mGender, mBirthday and mShowSubscribe from the account when
            // unset, so later comparisons in checkCommitable start from the stored values.
            updateGender();
            updateBirthday();
            updateShowSubscribe();

        } else {
            // Without a current account there is nothing to edit, so the page closes.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 601 returns from AvatarChoiceActivity and 603 from AvatarEditActivity, both started from
        // the avatar dialog in handleClick.
        switch (requestCode) {
            case 601:
                if (data != null) {
                    String avatar = BaseIntent.getAvatar(data);
                    if (!TextTool.isEmpty(avatar)) {
                        // A public avatar is shown by key alone, so a null icon is passed to the
                        // view.
                        mAvatarChoice = avatar;
                        int level = 0;
                        if (mAccountInfo != null && mAccountInfo.mLevelInfo != null) {
                            level = mAccountInfo.mLevelInfo.level;
                        }
                        mAvatar.loadAvatarByKey(mAvatarChoice, null, level);
                        checkCommitable();
                    }
                }
                break;
            case 603:
                if (data != null) {
                    // For 603 only result code 100 carries an image file; other result codes leave
                    // the current choice unchanged.
                    if (resultCode == 100) {
                        mAvatarFile = ComiIntent.getAvatarFile(data);

                        // A missing path, or one that is not a regular file, leaves the current
                        // choice unchanged.
                        if (mAvatarFile != null && mAvatarFile.isFile()) {
                            // The "icon_url" marker always counts as a change in checkCommitable
                            // and makes postEditRequest upload mAvatarFile before sending the
                            // edit.
                            mAvatarChoice = "icon_url";
                            int level = 0;
                            if (mAccountInfo != null && mAccountInfo.mLevelInfo != null) {
                                level = mAccountInfo.mLevelInfo.level;
                            }
                            mAvatar.loadAvatarByContent(Uri.fromFile(mAvatarFile), level);
                            checkCommitable();
                        }
                    }
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @OnClick({R.id.user_info_avatar_layout,
            R.id.user_info_gender_layout,
            R.id.user_info_birthday_layout,
            R.id.user_info_nickname_layout,
            R.id.user_info_nickname_pen,
            R.id.user_info_nickname_txt,
            R.id.user_info_desc_layout,
            R.id.user_info_desc_count,
            R.id.user_info_desc_edit,
            R.id.user_info_show_subscribe_layout,
            R.id.user_info_commit})
    public void handleClick(View view) {
        // One handler serves every bound view; the commit case applies the same checks as the
        // description's Send action.
        switch (view.getId()) {
            case R.id.user_info_commit:
                Editable nickNameEditable = mTxtNickName.getText();
                Editable descEditable = mTxtDesc.getText();

                String nickName = null;
                String desc = null;
                if (nickNameEditable != null) {
                    nickName = nickNameEditable.toString();
                }
                if (descEditable != null) {
                    desc = descEditable.toString();
                }

                if (!TextTool.isEmpty(nickName)) {
                    if (nickName.length() <= 12) {
                        if (TextTool.isEmpty(desc) || desc.length() <= 20) {
                            // The text fields stay disabled after a failed request until the user
                            // taps them again, which re-enables them in the cases below.
                            postEditRequest();

                            // 收起输入法
                            mTxtNickName.setEnabled(false);
                            mTxtDesc.setEnabled(false);
                            hideInput();
                        } else {
                            ComiToast.showToast(R.string.user_info_desc_count);
                        }
                    } else {
                        ComiToast.showToast(R.string.user_info_nickname_hint);
                    }

                } else {
                    ComiToast.showToast(R.string.user_info_nickname_hint);
                }
                break;
            case R.id.user_info_avatar_layout:
                // The avatar cannot be changed while a request is in flight.
                if (!isEditing) {
                    final VerticalChoiceDialog dialog
                            = new VerticalChoiceDialog(UserInfoActivity.this, hasCamera ? 3 : 2);

                    // 判断可否自定义头像
                    final boolean customValid = UserCache.checkPrivilege("custom_avatar");
                    final int level;
                    // The level needed to unlock custom avatars, or 0 when no privilege info is
                    // found; it only changes the toast text.
                    PrivilegeInfo privilegeInfo = LevelConfigTask.getPrivilege("custom_avatar");
                    if (privilegeInfo != null) {
                        level = privilegeInfo.level;
                    } else {
                        level = 0;
                    }

                    // With a camera the rows are camera, gallery, public list; without one they
                    // are gallery, public list, so each callback below branches on hasCamera.
                    if (hasCamera) {
                        dialog.setChoice1(
                                customValid ? getString(R.string.photo_choice_from_camera) : getString(R.string.photo_choice_from_camera_unlock),
                                customValid ? R.drawable.photo_from_camera : R.drawable.photo_from_lock,
                                getResources().getColor(R.color.common_text_no2));
                        dialog.setChoice2(
                                customValid ? getString(R.string.photo_choice_from_gallery) : getString(R.string.photo_choice_from_gallery_unlock),
                                customValid ? R.drawable.photo_from_gallery : R.drawable.photo_from_lock,
                                getResources().getColor(R.color.common_text_no2));
                        dialog.setChoice3(getString(R.string.photo_choice_from_system), R.drawable.photo_from_system, getResources().getColor(R.color.common_text_no2));
                    } else {
                        dialog.setChoice1(
                                customValid ? getString(R.string.photo_choice_from_gallery) : getString(R.string.photo_choice_from_gallery_unlock),
                                customValid ? R.drawable.photo_from_gallery : R.drawable.photo_from_lock,
                                getResources().getColor(R.color.common_text_no2));
                        dialog.setChoice2(getString(R.string.photo_choice_from_system), R.drawable.photo_from_system, getResources().getColor(R.color.common_text_no2));
                    }

                    dialog.setListener(new VerticalChoiceDialog.IVerticalChoiceDialogListener() {
                        @Override
                        public void onChoice1Click() {
                            // Choice 1 is the camera row when a camera exists (editor opened with
                            // parameter 2), otherwise the gallery row (parameter 1); both return
                            // through request 603.
                            if (hasCamera) {
                                if (customValid) {
                                    startActivityForResult(
                                            new ComiIntent.Builder(UserInfoActivity.this, AvatarEditActivity.class)
                                                    .putAvatarEditPageParams(2)
                                                    .build(), 603);
                                } else {
                                    // A known level is put into the message as a number, e.g. 5
                                    // gives "5"; with level 0 the custom_avatar_privilege_more
                                    // text is used instead.
                                    if (level > 0) {
                                        ComiToast.showToast(String.format(getString(R.string.custom_avatar_privilege_limit), String.valueOf(level)));
                                    } else {
                                        ComiToast.showToast(String.format(getString(R.string.custom_avatar_privilege_limit), getString(R.string.custom_avatar_privilege_more)));
                                    }
                                }
                            } else {
                                if (customValid) {
                                    startActivityForResult(
                                            new ComiIntent.Builder(UserInfoActivity.this, AvatarEditActivity.class)
                                                    .putAvatarEditPageParams(1)
                                                    .build(), 603);
                                } else {
                                    if (level > 0) {
                                        ComiToast.showToast(String.format(getString(R.string.custom_avatar_privilege_limit), String.valueOf(level)));
                                    } else {
                                        ComiToast.showToast(String.format(getString(R.string.custom_avatar_privilege_limit), getString(R.string.custom_avatar_privilege_more)));
                                    }
                                }
                            }
                            // The dialog is dismissed after every choice, including locked ones.
                            dialog.dismiss();
                        }

                        @Override
                        public void onChoice2Click() {
                            // Choice 2 is the gallery row when a camera exists, otherwise the
                            // public avatar list.
                            if (hasCamera) {
                                if (customValid) {
                                    startActivityForResult(
                                            new ComiIntent.Builder(UserInfoActivity.this, AvatarEditActivity.class)
                                                    .putAvatarEditPageParams(1)
                                                    .build(), 603);
                                } else {
                                    if (level > 0) {
                                        ComiToast.showToast(String.format(getString(R.string.custom_avatar_privilege_limit), String.valueOf(level)));
                                    } else {
                                        ComiToast.showToast(String.format(getString(R.string.custom_avatar_privilege_limit), getString(R.string.custom_avatar_privilege_more)));
                                    }
                                }
                            } else {
                                // 选择公用头像
                                startActivityForResult(
                                        new ComiIntent.Builder(UserInfoActivity.this, AvatarChoiceActivity.class)
                                                .build(), 601);
                            }
                            dialog.dismiss();
                        }

                        @Override
                        public void onChoice3Click() {
                            // 选择公用头像
                            startActivityForResult(
                                    new ComiIntent.Builder(UserInfoActivity.this, AvatarChoiceActivity.class)
                                            .build(), 601);
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }

                break;
            case R.id.user_info_gender_layout:
                final VerticalChoiceDialog dialog
                        = new VerticalChoiceDialog(UserInfoActivity.this, 3);

                // Gender rows carry no icon or colour, hence the zeros.
                dialog.setChoice1(getString(R.string.gender_male), 0, 0);
                dialog.setChoice2(getString(R.string.gender_female), 0, 0);
                dialog.setChoice3(getString(R.string.gender_unknow), 0, 0);

                dialog.setListener(new VerticalChoiceDialog.IVerticalChoiceDialogListener() {
                    @Override
                    public void onChoice1Click() {
                        // Each choice stores its code, refreshes the label through updateGender
                        // and re-evaluates the commit button.
                        mGender = "m";
                        updateGender();
                        checkCommitable();

                        dialog.dismiss();
                    }

                    @Override
                    public void onChoice2Click() {
                        mGender = "f";
                        updateGender();
                        checkCommitable();

                        dialog.dismiss();
                    }

                    @Override
                    public void onChoice3Click() {
                        mGender = "unknown";
                        updateGender();
                        checkCommitable();

                        dialog.dismiss();
                    }
                });

                // Falls back to the account's gender when none has been chosen yet.
                if (TextTool.isEmpty(mGender)) {
                    if (mAccountInfo != null) {
                        if (!TextTool.isEmpty(mAccountInfo.mUserGender)) {
                            mGender = mAccountInfo.mUserGender;
                        }
                    }
                }

                dialog.show();

                break;
            case R.id.user_info_birthday_layout:
                // A new picker fragment is created on each tap.
                DatePickerFragment newFragment = new DatePickerFragment();

                // Seeds mBirthday from the account when unset, so the picker opens on the stored
                // date rather than its default.
                if (mBirthday <= 0 && mAccountInfo != null) {
                    if (mAccountInfo.mBirthday > 0) {
                        mBirthday = mAccountInfo.mBirthday;
                    }
                }
                // setDate receives the birthday as stored here; the fragment converts it for its
                // own use.
                newFragment.setDate(mBirthday);
                // The activity receives the picked date through onDateSet.
                newFragment.setOnDateSetListener(UserInfoActivity.this);

                newFragment.show(getSupportFragmentManager(), "picker");
                break;
            case R.id.user_info_nickname_layout:
            case R.id.user_info_nickname_pen:
            case R.id.user_info_nickname_txt:
                // Tapping the nickname enables it, puts the caret at the end and shows the
                // keyboard, except while a request is in flight.
                if (!isEditing) {
                    mTxtNickName.setEnabled(true);
                    mTxtNickName.requestFocus();
                    Editable editable = mTxtNickName.getText();
                    if (editable != null) {
                        mTxtNickName.setSelection(editable.length());
                    }
                    checkCommitable();
                    showInput();
                }
                break;
            case R.id.user_info_desc_layout:
            case R.id.user_info_desc_edit:
            case R.id.user_info_desc_count:
                // Same as the nickname case, for the description.
                if (!isEditing) {
                    mTxtDesc.setEnabled(true);
                    mTxtDesc.requestFocus();
                    Editable editable = mTxtDesc.getText();
                    if (editable != null) {
                        mTxtDesc.setSelection(editable.length());
                    }
                    checkCommitable();
                    showInput();
                }
                break;
            case R.id.user_info_show_subscribe_layout:
                // Toggles between 1 and 0, and -1 also becomes 1; e.g. with the account at 1, the
                // first tap gives 0, which differs, so commit is enabled.
                mShowSubscribe = mShowSubscribe == 1 ? 0 : 1;
                updateShowSubscribe();
                checkCommitable();
                break;
            default:
                break;
        }
    }

    /**
     * Seeds mGender from the account when empty, falls back to "unknown" when still empty, and
     * shows the matching label; any unrecognised code shows the unknown label while mGender keeps
     * its value.
     */
    private void updateGender() {
        if (TextTool.isEmpty(mGender)) {
            if (mAccountInfo != null) {
                if (!TextTool.isEmpty(mAccountInfo.mUserGender)) {
                    mGender = mAccountInfo.mUserGender;
                }
            }
        }

        if (TextTool.isEmpty(mGender)) {
            mGender = "unknown";
        }

        switch (mGender) {
            case "m":
                mTxtGender.setText(R.string.gender_male);
                break;
            case "f":
                mTxtGender.setText(R.string.gender_female);
                break;
            case "unknown":
            default:
                mTxtGender.setText(R.string.gender_unknow);
                break;
        }
    }

    /**
     * Seeds mBirthday from the account when unset, then shows it through TimeTool.formatDate when
     * positive, or the unknown-birthday text otherwise.
     */
    private void updateBirthday() {
        if (mBirthday <= 0 && mAccountInfo != null) {
            if (mAccountInfo.mBirthday > 0) {
                mBirthday = mAccountInfo.mBirthday;
            }
        }

        if (mBirthday > 0) {
            mTxtBirthday.setText(TimeTool.formatDate(mBirthday));
        } else {
            mTxtBirthday.setText(R.string.birthday_unknow);
        }
    }

    /**
     * Loads mShowSubscribe from the account only while it is -1, so a user's toggle is never
     * overwritten.
     */
    private void updateShowSubscribe() {
        if (mShowSubscribe == -1) {
            if (mAccountInfo != null) {
                mShowSubscribe = mAccountInfo.mShowSubscribe;
            }
        }

        if (mShowSubscribe == 1) {
            mImgShowSubscribe.setImageResource(R.drawable.cb_open);
        } else {
            mImgShowSubscribe.setImageResource(R.drawable.cb_close);
        }
    }

    /**
     * Enables the commit button when any field differs from the account; it does nothing while
     * mAccountInfo is null.
     */
    private void checkCommitable() {
        if (mAccountInfo != null) {
            Editable nickNameEditable = mTxtNickName.getText();
            Editable descEditable = mTxtDesc.getText();

            String nickName = null;
            String desc = null;
            if (nickNameEditable != null) {
                nickName = nickNameEditable.toString();
            }
            if (descEditable != null) {
                desc = descEditable.toString();
            }

            // A blank nickname or description never counts as a change, so clearing the
            // description alone does not enable commit.
            boolean canEdit = (!TextTool.isEmpty(nickName) && !nickName.equals(mAccountInfo.mUserName))
                    || (!TextTool.isEmpty(mAvatarChoice) && !mAvatarChoice.equals(mAccountInfo.mAvatar))
                    || "icon_url".equals(mAvatarChoice)
                    || (!TextTool.isEmpty(mGender) && !mGender.equals(mAccountInfo.mUserGender)
                            && !("unknown".equals(mGender) && TextTool.isEmpty(mAccountInfo.mUserGender)))
                    || (mBirthday > 0 && mBirthday != mAccountInfo.mBirthday)
                    || (!TextTool.isEmpty(desc) && !desc.equals(mAccountInfo.mShortDesc))
                    || (mShowSubscribe != -1 && mShowSubscribe != mAccountInfo.mShowSubscribe);

            mLayoutCommit.setEnabled(canEdit);
            mTxtCommit.setEnabled(canEdit);
        }
    }

    /**
     * Starts the edit; the edit task's result comes back as an AccountEvent in handleEvent.
     */
    private void postEditRequest() {
        // Guards against a second submission, e.g. Send followed by a tap on commit.
        if (!isEditing) {
            isEditing = true;

            // Swaps the commit text for the progress bar and disables the button until handleEvent
            // restores them.
            mTxtCommit.setVisibility(View.GONE);
            mProgressCommit.setVisibility(View.VISIBLE);

            mLayoutCommit.setEnabled(false);
            mTxtCommit.setEnabled(false);

            mTxtNickName.setEnabled(false);

            // 收起输入法
            hideInput();

            // Uploads first only for a custom file that still exists; any other case sends the
            // edit directly with the current mAvatarUrl.
            if ("icon_url".equals(mAvatarChoice) && mAvatarFile != null && mAvatarFile.isFile()) {
                // A token kept from an earlier try is used again; only without one is it obtained.
                PostTask.AbstractPostTaskListener tokenListener = new PostTask.AbstractPostTaskListener() {
                        @Override
                        public void onObtainUploadToken(int error, String msg, String json) {
                            if (error == ComiTaskBase.EVENT_CODE_SUC) {
                                // A successful token is stored so a later retry can reuse it.
                                mUploadTokenUA = json;
                                if (mUploadManager == null) {
                                    mUploadManager = UploadTask.newUploadManager();
                                }

                                // Only the cancellation signal is supplied; the other options are
                                // left empty or off.
                                UploadOptions options = new UploadOptions(null, null, false
                                        , null, new UpCancellationSignal() {
                                    @Override
                                    public boolean isCancelled() {
                                        return mCancel;
                                    }
                                });

                                UpCompletionHandler completionHandler = new UpCompletionHandler() {
                                    @Override
                                    public void complete(String key, ResponseInfo info, JSONObject res) {
                                        // The stored key is read from the response JSON; it stays
                                        // null when there is no response or the field is missing.
                                        String fileKey = null;
                                        if (res != null) {
                                            try {
                                                fileKey = res.getString("key");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (info != null && info.isOK()) {
                                            // The avatar URL is the configured upload base URL
                                            // with the returned key appended.
                                            mAvatarUrl = BaseConfig.getUploadAvatarUrl() + fileKey;

                                            ComiLog.logDebug(TAG, "upload complete : mAvatarUrl = " + mAvatarUrl);

                                            // Field values are read when the upload completes, not
                                            // when commit was tapped; the text fields are disabled
                                            // during the wait.
                                            Editable nickNameEditable = mTxtNickName.getText();
                                            String nickName = null;
                                            if (nickNameEditable != null) {
                                                nickName = nickNameEditable.toString();
                                            }
                                            Editable descEditable = mTxtDesc.getText();
                                            String desc = null;
                                            if (descEditable != null) {
                                                desc = descEditable.toString();
                                            }

                                            // From here the result arrives through handleEvent
                                            // like the direct path.
                                            ComiUserTask.startUserInfoEditTask(nickName
                                                    , mAvatarChoice, mAvatarUrl, mGender, mBirthday, desc, mShowSubscribe);

                                        } else {
                                            // 401 means the upload token is no longer valid
                                            if (info == null || info.statusCode == 401) {
                                                mUploadTokenUA = null;
                                            }

                                            ComiLog.logDebug(TAG, "upload failed in sending");
                                            // A failed upload is reported by calling handleEvent
                                            // directly with code 498; any nonzero code shows the
                                            // failure toast and restores the button.
                                            isEditing = false;

                                            AccountEvent accountEvent = new AccountEvent();
                                            accountEvent.mAccountEvent = AccountEvent.ACCOUNT_USER_INFO_EDIT;
                                            accountEvent.mProtocolRet = 498;
                                            handleEvent(accountEvent);
                                        }
                                    }
                                };

                                // A null key lets the storage service assign one, which the
                                // completion handler reads back from the response.
                                mUploadManager.put(mAvatarFile, null, mUploadTokenUA, completionHandler, options);
                            } else {
                                // A failed token request is reported the same way as a failed
                                // upload.
                                ComiLog.logDebug(TAG, "upload failed in obtain token");
                                isEditing = false;

                                AccountEvent accountEvent = new AccountEvent();
                                accountEvent.mAccountEvent = AccountEvent.ACCOUNT_USER_INFO_EDIT;
                                accountEvent.mProtocolRet = 498;
                                handleEvent(accountEvent);
                            }
                        }
                    };
                if (TextTool.isEmpty(mUploadTokenUA)) {
                    PostTask.obtainUploadToken(tokenListener, null);
                } else {
                    tokenListener.onObtainUploadToken(ComiTaskBase.EVENT_CODE_SUC, null, mUploadTokenUA);
                }
            } else {
                Editable nickNameEditable = mTxtNickName.getText();
                String nickName = null;
                if (nickNameEditable != null) {
                    nickName = nickNameEditable.toString();
                }
                Editable descEditable = mTxtDesc.getText();
                String desc = null;
                if (descEditable != null) {
                    desc = descEditable.toString();
                }

                // Direct path: no upload is needed, so the edit task starts at once.
                ComiUserTask.startUserInfoEditTask(nickName
                        , mAvatarChoice, mAvatarUrl, mGender, mBirthday, desc, mShowSubscribe);
            }

        }
    }

    private void showInput() {
        // Uses the application context's input method service; SHOW_IMPLICIT asks for the keyboard
        // without forcing it.
        InputMethodManager imm = (InputMethodManager) AppInfo.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mTxtNickName, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideInput() {
        InputMethodManager imm
                = (InputMethodManager) AppInfo.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The nickname's window token belongs to the whole window, so this hides the keyboard
        // whichever field has focus.
        imm.hideSoftInputFromWindow(
                mTxtNickName.getWindowToken(),
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

	@Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(AccountEvent accountEvent) {
        if (accountEvent != null) {
            if (accountEvent.mAccountEvent == AccountEvent.ACCOUNT_USER_INFO_EDIT) {
                // The view checks let a late event reach this method without touching missing
                // views.
                if (mLayoutCommit != null) {
                    mLayoutCommit.setEnabled(true);
                    mTxtCommit.setEnabled(true);
                }

                if (mTxtCommit != null) {
                    mTxtCommit.setVisibility(View.VISIBLE);
                }

                if (mProgressCommit != null) {
                    mProgressCommit.setVisibility(View.GONE);
                }

                // Code 0 means success: a toast, the result code for UserHomePageActivity, then
                // finish; any other code, including the 498 from upload failures, shows the
                // failure toast.
                if (accountEvent.mProtocolRet == 0) {
                    ComiToast.showToast(R.string.user_info_edit_success);
                    setResult(UserHomePageActivity.RESULT_CODE_EDIT_USER_INFO_SUCCESSFUL);
                    finish();
                } else {
                    ComiToast.showToast(R.string.user_info_edit_failed);
                }

                // Clearing the flag allows a new request and re-enables the guarded edits.
                isEditing = false;
            }
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        long time = 0;

        // Calendar.getInstance keeps the current time of day; only year, month and day are
        // replaced.
        Calendar choiceCal = Calendar.getInstance();
        choiceCal.set(year, month, day);
        try {
            time = choiceCal.getTimeInMillis();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // Only positive times are stored, so a date before 1970, which gives a negative value,
        // leaves mBirthday unchanged.
        if (time > 0) {
            // Stored in seconds, e.g. 1000000000000 ms becomes 1000000000.
            mBirthday = time / 1000;
            updateBirthday();
        }

        // The commit button is re-evaluated whether or not a date was stored.
        checkCommitable();
    }

    /**
     * A static nested class, so the fragment holds no implicit reference to the activity.
     */
    public static class DatePickerFragment extends DialogFragment {
        /**
         * Initial date in milliseconds; 0 keeps the picker's default date.
         */
        private long mTime = 0;
        private DatePickerDialog.OnDateSetListener mOnDateSetListener = null;

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog dialog = null;
            // Material light dialog theme on API 21 and up, Holo light below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Months are zero-based, so the default date is 1 November 1990.
                dialog =  new DatePickerDialog(getActivity(), android.R.style.Theme_Material_Light_Dialog, mOnDateSetListener, 1990, 10, 1);
            } else {
                dialog =  new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog, mOnDateSetListener, 1990, 10, 1);
            }

            if (mTime > 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date(mTime));

                // Calendar.DATE is the day of the month.
                dialog.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
            }
            return dialog;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Clearing the listener on dismiss drops the fragment's reference to the activity.
            mOnDateSetListener = null;

            super.onDismiss(dialog);
        }

        public void setDate(long time) {
            // The value is passed through TimeTool.checkTimeUnit and multiplied by 1000;
            // onCreateDialog uses the product as milliseconds for Date.
            mTime = TimeTool.checkTimeUnit(time) * 1000;
        }

        public void setOnDateSetListener (DatePickerDialog.OnDateSetListener onDateSetListener) {
            mOnDateSetListener = onDateSetListener;
        }
    }

}
