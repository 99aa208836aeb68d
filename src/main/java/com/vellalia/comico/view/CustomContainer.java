/*
 * A LinearLayout that paints decorations before its children are drawn: a filled circle centred on
 * its top edge and one on its bottom edge, both 400 px left of the right edge, so each shows as a
 * half circle, and a grey dashed line across its vertical middle. Colour, radius and gap come from
 * XML attributes read once in the constructor. One Paint serves both the fill and the dashed
 * stroke, so onDraw resets it at the start of every pass.
 */
package com.vellalia.comico.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.vellalia.carhundred.R;

public class CustomContainer extends LinearLayout {

	private Paint mPaint;
	private int mColor;
	/**
	 * Radius and gap are in pixels.
	 */
	private int mRadius;
	private int mGap;

	public CustomContainer(Context context) {
		this(context, null);
	}

	public CustomContainer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public CustomContainer(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.CustomContainer, defStyleAttr, 0);
		// Only attributes set in XML are visited, so an absent radius or gap keeps 0; the
		// getDimension defaults apply only to a listed index with no value.
		int n = a.getIndexCount();
		for (int i = 0; i < n; i++) {
			int attr = a.getIndex(i);
			if (attr == R.styleable.CustomContainer_color) {
				mColor = a.getColor(attr, Color.TRANSPARENT);
			} else if (attr == R.styleable.CustomContainer_radius) {
				// getDimension already returns pixels, so it is used as is. For
				// example, 10dp at density 2 gives 20px.
				mRadius = (int) a.getDimension(attr, 20f);
			} else if (attr == R.styleable.CustomContainer_gap) {
				mGap = (int) a.getDimension(attr, 3f);
			}
		}
		a.recycle();
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The previous pass left the paint in dashed grey stroke mode, so fill, colour and effect
		// are restored first.
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mColor);
		mPaint.setPathEffect(null);
		int width = getWidth();
		int height = getHeight();
		// This is the number of circles of diameter 2*mRadius with mGap between them that fit the
		// width. For example, width 100, radius 10 and gap 5 give 105/25 = 4. It is 0
		// when mRadius and mGap are both 0.
		int mCount = (2 * mRadius + mGap) == 0 ? 0 : (width + mGap) / (2 * mRadius + mGap);
		// Runs exactly once, with i = 0.
		for (int i = 0; i < 1; i++) {

			int centerX;
			int centerY;
			// This value is only logged; the circles use width minus 400 instead, for example 280
			// for a 680 px wide view.
			centerX = (i + 1) * (2 * mRadius) + mGap * i;
			Log.e("carhundred","centerX= "+centerX);
			
			//上面圆心坐标
			
			centerX = getWidth()-400;
			Log.e("carhundred","getWidth()= "+getWidth());
			Log.e("carhundred","width= "+centerX);
			Log.e("carhundred","mRadius= "+mRadius/2);
			centerY = 0;
			// With its centre at y = 0, only the lower half falls inside the view.
			canvas.drawCircle(centerX, centerY, mRadius, mPaint);
			
			//下面圆心坐标
			
			centerY=height;
			// Centred on the bottom edge, so only the upper half shows.
			canvas.drawCircle(centerX, centerY, mRadius, mPaint);

		}
		//设置虚线
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(this.getResources().getColor(com.icomicohd.comi.R.color.lineGray));
		// Dashes of 5 px separated by 5 px gaps.
		PathEffect effects = new DashPathEffect(new float[] { 5, 5 }, 0);
		mPaint.setPathEffect(effects);
		Path path = new Path();
		// The line runs from x = 10 to width minus 13 at half the measured height, e.g. y = 40 for
		// an 80 px tall view.
		path.moveTo(10, this.getMeasuredHeight()/2);
		path.lineTo(this.getMeasuredWidth()-13, this.getMeasuredHeight()/2);
		canvas.drawPath(path, mPaint);

	}

}
