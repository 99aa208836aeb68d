/*
 * Shows the reader's "more" menu below a top-right anchor, with share, cut, comic settings and
 * orientation buttons. The constructor hides entries based on the read mode, AppInfo.SUPPORT_SHARE
 * and whether the data source has effects, and sets the orientation label once. showPopupWindow
 * takes a listener each time it opens, may show the share red dot, and places the window under the
 * anchor plus the status bar. Each button dismisses the window and then forwards the click to that
 * listener.
 */
package com.fentera.comi.reader.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentera.comi.reader.R;
import com.fentera.comi.reader.view.ReaderDataSource;
import com.fentera.comi.toolbox.AppInfo;

public class MorePopupWindow extends PopupWindow implements View.OnClickListener {
    /**
     * Supplies the status bar height used to place the window, decides whether the share red dot
     * shows, and receives the button clicks.
     */
    public interface MorePopupListener {
        int getStatusBarHeight();

        void onShareBtnClick();
        void onComicSetClick();
        void onCutBtnClick();
        void onOrientionBtnClick(boolean isVertical);

        boolean onIsShowDutyTip();
    }

    private MorePopupListener mListener;

    private View mContentView;

    private ImageView mShareMoreTip;
    private ImageView mImgOrientation;
    private TextView mTxtOrientation;

    @SuppressLint("InflateParams")
    public MorePopupWindow(Context context, int readMode, ReaderDataSource dataSource) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContentView = inflater.inflate(R.layout.reader_more_popwin, null);
        setContentView(mContentView);

        View lineDivider = mContentView.findViewById(R.id.reader_more_popwin_line_set);
        View settingSet = mContentView.findViewById(R.id.reader_opt_btn_setting);

        mShareMoreTip = (ImageView) mContentView.findViewById(R.id.reader_opt_btn_share_redtip);

        mImgOrientation = (ImageView) mContentView.findViewById(R.id.reader_opt_btn_orientation_img);
        mTxtOrientation = (TextView) mContentView.findViewById(R.id.reader_opt_btn_orientation_txt);

        View btnOrientation = mContentView.findViewById(R.id.reader_opt_btn_orientation);
        View lineOrientation = mContentView.findViewById(R.id.reader_more_popwin_line_orientation);

        View shareBtn = mContentView.findViewById(R.id.reader_opt_btn_share);
        shareBtn.setOnClickListener(this);
        if (!AppInfo.SUPPORT_SHARE) {
            shareBtn.setVisibility(View.GONE);
        }

        mContentView.findViewById(R.id.reader_opt_btn_cut).setOnClickListener(this);
        mContentView.findViewById(R.id.reader_opt_btn_setting).setOnClickListener(this);
        mContentView.findViewById(R.id.reader_opt_btn_orientation).setOnClickListener(this);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.argb(0x00, 0, 0, 0));
        this.setBackgroundDrawable(dw);
        this.setOutsideTouchable(true);

        // A read mode of 1 hides the settings entry and its divider line.
        if (readMode == 1) {
            lineDivider.setVisibility(View.GONE);
            settingSet.setVisibility(View.GONE);
        }

        // With effects, the orientation row is hidden. Otherwise its label is set here, only once,
        // so it reflects the orientation at the time the window was built.
        if (dataSource != null && dataSource.isHaveEffect()) {
            lineOrientation.setVisibility(View.GONE);
            btnOrientation.setVisibility(View.GONE);
        } else {
            lineOrientation.setVisibility(View.VISIBLE);
            btnOrientation.setVisibility(View.VISIBLE);

            updateOrientation();
        }
    }

    /**
     * The listener is replaced on every show, so clicks go to whichever listener was passed most
     * recently.
     */
    public void showPopupWindow(View anchor, MorePopupListener listener) {
        mListener = listener;

        if (mListener != null) {
            // The red dot is only ever turned on here, never hidden, so once shown it stays for
            // the life of this window.
            if (mListener.onIsShowDutyTip()) {
                mShareMoreTip.setVisibility(View.VISIBLE);
            }
        }

        int statusBarHeight = 0;
        if (mListener != null) {
            statusBarHeight = mListener.getStatusBarHeight();
        }

        if (!isShowing()) {

            //在控件下方显示
            this.showAtLocation(anchor, Gravity.TOP|Gravity.END,0, anchor.getHeight() + statusBarHeight);
        } else {
            this.dismiss();
        }
    }

    private boolean isVerticalReading() {
        // Portrait means vertical. Any other orientation value that is not landscape, such as
        // undefined, also counts as vertical.
        if (mContentView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        } else if (mContentView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            return false;
        }

        return true;
    }

    /**
     * The button shows the orientation you would switch to: in portrait it offers horizontal, and
     * in landscape it offers vertical.
     */
    private void updateOrientation() {
        if (isVerticalReading()) {
            mImgOrientation.setImageResource(R.drawable.selector_reader_btn_opt_oriention_h);
            mTxtOrientation.setText(R.string.read_orientation_h);
        } else {
            mImgOrientation.setImageResource(R.drawable.selector_reader_btn_opt_oriention_v);
            mTxtOrientation.setText(R.string.read_orientation_v);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.reader_opt_btn_share) {
            // Each button dismisses the window first, so it is gone before the listener reacts.
            dismiss();

            if (mListener != null) {
                mListener.onShareBtnClick();
            }
        }
        else if (view.getId() == R.id.reader_opt_btn_cut) {
            dismiss();
            if (mListener != null) {
                mListener.onCutBtnClick();
            }
        }
        else if (view.getId() == R.id.reader_opt_btn_setting) {
            dismiss();

            if (mListener != null) {
                mListener.onComicSetClick();
            }
        }
        else if (view.getId() == R.id.reader_opt_btn_orientation) {
            dismiss();

            if (mListener != null) {
                // Passes the target orientation: in portrait, isVerticalReading is true, so false
                // is passed and landscape is requested.
                mListener.onOrientionBtnClick(!isVerticalReading());
            }
        }
    }
}
