/*
 * Paged reader mode. It creates a PagerReaderView, forwards metrics and key events to it, and
 * handles its load, touch and page-change callbacks. Frame data from the host goes through
 * onFrameDataObtain into the view, which answers through onLoadSucess, onLoadFail and
 * onPageChange. Page changes move the operation bar, the danmaku launcher position and the page
 * counter text. mHaveLoadedEnd gates both bookmark saving and screenshots: onShowContent sets it,
 * and onShowLoading or handleFinish clear it.
 */
package com.fentera.comi.reader.view;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.fentera.comi.data.model.Bookmark;
import com.fentera.comi.data.model.EpisodeEffectInfo;
import com.fentera.comi.data.model.FrameInfo;
import com.fentera.comi.reader.ReaderIntent;
import com.fentera.comi.reader.activity.ReadCutActivity;
import com.fentera.comi.reader.stat.ReaderStat;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.comi.toolbox.PreferenceTool;
import com.fentera.comi.user.task.UserDataTask;
import com.fentera.comi.widget.danmaku.DanmakuLauncher;

import java.util.List;

public class CoolReadPager extends CoolReadBase implements PagerReaderView.PagerReadViewListener {
    private static final String TAG = "CoolReadPager";

    private PagerReaderView mPagerReadView;
    /**
     * -1 until the first page change, which lets onPageChange tell the first page shown apart from
     * later ones.
     */
    private int mLastSelectedIdx = -1;
    /**
     * True only between onShowContent and the next onShowLoading or handleFinish.
     */
    private boolean mHaveLoadedEnd = false;

    public CoolReadPager(long cid) {
        // Reader type code 3, as returned by getCurrentType.
        super(3, cid);
    }

    @Override
    public void handleFinish() {
        // The base class saves the closing bookmark first, while the page shown is still known.
        super.handleFinish();
        mHaveLoadedEnd = false;
        if (null != mPagerReadView) {
            mPagerReadView.endRead();
        }
    }

    @Override
    public float getFrameRatio() {
        // 0 before createView; postBookmarkSaveRequest divides by this ratio only after
        // getReaderView has confirmed the view exists.
        if (null == mPagerReadView) {
            return 0.0f;
        }

        return mPagerReadView.getFrameRatio();
    }

    @Override
    public View createView() {
        // Without a listener there is no Activity to build the view with, so no view is created
        // and the metric getters keep returning their zero defaults.
        if (null == mListener) {
            return null;
        }

        mPagerReadView = new PagerReaderView(mListener.getActivity());
        mPagerReadView.setListener(this);

        return mPagerReadView;
    }

    @Override
    public View getReaderView() {
        return mPagerReadView;
    }

    @Override
    public int getCurrentPageHeight() {
        if (null != mPagerReadView) {
            return mPagerReadView.getCurrentPageHeight();
        }

        return super.getCurrentPageHeight();
    }

    @Override
    public IReaderBottomView getBottomView() {
        return mPagerReadView.mBottomView;
    }

    @Override
    public int getCurrentScrollY() {
        if (null == mPagerReadView) {
            return 0;
        }

        return mPagerReadView.getComicScrollY();
    }

    @Override
    public int getViewHeight() {
        if (null == mPagerReadView) {
            return 0;
        }

        return mPagerReadView.getHeight();
    }

    @Override
    public int getComicHeight() {
        if (null == mPagerReadView) {
            return 0;
        }

        return mPagerReadView.getComicHeight();
    }

    @Override
    public int getContentHeight() {
        if (null == mPagerReadView) {
            return 0;
        }

        return mPagerReadView.getContentHeight();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume-key paging is opt-in through the reader_vol_key_page preference; returning false
        // leaves the key to the activity.
        if (null != mPagerReadView && PreferenceTool.loadBoolean("reader_vol_key_page", false)) {
            return mPagerReadView.processActivityKeyDownEvent(keyCode, event);
        }

        return false;
    }

    @Override
    public void onShowContent() {
        mHaveLoadedEnd = true;
    }

    @Override
    public void onShowLoading() {
        mHaveLoadedEnd = false;
    }

    @Override
    protected void postBookmarkSaveRequest() {
        // No save happens until content is shown; the offset is divided by the frame ratio, e.g.
        // scroll 1500 at ratio 1.5 stores 1000.
        if (!mHaveLoadedEnd || getReaderView() == null || mListener == null) {
            return;
        }
        // in frame (protocol) pixels, as the scroll reader saves them and as the pager restores them
        UserDataTask.bookmark(1, mListener.getComicId(), mListener.getCurrentEpid(), (int) (getCurrentScrollY() / getFrameRatio()));
    }

