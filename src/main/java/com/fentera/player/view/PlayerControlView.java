/*
 * Draws a video player's overlay controls: a top bar with return, title, favourite, share,
 * settings, clock and battery; a bottom bar with play, mute, next, seek bar, times, resolution and
 * episode selection; and a separate lock button. The owner drives it: setPhase and
 * setIsFullScreenMode choose which controls appear through updateView; updateProgress,
 * updateStatus and updateResolution feed playback state in; and onSecondsTimer advances the clock
 * and the auto-hide countdown that show and setPhase arm and hide clears. Taps arrive in onClick,
 * which forwards them to the PlayerControlViewListener and reports most of them to PlayerStat. The
 * stored advert-mute preference is read by setPhase and flipped by the mute button, so both must
 * keep using the same key.
 */
package com.fentera.player.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fentera.comi.data.model.AnimeInfo;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.PreferenceTool;
import com.fentera.comi.toolbox.SoundPlayer;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.user.UserCache;
import com.fentera.player.R;
import com.fentera.player.stat.PlayerStat;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.zalnera.sdk.PPTVSdkMgr;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PlayerControlView extends RelativeLayout implements View.OnClickListener {

    /**
     * Callbacks for the owning player; onProgressSeek receives the seek bar position, which the
     * rest of the class treats as seconds, and onAutoHided fires only when the countdown hides the
     * bars, not on manual hides.
     */
    public interface PlayerControlViewListener {
        void onPlayClick();
        void onOrientionClick();
        void onReturnClick();
        void onNextClick();
        void onSetClick();
        void onEpSelectClick();
        void onShareClick();
        void onFavoriteClick();
        void onProgressSeek(int second);
        void onResolutionSelect(int ft);
        void onAutoHided();
    }
    private PlayerControlViewListener mListener;
    public void setPlayControlViewListener(PlayerControlViewListener listener) {
        mListener = listener;
    }

    /**
     * Display phases that updateView switches on; any other value, including the initial
     * PHASE_UNKOWN, hides both bars and the lock button.
     */
    public static final int PHASE_UNKOWN = 0x00;
    public static final int PHASE_RETURN_ONLY = 0x01;
    public static final int PHASE_AD = 0x02;
    public static final int PHASE_VIDEO = 0x03;

    /**
     * Sentinel that parks the auto-hide countdown; onSecondsTimer stops decrementing once the
     * count falls below it, so a parked counter never reaches zero.
     */
    private static final int INVALID_HIDE_COUNT = -100;
    private static final int AUTO_HIDE_SECONDS = 15;

    private View mLayoutTop;
    private BatteryView mBatterView;
    private View mLyoutBattery;
    private ImageView mIvReturn;
    private ImageView mIvFavorite;
    private ImageView mIvSet;
    private ImageView mIvShare;
    private TextView mTvTime;
    private TextView mTvTitle;

    private ImageView mIvLock;

    private View mLayoutBottom;
    private ImageView mIvPlay;
    private ImageView mIvMute;
    private ImageView mIvNext;
    private TextView mTvPlayTime;
    private TextView mTvDurationTime;
    private TextView mTvEpSelect;
    private TextView mTvResolution;
    private ImageView mIvScreenSwitch;
    private SeekBar mSbProgress;
    /**
     * True only while the user drags the seek bar, so that updateProgress does not move the thumb
     * under the user's finger.
     */
    private boolean mIsChangeSeekbar = false;

    private AnimeInfo mAnimeInfo;

    private boolean mIsFullScreen = false;
    private int mPhase = PHASE_UNKOWN;
    private boolean mIsLocked = false;

    /**
     * Guards against registering the battery receiver twice.
     */
    private boolean mHaveRegistBattery = false;

    /**
     * Pads 0 to 9 with a leading zero; negative numbers and numbers of two or more digits are
     * returned unchanged.
     */
    private static String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10) {
            retStr = "0" + Integer.toString(i);
        } else {
            retStr = "" + i;
        }
        return retStr;
    }

    /**
     * Formats a second count as mm:ss below one hour and hh:mm:ss from there on; for example 75
     * gives minute 1 and second 15, so "01:15", and 3725 gives 62 minutes, so hour 1, minute 2 and
     * 3725 - 3600 - 120 = 5 seconds, so "01:02:05".
     */
    public static String secToTime(int seconds) {
        String timeStr = null;
        // Zero and negative inputs both show as "00:00".
        if(seconds <= 0) {
            return "00:00";
        }
        int minute = seconds / 60;
        if(minute< 60){
            int scecond = seconds%60;
            timeStr = unitFormat(minute) + ":" + unitFormat(scecond);
        } else {
            int hour = minute/60;
            // Hours are capped to two digits: any input of 360000 seconds or more, which makes the
            // hour 100 or greater, shows as "99:59:59".
            if(hour > 99) {
                return "99:59:59";
            }
            minute = minute%60;
            seconds = seconds - hour*3600 - minute*60;
            timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(seconds);
        }
        return timeStr;
    }

    /**
     * "hh" is the 1 to 12 hour of a 12-hour clock and the pattern has no AM/PM marker.
     */
    private SimpleDateFormat mTimeFmt = new SimpleDateFormat("hh:mm", Locale.getDefault());
    /**
     * Seconds left before the bars hide on their own, or INVALID_HIDE_COUNT when no countdown is
     * running.
     */
    private int mAutoHideSecondsCount = INVALID_HIDE_COUNT;
    /**
     * Nothing in this class schedules this; the clock and countdown move only when the owner calls
     * it, so the 15-second auto-hide assumes one call per second.
     */
    public void onSecondsTimer() {
        Calendar calendar = Calendar.getInstance();
        String timeStr = mTimeFmt.format(calendar.getTime());
        mTvTime.setText(timeStr);

        // A live count goes 15, 14, … and hits 0 on the fifteenth call; a parked count goes from
        // -100 to -101 once and then stays there.
        if(mAutoHideSecondsCount >= INVALID_HIDE_COUNT) {
            --mAutoHideSecondsCount;
        }
        // In PHASE_RETURN_ONLY the zero is ignored and the count keeps falling until it parks, so
        // the return button stays on screen.
        if(mAutoHideSecondsCount == 0 && mPhase != PHASE_RETURN_ONLY) { // auto hide
            hide(true);
            if(mListener != null) {
                mListener.onAutoHided();
            }
        }
    }

    private SeekBar.OnSeekBarChangeListener mSeekBarListenerImpl = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mIsChangeSeekbar = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The seek is applied only when the finger lifts, not on every progress change, so
            // dragging does not flood the player with seeks.
            if(mListener != null) {
                mListener.onProgressSeek(seekBar.getProgress());
            }
            PlayerStat.reportPlayerAction("工具条进度");
            // Cleared after the seek is forwarded, so the next updateProgress may again move the
            // thumb.
            mIsChangeSeekbar = false;
        }
    };

    /**
     * Battery state is shown only in full screen, so the receiver is registered for full screen
     * and unregistered otherwise, after the layout has been redrawn.
     */
    public void setIsFullScreenMode(boolean isFullScreen) {
        mIsFullScreen = isFullScreen;
        updateView();

        if(mIsFullScreen) {
            startMonitorBattery();
        } else {
            stopMonitorBattery();
        }
    }

    public void setCurrentTitle(String title) {
        mTvTitle.setText(title);
    }

    /**
     * In the advert phase the saved mute choice is applied to the music stream and the mute icon;
     * any other phase always unmutes, so a muted advert never carries its silence into the video.
     */
    public void setPhase(int phase) {
        mPhase = phase;
        if(mPhase == PHASE_AD) {
            boolean mute = PreferenceTool.loadBoolean("player_is_advertise_mute", false);
            if(mute) {
                mIvMute.setImageResource(R.drawable.player_control_mute_min);
                SoundPlayer.muteMusicStream();
            } else {
                mIvMute.setImageResource(R.drawable.player_control_mute_max);
            }
        } else {
            SoundPlayer.unMuteMusicStream();
        }

        // Auto-hide runs only in PHASE_VIDEO, and there only if the overlay is already visible; a
        // hidden overlay starts its countdown later, when show is called.
        if(mPhase != PHASE_VIDEO) {
            mAutoHideSecondsCount = INVALID_HIDE_COUNT;
        } else {
            boolean isShowing = getVisibility() == View.VISIBLE;
            if(isShowing) {
                mAutoHideSecondsCount = AUTO_HIDE_SECONDS;
            }
        }
        updateView();
    }

    public int getCurrentPhase() {
        return mPhase;
    }

    public boolean isControlLock() {
        return mIsLocked;
    }

    /**
     * Both arguments are in seconds; the seek bar is left alone during a drag, but the two time
     * labels still update.
     */
    public void updateProgress(int playTime, int durationTime) {
        if(!mIsChangeSeekbar) {
            if(playTime != mSbProgress.getProgress()) {
                mSbProgress.setProgress(playTime);
            }
            // The maximum is set on every update because the duration may not be known until
            // playback is under way.
            mSbProgress.setMax(durationTime);
        }
        mTvPlayTime.setText(secToTime(playTime));
        mTvDurationTime.setText(secToTime(durationTime));
    }

    /**
     * Scales a 0 to 100 buffer percentage onto the seek bar's seconds range, multiplying before
     * dividing so integer division keeps precision: with a max of 1200 and 50 percent, 50 * 1200 /
     * 100 = 600.
     */
    public void updateBufferPercentage(int percentage) {
        mSbProgress.setSecondaryProgress(percentage * mSbProgress.getMax() / 100);
    }

    /**
     * Codes other than 5, 7, 8 and 10 leave the controls unchanged.
     */
    public void updateStatus(int status) {
        if(status == 7) { // 播放中
            mIvPlay.setImageResource(R.drawable.player_selector_control_pause);
        } else if (status == 8) { // 暂停
            mIvPlay.setImageResource(R.drawable.player_selector_control_play);
        } else if(status == 5 || status == 10) { // 停止
            mIvPlay.setImageResource(R.drawable.player_selector_control_play);
            // A stopped player also clears the played and buffered parts of the bar and resets the
            // play time label, while the duration label is kept.
            mSbProgress.setProgress(0);
            mSbProgress.setSecondaryProgress(0);
            mTvPlayTime.setText(secToTime(0));
        }
    }

    /**
     * Codes 0, 5 and 6 all show the standard label; any code other than 0, 1, 2, 5 or 6 leaves the
     * previous label in place.
     */
    public void updateResolution(int ft) {
        if(ft == 0 || ft == 5 || ft == 6) {
            mTvResolution.setText(R.string.standard_definition);
        } else if(ft == 1) {
            mTvResolution.setText(R.string.high_definition);
        } else if(ft == 2) {
            mTvResolution.setText(R.string.super_definition);
        }
    }

    /**
     * Registering for the sticky ACTION_BATTERY_CHANGED broadcast normally delivers the current
     * level at once, so the icon fills in without waiting for a change.
     */
    public void startMonitorBattery() {
        if(!mHaveRegistBattery) {
            try {
                IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                getContext().registerReceiver(mBatteryReceiver, filter);
                mHaveRegistBattery = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs without checking the flag; when no receiver is registered, as on the call made during
     * construction, Android throws IllegalArgumentException, which the catch prints and then
     * ignores.
     */
    public void stopMonitorBattery() {
        try {
            getContext().unregisterReceiver(mBatteryReceiver);
            mHaveRegistBattery = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both extras default to -1 so that an intent missing either one is skipped instead of
            // being drawn.
            int level = intent.getIntExtra("level", -1);
            int scale = intent.getIntExtra("scale", -1);

            if(level != -1 && scale != -1){
                // Converts to a truncated percentage, so level 3 with scale 4 gives 75 and level
                // 45 with scale 100 gives 45.
                int p = (int)(((float)level / scale) * 100);
                mBatterView.setPercentage(p);
            }
        }
    };

    /**
     * A null argument keeps the previously stored info; share visibility depends on mAnimeInfo but
     * is only recomputed at the next updateView, which this method does not call.
     */
    public void updateAnimeInfo(AnimeInfo animeInfo) {
        if (animeInfo == null) {
            return;
        }
        mAnimeInfo = animeInfo;
        if (UserCache.isFavorAnime(animeInfo.anime_id)) {
            mIvFavorite.setImageResource(R.drawable.selector_ic_favor_red);
        } else {
            mIvFavorite.setImageResource(R.drawable.selector_ic_favor_white);
        }
    }

    /**
     * Either path restarts the 15-second countdown, even when the overlay was already showing, so
     * each call pushes back the auto-hide.
     */
    public void show(boolean animate) {
        boolean isVisible = getVisibility() == View.VISIBLE;
        // The bars slide in from one bar height off-screen, the bottom one from below and the top
        // one from above; visibility is set when the animation starts so that the slide can be
        // seen.
        if(animate && !isVisible) {
            int y = getResources().getDimensionPixelOffset(R.dimen.common_bar_height);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    ObjectAnimator.ofFloat(mLayoutBottom, "translationY", y, 0.0f),
                    ObjectAnimator.ofFloat(mLayoutTop, "translationY", -y, 0.0f));
            set.setDuration(300);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            set.start();
        } else {
            // Without an animation, translation and alpha are reset in case an earlier animated
            // hide left the bars shifted off-screen.
            ViewHelper.setTranslationY(mLayoutBottom, 0.0f);
            ViewHelper.setTranslationY(mLayoutTop, 0.0f);
            ViewHelper.setAlpha(mLayoutBottom, 1.0f);
            ViewHelper.setAlpha(mLayoutTop, 1.0f);
            setVisibility(View.VISIBLE);
        }
        mAutoHideSecondsCount = AUTO_HIDE_SECONDS;
    }

    /**
     * Animates only when the overlay is visible, sliding both bars one bar height off-screen; the
     * view becomes GONE at the end or on cancel, and the bars keep their offset until show resets
     * it.
     */
    public void hide(boolean animate) {
        boolean isVisible = getVisibility() == View.VISIBLE;
        if(animate && isVisible) {
            final int y = getResources().getDimensionPixelOffset(R.dimen.common_bar_height);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    ObjectAnimator.ofFloat(mLayoutBottom, "translationY", 0.0f, y),
                    ObjectAnimator.ofFloat(mLayoutTop, "translationY", 0.0f, -y));
            set.setDuration(300);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            set.start();
        } else {
            setVisibility(View.GONE);
        }
        // Parks the countdown; the literal equals INVALID_HIDE_COUNT.
        mAutoHideSecondsCount = -100;
    }

    @Override
    public void onClick(View view) {
        // With no listener this returns before any branch runs, so even the mute and lock toggles,
        // which do not need the listener, do nothing.
        if(mListener == null) {
            return;
        }
        int id = view.getId();
        if(id == R.id.player_control_iv_play) {
            mListener.onPlayClick();
        } else if(id == R.id.player_control_iv_screen_switch) {
            mListener.onOrientionClick();
            PlayerStat.reportPlayerAction("全屏");
        } else if(id == R.id.player_control_iv_return) {
            mListener.onReturnClick();
        } else if(id == R.id.player_control_iv_next) {
            mListener.onNextClick();
            PlayerStat.reportPlayerAction("下一集");
        } else if(id == R.id.player_control_iv_mute) {
            // Flips the same preference that setPhase reads, and the icon follows the new value in
            // every phase.
            boolean mute = PreferenceTool.loadBoolean("player_is_advertise_mute", false);
            mute = !mute;
            PreferenceTool.saveBoolean("player_is_advertise_mute", mute);
            if(mute) {
                mIvMute.setImageResource(R.drawable.player_control_mute_min);
                PlayerStat.reportPlayerAction("广告静音");
            } else {
                mIvMute.setImageResource(R.drawable.player_control_mute_max);
                PlayerStat.reportPlayerAction("广告取消静音");
            }

            // Audio is actually muted only during an advert; unmuting in any other phase leaves
            // the video audible whatever the saved choice.
            if(mPhase == PHASE_AD && mute) {
                SoundPlayer.muteMusicStream();
            } else {
                SoundPlayer.unMuteMusicStream();
            }
        } else if(id == R.id.player_control_iv_set) {
            // The overlay is hidden without animation before the listener opens the settings, so
            // the two do not overlap.
            hide(false);
            mListener.onSetClick();
            PlayerStat.reportPlayerAction("设置");
        } else if(id == R.id.player_control_tv_resolution) {
            List<Integer> resolutionList = PPTVSdkMgr.getInstance().getFtList();
            // A popup opens only when the SDK reports at least one resolution code, but the tap is
            // reported either way.
            if(resolutionList != null && resolutionList.size() > 0) {
                ResolutionSelectPopup selectPopup = new ResolutionSelectPopup(getContext(), resolutionList);
                selectPopup.showPopupWindow(mTvResolution, mTvResolution.getWidth(), mLayoutBottom.getHeight());
                selectPopup.setListener(new ResolutionSelectPopup.ResolutionSelectListener() {
                    @Override
                    public void onResolutionSelect(int ft) {
                        // Reads mListener when the user picks a resolution, not when the popup was
                        // opened.
                        mListener.onResolutionSelect(ft);
                    }
                });
            }
            PlayerStat.reportPlayerAction("清晰度");
        } else if(id == R.id.player_control_iv_lock) {
            // Locking matters only in full screen, where updateView hides both bars and leaves
            // just the lock button.
            mIsLocked = !mIsLocked;
            if(mIsLocked) {
                mIvLock.setImageResource(R.drawable.player_selector_control_lock);
                PlayerStat.reportPlayerAction("锁定");
            } else {
                mIvLock.setImageResource(R.drawable.player_selector_control_unlock);
                PlayerStat.reportPlayerAction("取消锁定");
            }
            updateView();
        } else if(id == R.id.player_control_tv_ep_select) {
            // Hidden before the listener opens episode selection, for the same reason as the
            // settings branch.
            hide(false);
            mListener.onEpSelectClick();
            PlayerStat.reportPlayerAction("选集");
        } else if (id == R.id.player_control_iv_favorite) {
            mListener.onFavoriteClick();
            PlayerStat.reportPlayerAction("订阅");
        } else if (id == R.id.player_control_iv_share) {
            PlayerStat.reportPlayerAction("分享");
            mListener.onShareClick();
        }
    }

    public PlayerControlView(Context context) {
        super(context);
        initView(context);
    }

    public PlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflates the layout into this view, finds the controls and routes their taps to onClick; the
     * final setIsFullScreenMode(false) runs the first updateView, which, with the phase still
     * unknown, hides both bars and the lock button.
     */
    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.player_control_view, this);

        mLayoutTop = findViewById(R.id.player_control_layout_top);
        mLyoutBattery = findViewById(R.id.player_control_layout_battery);
        
        mIvReturn = (ImageView) findViewById(R.id.player_control_iv_return);
        mIvReturn.setOnClickListener(this);
        mIvFavorite = (ImageView) findViewById(R.id.player_control_iv_favorite);
        mIvFavorite.setOnClickListener(this);
        mIvShare = (ImageView) findViewById(R.id.player_control_iv_share);
        mIvShare.setOnClickListener(this);
        mIvSet = (ImageView) findViewById(R.id.player_control_iv_set);
        mIvSet.setOnClickListener(this);

        mBatterView = (BatteryView) findViewById(R.id.player_control_battery);
        mTvTime = (TextView) findViewById(R.id.player_control_tv_time);
        mTvTitle = (TextView) findViewById(R.id.player_control_tv_title);

        mIvLock = (ImageView) findViewById(R.id.player_control_iv_lock);
        mIvLock.setOnClickListener(this);

        mLayoutBottom = findViewById(R.id.player_control_layout_bottom);

        mIvPlay = (ImageView) findViewById(R.id.player_control_iv_play);
        mIvPlay.setOnClickListener(this);
        mIvMute = (ImageView) findViewById(R.id.player_control_iv_mute);
        mIvMute.setOnClickListener(this);
        mIvNext = (ImageView) findViewById(R.id.player_control_iv_next);
        mIvNext.setOnClickListener(this);
        mTvPlayTime = (TextView) findViewById(R.id.player_control_tv_play_time);
        mTvDurationTime = (TextView) findViewById(R.id.player_control_tv_duration_time);
        mTvEpSelect = (TextView) findViewById(R.id.player_control_tv_ep_select);
        mTvEpSelect.setOnClickListener(this);
        mTvResolution = (TextView) findViewById(R.id.player_control_tv_resolution);
        mTvResolution.setOnClickListener(this);
        mIvScreenSwitch = (ImageView) findViewById(R.id.player_control_iv_screen_switch);
        mIvScreenSwitch.setOnClickListener(this);

        mSbProgress = (SeekBar) findViewById(R.id.player_control_sb_progress);
        mSbProgress.setOnSeekBarChangeListener(mSeekBarListenerImpl);

        setIsFullScreenMode(false);
    }

    /**
     * Sets each control's visibility for the current phase and screen mode, then applies, in this
     * order, the lock override, the missing-resolution override and bar-mode padding; later steps
     * win, so moving them changes what shows.
     */
    private void updateView() {
        // Only the return button stays, drawn as a lone rounded button.
        if(mPhase == PHASE_RETURN_ONLY) {
            mLayoutTop.setVisibility(View.VISIBLE);
            mTvTitle.setVisibility(View.GONE);
            mIvFavorite.setVisibility(View.GONE);
            mIvShare.setVisibility(View.GONE);
            mIvSet.setVisibility(View.GONE);
            mLyoutBattery.setVisibility(View.GONE);
            setTopBtnUi(mIvReturn, true);

            mIvLock.setVisibility(View.GONE);

            mLayoutBottom.setVisibility(View.GONE);
        } else if(mPhase == PHASE_AD) {
            mLayoutTop.setVisibility(View.VISIBLE);

            mIvLock.setVisibility(View.GONE);

            mLayoutBottom.setVisibility(View.VISIBLE);
            mIvMute.setVisibility(View.VISIBLE);
            mSbProgress.setVisibility(View.GONE);
            mTvPlayTime.setVisibility(View.GONE);
            mTvDurationTime.setVisibility(View.GONE);
            mTvResolution.setVisibility(View.GONE);
            mTvEpSelect.setVisibility(View.GONE);
            mLyoutBattery.setVisibility(View.GONE);
            mIvPlay.setVisibility(View.GONE);
            mIvNext.setVisibility(View.GONE);
            mIvSet.setVisibility(View.GONE);
            mIvShare.setVisibility(View.GONE);
            mIvFavorite.setVisibility(View.GONE);
            mTvTitle.setVisibility(View.GONE);

            setTopBtnUi(mIvReturn, true);
            setBottomBtnUi(mIvMute, true);

            if(mIsFullScreen) {
                mIvScreenSwitch.setVisibility(View.GONE);
            } else {
                mIvScreenSwitch.setVisibility(View.VISIBLE);
                setBottomBtnUi(mIvScreenSwitch, true);
            }
        } else if (mPhase == PHASE_VIDEO) {
            mLayoutTop.setVisibility(View.VISIBLE);

            mLayoutBottom.setVisibility(View.VISIBLE);
            mSbProgress.setVisibility(View.VISIBLE);
            mTvPlayTime.setVisibility(View.VISIBLE);
            mTvDurationTime.setVisibility(View.VISIBLE);

            mIvPlay.setVisibility(View.VISIBLE);
            mIvMute.setVisibility(View.GONE);

            // Full screen shows the complete top bar and the extra bottom controls; share also
            // needs anime info with a valid http share URL and the AppInfo.SUPPORT_SHARE flag.
            if(mIsFullScreen) {
                mTvTitle.setVisibility(View.VISIBLE);
                mIvFavorite.setVisibility(View.VISIBLE);
                if (null != mAnimeInfo
                        && TextTool.isValidHttpUrl(mAnimeInfo.share_url)
                        && AppInfo.SUPPORT_SHARE) {
                    mIvShare.setVisibility(View.VISIBLE);
                } else {
                    mIvShare.setVisibility(View.GONE);
                }
                mIvSet.setVisibility(View.VISIBLE);
                mLyoutBattery.setVisibility(View.VISIBLE);

                setTopBtnUi(mIvReturn, false);

                mIvLock.setVisibility(View.VISIBLE);

                mIvNext.setVisibility(View.VISIBLE);
                mTvResolution.setVisibility(View.VISIBLE);
                mTvEpSelect.setVisibility(View.VISIBLE);
                mIvScreenSwitch.setVisibility(View.GONE);
            } else {
                mTvTitle.setVisibility(View.GONE);
                mIvFavorite.setVisibility(View.GONE);
                mIvShare.setVisibility(View.GONE);
                mIvSet.setVisibility(View.GONE);
                mLyoutBattery.setVisibility(View.GONE);

                setTopBtnUi(mIvReturn, true);

                mIvLock.setVisibility(View.GONE);

                // INVISIBLE rather than GONE, so the resolution label keeps its space in the
                // bottom bar in windowed mode.
                mTvResolution.setVisibility(View.INVISIBLE);
                mIvScreenSwitch.setVisibility(View.VISIBLE);

                mIvNext.setVisibility(View.GONE);
                mTvEpSelect.setVisibility(View.GONE);
            }

            // In video the screen switch is always styled as a bar button, whether or not it is
            // visible.
            setBottomBtnUi(mIvScreenSwitch, false);
        } else {
            mLayoutBottom.setVisibility(View.GONE);
            mIvLock.setVisibility(View.GONE);
            mLayoutTop.setVisibility(View.GONE);
        }

        // Applied after the phase branches so that a locked full screen hides both bars whatever
        // the phase chose, leaving only the lock button.
        if(mIsLocked && mIsFullScreen) {
            mLayoutTop.setVisibility(View.GONE);
            mLayoutBottom.setVisibility(View.GONE);
            mIvLock.setVisibility(View.VISIBLE);
        }

        List<Integer> resolutionList = PPTVSdkMgr.getInstance().getFtList();
        // With no resolution codes the label is hidden even when the phase showed it, and it keeps
        // its space.
        if(resolutionList == null || resolutionList.size() == 0) {
            mTvResolution.setVisibility(View.INVISIBLE);
        }

        // These five buttons always get bar-mode padding; the return, mute and screen switch
        // buttons keep the padding their styling calls set.
        setBtnPaddig(mIvFavorite, false);
        setBtnPaddig(mIvShare, false);
        setBtnPaddig(mIvSet, false);
        setBtnPaddig(mIvPlay, false);
        setBtnPaddig(mIvNext, false);
    }

    /**
     * Picks one of four paddings from single or bar mode and windowed or full screen, and applies
     * it equally to all four sides.
     */
    private void setBtnPaddig(View view, boolean isSingleMode) {
        if(isSingleMode) {
            int padding = getResources().getDimensionPixelSize(R.dimen.player_control_icon_single_mode_min_padding);
            if(mIsFullScreen) {
                padding = getResources().getDimensionPixelSize(R.dimen.player_control_icon_single_mode_full_padding);
            }
            view.setPadding(padding, padding, padding, padding);
        } else {
            int padding = getResources().getDimensionPixelSize(R.dimen.player_control_icon_bar_mode_min_padding);
            if(mIsFullScreen) {
                padding = getResources().getDimensionPixelSize(R.dimen.player_control_icon_bar_mode_full_padding);
            }
            view.setPadding(padding, padding, padding, padding);
        }
    }

    /**
     * In single mode the top bar is transparent and the button gets its own rounded background and
     * a top margin; in bar mode the bar gets the player_black_alpha colour and the button none; in
     * both modes the bar height follows the screen mode. The cast requires the button's parent to
     * be a RelativeLayout.
     */
    private void setTopBtnUi(View view, boolean isSingleMode) {
        Resources resources = getResources();
        int backgroundColor = resources.getColor(R.color.player_black_alpha);

        RelativeLayout.LayoutParams mbRelLayout = (RelativeLayout.LayoutParams)view.getLayoutParams();

        int barHeight = resources.getDimensionPixelSize(R.dimen.player_control_bar_min_height);
        if(mIsFullScreen) {
            barHeight = getResources().getDimensionPixelSize(R.dimen.player_control_bar_full_height);
        }

        if(isSingleMode) {
            mLayoutTop.setBackgroundColor(Color.TRANSPARENT);

            if(mIsFullScreen) {
                view.setBackgroundResource(R.drawable.player_shape_control_round_bar_full);
            } else {
                view.setBackgroundResource(R.drawable.player_shape_control_round_bar_min);
            }

            mbRelLayout.topMargin = resources.getDimensionPixelSize(R.dimen.player_control_btns_vertical_margin);
        } else {
            mLayoutTop.setBackgroundColor(backgroundColor);
            view.setBackgroundColor(Color.TRANSPARENT);

            mbRelLayout.topMargin = 0;
        }
        view.setLayoutParams(mbRelLayout);

        ViewGroup.LayoutParams viewGroup = mLayoutTop.getLayoutParams();
        viewGroup.height = barHeight;
        mLayoutTop.setLayoutParams(viewGroup);

        setBtnPaddig(view, isSingleMode);
    }

    /**
     * Bottom counterpart of setTopBtnUi, using a bottom margin instead of a top one; it sets the
     * same four paddings as setBtnPaddig itself instead of calling it.
     */
    private void setBottomBtnUi(View view, boolean isSingleMode) {
        Resources resources = getResources();
        int backgroundColor = resources.getColor(R.color.player_black_alpha);

        RelativeLayout.LayoutParams mbRelLayout = (RelativeLayout.LayoutParams)view.getLayoutParams();

        int barHeight = resources.getDimensionPixelSize(R.dimen.player_control_bar_min_height);
        if(mIsFullScreen) {
            barHeight = getResources().getDimensionPixelSize(R.dimen.player_control_bar_full_height);
        }

        if(isSingleMode) {
            mLayoutBottom.setBackgroundColor(Color.TRANSPARENT);

            int padding = resources.getDimensionPixelSize(R.dimen.player_control_icon_single_mode_min_padding);
            if(mIsFullScreen) {
                view.setBackgroundResource(R.drawable.player_shape_control_round_bar_full);
                padding = resources.getDimensionPixelSize(R.dimen.player_control_icon_single_mode_full_padding);
            } else {
                view.setBackgroundResource(R.drawable.player_shape_control_round_bar_min);
            }

            mbRelLayout.bottomMargin = resources.getDimensionPixelSize(R.dimen.player_control_btns_vertical_margin);
            view.setPadding(padding, padding, padding, padding);
        } else {
            mLayoutBottom.setBackgroundColor(backgroundColor);
            view.setBackgroundColor(Color.TRANSPARENT);

            mbRelLayout.bottomMargin = 0;

            int padding = resources.getDimensionPixelSize(R.dimen.player_control_icon_bar_mode_min_padding);
            if(mIsFullScreen) {
                padding = resources.getDimensionPixelSize(R.dimen.player_control_icon_bar_mode_full_padding);
            }
            view.setPadding(padding, padding, padding, padding);
        }

        view.setLayoutParams(mbRelLayout);

        ViewGroup.LayoutParams viewGroup = mLayoutBottom.getLayoutParams();
        viewGroup.height = barHeight;
        mLayoutBottom.setLayoutParams(viewGroup);
    }

}
