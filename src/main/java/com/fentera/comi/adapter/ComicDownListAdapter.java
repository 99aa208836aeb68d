/*
 * Keeps a comic's episodes sorted in mAllEps and filters them into mDownEps by asking
 * OfflineDownloader for an entry for each episode. Each row is drawn by a DownHolder, which reads
 * the entry's status again at bind time. Selection is a list of episode ids that is cleared
 * whenever edit mode changes and trimmed to the listed episodes on each refresh. After each
 * refresh the listener gets two flags, computed from how many entries can be started. Status and
 * progress change on screen only when the host calls updateDownloadData or the list is redrawn;
 * nothing here subscribes to the downloader.
 */
package com.fentera.comi.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.data.model.ComicEpisode;
import com.fentera.comi.data.model.ComicInfo;
import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.offline.EpDownloadEntity;
import com.fentera.comi.offline.OfflineDownloader;
import com.fentera.comi.reader.activity.CoolReaderActivity;
import com.fentera.comi.viewholder.AbstractComicEpisodeHolder;
import com.fentera.comi.widget.ComiImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The downloads of one comic (ComicDownActivity): the comic's episodes that have a download entry,
 * each with its status. Outside edit mode a tap pauses a running entry, restarts a paused or failed
 * one and opens a finished one in the reader; in edit mode a tap selects it, and the operate button
 * starts or deletes the selected entries. Sibling of ComicDownSelectListAdapter and uses its row.
 */
public class ComicDownListAdapter extends BaseAdapter {

    /**
     * Callbacks to the owning screen. All three are skipped while no listener is set or after
     * onDestory.
     */
    public interface ComicDownListAdapterListener {
        /** The selection changed. */
        void onEditSelectChanged();

        /** Edit mode was entered or left. */
        void onEditModeChange();

        /**
         * The listed entries changed. downEmpty: every entry can be started (none waits, runs or
         * is finished); deleteEmpty: none can be started, so only deleting applies.
         */
        void onUpdateDownList(boolean downEmpty, boolean deleteEmpty);
    }

    /**
     * Used for strings, for starting the reader, and as the activity of each row holder.
     */
    private final Activity mActivity;
    private ComicDownListAdapterListener mListener = null;
    private StatInfo mStatInfo = null;

    private ComicInfo mComicInfo = null;
    /**
     * All episodes, in ComicEpisode's natural order. mEPIDList holds their ids in the same order
     * and is given to each holder and to the reader.
     */
    private final List<ComicEpisode> mAllEps = new ArrayList<>();
    private final List<Long> mEPIDList = new ArrayList<>();
    /** The listed episodes: those of mAllEps with a download entry, in the chosen order. */
    private final List<ComicEpisode> mDownEps = new ArrayList<>();
    /**
     * Selected episode ids. Being a List, contains and remove run in time linear in the number
     * selected.
     */
    private final List<Long> mSelectedIds = new ArrayList<>();

    /**
     * Whether mDownEps follows mAllEps' order or its reverse.
     */
    private boolean mIsAscendingOrder = true;
    private boolean mEditMode = false;
    /**
     * Chooses what onClickOperateBtn does with the selection: true deletes the entries, false
     * starts them.
     */
    private boolean mEditIsDelete = false;

    public ComicDownListAdapter(Activity activity) {
        mActivity = activity;
    }

    public void setListener(ComicDownListAdapterListener listener) {
        mListener = listener;
    }

    public void setStatInfo(StatInfo statInfo) {
        mStatInfo = statInfo;
    }

    public void setEditIsDelete(boolean isDelete) {
        mEditIsDelete = isDelete;
    }

    public void onDestory() {
        mListener = null;
    }

    public void setData(ComicInfo comic, List<ComicEpisode> eps) {
        mComicInfo = comic;
        mAllEps.clear();
        mEPIDList.clear();
        if (eps != null) {
            mAllEps.addAll(eps);
            // Sorted before the ids are taken, so mEPIDList and the ascending list share one
            // order; a null list leaves both empty.
            Collections.sort(mAllEps);
            for (ComicEpisode ep : mAllEps) {
                mEPIDList.add(ep.ep_id);
            }
        }
        updateDownloadData();
    }

