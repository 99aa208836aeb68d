/*
 * Scroll reader mode. It inflates a layout holding a CoolReaderView, follows its scrolling through
 * ScrollListenerImpl, and handles its load, pull and reward callbacks as the view's listener.
 * onFrameDataObtain receives the frame data and decides whether the episode carries effects.
 * Effect episodes start at the top, skip auto-save and send every key to the view. Scrolling moves
 * the operation bar, the danmaku padding and position, and the page counter, while pulling past
 * either end switches episode through the host. mHaveLoadedEnd, set in onShowContent and cleared
 * in onShowLoading, gates bookmark saving and screenshots.
 */
package com.fentera.comi.reader.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.fentera.comi.data.model.Bookmark;
import com.fentera.comi.data.model.EpisodeEffectInfo;
import com.fentera.comi.data.model.FrameInfo;
import com.fentera.comi.reader.R;
import com.fentera.comi.reader.ReaderIntent;
import com.fentera.comi.reader.activity.ReadCutActivity;
import com.fentera.comi.reader.dialogs.EggRewardDialog;
import com.fentera.comi.reader.stat.ReaderStat;
import com.fentera.comi.task.business.FrameListTask;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.comi.toolbox.PreferenceTool;
import com.fentera.comi.widget.danmaku.DanmakuLauncher;

import java.util.List;

public class CoolReadPrimary extends CoolReadBase implements CoolReaderView.CoolReadViewListener {
    private static final String TAG = "CoolReadPrimary";

    /**
     * Root of the inflated layout, returned as the reader view; mCoolReadView sits inside it.
     */
    private View mPrimaryReadView;
    private CoolReaderView mCoolReadView;

    /**
     * Set from the effect list in onFrameDataObtain; when true, auto-save is skipped and every key
     * goes straight to the view.
     */
    private boolean mIsCoolEffectComic = false;
    private boolean mHaveLoadedEnd = false;

    public CoolReadPrimary(long cid) {
        // Reader type code 2, as returned by getCurrentType.
        super(2, cid);
    }

    @Override
    @SuppressLint("InflateParams")
    public View createView() {
        if (null == mListener || null == mListener.getActivity()) {
            return null;
        }

        // Inflated without a parent, so the returned root is attached by the caller.
        mPrimaryReadView = LayoutInflater.from(mListener.getActivity()).inflate(R.layout.reader_view_primary, null);

        mCoolReadView = (CoolReaderView)mPrimaryReadView.findViewById(R.id.cool_read_view);
        // Scroll events go to the inner listener, while load, pull and reward events come to this
        // class.
        mCoolReadView.setScrollListener(new ScrollListenerImpl());
        mCoolReadView.setListener(this);

        return mPrimaryReadView;
    }

    @Override
    public View getReaderView() {
        return mPrimaryReadView;
    }

    @Override
    public IReaderBottomView getBottomView() {
        if (null == mCoolReadView) {
            return null;
        }

        return mCoolReadView.mBottomView;
    }

    @Override
    public int getCurrentScrollY() {
        if (null == mCoolReadView) {
            return 0;
        }

        // The ratio-based offset is what the base class saves as the bookmark.
        return mCoolReadView.getCurrentRatioScrollY();
    }

    @Override
    public int getViewHeight() {
        if (null == mCoolReadView) {
            return 0;
        }

        return mCoolReadView.getHeight();
    }

    @Override
    public int getComicHeight() {
        if (null == mCoolReadView) {
            return 0;
        }

        return mCoolReadView.getComicHeight();
    }

    @Override
    public int getContentHeight() {
        if (null == mCoolReadView) {
            return 0;
        }

        return mCoolReadView.getContentHeight();
    }

    @Override
    public void aniScroll(int scrollY) {
        if (null == mCoolReadView) {
            return;
        }

        mCoolReadView.aniScroll(scrollY);
    }

    @Override
    public void onDestroy() {
        // The view ends reading before the base class stops the timer.
        mCoolReadView.endRead();
        super.onDestroy();
    }

    @Override
    public void startAutoSaveTask() {
        // Effect episodes get no periodic saves, but onPause and handleFinish still call
        // postBookmarkSaveRequest directly.
        if (mIsCoolEffectComic) {
            return;
        }
        super.startAutoSaveTask();
    }

    @Override
    protected void postBookmarkSaveRequest() {
        // Nothing is saved while an episode is loading or failed to load.
        if (!mHaveLoadedEnd) {
            return;
        }
        super.postBookmarkSaveRequest();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mIsCoolEffectComic) {
            // Effect episodes hand every key to the view, whatever the preference says.
            return mCoolReadView.processActivityKeyDownEvent(keyCode, event);
        }

