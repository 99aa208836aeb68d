/*
 * Runs a comic reading screen. It ties a ReaderDataSource, which loads episode frames, web
 * episodes, ads and favorite state, to one replaceable reader view (web, scrolling or paged) and
 * to overlays: the operation bar, episode catalog, loading and error views, a danmaku layer and a
 * floating action button. Data-source callbacks choose the screen orientation and reader type,
 * then post the frames to the reader. Reader callbacks send touches, episode navigation and bar
 * visibility back to the activity. The fields mErrorType, mCurrentReader and the danmaku request
 * status are shared by showLoading, showContent and showError, and bus events for accounts,
 * praise, bets and favorites update vote, bet and favor displays.
 */
package com.fentera.comi.reader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.ScrollerCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

import com.fentera.comi.BaseIntent;
import com.fentera.comi.activity.BaseActivity;
import com.fentera.comi.data.BaseDB;
import com.fentera.comi.data.BaseData;
import com.fentera.comi.data.model.AdContent;
import com.fentera.comi.data.model.Bookmark;
import com.fentera.comi.data.model.ComicContent;
import com.fentera.comi.data.model.ComicEpisode;
import com.fentera.comi.data.model.ComicRefreshInfo;
import com.fentera.comi.data.model.CommentInfo;
import com.fentera.comi.data.model.EpisodeEffectInfo;
import com.fentera.comi.data.model.EpisodeExtInfo;
import com.fentera.comi.data.model.Favorites;
import com.fentera.comi.data.model.FrameInfo;
import com.fentera.comi.data.model.PostInfo;
import com.fentera.comi.data.model.PrivilegeInfo;
import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.data.model.UserInfo;
import com.fentera.comi.data.model.VipInfo;
import com.fentera.comi.dialog.ProductBuyDialog;
import com.fentera.comi.event.BetEvent;
import com.fentera.comi.event.PraiseEvent;
import com.fentera.comi.event.ProductBuyEvent;
import com.fentera.comi.reader.ComiReaderGlue;
import com.fentera.comi.reader.R;
import com.fentera.comi.reader.ReaderIntent;
import com.fentera.comi.reader.dialogs.FavTipDlg;
import com.fentera.comi.reader.stat.ReaderStat;
import com.fentera.comi.reader.view.AndroidBug5497WorkaroundSupportingTranslucentStatus;
import com.fentera.comi.reader.view.CoolReadBase;
import com.fentera.comi.reader.view.CoolReadPager;
import com.fentera.comi.reader.view.CoolReadPrimary;
import com.fentera.comi.reader.view.CoolReadWeb;
import com.fentera.comi.reader.view.DanmakuToast;
import com.fentera.comi.reader.view.EpisodeCatalogRecyclerAdapter;
import com.fentera.comi.reader.view.IReaderBottomView;
import com.fentera.comi.reader.view.ReaderDataSource;
import com.fentera.comi.reader.view.ReaderFloatBtnView;
import com.fentera.comi.reader.view.ReaderGuideView;
import com.fentera.comi.reader.view.ReaderOprationBar;
import com.fentera.comi.reader.view.ReaderRootLayout;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.task.business.BetTask;
import com.fentera.comi.task.business.CommentTask;
import com.fentera.comi.task.business.ContentListTask;
import com.fentera.comi.task.business.DutyTask;
import com.fentera.comi.task.business.FrameListTask;
import com.fentera.comi.task.business.LevelConfigTask;
import com.fentera.comi.task.business.PraiseTask;
import com.fentera.comi.task.business.ProductBuyTask;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ComiToast;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.comi.toolbox.PreferenceTool;
import com.fentera.comi.toolbox.StaticHandler;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.toolbox.TimeTool;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.user.event.AccountEvent;
import com.fentera.comi.user.event.FavorEvent;
import com.fentera.comi.user.model.ComiAccountInfo;
import com.fentera.comi.user.task.UserDataTask;
import com.fentera.comi.view.ErrorView;
import com.fentera.comi.view.LoadingView;
import com.fentera.comi.widget.ComiEditSendView;
import com.fentera.comi.widget.ComiSharePopupWindow;
import com.fentera.comi.widget.danmaku.Danmaku;
import com.fentera.comi.widget.danmaku.DanmakuData;
import com.fentera.comi.widget.danmaku.DanmakuLauncher;
import com.fentera.comi.widget.danmaku.DanmakuView;
import com.fentera.comi.widget.danmaku.IDanmakuListener;
import com.fentera.comi.widget.dialog.HorizontalConfirmDialog;
import com.fentera.skin.manager.loader.SkinManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Besides its own lifecycle, the activity is the click listener for its overlay views and the
 * listener for every reader's bottom view. It also handles comment-task replies: submit replies
 * from the send box, and fetch replies passed on by the wrapper in postDanmakuObtain.
 */
public class CoolReaderActivity extends BaseActivity implements IReaderBottomView.IReaderBottomViewListener,CommentTask.CommentTaskListener, View.OnClickListener {
    private static final String TAG                     = "CoolReaderActivity";

    /**
     * Values saved under the "user_prefer_read_orientioin" preference when the user picks an
     * orientation from the bar. A missing preference loads as 0, which matches neither value, so
     * the episode's read mode decides instead.
     */
    private static final int SAVED_READ_ORIENTION_H     = 1;
    private static final int SAVED_READ_ORIENTION_V     = 2;

    /**
     * Request codes checked in onActivityResult. A VIP return re-checks the VIP type and may
     * reload. A read-level return reloads the current episode, but only on RESULT_OK.
     */
    public static final int REQUEST_CODE_VIP            = 2003;
    public static final int REQUEST_CODE_READ_LEVEL     = 2002;

    /**
     * Non-null only while a share popup is open. Every share listener callback sets it back to
     * null, and onResume asks a window that is still held to check whether the share completed.
     */
    private ComiSharePopupWindow            mShareWindow = null;

    ReaderRootLayout            mRootLayout;
    /**
     * The one live reader. changeToReader replaces it and endCurrentRead sets it to null. It stays
     * null until the first frame or web data arrives and again during an orientation switch, so
     * every use checks for null.
     */
    CoolReadBase                mCurrentReader;

    ReaderDataSource            mDataSource;
    ReaderOprationBar mOptBar;
    ReaderFloatBtnView          mIvFloatBtn;
    LoadingView                 mLoadingView;
    ErrorView                   mErrorView;
    RecyclerView                mLvEpCatalog;
    View                        mLayoutEpCatalog;
    ReaderGuideView             mGuideView;
    ComiEditSendView            mComiEditSendView;
    View                        mCommentShadow;
    DanmakuView                 mDanmakuView;
    DanmakuToast                mDanmakuToast;
    TextView                    mTvPagerInfo;
    TextView                    mTvCatalogOrder;
    long                        mComicID;

    /**
     * Gathers reader touch movements. Its y velocity at touch-up drives the danmaku fling, and it
     * is recycled in onDestroy.
     */
    VelocityTracker             mVTracker;
    /**
     * onCreate creates only one of the two scrollers, chosen by OS version. The handler and
     * onScrollTouchUp test mDanmakuScroller first and fall back to the compat scroller when it is
     * null.
     */
    private Scroller            mDanmakuScroller;
    private ScrollerCompat      mDanmakuScrollerCompat;
    /**
     * Maximum fling velocity in pixels per second. It caps the tracker's velocity and is the
     * denominator of the danmaku speed percentage.
     */
    private float               mMaximumVelocity;
    private StaticHandler       mStaticHandler;
    /**
     * Message that polls the active scroller. The handler sends it again for as long as the fling
     * is still running.
     */
    private static final int    MSG_SCROLL_DANMU = 1001;

    /**
     * Becomes true once a move of more than one pixel is seen after ACTION_DOWN. A touch-up while
     * it is still false is treated as a tap.
     */
    private boolean             mTouchMoved = false;
    private float               mTouchY     = 0;
    private float               mTouchX     = 0;
    /**
     * While this is true and a reader exists, changeToReader ignores every request to switch
     * reader type. Reader choices made after later data loads therefore do not override the mode
     * the user picked from the bar.
     */
    private boolean             mHaveChangeModeManual           = false;
    /**
     * Set once the user chooses an orientation from the bar. After that, frame loads keep the
     * current orientation unless the episode has effects.
     */
    private boolean             mHaveChangeOrientionManual      = false;
    /**
     * Set to true when vote or bet state is queried during intent processing for a logged-in user,
     * so a later account event does not query it a second time.
     */
    private boolean             mHaveQueryLeagueState           = false;
    /**
     * League-mode vote state. It is seeded from the intent and changed only by updateVoteState. A
     * float-button tap cancels the vote when it is true and votes when it is false.
     */
    private boolean             mHasVoted                       = false;

    /**
     * Records that opening the catalog hid the float button. hideEpCatalogLayout restores the
     * button only when this is set.
     */
    private boolean             mHaveHideIvFloatBtn = false;

    /**
     * Gate used by postDanmakuObtain. A request goes out only from REQUEST_DANMAKU_NOT. The state
     * is ING while a request is pending and SUC after success, so reopening the flag does not
     * fetch again. Starting an episode change resets it to NOT.
     */
    private int                 mRequestDamakuStatus = REQUEST_DANMAKU_NOT;

    /**
     * Distinct ids of episodes whose frames were delivered in this session. The set ignores
     * repeats, so re-reading one episode counts once. A size above one can trigger the favorite
     * tip, and the size is reported when reading ends.
     */
    private Set<Long>           mCurReadedEps = new TreeSet<>();

    /**
     * Loaded from the "see_all_set" preference in onCreate and passed to every danmaku toast
     * update.
     */
    private boolean             mSeeAll = false;

    /**
     * Records which error screen is showing. It controls the reload button, the VIP button, the
     * VIP activity result and account-event reloads. showContent and showLoading reset it to
     * ERROR_TYPE_NOERR.
     */
    private int                 mErrorType = ERROR_TYPE_NOERR;
    private static final int    ERROR_TYPE_NOERR    = 0;
    private static final int    ERROR_TYPE_NORMAL   = 1;
    private static final int    ERROR_TYPE_NOTBUY   = 2;
    private static final int    ERROR_TYPE_NOVIP    = 3;

    /**
     * Last state of the buy dialog's auto-buy checkbox, read back whenever that dialog is
     * dismissed. When it is true and mHaveShowBuyEpDlg is set by an earlier successful purchase,
     * the next buy dialog confirms itself.
     */
    private boolean             mIsAutoBuEp           = true;
    private boolean             mHaveShowBuyEpDlg     = false;

    private ProductBuyDialog    mBuyEpDlg;

    /**
     * Tip dialog built on request of the data source. It is non-null only while shown, so a second
     * request while it is open does not build a new one.
     */
    private HorizontalConfirmDialog mReadTipDialog;

    /**
     * Points to the runnable that hands frames to the reader. It is kept so that showLoading and
     * showError can remove the runnable from the bar's queue before it delivers stale frames. The
     * weak reference does not keep the runnable reachable once it has run.
     */
    private WeakReference<Runnable> mPostedReadRunnable  = null;

    /**
     * Values of mRequestDamakuStatus: not requested, request in flight, and fetched.
     */
    private static final int REQUEST_DANMAKU_NOT = 0;
    private static final int REQUEST_DANMUAKU_ING = 1;
    private static final int REQUEST_DANMAKU_SUC = 2;


    /**
     * Routes danmaku interactions to the toast. A click always updates the toast; a danmaku that
     * merely appears updates it only when its mQuilty is 1.
     */
    private final IDanmakuListener mDanmakuLis = new IDanmakuListener() {
        @Override
        public void onDanmakuClick(Danmaku danmaku) {
            if (mDanmakuToast != null) {
                // The second argument is true for a click and false for a danmaku that has just
                // appeared.
                mDanmakuToast.updateDanmaku(danmaku, true, mSeeAll);
            }
        }

        @Override
        public void onDanmakuShow(Danmaku danmaku) {
            if (mDanmakuToast != null && danmaku != null && danmaku.mQuilty == 1) {
                mDanmakuToast.updateDanmaku(danmaku, false, mSeeAll);
            }
        }
    };

