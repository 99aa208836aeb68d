/*
 * Holds a row of five tab items, turns their taps into tab ids and reports them to a
 * BottomBarListener. Each item calls back through BottomBarItemLayout.BottomBarLayoutListener.
 * onClick and onDoubleClick map the item's view id to a tab id, and setSelectedId moves the
 * highlight and records mCurrentId. The novel tab is only reported and never becomes the current
 * tab. The bar's height is always forced to a skin dimension.
 */
package com.fentera.comi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fentera.comi.R;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.skin.manager.loader.SkinManager;

/**
 * For a connect tab in a activity
 */
public class BottomBar extends LinearLayout implements BottomBarItemLayout.BottomBarLayoutListener {

    /**
     * Tab ids. ID_SOCIAL belongs to the "daily" item layout and image.
     */
    public static final int ID_HOMEPAGE     = 0;
    public static final int ID_SOCIAL       = 1;
    public static final int ID_BOOKCASE     = 2;
    public static final int ID_MINE         = 3;
    public static final int ID_NOVEL        = 4;

    /**
     * The currently highlighted tab. onClick compares against it to ignore taps on the tab that is
     * already current.
     */
    private int mCurrentId = ID_HOMEPAGE;

    /**
     * onSelectedChange also receives ID_NOVEL without any selection change. onDoubleClick can
     * receive -1 for an unknown view.
     */
    public interface BottomBarListener {
        void onSelectedChange(int index);
        void onDoubleClick(int index);
    }
    private BottomBarListener mListener;
    public void setBootmBarListener(BottomBarListener l) {
        mListener = l;
    }

    @BindView(R.id.layout_bottom_homepage)
    BottomBarItemLayout mLayoutHomePage;
    @BindView(R.id.layout_bottom_bookcase)
    BottomBarItemLayout mLayoutBookCase;
    @BindView(R.id.layout_bottom_mine)
    BottomBarItemLayout mLayoutMine;
    @BindView(R.id.layout_bottom_daily)
    BottomBarItemLayout mLayoutDaily;
    @BindView(R.id.layout_bottom_novel)
    BottomBarItemLayout mLayoutNovel;

    @BindView(R.id.bottombar_item_img_mine)
    ImageView mImgMine;
    @BindView(R.id.bottombar_item_img_bookcase)
    ImageView mImgBookcase;
    @BindView(R.id.bottombar_item_img_daily)
    ImageView mImgDaily;

    public BottomBar(Context context) {
        super(context);
        initView(context);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflating must come before binding, because binding looks up the children inside this view.
     * setSelectedId and setListener both need the bound fields.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.bottom_bar, this);
        ButterKnife.bind(this);
        setSelectedId(ID_HOMEPAGE);

        setOrientation(HORIZONTAL);
        setPadding(0, ConvertTool.convertDP2PX(2), 0, 0);

        mLayoutMine.setListener(this);
        mLayoutHomePage.setListener(this);
        mLayoutBookCase.setListener(this);
        mLayoutDaily.setListener(this);
        mLayoutNovel.setListener(this);
    }

    public void setSelectedId(int id) {
        // The novel tab never takes the selection, so the highlight and mCurrentId stay on the
        // previous tab.
        if (id == ID_NOVEL) return;

        mCurrentId = id;

        // All four highlights are cleared first, so at most one stays on. An unknown id is still
        // stored and leaves every tab unhighlighted.
        mLayoutMine.setSelected(false);
        mLayoutHomePage.setSelected(false);
        mLayoutBookCase.setSelected(false);
        mLayoutDaily.setSelected(false);

        switch (mCurrentId) {
            case ID_HOMEPAGE:
                mLayoutHomePage.setSelected(true);
                break;
            case ID_BOOKCASE:
                mLayoutBookCase.setSelected(true);
                break;
            case ID_SOCIAL:
                mLayoutDaily.setSelected(true);
                break;
            case ID_MINE:
                mLayoutMine.setSelected(true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is replaced with an EXACTLY spec from the skin, whatever the parent offers.
        // The width spec passes through unchanged.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(SkinManager.getInstance().getDimension(R.dimen.main_bottom_bar_height), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onClick(View v) {
        int id = -1;
        switch (v.getId()) {
            case R.id.layout_bottom_homepage:
                id = ID_HOMEPAGE;
                break;
            case R.id.layout_bottom_bookcase:
                id = ID_BOOKCASE;
                break;
            case R.id.layout_bottom_mine:
                id = ID_MINE;
                break;
            case R.id.layout_bottom_daily:
                id = ID_SOCIAL;
                break;
            // The novel tab reports at once and returns before the same-tab check, so every tap on
            // it reaches the listener.
            case R.id.layout_bottom_novel:
                id = ID_NOVEL;
                if (mListener != null) {
                    mListener.onSelectedChange(id);
                }
                return;
            default:
                break;
        }
        // A tap on the current tab is ignored. An unknown view gives -1, which still clears the
        // highlights below, but the listener is skipped.
        if (id == mCurrentId) {
            return;
        }

        setSelectedId(id);
        if (mListener != null && id != -1) {
            mListener.onSelectedChange(id);
        }
    }

    @Override
    public void onDoubleClick(View v) {
        int id = -1;
        switch (v.getId()) {
            case R.id.layout_bottom_homepage:
                id = ID_HOMEPAGE;
                break;
            case R.id.layout_bottom_bookcase:
                id = ID_BOOKCASE;
                break;
            case R.id.layout_bottom_mine:
                id = ID_MINE;
                break;
            case R.id.layout_bottom_daily:
                id = ID_SOCIAL;
                break;
            case R.id.layout_bottom_novel:
                id = ID_NOVEL;
                break;
            default:
                break;
        }
        // This runs even when the tab is already current. Novel keeps the current tab. Unknown views
        // give -1, which clears the highlights and, unlike onClick, is passed to the listener.
        setSelectedId(id);
        if (mListener != null) {
            mListener.onDoubleClick(id);
        }
    }

    /**
     * Each setter replaces one tab icon, loading it through SkinManager so that it follows the
     * active skin.
     */
    public void setMineTabImageResid(int resId) {
        mImgMine.setImageDrawable(SkinManager.getInstance().getDrawable(resId));
    }

    public void setDailyTabImageResid(int resId) {
        mImgDaily.setImageDrawable(SkinManager.getInstance().getDrawable(resId));
    }

    public void setBookcaseTabImageResid(int resId) {
        mImgBookcase.setImageDrawable(SkinManager.getInstance().getDrawable(resId));
    }
}
