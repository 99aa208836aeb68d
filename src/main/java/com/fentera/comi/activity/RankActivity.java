/*
 * Shows ranking lists as swipeable pages, one ContentListFragment per rank returned by RanksTask,
 * with a tab indicator above them. onCreate shows the loading view and starts a request. The
 * listener passes cached ranks and then network ranks to loadData, which fills mRanks, rebuilds
 * the adapter's fragment cacher and the tabs, and then shows the content. Page fragments report
 * their inner scroll through mLinkageScrollLis, and mInnerScroll keeps that value per page so the
 * title-bar shadow can be restored when the page changes.
 */
package com.fentera.comi.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fentera.comi.BaseIntent;
import com.fentera.comi.R;
import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.fragment.ComiFragmentCacher;
import com.fentera.comi.fragment.ComiFragmentPagerAdapter;
import com.fentera.comi.fragment.ContentListFragment;
import com.fentera.comi.support.stat.ComiStat;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.business.RanksTask;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.view.ErrorView;
import com.fentera.comi.view.LoadingView;
import com.fentera.comi.view.interfaces.AbstractLinkageScrollListener;
import com.fentera.comi.widget.ComiTitleBarShadow;
import com.fentera.skin.manager.loader.SkinManager;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

public class RankActivity extends BaseActivity
{
    private static final String  TAG = "RankActivity";

    @BindView(R.id.rank_back) ImageView               mIvRankBack;

    @BindView(R.id.rank_tab) MagicIndicator         mViewTab;
    @BindView(R.id.rank_viewpager) ViewPager mViewPager;

    @BindView(R.id.rank_errorview) ErrorView mErrorView;
    @BindView(R.id.rank_loadingview) LoadingView mLoadingView;
    @BindView(R.id.rank_titlebar_shadow) ComiTitleBarShadow mShadow;

    /**
     * Passed to every page fragment built in getItem. It stores the latest roll under the current
     * page index and shows the title-bar shadow only while roll is negative.
     */
    private final AbstractLinkageScrollListener mLinkageScrollLis = new AbstractLinkageScrollListener() {
        @Override
        public void onInnerListScroll(int roll) {
            if (null != mViewPager) {
                // 缓存滚动
                int item = mViewPager.getCurrentItem();
                mInnerScroll.put(item, roll);

                mShadow.setVisibility((roll < 0) ? View.VISIBLE : View.GONE);
            }
        }
    };

