/*
 * Fills one episode row of a list from a ComicEpisode and its EpisodeExtInfo. The constructor only
 * keeps the context, so subclasses must assign the view fields before updateData runs. Views
 * checked for null are optional, but mTxtTitle, mTxtUpdate and mImgUpdateIcon are used directly
 * whenever an episode is given. The setters only store values for subclasses. Praise and divider
 * state are refreshed on every updateData call, even when the episode is null.
 */
package com.fentera.comi.viewholder;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentera.comi.data.BaseData;
import com.fentera.comi.data.image.ImageUrlCalculator;
import com.fentera.comi.data.model.Bookmark;
import com.fentera.comi.data.model.ComicEpisode;
import com.fentera.comi.data.model.EpisodeExtInfo;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.ui.ComiUiGlue;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.view.interfaces.AbstractLinkageScrollListener;
import com.fentera.comi.widget.ComiImageView;
import com.fentera.skin.manager.loader.SkinManager;
import com.fentera.ui.R;

import java.util.List;

/**
 * Base row holder; subclasses find the views and can use the stored activity, episode IDs, comic
 * title and scroll listener.
 */
public abstract class AbstractComicEpisodeHolder extends RecyclerView.ViewHolder {
    @NonNull
    protected Context mContext;

    protected Activity mActivity = null;
    protected ComicEpisode mEPInfo = null;
    protected List<Long> mEPIDList = null;
    protected String mComicTitle = null;
    protected AbstractLinkageScrollListener mLinkageScrollLis = null;

    protected ComiImageView mImgPoster;
    protected RelativeLayout mLayout;
    protected TextView mTxtTitle;
    protected TextView mTxtIndex;
    protected ImageView mImgUpdateIcon;
    protected TextView mTxtUpdate;
    protected  ImageView mImgVipIcon;
    protected ImageView mImgPayIcon;
    protected TextView mTvDiscountInfo;

    protected  ImageView mIvSelected;
    protected ImageView mImgPraiseIcon;
    protected TextView  mTxtCount;
    protected View mLine;

    public AbstractComicEpisodeHolder(View itemView) {
        super(itemView);
        mContext = itemView.getContext();
    }

    public void setLinkageScrollListener(AbstractLinkageScrollListener lis) {
        mLinkageScrollLis = lis;
    }

    public void setActivity(Activity activity){
        mActivity = activity;
    }

    public void updateEPIDList(List<Long> epIDList) {
        mEPIDList = epIDList;
    }

    public void setComicTitle(String comicTitle) {
        mComicTitle = comicTitle;
    }

    /**
     * With a null episode the previous episode views stay untouched, but the praise icon, count
     * and divider are still reset from ext and isEdition.
     */
    public void updateData(ComicEpisode ep, EpisodeExtInfo ext, boolean isEdition) {
        mEPInfo = ep;

        if (mEPInfo != null) {
            if (mImgPoster != null) {
                mImgPoster.loadImage(ImageUrlCalculator.makeSuitableWidthBaseImageUrl(mEPInfo.ep_poster, 4, true));
            }

            // mTxtTitle has no null check here, so every subclass must assign it.
            mTxtTitle.setText(mEPInfo.ep_title);
            if (!TextTool.isEmpty(mEPInfo.update_date)) {
                mTxtUpdate.setText(mEPInfo.update_date);
                mTxtUpdate.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the date's space in the layout, so the row does
                // not shift when the date is missing.
                mTxtUpdate.setVisibility(View.INVISIBLE);
            }

            // Read state decides the title color: the bookmarked episode and any episode with a
            // readmark get the second text color, the rest the first; only the bookmarked one
            // shows the selected icon.
            Bookmark bm = ComiUiGlue.queryBookmark(mEPInfo.comic_id);
            if (bm != null && bm.mEpisodeID == mEPInfo.ep_id) {
                mTxtTitle.setTextColor(SkinManager.getInstance().getColor(R.color.common_text_no2));
                if (mIvSelected != null) {
                    mIvSelected.setVisibility(View.VISIBLE);
                }
            } else {
                if (ComiUiGlue.queryReadmark(mEPInfo.comic_id, mEPInfo.ep_id) != null) {
                    mTxtTitle.setTextColor(SkinManager.getInstance().getColor(R.color.common_text_no2));
                    if (mIvSelected != null) {
                        mIvSelected.setVisibility(View.GONE);
                    }
                } else {
                    mTxtTitle.setTextColor(SkinManager.getInstance().getColor(R.color.common_text_no1));
                    if (mIvSelected != null) {
                        mIvSelected.setVisibility(View.GONE);
                    }
                }
            }
            // Seconds are compared, so update_time is read as epoch seconds; an episode updated
            // 3600 s ago gets the icon (3600 ≤ 86400), one updated 90000 s ago does not.
            long now = System.currentTimeMillis()/1000;
            if ((now - mEPInfo.update_time) <= (60 * 60 * 24)) {
                mImgUpdateIcon.setVisibility(View.VISIBLE);
            } else {
                mImgUpdateIcon.setVisibility(View.GONE);
            }
            if (mTxtIndex != null) {
                mTxtIndex.setText(String.format(mContext.getString(R.string.detailspage_ep_index), mEPInfo.index));
            }

            if (mImgVipIcon != null) {
                // A vip object whose vip_type is 0 hides the icon just like a missing vip.
                if ( mEPInfo.vip != null && mEPInfo.vip.vip_type != 0) {
                    mImgVipIcon.setVisibility(View.VISIBLE);
                } else {
                    mImgVipIcon.setVisibility(View.GONE);
                }
            }

            if (mImgPayIcon != null) {
                // Any product_info shows a price icon; the purchase check in the user cache only
                // chooses between the paid and the to-pay image.
                if (mEPInfo.product_info != null ) {
                    if (UserCache.isProductBuyed(mEPInfo.product_info)) {
                        mImgPayIcon.setImageResource(R.drawable.episode_item_paid_logo);
                    } else {
                        mImgPayIcon.setImageResource(R.drawable.episode_item_pay_logo);
                    }

                    mImgPayIcon.setVisibility(View.VISIBLE);
                } else {
                    mImgPayIcon.setVisibility(View.GONE);
                }
            }

            if (mTvDiscountInfo != null) {
                // The discount text needs both product info and a non-empty description, otherwise
                // the view is hidden.
                if (mEPInfo.product_info != null && !TextTool.isEmpty(mEPInfo.product_info.discount_desc)) {
                    mTvDiscountInfo.setVisibility(View.VISIBLE);
                    mTvDiscountInfo.setText(mEPInfo.product_info.discount_desc);
                } else {
                    mTvDiscountInfo.setVisibility(View.GONE);
                }
            }
        }

        // Defaults used when ext is null: a count of 0 and the unpraised icon.
        long count = 0;
        boolean hasPraised = false;
        if (ext != null) {
            count = ext.mPraiseCount;
            hasPraised = ext.mPraise == BaseData.PRAISED_ALREADY;
        }
        if (mImgPraiseIcon != null) {
            mImgPraiseIcon.setImageResource(hasPraised ? R.drawable.praise_rose_normal : R.drawable.praise_not_rose_normal);
        }
        if (mTxtCount != null) {
            mTxtCount.setTextColor(mContext.getResources().getColor(R.color.common_text_no2));
            // The long count is narrowed to int before it is formatted for display.
            mTxtCount.setText(ConvertTool.convertLargeNumber((int)count));
        }

        if (mLine != null) {
            // In edition mode the divider is removed, otherwise it is shown.
            mLine.setVisibility(isEdition ? View.GONE : View.VISIBLE);
        }
    }

}