    /**
     * The reload button works only for ordinary load errors. Not-bought and no-VIP screens are
     * resolved through the buy dialog and the VIP button instead.
     */
    private final ErrorView.ErrorViewListener mErrorViewLis = new ErrorView.ErrorViewListener() {
        @Override
        public void onReloadClick() {
            if (mErrorType == ERROR_TYPE_NORMAL) {
                showLoading();
                mDataSource.active(false);
            }
        }
    };

    private final ErrorView.ErrorViewBtnListener mErrorViewBtnLis = new ErrorView.ErrorViewBtnListener() {

        @Override
        public void onActionBtnClick() {
            if (mErrorType == ERROR_TYPE_NOVIP) {
                // A valid VIP type of 3 reloads the episode directly. Any other type opens the VIP
                // screen, whose result comes back through onActivityResult under REQUEST_CODE_VIP.
                int vipType = VipInfo.getValidVipType(UserCache.getVipInfo());
                if (vipType == 3 && mDataSource != null) {
                    showLoading();
                    mDataSource.active(false);
                } else {
                    ComiReaderGlue.openVipActivityForResult(CoolReaderActivity.this,
                            mComicID,
                            mDataSource != null ? mDataSource.getCurrentEpId() : 0,
                            REQUEST_CODE_VIP);
                }
            }
        }
    };

    /**
     * A catalog tap resets danmaku and reports a read end only when the data source accepts the
     * switch. The catalog closes in either case.
     */
    private final EpisodeCatalogRecyclerAdapter.EpisodeCatalogListener mEpisodeCatalogListener = new EpisodeCatalogRecyclerAdapter.EpisodeCatalogListener() {
        @Override
        public void onEpClick(long ep_id) {
            if (mDataSource.changeToEp(ep_id)) {
                onClickEpChange();
            }
            hideEpCatalogLayout();
            ReaderStat.reportReadBarAction("目录内全集");
        }
    };

