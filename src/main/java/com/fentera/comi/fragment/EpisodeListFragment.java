/*
 * Shows a detail page's episodes in a RecyclerView, either as vertical comic rows (poster or text
 * style) or as a grid of anime episode buttons, depending on mContentFor. Callers pass data
 * through updateBaseData and updateEPExtInfos. That data is copied into the fragment's lists,
 * sorted by mSortType and read directly by the inner adapter, which uses one holder type for every
 * row. Comic row taps open the reader or a browser from inside the holders, while anime taps go to
 * the IEpisodesFragmentListener. A scroll listener keeps the top and bottom flags that the
 * IInnerListInterface methods report, and it passes the bottom state on to the linkage listener.
 */
package com.fentera.comi.fragment;

import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.data.image.ImageUrlCalculator;
import com.fentera.comi.data.model.AnimeEpisode;
import com.fentera.comi.data.model.AnimeInfo;
import com.fentera.comi.data.model.Bookmark;
import com.fentera.comi.data.model.ComicEpisode;
import com.fentera.comi.data.model.ComicInfo;
import com.fentera.comi.data.model.EpisodeExtInfo;
import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.reader.activity.CoolReaderActivity;
import com.fentera.comi.toolbox.CollectionTool;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.toolbox.ThirdPartTool;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.user.task.UserDataTask;
import com.fentera.comi.view.interfaces.AbstractLinkageScrollListener;
import com.fentera.comi.view.interfaces.IInnerListInterface;
import com.fentera.comi.viewholder.AbstractComicEpisodeHolder;
import com.fentera.comi.widget.ComiImageView;
import com.fentera.skin.manager.loader.SkinManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EpisodeListFragment extends ComiFragmentBase implements IInnerListInterface{

    private static final String TAG = "EpisodeListFragment";

    /**
     * Sort orders read by sortEpisodeList. Positive keeps the episodes' natural Comparable order
     * and reverse flips it. Any other value leaves the lists in the order they were given.
     */
    public static final int SORT_TYPE_POSITIVE  = 1;
    public static final int SORT_TYPE_REVERSE   = 2;

    /**
     * View types returned by getItemViewType; a given configuration uses only one of them for
     * every row.
     */
    private static final int EPISODE_ITEM_TYPE_EP_POSTER    = 0;
    private static final int EPISODE_ITEM_TYPE_EP_TEXT      = 1;
    private static final int EPISODE_ITEM_TYPE_EP_ANIME     = 2;


    @BindView(R.id.detailspage_episode_list)
    RecyclerView            mEpisodeRecyclerView;
    @BindView(R.id.detailspage_episode_empty)
    LinearLayout            mEmptyView;

    @BindView(R.id.detailspage_item_notice)
    RelativeLayout              mLayoutNotice;
    @BindView(R.id.comic_notice_icon)
    ComiImageView               mImgNotice;
    @BindView(R.id.comic_notice_txt)
    TextView                    mTxtNotice;

    /**
     * Selects the layout and data path. The value 2 uses the anime grid and mEpisodesAnime; every
     * other value uses the comic list and mEpisodesComic. It is set only in newInstance.
     */
    private int                             mContentFor;
    private final EpisodeRecyclerAdapter    mEPRecyclerAdapter = new EpisodeRecyclerAdapter();

    /**
     * Both start true, so the list counts as being at both ends until the first scroll event
     * recomputes them in mOnScrollLis.
     */
    private boolean     mPositionTop        = true;
    private boolean     mPositionBottom     = true;

    /**
     * Kept for the scroll listener, which needs findFirstVisibleItemPosition and
     * findLastVisibleItemPosition from the concrete manager built in createView.
     */
    private RecyclerView.LayoutManager mLayoutManager = null;

    private final List<ComicEpisode>        mEpisodesComic = new ArrayList<>();
    private final List<AnimeEpisode>        mEpisodesAnime = new ArrayList<>();
    /**
     * Keyed by ep_id; filled by updateEPExtInfos and read in onBindViewHolder.
     */
    private final LongSparseArray<EpisodeExtInfo> mEpisodeExtMap = new LongSparseArray<>();
    /**
     * Episode IDs given to each comic holder and passed on to the reader. When this list is empty
     * the comic adapter reports no items, even if mEpisodesComic has entries.
     */
    private final List<Long>                mEpisodeIDs     = new ArrayList<>();    // EPID list

    private String                          mComicTitle     = null;
    /**
     * Decides between poster rows and text rows for comics; recomputed in the comic
     * updateBaseData.
     */
    private boolean                         mWithPoster     = true;
    private int                             mSortType       = SORT_TYPE_REVERSE;

    private IEpisodesFragmentListener       mListener       = null;
    private StatInfo                        mStatInfo       = null;
    /**
     * Given to every comic holder and told when the list reaches or leaves its bottom.
     */
    private AbstractLinkageScrollListener   mLinkageScrollLis = null;


    /**
     * A fresh StatInfo always carries this list's fixed source label. When a caller's statInfo is
     * given, its source becomes the root source and its algorithm type is carried over. The sort
     * is applied last; the lists are still empty here, so nothing is reordered, and a sorttype
     * equal to the default reverse changes nothing.
     */
    public static EpisodeListFragment newInstance(int sorttype, int contentFor, StatInfo statInfo) {
        EpisodeListFragment f = new EpisodeListFragment();

        f.mContentFor   = contentFor;
        f.mStatInfo = new StatInfo();
        f.mStatInfo.stat_from = "detailspage_item";
        f.mStatInfo.stat_from_name = "详情页单话列表项";
        if(statInfo != null) {
            f.mStatInfo.root_from = statInfo.stat_from;
            f.mStatInfo.root_from_name = statInfo.stat_from_name;
            f.mStatInfo.algorithm_type = statInfo.algorithm_type;
        }

        f.setSortType(sorttype);

        return f;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_episode_list, container, false);
        ButterKnife.bind(this, view);

        // Comic path: a vertical linear list with zero side padding and a bottom padding taken
        // from resources.
        if(mContentFor != 2) {
            mLayoutManager = new LinearLayoutManager(container.getContext());
            ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
            mEpisodeRecyclerView.setPadding(0, mEpisodeRecyclerView.getPaddingTop(), 0,
                    getResources().getDimensionPixelSize(R.dimen.comic_episode_bottom_padding));
        }
        else {
            // Anime path: the column count is how many 76dp cells, each with a margin, fit across
            // the screen width in dp after one leading margin. On a 360dp phone this is (360 - 10)
            // / (76 + 10) = 4 columns; on a 768dp pad it is (768 - 24) / (76 + 24) = 7, because
            // integer division drops the remainder.
            int anime_emphdp = DeviceInfo.isPad() ? 24 : 10;
            int anime_width = 76;
            int numCows = (ConvertTool.convertPX2DP(DeviceInfo.getScreenWidth()) - anime_emphdp)/(anime_width + anime_emphdp);
            mLayoutManager = new GridLayoutManager(container.getContext(), numCows, GridLayoutManager.VERTICAL, false);
            mEpisodeRecyclerView.setPadding(0, mEpisodeRecyclerView.getPaddingTop(), 0,
                    getResources().getDimensionPixelSize(R.dimen.anime_episode_interval_v));
            // The grid gets a white background from the current skin.
            mEpisodeRecyclerView.setBackgroundColor(SkinManager.getInstance().getColor(R.color.ns_common_color_white));
        }

        mEpisodeRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Removing the listener before adding it keeps a single registration of the shared
        // mOnScrollLis if the view is created again.
        mEpisodeRecyclerView.removeOnScrollListener(mOnScrollLis);
        mEpisodeRecyclerView.addOnScrollListener(mOnScrollLis);

        mEpisodeRecyclerView.setLayoutManager(mLayoutManager);
        mEpisodeRecyclerView.setAdapter(mEPRecyclerAdapter);

        setSortType(mSortType);
        // Syncs visibility with any data that arrived before the view existed, then refreshes the
        // adapter.
        afterCreateAdapter();
        notifyDataChange();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNeedShow(int index) {
        // Only the fragment marked as currently selected rebinds its rows when asked to show.
        if(isCurrentSelectedFragment) {
            mEPRecyclerAdapter.notifyDataSetChanged();
        }
    }

    public void setEpisodesFragmentListener(IEpisodesFragmentListener listener) {
        mListener = listener;
    }

    public void setLinkageScrollListener(AbstractLinkageScrollListener listener) {
        mLinkageScrollLis = listener;
    }

    /**
     * Replaces the comic data. It copies the episodes and ID list into the fragment's lists, sorts
     * them, updates empty-view visibility and scrolls to the bookmarked episode if one is found. A
     * null comic leaves everything unchanged; a null list leaves the matching field empty.
     */
    public void updateBaseData(final ComicInfo comic, final List<ComicEpisode> episodes, final List<Long> epIDList) {

        if(comic != null) {
            mComicTitle = comic.comic_title;
            // Poster rows are used only when the comic lacks the "grid" flag and has at least one
            // poster; for example, with_poster_count 0 gives text rows.
            mWithPoster = !comic.haveFlag("grid") && comic.with_poster_count > 0;

            mEpisodesComic.clear();
            if(episodes != null) {
                mEpisodesComic.addAll(episodes);
            }
            mEpisodeIDs.clear();
            if(epIDList != null) {
                mEpisodeIDs.addAll(epIDList);
            }

            sortEpisodeList();
            afterCreateAdapter();

            // This runs after sorting, so indexOf returns the row position as displayed. The loop
            // has no break, so if several episodes share the bookmarked ID the last one is picked.
            // Scrolling is skipped when the view has not been created yet.
            Bookmark bookmark = UserCache.queryBookmarkComic(comic.comic_id);
            if(bookmark != null) {
                ComicEpisode bkmkEpisode = null;
                for(ComicEpisode episode: mEpisodesComic) {
                    if(episode.ep_id == bookmark.mEpisodeID) {
                        bkmkEpisode = episode;
                    }
                }

                if(bkmkEpisode != null && mEpisodeRecyclerView != null) {
                    mEpisodeRecyclerView.scrollToPosition(mEpisodesComic.indexOf(bkmkEpisode));
                }
            }
        }
    }

    /**
     * Anime counterpart of the comic update. It copies and sorts the episodes, updates visibility,
     * scrolls to the bookmarked episode and refreshes the adapter. No ID list is kept for anime.
     */
    public void updateBaseData(final AnimeInfo anime, final List<AnimeEpisode> episodes) {

        if(anime != null) {
            mComicTitle = anime.anime_title;
            mEpisodesAnime.clear();
            if(episodes != null) {
                mEpisodesAnime.addAll(episodes);
            }

            sortEpisodeList();
            afterCreateAdapter();

            Bookmark bookmark = UserCache.queryBookmarkAnime(anime.anime_id);
            if(bookmark != null) {
                AnimeEpisode bkmkEpisode = null;
                for(AnimeEpisode episode: mEpisodesAnime) {
                    if(episode.ep_id == bookmark.mEpisodeID) {
                        bkmkEpisode = episode;
                    }
                }

                if(bkmkEpisode != null && mEpisodeRecyclerView != null) {
                    mEpisodeRecyclerView.scrollToPosition(mEpisodesAnime.indexOf(bkmkEpisode));
                }
            }
            mEPRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Extra per-episode info keyed by ep_id is handed to CollectionTool.appendLongSparseArray,
     * with mEpisodeExtMap as the target. Rows look entries up when they are bound, so new info
     * appears on the next bind.
     */
    public void updateEPExtInfos(final LongSparseArray<EpisodeExtInfo> infos) {

        if(mEpisodeExtMap.size() == 0) {
            mEpisodeExtMap.clear();
        }
        if(infos != null) {
            CollectionTool.appendLongSparseArray(mEpisodeExtMap, infos);
        }
    }

    /**
     * Shows a notice bar. The call is ignored before the views are bound, and empty text hides the
     * bar. An empty icon URL skips loading, so the notice image keeps whatever it showed before.
     */
    public void updateNotice(final String iconUrl, final String text) {

        if(mLayoutNotice == null || mTxtNotice == null || mImgNotice == null) {
            return;
        }

        if(TextTool.isEmpty(text)) {
            mLayoutNotice.setVisibility(View.GONE);
            return;
        }

        if(mEpisodeRecyclerView == null || mEmptyView == null) {
            return;
        }
        if(!TextTool.isEmpty(iconUrl)) {
            mImgNotice.loadImage(ImageUrlCalculator.makeSuitableWidthBaseImageUrl(iconUrl, 4, true));
        }
        mTxtNotice.setText(text);
        mLayoutNotice.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE rather than GONE keeps the list's layout space while the empty view is shown. The
     * adapter refresh runs even when the views are not bound.
     */
    public void notifyDataChange() {

        if(mEpisodeRecyclerView != null && mEmptyView != null) {
            if(mEPRecyclerAdapter.getItemCount() > 0) {
                mEpisodeRecyclerView.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
            }
            else {
                mEpisodeRecyclerView.setVisibility(View.INVISIBLE);
                mEmptyView.setVisibility(View.VISIBLE);
            }
        }
        mEPRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Returns null when no comic episodes are held or comicID is 0. An epID of 0 yields the first
     * row in the current sort, so under reverse order that is the episode that sorts last
     * naturally. Otherwise both comic_id and ep_id must match.
     */
    public ComicEpisode getComicEpisodeInfo(long comicID, long epID) {

        if(mEpisodesComic.size() == 0 || comicID == 0) {
            return null;
        }

        if(epID == 0) {
            return mEpisodesComic.get(0);
        }

        for(ComicEpisode episode: mEpisodesComic) {
            if(episode.comic_id == comicID && episode.ep_id == epID) {
                return episode;
            }
        }

        return null;
    }

    /**
     * Re-sorts only when the order actually changes. The adapter is not notified here, so rows
     * show the new order after the next refresh, such as notifyDataChange.
     */
    public void setSortType(int sort) {

        if(sort != mSortType) {
            mSortType = sort;
            sortEpisodeList();
        }
    }

    public int getSortType() {
        return mSortType;
    }

    @Override
    public boolean isPositionTop() {
        // An empty list always counts as being at the top, whatever the last scroll reported.
        return mPositionTop || mEPRecyclerAdapter.getItemCount() == 0;
    }

    @Override
    public boolean isPostionBottom() {
        return mPositionBottom;
    }

    @Override
    public void scrollToTop() {
        if(mEpisodeRecyclerView != null) {
            mEpisodeRecyclerView.scrollToPosition(0);
        }
    }

    /**
     * Comic row with a poster image. It finds the shared holder views by ID and listens for taps
     * on the content area.
     */
    private class ComicEpisodePosterHolder extends AbstractComicEpisodeHolder implements View.OnClickListener
    {
        public ComicEpisodePosterHolder(View view) {
            super(view);

            mLayout = ButterKnife.findById(view, R.id.detailspage_ep_content);
            mImgPoster = ButterKnife.findById(view, R.id.detailspage_ep_poster);
            mTxtTitle = ButterKnife.findById(view, R.id.detailspage_ep_title);
            mTxtUpdate = ButterKnife.findById(view, R.id.detailspage_ep_update);
            mImgPraiseIcon = ButterKnife.findById(view, R.id.detailspage_ep_praise_icon);
            mTxtCount = ButterKnife.findById(view, R.id.detailspage_ep_praise_count);
            mImgUpdateIcon = ButterKnife.findById(view, R.id.detailspage_ep_update_logo);
            mTxtIndex = ButterKnife.findById(view, R.id.detailspage_ep_index);
            mImgPayIcon = ButterKnife.findById(view, R.id.detailspage_ep_pay_logo);
            mImgVipIcon = ButterKnife.findById(view, R.id.detailspage_ep_vip_logo);
            mIvSelected = ButterKnife.findById(view,R.id.detailspage_ep_iv_selected);
            mTvDiscountInfo = ButterKnife.findById(view,R.id.detail_page_ep_discount_desc);
            mLine = ButterKnife.findById(view, R.id.detailspage_ep_line);

            // The praise icon and count are made visible for every row of this type.
            mImgPraiseIcon.setVisibility(View.VISIBLE);
            mTxtCount.setVisibility(View.VISIBLE);

            mLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // When the linkage listener reports that the outer container handles the click, the
            // tap is dropped here.
            if(null != mLinkageScrollLis && mLinkageScrollLis.isOutsideListHandleClick()){
                return;
            }

            // A tap on any other view, or one made with no episode bound, is ignored.
            if(v == null || v.getId() != R.id.detailspage_ep_content || mEPInfo == null) {
                return;
            }

            // Episodes with a valid http URL open in a browser and are bookmarked through
            // UserDataTask. Others open the reader with the ID list, title and this fragment's
            // StatInfo. When a ComiActivity is available the reader starts for a result with
            // request code 1000; otherwise it is a plain start from the holder's context.
            if(TextTool.isValidHttpUrl(mEPInfo.url)) {
                ThirdPartTool.openBrowser(mContext, mEPInfo.url);
                UserDataTask.bookmark(1, mEPInfo.comic_id, mEPInfo.ep_id, 0);
            }
            else {
                if(EpisodeListFragment.this.getComiActivity() != null) {
                    EpisodeListFragment.this.getComiActivity().startActivityForResult(new ComiIntent.Builder(EpisodeListFragment.this.getComiActivity(), CoolReaderActivity.class)
                            .putReaderPageParams(mEPInfo.comic_id, mEPInfo.ep_id, mEPIDList, mComicTitle, "other", 0L)
                            .putStatInfo(EpisodeListFragment.this.mStatInfo)
                            .build(), 1000);
                }
                else{
                    mContext.startActivity(new ComiIntent.Builder(mContext, CoolReaderActivity.class)
                            .putReaderPageParams(mEPInfo.comic_id, mEPInfo.ep_id, mEPIDList, mComicTitle, "other", 0L)
                            .putStatInfo(EpisodeListFragment.this.mStatInfo)
                            .build());
                }
            }
        }
    }

    /**
     * Same as the poster row but with no poster image; its click handling matches
     * ComicEpisodePosterHolder.onClick.
     */
    private class ComicEpisodeTextHolder extends AbstractComicEpisodeHolder implements View.OnClickListener
    {
        public ComicEpisodeTextHolder(View view) {
            super(view);

            mLayout = ButterKnife.findById(view, R.id.detailspage_ep_content);
            mTxtTitle = ButterKnife.findById(view, R.id.detailspage_ep_title);
            mTxtUpdate = ButterKnife.findById(view, R.id.detailspage_ep_update);
            mImgPraiseIcon = ButterKnife.findById(view, R.id.detailspage_ep_praise_icon);
            mTxtCount = ButterKnife.findById(view, R.id.detailspage_ep_praise_count);
            mImgUpdateIcon = ButterKnife.findById(view, R.id.detailspage_ep_update_logo);
            mTxtIndex = ButterKnife.findById(view, R.id.detailspage_ep_index);
            mImgPayIcon = ButterKnife.findById(view, R.id.detailspage_ep_pay_logo);
            mImgVipIcon = ButterKnife.findById(view, R.id.detailspage_ep_vip_logo);
            mIvSelected = ButterKnife.findById(view, R.id.detailspage_ep_iv_selected);
            mTvDiscountInfo = ButterKnife.findById(view,R.id.detail_page_ep_discount_desc);
            mLine = ButterKnife.findById(view, R.id.detailspage_ep_line);

            mImgPraiseIcon.setVisibility(View.VISIBLE);
            mTxtCount.setVisibility(View.VISIBLE);

            mLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(null != mLinkageScrollLis && mLinkageScrollLis.isOutsideListHandleClick()){
                return;
            }

            if(v == null || v.getId() != R.id.detailspage_ep_content || mEPInfo == null) {
                return;
            }

            if(TextTool.isValidHttpUrl(mEPInfo.url)) {
                ThirdPartTool.openBrowser(mContext, mEPInfo.url);
                UserDataTask.bookmark(1, mEPInfo.comic_id, mEPInfo.ep_id, 0);
            }
            else {
                if(EpisodeListFragment.this.getComiActivity() != null) {
                    EpisodeListFragment.this.getComiActivity().startActivityForResult(new ComiIntent.Builder(EpisodeListFragment.this.getComiActivity(), CoolReaderActivity.class)
                            .putReaderPageParams(mEPInfo.comic_id, mEPInfo.ep_id, mEPIDList, mComicTitle, "other", 0L)
                            .putStatInfo(EpisodeListFragment.this.mStatInfo)
                            .build(), 1000);
                }
                else {
                    mContext.startActivity(new ComiIntent.Builder(mContext, CoolReaderActivity.class)
                            .putReaderPageParams(mEPInfo.comic_id, mEPInfo.ep_id, mEPIDList, mComicTitle, "other", 0L)
                            .putStatInfo(EpisodeListFragment.this.mStatInfo)
                            .build());
                }
            }
        }
    }

    /**
     * Anime grid cell that shows the episode index and a "new" badge; taps go to mListener.
     */
    private class AnimeEpisodeHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private TextView            mTxtMain;
        private TextView            mTxtNew;
        private AnimeEpisode        mEpisode = null;

        public AnimeEpisodeHolder(View view) {
            super(view);

            mTxtMain = ButterKnife.findById(view, R.id.anime_episode_item_txt);
            mTxtNew = ButterKnife.findById(view, R.id.anime_episode_item_new);

            mTxtMain.setOnClickListener(this);
        }

        /**
         * Style priority: the bookmarked episode gets the pink border and a fixed text colour,
         * otherwise a read-marked episode is grey, otherwise pink. A null episode leaves the
         * previous styling on the recycled view.
         */
        public void updateEpisode(AnimeEpisode episode) {
            mEpisode = episode;

            if(mEpisode != null) {
                mTxtMain.setText(String.valueOf(episode.index));
                Bookmark bookmark = UserCache.queryBookmarkAnime(mEpisode.anime_id);
                if(bookmark != null && bookmark.mEpisodeID == mEpisode.ep_id) {
                    mTxtMain.setBackgroundResource(R.drawable.selector_common_btn_pink_border);
                    mTxtMain.setTextColor(getResources().getColor(R.color.common_text_no6));
                }
                else if(UserCache.queryReadmarkAnime(mEpisode.anime_id, mEpisode.ep_id) != null) {
                    mTxtMain.setBackgroundResource(R.drawable.selector_bg_trans_border_gray);
                    mTxtMain.setTextColor(getResources().getColorStateList(R.color.selector_txt_gray));
                }
                else {
                    mTxtMain.setBackgroundResource(R.drawable.selector_bg_trans_border_pink);
                    mTxtMain.setTextColor(getResources().getColorStateList(R.color.selector_txt_pink));
                }

                // update_time is compared in epoch seconds, and the badge shows for 86400 seconds.
                // For example, an episode updated 3600 seconds ago shows it, and one updated 90000
                // seconds ago hides it.
                long curTS = System.currentTimeMillis()/1000;
                if(curTS - mEpisode.update_time <= 24*60*60) {
                    mTxtNew.setVisibility(View.VISIBLE);
                }
                else {
                    mTxtNew.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            if(v == null) {
                return;
            }

            switch (v.getId()) {
                case R.id.anime_episode_item_txt: {
                    // Anime taps are not handled here; without a listener they do nothing.
                    if(mListener != null) {
                        mListener.onAnimeItemClick(mEpisode);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Reads the fragment's lists directly, so any change to them needs a notify call before the
     * rows match.
     */
    private class EpisodeRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {

            // Comic rows need both the episodes and the ID list. If either is empty the count is 0
            // and the empty view is shown.
            if(mContentFor != 2) {

                if (mEpisodesComic.isEmpty() || mEpisodeIDs.isEmpty()) {
                    return 0;
                }

                return mEpisodesComic.size();
            }
            else {
                return mEpisodesAnime.size();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder viewHolder = null;

            switch (viewType) {
                case EPISODE_ITEM_TYPE_EP_POSTER: {

                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.episode_list_item_poster, parent, false);
                    viewHolder = new ComicEpisodePosterHolder(view);

                    break;
                }
                case EPISODE_ITEM_TYPE_EP_TEXT: {

                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.episode_list_item_text, parent, false);
                    viewHolder = new ComicEpisodeTextHolder(view);

                    break;
                }
                case EPISODE_ITEM_TYPE_EP_ANIME: {

                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.episode_anime_item, parent, false);
                    viewHolder = new AnimeEpisodeHolder(view);

                    break;
                }
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            int viewType = getItemViewType(position);

            switch (viewType) {
                case EPISODE_ITEM_TYPE_EP_POSTER: {

                    // The instanceof check skips binding if the recycled holder is not the
                    // expected type.
                    if(holder instanceof ComicEpisodePosterHolder) {

                        ComicEpisodePosterHolder poster_holder = (ComicEpisodePosterHolder) holder;
                        ComicEpisode episode = null;
                        boolean isLast = false;
                        if (!mEpisodesComic.isEmpty()) {
                            // An out-of-range position binds a null episode. isLast marks the
                            // final row; for example, position 9 of 10 episodes.
                            if(position >= 0 && position < mEpisodesComic.size()) {
                                episode = mEpisodesComic.get(position);
                            }
                            isLast = position == mEpisodesComic.size() - 1;
                        }

                        EpisodeExtInfo extInfo;
                        // When the map has no info for the episode, null is passed instead.
                        if(episode != null && mEpisodeExtMap.get(episode.ep_id) != null) {
                            extInfo = mEpisodeExtMap.get(episode.ep_id);
                        }
                        else {
                            extInfo = null;
                        }
                        poster_holder.updateData(episode, extInfo, isLast);
                        // Each holder gets the shared ID list, the title and the linkage listener,
                        // which its click handler uses when opening the reader.
                        poster_holder.updateEPIDList(mEpisodeIDs);
                        poster_holder.setComicTitle(mComicTitle);
                        poster_holder.setLinkageScrollListener(mLinkageScrollLis);
                    }

                    break;
                }
                case EPISODE_ITEM_TYPE_EP_TEXT: {

                    if(holder instanceof ComicEpisodeTextHolder) {
                        ComicEpisodeTextHolder text_holder = (ComicEpisodeTextHolder) holder;

                        ComicEpisode episode = null;
                        boolean isLast = false;
                        if (!mEpisodesComic.isEmpty()) {
                            if(position >= 0 && position < mEpisodesComic.size()) {
                                episode = mEpisodesComic.get(position);
                            }
                            isLast = position == mEpisodesComic.size() - 1;
                        }

                        EpisodeExtInfo extInfo;
                        if(episode != null && mEpisodeExtMap.get(episode.ep_id) != null) {
                            extInfo = mEpisodeExtMap.get(episode.ep_id);
                        }
                        else {
                            extInfo = null;
                        }

                        text_holder.updateData(episode, extInfo, isLast);
                        text_holder.updateEPIDList(mEpisodeIDs);
                        text_holder.setComicTitle(mComicTitle);
                        text_holder.setLinkageScrollListener(mLinkageScrollLis);
                    }

                    break;
                }
                case EPISODE_ITEM_TYPE_EP_ANIME: {

                    if(holder instanceof AnimeEpisodeHolder) {
                        AnimeEpisodeHolder anime_holder = (AnimeEpisodeHolder)holder;
                        // Anime cells are bound straight from mEpisodesAnime by position.
                        anime_holder.updateEpisode(mEpisodesAnime.get(position));
                    }

                    break;
                }
            }
        }

        @Override
        public int getItemViewType(int position) {

            // One type for the whole list: anime cells when mContentFor is 2, otherwise poster or
            // text according to mWithPoster.
            if(mContentFor != 2) {
                return mWithPoster ? EPISODE_ITEM_TYPE_EP_POSTER : EPISODE_ITEM_TYPE_EP_TEXT;
            }
            else {
                return EPISODE_ITEM_TYPE_EP_ANIME;
            }
        }
    }

    /**
     * Callback for anime cell taps; comic row taps are handled inside their holders.
     */
    public static interface IEpisodesFragmentListener
    {
        void onAnimeItemClick(AnimeEpisode episode);
    }

    /// Inner method
    private void afterCreateAdapter() {

        // Shows the list when the adapter has items and the empty view otherwise. Each view is
        // null-checked, so this can run before createView. It also re-attaches this adapter if the
        // list holds a different one.
        if(mEPRecyclerAdapter.getItemCount() > 0) {
            if(mEpisodeRecyclerView != null) {
                if(mEpisodeRecyclerView.getAdapter() != mEPRecyclerAdapter) {
                    mEpisodeRecyclerView.setAdapter(mEPRecyclerAdapter);
                }
                mEpisodeRecyclerView.setVisibility(View.VISIBLE);
            }
            if(mEmptyView != null) {
                mEmptyView.setVisibility(View.GONE);
            }
        }
        else {
            if(mEpisodeRecyclerView != null) {
                mEpisodeRecyclerView.setVisibility(View.INVISIBLE);
            }
            if(mEmptyView != null) {
                mEmptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sorts the list for the current content type in place by natural order, reversing it for
     * reverse order. Empty lists are skipped.
     */
    private void sortEpisodeList() {
        if(mContentFor != 2) {
            if(!mEpisodesComic.isEmpty()) {
                switch (mSortType) {
                    case SORT_TYPE_POSITIVE: {
                        Collections.sort(mEpisodesComic);
                        break;
                    }
                    case SORT_TYPE_REVERSE: {
                        Collections.sort(mEpisodesComic);
                        Collections.reverse(mEpisodesComic);
                        break;
                    }
                }
            }
        }
        else {
            if(!mEpisodesAnime.isEmpty()) {
                switch (mSortType) {
                    case SORT_TYPE_POSITIVE: {
                        Collections.sort(mEpisodesAnime);
                        break;
                    }
                    case SORT_TYPE_REVERSE: {
                        Collections.sort(mEpisodesAnime);
                        Collections.reverse(mEpisodesAnime);
                        break;
                    }
                }
            }
        }

    }


    ///
    /// Listener
    ///
    private final RecyclerView.OnScrollListener mOnScrollLis = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {

            // Both flags are reset on every scroll event and set again only when the checks below
            // pass.
            mPositionTop = false;
            mPositionBottom = false;

            if(mLayoutManager != null && mEpisodeRecyclerView != null) {

                int firstVisiable = 0;
                int lastVisiable = 0;
                View firstView = null;
                View lastView = null;

                if (mLayoutManager instanceof GridLayoutManager) {
                    firstVisiable = ((GridLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
                    lastVisiable = ((GridLayoutManager) mLayoutManager).findLastVisibleItemPosition();
                } else if (mLayoutManager instanceof LinearLayoutManager) {
                    firstVisiable = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
                    lastVisiable = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
                }

                // For the top, the first visible item must be position 0, its top must not be
                // above its top margin plus the list's top padding, and the list must sit at its
                // parent's top. A visible notice's measured height is subtracted, so a list offset
                // by exactly that height still yields parentTop 0.
                if (firstVisiable == 0 && mEpisodeRecyclerView != null) {
                    firstView = mLayoutManager.findViewByPosition(firstVisiable);

                    if (firstView != null) {
                        int top = firstView.getTop();
                        int parentTop = mEpisodeRecyclerView.getTop();

                        if(mLayoutNotice.getVisibility() == View.VISIBLE) {
                            parentTop -= mLayoutNotice.getMeasuredHeight();
                        }

                        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) firstView.getLayoutParams();

                        if (lp != null && top >= (lp.topMargin + mEpisodeRecyclerView.getPaddingTop()) && parentTop == 0) {
                            mPositionTop = true;
                        }
                    }
                }

                // For the bottom, the last visible position must be the adapter's last item, and
                // that item's bottom edge must not extend past the list's bottom.
                if (lastVisiable == mEPRecyclerAdapter.getItemCount() - 1 && mEpisodeRecyclerView != null) {
                    lastView = mLayoutManager.findViewByPosition(lastVisiable);

                    if (lastView != null) {
                        int bottom = lastView.getBottom();
                        int parentBottom = mEpisodeRecyclerView.getBottom();


                        if (bottom <= parentBottom) {
                            mPositionBottom = true;
                        }
                    }
                }
            }

            // The linkage listener hears the bottom state after every scroll event, with the
            // argument 2 in both calls.
            if(null != mLinkageScrollLis) {
                if(mPositionBottom){
                    mLinkageScrollLis.onInnerListScrollToBottom(2);
                }else {
                    mLinkageScrollLis.onInnerListScrollLeaveBottom(2);
                }
            }
        }
    };
}
