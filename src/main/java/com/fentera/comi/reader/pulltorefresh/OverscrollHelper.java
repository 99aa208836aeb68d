/*
 * Turns a non-touch overscroll, such as a fling running past either end of the content, into a
 * pull-to-refresh header or footer offset on a PullToRefreshBase. The caller forwards the platform
 * overScrollBy arguments, and the helper works out where the scroll would land. When that point
 * passes the top or bottom by more than the fuzzy threshold and the mode shows that end's loading
 * layout, it moves the view and marks it OVERSCROLLING. Landing near either end, or a touch event
 * while overscrolling, resets the state.
 */
package com.fentera.comi.reader.pulltorefresh;

import android.annotation.TargetApi;
import android.view.View;

import com.fentera.comi.reader.pulltorefresh.PullToRefreshBase.Mode;
import com.fentera.comi.reader.pulltorefresh.PullToRefreshBase.State;

@TargetApi(9)
public final class OverscrollHelper {

	/**
	 * A scale of 1 passes the overscroll distance through unchanged.
	 */
	static final float DEFAULT_OVERSCROLL_SCALE = 1f;

	public static void overScrollBy(PullToRefreshBase<?> view, int deltaX, int scrollX,
			int deltaY, int scrollY, int scrollRange, boolean isTouchEvent) {
		overScrollBy(view, deltaX, scrollX, deltaY, scrollY, scrollRange, 0,
				DEFAULT_OVERSCROLL_SCALE, isTouchEvent);
	}

	public static void overScrollBy(PullToRefreshBase<?> view, int deltaX, int scrollX,
			int deltaY, int scrollY, int scrollRange, int fuzzyThreshold, float scaleFactor,
			boolean isTouchEvent) {

		final int oldScrollValue = view.getScrollY();
		// Nothing below runs while a refresh is in progress or while overscroll pulling is turned
		// off.
		final boolean isPullToRefreshEnabled = view.isPullToRefreshOverScrollEnabled()
				&& !view.isRefreshing();

		if (isPullToRefreshEnabled) {

			final Mode mode = view.getMode();

			if (mode.permitsPullToRefresh() && !isTouchEvent && deltaY != 0) {
				final int newScrollValue = (deltaY + scrollY);

				if (newScrollValue < (0 - fuzzyThreshold)) {
					// Check the mode supports the overscroll direction, and
					// then move scroll
					if (mode.showHeaderLoadingLayout()) {
						if (0 == oldScrollValue) {
							view.setState(State.OVERSCROLLING);
						}
						view.setHeaderScroll((int) (scaleFactor * (oldScrollValue + newScrollValue)));
					}
				} else if (newScrollValue > (scrollRange + fuzzyThreshold)) {
					if (mode.showFooterLoadingLayout()) {
						if (0 == oldScrollValue) {
							view.setState(State.OVERSCROLLING);
						}
						// Example: scrollRange 500, scrollY 500, deltaY 20 and an old scroll of 0
						// give 520 - 500, a footer offset of 20.
						view.setHeaderScroll((int) (scaleFactor * (oldScrollValue + newScrollValue - scrollRange)));
					}
				} else if (Math.abs(newScrollValue) <= fuzzyThreshold
						|| Math.abs(newScrollValue - scrollRange) <= fuzzyThreshold) {
					view.setState(State.RESET);
				}
			} else if (isTouchEvent && State.OVERSCROLLING == view.getState()) {
				view.setState(State.RESET);
			}
		}
	}

	static boolean isAndroidOverScrollEnabled(View view) {
		return view.getOverScrollMode() != View.OVER_SCROLL_NEVER;
	}

}
