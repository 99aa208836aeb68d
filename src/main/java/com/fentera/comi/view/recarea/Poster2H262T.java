/*
 * Lays out up to two recommendation posters side by side in one row, each a RelativeLayout
 * inflated with an image and a title. updateRecArea creates, updates or removes the left and right
 * PosterView from the first two entries of the area's data list. It clears the cached width
 * whenever a child is added, so the next onMeasure sizes it. onMeasure derives one shared child
 * size from the row width and the gaps, onLayout places both children from it, and the row is
 * exactly one poster high. While attached, the row follows skin changes for its background and
 * retries failed poster images on HomePageRefreshEvent.
 */
package com.fentera.comi.view.recarea;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fentera.comi.R;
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
 * Poster2H262T
 */
public class Poster2H262T extends ViewGroup implements ISkinUpdate {
    private static final String TAG = "Poster2H262T";

    /**
     * Ratio of a poster's height to its width; onMeasure multiplies the child width by it.
     */
    private static final float POSTER_VIEW_HORIZONTAL_SCALE = 0.4852f;

    // Fields
    private PosterView mPosterLeft = null;
    private PosterView mPosterRight = null;
    private RecArea mArea = null;
    /**
     * Width last used to size the children; onMeasure skips re-measuring them while the incoming
     * width matches, and updateRecArea sets it to 0 to force a new pass.
     */
    private int     mRootWidth = 0;
    /**
     * Outer margin and gap between the posters, filled lazily by checkBase; both come from the
     * same dimension resource.
     */
    private int     mSideGap = 0;
    private int     mInterval = 0;
    private int     mChildWidth = 0;
    private int     mChildHeight = 0;

    // Constructor
    public Poster2H262T(Context context) {
        super(context);
    }

