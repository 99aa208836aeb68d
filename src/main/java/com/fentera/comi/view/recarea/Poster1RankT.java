/*
 * Shows one ranked entry of a recommendation area as a row. A fixed-ratio poster sits on the left,
 * a text block with title, subtitle, rank, score and up to three category tags sits on the right,
 * and a one pixel divider runs across the top. updateRecArea builds or removes the three children
 * from the first data item and decides whether the row holds the first rank, which drops the
 * divider and its top spacing. onMeasure caches child sizes per width, onLayout places them, and a
 * click anywhere on the row runs the item's action. Skin changes repaint the background, and home
 * page refresh events retry a failed poster load; both listeners are attached only while the view
 * is in a window.
 */
package com.fentera.comi.view.recarea;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fentera.comi.R;
import com.fentera.comi.data.BaseData;
import com.fentera.comi.data.ComiData;
import com.fentera.comi.data.image.ImageUrlCalculator;
import com.fentera.comi.data.model.CategoryInfo;
import com.fentera.comi.data.model.RecArea;
import com.fentera.comi.event.EventCenter;
import com.fentera.comi.event.HomePageRefreshEvent;
import com.fentera.comi.support.stat.ComiStat;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.ui.CategoryInfoColor;
import com.fentera.comi.widget.AbstractComiImageView;
import com.fentera.comi.widget.ComiImageView;
import com.fentera.skin.manager.listener.ISkinUpdate;
import com.fentera.skin.manager.loader.SkinManager;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Poster1RankT extends ViewGroup implements View.OnClickListener, ISkinUpdate{
    /**
     * Poster height is its width divided by 1.5, so a 324 px wide poster is 216 px tall.
     */
    private static final float SCALE_POSTER_W_OF_H     = 3.f / 2.f;
    /**
     * Poster width as a share of the row width, before the minimum from the default width resource
     * is applied.
     */
    private static final float SCALE_POSTER_W_OF_SCREEN = 30.f / 100.f;

    private RecArea mArea = null;

    private PosterView   mPoster = null;
    private TextAreaView mTextArea = null;
    private View         mLine = null;

    /**
     * Last width the children were measured for; 0 forces onMeasure to measure them again.
     */
    private int	mRootWidth = 0;
    private int mSideGap = 0;
    private int mInterval = 0;
    private int mChildWidth = 0;
    private int mChildHeight = 0;
    /**
     * True when the shown item has rank index 1; such a row hides the divider and has no interval
     * above the poster.
     */
    private boolean isFirstLine = false;

    public Poster1RankT(Context context) {
        super(context);

        initView();
    }

    public Poster1RankT(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        updateBackground();
        SkinManager.getInstance().attach(this);
        EventCenter.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        SkinManager.getInstance().detach(this);
        EventCenter.unregister(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        checkBase();

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // Children are measured only when the width changes. Adding a child or new content resets
        // mRootWidth to 0 so the children get measured.
        if (widthSize != mRootWidth) {
            mRootWidth = widthSize;

            int defaultWidth = getResources().getDimensionPixelSize(R.dimen.rec_poster_1_rank_t_width_default);

            // Example: a 1080 px row gives (int)(1080 * 0.3) = 324 px, raised to the default width
            // resource when that is larger; the height then follows the ratio, giving 216 px.
            mChildWidth = (int)(mRootWidth * SCALE_POSTER_W_OF_SCREEN);
            if (mChildWidth < defaultWidth) {
                mChildWidth = defaultWidth;
            }

            mChildHeight = (int)(mChildWidth / SCALE_POSTER_W_OF_H);

            if (mPoster != null) {
                mPoster.measure(MeasureSpec.makeMeasureSpec(mChildWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(mChildHeight, MeasureSpec.EXACTLY));
            }

            // The text block takes the rest of the inner width to the right of the poster, for
            // example 1080 - 2 * 30 - 324 = 696 px, and matches the poster height.
            if (mTextArea != null) {
                mTextArea.measure(
                        MeasureSpec.makeMeasureSpec(mRootWidth - (mSideGap << 1) - mChildWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(mChildHeight, MeasureSpec.EXACTLY));
            }

            // The divider spans the inner width between the side gaps and is always exactly 1 px
            // tall.
            if (mLine != null) {
                mLine.measure(MeasureSpec.makeMeasureSpec(mRootWidth - (mSideGap << 1), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(1, MeasureSpec.EXACTLY));
            }
        }

        // Other rows reserve one interval above the poster, where the divider sits, and one below
        // it; the first row keeps only the one below. Example: a 216 px poster with a 20 px
        // interval gives a 256 px row, or 236 px for the first row.
        if (!isFirstLine) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mChildHeight + mInterval * 2, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mChildHeight + mInterval, MeasureSpec.EXACTLY));
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        checkBase();

        // Layout waits for a measure pass that produced positive sizes.
        if (mChildWidth > 0 && mChildHeight > 0) {
            if (mPoster != null) {
                if (!isFirstLine) {
                    mPoster.layout(mSideGap, mInterval, mSideGap + mChildWidth, mInterval + mChildHeight);
                } else {
                    mPoster.layout(mSideGap, 0, mSideGap + mChildWidth, mChildHeight);
                }
            }

            if (mTextArea != null) {
                if (!isFirstLine) {
                    mTextArea.layout(mSideGap + mChildWidth, mInterval, mRootWidth - mSideGap, mInterval + mChildHeight);
                } else {
                    mTextArea.layout(mSideGap + mChildWidth, 0, mRootWidth - mSideGap, mChildHeight);
                }
            }

            // Divider visibility is decided here at layout time from isFirstLine. The divider sits
            // at the very top of the row, inside the interval above the poster.
            if (mLine != null) {
                if (!isFirstLine) {
                    mLine.setVisibility(VISIBLE);
                    mLine.layout(mSideGap, 0, mRootWidth - mSideGap, 1);
                } else {
                    mLine.setVisibility(GONE);
                }
            }
        }
    }

    @Override
    public void onThemeUpdate() {
        updateBackground();
    }


    /**
     * Below Jelly Bean the row uses a software layer. The whole row is the click target.
     */
    private void initView() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        setOnClickListener(this);
    }

    private void updateBackground() {
        setBackgroundColor(SkinManager.getInstance().getColor(R.color.ns_common_color_white));
    }

    /**
     * Unlike the side gap, the interval comes from its own vertical dimension; both are read again
     * while either one is zero.
     */
    private void checkBase() {
        if ((mInterval <= 0 || mSideGap <= 0) && getResources() != null) {
            mSideGap = getResources().getDimensionPixelSize(R.dimen.rec_item_side_interval);
            mInterval = getResources().getDimensionPixelSize(R.dimen.rec_poster_1_rank_t_interval_v);
        }
    }

    public void updateRecArea(RecArea area) {
        mArea = area;

        // Computed before the null checks below, so a null area or list also counts as not the
        // first row.
        isFirstLine = mArea != null && mArea.mDataList != null && mArea.mDataList.size() > 0
                && mArea.mDataList.get(0) != null && mArea.mDataList.get(0).mIndex == 1;

        // A null data list leaves the current children untouched; only an empty list removes them.
        if (mArea != null && mArea.mDataList != null) {
            if (mArea.mDataList.size() > 0) {
                RecArea.AreaContent content = mArea.mDataList.get(0);

                if (mPoster == null) {
                    mPoster = new PosterView(getContext());
                    mRootWidth = 0;

                    addView(mPoster);
                }

                if (mTextArea == null) {
                    mTextArea = new TextAreaView(getContext());
                    mRootWidth = 0;

                    addView(mTextArea);
                }

                mPoster.updateAreaContent(content);
                mTextArea.updateAreaContent(content);
                // Reset after every content update, not only when children are created, so the
                // next onMeasure measures all children again for the new texts even at the same
                // width.
                mRootWidth = 0;

                // The divider is created once and kept across updates; the width reset above makes
                // sure it is measured on the next pass.
                if (mLine == null) {
                    mLine = new View(getContext());
                    mLine.setBackgroundResource(R.color.common_gray_line);

                    addView(mLine);
                }

            }
            else {
                // An empty list drops all three children, so the next non-empty update rebuilds
                // them and resets the cached width.
                if (mPoster != null) {
                    removeView(mPoster);
                    mPoster = null;
                }

                if (mTextArea != null) {
                    removeView(mTextArea);
                    mTextArea = null;
                }

                if (mLine != null) {
                    removeView(mLine);
                    mLine = null;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (mArea != null && mArea.mDataList != null) {
            RecArea.AreaContent content = null;
            int index = 0;

            if (mArea.mDataList.size() > 0) {
                content = mArea.mDataList.get(0);
                index = content != null ? content.mIndex : 0;
            }

            if (content != null && getContext() != null) {
                ComiData.handleContentAction(getContext(), content, mArea.getStatInfo());

                switch (mArea.mAreaUse) {
                    case RecArea.AREA_USE_IN_COMIC_REC:
                    case RecArea.AREA_USE_IN_ANIME_REC:
                        ComiStat.reportHomePageClicks(mArea.mAreaFor, mArea.mAreaTitle, index);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Poster image with a play badge; it sets no click listener of its own, and the row handles
     * clicks.
     */
    private class PosterView extends RelativeLayout {
        private ComiImageView mImgPoster = null;
        private ImageView     mImgPlay = null;

        private RecArea.AreaContent mAreaContent = null;

        public PosterView(Context context) {
            super(context);

            initView(context);
        }

        public PosterView(Context context, AttributeSet attrs) {
            super(context, attrs);

            initView(context);
        }

        private void initView(Context context) {
            View root = LayoutInflater.from(context).inflate(R.layout.rec_poster_1_rank_t_poster, this);

            mImgPoster = (ComiImageView)ButterKnife.findById(root, R.id.rec_poster_1_rank_img_poster);
            mImgPlay   = (ImageView)ButterKnife.findById(root, R.id.rec_poster_1_rank_img_play);
        }

        /**
         * Loads the poster through the URL helper with 4 as the second argument, the same value
         * the retry uses. The play icon is shown only for anime info content, and null content
         * keeps the old image.
         */
        public void updateAreaContent(RecArea.AreaContent areaContent) {
            mAreaContent = areaContent;

            if (mAreaContent != null) {
                mImgPoster.loadImage(ImageUrlCalculator.makeSuitableWidthBaseImageUrl(mAreaContent.mPoster, 4, true));

                if (mAreaContent.getActionType() == BaseData.CONTENT_TYPE_ANIME_INFO) {
                    mImgPlay.setVisibility(VISIBLE);
                }
                else {
                    mImgPlay.setVisibility(GONE);
                }
            }
        }

        /**
         * Retries only when the image view reports a failed display state, and builds the same URL
         * as updateAreaContent.
         */
        public void notifyRefresh() {
            if (mImgPoster != null && mAreaContent != null) {
                // reload only when the previous load failed
                if (mImgPoster.getImageDisplayState() == AbstractComiImageView.IMAGE_DISPLAY_STATE_FAILED) {
                    mImgPoster.loadImage(ImageUrlCalculator.makeSuitableWidthBaseImageUrl(mAreaContent.mPoster, 4, true));
                }
            }
        }
    }

    /**
     * Text column beside the poster. It keeps no reference to its content, so every change must go
     * through updateAreaContent.
     */
    private class TextAreaView extends LinearLayout {
        private TextView mTxtTitle = null;
        private TextView mTxtSubTitle = null;
        private TextView mTxtNum = null;
        private TextView mTxtScore = null;
        private TextView mTxtCategory1 = null;
        private TextView mTxtCategory2 = null;
        private TextView mTxtCategory3 = null;

        public TextAreaView(Context context) {
            super(context);

            initView(context);
        }

        public TextAreaView(Context context, AttributeSet attrs) {
            super(context, attrs);

            initView(context);
        }

        private void initView(Context context) {
            View root = LayoutInflater.from(context).inflate(R.layout.rec_poster_1_rank_t_texts, this);

            mTxtTitle = (TextView)ButterKnife.findById(root, R.id.rec_poster_1_rank_txt_title);
            mTxtSubTitle = (TextView)ButterKnife.findById(root, R.id.rec_poster_1_rank_txt_subtitle);
            mTxtNum = (TextView)ButterKnife.findById(root, R.id.rec_poster_1_rank_txt_num);
            mTxtScore = (TextView)ButterKnife.findById(root, R.id.rec_poster_1_rank_txt_score);

            mTxtCategory1 = (TextView)ButterKnife.findById(root, R.id.rec_poster_1_rank_txt_category1);
            mTxtCategory2 = (TextView)ButterKnife.findById(root, R.id.rec_poster_1_rank_txt_category2);
            mTxtCategory3 = (TextView)ButterKnife.findById(root, R.id.rec_poster_1_rank_txt_category3);
        }

        public void updateAreaContent(RecArea.AreaContent areaContent) {
            // Null content leaves all previous texts and visibilities as they were.
            if (areaContent != null) {
                mTxtTitle.setText(areaContent.mTitle);
                mTxtSubTitle.setText(areaContent.mSubtitle);

                // Rank numbers of 1 or more are formatted into the rank string resource. INVISIBLE
                // rather than GONE keeps the slot's space when there is no rank.
                if (areaContent.mIndex > 0) {
                    mTxtNum.setText(String.format(getResources().getString(R.string.rec_rank_num), areaContent.mIndex));
                    mTxtNum.setVisibility(VISIBLE);
                }
                else {
                    mTxtNum.setVisibility(INVISIBLE);
                }

                // The score appears only when TextTool reports it non-empty; otherwise its slot
                // stays reserved but hidden.
                if (!TextTool.isEmpty(areaContent.mScore)) {
                    mTxtScore.setText(areaContent.mScore);
                    mTxtScore.setVisibility(VISIBLE);
                }
                else {
                    mTxtScore.setVisibility(INVISIBLE);
                }

                // Category tags fill three fixed slots in list order, each with a background
                // colour chosen for its category. For example, two categories show slots 1 and 2
                // and hide slot 3, and any category after the third is not shown.
                List<CategoryInfo> categoryList = BaseData.getCategorys(areaContent.mCategory);

                if (categoryList != null && categoryList.size() > 0) {
                    mTxtCategory1.setBackgroundResource(CategoryInfoColor.getColorResOfCategory(categoryList.get(0)));
                    mTxtCategory1.setText(categoryList.get(0).category_title);

                    mTxtCategory1.setVisibility(VISIBLE);
                }
                else {
                    mTxtCategory1.setVisibility(INVISIBLE);
                }

                if (categoryList != null && categoryList.size() > 1) {
                    mTxtCategory2.setBackgroundResource(CategoryInfoColor.getColorResOfCategory(categoryList.get(1)));
                    mTxtCategory2.setText(categoryList.get(1).category_title);

                    mTxtCategory2.setVisibility(VISIBLE);
                }
                else {
                    mTxtCategory2.setVisibility(INVISIBLE);
                }

                if (categoryList != null && categoryList.size() > 2) {
                    mTxtCategory3.setBackgroundResource(CategoryInfoColor.getColorResOfCategory(categoryList.get(2)));
                    mTxtCategory3.setText(categoryList.get(2).category_title);

                    mTxtCategory3.setVisibility(VISIBLE);
                }
                else {
                    mTxtCategory3.setVisibility(INVISIBLE);
                }

            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(HomePageRefreshEvent event) {
        // Delivered on the main thread; nothing happens until updateRecArea has created the
        // poster, and only a failed image is reloaded.
        if (event != null && mPoster != null) {
            mPoster.notifyRefresh();
        }
    }
}
