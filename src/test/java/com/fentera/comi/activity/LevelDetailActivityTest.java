/*
 * Logs in an account the server already holds, waits for the level config to load, then opens the
 * level page and checks that it shows the account's name and level 3. Both the login and the
 * config query finish before the activity is built. The page's layout is redone on each poll
 * because its texts are filled in the background.
 */
package com.fentera.comi.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.fentera.comi.ComiIntent;
import com.fentera.comi.data.BaseDB;
import com.fentera.comi.task.business.LevelConfigTask;
import com.fentera.comi.user.ComiUser;
import com.fentera.comi.user.UserCache;
import com.icomicohd.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** The level page: the account's level, from the account and the level config the app keeps. */
@RunWith(RobolectricTestRunner.class)
public class LevelDetailActivityTest {
    @Before
    public void setUp() throws Exception {
        StubServer.start();
        com.facebook.soloader.SoLoader.setInTestMode(); // Fresco's native loader has no library folder here
        com.fentera.skin.manager.loader.SkinManager.getInstance().init(RuntimeEnvironment.getApplication());
        BaseDB.getSession(RuntimeEnvironment.getApplication());
        ComiUser.init(RuntimeEnvironment.getApplication());
        UserCache.resetAccount();
    }

    /**
     * Polls up to 3000 times, 20 ms apart, running the main looper each time; the closing assert
     * fails the test on timeout.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 3000 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    @Test
    public void showsTheAccountsLevel() throws Exception {
        assertTrue(ComiUser.loginAccount("13900000009", "vip123", 4)); // the server's seeded account
        waitFor(UserCache::isLoged);
        String name = UserCache.getCurrentAccount().mUserName;
        // A one-element array lets the callback lambda record completion, since a captured local
        // must stay effectively final.
        final boolean[] levels = new boolean[1];
        LevelConfigTask.queryLevelConfig(() -> levels[0] = true); // the cache the app fills at start
        waitFor(() -> levels[0]);

        LevelDetailActivity activity = Robolectric.buildActivity(LevelDetailActivity.class,
                new ComiIntent.Builder(RuntimeEnvironment.getApplication(), LevelDetailActivity.class).build()).setup().get();
        View root = activity.getWindow().getDecorView();
        // Measures and lays out the whole window on every poll so that views filled after the data
        // arrives take part, then looks for the name among the shown texts.
        waitFor(() -> {
            root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 360, 2000);
            return HomeTesting.texts(root).toString().contains(name);
        });
        String shown = HomeTesting.texts(root).toString();
        assertTrue(shown, shown.contains(name));
        assertTrue(shown, shown.contains(activity.getString(com.fentera.comi.R.string.mine_level, 3))); // 320 points
    }
}
