/*
 * Feeds a RecyclerView with duty items split into two groups, each introduced by a title row.
 * setData sorts incoming items into a daily list and an advanced list, skipping two duty types.
 * getItemViewType, onBindViewHolder and getItemCount share one position layout: title, daily
 * items, title, advanced items. Duty rows show one item each and forward row and button clicks to
 * the listener the holder captured when it was created.
 */
package com.fentera.comi.view.mine;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentera.comi.R;
import com.fentera.comi.task.business.DutyTask;
import com.fentera.comi.task.business.DutyTask.MineDutyResult;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.viewholder.SimpleViewHolder;
import com.fentera.comi.widget.ComiImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的页面中的任务列表
 */

public class DutyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Title rows use a SimpleViewHolder and duty rows a DutyItemHolder.
     */
    private static final int TYPE_GROUP_TITLE = 0;
    private static final int TYPE_ITEM = 1;

    public interface DutyListAdapterListener {

        void onReloadClick();
        void onItemClick(MineDutyResult.DutyItem item);
        void onDutyActionBtnClick(MineDutyResult.DutyItem data);
    }

    /**
     * Holds one duty row. ButterKnife.bind fills its views through the generated binding, and
     * mDuty records the last item shown so clicks report that item.
     */
    public static class DutyItemHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.dutyitem_tv_title) TextView mTvDutyTitle;
        @BindView(R.id.dutyitem_tv_subtitle) TextView mTvDutySubtitle;
        @BindView(R.id.dutyitem_tv_award) TextView mTvDutyAward;
        @BindView(R.id.dutyitem_tv_btn_action) TextView mTvDutyBtn;
        @BindView(R.id.dutyitem_action_loading) ProgressBar mProgressBarAction;
        @BindView(R.id.dutyitem_layout_action) View mLayoutAction;
        @BindView(R.id.dutyitem_tv_btn_msgtip) ImageView mIvBtnMsgTip;
        @BindView(R.id.dutyitem_icon) ComiImageView mIvIcon;

        private MineDutyResult.DutyItem mDuty;
        private DutyListAdapterListener mListener;

        public DutyItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * The listener may be null, in which case clicks are ignored.
         */
        public void setActionListener(DutyListAdapterListener listener) {
            mListener = listener;
        }

        /**
         * Sets text and icon from the item, then configures the action area by duty_type. Each
         * recognised type shows the action layout and button with its own label; any other type
         * hides both.
         */
        public void upateDutyData(MineDutyResult.DutyItem dutyItem) {
            mDuty = dutyItem;

            mTvDutyTitle.setText(dutyItem.title);
            mTvDutySubtitle.setText(dutyItem.subtitle);
            mTvDutyAward.setText(dutyItem.award_title);

            mIvIcon.loadImage(dutyItem.icon);

            if (TextTool.isSame(dutyItem.duty_type, "checkin")) {

                mLayoutAction.setVisibility(View.VISIBLE);

                mTvDutyBtn.setVisibility(View.VISIBLE);
                mIvBtnMsgTip.setVisibility(View.GONE);

                // A finished check-in gets a disabled grey button; otherwise the button is pink
                // and enabled, and the message tip is shown.
                if (TextTool.isSame(dutyItem.status, "finished")) {

                    mTvDutyBtn.setTextColor(mTvDutyTitle.getResources().getColor(R.color.common_text_no2));
                    mTvDutyBtn.setBackgroundResource(R.drawable.selector_common_btn_gray_border);
                    mTvDutyBtn.setText(R.string.checkin_already);
                    mTvDutyBtn.setEnabled(false);
                } else {

                    mTvDutyBtn.setTextColor(mTvDutyTitle.getResources().getColor(R.color.common_color_white));
                    mTvDutyBtn.setBackgroundResource(R.drawable.selector_common_btn_pink);
                    mTvDutyBtn.setText(R.string.checkin);
                    mTvDutyBtn.setEnabled(true);

                    mIvBtnMsgTip.setVisibility(View.VISIBLE);
                }

                // While DutyTask.isReportCheckin() is true, the progress bar replaces the button,
                // overriding the visibility set above.
                if (DutyTask.isReportCheckin()) {
                    mTvDutyBtn.setVisibility(View.GONE);
                    mProgressBarAction.setVisibility(View.VISIBLE);
                } else {
                    mTvDutyBtn.setVisibility(View.VISIBLE);
                    mProgressBarAction.setVisibility(View.GONE);
                }

            } else if (TextTool.isSame(dutyItem.duty_type, "appstore_score")) {

                mLayoutAction.setVisibility(View.VISIBLE);

                mTvDutyBtn.setVisibility(View.VISIBLE);
                mTvDutyBtn.setText(R.string.appstore_goodscore);

            } else if (TextTool.isSame(dutyItem.duty_type, "appshare")) {

                mLayoutAction.setVisibility(View.VISIBLE);
                mTvDutyBtn.setVisibility(View.VISIBLE);
                mTvDutyBtn.setText(R.string.invite_now);

            } else if (TextTool.isSame(dutyItem.duty_type, "bind_phonenum")) {

                mLayoutAction.setVisibility(View.VISIBLE);

                mTvDutyBtn.setVisibility(View.VISIBLE);
                mTvDutyBtn.setText(R.string.bind_phone);
            } else if (TextTool.isSame(dutyItem.duty_type, "register")) {

                mLayoutAction.setVisibility(View.VISIBLE);

                mTvDutyBtn.setVisibility(View.VISIBLE);
                mTvDutyBtn.setText(R.string.regist_account);
            } else {
                mTvDutyBtn.setVisibility(View.GONE);
                mLayoutAction.setVisibility(View.GONE);
            }
        }

        /**
         * Both ids are routed here by the binding. Row clicks and button clicks map to different
         * listener calls, each passing mDuty, which is null if the holder was never bound.
         */
        @OnClick({R.id.layout_duty_root, R.id.dutyitem_tv_btn_action})
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.layout_duty_root: {
                    if (mListener != null) {
                        mListener.onItemClick(mDuty);
                    }
                    break;
                }
                case R.id.dutyitem_tv_btn_action: {
                    if (mListener != null) {
                        mListener.onDutyActionBtnClick(mDuty);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }


    /**
     * Both lists are rebuilt by every setData call; together with the two title rows they define
     * every adapter position.
     */
    private List<MineDutyResult.DutyItem> mDailyList = new ArrayList<>();
    private List<MineDutyResult.DutyItem> mAdvanceList = new ArrayList<>();
    private DutyListAdapterListener mListener;

    public void setListener(DutyListAdapterListener listener) {
        mListener = listener;
    }

    /**
     * Clears both lists first, so a null result or null duty_list leaves only the two title rows.
     * Items of type checkin or game_center are dropped. Group "daily" goes to the daily list; any
     * other group, including a missing one, goes to the advanced list.
     */
    public void setData(MineDutyResult dutyResult) {
        mDailyList.clear();
        mAdvanceList.clear();

        if (dutyResult != null && dutyResult.duty_list != null) {
            for (MineDutyResult.DutyItem item : dutyResult.duty_list) {
                if (TextTool.isSame(item.duty_type, "checkin") ||
                        TextTool.isSame(item.duty_type, "game_center")) {
                    continue;
                }

                if (TextTool.isSame(item.group, "daily")) {
                    mDailyList.add(item);
                } else {
                    mAdvanceList.add(item);
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * With D daily items, positions 0 and D + 1 are titles; for example, D = 2 puts the titles at
     * 0 and 3.
     */
    @Override
    public int getItemViewType(int position) {

        if (position == 0 || position == mDailyList.size() + 1) {
            return TYPE_GROUP_TITLE;
        }

        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case TYPE_GROUP_TITLE: {
                viewHolder = new SimpleViewHolder(LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.duty_group_title, parent, false));
                break;
            }
            case TYPE_ITEM: {
                // The holder takes the listener current at creation time, so a later setListener
                // call reaches only holders created afterward.
                viewHolder = new DutyItemHolder(LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.duty_item_view, parent, false));
                ((DutyItemHolder) viewHolder).setActionListener(mListener);
                break;
            }
            // getItemViewType produces only the two types above, so any other value falls through
            // here and returns null.
            default:
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // A title row is bound by setting its TextView's text; the instanceof check skips any
        // holder of another type.
        if (position == 0) {
            if (holder instanceof SimpleViewHolder) {
                TextView title = (TextView) ((SimpleViewHolder)holder).getItemView();
                title.setText(R.string.duty_daily);
            }
            return;
        }

        if (position == mDailyList.size() + 1) {
            if (holder instanceof SimpleViewHolder) {
                TextView title = (TextView) ((SimpleViewHolder)holder).getItemView();
                title.setText(R.string.duty_advandced);
            }
            return;
        }

        if (holder instanceof DutyItemHolder) {
            MineDutyResult.DutyItem item = null;

            // Daily items sit at positions 1 to D, so their index is position - 1. Advanced items
            // start at D + 2, so with D = 2 and 3 advanced items, positions 4 to 6 map to indexes
            // 0 to 2.
            if (position <= mDailyList.size()) {
                int pos = position - 1;
                // For a position past either list, the size check leaves item null and the holder
                // keeps its old content.
                if (pos < mDailyList.size()) {
                    item = mDailyList.get(pos);
                }
            } else {
                int pos = position - mDailyList.size() - 2;
                if (pos < mAdvanceList.size()) {
                    item = mAdvanceList.get(pos);
                }
            }

            if (item != null) {
                ((DutyItemHolder) holder).upateDutyData(item);
            }

        }
    }

    @Override
    public int getItemCount() {
        // Always two more than the item count, so both title rows appear even when the lists are
        // empty; for example, 2 + 3 items gives 7.
        return mDailyList.size() + mAdvanceList.size() + 2;
    }
}
