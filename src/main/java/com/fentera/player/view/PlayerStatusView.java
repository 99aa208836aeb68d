/*
 * Shows one of three states over the player in a single centred column of spinner, tip text and
 * action button. The states are the black full loading screen, a spinner tip over a transparent
 * background, and a black prompt whose button reports the current button type to the listener.
 * mBtnType and mIsFullLoading record which state is up. hide clears both and makes the view GONE,
 * and the view starts hidden. Callers read the state back through isShowFullLoading,
 * getCurrentBtnType and getTipText.
 */
package com.fentera.player.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentera.player.R;

/**
 * The player's status layer: the loading screen, short tips while playing and the prompts that
 * need an action button (mobile network, errors).
 * Playing tips: 1 loading, 2 switching to standard, 3 to high, 4 to super definition.
 * Button tips: 1 mobile network before playing, 2 network error, 3 play error, 4 paused on mobile
 * network.
 */
public class PlayerStatusView extends FrameLayout {

    public interface PlayerStatusViewListener {
        void onActionBtnClick(int btnType);
    }

    private PlayerStatusViewListener mListener;
    private ProgressBar mProgress;
    private TextView mTvTip;
    private Button mBtnAction;
    /**
     * Button type of the prompt on screen, 0 whenever no button tip is shown; it is passed
     * unchanged to onActionBtnClick.
     */
    private int mBtnType = 0;
    /**
     * True only while the full loading screen is the state shown; showPlayingTip keeps it set for
     * status 1.
     */
    private boolean mIsFullLoading = false;

    public PlayerStatusView(Context context) {
        super(context);
        initView(context);
    }

    public PlayerStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        mProgress = new ProgressBar(context);
        mTvTip = new TextView(context);
        mTvTip.setTextColor(Color.WHITE);
        mTvTip.setGravity(Gravity.CENTER);
        mBtnAction = new Button(context);
        mBtnAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Sends mBtnType as it is at click time, so the listener learns which prompt
                    // the button belonged to.
                    mListener.onActionBtnClick(mBtnType);
                }
            }
        });
        box.addView(mProgress, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        box.addView(mTvTip, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        box.addView(mBtnAction, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Starts GONE with both state fields cleared until a show method is called.
        hide();
    }

    public void setListener(PlayerStatusViewListener listener) {
        mListener = listener;
    }

    /** The loading screen shown until a new episode starts playing. */
    public void showFullLoading(boolean isLandscape) {
        mIsFullLoading = true;
        mBtnType = 0;
        setBackgroundColor(Color.BLACK);
        // Larger tip text in landscape: 18sp against 14sp in portrait.
        mTvTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, isLandscape ? 18 : 14);
        show(true, "Loading…", null);
    }

    public boolean isShowFullLoading() {
        // The flag alone is not enough: a view made invisible by a direct setVisibility call
        // reports false here.
        return getVisibility() == VISIBLE && mIsFullLoading;
    }

    public void showPlayingTip(int playStatus) {
        mBtnType = 0;
        String text;
        switch (playStatus) {
            case 2:
                text = "Switching to " + getResources().getString(R.string.standard_definition) + "…";
                break;
            case 3:
                text = "Switching to " + getResources().getString(R.string.high_definition) + "…";
                break;
            case 4:
                text = "Switching to " + getResources().getString(R.string.super_definition) + "…";
                break;
            // Status 1 and any unrecognised status show the plain loading text.
            default:
                text = "Loading…";
                break;
        }
        // Loading while the loading screen is up keeps the loading screen.
        if (!(playStatus == 1 && isShowFullLoading())) {
            // Any other status, or status 1 without the loading screen, turns the layer into a
            // transparent tip; for example, status 3 over the loading screen drops the black
            // background.
            mIsFullLoading = false;
            setBackgroundColor(Color.TRANSPARENT);
        }
        show(true, text, null);
    }

    public void showBtnTip(int btnType) {
        mIsFullLoading = false;
        mBtnType = btnType;
        setBackgroundColor(Color.BLACK);
        switch (btnType) {
            case 1:
                show(false, "You are on a mobile network. Playing uses mobile data.", "Play");
                break;
            case 2:
                show(false, "Network error.", "Retry");
                break;
            case 4:
                show(false, "Paused: you are on a mobile network.", "Continue");
                break;
            // Type 3 and any unrecognised type show the play-error prompt.
            default:
                show(false, "This video can't be played now.", "Retry");
                break;
        }
    }

    public int getCurrentBtnType() {
        // A type left over in a hidden view is reported as 0.
        return getVisibility() == VISIBLE ? mBtnType : 0;
    }

    /** Hides the mobile network prompt once the user has confirmed it. */
    public void hideNoCheck3GTip() {
        // Only the two mobile-network prompts, 1 and 4, are dismissed here; an error prompt stays
        // up.
        if (mBtnType == 1 || mBtnType == 4) {
            hide();
        }
    }

    public void hide() {
        mBtnType = 0;
        mIsFullLoading = false;
        setVisibility(GONE);
    }

    /** The tip text on screen now. */
    public CharSequence getTipText() {
        return mTvTip.getText();
    }

    private void show(boolean loading, String text, String btnText) {
        mProgress.setVisibility(loading ? VISIBLE : GONE);
        mTvTip.setText(text);
        // A null button text means no button; the hidden button's text is simply emptied.
        mBtnAction.setVisibility(btnText == null ? GONE : VISIBLE);
        mBtnAction.setText(btnText);
        setVisibility(VISIBLE);
    }
}
