/*
 * Draws a vertical black gradient over the whole view, from alpha 80 at the top through alpha 20
 * to transparent at the bottom, as a shadow below the title bar. The shader and paint are built on
 * the first draw and reused afterwards.
 */
package com.fentera.comi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * 标题栏投影，自上而下渐隐的阴影
 */

public class ComiTitleBarShadow extends View {
    private Shader     mShader;
    private Paint      mPaint;

    public ComiTitleBarShadow(Context context) {
        super(context);

        mShader = null;
        mPaint  = null;
    }

    public ComiTitleBarShadow(Context context, AttributeSet atts) {
        super(context, atts);

        mShader = null;
        mPaint  = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mShader == null) {
            // Passing null positions spreads the three colors evenly, so the alpha 20 stop sits at
            // half the height.
            mShader = new LinearGradient(0, 0, 0, canvas.getHeight(),
                new int[] {Color.argb(80, 0, 0, 0), Color.argb(20, 0, 0, 0), 0}, null, Shader.TileMode.CLAMP);
        }

        if (mPaint == null) {
            mPaint = new Paint();
            mPaint.setShader(mShader);
        }

        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), mPaint);

        super.onDraw(canvas);
    }
}
