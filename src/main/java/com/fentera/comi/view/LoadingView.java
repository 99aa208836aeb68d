/*
 * Shows a loading layout with an animated image and up to two text lines, and runs the image's
 * frame animation only while the view is visible. Both constructors call initView, which inflates
 * the layout into this view and looks up the four child views that the setters and the animation
 * methods use. onVisibilityChanged starts or stops the animation as the view or one of its
 * ancestors is shown or hidden.
 */
package com.fentera.comi.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentera.comi.toolbox.TextTool;
import com.fentera.widget.R;

public class LoadingView extends LinearLayout{
	ImageView mImgLoading;
    View mLayoutRoot;
    TextView mTvLine1;
    TextView mTvLine2;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadingView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.loading_view, this);
        mImgLoading = (ImageView) findViewById(R.id.loading_anim);
        mLayoutRoot = findViewById(R.id.loading_view_layout);
        mTvLine1 = (TextView) findViewById(R.id.loading_tv_line1);
        mTvLine2 = (TextView) findViewById(R.id.loading_tv_line2);
    }

    public void setLoadingBgColor(int color){
        mLayoutRoot.setBackgroundColor(color);
    }

    public void setLoadingImageViewSize(int width, int height) {
    	ViewGroup.LayoutParams lp = mImgLoading.getLayoutParams();
        lp.width = width;
        lp.height = height;
        mImgLoading.setLayoutParams(lp);
    }

    public void setLoadingText(String text1, String text2){
        // When TextTool.isEmpty reports a line empty, that line is set to GONE so it takes no
        // space; otherwise it is made VISIBLE again, which undoes an earlier hide when the view is
        // reused.
        if (TextTool.isEmpty(text1)) {
            mTvLine1.setVisibility(GONE);
        }else{
            mTvLine1.setVisibility(VISIBLE);
            mTvLine1.setText(text1);
        }

        if (TextTool.isEmpty(text2)) {
            mTvLine2.setVisibility(GONE);
        }else{
            mTvLine2.setVisibility(VISIBLE);
            mTvLine2.setText(text2);
        }
    }

    public void setLine1MarginTop(int top) {
        // The cast expects the first line's parent in the inflated layout to be a LinearLayout;
        // params of any other type would throw ClassCastException.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTvLine1.getLayoutParams();
        lp.topMargin = top;
        mTvLine1.setLayoutParams(lp);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        boolean isShown;
        // visibility belongs to changedView, which may be an ancestor, so this view's own
        // visibility is checked too: an ancestor turning VISIBLE while this view is GONE keeps the
        // animation stopped.
        if (visibility == VISIBLE && getVisibility() == VISIBLE) {
            isShown = true;
        }else{
            isShown = false;
        }

        if (isShown) {
            startAnim();
        }else{
            endAnim();
        }
    }

    private void startAnim(){
        // Skips the animation when the image was not found or initView has not yet set it.
        if (mImgLoading != null) {
            // The cast expects the image's drawable to be an AnimationDrawable.
            AnimationDrawable animationDrawable = (AnimationDrawable)mImgLoading.getDrawable();
            animationDrawable.start();
        }
    }

    private void endAnim() {
        if (mImgLoading != null) {
            AnimationDrawable animationDrawable = (AnimationDrawable)mImgLoading.getDrawable();
            animationDrawable.stop();
        }
    }
}
