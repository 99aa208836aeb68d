/*
 * Lets a signed-in user compose and send a post made of a title, text and up to nine photos. Each
 * photo starts uploading in the background as soon as it is chosen, using an upload token kept in
 * a static field that all instances share. Commit runs handleSendExecute, which sets isSending;
 * while any photo still lacks an upload key, it only restarts pending uploads, and each upload's
 * completion handler calls it again, so the post goes out after the last photo finishes. The flags
 * isSending, isSendLoading and isTokenObtaining stop a second send or a second token request from
 * starting, and setEditEnable locks the inputs during a send. The ids, the draft text and the
 * photo list are saved in the instance state and restored in onCreate.
 */
package com.fentera.comi.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentera.comi.BaseIntent;
import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.data.model.PostInfo;
import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.data.model.UserInfo;
import com.fentera.comi.event.EventCenter;
import com.fentera.comi.event.PostModifyEvent;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.task.business.PostTask;
import com.fentera.comi.task.business.UploadTask;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ComiToast;
import com.fentera.comi.toolbox.FileTool;
import com.fentera.comi.toolbox.PreferenceTool;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.toolbox.ThirdPartTool;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.user.event.AccountEvent;
import com.fentera.comi.user.model.ComiAccount;
import com.fentera.comi.user.model.ComiAccountInfo;
import com.fentera.comi.widget.ComiTitleBar;
import com.fentera.comi.widget.PhotoChoiceView;
import com.fentera.comi.widget.dialog.HorizontalConfirmDialog;
import com.fentera.comi.widget.dialog.VerticalChoiceDialog;
import com.fentera.third.ThirdPlatformWeibo;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发帖子页面
 */
public class PostSendActivity extends BaseActivity implements UploadTask.IUploadTaskListener {

    /**
     * Used as the log tag and also passed as the request tag to PostTask.obtainUploadToken and
     * PostTask.sendPost.
     */
    private static final String TAG = "PostSendActivity";

    // intent state
    private final static String INPUT_TITLE_KEY = "input_title_key";
    /**
     * These keys pair onSaveInstanceState with onCreate. The title and content are stored only
     * when they are non-empty, so a missing key leaves that field blank on restore.
     */
    private final static String INPUT_CONTENT_KEY = "input_text_key";
    private final static String CHOICE_PHOTO_KEY = "choice_photo_key";

    // propert
    private final static int MAX_POST_TEXT_LENGTH = 3000;
    /**
     * Both limits are measured with TextTool.getMixTextLenght, not String.length. The title limit
     * is enforced while typing. The content limit is only checked by checkEdited.
     */
    private final static int MAX_POST_TITLE_LENGTH = 40;

    // property info
    private long mComicID = 0;
    /**
     * These ids come from the launching intent or from saved state. Bundle.getLong returns 0 when
     * a key is absent. They are passed unchanged to PostTask.sendPost.
     */
    private long mLeagueID = 0;
    private long mAnimeID = 0;
    private String mPostType = null;
    /**
     * True from handleSendExecute until the send succeeds, a token or upload fails, or the user
     * confirms leaving. While it is true, handleClick ignores taps and each upload completion
     * calls handleSendExecute again.
     */
    private boolean isSending = false;
    /**
     * Adds a WeiboSendInfo to the send, but only when mPostType is also non-empty.
     */
    private boolean isWeiboCheck = false;
    /**
     * The chosen photos, in display order, each carrying its own upload state and key. The pickers
     * stop adding once the list holds nine entries.
     */
    private final ArrayList<UploadTask.UploadImage> mChoicePhotos = new ArrayList<>();

    /**
     * Set once the PostTask.sendPost request starts, so that late upload completions calling
     * handleSendExecute cannot send the post twice. It is cleared in mPostTaskLis.
     */
    private boolean isSendLoading = false;
    /**
     * The uri returned by ThirdPartTool.startCamera for request 900. It is read and then cleared
     * in onActivityResult.
     */
    private Uri mPhotoCamera = null;
    /**
     * Static, so a token obtained by one instance is reused by later ones. It is set back to null
     * when an upload fails with status 401 or with no response info, which makes the next
     * checkUploadToken request a fresh token.
     */
    private static String mUploadToken = null;
    /**
     * Allows at most one token request at a time; checkUploadToken calls made during a request do
     * nothing.
     */
    private boolean isTokenObtaining = false;

    /**
     * Read from PackageManager in onCreate. Without a camera, the insert tile opens the gallery
     * directly and the camera button is hidden.
     */
    private boolean hasCamera = true;

