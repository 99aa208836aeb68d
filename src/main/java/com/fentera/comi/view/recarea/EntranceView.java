/*
 * Lays out a grid of tappable entry tiles, one tile for each non-null content item. updateContents
 * creates and fills the tiles: a single row of vertical tiles when the list has four or five
 * entries, horizontal tiles three to a row otherwise. checkBase derives the row height and the
 * tiles per row from the tile count the first time onMeasure or onLayout runs after a reset.
 * onMeasure gives every tile an equal share of the width and one row height, and onLayout places
 * them left to right, wrapping after each full row. A tap runs the tile's content action and
 * reports the click with its position.
 */
package com.fentera.comi.view.recarea;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fentera.comi.R;
import com.fentera.comi.data.ComiData;
import com.fentera.comi.data.model.RecArea;
import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.support.stat.ComiStat;
import com.fentera.comi.widget.ComiImageView;
import com.fentera.skin.manager.loader.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class EntranceView extends ViewGroup {
    /**
     * Tiles in the order they are added as children; its size drives checkBase and the row count
     * in onMeasure.
     */
    private final List<AbsEntranceView> mEntrances = new ArrayList<AbsEntranceView>();

    /**
     * Row height in pixels and tiles per row; zero means not yet derived.
     */
    private int mLineHeight = 0;
    private int mLineSize = 0;
    /**
     * Width the tiles were last measured for; zero forces the next onMeasure to measure them
     * again.
     */
    private int mRootWidth = 0;

    /**
     * One instance shared by every tile's click handler.
     */
    private final StatInfo mStatInfo = new StatInfo("new_rec", "高能");

    public EntranceView(Context context) {
        super(context);
        setBackgroundColor(SkinManager.getInstance().getColor(R.color.ns_common_color_white));
    }

    public EntranceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(SkinManager.getInstance().getColor(R.color.ns_common_color_white));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        checkBase();

        final int count = getChildCount();
        // With no base sizes yet, or no children, measuring falls back to View's default,
        // which does not measure the children.
        if (mLineHeight <= 0 || mLineSize <= 0 || count < 1) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        final int cHeightSize = MeasureSpec.getSize(heightMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int verticalHeightSize = cHeightSize;
        // When the width size is zero, the incoming height size is kept and no tile is measured.
        if (widthSize > 0) {
            switch (mEntrances.size()) {
                case 4:
                case 5:
                    verticalHeightSize = mLineHeight;
                    break;

                default:
                    // Rounds the row count up: with 7 tiles at 3 per row, 7 / 3 = 2 plus 1 for the
                    // remainder gives 3 rows.
                    verticalHeightSize = mLineHeight * (mEntrances.size() / mLineSize + (mEntrances.size() % mLineSize == 0 ? 0 : 1));
                    break;
            }

            // Children are measured again only when the width changes. updateContents zeroes
            // mRootWidth so that new or updated children get measured.
            if (widthSize != mRootWidth) {
                mRootWidth = widthSize;
                // Integer share per tile, e.g. 1081 / 3 = 360 px, leaving the remaining pixel
                // unused at the right edge.
                int itemWidthSize = mRootWidth / mLineSize;
                for (int i = 0; i < count; i++) {
                    View child = getChildAt(i);
                    child.measure(MeasureSpec.makeMeasureSpec(itemWidthSize, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(mLineHeight, MeasureSpec.EXACTLY));
                }
            }
        }

        // The height is forced to the computed rows, while the width spec passes through
        // unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(verticalHeightSize, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        checkBase();

        final int count = getChildCount();
        final int measureWidth = getMeasuredWidth();

        if (mLineHeight <= 0 || mLineSize <= 0 || measureWidth <= 0 || count < 1) {
            return;
        }

        // Same integer tile width as in onMeasure, so positions match the measured tile size.
        int itWidth = measureWidth / mLineSize;
        int l_n = 0, t_n = 0, r_n = 0;
        // The counter starts at 1 so that i % mLineSize is zero right after the last tile of a
        // row.
        for (int i = 1; i <= count; i++) {
            View child = getChildAt(i - 1);
            child.layout(l_n, t_n, l_n + itWidth, t_n + mLineHeight);

            r_n = l_n + itWidth;

            // With 3 per row, tiles 1 and 2 each move the next left edge one tile width right, and
            // tile 3 sends the next tile back to x = 0 one row lower.
            if (i % mLineSize == 0) {
                l_n = 0;
                t_n += mLineHeight;
            } else {
                l_n = r_n;
            }
        }
    }

    private void checkBase() {
        // Runs only while a base size is unset and tiles exist, so the values stay fixed until
        // updateContents resets them.
        if ((mLineHeight <= 0 || mLineSize <= 0) && mEntrances.size() > 0) {
            switch (mEntrances.size()) {
                case 4:
                case 5:
                    mLineHeight = getResources().getDimensionPixelSize(R.dimen.new_rec_entrance_item_height_v);
                    mLineSize = mEntrances.size();
                    break;

                default:
                    mLineHeight = getResources().getDimensionPixelSize(R.dimen.new_rec_entrance_item_height_h);
                    mLineSize = mEntrances.size();
                    // One to three tiles share a single row; six or more wrap at three per row.
                    if (mLineSize > 3) {
                        mLineSize = 3;
                    }
                    break;
            }

        }
    }

    public void updateContents(final List<RecArea.AreaContent> contents) {
        // Zeroed on every call so the tiles are measured again even at an unchanged width.
        mRootWidth = 0;
        // Tiles are rebuilt only when the list length differs from the tile count; because null
        // entries get no tile, a list containing nulls is rebuilt on every call.
        if (contents == null || contents.size() != mEntrances.size()) {
            // reset
            mLineSize = 0;
            mLineHeight = 0;

            removeAllViews();
            mEntrances.clear();
        }

        if (contents == null || contents.size() <= 0) {
            return;
        }

        if (mEntrances.size() == 0) {
            // The tile kind follows the list length including null entries.
            switch (contents.size()) {
                case 4:
                case 5:
                    for (int i = 0; i < contents.size(); i++) {
                        if (contents.get(i) == null) {
                            continue;
                        }

                        EntranceVertical ev = new EntranceVertical(getContext());
                        mEntrances.add(ev);
                        addView(ev);
                    }
                    break;

                default:
                    for (int i = 0; i < contents.size(); i++) {
                        if (contents.get(i) == null) {
                            continue;
                        }

                        EntranceHorizontal eh = new EntranceHorizontal(getContext());
                        mEntrances.add(eh);
                        addView(eh);
                    }
                    break;
            }
        }

        // The n-th non-null item goes to the n-th tile.
        int entrance = 0;
        for (int i = 0; i < contents.size(); i++) {
            RecArea.AreaContent content = contents.get(i);
            if (content == null) {
                continue;
            }

            if (entrance >= mEntrances.size()) {
                break;
            }

            // The index is 1-based and counts null entries too.
            mEntrances.get(entrance++).updateNewRecEntrance(content, i + 1);
        }
    }

    //--------------------------------------------------------------------------
    // 竖向入口
    private class EntranceVertical extends AbsEntranceView {

        public EntranceVertical(Context context) {
            super(context);
        }

        public EntranceVertical(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void initView(Context context) {
            // Inflates the vertical layout into this tile; the layout must provide both ids that
            // updateNewRecEntrance fills.
            View v = LayoutInflater.from(context).inflate(R.layout.entrance_view_vertical, this);
            mImgIcon = ButterKnife.findById(v, R.id.entrance_icon);
            mTxtTitle = ButterKnife.findById(v, R.id.entrance_title);

            // The whole tile is the click target, handled by AbsEntranceView.onClick.
            setOnClickListener(this);
        }
    }

    //--------------------------------------------------------------------------
    // 横向入口
    private class EntranceHorizontal extends AbsEntranceView {

        public EntranceHorizontal(Context context) {
            super(context);
        }

        public EntranceHorizontal(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void initView(Context context) {
            // Same as the vertical tile, but with the horizontal layout.
            View v = LayoutInflater.from(context).inflate(R.layout.entrance_view_horizontal, this);
            mImgIcon = ButterKnife.findById(v, R.id.entrance_icon);
            mTxtTitle = ButterKnife.findById(v, R.id.entrance_title);

            setOnClickListener(this);
        }
    }

    private abstract class AbsEntranceView extends LinearLayout implements OnClickListener {
        private RecArea.AreaContent mContent;
        protected ComiImageView mImgIcon;
        protected TextView mTxtTitle;
        private int mIndex;

        public AbsEntranceView(Context context) {
            super(context);
            // initView runs before any subclass field initializers, which works because the views
            // it sets are fields of this class without initializers.
            initView(context);
        }

        public AbsEntranceView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initView(context);
        }

        public abstract void initView(Context context);

        /**
         * index is the 1-based position in the list given to updateContents and is kept for the
         * click report.
         */
        public void updateNewRecEntrance(RecArea.AreaContent content, int index) {
            mContent = content;
            mIndex = index;

            if (mContent != null) {
                mImgIcon.loadImage(mContent.mPoster);
                Log.i("system.out", "------->>>>>>>>EntranceView updateNewRecEntrance...........mTitle: " + mContent.mTitle);
                // mTitle must be non-null here; for two fixed titles the text stays as the layout
                // or an earlier update left it.
                if (!mContent.mTitle.equals("动画专区") && !mContent.mTitle.equals("每日签到")){
                    mTxtTitle.setText(mContent.mTitle);
                }
            }
        }

        @Override
        public void onClick(View v) {
            Log.i("system.out", "------->>>>>>>>onClick...........mIndex: " + mIndex);
            // Uses whatever content the last update stored, then reports the click.
            ComiData.handleContentAction(getContext(), mContent, mStatInfo);
            // 上报点击
            ComiStat.reportNewRecStableClick("entrance", mIndex, 0);
        }
    }
}
