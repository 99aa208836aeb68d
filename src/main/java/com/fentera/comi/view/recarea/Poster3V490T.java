/*
 * Lays out up to three poster cards side by side in one row, each card showing a title, a
 * subtitle, a poster image and, for anime entries, a play icon. updateRecArea creates, refills or
 * removes the cards from the RecArea list. onMeasure then sizes every card from the row width and
 * a fixed height ratio, and onLayout places the cards left to right with a side gap and an
 * interval between them. While attached, the row follows skin changes for its background and asks
 * each card to retry a failed poster image on every home page refresh event. A card click runs the
 * content action and, for recommendation areas, reports a statistic.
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
import com.fentera.comi.view.interfaces.AbstractLinkageScrollListener;
import com.fentera.comi.widget.AbstractComiImageView;
import com.fentera.comi.widget.ComiImageView;
import com.fentera.skin.manager.listener.ISkinUpdate;
import com.fentera.skin.manager.loader.SkinManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 三列竖版海报，带标题和副标题，部分时候带Play按钮
 */
public class Poster3V490T extends ViewGroup implements ISkinUpdate {

    private static final String TAG = "system.out";
    /**
     * Poster height divided by poster width; onMeasure adds the text strip height from resources
     * on top of this.
     */
    private static final float POSTER_VIEW_THREE_VERTICAL_SCALE = 1.3611F;

    private PosterView mPosterLeft = null;
    private PosterView mPosterMiddle = null;
    private PosterView mPosterRight = null;
    /**
     * Kept so that card clicks can read the area's stat info, area use and index start.
     */
    private RecArea mArea = null;

    /**
     * Last width the children were measured for; resetting it to 0 forces the next onMeasure to
     * remeasure every card.
     */
    private int mRootWidth = 0;
    private int mSideGap = 0;
    private int mInterval = 0;
    private int mChildWidth = 0;
    private int mChildHeight = 0;
    /**
     * Read by card clicks; when it reports that the click was handled outside the list, the card
     * does nothing.
     */
    private AbstractLinkageScrollListener mLinkageScrollLis = null;

    public Poster3V490T(Context context) {
        super(context);
        initView();
    }

