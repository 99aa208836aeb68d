/*
 * Shows a popup at the bottom of the screen for the reader's brightness slider, the
 * follow-system-brightness toggle and the night-mode toggle. The follow flag lives in the
 * preference "reader_bright_autho_withsys", and the slider value is saved to "reader_saved_bright"
 * when the window closes. The window never changes the screen itself; every change goes to the
 * IBrightSetPopupListener, which should be set before showPopupWindow so the slider can start from
 * the activity window's current brightness. updateUi redraws both toggle icons from the stored
 * flag and the skin manager's night state.
 */
package com.fentera.comi.reader.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.fentera.comi.reader.R;
import com.fentera.comi.reader.stat.ReaderStat;
import com.fentera.comi.toolbox.PreferenceTool;
import com.fentera.skin.manager.listener.ILoaderListener;
import com.fentera.skin.manager.loader.SkinManager;

public class BrightSetPopupWindow extends PopupWindow implements PopupWindow.OnDismissListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    public interface IBrightSetPopupListener {
        void setBrightness(boolean withSysBright, int bright);
        Activity getActivity();
    }

    private SeekBar mSbBright;
    private ImageView mIvNightMode;
    private ImageView mIvBrightAuto;

    /**
     * Brightness on the 0–255 slider scale, taken when the window is shown. It is compared with
     * later slider values to skip echoes of that value and to decide whether dismissal saves
     * anything.
     */
    private int mOldSystemBright = 0;

    private IBrightSetPopupListener mListener;

    @SuppressLint("InflateParams")
    public BrightSetPopupWindow(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.reader_bright_setpop, null);
        mSbBright =  (SeekBar)view.findViewById(R.id.sb_reader_bright);
        mIvNightMode = (ImageView)view.findViewById(R.id.iv_read_night_mode);
        mIvBrightAuto = (ImageView)view.findViewById(R.id.iv_read_bright_auto);

        mIvNightMode.setOnClickListener(this);
        mIvBrightAuto.setOnClickListener(this);

        setContentView(view);

        //设置popupWindow的宽高
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);

        ColorDrawable dw = new ColorDrawable(Color.argb(0x00, 0, 0, 0));
        this.setBackgroundDrawable(dw);
        this.setOutsideTouchable(true);

        mSbBright.setOnSeekBarChangeListener(this);
        setOnDismissListener(this);
        updateUi();
    }

    public void showPopupWindow(View anchor) {
        if (mListener != null && mListener.getActivity() != null) {
            // screenBrightness is 0..1, or negative when the window follows the system. For
            // example, 0.5 gives 127, and -1 gives -255, which abs turns into 255 (full slider).
            mOldSystemBright = (int) (mListener.getActivity().getWindow().getAttributes().screenBrightness * 255.0f);
            mOldSystemBright = Math.abs(mOldSystemBright);
            // A programmatic setProgress reaches onProgressChanged with fromUser false, so it does
            // not push brightness back to the listener.
            mSbBright.setProgress(mOldSystemBright);
        }
        // Calling this while the window is open closes it instead, so one button both opens and
        // closes the popup.
        if (!isShowing()) {
            int[] locations = new int[2];
            anchor.getLocationOnScreen(locations);
            this.showAtLocation(anchor, Gravity.BOTTOM,0, anchor.getHeight());
        } else {
            this.dismiss();
        }
    }

    public void setListener(IBrightSetPopupListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View view) {
        // Switching night mode is asynchronous, so icons and brightness are refreshed only in
        // onSuccess; a failure only reports the stat.
        if (view.getId() == R.id.iv_read_night_mode) {
            SkinManager.getInstance().switchNightMode(new ILoaderListener() {
                @Override
                public void onSuccess() {
                    onChanged();

                    if (SkinManager.getInstance().isNightMode()) {
                        ReaderStat.reportNightModeChange("night", "readerpage");
                    } else {
                        ReaderStat.reportNightModeChange("day", "readerpage");
                    }
                }

                @Override
                public void onFailed() {
                    ReaderStat.reportNightModeChange("fail", "readerpage");
                }
            });
        }
        else if (view.getId() == R.id.iv_read_bright_auto) {
            // The flag defaults to true when never stored. The report text is chosen from the old
            // value, so old false means following was just turned on.
            boolean mIsFollowSystemBrightOld = PreferenceTool.loadBoolean("reader_bright_autho_withsys", true);
            PreferenceTool.saveBoolean("reader_bright_autho_withsys", !mIsFollowSystemBrightOld);

            onChanged();
            if (!mIsFollowSystemBrightOld) {
                ReaderStat.reportReadBarAction("打开亮度跟随系统");
            }else {
                ReaderStat.reportReadBarAction("关闭亮度跟随系统");
            }
        }
    }

    /**
     * Redraws the icons, then re-sends the current slider value together with the stored flag, so
     * the listener applies whichever of the two now wins.
     */
    private void onChanged() {
        updateUi();

        boolean mIsFollowSystemBright = PreferenceTool.loadBoolean("reader_bright_autho_withsys", true);
        if (mListener != null) {
            mListener.setBrightness(mIsFollowSystemBright, mSbBright.getProgress());
        }
    }

    private void updateUi() {
        boolean showAutoBrightness = PreferenceTool.loadBoolean("reader_bright_autho_withsys", true);
        boolean isNightMode = SkinManager.getInstance().isNightMode();

        if (showAutoBrightness) {
            mIvBrightAuto.setImageResource(R.drawable.cb_open);
        } else {
            mIvBrightAuto.setImageResource(R.drawable.cb_close);
        }

        if (isNightMode) {
            mIvNightMode.setImageResource(R.drawable.read_daymode_night);
        } else {
            mIvNightMode.setImageResource(R.drawable.read_daymode_day);
        }
    }

    @Override
    public void onDismiss() {
        // Saves only if the slider moved from its value at show time; opened at 127 and closed at
        // 127 writes nothing.
        if (mOldSystemBright != mSbBright.getProgress()) {
            PreferenceTool.saveInt("reader_saved_bright", mSbBright.getProgress());
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Any real drag away from the opening value turns off following the system and redraws
        // that icon as closed. The flag is then reloaded, so false is what reaches the listener.
        // With no listener set, a drag changes nothing but the slider.
        if (fromUser && mOldSystemBright != progress) {
            if (mListener != null) {
                PreferenceTool.saveBoolean("reader_bright_autho_withsys", false);
                mIvBrightAuto.setImageResource(R.drawable.cb_close);

                boolean mIsFollowSystemBright = PreferenceTool.loadBoolean("reader_bright_autho_withsys", true);
                mListener.setBrightness(mIsFollowSystemBright, progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Reported once per drag, when the finger lifts, not on each progress step.
        ReaderStat.reportReadBarAction("调节亮度");
    }
}
