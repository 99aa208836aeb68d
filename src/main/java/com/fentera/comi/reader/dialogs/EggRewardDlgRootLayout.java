/*
 * A ScrollView that, once setViewSize has been given a positive width and height, reports that
 * exact size as its measured size; otherwise it measures like a normal ScrollView.
 */
package com.fentera.comi.reader.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class EggRewardDlgRootLayout extends ScrollView {
    private int mWidth;
    private int mHeight;

    public EggRewardDlgRootLayout(Context context) {
        super(context);
    }

    public EggRewardDlgRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }


    public void setViewSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // super.onMeasure has already measured the children. Both values must be positive, so a
        // call such as setViewSize(720, 0) keeps the normal measurement.
        if (mWidth > 0 && mHeight > 0) {
            //重新设置ScrollView宽, 高
            this.setMeasuredDimension(mWidth, mHeight);
        }
    }
}
