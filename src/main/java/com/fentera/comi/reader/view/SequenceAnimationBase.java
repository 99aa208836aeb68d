/*
 * Base class for frame-sequence effects built on CoolEffectBase. updateFrameAnimation advances
 * mCurrentImageIdx through mShowInfo, holding each frame for its wait time measured by the wall
 * clock and asking the controller's view callback for delayed redraws. It moves only to frames
 * whose bitmap is ready, loops mLoop times (or forever for -1), and then switches to STATUS_ENDED
 * on the last frame.
 */
package com.fentera.comi.reader.view;

import com.fentera.comi.toolbox.ComiLog;

/**
 * Note: 连续帧动画特效基类
 *
 */
public abstract class SequenceAnimationBase extends CoolEffectBase {
	private static final String TAG = "SequenceAnimationBase";
	
	/**
	 * Any value other than -1 ends the effect once the finished-pass count reaches it, so 0 and 1
	 * both stop after one pass.
	 */
	protected int mLoop = 0;				// 循环播放次数，-1表示一直循环
	protected int mLoopCount = 0;			// 已循环次数
	
	public FrameShowInfo[] mShowInfo;
	
	/**
	 * Only the entry at mCurrentImageIdx is acted on. The first call stamps its start time and
	 * posts a redraw for the remaining wait; a later call after the wait, while started and with
	 * the bitmap ready, moves to the next frame. Returns the index to draw.
	 */
	protected int updateFrameAnimation(CoolReadController contorller) {
		for(int i = 0; i < mShowInfo.length; i++) {
			FrameShowInfo showInfo = mShowInfo[i];
			long curTime = System.currentTimeMillis();
			if(i == mCurrentImageIdx) {
				ComiLog.logDebug(TAG, "updateFrameAnimation bmp not null. i : " + i);
				// A start time of 0 makes the elapsed time huge, so a frame's first visit always
				// comes in here and is stamped.
				if((curTime - showInfo.mFirstShowFrameTime) > showInfo.mWaitTime) {
					if(showInfo.mFirstShowFrameTime == 0) {
						showInfo.mFirstShowFrameTime = curTime;
					}else if(mStatus == STATUS_STARTED && showInfo.mIsBmpReady) {
						int targetFrame = mCurrentImageIdx + 1;
						int nlp = mLoopCount;
						// Stepping past the last frame finishes a pass. With 3 frames and mLoop 2,
						// the first pass gives nlp 1 and wraps to 0; the second gives nlp 2 and
						// ends on frame 2.
						if(targetFrame >= mShowInfo.length) {
							nlp = mLoopCount + 1;
							if(mLoop != -1 && nlp >= mLoop) {
								changeStatus(STATUS_ENDED);
								targetFrame = mShowInfo.length - 1;
							}else {
								// 一轮播放完毕
								for (FrameShowInfo showInfo1 : mShowInfo) {
									showInfo1.mFirstShowFrameTime = 0;
									showInfo1.mIsRunningWait = false;
								}
								contorller.mViewCallback.postInvalidateRenderViewDelayed(showInfo.mWaitTime - (curTime -  showInfo.mFirstShowFrameTime));
								targetFrame = 0;
							}
						}
						
						FrameShowInfo nowShowInfo = mShowInfo[targetFrame];
						if (nowShowInfo.mIsBmpReady) {
							// When the new index is higher, the same loop reaches it and stamps
							// it; after a wrap to 0 it is not revisited, so the redraw posted
							// above drives the next step. If the bitmap is not ready, index and
							// loop count stay and scheduleNext is asked to retry.
							mCurrentImageIdx = targetFrame;
							mLoopCount = nlp;

							ComiLog.logDebug(TAG, "frameanimation change to next frane:" + mCurrentImageIdx);
						}else {
							contorller.scheduleNext();
							ComiLog.logDebug(TAG, "frameanimation change to fail becaus bmp not ready:" + mCurrentImageIdx);
						}
						// 继续检查后面的帧
						continue;
					}
					
					// The flag stops a second delayed redraw from being posted for the same
					// frame's wait.
					if(showInfo.mIsRunningWait == false) {
						showInfo.mIsRunningWait = true;
						ComiLog.logDebug(TAG, "updateFrameAnimation assing mIsRunningWait to true:" + i);
						contorller.mViewCallback.postInvalidateRenderViewDelayed(showInfo.mWaitTime - (curTime -  showInfo.mFirstShowFrameTime));
					}
				}else {
					// The wait has not passed: with a 100 ms wait and a start 40 ms ago, the
					// redraw is posted after 60 ms.
					ComiLog.logDebug(TAG, "updateFrameAnimation time is not ok firshowtime: " +  showInfo.mFirstShowFrameTime + ", curtime:" + curTime);
					contorller.mViewCallback.postInvalidateRenderViewDelayed(showInfo.mWaitTime - (curTime -  showInfo.mFirstShowFrameTime));
				}
				break;
			}
		}
		return mCurrentImageIdx;
	}
	
	/**
	 * Timing and readiness of one frame; mWaitTime is in milliseconds, matching the
	 * currentTimeMillis values it is compared with.
	 */
	public static class FrameShowInfo {
		public long	mFirstShowFrameTime = 0;
		public boolean mIsRunningWait = false;
		public int	mWaitTime = 0;
		public boolean mIsBmpReady = false;			// bitmap是否可用
	}

}
