/*
 * Runs one account operation per task instance, chosen by the task type given to the constructor:
 * register, log in from entered credentials or from the stored account, log out, edit profile,
 * query profile, or VIP check-in. Each network step builds a signed protocol body, POSTs it
 * through performVolley and, on success, writes the reply into UserCache, UserDB and preferences.
 * It then posts an AccountEvent or VipCheckinEvent through EventCenter and, for register and
 * login, notifies ComiUserGlue. Cache work that must run on the main thread is handed off with
 * postEvent and finished in doEventMainThread. The edit path needs mAccountInfo to be filled in
 * doRun before that handler reads it.
 */
package com.fentera.comi.user.task;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fentera.comi.event.EventCenter;
import com.fentera.comi.stat.EventReportBody;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskEvent;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.task.protocol.ProtocolBody;
import com.fentera.comi.task.protocol.ProtocolRequest;
import com.fentera.comi.task.protocol.ProtocolResult;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.PreferenceTool;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.toolbox.TimeTool;
import com.fentera.comi.user.ComiUserGlue;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.user.UserConfig;
import com.fentera.comi.user.data.UserDB;
import com.fentera.comi.user.event.AccountEvent;
import com.fentera.comi.user.event.VipCheckinEvent;
import com.fentera.comi.user.model.ComiAccount;
import com.fentera.comi.user.model.ComiAccountInfo;
import com.fentera.comi.user.stat.UserStat;
import com.fentera.third.ThirdPlatformWeibo;

public class ComiUserTask extends ComiTaskBase {
    private static final String TAG = "ComiAccountTask";
    // event
    private static final int EVENT_REFRESH_USER_CACHE = 1;
    private static final int EVENT_REFRESH_USER_CACHE_WITH_FAVOR = 2;
    private static final int EVENT_EDIT_FINISH = 3;

    // account types
    public static final int ACCOUNT_TASK_TYPE_REG       = 1;
    public static final int ACCOUNT_TASK_TYPE_LOGIN     = 2;
    public static final int ACCOUNT_TASK_TYPE_LOGOUT    = 3;
    public static final int ACCOUNT_TASK_TYPE_EDIT      = 4;
    public static final int ACCOUNT_TASK_TYPE_QUERY     = 5;
    public static final int ACCOUNT_TASK_TYPE_VIP_CHECKINED_MINE_PAGE = 6;
    public static final int ACCOUNT_TASK_TYPE_VIP_SHOW_CHECKIN_HOME_PAGE = 7;
    public static final int ACCOUNT_TASK_TYPE_VIP_CHECKINED_HOME_PAGE = 8;
    public static final int ACCOUNT_TASK_TYPE_VIP_HIDE_CHECKIN_HOME_PAGE = 9;

    /**
     * Fixed at construction; doRun switches on it once per run.
     */
    private int mTaskType;

    /**
     * Input for register and manual login, set through setAccountInfo. Saved-account login
     * replaces it with the UserDB copy. The edit branch overwrites it with the accepted values so
     * doEventMainThread can apply them to the cache.
     */
    private ComiAccountInfo mAccountInfo = null;

    /**
     * Edit inputs, set only by startUserInfoEditTask. In doRun an empty gender or a birthday of
     * zero or less falls back to the current account's stored value.
     */
    private String      mNickName = null;
    private String      mAvatarChoice = null;
    private String      mGender = "unknown";
    private long        mBirthday;
    private String      mAvatarUrl = null;
    private String      mShortDesc = null;
    private int         mShowSubscribe = 1;

    /**
     * When true, login reads the stored account from UserDB instead of mAccountInfo and skips
     * hashing the password. It also changes the sync flags, the login event's mAutoLogin and the
     * stat label.
     */
    public boolean mUseSavedAccount = false;

    public ComiUserTask(int taskType) {

        mTaskType = taskType;
    }

    public void setAccountInfo(ComiAccountInfo accountInfo) {

        mAccountInfo = accountInfo;
    }

