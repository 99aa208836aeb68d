/*
 * Opens the game centre with no one logged in, waits until the list has bound its third row, and
 * checks two titles and that the login tip is visible. Tapping the first row's button must turn
 * its text to Install and add at least one entry to SettingsEndpoints.REPORTS, the first new one a
 * download line for that package at version 12. Installing the same package in the shadow package
 * manager and calling GameCenterTask.checkReportInstalledGames must then make the last report an
 * installed line for it.
 */
package com.fentera.comi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.fentera.comi.R;
import com.fentera.comi.data.BaseDB;
import com.fentera.comi.task.business.GameCenterTask;
import com.fentera.comi.user.ComiUser;
import com.fentera.comi.user.UserCache;
import com.fentera.skin.manager.loader.SkinManager;
import com.icomicohd.stub.SettingsEndpoints;
import com.icomicohd.stub.StubServer;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The game centre: the list from games_center, a download and the signed reports. */
@RunWith(RobolectricTestRunner.class)
public class GameCenterActivityTest {

    /**
     * Prepares the server, skin, database session and user state in this order, before the test
     * builds the activity.
     */
    @Before
    public void setUp() throws Exception {
        StubServer.start();
        SoLoader.setInTestMode(); // Fresco's native loader has no library folder here
        SkinManager.getInstance().init(RuntimeEnvironment.getApplication());
        BaseDB.getSession(RuntimeEnvironment.getApplication());
        ComiUser.init(RuntimeEnvironment.getApplication());
        UserCache.resetAccount(); // no one logged in from an earlier test
        // ButterKnife's debounced clicks are dropped while this static flag is false, so it is
        // forced on in case a click in an earlier test left it off.
        ReflectionHelpers.setStaticField(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Checks the condition first, then sleeps 20 ms and runs the main looper's queued work, at
     * most 3000 times (about a minute); the final assertTrue fails the test if the condition still
     * does not hold.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 3000 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /**
     * Measures and lays out the list at 360 by 2000 on every call, so the layout manager binds
     * whatever rows the adapter holds by then; returns null while the row at that position does
     * not exist yet.
     */
    private static TextView row(GameCenterActivity activity, int position, int id) {
        RecyclerView list = activity.findViewById(R.id.pull_refresh_recycler_recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 360, 2000);
        View item = list.getLayoutManager().findViewByPosition(position);
        return item == null ? null : (TextView) item.findViewById(id);
    }

    @Test
    public void listsDownloadsAndReportsTheGames() throws Exception {
        GameCenterActivity activity = Robolectric.setupActivity(GameCenterActivity.class);
        waitFor(() -> row(activity, 2, R.id.game_item_tv_main_title) != null);
        assertEquals("Star Farm", row(activity, 0, R.id.game_item_tv_main_title).getText().toString());
        assertEquals("Tile Quest", row(activity, 2, R.id.game_item_tv_main_title).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.game_center_layout_login_tip).getVisibility());

        // Counts the reports before the tap, so only entries added after it are checked.
        int reports = SettingsEndpoints.REPORTS.size();
        row(activity, 0, R.id.game_item_tv_operate_btn).performClick();
        waitFor(() -> "Install".equals(row(activity, 0, R.id.game_item_tv_operate_btn).getText().toString())
                && SettingsEndpoints.REPORTS.size() > reports);   // the report goes in its own task
        assertTrue(SettingsEndpoints.REPORTS.subList(reports, SettingsEndpoints.REPORTS.size())
                .get(0).startsWith("download com.example.games.starfarm 12 "));

        // once the game is installed, the next start reports it (with the same signature)
        PackageInfo game = new PackageInfo();
        // The package name and version code match the download report, so the installed report
        // must name the same game.
        game.packageName = "com.example.games.starfarm";
        game.versionCode = 12;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
        GameCenterTask.checkReportInstalledGames();
        waitFor(() -> SettingsEndpoints.REPORTS.get(SettingsEndpoints.REPORTS.size() - 1)
                .startsWith("installed com.example.games.starfarm 12 "));
    }
}
