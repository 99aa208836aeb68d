/*
 * Base for app screens; it adds lifecycle tracking and app-wide event handling on top of
 * CoreBaseActivity. Resume and pause keep mIsPaused current, report to the stats service, and
 * register with EventCenter; the handlers check mIsPaused so only a visible screen shows prompts.
 * It handles an available app update (one dialog), a downloaded APK (handed to the system via
 * ACTION_VIEW), and a switch to a network other than Wi-Fi while offline downloads run (a one-time
 * pause-or-continue prompt).
 */
package com.fentera.comi.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fentera.comi.data.image.ComiFrescoLoader;
import com.fentera.comi.dialog.ComiUpdateDialog;
import com.fentera.comi.event.EventCenter;
import com.fentera.comi.event.InstallApkEvent;
import com.fentera.comi.event.NetworkStateEvent;
import com.fentera.comi.offline.OfflineDownloader;
import com.fentera.comi.stat.UmengStat;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.ui.ComiUiGlue;
import com.fentera.comi.update.AppUpdateEvent;
import com.fentera.comi.update.UpdateInfoTask;
import com.fentera.comi.widget.dialog.HorizontalConfirmDialog;
import com.fentera.ui.R;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends CoreBaseActivity {
    private static final String TAG         = "BaseActivity";
    /**
     * Simple class name of the most recently paused activity; the field is static, so all subclass
     * instances share it.
     */
    protected static String LAST_PAUSE_ACTIVITY;

    /**
     * Non-null while the update dialog is showing; its dismiss listener clears it.
     */
    protected ComiUpdateDialog mUpdateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // 启动前初始化下图片加载器
        ComiFrescoLoader.getInstance().init(AppInfo.getApplicationContext());

        super.onCreate(savedInstanceState);

        ComiUiGlue.onBaseActivityCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsPaused = false;
        UmengStat.onActivityResume(this);
        // Registration happens on every resume; onPause unregisters only when
        // mUnRegisterEventOnPause is set, while onDestroy always does.
        EventCenter.register(this);
    }

    @Override
    protected void onPause() {
        LAST_PAUSE_ACTIVITY = this.getClass().getSimpleName();
        ComiLog.logDebug(TAG, "onPause: " + this.getClass().getSimpleName());
        super.onPause();
        mIsPaused = true;
        UmengStat.onActivityPause(this);
        if (mUnRegisterEventOnPause) {
            EventCenter.unregister(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventCenter.unregister(this);
    }

    protected void showUpdateDialog(AppUpdateEvent appEvent){
        // The guard keeps at most one update dialog; clearing the field on dismiss lets a later
        // event show a fresh one.
        if (mUpdateDialog == null){
            mUpdateDialog = new ComiUpdateDialog(this);
            mUpdateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    mUpdateDialog = null;
                }
            });
            mUpdateDialog.setUpdater(appEvent.mUpdater);
            mUpdateDialog.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(final AppUpdateEvent appEvent) {
        ComiLog.logDebug(TAG, "handleEvent appevent:  " + appEvent.mHaveUpdate);
        // Events flagged mUseBaidu are ignored here.
        if (appEvent.mUseBaidu) {
            return;
        }

        // Silent-type updates, and events that arrive while paused, never show a dialog.
        if (!mIsPaused && (appEvent.mHaveUpdate) && (appEvent.mUpdater.mUpdateType != UpdateInfoTask.UPDATE_TYPE_SILENT)){
           showUpdateDialog(appEvent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(final InstallApkEvent apkEvent) {
        // A missing event or an empty path is ignored, as is any event while paused.
        if (apkEvent == null || TextTool.isEmpty(apkEvent.mLocalApkPath)) {
            return;
        }
        if (mIsPaused) {
            return;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(apkEvent.mLocalApkPath)), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(final NetworkStateEvent networkStateEvent){
        if (mIsPaused){
            return;
        }
        // Prompt only on an active network that is neither Wi-Fi nor disconnected, only once, and
        // only while downloads are running.
        if (networkStateEvent.mActiveNetworkType != DeviceInfo.WIFI_ACTIVE && networkStateEvent.mActiveNetworkType != DeviceInfo.NETWORK_DISCONNECTED
            && !OfflineDownloader.instance().getHaveNotify2g()
            && OfflineDownloader.instance().getDownloadingCount() > 0) {
            // Marked before the dialog is shown, so later network events do not raise another
            // prompt.
            OfflineDownloader.instance().markHaveNotify2g();

            final HorizontalConfirmDialog dialog = new HorizontalConfirmDialog(this);
            dialog.setTitle(R.string.down_tip_title);
            dialog.setContent(R.string.down_wireless_pause_tip_content);
            // The left button pauses every download; the right button only dismisses, and
            // downloads continue.
            dialog.setLeftBtnTitle(R.string.pause);
            dialog.setRightBtnTitle(R.string.continue_str);
            dialog.setListener(new HorizontalConfirmDialog.HorizontalConfirmDialogListener() {
                @Override
                public void onRightBtnClick() {
                    dialog.dismiss();
                }

                @Override
                public void onLeftBtnClick() {
                    dialog.dismiss();
                    OfflineDownloader.instance().pauseAll();
                }
            });
            dialog.show();
        }
    }
}
