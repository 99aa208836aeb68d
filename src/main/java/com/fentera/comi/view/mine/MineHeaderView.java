/*
 * Shows the account header of the "mine" screen: avatar, nickname, level progress, VIP badge and
 * tip, and a daily check-in button, all refreshed from UserCache by updateUserInfo whenever
 * construction or processAccountEvent calls it. A host forwards pull distances to updateViewSize
 * to stretch the header, then calls restoreSize to animate it back to mNormalHeight. That
 * animation and the delayed fade of the VIP tip both run through mHandler messages, so they run in
 * message order with other handler work. Clicks go to the MineAdapterListener set by
 * setActionListener, which must be set before any VIP or identity click arrives.
 */
package com.fentera.comi.view.mine;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentera.comi.R;
import com.fentera.comi.data.model.LevelInfo;
import com.fentera.comi.data.model.VipInfo;
import com.fentera.comi.event.EventCenter;
import com.fentera.comi.task.business.DutyTask;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.StaticHandler;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.user.ComiUser;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.user.event.AccountEvent;
import com.fentera.comi.user.event.VipCheckinEvent;
import com.fentera.comi.user.model.ComiAccountInfo;
import com.fentera.comi.widget.ComiImageView;
import com.fentera.comi.widget.UserAvatarView;
import com.fentera.skin.manager.loader.SkinManager;

public class MineHeaderView extends RelativeLayout {

    private static final String TAG = "MineHeaderView";

    /**
     * Message codes handled by mHandlerLis: one frame of the restore animation, and the end of the
     * VIP check-in tip display.
     */
    private static final int MSG_SCROLL = 1001;
    private static final int MSG_VIP_CHECKIN_TIP_END = 1002;

    @BindView(R.id.mine_img_avatar)
    UserAvatarView mIvAvatar;
    @BindView(R.id.mine_txt_nickname)
    TextView mTvUserNick;
    @BindView(R.id.mine_loading)
    MineLoadingView mLoadingView;
    @BindView(R.id.mine_img_checkin)
    View mBgCheckin;
    @BindView(R.id.mine_txt_checkin)
    TextView mTvCheckin;
    @BindView(R.id.mine_img_vip)
    ImageView mImgVipIcon;
    @BindView(R.id.mine_progress_level)
    ProgressBar mLevelProgressBar;
    @BindView(R.id.mine_txt_level)
    TextView mTvLevel;
    @BindView(R.id.mine_img_level_narrow)
    ImageView mImgLevelNarrow;
    @BindView(R.id.mine_img_bg)
    ComiImageView mBg;
    @BindView(R.id.mine_tv_vip_checkin)
    TextView mTvVipCheckin;
    @BindView(R.id.layout_identity)
    ViewGroup mLayoutIdentity;

    /**
     * Resting header height in pixels; it stays 0 until onMeasure sees a height spec that is not
     * EXACTLY, and while it is 0 the resize methods do nothing useful.
     */
    private int mNormalHeight = 0;
    /**
     * Last check-in duty passed to updateCheckinDuty; clicks on the check-in views send it back to
     * the listener.
     */
    private DutyTask.MineDutyResult.DutyItem mCheckinDutyItem;
    private Scroller mScroller = null;
    private MineAdapter.MineAdapterListener mListener;

