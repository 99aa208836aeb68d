/*
 * Drives the register and login pages through Robolectric. The main test picks a region on
 * RegisterRegionActivity and hands its result back, then asks for a captcha and reads the code
 * from the text captured off System.out. It submits first a wrong code and then the right one,
 * then logs out and logs in with a wrong and then the right password, expecting the same CCID.
 * setUp redirects System.out into mLog and tearDown restores it, so each capture covers one test.
 * The other tests cover the submit button's enabled state, the dialing code for a returned ISO
 * code and a failed Weibo sign-in.
 */
package com.fentera.comi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.data.BaseDB;
import com.fentera.comi.user.ComiUser;
import com.fentera.comi.user.UserCache;
import com.icomicohd.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

/** Register on the register page (its region picked) with the code the captcha host logs, then log in on the login page. */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterActivityTest {
    /**
     * Collects everything printed during a test; the captcha code is read from it.
     */
    private final ByteArrayOutputStream mLog = new ByteArrayOutputStream();
    private PrintStream mOut;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        com.facebook.soloader.SoLoader.setInTestMode(); // Fresco's native loader has no library folder here
        com.fentera.skin.manager.loader.SkinManager.getInstance().init(RuntimeEnvironment.getApplication());
        BaseDB.getSession(RuntimeEnvironment.getApplication());
        ComiUser.init(RuntimeEnvironment.getApplication());
        UserCache.resetAccount();
        // Kept before the redirect below so tearDown can restore the real stream; the new
        // PrintStream flushes on each println, so printed text reaches mLog at once.
        mOut = System.out;
        org.robolectric.util.ReflectionHelpers.setStaticField(butterknife.internal.DebouncingOnClickListener.class, "enabled", true); // a click re-enable dropped with the last test's looper
        System.setOut(new PrintStream(mLog, true));
    }

    @After
    public void tearDown() {
        System.setOut(mOut);
    }

    /**
     * The same polling bound as elsewhere: up to 3000 rounds of a 20 ms sleep and a main-looper
     * run, asserting the condition at the end.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 3000 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /** A tap; the main looper runs first, as between two taps of a user (clicks are debounced). */
    private static void click(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(id).performClick();
    }

    /**
     * setText fires the field's TextWatchers as typing would, which the enabled-state test relies
     * on.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static RegisterActivity openRegisterPage() {
        return Robolectric.buildActivity(RegisterActivity.class,
                new ComiIntent.Builder(RuntimeEnvironment.getApplication(), RegisterActivity.class)
                        .putRegisterPageParams(RegisterActivity.TYPE_REGISTER).build()).setup().get();
    }

    @Test
    public void registersOnThePageThenLogsIn() throws Exception {
        RegisterActivity register = openRegisterPage();
        // The region picker: a tap on a country's row brings its name and dialing code back.
        click(register, R.id.register_region_area);
        Intent pick = shadowOf(register).getNextStartedActivity();
        RegisterRegionActivity regions = Robolectric.buildActivity(RegisterRegionActivity.class, pick).setup().get();
        RecyclerView list = regions.findViewById(R.id.region_recyclerview);
        // Without a layout pass the RecyclerView has created no view holders, and
        // findViewHolderForAdapterPosition would return null.
        HomeTesting.layout(regions.getWindow().getDecorView());
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        String name = ((TextView) row.findViewById(R.id.region_name_txt)).getText().toString();
        row.performClick();
        // The tap must close the picker and carry a real name, not the layout's placeholder text.
        assertTrue(regions.isFinishing() && !name.startsWith("Country name"));
        // Hands the picker's result code and intent back to the register page under the intent it
        // started.
        shadowOf(register).receiveResult(pick, shadowOf(regions).getResultCode(), shadowOf(regions).getResultIntent());
        assertEquals(name, ((TextView) register.findViewById(R.id.register_region_name)).getText().toString());

        click(register, R.id.register_captcha_obtain);
        // With no phone number typed, asking for a code only shows this toast.
        assertEquals(register.getString(R.string.register_empty_phonenum), ShadowToast.getTextOfLatestToast());

        type(register, R.id.register_phone_num_input, "13800000021");
        click(register, R.id.register_captcha_obtain);
        waitFor(() -> mLog.toString().contains("13800000021: your code is "));
        // The leading greedy (?s).* lets the match span lines and keeps the digits of the last
        // such log line; for a log ending in "13800000021: your code is 482913" the result is
        // "482913".
        String code = mLog.toString().replaceAll("(?s).*13800000021: your code is (\\d+).*", "$1");
        // Chooses a code that surely differs from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        type(register, R.id.register_captcha_input, code.equals("000000") ? "111111" : "000000");
        type(register, R.id.register_password_input, "secret21");
        click(register, R.id.register_btn);
        waitFor(() -> register.getString(R.string.register_error_captcha).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        type(register, R.id.register_captcha_input, code);
        click(register, R.id.register_btn);
        waitFor(register::isFinishing);
        // After a successful registration the page finishes with result code 100, and the account
        // is logged in.
        assertEquals(100, shadowOf(register).getResultCode());
        assertTrue(UserCache.isLoged());
        String ccid = UserCache.getCurrentCCID();

        // Logs out so the login page starts with no account; the CCID kept above must come back
        // once the login succeeds.
        UserCache.resetAccount();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new ComiIntent.Builder(RuntimeEnvironment.getApplication(), LoginActivity.class).build()).setup().get();
        type(login, R.id.login_phone_num_input, "13800000021");
        // secret22 differs from the registered secret21, so this first attempt must fail.
        type(login, R.id.login_password_input, "secret22");
        click(login, R.id.login_btn);
        waitFor(() -> login.getString(R.string.login_error_account_or_password).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        type(login, R.id.login_password_input, "secret21");
        click(login, R.id.login_btn);
        waitFor(login::isFinishing);
        assertEquals(100, shadowOf(login).getResultCode());
        assertEquals(ccid, UserCache.getCurrentCCID());
    }

    @Test
    public void deletingThePhoneNumberDisablesSubmit() throws Exception {
        RegisterActivity register = openRegisterPage();
        type(register, R.id.register_phone_num_input, "13800000031");
        type(register, R.id.register_captcha_input, "123456");
        type(register, R.id.register_password_input, "secret31");
        assertTrue(register.findViewById(R.id.register_btn).isEnabled());
        // Clearing the phone number alone must disable the button, even with the other two fields
        // still filled.
        type(register, R.id.register_phone_num_input, "");
        assertTrue(!register.findViewById(R.id.register_btn).isEnabled());
    }

    @Test
    public void pickingQatarFillsItsDialingCode() throws Exception {
        RegisterActivity register = openRegisterPage();
        click(register, R.id.register_region_area);
        Intent pick = shadowOf(register).getNextStartedActivity();
        // The result carries only the ISO code, so the page must derive the dialing code from it.
        shadowOf(register).receiveResult(pick, Activity.RESULT_OK, new ComiIntent.Builder().putCountryISO("QA").build());
        assertEquals("+974", ((TextView) register.findViewById(R.id.register_region_code)).getText().toString());
    }

    @Test
    public void weiboSignInOnAPhoneWithoutWeiboFails() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new ComiIntent.Builder(RuntimeEnvironment.getApplication(), LoginActivity.class).build()).setup().get();
        // Neither WeChat nor QQ is installed, so only Weibo (which can sign in without its app) is offered.
        assertEquals(android.view.View.GONE, login.findViewById(R.id.icon_login_wechat).getVisibility());
        assertEquals(android.view.View.GONE, login.findViewById(R.id.icon_login_qq).getVisibility());
        click(login, R.id.icon_login_weibo);
        waitFor(() -> login.getString(R.string.login_error_toast_normal).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(!UserCache.isLoged() && !login.isFinishing());
    }
}
