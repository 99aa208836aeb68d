/*
 * Feeds a list with one header row followed by one row per wealth item, taken from the result last
 * passed to setWealthDetail. getCount decides whether anything shows at all, and getItem shifts
 * positions by one past the header. getView and getItemViewType keep the two row kinds apart, so a
 * recycled view matches its position. The result is read fresh on each call, so the host sets it
 * and then has the list refresh.
 */
package com.fentera.comi.view.mine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fentera.comi.R;
import com.fentera.comi.task.business.DutyTask;
import com.fentera.comi.toolbox.TextTool;

public class WealthDetailAdapter extends BaseAdapter {

    private static final int ITEM_TYPE_HEAD     = 0;
    private static final int ITEM_TYPE_WEALTH   = 1;

    private Context                                     mContext;
    private DutyTask.MineWealthDetailResult             mResult;

    public WealthDetailAdapter(Context context) {
        mContext = context;
    }

    public void setWealthDetail(DutyTask.MineWealthDetailResult result) {
        mResult = result;
    }

    @Override
    public int getCount() {
        // Nothing is shown, not even the header, until a result with a non-empty wealth_avail
        // arrives.
        if (mResult == null) {
            return 0;
        }

        if (TextTool.isEmpty(mResult.wealth_avail)) {
            return 0;
        }

        // The extra row is the header: three wealth items give 4 rows, and a null wealth_list
        // still gives 1.
        int count = mResult.wealth_list != null ? mResult.wealth_list.size() : 0;
        count++;
        return count;
    }

    @Override
    public Object getItem(int position) {
        if (position == 0) {
            // Position 0 is the header and has no data item; other positions shift down by one, so
            // position 3 reads wealth_list index 2.
            return 0;
        }

        return mResult.wealth_list.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)  {
        WealthDetailItemView itemView;

        // The header layout has no data bound to it, so a recycled header view is returned
        // unchanged.
        if (position == 0) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.wealth_detail_item_head_view, null);
            }
        } else {
            // The type check stops a recycled view of the wrong kind from being cast; a fresh item
            // view is built instead.
            if (convertView != null && convertView instanceof WealthDetailItemView) {
                itemView = (WealthDetailItemView) convertView;
            } else {
                itemView = new WealthDetailItemView(mContext);
                convertView = itemView;
            }

            DutyTask.MineWealthDetailResult.WealthItem item = (DutyTask.MineWealthDetailResult.WealthItem) getItem(position);
            if (item != null) {
                itemView.mTv1.setText(item.wealth);
                itemView.mTv2.setText(item.source);
                itemView.mTv3.setText(item.dead_time);
            }
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // This must match the two values returned by getItemViewType, so the list recycles head
        // rows and wealth rows separately.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return ITEM_TYPE_HEAD;
        }

        return ITEM_TYPE_WEALTH;
    }

    /**
     * Row view for one wealth item; its three text views are found in its own inflated layout.
     */
    static class WealthDetailItemView extends RelativeLayout {

        @BindView(R.id.wealth_detail_item_tv1)
        TextView            mTv1;
        @BindView(R.id.wealth_detail_item_tv2)
        TextView            mTv2;
        @BindView(R.id.wealth_detail_item_tv3)
        TextView            mTv3;

        public WealthDetailItemView(Context context) {
            super(context);
            initView(context);
        }

        public WealthDetailItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initView(context);
        }

        private void initView(Context context) {
            // The layout is inflated into this view before binding, because binding looks up the
            // three text views among the inflated children.
            LayoutInflater.from(context).inflate(R.layout.wealth_detail_item_view, this);
            ButterKnife.bind(this);
        }
    }
}
