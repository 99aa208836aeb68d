/*
 * Shows a paged timeline with one page per entry returned by a background TimeLineTask, plus a tab
 * strip, a loading view and an error view. onCreate wires the pager, the adapter and the
 * listeners. onResume reports entry stats once and calls fetchTimeLineData, which runs only when a
 * refresh is flagged or the loading view is still visible. The task callback builds tab titles,
 * pushes the list into cached page fragments through the adapter, shows the content and selects
 * today's page when the page count changed. A delayed handler message starts a hint animation on
 * the tab strip; scroll state changes and onResume restart that timer.
 */
package com.fentera.comi.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fentera.comi.BaseIntent;
import com.fentera.comi.R;
import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.fragment.ComiFragmentBase;
import com.fentera.comi.fragment.ComiFragmentCacher;
import com.fentera.comi.fragment.ComiFragmentPagerAdapter;
import com.fentera.comi.fragment.TimeLinePageFragment;
import com.fentera.comi.support.stat.ComiStat;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.task.business.TimeLineTask;
import com.fentera.comi.task.business.TimeLineTask.TimeLineDataItem;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.StaticHandler;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.toolbox.TimeTool;
import com.fentera.comi.view.ErrorView;
import com.fentera.comi.view.LoadingView;
import com.fentera.comi.view.TimeLineTitleBar;
import com.fentera.comi.widget.ComiTitleBar;

import java.util.ArrayList;

public class TimeLineActivity extends BaseActivity {
    private static final String TAG = "TimeLineActivity";

    /**
     * Message id for the delayed hint; the delay is 10 * 1000 = 10,000 ms after the last reset.
     */
    private static final int TIMELINE_MSG_SHOW_SCROLL_NOTI = 114;
    private static final int SHOW_SCROOL_NOTI_DELAY = 10 * 1000;

    @BindView(R.id.titlebar_timeline)
    ComiTitleBar        mComiTitleBar;
    @BindView(R.id.vp_timeline)
    ViewPager           mViewPager;
    @BindView(R.id.tab_timeline)
    TimeLineTitleBar    mTimeLineTitleBar;
    @BindView(R.id.timeline_loading)
    LoadingView         mLoadingView;
    @BindView(R.id.timeline_error)
    ErrorView           mErrorView;

    private ArrayList<TimeLineDataItem> mTimeLineList;
    /**
     * Fallback tab titles indexed by mTimeLineValue - 1, so value 1 maps to index 0 and value 7
     * maps to index 6.
     */
    private final int DAY_TITLE_RES_ID[] = {
            R.string.one,
            R.string.two,
            R.string.three,
            R.string.four,
            R.string.five,
            R.string.six,
            R.string.seven
    };

