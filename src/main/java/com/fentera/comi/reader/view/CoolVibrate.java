/*
 * Plays a one-shot device vibration as a frame effect. The base class's checkStatus decides on
 * each update when the effect moves from empty to started. The first update in the started state
 * vibrates for the protocol duration and, through the controller's view callback, schedules the
 * move to ended after that same duration.
 */
package com.fentera.comi.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Vibrator;

import com.fentera.comi.data.model.FrameEffectInfo;
import com.fentera.comi.toolbox.ComiLog;

public class CoolVibrate extends CoolEffectBase {
	private static final String TAG = "CoolVibrate";
	
	/**
	 * Set once the vibration fires, so later started updates do not vibrate again; nothing here
	 * clears it, so each instance vibrates at most once.
	 */
	private boolean 	mHavePlayed = false;
	
	public static CoolVibrate ofProtocolData(CoolReadController controller, FrameEffectInfo protocolData) {
		CoolVibrate vibrate = new CoolVibrate();
		vibrate.mProtocolData = protocolData;
		
		return vibrate;
	}

	@Override
	public void update(final CoolEffectView view, Canvas canvas, int currentFrame) {
		boolean start = checkStatus(view.mController, currentFrame);
		if (start && mStatus == STATUS_EMPTY) {
			changeStatus(STATUS_STARTED);
		}
		
		if (mStatus == STATUS_EMPTY) {
			return;
		}
		
		if (mStatus == STATUS_STARTED && !mHavePlayed) {
			ComiLog.logDebug(TAG, "vibrate : " + mProtocolData.duration);
			mHavePlayed = true;
			Vibrator vibrator = (Vibrator)view.mContext.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(mProtocolData.duration);
			
            // Without a view callback, the status is not advanced to ended by this code.
            if (view.mController.mViewCallback != null) {
    			view.mController.mViewCallback.postDelayed(new Runnable() {
    				@Override
    				public void run() {
    					changeStatus(STATUS_ENDED);
    				}
    			}, mProtocolData.duration);
            }
		}
	}
}
