/*
 * Shows the introduction, extension rows, category row and related recommendations for either a
 * comic or an anime in a vertical RecyclerView. Callers pass a ComicInfo or AnimeInfo through
 * updateComicInfo or updateAnimeInfo, and the inner adapter derives its rows from it. The comic
 * path also starts a recommendation request. Its result arrives in onMoreComicObtained and is
 * stored in mRecArea, which the adapter reads as its last row. A scroll listener keeps
 * mPositionTop current so that isPositionTop can report, through IInnerListInterface, whether the
 * list sits at its top.
 */
package com.fentera.comi.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fentera.comi.R;
import com.fentera.comi.data.model.AnimeInfo;
import com.fentera.comi.data.model.ComicContent;
import com.fentera.comi.data.model.ComicInfo;
import com.fentera.comi.data.model.ContentExtInfo;
import com.fentera.comi.data.model.RecArea;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.business.ContentListTask;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.view.interfaces.AbstractLinkageScrollListener;
import com.fentera.comi.view.interfaces.IInnerListInterface;
import com.fentera.comi.view.recarea.Poster3V490T;
import com.fentera.comi.widget.ComicCategoryView;

import java.util.ArrayList;
import java.util.List;

/**
 * 漫画|动画必备的基础信息：
 * (1) 漫画/动画简介
 * (2) 漫画扩展数据，如连载状态等
 * (3) 相关推荐
 */
public class BasicInfoFragment extends ComiFragmentBase implements IInnerListInterface, ContentListTask.IFullComicTaskListener{
    /**
     * Filled by the generated binding in createView and set back to null on unbind, hence the null
     * checks below.
     */
    @BindView(R.id.detailspage_comicinfo_list)
    RecyclerView mComicInfoRecycler;

    /**
     * Recreated in every createView; the scroll listener reads it to find the first visible row.
     */
    private LinearLayoutManager mLayoutManager = null;

    /**
     * Created once with the fragment, so its data outlives view recreation and is attached again
     * in createView.
     */
    private final BasicInfoRecyclerAdapter mAdapter = new BasicInfoRecyclerAdapter();
    /**
     * Starts true because a fresh list has not been scrolled; each scroll clears it, and it is set
     * again only when all the top checks pass.
     */
    private boolean mPositionTop = true;

    /**
     * Built from the recommendation result and read by the adapter, which adds a last row while it
     * is non-null.
     */
    private RecArea mRecArea = null;

