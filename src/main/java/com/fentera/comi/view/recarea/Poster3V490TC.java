/*
 * Shows a row of up to three related-recommendation poster cards on a white background view,
 * taking its items from RecRelatedController rather than from a RecArea list. updateRelatedData
 * stores the key, position and count, fetches the items and calls updateData, which creates,
 * refills or removes the background and the cards. A RelatedRecEvent carrying the same key fetches
 * the items again and refreshes the cards. setLast, called before measuring, decides through
 * isFirst whether checkBase adds a top margin and a padding above the cards. A card click runs the
 * content action with a copy of the area's stat info and reports statistics for new-recommendation
 * areas.
 */
package com.fentera.comi.view.recarea;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fentera.comi.R;
import com.fentera.comi.data.BaseData;
import com.fentera.comi.data.ComiData;
import com.fentera.comi.data.image.ImageUrlCalculator;
import com.fentera.comi.data.model.RecArea;
import com.fentera.comi.data.model.RecRelatedController;
import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.event.EventCenter;
import com.fentera.comi.event.RelatedRecEvent;
import com.fentera.comi.support.stat.ComiStat;
import com.fentera.comi.widget.ComiImageView;
import com.fentera.skin.manager.listener.ISkinUpdate;
import com.fentera.skin.manager.loader.SkinManager;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 更新与Poster3V490T类似
 * 数据来自RecRelatedController的相关推荐
 */
public class Poster3V490TC extends ViewGroup implements ISkinUpdate {
	private static final String TAG = "Poster3V490TC";
	private static final float POSTER_VIEW_THREE_VERTICAL_SCALE = 1.3611F;

	/**
	 * Current items; only the first three are shown, and while this is null updateData leaves
	 * every child as it is.
	 */
	private List<RecArea.AreaContent> mRelateds = null;
	private RecRelatedController mRecRelatedController = null;

	// 由updateRelatedData传入
	private Object mRecKey = null;
	private int mPosition = 0;
	private int mCount = 0;
	private boolean isLast = false;
	private boolean isFirst = false;

	private RecArea mArea = null;

	private PosterView mPosterLeft = null;
	private PosterView mPosterMiddle = null;
	private PosterView mPosterRight = null;
	/**
	 * White backing view; updateData creates it before any card, so it is the first child and is
	 * drawn beneath the cards.
	 */
	private View mBackground = null;

	private int mRootWidth = 0;
	private int mSideGap = 0;
	private int mInterval = 0;
	private int mChildWidth = 0;
	private int mChildHeight = 0;
	/**
	 * Blank space above the background; it is 0 unless isFirst is true.
	 */
	private int mMarginTop = 0;
	/**
	 * Space between the top of the background and the tops of the cards.
	 */
	private int mPaddingTop = 0;


	public Poster3V490TC(Context context) {
		super(context);
		initView();
	}