    /**
     * Builds an edit task and hands it to the default executor, returning at once. The outcome
     * arrives as an AccountEvent with mAccountEvent 5 and mProtocolRet 0 on success or -1 on
     * failure.
     */
    public static void startUserInfoEditTask(final String nickName, final String avatar, String icon, String gender, long birthday, String shortDesc, int showSubscribe) {
        ComiUserTask editTask = new ComiUserTask(ComiUserTask.ACCOUNT_TASK_TYPE_EDIT);
        editTask.mNickName = nickName;
        editTask.mAvatarChoice = avatar;
        editTask.mGender = gender;
        editTask.mBirthday = birthday;
        editTask.mAvatarUrl = icon;
        editTask.mShortDesc = shortDesc;
        editTask.mShowSubscribe = showSubscribe;
        ComiTaskExecutor.defaultExecutor().execute(editTask);
    }

    @Override
    protected void doRun() {
        switch (mTaskType) {
            case ACCOUNT_TASK_TYPE_REG:
            {
                // With no account info the request is never sent and control drops to the failure
                // block below.
                if (mAccountInfo != null) {
                    ComiAccountRegBody regBody = new ComiAccountRegBody();
                    regBody.updateData(mAccountInfo);

                    ProtocolRequest<ComiAccountResult> request
                            = new ProtocolRequest.Builder<>(UserConfig.getAccountRegProtocolURL(), ComiAccountResult.class)
                                .setMethod(Request.Method.POST)
                                .setProtocolBody(regBody).build();

                    ComiAccountResult result = null;
                    try {
                        // A VolleyError is only logged; result stays null, which the check below
                        // treats as failure.
                        result = performVolley(request).result;
                    } catch (VolleyError e) {
                        ComiLog.logError(TAG, "ACCOUNT_TASK_TYPE_REG : handle VolleyError exception");
                        e.printStackTrace();
                    }

                    if (result != null && result.ret == 0) {
                        // The server must return both ccid and ccpwd; ret 0 with either one empty
                        // still ends in the failure block.
                        if (!TextTool.isEmpty(result.ccid) && !TextTool.isEmpty(result.ccpwd)) {
                            ComiAccount account = UserCache.getAccount(true);

                            // 更新到内存
                            ComiAccountInfo newAccountInfo = new ComiAccountInfo(result);
                            // The token info comes from the task's input, so it is copied onto the
                            // account built from the response.
                            newAccountInfo.mTokenInfo = mAccountInfo.mTokenInfo;

                            // 如果还没有性别，且性别引导页采集了，使用性别引导页数据
                            if (TextTool.isEmpty(newAccountInfo.mUserGender)) {
                                EventReportBody.LabelGuideOperation labelGuideOperation = EventReportBody.LabelGuideOperation.queryFromDB();
                                if(labelGuideOperation != null && !TextTool.isEmpty(labelGuideOperation.gender)) {
                                    String gender = labelGuideOperation.gender;
                                    switch (gender) {
                                        case "male":
                                            newAccountInfo.mUserGender = "m";
                                            break;
                                        case "female":
                                            newAccountInfo.mUserGender = "f";
                                            break;
                                        default:
                                            newAccountInfo.mUserGender = "unknown";
                                    }
                                    ComiLog.logDebug(TAG, "ACCOUNT_TASK_TYPE_REG : use local gender is " + newAccountInfo.mUserGender);
                                }
                            }

                            account.addMainAccount(newAccountInfo);

                            // 登陆成功
                            UserCache.mAccountCurrentState = 3;
                            // The unread count is kept under a per-account key made from the
                            // prefix plus the ccid, so each account has its own counter.
                            PreferenceTool.saveInt("unread_msg_count" + result.ccid, result.unread_msg);

                            AccountEvent registerEvent = new AccountEvent();
                            // mAccountEvent codes used in this file: 0 register or login success,
                            // 1 login failed, 2 register failed, 3 logout, 5 edit result, 6 query
                            // result.
                            registerEvent.mAccountEvent = 0;
                            registerEvent.mAccountType = newAccountInfo.mAccountType;
                            registerEvent.mUnreadMsg = result.unread_msg;
                            registerEvent.mRegAward = result.reg_award;
                            EventCenter.post(registerEvent);

                            UserDB.insertAccount(newAccountInfo);

                            // Register passes true for all five sync flags. A successful
                            // auto-login passes false for the last two, and a failed auto-login
                            // passes false for the first and last.
                            SyncTask.startSyncTask(true, true, true, true, true);

                            // 通知外部
                            ComiUserGlue.onAccountRegisterFinishAsyn(
                                    0,
                                    result.ccid,
                                    newAccountInfo,
                                    result.unread_msg);
                            UserStat.reportUserLogin("reg_login", newAccountInfo.mAccountType, newAccountInfo.mUserGender);

                            ComiLog.logDebug(TAG, "ACCOUNT_TASK_TYPE_REG success");

                            // Leaves the switch so the failure block below runs only when some
                            // check above did not pass.
                            break;
                        }
                    }
                }

                // 注册失败
                UserCache.mAccountCurrentState = 0;
                AccountEvent loginEvent = new AccountEvent();
                loginEvent.mAccountEvent = 2;
                if (mAccountInfo != null) {
                    loginEvent.mAccountType = mAccountInfo.mAccountType;
                }
                EventCenter.post(loginEvent);

                ComiLog.logDebug(TAG, "ACCOUNT_TASK_TYPE_REG failed");
            }
                break;
            case ACCOUNT_TASK_TYPE_LOGIN:
            {
                // Stays MIN_VALUE when no response arrives, so the failure event's mProtocolRet
                // tells a network failure apart from any server ret.
                int retCode = Integer.MIN_VALUE;
                if (mUseSavedAccount) {
                    // The stored password is sent as loaded. The entered one in the else branch is
                    // MD5-hashed in place before the request body is built.
                    mAccountInfo = UserDB.loadAccount();
                } else {
                    mAccountInfo.mCCPWD = TextTool.MD5(mAccountInfo.mCCPWD);
                }

                // A missing user id or password skips the request entirely and goes to the failure
                // block.
                if (mAccountInfo != null && !TextTool.isEmpty(mAccountInfo.mUserID) && !TextTool.isEmpty(mAccountInfo.mCCPWD)) {
                    // 如果是临时账号，自动登陆，则通知外部有了新账号
                    if (mUseSavedAccount) {
                        // Auto-login puts the stored account into the cache and schedules a
                        // main-thread refresh before the network reply, so the stored account is
                        // available whatever the reply turns out to be.
                        ComiAccount account = UserCache.getAccount(true);
                        account.addDBAccount(mAccountInfo);
                        ThirdPlatformWeibo.updateAccessToken(mAccountInfo.mTokenInfo);

                        // 通知外部登录信息
                        postEvent(EVENT_REFRESH_USER_CACHE_WITH_FAVOR);
                    }

                    ComiAccountLoginBody loginBody = new ComiAccountLoginBody();
                    // The body is told whether the credentials came from the stored account.
                    loginBody.updateData(mAccountInfo, mUseSavedAccount);

                    ProtocolRequest<ComiAccountResult> request
                            = new ProtocolRequest.Builder<>(UserConfig.getAccountLoginProtocolURL(), ComiAccountResult.class)
                                    .setMethod(Request.Method.POST)
                                    .setProtocolBody(loginBody).build();

                    ComiAccountResult result = null;
                    try {
                        result = performVolley(request).result;
                    } catch (VolleyError e) {
                        ComiLog.logError(TAG, "ACCOUNT_TASK_TYPE_LOGIN : handle VolleyError exception");
                        e.printStackTrace();
                    }

                    // updateAccountInfo returns a new account only for ret 0 with ccid and ccpwd
                    // present. On auto-login any other outcome falls back to the stored account,
                    // so a network error still reports success with mAutoLogin true.
                    ComiAccountInfo tmpAccountInfo = updateAccountInfo(result);
                    if (tmpAccountInfo == null) {
                        if (mUseSavedAccount) {
                            tmpAccountInfo = mAccountInfo;
                        }
                    }
                    if (result != null) {
                        retCode = result.ret;
                    }

                    if (tmpAccountInfo != null) {

                        UserCache.mAccountCurrentState = 3;

                        AccountEvent loginEvent = new AccountEvent();
                        loginEvent.mAccountEvent = 0;
                        loginEvent.mAccountType = tmpAccountInfo.mAccountType;
                        loginEvent.mUnreadMsg = tmpAccountInfo.mUnreadMsg;
                        loginEvent.mAutoLogin = mUseSavedAccount;
                        EventCenter.post(loginEvent);

                        // On auto-login the last two sync flags are false; a manual login passes
                        // true for all five.
                        SyncTask.startSyncTask(true, true, true, !mUseSavedAccount, !mUseSavedAccount);
                        ComiUserGlue.onAccountLoginFinishAsyn(
                                0,
                                tmpAccountInfo.mUserID,
                                tmpAccountInfo,
                                tmpAccountInfo.mUnreadMsg,
                                mUseSavedAccount);

                        // report
                        if (mUseSavedAccount) {
                            UserStat.reportUserLogin("auto_login", tmpAccountInfo.mAccountType, tmpAccountInfo.mUserGender);
                        } else {
                            UserStat.reportUserLogin("phone_login", tmpAccountInfo.mAccountType, tmpAccountInfo.mUserGender);
                        }

                        ComiLog.logDebug(TAG, "ACCOUNT_TASK_TYPE_LOGIN success , is used saved ? " + mUseSavedAccount);

                        break;
                    }
                }

                // Reached when a manual login gets no usable reply, or when there is no stored
                // account with an id and password.
                UserCache.mAccountCurrentState = 0;

                if (mUseSavedAccount) {
                    // 登陆失败只同步本地数据,重要！
                    SyncTask.startSyncTask(false, true, true, true, false);
                } else {
                    // 通知外部登录失败，自动登陆时不通知
                    AccountEvent loginEvent = new AccountEvent();
                    loginEvent.mAccountEvent = 1;
                    loginEvent.mAutoLogin = mUseSavedAccount;
                    loginEvent.mAccountType = (mAccountInfo != null) ? mAccountInfo.mAccountType : 0;
                    loginEvent.mProtocolRet = retCode;

                    EventCenter.post(loginEvent);
                }

                // ComiUserGlue receives the -1 failure in both modes, unlike EventCenter, which
                // hears only about manual failures.
                ComiUserGlue.onAccountLoginFinishAsyn(
                        -1,
                        (mAccountInfo != null) ? mAccountInfo.mUserID : null,
                        null,
                        0,
                        mUseSavedAccount);

                ComiLog.logDebug(TAG, "ACCOUNT_TASK_TYPE_LOGIN failed , is used saved ? " + mUseSavedAccount);
                }
                break;
            case ACCOUNT_TASK_TYPE_LOGOUT:
            {

                // Order matters: cache and DB are cleared and sync state reset before the logout
                // event goes out, so listeners see no account. The cache refresh then runs on the
                // main thread.
                UserCache.resetAccount();
                UserDB.clearAccount();

                // 重置同步数据
                SyncTask.resetSyncState();

                // 未持有账号
                UserCache.mAccountCurrentState = 0;

                // 通知外部注销消息
                AccountEvent loginEvent = new AccountEvent();
                loginEvent.mAccountEvent = 3;
                EventCenter.post(loginEvent);

                postEvent(EVENT_REFRESH_USER_CACHE);

                ComiLog.logDebug(TAG, "ACCOUNT_TASK_TYPE_LOGOUT");
                break;
            }
            case ACCOUNT_TASK_TYPE_EDIT:
            {
                // Editing needs a logged-in account; otherwise no request is made and the -1 edit
                // event is posted.
                ComiAccountInfo account = UserCache.getCurrentAccount();
                if (account != null) {
                    UserInfoEditBody editBody = new UserInfoEditBody();
                    editBody.ccid = account.mUserID;
                    editBody.ccpwd = account.mCCPWD;
                    editBody.nickname = mNickName;
                    editBody.avatar = mAvatarChoice;
                    editBody.icon = mAvatarUrl;
                    editBody.gender = mGender;
                    // An empty gender from the caller keeps the account's current gender. The
                    // body's constructor default is overwritten by mGender first.
                    if (TextTool.isEmpty(editBody.gender)) {
                        editBody.gender = account.mUserGender;
                    }

                    editBody.birthday = mBirthday;
                    // A birthday of zero or less means "unchanged" and takes the account's stored
                    // value before TimeTool.checkTimeUnit processes it.
                    if (editBody.birthday <= 0) {
                        editBody.birthday = account.mBirthday;
                    }
                    editBody.birthday = TimeTool.checkTimeUnit(editBody.birthday);
                    editBody.short_desc = mShortDesc;
                    editBody.show_subscribe = mShowSubscribe;

                    ProtocolRequest<UserInfoEditResult> request = new ProtocolRequest.Builder<UserInfoEditResult>(UserConfig.getUserInfoEditURL(), UserInfoEditResult.class)
                            .setMethod(Request.Method.POST)
                            .setProtocolBody(editBody).build();

                    UserInfoEditResult result = null;
                    try {
                        result = performVolley(request).result;
                    } catch (VolleyError e) {
                        ComiLog.logError(TAG, "func doRun : handle VolleyError exception");
                        e.printStackTrace();
                    }

                    if (result != null && result.ret == 0) {
                        // A fresh object carries only the user id and the edited fields.
                        // UserDB.updateAccount stores it with the true flag. The cache update and
                        // success event happen later in doEventMainThread under EVENT_EDIT_FINISH.
                        mAccountInfo = new ComiAccountInfo();
                        mAccountInfo.mUserID = editBody.ccid;
                        mAccountInfo.mUserName = editBody.nickname;
                        mAccountInfo.mAvatar = editBody.avatar;
                        mAccountInfo.mBirthday = editBody.birthday;
                        mAccountInfo.mUserGender = editBody.gender;
                        mAccountInfo.mUserIcon = editBody.icon;
                        mAccountInfo.mShortDesc = editBody.short_desc;
                        mAccountInfo.mShowSubscribe = editBody.show_subscribe;
                        UserDB.updateAccount(mAccountInfo, true);
                        postEvent(EVENT_EDIT_FINISH);
                        // Skips the failure event below; success is reported from the main-thread
                        // handler.
                        break;
                    }
                }

                // 通知用户编辑结果
                AccountEvent editEvent = new AccountEvent();
                // mProtocolRet -1 covers no current account, a network error and a nonzero ret
                // alike.
                editEvent.mAccountEvent = 5;
                editEvent.mProtocolRet = -1;
                EventCenter.post(editEvent);

                break;
            }
            case ACCOUNT_TASK_TYPE_QUERY:
            {
                // Query sends the current account's id, token and account type. It changes nothing
                // and posts nothing when there is no account.
                ComiAccountInfo account = UserCache.getCurrentAccount();
                if (account != null) {
                    UserInfoQueryBody queryBody = new UserInfoQueryBody();
                    queryBody.ccid = account.mUserID;

                    queryBody.cctoken = account.mCCToken;
                    queryBody.user_type = account.mAccountType;

                    ProtocolRequest<ComiAccountResult> request = new ProtocolRequest.Builder<>(UserConfig.getUserInfoQueryURL(), ComiAccountResult.class)
                            .setMethod(Request.Method.POST)
                            .setProtocolBody(queryBody).build();

                    ComiAccountResult result = null;
                    try {
                        result = performVolley(request).result;
                    } catch (VolleyError e) {
                        ComiLog.logError(TAG, "func doRun : handle VolleyError exception");
                        e.printStackTrace();
                    }

                    // The reply is applied only when its ccid matches the current account. A
                    // network error or mismatch ends the task silently, with no event.
                    if (result != null && TextTool.isSame(result.ccid, account.mUserID)) {
                        // The cached account object is changed in place, then written back to
                        // UserDB, so the cache and DB agree before the query event is posted.
                        account.mVip = result.vip;
                        account.mAvatar = result.avatar;
                        account.mUnreadMsg = result.unread_msg;
                        account.mLevelInfo = result.level_info;

                        UserDB.insertAccount(account);

                        // post data
                        AccountEvent queryEvent = new AccountEvent();
                        queryEvent.mAccountEvent = 6;
                        queryEvent.mAccountType = account.mAccountType;
                        queryEvent.mUnreadMsg = account.mUnreadMsg;
                        queryEvent.mAutoLogin = mUseSavedAccount;
                        EventCenter.post(queryEvent);
                    }
                }

                break;
            }
            case ACCOUNT_TASK_TYPE_VIP_CHECKINED_MINE_PAGE:
            // Both check-in page types run the same request; vipCheckinEvent.mType carries which
            // one asked.
            case ACCOUNT_TASK_TYPE_VIP_CHECKINED_HOME_PAGE:{
                ComiAccountInfo account = UserCache.getCurrentAccount();
                if(account != null){
                    VipCheckinBody checkinBody = new VipCheckinBody();
                    checkinBody.ccid = account.mUserID;
                    checkinBody.cctoken = account.mCCToken;
                    checkinBody.user_type = account.mAccountType;

                    ProtocolRequest<VipCheckinResult> request = new ProtocolRequest.Builder<>(
                            UserConfig.getVipCheckinURL(),
                            VipCheckinResult.class).setMethod(Request.Method.POST).setProtocolBody(checkinBody).build();

                    VipCheckinResult result = null;
                    // The event is created before the request so that every exit below, success or
                    // failure, posts one event while an account exists.
                    VipCheckinEvent vipCheckinEvent = new VipCheckinEvent();
                    // The type goes on failures too, so the page that asked shows the error.
                    vipCheckinEvent.mType = mTaskType;
                    try {
                        result = performVolley(request).result;
                    } catch (VolleyError e) {
                        ComiLog.logError(TAG, "func doRun : handle VolleyError exception");
                        e.printStackTrace();
                        vipCheckinEvent.mSuccess = false;
                    }

                    // Only ret 0 is a check-in; a refusal (not VIP, already checked in) is a failure.
                    if(result != null && result.ret == 0){
                        //update vip checkin kubi
                        UserCache.updateKubiValid(String.valueOf(Integer.parseInt(UserCache.getCurrentValidKubi())+result.reward_kubi));
                        //update vip checkin state
                        UserCache.updateVipInfoCheckined();
                        vipCheckinEvent.mSuccess = true;
                        vipCheckinEvent.mRewardKubi = result.reward_kubi;
                        vipCheckinEvent.mType = mTaskType;
                    }
                    //send event
                    EventCenter.post(vipCheckinEvent);
                }
            }
            break;
        }
    }

