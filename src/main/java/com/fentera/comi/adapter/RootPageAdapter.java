/*
 * Supplies the fragments of a tabbed pager whose positions are mapped to page kinds by the int
 * array given at construction, each kind being one of the PAGE_ constants. Fragments are created
 * lazily in getItem according to their kind and kept in a cacher by position, which the find and
 * get methods read; updateFragment can place existing fragments there first. Scroll listeners
 * registered beforehand are handed to fragments as they are created. Page changes are reported to
 * an optional IRootPageListener with both the positions and their kinds.
 */
package com.fentera.comi.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.fentera.comi.R;
import com.fentera.comi.fragment.BookmarkFragment;
import com.fentera.comi.fragment.CategoryFragment;
import com.fentera.comi.fragment.ComiFragmentBase;
import com.fentera.comi.fragment.ComiFragmentCacher;
import com.fentera.comi.fragment.ComiFragmentPagerAdapter;
import com.fentera.comi.fragment.ContentListFragment;
import com.fentera.comi.fragment.FavoritesFragment;
import com.fentera.comi.fragment.HomeRecFragment;
import com.fentera.comi.fragment.NewRecFragment;
import com.fentera.comi.fragment.OfflineFragment;
import com.fentera.comi.fragment.PostFragment;
import com.fentera.comi.view.interfaces.AbstractLinkageScrollListener;
import com.fentera.comi.view.interfaces.IInnerListInterface;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 这里是首页框架中Fragment的页控制对象
 */
public class RootPageAdapter extends ComiFragmentPagerAdapter {

    // 页定义
    public static final int PAGE_REC_COMIC = 0;          // 首页推荐 - 漫画
    /**
     * Each kind value is also the index of its title in PAGE_TITLE_RES, so that table must keep
     * the same order as these constants.
     */
    public static final int PAGE_REC_ANIME = 1;          // 首页推荐 - 动画
    public static final int PAGE_REC_NEW = 2;            // 首页推荐 - 新作
    public static final int PAGE_CATEGORY_COMIC = 3;     // 首页分类 - 漫画
    public static final int PAGE_POST_HOT = 4;           // 最热
    public static final int PAGE_POST_IRRIGATION = 5;    // 灌水
    public static final int PAGE_FAVORITES = 6;          // 收藏
    public static final int PAGE_BOOKMARK = 7;           // 书签
    public static final int PAGE_OFFLINE = 8;            // 离线缓存
    public static final int PAGE_RANK_COMIC = 9;         // 排行
    public static final int PAGE_POST_COMMUNITY = 10;    // 交流
    public static final int PAGE_CATEGORY_ANIME = 11;     // 首页分类 - 动画

    // 字符串资源id
    private final static int[] PAGE_TITLE_RES = {
            // 首页
            R.string.recommend,
            R.string.anime,
            R.string.new_rec,
            R.string.category,
            // 话题
            R.string.post_hot,
            R.string.topic,
            // 书架
            R.string.bookcase_tab_title_favorites,
            R.string.bookcase_tab_title_bookmark,
            R.string.bookcase_tab_title_download,
            R.string.rank,
            // 交流
            R.string.community,
            // 分类(复用)
            R.string.category,
    };

    // 构造时传入
    private final Context       mContext;
    /**
     * Page kind for each pager position, e.g. {0, 3} shows comic recommendations at position 0 and
     * the comic category at position 1. The caller's array is kept by reference, not copied.
     */
    private final int[]         mPageIndex;
    /**
     * Holds one fragment slot per position, filled by getItem or updateFragment.
     */
    private final ComiFragmentCacher mCacher;

    /**
     * Supplies the host fragment for the favorites, bookmark and offline pages and receives page
     * change events; may stay null.
     */
    private IRootPageListener mRootPageLis = null;

    // 底部padding
    private boolean mWithBottomPadding = true;

    // 联动列表
    private Set<AbstractLinkageScrollListener> mLinkageScrollListeners = null;

    /**
     * withBottomPadding makes list pages reserve the bottom bar height, read from resources each
     * time such a fragment is created.
     */
    public RootPageAdapter(FragmentManager fm, @NonNull Context context, @NonNull int[] pageIndexSet, boolean withBottomPadding) {
        super(fm);
        mContext = context;
        mPageIndex = pageIndexSet;
        mCacher = new ComiFragmentCacher(mPageIndex.length);
        mWithBottomPadding = withBottomPadding;
    }

