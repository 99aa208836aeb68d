package com.fentera.comi.reader.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

import com.fentera.comi.reader.R;
import com.fentera.comi.reader.view.ReaderDataSource;
import com.fentera.comi.widget.dialog.HorizontalConfirmDialog;

/**
 * Asked when leaving the reader of a comic that is not favoured yet: favouring it goes through the
 * data source like the favour button; either answer then lets the reader close.
 */
public class FavTipDlg {

    public interface FavTipResultListener {
        void onFavClick();

        void onCancel();
    }

    private final Activity mActivity;
    private final ReaderDataSource mDataSource;
    private FavTipResultListener mListener;

    public FavTipDlg(Activity activity, ReaderDataSource dataSource) {
        mActivity = activity;
        mDataSource = dataSource;
    }

    public void setListener(FavTipResultListener listener) {
        mListener = listener;
    }

    public void show() {
        // The app's own confirm dialog: a platform AlertDialog does not inflate under the skin factory.
        final HorizontalConfirmDialog dialog = new HorizontalConfirmDialog(mActivity);
        dialog.setTitleTxt(mDataSource != null ? mDataSource.mComicTitle : null);
        dialog.setContent("Add this comic to your favourites?");
        dialog.setLeftBtnTitle(R.string.cancel);
        dialog.setRightBtnTitle(R.string.read_btn_favor);
        dialog.setListener(new HorizontalConfirmDialog.HorizontalConfirmDialogListener() {
            @Override
            public void onLeftBtnClick() {
                dialog.setOnCancelListener(null);
                dialog.dismiss();
                if (mListener != null) {
                    mListener.onCancel();
                }
            }

            @Override
            public void onRightBtnClick() {
                dialog.setOnCancelListener(null);
                dialog.dismiss();
                if (mDataSource != null) {
                    mDataSource.processFavorClick("read_page_dialog");
                }
                if (mListener != null) {
                    mListener.onFavClick();
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        });
        dialog.show();
    }
}
