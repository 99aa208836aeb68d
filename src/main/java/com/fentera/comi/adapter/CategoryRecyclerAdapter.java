/*
 * Fills a RecyclerView with one full-width header row of up to three category covers, followed by
 * one tile per content category. setData splits the incoming list by category_style, and the
 * constructor fixes the image sizes from the screen width once. onBindViewHolder maps adapter
 * positions onto the two lists, with position 0 reserved for the header. On a click, every cover,
 * header or tile, reports the category through ComiStat and opens CategoryListActivity with its
 * id, title and category_for.
 */
package com.fentera.comi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.activity.CategoryListActivity;
import com.fentera.comi.support.stat.ComiStat;
import com.fentera.comi.task.business.CategoryTask;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.comi.widget.ComiImageView;

import java.util.ArrayList;
import java.util.List;

public class CategoryRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int CONTENT_ITEM = 0;
    private static final int HEADER_ITEM = 1;

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    /**
     * Filled only by setData: entries with category_style 1 go to mHeader, entries with 0 go to
     * mContent.
     */
    private final List<CategoryTask.CategoryContent> mHeader = new ArrayList<>();
    private final List<CategoryTask.CategoryContent> mContent = new ArrayList<>();
    /**
     * Pixel sizes computed once in the constructor from DeviceInfo.getScreenWidth().
     */
    private int headerImageWidth;
    private int headerImageHeight;
    private int contentImageHeight;


    public CategoryRecyclerAdapter(Context context){
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        int headerViewPadding = mContext.getResources().getDimensionPixelOffset(R.dimen.category_item_header_view_padding);
        int headerMiddlePadding = mContext.getResources().getDimensionPixelOffset(R.dimen.category_item_header_middle_margin);
        // Three header images share the screen width minus twice each dimension. Example with a
        // 1080 px screen, 30 px padding and 15 px margin: (1080 - 60 - 30) / 3 = 330.
        headerImageWidth = (DeviceInfo.getScreenWidth() - headerViewPadding * 2 - headerMiddlePadding * 2) / 3;
        // Height keeps a 110:152 ratio to the width; for width 330 this is 330 / 110 * 152 = 456,
        // truncated to int.
        headerImageHeight = (int) (headerImageWidth / 110f * 152f);
        // Half the screen width scaled by 72:180, multiplying before dividing so the height tracks the width.
        // For 1080: 540 * 72 / 180 = 216. For 1000: 500 * 72 / 180 = 200.
        contentImageHeight = DeviceInfo.getScreenWidth() / 2 * 72 / 180;
    }

    /**
     * Both lists are cleared before refilling, so a null argument empties the adapter, and entries
     * with any other category_style are dropped. Observers are not notified here, so the caller
     * must trigger a refresh afterward.
     */
    public void setData(List<CategoryTask.CategoryContent> categoryInfo) {
        mHeader.clear();
        mContent.clear();
        if (categoryInfo != null) {
            for (CategoryTask.CategoryContent content : categoryInfo) {
                if (content.category_style == 1) {
                    mHeader.add(content);
                } else if (content.category_style == 0) {
                    mContent.add(content);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER_ITEM) {
            return new HeaderHolder(mLayoutInflater.inflate(R.layout.category_item_header_view, parent, false));
        } else {
            return new ContentHolder(mLayoutInflater.inflate(R.layout.category_item_content_view, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Content positions are offset by one because the header holds position 0; for example,
        // position 3 binds mContent.get(2).
        switch (getItemViewType(position)) {
            case HEADER_ITEM:
                bindHeaderItem((HeaderHolder) holder);
                break;
            case CONTENT_ITEM:
                if (mContent.size() > 0) {
                    bindContentItem(mContent.get(position - 1), (ContentHolder) holder);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Both fields are final and initialized, so this always returns mContent.size() + 1. The
        // header row is counted even when mHeader is empty, and an empty content list still gives
        // 1.
        return mContent != null && mHeader != null ? mContent.size() + 1 : 0;
    }

    /**
     * Slots are filled in order from mHeader indexes 0, 1 and 2; entries past the third are
     * ignored, and a slot with no entry is left as it was.
     */
    private void bindHeaderItem(HeaderHolder holder) {
        if (mHeader != null) {

            if (mHeader.size() > 0) {
                final CategoryTask.CategoryContent content0 = mHeader.get(0);
                // 按屏幕宽度计算的尺寸设置LayoutParams
                ViewGroup.LayoutParams layoutParams = holder.mIvCategoryHeaderLeft.getLayoutParams();
                layoutParams.width = headerImageWidth;
                layoutParams.height = headerImageHeight;
                holder.mIvCategoryHeaderLeft.setLayoutParams(layoutParams);
                holder.mIvCategoryHeaderLeft.loadImage(content0.category_cover_url);
                // The listener captures the entry bound now, so a recycled holder gets a new
                // listener on each bind.
                holder.mIvCategoryHeaderLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ComiStat.reportCategoryClick(content0.category_for, content0.category_title);
                        mContext.startActivity(
                                new ComiIntent.Builder(mContext, CategoryListActivity.class)
                                        .putCategoryPageParams(content0.category_id, content0.category_title, content0.category_for)
                                        .build());
                    }
                });
            }

            if (mHeader.size() > 1) {
                final CategoryTask.CategoryContent content1 = mHeader.get(1);
                // 按屏幕宽度计算的尺寸设置LayoutParams
                ViewGroup.LayoutParams layoutParams = holder.mIvCategoryHeaderMiddle.getLayoutParams();
                layoutParams.width = headerImageWidth;
                layoutParams.height = headerImageHeight;
                holder.mIvCategoryHeaderMiddle.setLayoutParams(layoutParams);
                holder.mIvCategoryHeaderMiddle.loadImage(content1.category_cover_url);
                holder.mIvCategoryHeaderMiddle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ComiStat.reportCategoryClick(content1.category_for, content1.category_title);
                        mContext.startActivity(
                                new ComiIntent.Builder(mContext, CategoryListActivity.class)
                                        .putCategoryPageParams(content1.category_id, content1.category_title, content1.category_for)
                                        .build());
                    }
                });
            }

            if (mHeader.size() > 2) {
                final CategoryTask.CategoryContent content2 = mHeader.get(2);
                // 按屏幕宽度计算的尺寸设置LayoutParams
                ViewGroup.LayoutParams layoutParams = holder.mIvCategoryHeaderRight.getLayoutParams();
                layoutParams.width = headerImageWidth;
                layoutParams.height = headerImageHeight;
                holder.mIvCategoryHeaderRight.setLayoutParams(layoutParams);
                holder.mIvCategoryHeaderRight.loadImage(content2.category_cover_url);
                holder.mIvCategoryHeaderRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ComiStat.reportCategoryClick(content2.category_for, content2.category_title);
                        mContext.startActivity(
                                new ComiIntent.Builder(mContext, CategoryListActivity.class)
                                        .putCategoryPageParams(content2.category_id, content2.category_title, content2.category_for)
                                        .build());
                    }
                });
            }
        }
    }

    /**
     * Only the height is overridden, so the tile keeps the width given by its layout.
     */
    private void bindContentItem(final CategoryTask.CategoryContent content, ContentHolder holder) {
        // 按屏幕宽度计算的尺寸设置LayoutParams
        ViewGroup.LayoutParams layoutParams = holder.mIvCategoryItem.getLayoutParams();
        layoutParams.height = contentImageHeight;
        holder.mIvCategoryItem.setLayoutParams(layoutParams);
        holder.mIvCategoryItem.loadImage(content.category_cover_url);
        holder.mIvCategoryItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ComiStat.reportCategoryClick(content.category_for, content.category_title);
                mContext.startActivity(
                        new ComiIntent.Builder(mContext, CategoryListActivity.class)
                                .putCategoryPageParams(content.category_id, content.category_title, content.category_for)
                                .build());
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every later position is a content tile.
        if (position == 0){
            return HEADER_ITEM;
        }
        return CONTENT_ITEM;
    }

    /**
     * Holder for the header row; its three image views are bound from the inflated header layout.
     */
    public static class HeaderHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_category_header_left)
        ComiImageView mIvCategoryHeaderLeft;
        @BindView(R.id.iv_category_header_middle)
        ComiImageView mIvCategoryHeaderMiddle;
        @BindView(R.id.iv_category_header_right)
        ComiImageView mIvCategoryHeaderRight;

        HeaderHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Replacing the item view's layout params with full-span StaggeredGridLayoutManager
            // params makes the header stretch across every column instead of taking one.
            StaggeredGridLayoutManager.LayoutParams layoutParams =
                    new StaggeredGridLayoutManager.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setFullSpan(true);
            itemView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Holder for one content tile; its image view is bound from the item view.
     */
    public static class ContentHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_category_item)
        ComiImageView mIvCategoryItem;

        ContentHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
