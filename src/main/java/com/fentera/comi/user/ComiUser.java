/*
 * Static front end for user accounts that drives a shared state in UserCache.mAccountCurrentState
 * and queues ComiUserTask jobs on the default executor. init must run first: it stores the
 * context, hooks one shared login listener to the WeChat, QQ and Weibo platforms, and initializes
 * UserCache. Third-party registration sets the state to 1 and starts platform authorization, and
 * the listener then queues a register task (action 1). Local register, login, logout, query and
 * check-in each check the state and queue a task with their action number. Outcomes reach the UI
 * as AccountEvent objects on EventCenter.
 */
package com.fentera.comi.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fentera.comi.event.EventCenter;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.user.event.AccountEvent;
import com.fentera.comi.user.model.ComiAccountInfo;
import com.fentera.comi.user.task.ComiUserTask;
import com.fentera.third.IComiThirdLoginListener;
import com.fentera.third.ThirdAccountInfo;
import com.fentera.third.ThirdPlatformQQ;
import com.fentera.third.ThirdPlatformWechat;
import com.fentera.third.ThirdPlatformWeibo;

public class ComiUser{
    public static Context APP_CONTEXT;

    private static final String TAG = "ComiUser";

    /**
     * Shared by all three platforms. Success and failure are acted on only while the state is 1,
     * which registerAccount sets before authorizing.
     */
    private static final IComiThirdLoginListener mThirdLoginListener = new IComiThirdLoginListener() {
        @Override
        public void onLoginSuccess(ThirdAccountInfo thirdAccountInfo) {
            // third login finished success
            int accountType = UserCache.getAccount(true).addOtherAcount(thirdAccountInfo);
            if (UserCache.mAccountCurrentState == 1) {
                if (accountType != 0) {
                    /* 联合登录 */
                    UserCache.mAccountCurrentState = 4;
                    ComiUserTask accountRegisterTask = new ComiUserTask(1);
                    accountRegisterTask.setAccountInfo(UserCache.getOtherAccount(accountType));
                    ComiTaskExecutor.defaultExecutor().execute(accountRegisterTask);
                } else {
                    /* 第三方账户信息无法添加 */
                    AccountEvent event  = new AccountEvent();
                    event.mAccountEvent = 2;
                    event.mAccountType  = accountType;
                    EventCenter.post(event);
                    UserCache.mAccountCurrentState  = 0;
                }
            }
        }

        @Override
        public void onLoginFail(int errorCode) {
            // third login finished error
            if (UserCache.mAccountCurrentState == 1) {
                UserCache.resetAccount();

                AccountEvent event  = new AccountEvent();
                event.mAccountEvent = 2;

                // Maps error code 3 to account type 2, 4 to 1 and 5 to 3. Any other code leaves
                // mAccountType unset.
                switch (errorCode) {
                    case 3:
                        event.mAccountType  = 2;
                        break;
                    case 4:
                        event.mAccountType  = 1;
                        break;
                    case 5:
                        event.mAccountType  = 3;
                        break;
                }

                EventCenter.post(event);
            }
        }

        @Override
        public void onLoginCancel() {
            /* 授权被用户取消，不视为错误 */
            UserCache.resetAccount();
            AccountEvent event  = new AccountEvent();
            event.mAccountEvent = 4;
            EventCenter.post(event);
        }
    };

    static public void init(Context context) {
        APP_CONTEXT = context;

        ThirdPlatformQQ.setLoginListener(mThirdLoginListener);
        ThirdPlatformWechat.setLoginListener(mThirdLoginListener);
        ThirdPlatformWeibo.setLoginListener(mThirdLoginListener);

        UserCache.init();
    }

    /* 账户类型：1 微信, 2 QQ, 3 微博 */
    static boolean accountAuthorize(int accountType, Activity activity) {
        // Returns false until init has stored a context; unknown account types also return false.
        if (APP_CONTEXT == null) {
            return false;
        }

        switch (accountType) {
            case 1:{
                    // WeChat login takes no Activity, unlike QQ and Weibo.
                    return ThirdPlatformWechat.login();
                }

            case 2:{
                    return ThirdPlatformQQ.login(activity);
                }

            case 3:{
                    return ThirdPlatformWeibo.login(activity);
                }
        }

        return false;
    }

    /**
     * Does nothing before init or for an unknown account type.
     */
    static void accountRemove(int accountType) {
        if (APP_CONTEXT == null) {
            return;
        }

        switch (accountType) {
            case 1:{
                    ThirdPlatformWechat.logout();
                }
                break;

            case 2:{
                    ThirdPlatformQQ.logout();
                }
                break;

            case 3:{
                    ThirdPlatformWeibo.logout();
                }
                break;
        }
    }

