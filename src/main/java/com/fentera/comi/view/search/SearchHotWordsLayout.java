/*
 * Lays out hot search words as clickable tags in rows that wrap to the view's width, and reports a
 * tapped word to a SearchHotClickListener. updateHotWords stores the list and tries a rebuild;
 * onSizeChanged rebuilds again once the width is known or changes. updateQuickWordsLayout builds
 * one horizontal LinearLayout per row, measures each tag, and starts a new row when the next tag
 * would not fit. Every tag's click listener is this view, and onClick passes the tag's text on.
 */
package com.fentera.comi.view.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentera.comi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索热词
 */
public class SearchHotWordsLayout extends LinearLayout implements View.OnClickListener {

    public interface SearchHotClickListener {
        public void onKeywordClick(CharSequence keyword);
    }

    /**
     * Width of the last build. A rebuild at the same width is skipped, so any change of words must
     * reset this to 0 first.
     */
    private int mLastQuickLayoutWidth;
    private List<String> mQuickWords = new ArrayList<>();

    private SearchHotClickListener          mListener = null;

    public SearchHotWordsLayout(Context context) {
        super(context);
        initView();
    }

    public SearchHotWordsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Rows are rebuilt here at the current width, and from onSizeChanged when the width changes.
     */
    public void updateHotWords(List<String> hotWords) {
        // The build calls size() on this list, so a null list throws NullPointerException there.
        mQuickWords = hotWords;
        mLastQuickLayoutWidth = 0;
        // Before the first layout getWidth() is 0 and nothing is built; the build then happens
        // from onSizeChanged.
        updateQuickWordsLayout(getWidth());
        requestLayout();
    }

    public void setListener(SearchHotClickListener listener) {
        mListener = listener;
    }

    private void initView() {
        setOrientation(VERTICAL);
    }

    @Override
    protected void onSizeChanged(final int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted so the rows are rebuilt after the current layout pass rather than inside it.
        post(new Runnable() {
            @Override
            public void run() {
                updateQuickWordsLayout(w);
            }
        });
    }

    private void updateQuickWordsLayout(int layoutWidth) {
        // An empty list returns before removeAllViews, so any earlier rows stay on screen.
        if (layoutWidth == 0 || mQuickWords.size() == 0) {
            return;
        }
        if (mLastQuickLayoutWidth == layoutWidth) {
            return;
        }
        mLastQuickLayoutWidth = layoutWidth;

        int minGap          = getResources().getDimensionPixelSize(R.dimen.common_min_gap);

        removeAllViews();
        LinearLayout lineLayout = null;
        int itemsWidth  = 0;
        int itemWidth   = 0;
        TextView textView;
        LinearLayout.LayoutParams params;
        for (int i = 0; i < mQuickWords.size(); i++) {
            textView    = new TextView(getContext());
            params      = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0,minGap,minGap * 2,minGap);
            textView.setLayoutParams(params);

            int itemTextHPadding = getResources().getDimensionPixelSize(R.dimen.common_gap);
            int itemTextVPadding = getResources().getDimensionPixelSize(R.dimen.common_min_gap);
            textView.setText(mQuickWords.get(i));
            textView.setTextColor(getResources().getColor(R.color.common_text_no2));
            textView.setPadding(minGap,minGap,minGap,minGap);
            textView.setBackgroundResource(R.drawable.selector_search_background_hot_item);
            textView.setPadding(itemTextHPadding,itemTextVPadding,itemTextHPadding,itemTextVPadding);
            textView.setTextSize(12);
            textView.setSingleLine(true);
            textView.setOnClickListener(this);
            // UNSPECIFIED in both directions yields the tag's natural single-line width, padding
            // included.
            textView.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
            itemWidth = textView.getMeasuredWidth();
            // 当前行放不下时换行
            if (itemsWidth + itemWidth + itemTextHPadding >= layoutWidth) {
                // Wrap example: with layoutWidth 300, a row counter of 252, a next tag 90 wide and
                // itemTextHPadding 16, the sum 358 is at least 300. The filled row is added, the
                // counter restarts, and the tag opens a new row at 106. A tag too wide even for an
                // empty row still gets a row of its own, because lineLayout is null at that point.
                itemsWidth  = 0;
                if (lineLayout != null) {
                    addView(lineLayout);
                    lineLayout = null;
                }
            }
            itemsWidth  += itemWidth;
            itemsWidth  += itemTextHPadding;
            if (lineLayout == null) {
                lineLayout = new LinearLayout(getContext());
                lineLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                lineLayout.setOrientation(LinearLayout.HORIZONTAL);
            }
            lineLayout.addView(textView);
            // Rows are otherwise added only when a later tag overflows, so the last row is added
            // here after its final word.
            if (i == mQuickWords.size() - 1) {
                addView(lineLayout);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the TextViews created in the build carry this listener, and each one's text is the
        // word itself.
        if (v instanceof TextView) {
            TextView textView = (TextView) v;
            if (mListener != null) {
                mListener.onKeywordClick(textView.getText());
            }
        }
    }
}