    /**
     * Shared by the login branch. It returns null when the result is null, ret is nonzero, or ccid
     * or ccpwd is empty. On success it registers the account as the main account, saves it to
     * UserDB and stores its unread count. It reads mAccountInfo.mTokenInfo, so mAccountInfo must
     * be set before the call.
     */
    private ComiAccountInfo updateAccountInfo(ComiAccountResult result) {

        ComiAccountInfo tmpAccountInfo = null;

        ComiAccount account = UserCache.getAccount(true);
        if (result != null && result.ret == 0) {
            if (!TextTool.isEmpty(result.ccid) && !TextTool.isEmpty(result.ccpwd)) {
                // 使用网络返回的新账号为准
                tmpAccountInfo = new ComiAccountInfo(result);
                tmpAccountInfo.mTokenInfo = mAccountInfo.mTokenInfo;

                // 如果还没有性别，且性别引导页采集了，使用性别引导页数据
                if (TextTool.isEmpty(tmpAccountInfo.mUserGender)) {
                    EventReportBody.LabelGuideOperation labelGuideOperation = EventReportBody.LabelGuideOperation.queryFromDB();
                    if(labelGuideOperation != null && !TextTool.isEmpty(labelGuideOperation.gender)) {
                        String gender = labelGuideOperation.gender;
                        switch (gender) {
                            case "male":
                                tmpAccountInfo.mUserGender = "m";
                                break;
                            case "female":
                                tmpAccountInfo.mUserGender = "f";
                                break;
                            default:
                                tmpAccountInfo.mUserGender = "unknown";
                        }
                        ComiLog.logDebug(TAG, "ACCOUNT_TASK_TYPE_LOGIN : use local gender is " + tmpAccountInfo.mUserGender);
                    }
                }

                account.addMainAccount(tmpAccountInfo);
                UserDB.insertAccount(tmpAccountInfo);

                int unreadMsgCount = result.unread_msg;
                // Same per-account key scheme as registration: the prefix followed by the user id.
                PreferenceTool.saveInt("unread_msg_count" + tmpAccountInfo.mUserID, unreadMsgCount);
            }
        }

        return tmpAccountInfo;
    }

