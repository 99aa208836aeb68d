package com.fentera.comi.reader.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.fentera.comi.reader.R;
import com.fentera.comi.reader.view.ReaderDataSource;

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
    private AlertDialog mDialog;

    public FavTipDlg(Activity activity, ReaderDataSource dataSource) {
        mActivity = activity;
        mDataSource = dataSource;
    }

    public void setListener(FavTipResultListener listener) {
        mListener = listener;
    }

    public void show() {
        String title = mDataSource != null ? mDataSource.mComicTitle : null;
        mDialog = new AlertDialog.Builder(mActivity)
                .setTitle(title)
                .setMessage("Add this comic to your favourites?")
                .setPositiveButton(R.string.read_btn_favor, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mDataSource != null) {
                            mDataSource.processFavorClick("read_fav_tip");
                        }
                        if (mListener != null) {
                            mListener.onFavClick();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            mListener.onCancel();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mListener != null) {
                            mListener.onCancel();
                        }
                    }
                })
                .create();
        mDialog.show();
    }
}