    public Poster2H262T(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Override
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Register for events
        EventCenter.register(this);

        // The background is set on every attach as well as on theme updates, so a skin change made
        // while detached is still picked up.
        updateBackground();
        SkinManager.getInstance().attach(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Unregister
        EventCenter.unregister(this);

        // Detaching from SkinManager and the event bus pairs with onAttachedToWindow, so a
        // detached row gets neither theme callbacks nor refresh events.
        SkinManager.getInstance().detach(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Gap sizes must be known before the child width is derived from them.
        checkBase();

        int newWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (newWidth != mRootWidth) {
            mRootWidth = newWidth;

            // Both side gaps and the one gap between the posters are taken off before halving,
            // e.g. a width of 1080 with 30px gaps gives (1080 - 60 - 30) / 2 = 495.
            mChildWidth = (mRootWidth - mSideGap * 2 - mInterval) / 2;
            // The poster's height follows its width, e.g. (int)(495 * 0.4852) = 240.
            mChildHeight = (int)(mChildWidth * POSTER_VIEW_HORIZONTAL_SCALE);

            if (mPosterLeft != null) {
                mPosterLeft.measure(MeasureSpec.makeMeasureSpec(mChildWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(mChildHeight, MeasureSpec.EXACTLY));
            }

            if (mPosterRight != null) {
                mPosterRight.measure(MeasureSpec.makeMeasureSpec(mChildWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(mChildHeight, MeasureSpec.EXACTLY));
            }
        }

        // This only sets the row's own measured size, with the height forced to one poster's
        // height; children are measured above, and only when the width changed.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mChildHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        checkBase();

        // Before the first measure both sizes are 0, so no child is placed.
        if (mChildWidth > 0 && mChildHeight > 0) {
            if (mPosterLeft != null) {
                mPosterLeft.layout(mSideGap, 0, mSideGap + mChildWidth, mChildHeight);
            }

            if (mPosterRight != null) {
                // The right poster starts after the left one plus the gap, e.g. with a child width
                // of 495 and 30px gaps it spans 555 to 1050.
                mPosterRight.layout(mSideGap + mInterval + mChildWidth, 0, mSideGap + mInterval + mChildWidth * 2, mChildHeight);
            }
        }
    }

    @Override
    public void onThemeUpdate() {
        updateBackground();
    }

    //Self
    private void initView() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private void updateBackground() {
        this.setBackgroundColor(SkinManager.getInstance().getColor(R.color.ns_common_color_white));
    }

    /**
     * Resources are read until both gaps are positive; if the dimension resolves to 0, the lookup
     * repeats on each measure and layout.
     */
    private void checkBase() {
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
        mArea = area;

        // mArea is stored first, so a null area also disables click handling; a null list leaves
        // the current posters as they are.
        if (mArea == null || mArea.mDataList == null) {
            return;
        }

        if (mArea.mDataList.size() > 0) {
            if (mPosterLeft == null) {
                mPosterLeft = new PosterView(getContext());

                // A new child has never been measured, so the cached width is cleared to make the
                // next onMeasure size it.
                mRootWidth = 0;
                addView(mPosterLeft);
            }

            mPosterLeft.updateAreaContent(mArea.mDataList.get(0), 1);
        } else if (mPosterLeft != null) {
            removeView(mPosterLeft);
            mPosterLeft = null;
        }

        if (mArea.mDataList.size() > 1) {
            if (mPosterRight == null) {
                mPosterRight = new PosterView(getContext());

                mRootWidth = 0;
                addView(mPosterRight);
            }

            mPosterRight.updateAreaContent(mArea.mDataList.get(1), 2);
        } else if (mPosterRight != null) {
            removeView(mPosterRight);
            mPosterRight = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(HomePageRefreshEvent event) {
        if (event == null) {
            return;
        }

        // Each poster re-requests its image only if its last load failed, as checked in
        // notifyRefresh.
        if (mPosterLeft != null) {
            ComiLog.logWarn(TAG, "Poster2H262T LEFT image load failed , do retry");
            mPosterLeft.notifyRefresh();
        }

        if (mPosterRight != null) {
            ComiLog.logWarn(TAG, "Poster2H262T RIGHT image load failed , do retry");
            mPosterRight.notifyRefresh();
        }
    }

    /**
     * One poster cell that keeps the content it shows and its 1-based slot, both used by onClick
     * to run the action and report the click.
     */
    private class PosterView extends RelativeLayout implements View.OnClickListener {
        private ComiImageView       mImgPoster = null;
        private TextView            mTxtTitle = null;
        private RecArea.AreaContent mAreaContent = null;
        private int                 mIndex = 0;

        public PosterView(Context context) {
            super(context);
            initView(context);
        }

        public PosterView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initView(context);
        }

        private void initView(Context context) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflating with this view as root attaches the layout's views directly under the
            // RelativeLayout.
            View view = inflater.inflate(R.layout.rec_poster_2_h_262_t, this);

            mImgPoster = (ComiImageView)ButterKnife.findById(view, R.id.rec_poster_2_h_262_t_img);
            mTxtTitle = (TextView) ButterKnife.findById(view, R.id.rec_poster_2_h_262_t_txt);

            this.setOnClickListener(this);
        }

        public void updateAreaContent(RecArea.AreaContent content, int index) {
            mAreaContent = content;
            mIndex = index;

            // A null content only records the index; the title and image keep what they showed
            // before.
            if (mAreaContent != null) {
                mTxtTitle.setText(mAreaContent.mTitle);
                mImgPoster.loadImage(ImageUrlCalculator.makeSuitableWidthBaseImageUrl(mAreaContent.mPoster, 2, true));
            }
        }

        public void notifyRefresh() {
            // Reload only when the previous load ended in display state 3
            if (mImgPoster != null && mAreaContent != null &&
                    mImgPoster.getImageDisplayState() == AbstractComiImageView.IMAGE_DISPLAY_STATE_FAILED) {
                // Uses the same URL arguments as updateAreaContent so the retry asks for the same
                // image.
                mImgPoster.loadImage(ImageUrlCalculator.makeSuitableWidthBaseImageUrl(mAreaContent.mPoster, 2, true));
            }
        }

        @Override
        public void onClick(View v) {
            if (mAreaContent != null && mArea != null) {
                // The content's action runs on every click; the statistics report below is made
                // only for comic and anime recommendation areas.
                ComiData.handleContentAction(getContext(), mAreaContent, mArea.getStatInfo());

                switch (mArea.mAreaUse) {
                    case RecArea.AREA_USE_IN_COMIC_REC:
                    case RecArea.AREA_USE_IN_ANIME_REC:
                        // The reported position is the area's start index plus the slot, e.g.
                        // start 4 and the right poster give 6.
                        ComiStat.reportHomePageClicks(mArea.mAreaFor, mArea.mAreaTitle, mArea.mIndexStart + mIndex);
                        break;
                }
            }
        }
    }
}
