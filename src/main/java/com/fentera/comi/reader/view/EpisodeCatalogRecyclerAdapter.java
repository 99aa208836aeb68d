/*
 * Lists a comic's episodes in a RecyclerView, each row drawn as a poster item or a text item
 * depending on setWithPoster. A tapped row's episode id is reported through
 * EpisodeCatalogListener. setEpList copies the list and resets the order flag to descending, while
 * clickOrderBtn flips the flag and reverses the held list, so the flag only matches the data if
 * the list arrives in descending order. The current episode id drives both the selected marker
 * each holder shows and the position scrollToCurrentEp scrolls to.
 */
package com.fentera.comi.reader.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fentera.comi.data.model.ComicEpisode;
import com.fentera.comi.reader.R;
import com.fentera.comi.reader.stat.ReaderStat;
import com.fentera.comi.viewholder.AbstractComicEpisodeHolder;
import com.fentera.comi.widget.ComiImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Episode Catalog Adapter
 */
public class EpisodeCatalogRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ITEM_TYPE_EP = 0;
    private static final int ITEM_TYPE_BLANK = 1;
    private static final int ITEM_TYPE_EP_NO_POSTER = 2;

    /**
     * Order labels held in mEpOrder; clickOrderBtn alternates between them.
     */
    public static final int EP_ORDER_ASEC = 1;
    public static final int EP_ORDER_DESC = 2;

    public interface EpisodeCatalogListener {
        void onEpClick(long epid);
    }

    /**
     * The adapter's own copy of the episodes, so reversing it leaves the caller's list unchanged.
     */
    private final List<ComicEpisode>    mEPList = new ArrayList<>();
    private EpisodeCatalogListener      mListener;
    private boolean                     mWithPoster;
    private int                         mEpOrder = EP_ORDER_DESC;
    private long                        mCurrentEpid = 0L;

    public void setWithPoster(boolean flag) {
        mWithPoster = flag;
    }

    public void setListener(EpisodeCatalogListener listener) {
        mListener = listener;
    }

    /**
     * A null list keeps the old contents but still resets the order to descending;
     * notifyDataSetChanged is not called here, so refreshing is left to the caller.
     */
    public void setEpList(List<ComicEpisode> epList) {
        mEpOrder = EP_ORDER_DESC;
        if (epList != null) {
            mEPList.clear();
            mEPList.addAll(epList);
        }
    }

    /**
     * Reports a different bar-action label for each direction, then reverses the list in place and
     * redraws every row.
     */
    public void clickOrderBtn() {
        if (mEpOrder == EP_ORDER_ASEC) {
            mEpOrder = EP_ORDER_DESC;
            ReaderStat.reportReadBarAction("\u5207\u6362\u5012\u5e8f");
        } else if (mEpOrder == EP_ORDER_DESC) {
            mEpOrder = EP_ORDER_ASEC;
            ReaderStat.reportReadBarAction("\u5207\u6362\u6b63\u5e8f");
        }
        Collections.reverse(mEPList);
        notifyDataSetChanged();
    }

    public int getCurrentOrder() {
        return mEpOrder;
    }

    public void setCurrentEpid(long epid) {
        mCurrentEpid = epid;
    }

    /**
     * Scrolls to the index of the first episode whose id equals mCurrentEpid; if none matches, idx
     * ends at the list size (10 for ten episodes), and that value is passed on as is.
     */
    public void scrollToCurrentEp(RecyclerView rv) {
        int idx = 0;
        for (ComicEpisode ep : mEPList) {
            if (ep.ep_id == mCurrentEpid) {
                break;
            }
            ++idx;
        }

        rv.scrollToPosition(idx);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than the two episode types leaves the holder null; getItemViewType
        // returns only those two.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case ITEM_TYPE_EP:
                holder = new ComicEpisodePosterHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.episode_list_item_poster, parent, false));
                break;

            case ITEM_TYPE_EP_NO_POSTER:
                holder = new ComicEpisodeTextHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.episode_list_item_text, parent, false));
                break;
            default:
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each holder's class is checked before the cast; a holder of the other kind is left
        // unbound.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case ITEM_TYPE_EP: {
                if (holder instanceof ComicEpisodePosterHolder) {
                    ComicEpisodePosterHolder epHolder = (ComicEpisodePosterHolder) holder;
                    epHolder.setCatalogListener(mListener);
                    ComicEpisode ep = mEPList.get(position);
                    epHolder.updateData(ep, null, false);
                    // The selected marker follows mCurrentEpid at bind time, so a new current
                    // episode shows only after the rows are bound again.
                    epHolder.setIsCurrentEp(ep.ep_id == mCurrentEpid);
                }
            } break;
            case ITEM_TYPE_EP_NO_POSTER: {
                if (holder instanceof ComicEpisodeTextHolder) {
                    ComicEpisodeTextHolder epHolder = (ComicEpisodeTextHolder) holder;
                    epHolder.setCatalogListener(mListener);
                    ComicEpisode ep = mEPList.get(position);
                    epHolder.updateData(ep, null, false);
                    epHolder.setIsCurrentEp(ep.ep_id == mCurrentEpid);
                }
            } break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mEPList.size();
    }

    @Override
    public int getItemViewType(int position) {
        int type = ITEM_TYPE_EP;
        if (mWithPoster) {
            type = ITEM_TYPE_EP;
        } else {
            type = ITEM_TYPE_EP_NO_POSTER;
        }

        return type;
    }

    private static class ComicEpisodePosterHolder extends ComicEpisodeHolderBase {
        public ComicEpisodePosterHolder(View itemView) {
            super(itemView);

            // Poster rows also look up the poster image view on top of the shared views.
            mImgPoster = (ComiImageView) itemView.findViewById(R.id.detailspage_ep_poster);

            // The praise icon and count are hidden in both kinds of row.
            mImgPraiseIcon.setVisibility(View.GONE);
            mTxtCount.setVisibility(View.GONE);
        }
    }

    private static class ComicEpisodeTextHolder extends ComicEpisodeHolderBase {
        public ComicEpisodeTextHolder(View itemView) {
            super(itemView);

            mImgPraiseIcon.setVisibility(View.GONE);
            mTxtCount.setVisibility(View.GONE);
        }
    }

    private static class ComicEpisodeHolderBase extends AbstractComicEpisodeHolder
            implements View.OnClickListener {
        private EpisodeCatalogListener      mListener = null;
        private boolean                     mIsCurrentEp = false;

        /**
         * Looks up the row views shared by both layouts and makes the content area the click
         * target, so both layouts are expected to contain these ids.
         */
        public ComicEpisodeHolderBase(View itemView) {
            super(itemView);

            mLayout = (RelativeLayout) ButterKnife.findById(itemView, R.id.detailspage_ep_content);
            mTxtTitle = (TextView) ButterKnife.findById(itemView, R.id.detailspage_ep_title);
            mTxtUpdate = (TextView) ButterKnife.findById(itemView, R.id.detailspage_ep_update);
            mImgPraiseIcon = (ImageView) ButterKnife.findById(itemView, R.id.detailspage_ep_praise_icon);
            mTxtCount = (TextView) ButterKnife.findById(itemView, R.id.detailspage_ep_praise_count);
            mImgUpdateIcon = (ImageView) ButterKnife.findById(itemView, R.id.detailspage_ep_update_logo);
            mTxtIndex = (TextView) ButterKnife.findById(itemView, R.id.detailspage_ep_index);
            mImgPayIcon = (ImageView) ButterKnife.findById(itemView, R.id.detailspage_ep_pay_logo);
            mImgVipIcon = (ImageView) ButterKnife.findById(itemView, R.id.detailspage_ep_vip_logo);
            mIvSelected = (ImageView) ButterKnife.findById(itemView, R.id.detailspage_ep_iv_selected);

            mTvDiscountInfo = (TextView) ButterKnife.findById(itemView, R.id.detail_page_ep_discount_desc);

            mLayout.setOnClickListener(this);
        }

        public void setCatalogListener(EpisodeCatalogListener listener) {
            mListener = listener;
        }

        /**
         * Called on every bind, so a recycled row loses a marker left over from an earlier
         * episode.
         */
        public void setIsCurrentEp(boolean flag) {
            mIsCurrentEp = flag;
            if (mIsCurrentEp) {
                mIvSelected.setVisibility(View.VISIBLE);
            } else {
                mIvSelected.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // If mEPInfo is null, the click reports episode id 0.
            if (mListener != null) {
                mListener.onEpClick(mEPInfo != null ? mEPInfo.ep_id : 0L);
            }
        }
    }
}