    @Override
    protected void doEventMainThread(ComiTaskEvent event) {
        switch (event.mEventType) {
            case EVENT_REFRESH_USER_CACHE:
                UserCache.refreshUserData(false);
                break;
            case EVENT_REFRESH_USER_CACHE_WITH_FAVOR:
                // Refreshes with the true flag after auto-login; logout refreshes with false.
                UserCache.refreshUserData(true);
                break;
            case EVENT_EDIT_FINISH:
                // If no account comes back, the cache update is skipped but the success event is
                // still posted.
                ComiAccount account = UserCache.getAccount(false);
                if (account != null) {
                    account.updateAccount(mAccountInfo, true);
                }
                AccountEvent editEvent = new AccountEvent();
                editEvent.mAccountEvent = 5;
                editEvent.mProtocolRet = 0;
                EventCenter.post(editEvent);
                break;
        }
    }

    /**
     * Request body for profile edits; ccid and sign come from ProtocolBody. The constructor gives
     * gender "unknown", which doRun then replaces.
     */
    private static class UserInfoEditBody extends ProtocolBody {
        public String ccpwd;
        public String nickname;
        public String gender;
        public long   birthday;
        public String avatar;
        public String icon;
        public String short_desc;
        public int     show_subscribe;

        public UserInfoEditBody() {
            gender = "unknown";
        }

