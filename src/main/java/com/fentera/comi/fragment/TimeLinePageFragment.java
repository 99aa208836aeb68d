/*
 * Shows the comics of one day of the week in a ListView and opens a comic's details page when its
 * row is tapped. newInstance stores the page's day and the current day in the fragment arguments.
 * onCreate compares the two to choose the statistics tags, and createView inflates the layout,
 * binds the ListView and attaches the inner adapter. Data arrives later through
 * setTimeLineComiList, which hands the list to the adapter. The adapter numbers items that have no
 * left slogan and shows a single end-of-list row after non-empty data.
 */
package com.fentera.comi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.activity.ComicDetailsActivity;
import com.fentera.comi.data.model.BriefComiItem;
import com.fentera.comi.task.business.TimeLineTask;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.view.TimeLineListItemView;

import java.util.ArrayList;

/**
 * Shows the comics of one day of the time line.
 * Use the {@link TimeLinePageFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TimeLinePageFragment extends ComiFragmentBase implements AdapterView.OnItemClickListener{

    private static final String TAG = "TimeLinePageFragment";

    @BindView(R.id.lv_coim_timeline)
    ListView            mListView;
    /**
     * The adapter is created once per fragment instance and is reused if the view is recreated;
     * its context is only supplied in initFragment.
     */
    private final  TimeLineListAdapter    mAdapter    = new TimeLineListAdapter();

    /**
     * If the fragment has no arguments, the day stays 0 and both statistics strings stay null, and
     * onItemClick passes those nulls along.
     */
    private int     mParamDay;
    private String mStatFrom = null;
    private String mStatAreaTitle = null;

    // the fragment argument keys
    private static final String ARG_COMI_DAY = "comi_day";
    private static final String ARG_COMI_CURDAY = "comi_cur_day";


    public TimeLinePageFragment() {

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment TimeLinePageFragment.
     */
    public static TimeLinePageFragment newInstance(int day, int curday) {
        TimeLinePageFragment fragment = new TimeLinePageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COMI_DAY, day);
        args.putInt(ARG_COMI_CURDAY, curday);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParamDay = getArguments().getInt(ARG_COMI_DAY);

            // For example, newInstance(3, 3) chooses the "today" tags and newInstance(2, 3)
            // chooses the "other day" tags. A missing key reads as 0.
            if (getArguments().getInt(ARG_COMI_CURDAY) == mParamDay) {
                mStatFrom = "timeline_today";
                mStatAreaTitle = "\u4e00\u5468\u8ffd\u756a\u8868_\u4eca\u65e5";
            } else {
                mStatFrom = "timeline_otherday";
                mStatAreaTitle = "\u4e00\u5468\u8ffd\u756a\u8868_\u975e\u4eca\u65e5";
            }
        }

        ComiLog.logDebug(TAG, "onCreate Leave");
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

        ComiLog.logDebug(TAG, "onCreateView enter");

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_time_line_page, container, false);
        // Binding has to happen before initFragment, because initFragment uses mListView, which
        // the binding sets.
        ButterKnife.bind(this, view);

        initFragment();
        return view;
    }

    @Override
    public void onNeedShow(int reason) {
        ComiLog.logDebug(TAG, "onNeedShow enter:" + mParamDay);

        super.onNeedShow(reason);

        // ListView visible change
        // call notifyDataSetChanged to let ListView fresh the visible zone
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNeedFree(int reason) {
        ComiLog.logDebug(TAG, "onNeedFree enter: " + mParamDay);

        super.onNeedFree(reason);
    }

    /***************************************************************************************
     *  set time line list
     */
    public void setTimeLineComiList(TimeLineTask.TimeLineDataItem data) {
        // A null data item is ignored, so the list that is already showing stays as it is.
        if (data != null) {
            mAdapter.setComiList(data.mComiList);
            mAdapter.notifyDataSetChanged();
        }
    }

    /***************************************************************************************
     *  component
     */
    private void initFragment() {
        // The context has to be set before the adapter is attached, because getView uses mContext
        // to create the row views.
        mAdapter.assignContext(getActivity());
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(this);

        mListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
    }

    /***************************************************************************************
     *  Click Handle
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The end-of-list row has no item, so getItem returns null for it and a tap on it does
        // nothing.
        if (null == mAdapter.getItem(position)) {
            return;
        }

        BriefComiItem briefComiItem = mAdapter.getItem(position);
        startActivity(new ComiIntent.Builder(getActivity(), ComicDetailsActivity.class)
                .putDetailsPageParams(briefComiItem.mComiId)
                .putStatInfo(mStatFrom, mStatAreaTitle)
                .build());
    }

    /***************************************************************************************
     *  Adapter
     */
    private class TimeLineListAdapter extends BaseAdapter {

        private static final int TIMELINE_ITEM_TYPE_DATA = 0;
        private static final int TIMELINE_ITEM_TYPE_END  = 1;

        private Context mContext;
        private ArrayList<BriefComiItem>  mComiDataList;

        public TimeLineListAdapter() {

        }

        public void assignContext(Context context) {
            mContext = context;
        }

        /**
         * The list is kept by reference, and the numbering below writes into its items, so the
         * caller's objects are changed.
         */
        public void setComiList(ArrayList<BriefComiItem> comiList) {
            mComiDataList = comiList;

            // add leftslogan 1-N if needed
            int slogan = 1;
            if (mComiDataList != null) {
                // The numbering counts only items whose slogan is empty and skips null items. For
                // example, slogans A, empty, empty, B, empty become A, 1, 2, B, 3. If the same
                // items are passed in again, they are not renumbered, because their slogans are no
                // longer empty.
                for (BriefComiItem item : mComiDataList) {
                    if (item != null) {
                        if (TextTool.isEmpty(item.mLeftSlogan)) {
                            item.mLeftSlogan = String.valueOf(slogan);
                            slogan++;
                        }
                    }
                }
            }
        }

        @Override
        public int getCount() {
            if (mComiDataList == null || mComiDataList.size() <= 0) {
                return 0;
            } else {
                // One extra row follows the data for the end-of-list view. For example, 5 items
                // give 6 rows, and row 5 is the end row. An empty or null list gives no rows at
                // all, so no end row is shown either.
                return  mComiDataList.size() + 1;
            }
        }

        @Override
        public BriefComiItem getItem(int position) {
            // Returns null for the end row and for any position outside the list; onItemClick
            // relies on this.
            if (mComiDataList == null  || position < 0 || position >= mComiDataList.size()) {
                return null;
            } else {
                return mComiDataList.get(position);
            }
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getViewTypeCount() {
            // Using two view types keeps ListView from handing an end view to a data row or a data
            // row to the end view when it recycles rows.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (mComiDataList == null || position < 0 || position >= mComiDataList.size()) {
                return TIMELINE_ITEM_TYPE_END;
            } else {
                return TIMELINE_ITEM_TYPE_DATA;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int itemViewType = getItemViewType(position);

            if (itemViewType == TIMELINE_ITEM_TYPE_DATA)  {
                TimeLineListItemView itemView;
                if (convertView instanceof TimeLineListItemView) {
                    itemView = (TimeLineListItemView) convertView;
                } else {
                    itemView = new TimeLineListItemView(mContext);
                }

                itemView.updateTimeLineItemData(getItem(position));
                convertView = itemView;
            } else if (itemViewType == TIMELINE_ITEM_TYPE_END) {
                // Because the view types are kept separate, any recycled view that arrives here is
                // already an end view and is returned unchanged.
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.list_end_view, parent, false);
                }
            }

            return convertView;
        }
    }
}