    /**
     * Runs when the delayed message arrives and skips the animation if the tab strip is scrolling
     * at that moment.
     */
    private StaticHandler.StaticHandlerListener mHandlerListener = new StaticHandler.StaticHandlerListener(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TIMELINE_MSG_SHOW_SCROLL_NOTI) {
                // if not scrolling
                if (!mTimeLineTitleBar.isScrolling()) {
                    mTimeLineTitleBar.startNotiAnim();
                }
            }
        }
    };
    private StaticHandler       mHandler = new StaticHandler(mHandlerListener);

    private TimeLineFragmentAdapter mAdapter;

    /**
     * Starts true so the first onResume fetches; it is cleared at the start of each fetch and set
     * again by the reload button.
     */
    private boolean mNeedUpdateData = true;

    /**
     * stat info
     */
    private boolean mStatReported = false;
    private StatInfo mStatInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_line);

        ButterKnife.bind(this);

        mStatInfo = BaseIntent.getStatInfo(getIntent());

        // Together with the check in onResume, this reports the entry stat once per activity
        // instance rather than on every resume.
        mStatReported = false;

        mComiTitleBar.setTitleBarListener(new ComiTitleBar.IComiTitleBarListener() {
            @Override
            public void onTitleBarBackClick() {
                finish();
            }
        });

        // The current day of week is kept by the adapter and handed to every page fragment it
        // creates.
        mAdapter = new TimeLineFragmentAdapter(getSupportFragmentManager(), TimeTool.getDayOfWeek());
        mViewPager.setAdapter(mAdapter);
        mTimeLineTitleBar.setViewPager(mViewPager);

        mErrorView.setErrorViewListener(new ErrorView.ErrorViewListener() {
            @Override
            public void onReloadClick() {
                // Sets the flag so the guard in fetchTimeLineData lets this reload through even
                // after an earlier success.
                mNeedUpdateData = true;
                fetchTimeLineData(true);
            }
        });

        mTimeLineTitleBar.setOnPageChangeListener(new TimeLineTitleBar.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any change of scroll state cancels a pending or running hint and schedules it
                // again.
                startScrollNotiAnim();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!mStatReported) {
            mStatReported = true;
            ComiStat.reportTimeLineEnter(mStatInfo);
        }

        // prepare data
        fetchTimeLineData(false);

        // Does nothing until the pager is visible, which first happens in showContent after data
        // arrives.
        startScrollNotiAnim();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops pending hint messages and cancels tasks tagged with TAG before the activity is
        // torn down.
        mHandler.removeMessages(TIMELINE_MSG_SHOW_SCROLL_NOTI);
        ComiTaskExecutor.defaultExecutor().cancelAll(TAG);
        super.onDestroy();
    }

    private void fetchTimeLineData(final boolean showLoadingIndicator) {
        ComiLog.logDebug(TAG, "fetchTimeLineData nedpatedata: " + mNeedUpdateData);
        // Skips the fetch when no refresh is flagged and the loading view is hidden, so a resume
        // after a successful load does nothing, while a resume during a visible loading state
        // fetches again.
        if (!mNeedUpdateData && mLoadingView.getVisibility() != View.VISIBLE) {
            return;
        }

        mNeedUpdateData = false;

        if (showLoadingIndicator) {
            showLoading();
        }

        // Cancels any earlier timeline task before a new one starts.
        ComiTaskExecutor.defaultExecutor().cancelAll(TAG);

        TimeLineTask task = new TimeLineTask(new TimeLineTask.GetTimeLineTaskListener() {
            @Override
            public void onGetTimeLineFinish(ArrayList<TimeLineDataItem> timelineList) {
                // A null list is treated like a cancellation: the current loading or error state
                // is left as it is.
                if (timelineList == null || isFinishing()) {
                    ComiLog.logWarn(TAG, "onGetTimeLineFinish : cancel , timelineList = " + timelineList);
                } else {
                    // The earlier page count decides below whether the selected page is reset.
                    int preCount = mAdapter.getCount();

                    String[] titles = new String[timelineList.size()];
                    for (int i = 0; i < titles.length; i++) {
                        TimeLineDataItem dataItem = timelineList.get(i);
                        titles[i] = dataItem.mTitle;

                        // An empty title with mTimeLineValue 3 at index 2 becomes the text of
                        // R.string.three; values outside 1..7 and indexes of 7 or more keep the
                        // empty title.
                        if (TextTool.isEmpty(dataItem.mTitle)
                                && i < DAY_TITLE_RES_ID.length
                                && dataItem.mTimeLineValue > 0
                                && (dataItem.mTimeLineValue -1) < DAY_TITLE_RES_ID.length) {
                            titles[i] = getResources().getString(DAY_TITLE_RES_ID[dataItem.mTimeLineValue -1]);
                        }
                    }

                    // update layout
                    mTimeLineTitleBar.initItems(titles);

                    mTimeLineList = timelineList;
                    mAdapter.setTitles(titles);

                    if (mTimeLineList != null) {
                        mAdapter.notifyTimeLineList();
                        mAdapter.notifyDataSetChanged();
                    }

                    showContent();

                    // show noti anim
                    mHandler.sendEmptyMessageDelayed(TIMELINE_MSG_SHOW_SCROLL_NOTI, SHOW_SCROOL_NOTI_DELAY);

                    // default currentItem
                    if (preCount == 0 || preCount != titles.length) {
                        // Converts the day of week to a zero-based page index, so day 1 selects
                        // page 0. This runs only on the first load or when the count changes, so a
                        // refresh with the same count keeps the user's page.
                        int dayOfWeek = TimeTool.getDayOfWeek() - 1;
                        mViewPager.setCurrentItem(dayOfWeek, true);
                    }
                }
            }

            @Override
            public void onGetTimeLineError(int error, String errorString) {
                // Errors that arrive while the activity is finishing are only logged.
                if (isFinishing()) {
                    ComiLog.logWarn(TAG, "onGetTimeLineError : cancel");
                } else {
                    showError();
                }
            }
        }, getString(R.string.left_slogan_end));

        // The tag is what cancelAll(TAG) matches in fetchTimeLineData and onDestroy.
        task.setTag(TAG);
        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    /**
     * Exactly one of the three states is shown at a time. The pager becomes INVISIBLE rather than
     * GONE while loading or on error, which also stops startScrollNotiAnim from scheduling hints.
     */
    private void showContent() {
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mViewPager.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mViewPager.setVisibility(View.INVISIBLE);
    }

    private void showError() {
        mErrorView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mViewPager.setVisibility(View.INVISIBLE);
    }

    private void startScrollNotiAnim() {
        // While the pager is visible, this removes any pending hint, ends a running one, and
        // reschedules it only when the tab strip is not scrolling.
        if (mViewPager.getVisibility() == View.VISIBLE) {
            mHandler.removeMessages(TIMELINE_MSG_SHOW_SCROLL_NOTI);
            mTimeLineTitleBar.finishNotiAnim();

            if (!mTimeLineTitleBar.isScrolling()) {
                mHandler.sendEmptyMessageDelayed(TIMELINE_MSG_SHOW_SCROLL_NOTI, SHOW_SCROOL_NOTI_DELAY);
            }
        }
    }

    /**
     * The page count and titles come from setTitles. Fragments are kept in a ComiFragmentCacher by
     * position, so getItem reuses them and notifyTimeLineList can update pages that already exist.
     */
    private class TimeLineFragmentAdapter extends ComiFragmentPagerAdapter {
        private String[] mTitles;
        private int mCurrentDay = 0;
        private ComiFragmentCacher mCacher;

        public TimeLineFragmentAdapter(FragmentManager fm, int currentDay) {
            super(fm);

            mCurrentDay = currentDay;
        }

        /**
         * Null titles set the count to 0 but keep the old titles. The cacher is created on the
         * first non-null call and grows when more pages arrive; it never shrinks.
         */
        public void setTitles(String[] titles) {
            if (titles == null) {
                mCount = 0;
            } else {
                mTitles = titles;
                mCount = titles.length;

                if (mCacher == null) {
                    mCacher = new ComiFragmentCacher(mCount);
                }

                if (mCacher.getCacheSize() < mCount) {
                    mCacher.extendCache(mCount - mCacher.getCacheSize());
                }
            }
        }

        @Override
        public Fragment getItem(int position) {
            ComiFragmentBase fragment = null;

            // Returns null when setTitles has not created the cacher yet or when the position is
            // at or beyond the current count.
            if (mCacher != null && position < mCount) {
                ComiLog.logDebug(TAG, "getItem : " + position);

                fragment = mCacher.getFragment(position);
                if (fragment == null) {
                    // Pages are numbered from 1 here, so position 0 becomes page 1.
                    TimeLinePageFragment pageFragment = TimeLinePageFragment.newInstance(position + 1, mCurrentDay);
                    fragment = pageFragment;
                    // Attaches data only if the list is already loaded; otherwise
                    // notifyTimeLineList supplies it later to the cached fragment.
                    if (mTimeLineList != null && position < mTimeLineList.size()) {
                        pageFragment.setTimeLineComiList(
                                mTimeLineList.get(position));
                    }

                    mCacher.addFragment(position, fragment);
                }
            }

            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ComiLog.logDebug(TAG, "destroyItem : " + position);

            super.destroyItem(container, position, object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes mTitles directly, so the position must be below the length of the last
            // non-null titles array.
            return mTitles[position];
        }

        int mCount = 0;
        @Override
        public int getCount() {
            return mCount;
        }

        /**
         * Needs setTitles and mTimeLineList to be set first. Positions that have no fragment yet
         * get their data later, when getItem creates them.
         */
        public void notifyTimeLineList() {
            for (int i = 0; i < mCount; i++) {
                Fragment fragment = mCacher.getFragment(i);
                if (fragment != null && i < mTimeLineList.size()) {
                    ((TimeLinePageFragment)fragment).setTimeLineComiList(
                            mTimeLineList.get(i));
                }
            }
        }
    }
}
