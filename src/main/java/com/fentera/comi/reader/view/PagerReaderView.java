/*
 * Shows a comic episode one frame per page in a swipeable pager, with one extra trailing page that
 * hosts a shared bottom view. Frame bitmaps and scaled heights live in a CoolReadController. The
 * controller asks this view to redraw or reschedule it through callbacks that post messages to a
 * StaticHandler, and this view marks which frames are visible when pages change. Taps are held for
 * 200 ms so that a second tap can cancel them: a tap on the right or left third turns the page,
 * and any other tap is passed on as a synthetic centre tap. Call setComiInfo before
 * startShowContent; setComiInfo calls endRead first to tear down the previous content.
 */
package com.fentera.comi.reader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fentera.comi.data.model.EpisodeEffectInfo;
import com.fentera.comi.data.model.FrameInfo;
import com.fentera.comi.reader.R;
import com.fentera.comi.task.business.FrameListTask;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.StaticHandler;
import com.fentera.comi.view.ErrorView;

import java.util.ArrayList;
import java.util.List;

import ru.truba.touchgallery.GalleryWidget.BasePagerAdapter;
import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.TouchView.TouchImageView;

public class PagerReaderView extends RelativeLayout
		implements GalleryViewPager.OnItemClickListener, GalleryViewPager.OnGalleryViewTouchListener, ErrorView.ErrorViewListener {

	private static final String TAG = "PagerReaderView";

	/**
	 * Message codes handled by mStaticHandlerListener. MSG_ITEM_CLICK_PROCESS carries a pending
	 * tap's x and y in arg1 and arg2.
	 */
	private static final int MSG_ITEM_CLICK_PROCESS        = 1002;
	private static final int MSG_FRAME_SCHEDULE_CONTROLLER  = 1000;
	private static final int MSG_INVALDIATE_PAGER_VIEW      = 1001;

	private PagerReadViewListener      mListener;
	GalleryViewPager           mPagerView;
	ErrorView				   mErrorView;
	private ReaderPagerAdapter         mAdapter;
	private CoolReadController mReadController;
	public  IReaderBottomView  mBottomView;
	/**
	 * Tallest height seen since the last endRead. onSizeChanged rescales frames only when the
	 * height grows past this value.
	 */
	private int				   mMaxViewHeight = 0;
	/**
	 * Set once the height grows after a first non-zero measurement. While it is false,
	 * getComicHeight adds the status bar height for each frame. endRead does not reset it.
	 */
	private boolean            mHaveChangeLarge = false;
	/**
	 * True while a single tap waits in the handler queue to be processed.
	 */
	private boolean				mHaveItemClick = false;

	/**
	 * Receives page changes and synthetic centre taps (a DOWN then an UP at the view's middle). It
	 * also supplies the status bar height used by getComicHeight.
	 */
	public static interface PagerReadViewListener {
		public void onTouch(MotionEvent event);
		public void onPageChange(int idx);
		public int getStatusBarHeight();
		public void onLoadSucess();
		public void onLoadFail();
	};

	// 控制器视图回调接口实现
	private class CoolReadControllerViewCallbackImpl implements CoolReadController.ControllerViewCallback {

		/**
		 * Both invalidate variants only queue MSG_INVALDIATE_PAGER_VIEW, so the page refresh runs
		 * later from the handler's queue, never inside the controller call.
		 */
		@Override
		public void invalidateRenderView() {
			mStaticHandler.sendEmptyMessage(MSG_INVALDIATE_PAGER_VIEW);

		}

		@Override
		public void postInvalidateRenderView() {
			mStaticHandler.sendEmptyMessage(MSG_INVALDIATE_PAGER_VIEW);
		}

		@Override
		public void postScheduleController() {
			PagerReaderView.this.postScheduleController();
		}

		@Override
		public void postRunnableToControllerDelay(Runnable runnable, long delayInMillis) {
			PagerReaderView.this.postRunnableToControllerDelay(runnable, delayInMillis);
		}

		@Override
		public void postDelayed(Runnable runnable, long delayInMillis) {
			// Uses the View's own message queue, unlike postRunnableToControllerDelay, which uses
			// mStaticHandler.
			PagerReaderView.this.postDelayed(runnable, delayInMillis);
		}

		@Override
		public void postInvalidateRenderViewDelayed(long delayInMillis) {
            if (mPagerView != null) {
                mPagerView.postInvalidateDelayed(delayInMillis);
            }
		}
	}

	// 控制器事件回调
	private class CoolReadControllerListenerImpl implements CoolReadController.CoolReadControllerListener {

		@Override
		public void onLoadSucess() {
			ComiLog.logDebug(TAG, "onLoadSucess frameidx:");
			if(mListener != null){
				mListener.onLoadSucess();
			}
		}

		@Override
		public void onLoadFail() {
			ComiLog.logDebug(TAG, "onLoadFail frameidx:");
			if(mListener != null){
				mListener.onLoadFail();
			}
		}

		/**
		 * Rebinds the bitmaps of the current and next page after the controller resizes frames.
		 */
		@Override
		public void onFrameSizeChanged() {
			invalidateCurrentPageView();
		}

		@Override
		public void onEggClick(FrameListTask.ReadRewardInfo rewardInfo) {

		}

		@Override
		public void onVisibleFrameResFail() {
			// Reads the visibility before showing the view, so the synthetic tap goes to the
			// listener only on the first failure until endRead or onReloadClick hides the error
			// view again.
			boolean isHaveFailed = mErrorView.getVisibility() == View.VISIBLE;
			mErrorView.setVisibility(View.VISIBLE);
			if (mListener != null && !isHaveFailed) {
				mListener.onTouch(MotionEvent.obtain(
						0,
						0,
						MotionEvent.ACTION_DOWN,
						getWidth() / 2,
						getHeight() / 2,
						0));
				mListener.onTouch(MotionEvent.obtain(
						0,
						0,
						MotionEvent.ACTION_UP,
						getWidth() / 2,
						getHeight() / 2,
						0));
			}

		}
	}

	// 主消息处理回调
	private StaticHandler.StaticHandlerListener mStaticHandlerListener  =  new StaticHandler.StaticHandlerListener() {

		@Override
		public void handleMessage(Message msg) {

			// scheduleNext gets the same 0x02 argument here as in updateVisibleFrames.
			switch (msg.what) {
			case MSG_FRAME_SCHEDULE_CONTROLLER:
				mReadController.scheduleNext(0x02);
				break;
			case MSG_INVALDIATE_PAGER_VIEW:
                invalidateCurrentPageView();
				break;
			case MSG_ITEM_CLICK_PROCESS:
				// The guard drops a tap that a second tap or endRead cleared after it was queued.
				if (mHaveItemClick) {
				processItemClick(msg.arg1, msg.arg2);
				mHaveItemClick = false;
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Field initializers run in textual order, so mStaticHandlerListener is already assigned when
	 * this handler is built. It also exists before the constructors call initView.
	 */
	private StaticHandler mStaticHandler  =  new StaticHandler(mStaticHandlerListener);

	public PagerReaderView(Context context) {
		super(context);
		initView(context);
	}

	public PagerReaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public int getCurentPageIdx(){
		return mPagerView.getCurrentItem();
	}


	public void setListener(PagerReadViewListener listener) {
		mListener = listener;
	}

	public void setComiInfo(long epId, long imgServId, final List<FrameInfo> frameInfos,
							EpisodeEffectInfo effect,  int startY, boolean isPx) {
		// Destroys the old pages and adapter and resets mMaxViewHeight to 0, so the forced
		// onSizeChanged below passes its height check.
		endRead();
		mReadController.mIsDownDirection = true;
		mReadController.setFrameList(frameInfos,effect!=null?effect.effect_list:null);

        // Pages are labelled "0".."n-1" for frames plus "n" for the bottom page. With 5 frames the
        // adapter has 6 pages and index 5 is the bottom page. An empty frame list gives no pages
        // at all.
        List<String> idxList = new ArrayList<>();
		for (int i = 0; i < frameInfos.size(); i++) {
            idxList.add(String.valueOf(i));
		}
		if (frameInfos.size() > 0) {
            idxList.add(String.valueOf(frameInfos.size()));
        }
        mAdapter = new ReaderPagerAdapter(getContext(), idxList);

        mPagerView.setAdapter(mAdapter);
        // Called by hand with old sizes of 0 to scale every frame to the current width. If the
        // view has no height yet, the check against mMaxViewHeight (0) returns without scaling.
        onSizeChanged(this.getWidth(), this.getHeight(), 0, 0);

        // A pixel offset is converted by getFrameRatio. With a view width of 1080 and a protocol
        // width of 720, the ratio is 1.5 and startY 1000 becomes 1500.
        if (isPx) {
            mReadController.mCurrentY = (int)(startY * getFrameRatio());
        } else {
            mReadController.mCurrentY = startY;
        }
		// Example with scaled heights of 800, 800 and 800 and an offset of 1000: at i=0, 1000 ≥
		// 800 leaves 200; at i=1, 200 < 800, so idx is 1.
		int idx  = 0;
		int offsetHeight = mReadController.mCurrentY;
		// Subtracts the scaled height of each page until the remaining offset falls inside a page,
		// the page whose start the offset reaches. If it never does, idx ends on the last page,
		// which is the bottom page.
		for (int i = 0; i < mAdapter.getCount(); i++) {
			CoolFrame frame = mReadController.getCoolFrame(i);
			if (frame == null || offsetHeight < frame.mScaledHeight) {
				idx = i;
				break;
			}
			if (frame != null) {
				offsetHeight -= frame.mScaledHeight;
			}
			idx = i;
		}
		mPagerView.setCurrentItem(idx);

		if(mListener != null){
			mListener.onPageChange(idx);
		}
	}

	public void startShowContent() {
		updateVisibleFrames(mPagerView.getCurrentItem());
	}

	/**
	 * Sums the scaled heights of the pages before the current one, which is the inverse of the
	 * offset search in setComiInfo. On page 2 with heights 800 and 900 it returns 1700. Unlike
	 * getComicHeight, it adds no status bar height.
	 */
	public  int getComicScrollY(){

		if(mAdapter == null){
			return 0;
		}
		int curent = 0;
		for (int i = 0; i < mPagerView.getCurrentItem(); i++) {
			CoolFrame frame = mReadController.getCoolFrame(i);
			if (frame != null) {
				curent += frame.mScaledHeight;
			}
		}
		return curent;

	}

	public int getCurrentPageHeight(){
		int height = 0;
		CoolFrame frame =mReadController.getCoolFrame(mPagerView.getCurrentItem());
		if (frame != null) {
			height = frame.mScaledHeight;
		}
		return height;
	}
	/**
	 * Example with 3 frames of 800 and a status bar of 60: the result is 2580 until
	 * mHaveChangeLarge is set, then 2400.
	 */
	public int getComicHeight(){
		if(mAdapter == null){
			return 0;
		}
		int max = 0;
		for (int i = 0; i < mAdapter.getCount(); i++) {
			CoolFrame frame = mReadController.getCoolFrame(i);
			if (frame != null) {
				max += frame.mScaledHeight;
				if (mListener != null && !mHaveChangeLarge) {
					max += mListener.getStatusBarHeight();
				}
			}
		}
		
		return max;

	}
	public int getContentHeight(){
		return getComicHeight();

	}

	/**
	 * Falls back to 1 when there is no controller or the protocol width is 0, which avoids
	 * dividing by zero.
	 */
	public float getFrameRatio() {
		if (mReadController != null && mReadController.mFrameProtoclWidth != 0) {
			return (float)getWidth() / mReadController.mFrameProtoclWidth;
		}
		return 1;
	}


	public boolean isHaveComiInfo(){
        return mReadController != null && mAdapter != null && mAdapter.getCount() > 0;
	}

	/**
	 * Volume up goes to the previous page and volume down to the next one. Both keys are consumed
	 * even when the page cannot move; other keys fall through to the default handling.
	 */
	public boolean processActivityKeyDownEvent(int keyCode, KeyEvent event) {
		AudioManager localAudioManager  = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		if (localAudioManager == null) {
			return super.onKeyDown(keyCode, event);
		}

		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			previousPage();
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			nextPage();
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void postRunnableToControllerDelay(Runnable run, long delayMillis) {
		mStaticHandler.postDelayed(run, delayMillis);
	}

	// 通过消息调度控制器
	void postScheduleController() {
		mStaticHandler.obtainMessage(MSG_FRAME_SCHEDULE_CONTROLLER).sendToTarget();
	}


	/**
	 * Draws only the current page's image view, which setPrimaryItem records. If there is none,
	 * the new RGB_565 bitmap is returned with nothing drawn on it.
	 */
	public Bitmap drawToBitmap(int width, int height){
		Bitmap tmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(tmp);
		if(mPagerView != null && mPagerView.mCurrentView != null){
			mPagerView.mCurrentView.draw(canvas);
		}
		return tmp;
	}

	/**
	 * Excludes the trailing bottom page: 6 pages give 5 frames.
	 */
	public int getFrameCount(){
		if (mAdapter != null && mAdapter.getCount() > 0) {
			return mAdapter.getCount() - 1;
		}
		return 0;
	}
	// 初始化View
	private void initView(Context context) {
		
		// The controller gets its listener and callback here, before any content is set.
		View vContent = LayoutInflater.from(context).inflate(R.layout.reader_view_pager, this);
		mPagerView = (GalleryViewPager) vContent.findViewById(R.id.pager_read_view);
		mErrorView = (ErrorView) vContent.findViewById(R.id.iv_pager_read_error);
		mReadController = new CoolReadController();
		mReadController.setListener(new CoolReadControllerListenerImpl());
		mReadController.setCallback(new CoolReadControllerViewCallbackImpl());

		// Keeps up to three pages on each side of the current one attached, so
		// invalidateCurrentPageView can find the next page by tag.
		mPagerView.setOffscreenPageLimit(3);
		mPagerView.setOnPageChangeListener(new PagerChangeListenerImpl());
		mPagerView.setOnItemClickListener(this);
		mPagerView.setOnGalleryTouchListener(this);
		mErrorView.setErrorViewListener(this);
		
		// Created once and reused by every adapter. ReadTouchImageView attaches it to whichever
		// page is the bottom page.
		mBottomView = new PageReaderBottomView(getContext());
		if (mBottomView.getView() != null) {
			RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			mBottomView.getView().setLayoutParams(layoutParams);
			mBottomView.getView().setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clamps at the last index, which is the bottom page. It returns false when already there, so
	 * processItemClick then forwards the tap.
	 */
	private boolean nextPage(){
		if (mPagerView == null || mAdapter == null) {
			return false;
		}
		int curIdx  = mPagerView.getCurrentItem();
        curIdx += 1;
        curIdx = (curIdx < mAdapter.getCount()) ? curIdx : (curIdx - 1);
		if (curIdx != mPagerView.getCurrentItem()) {
			mPagerView.setCurrentItem(curIdx);
			return true;
		}
		return false;
	}

	/**
	 * Clamps at index 0 and returns false when the page cannot move back.
	 */
	private boolean previousPage(){
		if (mPagerView == null || mAdapter == null) {
			return false;
		}
		int curIdx  = mPagerView.getCurrentItem();
        curIdx -= 1;
        curIdx = (curIdx >= 0 && curIdx < mAdapter.getCount()) ? curIdx : (curIdx + 1);

		if (curIdx != mPagerView.getCurrentItem()) {
			mPagerView.setCurrentItem(curIdx);
			return true;
		}
		return false;
	}

	// 根据当前ViewPager索引更新可见区域图片的加载策略
	private void updateVisibleFrames(int selectedIdx) {
        if (mAdapter == null) {
            return;
        }
		// Marks the selected page and the one before it. Selecting 4 marks 3 and 4; selecting 0
		// marks 0 and 1. Indexes past the adapter count are skipped, and flags set earlier are not
		// cleared here.
		int maxCheckIdx  = selectedIdx;

		// 选中预加载
		if (maxCheckIdx > 0) {
            maxCheckIdx -= 1;
        }
		for (int idx = maxCheckIdx; idx < maxCheckIdx + 2; idx++) {
			if (idx >= mAdapter.getCount()) {
				break;
			}
			CoolFrame frame = mReadController.getCoolFrame(idx);
			if (frame != null) {
				frame.mIsVisible = true;
			}
		}

		// 调起控制器
		mReadController.scheduleNext(0x02);
	}

	// 暂停一切耗CPU的操作，如下载、解码等
	public void endRead() {

		// Every ReadTouchImageView still in the pager is destroyed before the adapter is dropped,
		// so the shared bottom view is detached from its page.
		mReadController.endRead();
		for (int i = 0; i < mPagerView.getChildCount(); i++) {
			View v = mPagerView.getChildAt(i);
			if (v != null && v instanceof ReadTouchImageView) {
				((ReadTouchImageView)v).onDestroy();
			}
		}
		mPagerView.setAdapter(null);
		mAdapter = null;
		mMaxViewHeight = 0;
		mHaveItemClick = false;
		mErrorView.setVisibility(View.GONE);
	}

	// 阅读层级容器消息处理
	private class ReaderPagerAdapter extends BasePagerAdapter {
		/**
		 * Position i maps directly to controller frame i. The last position is the bottom page.
		 */
		public ReaderPagerAdapter(Context context, List<String> data) {
			super(context, data);
		}

		/**
		 * Records the current page's TouchImageView on the pager for drawToBitmap. The cast holds
		 * because instantiateItem always returns a ReadTouchImageView.
		 */
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			ComiLog.logDebug(TAG, "setPrimaryItem  position :"+position);
			super.setPrimaryItem(container, position, object);
			GalleryViewPager gvp = (GalleryViewPager) container;
			ReadTouchImageView touchImageView  = (ReadTouchImageView)object;
            gvp.mCurrentView = touchImageView.getImageView();
		}

		/**
		 * onDestroy detaches the shared bottom view before the base class removes the page.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (object instanceof ReadTouchImageView) {
				ReadTouchImageView touchImageView  = (ReadTouchImageView)object;
				touchImageView.onDestroy();
			}
			super.destroyItem(container, position, object);
		}


		/**
		 * A missing frame is only logged; the page still gets created and shows the loading image.
		 */
		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// 创建一个动态ViewPage图片View
			ComiLog.logDebug(TAG, "instantiateItem position :"+position);

			CoolFrame frame = mReadController.getCoolFrame(position);
			if (frame == null) {
				ComiLog.logError(TAG, "instantiateItem get frame is null, idx: " + position);
			}
			// The page is flagged as the bottom page when its position is the last one.
			ReadTouchImageView touchImageView  = new ReadTouchImageView(mContext, (getCount() - 1 == position));
			// The position string tag is how invalidateCurrentPageView finds this page again.
			touchImageView.setTag(String.valueOf(position));
			if (frame != null && frame.mBitmapHolder != null && frame.mBitmapHolder.bitmap() != null) {
				touchImageView.setBitmap(frame.mBitmapHolder.bitmap());
			} else {
				touchImageView.setBitmap(null);
			}
			touchImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			view.addView(touchImageView, 0);

			return touchImageView;
		}
	}

	// 刷新当前页显示
	private void invalidateCurrentPageView() {
		// Refreshes the current page and the next one. It stops at the first index whose frame or
		// attached view is missing, so the next page is skipped when it has not been created.
		int beginIdx = mPagerView.getCurrentItem(), endIdx = beginIdx + 1;
		for (int idx = beginIdx; idx <= endIdx; idx++) {
			CoolFrame frame = mReadController.getCoolFrame(idx);
			if (frame == null) {
				ComiLog.logError(TAG, "instantiateItem get frame is null, idx: " + idx);
				return;
			}
			View currentView = mPagerView.findViewWithTag(String.valueOf(idx));
			if (currentView == null) {
				ComiLog.logError(TAG, "invalidateCurrentPageView find view by reward_id is null");
				return;
			}
			ReadTouchImageView touchImageView  = (ReadTouchImageView) currentView;
            if (frame.mBitmapHolder.bitmap() != null) {
                touchImageView.setBitmap(frame.mBitmapHolder.bitmap());
            } else {
                touchImageView.setBitmap(null);
            }
		}
	}

	private  void processItemClick(int x, int y) {
        if (mAdapter == null) {
            return;
        }
		// On the bottom page, every tap is forwarded as a centre tap and no page turn is tried.
		if(getCurentPageIdx() >=  mAdapter.getCount() - 1 && mListener != null){
			mListener.onTouch(MotionEvent.obtain(
					0,
					0,
					MotionEvent.ACTION_DOWN,
					getWidth() / 2,
					getHeight() / 2,
					0));
			mListener.onTouch(MotionEvent.obtain(
					0,
					0,
					MotionEvent.ACTION_UP,
					getWidth() / 2,
					getHeight() / 2,
					0));
			return ;
		}
		boolean isTouchSuc = false;
		// Integer division gives the thirds. With a width of 1000, 1000/3*2 = 666, so x > 666 goes
		// forward, x < 333 goes back, and the middle is forwarded.
		if (x > getWidth() / 3 * 2) {
			isTouchSuc = nextPage();
		} else if (x < getWidth() / 3) {
			isTouchSuc = previousPage();
		}
		if (!isTouchSuc && mListener != null) {
			mListener.onTouch(MotionEvent.obtain(
					0,
					0,
					MotionEvent.ACTION_DOWN,
					getWidth() / 2,
					getHeight() / 2,
					0));
			mListener.onTouch(MotionEvent.obtain(
					0,
					0,
					MotionEvent.ACTION_UP,
					getWidth() / 2,
					getHeight() / 2,
					0));
		}
	}
	/**
	 * Only growth in height matters; shrinking is ignored. For example, 1700 then 1800: the first
	 * call sets the maximum to 1700, and the second sets mHaveChangeLarge and rescales every frame
	 * to the new width.
	 */
	@Override
	protected void onSizeChanged(int new_width, int newHeight, int old_width, int oldHeight) {
		if (mAdapter == null || mReadController == null) {
			return;
		}

		if (newHeight <= mMaxViewHeight) {
			return;
		}
		if (mMaxViewHeight != 0) {
			mHaveChangeLarge = true;
		}
		mMaxViewHeight = newHeight;

		for (int idx = 0; idx < mAdapter.getCount(); idx++) {
			CoolFrame frame = mReadController.getCoolFrame(idx);
			if (frame != null) {
				frame.updateViewWidth(mReadController, new_width);
			}
		}
	}

	/**
	 * A page container. Frame pages hold a TouchImageView and a loading ImageView. The bottom page
	 * holds the shared mBottomView and ignores setBitmap.
	 */
	public class ReadTouchImageView extends RelativeLayout {

		protected Context       mContext;
		protected TouchImageView mImageView;
		protected ImageView      mLoadingView;
		private boolean      mIsBottomView = false;


        public ReadTouchImageView(Context context, boolean isBotton) {
			super(context);
			mIsBottomView = isBotton;
			mContext = context;
			init(mIsBottomView);
		}

		public TouchImageView getImageView() {
			return mImageView;
		}

		/**
		 * Removing the shared bottom view here lets a later bottom page add it again.
		 */
		public void onDestroy() {
			if (mIsBottomView) {
				if (mBottomView != null) {
					removeView(mBottomView.getView());
				}
			}
			if (mImageView != null) {
				mImageView.onDestroy();
			}
		}

		/**
		 * The image view stays GONE until setBitmap gets a non-null bitmap.
		 */
		protected void init(boolean isBotton) {
			mImageView  = new TouchImageView(mContext);
			RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mImageView.setLayoutParams(layoutParams);
			addView(mImageView);
			mImageView.setVisibility(GONE);

			if (isBotton) {

				if (mBottomView != null) {
					// A view can have only one parent, so the shared bottom view is detached from
					// its previous page before addView.
					ViewParent tmpParent = mBottomView.getView().getParent();
					if (tmpParent != null && (tmpParent instanceof ViewGroup)) {
						((ViewGroup)tmpParent).removeView(mBottomView.getView());
					}
					addView(mBottomView.getView());
					mBottomView.getView().setVisibility(VISIBLE);
				}
			} else {
				mLoadingView = new ImageView(mContext, null);
				LayoutParams pfParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				pfParams.addRule(RelativeLayout.CENTER_VERTICAL);
				mLoadingView.setLayoutParams(pfParams);
				mLoadingView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				addView(mLoadingView);
			}
		}

		/**
		 * A null bitmap shows the loading drawable. A real bitmap clears the loading view and is
		 * shown with MATRIX scaling. The bottom page ignores both.
		 */
		public void setBitmap(Bitmap bitmap) {
			if (!mIsBottomView) {
				if (bitmap == null) {
					mImageView.setVisibility(GONE);
					if (mLoadingView != null) {
						mLoadingView.setVisibility(VISIBLE);
						mLoadingView.setImageResource(R.drawable.loading_main);
					}
				}  else {
					if (mLoadingView != null) {
						mLoadingView.setImageDrawable(null);
						mLoadingView.setImageBitmap(null);
						mLoadingView.setVisibility(GONE);
					}
					mImageView.setScaleType(ImageView.ScaleType.MATRIX);
					mImageView.setImageBitmap(bitmap);
					mImageView.setVisibility(VISIBLE);
				}
			}
		}

		public void setScaleType(ImageView.ScaleType scaleType) {
			mImageView.setScaleType(scaleType);
		}
	}

	// ViewPage 变化监听
	private class PagerChangeListenerImpl implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Order matters: frames are marked visible and the controller scheduled before the pages
		 * are refreshed and the listener told.
		 */
		@Override
		public void onPageSelected(int pos) {
			updateVisibleFrames(pos);
			invalidateCurrentPageView();
			
			if(mListener != null){
				mListener.onPageChange(pos);
			}
			// With 5 frames, getFrameCount is 5, so selecting index 5 (the bottom page) triggers
			// mBottomView.loadEpAd().
			if (pos >= getFrameCount() && mBottomView != null) {
				mBottomView.loadEpAd();
			}
		}
	}

	/**
	 * The first tap queues processing 200 ms later with x and y cut to int. A second tap inside
	 * that window cancels both, so a double tap neither turns a page nor notifies the listener.
	 */
	@Override
	public void onItemClicked(View view, int position, float x, float y) {
		ComiLog.logDebug(TAG, "onItemClicked");
		if (mHaveItemClick) {
			mHaveItemClick = false;
			mStaticHandler.removeMessages(MSG_ITEM_CLICK_PROCESS);
		} else {
			mStaticHandler.removeMessages(MSG_ITEM_CLICK_PROCESS);
			mHaveItemClick = true;
			mStaticHandler.sendMessageDelayed(mStaticHandler.obtainMessage(MSG_ITEM_CLICK_PROCESS, (int) x, (int) y), 200);

		}
	}

	@Override
	public void onTouch(MotionEvent event) {
	}

	/**
	 * Clears the controller's failure count before rescheduling, so loading of the failed
	 * resources is tried again.
	 */
	@Override
	public void onReloadClick() {
		mErrorView.setVisibility(View.GONE);
		mReadController.clearResourceFailCount();
		mReadController.scheduleNext();
	}

}
