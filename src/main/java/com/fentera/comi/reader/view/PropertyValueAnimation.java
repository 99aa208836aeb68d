/*
 * Builds a fade animation from effect data and draws it: ofProtocolData parses an alpha string
 * such as "0:1>1:3" into alpha steps with time weights. It splits the effect's duration across the
 * steps in proportion to those weights, and registers one shared bitmap with the controller. On
 * each frame, update waits until that bitmap is downloaded, starts the animation, asks the base
 * class which step is current, and draws the bitmap with that step's alpha. Both id-reporting
 * methods expose the same single bitmap id.
 */
package com.fentera.comi.reader.view;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.fentera.comi.data.model.FrameEffectInfo;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.TextTool;

public class PropertyValueAnimation extends SequenceAnimationBase
{
	/**
	 * Writes the one bitmap id into idArray at curIdx and returns 1, the number of slots it
	 * filled.
	 */
	public int getNeedPreDownBitmapHolderIdxs(long[] idArray, int curIdx) {
		idArray[curIdx] = this.mBmpHolder.mId;
		return curIdx + 1 - curIdx;
	}

	@Override
	public int getNeedShowBitmapHolderIdxs(long[] idArray, int curIdx) {
		idArray[curIdx] = this.mBmpHolder.mId;
		return curIdx + 1 - curIdx;
	}
	
	/**
	 * Returns null when there is no alpha text, or when no step parses; steps that fail to parse
	 * are skipped with a logged trace.
	 */
	public static PropertyValueAnimation ofProtocolData(CoolReadController controller, FrameEffectInfo info) {
		
		if (info.ani_property.property == null ||
				TextTool.isEmpty(info.ani_property.property.alpha))
		{
			return null;
		}
		
		final String[] propsArray = info.ani_property.property.alpha.split(">");
		if (propsArray.length < 1) {
			return null;
		}
		
		PropertyValueAnimation animation = new PropertyValueAnimation();
		
		animation.mPropertyArray = new PropertyItem[propsArray.length];
		animation.mPropetySize = 0;
		animation.mLoop = info.ani_property.loop;
		
		int totalProportion = 0;
		
		// Each ">"-separated step is "alpha" or "alpha:weight"; a step without a weight keeps the
		// default weight of 0.
		for (String property : propsArray) {
			String[] splitArray = property.split(":");
			if (splitArray.length < 1) {
				continue;
			}
			try {
				PropertyItem item = new PropertyItem();
				item.mAlpha = Float.valueOf(splitArray[0]);
				if (splitArray.length > 1)
				{
					item.mTimeProportion = Integer.valueOf(splitArray[1]);
				}
				
				animation.mPropertyArray[animation.mPropetySize] = item;
				animation.mPropetySize++;
				totalProportion += item.mTimeProportion;
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
		}
		
		if (animation.mPropetySize == 0) {
			return null;
		}
		
		// When every weight is 0, each kept step gets weight 1, so the duration is shared out
		// evenly.
		if (totalProportion == 0) {
			totalProportion = animation.mPropetySize;
			for (int i = 0; i < animation.mPropetySize; i++)
			{
				animation.mPropertyArray[i].mTimeProportion = 1;
			}
		}
		
		animation.mShowInfo = new FrameShowInfo[animation.mPropetySize];
		
		// Example: "0:1>1:3" with duration 400 gives a total weight of 4 and 100 per unit, so the
		// steps wait 100 and 300.
		final float framePerDuration = info.duration / totalProportion;
		
		animation.mProtocolData = info;
		animation.mWidth = info.ani_property.image_width;
		animation.mHeight = info.ani_property.image_height;
		
		for (int i = 0; i < animation.mPropetySize; i++) {
			animation.mShowInfo[i] = new FrameShowInfo();
			animation.mShowInfo[i].mWaitTime = (int) ((float)animation.mPropertyArray[i].mTimeProportion * framePerDuration);
		}
		
		// All steps share this one holder, so a single download serves the whole animation.
		animation.mBmpHolder = new CoolFrame.BitmapRequestHolder();
		animation.mBmpHolder.mId = CoolFrame.makeResourceId(info.frame_id, info.effect_id, 0);
		animation.mBmpHolder.mUrlKey = info.ani_property.image;
		animation.mBmpHolder.mNeedDownInLoading = info.downres_in_loading;
		controller.addBitmap(animation.mBmpHolder);
		
		return animation;
	}

	@Override
	public void update(CoolEffectView effectView, Canvas canvas, int cameraFrame) {
		
		CoolReadController controller = effectView.mController;
		
		boolean needShow = checkStatus(controller, cameraFrame);
		
		// Until the bitmap has arrived, the animation cannot start, and the controller is asked
		// for another frame so the check runs again.
		if (needShow && (!this.mBmpHolder.mHaveDownloaded)) {
			// 还未下载
			needShow = false;
			effectView.mController.scheduleNext();
		}

		// The animation starts only once it is both due and loaded; from then on any non-empty
		// status keeps it drawing.
		if (needShow && this.mStatus == STATUS_EMPTY) {
			// 启动动画
			needShow = true;
			changeStatus(STATUS_STARTED);
		} else {
			needShow = false;
		}
		
		if (this.mStatus != STATUS_EMPTY) {
			needShow = true;
		}

		if (!needShow) {
			return;
		}
		
		if (this.mStatus == STATUS_STARTED || 
			(this.mStatus == STATUS_ENDED && mProtocolData.show_after_end)) {
			if (this.mBmpHolder.bitmap() != null) {

				// Every step uses the same bitmap, so all steps are marked ready as soon as it
				// exists.
				for (FrameShowInfo info : mShowInfo) {
					info.mIsBmpReady = true;
				}
				final int frameIdx = updateFrameAnimation(controller);
				if (frameIdx >= 0 && frameIdx < mPropetySize) {
					if (this.mBmpHolder.bitmap() != null) {
						// Alpha is a fraction from 0 to 1 scaled to a paint alpha; for example,
						// 0.5 becomes 127.
						int alpha = (int) (mPropertyArray[frameIdx].mAlpha * 255);
						ComiLog.logDebug(TAG, "draw Property Image idx: " + frameIdx + ", alpha:" + alpha);
						
						// The paint belongs to the effect view and is shared with other draws, so
						// its old alpha is restored after this draw.
						int oldAlpha = effectView.mPaint.getAlpha();
						effectView.mPaint.setAlpha(alpha);
						
						// Uses the frame's own rect when no render rect has been set.
						Rect rect = this.mRenderRect == null ? this.mCoolFrame.mRect : this.mRenderRect;
						canvas.drawBitmap(this.mBmpHolder.bitmap(), null, rect, effectView.mPaint);
						
						effectView.mPaint.setAlpha(oldAlpha);
					}
				}

			} else {
				// 未下载
				controller.scheduleNext();
			}
		} else if (this.mBmpHolder.bitmap() == null) {
			controller.scheduleNext();
		}
		
	}
	
	public static class PropertyItem {
		public float mAlpha;
		public int mTimeProportion;
	}

	private static final String TAG = "PropertyValueAnimation";
	
	public int mPropetySize;
	
	public PropertyItem[] mPropertyArray;
	public CoolFrame.BitmapRequestHolder mBmpHolder;
}
