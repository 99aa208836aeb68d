/*
 * A view that draws one vertical dashed line down its horizontal centre, over its full height.
 * Dash length, gap, stroke width and colour come from XML attributes and are read once in the
 * constructor into a Paint that is reused on every draw. Attributes left out fall back to 5 px
 * dashes, 5 px gaps, a 3 px stroke and the lineGray colour.
 */
package com.vellalia.comico.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.vellalia.carhundred.R;

public class DividerView extends View {

  private Paint mPaint;
  private Path mPath;

  public DividerView(Context context, AttributeSet attrs) {
    super(context, attrs);

    TypedArray a = context.getTheme().obtainStyledAttributes(
        attrs, R.styleable.DividerView,0, 0
    );
    // These starting values are all overwritten in the try block below.
    int dashLen = 5;
    int gapLen = 5;
    int lineWidth = 3;
    int lineColor = Color.BLACK;

    try {
      // getDimensionPixelSize rounds to whole pixels; the fallback 5 and 3 are raw pixels, not dp.
      dashLen = a.getDimensionPixelSize(R.styleable.DividerView_dashLength, 5);
      gapLen = a.getDimensionPixelSize(R.styleable.DividerView_gapLength, 5);
      lineWidth  = a.getDimensionPixelSize(R.styleable.DividerView_lineWidth, 3);
      // Without the attribute the colour is lineGray, not the black set above.
      lineColor = a.getColor(R.styleable.DividerView_lineColor,
          getResources().getColor(com.icomicohd.comi.R.color.lineGray));
    } finally {
      // Recycling in finally returns the TypedArray even if a read throws.
      a.recycle();
    }
    mPaint = new Paint();
    mPaint.setAntiAlias(true);
    mPaint.setColor(lineColor);
    mPaint.setStyle(Paint.Style.STROKE);
    mPaint.setStrokeWidth(lineWidth);
    mPaint.setPathEffect(new DashPathEffect(new float[] {dashLen, gapLen}, 0));
  }

  @Override
  protected void onDraw(Canvas canvas) {
      // Half the width, e.g. x = 50 for a 100 px wide view; the stroke spreads half of lineWidth
      // to each side of it.
      float centerX = getWidth()*0.5f;
      Log.e("carhundred", "onDraw center.........." + centerX);
      Log.e("carhundred", "onDraw width.........." + (getX()-400f));
      canvas.drawLine(centerX, 0f, centerX, getHeight(), mPaint);
  }
}
