/*
 * Hosts an episode player fragment that drives a singleton video SDK and layers an ad view, a
 * status view, a control view and touch gestures over it. setAnimeData picks the starting episode
 * from an explicit id, then the anime's bookmark, then the first episode, and calls play(). play()
 * builds the SDK parameter string and hands it to the SDK. SDK callbacks arrive through
 * mPlayerStatusListenerImpl. They mirror the SDK status into mStatus, which gates nearly every
 * action here, and ad and error callbacks are posted to mHandler. On mobile networks, playback
 * waits for a one-time user confirmation, tracked in mHaveConfirm3GPlay. A one-second timer
 * refreshes the controls and saves a bookmark every sixty ticks.
 */
package com.fentera.player.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fentera.comi.data.model.AnimeEpisode;
import com.fentera.comi.data.model.AnimeInfo;
import com.fentera.comi.data.model.Bookmark;
import com.fentera.comi.event.NetworkStateEvent;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.comi.toolbox.PreferenceTool;
import com.fentera.comi.toolbox.SoundPlayer;
import com.fentera.comi.toolbox.StaticHandler;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.user.event.FavorEvent;
import com.fentera.comi.user.task.UserDataTask;
import com.fentera.comi.widget.ComiSharePopupWindow;
import com.fentera.player.R;
import com.fentera.player.stat.PlayerStat;
import com.fentera.player.view.PlayerAdView;
import com.fentera.player.view.PlayerControlView;
import com.fentera.player.view.PlayerEpSelectDlg;
import com.fentera.player.view.PlayerGestureTipView;
import com.fentera.player.view.PlayerSettingDlg;
import com.fentera.player.view.PlayerStatusView;
import com.zalnera.player.PPTVPlayerStatusListener;
import com.zalnera.sdk.PPTVSdkMgr;
import com.zalnera.videoplayer.BasePlayerStatusListener;
import com.zalnera.videoplayer.PPTVVideoView;

import java.net.URLEncoder;
import java.util.List;

/**
 * <p>Description: 使用PPTV Player的View <p>
 */
public class PPtvPlayerFragment extends Fragment {
    private static final String TAG = "PlayerView";

    /**
     * Optional host callback; play() only notifies it when it is non-null, and only after the SDK
     * play call returns without throwing.
     */
    private PlayerFragmentListener mListener;

    /**
     * Created in onCreateView and used both for the message codes below and for the timer and
     * single-tap runnables, so it must exist before onResume, setAnimeData or any SDK callback
     * runs.
     */
    private StaticHandler mHandler;

    /**
     * Message codes handled by mHandlerListenerImpl; ad and error callbacks from the SDK are
     * turned into these messages rather than touching views directly.
     */
    private static final int ON_AD_COUNT_DOWN               = 1020;     //广告倒数
    private static final int ON_AD_STARTED                  = 1021;     //广告开始播放
    private static final int ON_ERROR                       = 1022;

    // 主view部分
    private View mLayoutRoot; // 本布局

    private PPTVVideoView mVideoView = null; // 视频视图

    private PlayerAdView mAdView; // 广告视图

    private PlayerStatusView mStatusView; // 状态视图

    private PlayerControlView mControlView; // 控制视图

    private ImageView mIvCenterRestart; // 中间显示的重播按钮

    private ImageView mIvGestureGuide; // 手势引导

    private PlayerGestureTipView mGestureTipView; // 手势时的提示视图

    // Gesture
    private PlayerGestureDector mGestureListenerImpl = new PlayerGestureDector(); // 手势识别的接口实现

    private GestureDetector mGestureDector; // 手势识别器

    // 动画信息
    private AnimeInfo mAnimeInfo;

    // 剧集相关信息
    private List<AnimeEpisode> mEpList; // 剧集列表

    private static final int INVALID_EP_INDEX = -1;

    /**
     * Holds the value of an episode's index field, not its position in mEpList, so every lookup
     * goes through getEpisodeByIndex.
     */
    private int mCurrentIndex = INVALID_EP_INDEX; // 当前播放的索引 ,只在Index变化时加载对应的剧集

    // 当前status信息
    private int mStatus = -1; // 当前状态, -1 为未定义

    /**
     * Decided on the first onScroll of a gesture and reset to unknown by the root touch listener
     * on up or cancel, so each gesture has exactly one type.
     */
    private int mScrollType = PlayerGestureTipView.SCROLL_TYPE_UNKOWN; // 滑动手势类型: 0 无, 1 进度, 2 音量, 3 亮度

    /**
     * Set by stop() and cleared in play() and onCompletion, so a completion callback caused by
     * stop() does not advance to the next episode.
     */
    private boolean mHaveCallStop = false; // 是否调用了stop的标志,stop也会回调onCompletion，因此需要特殊处理

    /**
     * Set only when the user pauses through pauseOrResume; play() and onStarted clear it, and
     * onStart reads it to avoid resuming a pause the user chose.
     */
    private boolean mIsManualPaused = false; // 是否手动暂停

    // Error 信息
    private static final int UNSETED_ERROR_CODE = -1000;
    /**
     * Reset to the sentinel at the start of every play() and overwritten by the last reported
     * error; getEventReportStatus and the play-end reports read it.
     */
    private int mCurrentErrorCode = UNSETED_ERROR_CODE; //当前错误码
    /**
     * Limits the ft-less retry to once per play() started with ft; play(true) leaves it untouched,
     * so a second error 0 falls through to the error button.
     */
    private boolean mHaveRetryErrorRemoveFt = false; // error时是否已去掉ft参数重试过

    /**
     * 每秒回调一次，每分钟保存一次播放进度.
     */
    private Runnable mSecondsRunnable   = new Runnable() {
        // Counts ticks since this runnable was created; because it starts at 0, a bookmark save
        // runs on the very first tick and then every 60 ticks (0, 60, 120...).
        private int mSecondCount = 0;
        @Override
        public void run() {
            mControlView.onSecondsTimer();
            if (isResumed()) {
                // The chain re-posts only while the fragment is resumed, so after onPause the next
                // tick runs once more at most and then stops until onResume posts it again.
                mHandler.postDelayed(mSecondsRunnable, 1000);
            }
            if (mSecondCount%60 == 0) {
                saveBookmark(false);
            }
            mSecondCount++;
        }
    };

