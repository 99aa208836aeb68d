/*
 * Shows a post image with up to two text badges drawn on top of it. The tag badge sits in the
 * bottom-right corner and the count badge in the top-right. Each badge is a filled box sized to
 * its text plus padding. onMeasure makes the view square, or, when mIsSquare is false, gives it a
 * fixed height worked out once from the screen width. Both badges reuse the same two Paint objects
 * and the same Rect and RectF on every draw.
 */
package com.fentera.comi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.ui.R;

/**
 * 帖子图片视图类
 */
public class PostImageView extends ComiImageView {
    /** 图像tag文字 */
    private String mImgTag          = null;
    /** 图像计数文字 */
    private String mImgCountInfo    = null;
    /** 文字画笔 */
    private Paint   mPaintTxt       = new Paint();
    /** 图像画笔 */
    private Paint   mPaintImg       = new Paint();
    /** tag的范围 */
    private Rect    mRectTag        = new Rect();
    /** 背景范围 */
    private RectF   mRectBg         = new RectF();
    /** 文字padding */
    private int     mTextPadding    = 0;
    /** 是否是正方形图片 */
    private boolean mIsSquare       = true;
    /** 普通图片下的高度 */
    private int     mNormalHeight   = 0;

    /** 传统构造函数 */
    public PostImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The 3 dp padding goes around each badge's text inside its box.
        mTextPadding = ConvertTool.convertDP2PX(3.0f);
    }

    /** 设置是否是正方形图片 */
    public void setIsSquare(boolean isSquare) {
        mIsSquare = isSquare;
        // The measured height depends on this flag, so a new measure is requested.
        requestLayout();
    }

    /** 绘制图像时调用 */
    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first so the badges appear on top of it.
        super.onDraw(canvas);

        // 绘制右下角tag文字
        if (!TextTool.isEmpty(mImgTag)) {
            mPaintTxt.setTextSize(getResources().getDimensionPixelSize(R.dimen.common_font_size_11));
            mPaintTxt.setColor(getResources().getColor(R.color.common_text_no6));
            mPaintTxt.setAntiAlias(true);
            // 绘制背景矩形图像
            mPaintImg.setColor(getResources().getColor(R.color.post_img_tag_bg));
            mPaintImg.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaintImg.setAntiAlias(true);
            // 测量文字范围
            mPaintTxt.getTextBounds(mImgTag, 0, mImgTag.length(), mRectTag);
            // 设置矩形范围
            mRectBg.set(
                    getWidth() - mRectTag.width() - getPaddingRight() - mTextPadding * 2, //left
                    getHeight() - mRectTag.height() - getPaddingBottom() - mTextPadding * 2, //top
                    getWidth() - getPaddingRight(), //right
                    getHeight() - getPaddingBottom()); //bottom
            // The box is the text bounds plus padding on each side, anchored to the bottom-right
            // inside the view padding. Example: width 200, no padding, text 30 x 12, padding 3
            // gives a left of 200 - 30 - 6 = 164 and a top of height - 18. Radii of 0 draw a plain
            // rectangle, and the text baseline sits one padding above the box bottom.
            canvas.drawRoundRect(mRectBg, 0, 0, mPaintImg);
            // 绘制文字
            canvas.drawText(mImgTag,
                    getWidth() - mRectTag.width() - getPaddingRight() - mTextPadding, //left
                    getHeight() - getPaddingBottom() - mTextPadding, //bottom
                    mPaintTxt);
        }

        // 绘制右上角计数图像及文字
        if (!TextTool.isEmpty(mImgCountInfo)) {
            // Text paint settings are applied again because the shared paint may hold leftovers
            // from the tag branch.
            mPaintTxt.setTextSize(getResources().getDimensionPixelSize(R.dimen.common_font_size_11));
            mPaintTxt.setColor(getResources().getColor(R.color.common_text_no6));
            mPaintTxt.setAntiAlias(true);
            // 绘制背景矩形图像
            mPaintImg.setColor(getResources().getColor(R.color.post_img_count_bg));
            mPaintImg.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaintImg.setAntiAlias(true);
            // 测量文字范围
            mPaintTxt.getTextBounds(mImgCountInfo, 0, mImgCountInfo.length(), mRectTag);
            // 设置矩形范围
            mRectBg.set(
                    getWidth() - mRectTag.width() - getPaddingRight() - mTextPadding * 2, //left
                    getPaddingTop(), //top
                    getWidth() - getPaddingRight(), //right
                    getPaddingTop() + mRectTag.height() + mTextPadding * 2); //bottom
            // This box hangs from the top padding; the text baseline is the text height plus one
            // padding below it, so the text sits centered.
            canvas.drawRoundRect(mRectBg, 0, 0, mPaintImg);
            // 绘制文字
            canvas.drawText(mImgCountInfo,
                    getWidth() - mRectTag.width() - getPaddingRight() - mTextPadding,
                    getPaddingTop() + mRectTag.height() + mTextPadding,
                    mPaintTxt);
        }
    }

    /** Measure控件调用 */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super runs first so a measured width is available to derive the height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (mIsSquare) {
            // Square mode copies the measured width into the height.
            setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
        } else {
            // The height is computed once and cached. Example: screen 1080, side padding 30, gap
            // 15 gives (1080 - 60 - 30) / 3 = 330.
            if (mNormalHeight <= 0) {
                int proportion = 3;
                final int sidePadding = getResources().getDimensionPixelSize(R.dimen.list_item_side_padding);
                final int commonGap   = getResources().getDimensionPixelSize(R.dimen.common_gap);
                mNormalHeight = (DeviceInfo.getScreenWidth() - sidePadding * 2 - commonGap * 2) / proportion;
            }

            if (mNormalHeight > 0) {
                setMeasuredDimension(getMeasuredWidth(), mNormalHeight);
            } else {
                // If the computed height is not positive, super's height is kept.
                setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
            }
        }
    }

    /** 设置图像右下tag文字 */
    public void setImgTag(String imgTag) {
        mImgTag = imgTag;
        // Invalidating redraws the view so the new tag shows at once.
        invalidate();
    }

    /** 设置数量 */
    public void setImageCount(String imageCount) {
        // Unlike setImgTag this does not invalidate; the new count shows on the next redraw of
        // this view.
        mImgCountInfo = imageCount;
    }
}
