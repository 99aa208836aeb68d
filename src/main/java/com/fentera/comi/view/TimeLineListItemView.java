/*
 * Fills one timeline row from a BriefComiItem. The constructor inflates the row layout into this
 * vertical LinearLayout and then binds the child views with ButterKnife, so the bind must come
 * after the inflate. updateTimeLineItemData writes each item field into its view and can be called
 * again when the row is reused for another item.
 */
package com.fentera.comi.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentera.comi.R;
import com.fentera.comi.data.image.ImageUrlCalculator;
import com.fentera.comi.data.model.BriefComiItem;
import com.fentera.comi.task.business.TimeLineTask;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.widget.ComiImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * One comic row of a timeline day: the left slogan written top to bottom, the cover, the title with
 * the "updated" mark, the author, a short description and the praise count.
 */
public class TimeLineListItemView extends LinearLayout {
    @BindView(R.id.iv_comi_front_cover)
    ComiImageView mImgPoster;
    @BindView(R.id.tv_left_vertical)
    VerticalTextView mTxtVertical;
    @BindView(R.id.tv_comi_title)
    TextView mTxtTitle;
    @BindView(R.id.iv_comi_up)
    ImageView mImgUp;
    @BindView(R.id.tv_comi_author)
    TextView mTxtAuthor;
    @BindView(R.id.tv_comi_describe)
    TextView mTxtDesc;
    @BindView(R.id.tv_praise_count)
    TextView mTvPraiseCount;
    @BindView(R.id.layout_timeline_main)
    View mLayoutMain;

    public TimeLineListItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.timeline_list_item_view, this, true);
        ButterKnife.bind(this);
    }

    public void updateTimeLineItemData(BriefComiItem item) {
        // A null item returns early and leaves the row showing whatever it held before.
        if (item == null) {
            return;
        }
        // ImageUrlCalculator builds the cover url from the item's icon key; the view then loads
        // that url.
        mImgPoster.loadImage(ImageUrlCalculator.makeSuitableWidthBaseImageUrl(item.mIconKey, 3, true));
        // The strong style marks the day's first comics in the accent color, the weak one in gray.
        int color;
        switch (item.mStyle) {
            case TimeLineTask.STYLE_STRONG:
                color = ContextCompat.getColor(getContext(), R.color.common_color_pink);
                break;
            case TimeLineTask.STYLE_WEAK:
                color = ContextCompat.getColor(getContext(), R.color.tab_textcolor_gray);
                break;
            // Any other style value draws the slogan in black.
            default:
                color = ContextCompat.getColor(getContext(), R.color.common_color_black);
                break;
        }
        mTxtVertical.setText(item.mLeftSlogan, color);
        mTxtTitle.setText(item.mTitle);
        // GONE hides the mark and also frees its space in the layout.
        mImgUp.setVisibility(item.mIsUpTag ? View.VISIBLE : View.GONE);
        mTxtAuthor.setText(item.mAuthor);
        mTxtDesc.setText(item.mDescribe);
        // The praise count is passed through ConvertTool.convertLargeNumber before display, not
        // shown as the raw number.
        mTvPraiseCount.setText(ConvertTool.convertLargeNumber(item.mPraiseCount));
    }
}
