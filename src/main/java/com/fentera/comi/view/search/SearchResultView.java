/*
 * Renders one search result row: a poster, title, author line and description, plus a favorite
 * button and play icon whose state depends on the item's type and on the favorite sets in
 * UserCache. The owning list calls updateSearchListItemData to bind an item and updateViewSize to
 * size the poster from the screen width. ButterKnife binds the child views in the constructor, so
 * both calls rely on inflation having already run. Clicks on the button or the row go through
 * handleClick, which uses the item stored by the last bind and either sends a favor request or
 * opens the content and reports a statistic.
 */
package com.fentera.comi.view.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentera.comi.R;
import com.fentera.comi.data.ComiData;
import com.fentera.comi.data.image.ImageUrlCalculator;
import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.support.stat.ComiStat;
import com.fentera.comi.task.business.SearchTask;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.user.task.UserDataTask;
import com.fentera.comi.widget.ComiImageView;

public class SearchResultView extends RelativeLayout {

    @BindView(R.id.search_list_item_poster)
    ComiImageView   mImgPoster;

    @BindView(R.id.search_list_item_title)
    TextView        mTxtTitle;

    @BindView(R.id.search_list_item_author)
    TextView        mTxtAuthor;

    @BindView(R.id.search_list_item_desc)
    TextView        mTxtDesc;

    @BindView(R.id.search_list_item_btn_favor)
    Button          mBtnFavor;

    @BindView(R.id.search_list_item_img_play)
    ImageView       mImgPlay;

    /**
     * Item from the last bind; handleClick returns early while it is null.
     */
    private SearchTask.SearchResultContent mSearchResultItem = null;
    /**
     * Set by the caller to say whether the search found nothing, so the rows shown are
     * recommendations; it only changes which statistic label a recommendation click reports.
     */
    private boolean mIsNoSearchResult;

    private int     mInnerPadding = 0;
    private int     mInterval = 0;
    /**
     * Poster size in pixels, recomputed only when the screen width differs from mRootWidth, which
     * caches the width the size was last derived from.
     */
    private int     mPosterWidth = 0;
    private int     mPosterHeight = 0;
    /**
     * Minimum poster width, read from resources by checkBase.
     */
    private int     mDefaultWidth = 0;
    private int     mRootWidth = 0;

    /**
     * Poster width as a fraction of the screen width, and the width-to-height ratio;
     * updateViewSize has a worked example.
     */
    private static final float SCALE_POSTER_W_OF_SCREEN = 0.3f;
    private static final float SCALE_POSTER_W_OF_H = 1.5f;

    public SearchResultView(Context context) {
        super(context);
        initView(context);
    }

