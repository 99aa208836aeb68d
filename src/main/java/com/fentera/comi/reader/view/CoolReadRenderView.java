/*
 * Draws a CoolViewGroup on top of this view's own drawing and sizes the view for a comic page.
 * Width defaults to the screen width and height to the value given to setComiHeight, and either
 * one is replaced by the parent's size when its mode is AT_MOST or EXACTLY. setComiHeight must be
 * called before measuring, or an UNSPECIFIED height resolves to 0.
 */
package com.fentera.comi.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.DeviceInfo;

/**
 * Cool View Renderer
 */

public class CoolReadRenderView extends View {
    private static final String TAG = "CoolReadPlaceView";

    /**
     * Created by initView from both constructors, so draw can use it without a null check.
     */
    CoolViewGroup mRootCoolView;
    CoolReadController mReadController;
    private int mComiHeight;

    public CoolReadRenderView(Context context) {
        super(context);
        initView(context);
    }

    public CoolReadRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Runs after super.draw, so whatever the root group paints lands over the background and
        // the view's own content.
        mRootCoolView.onUpdate(canvas);
    }

    public void setComiHeight(int mComiHeight) {
        this.mComiHeight = mComiHeight;
    }

    private void initView(Context context) {
        mRootCoolView = new CoolViewGroup(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);

        int finalW = DeviceInfo.getScreenWidth();
        // Used as is only when the height mode is UNSPECIFIED; for example, with mComiHeight 5000
        // the view measures 5000 tall whatever size the parent offers.
        int finalH = mComiHeight;

        switch (wMode) {
            case MeasureSpec.AT_MOST:
                finalW = wSize;
                break;
            case MeasureSpec.EXACTLY:
                finalW = wSize;
                break;
            // An UNSPECIFIED width keeps the screen width, not wSize.
            case MeasureSpec.UNSPECIFIED:
                ComiLog.logWarn(TAG, "wMode is UNSPECIFIED");
                break;
            default:
                break;
        }
        switch (hMode) {
            case MeasureSpec.AT_MOST:
                ComiLog.logWarn(TAG, "hMode is AT_MOST");
                // AT_MOST takes the full offered size rather than the smaller of it and
                // mComiHeight.
                finalH = hSize;
                break;
            case MeasureSpec.EXACTLY:
                ComiLog.logWarn(TAG, "hMode is EXACTLY");
                finalH = hSize;
                break;
            default:
                break;
        }

        setMeasuredDimension(finalW, finalH);
    }
}
