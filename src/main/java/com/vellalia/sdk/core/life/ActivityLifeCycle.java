/*
 * Counts started activities and times the current session in seconds. When an activity stops while
 * the user is logged in, it reports the elapsed seconds through LeyoGameServerLogin.userOnline.
 * The next start then resets the session start, so time spent stopped is never reported. The
 * static inAppTime is shared by every instance of this class.
 */
package com.vellalia.sdk.core.life;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.vellalia.sdk.core.login.LeyoGameServerLogin;

public class ActivityLifeCycle implements Application.ActivityLifecycleCallbacks {

    /*在一次会话中检查使用时长是否达到条件时使用此变量*/
    public static long inAppTime = System.currentTimeMillis() / 1000; // 进入游戏时间

    private boolean isColdStart = true; // 是否是冷启动
    /**
     * Goes up in onActivityStarted and down in onActivityStopped. With one activity visible it is
     * 1.
     */
    private int activityStartNum = 0;   // 活动启动 + 1/ 活动关闭 - 1
    private boolean isRefresh = false;  // 是否需要刷新 inAppTime

    public long getInAppTime() {
        return inAppTime;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        activityStartNum ++;

        // 如果用户此前已经登录并且上报过在线时长，则在此处刷新inApp时间
        if (isRefresh) {
            // Restarting the clock here, instead of at stop time, keeps the stopped interval out
            // of the next report.
            isRefresh = false;
            inAppTime = System.currentTimeMillis() / 1000;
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
        // Runs on every stop, not only when the last activity stops. A switch between two
        // activities also sends an online report.
        activityStartNum --;

        if (LeyoGameServerLogin.getInstance().isLogin()) {
            isRefresh = true;
            long inAppLastTime = customCondition();

            if (inAppLastTime > 0) {
                // Moves the session start up to now. For example, with inAppTime 1000 and now
                // 1060, 60 is reported and inAppTime becomes 1060.
                inAppTime += inAppLastTime;
                // 执行在线上报
                LeyoGameServerLogin.getInstance().userOnline(activity, inAppLastTime + "");
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * 此方法用来判断当前是否依然是热启状态
     *
     * @return booleans
     */
    public boolean isHotStart() {
        // True only when exactly one activity is started and at least one resume has happened.
        return 1 == activityStartNum && !isColdStart;
    }

    /**
     * 本轮session已经过的时长（秒）
     */
    private long customCondition() {
        long curTime = System.currentTimeMillis() / 1000;
        return curTime - getInAppTime();
    }
}