    public SearchResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Clearing the cached width forces the next updateViewSize to recompute the poster size,
        // even if the screen width reads the same.
        mRootWidth = 0;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void checkBase() {
        // Loads the dimensions lazily, and only while either spacing value is still zero or less,
        // so after the first successful read the resources are not queried again.
        if ((mInterval <= 0 || mInnerPadding <= 0) && getResources() != null) {
            mInnerPadding = getResources().getDimensionPixelSize(R.dimen.content_item_inner_padding);
            mInterval = getResources().getDimensionPixelSize(R.dimen.content_item_interval);
            mDefaultWidth = getResources().getDimensionPixelSize(R.dimen.content_item_poster_width);
        }
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.search_comic_view, this);
        ButterKnife.bind(this);
    }

    /**
     * Binds the item and refreshes all text and controls; a null item is stored, which turns off
     * click handling, but the previous text, image and buttons stay on screen.
     */
    public void updateSearchListItemData(SearchTask.SearchResultContent searchResultItem,boolean isNoSearchRet) {
        mSearchResultItem = searchResultItem;
        mIsNoSearchResult = isNoSearchRet;
        if (null != mSearchResultItem) {
            mImgPoster.loadImage(ImageUrlCalculator.makeSuitableWidthBaseImageUrl(mSearchResultItem.url, 3, true));
            mTxtTitle.setText(mSearchResultItem.title);
            // The author line fills title_third into a format string resource.
            mTxtAuthor.setText(String.format(getResources().getString(R.string.comic_item_author), mSearchResultItem.title_third));
            mTxtDesc.setText(mSearchResultItem.title_sub);

            /* 更新控制按钮 */
            if (!TextTool.isEmpty(mSearchResultItem.type)) {
                // Anime types and comic types check different favorite sets with different IDs;
                // for any other non-empty type, the button and the play icon keep whatever state
                // they had.
                switch (mSearchResultItem.type) {
                    case "anime":
                    case "anime_recommend":
                        mBtnFavor.setVisibility(VISIBLE);
                        // An item already in the favorites shows the cancel label but is disabled,
                        // so this row can add a favorite but never remove one.
                        if (UserCache.isFavorAnime(mSearchResultItem.getAnimeID())) {
                            mBtnFavor.setText(R.string.read_btn_favor_cancel);
                            mBtnFavor.setEnabled(false);
                        } else {
                            mBtnFavor.setText(R.string.read_btn_favor);
                            mBtnFavor.setEnabled(true);
                        }
                        mImgPlay.setVisibility(VISIBLE);
                        break;
                    case "comic":
                    case "recommend":
                        mBtnFavor.setVisibility(VISIBLE);
                        if (UserCache.isFavorComic(mSearchResultItem.getComicID())) {
                            mBtnFavor.setText(R.string.read_btn_favor_cancel);
                            mBtnFavor.setEnabled(false);
                        } else {
                            mBtnFavor.setText(R.string.read_btn_favor);
                            mBtnFavor.setEnabled(true);
                        }
                        mImgPlay.setVisibility(GONE);
                        break;
                    default:
                        break;
                }
            } else {
                mBtnFavor.setVisibility(GONE);
                mImgPlay.setVisibility(GONE);
            }
        }
    }

    /**
     * Sizes the poster from the screen width. Example: a 1080 px screen gives 1080 × 0.3 = 324 px
     * wide and 324 / 1.5 = 216 px high. On a 480 px screen the result is 144 px, which is raised
     * to mDefaultWidth if that is larger; a 200 px minimum would give 200 × 133 after int
     * truncation.
     */
    public void updateViewSize() {
        checkBase();

        int screenWidth = DeviceInfo.getScreenWidth();
        if (screenWidth != mRootWidth) {
            mRootWidth = screenWidth;
            mPosterWidth = (int)((float) mRootWidth * SCALE_POSTER_W_OF_SCREEN);
            if (mPosterWidth < mDefaultWidth) {
                mPosterWidth = mDefaultWidth;
            }
            mPosterHeight = (int) ((float)mPosterWidth / SCALE_POSTER_W_OF_H);
        }

        // Skips resizing while either size is still zero, as when the screen width and the default
        // width both read as zero.
        if (mPosterWidth > 0 && mPosterHeight > 0) {
            if (null != mImgPoster) {
                ViewGroup.LayoutParams posterParams = mImgPoster.getLayoutParams();
                posterParams.width = mPosterWidth;
                posterParams.height = mPosterHeight;
                mImgPoster.setLayoutParams(posterParams);
            }
        }
    }

    @OnClick({
            R.id.search_list_item_btn_favor,
            R.id.search_list_item_layout
    })
    public void handleClick(View v) {
        // Clicks before the first bind, or after binding null, do nothing.
        if (null == mSearchResultItem || null == v) {
            return;
        }

        switch (v.getId()) {
            case R.id.search_list_item_btn_favor:
                if (!TextTool.isEmpty(mSearchResultItem.type)) {
                    switch (mSearchResultItem.type) {
                        case "anime":
                        case "anime_recommend":
                            // Anime and comic favors pass different kind and extra arguments to
                            // UserDataTask.favor; the button text and enabled state change only on
                            // the next bind.
                            UserDataTask.favor(2, mSearchResultItem.getAnimeID(), -1L, "search_page", null);
                            break;
                        case "comic":
                        case "recommend":
                            UserDataTask.favor(1, mSearchResultItem.getComicID(), 0L, "search_page", null);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case R.id.search_list_item_layout:
                // A row click always hands the item to ComiData.handleContentAction, even when its
                // type is empty; the statistic below is reported only for the four known types.
                ComiData.handleContentAction(getContext(), mSearchResultItem, new StatInfo("searchpage", "\u641c\u7d22\u7ed3\u679c"));
                if (!TextTool.isEmpty(mSearchResultItem.type)) {
                    switch (mSearchResultItem.type) {
                        case "comic":
                        case "anime":
                            ComiStat.reportSearchTypeUse("\u641c\u7d22\u7ed3\u679c");
                            break;
                        case "recommend":
                        case "anime_recommend":
                            // Recommendation rows report one of two labels, chosen by
                            // mIsNoSearchResult as set at bind time.
                            ComiStat.reportSearchTypeUse(mIsNoSearchResult ? "\u7a7a\u7ed3\u679c\u65f6\u7684\u63a8\u8350" : "\u975e\u7a7a\u7ed3\u679c\u65f6\u7684\u63a8\u8350");
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }
}
