/*
 * Supplies list rows from a DutyTask.MineWealthDetailResult held by reference. setWealthDetail
 * replaces the result, getCount reads the size of its reward_list, and getView reuses or creates a
 * RewardDetailItemView and fills in the row's date, description and amount. This class does not
 * call notifyDataSetChanged, so after a new result is set the list changes only when the caller
 * notifies it.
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
import com.fentera.comi.toolbox.ConvertTool;

public class RewardDetailAdapter extends BaseAdapter {

    private Context mContext;
    private DutyTask.MineWealthDetailResult mResult;

    public RewardDetailAdapter(Context context) {
        mContext = context;
    }

    public void setWealthDetail(DutyTask.MineWealthDetailResult result) {
        mResult = result;
    }

    @Override
    public int getCount() {
        // A null result counts as an empty list, so the list can be attached before any data
        // arrives.
        return mResult == null ? 0 : mResult.reward_list.size();
    }

    @Override
    public Object getItem(int position) {
        return mResult.reward_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change whenever rows are added or removed ahead of
        // a given row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RewardDetailItemView itemView;
        // A recycled row can be cast back to RewardDetailItemView because this adapter returns no
        // other view type.
        if (convertView == null) {
            itemView = new RewardDetailItemView(mContext);
        }
        else {
            itemView = (RewardDetailItemView)convertView;
        }

        DutyTask.MineWealthDetailResult.RewardItem item;
        item = (DutyTask.MineWealthDetailResult.RewardItem)getItem(position);

        if (item != null) {
            itemView.mTvDataTime.setText(ConvertTool.convertMillisecondsToDateTime(item.date_time));
            itemView.mTvDesc.setText(item.desc);
            // The amount goes into the kubi_detail_item format string with String.format, so that
            // resource needs a placeholder matching the type of item.kubi.
            itemView.mTvKubi.setText(String.format(mContext.getString(R.string.kubi_detail_item), item.kubi));
        }

        return itemView;
    }

    /**
     * Each row inflates its own layout and binds its three text views, so getView can set the text
     * without looking up ids.
     */
    static class RewardDetailItemView extends RelativeLayout {
        @BindView(R.id.tv_date_time)    TextView mTvDataTime;
        @BindView(R.id.tv_desc)         TextView mTvDesc;
        @BindView(R.id.tv_kubi)         TextView mTvKubi;

        public RewardDetailItemView(Context context) {
            super(context);
            initView(context);
        }

        public RewardDetailItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initView(context);
        }

        private void initView(Context context) {
            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.reward_detail_item_view, this);
            ButterKnife.bind(this);
        }
    }
}
