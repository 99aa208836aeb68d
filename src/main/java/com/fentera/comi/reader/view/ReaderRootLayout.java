/*
 * Root layout of the reader that hosts a floating button which can be dragged with ViewDragHelper
 * or tapped. The drag callback writes the button's position into mLeft or mLeagueLeft and mTop,
 * and onLayout places the button at those values after the normal RelativeLayout pass. Two button
 * types share the vertical position but keep their own horizontal one. initView reads these values
 * from preferences and savePosition writes them back. While the guide view is visible, capture and
 * clicks are blocked.
 */
package com.fentera.comi.reader.view;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.fentera.comi.reader.R;
import com.fentera.comi.toolbox.PreferenceTool;

/**
 * Note: 阅读界面根布局
 *
 */
public class ReaderRootLayout extends RelativeLayout {
	private static final String TAG = "ReaderRootLayout";
	
	/**
	 * The button type decides which stored horizontal position is used, saved and updated.
	 */
	public static final int FLOAT_BTN_TYPE_DANMAKU			= 1;	// 弹幕按钮
	public static final int FLOAT_BTN_TYPE_LEAGUE			= 2;

	private ViewDragHelper mDragHelper;

	private float mInitialMotionX;
	private float mInitialMotionY;

	/**
	 * mDragRange is the layout height minus the button height, set in onLayout; mDragOffset is the
	 * button top divided by it, so 0 is at the top and 1 at the bottom.
	 */
	private int mDragRange;
	private float mDragOffset;
	
	private View mBtnView;
	private View mGuideView;
	
	/**
	 * Set once the default corner position has been computed, so it is computed again only after
	 * setFloatBtnType resets it.
	 */
	private boolean	mHaveInitPos = false;
	private int mFloatBtnType = FLOAT_BTN_TYPE_DANMAKU;
	
	/**
	 * mLeft belongs to the danmaku type, mLeagueLeft to the league type and mTop to both. A zero
	 * mLeft counts as "no position yet" in onLayout.
	 */
	private int mLeft;
	private int mTop;
	private int mLeagueLeft;
	
	public ReaderRootLayout(Context context) {
		super(context);
		initView();
	}

	public ReaderRootLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	/**
	 * Saves the current type's horizontal position and the shared top, under the same keys
	 * initView reads.
	 */
	public void savePosition() {
		if(mFloatBtnType == FLOAT_BTN_TYPE_LEAGUE) {
			PreferenceTool.saveInt("read_danmaku_send_league_left", mLeagueLeft);
		}else if(mFloatBtnType == FLOAT_BTN_TYPE_DANMAKU) {
			PreferenceTool.saveInt("read_danmakua_send_btn_left", mLeft);
		}
		
		PreferenceTool.saveInt("read_danmakua_send_btn_top", mTop);
	}
	
