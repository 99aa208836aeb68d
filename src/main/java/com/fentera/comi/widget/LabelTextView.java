/*
 * Draws a small colored label shape with white text running along a path, in one of three styles:
 * a top-left triangle, a diagonal corner band, or a horizontal tag with a pointed left end.
 * onMeasure builds and caches the shape, text path and paint from the offered size, and for the
 * horizontal style also from the text. onDraw only fills that cached shape and draws the text cut
 * to mMaxLength. setText clears the cached width so the next measure rebuilds; the other setters
 * only store values for the next rebuild or draw.
 */
package com.fentera.comi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.widget.R;

public class LabelTextView extends View {

    // Style : triangle
    public final static int STYLE_TRIANGLE = 0;
    // Style : horizontal
    public final static int STYLE_HORIZONTAL = 1;
    // Trapezoid
    public final static int STYLE_TRAPEZOID = 2;

    /**
     * Truncated in place to mMaxLength, so cut-off characters stay lost even if mMaxLength later
     * grows.
     */
    private String mText = null;
    /**
     * A color resource id, not a color value. 0 selects the style's default color.
     */
    private int mColor;

    /**
     * mHeight and mWidth are the spec sizes the cached geometry was built from and serve as the
     * cache key.
     */
    private int mHeight = 0;

    private int mWidth = 0;

    private final Path mBackgroudPath = new Path();
    /**
     * Baseline along which the label text is drawn.
     */
    private final Path mTextPath = new Path();

    private ShapeDrawable mShapeDrawable = null;

    private TextPaint  mTextPaint = null;

    private int mStyle = STYLE_TRIANGLE;

    /**
     * Maximum characters shown. At 0 (the default) no text is drawn, and the horizontal style also
     * builds no shape.
     */
    private int mMaxLength = 0;

    /**
     * Text size in pixels. It stays 0 when the view is built without attributes, until setTextSize
     * is called.
     */
    private int mTextSize = 0;

    public LabelTextView(Context context) {
        super(context);
        initView(context, null);
    }

