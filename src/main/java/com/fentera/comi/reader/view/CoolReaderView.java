/*
 * Hosts a pull-to-refresh scroll view whose content is a render view holding one effect view per
 * comic frame, with a bottom view appended below it, and wires all of them to a single
 * CoolReadController. setComiInfo rebuilds the frame views, measures the group and restores a
 * start position, while startShowContent turns on scroll tracking and starts the controller's
 * scheduling. Scroll changes are copied into the controller's mCurrentY and direction, and then
 * the render view is redrawn. The controller calls back through two inner classes to redraw, post
 * work or report load results, which are forwarded to the outer CoolReadViewListener. Positions
 * are exchanged in two units: pixels, and protocol units, which are pixels divided by
 * getFrameRatio.
 */
package com.fentera.comi.reader.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fentera.comi.data.model.EpisodeEffectInfo;
import com.fentera.comi.data.model.FrameInfo;
import com.fentera.comi.reader.R;
import com.fentera.comi.reader.pulltorefresh.PullToRefreshBase;
import com.fentera.comi.task.business.FrameListTask;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.PreferenceTool;
import com.fentera.comi.toolbox.StaticHandler;

import java.util.List;

/**
 * Serves as the scroll view's listener, the pull-to-refresh listener and the refresh button's
 * click listener, so all of those events arrive here.
 */
public class CoolReaderView extends RelativeLayout implements CoolReadScrollView.ScrollListener, PullToRefreshBase.OnRefreshListener2<CoolReadScrollView>, View.OnClickListener {
    private static final String TAG = "CoolReaderView";
    private static final int MSG_FRAME_SCHEDULE_CONTROLLER  = 1000;
    private static final int MSG_CHECK_INIT                 = 1001;
    /**
     * Stays false until startShowContent runs; until then onCoolScrollChanged ignores scroll
     * events, so scrolling before the content is shown leaves the controller's position untouched.
     */
    private boolean mHaveStart = false;
    View mRefreshView;
    PullRefreshCoolScrollView mPullRefreshScrollView;
    CoolReadRenderView mReadRenderView;
    LinearLayout mLayoutScrolContent;

    public IReaderBottomView mBottomView;

    private CoolReadScrollView mScrollView;
    private CoolReadController mReadController;
    private CoolReadScrollView.ScrollListener mScrollListener;

    private long mComicID;

    private CoolReadViewListener mListener;

    // 初始化进项赋值
    private int mInitPosition = 0;
    /**
     * Holds the pending start position from setComiInfo while the frame ratio is still zero;
     * MSG_CHECK_INIT applies it once the root group has a width.
     */
    private boolean mInitIsRatio = true;

    /**
     * Callbacks to the hosting screen: load results and egg clicks come from the controller, and
     * pull events come from the pull-to-refresh view.
     */
    public interface CoolReadViewListener {

        void onLoadSucess();

        void onLoadFail();

        void onPullDownToRefesh();

        void onPullUpToRefesh();

        void onStartToPull();

        void onEndPull();

        void onEggClick(FrameListTask.ReadRewardInfo rewardInfo);
    }

    public CoolReaderView(Context context) {
        super(context);
        initView();
    }
    public CoolReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * True only when a controller exists and setComiInfo added at least one frame view to the root
     * group.
     */
    public boolean isHaveComiInfo() {
        if (mReadController == null || mReadRenderView.mRootCoolView.getChildCount() <= 0) {
            return false;
        }
        return true;
    }

    public void setListener(CoolReadViewListener listener) {
        mListener = listener;
    }

