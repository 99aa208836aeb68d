/*
 * Shows one category's content as two swipeable pages: a rank page sorted by rating and an update
 * page sorted by update time, each a ContentListFragment. onCreate reads the category ID, the
 * content kind and the title from the launching intent and binds the views. It then gives a
 * CategoryListPageAdapter to the ViewPager and ties the tab indicator to both. The adapter reads
 * mCategoryFor and mCategoryID from the activity, so both must be set before the adapter is built.
 * Fragments are created only when a position is first requested, and are kept in a cacher so a
 * revisited page returns the same instance.
 */
package com.fentera.comi.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fentera.comi.BaseIntent;
import com.fentera.comi.R;
import com.fentera.comi.data.model.ContentKey;
import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.fragment.ComiFragmentBase;
import com.fentera.comi.fragment.ComiFragmentCacher;
import com.fentera.comi.fragment.ComiFragmentPagerAdapter;
import com.fentera.comi.fragment.ContentListFragment;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.widget.ComiTitleBar;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

public class CategoryListActivity extends BaseActivity{
    private static final  String    TAG = "CategoryListActivity";

    /**
     * Page positions used by getItem; they must match the order of the title arrays, where index 0
     * is the rank title and index 1 the update title.
     */
    private static final  int       PAGE_IDX_RANK = 0;
    private static final  int       PAGE_IDX_RIGHT = 1;

    @BindView(R.id.category_list_titlebar)
    ComiTitleBar    mComiTitleBar;
    @BindView(R.id.category_list_tab)
    MagicIndicator  mTab;
    @BindView(R.id.category_list_viewpager)
    ViewPager       mViewPager;

    private int     mCategoryFor;

    /**
     * The anime and comic title lists hold the same two entries, so getCount gives 2 for either
     * kind. getCount, getPageTitle and getPageTitles all pick one of these arrays by mCategoryFor.
     */
    private final int PAGE_TITLE_RES_ID_ANIME[] = new int[] {
            R.string.category_rank,
            R.string.category_update
    };
    private final int PAGE_TITLE_RES_ID_COMIC[] = new int[] {
            R.string.category_rank,
            R.string.category_update
    };

    /**
     * Closes the activity when the title bar's back control is clicked.
     */
    private final ComiTitleBar.IComiTitleBarListener  mTitleBarLis = new ComiTitleBar.IComiTitleBarListener() {
        @Override
        public void onTitleBarBackClick() {
            CategoryListActivity.this.finish();
        }
    };