    private boolean    mStatReported = false;
    private StatInfo   mStatInfo = null;
    /**
     * Set by requestRanks and cleared only in onRanksObtain, so a reload tap while a request is
     * pending does not start a second request.
     */
    private boolean isRequesting = false;
    private final List<RanksTask.RankInfo> mRanks = new ArrayList<>();
    /**
     * Maps a page index to the last inner scroll reported for it. A page that was never scrolled
     * reads as 0 through SparseIntArray.get, which hides the shadow.
     */
    private final SparseIntArray mInnerScroll = new SparseIntArray();
    private RankPagerAdapter mAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rank);
        ButterKnife.bind(this);

        showLoading();

        mStatInfo = BaseIntent.getStatInfo(getIntent());
        mStatReported = false;
        mAdapter = new RankPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // The adapter is also the page change listener, so its onPageSelected can restore the
        // shadow for the page that is now shown.
        mViewPager.addOnPageChangeListener(mAdapter);

        mIvRankBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mErrorView.setErrorViewListener(new ErrorView.ErrorViewListener() {
            @Override
            public void onReloadClick() {
                // Switches back to loading before retrying. If a request is still pending,
                // requestRanks ignores the call and the screen waits for that request's result.
                showLoading();
                requestRanks();
            }
        });

        requestRanks();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Reports the enter stat only on the first onResume of this instance, not again when the
        // user comes back from another screen.
        if (!mStatReported) {
            mStatReported = true;
            ComiStat.reportRankEnter(null != mStatInfo ? mStatInfo.stat_from_name : null);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    private void requestRanks() {
        if (!isRequesting) {
            isRequesting = true;
            RanksTask.requestRanks(mRanksTaskListener);
        }
    }

    private void loadData(List<RanksTask.RankInfo> ranks)
    {
        // Appends rather than replaces, so callers keep duplicates out: the cache path loads only
        // into an empty list, and the network path clears the list first.
        mRanks.addAll(ranks);
        if (null != mAdapter) {
            // Rebuilds the cacher with the new page count so getItem creates fragments for the new
            // ranks rather than ones indexed for the old list. notifyDataSetChanged then makes the
            // ViewPager read the new count.
            mAdapter.resetCacher(mRanks.size());
            mAdapter.notifyDataSetChanged();
        }

        List<String> titles = new ArrayList<>();
        for (RanksTask.RankInfo info : mRanks)
        {
            titles.add(info.rank_name);
        }

        ViewPagerHelper.initMagicIndicator(getBaseContext(), titles, mViewTab, mViewPager,
            getResources().getColor(R.color.banner_txtcolor_normal),
            getResources().getColor(R.color.banner_txtcolor_clip),
            SkinManager.getInstance().getColor(R.color.common_background_white_alpha),
            getResources().getDimension(R.dimen.tab_inner_height),
            getResources().getDimension(R.dimen.tab_margin_vertical));

        showContent();
    }

    //-------------------------------------------------------------------------
    // page adapter
    //-------------------------------------------------------------------------
    private class RankPagerAdapter extends ComiFragmentPagerAdapter
    {
        public RankPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem can run before loadData has ever reset the cacher, so the cacher is built
            // here from the current rank count.
            if (mCacher == null) {
                resetCacher(mRanks.size());
            }

            ContentListFragment fragment = null;
            // Asks the cacher for a fragment only when the position is below the size it reports.
            if (position < mCacher.getCacheSize()) {
                fragment = (ContentListFragment) mCacher.getFragment(position);
            }

            if (fragment == null) {
                // A new page loads this rank's list_type and order_type and gets the shared scroll
                // listener. It is added to the cacher under its position, which the lookup above
                // reads on later calls.
                fragment = ContentListFragment.newInstance(0, 0, 8,
                    mRanks.get(position).list_type, mRanks.get(position).order_type,
                    0L, null, false, mLinkageScrollLis);
                fragment.updateStatInfo(new StatInfo("ranklist", "排行榜"));
                fragment.setNeedScrollBar(false);
                fragment.setPullStyle(1);
                mCacher.addFragment(position, fragment);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return mRanks.size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            if (position >= 0 && position < mRanks.size())
            {
                return mRanks.get(position).rank_name;
            }
            return super.getPageTitle(position);
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);

            if (null != mShadow)
            {
                // 当前pager已经保存的滚动位置
                int offset = mInnerScroll.get(position);
                mShadow.setVisibility((offset < 0) ? View.VISIBLE : View.GONE);
            }
        }

        public void resetCacher(int size) {
            mCacher = new ComiFragmentCacher(size);
        }
    }

    //-------------------------------------------------------------------------
    // 界面显示切换
    //-------------------------------------------------------------------------
    private void showContent()
    {
        // Each show method makes exactly one of the pager, the error view and the loading view
        // visible.
        mViewPager.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
    }

    private void showLoading()
    {
        mLoadingView.setVisibility(View.VISIBLE);
        mViewPager.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
    }

    private void showError()
    {
        mErrorView.setVisibility(View.VISIBLE);
        mViewPager.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
    }

    //-------------------------------------------------------------------------
    // 信息回调
    //-------------------------------------------------------------------------
    private RanksTask.RanksTaskListener mRanksTaskListener = new RanksTask.RanksTaskListener() {
        @Override
        public void onRanksCacheObtain(List<RanksTask.RankInfo> list) {
            // Cached ranks are used only while nothing is loaded yet, so a late cache result never
            // overwrites or duplicates data already shown from the network.
            if (!isFinishing() && null != list &&list.size() > 0
                && mRanks.size() == 0) {
                ComiLog.logDebug(TAG, "onRanksCacheObtain : SUC");
                loadData(list);
            }
        }

        @Override
        public void onRanksObtain(int errCode, List<RanksTask.RankInfo> list) {
            if (!isFinishing()) {
                // 499 表示请求成功
                if (errCode == ComiTaskBase.EVENT_CODE_SUC) {
                    ComiLog.logDebug(TAG, "onRanksObtain : SUC");
                    // A successful network result replaces whatever the cache put in, and loadData
                    // then resets the fragment cacher to the new count.
                    mRanks.clear();
                    loadData(list);
                } else {
                    // When cached ranks are already on screen, a failed request leaves them
                    // visible instead of switching to the error view.
                    if (mRanks.size() == 0) {
                        showError();
                    }
                }
            }

            // Cleared even when the activity is finishing, so requestRanks can run again after any
            // result.
            isRequesting = false;
        }
    };
}
