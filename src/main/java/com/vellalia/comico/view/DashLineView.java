/*
 * A view that draws one dashed stroke, 3 px wide with 15 px dashes and 5 px gaps in the dash_line
 * colour, from (10, 0) down to (0, height). The paint is set once in the constructor, and the path
 * is rebuilt on every draw.
 */
package com.vellalia.comico.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.icomicohd.comi.R;

public class DashLineView extends View {
  private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Path mPath;

  public DashLineView(Context context, AttributeSet attrs) {
    super(context, attrs);

    //设置paint对象
    mPaint.setColor(getResources().getColor(R.color.dash_line));
    mPaint.setStyle(Paint.Style.STROKE);
    mPaint.setStrokeWidth(3f);
    mPaint.setPathEffect(new DashPathEffect(new float[] { 15, 5}, 0));

    mPath = new Path();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    final int height = getHeight();

    // Reset first so segments from earlier draws do not pile up in the reused path.
    mPath.reset();
    mPath.moveTo(10,0);
    // Goes from (10,0) to (0,height), a slight diagonal across the full height.
    mPath.lineTo(0, height);

    canvas.drawPath(mPath, mPaint);
  }
}
