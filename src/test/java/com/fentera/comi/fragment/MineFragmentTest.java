/*
 * Hosts MineFragment in a plain BaseActivity with the Choreographer paused, so frame-driven
 * animation moves only when run() advances the main looper clock. A test logs in through
 * ComiUser.loginAccount as the login page does, then reads header views and taps rows. Every view
 * lookup lays the ListView out again, so header and rows exist and reflect the latest binding.
 * run() gives background work real time and the clock simulated time; waitFor repeats it until a
 * condition holds.
 */
package com.fentera.comi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentera.comi.R;
import com.fentera.comi.activity.BaseActivity;
import com.fentera.comi.activity.DutyListActivity;
import com.fentera.comi.activity.LevelDetailActivity;
import com.fentera.comi.activity.LoginActivity;
import com.fentera.comi.activity.WealthDetailActivity;
import com.fentera.comi.data.BaseDB;
import com.fentera.comi.user.ComiUser;
import com.fentera.comi.user.UserCache;
import com.icomicohd.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The Mine tab: the header follows the account, a VIP checks in from it, its rows open their screens. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    private BaseActivity host;
    private MineFragment mine;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        com.facebook.soloader.SoLoader.setInTestMode();
        com.fentera.skin.manager.loader.SkinManager.getInstance().init(RuntimeEnvironment.getApplication());
        BaseDB.getSession(RuntimeEnvironment.getApplication());
        ComiUser.init(RuntimeEnvironment.getApplication());
        // The first assertion of the test expects the logged-out header, so the account is reset
        // before the fragment is created.
        UserCache.resetAccount();
        ShadowChoreographer.setPaused(true); // the coin's flight follows the clock
        host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        mine = MineFragment.newInstance(null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        mine.needShow(0);
        // run(500) is ten steps of 50 ms, so the fragment's first load has half a simulated second
        // to settle.
        run(500);
    }

    /**
     * Each step sleeps 10 ms of real time for background threads, then advances the clock 50 ms.
     * For example, run(100) is two steps: 20 ms real and 100 ms simulated.
     */
    private static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Up to 6000 single-step rounds, about 60 s real and 300 s simulated, and then an assertion,
     * so a timeout fails the test here.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 6000 && !done.getAsBoolean(); i++) {
            run(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private View view(int id) {
        ListView list = mine.getView().findViewById(R.id.listview_mine);
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        // The 2000-pixel height is tall enough for the ListView to bind every row that the tests
        // look up.
        list.layout(0, 0, 360, 2000);
        return list.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private String clickOpens(int id) throws InterruptedException {
        view(id).performClick();
        // Two clock steps let any work posted by the click run before the started intent is read.
        run(100);
        return shadowOf(host).getNextStartedActivity().getComponent().getClassName();
    }

    private void login(String phone, String password) throws InterruptedException {
        assertTrue(ComiUser.loginAccount(phone, password, 4)); // as the login page does
        // Waits for both the logged-in state and the visible check-in button, so the header has
        // been rebound with the new account before its texts are read.
        waitFor(() -> UserCache.isLoged() && view(R.id.mine_tv_vip_checkin).getVisibility() == View.VISIBLE);
    }

    @Test
    public void headerFollowsTheAccountAndAVipChecksIn() throws Exception {
        assertEquals(host.getString(R.string.account_unlogin), text(R.id.mine_txt_nickname));
        assertEquals(LoginActivity.class.getName(), clickOpens(R.id.mine_img_avatar));

        login("13900000009", "vip123");
        assertEquals("Vip Reader", text(R.id.mine_txt_nickname));
        assertEquals(host.getString(R.string.mine_level, 3), text(R.id.mine_txt_level));
        assertEquals(View.VISIBLE, view(R.id.mine_img_vip).getVisibility());
        assertEquals("100", text(R.id.mine_txt_wealth));

        // Check-in shows a toast for 10 coins, raises the wealth from 100 to 110 and hides the
        // check-in button, as the assertions below check.
        view(R.id.mine_tv_vip_checkin).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(host.getString(R.string.vip_checkined_toast, 10), ShadowToast.getTextOfLatestToast());
        assertEquals("110", text(R.id.mine_txt_wealth));
        assertEquals(View.GONE, view(R.id.mine_tv_vip_checkin).getVisibility());

        // Each row is tapped in turn; each tap must start its own screen.
        assertEquals(WealthDetailActivity.class.getName(), clickOpens(R.id.mine_txt_details));
        assertEquals(DutyListActivity.class.getName(), clickOpens(R.id.mine_main_layout_duty));
        assertEquals(LevelDetailActivity.class.getName(), clickOpens(R.id.mine_layout_level));
    }
}
