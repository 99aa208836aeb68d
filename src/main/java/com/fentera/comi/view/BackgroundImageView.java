/*
 * Draws a header background: an optional white band with a coloured oval arc under the title area,
 * then an image cropped or stretched into the title area, or a pink fill when there is no image.
 * The setters only store values and call invalidate, and onDraw does all the layout from those
 * fields on each pass. The crop rectangles for a bitmap are worked out once and reused until a
 * size change, a new bitmap or a new title height clears them. Paint and rectangle objects are
 * created on first draw and reused afterwards.
 */
package com.fentera.comi.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.fentera.comi.R;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.skin.manager.loader.SkinManager;

/**
 * Title view
 */
public class BackgroundImageView extends View {

    /**
     * At most one of mBitmap and mDrawable is set at a time, because setImageDrawable clears the
     * other one. onDraw prefers the bitmap and uses the drawable only when there is no bitmap.
     */
    private Bitmap mBitmap = null;
    private Drawable mDrawable = null;
    /**
     * Cached crop: mRectSrc is the part of the bitmap that is drawn and mRectDst is the title
     * area. Null means onDraw must rebuild both.
     */
    private Rect mRectSrc = null;
    private Rect mRectDst = null;

    private RectF mArcOval = null;
    private Paint mArcPaint = null;

    private Rect mRectBackground = null;
    private Paint mBackgroundPaint = null;

    /**
     * Heights in pixels. mTitleAreaHeight sets both the image's bottom edge and the arc's vertical
     * centre.
     */
    private int mTitleAreaHeight = 0;
    private int mInnerArcHeight = 0;
    private int mInnerArcPlus = 0;
    private int mInnerBottomPadding = 0;

    private boolean isArcVisible = true;

    public BackgroundImageView(Context context) {
        super(context);
    }

    public BackgroundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // A size change clears the cached crop rects. setImageDrawable and
        // updateTitleAreaHeight clear them too, so a new bitmap or title height gets a new crop.
        mRectSrc = null;
        mRectDst = null;
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Zero marks the padding as unset, so the 26dp value is converted to pixels on the first
        // draw and kept after that.
        if (0 == mInnerBottomPadding) {
            mInnerBottomPadding = ConvertTool.convertDP2PX(26);
        }

        int drawHeight = 0;
        if (isArcVisible) {
            if (null == mRectBackground) {
                mRectBackground = new Rect();
            }
            if (null == mBackgroundPaint) {
                mBackgroundPaint = new Paint();
            }

            mBackgroundPaint.setColor(SkinManager.getInstance().getColor(R.color.ns_common_color_white));

            mRectBackground.left = 0;
            mRectBackground.top = 0;
            mRectBackground.right = getMeasuredWidth();
            // The white band covers the title area plus the arc and padding, e.g. title 200, arc
            // 40, plus 10 and padding 78 give a bottom of 328.
            mRectBackground.bottom = mTitleAreaHeight + mInnerArcHeight + mInnerBottomPadding + mInnerArcPlus;

            canvas.drawRect(mRectBackground, mBackgroundPaint);

            // drawHeight stays 0 unless an arc height is set, and both drawArc calls below check
            // for 0, so no arc is drawn.
            if (mInnerArcHeight > 0) {
                drawHeight =  mInnerArcHeight + mInnerArcPlus;
                if (drawHeight > 0) {
                    if (mArcPaint == null) {
                        mArcPaint = new Paint();
                        mArcPaint.setAntiAlias(true);
                    }
                    mArcPaint.setColor(SkinManager.getInstance().getColor(R.color.maintitle_bg_arc));

                    if (null == mArcOval) {
                        mArcOval = new RectF();
                    }
                    // The oval reaches 10% past each side and is centred on the title area's
                    // bottom edge. For example, width 1000, title 200 and drawHeight 50 give the
                    // oval (-100,150)-(1100,250).
                    mArcOval.left = -getMeasuredWidth() * 0.1f;
                    mArcOval.top = mTitleAreaHeight - drawHeight;
                    mArcOval.right = getMeasuredWidth() * 1.1f;
                    mArcOval.bottom = mTitleAreaHeight + drawHeight;
                }
            }
        }


