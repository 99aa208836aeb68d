/*
 * Shared base for reader views that each draw one CoolFrame, looked up by index from the
 * CoolReadController, so setCoolReadController has to come before setCoolFrameIdx. onMeasure picks
 * a width from the measure spec and falls back to the screen width when unspecified. It then hands
 * the view's rect and width to the frame so the frame can scale. The measured height is the
 * frame's scaled height unless the height spec fixes one. onLayoutChange repeats the frame update
 * once layout has moved the rect.
 */
package com.fentera.comi.reader.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.DeviceInfo;

public abstract class CoolViewBase {
	private static final String TAG = "CoolViewBase";

	protected Context			mContext;
	protected CoolReadController 	mController;
	protected Rect				mRect = new Rect();
	protected int				mWidth;
	protected int				mHeight;
	protected Paint				mPaint;
	
	protected CoolFrame			mCoolFrame;
	/**
	 * Stays -1 until setCoolFrameIdx is called.
	 */
	protected int				mCoolFrameIdx = -1;	//CoolFrame索引
	
	public CoolViewBase(Context context) {
		mContext = context;
		
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setAntiAlias(true);
		mPaint.setFilterBitmap(true);
	}
	
	public void setCoolReadController(CoolReadController controller) {
		mController = controller;
	}
	
	/**
	 * The index is stored even when the controller has no frame for it; in that case mCoolFrame
	 * keeps its previous value and false is returned.
	 */
	public boolean setCoolFrameIdx(int coolFrameIdx) {
		mCoolFrameIdx = coolFrameIdx;
		
		//do we have the frame?
		CoolFrame coolFrame = mController.getCoolFrame(mCoolFrameIdx);
		if(coolFrame == null) {
			return false;
		}
		
		mCoolFrame = coolFrame;
		return true;
	}
	
	public int getWidth() {
		return mWidth;
	}
	
	public int getHeight() { 
		return mHeight;
	}
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		int wMode = View.MeasureSpec.getMode(widthMeasureSpec);
		int wSize = View.MeasureSpec.getSize(widthMeasureSpec);
		
		int hMode = View.MeasureSpec.getMode(heightMeasureSpec);
		int hSize = View.MeasureSpec.getSize(heightMeasureSpec);
		
		int width = DeviceInfo.getScreenWidth();
		int height = 0;
		
		switch (wMode) {
		case View.MeasureSpec.AT_MOST:
			width = wSize;
			break;
			
		case View.MeasureSpec.EXACTLY:
			width = wSize;
			break;
			
		case View.MeasureSpec.UNSPECIFIED:
			//fall back to the screen width
			ComiLog.logWarn(TAG, "wMode is UNSPECIFIED");
			break;
		}
		
		if (mCoolFrame != null) {
			// The frame is given this view's own rect object rather than a copy, so later layout
			// changes to mRect are seen by the frame.
			mCoolFrame.mRect = mRect;
			mCoolFrame.updateViewWidth(mController, width);
		}
		// With no frame the height is 0 unless the spec is AT_MOST or EXACTLY; for example, a
		// frame scaled to 2000 pixels under an EXACTLY 800 spec measures 800.
		height = (mCoolFrame != null ? mCoolFrame.mScaledHeight : 0);
		
		switch (hMode) {
		case View.MeasureSpec.AT_MOST:
			ComiLog.logWarn(TAG, "hMode is AT_MOST");
			height = hSize;
			break;
			
		case View.MeasureSpec.EXACTLY:
			ComiLog.logWarn(TAG, "hMode is EXACTLY");
			height = hSize;
			break;
			
		case View.MeasureSpec.UNSPECIFIED:
			break;
		}

		mWidth = width;
		mHeight = height;
	}
	
	protected void onLayoutChange() {
		if (mCoolFrame != null) {
			mCoolFrame.mRect = mRect;
			mCoolFrame.updateViewWidth(mController, mWidth);
		}
	}
}
