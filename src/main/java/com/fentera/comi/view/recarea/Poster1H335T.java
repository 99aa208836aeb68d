/*
 * Shows the first item of a recommendation area as one full-width poster card with a title, a
 * subtitle and a play badge for anime entries. updateRecArea creates, fills or removes the inner
 * PosterView. onMeasure sizes the card from the parent width, and onLayout places it between the
 * side gaps. The view registers on attach and unregisters on detach for two things: skin changes,
 * which repaint its white background, and home page refresh events, which retry a poster image
 * whose load failed.
 */
package com.fentera.comi.view.recarea;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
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

public class Poster1H335T extends ViewGroup implements ISkinUpdate {
    private static final String TAG = "Poster1H440T";

    /**
     * Image height as a fraction of the card width; onMeasure adds the text strip height on top of
     * it.
     */
    private static final float POSTER_VIEW_LARGE_HORIZONTAL_SCALE = 0.3102f;

    /**
     * The single child card. It stays null until updateRecArea sees a non-empty data list, and it
     * is set back to null when the list becomes empty.
     */
    private PosterView mPoster = null;
    private RecArea mArea = null;

    /**
     * Last width the card was measured for; 0 forces the next onMeasure to measure the card again.
     */
    private int mRootWidth = 0;
    private int mSideGap = 0;
    private int mInterval = 0;
    private int mChildWidth = 0;
    private int mChildHeight = 0;

    public Poster1H335T(Context context) {
        super(context);
        initView();
    }

    public Poster1H335T(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        EventCenter.register(this);

        updateBackground();
        SkinManager.getInstance().attach(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        EventCenter.unregister(this);

        SkinManager.getInstance().detach(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The gaps must be loaded before they enter the width and height math below.
        checkBase();

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // The card is measured only when the incoming width changes, so a newly added card depends
        // on updateRecArea having reset mRootWidth to 0. Example: a 1080 px width with 30 px side
        // gaps gives a 1020 px card whose image part is (int)(1020 * 0.3102) = 316 px, plus the
        // text height dimension.
        if (widthSize != mRootWidth) {
            mRootWidth = widthSize;

            mChildWidth = mRootWidth - (mSideGap << 1);
            mChildHeight = ((int)(mChildWidth * POSTER_VIEW_LARGE_HORIZONTAL_SCALE)) + getResources().getDimensionPixelSize(R.dimen.rec_poster_1_h_335_t_text_height);

            if (mPoster != null) {
                mPoster.measure(MeasureSpec.makeMeasureSpec(mChildWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(mChildHeight, MeasureSpec.EXACTLY));
            }
        }

        // The row is forced to the card height plus one interval, left empty below the card as
        // spacing to the next row; the height spec from the parent is ignored.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mChildHeight + mInterval, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        checkBase();

        // Skips layout until a measure pass has produced a positive size.
        if (mChildWidth > 0 && mChildHeight > 0) {
            if (mPoster != null) {
                mPoster.layout(mSideGap, 0, mSideGap + mChildWidth, mChildHeight);
            }
        }
    }

    @Override
    public void onThemeUpdate() {
        updateBackground();
    }

    /**
     * Below Jelly Bean the view is drawn with a software layer.
     */
    private void initView() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private void updateBackground() {
        setBackgroundColor(SkinManager.getInstance().getColor(R.color.ns_common_color_white));
    }

    /**
     * Loads the spacing dimensions lazily once resources are available. Both gaps read the same
     * side interval resource, and a zero value makes every later call read them again.
     */
    private void checkBase() {
        if ((mInterval <= 0 || mSideGap <= 0)&& getResources() != null) {
            mSideGap = getResources().getDimensionPixelSize(R.dimen.rec_item_side_interval);
            mInterval = getResources().getDimensionPixelSize(R.dimen.rec_item_side_interval);
        }
    }

    /**
     * Only the first entry of the data list is shown, and its click index is fixed at 1. The list
     * must be non-null because its size is read without a check.
     */
    public void updateRecArea(RecArea area) {
        mArea = area;

        if (mArea.mDataList.size() > 0) {
            if (mPoster == null) {
                mPoster = new PosterView(getContext());
                // Resetting the cached width makes the next onMeasure measure the new card;
                // without it the card would keep a zero size when the width has not changed.
                mRootWidth = 0;

                addView(mPoster);
            }

            mPoster.updateAreaContent(mArea.mDataList.get(0), 1);
        }
        else {
            if (mPoster != null) {
                removeView(mPoster);
                mPoster = null;
            }
        }
    }

    private class PosterView extends RelativeLayout implements View.OnClickListener{
        private ComiImageView mImgPoster;
        private  ImageView    mImgPlay;

        private TextView         mTxtTitle;
        private TextView         mTxtSub;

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
            View view =LayoutInflater.from(context).inflate(R.layout.rec_poster_1_h_335_t, this);

            mImgPoster = (ComiImageView)ButterKnife.findById(view, R.id.rec_poster_1_h_335_t_img_poster);
            mTxtTitle  = (TextView)ButterKnife.findById(view, R.id.rec_poster_1_h_335_t_txt_main);
            mTxtSub   = (TextView)ButterKnife.findById(view, R.id.rec_poster_1_h_335_t_txt_sub);
            mImgPlay = (ImageView)ButterKnife.findById(view, R.id.rec_poster_1_h_335_t_img_play);

            setOnClickListener(this);
        }

        /**
         * Binds the text, starts the poster load and shows the play icon only for anime info
         * content; null content leaves the previous text and image in place.
         */
        public void updateAreaContent(RecArea.AreaContent areaContent, int index) {
            mAreaContent = areaContent;
            mIndex = index;

            if (mAreaContent != null) {
                mTxtTitle.setText(mAreaContent.mTitle);
                mTxtSub.setText(mAreaContent.mSubtitle);

                mImgPoster.loadImage(ImageUrlCalculator.makeSuitableWidthBaseImageUrl(mAreaContent.mPoster, 1, true));

                if (mAreaContent.getActionType() == BaseData.CONTENT_TYPE_ANIME_INFO) {
                    mImgPlay.setVisibility(VISIBLE);
                }
                else {
                    mImgPlay.setVisibility(GONE);
                }
            }
        }

        public void notifyRefresh() {
            if (mImgPoster != null && mAreaContent != null) {
                // reload only when the previous load failed
                if (mImgPoster.getImageDisplayState() == AbstractComiImageView.IMAGE_DISPLAY_STATE_FAILED) {
                    mImgPoster.loadImage(ImageUrlCalculator.makeSuitableWidthBaseImageUrl(mAreaContent.mPoster, 1, true));
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Runs the content's action with the area's stat info. It then reports a home page
            // click only for comic and anime recommendation areas, with the area's start index
            // plus this card's index as the position.
            if (mAreaContent != null && mArea != null) {
                ComiData.handleContentAction(getContext(), mAreaContent, mArea.getStatInfo());

                switch (mArea.mAreaUse) {
                    case RecArea.AREA_USE_IN_COMIC_REC:
                    case RecArea.AREA_USE_IN_ANIME_REC:
                        ComiStat.reportHomePageClicks(mArea.mAreaFor, mArea.mAreaTitle, mArea.mIndexStart + mIndex);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(HomePageRefreshEvent event) {
        // Delivered on the main thread because it touches views; notifyRefresh reloads only a
        // poster whose last load failed, so images already shown are not fetched again.
        if (event != null && mPoster != null) {
            ComiLog.logWarn(TAG, "Large Horizontal image load failed , do retry");
            mPoster.notifyRefresh();
        }
    }
}