    /**
     * Listeners are only passed to fragments in getItem, so one added after a page's fragment
     * exists does not reach that fragment. Null is ignored and the set keeps no duplicates.
     */
    public void addLinkageScrollListener(AbstractLinkageScrollListener linkageScrollListener) {
        if(linkageScrollListener == null) {
            return;
        }

        if(mLinkageScrollListeners == null) {
            mLinkageScrollListeners = new HashSet<>();
        }

        if(!mLinkageScrollListeners.contains(linkageScrollListener)){
            mLinkageScrollListeners.add(linkageScrollListener);
        }
    }

    /**
     * Only changes the set used for fragments created afterwards; no existing fragment is told of
     * the removal.
     */
    public void removeLinkageScrollListener(AbstractLinkageScrollListener linkageScrollListener){

        if(linkageScrollListener == null) {
            return;
        }

        if(mLinkageScrollListeners != null && mLinkageScrollListeners.contains(linkageScrollListener)){
            mLinkageScrollListeners.remove(linkageScrollListener);
        }
    }

    // 其他扩展
    public static interface IRootPageListener {
        // 页变化
        public void onPageChanged(int oldPosition, int position, int oldPageIndex, int pageIndex);
        // 获取宿组件
        public ComiFragmentBase getHostFragment();
    }

    public void setRootPageListener(IRootPageListener listener) {
        mRootPageLis = listener;
    }

    /**
     * Stores fragments[i] at position i, so the array must be ordered by pager position; a null or
     * empty array changes nothing.
     */
    public void updateFragment(ComiFragmentBase[] fragments) {
        if (null != fragments && fragments.length > 0 ) {
            for (int i = 0; i < fragments.length; i++) {
                mCacher.addFragment(i, fragments[i]);
            }
        }
    }

    /**
     * Each finder returns the fragment of one page kind, or null when that kind is not in the
     * pager, its fragment is not created yet, or it has another class.
     */
    public HomeRecFragment findRecComicFragment() {
        return findFragment(PAGE_REC_COMIC, HomeRecFragment.class);
    }

    public HomeRecFragment findRecAnimeFragment() {
        return findFragment(PAGE_REC_ANIME, HomeRecFragment.class);
    }

    public NewRecFragment findRecNewFragment() {
        return findFragment(PAGE_REC_NEW, NewRecFragment.class);
    }

    public CategoryFragment findCategoryComicFragment() {
        return findFragment(PAGE_CATEGORY_COMIC, CategoryFragment.class);
    }

    public PostFragment findPostHotFragment() {
        return findFragment(PAGE_POST_HOT, PostFragment.class);
    }

    public PostFragment findPostIrrigationFragment() {
        return findFragment(PAGE_POST_IRRIGATION, PostFragment.class);
    }

    public FavoritesFragment findFavoritesFragment() {
        return findFragment(PAGE_FAVORITES, FavoritesFragment.class);
    }

    public BookmarkFragment findBookmarkFragment() {
        return findFragment(PAGE_BOOKMARK, BookmarkFragment.class);
    }

    public OfflineFragment findOfflineFragment() {
        return findFragment(PAGE_OFFLINE, OfflineFragment.class);
    }

    public ContentListFragment findRankFragment(){
        return findFragment(PAGE_RANK_COMIC, ContentListFragment.class);
    }

    /**
     * Takes a pager position, not a page kind; an out-of-range position gives null, as does one
     * whose fragment has not been created.
     */
    public ComiFragmentBase getFragment(int pos) {
        if (pos < 0 || pos >= mPageIndex.length) {
            return null;
        }

        return mCacher.getFragment(pos);
    }

    // 注意,传递类型是page pos
    public IInnerListInterface getInnerList(int page) {
        // Returns the fragment only when it implements IInnerListInterface, otherwise null.
        if (page < 0 || page >= mPageIndex.length) {
            return null;
        }

        ComiFragmentBase fragment = mCacher.getFragment(page);
        if (fragment instanceof IInnerListInterface) {
            return (IInnerListInterface) fragment;
        }

        return null;
    }

