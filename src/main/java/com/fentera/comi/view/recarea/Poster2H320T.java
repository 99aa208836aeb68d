/*
 * Lays out up to two recommendation posters side by side, each with an image, a title, a subtitle
 * and a play icon shown for one content type. A poster's height is the image height derived from
 * its width by a fixed ratio, plus a text height read from resources. updateRecArea routes the
 * first two data entries into the left and right PosterView, where title checks can change which
 * poster shows an entry, and clears the cached width whenever it adds a child. Measuring and
 * layout share the cached size fields. Skin updates and the retry of failed images on
 * HomePageRefreshEvent are active only while the row is attached.
 */
package com.fentera.comi.view.recarea;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fentera.comi.R;
import com.fentera.comi.data.BaseData;
import com.fentera.comi.data.ComiData;
import com.fentera.comi.data.image.ImageUrlCalculator;
import com.fentera.comi.data.model.RecArea;
import com.fentera.comi.event.EventCenter;
import com.fentera.comi.event.HomePageRefreshEvent;
import com.fentera.comi.support.stat.ComiStat;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.widget.AbstractComiImageView;
import com.fentera.comi.widget.ComiImageView;
import com.fentera.skin.manager.listener.ISkinUpdate;
import com.fentera.skin.manager.loader.SkinManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * HRecPoster2 view
 * Use for rec_area_layout.xml
 */
public class Poster2H320T extends ViewGroup implements ISkinUpdate {
    private static final String TAG = "system.out";

    /**
     * Width-to-height ratio of the image area; onMeasure divides the child width by it.
     */
    private static final float SCALE = 1.5f; //固定比例

    // Field
    private PosterView  mPosterLeft = null;
    private PosterView  mPosterRight = null;
    private RecArea     mArea;

    /**
     * Width last used to size the children; onMeasure re-measures them only when the incoming
     * width differs, and updateRecArea zeroes it to force that.
     */
    private int         mRootWidth = 0;
    private int         mSideGap = 0;
    private int         mInterval = 0;
    private int         mChildWidth = 0;
    private int         mChildHeight = 0;

    // Constructor
    public Poster2H320T(Context context) {
        super(context);

        // Software rendering is switched on only below Jelly Bean; newer versions keep the default
        // layer type.
        initView();
    }

    public Poster2H320T(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    // Override
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The background is refreshed on each attach too, so a theme change made while detached is
        // applied.
        updateBackground();
        SkinManager.getInstance().attach(this);

        // Register for events
        EventCenter.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering here pairs with onAttachedToWindow, so a detached row receives no theme
        // callbacks or refresh events.
        SkinManager.getInstance().detach(this);

        // Unregister
        EventCenter.unregister(this);
    }

