/*
 * Image view for ad thumbnails that keeps the width from normal measuring and derives the height
 * from a fixed width-to-height ratio. It supplies no default, failed or resource drawables of its
 * own.
 */
package com.fentera.third.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.fentera.comi.widget.AbstractComiImageView;

/**
 * 广告缩略图大小调整
 */
public class ImageAdResizeView extends AbstractComiImageView {

	public ImageAdResizeView(Context context) {
		super(context);
	}

	public ImageAdResizeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected Drawable getDefaultDrawable() {
		return null;
	}

	@Override
	protected Drawable getDrawbaleByRes(int resId) {
		return null;
	}

	@Override
	protected Drawable getFailedDrawable() {
		return null;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		float pixelRatio = 2.0769f;
		// Height is the width divided by the ratio and truncated: a measured width of 1080 gives
		// 520.
		int height = (int) (getMeasuredWidth() / pixelRatio);
		setMeasuredDimension(getMeasuredWidth(), height);
	}

}
