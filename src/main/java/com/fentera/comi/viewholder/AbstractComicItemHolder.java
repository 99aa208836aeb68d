/*
 * Binds a ComicContent to a list row whose views are found by resource id in the constructor.
 * updateComicContent fills the poster and two text lines, and updateStatInfo stores stats for
 * later. A click on the content layout passes both the content and the stats to ComiData.
 * updateViewSize can enlarge the poster relative to the screen width, keeping a fixed
 * width-to-height ratio.
 */
package com.fentera.comi.viewholder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentera.comi.R;
import com.fentera.comi.data.BaseData;
import com.fentera.comi.data.ComiData;
import com.fentera.comi.data.image.ImageUrlCalculator;
import com.fentera.comi.data.model.ComicContent;
import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.comi.widget.ComiImageView;

public abstract class AbstractComicItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    @NonNull
    protected Context mContext;
    /**
     * Only read on click; it may still be null at that point and is passed on as it is.
     */
    private StatInfo mStatInfo = null;

    protected ComicContent mContent;
    protected RelativeLayout mLayoutContent;
    protected ComiImageView mPoster;
    protected ImageView mImgPlay;
    protected TextView mTxtLine1;
    protected TextView mTxtLine2;
    protected TextView mTxtLine3;

    // 封面尺寸
    public static final float SCALE_POSTER_W_OF_H = 1.5f; // 宽为高的1.5，横图
    private static final float SCALE_POSTER_W_OF_SCREEN = 0.3f;  // 宽为屏宽的30%

    public AbstractComicItemHolder(View itemView) {
        super(itemView);
        mContext = itemView.getContext();

        // The item layout must contain the comic_item_content view, since a listener is set on it
        // right away.
        mLayoutContent = (RelativeLayout) itemView.findViewById(R.id.comic_item_content);
        mTxtLine1 = (TextView) itemView.findViewById(R.id.comic_item_txt_line1);
        mTxtLine2 = (TextView) itemView.findViewById(R.id.comic_item_txt_line2);
        mTxtLine3 = (TextView) itemView.findViewById(R.id.comic_item_txt_line3);
        mPoster = (ComiImageView) itemView.findViewById(R.id.comic_item_poster);
        mImgPlay = (ImageView) itemView.findViewById(R.id.comic_item_play);

        // Only the content layout is clickable, so taps elsewhere in the row do nothing.
        mLayoutContent.setOnClickListener(this);
    }

    /**
     * A null content keeps the old poster and text; only mContent is cleared, which turns later
     * clicks into no-ops.
     */
    public void updateComicContent(ComicContent content) {
        mContent = content;

        if (mContent != null) {
            mPoster.loadImage(ImageUrlCalculator.makeSuitableWidthBaseImageUrl(mContent.content_poster, 3, true));
            mTxtLine1.setText(mContent.content_title);
            mTxtLine2.setText(mContent.content_subtitle);

            // action type 15 shows the play icon
            if (content.getActionType() != BaseData.CONTENT_TYPE_ANIME_INFO) {
                mImgPlay.setVisibility(View.GONE);
            } else {
                mImgPlay.setVisibility(View.VISIBLE);
            }
        }
    }

    public void updateStatInfo(StatInfo info) {
        mStatInfo = info;
    }

    /**
     * Only ever grows the poster: with a 1080 px screen the new width is 324 px and the height
     * 324/1.5 = 216 px, applied only if 324 exceeds the default dimension.
     */
    protected  void  updateViewSize() {
        int screenWidth = DeviceInfo.getScreenWidth();
        // An unknown screen width of 0 or less leaves the layout size unchanged.
        if (screenWidth > 0 && mPoster != null) {
            int defaultWidth = mContext.getResources().getDimensionPixelSize(R.dimen.content_item_poster_width);
            int newWidth = (int)(screenWidth * SCALE_POSTER_W_OF_SCREEN);
            if (newWidth > defaultWidth) {
                ViewGroup.LayoutParams params = mPoster.getLayoutParams();
                params.width = newWidth;
                params.height = (int)(newWidth/SCALE_POSTER_W_OF_H);
                mPoster.setLayoutParams(params);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks before the first non-null content do nothing.
        if (mContent != null) {
            ComiData.handleContentAction(mContext, mContent, mStatInfo);
        }
    }
}
