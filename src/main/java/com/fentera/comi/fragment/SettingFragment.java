/*
 * Runs the settings tab: it inflates the page, shows or hides rows by build flags and by whether a
 * second storage card exists, shows login state, and turns each row click into an activity launch,
 * a dialog or a background task. Disk work runs in ComiTaskBase subclasses on the default
 * executor; each doRun ends with postEvent(499), and doEventMainThread then writes results into
 * the views. Login changes, update-check results and bookmark clearing arrive as EventBus events
 * handled on the main thread, with registration from onCreate until onDestroy. One loading-dialog
 * field is shared by the clean-cache, update-check and storage-move flows. The inner
 * OfflineSdcardDialog saves a storage choice and, when the offline path changes, pauses downloads
 * and moves the files.
 */
package com.fentera.comi.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentera.comi.BaseConfig;
import com.fentera.comi.ComiIntent;
import com.fentera.comi.Configs;
import com.fentera.comi.R;
import com.fentera.comi.activity.AboutActivity;
import com.fentera.comi.activity.LoginActivity;
import com.fentera.comi.activity.ReadLevelSetActivity;
import com.fentera.comi.activity.RegisterActivity;
import com.fentera.comi.activity.UserInfoActivity;
import com.fentera.comi.activity.VideoLevelSetActivity;
import com.fentera.comi.data.BaseDB;
import com.fentera.comi.data.image.ComiFrescoLoader;
import com.fentera.comi.event.EventCenter;
import com.fentera.comi.offline.OfflineDownloader;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskEvent;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.task.business.DutyTask;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.ComiToast;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.toolbox.FileTool;
import com.fentera.comi.toolbox.PreferenceTool;
import com.fentera.comi.toolbox.SDCardTool;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.update.AppUpdateEvent;
import com.fentera.comi.update.UpdateInfoTask;
import com.fentera.comi.update.UpdateTools;
import com.fentera.comi.user.ComiUser;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.user.event.AccountEvent;
import com.fentera.comi.user.event.BookmarkEvent;
import com.fentera.comi.user.model.ComiAccountInfo;
import com.fentera.comi.user.task.UserDataTask;
import com.fentera.comi.web.WebIntent;
import com.fentera.comi.web.activity.ComiWebBrowserActivity;
import com.fentera.comi.widget.UserAvatarView;
import com.fentera.comi.widget.dialog.ComiDialogBase;
import com.fentera.comi.widget.dialog.ComiLoadingDialog;
import com.fentera.comi.widget.dialog.HorizontalConfirmDialog;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingFragment extends ComiFragmentBase {
    private static final String TAG = "SettingFragment";

    @BindView(R.id.set_item_cache_dir)
    View mLayoutCacheDir;
    @BindView(R.id.set_item_video_level)
    View mLayoutVideoLevel;
    @BindView(R.id.set_item_check_update)
    RelativeLayout mLayoutUpdate;
    @BindView(R.id.set_item_safety)
    RelativeLayout mLayoutSafety;
    @BindView(R.id.set_item_about)
    RelativeLayout mLayoutAbout;
    @BindView(R.id.set_item_feedback)
    RelativeLayout mLayoutFeedback;
    @BindView(R.id.set_layout_content)
    LinearLayout mLayoutContent;

    @BindView(R.id.set_line_video_level)
    View mLineVideoLevel;
    @BindView(R.id.line_set_item_cachedir)
    View mLineCacheDir;
    @BindView(R.id.line_set_item_check_update)
    View mLineUpdate;
    @BindView(R.id.set_item_line_feedback)
    View mLineFeedback;
    @BindView(R.id.set_item_about_line)
    View mLineAbout;

    @BindView(R.id.iv_set_icon_login)
    UserAvatarView mImgLogin;
    @BindView(R.id.txt_set_login)
    TextView mTxtLogin;

    @BindView(R.id.set_item_login)
    View mViewLogin;
    @BindView(R.id.set_item_logout)
    View mViewLogout;

    @BindView(R.id.tv_cache_size)
    TextView mTvCacheSize;
    @BindView(R.id.tv_cachedir)
    TextView mTvCacheDir;

    /**
     * Made visible when a newer version is known, either from the stored update JSON read by
     * SetDataInitTask or from an AppUpdateEvent; only the event handler hides it again.
     */
    @BindView(R.id.update_new_tip)
    ImageView mIvUpdateNewTip;

    /**
     * Built lazily on the logout tap and nulled by both buttons, so a later tap starts from a
     * fresh dialog.
     */
    private HorizontalConfirmDialog mLogoutDialog;
    /**
     * Null means no loading dialog is showing; showLoadingDialog creates at most one, and both its
     * dismiss listener and dismissLoadingDialog set this back to null.
     */
    private ComiLoadingDialog mLoadingDialog;

    @Override
    public View createView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it.
        View view = layoutInflater.inflate(R.layout.fragment_setting, viewGroup, false);

        // Binding must come before the init task and the visibility calls below, since both use
        // the bound fields, and the task later writes into mTvCacheSize, mTvCacheDir and
        // mIvUpdateNewTip.
        ButterKnife.bind(this, view);

        // Cache size, offline directory and the new-version tip fill in asynchronously once this
        // task finishes.
        SetDataInitTask setDataInitTask = new SetDataInitTask();
        ComiTaskExecutor.defaultExecutor().execute(setDataInitTask);


        if (TextTool.isEmpty(SDCardTool.getSlaverSDCard())) {
            // 单sd卡设备，隐藏离线目录切换功能
            mLayoutCacheDir.setVisibility(View.GONE);
            mLineCacheDir.setVisibility(View.GONE);
        }
        // Each hidden row is hidden together with its divider line, so no stray separator is left.
        if (! AppInfo.SUPPORT_CHECK_UPDATE) {
            mLineUpdate.setVisibility(View.GONE);
            mLayoutUpdate.setVisibility(View.GONE);
        }
        mLineVideoLevel.setVisibility(AppInfo.isSupportAnime() ? View.VISIBLE : View.GONE);
        mLayoutVideoLevel.setVisibility(AppInfo.isSupportAnime() ? View.VISIBLE : View.GONE);
        mLayoutFeedback.setVisibility(AppInfo.SUPPORT_FEEDBACK ? View.VISIBLE : View.GONE);
        mLineFeedback.setVisibility(AppInfo.SUPPORT_FEEDBACK ? View.VISIBLE : View.GONE);
        mLayoutAbout.setVisibility(AppInfo.SUPPORT_ABOUTUS ? View.VISIBLE : View.GONE);
        mLineAbout.setVisibility(AppInfo.SUPPORT_ABOUTUS ? View.VISIBLE : View.GONE);

        return view;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventCenter.register(this);

    }

    @Override
    public void onStart() {
        super.onStart();

        // Re-checked on every start because the account may have changed while the fragment was
        // away; account types 1, 2 and 3 show the safety row, any other type hides it, and with no
        // account the visibility is left unchanged.
        ComiAccountInfo accountInfo = UserCache.getCurrentAccount();
        if (accountInfo != null) {
            if (accountInfo.mAccountType == 2
                    || accountInfo.mAccountType == 3
                    || accountInfo.mAccountType == 1) {
                mLayoutSafety.setVisibility(View.VISIBLE);
            } else {
                mLayoutSafety.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventCenter.unregister(this);
    }

    @Override
    protected void onNeedShow(int tabIndex) {
        super.onNeedShow(tabIndex);
        // The login row is refreshed every time this tab is shown, which may also trigger a login
        // attempt in initAccount.
        initAccount();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1008 is the one used when LoginActivity is started from onClick; only
        // resultCode 100 continues here. A third-party account with no bound phone then gets a
        // one-button dialog that opens RegisterActivity with page parameter 3.
        if (requestCode == 1008 && resultCode == 100) {
            if (UserCache.isThirdPartAccount() && !UserCache.isBindPhone()) {
                final HorizontalConfirmDialog dialog = new HorizontalConfirmDialog(getContext());
                dialog.setTitle(R.string.tip);
                dialog.setContent(R.string.bind_intro);
                dialog.setRightBtnTitle(R.string.bind_i_want);
                // With the left button hidden, its callback is left empty.
                dialog.hideLeftBtn();
                dialog.setListener(new HorizontalConfirmDialog.HorizontalConfirmDialogListener() {
                    @Override
                    public void onLeftBtnClick() {

                    }

                    @Override
                    public void onRightBtnClick() {
                        startActivity(new ComiIntent.Builder(getContext(), RegisterActivity.class)
                                .putRegisterPageParams(3)
                                .build());
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        }
        // super is called for every request code, after the login case has been handled.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @OnClick({R.id.set_item_login,
            R.id.set_item_logout,
            R.id.set_item_clean_cache,
            R.id.set_item_clean_read,
            R.id.set_item_check_update,
            R.id.set_item_read_level,
            R.id.set_item_score,
            R.id.set_item_safety,
            R.id.set_item_use_legacy,
            R.id.set_item_cache_dir,
            R.id.set_item_video_level,
            R.id.set_item_feedback,
            R.id.set_item_about,
    })
    protected void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_item_login:
                // When isLoginAble is true the login screen is started for result 1008 so
                // onActivityResult can follow up; otherwise the profile screen opens.
                if (UserCache.isLoginAble()) {
                    startActivityForResult(
                            new ComiIntent.Builder(getComiActivity(), LoginActivity.class)
                                    .putLoginPageParam()
                                    .putStatInfo("settingpage", "设置页面")
                                    .build(),
                            1008
                    );
                } else {
                    startActivity(
                            new ComiIntent.Builder(getComiActivity(), UserInfoActivity.class)
                                    .build()
                    );
                }
                break;

            case R.id.set_item_logout: {
                // An existing dialog is reused, but its texts and listener are set again each
                // time.
                if (mLogoutDialog == null) {
                    mLogoutDialog = new HorizontalConfirmDialog(getComiActivity());
                }

                mLogoutDialog.setTitle(R.string.account_logout);
                mLogoutDialog.setLeftBtnTitle(R.string.cancel);
                mLogoutDialog.setRightBtnTitle(R.string.confirm);
                mLogoutDialog.setContent(R.string.account_logout_notice);

                mLogoutDialog.setListener(new HorizontalConfirmDialog.HorizontalConfirmDialogListener() {
                    @Override
                    public void onLeftBtnClick() {
                        mLogoutDialog.dismiss();
                        // Nulled after dismissal so the next tap builds a new dialog.
                        mLogoutDialog = null;
                    }

                    @Override
                    public void onRightBtnClick() {
                        ComiUser.logoutAccount();
                        mLogoutDialog.dismiss();
                        mLogoutDialog = null;
                        // The safety row is hidden at once, without waiting for onStart to
                        // re-check the account.
                        mLayoutSafety.setVisibility(View.GONE);
                    }
                });

                mLogoutDialog.show();
            }
            break;

            case R.id.set_item_safety:
                // With a bound phone the register screen opens with page 4, otherwise with page 3;
                // with no cached account the tap does nothing.
                ComiAccountInfo accountInfo = UserCache.getCurrentAccount();
                if (accountInfo != null) {
                    if (! TextTool.isEmpty(accountInfo.mPhoneBind)) {
                        // 已经绑定过手机号，则显示已绑定信息
                        startActivity(new ComiIntent.Builder(getComiActivity(), RegisterActivity.class)
                                .putRegisterPageParams(4)
                                .build());
                    } else {
                        startActivity(new ComiIntent.Builder(getComiActivity(), RegisterActivity.class)
                                .putRegisterPageParams(3)
                                .build());
                    }
                }
                break;

            case R.id.set_item_clean_cache: {
                // The loading dialog stays up until CleanCacheTask's doEventMainThread dismisses
                // it.
                showLoadingDialog(R.string.setting_clean_cache_ing);
                CleanCacheTask task = new CleanCacheTask();
                ComiTaskExecutor.defaultExecutor().execute(task);

                // A throwaway WebView is created only to reach the WebView cache and history;
                // clearCache(true) also deletes the cached files on disk, and the view is
                // destroyed right away.
                WebView webView = new WebView(getComiActivity());
                webView.clearCache(true);
                webView.clearHistory();
                webView.destroy();
            }
            break;

            case R.id.set_item_clean_read:
                // Completion is reported through a BookmarkEvent, which handleEvent(BookmarkEvent)
                // turns into a toast on success.
                UserDataTask.clearBookmark();
                break;

            case R.id.set_item_check_update:
                // The loading dialog is closed when the matching AppUpdateEvent arrives.
                showLoadingDialog(R.string.check_update_ing);
                UpdateTools.checkUpdateManual(getComiActivity());
                break;

            case R.id.set_item_read_level:
                startActivity(
                        new ComiIntent.Builder(getComiActivity(), ReadLevelSetActivity.class)
                                .build()
                );
                break;

            case R.id.set_item_video_level:
                startActivity(
                        new ComiIntent.Builder(getComiActivity(), VideoLevelSetActivity.class)
                                .build()
                );
                break;

            case R.id.set_item_score: {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://s.guide-site.example/Home/Kmk/guide.html"));

                startActivity(intent);
            }
            break;

            case R.id.set_item_use_legacy:
                startActivity(
                        new WebIntent.Builder(getComiActivity(), ComiWebBrowserActivity.class)
                                .putBrowserParams(Configs.TERMS_OF_USE_URL, getText(R.string.app_name))
                                .putStatInfo("settingpage", "设置页面")
                                .build()
                );

                break;

            case R.id.set_item_cache_dir: {
                // A new dialog is built on every tap, so its radio buttons always start from the
                // current saved offline path.
                final OfflineSdcardDialog dialog = new OfflineSdcardDialog(getComiActivity());
                dialog.setLeftBtnTitle(R.string.cancel);
                dialog.setRightBtnTitle(R.string.confirm);
                dialog.show();
            }
            break;

            case R.id.set_item_feedback:
                startActivity(
                        new WebIntent.Builder(getComiActivity(), ComiWebBrowserActivity.class)
                                .putBrowserParams(BaseConfig.serverUrl("http://m.app-site.example/act/question/android.html"), getText(R.string.app_name))
                                .putStatInfo("settingpage", null)
                                .build()
                );
                break;

            case R.id.set_item_about:
                startActivity(
                        new ComiIntent.Builder(getComiActivity(), AboutActivity.class)
                                .build()
                );
                break;

            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(AppUpdateEvent event) {
        ComiLog.logDebug(TAG, "handleEvent appevent:  " + event.mHaveUpdate);
        // Dismissed before any branch, including the early return, so the loading dialog never
        // outlives a check.
        dismissLoadingDialog();

        // When this flag is set, the handler stops after closing the dialog: no toast and no
        // change to the tip.
        if (event.mUseBaidu) {
            return;
        }

        // Failure shows an error toast, an available update shows the tip, and otherwise the tip
        // is hidden with an "already newest" toast.
        if (event.mIsFail) {
            ComiToast.showToast(R.string.check_update_error);
        } else if (event.mHaveUpdate) {
            mIvUpdateNewTip.setVisibility(View.VISIBLE);
        } else {
            mIvUpdateNewTip.setVisibility(View.GONE);
            ComiToast.showToast(R.string.update_already_new);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(AccountEvent event) {
        if (event == null) {
            return;
        }

        // A successful main login and a profile edit show account details; a failed registration,
        // cancellation and logout all show the logged-out look.
        switch (event.mAccountEvent) {
            case AccountEvent.ACCOUNT_MAIN_LOGIN_SUCCESS:
                ComiLog.logDebug(TAG, "main account login success");
                showUserInfo(false);
                break;

            case AccountEvent.ACCOUNT_REG_FAIL:
                ComiLog.logDebug(TAG, "account reg fail");
                showUserInfo(true);
                break;

            case AccountEvent.ACCOUNT_CANCEL:
                ComiLog.logDebug(TAG, "account cancel");
                showUserInfo(true);
                break;

            case AccountEvent.ACCOUNT_LOGOUT:
                ComiLog.logDebug(TAG, "account logout");
                showUserInfo(true);
                break;

            case AccountEvent.ACCOUNT_USER_INFO_EDIT:
                ComiLog.logDebug(TAG, "user info edit");
                showUserInfo(false);
                break;

            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(BookmarkEvent event) {
        if (event == null) {
            return;
        }

        // Only a successful clear shows a toast; a failed clear and other bookmark operations pass
        // silently.
        if (event.mBookmarkOperateType == UserDataTask.CLEAR_BOOKMARK && event.mSuccess) {
            ComiToast.showToast(R.string.clean_bookmark_finish);
        }
    }

    /**
     * State 3 with a cached account just shows that account and skips login. State 3 without an
     * account is reset to 0 and falls through. On that path the row first shows the logged-out
     * look, then loginAccount(null, null, 0) is tried; when it returns false, the duty list is
     * queried with the current account's mCCPWD, or null if there is none.
     */
    public void initAccount() {
        boolean doLogin = true;

        if (UserCache.mAccountCurrentState == 3) {
            if (UserCache.getCurrentAccount() != null) {
                showUserInfo(false);
                doLogin = false;
            } else {
                UserCache.mAccountCurrentState = 0;
            }
        }

        if (doLogin) {
            showUserInfo(true);

            if (! ComiUser.loginAccount(null, null, 0)) {
                ComiAccountInfo accountInfo = UserCache.getCurrentAccount();
                DutyTask.queryDutyList(accountInfo != null ? accountInfo.mCCPWD : null, null);
            }
        }
    }

    /**
     * The null check lets callers set padding before createView has bound mLayoutContent; such a
     * call has no effect.
     */
    public void setPadding(int bottomPadding) {
        if (mLayoutContent != null) {
            mLayoutContent.setPadding(0, 0, 0, bottomPadding);
        }
    }

    /**
     * A request to show account details falls back to the logged-out look when no account is
     * cached, so callers need not check. Example: logout=false with no account sets showLogout to
     * true, loads the default avatar, shows the "logging in" or "not logged in" text, and hides
     * the logout row.
     */
    private void showUserInfo(boolean logout) {
        boolean showLogout = logout;
        if (!showLogout) {
            ComiAccountInfo accountInfo = UserCache.getCurrentAccount();
            if (accountInfo != null) {
                mImgLogin.setIsAuthor(accountInfo.mAuthorID != 0);
                mTxtLogin.setText(accountInfo.mUserName);
                mImgLogin.loadAvatarByKey(accountInfo.mAvatar, accountInfo.mUserIcon,
                        accountInfo.mLevelInfo != null ? accountInfo.mLevelInfo.level : 0);
                mViewLogout.setVisibility(View.VISIBLE);
            } else {
                showLogout = true;
            }
        }

        if (showLogout) {
            mImgLogin.loadAvatarByLocalResource(R.drawable.self_avatar_notlogin, 0);

            // isLoging separates a login in progress from no login at all, so the text does not
            // read "not logged in" during an attempt.
            if (UserCache.isLoging()) {
                mTxtLogin.setText(R.string.account_loging);
            } else {
                mTxtLogin.setText(R.string.account_unlogin);
            }

            mViewLogout.setVisibility(View.GONE);
        }
    }

    /**
     * While a dialog is already showing, the call is ignored, including its message. Example:
     * starting a cache clean while the update-check dialog is open keeps the update-check text.
     */
    private void showLoadingDialog(int messageRes) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new ComiLoadingDialog(getComiActivity());
            mLoadingDialog.setProHintStrRes(messageRes);
            // The field is cleared however the dialog closes, including by the user, so the next
            // showLoadingDialog call can create a new one.
            mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mLoadingDialog = null;
                }
            });
            mLoadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    /**
     * The worker part reads the cache folder size, the stored update JSON and the offline path;
     * the main-thread part writes them into three views.
     */
    private class SetDataInitTask extends ComiTaskBase {
        private long mLength = 0;
        private String mOfflineDir;
        private boolean mHaveNewVersion = false;

        @Override
        protected void doRun() {
            // A byte count; it is converted to a readable size only when shown on the main thread.
            mLength = FileTool.cacluteFolderSize(FileTool.getDiskCacheDir());

            String content = BaseDB.loadJsonContent(1);

            UpdateInfoTask.AppUpdateResult result = null;
            // An empty stored JSON leaves result null, so no tip is set. Example: a stored
            // version_code of 120 against an installed 118 sets mHaveNewVersion.
            if (!TextTool.isEmpty(content)) {
                result = ComiParser.fromJson(content, UpdateInfoTask.AppUpdateResult.class);
            }
            if (result != null) {
                if (result.version_code > AppInfo.getVersionCode()) {
                    mHaveNewVersion = true;
                }
            }

            mOfflineDir = BaseConfig.getOfflineDownloadPath();

            postEvent(499);
        }

        @Override
        protected void doEventMainThread(ComiTaskEvent event) {
            ComiLog.logWarn(TAG, "un processed event");
            // This runs for whatever event is posted; the event id is not checked.
            mTvCacheSize.setText(ConvertTool.convertBytes2HumanSize(mLength));
            // This can only show the tip; an older stored version never hides it here.
            if (mHaveNewVersion) {
                mIvUpdateNewTip.setVisibility(View.VISIBLE);
            }
            mTvCacheDir.setText(mOfflineDir);
        }
    }

    private class CleanCacheTask extends ComiTaskBase {

        /**
         * Only files are deleted, so the directory tree itself stays in place. A file that cannot
         * be deleted now is marked for deletion on exit. A null path, or a listFiles result of
         * null (not a directory, or an I/O error), ends the walk quietly.
         */
        private void recursiveDelteDir(File currentPath) {
            if (currentPath == null) {
                return;
            }
            File[] files = currentPath.listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                if (file == null) {
                    continue;
                }
                if (file.isFile()) {
                    if (! file.delete()) {
                        file.deleteOnExit();
                    }
                } else {
                    recursiveDelteDir(file);
                }
            }
        }

        @Override
        protected void doRun() {

            // The disk cache folder is emptied, then the Fresco disk cache is cleared. A new
            // SetDataInitTask then recounts the size to refresh the label, and the posted event
            // closes the loading dialog.
            File file = new File(FileTool.getDiskCacheDir());
            if (file.isDirectory()) {
                recursiveDelteDir(file);
            }

            ComiFrescoLoader.getInstance().cleanDiskCache();
            SetDataInitTask setDataInitTask = new SetDataInitTask();
            ComiTaskExecutor.defaultExecutor().execute(setDataInitTask);
            postEvent(499);
        }

        @Override
        protected void doEventMainThread(ComiTaskEvent event) {
            dismissLoadingDialog();
        }
    }

    /**
     * Moves the offline folder off the main thread: the old tree is copied to the new path and
     * then deleted.
     */
    private class MoveOfflineDirTask extends ComiTaskBase {
        private String mOldOfflinePath;
        private String mNewOfflinePath;

        public MoveOfflineDirTask(String oldOfflinePath, String newOfflinePath) {
            mOldOfflinePath = oldOfflinePath;
            mNewOfflinePath = newOfflinePath;
        }

        @Override
        protected void doRun() {
            FileTool.moveDirectory(mOldOfflinePath, mNewOfflinePath);
            FileTool.recursiveDelteDir(new File(mOldOfflinePath));

            postEvent(499);
        }

        /**
         * The loading dialog shown by the confirm button is closed here, after which the
         * downloader's onExitApp is called.
         */
        @Override
        protected void doEventMainThread(ComiTaskEvent event) {
            ComiLog.logWarn(TAG, "un processed event");
            dismissLoadingDialog();
            OfflineDownloader.instance().onExitApp();
        }
    }

    /**
     * Declared as a non-static inner class, so it can use the fragment's showLoadingDialog,
     * mTvCacheDir and resources.
     */
    public class OfflineSdcardDialog extends ComiDialogBase {

        @BindView(R.id.tv_confirm_btn_left)
        TextView mTvBtnLeft;
        @BindView(R.id.tv_confirm_btn_right)
        TextView mTvBtnRight;

        @BindView(R.id.rb_primary_sdcard)
        RadioButton mRbPrimary;
        @BindView(R.id.rb_slave_sdcard)
        RadioButton mRbSlave;

        @BindView(R.id.tv_sdcard_primary_dir)
        TextView mTvPrimaryDir;
        @BindView(R.id.tv_sdcard_primary_title)
        TextView mTvPrimarySdcard;
        @BindView(R.id.tv_sdcard_slave_title)
        TextView mTvSlaveTitle;
        @BindView(R.id.tv_sdcard_slave_dir)
        TextView mTvSlaveDir;

        public OfflineSdcardDialog(Context context) {
            super(context, R.style.ComiDialog_NoBorderDialog);

            setContentView(R.layout.dialog_sdcard_select);
            // bind(this) searches the window's decor view, so setContentView must run first.
            ButterKnife.bind(this);

            String primaryPath = SDCardTool.getPrimarySDCard();
            String slavePath = SDCardTool.getSlaveSDCard();

            // Each title is formatted with the card's available and total sizes. Everything from
            // index 4 to the end gets 14dp text in blue; for a 25-character title the spans cover
            // indexes 4 to 25. The true argument of AbsoluteSizeSpan makes the size
            // density-independent.
            SpannableString primary = new SpannableString(SettingFragment.this.getString(R.string.sdcard_primary_title,
                    ConvertTool.convertBytes2HumanSize(SDCardTool.getAvailableSizeOf(primaryPath)),
                    ConvertTool.convertBytes2HumanSize(SDCardTool.getTotalSizeOf(primaryPath))));
            primary.setSpan(new AbsoluteSizeSpan(14, true), 4, primary.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            primary.setSpan(new ForegroundColorSpan(SettingFragment.this.getResources().getColor(R.color.common_color_blue)), 4, primary.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvPrimarySdcard.setText(primary);

            SpannableString slave = new SpannableString(SettingFragment.this.getString(R.string.sdcard_slave_title,
                    ConvertTool.convertBytes2HumanSize(SDCardTool.getAvailableSizeOf(slavePath)),
                    ConvertTool.convertBytes2HumanSize(SDCardTool.getTotalSizeOf(slavePath))));
            slave.setSpan(new AbsoluteSizeSpan(14, true), 4, slave.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            slave.setSpan(new ForegroundColorSpan(SettingFragment.this.getResources().getColor(R.color.common_color_blue)), 4, slave.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvSlaveTitle.setText(slave);

            mTvPrimaryDir.setText(primaryPath);
            mTvSlaveDir.setText(slavePath);

            // The radio is preselected by prefix match, primary first; if the offline path starts
            // with neither card path, both stay unchecked.
            String offlineDir = BaseConfig.getOfflineDownloadPath();
            if (offlineDir.startsWith(primaryPath)) {
                mRbPrimary.setChecked(true);
            } else if (offlineDir.startsWith(slavePath)) {
                mRbSlave.setChecked(true);
            }
        }

        public void setLeftBtnTitle(int msgId) {
            mTvBtnLeft.setText(msgId);
        }

        public void setRightBtnTitle(int msgId) {
            mTvBtnRight.setText(msgId);
        }

        @OnClick({R.id.tv_confirm_btn_left, R.id.tv_confirm_btn_right,
                R.id.layout_sdcard_primary, R.id.layout_sdcard_slave})
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_confirm_btn_left:
                    dismiss();
                    break;

                case R.id.tv_confirm_btn_right: {
                    // The old path is read before the preference write, because
                    // getOfflineDownloadPath reflects the saved card afterwards. If neither radio
                    // is checked, nothing is saved and the paths compare equal.
                    String oldOfflineDir = BaseConfig.getOfflineDownloadPath();
                    if (mRbPrimary.isChecked()) {
                        PreferenceTool.saveString("sdcard_selected", SDCardTool.getPrimarySDCard());
                    } else if (mRbSlave.isChecked()) {
                        PreferenceTool.saveString("sdcard_selected", SDCardTool.getSlaveSDCard());
                    }
                    dismiss();
                    String newOfflineDir = BaseConfig.getOfflineDownloadPath();

                    // The comparison ignores case. Only on a real change are downloads paused, the
                    // loading dialog shown, the move task started and the fragment's directory
                    // label updated immediately.
                    if (! oldOfflineDir.equalsIgnoreCase(newOfflineDir)) {
                        OfflineDownloader.instance().pauseAll();
                        showLoadingDialog(R.string.sdcard_offline_moving);

                        MoveOfflineDirTask moveOfflineDirTask = new MoveOfflineDirTask(oldOfflineDir, newOfflineDir);
                        ComiTaskExecutor.defaultExecutor().execute(moveOfflineDirTask);
                        mTvCacheDir.setText(newOfflineDir);
                    }
                }
                break;

                // Tapping a row checks its radio and unchecks the other, so the two buttons act as
                // a single choice.
                case R.id.layout_sdcard_primary:
                    mRbPrimary.setChecked(true);
                    mRbSlave.setChecked(false);
                    break;

                case R.id.layout_sdcard_slave:
                    mRbPrimary.setChecked(false);
                    mRbSlave.setChecked(true);
                    break;

                default:
                    break;
            }
        }
    }
}
