/*
 * Runs an anime detail page: a player fragment on top and a three-tab pager of basic info, episode
 * list and posts below, with favor and share icons. onCreate reads the anime id, episode id and
 * stat info from the intent, builds the pager and its tab indicator, registers for events and
 * starts one details request. Cache and network callbacks fill mAnimeInfo and mEpisodes, pass them
 * to the player and push them into the tabs through updateData. Favor, bookmark and network events
 * arrive on the main thread and refresh the favor icon and the episode list. The player fragment
 * sees key presses first and also gets favor and network events. A rotation switches between a
 * fullscreen player and the portrait layout.
 */
package com.fentera.comi.activity;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentera.comi.BaseIntent;
import com.fentera.comi.R;
import com.fentera.comi.data.model.AnimeEpisode;
import com.fentera.comi.data.model.AnimeInfo;
import com.fentera.comi.data.model.Bookmark;
import com.fentera.comi.data.model.ContentKey;
import com.fentera.comi.data.model.Favorites;
import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.event.EventCenter;
import com.fentera.comi.event.NetworkStateEvent;
import com.fentera.comi.fragment.BasicInfoFragment;
import com.fentera.comi.fragment.ComiFragmentBase;
import com.fentera.comi.fragment.ComiFragmentCacher;
import com.fentera.comi.fragment.ComiFragmentPagerAdapter;
import com.fentera.comi.fragment.EpisodeListFragment;
import com.fentera.comi.fragment.PlayerFragment;
import com.fentera.comi.fragment.PostFragment;
import com.fentera.comi.support.stat.ComiStat;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.task.business.AnimeDetailsTask;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ComiToast;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.user.event.BookmarkEvent;
import com.fentera.comi.user.event.FavorEvent;
import com.fentera.comi.user.task.UserDataTask;
import com.fentera.comi.view.ErrorView;
import com.fentera.comi.view.LoadingView;
import com.fentera.comi.view.interfaces.IInnerListInterface;
import com.fentera.comi.widget.ComiSharePopupWindow;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.OnTabClickListener;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AnimeActivity extends BaseActivity {

    private static final String TAG = "AnimeActivity";

    /**
     * These indices match the adapter's positions, but getItem and the tab click handlers test the
     * literals 0, 1 and 2 directly, so reordering pages means changing those places as well.
     */
    public static final int PAGE_IDX_INFO       = 0;
    public static final int PAGE_IDX_EPISODE    = 1;
    public static final int PAGE_IDX_COMMENT    = 2;

    /**
     * Read from the intent before the adapter is built; getItem reads it when it creates the
     * episode list and post fragments, and favor and bookmark events are matched against it.
     */
    private long            mAnimeID;
    /**
     * Passed unchanged to the player each time anime data arrives, from either the cache or the
     * network.
     */
    private long            mEpisodeID;

    @BindView(R.id.anime_icon_favor)
    ImageView               mIconFavor;

    @BindView(R.id.anime_icon_share)
    ImageView               mIconShare;

    @BindView(R.id.anime_pager)
    ViewPager               mInfoPager;

    @BindView(R.id.anime_tabs)
    MagicIndicator          mInfoTab;

    private AnimeInfoAdapter mInfoPageAdapter;

    private CommonNavigator mCommonNavigator;

    /**
     * Starts at 0 and is set only by the post fragment listener; getPageTitle reads it to build
     * the title of tab 2.
     */
    private int             mPostCount;

    @BindView(R.id.anime_page_loading)
    LoadingView             mLoadingView;

    @BindView(R.id.anime_page_content)
    LinearLayout            mContentView;

    @BindView(R.id.anime_page_error)
    ErrorView               mErrorView;

    /**
     * Stays null until the first usable cache or network result. While it is null, a cache result
     * may still fill the page and a failed request shows the error view.
     */
    private AnimeInfo       mAnimeInfo;
    @BindView(R.id.anime_layout_infos)
    RelativeLayout          mInfoRoot;
    @BindView(R.id.anime_progress_star)
    ProgressBar             mProgressStar;
    @BindView(R.id.anime_txt_title)
    TextView                mTxtTitle;

    /**
     * Looked up from the layout in onCreate rather than created here. onKeyDown,
     * onConfigurationChanged and the data callbacks call it without a null check, while the event
     * handlers do check it.
     */
    private PlayerFragment  mFragmentPlayer;

    private final PostFragment.AbstractPostFragmentListener mFragmentLis = new PostFragment.AbstractPostFragmentListener() {

        @Override
        public void onPostCountUpdate(int postCount, int allCommentCount) {
            // Callbacks can arrive after finish() has been called, so the count and the redraw are
            // skipped at that point.
            if (!isFinishing()) {
                ComiLog.logDebug(TAG, "anime post count update : "
                        + postCount + " , " + allCommentCount);
                mPostCount = postCount;
                // Redrawing the navigator makes it ask getPageTitle again, so tab 2 picks up the
                // new count.
                mCommonNavigator.notifyDataSetChanged();
            }
        }
    };

    private final ErrorView.ErrorViewListener mErrorViewLis = new ErrorView.ErrorViewListener() {

        @Override
        public void onReloadClick() {
            // The loading view is shown first. If a request is still running, postAnimeDataObtain
            // does nothing and the page stays in loading until that request calls back.
            showLoading();
            postAnimeDataObtain();
        }
    };

    private final AnimeDetailsTask.IAnimeDetailsTaskListener mAnimeTsakLis =
            new AnimeDetailsTask.IAnimeDetailsTaskListener() {

        // The network result of the request started in postAnimeDataObtain. On success it replaces
        // whatever the cache callback showed earlier.
        @Override
        public void onDetailsDataObtain(int resultCode, AnimeInfo animeInfo, List<AnimeEpisode> animeEpisodeList) {
            if (!isFinishing()) {
                switch (resultCode) {
                    case ComiTaskBase.EVENT_CODE_SUC:
                        ComiLog.logDebug(TAG, "anime data request success");
                        mAnimeInfo = animeInfo;
                        // The list is refilled in place rather than replaced, because the same
                        // object is passed to the player and the episode list fragment. A null
                        // episode list leaves it empty.
                        mEpisodes.clear();
                        if (animeEpisodeList != null) {
                            mEpisodes.addAll(animeEpisodeList);
                        }
                        mFragmentPlayer.setAnimeData(mAnimeInfo, mEpisodes, mEpisodeID);
                        updateData();
                        showContent();
                        break;
                    // This result code only logs and leaves whatever is on screen as it is.
                    case AnimeDetailsTask.EVENT_CODE_OLD:
                        ComiLog.logDebug(TAG, "anime data request old");
                        break;
                    default:
                        ComiLog.logDebug(TAG, "anime data request failed");
                        // A failure shows the error view only when nothing is on screen yet;
                        // earlier cached data stays visible.
                        if (mAnimeInfo == null || mEpisodes.size() == 0) {
                            showError();
                        }
                        break;
                }
            }
            // Reset outside the isFinishing check, so the guard in postAnimeDataObtain is released
            // on every result, even for a finishing activity.
            isAnimeDataObtainig = false;
        }

        @Override
        public void onDetailsCacheObtain(AnimeInfo animeInfo, List<AnimeEpisode> animeEpisodeList) {
            // Cached data is used only while nothing has been shown, so a cache result that
            // arrives after a network success is dropped. Unlike the network path, it needs info
            // and at least one episode.
            if (!isFinishing() && mAnimeInfo == null) {
                if (animeInfo == null || animeEpisodeList == null || animeEpisodeList.size() == 0) {
                    return ;
                }
                ComiLog.logDebug(TAG, "anime data cache loaded");
                mAnimeInfo = animeInfo;
                mEpisodes.clear();
                mEpisodes.addAll(animeEpisodeList);
                mFragmentPlayer.setAnimeData(mAnimeInfo, mEpisodes, mEpisodeID);
                updateData();
                showContent();
            }
        }
    };

    private final EpisodeListFragment.IEpisodesFragmentListener mEpisodeFragmentLis
            = new EpisodeListFragment.IEpisodesFragmentListener() {

        @Override
        public void onAnimeItemClick(AnimeEpisode episode) {
            if (null != episode) {
                Bookmark bookmark = UserCache.queryReadmarkAnime(episode.anime_id, episode.ep_id);
                mFragmentPlayer.changeToEp(episode);
                if ((bookmark == null || !bookmark.isBookMark())) {
                    UserDataTask.bookmark(2, episode.anime_id, episode.ep_id, bookmark != null ? bookmark.mMarkPos : 0);
                }
            }
        }
    };

    /**
     * Set in postAnimeDataObtain and cleared in onDetailsDataObtain, so at most one details
     * request from this page runs at a time.
     */
    private boolean isAnimeDataObtainig = false;

    /**
     * Starts false for each new instance, so the enter stat is sent once per instance, on its
     * first onResume.
     */
    private boolean isStatReported = false;

    /**
     * May be null when the intent carries none; onResume and the fragments created by getItem
     * receive it as it is.
     */
    private StatInfo mStatInfo = null;

    /**
     * Owned by this activity and filled only by the two details callbacks.
     */
    private final List<AnimeEpisode> mEpisodes = new ArrayList<>();

    /**
     * ========================================================================================
     * Life cycle
     * ========================================================================================
     */
    @Override
    public void onCreate(Bundle savedInstance) {
        ComiLog.logDebug(TAG, "enter onCreate");
        // Set before super.onCreate, so the value is already in place while the base class's
        // onCreate runs. Event registration here is undone only in onDestroy.
        mUnRegisterEventOnPause = false;
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_anime);
        ButterKnife.bind(this);

        // Shown before any data request starts; one of the details callbacks later switches to
        // content or error.
        showLoading();
        mAnimeID = BaseIntent.getAnimeID(getIntent());
        mEpisodeID = BaseIntent.getEPID(getIntent());
        mStatInfo = BaseIntent.getStatInfo(getIntent());

        // The player is declared in the layout, so it exists once setContentView has run.
        mFragmentPlayer = (PlayerFragment)getSupportFragmentManager().findFragmentById(R.id.anime_fragment_player);

        mErrorView.setErrorViewListener(mErrorViewLis);

        // anime infos
        mInfoPageAdapter = new AnimeInfoAdapter(getSupportFragmentManager());
        mInfoPager.setAdapter(mInfoPageAdapter);
        // The tab titles come from the adapter's getPageTitle, drawn in gray and in pink.
        mCommonNavigator = ViewPagerHelper.initMagicIndicatorBottomLine(this, mInfoPageAdapter, mInfoTab, mInfoPager
                , getResources().getColor(R.color.tab_textcolor_gray)
                , getResources().getColor(R.color.common_color_pink)
                , new OnTabClickListener()
        {
            @Override
            public void onTabClick(SimplePagerTitleView simplePagerTitleView, int position, int allPosition) {
                // Position 1 is PAGE_IDX_EPISODE; when allPosition is also 1, a tap flips the list
                // sort between 1 and 2 and redraws it and the tab titles.
                if (mInfoPageAdapter != null && position == 1) {
                    if (allPosition == 1) {
                        EpisodeListFragment fragment = mInfoPageAdapter.getEpisodeListFragment();
                        if (fragment != null) {
                            // 1: ascending, 2: descending
                            if (fragment.getSortType() == EpisodeListFragment.SORT_TYPE_POSITIVE) {
                                fragment.setSortType(EpisodeListFragment.SORT_TYPE_REVERSE);
                                // One stat click is reported for each direction, so each toggle
                                // sends exactly one report.
                                ComiStat.reportNormalClick("切换倒序");
                            } else {
                                fragment.setSortType(EpisodeListFragment.SORT_TYPE_POSITIVE);
                                ComiStat.reportNormalClick("切换正序");
                            }
                            // The list redraws in its new order, and the navigator redraws so that
                            // getPageTitle switches tab 1 between the ascending and descending
                            // strings.
                            fragment.notifyDataChange();
                            mCommonNavigator.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onTabDoubleClick(int idx) {
                // Only the info and post tabs scroll to the top. getInnerList reads the cacher
                // directly, so a tab whose fragment has not been built yet is ignored.
                if (mInfoPageAdapter != null) {
                    if (idx == 0 || idx == 2) {
                        IInnerListInterface innerListInterface = mInfoPageAdapter.getInnerList(idx);
                        if (innerListInterface != null) {
                            innerListInterface.scrollToTop();
                        }
                    }
                }
            }
        });
        // 初始化时 选中剧集
        mInfoPager.setCurrentItem(PAGE_IDX_EPISODE, false);

        // EventBus
        EventCenter.register(this);

        // Started last, after the views, the adapter and the event registration are in place,
        // since the callbacks write to all of them.
        postAnimeDataObtain();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isStatReported) {
            isStatReported = true;
            // The source name is taken from the intent's stat info, or null when there is none.
            ComiStat.reportAnimePageEnter(mStatInfo != null ? mStatInfo.stat_from_name : null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ComiLog.logDebug(TAG, "enter onPause");
    }

    @Override
    protected void onDestroy() {
        ComiLog.logDebug(TAG, "enter onDestroy");

        // Unregisters before cancelling tasks under TAG, the same tag that postAnimeDataObtain
        // passes with the details request.
        EventCenter.unregister(this);
        ComiTaskExecutor.defaultExecutor().cancelAll(TAG);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The player may consume the key; only keys it declines reach the default activity
        // handling.
        if (mFragmentPlayer.processActivityKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        ComiLog.logDebug(TAG, "enter onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        // Nothing is rearranged for an activity that is already finishing.
        if (isFinishing()) {
            return ;
        }

        // Landscape gives the window to the player: fullscreen, no layout limits, a hidden
        // navigation bar, and the info area hidden.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ){
            disableStatusBarTint();
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(params);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            if (getWindow().getDecorView() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
            if (mFragmentPlayer.getView() != null && mFragmentPlayer.getView().getLayoutParams() != null) {
                // This cast assumes the player's parent in the layout is a LinearLayout; another
                // parent type would throw here.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mFragmentPlayer.getView().getLayoutParams();
                layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                layoutParams.width  = LinearLayout.LayoutParams.MATCH_PARENT;
                mFragmentPlayer.getView().setLayoutParams(layoutParams);
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            mInfoRoot.setVisibility(View.GONE);
            transaction.commitAllowingStateLoss();
        } else if( newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ){
            // Portrait undoes each landscape step and gives the player back its fixed minimum
            // height from resources.
            enableStatusBarTint();
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(params);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            if (getWindow().getDecorView() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
            if (mFragmentPlayer.getView() != null && mFragmentPlayer.getView().getLayoutParams() != null) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mFragmentPlayer.getView().getLayoutParams();
                layoutParams.height = getResources().getDimensionPixelSize(R.dimen.player_main_min_height);
                layoutParams.width  = LinearLayout.LayoutParams.MATCH_PARENT;
                mFragmentPlayer.getView().setLayoutParams(layoutParams);
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            mInfoRoot.setVisibility(View.VISIBLE);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * ========================================================================================
     * onClick
     * ========================================================================================
     */
    @OnClick({R.id.anime_icon_favor, R.id.anime_icon_share})
    public void handleClick(View view) {
        // The favor call only sends the request; the icon changes later, when
        // handleEvent(FavorEvent) receives the result.
        if (isFinishing() || view == null) {
            return ;
        }
        switch (view.getId()) {
            case R.id.anime_icon_favor:
                if(UserCache.isFavorAnime(mAnimeID)) {
                    UserDataTask.unFavor(2, mAnimeID, -1L, "anime_page");
                } else {
                    UserDataTask.favor(2, mAnimeID, -1L, "anime_page", null);
                }
                break;
            case R.id.anime_icon_share:
                {
                    // Share opens only when the data is loaded and has a non-empty share URL.
                    // updateData hides the icon unless the URL is a valid http URL and sharing is
                    // supported.
                    if (mAnimeInfo != null && !TextTool.isEmpty(mAnimeInfo.share_url)) {
                        ComiSharePopupWindow shareWindow = new ComiSharePopupWindow(this);
                        shareWindow.setCustomShareInfo(mAnimeInfo.anime_title, mAnimeInfo.anime_desc
                                , mAnimeInfo.anime_cover_url, mAnimeInfo.share_url
                                , null);
                        shareWindow.show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
    * ========================================================================================
     * Loading View Operation
     * ========================================================================================
    */
    private void showContent() {
        // Content is made INVISIBLE rather than GONE in showLoading and showError, so it keeps its
        // layout size while hidden.
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mContentView.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        mContentView.setVisibility(View.INVISIBLE);
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
    }

    private void showError() {
        mErrorView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mContentView.setVisibility(View.INVISIBLE);
    }

    /**
     * Guarded by isAnimeDataObtainig, so calls from onCreate and from reload taps cannot start two
     * requests at once.
     */
    private void postAnimeDataObtain() {
        if (!isAnimeDataObtainig) {
            isAnimeDataObtainig = true;
            AnimeDetailsTask.requestAnimeDetails(mAnimeID, mAnimeTsakLis, mStatInfo, TAG);
        }
    }

    /**
     * update view data:
     * 1.basic info page
     * 2.share icon, anime title and rating
     * 3.episode list
     * 4.favor state
     */
    private void updateData() {
        // Called after each successful load from the cache or the network, pushing the same data
        // into every part of the page.
        if (isFinishing()) {
            return ;
        }
        // getBasicInfoFragment goes through getItem, so this call creates and caches the info
        // fragment if the pager has not yet done so.
        BasicInfoFragment basicInfoFragment = mInfoPageAdapter.getBasicInfoFragment();
        if (basicInfoFragment != null) {
            basicInfoFragment.updateAnimeInfo(mAnimeInfo);
        }
        if (mAnimeInfo != null) {
            mIconShare.setVisibility((TextTool.isValidHttpUrl(mAnimeInfo.share_url) && AppInfo.SUPPORT_SHARE) ? View.VISIBLE : View.GONE);
            mTxtTitle.setText(mAnimeInfo.anime_title);
            // A rating of 0 or less hides the stars. Otherwise it is rounded to the nearest whole
            // number for the progress bar, so 3.5 shows as 4 and 3.4 shows as 3.
            if (mAnimeInfo.rating > 0) {
                mProgressStar.setProgress(Math.round(mAnimeInfo.rating));
                mProgressStar.setVisibility(View.VISIBLE);
            } else {
                mProgressStar.setVisibility(View.GONE);
            }
        }

        // 更新剧集列表
        EpisodeListFragment episodeListFragment = mInfoPageAdapter.getEpisodeListFragment();
        if (episodeListFragment != null) {
            episodeListFragment.updateBaseData(mAnimeInfo, mEpisodes);
        }
        // false keeps the favor toast quiet when data loads; only a favor event passes true.
        updateFavorState(false);
        // Lets the pager refresh its pages after the data has changed.
        mInfoPageAdapter.notifyDataSetChanged();
    }

    /**
     * The icon always shows the cached favor state. The success toast appears only when toggle is
     * true and the anime is now favored, so a successful unfavor shows no toast.
     */
    private void updateFavorState(boolean toggle) {
        if (isFinishing()) {
            return ;
        }
        if(UserCache.isFavorAnime(mAnimeID)) {
            mIconFavor.setImageResource(R.drawable.anime_details_btn_favored);
            if (toggle) {
                ComiToast.showToast(R.string.detailspage_favor_suc);
            }
        } else {
            mIconFavor.setImageResource(R.drawable.anime_details_btn_favor);
        }
    }

    /**
     * ========================================================================================
     * Event binder
     * ========================================================================================
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(FavorEvent event) {
        // An empty or null favor list returns before anything else, so the player does not see
        // such events either.
        if (isFinishing() || event == null || event.mFavorList == null || event.mFavorList.size() <= 0) {
            return ;
        }
        // The player gets every non-empty favor event, whatever anime it refers to.
        if (mFragmentPlayer != null) {
            mFragmentPlayer.handleEvent(event);
        }
        switch (event.mFavorOperateType) {
            case UserDataTask.FAVOR_SINGLE:
            case UserDataTask.UNFAVOR_SINGLE:
                {
                    Favorites favorites = event.mFavorList.get(0);
                    // Single operations carry one entry; only the first entry is checked against
                    // this anime. A failure shows a toast, and a success refreshes the icon with
                    // the toast.
                    if (favorites != null && favorites.mID == mAnimeID) {
                        if (event.mSuccess) {
                            updateFavorState(true);
                        } else {
                            ComiToast.showToast(R.string.detailspage_favor_fal);
                        }
                    }
                }
                break;
            case UserDataTask.FAVOR_BY_LIST:
                {
                    // A list result changes the icon only on success and only if some entry is an
                    // anime entry with this id. The loop stops at the first match.
                    if (event.mSuccess) {
                        for (Favorites favorites : event.mFavorList) {
                            if (favorites != null && favorites.mFavorFor == ContentKey.FOR_ANIME && favorites.mID == mAnimeID) {
                                updateFavorState(false);
                                break;
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(NetworkStateEvent event) {
        // The base class handles the event first, then the player gets it.
        super.handleEvent(event);
        if (mFragmentPlayer != null) {
            mFragmentPlayer.handleEvent(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(BookmarkEvent event) {
        if (isFinishing() || event == null) {
            return ;
        }
        // Only single bookmark writes matter here, such as the one made in onAnimeItemClick. A
        // successful write for this anime redraws the episode list so its marks update.
        switch (event.mBookmarkOperateType) {
            case UserDataTask.BOOKMARK_SINGLE:
                {
                    if (event.mBookmarkList != null && event.mBookmarkList.size() > 0 && event.mSuccess) {
                        Bookmark bookmark = event.mBookmarkList.get(0);
                        if (bookmark != null && bookmark.mID == mAnimeID) {
                            EpisodeListFragment episodeListFragment = mInfoPageAdapter.getEpisodeListFragment();
                            if (episodeListFragment != null) {
                                episodeListFragment.notifyDataChange();
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * ========================================================================================
     * View Pager Fragment Adapter
     * ========================================================================================
     */
    private class AnimeInfoAdapter extends ComiFragmentPagerAdapter {

        /**
         * The array length sets the page count and the cacher size. The tab 1 and tab 2 titles are
         * usually built in getPageTitle instead of being read from here.
         */
        private final int [] PAGER_TITLE_RES_ID = new int[] {
                R.string.detailspage_title_info, R.string.ascending, R.string.post_area
        };

        /**
         * Holds one fragment per page, so getItem and the getters below always return the same
         * instance for a position.
         */
        private ComiFragmentCacher  mCacher = new ComiFragmentCacher(PAGER_TITLE_RES_ID.length);

        public AnimeInfoAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Fragments are built on first request and cached. Any position other than 1 or 2
            // falls into default and gets a basic info fragment.
            ComiFragmentBase fragmentBase = mCacher.getFragment(position);
            if (null == fragmentBase) {
                switch (position) {
                    case 1:
                        // The list starts in reverse order when a bookmark exists for this anime,
                        // and in forward order otherwise.
                        EpisodeListFragment epListFragment = EpisodeListFragment.newInstance(
                                UserCache.queryBookmarkAnime(mAnimeID) != null ? EpisodeListFragment.SORT_TYPE_REVERSE : EpisodeListFragment.SORT_TYPE_POSITIVE,
                                ContentKey.FOR_ANIME,
                                mStatInfo);
                        epListFragment.setEpisodesFragmentListener(mEpisodeFragmentLis);
                        fragmentBase = epListFragment;
                        break;
                    case 2:
                        PostFragment postFragment = PostFragment.newInstance(
                                0L, 0L, 0L, mAnimeID, "anime",
                                getResources().getDimensionPixelSize(R.dimen.common_min_gap),
                                0, null, false, 0, true, null);
                        postFragment.setPostFragmentListener(mFragmentLis);
                        fragmentBase = postFragment;
                        // The send button is tied to the same content type and anime id that were
                        // passed to newInstance.
                        postFragment.showSendBtn("anime", 0L, 0L, mAnimeID);
                        break;
                    default:
                        fragmentBase = BasicInfoFragment.newInstance();
                        break;
                }
                mCacher.addFragment(position, fragmentBase);
            }

            return fragmentBase;
        }

        @Override
        public int getCount()
        {
            return PAGER_TITLE_RES_ID.length;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // Stays empty for positions outside 0 to 2.
            String title = "";
            switch (position) {
                case 0:
                    title = getResources().getString(PAGER_TITLE_RES_ID[0]);
                    break;
                case 1:
                    {
                        EpisodeListFragment epListFragment = getEpisodeListFragment();
                        // getEpisodeListFragment goes through getItem, so asking for this title
                        // can create the episode fragment. Any state other than forward order
                        // shows the descending string.
                        if (epListFragment != null && epListFragment.getSortType() == EpisodeListFragment.SORT_TYPE_POSITIVE) {
                            title = getResources().getString(R.string.ascending);
                        } else {
                            title = getResources().getString(R.string.descending);
                        }
                    }
                    break;
                case 2:
                    {
                        // When the converted count comes back empty, the plain post title is used
                        // instead of the formatted count.
                        String commentCount = ConvertTool.convertLargeNumber(mPostCount);
                        if (!TextTool.isEmpty(commentCount)) {
                            title = String.format(getResources().getString(R.string.detailspage_title_post2), commentCount);
                        } else {
                            title = getResources().getString(PAGER_TITLE_RES_ID[2]);
                        }
                    }
                    break;
                default:
                    break;
            }
            return title;
        }

        /**
         * Builds the fragment if it is missing, unlike getInnerList, which returns only fragments
         * already cached.
         */
        public EpisodeListFragment getEpisodeListFragment() {
            Fragment fragment = getItem(PAGE_IDX_EPISODE);
            if (fragment instanceof EpisodeListFragment) {
                return (EpisodeListFragment)fragment;
            }
            return null;
        }

        public BasicInfoFragment getBasicInfoFragment() {
            Fragment fragment = getItem(PAGE_IDX_INFO);
            if (fragment instanceof BasicInfoFragment) {
                return (BasicInfoFragment)fragment;
            }
            return null;
        }

        public PostFragment getPostFragment() {
            Fragment fragment = getItem(PAGE_IDX_COMMENT);
            if (fragment instanceof PostFragment) {
                return (PostFragment)fragment;
            }
            return null;
        }

        /**
         * Returns null when the fragment at this position has not been created yet or does not
         * implement the inner list interface.
         */
        public IInnerListInterface getInnerList(int position) {
            if (mCacher != null && mInfoPager != null) {
                ComiFragmentBase fragmentBase = mCacher.getFragment(position);
                if (fragmentBase instanceof IInnerListInterface) {
                    return (IInnerListInterface)fragmentBase;
                }
            }
            return null;
        }
    }
}