    /** Lists again the episodes that have a download entry, keeping the selection of those left. */
    public void updateDownloadData() {
        mDownEps.clear();
        for (ComicEpisode ep : mAllEps) {
            // An episode is listed only if the downloader has an entry for it, whatever that
            // entry's status.
            if (OfflineDownloader.instance().getEpDownload(ep.comic_id, ep.ep_id) != null) {
                mDownEps.add(ep);
            }
        }
        if (!mIsAscendingOrder) {
            Collections.reverse(mDownEps);
        }

        // Only ids still listed stay selected. For example, a selection {3, 5} where episode 5's
        // entry was deleted becomes {3}; the kept ids also follow the list order.
        List<Long> kept = new ArrayList<>();
        for (ComicEpisode ep : mDownEps) {
            if (mSelectedIds.contains(ep.ep_id)) {
                kept.add(ep.ep_id);
            }
        }
        mSelectedIds.clear();
        mSelectedIds.addAll(kept);

        // Rows are redrawn first, then the listener gets flags computed from the new list.
        notifyDataSetChanged();
        notifyDownList();
    }

    private void notifyDownList() {
        if (mListener == null) {
            return;
        }
        // For example, with three entries where one is paused, one failed and one running, 2 of 3
        // can be started, so both flags are false. All three paused gives (true, false). None
        // startable, or an empty list, gives (false, true).
        int startable = 0;
        for (ComicEpisode ep : mDownEps) {
            if (canStart(getEntity(ep))) {
                startable++;
            }
        }
        mListener.onUpdateDownList(!mDownEps.isEmpty() && startable == mDownEps.size(), startable == 0);
    }

    private static boolean canStart(EpDownloadEntity down) {
        // A paused or negative status counts as startable; a missing entry never does.
        return down != null && (down.getStatus() == EpDownloadEntity.STATUS_PAUSED || down.getStatus() < 0);
    }

    private EpDownloadEntity getEntity(ComicEpisode ep) {
        // Looked up anew on each call, so the result reflects the downloader at that moment.
        return OfflineDownloader.instance().getEpDownload(ep.comic_id, ep.ep_id);
    }

    public boolean isAscendingOrder() {
        return mIsAscendingOrder;
    }

    public void setIsAscendingOrder(boolean isAsc) {
        if (mIsAscendingOrder != isAsc) {
            mIsAscendingOrder = isAsc;
            // Reversing in place is enough because mDownEps is always the ascending filter or its
            // reverse. The listener isn't called because the counts don't change.
            Collections.reverse(mDownEps);
            notifyDataSetChanged();
        }
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    public void setEditMode(boolean editMode) {
        if (mEditMode != editMode) {
            mEditMode = editMode;
            // The selection is dropped both on entering and on leaving edit mode, and both
            // callbacks fire so the screen can redraw its bar and count.
            mSelectedIds.clear();
            notifyDataSetChanged();
            if (mListener != null) {
                mListener.onEditModeChange();
                mListener.onEditSelectChanged();
            }
        }
    }

    public int getSelectedCount() {
        return mSelectedIds.size();
    }

    public boolean isSelectedAll() {
        // An empty list never counts as all selected.
        return !mDownEps.isEmpty() && mSelectedIds.size() == mDownEps.size();
    }

    public void onClickSelectAll(boolean selectAll) {
        mSelectedIds.clear();
        if (selectAll) {
            for (ComicEpisode ep : mDownEps) {
                mSelectedIds.add(ep.ep_id);
            }
        }
        notifyDataSetChanged();
        if (mListener != null) {
            mListener.onEditSelectChanged();
        }
    }

    /** Deletes or starts the selected entries, then leaves edit mode; nothing selected does nothing. */
    public void onClickOperateBtn() {
        // Outside edit mode, with nothing selected, or before setData has supplied a comic,
        // nothing happens.
        if (!mEditMode || mSelectedIds.isEmpty() || mComicInfo == null) {
            return;
        }

        // The ids are copied before setEditMode below clears mSelectedIds.
        List<Long> ids = new ArrayList<>(mSelectedIds);
        if (mEditIsDelete) {
            OfflineDownloader.instance().deleteEpDownload(mComicInfo.comic_id, ids);
        } else {
            OfflineDownloader.instance().commitEpDownload(mComicInfo.comic_id, ids);
        }
        setEditMode(false);
        // Lists the episodes again once the downloader has been told, so the rows and both flags
        // reflect whatever entries and statuses it now reports.
        updateDownloadData();
    }

    @Override
    public int getCount() {
        return mDownEps.size();
    }

    @Override
    public ComicEpisode getItem(int position) {
        return mDownEps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mDownEps.get(position).ep_id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownHolder holder;
        if (convertView == null) {
            // Rows reuse the selection list's layout; the holder is stored in the view's tag so
            // recycled rows skip the lookups.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.comic_down_select_item_view, parent, false);
            holder = new DownHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DownHolder) convertView.getTag();
        }
        holder.bind(getItem(position));
        return convertView;
    }

