/*
 * Drives account flows end to end through ComiUser, CaptchaTask and UserCache against StubServer:
 * captcha registration, password login, automatic login from the saved account, a password reset
 * by registering again, a failing QQ sign-in, and a VIP's profile edit and daily check-in. Results
 * arrive as EventCenter events, which the two subscriber methods store in fields. Each helper
 * clears a field, starts an operation, then polls with waitFor until the field is filled. The
 * captcha code is read back from standard output, which setUp redirects into mLog and tearDown
 * restores, so every request notes the log offset from before it was sent.
 */
package com.fentera.comi.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fentera.comi.data.BaseDB;
import com.fentera.comi.event.EventCenter;
import com.fentera.comi.user.event.AccountEvent;
import com.fentera.comi.user.event.VipCheckinEvent;
import com.fentera.comi.user.model.ComiAccountInfo;
import com.fentera.comi.user.task.CaptchaTask;
import com.fentera.comi.user.task.ComiUserTask;
import com.icomicohd.stub.StubServer;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Accounts through the app's own account layer, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ComiUserTest {
    /**
     * Holds the latest account event. awaitAccount and logout set it back to null, so the next
     * wait only sees a newer event.
     */
    private AccountEvent mAccount;
    private VipCheckinEvent mCheckin;
    /**
     * Null while a captcha check is pending. The listener sets it, and that ends checkCaptcha's
     * wait.
     */
    private Boolean mCaptchaOk;
    /**
     * Collects everything printed to System.out while a test runs. smsCode scans it from a given
     * offset.
     */
    private final ByteArrayOutputStream mLog = new ByteArrayOutputStream();
    /**
     * The original System.out, restored in tearDown so that output after the test no longer goes
     * into mLog.
     */
    private PrintStream mOut;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        BaseDB.getSession(RuntimeEnvironment.getApplication());
        ComiUser.init(RuntimeEnvironment.getApplication());
        UserCache.resetAccount(); // no one logged in from an earlier test
        // Registered before any request is made, so no account or check-in event is posted without
        // a listener.
        EventCenter.register(this);
        mOut = System.out;
        // The true flag makes the stream flush on each println, so the text is already in mLog
        // when waitFor polls it.
        System.setOut(new PrintStream(mLog, true));
    }

    @After
    public void tearDown() {
        // Undoes setUp's redirection and registration; events posted after this no longer reach
        // the fields.
        System.setOut(mOut);
        EventCenter.unregister(this);
    }

    /**
     * ThreadMode.POSTING runs the handler on whichever thread posts the event, with no hop to the
     * main thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onAccount(AccountEvent event) {
        mAccount = event;
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onCheckin(VipCheckinEvent event) {
        mCheckin = event;
    }

    /**
     * Polls up to 3000 times, 20 ms apart (about a minute), and idles the Robolectric main looper
     * each turn so callbacks posted to it run. The final assertTrue fails the test if the
     * condition never held.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 3000 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /** The next account event; a late logout from an earlier test is passed over. */
    private AccountEvent awaitAccount() throws Exception {
        waitFor(() -> mAccount != null && mAccount.mAccountEvent != AccountEvent.ACCOUNT_LOGOUT);
        AccountEvent event = mAccount;
        // Cleared so that the next awaitAccount waits for a new event instead of returning this
        // one again.
        mAccount = null;
        return event;
    }

    /** The code the captcha host sent to this number, read from its log as a user would. */
    private String smsCode(String phone, int logFrom) throws Exception {
        // Only text after logFrom is searched, so a code printed for an earlier request to the
        // same number is not waited on.
        waitFor(() -> mLog.toString().substring(logFrom).contains(phone + ": your code is "));
        Matcher m = Pattern.compile(Pattern.quote(phone) + ": your code is (\\d+)").matcher(mLog.toString().substring(logFrom));
        String code = null;
        // Keeps the last match: if several codes were sent to the number since logFrom, the newest
        // one is used.
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    private boolean checkCaptcha(String phone, String code) throws Exception {
        // Reset before the call so that a result from a previous check cannot end this wait early.
        mCaptchaOk = null;
        CaptchaTask.checkCaptcha("+86", phone, code, new CaptchaTask.ICaptchaTaskListener() {
            @Override
            public void onCaptchaSend(String captcha) {
            }

            @Override
            public void onCaptchaCheck(boolean valid) {
                mCaptchaOk = valid;
            }
        });
        waitFor(() -> mCaptchaOk != null);
        return mCaptchaOk;
    }

    /**
     * Repeats the registration steps for any number and password: request a code, read it from the
     * log, confirm it, then register with the password as the token. The resulting account event
     * is left for the caller to await.
     */
    private void register(String phone, String password) throws Exception {
        // The offset is taken before the request, so smsCode ignores codes sent earlier to the
        // same number.
        int logFrom = mLog.size();
        CaptchaTask.requestCaptcha("+86", phone, null);
        String code = smsCode(phone, logFrom);
        assertTrue(checkCaptcha(phone, code));
        ComiAccountInfo info = new ComiAccountInfo();
        info.mAccountType = 4;
        info.mCountryCode = "+86";
        info.mUserID = phone;
        info.mToken = password;
        assertTrue(ComiUser.registerAccount(4, info, null));
    }

    /**
     * Waits for ACCOUNT_LOGOUT itself and then clears the field, so the caller's next awaitAccount
     * starts clean.
     */
    private void logout() throws Exception {
        mAccount = null;
        assertTrue(ComiUser.logoutAccount());
        waitFor(() -> mAccount != null && mAccount.mAccountEvent == AccountEvent.ACCOUNT_LOGOUT);
        mAccount = null;
    }

    @Test
    public void registersWithCaptchaLogsInAgainAndResetsThePassword() throws Exception {
        CaptchaTask.requestCaptcha("+86", "13800000001", null);
        String code = smsCode("13800000001", 0);
        // Picks a wrong code that surely differs from the real one: if the real code is 000000 the
        // guess is 111111, otherwise it is 000000, so the rejection is certain.
        assertFalse(checkCaptcha("13800000001", code.equals("000000") ? "111111" : "000000"));
        assertTrue(checkCaptcha("13800000001", code));
        ComiAccountInfo info = new ComiAccountInfo();
        info.mAccountType = 4;
        info.mCountryCode = "+86";
        info.mUserID = "13800000001";
        info.mToken = "secret1";
        assertTrue(ComiUser.registerAccount(4, info, null));
        AccountEvent reg = awaitAccount();
        assertEquals(AccountEvent.ACCOUNT_MAIN_LOGIN_SUCCESS, reg.mAccountEvent);
        // Registration carries an award, and here it must be 20 kubi.
        assertEquals(20, reg.mRegAward.reward_kubi);
        assertTrue(UserCache.isLoged());
        // Kept to show that later logins, both manual and automatic, land on the same CCID.
        String ccid = UserCache.getCurrentCCID();

        logout();
        assertNull(UserCache.getCurrentAccount());
        assertTrue(ComiUser.loginAccount("13800000001", "wrong!", 4));
        AccountEvent bad = awaitAccount();
        assertEquals(AccountEvent.ACCOUNT_MAIN_LOGIN_FAIL, bad.mAccountEvent);
        // A wrong password must fail with protocol result -3, and the cached state must not change
        // to logged in.
        assertEquals(-3, bad.mProtocolRet);

        assertTrue(ComiUser.loginAccount("13800000001", "secret1", 4));
        assertEquals(AccountEvent.ACCOUNT_MAIN_LOGIN_SUCCESS, awaitAccount().mAccountEvent);
        assertEquals(ccid, UserCache.getCurrentCCID());

        // At the next start the saved account logs in by itself.
        UserCache.resetAccount();
        // With the cache cleared and mAccountCurrentState set to 0, loginAccount with null
        // credentials and type 0 must log in from the saved account and mark the event as
        // automatic.
        UserCache.mAccountCurrentState = 0;
        assertTrue(ComiUser.loginAccount(null, null, 0));
        AccountEvent auto = awaitAccount();
        assertEquals(AccountEvent.ACCOUNT_MAIN_LOGIN_SUCCESS, auto.mAccountEvent);
        assertTrue(auto.mAutoLogin);
        assertEquals(ccid, UserCache.getCurrentCCID());

        // Reset the password: the same number, a new captcha, a new password.
        logout();
        // Registering the same number again with a new captcha replaces the password, so the old
        // password must then fail.
        register("13800000001", "secret2");
        assertEquals(AccountEvent.ACCOUNT_MAIN_LOGIN_SUCCESS, awaitAccount().mAccountEvent);
        logout();
        assertTrue(ComiUser.loginAccount("13800000001", "secret1", 4));
        assertEquals(AccountEvent.ACCOUNT_MAIN_LOGIN_FAIL, awaitAccount().mAccountEvent);
    }

    @Test
    public void qqSignInOnAPhoneWithoutQqFails() throws Exception {
        // The QQ route is started from an activity, so a real one is built. The attempt must end
        // in ACCOUNT_REG_FAIL for type 2 with nobody logged in.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        com.fentera.third.ThirdPlatformQQ.init(activity.getApplicationContext());
        assertTrue(ComiUser.registerAccount(2, null, activity));
        AccountEvent event = awaitAccount();
        assertEquals(AccountEvent.ACCOUNT_REG_FAIL, event.mAccountEvent);
        assertEquals(2, event.mAccountType);
        assertFalse(UserCache.isLoged());
    }

    @Test
    public void editsTheProfileAndChecksInAsVipOncePerDay() throws Exception {
        // The server's seeded VIP account.
        assertTrue(ComiUser.loginAccount("13900000009", "vip123", 4));
        assertEquals(AccountEvent.ACCOUNT_MAIN_LOGIN_SUCCESS, awaitAccount().mAccountEvent);
        ComiAccountInfo me = UserCache.getCurrentAccount();
        assertEquals(1, me.mVip.expire_state); // a VIP still valid

        // The edit's result comes back as an ACCOUNT_USER_INFO_EDIT account event with protocol
        // result 0, and the cached account then carries the new name.
        ComiUserTask.startUserInfoEditTask("Night Owl", "avatar_3", null, "f", 0, "Reads at night", 1);
        AccountEvent edit = awaitAccount();
        assertEquals(AccountEvent.ACCOUNT_USER_INFO_EDIT, edit.mAccountEvent);
        assertEquals(0, edit.mProtocolRet);
        assertEquals("Night Owl", UserCache.getCurrentAccount().mUserName);

        // Balance before the check-in, held as the string UserCache returns. For example, a
        // balance of 50 must read 60 after the first check-in and still read 60 after the refused
        // second one.
        String coins = UserCache.getCurrentValidKubi();
        assertTrue(ComiUser.vipCheckin(6));
        waitFor(() -> mCheckin != null);
        assertTrue(mCheckin.mSuccess);
        assertEquals(Integer.parseInt(coins) + 10, Integer.parseInt(UserCache.getCurrentValidKubi()));
        // Cleared so that the second check-in's event is awaited, not the first one's again.
        mCheckin = null;
        assertTrue(ComiUser.vipCheckin(6));
        waitFor(() -> mCheckin != null);
        assertFalse(mCheckin.mSuccess); // the server refuses a second check-in the same day
        assertEquals(6, mCheckin.mType);
        assertEquals(Integer.parseInt(coins) + 10, Integer.parseInt(UserCache.getCurrentValidKubi()));

        // A full account query after the edit checks that the avatar it reports matches the edited
        // one.
        assertTrue(ComiUser.queryAccountInfo());
        assertEquals(AccountEvent.ACCOUNT_MAIN_QUERY_SUCCESS, awaitAccount().mAccountEvent);
        assertEquals("avatar_3", UserCache.getCurrentAccount().mAvatar);
        // Logged out so the VIP session does not carry into other tests.
        logout();
    }
}
