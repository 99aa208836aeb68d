/*
 * Shows a comic's episodes as selectable rows for offline download and reports selection changes
 * to an optional listener. setData wraps each episode in a DownEpisodeInfo, which holds the row's
 * selected flag, and also builds the list of episode ids that is passed to holders and to the
 * reader. On each bind, the holder looks up the episode's record in the OfflineDownloader
 * singleton. An episode with a waiting, running or finished record gets a status label instead of
 * a checkbox. Tapping a row either toggles its selection or, for a finished download, opens the
 * reader. setActivity must be called before rows are bound or tapped.
 */
package com.fentera.comi.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.data.model.ComicEpisode;
import com.fentera.comi.data.model.ComicInfo;
import com.fentera.comi.offline.EpDownloadEntity;
import com.fentera.comi.offline.OfflineDownloader;
import com.fentera.comi.reader.activity.CoolReaderActivity;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.viewholder.AbstractComicEpisodeHolder;
import com.fentera.comi.widget.ComiImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ComicDownSelectListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row model: an episode plus whether the user has ticked it. Ordering uses
     * ComicEpisode.compareTo, so sorting rows sorts them the same way as episodes.
     */
    private static class DownEpisodeInfo implements Comparable<DownEpisodeInfo> {
        public ComicEpisode mEpInfo;
        public boolean mIsSelected = false;

        @Override
        public int compareTo(@NonNull DownEpisodeInfo another) {
            return mEpInfo.compareTo(another.mEpInfo);
        }
    }

    public interface ComicDownSelectAdapterListener {
        void onSelectedChange();
    }

    /**
     * Rows in display order. Null means no data, in which case getItemCount is 0 and the selection
     * queries return null, 0 or false.
     */
    private List<DownEpisodeInfo>   mEpList = null;

    private boolean     mIsAscendingOrder = false;
    private Activity    mActivity = null;
    private ComicDownSelectAdapterListener  mListener = null;
    private ComicInfo   mComicInfo = null;
    private List<Long>  mEPIDList = null;

    /**
     * Replaces every row with a new unselected one. It does not call notifyDataSetChanged, so the
     * caller must refresh the view itself.
     */
    public void setData(ComicInfo comic, List<ComicEpisode> data) {
        mComicInfo = comic;
        if (data == null) {
            mEpList = null;
        } else {
            mEpList = new ArrayList<DownEpisodeInfo>();
            mEPIDList = new ArrayList<Long>();
            // Both branches change the caller's list in place. Descending mode reverses the given
            // order rather than sorting it, so an input of [ep1, ep2, ep3] becomes [ep3, ep2,
            // ep1].
            if (mIsAscendingOrder) {
                Collections.sort(data);
            } else {
                Collections.reverse(data);
            }

            for (ComicEpisode epInfo : data) {
                DownEpisodeInfo downInfo = new DownEpisodeInfo();
                downInfo.mEpInfo = epInfo;
                mEpList.add(downInfo);
                mEPIDList.add(epInfo.ep_id);
            }
        }

        // Called even when data is null, so the caller can reset counts or buttons.
        if (mListener != null) {
            mListener.onSelectedChange();
        }
    }

    public void setListener(ComicDownSelectAdapterListener listener) {
        mListener = listener;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * EP 是否是正序排列.
     */
    public boolean isAscendingOrder() {
        return mIsAscendingOrder;
    }

    /**
     * 设置EP排列是否是正序排列.
     */
    public void setIsAscendingOrder(boolean isAsc) {
        // Does nothing if the order is unchanged. Reversing the existing rows flips the order
        // without re-sorting, and each row keeps its selected flag.
        if (mIsAscendingOrder != isAsc) {
            if (mEpList != null) {
                Collections.reverse(mEpList);
            }
            mIsAscendingOrder = isAsc;
            notifyDataSetChanged();
        }
    }

    /**
     * Returns null when there is no data; otherwise returns a list, which may be empty, in display
     * order.
     */
    public List<ComicEpisode> getSelectedEps() {
        if (mEpList == null) {
            return null;
        }

        List<ComicEpisode> result = new ArrayList<ComicEpisode>();
        for (DownEpisodeInfo downInfo : mEpList) {
            if (downInfo.mIsSelected) {
                result.add(downInfo.mEpInfo);
            }
        }

        return result;
    }

    public int getSelectedCount() {
        if (mEpList == null) {
            return 0;
        }

        int selCount = 0;
        for (DownEpisodeInfo downInfo : mEpList) {
            if (downInfo.mIsSelected) {
                selCount++;
            }
        }

        return selCount;
    }

    /**
     * Blocked rows count as selected because they can never be ticked. For example, with three
     * rows where one is blocked and the other two are ticked, the result is true. An empty list
     * also gives true.
     */
    public boolean isAllSelected() {
        if (mEpList == null) {
            return false;
        }

        boolean allSelected = true;
        for (DownEpisodeInfo downInfo : mEpList) {
            if (!downInfo.mIsSelected && !isDownloadBlocked(downInfo)) {
                allSelected = false;
                break;
            }
        }

        return allSelected;
    }

    /**
     * Works as a toggle: if every row is selected, all are cleared; otherwise all are selected.
     * Rows whose checkbox is hidden by a download status are never selected.
     */
    public void selectAll() {
        if (mEpList == null) {
            return;
        }

        // Read once before the loop, because the loop rewrites the flags that isAllSelected
        // checks.
        boolean allSelected = isAllSelected();
        for (DownEpisodeInfo downInfo : mEpList) {
            downInfo.mIsSelected = !allSelected && !isDownloadBlocked(downInfo);
        }

        notifyDataSetChanged();
    }

    /**
     * Asks the downloader for the episode's record on every call. No record means not blocked.
     * Status values 1, 3 or 4 mean blocked.
     */
    private boolean isDownloadBlocked(DownEpisodeInfo downInfo) {
        EpDownloadEntity epDown = OfflineDownloader.instance().getEpDownload(downInfo.mEpInfo.comic_id, downInfo.mEpInfo.ep_id);
        if (epDown == null) {
            return false;
        }
        int status = epDown.getStatus();
        return status == 1 || status == 3 || status == 4;
    }

    private class ComicEpisodeDownHolder extends AbstractComicEpisodeHolder implements View.OnClickListener{

        private DownEpisodeInfo mDownInfo = null;

        private ImageView mCheckboxSel = null;
        private TextView    mTvStatus = null;
        public ComicEpisodeDownHolder(View itemView) {
            super(itemView);
            mLayout = (RelativeLayout) ButterKnife.findById(itemView, R.id.layout_down_sel_root);
            mImgPoster = (ComiImageView) ButterKnife.findById(itemView, R.id.down_sel_ep_poster);
            mTxtTitle = (TextView) ButterKnife.findById(itemView, R.id.tv_down_sel_title);
            mTxtUpdate = (TextView) ButterKnife.findById(itemView, R.id.tv_down_sel_ep_update);
            mImgUpdateIcon = (ImageView) ButterKnife.findById(itemView, R.id.iv_down_sel_ep_update_logo);
            mCheckboxSel = (ImageView) ButterKnife.findById(itemView, R.id.cb_down_sel_select);
            mTvStatus = (TextView) ButterKnife.findById(itemView, R.id.tv_down_sel_status);
            mImgPayIcon = (ImageView) ButterKnife.findById(itemView, R.id.iv_down_ep_pay_logo);
            mImgVipIcon = (ImageView) ButterKnife.findById(itemView, R.id.iv_down_ep_vip_logo);
            mTvDiscountInfo = (TextView) ButterKnife.findById(itemView, R.id.down_ep_tv_discount_desc);

            mLayout.setOnClickListener(this);
        }

        /**
         * Binds the checkbox state and the status line for one row. It calls the listener on every
         * bind, not only when the selection changes.
         */
        public void setDownEpInfo(DownEpisodeInfo downInfo) {
            mDownInfo = downInfo;

            boolean showSelect = true;

            if (mDownInfo != null && mDownInfo.mIsSelected) {
                mCheckboxSel.setSelected(true);
            } else {
                mCheckboxSel.setSelected(false);
            }

            if (mListener != null) {
                mListener.onSelectedChange();
            }

            // Holders are recycled, so a row disabled on an earlier bind must be re-enabled before
            // the status is checked again.
            mLayout.setEnabled(true);

            EpDownloadEntity epDown = OfflineDownloader.instance().getEpDownload(mDownInfo.mEpInfo.comic_id, mDownInfo.mEpInfo.ep_id);
            if (epDown != null) {
                // Waiting and running hide the checkbox and disable the row. Finished hides the
                // checkbox but leaves the row clickable, so onClick can open the reader.
                switch (epDown.getStatus()) {
                    // waiting
                    case EpDownloadEntity.STATUS_WAITING: {
                        showSelect = false;
                        mTvStatus.setText(R.string.down_status_waiting);
                        mLayout.setEnabled(false);
                    }
                    break;

                    // downloading
                    case EpDownloadEntity.STATUS_RUNNING: {
                        showSelect = false;
                        mTvStatus.setText(R.string.down_status_ing);
                        mLayout.setEnabled(false);
                    }
                    break;

                    // finished
                    case EpDownloadEntity.STATUS_FINISHED: {
                        showSelect = false;
                        mTvStatus.setText(R.string.down_status_finished);
                    }
                    break;

                    default:
                        break;
                }
            }

            // The poster is hidden when the comic has the "grid" flag or with_poster_count is 0.
            // If mComicInfo is null, visibility stays as the previous bind left it.
            if (mComicInfo != null){
                boolean mGridVisible = mComicInfo.haveFlag("grid") || mComicInfo.with_poster_count == 0;
                if(mGridVisible){
                    mImgPoster.setVisibility(View.GONE);
                }else{
                    mImgPoster.setVisibility(View.VISIBLE);
                }
            }

            // Selectable rows show the episode size only when ep_total_size is greater than 0.
            // Rows without a checkbox show the status text set in the switch above.
            if (showSelect) {
                mCheckboxSel.setVisibility(View.VISIBLE);
                if (mDownInfo.mEpInfo.ep_total_size > 0) {
                    mTvStatus.setText(ConvertTool.convertBytes2HumanSize(mDownInfo.mEpInfo.ep_total_size));
                    mTvStatus.setVisibility(View.VISIBLE);
                } else {
                    mTvStatus.setVisibility(View.GONE);
                }
            } else {
                mTvStatus.setVisibility(View.VISIBLE);
                mCheckboxSel.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }

            if (v.getId() == R.id.layout_down_sel_root) {
                if (mDownInfo == null) {
                    return;
                }

                // Checkbox visibility, set in setDownEpInfo, decides the action. A visible
                // checkbox toggles selection; a hidden one can only lead to the reader.
                if (mCheckboxSel.getVisibility() == View.VISIBLE) {
                    mDownInfo.mIsSelected = !mDownInfo.mIsSelected;
                    if (mDownInfo.mIsSelected) {
                        mCheckboxSel.setSelected(true);
                    } else {
                        mCheckboxSel.setSelected(false);
                    }

                    if (mListener != null) {
                        mListener.onSelectedChange();
                    }
                } else {
                    EpDownloadEntity epDown = OfflineDownloader.instance().getEpDownload(mDownInfo.mEpInfo.comic_id, mDownInfo.mEpInfo.ep_id);
                    // open the reader only for finished downloads
                    if (epDown != null && epDown.getStatus() == 4) {
                        ComiIntent.Builder readerIntentBuilder = new ComiIntent.Builder(mActivity, CoolReaderActivity.class);
                        // The reader receives the comic id, the episode id, the full episode id
                        // list and the title, or null if no comic info is set.
                        readerIntentBuilder.putReaderPageParams(mDownInfo.mEpInfo.comic_id, mDownInfo.mEpInfo.ep_id, mEPIDList, (mComicInfo == null)? null: mComicInfo.comic_title, "other", 0L);
                        readerIntentBuilder.putStatInfo("offline_download_select", "下载选择页");
                        mActivity.startActivity(readerIntentBuilder.build());
                    }
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ComicEpisodeDownHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.comic_down_select_item_view, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ComicEpisodeDownHolder) {
            ComicEpisodeDownHolder epHolder = (ComicEpisodeDownHolder) holder;
            epHolder.setActivity(mActivity);
            // A missing list or an out-of-range position binds a null row instead of throwing.
            DownEpisodeInfo downInfo = (mEpList == null || position < 0 || position >= mEpList.size()) ? null : mEpList.get(position);
            epHolder.updateData((downInfo == null) ? null : downInfo.mEpInfo, null, false);
            epHolder.updateEPIDList(mEPIDList);
            epHolder.setDownEpInfo(downInfo);
        }
    }

    @Override
    public int getItemCount() {
        if (mEpList != null) {
            return mEpList.size();
        } else {
            return 0;
        }
    }
}