    /**
     * Each MSG_SCROLL_DANMU message turns the fling's current speed into a percentage of the
     * maximum fling velocity and passes it to the launcher as extra danmaku speed.
     */
    private final StaticHandler.StaticHandlerListener mHandlerListener = new StaticHandler.StaticHandlerListener() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SCROLL_DANMU) {
                int velocity = 0;
                if (mDanmakuScroller != null) {
                    if (mDanmakuScroller.computeScrollOffset()) {
                        // Below Ice Cream Sandwich, getCurrVelocity is not read, so velocity stays
                        // 0 while polling continues until the fling ends.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
                            velocity = ConvertTool.convertPX2DP(mDanmakuScroller.getCurrVelocity());
                        }
                        // Both values pass through the same conversion. For example, if they
                        // convert to 2000 and 8000, the speed is 2000 / 8000 * 100 = 25.
                        velocity = (int)((float)velocity /ConvertTool.convertPX2DP(mMaximumVelocity) * 100);
                        mStaticHandler.sendEmptyMessage(MSG_SCROLL_DANMU);
                    }
                } else {
                    if (mDanmakuScrollerCompat != null) {
                        if (mDanmakuScrollerCompat.computeScrollOffset()) {
                            velocity = ConvertTool.convertPX2DP(mDanmakuScrollerCompat.getCurrVelocity());
                            velocity = (int)((float)velocity /ConvertTool.convertPX2DP(mMaximumVelocity) * 100);
                            mStaticHandler.sendEmptyMessage(MSG_SCROLL_DANMU);
                        }
                    }
                }
                // This runs on every message. When the scroller has finished, velocity is still 0
                // here, so the extra speed drops back to zero and polling stops.
                mDanmakuLauncher.setAdditionalSpeed(velocity);
            }
        }
    };

    /**
     * Only sending is handled; the other editor callbacks do nothing.
     */
    private final ComiEditSendView.ComiEditSendListener mPostViewLis = new ComiEditSendView.ComiEditSendListener() {
        @Override
        public void onEditMode(boolean isEnter) {

        }

        @Override
        public void onThemeClick() {

        }

        @Override
        public void onPraiseClick() {

        }

        @Override
        public void onCameraClick() {

        }

        @Override
        public void onGalleryClick() {

        }

        @Override
        public void onSendClick(String sendContent, Uri imageUri, boolean buzz, long validTime) {
            // Sending requires a current account; otherwise the login screen opens and nothing is
            // posted.
            ComiAccountInfo account_info = UserCache.getCurrentAccount();
            if (account_info != null) {
                // Empty text returns early and leaves the input untouched.
                if (TextTool.isEmpty(sendContent)) {
                    return;
                }
                if (mComiEditSendView != null) {
                    mComiEditSendView.clearInputContent();
                }
                CommentInfo comment = new CommentInfo();
                comment.fillDefaultSubmit("danmaku");
                comment.fillAccount(account_info.mUserID, account_info.mCCPWD, account_info.mAccountType, account_info.mUserIcon, account_info.mUserName);
                comment.comment_txt     = sendContent;
                comment.comment_type    = 3;
                comment.comment_id      = 0;
                comment.comic_id        = mComiEditSendView.getComicID();
                comment.ep_id           = mDataSource != null ? mDataSource.getCurrentEpId() : 0;
                // The danmaku is pinned to the bottom edge of the visible page and clamped to the
                // comic height. For example, scroll 1000 plus page height 800 gives 1800, which is
                // clamped to a comic height of 1500.
                comment.mark_pos        = getContentScrollY() + getCurrentPageHeight();

                if (comment.mark_pos > getComicHeight()) {
                    comment.mark_pos = getComicHeight();
                }
                if (mCurrentReader != null) {
                    // The position is then divided by the reader's frame ratio and truncated. In
                    // the example, 1500 with a ratio of 1.5 is stored as 1000.
                    comment.mark_pos = (int)(comment.mark_pos / mCurrentReader.getFrameRatio());
                }

                // The submit task reports back through onSubmitFinish. The post view closes right
                // away instead of waiting for the result.
                CommentTask task = new CommentTask(1);
                task.setComicID(comment.comic_id);
                task.setCommentInfo(comment);
                task.setCommentTaskListener(CoolReaderActivity.this);
                ComiTaskExecutor.defaultExecutor().execute(task);
                updateCommentPostView(false);
                ReaderStat.reportReadBarAction("发送弹幕");
            } else {
                ComiReaderGlue.openLoginActivity(CoolReaderActivity.this, "send_comment", "发送评论");
            }
        }
    };

    private final ReaderOprationBar.ReaderOprationBarListener mOptBarListenerImpl = new ReaderOprationBar.ReaderOprationBarListener() {
        @Override
        public void onCloseBtnClick() {
            handleFinish();
        }

        @Override
        public void onShareBtnClick() {
            doShare();
        }

        @Override
        public void onCutBtnClick() {
            if (mCurrentReader != null) {
                mCurrentReader.onCutBtnClick();
            }
        }

        @Override
        public void onCatalogBtnClick() {
            // Opening the catalog reloads the episode list on every open, with posters only for
            // non-grid comics, and scrolls it to the current episode.
            if (mLayoutEpCatalog.getVisibility() != View.VISIBLE) {
                // A top padding on the bar means it is laid out under the status bar, so the
                // catalog is pushed down by the same height.
                if (mOptBar.getPaddingTop() > 0) {
                    mLayoutEpCatalog.setPadding(0, mStatusBarHeight, 0, 0);
                }
                List<ComicEpisode> ep_list = mDataSource.getEpInfoList();
                mEpCatalogRecyclerAdapter.setWithPoster(!mDataSource.isGridComic());
                mEpCatalogRecyclerAdapter.setEpList(ep_list);
                mEpCatalogRecyclerAdapter.notifyDataSetChanged();
                mEpCatalogRecyclerAdapter.scrollToCurrentEp(mLvEpCatalog);
                mLayoutEpCatalog.setVisibility(View.VISIBLE);
                updateCatalogOrderBtn();
                mOptBar.changeCatalogMode(true);

                // The float button is hidden only when it is showing for danmaku, bet or league.
                // The flag lets hideEpCatalogLayout bring it back.
                if (mIvFloatBtn.getVisibility() == View.VISIBLE && (mOptBar.isDanmuFlagOpen() || isBetMode() || isLeagueMode())) {
                    mIvFloatBtn.setVisibility(View.GONE);
                    mHaveHideIvFloatBtn = true;
                }
            } else {
                hideEpCatalogLayout();
            }
        }

        @Override
        public void onReadModeChange(int mode) {
            // The lock is lifted for this one call so the user's choice gets through. It is then
            // set again so later automatic choices are ignored.
            mHaveChangeModeManual = false;
            changeToReader(mode);
            mHaveChangeModeManual = true;
        }

        @Override
        public void onOrientionBtnClick(boolean vertical) {
            // The posted rebuild inside changeOriention runs after this method returns, so the
            // flag is already true when the episode reloads. That reload therefore keeps the
            // orientation instead of applying the saved preference or the read mode.
            mHaveChangeOrientionManual = false;
            changeOriention(vertical);
            mHaveChangeOrientionManual = true;

            if (vertical) {
                ReaderStat.reportReadBarAction("切换竖屏");
                // The preference overrides the episode's read mode on later frame loads once no
                // manual change has been made in the current session.
                PreferenceTool.saveInt("user_prefer_read_orientioin", SAVED_READ_ORIENTION_V);
            } else {
                ReaderStat.reportReadBarAction("切换横屏");
                PreferenceTool.saveInt("user_prefer_read_orientioin", SAVED_READ_ORIENTION_H);
            }
        }

        @Override
        public void onDanmuListClick() {
            // Opens the danmaku list for the current episode, or for episode 0 when there is no
            // data source.
            Intent intent = new Intent(getActivity(), DanmuActivity.class);
            intent.putExtra("ikey_comic_id",     mComicID);
            intent.putExtra("ikey_ep_id",        mDataSource != null ? mDataSource.getCurrentEpId() : 0);
            startActivity(intent);
        }

        @Override
        public void onDanmuFlagClick(boolean open) {
            // Ignored while the error view is shown, so danmaku and the float button stay hidden
            // over an error screen.
            if (mErrorView.getVisibility() == View.VISIBLE) {
                return;
            }
            if (open) {
                mDanmakuView.show();
            } else {
                mDanmakuView.hide();
            }
            // Outside league and bet mode, the float button follows the danmaku flag. In league
            // and bet mode it serves voting or betting and is left as it is.
            if (!isLeagueMode() && !isBetMode()) {
                if (open) {
                    if (AppInfo.SUPPORT_DANMAKU) {
                        mIvFloatBtn.setVisibility(View.VISIBLE);
                    }
                }else {
                    mIvFloatBtn.setVisibility(View.GONE);
                }
            }
            if (open) {
                // Fetches danmaku only if none have been fetched or requested for this episode.
                postDanmakuObtain();
            }
        }

        @Override
        public void onPostBtnClick() {
            onCommentBtnClick();
        }

        @Override
        public void hidePopupViews() {
            hideEpCatalogLayout();
        }

        // The bar may auto-hide only while the comment editor is hidden.
        @Override
        public boolean isOptBarCanHidden() {
            return mComiEditSendView.getVisibility() != View.VISIBLE;
        }

        @Override
        public void setBrightness(boolean auto_brightness, int brightness_value) {
            // With auto brightness, any window override of 0 or more is cleared so the system
            // value applies. Otherwise a value from 0 to 255 is mapped to 0–1: for example 128
            // gives about 0.50, and 0 gives 0, which is raised to 0.1. A negative value leaves the
            // window brightness unchanged.
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            if (auto_brightness) {
                if (attr.screenBrightness >= 0f) {
                    attr.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                }
            } else {
                if (brightness_value >= 0) {
                    attr.screenBrightness = (float)brightness_value / 255;
                    if (attr.screenBrightness <= 0f) {
                        attr.screenBrightness = 0.1f;
                    }
                }
            }
            getWindow().setAttributes(attr);
            // In night mode the bar gets a translucent black background; otherwise it is
            // transparent.
            if (SkinManager.getInstance().isNightMode()) {
                mOptBar.setBackgroundColor(0xA0000000);
            } else {
                mOptBar.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        @Override
        public void onFirstTimeToHide() {
            // Resizes the content child once, using the status bar height, then removes the layout
            // helper from this activity.
            new AndroidBug5497WorkaroundSupportingTranslucentStatus(CoolReaderActivity.this, true, getStatusBarHeight()).possiblyResizeChildOfContent();
            AndroidBug5497WorkaroundSupportingTranslucentStatus.removeAssist(CoolReaderActivity.this);
        }

        @Override
        public int getStatusBarHeight() {
            return CoolReaderActivity.this.getStatusBarHeight();
        }

        @Override
        public Activity getActivity() {
            return CoolReaderActivity.this;
        }

        @Override
        public void onAdCloseClick() {
            // Closing an ad sends the user to the VIP screen; the result is handled under
            // REQUEST_CODE_VIP.
            ComiReaderGlue.openVipActivityForResult(CoolReaderActivity.this,
                    mComicID,
                    mDataSource != null ? mDataSource.getCurrentEpId() : 0,
                    REQUEST_CODE_VIP);
        }
    };

    /**
     * Builds a new popup for each share. The share info depends on the mode: league first, then
     * bet, otherwise a normal comic share. All three use the current episode id, or 0 when there
     * is no data source.
     */
    private void doShare() {
        mShareWindow = new ComiSharePopupWindow(this);

        if(isLeagueMode()) {
            mShareWindow.setLeagueShareInfo(mComicID, mDataSource != null ? mDataSource.getCurrentEpId() : 0);
        } else if (isBetMode()) {
            mShareWindow.setBetComic(mComicID, mDataSource != null ? mDataSource.getCurrentEpId() : 0);
        } else {
            mShareWindow.setComiInfo(mComicID, mDataSource != null ? mDataSource.getCurrentEpId() : 0);
        }

        if (UserCache.getCurrentAccount() != null) {
            // For a logged-in user whose "comic_share" duty exists and is not yet "finished", the
            // popup shows that duty's award title.
            DutyTask.MineDutyResult.DutyItem duty_item = DutyTask.getDutyItemByType("comic_share");
            if (duty_item != null && !TextTool.isSame(duty_item.status, "finished")) {
                mShareWindow.setAwardTitle(getString(R.string.share_award_tip, duty_item.award_title));
            }
        }

        // Every outcome clears the held window and refreshes the bar's share tip, so onResume does
        // not check a popup that is already closed.
        mShareWindow.setListener(new ComiSharePopupWindow.ComiShareWindowListener() {
            @Override
            public void onComplete(String platform) {
                mShareWindow = null;
                mOptBar.updateShareTip();
            }

            @Override
            public void onCancle(String platform) {
                mShareWindow = null;
                mOptBar.updateShareTip();
            }

            @Override
            public void onError(String platform) {
                mShareWindow = null;
                mOptBar.updateShareTip();
            }
        });

        mShareWindow.show();
    }

     private ReaderDataSource.ReaderDataSourceListener mDataSourceListenerImpl = new ReaderDataSource.ReaderDataSourceListener() {
        @Override
        public void onFrameDataObtain(int error_code, final long curEPID, final Bookmark bookmark, final List<FrameInfo> frameList, final EpisodeEffectInfo effectInfo, final int readMode) {
            boolean bNotify = false;
            boolean bChangeOriention = false;
            // Everything below in this block needs a zero error code and at least one frame.
            // Otherwise the error branch at the end runs.
            if (error_code == 0 && frameList != null && frameList.size() > 0) {

                // Episodes with effects always read in portrait. bNotify is true only when no
                // rotation was needed, because a rotation reloads and comes back here.
                if (effectInfo != null && effectInfo.effect_list != null && effectInfo.effect_list.size() > 0) {
                    bChangeOriention = changeOriention(true);
                    bNotify = !bChangeOriention;
                } else {
                    // Without a manual choice, the saved preference wins, then the episode's read
                    // mode. When none of these applies, neither flag is set and the call falls
                    // through to the error handling below with error code 0.
                    if (mHaveChangeOrientionManual) {
                        bNotify = true;
                    } else {
                        int saved_read_orientioin = PreferenceTool.loadInt("user_prefer_read_orientioin", 0);
                        if (saved_read_orientioin == SAVED_READ_ORIENTION_H) {
                            bChangeOriention = changeOriention(false);
                            bNotify = !bChangeOriention;
                        } else if (saved_read_orientioin == SAVED_READ_ORIENTION_V) {
                            bChangeOriention = changeOriention(true);
                            bNotify = !bChangeOriention;
                        } else if (readMode == EpisodeExtInfo.READ_MODE_H_PAGE || readMode == EpisodeExtInfo.READ_MODE_H_SCROLL) {
                            bChangeOriention = changeOriention(false);
                            bNotify = !bChangeOriention;
                        } else if (readMode == EpisodeExtInfo.READ_MODE_V_PAGE || readMode == EpisodeExtInfo.READ_MODE_V_SCROLL) {
                            bChangeOriention = changeOriention(true);
                            bNotify = !bChangeOriention;
                        } else {
                            if (effectInfo != null && effectInfo.effect_list != null && effectInfo.effect_list.size() > 0) {
                                bChangeOriention = changeOriention(true);
                                bNotify = !bChangeOriention;
                            }
                        }
                    }
                }
                // Paged read modes use the pager reader (3). Scroll modes and any other value use
                // the primary reader (2). A manual mode lock makes changeToReader ignore this
                // choice.
                if (bNotify) {
                    if (readMode == EpisodeExtInfo.READ_MODE_H_PAGE || readMode == EpisodeExtInfo.READ_MODE_V_PAGE) {
                        changeToReader(3);
                    } else if (readMode == EpisodeExtInfo.READ_MODE_H_SCROLL || readMode == EpisodeExtInfo.READ_MODE_V_SCROLL) {
                        changeToReader(2);
                    } else {
                        changeToReader(2);
                    }
                }
                // Counted before any early exit, so an episode whose frames loaded counts as read
                // even if no reader is showing.
                mCurReadedEps.add(curEPID);

                // Recommendations are requested only on the last episode when the feature is on.
                // The request asks for 3 items and is answered in mFullComicListener. Otherwise
                // any recommendation block is hidden.
                if (AppInfo.SUPPORT_READER_RECOMMEND && mDataSource.isLast()) {
                    ContentListTask.requestComicList("multi_category",
                            "rating",
                            mComicID,
                            0,
                            3,
                            2,
                            0,
                            mDataSource.getCategoryIds(),
                            "CoolReaderActivity",
                            mFullComicListener);
                } else {
                    if (mCurrentReader != null) {
                        IReaderBottomView bottomView = mCurrentReader.getBottomView();
                        if (bottomView != null) {
                            bottomView.hideRecommend();
                        }
                    }
                }

                if (mDataSource.getEpExtInfo() != null) {
                    mOptBar.setEpTitle(mDataSource.getEpExtInfo().mEPTitle);
                }
            }

            // The frames are posted to the bar's queue instead of handed over at once, which lets
            // the new reader view settle first. The weak reference lets showLoading or showError
            // cancel the post.
            if (bNotify && mCurrentReader != null) {
                Runnable readRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (mCurrentReader != null) {
                            mCurrentReader.onFrameDataObtain(true, curEPID, bookmark, frameList, effectInfo);
                            if (mCurrentReader.getBottomView() != null) {
                                mCurrentReader.getBottomView().updateEpChange(!mDataSource.isFirst(), !mDataSource.isLast());
                            }
                        }
                    }
                };
                mPostedReadRunnable = new WeakReference<Runnable>(readRunnable);
                mOptBar.post(readRunnable);
                onEpExtInfoUpdate(mDataSource.getEpExtInfo());

                // A positive bookmark position tells the launcher where the next danmaku should
                // appear, so they match the resumed spot.
                if (bookmark != null && bookmark.mMarkPos > 0) {
                    mDanmakuLauncher.updateNextLaunchArea(bookmark.mMarkPos);
                }
                postDanmakuObtain();
            } else if (!bChangeOriention) {
                if (-13 == error_code) {
                    showError(ERROR_TYPE_NOTBUY);
                } else if (-12 == error_code) {
                    showError(ERROR_TYPE_NOVIP);
                } else {
                    onWebEpDataObtain(false, 0, null, null);
                }
            }
        }
        @Override
        public void onWebEpDataObtain(boolean success, long srcEpId, String strTitle, String strUrl) {
            if (success) {
                mOptBar.setEpTitle(strTitle);
                changeToReader(1);
            }
            if (mCurrentReader != null && success) {
                mCurrentReader.onWebEpDataObtain(true, strTitle, strUrl);
                IReaderBottomView  bv = mCurrentReader.getBottomView();
                if (bv != null) {
                    bv.updateEpChange(!mDataSource.isFirst(), !mDataSource.isLast());
                }
                postDanmakuObtain();
            } else {
                showError(ERROR_TYPE_NORMAL);
            }
        }

        @Override
        public void onFavorStatusUpdate(boolean favoring) {
            if (mCurrentReader != null && mCurrentReader.getBottomView() != null) {
                mCurrentReader.getBottomView().updateFavorStatus(favoring);
            }
        }

        @Override
        public void onEpExtInfoUpdate(EpisodeExtInfo episodeExtInfo) {
            if (episodeExtInfo != null && mCurrentReader != null && mCurrentReader.getBottomView() != null) {
                mCurrentReader.getBottomView().setPraiseCount(episodeExtInfo.mPraiseCount);
                if (episodeExtInfo.mPraise == BaseData.PRAISED_ALREADY) {
                    mCurrentReader.getBottomView().setBottomPraiseImageRes(R.drawable.read_bottom_praise_already);
                } else {
                    mCurrentReader.getBottomView().setBottomPraiseImageRes(R.drawable.read_bottom_praise);
                }

                mOptBar.setEpTitle(episodeExtInfo.mEPTitle);
            }
        }

        // Showing loading cancels any pending frame delivery. Resetting the danmaku status lets
        // the new episode fetch its own danmaku, and the catalog marks the new episode as current.
        @Override
        public void onStartChangeEpisode(final long epId) {
            showLoading();
            mRequestDamakuStatus = REQUEST_DANMAKU_NOT;

            if (mCurrentReader != null) {
                mCurrentReader.onChangeEpisode(epId);
            }

            mEpCatalogRecyclerAdapter.setCurrentEpid(epId);
        }

        // Only one dialog exists at a time. When one is already open, the new title, texts and
        // actions are ignored and only the dismiss listener is set again. A non-null cancelAction
        // makes the dialog modal.
        @Override
        public void showTipDialog(final int dialogType, String titleTxt, String contentTxt, String rightBtnTxt, final Runnable confirmAction, final Runnable cancelAction) {
            if (mReadTipDialog == null) {
                mReadTipDialog = new HorizontalConfirmDialog(CoolReaderActivity.this);
                mReadTipDialog.setTitleTxt(titleTxt);
                mReadTipDialog.setLeftBtnTitle(R.string.cancel);
                mReadTipDialog.setRightBtnTitle(rightBtnTxt);
                mReadTipDialog.setContent(contentTxt);
                if (cancelAction != null) {
                    mReadTipDialog.setCancelable(false);
                    mReadTipDialog.setCanceledOnTouchOutside(false);
                }
                mReadTipDialog.setListener(new HorizontalConfirmDialog.HorizontalConfirmDialogListener() {
                    @Override
                    public void onLeftBtnClick() {
                        // The dismiss listener is removed before dismissing, so the field is
                        // cleared here explicitly and the action runs after the dialog is gone.
                        if (mReadTipDialog != null) {
                            mReadTipDialog.setOnDismissListener(null);
                            mReadTipDialog.dismiss();
                            mReadTipDialog = null;
                        }
                        if (cancelAction != null) {
                            cancelAction.run();
                        }
                        // After cancelling the offline network-use tip, the reader is told to show
                        // its content anyway.
                        if (dialogType == ReaderDataSource.ReaderDataSourceListener.TIP_DIALOG_OFFLINE_NETUSE && mCurrentReader != null) {
                            mCurrentReader.onShowContent();
                        }
                    }

                    @Override
                    public void onRightBtnClick() {
                        if (mReadTipDialog != null) {
                            mReadTipDialog.setOnDismissListener(null);
                            mReadTipDialog.dismiss();
                            mReadTipDialog = null;
                        }

                        if (confirmAction != null) {
                            confirmAction.run();
                        }
                    }
                });

                mReadTipDialog.show();
            }

            // A dismissal from outside the buttons, such as back or an outside touch, also clears
            // the field, so the next request builds a fresh dialog.
            mReadTipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mReadTipDialog = null;
                }
            });
        }

        @Override
        public Context getActivityContext() {
            return CoolReaderActivity.this;
        }

        @Override
        public void onUpdateBottomPost(PostInfo postInfo, UserInfo userInfo) {
            if (mCurrentReader != null && mCurrentReader.getBottomView() != null) {
                if (postInfo != null && userInfo != null) {
                    boolean isBookByCategory = false;
                    // Read as (last episode) or (pager reader). Either one marks the post as
                    // book-by-category.
                    if (mDataSource != null && mDataSource.isLast() ||mCurrentReader.getCurrentType() == 3) {
                        isBookByCategory = true;
                    }
                    mCurrentReader.getBottomView().showEpPost(postInfo, userInfo, isBookByCategory);
                } else {
                    mCurrentReader.getBottomView().hideEpPost();
                }
            }
        }

        @Override
        public void onEpAtttacment(final FrameListTask.ReadRewardInfo rewardInfo, final AdContent epAdContent, final AdContent epAdBanner) {
            if (mCurrentReader != null) {
                if (rewardInfo != null) {
                    Runnable readRunnable = new Runnable() {
                        @Override
                        public void run() {
                            mCurrentReader.setRewardInfo(rewardInfo);
                        }
                    };
                    // Posted so it reaches the reader after frame delivery, which is queued on the
                    // same view.
                    mOptBar.post(readRunnable);
                }
                if (mCurrentReader.getBottomView() != null) {
                    // When both ad and banner are valid and the ad needs permission, a single
                    // request shows both, and the method returns so the banner is not handled a
                    // second time below.
                    if (epAdContent != null && epAdContent.isValid() && epAdBanner != null && epAdBanner.isValid() && epAdContent.content_type == BaseData.CONTENT_TYPE_GDT_AD
                            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissonForGdtAd(new Runnable() {
                            @Override
                            public void run() {
                                mCurrentReader.getBottomView().prepareEPAd(epAdContent);
                                mOptBar.showAdBanner(epAdBanner);
                            }
                        });
                        return;
                    }
                    if (epAdContent != null && epAdContent.isValid()) {
                        if (epAdContent.content_type == BaseData.CONTENT_TYPE_GDT_AD && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissonForGdtAd(new Runnable() {
                                @Override
                                public void run() {
                                    mCurrentReader.getBottomView().prepareEPAd(epAdContent);
                                }
                            });
                        } else {
                            mCurrentReader.getBottomView().prepareEPAd(epAdContent);
                        }
                    } else {
                        // A missing or invalid episode ad clears whatever ad the bottom view still
                        // holds.
                        mCurrentReader.getBottomView().clearEpAd();
                    }
                }

                // The banner is handled separately, so a valid banner still shows when the episode
                // ad is absent.
                if (epAdBanner != null && epAdBanner.isValid()) {
                    if (epAdBanner.content_type == BaseData.CONTENT_TYPE_GDT_AD && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissonForGdtAd(new Runnable() {
                            @Override
                            public void run() {
                                mOptBar.showAdBanner(epAdBanner);
                            }
                        });
                    } else {
                        mOptBar.showAdBanner(epAdBanner);
                    }
                }
            }
        }

        @Override
        public void onComicDetailUpdated() {
            mOptBar.upateCatalogBtn();
        }
    };

    // Ads of content type 23 need these runtime permissions before they are shown
    private void requestPermissonForGdtAd(Runnable successRunnable) {
        // All three permission codes are requested in one call, with their display names joined by
        // commas in the same order.
        requestPermission(new int[] {
                60,
                10,
                70
        },  getString(R.string.permission_read_phone_state) + "," +
            getString(R.string.permission_write_storage) + "," +
            getString(R.string.permission_location),
            successRunnable);
    }

    /**
     * Created in onCreate and reused. The catalog button fills it on open, and episode changes
     * update its current id.
     */
    private EpisodeCatalogRecyclerAdapter mEpCatalogRecyclerAdapter = null;

    /**
     * Ensures the page-enter statistic is reported once per activity instance, not on every
     * resume.
     */
    private boolean mStatReported = false;

    /**
     * Status bar height, or 0 until initStatusBar has measured a positive value.
     */
    private int mStatusBarHeight = 0;

    /**
     * "league" or "bet" from the intent selects the special float-button modes. isLeagueMode also
     * accepts a "leaguepage" stat source.
     */
    private String mReaderMode  = "other";
    private long mLeagueID      = 0L;
    private StatInfo mStatInfo  = null;

    /**
     * Recreated for each intent and bound to the danmaku view. The readers get it through
     * mCoolReadListener.
     */
    protected DanmakuLauncher mDanmakuLauncher = null;

    /**
     * Updates the float button only for a 499 code with a result while in bet mode. Betting on no
     * comic or on this one enables the button; betting on another comic disables it. A bet on this
     * comic with a positive count shows the "more" image and the number.
     */
    private BetTask.AbstractBetTaskListener mBetTaskListener = new BetTask.AbstractBetTaskListener() {
        @Override
        public void onObtainBetState(final int errorCode, final BetTask.BetResult betResult) {
            mIvFloatBtn.setLoading(false);
            if (errorCode == 499 && betResult != null && isBetMode()) {
                switch (betResult.bet_state) {
                    case BetTask.BET_STATE_BET_NOONE:
                        mIvFloatBtn.setImageResource(R.drawable.selector_reader_btn_float_bet);
                        mIvFloatBtn.setEnabled(true);
                        break;
                    case BetTask.BET_STATE_BET_CURRENT:
                        if (betResult.bet_count > 0) {
                            mIvFloatBtn.setImageResource(R.drawable.selector_reader_btn_float_bet_more);
                            mIvFloatBtn.updateBetNumber(betResult.bet_count);
                        } else {
                            mIvFloatBtn.setImageResource(R.drawable.selector_reader_btn_float_bet);
                        }
                        mIvFloatBtn.setEnabled(true);
                        break;
                    case BetTask.BET_STATE_BET_ANOTHER:
                        mIvFloatBtn.setImageResource(R.drawable.selector_reader_btn_float_bet);
                        mIvFloatBtn.setEnabled(false);
                        break;
                }
            }
        }
    };

    private PraiseTask.AbstractPraiseTaskListener mPraiseTaskListener = new PraiseTask.AbstractPraiseTaskListener() {
        @Override
        public void onObtainVoteState(int errorCode, PraiseTask.VoteState voteState) {
            // The loading spinner always stops. Outside league mode nothing else changes, and on
            // failure the locally known mHasVoted is shown again.
            mIvFloatBtn.setLoading(false);
            if (isLeagueMode()) {
                if (errorCode == 499 && voteState != null) {
                    if (voteState.voted != 1) {
                        updateVoteState(false);
                    } else {
                        updateVoteState(true);
                    }
                } else {
                    updateVoteState(mHasVoted);
                }
            }
        }
    };

    private ContentListTask.IFullComicTaskListener mFullComicListener = new ContentListTask.IFullComicTaskListener() {
        @Override
        public void onMoreComicObtained(final int errorCode,
                                        final long maxWeight,
                                        final boolean bRefresh,
                                        final List<ComicContent> comicList) {
            // Recommendations are shown only when the code is not 498 and at least 3 comics came
            // back, matching the count requested in onFrameDataObtain.
            if (errorCode != 498 &&
                    comicList !=null &&
                    comicList.size() >= 3) {
                if (mCurrentReader != null && mCurrentReader.getBottomView() != null) {
                    mCurrentReader.getBottomView().showRecommend(comicList);
                }
            }
        }
        @Override
        public void onCacheObtained(final List<ComicContent> comicList) {}
    };

    /**
     * Callbacks every reader uses to reach the activity: touches, episode navigation, bar
     * visibility, the data source and danmaku launcher, and the loading, error and content
     * screens.
     */
    private CoolReadBase.CoolReadListener mCoolReadListener = new CoolReadBase.CoolReadListener() {
        @Override
        public void onReaderTouch(MotionEvent event) {
            handleTouchEvent(event);
        }

        @Override
        public long getComicId() {
            return mComicID;
        }

        @Override
        public ReaderDataSource getDataSource() {
            return mDataSource;
        }

        @Override
        public long getCurrentEpid() {
            return mDataSource != null ? mDataSource.getCurrentEpId() : 0;
        }

        @Override
        public void onPagerReadInfoChange(String info) {
            mTvPagerInfo.setText(info);
        }

        @Override
        public void hideOperationBar() {
            mOptBar.hide(true, getWindow().getDecorView());
        }

        @Override
        public void showOperationBar(boolean haveTransAnim) {
            mOptBar.show(haveTransAnim, getWindow().getDecorView(), getStatusBarHeight());
        }

        @Override
        public void onShowReadError() {
            // Besides the error screen, focus moves to the error view.
            showError(ERROR_TYPE_NORMAL);
            mErrorView.setFocusable(true);
            mErrorView.setFocusableInTouchMode(true);
            mErrorView.requestFocus();
        }

        @Override
        public void onShowReadContent() {
            showContent();
        }

        @Override
        public void onShowReadLoading() {
            showLoading();
        }

        @Override
        public int getStatusBarHeight() {
            return CoolReaderActivity.this.getStatusBarHeight();
        }

        @Override
        public DanmakuLauncher getDanmakuLauncher() {
            return mDanmakuLauncher;
        }

        @Override
        public void onPreviousEpClick() {
            processPreviousEpClick();
        }

        @Override
        public void onNextEpClick() {
            processNextEpClick();
        }

        @Override
        public boolean checkLogin() {
            return CoolReaderActivity.this.checkLogin();
        }

        @Override
        public Activity getActivity() {
            return CoolReaderActivity.this;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.mSetStatusBarColor = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cool_reader);

        mOptBar             = (ReaderOprationBar) findViewById(R.id.comi_reader_opt_bar);
        mLoadingView= (LoadingView) findViewById(R.id.comi_read_loading);
        mErrorView = (ErrorView) findViewById(R.id.comi_read_error);

        mLvEpCatalog = (RecyclerView) findViewById(R.id.lv_read_ep_catalog);
        mLayoutEpCatalog = findViewById(R.id.layout_read_ep_catalog);
        mGuideView    = (ReaderGuideView) findViewById(R.id.layout_guide);
        mIvFloatBtn = (ReaderFloatBtnView) findViewById(R.id.reader_float_btn);
        mComiEditSendView = (ComiEditSendView) findViewById(R.id.reader_comment_post);
        mCommentShadow      = findViewById(R.id.reader_comment_shadow);

        mDanmakuView = (DanmakuView)findViewById(R.id.comi_read_danmaku_view);

        mRootLayout = (ReaderRootLayout) findViewById(R.id.cool_read_root_layout);

        mTvPagerInfo = (TextView) findViewById(R.id.tv_read_pager_info);
        mTvCatalogOrder = (TextView) findViewById(R.id.read_catalog_order);

        mDanmakuToast = (DanmakuToast) findViewById(R.id.read_danmaku_toast);

        mIvFloatBtn.setOnClickListener(this);
        mCommentShadow.setOnClickListener(this);
        mTvCatalogOrder.setOnClickListener(this);

        View vHide = findViewById(R.id.layout_read_hide_bar);
        if (vHide != null) {
            vHide.setOnClickListener(this);
        }
        View viewAllEp = findViewById(R.id.read_catalog_allep);
        if (viewAllEp != null) {
            viewAllEp.setOnClickListener(this);
        }

        // Without danmaku support, the danmaku view and float button are removed. Otherwise the
        // danmaku layer is a third of the screen height; for example 1920 gives 640. An unknown
        // height of 0 keeps the layout size.
        if (AppInfo.SUPPORT_DANMAKU) {
            int screen_height = DeviceInfo.getScreenHeight();
            if (screen_height > 0) {
                ViewGroup.LayoutParams lp = mDanmakuView.getLayoutParams();
                lp.height = screen_height / 3;
                mDanmakuView.setLayoutParams(lp);
            }

            mDanmakuView.setDanmakuListener(mDanmakuLis);
        } else {
            mDanmakuView.setVisibility(View.GONE);
            mIvFloatBtn.setVisibility(View.GONE);
        }

        mErrorView.setErrorViewListener(mErrorViewLis);
        mErrorView.setErrorViewBtnListener(mErrorViewBtnLis);

        mEpCatalogRecyclerAdapter = new EpisodeCatalogRecyclerAdapter();
        mEpCatalogRecyclerAdapter.setListener(mEpisodeCatalogListener);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mLvEpCatalog.setLayoutManager(layoutManager);
        mLvEpCatalog.setAdapter(mEpCatalogRecyclerAdapter);

        mComiEditSendView.setComiEditSendListener(mPostViewLis);

        mOptBar.setListener(mOptBarListenerImpl);
        mGuideView.setListener(new ReaderGuideView.ReaderGuideViewListener() {
            @Override
            public void onGuideEnd() {
                mGuideView.setVisibility(View.GONE);
            }

        });

        mVTracker = VelocityTracker.obtain();

        mStaticHandler = new StaticHandler(mHandlerListener);

        // Exactly one scroller is created here, which is what the null checks in the handler and
        // onScrollTouchUp rely on.
        if (DeviceInfo.isOSVersionSupport(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
            mDanmakuScroller = new Scroller(this, new AccelerateInterpolator());
        } else {
            mDanmakuScrollerCompat = ScrollerCompat.create(this);
        }

        mMaximumVelocity = ViewConfiguration.get(this).getScaledMaximumFlingVelocity();

        // This must come after the view lookups, because processNewIntent drives mOptBar,
        // mDanmakuView, mIvFloatBtn and mRootLayout.
        processNewIntent(getIntent());

        mSeeAll = PreferenceTool.loadBoolean("see_all_set");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processNewIntent(intent);
    }

    /**
     * Sets up a reading session from an intent, both at creation and when a new intent arrives. A
     * fresh data source and danmaku launcher are built, the comic and mode come from the intent,
     * loading starts, and the float button is set up for league, bet or danmaku mode.
     */
    private void processNewIntent(Intent intent) {
        // The old source's listener is removed so its late callbacks no longer reach this
        // activity.
        if (mDataSource != null) {
            mDataSource.setListener(null);
        }
        mDataSource = new ReaderDataSource();
        mDataSource.setListener(mDataSourceListenerImpl);
        mOptBar.setReadDataSource(mDataSource);

        mComicID = BaseIntent.getComicID(intent);
        mReaderMode = BaseIntent.getReaderMode(intent);
        mLeagueID = BaseIntent.getLeagueID(intent);
        mHasVoted = BaseIntent.isPraiseClick(intent);

        mStatInfo = BaseIntent.getStatInfo(intent);

        String stat_from = mStatInfo != null ? mStatInfo.stat_from : null;

        mComiEditSendView.setComicID(mComicID);

        mDanmakuView.start();
        mDanmakuLauncher = new DanmakuLauncher();
        mDanmakuLauncher.bindView(mDanmakuView);

        showLoading();
        mDataSource.setParams(intent);
        mDataSource.setStatInfo(mStatInfo);
        // Opening from either offline source marks the data source as offline.
        mDataSource.setIsFromOffline(TextTool.isSame(stat_from, "offline_bookcase") || TextTool.isSame(stat_from, "offline_download_select"));
        mDataSource.active(false);

        // Without an account, league and bet buttons are shown without a state query. The danmaku
        // button keeps its visibility until content shows and the danmaku flag is open.
        if (UserCache.getCurrentAccount() == null) {
            if(isLeagueMode()) {
                mIvFloatBtn.setImageResource(R.drawable.selector_reader_btn_float_vote);
                mRootLayout.setFloatBtnType(2);
                mIvFloatBtn.setVisibility(View.VISIBLE);
            } else if (isBetMode()) {
                mIvFloatBtn.setImageResource(R.drawable.selector_reader_btn_float_bet);
                mRootLayout.setFloatBtnType(2);
                mIvFloatBtn.setVisibility(View.VISIBLE);
            } else {
                mIvFloatBtn.setImageResource(R.drawable.selector_reader_btn_float_danmaku);
                mRootLayout.setFloatBtnType(1);
            }
        } else {
            // With an account, vote or bet state is queried once. The button shows a spinner until
            // the task listener answers.
            mHaveQueryLeagueState = true;
            if (isLeagueMode()) {
                mIvFloatBtn.setImageResource(R.drawable.selector_reader_btn_float_vote);
                mRootLayout.setFloatBtnType(2);
                PraiseTask.queryVoteState(mComicID, UserCache.getCurrentCCID(), mPraiseTaskListener, TAG);
                mIvFloatBtn.setLoading(true);
                mIvFloatBtn.setVisibility(View.VISIBLE);
            } else if (isBetMode()) {
                mIvFloatBtn.setImageResource(R.drawable.selector_reader_btn_float_bet);
                mRootLayout.setFloatBtnType(2);
                BetTask.queryBetState(mComicID, mBetTaskListener, TAG);
                mIvFloatBtn.setLoading(true);
                mIvFloatBtn.setVisibility(View.VISIBLE);
            } else {
                mIvFloatBtn.setImageResource(R.drawable.selector_reader_btn_float_danmaku);
                mRootLayout.setFloatBtnType(1);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!mStatReported) {
            mStatReported = true;
            ReaderStat.reportReaderPageEnter(mStatInfo);
        }

        // A share popup left open while the app was paused is checked for completion on return.
        if (mShareWindow != null) {
            mShareWindow.checkComplete();
        }
        boolean night_mode = SkinManager.getInstance().isNightMode();

        // Saved brightness is applied only if a brightness preference exists or night mode is on.
        // Missing values default to auto brightness and -1, which leaves manual brightness
        // untouched.
        if (PreferenceTool.containValue("reader_bright_autho_withsys") ||
                PreferenceTool.containValue("reader_saved_bright") ||
                night_mode)
        {
            boolean auto_brightness = PreferenceTool.loadBoolean("reader_bright_autho_withsys", true);
            int brightness_value = PreferenceTool.loadInt("reader_saved_bright", -1);
            mOptBarListenerImpl.setBrightness(auto_brightness, brightness_value);
        }
    }

    @Override
    protected void onPause() {
        super.mUnRegisterEventOnPause = false;
        super.onPause();

        if (mCurrentReader != null) {
            mCurrentReader.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // The reader is destroyed and the danmaku view stopped before the base class; the bar
        // shuts down after it.
        mRootLayout.savePosition();
        mVTracker.recycle();
        if (mDanmakuScroller != null) {
            mDanmakuScroller.abortAnimation();
        }
        if (mDanmakuScrollerCompat != null) {
            mDanmakuScrollerCompat.abortAnimation();
        }
        if (mCurrentReader != null) {
            mCurrentReader.onDestroy();
        }
        if (mDanmakuView != null) {
            mDanmakuView.stop();
        }
        mPostedReadRunnable = null;

        super.onDestroy();
        mOptBar.shutdown();
    }

    @Override
    public void onBackPressed() {
        // Back closes the comment editor first, then the catalog. Only when neither is open does
        // it leave through handleFinish, which may show the favorite tip.
        if (mComiEditSendView.isEditMode()) {
            updateCommentPostView(false);
        } else if (mLayoutEpCatalog.getVisibility() == View.VISIBLE) {
            hideEpCatalogLayout();
        } else {
            handleFinish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The reader gets the key first; the activity handles it only if the reader declines or
        // none exists.
        return (mCurrentReader != null && mCurrentReader.onKeyDown(keyCode, event)) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ComiLog.logDebug(TAG,"onActivityResult requestcode: " + requestCode + ", resultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        // A confirmed read-level result reloads the current episode. Any other result is ignored.
        if (requestCode == REQUEST_CODE_READ_LEVEL) {
            if (resultCode == RESULT_OK) {
                if (mDataSource != null) {
                    mDataSource.reloadCurrentEp();
                }
            }
        } else if (requestCode == REQUEST_CODE_VIP) {
            // Only a VIP type of 3 reacts. A no-VIP error screen reloads, and the episode ad is
            // hidden whatever the error state.
            int vipType = VipInfo.getValidVipType(UserCache.getVipInfo());
            if (vipType == 3) {
                if (mErrorType == ERROR_TYPE_NOVIP && mDataSource != null) {
                    showLoading();
                    mDataSource.active(false);
                }
                if (mCurrentReader != null && mCurrentReader.getBottomView() != null) {
                    mCurrentReader.getBottomView().hideEpAd();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int view_id = v.getId();
        // The float button votes or cancels in league mode, bets in bet mode, and otherwise opens
        // the danmaku editor. Voting and betting need the button enabled, a login and no spinner
        // already running.
        if (view_id == R.id.reader_float_btn) {
            if (isLeagueMode()) {
                if (mIvFloatBtn.isEnabled() && checkLogin() && !mIvFloatBtn.isShowLoading()) {
                    mIvFloatBtn.setLoading(true);
                    if (mHasVoted) {
                        PraiseTask.cancelVoteLeagueComic(mComicID, UserCache.getCurrentCCID(), UserCache.getCurrentCCToken(), UserCache.getCurrentUserType(), TAG);
                        ReaderStat.reportReadBarAction("周赛取消投票");
                    } else {
                        PraiseTask.voteLeagueComic(mComicID, UserCache.getCurrentCCID(), UserCache.getCurrentCCToken(), UserCache.getCurrentUserType(), TAG);
                        ReaderStat.reportReadBarAction("周赛投票");
                    }
                }
            } else if (isBetMode()) {
                if (mIvFloatBtn.isEnabled() && checkLogin() && !mIvFloatBtn.isShowLoading()) {
                    // A visible number on the button means a bet already exists, so the tap is
                    // reported as adding to the bet.
                    if (mIvFloatBtn.isTextViewVisible()) {
                        ReaderStat.reportReadBarAction("周赛加注");
                    } else {
                        ReaderStat.reportReadBarAction("周赛下注");
                    }
                    mIvFloatBtn.setLoading(true);
                    BetTask.betComic(mComicID, 1, TAG);
                }
            } else {
                ComiAccountInfo accountInfo = UserCache.getCurrentAccount();
                if (accountInfo != null) {
                    PrivilegeInfo privilege_item = null;
                    if (accountInfo.mLevelInfo != null) {
                        privilege_item = LevelConfigTask.getPrivilege("send_danmaku");
                    }

                    // Danmaku need the "send_danmaku" privilege level. For example, a privilege
                    // level of 5 against a user level of 3 shows the limit toast; with no level
                    // info the editor opens.
                    if (privilege_item != null && accountInfo.mLevelInfo != null && privilege_item.level > accountInfo.mLevelInfo.level) {
                        ComiToast.showToast(getString(R.string.danmaku_privilege_limit, privilege_item.level));
                    } else {
                        updateCommentPostView(true);
                    }
                } else {
                    ComiReaderGlue.openLoginActivity(this, "send_comment", "发送评论");
                }
            }
        } else if (view_id == R.id.reader_comment_shadow) {
            updateCommentPostView(false);
        } else if(view_id == R.id.layout_read_hide_bar) {
            hideEpCatalogLayout();
        } else if(view_id == R.id.read_catalog_order) {
            mEpCatalogRecyclerAdapter.clickOrderBtn();
            updateCatalogOrderBtn();
        } else if(view_id == R.id.read_catalog_allep) {
            ComiReaderGlue.openComicDetailActivity(this, mComicID, "readerpage", "阅读页目录");
            ReaderStat.reportReadBarAction("目录内切集");
        }
    }

    /**
     * Switches to the content state: no error, loading and error views hidden, reader shown with
     * auto-save, danmaku state applied again, and the guide and pager info shown where they apply.
     */
    void showContent() {
        mErrorType = ERROR_TYPE_NOERR;
        // Closing a pending buy dialog keeps its checkbox state for the next one.
        if (mBuyEpDlg != null) {
            mIsAutoBuEp = mBuyEpDlg.isChecked();
            mBuyEpDlg.dismiss();
            mBuyEpDlg = null;
        }

        initStatusBar();
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mOptBar.updateUiMode(true, isLeagueMode(), isBetMode());
        if (mCurrentReader != null) {
            mCurrentReader.onShowContent();
            mCurrentReader.startAutoSaveTask();
        }

        // The current danmaku flag is replayed through the bar listener, so the danmaku view and
        // button match it once the error view is gone.
        mOptBarListenerImpl.onDanmuFlagClick(mOptBar.isDanmuFlagOpen());

        // The guide appears once per install, outside bet and league mode. Both this path and a
        // swipe during the guide mark it as seen.
        if(!PreferenceTool.loadBoolean("read_guide_v2_state", false) && !isBetMode() && !isLeagueMode()) {
            mGuideView.setVisibility(View.VISIBLE);
            mGuideView.showGuideView();
            PreferenceTool.saveBoolean("read_guide_v2_state", true);
        }
        if (mDataSource.isPagerSupport()) {
            mTvPagerInfo.setVisibility(View.VISIBLE);
        } else {
            mTvPagerInfo.setVisibility(View.GONE);
        }

        // League and bet always show the button. Normal mode shows it only with danmaku support
        // and the flag open.
        if (isLeagueMode() || isBetMode() || (AppInfo.SUPPORT_DANMAKU && mOptBar.isDanmuFlagOpen())) {
            mIvFloatBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches to the loading state: the catalog and float button hide, pending frame delivery is
     * cancelled, and the bar is forced visible in non-content mode.
     */
    void showLoading() {
        mErrorType = ERROR_TYPE_NOERR;
        if (mBuyEpDlg != null) {
            mIsAutoBuEp = mBuyEpDlg.isChecked();
            mBuyEpDlg.dismiss();
            mBuyEpDlg = null;
        }
        hideEpCatalogLayout();
        mIvFloatBtn.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mTvPagerInfo.setVisibility(View.GONE);

        // Removing the posted runnable keeps frames for the previous episode or attempt from
        // reaching the reader after loading has started again.
        if (mPostedReadRunnable != null && mPostedReadRunnable.get() != null) {
            mOptBar.removeCallbacks(mPostedReadRunnable.get());
        }
        mPostedReadRunnable = null;

        mOptBar.show(false, getWindow().getDecorView(), mStatusBarHeight);
        mOptBar.updateUiMode(false, isLeagueMode(), isBetMode());
        if (mCurrentReader != null) {
            mCurrentReader.onShowLoading();
        }
    }

    /**
     * Shows the error screen for the given type. Pending frame delivery is cancelled, the bar is
     * forced visible, and mErrorType is set to match.
     */
    void showError(int type) {
        initStatusBar();
        mErrorView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mTvPagerInfo.setVisibility(View.GONE);

        mOptBar.show(false, getWindow().getDecorView(), mStatusBarHeight);
        mOptBar.updateUiMode(false, isLeagueMode(), isBetMode());

        if (mPostedReadRunnable != null && mPostedReadRunnable.get() != null) {
            mOptBar.removeCallbacks(mPostedReadRunnable.get());
        }
        mPostedReadRunnable = null;

        if (mCurrentReader != null) {
            mCurrentReader.onShowError();
        }

        mIvFloatBtn.setVisibility(View.GONE);
        // Anything other than no-VIP or not-bought is treated as a normal error with the view's
        // default look.
        switch (type) {
            case ERROR_TYPE_NOVIP:
                mErrorView.setErrorImage(R.drawable.read_vip_buy_tip_bg);
                mErrorView.setErrorText(R.string.read_error_tip_buyvip);
                mErrorView.showBtn(R.string.read_error_btn_buyvip);
                mErrorType = ERROR_TYPE_NOVIP;
                break;
            case ERROR_TYPE_NOTBUY:
                mErrorView.setErrorImage(R.drawable.read_vip_buy_tip_bg);
                mErrorView.setErrorText(R.string.read_error_tip_buyep_new);
                mErrorType = ERROR_TYPE_NOTBUY;
                // the buy dialog was never opened (showBuyEpDlg had no caller)
                showBuyEpDlg();
                break;
            case ERROR_TYPE_NORMAL:
            default:
                mErrorView.restoreToDefault();
                mErrorType = ERROR_TYPE_NORMAL;
                break;
        }
    }

    /**
     * Sorts reader touches into taps and drags. Taps act by third of the view height, and every
     * touch-up starts a danmaku fling from the tracked velocity.
     */
    private void handleTouchEvent(MotionEvent e) {
        if (mCurrentReader == null) {
            return;
        }

        mVTracker.addMovement(e);
        if (e == null || mOptBar == null) {
            return;
        }

        // The action is masked so pointer-index bits do not stop multi-touch events from matching.
        switch (e.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                mTouchMoved = false;
                mTouchY = e.getY();
                mTouchX = e.getX();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Movement is not measured while the guide is showing, so any touch-up then counts
                // as a tap and is ignored by the tap check.
                if (!mTouchMoved && mGuideView.getVisibility() != View.VISIBLE) {
                    float diff_touch_x = e.getX();
                    float diff_toush_y = e.getY();
                    if (mCurrentReader.getCurrentType() == 3 &&
                            (Math.abs(diff_touch_x - mTouchX) > 1 || Math.abs(diff_toush_y - mTouchY) > 1)) {
                        mTouchMoved = true;
                    } else {
                        if (Math.abs(diff_toush_y - mTouchY) > 1) {
                            mTouchMoved = true;
                        } else if (Math.abs(mTouchY - diff_toush_y) > 1 && !(getContentScrollY() >= (getContentHeight() - getContentViewHeight()))) {
                            mTouchMoved = true;
                        } else if (Math.abs(diff_touch_x - mTouchX) > 1 || Math.abs(diff_toush_y - mTouchY) > 1) {
                            mTouchMoved = true;
                        }
                    }
                }
                break;
            }
            // The tap check below runs only for a tap with no guide showing. A drag while the
            // guide is shown closes the guide and saves it as seen.
            case MotionEvent.ACTION_UP: {
                if (!mTouchMoved) {
                    if (mGuideView.getVisibility() != View.VISIBLE) {
                        int viewHeight = getContentViewHeight();
                        // realY comes from integer division. For example, a view height of 1200
                        // gives 300: a tap at 250 scrolls up by 800, a tap at 600 toggles the bar,
                        // and a tap at 1000 scrolls down by 800.
                        float realY = viewHeight / 4;
                        float mouthY = mTouchY;
                        int contentY = getContentScrollY();
                        ComiLog.logDebug(TAG, "realY: " + mouthY + ", mouthcY:" + mTouchY);
                        boolean mClick = false;
                        // top quarter scrolls up, middle toggles the bar, bottom quarter scrolls down
                        if (mouthY <= realY) {
                            // Scrolling up hides the bar unless the content is already at the top,
                            // where the tap toggles the bar instead.
                            mCurrentReader.aniScroll(-viewHeight * 2 / 3);
                            if (contentY > 0) {
                                mOptBar.hide(true, getWindow().getDecorView());
                            } else {
                                mClick = true;
                            }
                        } else if (mouthY <= realY * 3) {
                            if (!mOptBar.isVisible()) {
                                ReaderStat.reportReadBarAction("点击屏幕唤出工具条");
                            }
                            mClick = true;
                        } else {
                            mCurrentReader.aniScroll(viewHeight * 2 / 3);
                            // Scrolling down hides the bar unless the scroll position has reached
                            // the comic height, where the tap toggles the bar instead.
                            if (contentY < getComicHeight()) {
                                mOptBar.hide(true, getWindow().getDecorView());
                            } else {
                                mClick = true;
                            }
                        }

                        if (mClick) {
                            if (mOptBar.isVisible()) {
                                mOptBar.hide(true, getWindow().getDecorView());
                            } else {
                                mOptBar.show(true, getWindow().getDecorView(), getStatusBarHeight());
                            }
                        }
                    }
                } else {
                    if (mGuideView.getVisibility() == View.VISIBLE) {
                        mGuideView.setVisibility(View.GONE);
                        PreferenceTool.saveBoolean("read_guide_v2_state", true);
                    }
                }
                mTouchY = 0;
                // Reached for taps and drags alike, so every touch-up feeds the danmaku speed.
                onScrollTouchUp();
            }
            break;
            case MotionEvent.ACTION_CANCEL: {
                mVTracker.clear();
            }
            break;
            default: {
                break;
            }
        }
    }

    /**
     * Takes the absolute y speed of the finished touch in pixels per second, capped at the
     * maximum, and flings the active scroller with it. Any running poll is cancelled and a new one
     * starts. For example, a 3000 px/s swipe starts a fling at 3000 that the handler converts to a
     * percentage.
     */
    void onScrollTouchUp() {
        mVTracker.computeCurrentVelocity(1000, mMaximumVelocity);

        int inita = (int) Math.abs(mVTracker.getYVelocity());
        mVTracker.clear();

        mStaticHandler.removeMessages(MSG_SCROLL_DANMU);

        if (mDanmakuScroller != null) {
            mDanmakuScroller.abortAnimation();
            // Only velocity matters, not position, so the fling starts at 0 with a 0–20000 y
            // range, wide enough that bounds rarely end it before friction does.
            mDanmakuScroller.fling(0, 0, 0, inita, 0, 0, 0, 20000);
        } else {
            mDanmakuScrollerCompat.abortAnimation();
            mDanmakuScrollerCompat.fling(0, 0, 0, inita, 0, 0, 0, 20000);
        }

        mStaticHandler.sendEmptyMessage(MSG_SCROLL_DANMU);
    }

    /**
     * Measures lazily. A return of 0 means the measurement found no status bar inset.
     */
    int getStatusBarHeight() {
        if (mStatusBarHeight <= 0) {
            initStatusBar();
        }
        return mStatusBarHeight;
    }

    /**
     * Nothing happens at the first episode or when the data source refuses the change. Otherwise
     * danmaku reset and the read end is reported.
     */
    void processPreviousEpClick() {
        if (mDataSource.changeToPrevious()) {
            onClickEpChange();
        }
    }

    void processNextEpClick() {
        if (mDataSource.changeToNext()) {
            onClickEpChange();
        }
    }

    /**
     * Only account events of type 0 are handled. The vote or bet query runs only if it was not run
     * at start-up, and no-VIP or not-bought screens reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(AccountEvent event) {
        if (event == null) {
            return;
        }

        if (event.mAccountEvent == 0) {
            if (mHaveQueryLeagueState == false) {
                if (isLeagueMode()) {
                    PraiseTask.queryVoteState(mComicID, UserCache.getCurrentCCID(), mPraiseTaskListener, TAG);
                } else if (isBetMode()) {
                    BetTask.queryBetState(mComicID, mBetTaskListener, TAG);
                }
            }

            if (mDataSource != null) {
                if (mErrorType == ERROR_TYPE_NOVIP) {
                    showLoading();
                    mDataSource.active(false);
                } else if (mErrorType == ERROR_TYPE_NOTBUY) {
                    showLoading();
                    mDataSource.active(true);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(PraiseEvent event) {
        mIvFloatBtn.setLoading(false);

        // Only "vote" praise for a non-zero comic in league mode changes the vote button. Every
        // praise event still goes to the data source, and the spinner always stops.
        if (event != null && "vote".equals(event.mPraiseType) && event.mComicID != 0 && isLeagueMode()) {
            switch (event.mPraise) {
                case BaseData.PRAISED_ALREADY:
                    updateVoteState(true);
                    break;
                case BaseData.PRAISED_CANCEL:
                    updateVoteState(false);
                    break;
                default:
                    break;
            }
        }

        mDataSource.proccessPraiseEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(BetEvent event) {
        mIvFloatBtn.setLoading(false);
        // A result of 0 shows the new bet count. A result of 1 shows the no-money toast, and other
        // results only stop the spinner.
        if (event != null && event.mBetResult.ret == 0) {
            mIvFloatBtn.updateBetNumber(event.mBetResult.bet_count);
        } else if (event != null && event.mBetResult.ret == 1) {
            ComiToast.showToast(R.string.league_bet_no_moneytip);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(FavorEvent event) {
        // A missing or empty favor list is ignored. Single operations act only when the first
        // entry is this comic.
        if (event == null || event.mFavorList == null || event.mFavorList.size() <= 0) {
            return;
        }

        switch (event.mFavorOperateType) {
            case UserDataTask.FAVOR_SINGLE: {
                Favorites favorInfo = event.mFavorList.get(0);
                if (favorInfo != null && favorInfo.mID == mComicID) {
                    if (event.mSuccess) {
                        mDataSourceListenerImpl.onFavorStatusUpdate(true);
                        if (TextTool.isSame(favorInfo.mFavorOperatePos, "read_page_dialog")) {
                            ComiToast.showToast(R.string.detailspage_isfavor);
                        }
                    } else {
                        ComiToast.showToast(R.string.detailspage_favor_fal);
                    }
                }
                break;
            }

            case UserDataTask.UNFAVOR_SINGLE: {
                Favorites favorInfo = event.mFavorList.get(0);
                if (favorInfo != null && favorInfo.mID == mComicID) {
                    if (event.mSuccess) {
                        mDataSourceListenerImpl.onFavorStatusUpdate(false);
                    } else {
                        ComiToast.showToast(R.string.detailspage_favor_fal);
                    }
                }
                break;
            }
            // In a list operation this comic is found by id. The favor status is updated only when
            // the operation succeeded and the comic is in the list.
            case UserDataTask.FAVOR_BY_LIST: {
                if (event.mSuccess) {
                    Favorites readFavor = null;
                    for (Favorites favorInfo : event.mFavorList) {
                        if (favorInfo.mID == mComicID) {
                            readFavor = favorInfo;
                            break;
                        }
                    }
                    if (readFavor != null) {
                        mDataSourceListenerImpl.onFavorStatusUpdate(false);
                    }
                }
            }
        }
    }

    /**
     * Opens the episode buy dialog unless one is already open or the current episode has no
     * product info. After a successful purchase the episode reloads through active(true), and
     * later dialogs can buy automatically.
     */
    private void showBuyEpDlg() {
        if (mBuyEpDlg != null) {
            return;
        }

        ComicEpisode comicEpisode = null;
        if (mDataSource != null) {
            comicEpisode = mDataSource.getEpInfo(mDataSource.getCurrentEpId());
        }

        if (comicEpisode == null || comicEpisode.product_info == null) {
            return;
        }

        mBuyEpDlg = new ProductBuyDialog(CoolReaderActivity.this,"ep_buy");
        if (mDataSource != null) {
            mBuyEpDlg.setProductIDs(mComicID, mDataSource.getCurrentEpId(), 0, 0);
        }
        // The checkbox is read on every kind of dismissal, so the auto-buy choice survives into
        // the next dialog.
        mBuyEpDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mBuyEpDlg != null) {
                    mIsAutoBuEp = mBuyEpDlg.isChecked();
                }
                mBuyEpDlg = null;
            }
        });
        // Only a result of 0 counts as a purchase. It closes the dialog, reloads, and enables
        // auto-confirm for later dialogs.
        mBuyEpDlg.setBuyTaskListener(new ProductBuyTask.ProductBuyTaskListener() {
            @Override
            public void onBuyResult(ProductBuyEvent buyEvent) {
                if (buyEvent != null && buyEvent.mRet == 0) {
                    if (mBuyEpDlg != null) {
                        mBuyEpDlg.dismiss();
                    }
                    if (mDataSource != null) {
                        showLoading();
                        mDataSource.active(true);
                    }
                    mHaveShowBuyEpDlg = true;
                }
            }
        });
        mBuyEpDlg.showCheckText(R.string.read_buy_ep_auto, mIsAutoBuEp);
        mBuyEpDlg.setProductBuy(comicEpisode.product_info, R.string.read_error_dlg_title_buyep, R.string.read_error_dlg_content_buyep);
        mBuyEpDlg.show();

        // Auto-confirm needs both the checked box and an earlier purchase in this activity. A
        // first dialog always waits for the user.
        if (mIsAutoBuEp && mHaveShowBuyEpDlg) {
            mBuyEpDlg.onRightBtnClick();
        }
    }

    /**
     * Clears launched danmaku and reports the end of the previous episode as an episode switch,
     * not an exit.
     */
    private void onClickEpChange() {
        mDanmakuLauncher.reset();
        reportReadEnd(false);
    }

    /**
     * Opens login and returns false when there is no account, so callers can stop at once.
     */
    private boolean checkLogin() {
        ComiAccountInfo account_info = UserCache.getCurrentAccount();
        if (account_info == null) {
            ComiReaderGlue.openLoginActivity(CoolReaderActivity.this, "readerpage", "阅读页");
            return false;
        }
        return true;
    }

    /**
     * Measures the status bar height from the top of the window's visible frame, once, while no
     * positive value is known. On Jelly Bean and later it also shows the bar and shows it again
     * whenever the system UI becomes visible.
     */
    private void initStatusBar() {
        if (mStatusBarHeight <= 0) {
            Rect frame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            mStatusBarHeight = frame.top;

            if (DeviceInfo.isOSVersionSupport(Build.VERSION_CODES.JELLY_BEAN)) {
                mOptBar.show(true, getWindow().getDecorView(), mStatusBarHeight);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                            mOptBar.show(true, getWindow().getDecorView(), mStatusBarHeight);
                        }
                    }
                });
            }
        }
    }

    /**
     * Sets result code 1 with the praise and buy-dialog state, reports an exit read end, ends the
     * reader and finishes.
     */
    private void doRealFinish() {
        if (mCurrentReader != null) {
            ReaderIntent.Builder builder = new ReaderIntent.Builder();
            builder.setPraiseClick(mOptBar != null && mDataSource.isPraiseClick());
            builder.putHaveShowBuyEp(mHaveShowBuyEpDlg);
            setResult(1, builder.build());
        }

        reportReadEnd(true);
        endCurrentRead();

        // The start source is read before finish, and an activity started from
        // "bho_start_from_normal" returns to the main screen afterwards.
        String mBhoStartSource = BaseIntent.getBHOStartSource(getIntent());
        finish();

        if ("bho_start_from_normal".equals(mBhoStartSource)) {
            ComiReaderGlue.returnToMainActivity(CoolReaderActivity.this);
        }
    }

    private void handleFinish() {
        // The favorite tip appears at most once a day per comic. The comic must not be favorited,
        // there must be fewer than 13 favorites, and the user must have read to the end or through
        // more than one episode.
        boolean read_to_end = (mCurrentReader != null && mCurrentReader.haveReadToEnd());

        boolean show_fav_tip = false;
        if (!UserCache.isFavorComic(mComicID) && UserCache.getFavoritesCount() < 13) {
            if (read_to_end || mCurReadedEps.size() > 1) {
                ComicRefreshInfo refresh_info = BaseDB.queryComicRefreshInfo(mComicID);
                long read_fav_tip_time = 0;
                if (refresh_info != null) {
                    read_fav_tip_time = refresh_info.read_fav_tip_time;
                }

                // The tip date is compared with today's midnight. For example, a stored time of
                // yesterday's midnight differs, so the tip shows and today's midnight is stored. A
                // second exit today matches and skips it.
                long cur_time = TimeTool.getTodayZeroUnixTime();
                if (read_fav_tip_time != cur_time) {
                    if (refresh_info == null) {
                        refresh_info = new ComicRefreshInfo(mComicID);
                    }
                    refresh_info.read_fav_tip_time = cur_time;
                    BaseDB.updateComicRefreshInfo(refresh_info);
                    show_fav_tip = true;
                }
            }
        }
        if (show_fav_tip) {
            // Both answers of the tip finish the activity; they differ only in the statistic
            // reported.
            FavTipDlg favTipDlg = new FavTipDlg(CoolReaderActivity.this, mDataSource);
            favTipDlg.setListener(new FavTipDlg.FavTipResultListener() {
                @Override
                public void onFavClick() {
                    ReaderStat.reportReadFavTip("订阅");
                    doRealFinish();
                }

                @Override
                public void onCancel() {
                    ReaderStat.reportReadFavTip("关闭");
                    doRealFinish();
                }
            });
            favTipDlg.show();
        } else {
            doRealFinish();
        }
    }

    private void reportReadEnd(boolean bExitApp) {
        if (mCurrentReader != null) {
            String exitType = bExitApp ? "关闭阅读器" : "切集";
            ReaderStat.reportReadEndType(mCurrentReader.haveReadToEnd(), exitType, mCurReadedEps.size(), mStatInfo);
            ReaderStat.reportReaderResult(mComicID,
                    mDataSource != null ? mDataSource.getCurrentEpId() : 0,
                    mCurrentReader.getCurrentFrameId(),
                    mCurrentReader.haveReadToEnd(),
                    mStatInfo);
        }
    }

    /**
     * Opening the editor forces the bar visible, applies the keyboard layout helper, shows the
     * shadow and pauses danmaku. Closing hides the keyboard and resumes danmaku.
     */
    private void updateCommentPostView(boolean showView) {
        if (showView) {
            mOptBar.show(true, getWindow().getDecorView(), getStatusBarHeight());
            AndroidBug5497WorkaroundSupportingTranslucentStatus.assistActivity(this, mOptBar.mHaveHideed, getStatusBarHeight());
            mCommentShadow.setVisibility(View.VISIBLE);
            mComiEditSendView.setVisibility(View.VISIBLE);
            mComiEditSendView.setEditMode(true, true);
            mDanmakuView.pause();
        } else {
            mCommentShadow.setVisibility(View.GONE);
            mComiEditSendView.setEditMode(false, true);
            mComiEditSendView.setVisibility(View.GONE);
            mComiEditSendView.hideInput();
            mDanmakuView.resume();
        }
    }

    @Override
    public void onSubmitFinish(int operate, int code, List<CommentInfo> commentInfos) {
        if (operate == CommentTask.COMMENT_TASK_TYPE_SUBMIT_FROM_LIST) {
            switch (code) {
                case CommentTask.COMMENT_SUBMIT_FINISH_TO_DB:
                    if (commentInfos != null) {
                        List<DanmakuData> danmakuDataList = new ArrayList<DanmakuData>();
                        for (CommentInfo commentInfo : commentInfos) {
                            DanmakuData danmakuData = new DanmakuData();
                            danmakuData.mDanmakuTxt = commentInfo.comment_txt;
                            danmakuData.mPosition   = commentInfo.mark_pos;
                            danmakuData.mColor = commentInfo.color;

                            danmakuData.mPraise = commentInfo.comment_praise;
                            danmakuData.mPraiseCount = commentInfo.comment_praise_count;
                            danmakuData.mQuality = commentInfo.high_quality;

                            danmakuData.mDanmakuID = commentInfo.comment_id;
                            danmakuData.mToken = commentInfo.db_id;
                            VipInfo vipInfo = UserCache.getVipInfo();
                            // A local danmaku gets the highlighted background when the sender's
                            // own VIP is non-zero with expire_state 1.
                            if (vipInfo != null && vipInfo.vip_type != 0 && vipInfo.expire_state == 1) {
                                danmakuData.mBackground = 1;
                            } else {
                                danmakuData.mBackground = 0;
                            }
                            danmakuDataList.add(danmakuData);
                        }

                        // While the keyboard is up, the launch position is raised by its height so
                        // the new danmaku stays visible above it.
                        int additional_ypos = 0;
                        if (mComiEditSendView.isKeyboardShow()) {
                            additional_ypos = mComiEditSendView.getKeyboardHeigt();
                        }
                        mDanmakuLauncher.launchDanmaku(danmakuDataList, additional_ypos);
                    }
                    break;

                case CommentTask.COMMENT_SUBMIT_FINISH_TO_SERVER:
                    if (commentInfos != null) {
                        List<DanmakuData> danmakuDataList = new ArrayList<DanmakuData>();
                        for (CommentInfo commentInfo : commentInfos) {
                            DanmakuData danmakuData = new DanmakuData();
                            danmakuData.mDanmakuID = commentInfo.comment_id;
                            danmakuData.mPosition = commentInfo.mark_pos;
                            danmakuData.mToken = commentInfo.db_id;
                            // Entries the server returned without an id are skipped, so their
                            // danmaku keep only the local token.
                            if (danmakuData.mDanmakuID != 0) {
                                danmakuDataList.add(danmakuData);
                            }
                        }
                        mDanmakuLauncher.updateDanmakuToken(danmakuDataList);
                    }
                    break;
            }
        }
    }

    @Override
    public void onObatinFinish(int operate, int code, boolean bHasNext, List<String> pageKeys, List<CommentInfo> commentInfos) {
        // Code 499 or any returned list counts as success. A failure goes back to
        // REQUEST_DANMAKU_NOT, so the next postDanmakuObtain tries again.
        if (code == 499 || commentInfos != null) {
            mRequestDamakuStatus = REQUEST_DANMAKU_SUC;
        } else {
            mRequestDamakuStatus = REQUEST_DANMAKU_NOT;
        }
        if (commentInfos != null) {
            List<DanmakuData> danmakuDataList = new ArrayList<DanmakuData>();
            for (CommentInfo commentInfo : commentInfos) {
                DanmakuData danmakuData = new DanmakuData();
                danmakuData.mDanmakuTxt = commentInfo.comment_txt;
                danmakuData.mPosition   = commentInfo.mark_pos;
                danmakuData.mColor = commentInfo.color;

                danmakuData.mPraise = commentInfo.comment_praise;
                danmakuData.mPraiseCount = commentInfo.comment_praise_count;
                danmakuData.mQuality = commentInfo.high_quality;

                danmakuData.mDanmakuID = commentInfo.comment_id;
                // A fetched danmaku gets the highlighted background when its author's VIP is
                // non-zero with expire_state 1.
                if (commentInfo.vip != null && commentInfo.vip.vip_type != 0 && commentInfo.vip.expire_state == 1) {
                    danmakuData.mBackground = 1;
                } else {
                    danmakuData.mBackground = 0;
                }
                danmakuDataList.add(danmakuData);
            }

            mDanmakuLauncher.addDanmakuInfos(danmakuDataList);
        }
    }

    @Override
    public void onDeleteFinish(int operate, int code, List<CommentInfo> commentInfos) {

    }

    @Override
    public void onCommentBtnClick() {
        // League mode opens the league topic's post list. Otherwise it opens this comic's post
        // list with its title.
        if (isLeagueMode()) {
            ComiReaderGlue.openPostListActivity(CoolReaderActivity.this, "league", 0, mLeagueID, getString(R.string.league_share_topic));
        } else {
            ComiReaderGlue.openPostListActivity(CoolReaderActivity.this, "comic", mComicID, 0, mDataSource.mComicTitle);
        }
    }

    /**
     * Fetches danmaku for the current episode when the bar's flag is open and no fetch has
     * happened yet. Setting the status to ING before running blocks duplicate requests until the
     * reply arrives.
     */
    private void postDanmakuObtain() {
        if (mOptBar.isDanmuFlagOpen() && mRequestDamakuStatus == REQUEST_DANMAKU_NOT) {
            CommentTask task = new CommentTask(2);
            // The episode id is captured at request time and compared when the reply arrives.
            final long reqEpId = mDataSource != null ? mDataSource.getCurrentEpId() : 0;
            task.setCommentTaskListener(new CommentTask.CommentTaskListener() {
                @Override
                public void onSubmitFinish(int operate, int code, List<CommentInfo> commentInfos) {
                    CoolReaderActivity.this.onSubmitFinish(operate, code, commentInfos);
                }

                @Override
                public void onObatinFinish(int operate, int code, boolean bHasNext, List<String> pageKeys, List<CommentInfo> commentInfos) {
                    // Replies for an episode that is no longer current are dropped.
                    if (reqEpId == (mDataSource != null ? mDataSource.getCurrentEpId() : 0)) {
                        CoolReaderActivity.this.onObatinFinish(operate, code, bHasNext, pageKeys, commentInfos);
                    }
                }

                @Override
                public void onDeleteFinish(int operate, int code, List<CommentInfo> commentInfos) {
                    CoolReaderActivity.this.onDeleteFinish(operate, code, commentInfos);
                }
            });
            List<String> interestList = new ArrayList<String>();
            interestList.add("danmaku");
            mRequestDamakuStatus = REQUEST_DANMUAKU_ING;
            task.setObatainPage(mComicID,
                    mDataSource != null ? mDataSource.getCurrentEpId() : 0,
                    0,
                    500,
                    2,
                    interestList,
                    UserCache.getCurrentCCID());
            ComiTaskExecutor.defaultExecutor().execute(task);
        }
    }

    /**
     * These read from the current reader and return 0 when there is none.
     */
    private int getContentScrollY() {
        return mCurrentReader != null ? mCurrentReader.getCurrentScrollY() : 0;
    }

    private int getContentHeight() {
        return mCurrentReader != null ? mCurrentReader.getContentHeight() : 0;
    }

    int getContentViewHeight() {
        return mCurrentReader != null ? mCurrentReader.getViewHeight() : 0;
    }

    private int getCurrentPageHeight() {
        return mCurrentReader != null ? mCurrentReader.getCurrentPageHeight() : 0;
    }

    private int getComicHeight() {
        return mCurrentReader != null ? mCurrentReader.getComicHeight() : 0;
    }

    /**
     * Requests portrait or landscape and returns true only if the current configuration differs.
     * In that case the reader is torn down and a rebuild with the same reader type is posted to
     * the error view's queue, followed by a reload. When no orientation change is needed, it does
     * nothing and returns false.
     */
    private boolean changeOriention(boolean vertical) {
        // Without a reader, the rebuild uses the primary reader (2).
        int mode = 2;
        if (mCurrentReader != null) {
            mode = mCurrentReader.getCurrentType();
        }
        boolean haveChanged = false;
        final int toReadMode = mode;
        if (vertical && getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            haveChanged = true;
            endCurrentRead();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // The rebuild is posted instead of run now, so it happens after this call and the
            // requested orientation has been applied.
            mErrorView.post(new Runnable() {
                @Override
                public void run() {
                    AndroidBug5497WorkaroundSupportingTranslucentStatus.assistActivity(CoolReaderActivity.this, mOptBar.mHaveHideed, getStatusBarHeight());
                    changeToReader(toReadMode);
                    mDataSource.reloadCurrentEp();
                }
            });
        } else if (!vertical && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            haveChanged = true;
            endCurrentRead();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mErrorView.post(new Runnable() {
                @Override
                public void run() {
                    AndroidBug5497WorkaroundSupportingTranslucentStatus.assistActivity(CoolReaderActivity.this, mOptBar.mHaveHideed, getStatusBarHeight());
                    changeToReader(toReadMode);
                    mDataSource.reloadCurrentEp();
                }
            });
        }
        return haveChanged;
    }

    /**
     * Replaces the reader with type 1 (web), 2 (primary) or 3 (pager). An unknown id leaves no
     * reader. The current reader's episode is reloaded only when an existing reader was replaced;
     * a first reader waits for data already on its way.
     */
    private void changeToReader(int readerID) {
        boolean bLoad = false;
        if (mCurrentReader != null) {
            // Requesting the current type does nothing, and so does any request while the
            // manual-mode lock is set.
            if (mCurrentReader.getCurrentType() == readerID || mHaveChangeModeManual) {
                return;
            }
            bLoad = true;
            mCurrentReader.handleFinish();
            mCurrentReader.onDestroy();

            if (mCurrentReader.getReaderView() != null) {
                mRootLayout.removeView(mCurrentReader.getReaderView());
            }
        }
        // Cleared before the switch, so an unknown id leaves mCurrentReader null while the bar
        // still records that mode.
        mCurrentReader = null;

        if (mOptBar != null) {
            mOptBar.setCurrentReadMode(readerID);
        }

        switch (readerID) {
            case 1:
                mCurrentReader = new CoolReadWeb(mComicID);
                break;
            case 2:
                mCurrentReader = new CoolReadPrimary(mComicID);
                break;
            case 3:
                mCurrentReader = new CoolReadPager(mComicID);
                break;
        }

        if (mCurrentReader == null) {
            return;
        }

        mCurrentReader.setListener(mCoolReadListener);

        mCurrentReader.createView();
        View vReadView = mCurrentReader.getReaderView();
        if (vReadView != null) {
            // Inserted at index 0 so every overlay in the root layout stays drawn above the
            // reader.
            mRootLayout.addView(vReadView, 0);
            ViewGroup.LayoutParams lp = vReadView.getLayoutParams();
            if (lp != null) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height= ViewGroup.LayoutParams.MATCH_PARENT;
                vReadView.setLayoutParams(lp);
            }
        }

        IReaderBottomView bottomView = mCurrentReader.getBottomView();
        if (bottomView != null) {
            // Each new bottom view reports to this activity. League and bet modes hide the praise
            // mark.
            bottomView.setListener(this);
            if (isBetMode() || isLeagueMode()) {
                bottomView.gonePrasieMark();
            }
        }

        if (bLoad) {
            mDataSource.reloadCurrentEp();
        }
    }

    /**
     * Tears down the reader without choosing a new one. It is used before rotation and on exit, so
     * the next frame or web callback decides the reader type again.
     */
    private void endCurrentRead() {
        if (mCurrentReader != null) {
            mCurrentReader.handleFinish();
            if (mCurrentReader.getReaderView() != null) {
                mRootLayout.removeView(mCurrentReader.getReaderView());
            }
            mCurrentReader.onDestroy();
            mCurrentReader = null;
        }
    }

    @Override
    public void onPraiseBtnClick() {
        // Praise, share-tip, episode and favor callbacks come from the reader's bottom view;
        // praise and favor go straight to the data source.
        mDataSource.processPraiseClick();
    }

    @Override
    public void onShareTipClick() {
        doShare();
    }

    @Override
    public void onPreviousClick() {
        processPreviousEpClick();
    }

    @Override
    public void onNextClick() {
        processNextEpClick();
    }

    @Override
    public void onFavorClick() {
        if (UserCache.isFavorComic(mComicID)) {
            ReaderStat.reportReadBarAction("取消订阅");
        } else {
            ReaderStat.reportReadBarAction("订阅");
        }
        // The statistic is reported from the favor state before the click, and the change itself
        // is left to the data source.
        mDataSource.processFavorClick("read_page_btn");
    }

    @Override
    public void onRecommendComicClick(long comic_id) {
        ComiReaderGlue.openComicDetailActivity(CoolReaderActivity.this, comic_id, "readerpage", "阅读页推荐");
    }

    /**
     * True for the "league" reader mode, or when the stat source is "leaguepage" even if the mode
     * differs.
     */
    private boolean isLeagueMode() {
        String stat_from = mStatInfo != null ? mStatInfo.stat_from : "";
        if (!TextTool.isEmpty(mReaderMode) && "league".equals(mReaderMode) || "leaguepage".equals(stat_from)) {
            return true;
        }
        return false;
    }

    private boolean isBetMode() {
        if (!TextTool.isEmpty(mReaderMode) && "bet".equals(mReaderMode)) {
            return true;
        }
        return false;
    }

    /**
     * Keeps mHasVoted and the button image in step: the cancel image after a vote, the vote image
     * otherwise.
     */
    private void updateVoteState(final boolean praised) {
        if (praised) {
            mHasVoted = true;
            mIvFloatBtn.setImageResource(R.drawable.selector_reader_btn_float_vote_cancel);
        } else {
            mHasVoted = false;
            mIvFloatBtn.setImageResource(R.drawable.selector_reader_btn_float_vote);
        }
    }

    /**
     * Also resets the bar's catalog mode. The float button comes back only if the catalog hid it
     * and danmaku are supported.
     */
    private void hideEpCatalogLayout() {
        mOptBar.changeCatalogMode(false);
        if (mHaveHideIvFloatBtn) {
            mHaveHideIvFloatBtn = false;
            if (AppInfo.SUPPORT_DANMAKU) {
                mIvFloatBtn.setVisibility(View.VISIBLE);
            }
        }
        mLayoutEpCatalog.setVisibility(View.GONE);
    }

    /**
     * Order 1 shows ascending and 2 shows descending. Any other value leaves the text as it was.
     */
    private void updateCatalogOrderBtn() {
        int order = mEpCatalogRecyclerAdapter.getCurrentOrder();
        if (order == 1) {
            mTvCatalogOrder.setText(R.string.ascending);
        } else if (order == 2) {
            mTvCatalogOrder.setText(R.string.descending);
        }
    }
}
