/*
 * Shows the home screen as tabbed pages in a ViewPager driven by a RootPageAdapter, with a
 * MagicIndicator tab strip and a title-bar shadow. preCreateView builds one child fragment for
 * each page type listed by ChannelConfig and stores them in mFragmentArray. createView later hands
 * that array to the adapter, so preCreateView has to run first for those pre-built pages to be
 * used. Scroll events from the child lists go both to the linkage listener passed in from outside
 * and to an inner listener that toggles the shadow. On each tab switch, onPageChanged saves the
 * leaving page's arc offset and replays the target page's saved offset through the outer listener.
 */
package com.fentera.comi.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentera.comi.ChannelConfig;
import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.activity.SearchActivity;
import com.fentera.comi.adapter.RootPageAdapter;
import com.fentera.comi.support.stat.ComiStat;
import com.fentera.comi.view.interfaces.AbstractLinkageScrollListener;
import com.fentera.comi.view.interfaces.IInnerListInterface;
import com.fentera.comi.widget.ComiTitleBarShadow;
import com.fentera.skin.manager.listener.ISkinUpdate;
import com.fentera.skin.manager.loader.SkinManager;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

/**
 * 首页主Fragment<br/>
 * 包括分类，新漫和首页推荐<br/>
 */
public class HomeFragment extends MainFragmentBase implements RootPageAdapter.IRootPageListener, ISkinUpdate {

    private static final String TAG = "HomeFragment";

    /**
     * Tab strip; its background colour comes from SkinManager here and in onThemeUpdate, so it
     * follows theme changes.
     */
    @BindView(R.id.home_tab)
    MagicIndicator mViewTab;

    @BindView(R.id.home_viewpager)
    ViewPager  mViewPager;

    /**
     * Shown while the current list has scrolled above its origin (top < 0). The new-recommendation
     * tab is an exception and always shows it.
     */
    @BindView(R.id.home_shadow)
    ComiTitleBarShadow mShadow;

    /**
     * 预创建的Fragment集合
     */
    private ComiFragmentBase[] mFragmentArray = null;

    /**
     * Stays null until createView builds it, so the back, show, free, double-click and stat paths
     * check it before use.
     */
    private RootPageAdapter mAdapter = null;

    /**
     * 外部传入的联动Listener
     */
    private AbstractLinkageScrollListener mLinkageScrollLis = null;

    // NewRecFragment 的附加高度
    private int mNewRecPlusHeight = 0;
    // HomeRecFragment 的附加高度
    private int mHomeRecPlusHeight = 0;
    // CategoryFragment 的附加高度
    private int mCategoryPlusHeight = 0;

    /**
     * 创建首页Fragment
     */
    public static HomeFragment newInstance(AbstractLinkageScrollListener linkageScrollListener) {
        HomeFragment fragment = new HomeFragment();
        // The listener is kept only in this field. createView gives it to the adapter and
        // preCreateView gives it to every child page. It may be null, and onPageChanged checks for
        // that.
        fragment.mLinkageScrollLis = linkageScrollListener;
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Fills mViewTab, mViewPager and mShadow and wires the search click; everything below that
        // touches those fields depends on this call.
        ButterKnife.bind(this, view);

        mAdapter = new RootPageAdapter(getChildFragmentManager(), getContext(), ChannelConfig.getHomeFragmentPages(), true);
        mAdapter.addLinkageScrollListener(mLinkageScrollLis);
        // 加一个自己的
        mAdapter.addLinkageScrollListener(mOwnLinkageScrollLis);
        // Lets the adapter report tab switches back through onPageChanged with both positions and
        // page types.
        mAdapter.setRootPageListener(this);
        // Passes the fragments built in preCreateView; the array is null if preCreateView never
        // ran or the page list was empty.
        mAdapter.updateFragment(mFragmentArray);
        mViewPager.setAdapter(mAdapter);
        // The adapter is also a page-change listener, so swipes and setCurrentItem reach it
        // directly.
        mViewPager.addOnPageChangeListener(mAdapter);
        // The tab titles are derived from the same ChannelConfig page list as the adapter, so
        // titles and pages line up by index. The text colours are fixed resources, while the
        // background colour comes from the current skin.
        ViewPagerHelper.initMagicIndicator(
                getComiActivity(),
                mAdapter.getPageTitles(ChannelConfig.getHomeFragmentPages()),
                mViewTab,
                mViewPager,
                getResources().getColor(R.color.banner_txtcolor_normal),
                getResources().getColor(R.color.banner_txtcolor_clip),
                SkinManager.getInstance().getColor(R.color.common_background_white_alpha),
                getResources().getDimension(R.dimen.tab_inner_height),
                getResources().getDimension(R.dimen.tab_margin_vertical));
        // Registers for onThemeUpdate; the matching detach is in onDestroy.
        SkinManager.getInstance().attach(this);
        // Opens on the recommended-comic tab. The index is looked up by page type because the page
        // order comes from configuration.
        mViewPager.setCurrentItem(mAdapter.findPageIndex(RootPageAdapter.PAGE_REC_COMIC));

        // change this view to let it fit system windows
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager mTintManager = new SystemBarTintManager(getComiActivity());
            SystemBarTintManager.SystemBarConfig config = mTintManager.getConfig();
            // Pads the top of the content by the status-bar inset so it sits below the status bar
            // on KitKat and later.
            view.setPadding(0, config.getPixelInsetTop(false), 0, 0);
        }

