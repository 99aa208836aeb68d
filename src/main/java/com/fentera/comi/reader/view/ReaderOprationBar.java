/*
 * Reader overlay with a title strip on top and a bottom tool bar, shown and hidden together with a
 * 300 ms slide-and-fade animation and system UI flag changes. Every button click goes through
 * onClick to a ReaderOprationBarListener set by the host, and the more, setting and brightness
 * popups forward their own callbacks to that same listener. mVisible holds the logical state,
 * mHideAnimator lets show() cancel a running hide, and mBtnEnableStatus keeps button enable states
 * while catalog mode is on. setListener must be called before showAdBanner() or a danmaku list
 * click, because both use mLis without a null check.
 */
package com.fentera.comi.reader.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentera.ad.AbstractAd;
import com.fentera.ad.IAdListener;
import com.fentera.comi.data.BaseData;
import com.fentera.comi.data.image.ImageUrlCalculator;
import com.fentera.comi.data.model.AdContent;
import com.fentera.comi.event.EventCenter;
import com.fentera.comi.reader.ComiReaderGlue;
import com.fentera.comi.reader.R;
import com.fentera.comi.reader.dialogs.BrightSetPopupWindow;
import com.fentera.comi.reader.dialogs.MorePopupWindow;
import com.fentera.comi.reader.dialogs.SettingPopupWindow;
import com.fentera.comi.reader.stat.ReaderStat;
import com.fentera.comi.task.business.DutyTask;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.CollectionTool;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ComiToast;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.comi.toolbox.PreferenceTool;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.widget.dialog.HorizontalConfirmDialog;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * Inflates its own layout into itself and acts as the click listener for every button it wires up.
 */
