/*
 * Shows an error notice with an icon, two text lines and an optional action button. Two separate
 * listeners can be set. A tap anywhere on the inner layout calls onReloadClick, and a tap on the
 * button calls onActionBtnClick. Setters change the icon, text and button, and restoreToDefault
 * returns all of them to the built-in resources.
 */
package com.fentera.comi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentera.widget.R;

/**
 * Error view, reloading on click
 */
public class ErrorView extends RelativeLayout implements View.OnClickListener {

    private ErrorViewListener mLis = null;
    private ErrorViewBtnListener mBtnListener = null;

    RelativeLayout mLayout = null;
    TextView mTvLine1 = null;
    TextView mTvLine2 = null;
    TextView mTvBtn = null;
    ImageView mIvIcon = null;

    public interface ErrorViewListener {
        void onReloadClick();
    }

    public interface ErrorViewBtnListener {
        void onActionBtnClick();
    }

    public ErrorView(Context context) {
        super(context);
        initView(context);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setErrorImage(int resid) {
        mIvIcon.setImageResource(resid);
    }

    /**
     * The second line is cleared, so a custom error shows only one line.
     */
    public void setErrorText(int resid) {
        mTvLine1.setText(resid);
        mTvLine2.setText(null);
    }

    /**
     * The button stays visible until restoreToDefault hides it again.
     */
    public void showBtn(int resid) {
        mTvBtn.setVisibility(View.VISIBLE);
        mTvBtn.setText(resid);
    }

    public void restoreToDefault() {
        mIvIcon.setImageResource(R.drawable.error_view_face_normal);
        mTvLine1.setText(R.string.error_txt_line_1);
        mTvLine2.setText(R.string.error_txt_line_2);
        mTvBtn.setVisibility(View.GONE);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.error_view, this);
        mLayout     = (RelativeLayout) findViewById(R.id.error_view_layout);
        // The layout and the button share this view as their click listener, and onClick tells
        // them apart by id.
        mLayout.setOnClickListener(this);

        mTvBtn   = (TextView)findViewById(R.id.error_view_tv_btn);
        mTvBtn.setOnClickListener(this);

        mIvIcon     = (ImageView) findViewById(R.id.error_view_img_face);
        mTvLine1    = (TextView)findViewById(R.id.error_view_txt_line1);
        mTvLine2    = (TextView)findViewById(R.id.error_view_txt_line2);
    }

    public void setErrorViewListener(ErrorViewListener l) {
        mLis = l;
    }

    public void setErrorViewBtnListener(ErrorViewBtnListener l) {
        mBtnListener = l;
    }

    @Override
    public void onClick(View v) {
        if (null != v) {
            // Each listener is optional, and a click whose listener is unset does nothing.
            if (null != mLis && R.id.error_view_layout == v.getId()) {
                mLis.onReloadClick();
            }
            else if (null != mBtnListener && R.id.error_view_tv_btn == v.getId()) {
                mBtnListener.onActionBtnClick();
            }
        }
    }
}