        // 增加对于默认首页的统计
        reportInnerPageOpen();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the SkinManager.attach made in createView.
        SkinManager.getInstance().detach(this);
    }

    @Override
    public boolean onBackPress() {
        // Returns false (back not consumed) unless the page currently showing handles it; other
        // pages are not asked.
        boolean ret = false;
        if (mAdapter != null && mViewPager != null) {
            ComiFragmentBase fragmentBase = mAdapter.getFragment(mViewPager.getCurrentItem());
            if (fragmentBase != null) {
                ret = fragmentBase.onBackPress();
            }
        }
        return ret;
    }

    @Override
    protected void onNeedShow(int fromSide) {
        if (mAdapter != null && mViewPager != null) {
            // mNeedUpdateData is inherited. When it is set, both recommendation pages are flagged
            // so they reload on their own next show.
            if (mNeedUpdateData) {
                // Update hot rec
                HomeRecFragment hotRec = mAdapter.findRecComicFragment();
                if (hotRec != null) {
                    hotRec.mNeedUpdateData = true;
                }

                HomeRecFragment newRec = mAdapter.findRecAnimeFragment();
                if (newRec != null) {
                    newRec.mNeedUpdateData = true;
                }
            }
            // Passes the show request on to the child pages through the adapter.
            mAdapter.needShow(fromSide);
        }
        // Cleared after every show call, whether or not the flags could be passed on.
        mNeedUpdateData = false;
    }

    @Override
    protected void onNeedFree(int toSide) {
        if (mAdapter != null) {
            // Frees the child pages before the base class detaches this fragment's cached view.
            mAdapter.needFree(toSide);
        }
        super.onNeedFree(toSide);
    }

    @Override
    public void preCreateView(FragmentActivity activity, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int[] pages = ChannelConfig.getHomeFragmentPages();
        // An empty page list leaves mFragmentArray null.
        if (pages.length > 0) {
            mFragmentArray = new ComiFragmentBase[pages.length];
            ComiFragmentBase fragment;
            for (int index = 0; index < pages.length; ++index) {
                fragment = null;
                // Page types not matched below leave a null slot at that index.
                switch (pages[index]) {
                    case RootPageAdapter.PAGE_REC_COMIC:
                        fragment = HomeRecFragment.newInstance(1, true);
                        break;
                    case RootPageAdapter.PAGE_REC_NEW:
                        fragment = NewRecFragment.newInstance(activity.getResources().getDimensionPixelSize(R.dimen.bottom_bar_height), mLinkageScrollLis);
                        break;
                    case RootPageAdapter.PAGE_CATEGORY_COMIC:
                        fragment = CategoryFragment.newInstance(1, activity.getResources().getDimensionPixelSize(R.dimen.bottom_bar_height));
                        break;
                    default:
                        break;
                }
                if (fragment != null) {
                    // Each page gets the outer listener for linkage and the inner one for the
                    // shadow, in that order.
                    fragment.addLinkageScrollListener(mLinkageScrollLis);
                    // add my own linkage scroll listener
                    fragment.addLinkageScrollListener(mOwnLinkageScrollLis);
                    // The child builds its view now, using the same inflater and container as this
                    // fragment.
                    fragment.preCreateView(activity, inflater, container, savedInstanceState);
                    mFragmentArray[index] = fragment;
                }
            }
        }
    }

    public void changePage(final int page_type) {
        if (mViewPager != null) {
            // Switches tabs after 500 ms; run checks the fields again because the view may have
            // been torn down in the meantime.
            mViewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mViewPager != null && mAdapter != null) {
                        // page_type is a RootPageAdapter page constant, not a position; it is
                        // mapped to an index here.
                        int page = mAdapter.findPageIndex(page_type);
                        mViewPager.setCurrentItem(page);
                    }
                }
            }, 500);
        }
    }

    public void reportNewRecPageLeave() {
        // 新漫页面
        if (null != mAdapter && null != mAdapter.findRecNewFragment()) {
            mAdapter.findRecNewFragment().reportPageLeave();
        }

    }

    @Override
    public void reportInnerPageOpen() {
        if (mViewPager != null && mAdapter != null) {
            // Records the title of the tab now showing as a level-1 page open.
            ComiStat.reportLevel1PageOpen(mAdapter.getPageTitle(mViewPager.getCurrentItem()));
        }
    }

    @Override
    public void onBottomDoubleClick() {
        if (mAdapter != null) {
            // Scrolls the current page's inner list to the top; pages without a list give null and
            // are skipped.
            IInnerListInterface recommendFragment = mAdapter.getInnerList(mViewPager.getCurrentItem());
            if (recommendFragment != null) {
                recommendFragment.scrollToTop();
            }
        }
    }

    /**
     * Receives scroll offsets from every child page. For example, top = -12 makes the shadow
     * VISIBLE, and top = 0 hides it (GONE).
     */
    private final AbstractLinkageScrollListener mOwnLinkageScrollLis = new AbstractLinkageScrollListener() {
        @Override
        public void onInnerListScroll(int top) {
            if (null != mShadow) {
                mShadow.setVisibility(top < 0 ? View.VISIBLE : View.GONE);
            }
        }
    };

    // 点击事件
    @OnClick(R.id.home_search)
    public void handleClick(View view) {
        // Only the search button is bound to this handler.
        switch (view.getId()) {
            case R.id.home_search:
                startActivity(
                    new ComiIntent.Builder(getComiActivity(), SearchActivity.class)
                        .putStatInfo(null, "首页搜索按钮")
                        .build()
                );
                // Opening search leaves the home screen, so the new-recommendation page's leave is
                // reported too.
                reportNewRecPageLeave();
                break;
        }
    }

    // 监听Tab变化
    @Override
    public void onPageChanged(int oldPosition, int position, int preType, int toType) {
        // With no outer listener, nothing is saved or replayed and the three stored offsets stay
        // 0.
        if (null != mLinkageScrollLis) {
            int topY = 0;
            // 记录离开页面的“附加”值
            switch (preType) {
                case RootPageAdapter.PAGE_CATEGORY_COMIC:
                    // Read before the replay below overwrites the listener's state. For example,
                    // leaving Category at -40 stores -40; returning later replays
                    // onInnerListScroll(-40) and shows the shadow.
                    mCategoryPlusHeight = mLinkageScrollLis.getBackgroundArcPlus();
                    break;

                case RootPageAdapter.PAGE_REC_NEW:
                    mNewRecPlusHeight = mLinkageScrollLis.getBackgroundArcPlus();
                    break;

                case RootPageAdapter.PAGE_REC_COMIC:
                    mHomeRecPlusHeight = mLinkageScrollLis.getBackgroundArcPlus();
                    break;
            }
            // 恢复目标页面的“附加”值
            switch (toType) {
                case RootPageAdapter.PAGE_CATEGORY_COMIC:
                    topY = mCategoryPlusHeight;
                    mLinkageScrollLis.onInnerListScroll(topY);
                    mShadow.setVisibility(topY < 0 ? View.VISIBLE : View.GONE);
                    break;

                case RootPageAdapter.PAGE_REC_NEW:
                    topY = mNewRecPlusHeight;
                    mLinkageScrollLis.onInnerListScroll(topY);
                    // Unlike the other two tabs, this one shows the shadow whatever the offset is.
                    mShadow.setVisibility(View.VISIBLE);
                    break;

                case RootPageAdapter.PAGE_REC_COMIC:
                    topY = mHomeRecPlusHeight;
                    mLinkageScrollLis.onInnerListScroll(topY);
                    mShadow.setVisibility(topY < 0 ? View.VISIBLE : View.GONE);
                    break;
            }

        }

        // 切换到非“新漫”页面时，上报新漫页面离开
        if (toType != RootPageAdapter.PAGE_REC_NEW) {
            // Any switch to another tab counts as leaving the new-recommendation page.
            NewRecFragment newRecFragment = mAdapter.findRecNewFragment();
            if (newRecFragment != null) {
                newRecFragment.reportPageLeave();
            }
        }
        // Every tab switch is reported as a new inner page open.
        reportInnerPageOpen();
    }

    @Override
    public void onThemeUpdate() {
        if (mViewTab != null) {
            // Uses the same skin colour key as the tab setup in createView.
            mViewTab.setPagerNavigatorColor(SkinManager.getInstance().getColor(R.color.common_background_white_alpha));
        }
    }

    @Override
    public ComiFragmentBase getHostFragment() {
        return this;
    }

}
