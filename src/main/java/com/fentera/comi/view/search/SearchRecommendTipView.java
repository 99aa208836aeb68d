/*
 * Shows or hides a no-result tip for a search, formatting the keyword into the search_noresult_tip
 * string. The tip view is found by ButterKnife after initView inflates the layout into this view.
 */
package com.fentera.comi.view.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fentera.comi.R;

public class SearchRecommendTipView extends RelativeLayout {

    @BindView(R.id.search_recommend_tip_tv_noresult)
    TextView mTvNoResult;

    public SearchRecommendTipView(Context context) {
        super(context);
        initView(context);
    }

    public SearchRecommendTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setShowNoResult(boolean show, String keyword) {
        // Hiding also clears the text, so every show sets a freshly formatted tip for its own
        // keyword.
        if (show) {
            mTvNoResult.setVisibility(VISIBLE);
            mTvNoResult.setText(String.format(getResources().getString(R.string.search_noresult_tip),keyword));
        } else {
            mTvNoResult.setVisibility(GONE);
            mTvNoResult.setText(null);
        }
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.search_recommend_tip_view,this);
        ButterKnife.bind(this);
    }
}
