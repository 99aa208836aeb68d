/*
 * Counts started activities to tell when the app returns from the background. It triggers a
 * time-limit check on that return and records when the last started activity stopped.
 */
package com.vellalia.sdk.authentication;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ActivityLifeCycle implements Application.ActivityLifecycleCallbacks {

    /**
     * Stays true until the first activity resume, so the launch itself is not treated as a return.
     */
    private boolean isColdStart = true;
    private int activityStartNum = 0;
    private long leaveAppTime = 0;

    public long getLeaveAppTime() {
        return leaveAppTime;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        activityStartNum++;
        // Example: in the background the count is 0, and reopening makes it 1 after the first
        // resume has already happened, so the check runs. Opening a second activity raises the
        // count to 2, so it does not.
        if (isHotStart()) {
            RealNameSDK.getInstance().checkCurrentTimeLimit(false, true);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isColdStart) {
            isColdStart = false;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activityStartNum--;
        // Zero means no activity remains started, so the app has just gone to the background.
        if (activityStartNum == 0){
            leaveAppTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public boolean isHotStart(){
        return 1 == activityStartNum && !isColdStart;
    }

    private boolean customCondition(){
        return System.currentTimeMillis() - getLeaveAppTime() > 15 * 1000;
    }

}
