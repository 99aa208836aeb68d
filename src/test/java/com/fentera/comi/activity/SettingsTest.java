/*
 * Tests the settings screen with the stub server and real files. setUp starts the server, prepares
 * Fresco's native loader, the skin manager, the database and the user module, signs out any
 * account, and reopens ButterKnife's click gate. Taps go through tap, which idles the main looper
 * after each click, and the local waitFor polls for a minute at most. The tests clear the cache
 * and reading history, set the read and video levels, move the offline folder to a second volume,
 * check for updates, open two links, and log out through the confirm dialog. tearDown puts back
 * the static update flag and the SD card path that tests change.
 */
package com.fentera.comi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.fentera.comi.BaseConfig;
import com.fentera.comi.R;
import com.fentera.comi.data.BaseDB;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.FileTool;
import com.fentera.comi.toolbox.PreferenceTool;
import com.fentera.comi.toolbox.SDCardTool;
import com.fentera.comi.user.ComiUser;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.web.activity.ComiWebBrowserActivity;
import com.fentera.skin.manager.loader.SkinManager;
import com.icomicohd.stub.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The settings screen (SettingActivity with its SettingFragment), against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        // Only the running server matters; the returned instance is not needed.
        StubServer.start();
        SoLoader.setInTestMode(); // Fresco's native loader has no library folder here
        SkinManager.getInstance().init(RuntimeEnvironment.getApplication());
        BaseDB.getSession(RuntimeEnvironment.getApplication());
        ComiUser.init(RuntimeEnvironment.getApplication());
        // Each test starts signed out, as logsOutAfterConfirming checks.
        UserCache.resetAccount();
        // ButterKnife lets one click through per main-looper turn; a turn dropped by the last test
        // would keep it shut
        ReflectionHelpers.setStaticField(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
    }

    @After
    public void tearDown() {
        // Static values changed by a test are reset so later tests start from the defaults.
        AppInfo.SUPPORT_CHECK_UPDATE = false;
        SDCardTool.resetSlaverSDCard();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // 3000 rounds of 20 ms make a one-minute cap; each round sleeps first, then idles, so the
        // next check sees callbacks posted meanwhile.
        for (int i = 0; i < 3000 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The final call decides pass or fail.
        assertTrue(done.call());
    }

    /**
     * Writes 4096 zero bytes, so the cache size shown starts with "4" once counted.
     */
    private static void write(File file) throws Exception {
        // Parent folders may not exist yet, so they are created first.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[4096]);
        }
    }

    /** A tap, then the main looper's turn (ButterKnife lets the next tap through only after it). */
    private static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(SettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void clearsCacheAndHistoryAndSetsTheQualities() throws Exception {
        File cached = new File(FileTool.getDiskCacheDir(), "img/a.bin");
        write(cached);
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        // The cache size is computed asynchronously, so the test waits for the 4 KB file to show.
        waitFor(() -> text(activity, R.id.tv_cache_size).startsWith("4"));

        tap(activity.findViewById(R.id.set_item_clean_cache));
        // "0B" appears once the cache folder is emptied.
        waitFor(() -> text(activity, R.id.tv_cache_size).equals("0B"));
        assertFalse(cached.exists());

        tap(activity.findViewById(R.id.set_item_clean_read));
        waitFor(() -> "Reading history cleared".equals(ShadowToast.getTextOfLatestToast()));

        tap(activity.findViewById(R.id.set_item_read_level));
        Intent read = shadowOf(activity).getNextStartedActivity();
        // The level screen is built from the intent the settings page started, so it gets the same
        // extras.
        ReadLevelSetActivity level = Robolectric.buildActivity(ReadLevelSetActivity.class, read).setup().get();
        tap(level.findViewById(R.id.level_item_standard_wifi));
        // Standard quality on wifi is stored as 2; the default of 3 is returned only when nothing
        // was saved.
        assertEquals(2, PreferenceTool.loadInt("read_image_level_wifi", 3));
        assertEquals(View.VISIBLE, level.findViewById(R.id.iv_level_sel_standard_wifi).getVisibility());

        tap(activity.findViewById(R.id.set_item_video_level));
        Intent video = shadowOf(activity).getNextStartedActivity();
        VideoLevelSetActivity videoLevel = Robolectric.buildActivity(VideoLevelSetActivity.class, video).setup().get();
        tap(videoLevel.findViewById(R.id.video_level_item_super_2g));
        // The super level on 2g is stored as 2; the default of 0 means unset.
        assertEquals(2, PreferenceTool.loadInt("video_play_level_2g", 0));
    }

    @Test
    public void movesTheOfflineFolderToTheSdCard() throws Exception {
        // a second volume, as a phone with an SD card has
        String primary = Environment.getExternalStorageDirectory().getPath();
        // The fake volume is a folder under the app's cache directory.
        File card = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sdcard1/Android/data/x/");
        card.mkdirs();
        // Arguments are path, block count, free blocks and available blocks; the card gets 1500
        // free blocks against the primary's 500.
        ShadowStatFs.registerStats(primary, 1000, 500, 500);
        ShadowStatFs.registerStats(card.getPath() + "/", 2000, 1500, 1500);
        // The trailing slash matches the path registered above; tearDown's resetSlaverSDCard
        // undoes this field.
        ReflectionHelpers.setStaticField(SDCardTool.class, "slaverSDCard", card.getPath() + "/");
        String oldDir = BaseConfig.getOfflineDownloadPath();
        // A file in the old offline folder shows whether the content moves.
        write(new File(oldDir, "101/1/frame.png"));

        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        tap(activity.findViewById(R.id.set_item_cache_dir));
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.layout_sdcard_slave));
        tap(dialog.findViewById(R.id.tv_confirm_btn_right));

        // The path has changed by the time the confirm tap returns, while the files move in the
        // background and are awaited below.
        String newDir = BaseConfig.getOfflineDownloadPath();
        assertTrue(newDir.startsWith(card.getPath()));
        assertEquals(newDir, text(activity, R.id.tv_cachedir));
        waitFor(() -> new File(newDir, "101/1/frame.png").exists());
        // The old copy goes only after the new one exists, so the two are awaited in turn.
        waitFor(() -> !new File(oldDir, "101/1/frame.png").exists());
    }

    @Test
    public void checksForUpdatesAndOpensTheLinks() throws Exception {
        AppInfo.SUPPORT_CHECK_UPDATE = true; // a channel that offers the manual check
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        tap(activity.findViewById(R.id.set_item_check_update));
        // the stand-in offers version 9999
        waitFor(() -> activity.findViewById(R.id.update_new_tip).getVisibility() == View.VISIBLE);

        tap(activity.findViewById(R.id.set_item_use_legacy));
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComiWebBrowserActivity.class.getName(), terms.getComponent().getClassName());
        // toUri(0) includes the intent's data, where the terms page link shows.
        assertTrue(terms.toUri(0).contains("legacy.html"));
        tap(activity.findViewById(R.id.set_item_score));
        // The score item starts an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void logsOutAfterConfirming() throws Exception {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        assertEquals("Not signed in", text(activity, R.id.txt_set_login));
        // The return value is not needed; the label changing to the account's name shows the login
        // finished.
        ComiUser.loginAccount("13900000009", "vip123", 4);
        waitFor(() -> "Vip Reader".equals(text(activity, R.id.txt_set_login)));

        tap(activity.findViewById(R.id.set_item_logout));
        Dialog confirm = ShadowDialog.getLatestDialog();
        tap(confirm.findViewById(R.id.confirm_dlg_tv_btn_left)); // changed their mind
        // Cancelling leaves the account signed in.
        assertTrue(UserCache.isLoged());
        tap(activity.findViewById(R.id.set_item_logout));
        // The right button confirms the logout.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dlg_tv_btn_right));
        waitFor(() -> "Not signed in".equals(text(activity, R.id.txt_set_login)));
        // The logout item is hidden once no one is signed in.
        assertEquals(View.GONE, activity.findViewById(R.id.set_item_logout).getVisibility());
        assertFalse(UserCache.isLoged());
    }
}
