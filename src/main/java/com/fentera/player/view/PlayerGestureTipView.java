/*
 * Shows a feedback panel while the user drags to change brightness, volume or playback position.
 * showScrollType picks the title, icon and visibility for the gesture. The set methods then update
 * a shared 0 to 100 seek bar and, for position, a time label. The current type is cached, so
 * repeated calls with the same type do nothing.
 */
package com.fentera.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fentera.player.R;

/**
 * Description: 提示视图，如滑动过程中音量调节，亮度调节，视频快进快退等
 */
public class PlayerGestureTipView extends LinearLayout {

    private TextView mTvTitle;
    private SeekBar mSeekBar;
    private TextView mTvProgressTime;
    /**
     * Last type passed to showScrollType; starts at SCROLL_TYPE_UNKOWN.
     */
    private int mScrollType = 0;
    private ImageView mIvIcon;

    public static final int SCROLL_TYPE_UNKOWN = 0;
    public static final int SCROLL_TYPE_PROGRESS = 1;
    public static final int SCROLL_TYPE_VOLUME = 2;
    public static final int SCROLL_TYPE_BRIGHT = 3;

    public PlayerGestureTipView(Context context) {
        super(context);
        initView(context);
    }

    public PlayerGestureTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void showScrollType(int type) {
        // The early return avoids resetting text and images on every move event of the same
        // gesture. A value outside the four constants is stored but changes nothing on screen.
        if (type == mScrollType) {
            return;
        }

        mScrollType = type;
        if (mScrollType == SCROLL_TYPE_UNKOWN) {
            setVisibility(GONE);
        } else if (mScrollType == SCROLL_TYPE_BRIGHT) {
            mTvTitle.setText(R.string.bright);
            mIvIcon.setImageResource(R.drawable.player_gesture_tip_icon_bright);
            setVisibility(VISIBLE);
            // Only the progress type shows the time label.
            mTvProgressTime.setVisibility(GONE);
        } else if (mScrollType == SCROLL_TYPE_VOLUME) {
            mTvTitle.setText(R.string.volume);
            mIvIcon.setImageResource(R.drawable.player_gesture_tip_icon_volume);
            setVisibility(VISIBLE);
            mTvProgressTime.setVisibility(GONE);
        } else if (mScrollType == SCROLL_TYPE_PROGRESS) {
            mTvTitle.setText(R.string.progress);
            mIvIcon.setImageResource(R.drawable.player_gesture_tip_icon_forward);
            setVisibility(VISIBLE);
            mTvProgressTime.setVisibility(VISIBLE);
        }
    }

    public void setCurrentBright(float bright) {
        // Expects a fraction from 0 to 1; for example, 0.37 becomes progress 37 on the bar, whose
        // max is 100. Fractions are truncated, not rounded.
        mSeekBar.setProgress((int) (bright * 100));
    }

    public void setCurrentVolume(float vol) {
        mSeekBar.setProgress((int) (vol * 100));
    }

    public void setSeekTime(long current, long total, boolean isBack) {

        String timeString =  PlayerControlView.secToTime((int) current) + "/" + PlayerControlView.secToTime((int) total);
        mTvProgressTime.setText(timeString);
        if (total != 0) {
            // Uses long arithmetic, so current 30 of total 120 gives 3000 / 120 = 25. A zero total
            // leaves the bar unchanged and avoids division by zero.
            mSeekBar.setProgress((int) (current * 100 / total));
        }

        // Sets the icon for the seek direction, replacing the forward icon that showScrollType
        // set.
        if (isBack) {
            mIvIcon.setImageResource(R.drawable.player_gesture_tip_icon_back);
        } else {
            mIvIcon.setImageResource(R.drawable.player_gesture_tip_icon_forward);
        }
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.player_gesture_tip_view, this);
        mTvTitle = (TextView) findViewById(R.id.player_gesture_tip_tv_title);
        mSeekBar = (SeekBar) findViewById(R.id.player_gestire_tip_sb_progress);
        mTvProgressTime = (TextView) findViewById(R.id.player_gesture_tip_progress_time);
        mIvIcon = (ImageView) findViewById(R.id.player_gesture_tip_iv_icon);
        mSeekBar.setMax(100);
    }
}