    /**
     * Runs on the handler and applies the ad and error messages posted by the SDK status listener.
     */
    private StaticHandler.StaticHandlerListener mHandlerListenerImpl = new StaticHandler.StaticHandlerListener() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case ON_AD_COUNT_DOWN:
                    //广告倒数
                    mAdView.updateRemainSeconds(message.arg1);
                    break;
                case ON_AD_STARTED:
                    // 广告开始播放
                    mStatusView.hide();
                    mAdView.setVisibility(View.VISIBLE);
                    mControlView.setPhase(PlayerControlView.PHASE_AD);
                    break;
                case ON_ERROR:
                    int errCode = message.arg1;
                    // When the error code is 0, playback is restarted once without the ft
                    // parameter. The flag is set after play(true), because play(true) does not
                    // reset it.
                    if (errCode == 0 && !mHaveRetryErrorRemoveFt) { // Err0 时去掉ft参数重试一次
                        stop();
                        play(true);
                        mHaveRetryErrorRemoveFt = true;
                        ComiLog.logDebug(TAG, "retry remoe ft");
                        return;
                    }
                    // Recording the code makes getEventReportStatus report "error" until the next
                    // play() resets it; code 1 gets button type 2 and every other code gets type
                    // 3.
                    mCurrentErrorCode = errCode;
                    if (errCode == 1) {
                        showStatusBtn(2);
                    } else {
                        showStatusBtn(3);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles the button on the status view: types 1 and 4 record the mobile-network confirmation,
     * and types 2 and 3 retry playback.
     */
    private PlayerStatusView.PlayerStatusViewListener mStatusViewListener = new PlayerStatusView.PlayerStatusViewListener() {
        @Override
        public void onActionBtnClick(int btnType) {
            switch (btnType) {
                case 1: // 3G提示
                case 4: // 3G暂停
                    // Nothing in this class sets this back to false, so one confirmation covers
                    // the rest of the fragment's life.
                    mHaveConfirm3GPlay = true;
                    mStatusView.hideNoCheck3GTip();
                    // When paused, this resumes directly through the SDK instead of play(),
                    // because play() at status 8 returns without resuming while the status view
                    // reports button type 1 or 4.
                    if (mStatus == 8) {
                        PPTVSdkMgr.getInstance().resume();
                    } else {
                        play();
                    }
                    break;
                case 2:
                case 3:
                    mStatusView.hide();
                    play();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * 控制层处理接口
     */
    private PlayerControlView.PlayerControlViewListener mPlayerControlViewListenerImpl = new PlayerControlView.PlayerControlViewListener() {
        @Override
        public void onReturnClick() {
            // In landscape the return button only drops back to portrait; in portrait it closes
            // the activity and reports a play end for the current episode with its position and
            // duration.
            if (isLandscape()) { // 横屏时，取消横屏
                switchOriention();
                PlayerStat.reportPlayerAction("返回半屏");
            } else {
                //模拟用户的BackPress操作
                if (getActivity() != null) {
                    if (!getActivity().isFinishing()) {
                        getActivity().finish();
                    }
                    getActivity().onBackPressed();
                    PlayerStat.reportPlayerAction("返回退出");
                    AnimeEpisode ep = getEpisodeByIndex(mCurrentIndex);
                    if (ep != null) {
                        PlayerStat.reportPlayEnd( ep.anime_id, ep.ep_id, "exit", getEventReportStatus(), PPTVSdkMgr.getInstance().getRelTime(), PPTVSdkMgr.getInstance().getDuration(), mCurrentErrorCode);
                    }
                }
            }
        }

        @Override
        public void onPlayClick() {
            pauseOrResume();
        }

        @Override
        public void onOrientionClick() {
            switchOriention();
        }

        @Override
        public void onProgressSeek(int seekSec) {
            seekTo(seekSec);
        }

        @Override
        public void onSetClick() {
            PlayerSettingDlg setDlg = new PlayerSettingDlg();
            setDlg.setListener(new PlayerSettingDlg.PlayerSetDlgListener() {
                @Override
                public void onResolutionSelect(int ft) {
                    selectResolution(ft);
                }
            });
            setDlg.show(getFragmentManager(), "PlayerSetDlg");
        }

        @Override
        public void onEpSelectClick() {
            if (mEpList == null || mEpList.size() <= 0) { // 没有剧集时不再打开dialog
                return;
            }
            PlayerEpSelectDlg epSelv = new PlayerEpSelectDlg();
            // Passes the current episode index so the dialog can mark it; the chosen episode goes
            // through changeToEp, which ignores re-selecting the current one.
            epSelv.setEpList(mEpList, mCurrentIndex);
            epSelv.setListener(new PlayerEpSelectDlg.PlayerEpSelectDlgListener() {
                @Override
                public void onEpSelect(AnimeEpisode episode) {
                    changeToEp(episode);
                }
            });
            epSelv.show(getFragmentManager(), "PlayerEpSelectDlg");
        }

        @Override
        public void onNextClick() {
            playNext();
        }

        @Override
        public void onResolutionSelect(int ft) {
            selectResolution(ft);
        }

        @Override
        public void onFavoriteClick() {
            if (mAnimeInfo != null) {
                // Toggles the favorite state using the cached user state; the resulting FavorEvent
                // is expected to reach handleEvent, which refreshes the control view.
                if (UserCache.isFavorAnime(mAnimeInfo.anime_id)) {
                    UserDataTask.unFavor(2, mAnimeInfo.anime_id, -1L, "detail_page");
                } else {
                    UserDataTask.favor(2, mAnimeInfo.anime_id, -1L, "detail_page",null);
                }
            }
        }

        @Override
        public void onShareClick() {
            // Sharing is offered only when anime info exists and its share URL passes the HTTP URL
            // check; otherwise the click does nothing.
            if (mAnimeInfo != null && TextTool.isValidHttpUrl(mAnimeInfo.share_url)) {
                ComiSharePopupWindow sharePopupWindow = new ComiSharePopupWindow(getActivity());
                sharePopupWindow.setCustomShareInfo(mAnimeInfo.anime_title, mAnimeInfo.anime_desc, mAnimeInfo.anime_cover_url, mAnimeInfo.share_url, null);
                sharePopupWindow.show(new ComiSharePopupWindow.DefaultComiShareView(R.layout.player_popup_window_shareto));
            }
        }

        @Override
        public void onAutoHided() {
            // When the controls auto-hide in landscape on a device with a navigation bar (API 14
            // and up), the bar is hidden too, giving full-screen video.
            if (isLandscape() && Build.VERSION.SDK_INT >= 14 && getActivity() != null && getActivity().getWindow() != null && getActivity().getWindow().getDecorView() != null
                    && DeviceInfo.haveNavigationBar(PPtvPlayerFragment.this.getContext(), PPtvPlayerFragment.this.getActivity().getWindowManager())) {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
            if (isLandscape()) {
                tryShowGuide();
            }
        }
    };

    /**
     * Receives every player callback from the SDK. Most callbacks only log; the others update
     * mStatus, the status view, the progress bar and the ad view, or hand work to mHandler.
     */
    private BasePlayerStatusListener mPlayerStatusListenerImpl = new PPTVPlayerStatusListener() {
        
        @Override
        public void onAdStarted() {
            ComiLog.logDebug(TAG, "onAdStarted: ");
            // Posted to the handler so the ad view switch runs in handleMessage, in the same way
            // as the countdown and error messages.
            mHandler.obtainMessage(ON_AD_STARTED).sendToTarget();
        }

        @Override
        public void onBufferStart() {
            ComiLog.logDebug(TAG, "onBufferStart: ");
            showStatusPlayingTip(1);
        }

        @Override
        public void onStarted() {
            ComiLog.logDebug(TAG, "onStarted: ");
            mStatusView.hide();
            // play() hides the video view while a new episode loads, so it is made visible again
            // once playback starts.
            if (mVideoView.getVisibility() != View.VISIBLE) {
                mVideoView.setVisibility(View.VISIBLE);
            }
            mIsManualPaused = false;
            mControlView.updateResolution(PPTVSdkMgr.getInstance().getCurrentFt());
            mControlView.setPhase(PlayerControlView.PHASE_VIDEO);

            int activeNetworkType = DeviceInfo.getCurrentNetworkType();
            // If the user has not confirmed mobile playback and the network is neither wifi (110)
            // nor wired (100), the just-started stream is paused behind prompt 4.
            if (!mHaveConfirm3GPlay && activeNetworkType != 110 && activeNetworkType != 100) { // 110 wifi, 100 有线
                PPTVSdkMgr.getInstance().pause();
                showStatusBtn(4);
            }
        }

        @Override
        public void onStatus(int status) {
            ComiLog.logDebug(TAG, "onStatus: " + status);
            // Mirrors the SDK status; apart from this callback, only setAnimeData (sets 0) and
            // stop (sets -1) write mStatus.
            mStatus = status;
            mControlView.updateStatus(mStatus);
            // The center restart icon is shown only while paused and in landscape; any other
            // status hides it.
            if (mStatus != 8) {
                mIvCenterRestart.setVisibility(View.GONE);
            } else {
                if (PPtvPlayerFragment.this.isLandscape()) {
                    mIvCenterRestart.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onSeekStartFromUser() {
            ComiLog.logDebug(TAG, "onSeekStartFromUser");
        }

        @Override
        public void onSeekComplete(int seekSec, int totalSec) {
            ComiLog.logDebug(TAG, "onSeekComplete current:" + seekSec + ", duration:" + totalSec);
            if (mStatus == 7 && totalSec > 0) { // 播放状态时才更新进度
                mControlView.updateProgress(seekSec, totalSec);
            }
            mStatusView.hide();
        }

        @Override
        public void onCompletion() {
            ComiLog.logDebug(TAG, "onCompletion: ");
            if (!mHaveCallStop) {
                playNext();
            }
            mHaveCallStop = false;
        }

        @Override
        public void onPrepared() {
            ComiLog.logDebug(TAG, "onPrepared");
            // Only when status is already 7 does preparation apply the episode's saved position
            // and initialize the progress bar.
            if (mStatus == 7) {
                // 得到书签，进行seek
                long sec = PPTVSdkMgr.getInstance().getDuration();
                int setPos = 0;
                AnimeEpisode ep = getEpisodeByIndex(mCurrentIndex);
                if (ep != null) {
                    Bookmark bookmark = UserCache.queryReadmarkAnime(ep.anime_id, ep.ep_id);
                    // A mark is used only if it is at least 5 s from the start and at least 5 s
                    // before the end; with a 1440 s duration, marks 5..1435 seek, while 4 or 1436
                    // start from 0.
                    if (bookmark != null && bookmark.mMarkPos <= sec - 5 && bookmark.mMarkPos >= 5) { // 书签位置距首尾都超过5秒
                        seekTo(bookmark.mMarkPos);
                        setPos = bookmark.mMarkPos;
                    }
                }
                // 刷新进度条
                mControlView.updateProgress(setPos, (int) sec);
            }
        }

        @Override
        public void onLoading(boolean isLoading) {
            ComiLog.logDebug(TAG, "onLoading: ");
        }

        @Override
        public void onError(int extra, int what, int extra2) {
            ComiLog.logDebug(TAG, "onError err:" + extra + ", what:" + what + ", extra:" + extra2);
            // Only the first error argument is forwarded; the handler decides between the ft-less
            // retry and an error button.
            Message message = mHandler.obtainMessage(ON_ERROR);
            message.arg1 = extra;
            message.sendToTarget();
        }

        @Override
        public void onPaused() {
            ComiLog.logDebug(TAG, "onPaused: ");
        }

        @Override
        public void onStoped() {
            ComiLog.logDebug(TAG, "onStoped");
        }

        @Override
        public void onResolutionChanged(int newFt) {
            // Keeps the resolution shown in the controls in step with the SDK after changeFt or a
            // server-side change.
            mControlView.updateResolution(newFt);
        }

        @Override
        public void onAdWebViewVisibleChanged(int isVisible) {

        }

        @Override
        public void onSizeChanged(int width, int height) {

        }

        @Override
        public void onBufferingUpdate(int perc) {
            ComiLog.logDebug(TAG, "onBufferingUpdate: " + perc);
            // The buffer percentage is passed through unchanged for the secondary progress bar.
            mControlView.updateBufferPercentage(perc);
        }

        @Override
        public void onProgressUpdate(int current, int duration) {
            if (mStatus == 7 && duration > 0) { // 播放状态时才更新进度
                mControlView.updateProgress(current, duration);
            }
        }

        @Override
        public void onAdError(int extra, int what) {
            ComiLog.logDebug(TAG, "onAdError: ");
        }

        @Override
        public void onAdLoading() {
            ComiLog.logDebug(TAG, "onAdLoading: ");
        }

        @Override
        public void onAdCountDown(int remainSec) {
            // The remaining ad seconds travel in arg1 and are applied to the ad view by
            // handleMessage.
            Message message =  mHandler.obtainMessage(ON_AD_COUNT_DOWN);
            message.arg1 = remainSec;
            message.sendToTarget();
        }

        @Override
        public void onAdSizeChanged(int width, int height) {

        }

        @Override
        public void onAdFinished() {
            // Once the ad ends the ad view is hidden and the loading tip shown until the video's
            // own onStarted or onBufferEnd hides it.
            mAdView.setVisibility(View.GONE);
            showStatusPlayingTip(1);
            ComiLog.logDebug(TAG, "onAdFinished: ");
        }

        @Override
        public void onBufferEnd() {
            ComiLog.logDebug(TAG, "onBufferEnd: ");
            mStatusView.hide();
        }
    };

    /**
     * Fires one double-tap timeout after a first tap. onDown removes it when another tap follows,
     * so a double tap never toggles the controls.
     */
    private Runnable mCheckSingleTapRunnable = new Runnable() { // 延时确认单击
        @Override
        public void run() {
            mWaitingSingle = false;
            // The controls toggle during video playback, or in any phase while the controls are
            // unlocked.
            if (mControlView.getCurrentPhase() == PlayerControlView.PHASE_VIDEO || !mControlView.isControlLock()) {
                switchControlView();
            }
        }
    };

    /**
     * True between a first tap and its delayed runnable; onDown clears it, and onSingleTapUp reads
     * it so the runnable is not queued twice.
     */
    private boolean mWaitingSingle = false; // 是否在等待确认单击

    /**
     * Becomes true only through status buttons 1 and 4; it is read by play(), pauseOrResume,
     * onStarted and the network event handler.
     */
    private boolean mHaveConfirm3GPlay = false;

    public PPtvPlayerFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The handler is created before initView so that the views and SDK listener set up there
        // can post to it immediately.
        mHandler = new StaticHandler(mHandlerListenerImpl);
        View view = inflater.inflate(R.layout.player_fragment_main, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        ComiLog.logDebug(TAG, "fragment onStart");
        super.onStart();
        // Restarts playback when returning to the foreground, except for status -1 (nothing
        // loaded), 5 or 10, a pause the user chose, or while an ad is running; at status 8 play()
        // turns into a resume.
        if (mStatus != 5 && mStatus != 10 && mStatus != -1) {
            if (!mIsManualPaused && mControlView.getCurrentPhase() != PlayerControlView.PHASE_AD) {
                play();
            }
        }
    }

    @Override
    public void onDestroy() {
        ComiLog.logDebug(TAG, "fragment onDestroy");
        super.onDestroy();
        // stop() saves the bookmark and halts the SDK before the SDK view and listener are
        // detached, so no later callback reaches this destroyed fragment.
        stop();
        mControlView.stopMonitorBattery();
        mHaveCallStop = true;
        PPTVSdkMgr.getInstance().unInitVideoView(); //移除监听器
        PPTVSdkMgr.getInstance().setOnPlayerStatusListener(null);
    }

    @Override
    public void onPause() {
        ComiLog.logDebug(TAG, "fragment onPause");
        super.onPause();
        // The bookmark is saved before pausing, because saveBookmark(false) only writes while
        // status is 7 or 11.
        saveBookmark(false);
        PPTVSdkMgr.getInstance().pause();

        // When the ad-mute preference is on, the music stream is unmuted on leaving so that muting
        // does not outlast the player.
        if (PreferenceTool.loadBoolean("player_is_advertise_mute", false)) {
            SoundPlayer.unMuteMusicStream();
        }
    }

    @Override
    public void onResume() {
        ComiLog.logDebug(TAG, "fragment onResume");
        super.onResume();
        // Removing first guarantees a single timer chain even if onResume runs while a tick is
        // still queued.
        mHandler.removeCallbacks(mSecondsRunnable);
        mHandler.post(mSecondsRunnable);
    }

    /**
     * 设置播放器使用的接口
     * @param listener
     */
    public void setListener(PlayerFragmentListener listener) {
        this.mListener = listener;
    }

    /**
     * 设置动画及剧集信息
     * @param animeInfo animeInfo
     * @param epList ep List
     */
    public void setAnimeData(AnimeInfo animeInfo, List<AnimeEpisode> epList, long epId) {
        // The anime info and episode list are always replaced; episode selection and the first
        // play happen only once, while status is -1 and no index is set.
        mAnimeInfo = animeInfo;
        mEpList = epList;
        if (mStatus != -1 || mCurrentIndex != INVALID_EP_INDEX) {
            //已经设置过动画信息
            return;
        }
        if (mAnimeInfo != null && epList != null && epList.size() > 0) {
            mCurrentIndex = INVALID_EP_INDEX;
            if (epId != -1L) { //以参数epid优先，进行定位播放
                // The loop does not break, so if several episodes share the id, the last match
                // wins; the same holds for the bookmark loop below.
                for (AnimeEpisode ep : epList) {
                    if (ep.ep_id == epId) {
                        mCurrentIndex = ep.index;
                    }
                }
            }
            if (mCurrentIndex == INVALID_EP_INDEX) { //以bookmark为第二优先级
                //如果仍然没有索引,则使用书签
                Bookmark bookmark = UserCache.queryBookmarkAnime(mAnimeInfo.anime_id);
                if (bookmark != null) {
                    for (AnimeEpisode ep : epList) {
                        if (ep.ep_id == bookmark.mEpisodeID) {
                            mCurrentIndex = ep.index;
                        }
                    }
                }
            }
            // Requires initView to have run, since mControlView is used here; setAnimeData must
            // therefore follow onCreateView.
            mControlView.updateAnimeInfo(mAnimeInfo);
            mStatus = 0; // 由未定义变为初始化状态，防止onStart()时多play一次
            play();
        } else {
            // Missing anime info or an empty list shows button type 3 and leaves status at -1, so
            // a later call can still select an episode.
            showStatusBtn(3);
        }
    }

    /**
     * 活动发生KeyDown事件时调用
     * @param keyCode keyCode
     * @param event event
     * @return 是否处理事件
     */
    public boolean processActivityKeyDown(int keyCode, KeyEvent event) {
        //首先处理横屏转换事件
        if (keyCode == KeyEvent.KEYCODE_BACK && isLandscape()) {
            // In landscape, back is always consumed: a locked control view swallows it, a visible
            // guide is dismissed, and otherwise the screen returns to portrait.
            if (mControlView.isControlLock()) {
                return true;
            }
            if (mIvGestureGuide.getVisibility() == View.VISIBLE) { //处理手势引导
                mIvGestureGuide.performClick();
                return true;
            }
            switchOriention();
            PlayerStat.reportPlayerAction("物理半屏");
            return true;
        }
        // A portrait back press is only reported; returning false lets the activity handle it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PlayerStat.reportPlayerAction("物理退出");
            AnimeEpisode ep = getEpisodeByIndex(mCurrentIndex);
            if (ep != null) {
                PlayerStat.reportPlayEnd( ep.anime_id, ep.ep_id, "exit", getEventReportStatus(), PPTVSdkMgr.getInstance().getRelTime(), PPTVSdkMgr.getInstance().getDuration(), mCurrentErrorCode);
            }
        }
        return false;
    }

    /**
     * 切换到某一集,只有当ep有可播放项时才切换
     * @param ep 欲切换到的ep
     */
    public void changeToEp(AnimeEpisode ep) {
        // Does nothing for a null episode, an episode without a play URL, or the episode already
        // playing. playNext relies on this and sets the index to -1 to force a replay.
        if (ep != null && !TextTool.isEmpty(ep.play_url) && mCurrentIndex != ep.index) {
            AnimeEpisode currEp = getEpisodeByIndex(mCurrentIndex);
            if (currEp != null) {
                PlayerStat.reportPlayEnd(currEp.anime_id, currEp.ep_id, "change_ep", getEventReportStatus(), PPTVSdkMgr.getInstance().getRelTime(), PPTVSdkMgr.getInstance().getDuration(), mCurrentErrorCode);
            }
            // The new index is set before stop() and play(), so play() loads this episode.
            mCurrentIndex = ep.index;
            stop();
            play();
        }
    }

    /**
     * Refreshes the favorite state shown by the controls; the event's content is not read.
     */
    public void handleEvent(FavorEvent event) {
        if (mAnimeInfo != null) {
            mControlView.updateAnimeInfo(mAnimeInfo);
        }
    }

    public void handleEvent(NetworkStateEvent event) {
        // Moving to a mobile network while status is 7 or 11 pauses playback behind prompt 4, unless
        // the user already confirmed.
        if ((mStatus == 7 || mStatus == 11) && (event.mActiveNetworkType != DeviceInfo.WIFI_ACTIVE && event.mActiveNetworkType != DeviceInfo.NETWORK_DISCONNECTED)) {
            if (!mHaveConfirm3GPlay) {
                PPTVSdkMgr.getInstance().pause();
                showStatusBtn(4);
            }
        }
    }

    /**
     * Binds the child views, connects the SDK to the video and ad views, registers the SDK
     * listener, and wires the root touch handling and navigation-bar visibility.
     */
    private void initView(View view) {

        mVideoView = (PPTVVideoView) view.findViewById(R.id.player_video_view);
        mAdView = (PlayerAdView)view.findViewById(R.id.player_ad_view);
        mControlView = (PlayerControlView)view.findViewById(R.id.player_control_view);
        mStatusView = (PlayerStatusView)view.findViewById(R.id.player_status_view);
        mGestureTipView = (PlayerGestureTipView) view.findViewById(R.id.player_gesture_tip_view);

        mStatusView.setListener(mStatusViewListener);

        mLayoutRoot = view.findViewById(R.id.player_fragment_layout_root);
        mIvCenterRestart = (ImageView)view.findViewById(R.id.player_main_iv_center_restart);
        mIvCenterRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseOrResume();
                mIvCenterRestart.setVisibility(View.GONE);
            }
        });

        mIvGestureGuide = (ImageView)view.findViewById(R.id.player_main_iv_gusture_guide);
        mIvGestureGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIvGestureGuide.setVisibility(View.GONE);
                mIvGestureGuide.setImageDrawable(null); //引导图较大，隐藏后移除以释放内存
            }
        });

        // The SDK renders into the video view and the ad container; onDestroy undoes this with
        // unInitVideoView.
        PPTVSdkMgr.getInstance().initVideoView(getContext(),mVideoView, mAdView.getAdView());
        // 添加监听器
        PPTVSdkMgr.getInstance().setOnPlayerStatusListener(mPlayerStatusListenerImpl);

        mGestureDector = new GestureDetector(getContext(), mGestureListenerImpl);

        // The end of a gesture is handled here because GestureDetector.OnGestureListener has no
        // callback for lifting the finger after a scroll.
        mLayoutRoot.setOnTouchListener(new View.OnTouchListener() { // 手势结束时在这里处理

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action & MotionEvent.ACTION_MASK) {
                    default:
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                            ComiLog.logDebug(TAG, "cancel");
                        // A progress gesture seeks only on release, to the target onScroll last
                        // computed; volume and brightness have already been applied while moving.
                        if (mScrollType == PlayerGestureTipView.SCROLL_TYPE_PROGRESS) {
                                seekTo(mGestureListenerImpl.mTargetSeekTime);
                                PlayerStat.reportPlayerAction("手势进度");
                            } else if (mScrollType == PlayerGestureTipView.SCROLL_TYPE_VOLUME) {
                                PlayerStat.reportPlayerAction("手势音量");
                            } else if (mScrollType == PlayerGestureTipView.SCROLL_TYPE_BRIGHT) {
                                PlayerStat.reportPlayerAction("手势亮度");
                            }

                        // Resetting the type both hides the gesture tip and makes the next gesture
                        // classify itself again.
                        mScrollType = PlayerGestureTipView.SCROLL_TYPE_UNKOWN;

                        mGestureTipView.showScrollType(mScrollType);

                        break;
                }
                // Every event still goes to the detector. If onDown returns false, this listener
                // declines the down event, and the root stops receiving the rest of that gesture.
                boolean handle = mGestureDector.onTouchEvent(event);
                return handle;
            }
        });
        mControlView.setPlayControlViewListener(mPlayerControlViewListenerImpl);