    public Poster3V490T(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The skin may have changed while the row was detached, so the background is read again;
        // both registrations are undone in onDetachedFromWindow.
        updateBackground();
        SkinManager.getInstance().attach(Poster3V490T.this);
        EventCenter.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SkinManager.getInstance().detach(Poster3V490T.this);
        EventCenter.unregister(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The gaps must be loaded before the width formula below uses them.
        checkBase();

        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Cards are remeasured only when the width changes or mRootWidth was reset to 0; otherwise
        // they keep their previous exact sizes.
        if (width != mRootWidth) {
            mRootWidth = width;
            // Example: a width of 1080 with a side gap and interval of 30 each gives (1080 - 60 -
            // 60) / 3 = 320, and the height is (int)(320 * 1.3611) = 435 plus the text height;
            // integer division can leave up to 2 px unused at the right.
            mChildWidth = (mRootWidth - mSideGap * 2 - mInterval * 2) / 3;
            mChildHeight = (int) (mChildWidth * POSTER_VIEW_THREE_VERTICAL_SCALE) + getResources().getDimensionPixelSize(R.dimen.rec_poster_3_v_490_t_text_height);

            if (mPosterLeft != null) {
                mPosterLeft.measure(MeasureSpec.makeMeasureSpec(mChildWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mChildHeight, MeasureSpec.EXACTLY));
            }
            if (mPosterMiddle != null) {
                mPosterMiddle.measure(MeasureSpec.makeMeasureSpec(mChildWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mChildHeight, MeasureSpec.EXACTLY));
            }
            if (mPosterRight != null) {
                mPosterRight.measure(MeasureSpec.makeMeasureSpec(mChildWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mChildHeight, MeasureSpec.EXACTLY));
            }
        }

        // The row's height is forced to exactly one card height, whatever the parent asked; before
        // any width has been seen this is 0.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mChildHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The gaps are loaded here as well, in case layout runs while they are still unset.
        checkBase();

        // Nothing is placed until a measure pass has produced a positive card size.
        if (mChildWidth <= 0 || mChildHeight <= 0) {
            return;
        }

        if (mPosterLeft != null) {
            mPosterLeft.layout(
                    mSideGap,
                    0,
                    mSideGap + mChildWidth,
                    mChildHeight);
        }
        if (mPosterMiddle != null) {
            // Each card starts one card width plus one interval after the previous one; with the
            // example numbers the cards span x = 30–350, 380–700 and 730–1050.
            mPosterMiddle.layout(
                    mSideGap + mInterval + mChildWidth,
                    0,
                    mSideGap + mInterval + mChildWidth * 2,
                    mChildHeight);
        }
        if (mPosterRight != null) {
            mPosterRight.layout(
                    mSideGap + mInterval * 2 + mChildWidth * 2,
                    0,
                    mSideGap + mInterval * 2 + mChildWidth * 3,
                    mChildHeight);
        }
    }

    @Override
    public void onThemeUpdate() {
        updateBackground();
    }

    private void initView() {
        // 低版本使用软件绘制
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private void updateBackground() {
        // The colour is read through the skin manager so the current skin's value is used; this
        // runs on attach and on each theme update.
        setBackgroundColor(SkinManager.getInstance().getColor(R.color.ns_common_color_white));
    }

    private void checkBase() {
        // Both gaps come from the same dimension, so the side gap and the interval are equal; if
        // that dimension resolves to 0, the resources are read again on every call.
        if ((mInterval <= 0 || mSideGap <= 0) && getResources() != null) {
            mSideGap = getResources().getDimensionPixelSize(R.dimen.rec_item_side_interval);
            mInterval = getResources().getDimensionPixelSize(R.dimen.rec_item_side_interval);
        }
    }

    /**
     * Fills the cards from the first three list entries; a card is created the first time its
     * entry exists and removed when the list is too short. A null area or list changes nothing,
     * and the existing cards keep their old content.
     */
    public void updateRecArea(RecArea area) {
        mArea = area;

        if (mArea != null && mArea.mDataList != null) {
            // 契约凤凰男特殊处理
            if (mArea.mDataList.size() > 0) {
                // When the first entry's title equals this string, the left card is neither
                // created nor updated, so it keeps any earlier content or stays absent.
                if (!(mArea.mDataList.get(0).mTitle.equals("契约凤凰男"))) {
                    if (mPosterLeft == null) {
                        mPosterLeft = new PosterView(getContext());
                        // A freshly added card has not been measured, so the cached width is
                        // cleared to make onMeasure size it.
                        mRootWidth = 0;
                        addView(mPosterLeft);
                    }
                    mPosterLeft.updateAreaContent(mArea.mDataList.get(0), 1);
                }
            } else {
                if (mPosterLeft != null) {
                    removeView(mPosterLeft);
                    mPosterLeft = null;
                }
            }

            // 家里来了位道长大人特殊处理
            if (mArea.mDataList.size() > 1) {
                // When the second entry's title equals this string, that entry fills the left card
                // with index 2 instead of the middle card, and the middle card is left as it was.
                if (mArea.mDataList.get(1).mTitle.equals("家里来了位道长大人")) {
                    if (mPosterLeft == null) {
                        mPosterLeft = new PosterView(getContext());
                        mRootWidth = 0;
                        addView(mPosterLeft);
                    }
                    mPosterLeft.updateAreaContent(mArea.mDataList.get(1), 2);
                } else {
                    if (mPosterMiddle == null) {
                        mPosterMiddle = new PosterView(getContext());
                        mRootWidth = 0;
                        addView(mPosterMiddle);
                    }
                    mPosterMiddle.updateAreaContent(mArea.mDataList.get(1), 2);
                }
            } else {
                if (mPosterMiddle != null) {
                    removeView(mPosterMiddle);
                    mPosterMiddle = null;
                }
            }

            // 非套路之路特殊处理
            if (mArea.mDataList.size() > 2) {
                // When the third entry's title equals this string, that entry fills the middle
                // card with index 3, replacing whatever the second entry put there, and the right
                // card is left unchanged.
                if (mArea.mDataList.get(2).mTitle.equals("非套路之路")) {
                    if (mPosterMiddle == null) {
                        mPosterMiddle = new PosterView(getContext());
                        mRootWidth = 0;
                        addView(mPosterMiddle);
                    }
                    mPosterMiddle.updateAreaContent(mArea.mDataList.get(2), 3);
                } else {
                    if (mPosterRight == null) {
                        mPosterRight = new PosterView(getContext());
                        mRootWidth = 0;
                        addView(mPosterRight);
                    }
                    mPosterRight.updateAreaContent(mArea.mDataList.get(2), 3);
                }
            } else {
                if (mPosterRight != null) {
                    removeView(mPosterRight);
                    mPosterRight = null;
                }
            }
        }
    }

    public void setLinkageScrollListener(AbstractLinkageScrollListener lis) {
        mLinkageScrollLis = lis;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(HomePageRefreshEvent evt) {
        // Each existing card is asked to reload, but notifyRefresh reloads only a poster whose
        // image is in the failed state, so loaded images are untouched even though a warning is
        // logged for each card.
        if (evt != null) {
            if (mPosterLeft != null) {
                ComiLog.logWarn(TAG, "Poster3V490T LEFT image load failed , do retry");
                mPosterLeft.notifyRefresh();
            }

            if (mPosterMiddle != null) {
                ComiLog.logWarn(TAG, "Poster3V490T MIDDLE image load failed , do retry");
                mPosterMiddle.notifyRefresh();
            }

            if (mPosterRight != null) {
                ComiLog.logWarn(TAG, "Poster3V490T RIGHT image load failed , do retry");
                mPosterRight.notifyRefresh();
            }
        }
    }


    /**
     * One poster card; mIndex is the position passed by updateRecArea and is added to the area's
     * index start when a click is reported.
     */
    private class PosterView extends RelativeLayout implements View.OnClickListener {
        private ComiImageView mImgPoster;
        private TextView mTxtTitle;
        private TextView mTxtSubTitle;
        private ImageView mImgPlay;

        private RecArea.AreaContent mAreaContent = null;
        private int mIndex = 0;

        public PosterView(Context context) {
            super(context);
            initView(context);
        }

        public PosterView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initView(context);
        }

        private void initView(Context context) {
            // The layout is inflated into this card itself, so the views found below are its
            // children.
            View mView = LayoutInflater.from(context).inflate(R.layout.rec_poster_3_v_490_t, this);

            mTxtTitle = ButterKnife.findById(mView, R.id.rec_poster_3_v_490_t_txt_title);
            mTxtSubTitle = ButterKnife.findById(mView, R.id.rec_poster_3_v_490_t_txt_subtitle);
            mImgPoster = ButterKnife.findById(mView, R.id.rec_poster_3_v_490_t_img_poster);
            mImgPlay = ButterKnife.findById(mView, R.id.rec_poster_3_v_490_t_img_play);

            setOnClickListener(this);
        }

        public void updateAreaContent(RecArea.AreaContent content, int index) {
            mAreaContent = content;
            mIndex = index;
            if (mAreaContent != null) {
                Log.i("system.out", "------->>>>>>>>Poster3V490T updateAreaContent...........mTitle: " + mAreaContent.mTitle);

                mTxtTitle.setText(mAreaContent.mTitle);
                mTxtSubTitle.setText(mAreaContent.mSubtitle);

                // notifyRefresh builds this same URL from the poster field, so a retry asks for
                // the same image.
                mImgPoster.loadImage(ImageUrlCalculator.makeSuitableWidthBaseImageUrl(mAreaContent.mPoster, 3, true));

                // GONE rather than INVISIBLE, so the icon takes no space for content that is not
                // anime info.
                if (mAreaContent.getActionType() == BaseData.CONTENT_TYPE_ANIME_INFO) {
                    mImgPlay.setVisibility(View.VISIBLE);
                } else {
                    mImgPlay.setVisibility(View.GONE);
                }
            }
        }

        public void notifyRefresh() {
            // 图片加载失败时重新加载
            if (mImgPoster != null && mAreaContent != null && mImgPoster.getImageDisplayState() == AbstractComiImageView.IMAGE_DISPLAY_STATE_FAILED) {
                mImgPoster.loadImage(ImageUrlCalculator.makeSuitableWidthBaseImageUrl(mAreaContent.mPoster, 3, true));
            }
        }

        @Override
        public void onClick(View v) {
            // A click is dropped when the linkage listener reports that it was handled outside the
            // list.
            if (Poster3V490T.this.mLinkageScrollLis != null && mLinkageScrollLis.isOutsideListHandleClick()) {
                return;
            }
            // Both the content and the area are needed, because the content action receives the
            // area's stat info.
            if (mAreaContent != null && Poster3V490T.this.mArea != null) {
                ComiData.handleContentAction(getContext(), mAreaContent, Poster3V490T.this.mArea.getStatInfo());

                // Only comic and anime recommendation areas report a home page click, at the
                // area's index start plus this card's index; for example, index start 6 and the
                // middle card give 8.
                switch (Poster3V490T.this.mArea.mAreaUse) {
                    case RecArea.AREA_USE_IN_COMIC_REC:
                    case RecArea.AREA_USE_IN_ANIME_REC:
                        ComiStat.reportHomePageClicks(
                                Poster3V490T.this.mArea.mAreaFor,
                                Poster3V490T.this.mArea.mAreaTitle,
                                Poster3V490T.this.mArea.mIndexStart + mIndex);
                        break;
                }
            }
        }
    }
}
