/*
 * Pager adapter that turns pages into fragments held by a FragmentManager. As its own page-change
 * listener, it drives the show and free calls of ComiFragmentBase pages. instantiateItem and
 * destroyItem queue add and remove operations on one shared transaction, which finishUpdate
 * commits and runs at once. onPageSelected frees the previous page and shows the new one with
 * reason codes chosen by mPagerLevelType, then informs subclasses through onFragmentPageChanged.
 */
package com.fentera.comi.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.fentera.comi.toolbox.ComiLog;

import java.util.List;

public abstract class ComiFragmentPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener{
    private static final String TAG = "ComiFragmentPagerAdapter";

    protected static final int PAGER_LEVEL_MAIN            = 1;
    protected static final int PAGER_LEVEL_INNER_FRAGMENT  = 2;

    private FragmentManager     mFragmentManager;
    private FragmentTransaction mCurTransaction = null;
    private Fragment            mCurrentPrimaryItem = null;

    protected ComiFragmentCacher mCacher;
    /**
     * -1 until the first onPageSelected, and the last selected page after that.
     */
    private int mOldPosition = -1;

    protected int               mPagerLevelType = PAGER_LEVEL_MAIN;

    public ComiFragmentPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    /**
     * Returns whatever fragments the manager holds, so needShow and needFree reach every
     * ComiFragmentBase among them, whether or not it is a page of this pager.
     */
    public List<Fragment> getAllFragment() {
        return mFragmentManager.getFragments();
    }


    public void             needShow( int reason ) {
        List<Fragment> fragments = getAllFragment();
        if (fragments == null ) {
            return;
        }

        for( Fragment f : fragments ) {
            if( f instanceof ComiFragmentBase ) {
                ((ComiFragmentBase)f).needShow( reason );
            }
        }
    }


    public void             needFree( int reason ) {
        List<Fragment> fragments = getAllFragment();
        if (fragments == null ) {
            return;
        }

        for( Fragment f : fragments ) {
            if( f instanceof ComiFragmentBase ) {
                ((ComiFragmentBase)f).needFree( reason );
            }
        }
    }

    @Override
    public void startUpdate(ViewGroup container) {

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment pointFragment = getItem(position);
        // A page is added with menu and user-visible hint off. setPrimaryItem changes these only
        // on the previous primary page.
        pointFragment.setMenuVisibility(false);
        pointFragment.setUserVisibleHint(false);

        // ViewPager does not report its initial page through onPageSelected, so page 0 is marked
        // as selected here unless another page has been selected since.
        if( position == 0 && mOldPosition <= 0 && pointFragment instanceof ComiFragmentBase ) {
            ((ComiFragmentBase)pointFragment).setIsCurrentSelectedFragment( true );
        }

        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        // The fragment goes into the pager's own container, so that container must have an id.
        mCurTransaction.add(container.getId(), pointFragment);
        return pointFragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        mCurTransaction.remove(fragment);
        if (mCurrentPrimaryItem == fragment) {
            mCurrentPrimaryItem = null;
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
                if (mCurrentPrimaryItem != null) {
                    mCurrentPrimaryItem.setMenuVisibility(false);
                    mCurrentPrimaryItem.setUserVisibleHint(false);
                }

            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // When the manager is destroyed, the queued transaction is left uncommitted.
        if (mFragmentManager.isDestroyed()) {
            ComiLog.logDebug(TAG, "isdstory");
            return;
        }

        if (mCurTransaction != null) {
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            // Running the transaction at once creates the added fragments' views now, so they
            // exist when the ViewPager next calls isViewFromObject.
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are matched by the fragment's root view, which ComiFragmentBase returns from its
        // cache.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(final int position) {
        ComiLog.logDebug(TAG, "onPageSelected : position = " + position);

        Fragment oldFragment = null;
        if( mOldPosition >= 0 && mOldPosition < getCount()) {
            oldFragment = getItem(mOldPosition);
        }

        // On the first selection, page 0 counts as the old page. Example: swiping first to page 2
        // frees page 0, shows page 2 and calls onFragmentPageChanged(2, 0).
        if (mOldPosition == -1 && oldFragment == null && getCount() > 0) {
            mOldPosition = 0;
            oldFragment = getItem(mOldPosition);
        }

        if( oldFragment != null && oldFragment instanceof ComiFragmentBase) {
            ((ComiFragmentBase)oldFragment).setIsCurrentSelectedFragment( false );
            ((ComiFragmentBase)oldFragment).needFree(mPagerLevelType == PAGER_LEVEL_INNER_FRAGMENT ?
                            ComiFragmentBase.FREE_REASON_INNER_UNSELECTED:
                            ComiFragmentBase.FREE_REASON_MAIN_UNSELECTED);
        }

        Fragment curFragment = getItem( position );
        if( curFragment != null && curFragment instanceof ComiFragmentBase ) {
            ((ComiFragmentBase)curFragment).setIsCurrentSelectedFragment( true );
            ((ComiFragmentBase)curFragment).needShow( mPagerLevelType == PAGER_LEVEL_INNER_FRAGMENT ?
                                                        ComiFragmentBase.SHOW_REASON_INNER_SELECTED :
                                                        ComiFragmentBase.SHOW_REASON_MAIN_SELECTED);
        }

        // Called before mOldPosition is updated, so subclasses receive the previous page.
        onFragmentPageChanged(position, mOldPosition);

        mOldPosition = position;

    }



    public abstract Fragment    getItem(int position);

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager destroy and re-create every page on
        // notifyDataSetChanged.
        return PagerAdapter.POSITION_NONE;
    }

    protected void  onFragmentPageChanged(final int newPage, final int oldPage) {
    }
}