public class ReaderOprationBar  extends RelativeLayout
        implements View.OnClickListener {
    private static final String TAG = "ReaderOprationBar";

    /**
     * Key for the cut button's saved state in mBtnEnableStatus, which otherwise uses view ids as
     * keys. It must differ from the danmaku flag button's id, or the two saved states would
     * overwrite each other.
     */
    private static final int CUT_BTN_ID = 5;

    // Params function buttons
    View mLayoutTitle;
    /**
     * Slides down by the bar height when hidden, and is the container handed to the banner ad.
     */
    View mLayoutBottom;
    /**
     * Fades during the animations, is toggled between VISIBLE and INVISIBLE, and anchors the
     * setting and brightness popups.
     */
    View mLayoutBottomToolBar;

    View mBtnDanmuFlag;
    View mBtnDanmuList;
    View mBtnCatalog;

    ImageView mIvDanmuFlag;
    ImageView mIvMoreRedTip;
    ImageView mIvReadLevel;
    public TextView mTxtTitle;

    private ReaderDataSource mReadDataSource;
    /**
     * Becomes true on the first hide() that reaches the system UI branch, so onFirstTimeToHide
     * fires at most once per bar.
     */
    public boolean mHaveHideed = false;

    /**
     * Holds at most one VIP confirm dialog. It is cleared on dismiss and on either button, so the
     * next ad close builds a fresh dialog.
     */
    private HorizontalConfirmDialog mVipConfirmDlg;

    /**
     * Host callbacks. getActivity, getStatusBarHeight and isOptBarCanHidden are queries, and the
     * other methods report user actions.
     */
    public interface ReaderOprationBarListener {
        void onCloseBtnClick();
        void onShareBtnClick();
        void onCutBtnClick();
        void onCatalogBtnClick();
        void onDanmuFlagClick(boolean open);
        void onDanmuListClick();
        void onPostBtnClick();

        void onAdCloseClick();
        void onFirstTimeToHide();

        void onOrientionBtnClick(boolean isLandscape);
        void onReadModeChange(int readMode);

        Activity getActivity();
        int getStatusBarHeight();
        void setBrightness(boolean isAuto, int brightness);

        void hidePopupViews();
        /**
         * Returning false turns hide() into a no-op.
         */
        boolean isOptBarCanHidden();
    }

    /**
     * Set at most once. Once it is non-null, later showAdBanner() calls return at once.
     */
    private AbstractAd mAd;
    private ReaderOprationBarListener mLis = null;

    /**
     * Logical visibility. It flips at the start of show() or hide(), before any animation runs,
     * and initView seeds it from the title's visibility in the layout.
     */
    private boolean mVisible = true;

    /**
     * Only hide() stores its animator, so that show() can cancel a hide that is still running.
     */
    private AnimatorSet mHideAnimator;

    /**
     * Saved enable states, keyed by view id or CUT_BTN_ID, filled by changeCatalogMode(true) and
     * updateUiMode.
     */
    private SparseBooleanArray mBtnEnableStatus = new SparseBooleanArray();

    /**
     * Tracks whether cutting is allowed. No view is enabled or disabled from it here.
     */
    private boolean mIsCutBtnEnable = false;
    /**
     * Passed to the More and Setting popups. A value of 1 hides the image level icon in
     * updateReadLevelBtn.
     */
    private int mCurrentReadMode = 2;

    /**
     * Both constructors build the children through initView.
     */
    public ReaderOprationBar(Context context) {
        super(context);
        initView(context);
    }

    public ReaderOprationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * May be null. In that case the catalog button is disabled by upateCatalogBtn or updateUiMode,
     * and catalog clicks do nothing.
     */
    public void setReadDataSource(ReaderDataSource dataSource) {
        this.mReadDataSource = dataSource;
    }

    /**
     * Inflates with this as the root, so findViewById resolves the children. The close, share,
     * more, post, bright and level buttons are null-checked, while the danmaku, catalog, title and
     * level icon views are used directly and must exist in the layout.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.reader_operation_bar, this);

        mLayoutTitle    = findViewById(R.id.reader_opt_layout_title);
        mLayoutBottom   = findViewById(R.id.reader_opt_layout_bottom);

        mLayoutBottomToolBar = findViewById(R.id.reader_opt_layout_bottom_tool_bar);

        // Buttons init begin
        mBtnDanmuFlag = findViewById(R.id.reader_opt_btn_danmuflag);
        mBtnDanmuList = findViewById(R.id.reader_opt_btn_danmulist);
        mBtnCatalog   = findViewById(R.id.reader_opt_btn_catalog);

        mIvDanmuFlag  = (ImageView)findViewById(R.id.reader_opt_btn_danmuflag_img);
        mIvMoreRedTip = (ImageView)findViewById(R.id.reader_opt_btn_more_redtip);

        mTxtTitle = (TextView)findViewById(R.id.reader_opt_txt_title);
        mIvReadLevel = (ImageView)findViewById(R.id.reader_opt_btn_level_img);

        mBtnDanmuFlag.setOnClickListener(this);
        mBtnDanmuList.setOnClickListener(this);
        mBtnCatalog.setOnClickListener(this);


        View btnClose = findViewById(R.id.reader_opt_btn_close);
        if (btnClose != null) btnClose.setOnClickListener(this);

        View btnLeagueShare = findViewById(R.id.reader_opt_btn_league_share);
        if (btnLeagueShare != null) btnLeagueShare.setOnClickListener(this);

        View btnMore = findViewById(R.id.reader_opt_btn_more);
        if (btnMore != null) btnMore.setOnClickListener(this);

        View btnPost = findViewById(R.id.reader_opt_btn_comment);
        if (btnPost != null) {
            // The post button is shown and clickable only when the app flag allows it. Otherwise
            // it is GONE and gets no listener.
            if (AppInfo.SUPPORT_READER_TOOLBAR_POST) {
                btnPost.setVisibility(VISIBLE);
                btnPost.setOnClickListener(this);
            } else {
                btnPost.setVisibility(GONE);
            }
        }

        View btnSetBright = findViewById(R.id.reader_opt_btn_bright);
        if (btnSetBright != null) {btnSetBright.setOnClickListener(this);}

        View btnSetLevle = findViewById(R.id.reader_opt_btn_level);
        if (btnSetLevle != null) {btnSetLevle.setOnClickListener(this);}

        mIsCutBtnEnable = false;

        mTxtTitle.getPaint().setFakeBoldText(true);
        // If the layout starts with the title not VISIBLE, mVisible is false, so the first show()
        // call takes effect instead of returning early.
        mVisible = mLayoutTitle.getVisibility() == View.VISIBLE;

        ComiLog.logDebug(TAG, "initDanmaku view visible = " + mVisible);

        // Draws the icon from the stored preference, which reads as open when nothing has been
        // saved.
        updateDanmuFlagBtn(isDanmuFlagOpen());
    }

    public void setListener(ReaderOprationBarListener listener) {
        this.mLis = listener;
    }

    public void setCurrentReadMode(int readMode) {
        this.mCurrentReadMode = readMode;
    }

    /**
     * Unregisters this view from EventCenter. Call it when the reader is torn down.
     */
    public void shutdown() {
        EventCenter.unregister(this);
    }

    /**
     * The catalog is enabled only when a data source exists and its episode list is non-empty.
     * updateUiMode repeats the same check.
     */
    public void upateCatalogBtn() {
        if (mReadDataSource == null || CollectionTool.isEmpty(mReadDataSource.getEpInfoList())) {
            mBtnCatalog.setEnabled(false);
        } else {
            mBtnCatalog.setEnabled(true);
        }
    }

    // Operation Bar: Show anim
    // On JELLY_BEAN and above, lays the content out behind the status bar and pads for it
    // animate : TRUE/FALSE whether
    public void show(boolean animate, View decorView, int statusBarHeight) {
        // Returns at once if the bar is already visible. mVisible is set before any animation, so
        // a second call during the animation is ignored.
        if (!mVisible) {
            mVisible = true;

            // Cancelling a running hide fires its cancel callback, which makes the title and tool
            // bar INVISIBLE. The title check below then sees them hidden and plays the slide-in
            // animation from the offset.
            if (mHideAnimator != null) {
                mHideAnimator.cancel();
                mHideAnimator = null;
            }

            // Keeps the layout-behind-status-bar flags but drops SYSTEM_UI_FLAG_FULLSCREEN, so the
            // status bar reappears. The top padding then moves the bar below it; for example, a 60
            // px status bar gives 60 px of top padding. Nothing changes when the height is 0 or
            // negative.
            if (decorView != null && statusBarHeight > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                decorView.setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

                setPadding(0, statusBarHeight, 0, 0);
            }

            // The animation is skipped when it is not requested or the title is already visible.
            // Translations are reset to 0 here to clear the offsets a hide animation leaves
            // behind.
            if (!animate || mLayoutTitle.getVisibility() == View.VISIBLE) {
                ViewHelper.setTranslationY(mLayoutBottom, 0);
                ViewHelper.setTranslationY(mLayoutTitle, 0);

                ViewHelper.setAlpha(mLayoutBottomToolBar, 1.0f);
                ViewHelper.setAlpha(mLayoutBottomToolBar, 1.0f);

                mLayoutTitle.setVisibility(View.VISIBLE);
                mLayoutBottomToolBar.setVisibility(View.VISIBLE);
            } else {
                // The bottom layout moves from offset pixels below to 0 and the title from offset
                // pixels above to 0, while both fade from 0.5 to 1 alpha.
                int offset = getResources().getDimensionPixelOffset(R.dimen.common_bar_height);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(
                        ObjectAnimator.ofFloat(mLayoutBottom, "translationY", offset, 0),
                        ObjectAnimator.ofFloat(mLayoutBottomToolBar, "alpha", 0.5f, 1.0f),
                        ObjectAnimator.ofFloat(mLayoutTitle, "translationY", -offset, 0),
                        ObjectAnimator.ofFloat(mLayoutTitle, "alpha", 0.5f, 1.0f)
                );

                // The views are made visible at start so they can be seen while sliding in. End
                // and cancel repeat this, so an interrupted show still leaves the bar visible.
                animatorSet.setDuration(300).addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        mLayoutTitle.setVisibility(View.VISIBLE);
                        mLayoutBottomToolBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        mLayoutTitle.setVisibility(View.VISIBLE);
                        mLayoutBottomToolBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        mLayoutTitle.setVisibility(View.VISIBLE);
                        mLayoutBottomToolBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });

                animatorSet.start();
            }
        }
    }

    // Operation Bar: Hide anim
    // Hide the StatusBar if device version >= JELLY_BEAN
    // animate : TRUE/FALSE whether
    public void hide(boolean animate, View decorView) {
        if (mLis != null && !mLis.isOptBarCanHidden()) {
            return;
        }

        // Only acts when logically visible. mVisible becomes false before the animation, so
        // isVisible() relies on the title's visibility until the animation ends.
        if (mVisible) {
            mVisible = false;

            if (decorView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Only hides that get a decor view on JELLY_BEAN or later count as the first hide.
                // Hides without a decor view never trigger the callback.
                if (!mHaveHideed && mLis != null) {
                    mLis.onFirstTimeToHide();
                }

                mHaveHideed = true;

                // Removes the top padding that show() added, and adds SYSTEM_UI_FLAG_FULLSCREEN to
                // hide the status bar as well.
                setPadding(0, 0, 0, 0);

                decorView.setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_FULLSCREEN);
            }

            // Switches to INVISIBLE at once when no animation is requested or the title is already
            // not shown. INVISIBLE keeps the layout space, unlike GONE.
            if (!animate || mLayoutTitle.getVisibility() != View.VISIBLE) {
                mLayoutTitle.setVisibility(INVISIBLE);
                mLayoutBottomToolBar.setVisibility(INVISIBLE);
            } else {
                // Mirrors show(): the bottom slides down by the bar height and the title slides up
                // by it.
                int offset = getResources().getDimensionPixelOffset(R.dimen.common_bar_height);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(
                        ObjectAnimator.ofFloat(mLayoutBottom, "translationY", 0, offset),
                        ObjectAnimator.ofFloat(mLayoutBottomToolBar, "alpha", 1.0f, 0.5f),
                        ObjectAnimator.ofFloat(mLayoutTitle, "translationY", 0, -offset),
                        ObjectAnimator.ofFloat(mLayoutBottomToolBar, "alpha", 1.0f, 0.5f)
                );
                // Kept so that show() can cancel this animation if it is called within the 300 ms.
                mHideAnimator = animatorSet;

                // End and cancel both set INVISIBLE. The translation offsets stay in place until
                // show() resets or animates them back.
                animatorSet.setDuration(300).addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        mLayoutTitle.setVisibility(INVISIBLE);
                        mLayoutBottomToolBar.setVisibility(INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        mLayoutTitle.setVisibility(INVISIBLE);
                        mLayoutBottomToolBar.setVisibility(INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });

                animatorSet.start();
            }
        }
    }

    /**
     * True while a hide animation runs, because the title stays VISIBLE until the animation's end
     * callback even though mVisible is already false.
     */
    public boolean isVisible() {
        return mVisible || mLayoutTitle.getVisibility() == View.VISIBLE;
    }

    /**
     * Enables the catalog from the data source, sets the cut state from isRead, and hides both
     * danmaku buttons if danmaku is disabled, a download option exists, or the app lacks danmaku
     * support. It then refreshes the red tip and the level icon.
     */
    public void updateUiMode(boolean isRead, boolean danmakuDisable, boolean hasDownloadOpt) {
        if (mReadDataSource == null || CollectionTool.isEmpty(mReadDataSource.getEpInfoList())) {
            mBtnCatalog.setEnabled(false);
        } else {
            mBtnCatalog.setEnabled(true);
        }

        if (isRead) {
            mIsCutBtnEnable = true;
            // The saved cut state is overwritten too, so a later changeCatalogMode(false) restores
            // this value instead of an older one.
            mBtnEnableStatus.put(CUT_BTN_ID, true);
        } else {
            mIsCutBtnEnable = false;
            mBtnEnableStatus.put(CUT_BTN_ID, false);
        }

        if (danmakuDisable || hasDownloadOpt || !AppInfo.SUPPORT_DANMAKU) {
            mBtnDanmuFlag.setVisibility(GONE);
            mBtnDanmuList.setVisibility(GONE);
        } else {
            mBtnDanmuFlag.setVisibility(VISIBLE);
            mBtnDanmuList.setVisibility(VISIBLE);
        }

        // Share btn show red tips
        if (isShareDutyTip()) {
            mIvMoreRedTip.setVisibility(VISIBLE);
        } else {
            mIvMoreRedTip.setVisibility(GONE);
        }

        updateReadLevelBtn();
    }

    public boolean isDanmuFlagOpen() {
        // The flag reads as open (true) when it has never been saved.
        return PreferenceTool.loadBoolean("read_danmukua_flag", true);
    }

    /**
     * Call after the share duty status changes, so the red dot on More matches isShareDutyTip().
     */
    public void updateShareTip() {
        if (isShareDutyTip()) {
            mIvMoreRedTip.setVisibility(VISIBLE);
        } else {
            mIvMoreRedTip.setVisibility(GONE);
        }
    }


    /**
     * A null or empty title is ignored and the current text stays. A title that is a valid http
     * URL gets the size-14 font, and any other title gets the size-18 font.
     */
    public void setEpTitle(String title) {
        if (TextTool.isEmpty(title)) {
            return;
        }

        if (TextTool.isValidHttpUrl(title)) {
            mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.common_font_size_14));
        } else {
            mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.common_font_size_18));
        }

        mTxtTitle.setText(title);
    }

    /**
     * Calls are meant to alternate. Entering saves the danmaku flag button's enabled state and the
     * cut state, then disables both; leaving restores them and clears the saved map. A second true
     * in a row would save the already-disabled states.
     */
    public void changeCatalogMode(boolean enableCatalog) {
        if (enableCatalog) {
            mBtnEnableStatus.put(mBtnDanmuFlag.getId(), mBtnDanmuFlag.isEnabled());
            mBtnEnableStatus.put(CUT_BTN_ID, mIsCutBtnEnable);

            mBtnCatalog.setSelected(true);
            mBtnDanmuFlag.setEnabled(false);
            mIsCutBtnEnable = false;
        } else {
            // The danmaku flag button is restored only if a value was saved for it.
            if (mBtnEnableStatus.indexOfKey(mBtnDanmuFlag.getId()) >= 0) {
                mBtnDanmuFlag.setEnabled(mBtnEnableStatus.get(mBtnDanmuFlag.getId()));
            }

            // SparseBooleanArray.get returns false for a missing key, so the cut state comes back
            // disabled if nothing was saved for it.
            mIsCutBtnEnable = mBtnEnableStatus.get(CUT_BTN_ID);

            mBtnEnableStatus.clear();
            mBtnCatalog.setSelected(false);
        }
    }


    /**
     * Creates at most one banner per bar, and none in play-only mode. content must be non-null and
     * mLis must be set. If createBannerAd returns null, mAd stays null and a later call tries
     * again.
     */
    public void showAdBanner(final AdContent content) {
        if (mAd != null || AppInfo.SUPPORT_ONLY_PLAY) {
            return;
        }

        mAd = ComiReaderGlue.createBannerAd(mLis.getActivity(), mLayoutBottom, content.content_type);

        if (mAd != null) {
            mAd.setListener(new IAdListener() {
                @Override
                public void onAdShow(AdContent adContent) {
                    if (adContent != null) {
                        // Type 20 is not reported, type 23 is reported as gdt
                        switch (adContent.content_type) {
                            case BaseData.CONTENT_TYPE_ADMOB_AD:
                                break;
                            case BaseData.CONTENT_TYPE_GDT_AD:
                                ReaderStat.reportAdShow(adContent.content_id, "gdt");
                                break;
                            default:
                                ReaderStat.reportAdShow(adContent.content_id, "comicool");
                                break;
                        }
                    }
                }

                @Override
                public void onAdClose() {
                    // Popup a window to confirm buying VIP
                    if (mVipConfirmDlg == null) {
                        mVipConfirmDlg = new HorizontalConfirmDialog(getContext());
                        mVipConfirmDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                               mVipConfirmDlg = null;
                            }
                        });

                        mVipConfirmDlg.setTitle(R.string.confirm_dlg_buy_vip_title);
                        mVipConfirmDlg.setContent(R.string.confirm_dlg_buy_vip_content);
                        mVipConfirmDlg.setRightBtnTitle(R.string.confirm_dlg_buy_vip_btn);

                        mVipConfirmDlg.setListener(new HorizontalConfirmDialog.HorizontalConfirmDialogListener() {
                            @Override
                            public void onLeftBtnClick() {
                                // The left button only closes the dialog. Only the right button
                                // tells the host through onAdCloseClick, after dismissing.
                                if (mVipConfirmDlg != null) {
                                    mVipConfirmDlg.dismiss();
                                    mVipConfirmDlg = null;
                                }
                            }

                            @Override
                            public void onRightBtnClick() {
                                if (mVipConfirmDlg != null) {
                                    mVipConfirmDlg.dismiss();
                                    mVipConfirmDlg = null;
                                }

                                mLis.onAdCloseClick();
                            }
                        });
                        mVipConfirmDlg.show();
                    }
                }

                @Override
                public void onAdClick(AdContent adContent) {

                }
            });

            // The content is handed to the ad before loading starts.
            mAd.prepareAd(content);
            mAd.loadAd();
        }
    }


    private void updateDanmuFlagBtn(boolean open) {
        if (open) {
            mIvDanmuFlag.setImageResource(R.drawable.selector_reader_btn_opt_danmaku_open);
        } else {
            mIvDanmuFlag.setImageResource(R.drawable.selector_reader_btn_opt_danmaku_close);
        }
    }

    /**
     * Shows the tip only for a logged-in account whose comic_share duty exists and has a status
     * other than finished. With no account or no such duty, it returns false.
     */
    private boolean isShareDutyTip() {
        if (UserCache.getCurrentAccount() != null) {
            DutyTask.MineDutyResult.DutyItem dutyItem = DutyTask.getDutyItemByType("comic_share");
            if (dutyItem != null && !TextTool.isSame(dutyItem.status, "finished")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Read mode 1 hides the icon. Otherwise the saved image level is read from the Wi-Fi
     * preference key or the mobile key, each with its own default, and any unrecognised level
     * draws the fluent icon.
     */
    private void updateReadLevelBtn() {
        if (mCurrentReadMode == 1) {
            mIvReadLevel.setVisibility(GONE);
        } else {
            mIvReadLevel.setVisibility(VISIBLE);

            // 110 is the wifi network type
            int netType = DeviceInfo.getActiveNetworkType();
            int levelFlag = netType == DeviceInfo.WIFI_ACTIVE ? PreferenceTool.loadInt("read_image_level_wifi", ImageUrlCalculator.IMAGE_SIZE_LEVEL_DEFAULT_WIFI) : PreferenceTool.loadInt("read_image_level_2g", ImageUrlCalculator.IMAGE_SIZE_LEVEL_DEFAULT_MOBILE);
            switch (levelFlag) {
                case ImageUrlCalculator.IMAGE_SIZE_LEVEL_TYPE_HIGH:
                    mIvReadLevel.setImageResource(R.drawable.selector_reader_btn_opt_hd);
                    break;
                case ImageUrlCalculator.IMAGE_SIZE_LEVEL_TYPE_STANDARD:
                    mIvReadLevel.setImageResource(R.drawable.selector_reader_btn_opt_standard);
                    break;
                case ImageUrlCalculator.IMAGE_SIZE_LEVEL_TYPE_FLUENT:
                default:
                    mIvReadLevel.setImageResource(R.drawable.selector_reader_btn_opt_fluent);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // A null view is ignored, and the branches below dispatch on the view id.
        if (view == null) {
            return;
        }

        int id = view.getId();
        if (id == R.id.reader_opt_btn_close) {
            if (mLis != null) {
                mLis.onCloseBtnClick();
            }
        } else if (id == R.id.reader_opt_btn_league_share) {
            if (mLis != null) {
                mLis.onShareBtnClick();
            }

            // The statistic is reported even when no listener is set.
            ReaderStat.reportReadBarAction("工具条分享");

        } else if (id == R.id.reader_opt_btn_catalog) {
            // The episode list is loaded first, and the host is told only in the Runnable passed
            // to loadEpListInfo. Both the listener and the data source are needed, or nothing is
            // loaded.
            if (mLis != null && mReadDataSource != null) {
                mReadDataSource.loadEpListInfo(new Runnable() {
                    public void run() {
                        mLis.onCatalogBtnClick();
                    }
                });
            }

            ReaderStat.reportReadBarAction("打开目录");
        } else if (id == R.id.reader_opt_btn_danmuflag) {
            // The stored flag is inverted and then read back. For example, a stored true is saved
            // as false, so open becomes false and the closed icon and toast follow. The preference
            // changes even without a listener, but the icon, toast and stat only update when one
            // is set.
            PreferenceTool.saveBoolean("read_danmukua_flag", !isDanmuFlagOpen());
            if (mLis != null) {
                boolean open = isDanmuFlagOpen();
                mLis.onDanmuFlagClick(open);
                updateDanmuFlagBtn(open);

                if (open) {
                    ComiToast.showToast(R.string.danmaku_flag_opended_toast);

                    ReaderStat.reportReadBarAction("打开弹幕");
                } else {
                    ComiToast.showToast(R.string.danmaku_flag_clsed_toast);

                    ReaderStat.reportReadBarAction("关闭弹幕");
                }
            }
        } else if (id == R.id.reader_opt_btn_danmulist) {
            // Calls mLis without a null check, so a listener must be set before this button can be
            // clicked.
            mLis.onDanmuListClick();
        } else if (id == R.id.reader_opt_btn_more) {
            if (mLis != null) {
                // Other popups are closed first, and a new More popup is built on every click,
                // anchored to the title strip.
                mLis.hidePopupViews();
            }

            MorePopupWindow popupWindow = new MorePopupWindow(getContext(),
                    mCurrentReadMode, this.mReadDataSource);

            popupWindow.showPopupWindow(mLayoutTitle, new MorePopupWindow.MorePopupListener() {
                @Override
                public boolean onIsShowDutyTip() {
                    return isShareDutyTip();
                }

                @Override
                public void onShareBtnClick() {
                    if (mLis != null) {
                        mLis.onShareBtnClick();
                    }

                    ReaderStat.reportReadBarAction("工具条分享");
                }

                @Override
                public void onCutBtnClick() {
                    if (mLis != null) {
                        mLis.onCutBtnClick();
                    }
                }

                @Override
                public void onComicSetClick() {
                    // Pager support is reported as false when there is no data source. The setting
                    // popup is anchored to the bottom tool bar.
                    SettingPopupWindow settingWindow = new SettingPopupWindow(getContext(),
                            mCurrentReadMode, mReadDataSource != null && mReadDataSource.isPagerSupport());

                    settingWindow.setListener(new SettingPopupWindow.SettingPopupListener() {
                        @Override
                        public void onReadModeChange(int readMode) {
                            if (mLis != null) {
                                mLis.onReadModeChange(readMode);
                            }
                        }
                    });

                    settingWindow.showPopupWindow(mLayoutBottomToolBar);
                }

                @Override
                public void onOrientionBtnClick(boolean isLandscape) {
                    if (mLis != null) {
                        mLis.onOrientionBtnClick(isLandscape);
                    }
                }

                @Override
                public int getStatusBarHeight() {
                    if (mLis != null) {
                        return mLis.getStatusBarHeight();
                    }
                    // Without a listener the popup gets a status bar height of 0.
                    return 0;
                }
            });


        } else if (id == R.id.reader_opt_btn_comment) {
            if (mLis != null) {
                mLis.onPostBtnClick();
            }

            ReaderStat.reportReadBarAction("贴吧");
        } else if (id == R.id.reader_opt_btn_bright) {
            if (mLis != null) {
                mLis.hidePopupViews();
            }

            ReaderStat.reportReadBarAction("打开亮度调节面板");

            // The brightness popup gets a null activity when no listener is set. Brightness
            // changes are only forwarded when a listener exists.
            BrightSetPopupWindow popupWindow = new BrightSetPopupWindow(getContext());
            popupWindow.setListener(new BrightSetPopupWindow.IBrightSetPopupListener() {
                @Override
                public Activity getActivity() {
                    return mLis != null ? mLis.getActivity() : null;
                }

                @Override
                public void setBrightness(boolean isAuto, int rate) {
                    if (mLis != null) {
                        mLis.setBrightness(isAuto, rate);
                    }
                }
            });

            popupWindow.showPopupWindow(mLayoutBottomToolBar);
        } else if (id == R.id.reader_opt_btn_level) {
            ReaderStat.reportReadBarAction("图片质量");

            if (mLis != null && mLis.getActivity() != null) {
                // Uses request code 2002, so the host activity receives the chosen level in its
                // activity result.
                ComiReaderGlue.openReadLevelActivityForResult(mLis.getActivity(), 2002);
            }


        }
    }
}