    /**
     * Returns the first position showing the given kind; a missing kind also yields 0, which
     * cannot be told apart from a kind at position 0, so check with containPageIndex first.
     */
    public int findPageIndex(int pageIndex) {
        for (int i = 0; i < mPageIndex.length; i++) {
            if (mPageIndex[i] == pageIndex) {
                return i;
            }
        }
        return 0;
    }

    public boolean containPageIndex(int pageIndex) {
        for (int i = 0; i < mPageIndex.length; i++) {
            if (mPageIndex[i] == pageIndex) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans positions in order; for a fragment of the wrong class the cast error is printed and
     * the scan goes on to later positions with the same kind.
     */
    private <T extends ComiFragmentBase> T findFragment(int index, Class<T> cls) {
        for (int i = 0; i < mPageIndex.length; i++) {
            if (mPageIndex[i] == index) {
                try {
                    return cls.cast(mCacher.getFragment(i));
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    public Fragment getItem(int position) {

        // A cached fragment is returned as is; only an empty slot leads to creation, after which
        // the new fragment is cached at this position.
        ComiFragmentBase f = mCacher.getFragment(position);
        if (null == f) {
            switch (mPageIndex[position]) {
                case PAGE_REC_COMIC:
                case PAGE_REC_ANIME: {
                    // Comic and anime recommendations share one fragment class, told apart by the
                    // first argument (1 for comic, 2 for anime), and get every registered scroll
                    // listener.
                    ComiFragmentBase fragment = f = HomeRecFragment.newInstance(mPageIndex[position] == PAGE_REC_COMIC ? 1 : 2, mWithBottomPadding);

                    if(fragment != null && this.mLinkageScrollListeners != null) {
                        for(AbstractLinkageScrollListener linkageScrollListener : this.mLinkageScrollListeners){
                            fragment.addLinkageScrollListener(linkageScrollListener);
                        }
                    }
                }
                break;

                case PAGE_REC_NEW: {
                    // This fragment takes a single listener: the first one the HashSet yields, and
                    // HashSet iteration order is not defined, so the choice is arbitrary when
                    // several are registered.
                    AbstractLinkageScrollListener scrollListener = null;
                    if(mLinkageScrollListeners != null && mLinkageScrollListeners.size() > 0){
                        scrollListener = mLinkageScrollListeners.iterator().next();
                    }
                    // Bottom padding is the bottom bar height in pixels, or 0 when padding is off;
                    // the same rule recurs for the other list pages below.
                    f = NewRecFragment.newInstance(mWithBottomPadding ? mContext.getResources().getDimensionPixelSize(R.dimen.bottom_bar_height) : 0, scrollListener);
                }
                break;

                case PAGE_CATEGORY_COMIC: {
                    // Comic and anime category pages differ only in the first argument, 1 for
                    // comic and 2 for anime, and both get every registered scroll listener.
                    ComiFragmentBase fragment = f = CategoryFragment.newInstance(1, mWithBottomPadding ? mContext.getResources().getDimensionPixelSize(R.dimen.bottom_bar_height) : 0);

                    if(fragment != null && this.mLinkageScrollListeners != null) {
                        for(AbstractLinkageScrollListener linkageScrollListener : this.mLinkageScrollListeners){
                            fragment.addLinkageScrollListener(linkageScrollListener);
                        }
                    }
                }
                break;

                case PAGE_CATEGORY_ANIME: {
                    ComiFragmentBase fragment = f = CategoryFragment.newInstance(2, mWithBottomPadding ? mContext.getResources().getDimensionPixelSize(R.dimen.bottom_bar_height) : 0);

                    if(fragment != null && this.mLinkageScrollListeners != null) {
                        for(AbstractLinkageScrollListener linkageScrollListener : this.mLinkageScrollListeners){
                            fragment.addLinkageScrollListener(linkageScrollListener);
                        }
                    }
                }
                break;

                case PAGE_POST_HOT: {
                    AbstractLinkageScrollListener scrollListener = null;
                    if(mLinkageScrollListeners != null && mLinkageScrollListeners.size() > 0){
                        scrollListener = mLinkageScrollListeners.iterator().next();
                    }

                    // Post list pages differ in the type string passed in; the irrigation and
                    // community pages also show the send button after creation.
                    f = PostFragment.newInstance(0, 0, 0, 0, "hot", 0, mWithBottomPadding ? mContext.getResources().getDimensionPixelSize(R.dimen.bottom_bar_height) : 0, scrollListener, true, 0, false, null);
                }
                break;

                case PAGE_POST_IRRIGATION: {
                    AbstractLinkageScrollListener scrollListener = null;
                    if(mLinkageScrollListeners != null && mLinkageScrollListeners.size() > 0){
                        scrollListener = mLinkageScrollListeners.iterator().next();
                    }

                    PostFragment fragment = PostFragment.newInstance(0, 0, 0, 0, "irrigation", 0, mWithBottomPadding ? mContext.getResources().getDimensionPixelSize(R.dimen.bottom_bar_height) : 0, scrollListener, true, 0, false, null);
                    f = fragment;
                    fragment.showSendBtn("irrigation", 0, 0, 0);
                }
                break;

                case PAGE_FAVORITES: {
                    // Bookcase pages receive the host fragment from the root page listener, or
                    // null if none is set.
                    f = FavoritesFragment.newInstance(mRootPageLis != null ? mRootPageLis.getHostFragment() : null);
                }
                break;

                case PAGE_BOOKMARK: {
                    f = BookmarkFragment.newInstance(mRootPageLis != null ? mRootPageLis.getHostFragment() : null);
                }
                break;

                case PAGE_OFFLINE: {
                    f = OfflineFragment.newInstance(mRootPageLis != null ? mRootPageLis.getHostFragment() : null);
                }
                break;

                case PAGE_RANK_COMIC: {
                    // The rank page builds a content list from fixed arguments and gets no scroll
                    // listener.
                    f = ContentListFragment.newInstance(
                            0,
                            mWithBottomPadding ? mContext.getResources().getDimensionPixelSize(R.dimen.bottom_bar_height) : 0,
                            1,
                            "all",
                            "rating",
                            0, null, true, null);
                }
                break;

                case PAGE_POST_COMMUNITY: {
                    AbstractLinkageScrollListener scrollListener = null;
                    if(mLinkageScrollListeners != null && mLinkageScrollListeners.size() > 0){
                        scrollListener = mLinkageScrollListeners.iterator().next();
                    }
                    PostFragment fragment = PostFragment.newInstance(0, 0, 0, 0, "community", 0, mWithBottomPadding ? mContext.getResources().getDimensionPixelSize(R.dimen.bottom_bar_height) : 0, scrollListener, true, 0, false, null);
                    f = fragment;
                    fragment.showSendBtn("irrigation", 0, 0, 0);
                }
                break;
            }

            // A kind missing from the switch leaves f null, which is cached and returned.
            mCacher.addFragment(position, f);
        }

        return f;
    }

    @Override
    public int getCount() {
        return mPageIndex.length;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    protected void onFragmentPageChanged(int position, int oldPosition) {

        // The listener receives both positions and their page kinds, and is called before the
        // superclass handles the change.
        if (null != mRootPageLis
            &&  0 <= position && position < mPageIndex.length) {
            mRootPageLis.onPageChanged(oldPosition, position, mPageIndex[oldPosition], mPageIndex[position]);
        }

        super.onFragmentPageChanged(position, oldPosition);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are looked up by page kind, not position, e.g. kind 5 at any position shows
        // R.string.topic; a position or kind outside the tables falls back to the superclass
        // title.
        if (0 <= position && position < mPageIndex.length && 0 <= mPageIndex[position] && mPageIndex[position] < PAGE_TITLE_RES.length) {
            return mContext.getString(PAGE_TITLE_RES[mPageIndex[position]]);
        }

        return super.getPageTitle(position);
    }

    /**
     * Takes page kinds rather than positions and returns their titles in the given order; an empty
     * array gives an empty list.
     */
    public List<String> getPageTitles(int[] pageIndex) {
        List<String> titles = new ArrayList<>();

        for (int index : pageIndex) {
            titles.add(mContext.getResources().getString(PAGE_TITLE_RES[index]));
        }

        return titles;
    }
}