    /**
     * Declared before mHandler because field initializers run in order; placed after it, the
     * handler would be built with a null listener.
     */
    private final StaticHandler.StaticHandlerListener mHandlerLis = new StaticHandler.StaticHandlerListener() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCROLL:
                    // Each MSG_SCROLL advances the Scroller, applies its current Y as the layout
                    // height and posts the next frame, so the loop stops once computeScrollOffset
                    // reports the scroll is finished.
                    if (mScroller != null && mScroller.computeScrollOffset()) {
                        final ViewGroup.LayoutParams params = getLayoutParams();
                        params.height = mScroller.getCurrY();
                        setLayoutParams(params);
                        mHandler.sendEmptyMessage(MSG_SCROLL);
                    }
                    break;
                case MSG_VIP_CHECKIN_TIP_END:
                    // Fades the tip out over 500 ms, then hides it and restores full alpha so the
                    // next time it is shown it starts opaque.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(mTvVipCheckin, "alpha", 1, 0).setDuration(500);
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mTvVipCheckin.setVisibility(GONE);
                            mTvVipCheckin.setAlpha(1.0f);
                        }
                    });
                    animator.start();
                    break;
                default:
                    break;
            }
        }
    };

    private final StaticHandler mHandler = new StaticHandler(mHandlerLis);

    public MineHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public MineHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    void setActionListener(MineAdapter.MineAdapterListener listener) {
        mListener = listener;
    }

    /**
     * A null item hides both check-in views; otherwise the background is always shown, the text
     * and style follow whether status equals "finished", and the text view is hidden while
     * DutyTask.isReportCheckin() is true.
     */
    void updateCheckinDuty(DutyTask.MineDutyResult.DutyItem item) {
        mCheckinDutyItem = item;
        if (mCheckinDutyItem == null) {
            mBgCheckin.setVisibility(GONE);
            mTvCheckin.setVisibility(GONE);
        } else {
            mBgCheckin.setVisibility(VISIBLE);
            if (TextTool.isSame(mCheckinDutyItem.status, "finished")) {
                mTvCheckin.setBackgroundResource(R.drawable.selector_common_btn_pink_round);
                mTvCheckin.setText(R.string.checkin_already);
            } else {
                mTvCheckin.setBackgroundResource(R.drawable.selector_common_btn_yellow_rounded);
                mTvCheckin.setText(R.string.checkin);
            }

            if (DutyTask.isReportCheckin()) {
                mTvCheckin.setVisibility(GONE);
            } else {
                mTvCheckin.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Runs once from initView, after binding, because it writes to bound views.
     */
    private void initAccount() {
        mBg.loadDrawable(SkinManager.getInstance().getDrawable(R.drawable.mine_head_bg));

        boolean needDutyRequest = true;
        // With state value 3 and a cached account, only the display is refreshed; with state 3 and
        // no account the state is reset to 0 and the full path below runs.
        if (UserCache.mAccountCurrentState == 3) {
            ComiAccountInfo account = UserCache.getCurrentAccount();
            if (account != null) {
                needDutyRequest = false;
                updateUserInfo();
            } else {
                UserCache.mAccountCurrentState = 0;
            }
        }
        if (needDutyRequest) {
            updateUserInfo();
            // When loginAccount returns false, the duty list is queried directly, passing the
            // cached account's mCCPWD or null if there is no account.
            if (!ComiUser.loginAccount(null, null, 0)) {
                ComiAccountInfo ca = UserCache.getCurrentAccount();
                DutyTask.queryDutyList(ca != null ? ca.mCCPWD : null, null);
            }
        }
    }

    /**
     * Reads the current account, or the locally cached VIP info when nobody is signed in, and sets
     * every header field from it; every account event ends up here.
     */
    private void updateUserInfo() {
        mBg.loadDrawable(SkinManager.getInstance().getDrawable(R.drawable.mine_head_bg));
        ComiAccountInfo account = UserCache.getCurrentAccount();
        LevelInfo levelInfo = null;
        VipInfo vip = null;
        if (account != null) {
            mIvAvatar.loadAvatarByKey(account.mAvatar, account.mUserIcon, account.mLevelInfo != null ? account.mLevelInfo.level : 0);
            mTvUserNick.setText(account.mUserName);
            levelInfo = account.mLevelInfo;
            vip = account.mVip;
        } else {
            vip = UserCache.getLocalVip();
            mIvAvatar.loadAvatarByLocalResource(R.drawable.self_avatar_notlogin, 0);
            if (UserCache.isLoging()) {
                mTvUserNick.setText(R.string.account_loging);
            } else {
                // Without an account, the VIP nickname text is shown only for a local VIP whose
                // expire_time is positive and whose expire_state is 1.
                if (vip != null && vip.expire_time > 0l && vip.expire_state == 1) {
                    mTvUserNick.setText(R.string.vip_tourist);
                } else {
                    mTvUserNick.setText(R.string.account_unlogin);
                }
            }
        }

        if (levelInfo != null) {
            mTvLevel.setText(getResources().getString(R.string.mine_level, levelInfo.level));
            // Progress is measured within the current level: with current_level_experience 100,
            // next_level_experience 300 and experience 150, the bar gets max 200 and progress 50.
            mLevelProgressBar.setMax((int)(levelInfo.next_level_experience - levelInfo.current_level_experience));
            mLevelProgressBar.setProgress((int)(levelInfo.experience - levelInfo.current_level_experience));
        } else {
            mTvLevel.setText(getResources().getString(R.string.mine_level, 0));
            mLevelProgressBar.setMax(100);
            mLevelProgressBar.setProgress(0);
        }

        // The VIP badge, tip and identity click handler are left untouched while a login is in
        // progress.
        if (!UserCache.isLoging()) {
            int type = VipInfo.getValidVipType(vip);

            // Cases 1 and 2 only set the icon, leaving the tip and identity listener as earlier
            // calls set them; case 3 also sets them only when checkined is 0 or 1.
            switch (type) {
            case 1:
                mImgVipIcon.setImageResource(R.drawable.vip_icon_migu1);
                mImgVipIcon.setVisibility(VISIBLE);
                break;
            case 2:
                mImgVipIcon.setImageResource(R.drawable.vip_icon_migu2);
                mImgVipIcon.setVisibility(VISIBLE);
                break;
            case 3:
                mImgVipIcon.setImageResource(R.drawable.vip_icon_comicool);
                mImgVipIcon.setVisibility(VISIBLE);
                // Not yet checked in: the tip is shown, tapping it goes to onVipCheckinClick, the
                // identity area's click is removed, and an event with type 7 is posted.
                if(vip != null && vip.checkined == 0){
                    mTvVipCheckin.setText(R.string.vip_checkin_tip);
                    mTvVipCheckin.setVisibility(VISIBLE);
                    mLayoutIdentity.setOnClickListener(null);
                    mTvVipCheckin.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.onVipCheckinClick();
                        }
                    });
                    VipCheckinEvent VipCheckinEvent = new VipCheckinEvent();
                    VipCheckinEvent.mType = 7;
                    EventCenter.post(VipCheckinEvent);
                }else if(vip != null && vip.checkined == 1){
                    mTvVipCheckin.setText(String.format(getResources().getString(R.string.vip_checkined_days),vip.checkin_days));
                    mTvVipCheckin.setVisibility(GONE);
                    mLayoutIdentity.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mTvVipCheckin.setVisibility(VISIBLE);
                            mTvVipCheckin.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Tapping the tip hides it at once and cancels the pending
                                    // fade, so the fade animation never runs on a view that is
                                    // already gone.
                                    mTvVipCheckin.setVisibility(GONE);
                                    mHandler.removeMessages(MSG_VIP_CHECKIN_TIP_END);
                                }
                            });
                            // Any pending fade is cancelled first, so repeated taps restart the
                            // 3-second window instead of stacking timers.
                            mHandler.removeMessages(MSG_VIP_CHECKIN_TIP_END);
                            mHandler.sendEmptyMessageDelayed(MSG_VIP_CHECKIN_TIP_END, 3000);
                        }
                    });
                }
                break;
            default:
                // Without a valid VIP type, the badge and tip are cleared, tapping the identity
                // area acts like tapping the avatar, and an event with type 9 is posted.
                mImgVipIcon.setImageDrawable(null);
                mImgVipIcon.setVisibility(GONE);
                mTvVipCheckin.setVisibility(GONE);
                mLayoutIdentity.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onAvatarClick();
                    }
                });
                VipCheckinEvent VipCheckinEvent = new VipCheckinEvent();
                VipCheckinEvent.mType = 9;
                EventCenter.post(VipCheckinEvent);
                break;
            }

        }
    }

    public void processAccountEvent(AccountEvent event) {
        // A null event and event codes not listed here are ignored; every listed code simply
        // redraws from the cache.
        if (event != null) {
            switch (event.mAccountEvent) {
            case AccountEvent.ACCOUNT_CANCEL:
                ComiLog.logDebug(TAG, "account cancel");
                updateUserInfo();
                break;
            case AccountEvent.ACCOUNT_REG_FAIL:
                ComiLog.logDebug(TAG, "account reg fail");
                updateUserInfo();
                break;
            case AccountEvent.ACCOUNT_MAIN_LOGIN_SUCCESS:
            case AccountEvent.ACCOUNT_MAIN_QUERY_SUCCESS:
                ComiLog.logDebug(TAG, "main account login success");
                updateUserInfo();
                break;
            case AccountEvent.ACCOUNT_LOGOUT:
                ComiLog.logDebug(TAG, "account logout");
                updateUserInfo();
                break;
            case AccountEvent.ACCOUNT_USER_INFO_EDIT:
                ComiLog.logDebug(TAG, "user info edit");
                updateUserInfo();
                break;
            }
        }
    }

    /**
     * Extra pixels that the pull adds over the resting height; while mNormalHeight is 0 this is
     * the full height.
     */
    public int getAppendedHeight() {
        return getHeight() - mNormalHeight;
    }

    /**
     * Positive y is damped to 30% and negative y is applied in full, and the result never goes
     * below mNormalHeight. With height 300 and normal 300, y=100 gives 330 and returns true; y=-50
     * then gives 280, which is clamped to 300 and returns false.
     */
    public boolean updateViewSize(int y) {
        ViewGroup.LayoutParams params = getLayoutParams();
        float h = params.height;
        float yy = (y > 0) ? (y * 0.3f) : y;
        h = h + yy;
        if (h < mNormalHeight) {
            h = mNormalHeight;
        }
        params.height = (int)h;
        setLayoutParams(params);
        // The return value is true only when the resting height is known and the header is
        // currently stretched.
        return mNormalHeight > 0 && params.height != mNormalHeight;
    }

    public void restoreSize() {
        if (mNormalHeight > 0 && mScroller != null) {
            final ViewGroup.LayoutParams params = getLayoutParams();
            if (params.height > 0) {
                if (mNormalHeight != params.height) {
                    // Animates from the current height by the signed difference over 180 ms; from
                    // 400 down to a resting height of 300, dy is -100.
                    mScroller.startScroll(0, params.height, 0, mNormalHeight - params.height, 180);
                    mHandler.sendEmptyMessage(MSG_SCROLL);
                }
            }
        }
    }

    @OnClick({ R.id.mine_layout_level, R.id.mine_layout_user, R.id.mine_img_avatar, R.id.mine_img_checkin, R.id.mine_txt_checkin})
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.mine_layout_user:
        case R.id.mine_img_avatar:
            if (mListener != null) {
                mListener.onAvatarClick();
            }
            break;
        case R.id.mine_txt_checkin:
        case R.id.mine_img_checkin:
            // After the listener handles the duty, the same item is shown again, so the button
            // reflects any change in DutyTask.isReportCheckin().
            if (mListener != null && mCheckinDutyItem != null) {
                mListener.onItemClick(mCheckinDutyItem);
                updateCheckinDuty(mCheckinDutyItem);
            }
            break;
        case R.id.mine_layout_level:
            if (mListener != null) {
                mListener.onLevelDetailClick();
            }
            break;
        }
    }

    public MineLoadingView getLoadingView() {
        return mLoadingView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An EXACTLY spec, such as the fixed pixel height set by the resize methods, is used as
        // given; any other mode is replaced by the dimension resource, which is also recorded as
        // the resting height.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            mNormalHeight = getResources().getDimensionPixelSize(R.dimen.mine_header_height);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mNormalHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Binding must come before initAccount, which uses the bound views; the Scroller is created
     * here so restoreSize can run.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.mine_header_view, this);
        ButterKnife.bind(this);
        mScroller = new Scroller(context, new AccelerateDecelerateInterpolator());
        initAccount();
    }
}
