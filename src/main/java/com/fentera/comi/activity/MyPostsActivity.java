/*
 * Shows the user's posts in two swipeable tabs, "send" and "discuss", with a tab strip kept in
 * step with the pager. onCreate binds the views, sets the pager adapter and builds the indicator
 * from the adapter's titles. The adapter creates one post-list fragment per page the first time
 * that page is asked for, and caches it. Both fragments share one empty-view listener: its button
 * sets a result code chosen by tab type and closes the activity. The back button also closes it.
 */
package com.fentera.comi.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentera.comi.R;
import com.fentera.comi.fragment.ComiFragmentBase;
import com.fentera.comi.fragment.ComiFragmentCacher;
import com.fentera.comi.fragment.ComiFragmentPagerAdapter;
import com.fentera.comi.fragment.PostFragment;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.viewholder.EmptyViewHolder;
import com.fentera.skin.manager.loader.SkinManager;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

public class MyPostsActivity extends BaseActivity {
    private static final String TAG = "MyPostsActivity";

    /**
     * These indices must match the order of PAGER_TITLE_RES_ID, because getItem switches on them
     * while the count and titles come from the array.
     */
    public static final int PAGE_IDX_SEND = 0;
    public static final int PAGE_IDX_DISCUSS = 1;

    @BindView(R.id.my_posts_vierpager) ViewPager mViewPager;
    @BindView(R.id.my_posts_tab) MagicIndicator mPageTab;

    /**
     * The array length sets the page count, the cache size and the titles, so a new page needs an
     * entry here and a case in getItem.
     */
    public final int[] PAGER_TITLE_RES_ID = {
            R.string.msg_center_send,
            R.string.msg_center_discuss
    };

    /**
     * One instance serves both pages, so the tab type string is the only way to tell which page's
     * empty view was clicked.
     */
    private final EmptyViewHolder.AbstractEmptyViewListener mEmptyViewLis = new EmptyViewHolder.AbstractEmptyViewListener() {
        @Override
        public void onButtonClick(String tabType) {
            // A null or empty tab type returns early, so the activity stays open.
            if (TextTool.isEmpty(tabType)) {
                return;
            }

            // "send" gives result 1100 and "discuss" gives 1101. Any other non-empty value still
            // finishes, without setting a result here.
            switch (tabType) {
                case "send":
                    setResult(1100);
                    break;
                case "discuss":
                    setResult(1101);
                    break;
                default:
                    break;
            }
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_posts);
        ButterKnife.bind(this);

        MsgCenterPagerAdapter adapter = new MsgCenterPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);

        // The text colors come from resources, while the background color goes through SkinManager
        // so it follows the current skin. The two dimensions set the tab height and vertical
        // margin.
        ViewPagerHelper.initMagicIndicator(this, adapter.getPageTitles(), mPageTab, mViewPager,
                getResources().getColor(R.color.banner_txtcolor_normal),
                getResources().getColor(R.color.banner_txtcolor_clip),
                SkinManager.getInstance().getColor(R.color.common_background_white_alpha),
                getResources().getDimension(R.dimen.tab_inner_height),
                getResources().getDimension(R.dimen.tab_margin_vertical));
    }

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

    @OnClick({R.id.my_posts_back})
    public void handleClick(View view) {
        // A null view is ignored. Only the back view is wired to this method.
        if (view == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.my_posts_back:
                this.finish();
                break;
            default:
                break;
        }
    }

    private class MsgCenterPagerAdapter extends ComiFragmentPagerAdapter {
        /**
         * The cache has one slot per title, two here.
         */
        private final ComiFragmentCacher mCacher = new ComiFragmentCacher(PAGER_TITLE_RES_ID.length);

        public MsgCenterPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            ComiFragmentBase fragment = null;

            ComiLog.logDebug(TAG, "getItem : position = " + position);
            // The cache is checked first, so each position gets one fragment and one listener
            // attachment. A position other than the two indices leaves fragment null, and that
            // null is cached and returned.
            fragment = mCacher.getFragment(position);
            if (fragment == null) {
                ComiLog.logDebug(TAG, "getItem : use new fragment , position= " + position);

                switch (position) {
                    case PAGE_IDX_SEND:
                        // The two pages differ only in the tab type argument, "send" or "discuss".
                        fragment = PostFragment.newInstance(0, 0, 0, 0, "send", 0, 0, null, true, 0, false, null);
                        ((PostFragment)fragment).setEmptyViewListener(mEmptyViewLis);
                        break;
                    case PAGE_IDX_DISCUSS:
                        fragment = PostFragment.newInstance(0, 0, 0, 0, "discuss", 0, 0, null, true, 0, false, null);
                        ((PostFragment)fragment).setEmptyViewListener(mEmptyViewLis);
                        break;
                    default:
                        break;
                }

                mCacher.addFragment(position, fragment);
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return PAGER_TITLE_RES_ID.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The position indexes the array directly, so it must be below getCount().
            return getResources().getString(PAGER_TITLE_RES_ID[position]);
        }

        public List<String> getPageTitles() {
            List<String> titleList = new ArrayList<>();

            // Titles are collected in array order, so entry i labels page i in the indicator.
            for (int titleId: PAGER_TITLE_RES_ID) {
                titleList.add(getResources().getString(titleId));
            }

            return titleList;
        }
    }
}
