/*
 * Lays out search results as one list: setData splits incoming items into result rows and
 * recommendation rows, and getCount, getItemViewType and getItem map each list position onto that
 * split. With n results and m recommendations, results sit at 0..n-1. Only when m > 0, a tip row
 * follows at n and recommendations at n+1..n+m. One bottom row comes last. getView picks the row
 * view from the type and reuses convertView when it already has the matching class.
 */
package com.fentera.comi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fentera.comi.R;
import com.fentera.comi.task.business.SearchTask;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.view.search.SearchRecommendTipView;
import com.fentera.comi.view.search.SearchResultView;

import java.util.ArrayList;
import java.util.List;

public class SearchListAdapter extends BaseAdapter {

    private static final int SEARCH_ITEM_TYPE_RESULT = 0;
    private static final int SEARCH_ITEM_TYPE_RECOMMEND_TIP = 1;
    private static final int SEARCH_ITEM_TYPE_BOTTOM = 2;

    private Context mContext = null;
    /**
     * Rows of type comic or anime; their count n fixes where the tip and bottom rows fall.
     */
    private final List<SearchTask.SearchResultContent> mList = new ArrayList<>();

    /**
     * Rows of type recommend or anime_recommend, shown after the tip row.
     */
    private final List<SearchTask.SearchResultContent> mRecommendList = new ArrayList<>();


    private String mKeyword;

    public SearchListAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(List<SearchTask.SearchResultContent> list, String keyword) {
        // A null list leaves the previous lists and keyword untouched.
        if(list == null) {
            return;
        }
        this.mKeyword = keyword;
        mList.clear();
        mRecommendList.clear();

        for (SearchTask.SearchResultContent item : list) {
            switch (item.type) {
                case "comic":
                case "anime":
                    mList.add(item);
                    break;
                case "recommend":
                case "anime_recommend":
                    mRecommendList.add(item);
                    break;
                // Items of any other type are dropped and take no row.
                default:
                    break;
            }
        }

    }

    /**
     * Counts data items only, unlike getCount, which adds the tip and bottom rows.
     */
    public int getDataCount() {
        return mList.size() + mRecommendList.size();
    }

    public int getCount() {
        if (mList.size() == 0 && mRecommendList.size() == 0) {
            return 0;
        }

        int adpterItemCount = 0;

        // The extra row is the bottom marker; for example n=3, m=2 gives 3+1 then 2+1, so 7 rows.
        adpterItemCount = mList.size() + 1;

        if (mRecommendList.size() > 0) {
            adpterItemCount += mRecommendList.size() + 1;
        }

        return adpterItemCount;
    }

    public SearchTask.SearchResultContent getItem(int position) {
        if (mList.size() > 0 && position >= 0 && position < mList.size()) {
            return mList.get(position);
        } else if (mRecommendList.size() > 0) {
            // Shifts past the results and the tip row: with n=3, position 4 maps to recommendation
            // 0, while the tip (3) and bottom (6) map to -1 and 2 and fall through to null.
            position -= mList.size() + 1;

            if (position >= 0 && position < mRecommendList.size()) {
                return mRecommendList.get(position);
            }
        }

        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // The tip row sits directly after the results.
        if (mRecommendList.size() > 0 && position == mList.size()) {
            return SEARCH_ITEM_TYPE_RECOMMEND_TIP;
        }

        // The bottom row is the last row: index n when there are no recommendations, else n+m+1.
        if (position == mList.size() + (mRecommendList.size() > 0 ? mRecommendList.size() + 1 : 0)) {
            return SEARCH_ITEM_TYPE_BOTTOM;
        }

        // Recommendation rows also use the result view.
        return SEARCH_ITEM_TYPE_RESULT;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        View view = convertView;
        switch (type) {
            case SEARCH_ITEM_TYPE_RESULT:
                SearchResultView resultView;

                if (convertView instanceof SearchResultView) {
                    resultView = (SearchResultView)convertView;
                } else {
                    resultView = new SearchResultView(mContext);
                }

                view = resultView;

                resultView.updateViewSize();

                SearchTask.SearchResultContent comic = getItem(position);
                // The second argument is true exactly when there are no results.
                resultView.updateSearchListItemData(comic, mList.size() > 0 ? false : true);
                break;
            case SEARCH_ITEM_TYPE_RECOMMEND_TIP:
                SearchRecommendTipView tipView;
                if (convertView instanceof SearchRecommendTipView) {
                    tipView = (SearchRecommendTipView)convertView;
                } else {
                    tipView = new SearchRecommendTipView(mContext);
                }

                view = tipView;

                // The tip shows the no-result message with the keyword only when results are empty
                // and a keyword was given.
                if (mList.size() == 0 && !TextTool.isEmpty(mKeyword)) {
                    tipView.setShowNoResult(true, mKeyword);
                } else {
                    tipView.setShowNoResult(false, null);
                }

                break;
            case SEARCH_ITEM_TYPE_BOTTOM:
                // Views are recycled per view type, so a non-null convertView here is already a
                // bottom row and is returned as is.
                if (convertView == null) {
                    view = LayoutInflater.from(mContext).inflate(R.layout.list_end_view, parent, false);
                }

                break;
        }

        return view;
    }

}
