/*
 * A carousel of poster pages built on a ViewPager with a page index strip and a loading spinner,
 * fed by three update methods that convert home-page areas, league banners or content lists into
 * BannerItem entries for the inner adapter. The adapter builds one BannerRec per visible position;
 * each page loads its poster, retries after a refresh event if loading failed, and on click runs
 * the item's action and reports a statistic chosen by mBannerFor. A java.util.Timer advances pages
 * every five seconds by posting to the view's thread, and dragging pauses it until the next page
 * is selected. A Scroller driven through a handler animates the stored height back toward its base
 * value after an overscroll pull.
 */
package com.fentera.comi.widget;

import android.content.Context;
import android.graphics.drawable.RotateDrawable;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.generic.RoundingParams;
import com.fentera.comi.R;
import com.fentera.comi.data.ComiData;
import com.fentera.comi.data.IContentActionListener;
import com.fentera.comi.data.image.ComiFrescoLoader;
import com.fentera.comi.data.image.ImageUrlCalculator;
import com.fentera.comi.data.model.BaseContent;
import com.fentera.comi.data.model.RecArea;
import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.event.EventCenter;
import com.fentera.comi.event.HomePageRefreshEvent;
import com.fentera.comi.support.stat.ComiStat;
import com.fentera.comi.task.business.LeagueTask;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.toolbox.StaticHandler;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.view.recarea.PagerIndex;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BannerView extends RelativeLayout {
    private static final String TAG                 = "BannerView";

    /**
     * Message code matched by mHandlerLis to step the height animation started in restoreSize.
     */
    private static final int        MSG_SCROLL          = 212131;


    public static final int     BANNER_FOR_HOMEPAGE = 1;    //首页
    public static final int     BANNER_FOR_NEW_REC  = 2;    //新推荐->banner
    public static final int     BANNER_FOR_RECHARGE = 3;    //充值
    public static final int     BANNER_FOR_LEAGUE   = 4;


    @BindView(R.id.bannerview_banner)
    ViewPager                   mViewPager;
    @BindView(R.id.bannerview_pagenumber)
    PagerIndex                  mPagerIndex;
    @BindView(R.id.bannerview_loading)
    ImageView                   mImgLoading;

    private RotateDrawable mRotateDrawable;
    
    /**
     * Runs one animation step per MSG_SCROLL and re-sends the message while the Scroller still
     * reports motion, so the loop ends by itself when computeScrollOffset returns false.
     */
    private final StaticHandler.StaticHandlerListener	mHandlerLis = new StaticHandler.StaticHandlerListener() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_SCROLL:
                    if (mScroller != null) {
                        if (mScroller.computeScrollOffset()) {
                            mHeightCurrent = mScroller.getCurrY();
                            updateHeight();
                            mHandler.sendEmptyMessage(MSG_SCROLL);
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Delivers MSG_SCROLL back to mHandlerLis, which drives the restoreSize animation loop.
     */
    private final StaticHandler mHandler = new StaticHandler(mHandlerLis);

    private BannerAdapter   mAdapter                = null;

    private String          mAdapterName;

    private TimerTask                   mAutoChangeTimerTask = null;
    private Timer                       mAutoChangeTimer = null;
    private Runnable                    mAutoChangeRunnable;

    /**
     * mHeightBase is the resting height and mHeightCurrent the pulled height; onMeasure never lets
     * the current value fall below the base when both are positive.
     */
    private int                         mHeightBase     = 0;
    private int                         mHeightCurrent  = 0;
    /**
     * Overscroll distance in pixels for a full refresh; loaded lazily from banner_refresh_length
     * while it is still 0.
     */
    private int                         mOverScrollLenght = 0;

    private Scroller                    mScroller       = null;

    /**
     * Read by BannerRec.onClick to choose which click statistic to report; mAreaFor is passed
     * along only for home-page banners.
     */
    private int                         mBannerFor      = 0;
    private int                         mAreaFor        = 0;

    private boolean                     mNewStyle       = false;

    private float                       mScale          = 2.0769f;
    /**
     * Set when a user drag stops auto-advance, so that the next page selection restarts the timer.
     */
    private boolean                     mStopFromInnerDraging = false;

    /**
     * Lets updateHomePageListItem jump to the second page only on its first call.
     */
    private boolean                     isFirstInit     = false;

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Programmatic constructor; mNewStyle must be set before initView runs, because initView and
     * every BannerRec read it to add margins and rounded corners.
     */
    public BannerView(Context context, String adapterName, boolean isNewStyle) {
        super(context);
        mAdapterName = adapterName;
        mNewStyle = isNewStyle;
        initView(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoChange();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ComiLog.logDebug(TAG, "onMeasure : " + widthMeasureSpec + " , " + heightMeasureSpec);
        updateBase();
        if (mHeightBase > 0 && mHeightCurrent > 0) {
            if (mHeightCurrent < mHeightBase) {
                mHeightCurrent = mHeightBase;
            }
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mHeightCurrent + mPagerIndex.getLayoutParams().height, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    // Currently a no-op.
    private void updateBase() {
    }

    // Currently a no-op.
    private void updateHeight() {
    }

    private void initView(Context context) {
        isFirstInit = true;

        // Inflating before ButterKnife.bind is required, since binding looks up the three child
        // views inside this layout.
        LayoutInflater.from(context).inflate(R.layout.bannerview, this);
        ButterKnife.bind(this);
        if (mNewStyle) {
            RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
            lps.leftMargin = lps.rightMargin = (int)context.getResources().getDimension(R.dimen.bannerview_margin);
            mViewPager.setLayoutParams(lps);
        }
        mAdapter = new BannerAdapter();
        
        // Offscreen limit 2 keeps up to two pages alive on each side, so the adapter's view array
        // can hold as many as five BannerRec instances at once.
        mViewPager.setPageTransformer(true, new TranslatePageTransformer(ConvertTool.convertDP2PX(6.0f)));
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mAdapter);
        // Dragging cancels the auto-advance timer and sets the flag; the page that then settles is
        // selected, which starts a fresh five-second timer.
        mPagerIndex.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (mStopFromInnerDraging) {
                    startAutoChange();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    stopAutoChange();
                    mStopFromInnerDraging = true;
                }
            }
        });
    }

    // ViewPager.PageTransformer
    private class TranslatePageTransformer implements ViewPager.PageTransformer {
        private int gap = 0;
        public TranslatePageTransformer(int gap) {
            this.gap = gap;
        }

        /**
         * Shifts each page by its offset times the gap, e.g. the page at position 1 moves 6 dp
         * right and the one at -1 moves 6 dp left, widening the gap between neighbouring pages.
         */
        @Override
        public void transformPage(View view, float position) {
            view.setTranslationX(position * gap);
        }
    };

    /**
     * Called on the Timer's background thread, so the page change is posted to this view's thread
     * instead of touching the ViewPager directly; any earlier pending post is removed first so
     * steps do not pile up.
     */
    private void postAutoChangeToView() {
        if (mAutoChangeRunnable == null) {
            mAutoChangeRunnable = new Runnable() {
                @Override
                public void run() {
                    // When the Fresco loader is not initialised, auto-advance is cancelled
                    // entirely rather than skipped for one tick.
                    if (!ComiFrescoLoader.getInstance().isInited()) {
                        stopAutoChange();
                        return;
                    }
                    if (mViewPager != null && mAdapter != null && mAdapter.getCount() > 1) {
                        // Wraps to the first page, e.g. with 3 pages the item 2 advances to 3,
                        // which is at least the count, so it becomes 0.
                        int current = mViewPager.getCurrentItem() + 1;
                        if (current >= mAdapter.getCount() || current < 0) {
                            current = 0;
                        }
                        mViewPager.setCurrentItem(current, true);
                    }
                }
            };
        }
        removeCallbacks(mAutoChangeRunnable);
        this.post(mAutoChangeRunnable);
    }
   

    /**
     * A non-null area with an empty list still replaces the data with an empty list, clearing the
     * adapter; with a null area only the refresh and timer steps run.
     */
    public void updateHomePageListItem(final RecArea item) {
        if (item != null) {
            List<BannerItem> banners = new ArrayList<BannerItem>();
            if (item.mDataList != null && item.mDataList.size() > 0) {
                for (RecArea.AreaContent content : item.mDataList) {
                    BannerItem banner = new BannerItem();
                    banner.mPoster = content.mPoster;
                    banner.mContentActionLis = content;
                    banners.add(banner);
                }
                
                mPagerIndex.setVisibility(banners.size() == 1 ? INVISIBLE : VISIBLE);
            }
            mBannerFor = BANNER_FOR_HOMEPAGE;
            mAreaFor = item.mAreaFor;
            StatInfo info = item.getStatInfo();
            info.stat_from = "homepage";
            info.stat_from_name = "首页Banner";
            mAdapter.updateBannerData(banners, info);
        }
        // On first load, the new style starts at the second page.
        if(isFirstInit) {
            isFirstInit = false;
            if (mNewStyle) {
                // On first load, new-style home banners start on the second page.
                mViewPager.setCurrentItem(1);
            }
        }
        mAdapter.notifyDataSetChanged();
        mPagerIndex.setViewPager(mViewPager);
        // Auto-advance starts only when there are at least two pages; startAutoChange does nothing
        // if a timer already exists.
        if (mAdapter.getCount() > 1) {
            startAutoChange();
        }
    }

    /**
     * Unlike the home-page update, a null or empty list leaves the previous banners in place and
     * only re-notifies the adapter.
     */
    public void updateLeagueBanners(List<LeagueTask.LeagueBanner> banners) {
        if (banners != null && banners.size() > 0) {
            List<BannerItem> bs = new ArrayList<BannerItem>();
            for (LeagueTask.LeagueBanner item : banners) {
                BannerItem banner = new BannerItem();
                banner.mPoster = item.banner_cover;
                banner.mContentActionLis = item;
                bs.add(banner);
            }
            mPagerIndex.setVisibility(bs.size() == 1 ? INVISIBLE : VISIBLE);
            mBannerFor = BANNER_FOR_LEAGUE;
            StatInfo info = new StatInfo();
            info.stat_from = "周赛";
            info.stat_from_name = "周赛Banner";
            mAdapter.updateBannerData(bs, info);
        }
        mAdapter.notifyDataSetChanged();
        mPagerIndex.setViewPager(mViewPager);
        if (mAdapter.getCount() > 1) {
            startAutoChange();
        }
    }

    /**
     * Generic path: each content's poster and the content itself become one page, and the caller
     * provides the banner type and statistic info.
     */
    public <T extends BaseContent> void updateBaseContentBanners(List<T> banners, int bannerFor, StatInfo statInfo) {
        if (banners != null && banners.size() > 0) {
            List<BannerItem> bs = new ArrayList<BannerItem>();
            for (T item : banners) {
                BannerItem banner = new BannerItem();
                banner.mPoster = item.content_poster;
                banner.mContentActionLis = item;
                bs.add(banner);
            }
            mPagerIndex.setVisibility(bs.size() == 1 ? INVISIBLE : VISIBLE);
            mBannerFor = bannerFor;
            mAdapter.updateBannerData(bs, statInfo);
        }
        mAdapter.notifyDataSetChanged();
        mPagerIndex.setViewPager(mViewPager);
        if (mAdapter.getCount() > 1) {
            startAutoChange();
        }
    }

    public int getNormalSize() {
        return mHeightBase;
    }

    /**
     * True once the ViewPager's layout height exceeds the base by at least the refresh length;
     * false when that dimension resolves to 0 or less.
     */
    public boolean isOverScroll() {
        if (mOverScrollLenght == 0) {
            mOverScrollLenght = getResources().getDimensionPixelSize(R.dimen.banner_refresh_length);
        }
        if (mOverScrollLenght > 0) {
            return mViewPager.getLayoutParams().height - mHeightBase >= mOverScrollLenght;
        }
        return false;
    }

    public void updateViewSize(float inch) {
        ComiLog.logDebug(TAG, "func updateViewSize : " + inch);
        mScale = inch;
        updateBase();
        updateHeight();
    }

    /**
     * Pulling down is damped to 30% and the float sum is truncated to int, e.g. 100 plus change 5
     * gives 101.5 and stores 101, while change -5 gives 95. The spinner shows (current - base) /
     * refresh length, e.g. (360 - 300) / 120 = 0.5. Returns the new height, or -1 if the ViewPager
     * is not bound.
     */
    public int updateViewSize(int change, boolean showProgress) {
        ComiLog.logDebug(TAG, "func updateViewSize : " + change + " , " + showProgress);
        if(mViewPager != null) {
            mHeightCurrent += (change > 0 ? change * 0.3f : change);
            updateHeight();
            if (showProgress) {
                if (mOverScrollLenght == 0) {
                    mOverScrollLenght = getResources().getDimensionPixelSize(R.dimen.banner_refresh_length);
                }
                if (mOverScrollLenght > 0 && mHeightBase > 0 && mHeightCurrent > mHeightBase) {
                    updateLoadingPercent((float)(mHeightCurrent - mHeightBase) / (float)mOverScrollLenght);
                } else {
                    updateLoadingPercent(0.0f);
                }
            }
            return mHeightCurrent;
        }
        return -1;
    }

	/**
	 * Animates mHeightCurrent back down to mHeightBase over 180 ms with an accelerate-decelerate
	 * curve; it does nothing unless the current height is above a positive base.
	 */
	public void restoreSize() {
		if (mHeightBase > 0 && mViewPager != null && getContext() != null) {
			if (mScroller == null) {
				mScroller = new Scroller(getContext(), new AccelerateDecelerateInterpolator());
			}
			if (mHeightCurrent > 0) {
				if (mHeightCurrent > mHeightBase) {
					mScroller.startScroll(0, mHeightCurrent, 0,
					        mHeightBase - mHeightCurrent, 180);
					mHandler.sendEmptyMessage(MSG_SCROLL);
				}
			}
        }
    }

    /**
     * Fires first after 5 s and then every 5 s; the null checks make repeated calls harmless while
     * a timer is active.
     */
    public void startAutoChange() {
    	ComiLog.logDebug(TAG, "func startAutoChange : " + mAdapterName);
        if (mAutoChangeTimerTask == null && mAutoChangeTimer == null) {
            mAutoChangeTimerTask = new TimerTask() {
                @Override
                public void run() {
                    postAutoChangeToView();
                }
            };
            mAutoChangeTimer = new Timer();
            mAutoChangeTimer.schedule(mAutoChangeTimerTask, 5000, 5000);
        }
    }

    /**
     * Clears both timer fields and any pending posted step so that startAutoChange can create a
     * new timer, and resets the drag flag.
     */
    public void stopAutoChange() {
    	ComiLog.logDebug(TAG, "func stopAutoChange : " + mAdapterName);
        if (mAutoChangeTimer != null) {
            mAutoChangeTimerTask.cancel();
        }
        if (mAutoChangeTimer != null) {
            mAutoChangeTimer.purge();
            mAutoChangeTimer.cancel();
        }
        mAutoChangeTimer = null;
        mAutoChangeTimerTask = null;
        if (mAutoChangeRunnable != null) {
            removeCallbacks(mAutoChangeRunnable);
        }
        mStopFromInnerDraging = false;
    }

    public void startLoading() {
        mImgLoading.setImageResource(R.drawable.loading_circle_dialog);
        mImgLoading.setVisibility(VISIBLE);
    }

    public void finishLoading() {
        mImgLoading.setImageDrawable(null);
        mImgLoading.setVisibility(GONE);
    }

    /**
     * Maps the fraction to a RotateDrawable level between 0 and 10000, capping values above 1.0,
     * e.g. 0.5 gives level 5000.
     */
    public void updateLoadingPercent(float percent) {
        if(mRotateDrawable == null) {
            mRotateDrawable = (RotateDrawable) getResources().getDrawable(R.drawable.loading_circle);
        }
        if (mRotateDrawable != null) {
            if (percent > 1.0f) {
                percent = 1.0f;
            }
            mRotateDrawable.setLevel((int)(percent * 10000));
            mImgLoading.setImageDrawable(mRotateDrawable);
            mImgLoading.setVisibility(VISIBLE);
        }
    }

    /**
     * Same wrap-around as the timer step, but jumps without animation.
     */
    public void setBannerNext() {
        if (!ComiFrescoLoader.getInstance().isInited()) {
            return;
        }

        if (mViewPager != null && mAdapter != null && mAdapter.getCount() > 1) {
            int current = mViewPager.getCurrentItem() + 1;
            if (current >= mAdapter.getCount() || current < 0) {
                current = 0;
            }
            mViewPager.setCurrentItem(current, false);
        }
    }

    public void setBannerFirst() {
        if (!ComiFrescoLoader.getInstance().isInited()) {
            return;
        }

        if (mViewPager != null && mAdapter != null && mAdapter.getCount() > 1) {
            mViewPager.setCurrentItem(0, false);
        }
    }

    /**
     * Non-static inner class: it reads mNewStyle, mBannerFor and mAreaFor from the enclosing
     * BannerView.
     */
    public class BannerRec extends RelativeLayout implements View.OnClickListener {

        private ComiImageView           mImgPoster;

        private String                  mPoster;
        private IContentActionListener	mContentActionLis;
        private int                     mIndex = 0;
        private StatInfo                mStatInfo;

        public BannerRec(Context context) {
            super(context);
            initView(context);
        }

        public BannerRec(Context context, AttributeSet attrs) {
            super(context, attrs);
            initView(context);
        }

        private void initView(Context context) {
            LayoutInflater.from(context).inflate(R.layout.bannerview_rec, this);
            mImgPoster = (ComiImageView) findViewById(R.id.bannerview_img_poster);
            if (mNewStyle) {
                RoundingParams params = RoundingParams.fromCornersRadius(30);
                mImgPoster.getHierarchy().setRoundingParams(params);
            }
            setOnClickListener(this);
        }

        /**
         * Subscribes to the event bus only while attached, so detached pages miss refresh events.
         */
        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            EventCenter.register(this);
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            EventCenter.unregister(this);
        }

        /**
         * The index is 1-based, because the adapter passes position + 1; it is reported in the
         * click statistics.
         */
        public void updateContentData(int index, String poster, IContentActionListener actionLis){
            mContentActionLis = actionLis;
            mPoster = poster;
            mIndex = index;
            postImageRequest();
        }

        public void updateAreaInfo(StatInfo statInfo) {
            mStatInfo = statInfo;
        }

		// 主线程
		@Subscribe(threadMode = ThreadMode.MAIN)
		public void handleEvent(HomePageRefreshEvent event) {
			if (event != null) {
				if (mImgPoster != null) {
					// Retry the image when its display state is 3
					if (mImgPoster.getImageDisplayState() == AbstractComiImageView.IMAGE_DISPLAY_STATE_FAILED) {
						postImageRequest();
					}
                }
            }
        }

        /**
         * Requests a width-suited URL built from the poster; an empty poster leaves the image
         * untouched.
         */
        private void postImageRequest() {
            if (!TextTool.isEmpty(mPoster)) {
                Log.e("postImageRequest","postImageRequest.........."+ImageUrlCalculator.makeSuitableWidthBaseImageUrl(mPoster, 1, true));
                mImgPoster.loadImage(ImageUrlCalculator.makeSuitableWidthBaseImageUrl(mPoster, 1, true));
            }
        }

        @Override
        public void onClick(View v) {
            if (mContentActionLis != null && getContext() != null) {
                if (!mContentActionLis.handleAction()) {
                    ComiData.handleContentAction(getContext(), mContentActionLis, mStatInfo);
                }
                switch (mBannerFor) {
                case BANNER_FOR_HOMEPAGE:
                    ComiStat.reportHomePageClicks(mAreaFor, "Banner", mIndex);
                    break;
                case BANNER_FOR_NEW_REC:
                    ComiStat.reportNewRecStableClick("banner", mIndex, 0);
                    break;
                default:
                    break;
                }
            }
        }
    }

    private class BannerItem {
        public String                   mPoster;
        public IContentActionListener   mContentActionLis;
    }

    /**
     * Pages are the BannerRec views themselves, tracked by position in mBannerRecArray so that new
     * data can be pushed into pages already on screen.
     */
    private class BannerAdapter extends PagerAdapter {

        private StatInfo                mStatInfo = null;
        private final List<BannerItem>  mBannerItems = new ArrayList<BannerItem>();
        private SparseArray<BannerRec>  mBannerRecArray = new SparseArray<BannerRec>();

        /**
         * A null list is ignored; otherwise the items are replaced and live pages are refreshed in
         * place. The caller must still call notifyDataSetChanged so that the page count changes.
         */
        public void updateBannerData(List<BannerItem> banners, StatInfo info) {
            if (banners != null) {
                mBannerItems.clear();
                mBannerItems.addAll(banners);
                mStatInfo = info;
                // Refresh pages that are already instantiated
                for (int i = 0; i < mBannerItems.size(); i++) {
                    BannerRec view = mBannerRecArray.get(i);
                    if (view != null && mBannerItems.get(i) != null) {
                        view.updateContentData(i + 1, mBannerItems.get(i).mPoster, mBannerItems.get(i).mContentActionLis);
                        view.updateAreaInfo(mStatInfo);
                    }
                }
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new BannerRec is built on every instantiation; positions outside the data get an
            // empty page that still receives the StatInfo.
            BannerRec rec = new BannerRec(getContext());
            mBannerRecArray.put(position, rec);

            if (position >= 0 && position < mBannerItems.size()) {
                BannerItem item = mBannerItems.get(position);
                if (item != null) {
                    rec.updateContentData(position + 1, item.mPoster, item.mContentActionLis);
                }
            }
            rec.updateAreaInfo(mStatInfo);
            container.addView(rec);
            return rec;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            mBannerRecArray.remove(position);
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }

        @Override
        public int getCount() {
            return mBannerItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key object.
            return view == o;
        }
    }
}
