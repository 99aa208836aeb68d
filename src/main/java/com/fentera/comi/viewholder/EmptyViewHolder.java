/*
 * Drives an empty-state row with two text lines, an image, a button and a background color.
 * Callers set the content through its setters and register a listener with an action string, which
 * is handed back when the button is clicked.
 */
package com.fentera.comi.viewholder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentera.comi.R;
import com.fentera.skin.manager.loader.SkinManager;

public class EmptyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    @NonNull
    private Context mContext;

    private RelativeLayout mLayout;
    private TextView mTxtLine1;
    private TextView mTxtLine2;
    private ImageView mImgFace;
    private Button mBtnBlue;

    /**
     * A class, not an interface, with an empty default method, so a caller only overrides what it
     * needs.
     */
    public static class AbstractEmptyViewListener {
        public void onButtonClick(String action) {
        }
    }

    private String mAction = null;
    private AbstractEmptyViewListener mListener = null;

    /**
     * All five child views are looked up once here. Only the button gets a click listener.
     */
    public EmptyViewHolder(View view) {
        super(view);
        mContext = view.getContext();

        mLayout = (RelativeLayout) view.findViewById(R.id.empty_view_layout);
        mTxtLine1 = (TextView) view.findViewById(R.id.empty_view_txt_line1);
        mTxtLine2 = (TextView) view.findViewById(R.id.empty_view_txt_line2);
        mImgFace = (ImageView) view.findViewById(R.id.empty_view_img_face);
        mBtnBlue = (Button) view.findViewById(R.id.empty_view_btn);
        mBtnBlue.setOnClickListener(this);
    }

    /**
     * Both arguments are string resource ids. The value -1 hides that line instead of setting
     * text. For example, setText(id, -1) shows one line and hides the second.
     */
    public void setText(int line1, int line2) {

        if (line1 != -1) {
            mTxtLine1.setText(line1);
            mTxtLine1.setVisibility(View.VISIBLE);
        } else {
            mTxtLine1.setVisibility(View.GONE);
        }

        if (line2 != -1) {
            mTxtLine2.setText(line2);
            mTxtLine2.setVisibility(View.VISIBLE);
        } else {
            mTxtLine2.setVisibility(View.GONE);
        }
    }

    public void setImage(int res) {
        mImgFace.setImageResource(res);
    }

    public void setButtonText(int res) {
        mBtnBlue.setText(res);
    }

    public void setButtonVisible(boolean show) {
        mBtnBlue.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * res is a color resource id resolved through SkinManager, so the color follows the active
     * skin.
     */
    public void setEmptyBackground(int res) {
        mLayout.setBackgroundColor(SkinManager.getInstance().getColor(res));
    }

    /**
     * A height of zero or less is ignored, and the layout keeps its current height.
     */
    public void updateViewHeight(int height) {
        if (height > 0) {
            ViewGroup.LayoutParams params = mLayout.getLayoutParams();
            params.height = height;
            mLayout.setLayoutParams(params);
        }
    }

    public void updateViewPadding(int left, int top, int right, int bottom) {
        mLayout.setPadding(left, top, right, bottom);
    }

    /**
     * The action string is stored and passed back unchanged to onButtonClick, so one listener can
     * tell several empty states apart.
     */
    public void setEmptyViewListener(AbstractEmptyViewListener l, String action) {
        mListener = l;
        mAction = action;
    }

    @Override
    public void onClick(View v) {

        if (v == null) {
            return;
        }

        // Only the button is registered, so only its id is handled, and without a listener the
        // click is dropped.
        switch (v.getId()) {
            case R.id.empty_view_btn:
                if (mListener != null) {
                    mListener.onButtonClick(mAction);
                }
            break;
        }
    }
}