    public LabelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs){
        if(null != attrs){
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LabelTextView);
            try{
                mStyle = a.getInteger(R.styleable.LabelTextView_style, STYLE_TRIANGLE);
                mMaxLength = a.getInteger(R.styleable.LabelTextView_max_length, 0);
                mTextSize = a.getDimensionPixelSize(R.styleable.LabelTextView_text_size, 0);
            }finally {
                a.recycle();
            }

            // Falls back to the common size-10 font when the attribute is missing or not positive.
            // This runs only when attributes were given.
            if(mTextSize <= 0)
                mTextSize = getResources().getDimensionPixelSize(R.dimen.common_font_size_10);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){

        switch (mStyle){
            case STYLE_HORIZONTAL: {

                // Geometry is cached and rebuilt only when the offered size or the text changes. The stored
                // size is the offered one, not the size set here, so later passes with the same
                // spec skip the rebuild.
                if((MeasureSpec.getSize(widthMeasureSpec) != mWidth
                        || MeasureSpec.getSize(heightMeasureSpec) != mHeight)
                        && !TextTool.isEmpty(mText)
                        && mMaxLength > 0){

                    mHeight = MeasureSpec.getSize(heightMeasureSpec);
                    mWidth = MeasureSpec.getSize(widthMeasureSpec);

                    // Truncating before measuring makes the shape's width fit the text actually
                    // shown.
                    if(mText.length() > mMaxLength){
                        mText = mText.substring(0,mMaxLength);
                    }

                    // The height is the text size plus 4dp. The width is the text width plus half
                    // the height for the point plus 4dp. Example at 3x density with textSize 30:
                    // height 30+12=42, and 60px of text gives a width of 60+21+12=93.
                    int measureHeight =  mTextSize + ConvertTool.convertDP2PX(4.0f);
                    mTextPaint  =  new TextPaint();
                    mTextPaint.setColor(getResources().getColor(R.color.common_color_white));
                    mTextPaint.setAntiAlias(true);
                    mTextPaint.setTextSize(mTextSize);
                    int measureWidth = (int)(mTextPaint.measureText(mText) + measureHeight/2 + ConvertTool.convertDP2PX(4.0f));

                    mBackgroudPath.reset();
                    // Pentagon with a flat top, right and bottom, whose left side narrows to a
                    // point at (0, h/2).
                    mBackgroudPath.moveTo(measureHeight/2, 0);
                    mBackgroudPath.lineTo(measureWidth, 0);
                    mBackgroudPath.lineTo(measureWidth, measureHeight);
                    mBackgroudPath.lineTo(measureHeight/2, measureHeight);
                    mBackgroudPath.lineTo(0, measureHeight/2);
                    mBackgroudPath.lineTo(measureHeight/2, 0);

                    mShapeDrawable = new ShapeDrawable(new PathShape(mBackgroudPath, measureWidth, measureHeight));
                    mShapeDrawable.setBounds(0, 0, measureWidth, measureHeight);

                    mTextPath.reset();
                    // The baseline sits 3dp above the bottom and runs from 2dp past the point to
                    // 2dp before the right edge.
                    mTextPath.moveTo(measureHeight/2 + ConvertTool.convertDP2PX(2.0f), measureHeight - ConvertTool.convertDP2PX(3.0f));
                    mTextPath.lineTo(measureWidth - ConvertTool.convertDP2PX(2.0f), measureHeight - ConvertTool.convertDP2PX(3.0f));
                }
                if(mShapeDrawable != null
                        && !TextTool.isEmpty(mText)
                        && mMaxLength > 0){
                    // The view takes exactly the shape's size whatever was offered. With no shape,
                    // empty text or zero max length, the offered specs pass through unchanged.
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(mShapeDrawable.getBounds().width(), MeasureSpec.EXACTLY);
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(mShapeDrawable.getBounds().height(), MeasureSpec.EXACTLY);
                }
                break;
            }
            case STYLE_TRAPEZOID: {
                if(MeasureSpec.getSize(widthMeasureSpec) != mWidth
                        || MeasureSpec.getSize(heightMeasureSpec) != mHeight){

                    mHeight = MeasureSpec.getSize(heightMeasureSpec);
                    mWidth = MeasureSpec.getSize(widthMeasureSpec);
                    mBackgroudPath.reset();
                    // Band between the main diagonal and a parallel line from the top edge's
                    // midpoint to the right edge's midpoint.
                    mBackgroudPath.moveTo(0, 0);
                    mBackgroudPath.lineTo(mWidth/2, 0);
                    mBackgroudPath.lineTo(mWidth, mHeight/2);
                    mBackgroudPath.lineTo(mWidth, mHeight);
                    mBackgroudPath.lineTo(0, 0);
                    mShapeDrawable = new ShapeDrawable(new PathShape(mBackgroudPath, mWidth, mHeight));
                    mShapeDrawable.setBounds(0, 0, mWidth, mHeight);

                    mTextPath.reset();
                    // Text runs down along the band. For 90x90 it goes from (30,18) to (72,60).
                    mTextPath.moveTo(mWidth/3, mHeight/5);
                    mTextPath.lineTo(4*mWidth/5, 2 * mHeight/3);

                    mTextPaint  =  new TextPaint();
                    mTextPaint.setColor(getResources().getColor(R.color.common_color_white));
                    mTextPaint.setAntiAlias(true);
                    mTextPaint.setTextSize(mTextSize);
                }
                break;
            }

            case STYLE_TRIANGLE: {
                if(MeasureSpec.getSize(widthMeasureSpec) != mWidth
                        || MeasureSpec.getSize(heightMeasureSpec) != mHeight){

                    mHeight = MeasureSpec.getSize(heightMeasureSpec);
                    mWidth = MeasureSpec.getSize(widthMeasureSpec);
                    mBackgroudPath.reset();
                    // Right triangle filling the top-left corner, with its hypotenuse from
                    // top-right to bottom-left.
                    mBackgroudPath.moveTo(0, 0);
                    mBackgroudPath.lineTo(mWidth, 0);
                    mBackgroudPath.lineTo(0, mHeight);
                    mBackgroudPath.lineTo(0, 0);
                    mShapeDrawable = new ShapeDrawable(new PathShape(mBackgroudPath, mWidth, mHeight));
                    mShapeDrawable.setBounds(0, 0, mWidth, mHeight);

                    mTextPath.reset();
                    // Text climbs along the hypotenuse. For 90x90 it runs from (18,60) to (60,18).
                    mTextPath.moveTo(mWidth/5, mHeight/3 * 2);
                    mTextPath.lineTo(mWidth/3 * 2, mHeight/5);

                    mTextPaint  =  new TextPaint();
                    mTextPaint.setColor(getResources().getColor(R.color.common_color_white));
                    mTextPaint.setAntiAlias(true);
                    mTextPaint.setTextSize(mTextSize);
                }
                break;
            }

            default:
                break;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    protected void onDraw(Canvas canvas) {

        switch (mStyle){
            case STYLE_TRIANGLE: {

                if(mShapeDrawable != null){
                    // The resource is resolved on every draw. A 0 color falls back to
                    // semi-transparent black.
                    if(mColor != 0)
                        mShapeDrawable.getPaint().setColor(getResources().getColor(mColor));
                    else
                        mShapeDrawable.getPaint().setColor(getResources().getColor(R.color.common_color_black_alpha));
                    mShapeDrawable.draw(canvas);
                }


                if (mTextPaint != null
                        && !TextTool.isEmpty(mText)
                        && mMaxLength > 0){
                    // Truncation is repeated here because the triangle and trapezoid styles never
                    // truncate during measure, and the max length may be set after measuring.
                    if(mText.length() > mMaxLength){
                        mText = mText.substring(0, mMaxLength);
                    }

                    canvas.drawTextOnPath(mText, mTextPath, 0, 0, mTextPaint);

                }

                break;
            }
            case STYLE_HORIZONTAL: {
                if(mShapeDrawable != null){
                    // For this style a 0 color falls back to pink.
                    if(mColor != 0)
                        mShapeDrawable.getPaint().setColor(getResources().getColor(mColor));
                    else
                        mShapeDrawable.getPaint().setColor(getResources().getColor(R.color.common_color_pink));
                    mShapeDrawable.draw(canvas);
                }


                if (mTextPaint != null
                        && !TextTool.isEmpty(mText)
                        && mMaxLength > 0){
                    if(mText.length() > mMaxLength)
                        mText = mText.substring(0, mMaxLength);

                    canvas.drawTextOnPath(mText, mTextPath, 0, 0, mTextPaint);

                }

                break;
            }

            case STYLE_TRAPEZOID: {

                if(mShapeDrawable != null){
                    if(mColor != 0)
                        mShapeDrawable.getPaint().setColor(getResources().getColor(mColor));
                    else
                        mShapeDrawable.getPaint().setColor(getResources().getColor(R.color.common_color_black_alpha));
                    mShapeDrawable.draw(canvas);
                }


                if (mTextPaint != null
                        && !TextTool.isEmpty(mText)
                        && mMaxLength > 0){
                    if(mText.length() > mMaxLength)
                        mText = mText.substring(0, mMaxLength);

                    canvas.drawTextOnPath(mText, mTextPath, 0, 0, mTextPaint);

                }

            }
        }

        // An unknown style draws nothing of its own.
        super.onDraw(canvas);
    }

    public void setText(String text){
        mText = text;
        // A spec size is never -1, so the next onMeasure rebuilds the geometry; requestLayout
        // schedules that pass.
        mWidth = -1;
        this.requestLayout();
    }

    public void setColor(int color){
        // Expects a color resource id. No redraw is requested.
        mColor = color;
    }

    public void setTextSize(int size){
        // Takes effect only at the next geometry rebuild, where the paint is recreated.
        mTextSize = size;
    }

    public void setStyle(int style){
        // The cache is keyed by size only, so a new style's shape is built only after setText or a
        // size change.
        mStyle = style;
    }

    public void setMaxLength(int length){
        // No layout or redraw is requested; the next measure or draw applies it.
        mMaxLength = length;
    }

}