    private class DownHolder extends AbstractComicEpisodeHolder implements View.OnClickListener {
        private final ImageView mCheckboxSel;
        private final TextView mTvStatus;

        DownHolder(View itemView) {
            super(itemView);
            // The base holder's fields are filled here with this layout's ids, because the row
            // layout is shared with the selection list.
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
            setActivity(ComicDownListAdapter.this.mActivity);
        }

        void bind(ComicEpisode ep) {
            // The base holder fills in the title, poster and icons; the list of all episode ids is
            // handed to it after.
            updateData(ep, null, false);
            updateEPIDList(mEPIDList);

            if (mComicInfo != null) {
                // The poster is hidden when the comic has the "grid" flag or with_poster_count is
                // zero.
                boolean noPoster = mComicInfo.haveFlag("grid") || mComicInfo.with_poster_count == 0;
                mImgPoster.setVisibility(noPoster ? View.GONE : View.VISIBLE);
            }

            mCheckboxSel.setVisibility(mEditMode ? View.VISIBLE : View.GONE);
            mCheckboxSel.setSelected(mSelectedIds.contains(ep.ep_id));

            EpDownloadEntity down = getEntity(ep);
            // A missing entry is shown as waiting, through STATUS_UNKNOW.
            int status = down == null ? EpDownloadEntity.STATUS_UNKNOW : down.getStatus();
            String percent = "";
            // The percent uses integer math and is capped at 100. For example, 1500 of 6000 bytes
            // gives "25%"; a total of zero or less leaves the text empty and avoids dividing by
            // zero.
            if (down != null && down.getTotalBytes() > 0) {
                percent = Math.min(100, down.getDownloadEndBytes() * 100 / down.getTotalBytes()) + "%";
            }
            switch (status) {
                case EpDownloadEntity.STATUS_UNKNOW:
                case EpDownloadEntity.STATUS_WAITING:
                    mTvStatus.setText(R.string.down_status_waiting);
                    break;
                case EpDownloadEntity.STATUS_RUNNING:
                    mTvStatus.setText(mActivity.getString(R.string.down_status_ing) + " " + percent);
                    break;
                case EpDownloadEntity.STATUS_FINISHED:
                    mTvStatus.setText(R.string.down_status_finished);
                    break;
                default:
                    // paused or failed: the share done so far
                    mTvStatus.setText(percent);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // mEPInfo is the episode last bound by the base holder; a tap before any bind is
            // ignored.
            if (mEPInfo == null) {
                return;
            }

            if (mEditMode) {
                if (mSelectedIds.contains(mEPInfo.ep_id)) {
                    // ep_id is a long, which can't become an int, so this calls remove(Object)
                    // with a boxed Long and removes by value, not by index.
                    mSelectedIds.remove(mEPInfo.ep_id);
                } else {
                    mSelectedIds.add(mEPInfo.ep_id);
                }
                // Only this row's checkbox is updated; the rest of the list isn't redrawn.
                mCheckboxSel.setSelected(mSelectedIds.contains(mEPInfo.ep_id));
                if (mListener != null) {
                    mListener.onEditSelectChanged();
                }
                return;
            }

            // Outside edit mode the entry's current status decides the action: finished opens the
            // reader, startable resumes, and anything else, such as waiting or running, is paused.
            EpDownloadEntity down = getEntity(mEPInfo);
            if (down == null) {
                return;
            }
            if (down.getStatus() == EpDownloadEntity.STATUS_FINISHED) {
                ComiIntent.Builder builder = new ComiIntent.Builder(mActivity, CoolReaderActivity.class);
                // The whole ordered episode id list goes to the reader; without comic info the
                // title sent is null.
                builder.putReaderPageParams(mEPInfo.comic_id, mEPInfo.ep_id, mEPIDList,
                        (mComicInfo == null) ? null : mComicInfo.comic_title, "other", 0L);
                builder.putStatInfo("offline_download_select", "下载选择页");
                mActivity.startActivity(builder.build());
            } else if (canStart(down)) {
                OfflineDownloader.instance().commitEpDownload(mEPInfo.comic_id, mEPInfo.ep_id);
            } else {
                OfflineDownloader.instance().pauseEpDownload(mEPInfo.comic_id, mEPInfo.ep_id);
            }
        }
    }
}