	public Poster3V490TC(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The skin may have changed while detached, so the colour is applied again; both
		// registrations are undone on detach.
		updateBackground();
		SkinManager.getInstance().attach(Poster3V490TC.this);
		EventCenter.register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		SkinManager.getInstance().detach(Poster3V490TC.this);
		EventCenter.unregister(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		checkBase();

		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Children are remeasured only when the width differs from mRootWidth, which updateData
		// resets to 0.
		if (width != mRootWidth) {
			mRootWidth = width;
			mChildWidth = (mRootWidth - mSideGap * 2 - mInterval * 2) / 3;
			mChildHeight = (int) (mChildWidth * POSTER_VIEW_THREE_VERTICAL_SCALE) + getResources().getDimensionPixelSize(R.dimen.rec_poster_3_v_490_t_text_height);

			if (mBackground != null) {
				mBackground.measure(MeasureSpec.makeMeasureSpec(mChildWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mChildHeight + mMarginTop, MeasureSpec.EXACTLY));
			}

			if (mPosterLeft != null) {
				mPosterLeft.measure(MeasureSpec.makeMeasureSpec(mChildWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mChildHeight, MeasureSpec.EXACTLY));
			}
			if (mPosterMiddle != null) {
				mPosterMiddle.measure(MeasureSpec.makeMeasureSpec(mChildWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mChildHeight, MeasureSpec.EXACTLY));
			}
			if (mPosterRight != null) {
				mPosterRight.measure(MeasureSpec.makeMeasureSpec(mChildWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mChildHeight, MeasureSpec.EXACTLY));
			}
		}

		// Total height is card height plus margin plus padding; for example, a 435 px card with a
		// 20 px margin and a 16 px padding gives 471 px.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mChildHeight + mMarginTop + mPaddingTop, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		checkBase();

		// The measured width is also required, because the background spans all of it.
		int parentWidth = getMeasuredWidth();
		if (mChildWidth <= 0 || mChildHeight <= 0 || parentWidth <= 0) {
			return;
		}

		if (mBackground != null) {
			// The background covers the full width from below the margin to the bottom, so the
			// margin stays uncovered and the padding shows white above the cards.
			mBackground.layout(0, mMarginTop, parentWidth, getMeasuredHeight());
		}
		if (mPosterLeft != null) {
			// Cards sit below both margin and padding and use the same horizontal spacing formula
			// as in onMeasure.
			mPosterLeft.layout(
					mSideGap,
					mMarginTop + mPaddingTop,
					mSideGap + mChildWidth,
					mChildHeight + mMarginTop + mPaddingTop);
		}
		if (mPosterMiddle != null) {
			mPosterMiddle.layout(
					mSideGap + mInterval + mChildWidth,
					mMarginTop + mPaddingTop,
					mSideGap + mInterval + mChildWidth * 2,
					mChildHeight + mMarginTop + mPaddingTop);
		}
		if (mPosterRight != null) {
			mPosterRight.layout(
					mSideGap + mInterval * 2 + mChildWidth * 2,
					mMarginTop + mPaddingTop,
					mSideGap + mInterval * 2 + mChildWidth * 3,
					mChildHeight + mMarginTop + mPaddingTop);
		}
	}

	@Override
	public void onThemeUpdate() {
		updateBackground();
	}

	private void initView() {
		// 低版本使用软件绘制
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	private void updateBackground() {
		// Before the first updateData there is no background, so a theme change has no effect;
		// updateData colours the view itself when it creates it.
		if (mBackground != null) {
			mBackground.setBackgroundColor(SkinManager.getInstance().getColor(R.color.ns_common_color_white));
		}
	}

	private void checkBase() {
		// With isFirst false, margin and padding stay zero, so this block runs on every measure
		// and layout. Once loaded with isFirst true, all four are positive and are not reloaded
		// until setLast clears the margin.
		if ((mInterval <= 0 || mSideGap <= 0 || mMarginTop <= 0 || mPaddingTop <= 0) && getResources() != null) {
			mSideGap = getResources().getDimensionPixelSize(R.dimen.rec_item_side_interval);
			mInterval = getResources().getDimensionPixelSize(R.dimen.rec_item_side_interval);
			mMarginTop = isFirst ? getResources().getDimensionPixelSize(R.dimen.rec_item_interval) : 0;
			mPaddingTop = isFirst ? getResources().getDimensionPixelSize(R.dimen.rec_poster_3_v_490_t_c_padding_top) : 0;
		}
	}

	/**
	 * Keeps the children in step with mRelateds slot by slot: entry i fills card i when it exists,
	 * and otherwise card i is removed; the background is kept once created.
	 */
	private void updateData() {
		if (mRelateds != null) {
			// The posters are measured again with their new content.
			mRootWidth = 0;

			if (mBackground == null) {
				mBackground = new View(getContext());
				mBackground.setBackgroundColor(SkinManager.getInstance().getColor(R.color.ns_common_color_white));
				addView(mBackground);
			}

			if (mRelateds.size() > 0) {
				if (mPosterLeft == null) {
					mPosterLeft = new PosterView(getContext());
					mRootWidth = 0;
					addView(mPosterLeft);
				}
				mPosterLeft.updateAreaContent(mRelateds.get(0));
			} else {
				if (mPosterLeft != null) {
					removeView(mPosterLeft);
					mPosterLeft = null;
				}
			}

			if (mRelateds.size() > 1) {
				if (mPosterMiddle == null) {
					mPosterMiddle = new PosterView(getContext());
					mRootWidth = 0;
					addView(mPosterMiddle);
				}
				mPosterMiddle.updateAreaContent(mRelateds.get(1));
			} else {
				if (mPosterMiddle != null) {
					removeView(mPosterMiddle);
					mPosterMiddle = null;
				}
			}

			if (mRelateds.size() > 2) {
				if (mPosterRight == null) {
					mPosterRight = new PosterView(getContext());
					mRootWidth = 0;
					addView(mPosterRight);
				}
				mPosterRight.updateAreaContent(mRelateds.get(2));
			} else {
				if (mPosterRight != null) {
					removeView(mPosterRight);
					mPosterRight = null;
				}
			}
		}
	}

	public void updateRelatedData(Object recKey, int position, int count, RecRelatedController controller, RecArea pRecArea) {
		mRecKey = recKey;
		mPosition = position;
		mCount = count;
		mRecRelatedController = controller;
		if (mRecRelatedController != null) {
			// The controller is queried with the flags false, true here and with true, false on a
			// matching event; with a null controller the previous items stay and are shown again.
			mRelateds = mRecRelatedController.getRecData(mPosition, mCount, false, true);
		}
		mArea = pRecArea;
		updateData();
	}

	/**
	 * Call before measuring. Margin and padding are read again from isFirst in checkBase.
	 */
	public void setLast(boolean last, boolean first) {
		isLast = last;
		isFirst = first;
		mMarginTop = 0;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleEvent(RelatedRecEvent event) {
		// Events with a null key, or arriving before any controller is set, are ignored; a match
		// refetches the same position and count.
		if (event != null) {
			if (event.mRecKey != null && mRecRelatedController != null) {
				if (event.mRecKey.equals(mRecKey)) {
					mRelateds = mRecRelatedController.getRecData(mPosition, mCount, true, false);
					updateData();
				}
			}
		}
	}

	/**
	 * Card for one related item; its clicks report the item's own mIndex rather than a slot
	 * position.
	 */
	private class PosterView extends RelativeLayout implements View.OnClickListener {
		private ComiImageView mImgPoster;
		private TextView mTxtTitle;
		private TextView mTxtSubTitle;
		private ImageView mImgPlay;

		private RecArea.AreaContent mAreaContent = null;

		public PosterView(Context context) {
			super(context);
			initView(context);
		}

		public PosterView(Context context, AttributeSet attrs) {
			super(context, attrs);
			initView(context);
		}

		private void initView(Context context) {
			// Uses the same layout and view ids as the cards in Poster3V490T.
			View mView = LayoutInflater.from(context).inflate(R.layout.rec_poster_3_v_490_t, this);

			mTxtTitle = ButterKnife.findById(mView, R.id.rec_poster_3_v_490_t_txt_title);
			mTxtSubTitle = ButterKnife.findById(mView, R.id.rec_poster_3_v_490_t_txt_subtitle);
			mImgPoster = ButterKnife.findById(mView, R.id.rec_poster_3_v_490_t_img_poster);
			mImgPlay = ButterKnife.findById(mView, R.id.rec_poster_3_v_490_t_img_play);

			setOnClickListener(this);
		}

		public void updateAreaContent(RecArea.AreaContent content) {
			mAreaContent = content;
			if (mAreaContent != null) {
				mTxtTitle.setText(mAreaContent.mTitle);
				mTxtSubTitle.setText(mAreaContent.mSubtitle);

				mImgPoster.loadImage(ImageUrlCalculator.makeSuitableWidthBaseImageUrl(mAreaContent.mPoster, 3, true));

				if (mAreaContent.getActionType() == BaseData.CONTENT_TYPE_ANIME_INFO) {
					mImgPlay.setVisibility(VISIBLE);
				} else {
					mImgPlay.setVisibility(GONE);
				}
			}
		}

		@Override
		public void onClick(View v) {
			if (mAreaContent != null) {
				// Without an area the action gets null stat info; otherwise a new StatInfo is
				// built so that algorithm_type is set on it and not on the area's own object.
				StatInfo statInfo = null;
				if (mArea != null) {
					statInfo = new StatInfo(mArea.getStatInfo());
					statInfo.algorithm_type = mAreaContent.mAlgorithm;
				}
				ComiData.handleContentAction(getContext(), mAreaContent, statInfo);

				if (mArea != null) {
					// Only new-recommendation areas report, sending two statistics that both use
					// the item's mIndex.
					switch (mArea.mAreaUse) {
						case RecArea.AREA_USE_IN_NEW_REC:
							ComiStat.reportNewRecStableClick("related_rec", -2, mAreaContent.mIndex);
							ComiStat.reportRelatedRecClick(mAreaContent.mIndex);
							break;
					}
				}
			}
		}
	}
}
