/*
 * Shows one danmaku's text and praise count as an overlay that fades itself out after a delay.
 * updateDanmaku fills the views and restarts a five-second hide timer on the StaticHandler. The
 * handler's MSG_HIDE runs a 500 ms alpha fade and sets the view to GONE when the fade ends.
 * Tapping the praise area sends a praise request and restarts the timer at two seconds. The result
 * comes back as a PraiseEvent through EventCenter, which this view listens to only while attached
 * to a window.
 */
package com.fentera.comi.reader.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fentera.comi.data.BaseData;
import com.fentera.comi.event.EventCenter;
import com.fentera.comi.event.PraiseEvent;
import com.fentera.comi.reader.R;
import com.fentera.comi.task.business.PraiseTask;
import com.fentera.comi.toolbox.StaticHandler;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.widget.danmaku.Danmaku;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DanmakuToast extends RelativeLayout
implements View.OnClickListener {
    private static final String TAG = "DanmakuToast";
    /**
     * The only message the handler acts on; it starts the fade-out.
     */
    private static final int MSG_HIDE = 1;

    /**
     * The danmaku on display; onClick and handleEvent do nothing while it is null.
     */
    private Danmaku mDanmaku = null;
    private RelativeLayout mLayoutDanmakuToast;
    private TextView mTxtDanmakuToast;
    private TextView mTxtDanmakuPraise;
    private ImageView mImgDanmakuPraise;

    public DanmakuToast(Context context) {
        super(context);

        initView(context);
    }

    public DanmakuToast(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.danmaku_toast, this);
        ButterKnife.bind(this);

        mLayoutDanmakuToast = ButterKnife.findById(this, R.id.danmaku_toast_layout);
        mTxtDanmakuToast = ButterKnife.findById(this, R.id.danmaku_toast_txt);
        mTxtDanmakuPraise = ButterKnife.findById(this, R.id.danmaku_toast_praise_txt);
        mImgDanmakuPraise = ButterKnife.findById(this, R.id.danmaku_toast_praise_img);

        LinearLayout layoutPraise = ButterKnife.findById(this, R.id.danmaku_toast_praise_layout);
        layoutPraise.setOnClickListener(this);
    }

    /**
     * Unless forced, a call while the toast is visible is ignored so the current text stays up.
     * The danmaku is replaced before the null check, so a forced null call clears it but leaves
     * the views as they were.
     */
    public void updateDanmaku(Danmaku danmaku, boolean isFroce, boolean isDebug) {
        if (!isFroce && getVisibility() == View.VISIBLE) {
            return;
        }

        mDanmaku = danmaku;

        if (mDanmaku == null || mLayoutDanmakuToast == null) {
            return;
        }

        String toastContent = mDanmaku.getText();
        // In debug mode the text gets the id as a prefix; for example, id 42 with text "hi" shows
        // "42 | hi".
        if (isDebug) {
            toastContent = mDanmaku.mDanmakuID + " | " + toastContent;
        }

        mTxtDanmakuToast.setText(toastContent);

        updatePraiseState();

        // A fade-out still running is detached from its listener before being cleared, so its end
        // callback cannot hide the toast now being shown again.
        Animation running = getAnimation();
        if (running != null) {
            running.setAnimationListener(null);
        }
        clearAnimation();
        setVisibility(View.VISIBLE);

        // Dropping any pending hide first makes the five-second countdown start from now.
        mHandler.removeMessages(MSG_HIDE);
        mHandler.sendEmptyMessageDelayed(MSG_HIDE, 5 * 1000);
    }

    private void updatePraiseState() {
        if (mDanmaku == null) {
            return;
        }

        int praiseCnt = mDanmaku.mPraiseCount;
        // Counts above 999 show as 999+ (1500 shows 999+); zero or negative counts show 0.
        if (praiseCnt > 0) {
            if (praiseCnt > 999) {
                mTxtDanmakuPraise.setText("999+");
            } else {
                mTxtDanmakuPraise.setText(String.valueOf(praiseCnt));
            }
        } else {
            mTxtDanmakuPraise.setText("0");
        }

        // Any praise state other than PRAISED_ALREADY gets the not-praised image.
        if (mDanmaku.mPraise != BaseData.PRAISED_ALREADY) {
            mImgDanmakuPraise.setImageResource(R.drawable.selector_btn_praise_no);
        }else {
            mImgDanmakuPraise.setImageResource(R.drawable.selector_btn_praise);
        }
    }

    @Override
    public void onClick(View v) {

        int viewID = v.getId();
        if (viewID == R.id.danmaku_toast_praise_layout) {
            // Only a danmaku with a nonzero id that is not yet praised sends a request; the count
            // and icon change later, in handleEvent, not here.
            if (mDanmaku != null && mDanmaku.mDanmakuID != 0) {
                if (mDanmaku.mPraise != BaseData.PRAISED_ALREADY) {
                    PraiseTask.praiseDanmaku(mDanmaku.mDanmakuID, 1,
                            UserCache.getCurrentCCID(),
                            UserCache.getCurrentCCToken(),
                            UserCache.getCurrentUserType(),
                            TAG);
                    // After a praise tap the hide countdown is restarted at two seconds.
                    mHandler.removeMessages(MSG_HIDE);
                    clearAnimation();
                    mHandler.sendEmptyMessageDelayed(MSG_HIDE, 2 * 1000);
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registration follows attach and detach, so praise events reach this view only while it
        // is in a window.
        EventCenter.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        EventCenter.unregister(this);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(PraiseEvent event) {
        if (event == null || mDanmaku == null ) {
            return;
        }

        // Only a successful comment praise whose id matches the shown danmaku updates it; the
        // count is raised locally by one rather than fetched again.
        if ("comment".equals(event.mPraiseType)) {
            if (event.mOptResult) {
                if (event.mCommentID == mDanmaku.mDanmakuID) {
                    mDanmaku.mPraise = event.mPraise;
                    mDanmaku.mPraiseCount++;

                    // update UI here
                    updatePraiseState();
                }
            }
        }
    }

    private final StaticHandler.StaticHandlerListener mHandlerLis = new StaticHandler.StaticHandlerListener() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == MSG_HIDE) {
                // A hide message for a toast that is already gone does nothing.
                if (getVisibility() == View.VISIBLE) {
                    AlphaAnimation animation = new AlphaAnimation(1, 0);
                    animation.setDuration(500);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    startAnimation(animation);
                }
            }
        }
    };

    /**
     * Declared after mHandlerLis because field initializers run in textual order; placed before
     * it, the handler would receive a null listener.
     */
    private final Handler mHandler = new StaticHandler(mHandlerLis);
}