        @Override
        public byte[] getBody() {
            // The signature is built when the body is serialized, from the base signature plus a
            // fixed suffix. The whole object, including public fields, is then turned into bytes
            // by ComiParser.
            sign = getBaseSign() + ";fentera";
            return ComiParser.toProtocolRequestBody(this);
        }
    }

    private static class UserInfoEditResult extends ProtocolResult {
        /**
         * Only ret 0 counts as success in the edit branch.
         */
        public int ret; // 0 成功
        public String msg;
    }

    /**
     * Query body with the account token and type. It is signed the same way as the edit body, with
     * no password field.
     */
    private static class UserInfoQueryBody extends ProtocolBody {
        public String cctoken;
        public int user_type;

        @Override
        public byte[] getBody() {
            sign = getBaseSign() + ";fentera";
            return ComiParser.toProtocolRequestBody(this);
        }
    }

    /**
     * Check-in body with the same fields and signing as the query body.
     */
    private static class VipCheckinBody extends ProtocolBody {
        public String cctoken;
        public int user_type;

        @Override
        public byte[] getBody() {
            sign = getBaseSign() + ";fentera";
            return ComiParser.toProtocolRequestBody(this);
        }
    }

    /**
     * On ret 0, reward_kubi is added to the cached balance and copied into the event; otherwise it
     * is ignored.
     */
    private static class VipCheckinResult extends ProtocolResult{
        public String msg;
        public int ret;
        public int reward_kubi;
    }
}
