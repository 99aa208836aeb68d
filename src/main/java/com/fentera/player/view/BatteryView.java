/*
 * Draws a horizontal battery icon with its cap on the left and its body filling the rest of the
 * view, and fills the charge from the right edge toward the left. onMeasure derives both
 * rectangles from the measured size, and setPercentage stores a new level and requests a redraw.
 * onDraw then paints the body and the charge with one shared Paint, switching its color between
 * passes.
 */
package com.fentera.player.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fentera.player.R;

/**
 * Description: 电池电量显示
 */
public class BatteryView extends View {

    private Paint mPaint;
    private RectF mRectHat; // 电池头部
    private RectF mRectBucket; // 桶
    private int mColorBg; // 电池颜色
    private int mColorPower; // 电量颜色
    /**
     * Charge level in percent, read by onDraw; until setPercentage is called the battery draws
     * half full.
     */
    private int mBatteryPercentage = 50;
    private int mWidth = 0; // view 宽度
    private int mHeight = 0; // view高度

    public BatteryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initView();
    }

    /**
     * Reads both colors from the BatteryView styleable, falling back to black for the body and
     * white for the charge, and recycles the TypedArray after reading.
     */
    public BatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BatteryView);
        mColorBg = array.getColor(R.styleable.BatteryView_battery_bg_color, Color.BLACK);
        mColorPower = array.getColor(R.styleable.BatteryView_battery_power_color, Color.WHITE);
        array.recycle();

        mPaint = new Paint();
        mRectHat = new RectF();
        mRectBucket = new RectF();

        initView();
    }

    public void setPercentage(int percentage) {
        this.mBatteryPercentage = percentage;
        invalidate();
    }

    private void initView() {
        mPaint.setStyle(Paint.Style.FILL); // 设置画笔充满矩形
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();

        // 电池头的宽度为view宽度的1/15，高度为view高度的1/1.5，垂直居中
        float hatWidth = mWidth / 15f;
        float hatHeight = mHeight / 1.5f;
        // Example: a 150x30 view gives a cap 10 wide and 20 tall, spanning y 5 to 25 and sitting
        // left of the body, which then starts at x 10.
        mRectHat.set(0, mHeight / 2 - hatHeight / 2, hatWidth, mHeight / 2 + hatHeight / 2);

        // 电池头右侧的桶的矩形大小
        mRectBucket.set(hatWidth, 0 , mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 画笔颜色设置为电池颜色,并画出电池头.
        mPaint.setColor(mColorBg);
        canvas.drawRect(mRectHat, mPaint);

        // 用电池颜色画出桶.
        mPaint.setColor(mColorBg);
        canvas.drawRect(mRectBucket, mPaint);

        // 电量从右向左填充,超出桶的部分画在电池头内
        mPaint.setColor(mColorPower);
        // The product and division run in int before the result becomes a float. Example: width
        // 150 at 50% gives 150 - 7500 / 100 = 75, so the charge covers x 75 to 150.
        float battery = mWidth - mWidth * mBatteryPercentage / 100;
        // At 100% the edge is 0, which is left of the body start (10 in the example), so the whole
        // body is filled and the part from 0 to the cap's right edge is drawn at the cap's height.
        if (battery < mRectBucket.left) {
            canvas.drawRect(mRectBucket.left, 0, mWidth, mHeight, mPaint);
            canvas.drawRect(battery, mRectHat.top, mRectHat.right, mRectHat.bottom, mPaint);
        } else {
            canvas.drawRect(battery, 0, mWidth, mHeight, mPaint);
        }
    }
}
