/*
 * Confirm dialog with two buttons side by side, built from one layout whose views are all looked
 * up in the constructor. Public and protected setters change the text and visibility of those
 * views, and some of them switch each other off. A second content hides the link, and loading
 * hides the right button until stopLoading shows it again. Clicks on the two buttons, the check
 * row and the link all go to onClick. It forwards button clicks to the listener, flips the check
 * state itself and passes link clicks to an overridable hook. The dialog never dismisses itself on
 * a click.
 */
package com.fentera.comi.widget.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.widget.R;

/**
 * 水平两个按钮确认对话框
 */
public class HorizontalConfirmDialog extends ComiDialogBase implements View.OnClickListener {

    private TextView mTvTitle;
    private TextView mTvContent;
    private TextView mTvSecondContent;
    private TextView mTvBtnLeft;
    private TextView mTvBtnRight;
    private View     mViewBtnLine;
    private TextView mTvTip;
    private ImageView mIvLoading;
    private ImageView mIvCheck;
    private TextView  mTvCheckTip;
    private View      mLayoutCheck;
    private View      mLayoutRoot;
    private TextView  mTipLabel;
    private TextView  mTvLink;

    // 选中
    private boolean mIsChecked = false;

    public interface HorizontalConfirmDialogListener {
        public void onLeftBtnClick();
        public void onRightBtnClick();
    }

    private HorizontalConfirmDialogListener mListener;

    public HorizontalConfirmDialog(Context context) {
        super(context, R.style.ComiDialog_NoBorderDialog);
        setContentView(R.layout.dialog_horizontal_confirm);
        mTvTitle = (TextView)findViewById(R.id.confirm_dlg_tv_title);
        mTvContent = (TextView)findViewById(R.id.confirm_dlg_tv_content);
        mTvSecondContent = (TextView)findViewById(R.id.confirm_dlg_tv_second_content);
        mTvBtnLeft = (TextView)findViewById(R.id.confirm_dlg_tv_btn_left);
        mTvBtnRight = (TextView)findViewById(R.id.confirm_dlg_tv_btn_right);
        mViewBtnLine = findViewById(R.id.confirm_dlg_line_bottom_btns);
        mTvTip = (TextView) findViewById(R.id.confirm_dlg_tv_tip);
        mIvLoading = (ImageView)findViewById(R.id.confirm_dlg_iv_loading);
        mIvCheck = (ImageView)findViewById(R.id.configm_dlg_iv_checkbox);
        mTvCheckTip = (TextView)findViewById(R.id.configm_dlg_tv_checktxt);
        mLayoutCheck = findViewById(R.id.confirm_dlg_layout_check);
        mLayoutRoot = findViewById(R.id.confirm_dlg_layout_root);
        mTipLabel = (TextView) findViewById(R.id.confirm_dlg_tv_label_tip);
        mTvLink = (TextView) findViewById(R.id.confirm_dlg_tv_link);

        // Only these four views get this listener; the other views only display content.
        mLayoutCheck.setOnClickListener(this);

        mTvBtnLeft.setOnClickListener(this);
        mTvBtnRight.setOnClickListener(this);
        mTvLink.setOnClickListener(this);
    }

    public void setListener(HorizontalConfirmDialogListener listener) {
        mListener = listener;
    }

    @Override
    public void setTitle(int resId) {
        mTvTitle.setText(resId);
    }

    public void setTitleTxt(String title) {
        mTvTitle.setText(title);
    }

    public void setContent(int resId) {
        mTvContent.setText(resId);
    }

    public void setContent(CharSequence content) {
        mTvContent.setText(content);
    }

    /**
     * Shows the second content and hides the link; a later showLink shows the link again without
     * hiding this.
     */
    public void setSecondContent(int resId) {
        mTvSecondContent.setText(resId);
        mTvSecondContent.setVisibility(View.VISIBLE);
        mTvLink.setVisibility(View.GONE);
    }

    public void showTip(int resId) {
        mTvTip.setText(resId);
        mTvTip.setVisibility(View.VISIBLE);
    }

    public void setLeftBtnTitle(int resId) {
        mTvBtnLeft.setText(resId);
    }

    public void setRightBtnTitle(int resId) {
        mTvBtnRight.setText(resId);
    }

    public void setRightBtnTitle(String txt) {
        mTvBtnRight.setText(txt);
    }

