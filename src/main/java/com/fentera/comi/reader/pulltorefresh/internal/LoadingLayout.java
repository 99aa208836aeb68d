/*
 * Base view for a pull-to-refresh header or footer. The constructor inflates one shared layout,
 * looks up the tip and arrow images, aligns the inner frame by mode, and applies styling from the
 * PullToRefresh attributes before calling reset. The public methods are final and form a fixed
 * template: pullToRefresh, releaseToRefresh and reset first set the tip image for their state
 * through getTipImageDrawableResId. Every public state method then delegates to a matching
 * abstract hook, so subclasses supply only images and animations.
 */
package com.fentera.comi.reader.pulltorefresh.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import android.support.v4.view.ViewCompat;

import com.fentera.comi.reader.R;
import com.fentera.comi.reader.pulltorefresh.ILoadingLayout;
import com.fentera.comi.reader.pulltorefresh.PullToRefreshBase;

@SuppressLint("ViewConstructor")
public abstract class LoadingLayout extends FrameLayout implements ILoadingLayout {

	protected final PullToRefreshBase.Mode mMode;

	protected FrameLayout mInnerLayout;
	protected final ImageView mHeaderTipImage;
	protected final ImageView mHeaderImageUp;
	protected final ImageView mHeaderImageDown;
	protected final ViewGroup mHeaderLayoutImage;

	protected static final int PULL_TIP_IMAGE_PULL      = 1;
	protected static final int PULL_TIP_IMAGE_RELEASE   = 2;
	protected static final int PULL_TIP_IMAGE_REFRESHING   = 3;
	private static final int PULL_TIP_IMAGE = 1;
	/**
	 * Stays 0 unless the ptrPullTipType attribute is given; only a value of 1, PULL_TIP_IMAGE,
	 * makes the tip image visible.
	 */
	private int mPullTipType;

	public LoadingLayout(Context context, final PullToRefreshBase.Mode mode, final TypedArray attrs) {
		super(context);
		mMode = mode;

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.pull_to_refresh_header_vertical, this);

		mInnerLayout = (FrameLayout) findViewById(R.id.fl_inner);
		mHeaderTipImage = (ImageView) mInnerLayout.findViewById(R.id.pull_to_refresh_tip_image);
		mHeaderLayoutImage = (ViewGroup) mInnerLayout.findViewById(R.id.pull_to_refresh_layout_image);
		mHeaderImageUp = (ImageView) mInnerLayout.findViewById(R.id.pull_to_refresh_image_up);
		mHeaderImageDown = (ImageView) mInnerLayout.findViewById(R.id.pull_to_refresh_image_down);

		// Styleables from XML
		if (attrs.hasValue(R.styleable.PullToRefresh_ptrPullTipType)) {
			mPullTipType = attrs.getInteger(R.styleable.PullToRefresh_ptrPullTipType, 0);
		}

		final LayoutParams lp = (LayoutParams) mInnerLayout.getLayoutParams();

		// PULL_FROM_END pins the inner frame to the top of this view and PULL_FROM_START to the
		// bottom; any other mode keeps the gravity from the inflated layout.
		switch (mode) {
			case PULL_FROM_END:
				lp.gravity = Gravity.TOP;
				break;
			case PULL_FROM_START:
				lp.gravity = Gravity.BOTTOM;
				break;
			default:
				break;
		}

		// PULL_TIP_IMAGE shares the value 1 with PULL_TIP_IMAGE_PULL, so the subclass is asked for
		// its pull-state image here; otherwise the tip image keeps the visibility from the
		// inflated layout.
		if (PULL_TIP_IMAGE == mPullTipType) {
			mHeaderTipImage.setImageResource(getTipImageDrawableResId(PULL_TIP_IMAGE));
			mHeaderTipImage.setVisibility(View.VISIBLE);
		}

		if (attrs.hasValue(R.styleable.PullToRefresh_ptrHeaderBackground)) {
			final Drawable background = attrs.getDrawable(R.styleable.PullToRefresh_ptrHeaderBackground);
			if (null != background) {
				ViewCompat.setBackground(this, background);
			}
		}

		// ptrDrawable is the fallback, replaced by ptrDrawableEnd for PULL_FROM_END or by
		// ptrDrawableStart for every other mode when that attribute is present; the result can be
		// null and is still passed on.
		Drawable imageDrawable = null;
		if (attrs.hasValue(R.styleable.PullToRefresh_ptrDrawable)) {
			imageDrawable = attrs.getDrawable(R.styleable.PullToRefresh_ptrDrawable);
		}
		
		switch (mode) {
			case PULL_FROM_END:
				if (attrs.hasValue(R.styleable.PullToRefresh_ptrDrawableEnd)) {
					imageDrawable = attrs.getDrawable(R.styleable.PullToRefresh_ptrDrawableEnd);
				}
				break;
		
			case PULL_FROM_START:
			default:
				if (attrs.hasValue(R.styleable.PullToRefresh_ptrDrawableStart)) {
					imageDrawable = attrs.getDrawable(R.styleable.PullToRefresh_ptrDrawableStart);
				}
				break;
		}

		// These calls reach subclass overrides before the subclass constructor body has run, so
		// onLoadingDrawableSet and resetImpl must not depend on fields the subclass sets there.
		setLoadingDrawable(imageDrawable);

		reset();
	}

	/**
	 * Needs layout params already assigned, for example by a parent; getLayoutParams returns null
	 * before that. Only the stored size changes, and a new layout pass is requested.
	 */
	public final void setHeight(int height) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.height = height;
		requestLayout();
	}

	public final void setWidth(int width) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = width;
		requestLayout();
	}

	/**
	 * Height of the inner frame, not of this view; it reads 0 until the first layout pass.
	 */
	public int getContentSize() {
		return mInnerLayout.getHeight();
	}

	public final void onPull(float scaleOfLayout) {
		onPullImpl(scaleOfLayout);
	}

	public final void pullToRefresh() {
		mHeaderTipImage.setImageResource(getTipImageDrawableResId(PULL_TIP_IMAGE_PULL));
		pullToRefreshImpl();
	}

	public final void refreshing() {
		if (!getIsNeedRefreshing()) {
			refreshingImpl();
			return;
		}
		refreshingImpl();
	}

	public final void releaseToRefresh() {
		mHeaderTipImage.setImageResource(getTipImageDrawableResId(PULL_TIP_IMAGE_RELEASE));
		releaseToRefreshImpl();
	}

	public final void reset() {
		mHeaderTipImage.setImageResource(getTipImageDrawableResId(PULL_TIP_IMAGE_PULL));
		resetImpl();
	}

	@Override
	public final void setLoadingDrawable(Drawable imageDrawable) {
		onLoadingDrawableSet(imageDrawable);
	}

	/**
	 * Maps one of the PULL_TIP_IMAGE_* values to a drawable resource id; called from the
	 * constructor and on each pull, release and reset.
	 */
	protected abstract int getTipImageDrawableResId(int tipImage);

	/**
	 * Hook for subclasses; the base version returns true.
	 */
	protected boolean getIsNeedRefreshing() {
		return true;
	}

	protected abstract void onPullImpl(float scaleOfLayout);

	protected abstract void pullToRefreshImpl();

	protected abstract void refreshingImpl();

	protected abstract void releaseToRefreshImpl();

	protected abstract void resetImpl();

	/**
	 * Called when the Drawable is set for the Loading Layout.
	 * 
	 * @param imageDrawable - Drawable being used for the Loading Layout.
	 */
	protected abstract void onLoadingDrawableSet(Drawable imageDrawable);
}