        // 监听SystemUIVisibility的变化，导航栏显示时也把控制视图显示出来
        if (getActivity()!= null && getActivity().getWindow() != null && getActivity().getWindow().getDecorView() != null && Build.VERSION.SDK_INT >= 14 && DeviceInfo.haveNavigationBar(getContext(),getActivity().getWindowManager())) {

            // Keeps the controls in sync with the system navigation bar: when the bar reappears
            // the controls show, and when it hides the controls hide.
            getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) { // 这里是代表显示导航栏
                        mControlView.show(true);
                    } else {
                        mControlView.hide(false);
                        if (PPtvPlayerFragment.this.isLandscape()) {
                            tryShowGuide();
                        }
                    }
                }
            });
        }
    }

    /**
     * 根据当前播放器状态，获取事件上报状态
     * @return "error", "ad", "start_loading","playing"
     */
    private String getEventReportStatus() {
        // Checked in priority order: a recorded error outranks the ad phase, which outranks a
        // full-screen load; anything else counts as playing.
        if (mCurrentErrorCode != UNSETED_ERROR_CODE) {
            return "error";
        }
        if (mControlView.getCurrentPhase() == PlayerControlView.PHASE_AD) {
            return "ad";
        }
        if (mStatusView.isShowFullLoading()) { // Player未能Play时的加载，包括ep切换、启动Player
            return "start_loading";
        }
        return "playing";
    }

    /**
     * 通过索引获取视频剧集,索引有可能是INVALID的,需要处理
     *
     * @return Ep
     */
    private AnimeEpisode getEpisodeByIndex(int ind) {
        // A linear search on the episode's index field. The invalid index -1 yields null unless
        // some episode carries index -1, and a null list also yields null.
        if (mEpList != null) {
            for (AnimeEpisode ep : mEpList) {
                if (ep.index == ind) {
                    return ep;
                }
            }
        }
        return null;
    }

    /**
     * Normal playback keeps the ft quality parameter; only the error-0 retry passes true.
     */
    private void play() {
        play(false);
    }


    /**
     * 开始播放视频
     *
     * @param removeFt 是否不带ft参数播放
     */
    private void play(boolean removeFt) {
        // Resumes a paused stream, or else resolves the episode, checks the network, builds
        // "encodeurl=...&ft=N" and starts the SDK, showing the full loading view until onStarted.
        ComiLog.logDebug(TAG, "enter play, inner status:" + PPTVSdkMgr.getInstance().getPlayState());
        // While status is 8 this never loads anything: it either resumes or, with prompt 1 or 4
        // showing, returns silently.
        if (mStatus == 8) { // 播放暂停时,点击播放,改为resume.
             if (mStatusView.getCurrentBtnType() != 1 && mStatusView.getCurrentBtnType() != 4) {
                 mIsManualPaused = false;
                 PPTVSdkMgr.getInstance().resume();
                 showStatusPlayingTip(1);
                 ComiLog.logDebug(TAG, "play return and resume when paused");
                 return;
             } else {
                 ComiLog.logDebug(TAG, "play return because 3g tip show");
                 return;
             }
        } else if (mEpList == null || mEpList.isEmpty()) {
            //当不存在播放列表,而直接进行播放的时候
            showStatusBtn(3);
            return;
        } else if (mCurrentIndex == INVALID_EP_INDEX && mEpList.size() > 0) {
            //当index无效,而存在ep时,取第一个ep进行播放
            mCurrentIndex = mEpList.get(0).index;
        }

        // Catches an index from setAnimeData or changeToEp that matches no episode in the current
        // list.
        AnimeEpisode ep = getEpisodeByIndex(mCurrentIndex);
        if (ep == null || TextTool.isEmpty(ep.play_url)) { // 剧集或URL有一项问题，显示状态并返回
            showStatusBtn(3);
            return;
        }

        int activeNetworkType = DeviceInfo.getCurrentNetworkType();
        // On any network except wifi (110) or wired (100), playback waits for the confirmation
        // from status button 1.
        if (activeNetworkType != 110 // 非wifi及有线网络
                && activeNetworkType != 100
                && !mHaveConfirm3GPlay) {
            showStatusBtn(1);
            ComiLog.logDebug(TAG, "play return and show 3g");
            return;
        }

        int ft;
        // The quality level comes from the wifi preference (default 2) or the non-wifi preference
        // (default 0); a stored -1 leaves ft out entirely.
        if (DeviceInfo.getActiveNetworkType() == DeviceInfo.WIFI_ACTIVE) {
            ft = PreferenceTool.loadInt("video_play_level_wifi", 2);
        } else {
            ft = PreferenceTool.loadInt("video_play_level_2g", 0); //非wifi全部按3g网络播放
        }

        // 取URLEncode
        String encodeURL;
        try {
            // The play URL is URL-encoded as the value of the encodeurl parameter; if encoding
            // fails, play() returns before any view or state changes.
            encodeURL = URLEncoder.encode(ep.play_url, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        mIsManualPaused = false;
        mHaveCallStop = false; // 开始时设为false
        mControlView.setCurrentTitle(ep.ep_title);

        String usePlayParam = String.format("%s=%s", "encodeurl", encodeURL);
        // For example, on wifi with the default level the parameter becomes "encodeurl=<encoded
        // url>&ft=2"; the error-0 retry sends only the encodeurl part.
        if (!removeFt && ft != -1) { // ft为-1时不带该参数
            usePlayParam += "&" + String.format("%s=%d", "ft", ft);
        }

        // 非去除Ft的重试时，重置重试标志
        if (!removeFt) {
            mHaveRetryErrorRemoveFt = false;
        }

        // Clears any previous error, so event reports show the new attempt's state.
        mCurrentErrorCode = UNSETED_ERROR_CODE;

        ComiLog.logDebug(TAG, "start play url: " + ep.play_url + ", param:" + usePlayParam);

        try {
            // The video view stays hidden and the controls allow only return until onStarted
            // switches to the video phase.
            mVideoView.setVisibility(View.GONE); // 再播放新的剧集时隐藏视频
            mStatusView.setVisibility(View.VISIBLE);
            mStatusView.showFullLoading(isLandscape());
            mControlView.setPhase(PlayerControlView.PHASE_RETURN_ONLY); // 刚播放时为加载阶段

            // SDK exceptions are caught and printed; in that case the loading view stays up and no
            // listener is notified.
            PPTVSdkMgr.getInstance().play(getContext(), usePlayParam);
            // This save is immediate because saveBookmark(false) would skip the loading status. It
            // records the episode as soon as playback is requested, at the position kept for it,
            // which onPrepared then resumes from.
            saveBookmark(true);

            if (mListener != null) {
                mListener.onStartPlay(ep.ep_id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 停止视频播放
     */
    private void stop() {
        // Must be called before play() when switching episodes: it saves progress, marks the stop
        // so the completion callback is ignored, and resets status to -1.
        ComiLog.logDebug(TAG, "enter stop");
        // The save runs first, while mStatus still reflects playback.
        saveBookmark(false);
        mHaveCallStop = true;
        PPTVSdkMgr.getInstance().stop(false);
        // With status -1, onStart will not restart playback and setAnimeData's guard depends only
        // on mCurrentIndex.
        mStatus = -1;
        mControlView.setPhase(PlayerControlView.PHASE_UNKOWN);
        mControlView.setCurrentTitle(null); //清除标题
        mStatusView.hide();
    }

    // 暂停或开始
    private void pauseOrResume() {
        ComiLog.logDebug(TAG, "enter pauseOrResume");
        // Status 7 and 702 count as playing for pause purposes; only this path marks the pause as
        // manual.
        if (mStatus == 7 || mStatus == 702) {
            mIsManualPaused = true;
            PPTVSdkMgr.getInstance().pause();
            PlayerStat.reportPlayerAction("暂停");
        } else if (mStatus == 8) {
            int activeNetworkType = DeviceInfo.getCurrentNetworkType();
            // Resuming on an unconfirmed mobile network shows prompt 4 instead of resuming.
            if (activeNetworkType != 110 && activeNetworkType != 100 && !mHaveConfirm3GPlay) {
                    showStatusBtn(4);
            } else {
                PPTVSdkMgr.getInstance().resume();
                PlayerStat.reportPlayerAction("播放");
            }
        } else if (mStatus == 5) {
             // Status 5 restarts through play(); any other status ignores the tap.
             play();
        }
    }

    /**
     * 横竖屏转换
     */
    private void switchOriention() {
        // The orientation is derived from the current configuration; without resources or an
        // activity, nothing changes.
        if (getResources() == null || getResources().getConfiguration() == null || getActivity() == null) {
            return;
        }
        int orientation = this.getResources().getConfiguration().orientation;
        // Entering landscape pads the right edge of the controls by the navigation bar height so
        // the buttons are not under the bar.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) { // 意味着要进入横屏
            int navBarHeight = 0;
            // The height is the platform's navigation_bar_height dimension and is used only when
            // the resource exists and the device reports a navigation bar; otherwise the padding
            // is 0.
            int resourceId = this.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                if (DeviceInfo.haveNavigationBar(PPtvPlayerFragment.this.getContext(), PPtvPlayerFragment.this.getActivity().getWindowManager())) {
                    navBarHeight = this.getResources().getDimensionPixelSize(resourceId);
                }
            }
            mControlView.setPadding(0, 0, navBarHeight, 0);
            mControlView.setIsFullScreenMode(true);
            mAdView.setIsFullscreen(true);
            // The center restart icon appears in landscape only while paused, matching onStatus.
            if (mStatus == 8) {
                mIvCenterRestart.setVisibility(View.VISIBLE);
            } else {
                mIvCenterRestart.setVisibility(View.GONE);
            }
            // Sensor landscape lets the device flip between both landscape directions.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

            //控制面板未显示时才显示手势引导
            if (mControlView.getVisibility() != View.VISIBLE) {
                tryShowGuide();
            }
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) { // 意味着要进入竖屏
            // Leaving landscape removes the padding and hides the restart icon.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mControlView.setPadding(0, 0, 0, 0);
            mControlView.setIsFullScreenMode(false);
            mAdView.setIsFullscreen(false);
            mIvCenterRestart.setVisibility(View.GONE);
        }

    }

    /**
     * Show手势引导
     */
    private void tryShowGuide() {
        // The guide shows at most once per install, through the preference, and only during
        // playing video; the flag is saved before the image is loaded.
        if (!PreferenceTool.loadBoolean("video_play_have_show_guide", false) && mControlView.getCurrentPhase() == PlayerControlView.PHASE_VIDEO && mStatus == 7) {
            PreferenceTool.saveBoolean("video_play_have_show_guide", true);
            mIvGestureGuide.setImageResource(R.drawable.player_gusture_guide);
            mIvGestureGuide.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 切换控制视图
     */
    private void switchControlView() {
        // Toggles the controls. Hiding them in landscape may show the guide and hides the
        // navigation bar, and showing them restores the bar.
        if (mControlView.getVisibility() == View.VISIBLE) {
            mControlView.hide(true);
            if (isLandscape()) {
                tryShowGuide();
            }
            // Focus moves to the root so key events keep reaching this screen after the controls
            // hide.
            mLayoutRoot.requestFocus();
            if (isLandscape() && Build.VERSION.SDK_INT >= 14 && getActivity() != null && getActivity().getWindow() != null && getActivity().getWindow().getDecorView() != null && DeviceInfo.haveNavigationBar(PPtvPlayerFragment.this.getContext(),PPtvPlayerFragment.this.getActivity().getWindowManager()) ) {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        } else {
            mControlView.show(true);
            if (isLandscape() && Build.VERSION.SDK_INT >= 14 && getActivity() != null && getActivity().getWindow() != null && getActivity().getWindow().getDecorView() != null && DeviceInfo.haveNavigationBar(PPtvPlayerFragment.this.getContext(),PPtvPlayerFragment.this.getActivity().getWindowManager()) ) {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }



    /**
     * 当前是否为横屏模式
     * @return true:横屏 false:竖屏
     */
    private boolean isLandscape() {
        // Reports portrait when resources or the configuration are unavailable, so callers fall
        // back to the portrait path.
        if (getResources() == null || getResources().getConfiguration() == null){
            return false;
        }
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 在上下滑动时调用,设置亮度并显示在提示视图上
     *
     * @param viewDistance 亮度变化量
     */
    private void setBrightness(float viewDistance) {
        // 设置屏幕亮度
        if (getActivity() != null && getActivity().getWindow() != null) {
            // Brightness is set on this window only, so the system brightness setting is not
            // changed.
            WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
            // With no window override, the adjustment starts from 0.5 instead of the negative
            // override value.
            if (attrs.screenBrightness == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) {
                attrs.screenBrightness = 0.5f;
            }
            // The change is added to the window's current value on each call, so successive scroll
            // events accumulate; for example 0.5 plus 0.02 gives 0.52.
            float newBright = attrs.screenBrightness + viewDistance * 1.0f; // 调整因子
            // The range is kept to 0.01..1 so the window never goes fully dark.
            if (newBright <= 0.01f) {
                newBright = 0.01f;
            } else if (newBright > 1) {
                newBright = 1;
            }
            ComiLog.logDebug(TAG, "viewdis:" + viewDistance + ", oldbright:" + attrs.screenBrightness + ", newgtight:" + newBright);
            attrs.screenBrightness = newBright;
            getActivity().getWindow().setAttributes(attrs);

            //手势操作时提示
            if (mScrollType == PlayerGestureTipView.SCROLL_TYPE_BRIGHT) {
                // The tip shows only for a brightness gesture; other callers change the value
                // without feedback.
                mGestureTipView.showScrollType(mScrollType);
                mGestureTipView.setCurrentBright(newBright);
            }
        }
    }

    /**
     * 在上下滑动时调用,设置音量并显示在提示视图上
     *
     * @param viewDistance 相对于视图高度的滑动比例
     * @param downVolume 手势开始时的音量, -10000 表示无效
     */
    private void setVolume(float viewDistance, int downVolume) {
        // Adjusts the music stream relative to the volume captured at the start of the gesture,
        // not the live volume, so one gesture maps to one absolute change.
        if (getActivity() == null) {
            return;
        }
        AudioManager mAudioManager = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager == null) {
            return;
        }
        // For example, with a maximum of 15 and a starting volume of 5, an upward swipe of 0.4 of
        // the view height gives 5 + 15 × 0.4 = 11.
        float systemMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float currentVolume = downVolume;
        // If the starting volume was never captured (-10000), the middle of the range serves as
        // the base.
        if (currentVolume <= -10000) {
            currentVolume = systemMaxVolume/2.0f;
        }
        // 以手势开始时的音量为基准
        float newVolume = currentVolume + systemMaxVolume*viewDistance;
        ComiLog.logDebug(TAG, "max;" + systemMaxVolume + "viewdis:" + viewDistance + ", reldistance:" + (viewDistance * mLayoutRoot.getHeight())
        + ", currentVolume:" + currentVolume + ", newVolume:" + newVolume);
        // The range is kept within 0..max before rounding, because setStreamVolume takes whole
        // steps.
        if (newVolume > systemMaxVolume) {
            newVolume = systemMaxVolume;
        } else if (newVolume < 0){
            newVolume = 0;
        }

        // A flag value of 0 means no system volume UI and no sound is shown for the change.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(newVolume), 0);

        //手势操作时提示
        if (mScrollType == PlayerGestureTipView.SCROLL_TYPE_VOLUME) {
            mGestureTipView.showScrollType(mScrollType);
            // The tip receives the volume as a fraction of the maximum.
            mGestureTipView.setCurrentVolume(newVolume/systemMaxVolume); //注意这两个变量都是float
        }
    }

    /**
     * 手势识别器接口
     */
    private class PlayerGestureDector implements GestureDetector.OnGestureListener {

        /**
         * Sentinel for "no start point recorded"; onScroll compares against it with <=.
         */
        public static final float INVLAID_XY_POS = -10000.0f;

        /**
         * The playback position, read at touch down, that progress gestures offset from.
         */
        private long mDownVideoTime; // 每次Down的视频时间

        private long mPreviousUpTime = 0; // 上一次抬起的时间，用于判断双击

        /**
         * Read by the root touch listener on release to perform the only seek of a progress
         * gesture.
         */
        public long mTargetSeekTime = 0; // 进度手势的目标时间

        /**
         * The music volume captured at touch down, so volume gestures stay relative to it.
         */
        private int mDownVolume = -10000; // -10000表示无效

        /**
         * The anchor point for brightness distance; it is recorded at the first scroll of a
         * gesture and moved when the swipe reverses.
         */
        private float mLastStartEx = INVLAID_XY_POS; // -10000表示无效
        private float mLastStartEy = INVLAID_XY_POS;

        /**
         * The last vertical direction of a brightness swipe; a change moves the anchor.
         */
        private boolean mLastIsUpOriention = false; // 亮度调整时上一次的滑动方向


        public PlayerGestureDector() {

        }

        @Override
        public boolean onDown(MotionEvent e) {
            // While locked, a touch only reveals the controls (for the unlock button), and
            // returning false makes the root ignore the rest of the gesture.
            if (mControlView.isControlLock()) {
                mControlView.show(false); // 显示解锁按钮，但业务不处理
                return false;
            }
            // The position and volume captured here are the bases for the whole gesture.
            mDownVideoTime = PPTVSdkMgr.getInstance().getRelTime();
            AudioManager manager = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
            if (manager != null) {
                mDownVolume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
            mTargetSeekTime = mDownVideoTime; // 在Down时进行设定，避免未滑动时目标时间为0
            // A new touch cancels any pending single-tap toggle, which is how the second tap of a
            // double tap suppresses the first.
            mWaitingSingle = false;
            mHandler.removeCallbacks(mCheckSingleTapRunnable);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            ComiLog.logDebug(TAG, "onSingleTapUp");
            // Up events closer together than the system double-tap timeout count as a double tap
            // and toggle pause.
            if (System.currentTimeMillis() - mPreviousUpTime < ViewConfiguration.getDoubleTapTimeout()) { // 说明是双击事件的第二次单击
                pauseOrResume();
            } else if (!mWaitingSingle) { // 双击事件处理，第一次Up
                // The first tap only schedules the control toggle, which runs if no second touch
                // arrives within the timeout.
                mWaitingSingle = true;
                // The delay equals the double-tap timeout, so the runnable only fires when no
                // second tap followed.
                mHandler.postDelayed(mCheckSingleTapRunnable, ViewConfiguration.getDoubleTapTimeout()); // 延时执行，避免双击的第一次单击弹出视图
            }
            // UpTime应该每次都记录
            mPreviousUpTime = System.currentTimeMillis();
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // 非播放阶段禁止任何手势
            if (mControlView.getCurrentPhase() != PlayerControlView.PHASE_VIDEO) {
                // Outside the video phase, for example during ads or loading, scrolls are refused.
                return false;
            }
            if (mControlView.isControlLock()) {
                return false;
            }
            // The start point is recorded at the first scroll of each gesture and afterwards moved
            // only by brightness direction changes.
            if (mScrollType == PlayerGestureTipView.SCROLL_TYPE_UNKOWN || mLastStartEx <= INVLAID_XY_POS || mLastStartEy <= INVLAID_XY_POS) { // 首次记录起始位置
                // Record the gesture's start point as the first brightness anchor.
                mLastStartEy = e1.getY();
                mLastStartEx = e1.getX(); // DownX
            }
            // The distances are measured from the down point, so each event carries the total
            // movement, not an increment.
            float curViewD;
            float curViewDx = e2.getX() - e1.getX();
            float curViewDy = e2.getY() - e1.getY();
            // Brightness measures from the moving anchor, so reversing the swipe starts a new
            // relative change at once.
            if (mScrollType == PlayerGestureTipView.SCROLL_TYPE_BRIGHT) { // 亮度的距离为相对于最后起始点的距离.
                curViewDx = e2.getX() - mLastStartEx;
                curViewDy = e2.getY() - mLastStartEy;
                boolean nowIsUpOriention = false;
                // distanceY is the previous position minus the current one, so a negative value
                // means the finger moved down the screen.
                if (distanceY < 0) {
                    nowIsUpOriention = true;
                } else  {
                    nowIsUpOriention = false;
                }
                // On a reversal the anchor jumps to the current point and the new direction is
                // stored.
                if (mLastIsUpOriention != nowIsUpOriention) { // 方向更换，记录当前坐标为新的起点,并修改方向
                    mLastIsUpOriention = nowIsUpOriention;
                    mLastStartEy = e2.getY();
                    mLastStartEx = e2.getX();
                }
            }
            // The first scroll only decides the type and applies nothing; adjustment begins with
            // the next event.
            if (mScrollType == PlayerGestureTipView.SCROLL_TYPE_UNKOWN) { // 首次开始时判断手势类型
                // A mainly vertical first move is brightness on the left half of the video view
                // and volume on the right; a mainly horizontal move is progress.
                if (Math.abs(curViewDy) > Math.abs(curViewDx)) { // 垂直操作
                    if (e1.getX() < mVideoView.getWidth()/2) { // Down点在左半侧时,就是调整亮度
                        mScrollType = PlayerGestureTipView.SCROLL_TYPE_BRIGHT;
                    } else {
                        mScrollType = PlayerGestureTipView.SCROLL_TYPE_VOLUME;
                    }
                } else { // 水平操作调整进度
                    mScrollType = PlayerGestureTipView.SCROLL_TYPE_PROGRESS;
                }
            } else if (mScrollType == PlayerGestureTipView.SCROLL_TYPE_PROGRESS) {
                // Progress uses only the horizontal distance from the down point.
                curViewD = curViewDx;
                // 每5DP计算为一秒钟
                int deltaSec = (int) ConvertTool.convertPX2DPNonCheck(curViewD)/5;
                // With 5 dp per second, a 100 dp swipe right shows +20 s and a 50 dp swipe left
                // shows -10 s.
                mGestureTipView.showScrollType(mScrollType);
                mGestureTipView.setSeekTime(mDownVideoTime + deltaSec, PPTVSdkMgr.getInstance().getDuration(), deltaSec < 0 );
                // Only the target is stored while the finger moves; the touch listener seeks once
                // on release.
                mTargetSeekTime = mDownVideoTime + deltaSec;// 滑动中不seek
            } else if (mScrollType == PlayerGestureTipView.SCROLL_TYPE_VOLUME) {
                // The sign is inverted so that moving up (negative dy) raises the volume; the
                // distance is a fraction of the root height.
                curViewD = -curViewDy/mLayoutRoot.getHeight();
                setVolume(curViewD, mDownVolume);
            } else if (mScrollType == PlayerGestureTipView.SCROLL_TYPE_BRIGHT) {
                curViewD = -curViewDy/mLayoutRoot.getHeight();
                // Brightness divides the fraction by 20, and because each call adds to the current
                // brightness, holding a swipe keeps changing it.
                setBrightness(curViewD/20);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Returning false leaves flings unhandled; a fast horizontal swipe still works as a
            // progress gesture through onScroll.
            return false;
        }
    }

    /**
     * 播放器事件回调接口
     */
    public interface PlayerFragmentListener {
        /**
         * 当fragment调用play开始实际播放
         * @param epId
         */
        void onStartPlay(long epId);
    }

    /**
     * 播放下一集, 没有下一集时回到第一集
     */
    private void playNext() {
        // Next is the current index plus one, which assumes episodes use consecutive index values.
        int checkIndex = mCurrentIndex + 1; // 尝试播放的索引
        // 如果播放的下一集无效,则回到第一集
        if (getEpisodeByIndex(checkIndex) == null && mEpList != null && mEpList.size() > 0) {
            // For example, with indices 1..3 and 3 playing, index 4 is missing and playback wraps
            // to 1.
            checkIndex = mEpList.get(0).index;
        }
        // With a single episode the wrap lands on the current index, so the index is set to -1 to
        // get past changeToEp's same-episode check and replay it.
        if (checkIndex == mCurrentIndex) {
            //只有一个剧集，需要重新播放
            mCurrentIndex = -1;
        }
        // With no list, getEpisodeByIndex returns null and changeToEp does nothing.
        changeToEp(getEpisodeByIndex(checkIndex));
    }

    /**
     * 由于拖动,而seek视频播放到某一秒
     *
     * @param seekSec 欲跳转的秒数
     */
    private void seekTo(long seekSec) {
        ComiLog.logDebug(TAG, "seekTo:" + seekSec);
        // Seeks only at status 8, 7 or 0; otherwise the request is dropped, including a gesture's
        // release seek.
        if (mStatus == 8 || mStatus == 7 || mStatus == 0) {
            // 本地先显示Loading
            showStatusPlayingTip(1);
            // The position is truncated to int seconds for the SDK.
            PPTVSdkMgr.getInstance().seek((int) seekSec);
        }
    }

    /**
     * 显示一定的DoPlay/Loading视图

     * @param playStatus
     */
    private void showStatusPlayingTip(int playStatus) {
        // The status view may have been hidden by hide(), so it is made visible before the tip is
        // set.
        mStatusView.setVisibility(View.VISIBLE);
        mStatusView.showPlayingTip(playStatus);
    }

    /**
     * 选择分辨率
     * @param qualityIndex 质量索引
     */
    private void selectResolution(int qualityIndex) {
        // 只在播放或暂停时进行resolution设置
        if (mStatus != 7 && mStatus != 8) {
             // Resolution changes are ignored at any other status, including while loading or
             // during ads.
             return;
        }
        ComiLog.logDebug(TAG, "change ft to :" + qualityIndex);
        // The SDK reports the applied level through onResolutionChanged, which updates the
        // controls.
        PPTVSdkMgr.getInstance().changeFt(qualityIndex);
        //change后显示Loading视图,再根据分辨率显示对应提示
        showStatusPlayingTip(1);
        // After the loading tip, quality levels 0, 5 and 6 show tip 2, level 1 shows tip 3 and
        // level 2 shows tip 4; other levels keep the loading tip.
        switch (qualityIndex) {
            case 0:
            case 5:
            case 6:
                showStatusPlayingTip(2);
                break;
            case 1:
                showStatusPlayingTip(3);
                break;
            case 2:
                showStatusPlayingTip(4);
                break;
            default:
                break;
        }

    }

    /**
     * Writes the current episode's position through the user data task; the timer, onPause, stop
     * and play call it.
     */
    private void saveBookmark(boolean isImmediately) {
        AnimeEpisode ep = getEpisodeByIndex(mCurrentIndex);
        // Without a resolvable current episode or anime info there is nothing to key the bookmark
        // on.
        if (ep == null || mAnimeInfo == null) {
            return;
        }
        // Regular saves happen only at status 7 or 11, so loading, paused or stopped states never
        // overwrite a position.
        if (mStatus == 7 || mStatus == 11 || isImmediately) {
            // The SDK reports the position as a long; it is truncated to int seconds.
            int relTime = (int)PPTVSdkMgr.getInstance().getRelTime();
            if (isImmediately) { // the stream starts at 0: keep the episode's saved position
                Bookmark bookmark = UserCache.queryReadmarkAnime(ep.anime_id, ep.ep_id);
                relTime = bookmark != null ? bookmark.mMarkPos : 0;
            }
            ComiLog.logDebug(TAG, "save bookmark animid:" + ep.anime_id + ", epid:" + ep.ep_id + ", pos:" + relTime);
            // The first argument 2 matches the type used by the favor calls in this class.
            UserDataTask.bookmark(2, ep.anime_id, ep.ep_id, relTime);
        }
    }

    /**
     * 显示带按钮的状态提示
     */
    private void showStatusBtn(int errorType) {
        // Shows a status tip that has an action button, whose clicks come back through
        // mStatusViewListener.
        mStatusView.setVisibility(View.VISIBLE);
        mStatusView.showBtnTip(errorType);
        // Every type except 4 limits the controls to the return button and shows them; type 4
        // leaves the current phase, so the player stays ready to resume after confirmation.
        if (errorType != 4) {
            mControlView.setPhase(PlayerControlView.PHASE_RETURN_ONLY);
            mControlView.show(false);
        }
    }
}