    /**
     * Also hides mViewBtnLine, the line view of the bottom buttons, along with the left button.
     */
    public void hideLeftBtn() {
        mTvBtnLeft.setVisibility(View.GONE);
        mViewBtnLine.setVisibility(View.GONE);
    }

    /**
     * Swaps the right button for the loading image, and stopLoading reverses both steps. Both do
     * nothing if the layout has no loading view.
     */
    public void startLoading() {
        if (mIvLoading != null) {
            mIvLoading.setImageResource(R.drawable.loading_circle_dialog);
            mIvLoading.setVisibility(View.VISIBLE);
            mTvBtnRight.setVisibility(View.GONE);
        }
    }

    /**
     * 设置选择文字
     * @param text 文字资源id
     * @param isChecked 是否选中
     */
    public void showCheckText(int text, boolean isChecked) {
        mTvCheckTip.setText(text);
        mLayoutCheck.setVisibility(View.VISIBLE);
        // Stores the state so that onClick toggles from it and isChecked reports it; the icon is
        // set to match right away.
        mIsChecked = isChecked;

        if (mIsChecked) {
            mIvCheck.setImageResource(R.drawable.cb_icon_blue_selected);

        } else {
            mIvCheck.setImageResource(R.drawable.cb_icon_blue_normal);
        }
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    /**
     * setCompoundDrawables draws with the bounds already on the drawable, so they are set to 24 dp
     * square first; without them the icon would have empty bounds and not show.
     */
    protected void showTip(CharSequence text, int res) {
        mTvTip.setText(text);
        Drawable drawableLeft = null;
        Resources resources = getContext().getResources();
        drawableLeft = resources.getDrawable(res);
        drawableLeft.setBounds(0, 0, ConvertTool.convertDP2PX(24), ConvertTool.convertDP2PX(24));
        mTvTip.setCompoundDrawables(drawableLeft, null, null, null);

        mTvTip.setVisibility(View.VISIBLE);
    }

    protected void showTipLabel(String tipLabel) {
        mTipLabel.setVisibility(View.VISIBLE);
        mTipLabel.setText(tipLabel);
    }

    /**
     * Changes the left and right margins on the root's existing layout params in place; nothing
     * happens if those params carry no margins.
     */
    protected void setSideMargin(int margin) {
        ViewGroup.LayoutParams pms = mLayoutRoot.getLayoutParams();
        if (pms instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) pms;
            mp.leftMargin = margin;
            mp.rightMargin = margin;
        }
    }

    protected void stopLoading() {
        if (mIvLoading != null) {
            mIvLoading.setImageDrawable(null);
            mIvLoading.setVisibility(View.GONE);
            mTvBtnRight.setVisibility(View.VISIBLE);
        }
    }

    protected void showLink(CharSequence link) {
        TextPaint tp = mTvLink.getPaint();
        if (tp != null) {
            // setFlags replaces all paint flags with the underline flag alone, so anti-aliasing
            // has to be turned back on afterwards.
            tp.setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tp.setAntiAlias(true);
        }
        mTvLink.setVisibility(View.VISIBLE);
        mTvLink.setText(link);
    }

    @Override
    public void onClick(View v) {
        // Button clicks only notify the listener and do nothing when none is set; closing the
        // dialog is left to the listener.
        if (v.getId() == R.id.confirm_dlg_tv_btn_right) {
            if (mListener != null) {
                mListener.onRightBtnClick();
            }

        } else if (v.getId() == R.id.confirm_dlg_tv_btn_left) {
            if (mListener != null) {
                mListener.onLeftBtnClick();
            }

        } else if (v.getId() == R.id.confirm_dlg_layout_check) {
            // The check row keeps its own state and only swaps the icon; no listener is called.
            mIsChecked = !mIsChecked;
            if (mIsChecked) {
                mIvCheck.setImageResource(R.drawable.cb_icon_blue_selected);

            } else {
                mIvCheck.setImageResource(R.drawable.cb_icon_blue_normal);
            }

        } else if (v.getId() == R.id.confirm_dlg_tv_link) {
            onLinkClick();
        }
    }

    /**
     * Hook for subclasses; it is empty here, so a link click does nothing unless a subclass
     * overrides it.
     */
    protected void onLinkClick() { }
}
