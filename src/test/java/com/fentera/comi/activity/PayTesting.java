/*
 * Sets up Robolectric tests of paying and gives them shared helpers. setUp prepares the home-test
 * environment, opens the database session, initialises the user module and the QQ, Wechat and
 * Alipay clients, then logs out any account still signed in. waitFor runs the main looper until a
 * condition holds, and the other helpers use it to wait out asynchronous work. loginVip signs in
 * the seeded account, register creates a fresh one from the captcha code the server prints, and
 * find searches a view tree.
 */
package com.fentera.comi.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.fentera.comi.data.BaseDB;
import com.fentera.comi.user.ComiUser;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.user.model.ComiAccountInfo;
import com.fentera.comi.user.task.CaptchaTask;
import com.fentera.third.ThirdPlatformAlipay;
import com.fentera.third.ThirdPlatformQQ;
import com.fentera.third.ThirdPlatformWechat;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

/** Shared set-up for the paying part's tests: server, accounts, the pay clients as MainActivity starts them. */
public final class PayTesting {
    /**
     * Only static helpers; never instantiated.
     */
    private PayTesting() {
    }

    public static void setUp() throws Exception {
        HomeTesting.setUp();
        BaseDB.getSession(RuntimeEnvironment.getApplication());
        ComiUser.init(RuntimeEnvironment.getApplication());
        ThirdPlatformQQ.init(RuntimeEnvironment.getApplication());
        ThirdPlatformWechat.init(RuntimeEnvironment.getApplication());
        ThirdPlatformAlipay.init(RuntimeEnvironment.getApplication());
        // Logout finishes asynchronously, so the wait makes each test start signed out before it
        // logs in or registers.
        if (UserCache.isLoged()) {
            ComiUser.logoutAccount();
            waitFor(() -> !UserCache.isLoged());
        }
    }

    /** Runs the main looper while background work goes on, until the condition holds (a minute at most, which only a hang reaches). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round idles the main looper so posted callbacks run, then sleeps 25 ms for worker
        // threads; 2400 rounds of 25 ms make the one-minute cap.
        for (int i = 0; i < 2400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // A last idle delivers what was posted during the final sleep; a condition still false
        // then fails here instead of returning.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** The seeded VIP reader (stubs/data/accounts.json). */
    public static void loginVip() throws Exception {
        // A true return only means the login was sent, so the cache is polled until it shows the
        // account signed in.
        assertTrue(ComiUser.loginAccount("13900000009", "vip123", 4));
        waitFor(UserCache::isLoged);
    }

    /** A new phone account (20 coins of registration award), with the code the captcha host logs. */
    public static void register(String phone) throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Output goes to the buffer with autoflush on, so the printed code shows in the log as
        // soon as it is written.
        System.setOut(new PrintStream(log, true));
        try {
            CaptchaTask.requestCaptcha("+86", phone, null);
            waitFor(() -> log.toString().contains(phone + ": your code is "));
        } finally {
            // The original stream comes back even when the wait fails.
            System.setOut(out);
        }
        // (?s) lets .* span newlines, so only the digits after the marker remain; a log line
        // "13800000141: your code is 1234" gives "1234".
        String code = log.toString().replaceAll("(?s).*" + phone + ": your code is (\\d+).*", "$1");
        // A one-element array lets the anonymous listener set a flag the lambda reads; only a
        // valid check sets it, so a rejected code fails waitFor after the minute.
        final boolean[] checked = new boolean[1];
        CaptchaTask.checkCaptcha("+86", phone, code, new CaptchaTask.ICaptchaTaskListener() {
            @Override
            public void onCaptchaSend(String captcha) {
            }

            @Override
            public void onCaptchaCheck(boolean valid) {
                checked[0] = valid;
            }
        });
        waitFor(() -> checked[0]);
        // Type 4 with the checked phone and a fixed token; a successful registration signs the
        // account in, which is awaited below.
        ComiAccountInfo info = new ComiAccountInfo();
        info.mAccountType = 4;
        info.mCountryCode = "+86";
        info.mUserID = phone;
        info.mToken = "secret9";
        assertTrue(ComiUser.registerAccount(4, info, null));
        waitFor(UserCache::isLoged);
    }

    /** The first view of a class under a view, or null. */
    static <T extends View> T find(View root, Class<T> type) {
        // Pre-order and depth-first: the root is tested before its children, and children are
        // tested in index order, so the first match in that order is returned.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
