package com.fentera.comi.dialog;

import android.content.Context;

import com.fentera.comi.R;
import com.fentera.comi.download.ComiFileDownloader;
import com.fentera.comi.update.ComiUpdater;
import com.fentera.comi.update.UpdateInfoTask;
import com.fentera.comi.widget.dialog.HorizontalConfirmDialog;

/**
 * Offers a new version: its name and change log, "Update" and (unless the update is forced)
 * "Cancel". Update installs an APK already downloaded, or downloads it first (the updater's own
 * choice between the market and the APK) and opens the installer when the download ends.
 */
public class ComiUpdateDialog extends HorizontalConfirmDialog
        implements HorizontalConfirmDialog.HorizontalConfirmDialogListener, ComiFileDownloader.ComiFileDownloadListener {
    private ComiUpdater mUpdater;

    public ComiUpdateDialog(Context context) {
        super(context);
        setListener(this);
        setLeftBtnTitle(R.string.cancel);
        setRightBtnTitle(R.string.update);
    }

    public void setUpdater(ComiUpdater updater) {
        mUpdater = updater;
        if (updater == null) {
            return;
        }
        setTitleTxt(updater.mVersionName);
        setContent(updater.mUpdateLog);
        if (updater.mUpdateType == UpdateInfoTask.UPDATE_TYPE_FORCE) {
            hideLeftBtn();
            setCancelable(false);
        }
    }

    @Override
    public void onLeftBtnClick() {
        dismiss();
    }

    @Override
    public void onRightBtnClick() {
        if (mUpdater == null) {
            dismiss();
            return;
        }
        if (mUpdater.mHaveDownloaded) {
            mUpdater.install(getContext());
            dismiss();
            return;
        }
        mUpdater.setDownloadListener(this);
        String target = mUpdater.startUpdate(getContext());
        if ("fentera".equals(target) && mUpdater.mUpdateType == UpdateInfoTask.UPDATE_TYPE_FORCE) {
            startLoading();
        } else {
            dismiss();
        }
    }

    @Override
    public void onFileDownSucess(String url, String localPath) {
        mUpdater.mHaveDownloaded = true;
        mUpdater.install(getContext());
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public void onFileDownFail(String url, String localPath) {
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public void onDownProgress(String url, String localPath, long percentage) {
    }
}
