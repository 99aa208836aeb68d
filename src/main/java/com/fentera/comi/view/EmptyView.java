/*
 * A centred notice with two text lines and an image, inflated from a widget layout. Its setters
 * fill in the text, image and background colour. onMeasure can force a fixed height and narrow the
 * inner layout to leave equal side margins.
 */
package com.fentera.comi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentera.widget.R;

/**
 * 居中显示的简单提示控件
 */
public class EmptyView extends FrameLayout {

    RelativeLayout  mLayout;
    TextView        mTxtLine1;
    TextView        mTxtLine2;
    ImageView       mImgFace;

    /**
     * Zero means unset for both fields. mSpecHeight 0 keeps the parent's height spec, and
     * mPaddingSide 0 leaves the inner layout's width as it is.
     */
    private int     mSpecHeight;
    private int     mPaddingSide;

    public EmptyView(Context context) {
        super(context);
        mSpecHeight = 0;
        mPaddingSide = 0;
        initView(context);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpecHeight = 0;
        mPaddingSide = 0;
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.empty_view, this);
        mLayout = (RelativeLayout)findViewById(R.id.empty_view_layout);
        mTxtLine1 = (TextView)findViewById(R.id.empty_view_txt_line1);
        mTxtLine2 = (TextView)findViewById(R.id.empty_view_txt_line2);
        mImgFace = (ImageView)findViewById(R.id.empty_view_img_face);
    }

    /**
     * Neither setter requests a layout, so the value takes effect at the next measure pass.
     */
    public void setSpecHeight(int height) {
        mSpecHeight = height;
    }

    public void setPaddingSide(int padding) {
        mPaddingSide = padding;
    }

    /**
     * -1 hides a line; any other value is used as a string resource id.
     */
    public void setText(int resLine1, int resLine2) {
        if (resLine1 != -1) {
            mTxtLine1.setText(resLine1);
            mTxtLine1.setVisibility(VISIBLE);
        }
        else {
            mTxtLine1.setVisibility(GONE);
        }

        if (resLine2 != -1) {
            mTxtLine2.setText(resLine2);
            mTxtLine2.setVisibility(VISIBLE);
        }
        else {
            mTxtLine2.setVisibility(GONE);
        }
    }

    public void setImage(int resId) {
        mImgFace.setImageResource(resId);
    }

    /**
     * rsid is a colour resource id applied to the inner layout, not to this frame.
     */
    public void setEmptyBackground(int rsid) {
        if (getResources() != null) {
            mLayout.setBackgroundColor(getResources().getColor(rsid));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mSpecHeight != 0) {
            // The fixed height replaces the parent's spec with EXACTLY.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mSpecHeight, MeasureSpec.EXACTLY);
        }

        if (mPaddingSide > 0 && mLayout != null) {
            // For example, a width of 1080 with padding 40 gives an inner width of 1000. The width
            // is written into the layout params, so it stays until a later measure with positive
            // padding and width changes it.
            int contentWidth = MeasureSpec.getSize(widthMeasureSpec) - mPaddingSide * 2;
            if (contentWidth > 0 && mLayout != null) {
                ViewGroup.LayoutParams layoutParams = mLayout.getLayoutParams();
                layoutParams.width = contentWidth;
                mLayout.setLayoutParams(layoutParams);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
