/*
 * Wraps a CoolReadScrollView in the pull-to-refresh base so the reader can be pulled past its top
 * or bottom. The base asks whether the content sits at either edge, then drives a private loading
 * layout through pull, release, refreshing and reset states. That layout grows an image area with
 * the pull distance, shows a rocket that switches to a "fire" image once pulled far enough, and
 * picks tip images. setIsFirst and setIsLast turn off the pull visuals at the matching end.
 * ReadPullListener is told when a pull starts and when the layout resets.
 */
package com.fentera.comi.reader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fentera.comi.reader.R;
import com.fentera.comi.reader.pulltorefresh.PullToRefreshBase;
import com.fentera.comi.reader.pulltorefresh.internal.LoadingLayout;
import com.fentera.comi.toolbox.ComiLog;

public class PullRefreshCoolScrollView extends PullToRefreshBase<CoolReadScrollView> {

	private static final String TAG = "PullRefreshCoolScrollView";

	private boolean mIsFirst = false;
	private boolean mIsLast = false;
	
	private ReadPullListener mListener;
	
	public PullRefreshCoolScrollView(Context context) {
		super(context);
	}

	public PullRefreshCoolScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean isReadyForPullStart() {
		// A pull from the start is allowed only while the scroll view is at its very top.
		return mRefreshableView.getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		// Adds up the heights of the children to get the content height; for example, content 3000
		// high in a view 1000 high is ready once scrollY is at least 2000.
		int sum = 0; 
		for(int i=0; i<mRefreshableView.getChildCount(); i++) { 
			sum += mRefreshableView.getChildAt(i).getHeight(); 
		}
		
		// An empty or unmeasured content height of 0 never counts as ready.
		boolean retVal = sum > 0 && (mRefreshableView.getScrollY() >= (sum -getHeight()));
		
		ComiLog.logDebug(TAG, "isReadyForPullEnd retval: " + retVal);
		ComiLog.logDebug(TAG, "isReadyForPullEnd childsheight: " + sum + ", viewscrolly:"
				+mRefreshableView.getScrollY()+", height:"+getHeight());
		
		return retVal;
	}

	@Override
	protected CoolReadScrollView createRefreshableView(Context context, AttributeSet attrs) {
		CoolReadScrollView scrollView = new CoolReadScrollView(getContext(), attrs);
		// Gives the inner scroll view a fixed id from resources.
		scrollView.setId(R.id.scrollview);
		return scrollView;
	}

	public void setIsFirst(boolean isFirst) {
		this.mIsFirst = isFirst;
	}
	
	public void setIsLast(boolean isLast) {
		this.mIsLast = isLast;
	}
	
	public void setPullListener(ReadPullListener listener) {
		this.mListener = listener;
	}
	
	@Override
	protected LoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {
		// The loading layout starts invisible and gets the common background colour.
		LoadingLayout layout = new ComiLoadingLayout(context, mode, attrs);
		layout.setBackgroundColor(getResources().getColor(R.color.common_background_no1));
		layout.setVisibility(View.INVISIBLE);
		return layout;
	}
	
	private class ComiLoadingLayout extends LoadingLayout {
		
		/**
		 * These sizes are read only in resetImpl, so they stay 0, and no rocket logic takes
		 * effect, until the first reset.
		 */
		private int mRelaseToHeight;
		private int mImageLayoutMagin;
		private int mShowRocketHeight;
		private int mRocketFireHeight;
		
		public ComiLoadingLayout(Context context, Mode mode, TypedArray attrs) {
			super(context, mode, attrs);
		}

		@Override
		protected void onLoadingDrawableSet(Drawable imageDrawable) {

		}

		@Override
		protected boolean getIsNeedRefreshing() {
			return false;
		}

