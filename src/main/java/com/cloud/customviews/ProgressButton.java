/*
 * A button that paints a rounded progress bar over its background and then draws the normal button
 * text on top. XML attributes set the colors, corner radius, inset margin and progress range.
 * setProgress swaps the background to the track drawable and requests a redraw, and onDraw fills a
 * width proportional to the progress within the min–max range. When progress reaches the maximum,
 * the plain button background returns and a finished flag blocks further updates until reset.
 */
package com.cloud.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * 带进度显示的按钮
 */
public class ProgressButton extends AppCompatButton {

    private float mCornerRadius = 0f;
    private float mProgressMargin = 0f;
    private int mMaxProgress = 100;
    private int mMinProgress = 0;
    private int mProgress;
    private GradientDrawable mDrawableProgressBackground;
    private GradientDrawable mDrawableProgress;
    private GradientDrawable mDrawableButton;
    /**
     * Set once progress reaches the maximum. While it is set, setProgress is ignored and onDraw
     * paints no bar.
     */
    private boolean mFinish;

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context,attrs);
    }

    public ProgressButton(Context context, AttributeSet attributeSet, int defStyle){
        super(context, attributeSet,defStyle);
        initialize(context,attributeSet);
    }

    private void initialize(Context context, AttributeSet attributeSet) {
        mDrawableProgressBackground = new GradientDrawable();
        mDrawableProgress = new GradientDrawable();
        mDrawableButton = new GradientDrawable();
        //默认值
        final int defaultButtonColor = getResources().getColor(R.color.colorGray, null);
        final int defaultProgressColor = getResources().getColor(R.color.colorGreen, null);
        final int defaultProgressBackColor = getResources().getColor(R.color.colorGray, null);

        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.ProgressButton);
        try {
            mProgressMargin = a.getDimension(R.styleable.ProgressButton_progressMargin,mProgressMargin);
            mCornerRadius = a.getDimension(R.styleable.ProgressButton_cornerRadius,mCornerRadius);

            int color = a.getColor(R.styleable.ProgressButton_buttonColor,defaultButtonColor);
            mDrawableButton.setColor(color);

            color = a.getColor(R.styleable.ProgressButton_progressBackColor,defaultProgressBackColor);
            mDrawableProgressBackground.setColor(color);

            color = a.getColor(R.styleable.ProgressButton_progressColor,defaultProgressColor);
            mDrawableProgress.setColor(color);

            mProgress = a.getInteger(R.styleable.ProgressButton_progress,mProgress);
            mMinProgress = a.getInteger(R.styleable.ProgressButton_minProgress,mMinProgress);
            mMaxProgress = a.getInteger(R.styleable.ProgressButton_maxProgress,mMaxProgress);
        }finally {
            // TypedArray是一个共享的资源，必须在使用之后就马上回收。如果不回收就会发生【not released】异常信息。
            // 这些TypedArray对象是在所有View之间共享的。回收了之后，就可以再次重新使用。但是如果忘记回收这些特性对象，将会有一个严重的负面影响，并且在重复使用此自定属性时，将会生成新的TypedArray对象。
            a.recycle();
        }

        mDrawableButton.setCornerRadius(mCornerRadius);
        mDrawableProgressBackground.setCornerRadius(mCornerRadius);
        // The bar is inset by the margin, so its radius shrinks by the same amount to stay
        // concentric with the outer corners. For example, a radius of 20 with a margin of 4 gives
        // 16.
        mDrawableProgress.setCornerRadius(mCornerRadius - mProgressMargin);

        setBackgroundDrawable(mDrawableButton);

        mFinish = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // No bar is drawn when progress is at or below the minimum, above the maximum, or after
        // finishing.
        if(mProgress > mMinProgress && mProgress <= mMaxProgress && !mFinish){
            // Example: a width of 300, a range of 0–100 and a progress of 40 give a 120 px bar.
            float width = getMeasuredWidth() * ((float)(mProgress - mMinProgress)/(mMaxProgress - mMinProgress));
            // The width is clamped to at least one corner diameter so that a small fraction still
            // draws a complete rounded shape.
            if(width < mCornerRadius * 2){
                width = mCornerRadius * 2;
            }

            //提供边界,必须调用draw()来实际绘制
            mDrawableProgress.setBounds((int)mProgressMargin,(int)mProgressMargin,
                    (int)(width - mProgressMargin),
                    getMeasuredHeight() - (int)mProgressMargin);
            mDrawableProgress.draw(canvas);
            // On reaching the maximum, the full bar is still drawn on this pass. The background
            // then switches back to the button drawable, and later draws skip the bar because the
            // finished flag is set.
            if(mProgress == mMaxProgress){
                setBackgroundDrawable(mDrawableButton);
                mFinish = true;
            }
        }
        // The text is drawn after the bar so that it stays on top.
        super.onDraw(canvas);
    }

    /**
     * 设置进度
     * @param progress
     */
    public void setProgress(int progress){
        if(!mFinish){
            mProgress = progress;
            // The track background replaces the button background while progress is being shown.
            setBackgroundDrawable(mDrawableProgressBackground);
            invalidate();
        }

    }

    /**
     * 设置最大进度
     */
    public void setMaxProgress(int maxProgress){
        // The value is only stored, and the view is not redrawn until the next setProgress call.
        this.mMaxProgress = maxProgress;
    }

    /**
     * 设置最小进度(初始进度)
     * @param minProgress
     */
    public void setMinProgress(int minProgress){
        // Like the maximum, this value is only stored and takes effect on the next draw triggered
        // by setProgress.
        this.mMinProgress = minProgress;
    }

    public void reset(){
        // Clears the finished flag and rewinds progress, but leaves the background unchanged and
        // does not redraw. The next setProgress call shows the track again.
        mFinish = false;
        mProgress = mMinProgress;
    }

}