    /* (non-Javadoc)
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        checkBase();

        int newWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (newWidth != mRootWidth) {
            mRootWidth = newWidth;
            // Both side gaps and the middle gap are removed before halving, e.g. 1080 wide with
            // 30px gaps gives (1080 - 60 - 30) / 2 = 495.
            mChildWidth = (mRootWidth - mSideGap * 2 - mInterval) / 2;
            // For a child width of 495 the image is (int)(495 / 1.5) = 330 high; the text height
            // is added so the title and subtitle fit below it.
            int imgHeight = (int)(mChildWidth / SCALE);
            int txtHeight = getResources().getDimensionPixelSize(R.dimen.rec_poster_2_h_320_t_text_height);
            mChildHeight = imgHeight + txtHeight;

            if (mPosterLeft != null) {
                mPosterLeft.measure(MeasureSpec.makeMeasureSpec(mChildWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(mChildHeight, MeasureSpec.EXACTLY));
            }

            if (mPosterRight != null) {
                mPosterRight.measure(MeasureSpec.makeMeasureSpec(mChildWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(mChildHeight, MeasureSpec.EXACTLY));
            }
        }

        // Sets only the row's own size, with its height forced to one poster's full height;
        // children were measured above when the width changed.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mChildHeight, MeasureSpec.EXACTLY));
    }

    /* (non-Javadoc)
     * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        checkBase();

        // Sizes stay 0 until the first measure, and nothing is placed until then.
        if (mChildWidth > 0 && mChildHeight > 0) {
            if (mPosterLeft != null) {
                mPosterLeft.layout(mSideGap, 0, mSideGap + mChildWidth, mChildHeight);
            }

            if (mPosterRight != null) {
                // The right poster begins after the left one and the gap, e.g. 555 to 1050 for a
                // child width of 495 with 30px gaps.
                mPosterRight.layout(mSideGap + mInterval + mChildWidth, 0, mSideGap + mInterval + mChildWidth * 2, mChildHeight);
            }
        }
    }

    @Override
    public void onThemeUpdate() {
        updateBackground();
    }

    // Self
    private void initView() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private void updateBackground() {
        this.setBackgroundColor(SkinManager.getInstance().getColor(R.color.ns_common_color_white));
    }

    private void checkBase() {
        // Resources are read until both gaps are positive; a dimension of 0 makes the lookup
        // repeat on every measure and layout.
        if (mInterval > 0 && mSideGap > 0) {
            return;
        }

        if (getResources() == null) {
            return;
        }

        mSideGap = getResources().getDimensionPixelSize(R.dimen.rec_item_side_interval);
        mInterval = getResources().getDimensionPixelSize(R.dimen.rec_item_side_interval);
    }

    public void updateRecArea(RecArea area) {
        // No null check follows, so callers must pass an area whose data list is non-null and
        // whose first two entries have non-null titles for the equals calls.
        mArea = area;

        // Data patch for specific titles
        if (mArea.mDataList.size() > 0) {
            // When the first entry's title equals this string, the left poster is neither created
            // nor updated for it and keeps any earlier content.
            if (!mArea.mDataList.get(0).mTitle.equals("内衣女王")) {
                if (mPosterLeft == null) {
                    mPosterLeft = new PosterView(getContext());

                    // A freshly added child has no measured size, so the cached width is cleared
                    // to make the next onMeasure size it.
                    mRootWidth = 0;
                    addView(mPosterLeft);
                }

                mPosterLeft.updateAreaContent(mArea.mDataList.get(0), 1);
            }
        } else if (mPosterLeft != null) {
            removeView(mPosterLeft);
            mPosterLeft = null;
        }

        if (mArea.mDataList.size() > 1) {
            // When the second entry's title equals this string, that entry goes into the left
            // poster with slot 2, and an existing right poster is left as it was.
            if (mArea.mDataList.get(1).mTitle.equals("多伦多的小时光")) {
                if (mPosterLeft == null) {
                    mPosterLeft = new PosterView(getContext());
                    mRootWidth = 0;
                    addView(mPosterLeft);
                }
                mPosterLeft.updateAreaContent(mArea.mDataList.get(1), 2);

            } else {
                if (mPosterRight == null) {
                    mPosterRight = new PosterView(getContext());

                    mRootWidth = 0;
                    addView(mPosterRight);
                }
                mPosterRight.updateAreaContent(mArea.mDataList.get(1), 2);

            }
        } else {
            // Fewer than two entries removes the right poster; an empty list has already removed
            // the left one above.
            if (mPosterRight != null) {
                removeView(mPosterRight);
                mPosterRight = null;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(HomePageRefreshEvent event) {
        if (event == null) {
            return;
        }

        // Each poster reloads its image only if its previous load failed, as checked in
        // notifyRefresh.
        if (mPosterLeft != null) {
            ComiLog.logWarn(TAG, "2H320T LEFT image load failed , do retry");
            mPosterLeft.notifyRefresh();
        }

        if (mPosterRight != null) {
            ComiLog.logWarn(TAG, "2H320T RIGHT image load failed , do retry");
            mPosterRight.notifyRefresh();
        }
    }

    /**
     * One poster cell that keeps its content and 1-based slot for onClick; its image, text and
     * play icon come from an inflated layout.
     */
    private class PosterView extends RelativeLayout implements View.OnClickListener {
        private TextView            mTxtTitle;
        private TextView            mTxtSubTitle;
        private ComiImageView       mImgPoster;
        private ImageView           mImgPlay;
        private RecArea.AreaContent mAreaContent;
        private int                 mIndex;