		@Override
		protected void onPullImpl(float scaleOfLayout) {
			
			// At the first chapter's top, or the last chapter's bottom, the pull changes no
			// visuals.
			if (mMode == Mode.PULL_FROM_START) {
				if (PullRefreshCoolScrollView.this.mIsFirst) {
					return;
				}
			}
			else if (mMode == Mode.PULL_FROM_END) {
				if (PullRefreshCoolScrollView.this.mIsLast) {
					return;
				}
			}
			
			// Example: with a release height of 200 and a scale of 0.6, the image area is 120
			// high.
			final int height = (int)(scaleOfLayout * this.mRelaseToHeight);

			// 和需要的大小相反
			if (mMode == Mode.PULL_FROM_START) {
				
				// With a show height of 50 and a fire height of 150, a height of 120 gives a
				// margin of 150 - 180 = -30. This clamps to 0 and swaps in the fire image.
				if (Math.abs(height) < this.mShowRocketHeight) {
					mHeaderImageUp.setVisibility(View.GONE);
				} else {
					int marginUp = (int) (this.mRocketFireHeight - (height + height * 0.5));
					if (marginUp <= 0) {
						marginUp = 0;
						mHeaderImageUp.setImageResource(R.drawable.pull_reader_rocket_fire);
					}

					FrameLayout.LayoutParams lpUp = (FrameLayout.LayoutParams) mHeaderImageUp.getLayoutParams();
					// A header pulled from the start shifts the rocket with a bottom margin, while
					// a footer uses a top margin.
					lpUp.setMargins(0, 0, 0, marginUp);
					mHeaderImageUp.setLayoutParams(lpUp);

					mHeaderImageUp.setVisibility(View.VISIBLE);
				}

			}
			else {
				
				if (Math.abs(height) < this.mShowRocketHeight) {
					mHeaderImageUp.setVisibility(View.GONE);
				}
				else {
					// In end mode the absolute height is used, so the sign of the pull scale
					// cannot flip the margin.
					int marginUp = (int) (this.mRocketFireHeight - (Math.abs(height) + Math.abs(height) * 0.5));
					if (marginUp <= 0) {
						marginUp = 0;
						mHeaderImageUp.setImageResource(R.drawable.pull_reader_rocket_fire);
					}

					FrameLayout.LayoutParams lpUp = (FrameLayout.LayoutParams) mHeaderImageUp.getLayoutParams();
					lpUp.setMargins(0, marginUp, 0, 0);
					mHeaderImageUp.setLayoutParams(lpUp);

					mHeaderImageUp.setVisibility(View.VISIBLE);
				}
				
			}
			
			// The image area height follows the pull distance directly.
			ViewGroup.LayoutParams lp = mHeaderLayoutImage.getLayoutParams();
			lp.height = height;
			mHeaderLayoutImage.setLayoutParams(lp);
		}

		@Override
		protected void pullToRefreshImpl() {
			// The image area is hidden at the blocked end and shown otherwise; the refreshing and
			// release states repeat this rule.
			if (mMode == Mode.PULL_FROM_START) {
				if (PullRefreshCoolScrollView.this.mIsFirst) {
					mHeaderLayoutImage.setVisibility(View.GONE);
				} else {
					mHeaderLayoutImage.setVisibility(View.VISIBLE);
				}
			}
			else if (mMode == Mode.PULL_FROM_END) {
				if (PullRefreshCoolScrollView.this.mIsLast) {
					mHeaderLayoutImage.setVisibility(View.GONE);
				} else {
					mHeaderLayoutImage.setVisibility(View.VISIBLE);
				}
			}
			
			// The listener is told after the visibility is set.
			if (mListener != null) {
				mListener.onStartToPull();
			}
		}

