/*
 * Full-screen translucent settings dialog with resolution buttons, a volume slider and a
 * brightness slider. When the view is created, it asks the PPTVSdkMgr singleton for the available
 * and current ft values to decide which resolution buttons to show and select. It seeds the
 * sliders from the music stream volume and the window brightness. Resolution taps go to the
 * listener as an ft value, slider drags write directly to AudioManager and the activity window,
 * and each change is reported through PlayerStat.
 */
package com.fentera.player.view;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fentera.player.R;
import com.fentera.player.stat.PlayerStat;
import com.zalnera.sdk.PPTVSdkMgr;

import java.util.List;

/**
 * Description: 设置对话框
 */
public class PlayerSettingDlg extends DialogFragment implements View.OnClickListener {

    public interface PlayerSetDlgListener {
        void onResolutionSelect(int index);
    }

    private PlayerSetDlgListener mListener;
    /**
     * The ft value sent when the standard button is tapped. It is set while scanning the ft list,
     * so when several of 0, 5 and 6 are present it holds the last one listed.
     */
    private int mCurrentStand = 0;

    public void setListener(PlayerSetDlgListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.player_dlg_setting, container);

        root.findViewById(R.id.player_set_dlg_layout_root).setOnClickListener(this);
        TextView tvTvSuper = (TextView) root.findViewById(R.id.player_set_resolution_tv_super);
        tvTvSuper.setOnClickListener(this);
        TextView tvTvHigh = (TextView) root.findViewById(R.id.player_set_resolution_tv_high);
        tvTvHigh.setOnClickListener(this);
        TextView tvTvStandard = (TextView) root.findViewById(R.id.player_set_resolution_tv_stand);
        tvTvStandard.setOnClickListener(this);

        SeekBar sbVolume = (SeekBar) root.findViewById(R.id.player_set_volume_sb_volume);
        sbVolume.setOnSeekBarChangeListener(mSeekBarListenerImpl);

        SeekBar sbBright = (SeekBar) root.findViewById(R.id.player_set_sb_bright);
        sbBright.setOnSeekBarChangeListener(mSeekBarListenerImpl);

        // Buttons are made visible here only for ft values found in the list; a null list leaves
        // every button as the layout declares it.
        List<Integer> ftList = PPTVSdkMgr.getInstance().getFtList();
        int currentResolution = PPTVSdkMgr.getInstance().getCurrentFt();
        if (ftList != null) {
            for (int ft : ftList) {
                // 0、5、6 都归为标准清晰度
                if (ft == 0 || ft == 5 || ft == 6) {
                    tvTvStandard.setVisibility(View.VISIBLE);
                    mCurrentStand = ft;
                    if (currentResolution == ft) {
                        tvTvStandard.setSelected(true);
                    } else {
                        tvTvStandard.setSelected(false);
                    }
                } else if (ft == 1) {
                    // ft 1 maps to the high button and ft 2 to the super button; any other value
                    // outside 0, 5 and 6 is ignored.
                    tvTvHigh.setVisibility(View.VISIBLE);

                    if (currentResolution == ft) {
                        tvTvHigh.setSelected(true);
                    } else {
                        tvTvHigh.setSelected(false);
                    }
                } else if (ft == 2){
                    tvTvSuper.setVisibility(View.VISIBLE);

                    if (currentResolution == ft) {
                        tvTvSuper.setSelected(true);
                    } else {
                        tvTvSuper.setSelected(false);
                    }
                }
            }
        }

        sbBright.setMax(100);
        if (getActivity() != null && getActivity().getWindow() != null) {
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            // When the window follows the system brightness, the override is negative, so the
            // slider starts at the midpoint, 50, instead.
            if (lp.screenBrightness == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) {
                lp.screenBrightness = 0.5f;
            }
            sbBright.setProgress((int) (lp.screenBrightness * 100));
        }

        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // The slider uses the stream's own index range, so each progress value is a volume
            // index with no scaling.
            sbVolume.setMax(maxVolume);
            sbVolume.setProgress(currentVolume);
        }
        return root;
    }

    @Override
    public void onClick(View v) {

        int viewId = v.getId();
        if (viewId == R.id.player_set_dlg_layout_root) {
            if (getDialog() != null) getDialog().dismiss();
        } else{
            // A resolution tap does anything only when a listener is set; the dialog then closes
            // after the choice is reported.
            if (mListener != null) {
                if (viewId == R.id.player_set_resolution_tv_super) { // 超清
                    mListener.onResolutionSelect(2);
                    // All three resolution branches report the same action string.
                    PlayerStat.reportPlayerAction("\u8bbe\u7f6e\u6e05\u6670\u5ea6");
                } else if (viewId == R.id.player_set_resolution_tv_high) { // 高清
                    mListener.onResolutionSelect(1);
                    PlayerStat.reportPlayerAction("\u8bbe\u7f6e\u6e05\u6670\u5ea6");
                } else if (viewId == R.id.player_set_resolution_tv_stand) { // 标准清晰度
                    // Standard sends whichever of 0, 5 or 6 was recorded from the ft list,
                    // defaulting to 0 when none was present.
                    mListener.onResolutionSelect(mCurrentStand);
                    PlayerStat.reportPlayerAction("\u8bbe\u7f6e\u6e05\u6670\u5ea6");
                }

                if (getDialog() != null) getDialog().dismiss();
            }
        }
    }

    private SeekBar.OnSeekBarChangeListener mSeekBarListenerImpl = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The setProgress calls in onCreateView also trigger this callback; the fromUser check
            // stops them from writing volume and brightness back.
            if (!fromUser) return;

            if (seekBar.getId() == R.id.player_set_volume_sb_volume) { // Volume
                AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                // Flags 0 changes the music stream without asking the system to show its volume
                // UI.
                if (am != null) am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            } else if (seekBar.getId() == R.id.player_set_sb_bright) { // Bright
                if (getActivity() != null && getActivity().getWindow() != null) {
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    // Maps progress 0 to 100 onto a brightness fraction: 80 gives 0.8. Anything at
                    // or below 0.01 is raised to 0.01, so progress 0 and 1 both give 0.01.
                    lp.screenBrightness = progress / 100f;
                    if (lp.screenBrightness <= 0.01f) {
                        lp.screenBrightness = 0.01f;
                    } else if (lp.screenBrightness > 1.0f) {
                        lp.screenBrightness = 1.0f;
                    }
                    // The edited attributes take effect on the window only once they are passed
                    // back through setAttributes.
                    getActivity().getWindow().setAttributes(lp);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            // Reports are sent once per drag, when the finger lifts, rather than on every progress
            // change.
            if (seekBar.getId() == R.id.player_set_volume_sb_volume) {
                PlayerStat.reportPlayerAction("\u8bbe\u7f6e\u97f3\u91cf");
            } else if (seekBar.getId() == R.id.player_set_sb_bright) {
                PlayerStat.reportPlayerAction("\u8bbe\u7f6e\u4eae\u5ea6");
            }
        }
    };
}
