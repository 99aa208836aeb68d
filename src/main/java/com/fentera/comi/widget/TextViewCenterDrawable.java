/*
 * Shows a TextView with up to four drawables, taken from custom attributes, that sit next to the
 * text and move with it, so drawable and text can be centered as one group rather than pinned to
 * the view's edges. initView reads the drawables and one shared size, then clears the TextView's
 * own compound drawables so nothing is drawn twice. onMeasure enlarges the measured size for
 * drawables where a dimension is not exact and, for centered or left-and-vertically-centered
 * gravity, sets each drawable's bounds. onDraw paints the drawables and shifts the canvas so the
 * text drawn by the base class lands beside them.
 */
package com.fentera.comi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentera.widget.R;

public class TextViewCenterDrawable extends TextView {
    private Drawable mDrawableLeft;
    private Drawable mDrawableTop;
    private Drawable mDrawableRight;
    private Drawable mDrawableBottom;
    private int mDrawablePadding = 0;
    /**
     * Latest text, stored by onTextChanged so onMeasure can measure its bounds.
     */
    private String mText;
    /**
     * One size shared by all four drawables, from attributes or from a drawable's intrinsic size.
     */
    private int mDrawableWidth = 0;
    private int mDrawableHeight = 0;
    private Rect mTextRect = new Rect();

    public TextViewCenterDrawable(Context context) {
        super(context);
        initView(context, null);
    }

