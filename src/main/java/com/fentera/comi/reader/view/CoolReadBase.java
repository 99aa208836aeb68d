/*
 * Abstract base for one comic reader mode. Subclasses supply the view, the scroll metrics and the
 * content callbacks, while this class keeps the comic id, a reader type code, the frame count and
 * the host listener. Bookmarks are saved through postBookmarkSaveRequest on pause, on finish and
 * on episode change. Once startAutoSaveTask runs, a java.util.Timer thread also calls it.
 * setListener must come before any subclass callback, and stopAutoSaveTask releases the timer so
 * that a later start can build a new one.
 */
package com.fentera.comi.reader.view;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.fentera.comi.data.model.Bookmark;
import com.fentera.comi.data.model.EpisodeEffectInfo;
import com.fentera.comi.data.model.FrameInfo;
import com.fentera.comi.task.business.FrameListTask;
import com.fentera.comi.user.task.UserDataTask;
import com.fentera.comi.widget.danmaku.DanmakuLauncher;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class CoolReadBase {
    public static final int READER_TYPE_UNKOWN = 0;

    /**
     * Host callbacks: the reader asks it for episode ids, the data source and the activity, and
     * reports touches, load state and page text back through it.
     */
    public interface CoolReadListener {
        ReaderDataSource getDataSource();
        long getComicId();
        long getCurrentEpid();

        Activity getActivity();
        DanmakuLauncher getDanmakuLauncher();
        int getStatusBarHeight();

        boolean checkLogin();
        void onNextEpClick();
        void onPreviousEpClick();
        void hideOperationBar();
        void showOperationBar(boolean animate);
        void onReaderTouch(MotionEvent event);
        void onShowReadLoading();
        void onShowReadError();
        void onShowReadContent();
        void onPagerReadInfoChange(String title);
    }

    /**
     * Reader type code passed to the constructor and returned unchanged by getCurrentType.
     */
    private int mCurrentType = READER_TYPE_UNKOWN;

    protected long mComicId;
    protected CoolReadListener mListener;
    private TimerTask mSaveTimerTask = null;
    private Timer mSaveTimer = null;
    /**
     * Frame count of the current episode, set by subclasses when frame data arrives; it is the
     * upper clamp in updatePagerInfo and is reset to 0 by handleFinish.
     */
    protected int mTotalFrameCount = 0;

    public abstract View getReaderView();
    public abstract IReaderBottomView getBottomView();

    public abstract float getFrameRatio();
    public abstract int getCurrentScrollY();
    public abstract int getViewHeight();
    public abstract int getComicHeight();
    public abstract int getContentHeight();
    public abstract void aniScroll(int offset);

    public abstract View createView();

    public void onFrameDataObtain(boolean suc, long epid, Bookmark bookmark, List<FrameInfo> frameInfos, EpisodeEffectInfo effectInfo) {

    }

    public void onWebEpDataObtain(boolean suc, String epContent, String epBackgroundUrl) {

    }

    public void onShowContent() {

    }

    public void onShowError() {

    }

    public void onShowLoading() {

    }

    public abstract int getCurrentFrameId();

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void setRewardInfo(final FrameListTask.ReadRewardInfo rewardInfo) {

    }

    public abstract void onCutBtnClick();

    public CoolReadBase(int readerType, long cid) {
        mCurrentType = readerType;
        mComicId = cid;
    }

    public void handleFinish() {
        mTotalFrameCount = 0;
        // The timer is stopped before the final save, so no periodic save runs after it.
        stopAutoSaveTask();
        postBookmarkSaveRequest();
    }

    public void onPause() {
        postBookmarkSaveRequest();
    }

    public void onDestroy() {
        stopAutoSaveTask();
    }

    public int getCurrentPageHeight() {
        return getViewHeight();
    }

    public void onChangeEpisode(long epId) {
        // The position is saved first and then the timer is stopped; startAutoSaveTask must be
        // called again to resume periodic saves.
        postBookmarkSaveRequest();
        stopAutoSaveTask();
    }

    public int getCurrentType() {
        return mCurrentType;
    }

    public void setListener(CoolReadListener l) {
        mListener = l;
    }

    public boolean haveReadToEnd() {
        // Counts as read to the end once the offset is within one page plus a third of the view of
        // the comic's end; in this class page height equals view height, so comic 5000 and view
        // 900 give 5000 - 900 - 300 = 3700.
        return getCurrentScrollY() >= getComicHeight() - getCurrentPageHeight() - getViewHeight()/3;
    }

    protected void postBookmarkSaveRequest() {
        // Nothing is saved before a view exists or without a listener; the raw scroll offset is
        // stored, and the auto-save timer calls this from its own thread.
        if (getReaderView() != null && mListener != null) {
            UserDataTask.bookmark(1, mListener.getComicId(), mListener.getCurrentEpid(), getCurrentScrollY());
        }
    }

    // Saves the bookmark immediately and then every 10 seconds
    public void startAutoSaveTask() {
        // Both fields are null only before the first start or after stopAutoSaveTask, so repeated
        // calls do not stack timers.
        if (mSaveTimerTask == null && mSaveTimer == null) {
            mSaveTimerTask = new TimerTask() {
                @Override
                public void run() {
                    postBookmarkSaveRequest();
                }
            };

            mSaveTimer = new Timer();
            // Runs at once, then every 10000 ms on the Timer's own thread until cancelled.
            mSaveTimer.schedule(mSaveTimerTask, 0, 10000);
        }
    }

    protected void stopAutoSaveTask() {
        if (mSaveTimer != null) {
            // cancel ends the timer thread and a cancelled Timer cannot schedule again, which is
            // why both fields are cleared below so the next start creates a new one.
            mSaveTimer.purge();
            mSaveTimer.cancel();
        }

        if (mSaveTimerTask != null) {
            mSaveTimerTask.cancel();
        }

        mSaveTimer = null;
        mSaveTimerTask = null;
    }

    protected void updatePagerInfo(int selectedIdx) {
        // Positions past the end are clamped, e.g. with 20 frames the value 21 shows 20/20; values
        // below 1 pass unchanged.
        if (selectedIdx > mTotalFrameCount) {
            selectedIdx = mTotalFrameCount;
        }

        // mListener is used without a null check here, so setListener must precede any call.
        if (mListener.getDataSource() != null) {
            mListener.onPagerReadInfoChange(String.format("%d/%d %s", selectedIdx, mTotalFrameCount, mListener.getDataSource().getOriginalEpTitle()));
        }
    }
}