        if (mBitmap != null && !mBitmap.isRecycled()) {
            if (mRectSrc == null || mRectDst == null) {
                mRectDst = new Rect(0, 0, getMeasuredWidth(), mTitleAreaHeight);
                mRectSrc = new Rect();

                // The crop keeps the view's aspect ratio. For a wider bitmap, the local "height"
                // is really the crop width, centred. For example, a 1200x200 bitmap in a 1000x200
                // view (ratios 6 and 5) gives src (100,0,1100,200). For a taller bitmap, the
                // bottom strip is kept. For example, 1000x500 in the same view gives a crop of 200
                // rows, so src is (0,300,1000,500).
                float bitmapAspectRatio = (float)mBitmap.getWidth() / (float)mBitmap.getHeight();
                float viewAspectRatio = (float)getMeasuredWidth() / (float)mTitleAreaHeight;
                if (bitmapAspectRatio >= viewAspectRatio) {
                    int height = (int)((float)mBitmap.getHeight() * viewAspectRatio);
                    mRectSrc.left = (mBitmap.getWidth() - height) / 2;
                    mRectSrc.top = 0;
                    mRectSrc.right = mRectSrc.left + height;
                    mRectSrc.bottom = mBitmap.getHeight();
                } else {
                    int width = (int)((float)mBitmap.getWidth() / viewAspectRatio);
                    mRectSrc.left = 0;
                    mRectSrc.top = mBitmap.getHeight() - width;
                    mRectSrc.right = mBitmap.getWidth();
                    mRectSrc.bottom = mBitmap.getHeight();
                }
            }
            // The arc is drawn before the image, so the image hides the oval's upper half and only
            // the part below the title area shows.
            if (isArcVisible && drawHeight > 0 && mArcOval != null && mArcPaint != null) {
                canvas.drawArc(mArcOval, 180, 360, true, mArcPaint);
            }

            canvas.drawBitmap(mBitmap, mRectSrc, mRectDst, null);
        }
        else if (null != mDrawable) {

            if (isArcVisible && drawHeight > 0 && mArcOval != null && mArcPaint != null) {
                canvas.drawArc(mArcOval, 180, 360, true, mArcPaint);
            }

            // A drawable that is not a bitmap is stretched over the whole title area with no
            // cropping.
            mDrawable.setBounds(0, 0, getMeasuredWidth(), mTitleAreaHeight);
            mDrawable.draw(canvas);
        }
        else {
            // With no image, the whole canvas, white band included, is filled with a colour taken
            // straight from resources rather than from SkinManager.
            canvas.drawColor(getResources().getColor(R.color.common_color_pink));
        }

        super.onDraw(canvas);
    }

    /**
     * A BitmapDrawable is unwrapped so that its bitmap can be cropped, and the crop cache is
     * reset. Other drawables leave the cache as it is, since only bitmaps use it. Any Throwable is
     * printed, and the view still invalidates.
     */
    public void setImageDrawable(Drawable drawable) {
        try {
            if (drawable instanceof BitmapDrawable) {
                mBitmap = ((BitmapDrawable)drawable).getBitmap();
                mDrawable = null;
                mRectSrc = null;
                mRectDst = null;
            }
            else {
                mDrawable = drawable;
                mBitmap = null;
            }
        }
        catch (Exception | Error e) {
            e.printStackTrace();
        }
        invalidate();
    }

    public void updateTitleAreaHeight(int height) {
        // Like the other setters, this one invalidates, so the new height shows at once.
        mTitleAreaHeight = height;
        mRectSrc = null;
        mRectDst = null;
        invalidate();
    }

    /**
     * The crop depends only on width and title height, so changing the arc height leaves the cache
     * alone.
     */
    public void updateInnerArcHeight(int height) {
        mInnerArcHeight = height;
        invalidate();
    }

    public void updateInnerArcPlus(int height) {
        ComiLog.logDebug("BackgroundImageView", "updateInnerArcPlus : " + height);
        mInnerArcPlus = height;
        invalidate();
    }

    /**
     * Hiding the arc also skips the white band, because both are drawn inside the same
     * isArcVisible branch.
     */
    public void setArcVisible(boolean enable) {
        isArcVisible = enable;
        invalidate();
    }

    public int getInnerArcPlus() {
        return mInnerArcPlus;
    }
}