    /**
     * Stays 0 until onCreate reads it from the intent; it is passed unchanged to each page
     * fragment.
     */
    private long    mCategoryID = 0;  //分类ID



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_list);
        // Binding has to follow setContentView, because the binding looks up the three views in
        // the window's decor view.
        ButterKnife.bind(this);

        mCategoryID = BaseIntent.getCategoryID(getIntent());
        // These reads come before the adapter is constructed, because its constructor sizes the
        // cacher from mCategoryFor and getItem reads mCategoryID.
        mCategoryFor = BaseIntent.getContentFor(getIntent());
        mComiTitleBar.setTitle(BaseIntent.getPageTitle(getIntent()))
                .setTitleBarListener(mTitleBarLis);

        CategoryListPageAdapter adapter = new CategoryListPageAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);

        // Runs after setAdapter, so the indicator receives the same adapter instance the pager
        // uses, along with the gray and pink color resources.
        ViewPagerHelper.initMagicIndicatorBottomLine(this, adapter, mTab, mViewPager,
                getResources().getColor(R.color.tab_textcolor_gray),
                getResources().getColor(R.color.common_color_pink) );

    }

    /**
     * The lifecycle overrides below only call through to the base activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // mCategoryFor == 2 means anime content, anything else comic content
    private class CategoryListPageAdapter extends ComiFragmentPagerAdapter {

        /**
         * Holds one fragment per page position. It is sized once in the constructor from the same
         * array getCount uses, so its capacity equals the page count.
         */
        private final ComiFragmentCacher mCacher;


        public CategoryListPageAdapter(FragmentManager fm) {
            super(fm);
            if (mCategoryFor != ContentKey.FOR_ANIME) {
                mCacher = new ComiFragmentCacher(PAGE_TITLE_RES_ID_COMIC.length);
            } else {
                mCacher = new ComiFragmentCacher(PAGE_TITLE_RES_ID_ANIME.length);
            }
        }

        @Override
        public Fragment getItem(int position) {
            ComiLog.logDebug(TAG, "getItem : position = " + position);
            // Returns the cached fragment when one exists, so the pager gets a single instance per
            // position for the adapter's lifetime.
            ComiFragmentBase f = mCacher.getFragment(position);
            if (f ==null) {
                ComiLog.logDebug(TAG, "getItem : use new fragment , position= " + position);
                // The pager only asks for positions below getCount, that is 0 and 1.
                switch (position) {
                    // Both pages choose their type code and list type by content kind: comic pages
                    // use "category" with codes 1 and 2, anime pages "category_anime" with 6 and
                    // 7.
                    case PAGE_IDX_RANK : {
                        String sType;
                        int cType;
                        if (mCategoryFor != ContentKey.FOR_ANIME) {
                            sType = "category";
                            cType = 1;
                        } else {
                            sType = "category_anime";
                            cType = 6;
                        }
                        // The rank page requests the category's items ordered by "rating"; the
                        // remaining arguments are the same for both pages.
                        ContentListFragment  cF = ContentListFragment.newInstance(0, 0, cType, sType, "rating", mCategoryID, null,
                                false, null);
                        f = cF;
                        cF.updateStatInfo(new StatInfo("category_rank", "分类排行"));
                        cF.setNeedScrollBar(true);
                        break;
                    }
                    case PAGE_IDX_RIGHT : {
                        String sType;
                        int cType;
                        if (mCategoryFor != ContentKey.FOR_ANIME) {
                            sType = "category";
                            cType = 2;
                        } else {
                            sType = "category_anime";
                            cType = 7;
                        }
                        // Same arguments as the rank page except for the type code and the
                        // "update_time" order.
                        ContentListFragment  cF = ContentListFragment.newInstance(0, 0, cType, sType, "update_time", mCategoryID, null,
                                false, null);
                        f = cF;
                        cF.updateStatInfo(new StatInfo("category", "分类漫画列表"));
                        cF.setNeedScrollBar(true);
                        break;
                    }
                    default : {
                        break;
                    }
                }
                // The new fragment is stored before returning, so the next getItem for this
                // position hits the cache.
                mCacher.addFragment(position, f);
            }

            return f;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only logs after the base class detaches the page. The fragment stays in mCacher, so
            // a later getItem returns it again instead of building a new one.
            super.destroyItem(container, position, object);
            ComiLog.logDebug(TAG, "destroyItem : position = " + position);
        }

        @Override
        public int getCount() {
            if (mCategoryFor != ContentKey.FOR_ANIME) {
                return PAGE_TITLE_RES_ID_COMIC.length;
            }else {
                return PAGE_TITLE_RES_ID_ANIME.length;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (mCategoryFor != ContentKey.FOR_ANIME) {
                // The position indexes the array directly; a position outside 0..1 throws
                // ArrayIndexOutOfBoundsException.
                return getResources().getString(PAGE_TITLE_RES_ID_COMIC[position]);
            } else {
                return getResources().getString(PAGE_TITLE_RES_ID_ANIME[position]);
            }
        }

        /**
         * Builds the titles in page order from the same array as getPageTitle, so entry i equals
         * getPageTitle(i).
         */
        public List<String> getPageTitles() {
            List<String> lTitle = new ArrayList<>();
            if (mCategoryFor != ContentKey.FOR_ANIME) {
                for (int resID : PAGE_TITLE_RES_ID_COMIC) {
                    lTitle.add(getResources().getString(resID));
                }
            } else {
                for (int resID : PAGE_TITLE_RES_ID_ANIME) {
                    lTitle.add(getResources().getString(resID));
                }
            }
            return lTitle;
        }

    }

}
