/*
 * Stacks a loading header, the refreshable view in a weighted wrapper and a loading footer in one
 * vertical column, and turns vertical drags at an edge of the content into scrolls of the whole
 * column. onInterceptTouchEvent decides when a drag starts and which end it pulls, onTouchEvent
 * feeds the moves to pullEvent and the release to setState, and setState drives the loading
 * layouts and the animated scroll through smoothScrollTo. mMode picks which layouts exist, while
 * mCurrentMode, mState and the motion fields are shared by the touch handling, the state machine
 * and the refresh callback.
 */
package com.fentera.comi.reader.pulltorefresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fentera.comi.reader.R;
import com.fentera.comi.reader.pulltorefresh.internal.LoadingLayout;

/**
 * Vertical pull-to-refresh container: a header loading layout, the refreshable view and a footer
 * loading layout. Pulling past either end of the refreshable view scrolls a loading layout into
 * view; releasing it past its content size starts a refresh, which calls the listener until
 * onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Finger travel is divided by this: a 300 px drag scrolls 150 px, and the longest pull is half
     * the view's height.
     */
    static final float FRICTION = 2.0f;
    static final int SMOOTH_SCROLL_DURATION_MS = 200;

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

        /**
         * MANUAL_REFRESH_ONLY still shows the footer (see showFooterLoadingLayout) but, like
         * DISABLED, gets no touch handling at all.
         */
        public boolean permitsPullToRefresh() {
            return !(this == DISABLED || this == MANUAL_REFRESH_ONLY);
        }

        public boolean showHeaderLoadingLayout() {
            return this == PULL_FROM_START || this == BOTH;
        }

        public boolean showFooterLoadingLayout() {
            return this == PULL_FROM_END || this == BOTH || this == MANUAL_REFRESH_ONLY;
        }
    }

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING, OVERSCROLLING
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private int mTouchSlop;
    /**
     * The initial values are set on ACTION_DOWN and stay for the whole drag; the last values
     * follow the finger once the drag starts, and their difference is what pullEvent turns into a
     * scroll.
     */
    private float mLastMotionX, mLastMotionY;
    private float mInitialMotionX, mInitialMotionY;
    private boolean mIsBeingDragged = false;

    private State mState = State.RESET;
    // The reader pulls both ways: down for the previous episode, up for the next.
    private Mode mMode = Mode.BOTH;
    /**
     * The end being pulled right now; under BOTH it is chosen when a drag starts, otherwise it
     * equals mMode, and it decides which layout setState and callRefreshListener address.
     */
    private Mode mCurrentMode = Mode.PULL_FROM_START;

    protected T mRefreshableView;
    private FrameLayout mRefreshableViewWrapper;

    private boolean mOverScrollEnabled = true;

    private LoadingLayout mHeaderLayout;
    private LoadingLayout mFooterLayout;

    private OnRefreshListener2<T> mOnRefreshListener2;
    /**
     * Kept so that a new animated scroll can cancel the one still running.
     */
    private ValueAnimator mScrollAnimator;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullEnd();

    protected abstract boolean isReadyForPullStart();

    protected abstract LoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final Mode getMode() {
        return mMode;
    }

    /**
     * Only a real change rebuilds the loading layouts, which also resets mCurrentMode.
     */
    public final void setMode(Mode mode) {
        if (mode != mMode) {
            mMode = mode;
            updateUIForMode();
        }
    }

    public final State getState() {
        return mState;
    }

    public final boolean isRefreshing() {
        return mState == State.REFRESHING || mState == State.MANUAL_REFRESHING;
    }

    public final boolean isPullToRefreshOverScrollEnabled() {
        return mOverScrollEnabled && OverscrollHelper.isAndroidOverScrollEnabled(mRefreshableView);
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    /**
     * Ignored unless a refresh is running; otherwise it resets both layouts and animates back to
     * zero scroll.
     */
    public final void onRefreshComplete() {
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Children given in XML belong to the refreshable view.
        if (mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
        }
    }

    /**
     * The overridden addView routes children into the refreshable view, so this is the only way to
     * add the wrapper and the loading layouts to the column itself.
     */
    private void addViewInternal(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);

        // The abstract factories run inside this superclass constructor, before any subclass field
        // initialisers, so they may only rely on their arguments.
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Height 0 with weight 1 lets the wrapper take all the height the header and footer leave.
        addViewInternal(mRefreshableViewWrapper, -1, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

        mHeaderLayout = createLoadingLayout(context, Mode.PULL_FROM_START, a);
        mFooterLayout = createLoadingLayout(context, Mode.PULL_FROM_END, a);
        // Recycled only after both loading layouts were built, since createLoadingLayout reads
        // from it.
        a.recycle();

        // At this point getHeight() is still 0, so the layouts get zero height; onSizeChanged
        // sizes them once the real height is known.
        updateUIForMode();
    }

    /**
     * Removing before adding keeps the order header, wrapper, footer however often the mode
     * changes: the header goes in at index 0 and the footer at the end.
     */
    private void updateUIForMode() {
        if (this == mHeaderLayout.getParent()) {
            removeView(mHeaderLayout);
        }
        if (mMode.showHeaderLoadingLayout()) {
            addViewInternal(mHeaderLayout, 0, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (this == mFooterLayout.getParent()) {
            removeView(mFooterLayout);
        }
        if (mMode.showFooterLoadingLayout()) {
            addViewInternal(mFooterLayout, -1, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        refreshLoadingViewsSize();
        // BOTH starts out pulling from the start until a drag picks an end.
        mCurrentMode = (mMode != Mode.BOTH) ? mMode : Mode.PULL_FROM_START;
    }

    private int getMaximumPullScroll() {
        return Math.round(getHeight() / FRICTION);
    }

    /**
     * The loading layouts are as tall as the longest pull and sit just outside the visible area,
     * hidden by negative padding.
     */
    private void refreshLoadingViewsSize() {
        // Layouts get 20 percent more than the longest pull: with a height of 1000 the pull tops
        // out at 500, the layouts are 600 tall and a padding of -600 pushes each one fully outside
        // the column.
        final int maximumPullScroll = (int) (getMaximumPullScroll() * 1.2f);
        int pTop = getPaddingTop();
        int pBottom = getPaddingBottom();

        // Padding is made negative only for a layout that is shown and already holds layout
        // params; otherwise that side goes back to 0.
        if (mMode.showHeaderLoadingLayout() && mHeaderLayout.getLayoutParams() != null) {
            mHeaderLayout.setHeight(maximumPullScroll);
            pTop = -maximumPullScroll;
        } else {
            pTop = 0;
        }
        if (mMode.showFooterLoadingLayout() && mFooterLayout.getLayoutParams() != null) {
            mFooterLayout.setHeight(maximumPullScroll);
            pBottom = -maximumPullScroll;
        } else {
            pBottom = 0;
        }
        setPadding(getPaddingLeft(), pTop, getPaddingRight(), pBottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refreshLoadingViewsSize();
        // onSizeChanged runs inside a layout pass, so the new padding and heights take effect
        // through a layout requested after that pass ends.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    /**
     * DISABLED and MANUAL_REFRESH_ONLY fall to the default and are never ready; under BOTH one
     * ready edge is enough, and the direction is checked later.
     */
    private boolean isReadyForPull() {
        switch (mMode) {
            case PULL_FROM_START:
                return isReadyForPullStart();
            case PULL_FROM_END:
                return isReadyForPullEnd();
            case BOTH:
                return isReadyForPullEnd() || isReadyForPullStart();
            default:
                return false;
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mMode.permitsPullToRefresh()) {
            return false;
        }
        final int action = event.getAction();
        // The end of a gesture clears the drag and lets the child see the up or cancel.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        // Once a drag has started, every later event of the gesture is taken from the child.
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                // While refreshing, moves are taken so the content does not scroll under the
                // loading layout; onTouchEvent then swallows them.
                if (isRefreshing()) {
                    return true;
                }
                if (isReadyForPull()) {
                    final float y = event.getY(), x = event.getX();
                    final float diff = y - mLastMotionY;
                    final float oppositeDiff = x - mLastMotionX;
                    final float absDiff = Math.abs(diff);
                    // A drag starts only after the finger passes the touch slop and moves more
                    // vertically than horizontally: with a slop of 16, 20 px down and 5 sideways
                    // starts one, 20 down and 25 sideways does not. Until then mLastMotion still
                    // holds the down point, so diff is the travel since ACTION_DOWN.
                    if (absDiff > mTouchSlop && absDiff > Math.abs(oppositeDiff)) {
                        // A downward move at the top pulls the header, an upward move at the
                        // bottom the footer; the initial point is left unchanged, so the pull
                        // length includes the slop.
                        if (mMode.showHeaderLoadingLayout() && diff >= 1f && isReadyForPullStart()) {
                            mLastMotionY = y;
                            mLastMotionX = x;
                            mIsBeingDragged = true;
                            if (mMode == Mode.BOTH) {
                                mCurrentMode = Mode.PULL_FROM_START;
                            }
                        } else if (mMode.showFooterLoadingLayout() && diff <= -1f && isReadyForPullEnd()) {
                            mLastMotionY = y;
                            mLastMotionX = x;
                            mIsBeingDragged = true;
                            if (mMode == Mode.BOTH) {
                                mCurrentMode = Mode.PULL_FROM_END;
                            }
                        }
                    }
                }
                break;
            }
            // Records the start point only when an edge is ready for a pull.
            case MotionEvent.ACTION_DOWN: {
                if (isReadyForPull()) {
                    mLastMotionY = mInitialMotionY = event.getY();
                    mLastMotionX = mInitialMotionX = event.getX();
                    mIsBeingDragged = false;
                }
                break;
            }
            default:
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!mMode.permitsPullToRefresh()) {
            return false;
        }
        if (isRefreshing()) {
            return true;
        }
        // A down that touches a screen edge is left alone.
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                if (mIsBeingDragged) {
                    mLastMotionY = event.getY();
                    mLastMotionX = event.getX();
                    pullEvent();
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                // Returning true claims the rest of the gesture when the child did not take the
                // down.
                if (isReadyForPull()) {
                    mLastMotionY = mInitialMotionY = event.getY();
                    mLastMotionX = mInitialMotionX = event.getX();
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // Only a release in RELEASE_TO_REFRESH with a listener set starts a refresh,
                    // scrolling the loading layout into place first; without a listener the
                    // release just resets.
                    if (mState == State.RELEASE_TO_REFRESH && null != mOnRefreshListener2) {
                        setState(State.REFRESHING, true);
                        return true;
                    }
                    if (isRefreshing()) {
                        smoothScrollTo(0, null);
                        return true;
                    }
                    setState(State.RESET);
                    return true;
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * Moves the header or footer by half the finger's travel and tells the loading layout how far
     * it is pulled, relative to its content size: past 1 a release refreshes.
     */
    private void pullEvent() {
        final int newScrollValue;
        final int itemDimension;
        if (mCurrentMode == Mode.PULL_FROM_END) {
            // For the footer only upward travel counts and the scroll is positive; max with 0
            // stops a drag that came back past its start from showing the header.
            newScrollValue = Math.round(Math.max(mInitialMotionY - mLastMotionY, 0) / FRICTION);
            itemDimension = mFooterLayout.getContentSize();
        } else {
            // For the header the scroll is negative: 300 px of downward travel gives -150.
            newScrollValue = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
            itemDimension = mHeaderLayout.getContentSize();
        }

        setHeaderScroll(newScrollValue);

        if (newScrollValue != 0 && !isRefreshing()) {
            // The pull as a fraction of the layout's content size, e.g. 150 / 100 = 1.5; max with
            // 1 avoids dividing by a zero size.
            float scale = Math.abs(newScrollValue) / (float) Math.max(itemDimension, 1);
            if (mCurrentMode == Mode.PULL_FROM_END) {
                mFooterLayout.onPull(scale);
            } else {
                mHeaderLayout.onPull(scale);
            }

            // Within the content size the state becomes PULL_TO_REFRESH; beyond it,
            // RELEASE_TO_REFRESH is reached only from PULL_TO_REFRESH, so a pull from RESET has to
            // pass through a scroll within the content size first.
            if (mState != State.PULL_TO_REFRESH && itemDimension >= Math.abs(newScrollValue)) {
                setState(State.PULL_TO_REFRESH);
            } else if (mState == State.PULL_TO_REFRESH && itemDimension < Math.abs(newScrollValue)) {
                setState(State.RELEASE_TO_REFRESH);
            }
        }
    }

    /**
     * Negative values show the header, positive ones the footer; at most the longest pull.
     */
    protected final void setHeaderScroll(int value) {
        // Clamped to plus or minus the longest pull, e.g. -500 to 500 for a height of 1000.
        final int maximumPullScroll = getMaximumPullScroll();
        value = Math.min(maximumPullScroll, Math.max(-maximumPullScroll, value));

        // Only the layout on the pulled side is made visible; at zero both are hidden, which is
        // where a reset's scroll ends.
        if (value < 0) {
            mHeaderLayout.setVisibility(View.VISIBLE);
        } else if (value > 0) {
            mFooterLayout.setVisibility(View.VISIBLE);
        } else {
            mHeaderLayout.setVisibility(View.INVISIBLE);
            mFooterLayout.setVisibility(View.INVISIBLE);
        }
        // The negative top and bottom padding keeps the layouts outside the column, and scrolling
        // the whole container brings one of them in.
        scrollTo(0, value);
    }

    /**
     * params[0], when given and true, asks a refresh to scroll its loading layout into view before
     * the listener is called; other states ignore params.
     */
    final void setState(State state, final boolean... params) {
        mState = state;
        switch (mState) {
            case RESET:
                onReset();
                break;
            case PULL_TO_REFRESH:
                if (mCurrentMode == Mode.PULL_FROM_END) {
                    mFooterLayout.pullToRefresh();
                } else {
                    mHeaderLayout.pullToRefresh();
                }
                break;
            case RELEASE_TO_REFRESH:
                if (mCurrentMode == Mode.PULL_FROM_END) {
                    mFooterLayout.releaseToRefresh();
                } else {
                    mHeaderLayout.releaseToRefresh();
                }
                break;
            case REFRESHING:
            case MANUAL_REFRESHING:
                onRefreshing(params.length > 0 && params[0]);
                break;
            case OVERSCROLLING:
            default:
                break;
        }
    }

    private void onRefreshing(boolean doScroll) {
        // Each shown loading layout enters its refreshing look, not only the pulled one.
        if (mMode.showHeaderLoadingLayout()) {
            mHeaderLayout.refreshing();
        }
        if (mMode.showFooterLoadingLayout()) {
            mFooterLayout.refreshing();
        }
        if (doScroll) {
            // The scroll stops at the pulled layout's content size, e.g. -100 for a header with a
            // content size of 100, and the listener is called once the animation ends.
            int target = mCurrentMode == Mode.PULL_FROM_END
                    ? mFooterLayout.getContentSize() : -mHeaderLayout.getContentSize();
            smoothScrollTo(target, new Runnable() {
                @Override
                public void run() {
                    callRefreshListener();
                }
            });
        } else {
            callRefreshListener();
        }
    }

    private void callRefreshListener() {
        if (null != mOnRefreshListener2) {
            // The listener hears about the end held in mCurrentMode; any other mode calls neither
            // method.
            if (mCurrentMode == Mode.PULL_FROM_START) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else if (mCurrentMode == Mode.PULL_FROM_END) {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private void onReset() {
        mIsBeingDragged = false;
        mHeaderLayout.reset();
        mFooterLayout.reset();
        // Scrolling back to zero ends in setHeaderScroll(0), which hides both layouts again.
        smoothScrollTo(0, null);
    }

    private void smoothScrollTo(int target, final Runnable onEnd) {
        // Cancelling the old animation first keeps two animations from writing the scroll at once.
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
        }
        final int from = getScrollY();
        // Already at the target, onEnd runs at once, before this method returns.
        if (from == target) {
            if (onEnd != null) {
                onEnd.run();
            }
            return;
        }
        mScrollAnimator = ValueAnimator.ofInt(from, target);
        mScrollAnimator.setDuration(SMOOTH_SCROLL_DURATION_MS);
        mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderScroll((Integer) animation.getAnimatedValue());
            }
        });
        // On Android a cancel is followed by onAnimationEnd, so the flag keeps a cancelled scroll
        // from running its callback, such as the call to the refresh listener.
        mScrollAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCanceled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCanceled && onEnd != null) {
                    onEnd.run();
                }
            }
        });
        mScrollAnimator.start();
    }
}
