package com.fentera.comi.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.fentera.comi.reader.R;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.TextTool;

import java.util.ArrayList;

/**
 * A View to hold all Coolcomi view elements.
 * The width is the widest child's width,
 * the height is the sum of all the child views' heights.
 */
public class CoolViewGroup extends CoolViewBase {

	private static final String TAG = "CoolViewGroup";

	//memorize the current updating frame index
	private int[]								mCurrentUpdateFrameIdx;
	private ArrayList<CoolEffectView> 			mChildViews = new ArrayList<CoolEffectView>();

	private boolean								mHaveEffectBackground = false;
	private int									mEffectBackground = -1;

	private Drawable							mBackground;
	
	
	public CoolViewGroup(Context context) {
		super(context);
		mBackground = mContext.getResources().getDrawable(R.drawable.layer_reader_background_default);
	}
	
	public int getChildCount() {
		return 	mChildViews.size();
	}
	
	public synchronized void removeAllChild() {
		mChildViews.clear();
	}
	
	public void endRead() {
		mHaveEffectBackground = false;

		removeAllChild();
	}

	public synchronized void addCoolView(CoolEffectView view) {
		mChildViews.add(view);
	}
	
	/**
	 * Init after ALL child view added.
	 */
	public void initAfterChildAdd() {
		// There is one slot more than there are children, and uIdx never passes the child count.
		// Call this after all children are added and before onUpdateScrollY, which indexes this
		// array.
		int cnt = getChildCount() + 1;

		mCurrentUpdateFrameIdx = new int[cnt];
		for (int i = 0; i < mCurrentUpdateFrameIdx.length; i++) {
			mCurrentUpdateFrameIdx[i] = -1;
		}
	}

	/**
	 * Re-measure and lay out all child views.
	 */
	public void requestLayout(int widthMeasureSpec, int heightMeasureSpec) {
		onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * Mark the child views on the screen as visible and schedule an update when they changed.
	 */
	public void onUpdateScrollY() {
		// Viewport bottom in content coordinates, e.g. mCurrentY 1000 and viewport 800 give 1800.
		int bottom = mController.mCurrentY + mController.mViewPortHeight;
		int uIdx = 0;
		int size = mChildViews.size();
		boolean needSchedule = false;
		CoolEffectView cView = null;
		CoolFrame frame;

		//cycle all child view to judge if it is on the screen.
		for (int i = 0; i < size; i++) {
			cView = mChildViews.get(i);
			frame = cView.mCoolFrame;
			
			// Every frame is reset to invisible first. Zero-size children are skipped and stay
			// invisible.
			frame.mIsVisible = false;
			Rect r = cView.mRect;
			if (r.width() == 0 || r.height() == 0) {
				continue;
			} 
			
			// Visible if the viewport top lies inside the child, the viewport bottom lies inside
			// it, or the child lies wholly inside the viewport. The last child also counts once
			// scrolled past its top.
			if (

			   (mController.mCurrentY >= r.top && mController.mCurrentY < r.bottom)
			|| (bottom >= r.top && bottom <= r.bottom)
			|| (mController.mCurrentY <= r.top && bottom >= r.bottom)
			|| (mController.mCurrentY >= r.top && i == mChildViews.size() - 1)

			) {
				frame.mIsVisible = true;
				
				// Slots fill in child order, so each one is compared with the frame that held the
				// same position on the previous call.
				needSchedule |= (mCurrentUpdateFrameIdx[uIdx] == cView.mCoolFrameIdx ? false : true);
				mCurrentUpdateFrameIdx[uIdx++] = cView.mCoolFrameIdx;
				
			}
			
		}

		//clear the rest of the updating list.
		for (int i = uIdx; i < mCurrentUpdateFrameIdx.length; i++) {
			needSchedule |= (mCurrentUpdateFrameIdx[i] != -1);
			mCurrentUpdateFrameIdx[i] = -1;//-1 means empty
		}

		//request update.
		if(needSchedule) {
			mController.scheduleNext(2);
		}
		
	}
	
	
	public void setEffectBackground(String value) {
		if(TextTool.isEmpty(value)) {
			return;
		}
		
		try {
			mEffectBackground = Integer.decode(value);
			// Integer.decode accepts decimal, "0x" and "#" forms. The OR forces full alpha, e.g.
			// "0x336699" becomes 0xff336699.
			mEffectBackground |= 0xff000000;
			mPaint.setColor(mEffectBackground);
			mHaveEffectBackground = true;
		}
		catch(NumberFormatException ex) {
			ComiLog.logError(TAG, ex.toString());
			ThrowableExtension.printStackTrace(ex);
		}
	}
	
	protected synchronized void onUpdate(Canvas canvas) {

		canvas.save();

		// Wraps the session id back to a small value before the increment can overflow, e.g.
		// MAX_VALUE-100 becomes 12, then 13.
		if (mController.mUpdateSessionId >= Integer.MAX_VALUE - 100) {
			mController.mUpdateSessionId = 12;
		}
		mController.mUpdateSessionId++;

		//Fill the background while the visible frames are not ready.
		if (!mController.isVisibleFramesResourceReady()) {
			// The background is drawn before the children so that the frames paint over it.
			if (mHaveEffectBackground)
				canvas.drawRect(mRect, mPaint);
			else
				mBackground.draw(canvas);
		}

		for(CoolEffectView view : mChildViews) {
			if (view == null) {
				// A null entry ends the pass, so no later child is drawn.
				break;
			}

			if (view.mCoolFrame.mIsVisible) {
				view.onUpdate(canvas);
			} else {
				view.updateWhenInvisible(canvas);
			}
		}
		canvas.restore();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Width is the widest child and height is the sum, e.g. 720x1000 and 680x500 give
		// 720x1500. Children must be measured before layout() reads their sizes.
		int childCount = mChildViews.size();
		int height = 0;
		int width = 0;
		
		CoolEffectView view = null;
		for(int i = 0; i < childCount; ++i) {
			view = mChildViews.get(i);
			view.onMeasure(widthMeasureSpec, heightMeasureSpec);
			height += view.mHeight;
			width = (view.mWidth > width ? view.mWidth : width);
		}
		
		mWidth = width;
		mHeight = height;
		
		mRect.left = 0;
		mRect.top = 0;
		mRect.right = mWidth;
		mRect.bottom = mHeight;
		mBackground.setBounds(0, 0, width, height);
		layout();
	}
	
	protected void layout() {
		CoolViewBase view = null;
		// Children are stacked top to bottom at left 0, e.g. heights 1000 and 500 give tops 0 and
		// 1000.
		int top = 0; //(layout from zero point)
		for(int i = 0; i < mChildViews.size(); ++i) {
			view = mChildViews.get(i);
			view.mRect.left = 0;
			view.mRect.top = top;
			view.mRect.right = view.mWidth;
			view.mRect.bottom = view.mRect.top + view.mHeight;
			top = view.mRect.bottom; //update top

			view.onLayoutChange();
		}
	}
}