        if (null != mCoolReadView && PreferenceTool.loadBoolean("reader_vol_key_page", false)) {
            AudioManager am = (AudioManager)mListener.getActivity().getSystemService(Context.AUDIO_SERVICE);
            // Without an AudioManager the base result, false, is returned.
            if (am == null) {
                return super.onKeyDown(keyCode, event);
            }

            final int viewHeight = getViewHeight();

            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    mListener.hideOperationBar();
                    // Each press scrolls two thirds of the view height; with a 900 px view that is
                    // 600 down or -600 up, keeping 300 px of the previous screen in view.
                    aniScroll(viewHeight * 2/3);
                    return true;
                case KeyEvent.KEYCODE_VOLUME_UP:
                    mListener.hideOperationBar();
                    aniScroll(-viewHeight * 2/3);
                    return true;
                default:
                    return super.onKeyDown(keyCode, event);
            }
        }

        return false;
    }

    @Override
    public void onShowContent() {
        // Without a data source nothing changes: the flag stays false and the view stays hidden.
        if (mListener.getDataSource() != null) {
            mHaveLoadedEnd = true;
            mCoolReadView.setVisibility(View.VISIBLE);
            // Ends any running pull, passing the episode's first and last flags.
            mCoolReadView.completePullRefresh(mListener.getDataSource().isFirst(), mListener.getDataSource().isLast());
        }
    }

    @Override
    public void onShowError() {
        mCoolReadView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onShowLoading() {
        // The view is hidden and marked not loaded, which stops saving and screenshots until
        // content shows again.
        mHaveLoadedEnd = false;
        mCoolReadView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCutBtnClick() {
        if (!mHaveLoadedEnd) {
            return;
        }

        int cuttedHeight = mCoolReadView.getHeight();

        // The same status bar trim as the paged reader: a full-screen view loses the status bar
        // height.
        if (DeviceInfo.isOSVersionSupport(android.os.Build.VERSION_CODES.JELLY_BEAN) && cuttedHeight == DeviceInfo.getScreenHeight()) {
            cuttedHeight -= mListener.getStatusBarHeight();
        }

        Bitmap bitmap = null;

        if (mCoolReadView.getWidth() > 0 && cuttedHeight > 0) {
            bitmap = mCoolReadView.drawToBitmap(mCoolReadView.getWidth(), cuttedHeight);
        }

        if (bitmap != null && mListener != null && mListener.getActivity() != null) {
            ReadCutActivity.prepareBitmap(bitmap);
            mListener.getActivity().startActivity(new ReaderIntent.Builder(mListener.getActivity(), ReadCutActivity.class).build());

            ComiLog.logDebug(TAG, "onCutBtnClick w:" + bitmap.getWidth() + ", h:" + bitmap.getHeight());
        }
    }

    @Override
    public float getFrameRatio() {
        return mCoolReadView.getFrameRatio();
    }

    @Override
    public void onFrameDataObtain(boolean suc, long epid, Bookmark bookmark, List<FrameInfo> frameInfos, EpisodeEffectInfo effectInfo) {
        if (suc) {
            int startPos = 0;
            if (bookmark != null && bookmark.mMarkPos > 0) {
                startPos = bookmark.mMarkPos;
            }

            if (null != frameInfos) {
                mTotalFrameCount = frameInfos.size();
            }

            // Any non-empty effect list marks an effect episode, which starts at position 0 and
            // ignores the bookmark.
            if (null == effectInfo || null == effectInfo.effect_list || effectInfo.effect_list.size() <= 0) {
                mIsCoolEffectComic = false;
            }
            else {
                mIsCoolEffectComic = true;
                startPos = 0;
            }

            ComiLog.logDebug(TAG, "onFrameDataObtain start with pos:" + startPos);
            mCoolReadView.setComiInfo(mListener.getComicId(), mListener.getCurrentEpid(), frameInfos, effectInfo, startPos, true);
            if (null != frameInfos) {
                ReaderStat.reportReaderPageFrame(frameInfos.size());
            }
            mCoolReadView.startShowContent();
            // The counter is set right after content starts showing, before any scroll event
            // arrives.
            updatePagerInfo(mCoolReadView.getCurrentFrameId());
        }
        else {
            // The error screen shows only if no episode is displayed yet.
            if (!mCoolReadView.isHaveComiInfo()) {
                mListener.onShowReadError();
            }
        }
    }

    @Override
    public int getCurrentFrameId() {
        if (null != mCoolReadView) {
            return mCoolReadView.getCurrentFrameId();
        }
        return 0;
    }

    private class ScrollListenerImpl implements CoolReadScrollView.ScrollListener {
        @Override
        public void onCoolScrollChanged(int x, int y, int oldX, int oldY) {
            // Horizontal-only changes are ignored.
            if (y == oldY) {
                return;
            }

            if (mListener == null) {
                return;
            }

            final int currentScrollY = getCurrentScrollY();
            // Reaching the top shows the bar.
            if (currentScrollY  == 0) {
                ComiLog.logDebug(TAG, "scroll to top");
                mListener.showOperationBar(true);
            }
            else if (currentScrollY * getFrameRatio() >= mCoolReadView.getComicHeight() * getFrameRatio() - mCoolReadView.getHeight() ) {
                ComiLog.logDebug(TAG, "scroll to bottom of comic");
                mListener.showOperationBar(true);
                mCoolReadView.mBottomView.loadEpAd();
            }
            else {
                mListener.hideOperationBar();
            }

            DanmakuLauncher danmakuLauncher = mListener.getDanmakuLauncher();
            if (danmakuLauncher != null) {
                // Past that threshold the danmaku area is padded by the overshoot, 5200 - 5000 =
                // 200 in the same example; otherwise the padding is 0.
                if (currentScrollY * mCoolReadView.getFrameRatio() >= mCoolReadView.getComicHeight() * mCoolReadView.getFrameRatio() - mCoolReadView.getHeight()) {
                    danmakuLauncher.setDanmakuViewDrawPaddingBottom((int)(currentScrollY * mCoolReadView.getFrameRatio()
                            - (mCoolReadView.getComicHeight() * mCoolReadView.getFrameRatio() - mCoolReadView.getHeight())));
                } else {
                    danmakuLauncher.setDanmakuViewDrawPaddingBottom(0);
                }

                // The launcher position is the offset plus the view height, divided by the frame
                // ratio.
                danmakuLauncher.setScrollPositionY((int)((currentScrollY + mCoolReadView.getHeight()) / mCoolReadView.getFrameRatio()));
            }

            // The counter follows the frame id on every vertical scroll.
            updatePagerInfo(mCoolReadView.getCurrentFrameId());
        }

        @Override
        public void onTouch(MotionEvent event) {
            mListener.onReaderTouch(event);
        }

        @Override
        public int onOverScroll(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
            // Over-scroll is passed through unchanged.
            return scrollY;
        }

        @Override
        public void onScrollEnd() {

        }
    }

    /**
     * Used only to size the reward dialog; 0 before the view exists.
     */
    private int getViewWidth() {
        if (null == mCoolReadView) {
            return 0;
        }

        return mCoolReadView.getWidth();
    }

    @Override
    public void setRewardInfo(final FrameListTask.ReadRewardInfo rewardInfo) {
        // Ignored before the view exists or when reward info is missing.
        if (mCoolReadView != null && rewardInfo != null) {
            mCoolReadView.setEggReward(rewardInfo);
        }
    }

    @Override
    public void onPullDownToRefesh() {
        // The timer stops before a possible episode change and is not restarted here.
        stopAutoSaveTask();
        final ReaderDataSource dataSource = mListener.getDataSource();
        // A data source that cannot move back ends the pull in place and shows the bar; with no
        // data source the host is still asked for the previous episode.
        if (dataSource != null && !dataSource.canChangeToPrevious()) {
            mListener.showOperationBar(true);
            mCoolReadView.completePullRefresh(dataSource.isFirst(), dataSource.isLast());
        }
        else {
            // The pull action is reported to stats before the host is asked to switch.
            ReaderStat.reportReadBarAction("\u4e0b\u62c9\u4e0a\u4e00\u8bdd");
            mListener.onPreviousEpClick();
        }
    }

    @Override
    public void onPullUpToRefesh() {
        stopAutoSaveTask();
        final ReaderDataSource dataSource = mListener.getDataSource();
        // Same rule toward the next episode: the pull ends in place only when a data source exists
        // and cannot move forward.
        if (dataSource != null && !dataSource.canChangeToNext()) {
            mListener.showOperationBar(true);
            mCoolReadView.completePullRefresh(dataSource.isFirst(), dataSource.isLast());
        }
        else {
            ReaderStat.reportReadBarAction("\u4e0a\u62c9\u4e0b\u4e00\u8bdd");
            mListener.onNextEpClick();
        }
    }

    @Override
    public void onLoadSucess() {
        mListener.onShowReadContent();
    }

    @Override
    public void onLoadFail() {
        mListener.onShowReadError();
    }

    @Override
    public void onStartToPull() {
        // The bar is hidden for the length of a pull and shown again in onEndPull.
        mListener.hideOperationBar();
    }

    @Override
    public void onEndPull() {
        mListener.showOperationBar(true);
    }

    @Override
    public void onEggClick(FrameListTask.ReadRewardInfo rewardInfo) {
        // The click is reported before the login check, so it is counted even when the user is not
        // logged in.
        ReaderStat.reportReadRewardClick(rewardInfo);

        if (!mListener.checkLogin()) {
            return;
        }

        // A reward already received opens its page directly; otherwise a dialog sized to the
        // reader view is shown.
        if (rewardInfo.reward_status == FrameListTask.ReadRewardInfo.REWARD_STATUS_RECEIVED) {
            EggRewardDialog.openRewardWeb(mListener.getActivity(), rewardInfo.reward_id, rewardInfo.reward_url);
        }
        else {
            EggRewardDialog dialog = new EggRewardDialog(mListener.getActivity(), rewardInfo);
            dialog.setViewSize(getViewWidth(), getViewHeight());
            dialog.show();
        }
    }
}
