/*
 * Shows a bottom popup with the reader's volume-key paging toggle and a choice between page mode
 * (3) and scroll mode (2). The volume-key setting is written to "reader_vol_key_page" as soon as
 * it is tapped. The mode choice is only staged in mNewReadMode. When the window is dismissed, a
 * changed mode is saved to "reader_user_mode", posted to the listener on the main thread and
 * reported. updateView redraws everything from the stored preference, the staged mode and the
 * page-support flag.
 */
package com.fentera.comi.reader.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.fentera.comi.reader.stat.ReaderStat;
import com.fentera.comi.toolbox.PreferenceTool;

public class SettingPopupWindow extends PopupWindow implements PopupWindow.OnDismissListener, View.OnClickListener {
    public interface SettingPopupListener {
        void onReadModeChange(int newReadMode);
    }

    private View mLayoutModeSelect;
    private View mLineModeSelect;

    private View mLayoutPageMode;
    private View mLayoutScrollMode;

    private ImageView mIvReadModePage;
    private TextView mTvPageMode;

    private ImageView mIvVoumeKeyPage;

    private SettingPopupListener mLis;
    private View mContentView;

    /**
     * Starts as the mode passed in and changes as the user taps the two mode layouts.
     */
    private int mNewReadMode;
    /**
     * Set only in the constructor, so every dismissal of the same window compares against the mode
     * it was built with.
     */
    private int mCurrentReadMode;

    /**
     * When false, the page layout is disabled and the whole mode selection row and its divider
     * line are hidden.
     */
    private boolean mIsPageSupport;

    @SuppressLint("InflateParams")
    public SettingPopupWindow(Context context, int currentReadMode, boolean IsPageSupport) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContentView = inflater.inflate(R.layout.reader_setting_popwin, null);
        setContentView(mContentView);
        mNewReadMode = currentReadMode;
        mCurrentReadMode = currentReadMode;
        mIsPageSupport = IsPageSupport;

        mIvVoumeKeyPage = (ImageView) mContentView.findViewById(R.id.iv_read_volume_key_page);
        mLayoutPageMode = mContentView.findViewById(R.id.layout_read_mode_page);
        mLayoutScrollMode = mContentView.findViewById(R.id.layout_read_mode_scroll);

        mIvReadModePage = (ImageView) mContentView.findViewById(R.id.iv_read_mode_page);
        mTvPageMode = (TextView) mContentView.findViewById(R.id.tv_read_mode_page_mode);
        mLayoutModeSelect = mContentView.findViewById(R.id.layout_read_mode_select);
        mLineModeSelect = mContentView.findViewById(R.id.line_read_mode_select);

        mIvVoumeKeyPage.setOnClickListener(this);
        mLayoutPageMode.setOnClickListener(this);
        mLayoutScrollMode.setOnClickListener(this);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.argb(0x00, 0, 0, 0));
        this.setBackgroundDrawable(dw);
        this.setOutsideTouchable(true);

        setOnDismissListener(this);
        // Draws the initial state before the first show.
        updateView();
    }

    public void setListener(SettingPopupListener listener) {
        mLis = listener;
    }

    /**
     * Calling this while the window is open closes it instead of reopening it.
     */
    public void showPopupWindow(View anchor) {
        if (!isShowing()) {

            int[] locations = new int[2];
            anchor.getLocationOnScreen(locations);
            this.showAtLocation(anchor, Gravity.BOTTOM,0, anchor.getHeight());
        } else {
            this.dismiss();
        }
    }

    private void updateView() {
        boolean bVol = PreferenceTool.loadBoolean("reader_vol_key_page", false);
        if (bVol) {
            mIvVoumeKeyPage.setImageResource(R.drawable.cb_open);
        } else {
            mIvVoumeKeyPage.setImageResource(R.drawable.cb_close);
        }

        // Only modes 2 and 3 get a highlight; any other value leaves both backgrounds as they were
        // inflated.
        if (mNewReadMode == 2) {
            mLayoutScrollMode.setBackgroundResource(R.drawable.selector_reader_background_mode_selected);
            mLayoutPageMode.setBackgroundResource(R.drawable.selector_reader_background_mode);
        } else if (mNewReadMode == 3) {
            mLayoutPageMode.setBackgroundResource(R.drawable.selector_reader_background_mode_selected);
            mLayoutScrollMode.setBackgroundResource(R.drawable.selector_reader_background_mode);
        }

        if (mIsPageSupport) {
            mIvReadModePage.setImageResource(R.drawable.read_mode_page);
            mLayoutPageMode.setEnabled(true);

            mLayoutModeSelect.setVisibility(View.VISIBLE);
            mLineModeSelect.setVisibility(View.VISIBLE);
        } else {
            mIvReadModePage.setImageResource(R.drawable.read_mode_page_disable);
            mLayoutPageMode.setEnabled(false);

            mLayoutModeSelect.setVisibility(View.GONE);
            mLineModeSelect.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_read_volume_key_page) {
            // Flips the stored setting, which defaults to false when never set, and reports which
            // way it went.
            boolean bVol = PreferenceTool.loadBoolean("reader_vol_key_page", false);
            if (bVol) {
                PreferenceTool.saveBoolean("reader_vol_key_page", false);
                ReaderStat.reportReadBarAction("关闭音量键翻页");
            } else {
                PreferenceTool.saveBoolean("reader_vol_key_page", true);
                ReaderStat.reportReadBarAction("打开音量键翻页");
            }

            updateView();
        }
        else if (view.getId() == R.id.layout_read_mode_page) {
            //点击了翻页模式
            mNewReadMode = 3;

            updateView();
        } else if (view.getId() == R.id.layout_read_mode_scroll) {
            //点击了条漫模式
            mNewReadMode = 2;

            updateView();
        }
    }

    @Override
    public void onDismiss() {
        // For example, a window built in mode 2 where the user tapped page mode saves 3 and
        // notifies the listener. Tapping back to 2 before closing saves and reports nothing.
        if (mNewReadMode != mCurrentReadMode) {
            //模式改变
            PreferenceTool.saveInt("reader_user_mode", mNewReadMode);
            // Posted to the main looper, so the listener runs after this dismiss callback has
            // returned. mLis is read only when the task runs.
            new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mLis != null) {
                        mLis.onReadModeChange(mNewReadMode);
                    }
                }
            });

            // The report text follows the newly chosen mode.
            if (mNewReadMode == 3) {
                ReaderStat.reportReadBarAction("切换翻页模式");
            } else if (mNewReadMode == 2) {
                ReaderStat.reportReadBarAction("切换条漫模式");
            }
        }
    }
}