	/**
	 * Switching type sets mLeft to 0 and clears mHaveInitPos, so the next layout pass recomputes
	 * the default corner and overwrites mLeft, mTop and mLeagueLeft.
	 */
	public void setFloatBtnType(int type) {
		if(mFloatBtnType != type) {
			mFloatBtnType = type;
			mHaveInitPos = false;
			mLeft = 0;
			requestLayout();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Later code uses both views directly, so the inflated children must contain both ids.
		mBtnView = findViewById(R.id.reader_float_btn);
		mGuideView = findViewById(R.id.layout_guide);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = MotionEventCompat.getActionMasked(ev);
		
		// Only ACTION_DOWN with the guide hidden goes further; any other action, or a visible
		// guide, cancels the drag and leaves the decision to RelativeLayout.
		if(action != MotionEvent.ACTION_DOWN || mGuideView.getVisibility() == View.VISIBLE){
			mDragHelper.cancel();
			return super.onInterceptTouchEvent(ev);
		}
		
		if ((action == MotionEvent.ACTION_CANCEL) || (action == MotionEvent.ACTION_UP)) {
			mDragHelper.cancel();
			return false;
		}

		final float x = ev.getX();
		final float y = ev.getY();
		boolean interceptTap = false;

		switch (action) {
			case MotionEvent.ACTION_DOWN: {
				mInitialMotionX = x;
				mInitialMotionY = y;
				// Taking the down when it lands on the button routes the rest of the gesture to
				// onTouchEvent.
				interceptTap = mDragHelper.isViewUnder(mBtnView, (int) x, (int) y);
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				final float adx = Math.abs(x - mInitialMotionX);
				final float ady = Math.abs(y - mInitialMotionY);
				final int slop = mDragHelper.getTouchSlop();
				if (ady > slop && adx > ady) {
					mDragHelper.cancel();
					return false;
				}
			}
		}

		// Intercepts if the helper wants to capture or if the touch landed on the button.
		return mDragHelper.shouldInterceptTouchEvent(ev) || interceptTap;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// 处理View的拖动
		try {
			// Every event goes to the helper first; it moves the button through
			// DragHelperCallback.
			mDragHelper.processTouchEvent(e);
			
			final int action = e.getAction();
			float x = e.getX();
			float y = e.getY();
			boolean isButtonClicked = false;

			float dx = 0;
			float dy = 0;
			
			isButtonClicked = mDragHelper.isViewUnder(mBtnView, (int) x, (int) y);
			switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN: {
					mInitialMotionX = x;
					mInitialMotionY = y;
					break;
				}

				case MotionEvent.ACTION_UP: {
					dx = x - mInitialMotionX;
					dy = y - mInitialMotionY;
					final int slop = mDragHelper.getTouchSlop();
					// Squared distances avoid a square root. For example, with slop 8, a release
					// with dx 3 and dy 4 gives 25 < 64, so a tap on the button slides it to the
					// bottom when the offset is 0 and to the top otherwise.
					if (dx * dx + dy * dy < slop * slop && isButtonClicked) {
						if (mDragOffset == 0) {
							smoothSlideTo(1f);
						} else {
							smoothSlideTo(0f);
						}
					}
					break;
				}
			}
			
			// isViewHit checks the button's screen rectangle; a release moving at most 10 px on
			// each axis counts as a click, unless the guide is visible.
			boolean isViewHit = isViewHit(mBtnView, (int) x, (int) y);
			if(isViewHit == true && action == MotionEvent.ACTION_UP) {
				if(Math.abs(dx) <= 10 && Math.abs(dy) <= 10) {
					if(mGuideView.getVisibility() != View.VISIBLE) {
						mBtnView.performClick();
					}
				}
			}
			
			// The event is consumed only when both hit tests agree the pointer is on the button;
			// an exception is printed and the event is reported as not handled.
			return isButtonClicked && isViewHit;
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return false;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// 处理View的拖动
		if(mBtnView.getVisibility() != View.VISIBLE) {
			return;
		}
		
		mDragRange = getHeight() - mBtnView.getHeight();

		// Default position is the bottom-right corner inset by the margin dimensions; for example,
		// r 1080, right margin 30 and button width 150 give left 900. mLeagueLeft uses the same
		// formula.
		if(mLeft == 0 && r - l != 0) {
			if(mHaveInitPos == false) {
				mHaveInitPos = true;
				mLeft = r - getResources().getDimensionPixelSize(R.dimen.danmaku_send_btn_right_margin) - mBtnView.getMeasuredWidth();
				mTop = b - getResources().getDimensionPixelSize(R.dimen.danmaku_send_btn_bottom_margin) - mBtnView.getMeasuredHeight();
				mLeagueLeft = r - getResources().getDimensionPixelSize(R.dimen.danmaku_send_btn_right_margin) - mBtnView.getMeasuredWidth();
			}
		}
		
		int left = mLeft;
		if(mFloatBtnType == FLOAT_BTN_TYPE_LEAGUE) {
			left = mLeagueLeft;
		}
		// The button is placed at the stored position, replacing where the RelativeLayout rules
		// put it; the drag callback's requestLayout runs this again on every move.
		mBtnView.layout(left,
				mTop,
				left + mBtnView.getMeasuredWidth(),
				mTop + mBtnView.getMeasuredHeight());
	}

	private void initView() {
		// Saved positions default to 0, and a zero mLeft makes onLayout compute the default
		// corner.
		mDragHelper = ViewDragHelper.create(this, 1f, new DragHelperCallback());
		// 读取保存的按钮位置
		mLeft = PreferenceTool.loadInt("read_danmakua_send_btn_left", 0);
		mTop = PreferenceTool.loadInt("read_danmakua_send_btn_top", 0);
		mLeagueLeft = PreferenceTool.loadInt("read_danmaku_send_league_left", 0);
	}
	
	/**
	 * Converts the local touch point to screen coordinates and tests it against the view's screen
	 * rectangle, with the right and bottom edges excluded.
	 */
	private boolean isViewHit(View view, int x, int y) {
		int[] viewLocation = new int[2];
		view.getLocationOnScreen(viewLocation);
		int[] parentLocation = new int[2];
		this.getLocationOnScreen(parentLocation );
		int screenX = parentLocation[0] + x;
		int screenY = parentLocation[1] + y;
		return screenX >= viewLocation[0] && screenX < viewLocation[0] + view.getWidth() &&
				screenY >= viewLocation[1] && screenY < viewLocation[1] + view.getHeight();
	}
	
	/**
	 * The target top is the top padding plus slideOffset times mDragRange, keeping the current
	 * left; returns true when the helper starts a slide.
	 */
	private boolean smoothSlideTo(float slideOffset) {
		final int topBound = getPaddingTop();
		int y = (int) (topBound + slideOffset * mDragRange);

		if (mDragHelper.smoothSlideViewTo(mBtnView, mBtnView.getLeft(), y)) {
			ViewCompat.postInvalidateOnAnimation(this);
			return true;
		}
		return false;
	}

	private class DragHelperCallback extends ViewDragHelper.Callback {
		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			if(mGuideView.getVisibility() == View.VISIBLE) {
				return false;
			}
			if(child.getId() == R.id.reader_float_btn) {
				return true;
			}else {
				if(child.getVisibility() != View.VISIBLE) {
					mDragHelper.captureChildView(mBtnView, pointerId);
				}
				return false;
			}
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			// Stores the new top and the left for the current type, then recomputes mDragOffset
			// and asks for layout so onLayout applies them.
			mTop = top;
			if(mFloatBtnType == FLOAT_BTN_TYPE_DANMAKU) {
				mLeft = left;
			}else if(mFloatBtnType == FLOAT_BTN_TYPE_LEAGUE){
				mLeagueLeft = left;
			}
			mDragOffset = (float) top / mDragRange;
			requestLayout();
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			// A downward fling, or a still release past halfway, snaps to the bottom; otherwise it
			// snaps to the top. For example, with mDragRange 1000, offset 0.6 and yvel 0, the top
			// becomes padding plus 1000.
			int top = getPaddingTop();
			if (yvel > 0 || (yvel == 0 && mDragOffset > 0.5f)) {
				top += mDragRange;
			}
			
			if(releasedChild.getId() == R.id.reader_float_btn) {
				mDragHelper.settleCapturedViewAt(releasedChild.getLeft(), top);
			}
		}

		@Override
		public int getViewVerticalDragRange(View child) {
			return mDragRange;
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			final int leftBound = getPaddingLeft();
			final int rightBound = getWidth() - mBtnView.getWidth() - mBtnView.getPaddingRight();
			final int newLeft = Math.min(Math.max(left, leftBound), rightBound);
			return newLeft;
		}

		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			final int topBound = getPaddingTop();
			final int bottomBound = getHeight() - mBtnView.getHeight() - mBtnView.getPaddingBottom();
			final int newTop = Math.min(Math.max(top, topBound), bottomBound);
			return newTop;
		}
	}
}