    /**
     * Recomputes the top flag after each scroll instead of summing scroll offsets.
     */
    private final RecyclerView.OnScrollListener mOnScrollLis = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // 滚动后重置判定标志
            mPositionTop = false;
            // 要满足一定条件:
            // (1)mLayoutManager.findFirstVisibleItemPosition() == 0,即第一个布局可见
            // (2)mLayoutManager.findViewByPosition(0)的Top不小于其布局的topMargin
            // (3)是mComicInfoRecycler.getTop() == 0
            if (mComicInfoRecycler != null && mLayoutManager != null) {
                // Row 0 must be the first visible row; otherwise the list is scrolled past its
                // top.
                if ((mLayoutManager.findFirstVisibleItemPosition() == 0) && (mComicInfoRecycler != null)) {
                    View lastHeaderView = mLayoutManager.findViewByPosition(0);
                    if (lastHeaderView != null) {
                        int tmpRecyTop = lastHeaderView.getTop();
                        int tmpRecyParentTop = mComicInfoRecycler.getTop();

                        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) lastHeaderView.getLayoutParams();
                        if (params != null) {
                            // Example: with a topMargin of 8, a first row at top 8 counts as the
                            // top, while one at top 3 has been scrolled by 5 pixels and does not.
                            if ((tmpRecyTop >= params.topMargin) && (tmpRecyParentTop == 0)) {
                                mPositionTop = true;
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * The arguments are an empty bundle; all content arrives later through the update methods.
     */
    public static BasicInfoFragment newInstance() {
        BasicInfoFragment info = new BasicInfoFragment();
        Bundle bundle = new Bundle();
        info.setArguments(bundle);
        return info;
    }


    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comic_info, container, false);
        // Must run before the recycler is touched, since this call fills mComicInfoRecycler.
        ButterKnife.bind(this, view);

        if (mComicInfoRecycler != null) {
            mComicInfoRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);

            // Removing the listener first keeps it from being registered twice on the same
            // recycler.
            mComicInfoRecycler.removeOnScrollListener(mOnScrollLis);
            mComicInfoRecycler.addOnScrollListener(mOnScrollLis);

            mComicInfoRecycler.setAdapter(mAdapter);
        }

        // A new layout manager is created and attached for each view creation.
        if (mComicInfoRecycler != null) {
            // The manager is built on the activity returned by getComiActivity.
            mLayoutManager = new LinearLayoutManager(getComiActivity());
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mComicInfoRecycler.setLayoutManager(mLayoutManager);
        }

        return view;
    }

    @Override
    protected void onNeedShow(int showFlags) {
        // Refreshes only while this page is the selected one.
        if (isCurrentSelectedFragment) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Hands the comic to the adapter and, when it carries category ids, asks for related comics;
     * the result comes back in onMoreComicObtained.
     */
    public void updateComicInfo(ComicInfo comicInfo) {
        // 根据分类更新相关推荐
        if ((comicInfo != null) && (comicInfo.ext_list != null)) {
            List<Long> categoryIds = null;
            // Only the first category extension is used, and unlike the adapter this search does
            // not require isIntect; the loop stops there even if that item's id list is null.
            for (ContentExtInfo ext : comicInfo.ext_list) {
                if (ext.isCategory()) {
                    categoryIds = ext.getCategoryIDs();
                    break;
                }
            }

            // A missing or empty id list sends no request, so no recommendation row is built from
            // it.
            if ((categoryIds != null) && (categoryIds.size() > 0)) {
                ContentListTask.requestComicList("multi_category",
                        "rating",
                        comicInfo.comic_id, 0L, 3,
                        2,
                        0,
                        categoryIds, null, this);
            }
        }

        mAdapter.updateComicInfo(comicInfo);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Unlike the comic path, no recommendation request is made here.
     */
    public void updateAnimeInfo(AnimeInfo animeInfo) {
        mAdapter.updateAnimeInfo(animeInfo);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Passed on to the category and recommendation rows each time they bind.
     */
    public void setLinkageScrollListener(AbstractLinkageScrollListener linkageScrollLis) {
        mAdapter.setLinkageScrollListener(linkageScrollLis);
    }

    @Override
    public boolean isPositionTop() {
        // An empty adapter counts as the top, since there is nothing to scroll.
        return (mPositionTop || (mAdapter.getItemCount() == 0));
    }

    @Override
    public boolean isPostionBottom() {
        // Always false: this list never reports being at its bottom.
        return false;
    }

    @Override
    public void scrollToTop() {
        if (mComicInfoRecycler != null) {
            mComicInfoRecycler.scrollToPosition(0);
        }
    }

    @Override
    public void onCacheObtained(List<ComicContent> comicContents) {

    }

    /**
     * A failure code, or a null or empty list, leaves the previous mRecArea and the adapter
     * untouched.
     */
    @Override
    public void onMoreComicObtained(int resultCode, long lastContentID, boolean end, List<ComicContent> comicContents) {
        // 获取推荐成功，判断是否显示
        if (resultCode != ComiTaskBase.EVENT_CODE_FAL && comicContents != null && comicContents.size() != 0) {
            // Replaces any earlier area, and each content is wrapped as an AreaContent.
            mRecArea = new RecArea(RecArea.AREA_USE_IN_COMIC_DETAILS,
                    6,
                    1);
            mRecArea.mDataList = new ArrayList<>();
            for (ComicContent content : comicContents) {
                mRecArea.mDataList.add(new RecArea.AreaContent(content));
            }

            // getItemCount now includes one more row, which getItemViewType maps to the
            // recommendation row at the end.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rows in order: intro (when info is set), category (when found), one row per extension item,
     * recommendations (when mRecArea is set). Example: a comic with a category, three extensions
     * and recommendations gives six rows: 0 intro, 1 category, 2 to 4 extensions 0 to 2, and 5
     * recommendations.
     */
    private class BasicInfoRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int COMICINFO_ITEM_TYPE_BASE = 0;
        private static final int COMICINFO_ITEM_TYPE_EXT = 1;
        private static final int COMICINFO_ITEM_TYPE_CATEGORY = 2;
        private static final int COMICINFO_ITEM_TYPE_REC = 3;

        private ComicInfo mComicInfo = null;
        private AnimeInfo mAnimeInfo = null;
        private List<ContentExtInfo> mExtItems = null;
        private ContentExtInfo mCategoryItem = null;

        private AbstractLinkageScrollListener mLinkageScrollLis = null;

        /**
         * Setting comic info drops any anime info, so the adapter shows one kind of content at a
         * time.
         */
        public void updateComicInfo(ComicInfo comicInfo) {
            mComicInfo = comicInfo;
            mAnimeInfo = null;
            mExtItems = null;
            mCategoryItem = null;

            // 提取出扩展项目
            if ((mComicInfo != null) && (mComicInfo.ext_list != null)) {
                mExtItems = new ArrayList<>();

                for (ContentExtInfo ext : mComicInfo.ext_list) {
                    // Items failing isIntect are skipped entirely. Of the category items only the
                    // first is kept, and the rest are dropped.
                    if (ext.isIntect()) {
                        if (ext.isCategory()) {
                            if (mCategoryItem == null) {
                                mCategoryItem = ext;
                            }
                        } else {
                            mExtItems.add(ext);
                        }
                    }
                }
            }
        }

        /**
         * Works like updateComicInfo with the roles swapped, and drops any comic info.
         */
        public void updateAnimeInfo(AnimeInfo animeInfo) {
            mAnimeInfo = animeInfo;
            mComicInfo = null;
            mExtItems = null;
            mCategoryItem = null;

            // 按动画的方法提取出扩展项目
            if ((mAnimeInfo != null) && (mAnimeInfo.ext_list != null)) {
                mExtItems = new ArrayList<>();

                for (ContentExtInfo ext : mAnimeInfo.ext_list) {
                    if (ext.isIntect()) {
                        if (ext.isCategory()) {
                            if (mCategoryItem == null) {
                                mCategoryItem = ext;
                            }
                        } else {
                            mExtItems.add(ext);
                        }
                    }
                }
            }
        }

        public void setLinkageScrollListener(AbstractLinkageScrollListener linkageScrollLis) {
            mLinkageScrollLis = linkageScrollLis;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Stays null for a view type outside the four constants; getItemViewType returns only
            // those four.
            RecyclerView.ViewHolder holder = null;

            View v = null;
            switch (viewType) {
                case COMICINFO_ITEM_TYPE_BASE:
                    // 简介内容
                    v = LayoutInflater.from(parent.getContext()).
                            inflate(R.layout.comicinfo_base_item, parent, false);
                    holder = new IntroHolder(v);
                    break;

                case COMICINFO_ITEM_TYPE_EXT:
                    // 扩展内容
                    v = LayoutInflater.from(parent.getContext()).
                            inflate(R.layout.comicinfo_ext_item, parent, false);
                    holder = new ExtendHolder(v);
                    break;

                case COMICINFO_ITEM_TYPE_CATEGORY:
                    // 分类内容
                    ComicCategoryView view = new ComicCategoryView(parent.getContext());
                    holder = new CategoryHolder(view);
                    break;

                case COMICINFO_ITEM_TYPE_REC:
                    // 相关推荐
                    v = LayoutInflater.from(parent.getContext()).
                            inflate(R.layout.comicinfo_rec_item, parent, false);
                    holder = new RecHolder(v);
                    break;
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case COMICINFO_ITEM_TYPE_BASE:
                    // 简介内容
                    if (holder instanceof IntroHolder) {
                        IntroHolder introHolder = (IntroHolder)holder;
                        if (mComicInfo != null) {
                            introHolder.updateComicInfo(mComicInfo);
                        } else {
                            // Reached for anime. The intro row exists only when one of the two
                            // infos is set.
                            introHolder.updateAnimeInfo(mAnimeInfo);
                        }
                    }
                    break;

                case COMICINFO_ITEM_TYPE_EXT:
                    // 扩展内容
                    if (holder instanceof ExtendHolder) {
                        ExtendHolder extHolder = (ExtendHolder)holder;
                        // Maps the adapter position back to an index in mExtItems by subtracting
                        // the intro row and, when present, the category row.
                        if (mExtItems != null) {
                            if ((mComicInfo != null) || (mAnimeInfo != null)) {
                                if (mCategoryItem != null) {
                                    --position;
                                }
                                --position;
                            } else {
                                // Without info, only a category row can come before the
                                // extensions.
                                position = mCategoryItem != null ? --position : position;
                            }

                            // Positions outside the list are skipped, and the row keeps what it
                            // showed before.
                            if ((position >= 0) && (position < mExtItems.size())) {
                                extHolder.updateExtItemData(mExtItems.get(position));
                            }
                        }
                    }
                    break;

                case COMICINFO_ITEM_TYPE_CATEGORY:
                    // 分类内容
                    if (holder instanceof CategoryHolder) {
                        CategoryHolder categoryHolder = (CategoryHolder)holder;

                        // The listener is set before the data on every bind, because recycled
                        // holders come from earlier binds.
                        categoryHolder.setLinkageScrollListener(mLinkageScrollLis);
                        if (mComicInfo != null) {
                            // Display type 1 is used for comic info and 2 otherwise.
                            categoryHolder.updateCategoryData(1, mCategoryItem);
                        } else {
                            categoryHolder.updateCategoryData(2, mCategoryItem);
                        }
                    }
                    break;

                case COMICINFO_ITEM_TYPE_REC:
                    // 相关推荐
                    if (holder instanceof RecHolder) {
                        RecHolder recHolder = (RecHolder)holder;
                        recHolder.updateRecArea(mRecArea, mLinkageScrollLis);
                    }
                    break;

                default:
                    break;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Checks run in row order: intro first, then category, then the recommendation at the
            // last position; every other position is an extension.
            boolean hasInfo = (mComicInfo != null) || (mAnimeInfo != null);

            // 简介
            if (hasInfo && (position == 0)) {
                return COMICINFO_ITEM_TYPE_BASE;
            }

            // 分类
            if (mCategoryItem != null) {
                if (hasInfo) {
                    if (position == 1) {
                        return COMICINFO_ITEM_TYPE_CATEGORY;
                    }
                } else {
                    if (position == 0) {
                        return COMICINFO_ITEM_TYPE_CATEGORY;
                    }
                }
            }

            // 相关推荐在最后一项
            if ((mRecArea != null) && (position == (getItemCount() - 1))) {
                return COMICINFO_ITEM_TYPE_REC;
            }

            return COMICINFO_ITEM_TYPE_EXT;
        }

        @Override
        public int getItemCount() {
            int count = 0;

            // Each term matches one branch in getItemViewType; changing one without the other
            // shifts every later row.
            count += (mComicInfo != null || mAnimeInfo != null) ? 1 : 0;
            count += (mCategoryItem != null) ? 1 : 0;
            count += (mExtItems != null) ? mExtItems.size() : 0;
            count += (mRecArea != null) ? 1 : 0;

            return count;
        }
    }

    private class IntroHolder extends RecyclerView.ViewHolder {
        private TextView mTxtIntro = null;

        public IntroHolder(View itemView) {
            super(itemView);

            mTxtIntro = (TextView)ButterKnife.findById(itemView, R.id.comicinfo_base_intro);
        }

        public void updateComicInfo(ComicInfo comicInfo) {
            // A null comic sets null text, which clears the view.
            mTxtIntro.setText(comicInfo != null ? comicInfo.comic_desc : null);
        }

        public void updateAnimeInfo(AnimeInfo animeInfo) {
            mTxtIntro.setText(animeInfo != null ? animeInfo.anime_desc : null);
        }
    }

    private class ExtendHolder extends RecyclerView.ViewHolder {
        private ImageView mImgIcon = null;
        private TextView mTxtContent = null;

        public ExtendHolder(View itemView) {
            super(itemView);

            mImgIcon = (ImageView)ButterKnife.findById(itemView, R.id.comicinfo_ext_icon);
            mTxtContent = (TextView)ButterKnife.findById(itemView, R.id.comicinfo_ext_txt);
        }

        /**
         * Builds "title  desc" with only the title colored; a null or empty title leaves the text
         * empty.
         */
        public void updateExtItemData(ContentExtInfo extInfo) {
            if ((extInfo != null) && (!TextTool.isEmpty(extInfo.title))) {
                SpannableStringBuilder span = new SpannableStringBuilder();
                span.append(extInfo.title);
                span.append("  ");
                span.append(extInfo.desc);

                // getResources belongs to the fragment and is reachable because the holder is an
                // inner class.
                span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_text_no2)),
                        0, extInfo.title.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                mTxtContent.setText(span);

                // The icon is picked from substrings of the title, checked in this order; a title
                // with none of them gets the third icon.
                if (extInfo.title.contains("阅读量") ||
                        extInfo.title.contains("播放量")) {
                    mImgIcon.setImageResource(R.drawable.rec_area_title_ic9);
                } else if (extInfo.title.contains("更新")) {
                    mImgIcon.setImageResource(R.drawable.rec_area_title_ic4);
                } else {
                    mImgIcon.setImageResource(R.drawable.rec_area_title_ic5);
                }
            } else {
                mTxtContent.setText("");
            }
        }
    }

    private class CategoryHolder extends RecyclerView.ViewHolder {
        private ComicCategoryView mCategoryView;

        public CategoryHolder(View itemView) {
            super(itemView);

            // Only a ComicCategoryView is kept. Any other view leaves mCategoryView null, and the
            // update calls then do nothing.
            if (itemView instanceof ComicCategoryView) {
                mCategoryView = (ComicCategoryView)itemView;
            }
        }

        public void updateCategoryData(int disType, ContentExtInfo extInfo) {
            if (mCategoryView != null) {
                mCategoryView.updateCategoryData(disType, extInfo);
            }
        }

        public void setLinkageScrollListener(AbstractLinkageScrollListener linkageScrollLis) {
            if (mCategoryView != null) {
                mCategoryView.setLinkageScrollListener(linkageScrollLis);
            }
        }
    }

    private class RecHolder extends RecyclerView.ViewHolder {
        private Poster3V490T mPosters = null;

        public RecHolder(View itemView) {
            super(itemView);

            mPosters = (Poster3V490T)ButterKnife.findById(itemView, R.id.comicinfo_rec_posters);
        }

        /**
         * The listener is set before the area so the posters already have it when they update.
         */
        public void updateRecArea(RecArea recArea, AbstractLinkageScrollListener linkageScrollLis) {
            mPosters.setLinkageScrollListener(linkageScrollLis);
            mPosters.updateRecArea(recArea);
        }
    }
}