    public TextViewCenterDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public TextViewCenterDrawable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup.MarginLayoutParams lp =null;
        if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        }

        // The starting size is the base measurement plus any margins from MarginLayoutParams.
        int xMargin = (lp!=null)?(lp.leftMargin+lp.rightMargin):0;
        int yMargin = (lp!=null)?(lp.topMargin+lp.bottomMargin):0;

        int meatureWidth = getMeasuredWidth() + xMargin;
        int meatureheight = getMeasuredHeight() + yMargin;

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        TextPaint paint = getPaint();

        // If no text has been stored yet, falls back to the view's current size, which is 0 before
        // the first layout.
        int textWidth = getWidth();
        int textHeight = getHeight();
        if (paint != null && mText != null) {
            paint.getTextBounds(mText, 0, mText.length(), mTextRect);
            textWidth = mTextRect.width();
            textHeight = mTextRect.height();
        }

        // Left
        if (mDrawableLeft != null &&
                (widthSpecMode == MeasureSpec.UNSPECIFIED || widthSpecMode == MeasureSpec.AT_MOST)) {
            // A side drawable widens the view only when the width mode is not EXACTLY: a 100 px
            // measurement with padding 10 and a 24 px drawable becomes 134, and the height rises
            // to the drawable's height if it is smaller.
            meatureWidth += (mDrawablePadding + mDrawableWidth);
            if (meatureheight < mDrawableHeight &&
                    (heightSpecMode == MeasureSpec.UNSPECIFIED || heightSpecMode == MeasureSpec.AT_MOST)) {
                meatureheight = mDrawableHeight;
            }
        }
        // Right
        if (mDrawableRight != null &&
                (widthSpecMode == MeasureSpec.UNSPECIFIED || widthSpecMode == MeasureSpec.AT_MOST)) {
            meatureWidth += (mDrawablePadding + mDrawableWidth);
            if (meatureheight < mDrawableHeight &&
                    (heightSpecMode == MeasureSpec.UNSPECIFIED || heightSpecMode == MeasureSpec.AT_MOST)) {
                meatureheight = mDrawableHeight;
            }
        }
        // Top
        if (mDrawableTop != null &&
                (heightSpecMode == MeasureSpec.UNSPECIFIED || heightSpecMode == MeasureSpec.AT_MOST)) {
            meatureheight += (mDrawablePadding + mDrawableHeight);
            if (meatureWidth < mDrawableWidth &&
                    (widthSpecMode == MeasureSpec.UNSPECIFIED || widthSpecMode == MeasureSpec.AT_MOST)) {
                meatureWidth = mDrawableWidth;
            }
        }
        // Bottom
        if (mDrawableBottom != null &&
                (heightSpecMode == MeasureSpec.UNSPECIFIED || heightSpecMode == MeasureSpec.AT_MOST)) {
            meatureheight += (mDrawablePadding + mDrawableHeight);
            if (meatureWidth < mDrawableWidth &&
                    (widthSpecMode == MeasureSpec.UNSPECIFIED || widthSpecMode == MeasureSpec.AT_MOST)) {
                meatureWidth = mDrawableWidth;
            }
        }

        setMeasuredDimension(meatureWidth, meatureheight);

        // Caps the text size: with width 200, drawable 24, padding 10 and text 250, the cap gives
        // 166, and the left drawable's left then works out to (200-166-10-24)/2 = 0.
        if (textWidth > meatureWidth - mDrawableWidth - mDrawablePadding) {
            textWidth = meatureWidth - mDrawableWidth - mDrawablePadding;
        }
        if (textHeight > meatureheight - mDrawableHeight - mDrawablePadding) {
            textHeight = meatureheight - mDrawableHeight - mDrawablePadding;
        }

        // Gravity is matched exactly. Any other gravity leaves bounds unset, and onDraw then draws
        // only the text.
        if (getGravity() == Gravity.CENTER) {
            // 调整所有的drawable的位置
            if (mDrawableLeft != null) {
                // Centers text, padding and drawable as one run: width 200, text 80, padding 10
                // and drawable 24 put the drawable at 43 to 67.
                int left = (meatureWidth - textWidth - mDrawablePadding - mDrawableWidth) / 2;
                int top = (meatureheight - mDrawableHeight) / 2;
                mDrawableLeft.setBounds(left, top, left + mDrawableWidth, top + mDrawableHeight);
            }
            if (mDrawableRight != null) {
                // Counts inward from the right edge: width 200, text 80 and drawable 24 give a
                // left of 200-24-48 = 128.
                int left = meatureWidth - mDrawableWidth - (meatureWidth - textWidth - mDrawableWidth) / 2;
                int top = (meatureheight - mDrawableHeight) / 2;
                mDrawableRight.setBounds(left, top, left + mDrawableWidth, top + mDrawableHeight);
            }
            if (mDrawableTop != null) {
                int left = (meatureWidth - mDrawableWidth) / 2;
                // The same centering on the vertical axis, placing the top drawable above the text
                // with the padding between them.
                int top = (meatureheight - textHeight - mDrawablePadding - mDrawableHeight) / 2;
                mDrawableTop.setBounds(left, top, left + mDrawableWidth, top + mDrawableHeight);
            }
            if (mDrawableBottom != null) {
                int left = (meatureWidth - mDrawableWidth) / 2;
                int top = meatureheight - mDrawableHeight - (meatureheight - textHeight - mDrawableHeight) / 2;
                mDrawableBottom.setBounds(left, top, left + mDrawableWidth, top + mDrawableHeight);
            }
        } else if (getGravity() == (Gravity.CENTER_VERTICAL | Gravity.LEFT)) {
            if (mDrawableLeft != null) {
                // The left drawable sits at the left padding and is centered vertically.
                int left = getPaddingLeft();
                int top = (meatureheight - mDrawableHeight) / 2;
                mDrawableLeft.setBounds(left, top, left + mDrawableWidth, top + mDrawableHeight);
            }
            if (mDrawableRight != null) {
                // Placed just after the text.
                int left = getPaddingLeft() + textWidth + mDrawablePadding;
                int top = (meatureheight - mDrawableHeight) / 2;
                mDrawableRight.setBounds(left, top, left + mDrawableWidth, top + mDrawableHeight);
            }
            if (mDrawableTop != null) {
                int left = (meatureWidth - mDrawableWidth) / 2;
                int top = (meatureheight - textHeight - mDrawablePadding - mDrawableHeight) / 2;
                mDrawableTop.setBounds(left, top, left + mDrawableWidth, top + mDrawableHeight);
            }
            if (mDrawableBottom != null) {
                int left = (meatureWidth - mDrawableWidth) / 2;
                int top = meatureheight - mDrawableHeight - (meatureheight - textHeight - mDrawableHeight) / 2;
                mDrawableBottom.setBounds(left, top, left + mDrawableWidth, top + mDrawableHeight);
            }
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getGravity() == Gravity.CENTER) {
            if (mDrawableLeft != null) {
                mDrawableLeft.draw(canvas);
                // Shifting by half the drawable width plus padding moves the centered text right:
                // in the example above, text at about 60 to 140 moves 17 px to 77, which is the
                // drawable's right edge at 67 plus the padding of 10.
                canvas.translate((mDrawableWidth + mDrawablePadding) / 2, 0);
            }
            if (mDrawableRight != null) {
                mDrawableRight.draw(canvas);
                // Shifts left by the same half, so with both side drawables the two shifts cancel
                // and the text stays centered.
                canvas.translate((-mDrawableWidth - mDrawablePadding) / 2, 0);
            }
            if (mDrawableTop != null) {
                mDrawableTop.draw(canvas);
                // The same half shift on the vertical axis for a top drawable.
                canvas.translate(0, (mDrawableHeight + mDrawablePadding) / 2);
            }
            if (mDrawableBottom != null) {
                mDrawableBottom.draw(canvas);
                canvas.translate(0, (-mDrawableHeight - mDrawablePadding) / 2);
            }

            super.onDraw(canvas);
        } else if (getGravity() == (Gravity.CENTER_VERTICAL | Gravity.LEFT)) {

            if (mDrawableLeft != null) {
                mDrawableLeft.draw(canvas);
                // A full shift, so the text starts after the left drawable and the padding,
                // matching the bounds set in onMeasure.
                canvas.translate(mDrawableWidth + mDrawablePadding, 0);
            }
            if (mDrawableRight != null) {
                // No shift, because onMeasure already placed this drawable after the text.
                mDrawableRight.draw(canvas);
            }
            if (mDrawableTop != null) {
                mDrawableTop.draw(canvas);
                canvas.translate(0, (mDrawableHeight + mDrawablePadding) / 2);
            }
            if (mDrawableBottom != null) {
                mDrawableBottom.draw(canvas);
                canvas.translate(0, (-mDrawableHeight - mDrawablePadding) / 2);
            }

            super.onDraw(canvas);
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        mText = text.toString();
    }

    private void initView(Context context, AttributeSet attrs) {

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TextViewCenterDrawable);
            try {
                // Reads 0 when the attribute is absent, and the intrinsic-size fallback below then
                // applies.
                mDrawableWidth = ta.getDimensionPixelSize(R.styleable.TextViewCenterDrawable_drawable_width,0);
                mDrawableHeight = ta.getDimensionPixelSize(R.styleable.TextViewCenterDrawable_drawable_height, 0);

                mDrawableLeft = ta.getDrawable(R.styleable.TextViewCenterDrawable_drawable_left);
                mDrawableTop = ta.getDrawable(R.styleable.TextViewCenterDrawable_drawable_top);
                mDrawableRight = ta.getDrawable(R.styleable.TextViewCenterDrawable_drawable_right);
                mDrawableBottom = ta.getDrawable(R.styleable.TextViewCenterDrawable_drawable_bottom);
            } finally {
                ta.recycle();
            }
        }
        // Taken from the TextView's own drawablePadding, which is then set to 0 below so that only
        // this class uses it.
        mDrawablePadding = getCompoundDrawablePadding();

        // If either size is missing, both come from a drawable's intrinsic size; when several
        // drawables are set, the last one in left, top, right, bottom order wins.
        if (mDrawableWidth == 0 || mDrawableHeight == 0) {
            if (mDrawableLeft != null) {
                mDrawableWidth = mDrawableLeft.getIntrinsicWidth();
                mDrawableHeight = mDrawableLeft.getIntrinsicHeight();
            }
            if (mDrawableTop != null) {
                mDrawableWidth = mDrawableTop.getIntrinsicWidth();
                mDrawableHeight = mDrawableTop.getIntrinsicHeight();
            }
            if (mDrawableRight != null) {
                mDrawableWidth = mDrawableRight.getIntrinsicWidth();
                mDrawableHeight = mDrawableRight.getIntrinsicHeight();
            }
            if (mDrawableBottom != null) {
                mDrawableWidth = mDrawableBottom.getIntrinsicWidth();
                mDrawableHeight = mDrawableBottom.getIntrinsicHeight();
            }
        }

        // Clears the base class's compound drawables and padding so it lays out and draws the text
        // alone.
        setCompoundDrawablePadding(0);
        setCompoundDrawables(null,null,null,null);
        setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);

    }
}
