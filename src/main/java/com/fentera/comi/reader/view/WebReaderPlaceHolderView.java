/*
 * Blank placeholder view whose measured height is whatever setContentHeight last stored, with its
 * width taken from the parent's spec.
 */
package com.fentera.comi.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class WebReaderPlaceHolderView extends View {

	private int mContentHeight = 0;
	
	public WebReaderPlaceHolderView(Context context) {
		super(context);
	}
	
	public WebReaderPlaceHolderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setContentHeight(int height) {
		mContentHeight = height;
		requestLayout();
	}
	
	public int getContentHeight() {
		return mContentHeight;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// heightMeasureSpec is ignored, so the parent cannot stretch or clip the height, which
		// stays 0 until set.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), mContentHeight);
	}
}