		@Override
		protected void refreshingImpl() {
			if (mMode == Mode.PULL_FROM_START) {
				if (PullRefreshCoolScrollView.this.mIsFirst) {
					mHeaderLayoutImage.setVisibility(View.GONE);
				} else {
					mHeaderLayoutImage.setVisibility(View.VISIBLE);
				}
			}
			else if (mMode == Mode.PULL_FROM_END) {
				if (PullRefreshCoolScrollView.this.mIsLast) {
					mHeaderLayoutImage.setVisibility(View.GONE);
				} else {
					mHeaderLayoutImage.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		protected void releaseToRefreshImpl() {
			if (mMode == Mode.PULL_FROM_START) {
				if (PullRefreshCoolScrollView.this.mIsFirst) {
					mHeaderLayoutImage.setVisibility(View.GONE);
				} else {
					mHeaderLayoutImage.setVisibility(View.VISIBLE);
				}
			}
			else if (mMode == Mode.PULL_FROM_END) {
				if (PullRefreshCoolScrollView.this.mIsLast) {
					mHeaderLayoutImage.setVisibility(View.GONE);
				} else {
					mHeaderLayoutImage.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public int getContentSize() {
			// The base uses this as the pull distance needed to reach the release state.
			return this.mRelaseToHeight;
		}

		/**
		 * Reloads the sizes and puts back the plain rocket image, undoing any fire image set
		 * during the last pull. It then sets gravity and margins so the images sit at the bottom
		 * of the header, or at the top of the footer.
		 */
		@Override
		protected void resetImpl() {
			
			this.mRelaseToHeight = getContext().getResources().getDimensionPixelSize(
					R.dimen.read_pull_refresh_tip_release_height);
			
			this.mImageLayoutMagin = getContext().getResources().getDimensionPixelSize(R.dimen.read_pull_image_layout_margin);
			this.mShowRocketHeight = getContext().getResources().getDimensionPixelSize(R.dimen.read_pull_image_rocket_show_height);
			this.mRocketFireHeight = getContext().getResources().getDimensionPixelSize(R.dimen.read_pull_image_rocket_fire_height);
			
			if (mMode == Mode.PULL_FROM_START)
			{
				mHeaderImageDown.setImageResource(R.drawable.pull_reader_head);
				mHeaderImageUp.setImageResource(R.drawable.pull_reader_rocket);
				
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mHeaderLayoutImage.getLayoutParams();
				lp.setMargins(0, 0, 0, this.mImageLayoutMagin);
				mHeaderLayoutImage.setLayoutParams(lp);
				
				FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) mHeaderTipImage.getLayoutParams();
				lp2.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
				mHeaderTipImage.setLayoutParams(lp2);
				
			}
			else
			{
				mHeaderImageDown.setImageResource(R.drawable.pull_reader_head);
				mHeaderImageUp.setImageResource(R.drawable.pull_reader_rocket);
				
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mHeaderLayoutImage.getLayoutParams();
				lp.setMargins(0, this.mImageLayoutMagin, 0, 0);
				lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
				mHeaderLayoutImage.setLayoutParams(lp);
				
				FrameLayout.LayoutParams lpDown = (FrameLayout.LayoutParams) mHeaderImageUp.getLayoutParams();
				lpDown.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
				mHeaderImageUp.setLayoutParams(lpDown);
				
				FrameLayout.LayoutParams lpDownI = (FrameLayout.LayoutParams) mHeaderImageDown.getLayoutParams();
				lpDownI.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
				mHeaderImageDown.setLayoutParams(lpDownI);
				
				FrameLayout.LayoutParams lpTip = (FrameLayout.LayoutParams) mHeaderTipImage.getLayoutParams();
				lpTip.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
				mHeaderTipImage.setLayoutParams(lpTip);
			}
			
			// Reset is the point where the listener learns that the pull has ended.
			if (mListener != null) {
				mListener.onEndPull();
			}
		}

		@Override
		protected int getTipImageDrawableResId(int state) {
			// At a blocked end, the "no" tip is returned whatever the state. For unknown states
			// the header "no" tip is the fallback in either mode.
			int resId = R.drawable.pull_read_header_tip_no;
			
			// 首页下拉
			if (mMode == Mode.PULL_FROM_START &&
				PullRefreshCoolScrollView.this.mIsFirst) {
				return R.drawable.pull_read_header_tip_no;
			}
			else if (mMode == Mode.PULL_FROM_END &&
				PullRefreshCoolScrollView.this.mIsLast) {
				return R.drawable.pull_read_bottom_tip_no;
			}
			
			switch (state) {
				case PULL_TIP_IMAGE_PULL:
					if (mMode == Mode.PULL_FROM_START) {
						resId = R.drawable.pull_read_header_tip_pull;
					}
					else {
						resId = R.drawable.pull_read_bottom_tip_pull;
					}
					break;
				case PULL_TIP_IMAGE_RELEASE:
					if (mMode == Mode.PULL_FROM_START) {
						resId = R.drawable.pull_read_header_tip_release;
					}
					else {
						resId = R.drawable.pull_read_bottom_tip_release;
					}
					break;
				default:
					break;
			}
			
			return resId;
		}
	}
	
	public interface ReadPullListener {
		public void onStartToPull();
		public void onEndPull();
	}
}