    private StatInfo mStatInfo = null;
    /**
     * Copied into the PostModifyEvent broadcast after a successful send.
     */
    private String mFromInclude = null;
    // view
    @BindView(R.id.post_send_titlebar)
    ComiTitleBar mTitleBar;
    @BindView(R.id.post_send_txt_lenght)
    TextView mTxtLength;
    @BindView(R.id.post_send_edittext_title)
    EditText mEditTextTitle;
    @BindView(R.id.post_send_edittext_content)
    EditText mEditTextContent;
    @BindView(R.id.post_send_photos)
    PhotoChoiceView mPhotoChoiceView;
    @BindView(R.id.post_send_weibo_icon)
    ImageView mWeiboIcon;
    @BindView(R.id.post_send_weibo_icon_check)
    ImageView mWeiboCheck;
    @BindView(R.id.post_send_camera)
    ImageView mSendIconCamera;

    // listener
    private final ComiTitleBar.IComiTitleBarListener mTitleBarLis = new ComiTitleBar.IComiTitleBarListener() {
        @Override
        public void onTitleBarRightTextClick(String textID) {
            // Any of three account states sends the user to login: no account, an empty user id,
            // or the id "account_ccid_local". A signed-in user without a bound phone gets a dialog
            // whose right button opens RegisterActivity. Otherwise the send starts only if
            // checkEdited returns an empty result, and any message it returns is toasted instead.
            ComiAccountInfo account = UserCache.getCurrentAccount();
            if( account == null || TextTool.isEmpty(account.mUserID) || "account_ccid_local".equals(account.mUserID) ) {
                startActivity(new ComiIntent.Builder(PostSendActivity.this, LoginActivity.class)
                        .putLoginPageParam()
                        .putStatInfo("send_post", "\u63d0\u4ea4\u5e16\u5b50")
                        .build());
            } else if( ! UserCache.isBindPhone() ) {
                final HorizontalConfirmDialog dialog = new HorizontalConfirmDialog(PostSendActivity.this);
                dialog.setTitle(R.string.post_bind_phone_ttitle);
                dialog.setContent(R.string.post_bind_phone_content);
                dialog.setSecondContent(R.string.post_bind_phone_content2);
                dialog.setLeftBtnTitle(R.string.post_bind_left_click);
                dialog.setRightBtnTitle(R.string.post_bind_right_click);
                dialog.setListener(new HorizontalConfirmDialog.HorizontalConfirmDialogListener() {
                    @Override
                    public void onLeftBtnClick() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightBtnClick() {
                        startActivity(new ComiIntent.Builder(PostSendActivity.this, RegisterActivity.class)
                                .putRegisterPageParams(3)
                                .build());
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else {
                // checkEdited returns null when every input rule passes, or the first failing
                // message.
                String editHint = checkEdited();
                if( TextTool.isEmpty(editHint) ) {
                    handleSendExecute();
                } else {
                    ComiToast.showToast(editHint);
                }
            }
        }

        @Override
        public void onTitleBarLeftTextClick(String textID) {
            // handleFinish asks for confirmation only when something has been entered.
            handleFinish();
        }
    };

    private final PostTask.AbstractPostTaskListener mPostTaskLis = new PostTask.AbstractPostTaskListener() {
        @Override
        public void onSendPosts(int responseCode, int page_reviewed, List<PostInfo> modify_posts, List<UserInfo> modify_users) {
            // The inputs are unlocked on both success and failure, before the result is handled.
            setEditEnable(true);
            if( responseCode == ComiTaskBase.EVENT_CODE_SUC ) {
                if( mEditTextTitle != null ) {
                    mEditTextTitle.setText(null);
                }
                if( mEditTextContent != null ) {
                    mEditTextContent.setText(null);
                }
                if( mPhotoChoiceView != null ) {
                    mPhotoChoiceView.clear();
                }
                // Other screens are told about the modified posts through EventCenter, with
                // mModify 2 and the include that opened this screen.
                if( modify_posts != null && modify_posts.size() > 0 ) {
                    PostModifyEvent event = new PostModifyEvent();
                    event.mModify = 2;
                    event.mModifyPosts = modify_posts;
                    event.mModifyUsers = modify_users;
                    event.mFromInclude = mFromInclude;
                    EventCenter.post(event);
                }
                // A page_reviewed of 0 toasts success and 1 toasts under review. Any other value
                // shows no toast, but the activity still finishes.
                if( page_reviewed == 0 ) {
                    ComiToast.showToast(R.string.post_send_success);
                } else if( page_reviewed == 1 ) {
                    ComiToast.showToast(R.string.post_send_reviewing);
                }
                finish();
            } else {
                ComiToast.showToast(R.string.post_send_failed);
            }
            // Both flags are cleared on either outcome, so commit can be pressed again after a
            // failure.
            isSending = false;
            isSendLoading = false;
        }
    };

    /**
     * One watcher is attached to both the title and the content, so every change in either field
     * runs onTextChanged.
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int textNum = 0;
            if( mEditTextContent != null && mEditTextContent.getText() != null ) {
                textNum = TextTool.getMixTextLenght(mEditTextContent.getText().toString());
            }
            if( mEditTextTitle != null && mEditTextTitle.getText() != null ) {
                String title = mEditTextTitle.getText().toString();
                boolean modify = false;
                // Drops the last character until the title measures at most 40, and the loop stops
                // once it fits. The setText below fires this watcher again; that second pass finds
                // the title already fits, so it neither changes the text nor toasts again.
                while( TextTool.getMixTextLenght(title) > MAX_POST_TITLE_LENGTH ) {
                    title = title.substring(0, title.length() - 1);
                    modify = true;
                }
                if( modify ) {
                    mEditTextTitle.setText(title);
                    ComiToast.showToast(R.string.post_send_failed_title_too_long);
                    // setText resets the cursor, so it is moved back to the end of the trimmed
                    // title.
                    mEditTextTitle.setSelection(mEditTextTitle.length());
                }
            }

            if( textNum > MAX_POST_TEXT_LENGTH ) {
                // Counts are shown halved and rounded up against half the limit. For example, a
                // content measuring 3001 gives 3001/2 + 1 = 1501 and is shown as 1501 over 1500.
                int leftNum = textNum / 2 + textNum % 2;
                mTxtLength.setText(String.format(getString(R.string.fraction_num), leftNum, MAX_POST_TEXT_LENGTH / 2));
                mTxtLength.setVisibility(View.VISIBLE);
            } else {
                mTxtLength.setVisibility(View.GONE);
            }

            if( mTitleBar != null ) {
                // The commit text is enabled only when checkEdited passes, and this is recomputed
                // on every keystroke.
                mTitleBar.setTxtRight1Enable(TextTool.isEmpty(checkEdited()));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    // photo
    private final PhotoChoiceView.IPostPhotoChoicedListener mPostPhotoChoicedLis = new PhotoChoiceView.IPostPhotoChoicedListener() {
        @Override
        public void onRemoveClick(Object key, Uri photo_uri) {
            // Matches by object identity on the key created in handlePhotoChoiced, which is the
            // same object handed to the photo view.
            if( key != null ) {
                UploadTask.UploadImage uploadImg = null;
                for( UploadTask.UploadImage img : mChoicePhotos ) {
                    if( img.mKey == key ) {
                        uploadImg = img;
                        break;
                    }
                }
                if( uploadImg != null ) {
                    // The upload's cancellation signal returns this flag. Removing the entry also
                    // leaves this photo out of isUploadFinish and out of the rich list.
                    uploadImg.mCancel = true;
                    mChoicePhotos.remove(uploadImg);
                    if( mTitleBar != null ) {
                        mTitleBar.setTxtRight1Enable(TextTool.isEmpty(checkEdited()));
                    }
                }
            }
        }

        @Override
        public void onInsertClick() {
            // Camera
            if( hasCamera ) {
                // Offers the camera (request 900) or the gallery (request 901). Both choices
                // refuse once nine photos are chosen.
                final VerticalChoiceDialog choiceDialog = new VerticalChoiceDialog(PostSendActivity.this, 2);
                choiceDialog.setChoice1(getString(R.string.photo_choice_from_camera), R.drawable.photo_from_camera, 0);
                choiceDialog.setChoice2(getString(R.string.photo_choice_from_gallery), R.drawable.photo_from_gallery, 0);
                choiceDialog.setListener(new VerticalChoiceDialog.IVerticalChoiceDialogListener() {
                    @Override
                    public void onChoice1Click() {
                        // Take photo from camera
                        if( mChoicePhotos.size() < 9 ) {
                            requestPermission(new int[]{PERMISSION_CAMERA, PERMISSION_WRITE_STORAGE},
                                    getString(R.string.permission_camera), new Runnable() {
                                        @Override
                                        public void run() {
                                            // The returned uri is kept so that onActivityResult
                                            // can find the captured photo, because it does not
                                            // read one from the camera result.
                                            mPhotoCamera = ThirdPartTool.startCamera(PostSendActivity.this, 900);
                                        }
                                    });
                        } else {
                            ComiToast.showToast(R.string.post_photo_choice_nomore);
                        }
                        choiceDialog.dismiss();
                    }

                    @Override
                    public void onChoice2Click() {
                        if( mChoicePhotos.size() < 9 ) {
                            ThirdPartTool.choicePhoto(PostSendActivity.this, 901);
                        } else {
                            ComiToast.showToast(R.string.post_photo_choice_nomore);
                        }
                        choiceDialog.dismiss();
                    }

                    @Override
                    public void onChoice3Click() {

                    }
                });
                choiceDialog.show();
            } else {
                if( mChoicePhotos.size() < 9 ) {
                    ThirdPartTool.choicePhoto(PostSendActivity.this, 901);
                } else {
                    ComiToast.showToast(R.string.post_photo_choice_nomore);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Content view
        setContentView(R.layout.activity_post_send);

        // Inject view
        ButterKnife.bind(this);

        // Register event
        EventCenter.register(this);

        // View init
        PackageManager pm = getPackageManager();
        // Decides whether the camera option is offered anywhere on this screen.
        hasCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);

        mTitleBar.setTitleBarListener(mTitleBarLis);
        mTitleBar.setTxtRight1Enable(false);

        if( ! hasCamera ) {
            mSendIconCamera.setVisibility(View.GONE);
        }

        // Removing the watcher before adding it keeps it from being attached twice. It is attached
        // before the restore below, so restoring the draft text also runs the title trim and
        // counter logic.
        mEditTextContent.removeTextChangedListener(mTextWatcher);
        mEditTextContent.addTextChangedListener(mTextWatcher);

        mEditTextTitle.removeTextChangedListener(mTextWatcher);
        mEditTextTitle.addTextChangedListener(mTextWatcher);

        // Intent
        if( savedInstanceState != null ) {
            // Get intent values
            mComicID = savedInstanceState.getLong("ikey_comic_id");
            // On recreation, the ids and extras come from the bundle written by
            // onSaveInstanceState rather than from the intent.
            mAnimeID = savedInstanceState.getLong("ikey_anime_id");
            mLeagueID = savedInstanceState.getLong("ikey_league_id");
            mPostType = savedInstanceState.getString("ikey_post_type");
            mStatInfo = savedInstanceState.getParcelable("ikey_stat_info");
            mFromInclude = savedInstanceState.getString("ikey_include");

            String bundleStr = savedInstanceState.getString(INPUT_TITLE_KEY);
            if( ! TextTool.isEmpty(bundleStr) ) {
                mEditTextTitle.setText(bundleStr);
            }

            bundleStr = savedInstanceState.getString(INPUT_CONTENT_KEY);
            if( ! TextTool.isEmpty(bundleStr) ) {
                mEditTextContent.setText(bundleStr);
            }

            // Restored photos are shown again under their original key objects, so that remove
            // clicks still match entries in mChoicePhotos.
            List<UploadTask.UploadImage> photos = savedInstanceState.getParcelableArrayList(CHOICE_PHOTO_KEY);
            if( photos != null && photos.size() > 0 ) {
                mChoicePhotos.clear();
                mChoicePhotos.addAll(photos);
                // Update Photo view
                mPhotoChoiceView.clear();
                for( UploadTask.UploadImage img : mChoicePhotos ) {
                    mPhotoChoiceView.addPhoto(img.mKey, img.mUri);
                }
            }

            // A restored draft may already be complete, so the commit state is recomputed here
            // instead of staying disabled.
            mTitleBar.setTxtRight1Enable(TextTool.isEmpty(checkEdited()));
        } else {
            // Get intent values
            mComicID = BaseIntent.getComicID(getIntent());
            // On first launch, the target ids, post type, stat info and include come from the
            // launching intent.
            mAnimeID = BaseIntent.getAnimeID(getIntent());
            mLeagueID = BaseIntent.getLeagueID(getIntent());
            mPostType = BaseIntent.getPostType(getIntent());
            mStatInfo = BaseIntent.getStatInfo(getIntent());
            mFromInclude = BaseIntent.getInclude(getIntent());
        }

        mPhotoChoiceView.setListener(mPostPhotoChoicedLis);

        mEditTextContent.setFocusable(true);
        mEditTextTitle.setFocusable(true);
        // Focuses the title and shows the keyboard after 300 ms. isFinishing skips this if the
        // activity is already closing by then.
        mEditTextTitle.requestFocus();
        mEditTextTitle.postDelayed(new Runnable() {
            @Override
            public void run() {
                if( ! isFinishing() ) {
                    InputMethodManager inputMgr = (InputMethodManager)AppInfo.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMgr.showSoftInput(mEditTextTitle, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 300);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Comic ID
        outState.putLong("ikey_comic_id", mComicID);
        outState.putLong("ikey_anime_id", mAnimeID);
        outState.putLong("ikey_league_id", mLeagueID);
        outState.putString("ikey_post_type", mPostType);
        // The include and stat info are written only when present, so a restore reads null for
        // them otherwise.
        if( ! TextTool.isEmpty(mFromInclude) ) {
            outState.putString("ikey_include", mFromInclude);
        }

        if( mStatInfo != null ) {
            outState.putParcelable("ikey_stat_info", mStatInfo);
        }

        Editable editable = mEditTextTitle.getText();
        if( editable != null && ! TextTool.isEmpty(editable.toString()) ) {
            outState.putString(INPUT_TITLE_KEY, editable.toString());
        }

        editable = mEditTextContent.getText();
        if( editable != null && ! TextTool.isEmpty(editable.toString()) ) {
            outState.putString(INPUT_CONTENT_KEY, editable.toString());
        }

        // Photo choiced
        outState.putParcelableArrayList(CHOICE_PHOTO_KEY, mChoicePhotos);

        // The state is written before super.onSaveInstanceState, so this activity's keys sit
        // alongside those the base class saves.
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        // The Weibo option is recomputed on every resume, since the account may have changed on
        // another screen.
        super.onResume();

        // Weibo
        updateWeiboCheck();
    }

    @Override
    protected void onDestroy() {
        // UnRegister event
        EventCenter.unregister(this);

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same draft-confirmation path as the left title-bar text.
        handleFinish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(AccountEvent event) {
        if( event != null ) {
            if( event.mAccountEvent == AccountEvent.ACCOUNT_MAIN_LOGIN_SUCCESS ) {
                // After a login succeeds, the Weibo option is recomputed for the new account on
                // the main thread.
                updateWeiboCheck();
            }
        }
    }

    @OnClick({
            R.id.post_send_photo,
            R.id.post_send_camera,
            R.id.post_send_theme,
            R.id.post_send_weibo_icon_check,
            R.id.post_send_weibo_icon
    })
    public void handleClick(View view) {
        // In sending return
        if( isSending ) {
            // While a send is pending, every toolbar tap here is ignored.
            return;
        }

        if( view != null ) {
            switch (view.getId()) {
                case R.id.post_send_photo:
                    // Uses the same nine-photo cap and gallery request code as the insert dialog.
                    if( mChoicePhotos.size() < 9 ) {
                        ThirdPartTool.choicePhoto(this, 901);
                    } else {
                        ComiToast.showToast(R.string.post_photo_choice_nomore);
                    }
                    break;
                case R.id.post_send_camera:
                    if( mChoicePhotos.size() < 9 ) {
                        requestPermission(new int[]{PERMISSION_CAMERA, PERMISSION_WRITE_STORAGE},
                                getString(R.string.permission_camera), new Runnable() {
                                    @Override
                                    public void run() {
                                        mPhotoCamera = ThirdPartTool.startCamera(PostSendActivity.this, 900);
                                    }
                                });
                    } else {
                        ComiToast.showToast(R.string.post_photo_choice_nomore);
                    }
                    break;
                case R.id.post_send_weibo_icon:
                case R.id.post_send_weibo_icon_check:
                    // The toggle is persisted under "comment_send_weibo_active". updateWeiboCheck
                    // then sets the views, and for a Weibo account it sets the flag back to false.
                    isWeiboCheck = !isWeiboCheck;
                    PreferenceTool.saveBoolean("comment_send_weibo_active", isWeiboCheck);
                    updateWeiboCheck();
                    break;
                case R.id.post_send_theme:
                    // Opening the theme mall uses the same sign-in check as commit.
                    ComiAccountInfo account = UserCache.getCurrentAccount();
                    if (account == null || TextTool.isEmpty(account.mUserID) || "account_ccid_local".equals(account.mUserID)) {
                        startActivity(new ComiIntent.Builder(PostSendActivity.this, LoginActivity.class)
                                .putLoginPageParam()
                                .putStatInfo("send_post", "\u63d0\u4ea4\u5e16\u5b50")
                                .build());
                    } else {
                        startActivity(new ComiIntent.Builder(this, ThemeMallActivity.class).build());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch( requestCode ) {
            case 900:
                // The camera result uses the uri saved when the camera was launched, not the
                // result intent. That uri is cleared whatever the result code.
                if( resultCode == RESULT_OK ) {
                    // Take photo from camera
                    if( mPhotoCamera != null ) {
                        handlePhotoChoiced(mPhotoCamera);
                    }
                }
                mPhotoCamera = null;
                break;
            case 901:
                // For the gallery, the chosen uri comes from the result intent, and nothing is
                // added when the intent is null.
                if( resultCode == RESULT_OK && data != null ) {
                    handlePhotoChoiced(data.getData());
                }
                break;
            default:
                break;
        }
        // super is called after local handling, so base-class result handling, if any, still runs.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void handleFinish() {
        // The prompt appears only when hasEdited is true. Its message changes while a send is
        // pending.
        if( hasEdited() ) {
            final HorizontalConfirmDialog dialog = new HorizontalConfirmDialog(this);
            dialog.setTitle(R.string.post_send_cancel_title);
            dialog.setContent(isSending ? R.string.post_send_cancel_posting : R.string.post_send_cancel);
            dialog.setLeftBtnTitle(R.string.cancel);
            dialog.setRightBtnTitle(R.string.confirm);
            dialog.setListener(new HorizontalConfirmDialog.HorizontalConfirmDialogListener() {
                @Override
                public void onLeftBtnClick() {
                    dialog.dismiss();
                }

                @Override
                public void onRightBtnClick() {
                    // Confirming marks every photo cancelled, so their cancellation signals return
                    // true. It also clears isSending, so upload completions no longer resume the
                    // send, and then the activity finishes.
                    isSending = false;
                    for(UploadTask.UploadImage img : mChoicePhotos) {
                        img.mCancel = true;
                    }
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.show();
        } else {
            finish();
        }
    }

    private boolean isInputed(String text) {
        // True when the mixed length is positive; a null from getInputText is handed straight to
        // TextTool.
        return TextTool.getMixTextLenght(text) > 0;
    }

    private boolean isToLong(String text, int lenght) {
        return TextTool.getMixTextLenght(text) > lenght;
    }

    /**
     * Trims the text, then collapses each run of newlines into one; for example, "  a\n\n\nb "
     * becomes "a\nb". It returns null when the view or its text is missing, or when the trimmed
     * text is empty according to TextTool.isEmpty.
     */
    private String getInputText(EditText editText) {
        String input = null;
        if( editText != null && editText.getText() != null ) {
            input = editText.getText().toString();
            if( ! TextTool.isEmpty(input) ) {
                input = input.trim();
            }
            if( ! TextTool.isEmpty(input) ) {
                return input.replaceAll("[\\n]+", "\n");
            }
        }
        return null;
    }

    private void updateWeiboCheck() {
        // Both branches hide the Weibo icon. For a signed-in Weibo account, the flag is set to
        // false and the check mark's visibility then follows it; for any other account, the check
        // mark is hidden.
        ComiAccountInfo account = UserCache.getCurrentAccount();
        if( account != null && ! TextTool.isEmpty(account.mUserID) && ! "account_ccid_local".equals(account.mUserID)
                && ComiAccount.ACCOUNT_WEIBO == account.mAccountType ) {
            // Weibo Icon
            mWeiboIcon.setVisibility(View.GONE);
            isWeiboCheck = false;
            mWeiboCheck.setVisibility(isWeiboCheck ? View.VISIBLE : View.GONE);
        } else {
            mWeiboIcon.setVisibility(View.GONE);
            mWeiboCheck.setVisibility(View.GONE);
        }
    }

    private void handlePhotoChoiced(Uri uri) {
        // The image is accepted when the uri resolves to a regular file or when the uri itself is
        // non-null, so mFile may stay null and only the uri is kept.
        String filePath = FileTool.getFileFromUri(uri);
        ComiLog.logDebug(TAG, "handlePhotoChoiced : file path = " + filePath);
        File file = null;
        if( ! TextTool.isEmpty(filePath) ) {
            file = new File(filePath);
        }

        if( (file != null && file.isFile()) || uri != null ) {
            final UploadTask.UploadImage uploadImg = new UploadTask.UploadImage();
            // A fresh Object serves as a unique identity key that links the photo-view tile with
            // this list entry.
            uploadImg.mKey = new Object();
            uploadImg.mFile = file;
            uploadImg.mUri = uri;
            // The upload library polls this signal, which returns mCancel, set by remove or by
            // leaving the screen.
            uploadImg.mUploadOption = new UploadOptions(null, null, false, null, new UpCancellationSignal() {
                @Override
                public boolean isCancelled() {
                    return uploadImg.mCancel;
                }
            });
            uploadImg.mCompletionHandler = new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    // Runs on completion with the server's JSON response. A success stores the
                    // "key" value as the upload key. If a send is waiting, handleSendExecute is
                    // retried, and it sends only once every photo has a key.
                    uploadImg.isUploading = false;
                    String uploadkey = null;
                    if( response != null ) {
                        try {
                            uploadkey = response.getString("key");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    ComiLog.logDebug(TAG, "upload complete : key = " + uploadImg.mKey + " , uploadkey = " + uploadkey);
                    if( info != null && info.isOK() ) {
                        uploadImg.mUploadKey = uploadkey;
                        if( isSending ) {
                            handleSendExecute();
                        }
                    } else {
                        // A failure leaves mUploadKey empty, so the next checkUploadToken will
                        // restart this photo. A 401 or a null info also drops the shared token, so
                        // that next call first fetches a new one.
                        if( info == null || info.statusCode == 401 ) {
                            mUploadToken = null;
                        }
                        // A failed upload during a send aborts the send and unlocks the inputs.
                        // The draft and the other photos are kept.
                        if( isSending ) {
                            ComiLog.logDebug(TAG, "upload failed in sending");
                            setEditEnable(true);
                            ComiToast.showToast(R.string.post_send_failed);
                            isSending = false;
                        }
                    }
                }
            };

            // The photo is added to the view and the list together under the same key, then
            // uploading starts right away instead of waiting for commit.
            mPhotoChoiceView.addPhoto(uploadImg.mKey, uri);
            mChoicePhotos.add(uploadImg);

            if( mTitleBar != null ) {
                mTitleBar.setTxtRight1Enable(TextTool.isEmpty(checkEdited()));
            }

            checkUploadToken();
        } else {
            ComiToast.showToast(R.string.post_photo_choice_failed);
        }
    }

    private void checkUploadToken() {
        ComiLog.logDebug(TAG, "checkUploadToken : upload token = " + mUploadToken);
        // With a token, an UploadTask is started on the default executor for each photo that is
        // neither uploading nor keyed. isUploading is set first, so repeated calls do not start
        // duplicates. For example, with three photos where one is keyed, one is uploading and one
        // has failed, only the failed one restarts.
        if( ! TextTool.isEmpty(mUploadToken) ) {
            for( UploadTask.UploadImage uploadImg : mChoicePhotos ) {
                if( ! uploadImg.isUploading && TextTool.isEmpty(uploadImg.mUploadKey) ) {
                    uploadImg.isUploading = true;
                    ComiTaskExecutor.defaultExecutor().execute(new UploadTask(uploadImg, getContentResolver(), mUploadToken,  this));
                }
            }
        } else if( ! isTokenObtaining ) {
            // Without a token, a single request is made. On success it runs the same start loop.
            // On failure it aborts a pending send, or otherwise does nothing until the next call.
            isTokenObtaining = true;
            PostTask.obtainUploadToken(new PostTask.AbstractPostTaskListener() {
                @Override
                public void onObtainUploadToken(int responseCode, String result, String pre) {
                    ComiLog.logDebug(TAG, "checkUploadToken : upload token obtain , result = " + result);
                    if( responseCode == ComiTaskBase.EVENT_CODE_SUC ) {
                        mUploadToken = result;
                        for( UploadTask.UploadImage uploadImg : mChoicePhotos ) {
                            if( ! uploadImg.isUploading && TextTool.isEmpty(uploadImg.mUploadKey) ) {
                                uploadImg.isUploading = true;
                                ComiTaskExecutor.defaultExecutor().execute(new UploadTask(uploadImg, getContentResolver(), mUploadToken,  PostSendActivity.this));
                            }
                        }
                    } else if( isSending ) {
                        setEditEnable(true);
                        ComiToast.showToast(R.string.post_send_failed);
                        isSending = false;
                    }
                    // Cleared on both outcomes, so a later checkUploadToken can try again.
                    isTokenObtaining = false;
                }
            }, TAG);
        }
    }

    /**
     * Called from commit and again from each successful upload completion while isSending is true.
     * If any photo is unfinished, it calls checkUploadToken and returns, and the inputs stay
     * locked until a completion calls back in.
     */
    private void handleSendExecute() {

        ComiLog.logDebug(TAG, "handleSendExecute");

        isSending = true;
        setEditEnable(false);

        // Only the first call that finds every upload done sends the post; isSendLoading blocks
        // later ones until mPostTaskLis resets it.
        if( isUploadFinish() ) {
            if ( ! isSendLoading ) {

                isSendLoading = true;

                ComiLog.logDebug(TAG, "handleSendExecute : execute ! ");
                final String postTitle = getInputText(mEditTextTitle);
                final String postContent = getInputText(mEditTextContent);

                ThirdPlatformWeibo.WeiboSendInfo weiboSend = null;
                // Weibo info is built from the same trimmed title and content that are posted.
                if( isWeiboCheck && ! TextTool.isEmpty(mPostType) ) {
                    weiboSend = new ThirdPlatformWeibo.WeiboSendInfo();
                    weiboSend.mPostType = mPostType;
                    weiboSend.mContent = postContent;
                    weiboSend.mComicID = mComicID;
                    weiboSend.mLeagueID = mLeagueID;
                    weiboSend.mTitle = postTitle;
                }

                // The body lists an optional text item first, then one img item per photo in
                // chosen order, with the upload key as img_url. For example, text with two photos
                // gives three items.
                List<PostInfo.PostRich> richs = new ArrayList<PostInfo.PostRich>();
                if( ! TextTool.isEmpty(postContent) ) {
                    PostInfo.PostRich rich = new PostInfo.PostRich();
                    rich.content_type = "text";
                    rich.text = postContent;
                    rich.mime = "text/plain";
                    richs.add(rich);
                }
                for( UploadTask.UploadImage uploadImg : mChoicePhotos) {
                    PostInfo.PostRich rich = new PostInfo.PostRich();
                    rich.content_type = "img";
                    rich.mime = uploadImg.mMIME;
                    rich.img_url = uploadImg.mUploadKey;
                    rich.img_height = uploadImg.mHeight;
                    rich.img_width = uploadImg.mWidth;
                    richs.add(rich);
                }

                PostTask.sendPost(mPostType, mComicID, mLeagueID, mAnimeID, postTitle, richs, null, mPostTaskLis, weiboSend, TAG, mStatInfo);
            }
        } else {
            checkUploadToken();
        }
    }

    private boolean isUploadFinish() {
        // True for an empty list. Otherwise it is false as soon as any photo is still uploading or
        // still has no upload key.
        boolean finish = true;
        if( mChoicePhotos.size() > 0 ) {
            for( UploadTask.UploadImage uploadImg : mChoicePhotos) {
                if( uploadImg.isUploading || TextTool.isEmpty(uploadImg.mUploadKey) ) {
                    finish = false;
                    break;
                }
            }
        }
        return finish;
    }
    private boolean hasEdited() {
        // Counts any non-empty title, any non-empty content, or any photo, which is looser than
        // checkEdited. It only decides whether leaving needs confirmation.
        String input = getInputText(mEditTextTitle);
        return ! TextTool.isEmpty(input) ||
                ! TextTool.isEmpty(getInputText(mEditTextContent)) ||
                mChoicePhotos.size() > 0;
    }

    private String checkEdited() {
        // Rules in order: a title is required, then content or at least one photo, then the title
        // length, then the content length; the first failure's message is returned, otherwise
        // null. For example, a valid title with no text and one photo returns null.
        String input = getInputText(mEditTextTitle);
        String edit = getInputText(mEditTextContent);
        if( isInputed(input) ) {
            if( isInputed(edit) || mChoicePhotos.size() > 0 ) {
                if( isToLong(input, MAX_POST_TITLE_LENGTH) ) {
                    return getString(R.string.post_send_failed_title_too_long);
                }
                if( isToLong(edit, MAX_POST_TEXT_LENGTH) ) {
                    return getString(R.string.post_send_failed_content_too_long);
                }
            } else {
                return getString(R.string.post_send_failed_empty);
            }
        } else {
            return getString(R.string.post_send_failed_empty_title);
        }
        return null;
    }

    private void setEditEnable(boolean enable) {
        // Disabling hides the commit text behind a loading indicator and locks the title, the
        // content and photo editing. Enabling restores the commit text and unlocks them.
        if( mTitleBar != null ) {
            if( enable ) {
                mTitleBar.showTxtRight1(R.string.commit);
                mTitleBar.finishLoading();
            } else {
                mTitleBar.hideTxtRight1();
                mTitleBar.startLoading();
            }
        }
        if( mPhotoChoiceView != null ) {
            mPhotoChoiceView.setEditable(enable);
        }
        if( mEditTextTitle != null ) {
            mEditTextTitle.setEnabled(enable);
        }
        if( mEditTextContent != null ) {
            mEditTextContent.setEnabled(enable);
        }
    }

    @Override
    public void onUploadFailed(Object key) {
        if( isSending ) {
            ComiToast.showToast(R.string.post_send_failed);
        }
    }
}