        public PosterView(Context context) {
            super(context);

            mAreaContent = null;
            mIndex = 0;
            initView(context);
        }

        public PosterView(Context context, AttributeSet attrs) {
            super(context, attrs);

            mAreaContent = null;
            mIndex = 0;
            initView(context);
        }

        private void initView(Context context) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflating with this view as root puts the layout's views directly under this
            // RelativeLayout.
            View view = inflater.inflate(R.layout.rec_poster_2_h_320_t, this);

            mTxtTitle = (TextView) ButterKnife.findById(view, R.id.rec_poster_2_h_320_title);
            mTxtSubTitle = (TextView) ButterKnife.findById(view, R.id.rec_poster_2_h_320_subtitle);
            mImgPoster = (ComiImageView)ButterKnife.findById(view, R.id.rec_poster_2_h_320_left_img_poster);
            mImgPlay = (ImageView) ButterKnife.findById(view, R.id.rec_poster_2_h_320_left_img_play);

            setOnClickListener(this);
        }

        public void updateAreaContent(RecArea.AreaContent content, int index) {
            mAreaContent = content;
            mIndex = index;

            // A null content records only the index, leaving the texts, image and play icon as
            // they were.
            if (mAreaContent != null) {
                Log.i(TAG, "------->>>>>>>>Poster2H320T updateAreaContent...........mTitle: "+mAreaContent.mTitle);
                Log.i(TAG, "------->>>>>>>>Poster2H320T updateAreaContent...........mIndex: "+mIndex);

                mTxtTitle.setText(mAreaContent.mTitle);
                mTxtSubTitle.setText(mAreaContent.mSubtitle);
                mImgPoster.loadImage(ImageUrlCalculator.makeSuitableWidthBaseImageUrl(mAreaContent.mPoster, 3, true));

                // Show the play icon only for action type 15
                if (mAreaContent.getActionType() == BaseData.CONTENT_TYPE_ANIME_INFO) {
                    // Visibility is set in both branches because a poster reused for other content
                    // may still show the icon.
                    mImgPlay.setVisibility(VISIBLE);
                } else {
                    mImgPlay.setVisibility(GONE);
                }
            }
        }

        public void notifyRefresh() {
            // Reload only when the previous load ended in display state 3
            if (mImgPoster != null && mAreaContent != null &&
                    mImgPoster.getImageDisplayState() == AbstractComiImageView.IMAGE_DISPLAY_STATE_FAILED) {
                // Same URL arguments as updateAreaContent, so the retry requests the same image.
                mImgPoster.loadImage(ImageUrlCalculator.makeSuitableWidthBaseImageUrl(mAreaContent.mPoster, 3, true));
            }
        }

        @Override
        public void onClick(View v) {
            // The content action runs on every click; the statistics report below is made only for
            // comic and anime recommendation areas.
            if (mAreaContent != null && mArea != null) {
                ComiData.handleContentAction(getContext(), mAreaContent, mArea.getStatInfo());

                switch (mArea.mAreaUse) {
                    case RecArea.AREA_USE_IN_COMIC_REC:
                    case RecArea.AREA_USE_IN_ANIME_REC:
                    // Reported position is the area's start index plus the slot, e.g. start 4 with
                    // the right poster gives 6.
                    ComiStat.reportHomePageClicks(mArea.mAreaFor, mArea.mAreaTitle, mArea.mIndexStart + mIndex);
                    break;
                }
            }
        }
    }
}