    /**
     * Refused while UserCache reports a login in progress.
     */
    static public boolean registerAccount(int accountType, ComiAccountInfo accountInfo, Activity activity) {
        if (UserCache.isLoging()) {
            return false;
        }

        ComiLog.logDebug(TAG, "func registerAccount execute");

        switch (accountType) {
            /* 第三方联合 */
            case 1:
            case 2:
            case 3:
                {
                    // The state is set to 1 before authorizing so the listener accepts the
                    // callback, and it is restored if authorization cannot start.
                    int lastStatus = UserCache.mAccountCurrentState;
                    UserCache.mAccountCurrentState = 1;

                    if (accountAuthorize(accountType, activity)) {
                        return true;
                    } else {
                        UserCache.mAccountCurrentState = lastStatus;
                    }
                }
                break;

            /* 注册 */
            case 4:
                {
                    // Type 4 registers the given account info directly, with no third-party step.
                    UserCache.mAccountCurrentState = 4;
                    ComiUserTask accountRegisterTask = new ComiUserTask(1);
                    accountRegisterTask.setAccountInfo(accountInfo);
                    ComiTaskExecutor.defaultExecutor().execute(accountRegisterTask);
                }
                return true;
        }

        return false;
    }

    /**
     * Refused while a login is in progress. Otherwise it returns true even when no task is queued.
     */
    static public boolean loginAccount(String userID, String ccpwd, int lastLoginAccount) {
        if (UserCache.isLoging()) {
            return false;
        }

        ComiLog.logDebug(TAG, "func loginAccount execute");

        // An empty ID, an empty password or lastLoginAccount 0 selects the saved-account path.
        // That path is skipped while third-party authorization holds state 1.
        if (TextTool.isEmpty(userID)
                || TextTool.isEmpty(ccpwd)
                || lastLoginAccount == 0) {
            /* 没有账户信息，使用已保存的账户登录 */
            if (UserCache.mAccountCurrentState != 1) {
                UserCache.mAccountCurrentState = 2;
                ComiUserTask accountRegisterTask = new ComiUserTask(2);
                accountRegisterTask.mUseSavedAccount = true;
                ComiTaskExecutor.defaultExecutor().execute(accountRegisterTask);
            }
        } else {
            /* 是上次登录的本地账户，直接登录 */
            UserCache.mAccountCurrentState = 2;
            ComiUserTask accountRegisterTask = new ComiUserTask(2);
            ComiAccountInfo info = new ComiAccountInfo();
            info.mUserID = userID;
            info.mCCPWD = ccpwd;
            // Type 4 marks the info as a local account, matching the direct-register case in
            // registerAccount.
            info.mAccountType = 4;
            accountRegisterTask.setAccountInfo(info);
            accountRegisterTask.mUseSavedAccount = false;
            ComiTaskExecutor.defaultExecutor().execute(accountRegisterTask);
        }

        return true;
    }

    static public boolean logoutAccount() {
        // Only state 3 allows logout; no task is queued otherwise.
        if (UserCache.mAccountCurrentState != 3) {
            // not online now!
            return false;
        }

        ComiUserTask accountLogoutTask = new ComiUserTask(3);
        ComiTaskExecutor.defaultExecutor().execute(accountLogoutTask);

        return true;
    }

    static public boolean handleLoginActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ gets the result first, and Weibo sees it only if QQ did not handle it.
        return ThirdPlatformQQ.handleLoginActivityResult(requestCode, resultCode, data)
                || ThirdPlatformWeibo.handleLoginActivityResult(requestCode, resultCode, data);
    }

    /**
     * Queues task action 5 only in state 3.
     */
    static public boolean queryAccountInfo() {
        boolean ret = true;

        if (UserCache.mAccountCurrentState != 3) {
            ret = false;
        } else {
            ComiUserTask userTask;
            userTask = new ComiUserTask(5);
            ComiTaskExecutor.defaultExecutor().execute(userTask);
        }

        return ret;
    }

    /**
     * actionType is passed straight through as the task action, and only in state 3.
     */
    static public boolean vipCheckin(int actionType) {
        boolean ret = true;

        if (UserCache.mAccountCurrentState != 3) {
            ret = false;
        } else {
            ComiUserTask userTask;
            userTask = new ComiUserTask(actionType);
            ComiTaskExecutor.defaultExecutor().execute(userTask);
        }

        return ret;
    }

}
