/*
 * Hosts an advert image and a countdown label inflated from a layout. Callers load the image
 * through getAdView and push the remaining seconds through updateRemainSeconds. setIsFullscreen
 * switches the label's height and background between the full-screen and small control bar sizes.
 */
package com.fentera.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentera.player.R;

/**
 * Description: 广告
 */
public class PlayerAdView extends RelativeLayout {

    private ImageView mAdImageView;
    private TextView mTvCount;

    public PlayerAdView(Context context) {
        super(context);
        initView(context);
    }

    public PlayerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ImageView getAdView() {
        return mAdImageView;
    }

    /**
     * Makes the countdown label visible on every call and formats the seconds into the
     * player_ad_times string.
     */
    public void updateRemainSeconds(int remainSeconds) {
        mTvCount.setVisibility(VISIBLE);
        mTvCount.setText(getResources().getString(R.string.player_ad_times, remainSeconds));
    }

    public void setIsFullscreen(boolean isFullscreen) {
        LayoutParams layoutParams = (LayoutParams) mTvCount.getLayoutParams();
        int margin = getResources().getDimensionPixelSize(R.dimen.player_control_btns_vertical_margin);
        if (layoutParams != null) {
            if (isFullscreen) {
                // The label height is the control bar height for the current mode minus the
                // vertical button margin. If LayoutParams is null the resize is skipped, but the
                // background is still swapped below.
                layoutParams.height = getResources().getDimensionPixelSize(R.dimen.player_control_bar_full_height) - margin;
            } else {
                layoutParams.height = getResources().getDimensionPixelSize(R.dimen.player_control_bar_min_height) - margin;
            }
            mTvCount.setLayoutParams(layoutParams);
        }

        if (isFullscreen) {
            mTvCount.setBackgroundResource(R.drawable.player_shape_control_round_bar_full);
        } else {
            mTvCount.setBackgroundResource(R.drawable.player_shape_control_round_bar_min);
        }
    }

    private void initView(Context context) {

        LayoutInflater.from(context).inflate(R.layout.player_ad_view, this);
        mAdImageView = (ImageView) findViewById(R.id.player_ad_iv_shows);
        mTvCount = (TextView) findViewById(R.id.player_ad_count);

        // Applies the non-full-screen size and background, so the label starts in the small
        // layout.
        setIsFullscreen(false);
    }
}