    /**
     * Hands the frames and optional effects to the controller, then builds one CoolEffectView per
     * frame index. A view whose setCoolFrameIdx returns false is dropped, so the child count can
     * be smaller than the list. With isRatioPosition the position is in protocol units and is
     * scaled to pixels, e.g. position 400 at ratio 1.5 gives mCurrentY 600; otherwise it is
     * already in pixels.
     */
    public void setComiInfo(long comicID, long episodeID, List<FrameInfo> comicFrames, EpisodeEffectInfo effectInfo, int position, boolean isRatioPosition) {
        // endRead must come first: it zeroes mComicID and clears the old group and controller
        // state before the new frames are installed.
        endRead();
        mComicID = comicID;
        // 设置下载方向向下
        mReadController.mIsDownDirection = true;

        CoolViewGroup rootGroup = mReadRenderView.mRootCoolView;
        if (effectInfo != null) {
            rootGroup.setEffectBackground(effectInfo.bg_color);
            mReadController.setFrameList(comicFrames, effectInfo.effect_list);
        }
        else {
            mReadController.setFrameList(comicFrames, null);
        }
        // Children are cleared after setFrameList and before the loop, so each new view binds to
        // the controller's new frame list.
        rootGroup.removeAllChild();
        for (int idx = 0; idx < comicFrames.size(); idx++) {
            CoolEffectView coolEffectView = new CoolEffectView(getContext());
            coolEffectView.setCoolReadController(mReadController);
            if (coolEffectView.setCoolFrameIdx(idx)) {
                rootGroup.addCoolView(coolEffectView);
            }
        }
        // initAfterChildAdd and the measurement both need the full set of children, so they run
        // after the loop.
        rootGroup.initAfterChildAdd();
        measureCoolViewGroup();

        // A ratio of zero means the root group has no width yet; the position is stored and
        // MSG_CHECK_INIT polls every 50 ms until layout gives it a width.
        if (getFrameRatio() == 0) {
            mInitPosition = position;
            mInitIsRatio = isRatioPosition;
            mStaticHandler.sendEmptyMessageDelayed(MSG_CHECK_INIT, 50);
        }
        else {
            if (isRatioPosition) {
                mReadController.mCurrentY = (int) (position * getFrameRatio());
            } else {
                mReadController.mCurrentY = position;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    mScrollView.scrollTo(0, mReadController.mCurrentY);
                }
            });
        }
        ComiLog.logDebug(TAG, "setComiInfo pos:" + position +", currenty: " + mReadController.mCurrentY);
    }

    void setEggReward(FrameListTask.ReadRewardInfo reward) {
        if (mReadController != null) {
            mReadController.setEggReward(reward);
        }
    }

    public void aniScroll(int aniY) {
        if (mScrollView != null) {
            mScrollView.aniScroll(aniY);
        }
    }

    /**
     * Ends the running refresh and passes the first and last flags on to the pull view.
     */
    public void completePullRefresh(boolean isFirst, boolean isLast) {
        mPullRefreshScrollView.onRefreshComplete();
        mPullRefreshScrollView.setIsFirst(isFirst);
        mPullRefreshScrollView.setIsLast(isLast);
    }

    /**
     * Zeroing mComicID also makes any pending MSG_CHECK_INIT do nothing, because that handler acts
     * only while mComicID is non-zero.
     */
    public void endRead() {
        mComicID = 0;
        mReadRenderView.mRootCoolView.endRead();

        // The position is read before the controller's endRead, so the check below sees where the
        // reader was; smoothScrollTo runs only when the view was not already at the top.
        int currentY = mReadController.mCurrentY;
        mReadController.endRead();
        mRefreshView.setVisibility(View.GONE);
        if (currentY != 0) {
            mScrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * Converts the render view's pixel height to protocol units, e.g. a height of 3000 at ratio
     * 1.5 gives 2000.
     */
    public int getComicHeight() {
        return (int) (mReadRenderView.getHeight() / getFrameRatio());
    }

    /**
     * Same conversion for the whole scroll content, which also includes the bottom view.
     */
    public int getContentHeight() {
        return (int)(mLayoutScrolContent.getHeight() / getFrameRatio());
    }

    /**
     * Renders the current viewport into a new RGB_565 bitmap. The canvas is shifted up by
     * mCurrentY so the visible part of the render view lands at the bitmap's origin, and the
     * caller chooses the size.
     */
    public Bitmap drawToBitmap(int width, int height) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bmp);
        canvas.translate(0, -mReadController.mCurrentY);
        if (mReadRenderView != null) {
            mReadRenderView.draw(canvas);
        }
        return bmp;
    }

    /**
     * Current scroll position in protocol units, or 0 without a controller.
     */
    public int getCurrentRatioScrollY() {
        if (mReadController != null) {
            return (int) (mReadController.mCurrentY / getFrameRatio());
        }
        return 0;
    }

    public int getCurrentFrameId() {
        if (mReadController != null) {
            return mReadController.getTopestVisibleFrameId();
        }
        return -1;
    }

    /**
     * Pixels per protocol unit: root group width over the frames' protocol width, e.g. 1080 / 720
     * = 1.5. Falls back to 1 when any part is missing or the protocol width is 0, but returns 0
     * while the root group has no width, which setComiInfo and MSG_CHECK_INIT test for.
     */
    public float getFrameRatio() {
        if (mReadRenderView == null || mReadRenderView.mRootCoolView == null
                || mReadController == null || mReadController.mFrameProtoclWidth == 0) {
            return 1.f;
        }

        return (float)(mReadRenderView.mRootCoolView.getWidth()) / (float) mReadController.mFrameProtoclWidth;
    }

    /**
     * Pixel distance from the top of the frame at index getCurrentFrameId() - 1 down to mCurrentY;
     * -1 when there is no controller or the controller returns no frame.
     */
    public int getCurrentFrameScrollY() {
        if (mReadController != null) {
            CoolFrame coolFrame = mReadController.getCoolFrame(getCurrentFrameId() - 1);
            if (coolFrame != null) {
                return mReadController.mCurrentY - coolFrame.mRect.top;
            }
        }
        return -1;
    }

    /**
     * Called from the activity: the volume keys move the music stream one step, show the system
     * volume UI and return true. Other keys, or a missing AudioManager, go to the default
     * View.onKeyDown.
     */
    public boolean processActivityKeyDownEvent(int keyCode, KeyEvent event) {
        boolean handle = false;
        AudioManager manager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (manager == null) {
            return super.onKeyDown(keyCode, event);
        }
        int currentVolume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                manager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume - 1, AudioManager.FLAG_SHOW_UI);
                handle = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                manager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume + 1, AudioManager.FLAG_SHOW_UI);
                handle = true;
                break;
            default:
                handle = super.onKeyDown(keyCode, event);
                break;
        }
        return handle;
    }

    public void setScrollListener(CoolReadScrollView.ScrollListener scrollListener) {
        mScrollListener = scrollListener;
    }

    /**
     * Turns on scroll tracking and brings the scroll view to mCurrentY. When it is already there,
     * scrollTo would report no change, so the group is re-measured and redrawn directly instead.
     * The root group is then told the scroll position and the controller is scheduled at once.
     */
    public void startShowContent() {
        mHaveStart = true;
        if (mScrollView.getScrollY() == mReadController.mCurrentY) {
            post(new Runnable() {
                @Override
                public void run() {
                    measureCoolViewGroup();
                    mReadRenderView.invalidate();
                }
            });
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    mScrollView.scrollTo(0, mReadController.mCurrentY);
                }
            });
        }

        mReadRenderView.mRootCoolView.onUpdateScrollY();
        mReadController.scheduleNext(2);
    }

    /**
     * Runs the runnable through this view's handler after the delay; the controller's view
     * callback routes here, and CoolSound uses that path to resume paused sounds.
     */
    public void postRunnableToControllerDelay(Runnable runnable, long delayMillis) {
        mStaticHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * Queues a message so that scheduleNext(2) runs from the handler rather than inside the
     * caller's stack.
     */
    void postScheduleController() {
        mStaticHandler.obtainMessage(MSG_FRAME_SCHEDULE_CONTROLLER).sendToTarget();
    }

    /////////////////////////////////////////////////////////////////////////////////////
    /// Private
    private void initView() {
        // Inflating must come first, because every findViewById below depends on it.
        LayoutInflater.from(getContext()).inflate(R.layout.cool_reader_view, this);

        mPullRefreshScrollView = (PullRefreshCoolScrollView)findViewById(R.id.cool_scroll_view);
        mReadRenderView = (CoolReadRenderView)findViewById(R.id.cool_read_render_view);
        mLayoutScrolContent = (LinearLayout) findViewById(R.id.layout_read_scroll_content);

        mRefreshView = findViewById(R.id.iv_read_refresh);

        mBottomView = new ReaderBottomView(getContext());

        // Appended last in the scroll content's LinearLayout, so the bottom view sits after the
        // comic.
        if (mBottomView.getView() != null) {
            mLayoutScrolContent.addView(mBottomView.getView());
        }
        mRefreshView.setOnClickListener(this);
        mScrollView = mPullRefreshScrollView.getRefreshableView();
        mScrollView.setScrollListener(this);

        // The controller receives its listener and view callback before it is shared with the root
        // group.
        mReadController = new CoolReadController();
        mReadController.setListener(new CoolReadControllerListenerImpl());
        mReadController.setCallback(new CoolReadControllerViewCallbackImpl());
        mReadRenderView.mRootCoolView.setCoolReadController(mReadController);

        mPullRefreshScrollView.setOnRefreshListener(this);
        mPullRefreshScrollView.setPullListener(new PullRefreshCoolScrollView.ReadPullListener() {
            @Override
            public void onStartToPull() {
                if (null != mListener) {
                    mListener.onStartToPull();
                }
            }
            @Override
            public void onEndPull() {
                if (null != mListener) {
                    mListener.onEndPull();
                }
            }
        });
    }

    /**
     * Forwards controller events; load results reach mListener only while the root group exists.
     */
    private class CoolReadControllerListenerImpl implements CoolReadController.CoolReadControllerListener {

        @Override
        public void onLoadSucess() {
            if (mReadRenderView.mRootCoolView != null) {
                ComiLog.logDebug(TAG, "onLoadSucess frameidx:");
                if (mListener != null) {
                    mListener.onLoadSucess();
                }
            }
        }

        @Override
        public void onLoadFail() {
            if (mReadRenderView.mRootCoolView != null) {
                ComiLog.logDebug(TAG, "onLoadFail frameidx:");
                if (mListener != null) {
                    mListener.onLoadFail();
                }
            }
        }

        @Override
        public void onFrameSizeChanged() {
            measureCoolViewGroup();
        }

        /**
         * Shows the refresh button; tapping it (see onClick) clears the failure count and retries.
         */
        @Override
        public void onVisibleFrameResFail() {
            mRefreshView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onEggClick(FrameListTask.ReadRewardInfo rewardInfo) {
            if (mListener != null) {
                mListener.onEggClick(rewardInfo);
            }
        }
    }

    /**
     * Lets the controller drive this view: redraws, posted work and delayed runnables all pass
     * through here. The postInvalidate variants may be called off the UI thread.
     */
    private class CoolReadControllerViewCallbackImpl implements CoolReadController.ControllerViewCallback {

        @Override
        public void invalidateRenderView() {
            if (mReadRenderView != null) {
                mReadRenderView.invalidate();
            }
        }

        @Override
        public void postInvalidateRenderView() {
            if (mReadRenderView != null) {
                mReadRenderView.postInvalidate();
            }
        }

        @Override
        public void postScheduleController() {
            CoolReaderView.this.postScheduleController();
        }

        @Override
        public void postRunnableToControllerDelay(Runnable runnable, long delayMillis) {
            CoolReaderView.this.postRunnableToControllerDelay(runnable, delayMillis);
        }

        @Override
        public void postDelayed(Runnable runnable, long delayMillis) {
            CoolReaderView.this.postDelayed(runnable, delayMillis);
        }

        @Override
        public void postInvalidateRenderViewDelayed(long delayMillis) {
            if (mReadRenderView != null) {
                mReadRenderView.postInvalidateDelayed(delayMillis);
            }
        }
    }

    /**
     * Without a measured width there is nothing to size against, so a layout is requested and
     * onSizeChanged calls this again. Otherwise the group is measured at the exact width with
     * unspecified height, so it takes its full content height. That height goes to the scroll view
     * and the render view, and the viewport size goes to the controller.
     */
    private void measureCoolViewGroup() {
        if (getMeasuredWidth() == 0) {
            requestLayout();
            return;
        }

        CoolViewGroup rootGroup = mReadRenderView.mRootCoolView;
        rootGroup.requestLayout(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.UNSPECIFIED));

        int groupHeight = rootGroup.getHeight();
        mScrollView.setComiHeight(groupHeight);

        mReadController.setViewPort(getWidth(), getHeight());
        mReadRenderView.setComiHeight(groupHeight);

        mReadRenderView.requestLayout();
    }

    /**
     * MSG_CHECK_INIT does nothing once mComicID is 0 and re-sends itself every 50 ms while the
     * ratio is zero, then applies the stored start position the same way setComiInfo does.
     */
    private StaticHandler.StaticHandlerListener mStaticHandlerListener = new StaticHandler.StaticHandlerListener() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FRAME_SCHEDULE_CONTROLLER:
                    mReadController.scheduleNext(2);
                    break;
                case MSG_CHECK_INIT:
                    if (mComicID != 0) {
                        if (getFrameRatio() == 0) {
                            mStaticHandler.sendEmptyMessageDelayed(MSG_CHECK_INIT, 50);
                        } else {
                            mReadController.mCurrentY = mInitIsRatio ? (int) (mInitPosition * getFrameRatio()) : mInitPosition;
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    mScrollView.scrollTo(0, mReadController.mCurrentY);
                                }
                            });
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Must stay below mStaticHandlerListener: field initializers run in order, and the listener
     * has to exist when the handler is built.
     */
    private StaticHandler mStaticHandler = new StaticHandler(mStaticHandlerListener);

    ////////////////////////////////////////////////////////////////////////////////
    /// 系统回调
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Size changes re-run the measurement, which also completes the pass skipped while the
        // width was zero.
        measureCoolViewGroup();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_read_refresh) {
            mRefreshView.setVisibility(View.GONE);
            mReadController.clearResourceFailCount();
            mReadController.scheduleNext();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<CoolReadScrollView> refreshView) {
        if(null != mListener) {
            mListener.onPullDownToRefesh();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<CoolReadScrollView> refreshView) {
        if(null != mListener) {
            mListener.onPullUpToRefesh();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////
    /// CoolReadScrollView Listener
    @Override
    public void onCoolScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (!mHaveStart) {
            return;
        }

        // Skips no-op events, including the one caused by scrolling to a position the controller
        // already holds.
        if (scrollY == oldScrollY || mReadController.mCurrentY == scrollY) {
            return;
        }

        mReadController.mCurrentY = scrollY;
        // Equal positions returned above, so true here means the reader scrolled down.
        mReadController.mIsDownDirection = scrollY >= oldScrollY;
        mReadRenderView.mRootCoolView.onUpdateScrollY();
        mReadRenderView.invalidate();

        if (null != mScrollListener) {
            mScrollListener.onCoolScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        }
    }

    @Override
    public int onOverScroll(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (mReadController != null) {
            // The controller may adjust the requested scroll position; without a controller it
            // passes through unchanged.
            return mReadController.onChangeScrollY(scrollY);
        }
        return scrollY;
    }

    private long mMotionDownTime = 0;
    @Override
    public void onTouch(MotionEvent ev) {
        int realY = (int)ev.getY();
        // A touch the controller consumes goes no further: no long-press timing and no forwarding
        // to mScrollListener.
        if (mReadController != null && mReadController.processTouchEvent(ev)) {
            return;
        }

        // Touch point in protocol units, e.g. y 300 at ratio 1.5 with a 600 px scroll (400 units)
        // gives 200 + 400 = 600.
        int currentX = (int)((int)ev.getX() / getFrameRatio());
        int currentY = (int)(realY / getFrameRatio() + getCurrentRatioScrollY());
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mMotionDownTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                // a long press shows the touched position in frame coordinates
                if (System.currentTimeMillis() - mMotionDownTime > 4000
                        && PreferenceTool.loadBoolean("see_all_set")) {
                    new AlertDialog.Builder(getContext())
                            .setTitle(R.string.app_name)
                            .setMessage(String.format("x:%d, y:%d",
                                    currentX, currentY)).show();
                }
                break;
        }

        if (mScrollListener != null) {
            mScrollListener.onTouch(ev);
        }
    }

    @Override
    public void onScrollEnd() {
        if (mReadController != null) {
            // A stopped scroll triggers another controller scheduling pass.
            mReadController.scheduleNext(3);
        }
    }
}