    @Override
    public int getCurrentFrameId() {
        if (null != mPagerReadView) {
            // The view's page index is 0-based and the frame id 1-based; 0 means no view exists.
            return mPagerReadView.getCurentPageIdx() + 1;
        }

        return 0;
    }

    @Override
    public void onCutBtnClick() {
        if (!mHaveLoadedEnd) {
            return;
        }

        if (null != mPagerReadView && null != mListener) {
            int cuttedHeight = mPagerReadView.getHeight();

            // From JELLY_BEAN on, a view as tall as the screen also covers the status bar, so that
            // height is cut; with screen 1920 and status bar 72 the bitmap is 1848 high.
            if (DeviceInfo.isOSVersionSupport(android.os.Build.VERSION_CODES.JELLY_BEAN) && cuttedHeight == DeviceInfo.getScreenHeight()) {
                cuttedHeight -= mListener.getStatusBarHeight();
            }

            Bitmap bitmap = null;

            // A zero size means the view is not laid out yet, and no screenshot is taken.
            if (mPagerReadView.getWidth() > 0 && cuttedHeight > 0) {
                bitmap = mPagerReadView.drawToBitmap(mPagerReadView.getWidth(), cuttedHeight);
            }

            if (bitmap != null) {
                // The bitmap is handed to ReadCutActivity before that activity is started, so the
                // new screen can pick it up.
                ReadCutActivity.prepareBitmap(bitmap);
                mListener.getActivity().startActivity(new ReaderIntent.Builder(mListener.getActivity(), ReadCutActivity.class).build());

                ComiLog.logDebug(TAG, "onCutBtnClick w:" + bitmap.getWidth() + ", h:" + bitmap.getHeight());
            }
        }
    }

    @Override
    public void onFrameDataObtain(boolean suc, long epid, Bookmark bookmark, List<FrameInfo> frameInfos, EpisodeEffectInfo effectInfo) {
        if (suc) {
            if (frameInfos != null) {
                // A null list keeps the previous count.
                mTotalFrameCount = frameInfos.size();
            }

            int pos = 0;
            // Only a positive bookmark position is used; otherwise reading starts at 0.
            if (bookmark != null && bookmark.mMarkPos > 0) {
                pos = bookmark.mMarkPos;
            }

            ComiLog.logDebug(TAG, "onFrameDataObtain start with pos:" + pos);

            mPagerReadView.setComiInfo(mListener.getComicId(), mListener.getCurrentEpid(), frameInfos, effectInfo, pos, true);
            if (null != frameInfos) {
                ReaderStat.reportReaderPageFrame(frameInfos.size());
            }
            mPagerReadView.startShowContent();
        }
        else {
            // A failed load shows the error screen only if no episode is displayed yet, so
            // existing content stays on a failed refresh.
            if (!mPagerReadView.isHaveComiInfo()) {
                mListener.onShowReadError();
            }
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
    public void onTouch(MotionEvent event) {
        mListener.onReaderTouch(event);
    }

    @Override
    public void onPageChange(int selectedIdx) {
        DanmakuLauncher danmakuLauncher = mListener.getDanmakuLauncher();
        if (danmakuLauncher != null) {
            if (mLastSelectedIdx == -1) {
                // On the first page change only, the launcher takes its next launch area from the
                // current offset.
                danmakuLauncher.updateNextLaunchArea(getCurrentScrollY());
            }

            // The launcher gets the view's bottom edge, which is the current offset plus the view
            // height.
            danmakuLauncher.setScrollPositionY(getCurrentScrollY() + getViewHeight());
        }

        // The operation bar shows on the first page and on any index at or past the frame count,
        // which is the page after the last frame.
        if (selectedIdx >= mPagerReadView.getFrameCount()
                || selectedIdx == 0) {
            mListener.showOperationBar(true);
        } else {
            mListener.hideOperationBar();
        }

        // The counter is 1-based; with 20 frames the page after the last has index 20, giving 21,
        // which updatePagerInfo clamps to 20/20.
        updatePagerInfo(selectedIdx + 1);

        mLastSelectedIdx = selectedIdx;
    }

    @Override
    public void aniScroll(int scrollY) {

    }

    @Override
    public int getStatusBarHeight() {
        // Required by the PagerReaderView listener; it returns the host's value.
        return mListener.getStatusBarHeight();
    }
}
