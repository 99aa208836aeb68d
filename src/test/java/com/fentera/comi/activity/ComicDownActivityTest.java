package com.fentera.comi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.data.BaseDB;
import com.fentera.comi.offline.EpDownloadEntity;
import com.fentera.comi.offline.OfflineDownloader;
import com.icomicohd.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Choosing episodes to download (checks, Wi-Fi prompt) and managing a comic's downloads. */
@RunWith(RobolectricTestRunner.class)
public class ComicDownActivityTest {
    private final OfflineDownloader downloader = OfflineDownloader.instance();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Fresco's native loader has no library folder under Robolectric
        com.facebook.soloader.SoLoader.setInTestMode();
        com.fentera.skin.manager.loader.SkinManager.getInstance().init(RuntimeEnvironment.getApplication());
        BaseDB.getSession(RuntimeEnvironment.getApplication());
        OfflineDownloader.init(RuntimeEnvironment.getApplication());
        downloader.onExitApp();
        downloader.loadAll();
        waitFor(downloader::isLoaded);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private int status(long comicId, long epId) {
        EpDownloadEntity e = downloader.getEpDownload(comicId, epId);
        return e == null ? Integer.MIN_VALUE : e.getStatus();
    }

    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog clickDialogButton(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        click(d.findViewById(id));
        return d;
    }

    @Test
    public void chosenEpisodesDownloadAfterTheNetworkPromptAndAPaidOneIsHeldBack() throws Exception {
        Intent intent = new ComiIntent.Builder(RuntimeEnvironment.getApplication(), ComicDownSelectActivity.class)
                .putComicDownParam(101, 0).build();
        ActivityController<ComicDownSelectActivity> c = Robolectric.buildActivity(ComicDownSelectActivity.class, intent).setup();
        ComicDownSelectActivity a = c.get();
        RecyclerView list = a.findViewById(R.id.comic_down_select_list);
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 3);
        assertEquals(3, list.getAdapter().getItemCount());

        // Nothing chosen: start does nothing.
        click(a.findViewById(R.id.tv_down_select_startdown));
        assertNull(ShadowDialog.getLatestDialog());

        // Storage allowed, on a mobile network.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_MOBILE, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        assertEquals(com.fentera.comi.toolbox.DeviceInfo.MOBILE_UNKNOW_ACTIVE, com.fentera.comi.toolbox.DeviceInfo.getActiveNetworkType());
        click(a.findViewById(R.id.tv_down_select_all));
        click(a.findViewById(R.id.tv_down_select_startdown));
        // Not on Wi-Fi: asked first.
        Dialog prompt = clickDialogButton(R.id.confirm_dlg_tv_btn_right);
        // The paid episode is not bought: the buy prompt, the free ones already started.
        Dialog buy = ShadowDialog.getLatestDialog();
        assertTrue(buy != prompt && buy.isShowing());
        clickDialogButton(R.id.confirm_dlg_tv_btn_left);

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ComicDownActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
        waitFor(() -> status(101, 10101) == 4 && status(101, 10102) == 4);
        assertEquals(EpDownloadEntity.STATUS_FINISHED, status(101, 10101));
        assertEquals(EpDownloadEntity.STATUS_FINISHED, status(101, 10102));
        assertNull(downloader.getEpDownload(101, 10103));
    }

    @Test
    public void downloadsOfAComicAreListedAndDeleted() throws Exception {
        downloader.commitEpDownload(102, Arrays.asList(10201L, 10202L));
        waitFor(() -> status(102, 10201) == 4 && status(102, 10202) == 4);

        Intent intent = new ComiIntent.Builder(RuntimeEnvironment.getApplication(), ComicDownActivity.class)
                .putComicDownParam(102, 1).build();
        ComicDownActivity a = Robolectric.buildActivity(ComicDownActivity.class, intent).setup().get();
        ListView list = a.findViewById(R.id.comic_down_list);
        waitFor(() -> list.getAdapter().getCount() == 2 && a.findViewById(R.id.layout_down_content).getVisibility() == View.VISIBLE);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Downloaded", ((TextView) row.findViewById(R.id.tv_down_sel_status)).getText().toString());

        // Edit, select all, delete: the comic has no downloads left and the page closes.
        a.mComiTitleBar.findViewById(R.id.titlebar_right_txt1).performClick();
        a.onClick(a.findViewById(R.id.tv_down_edit_select_all));
        assertEquals("Delete(2)", ((TextView) a.findViewById(R.id.tv_down_edit_btn)).getText().toString());
        a.onClick(a.findViewById(R.id.tv_down_edit_btn));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(downloader.getEpDownload(102, 10201));
        assertTrue(a.isFinishing());
        assertEquals("All downloads of this comic deleted", ShadowToast.getTextOfLatestToast());
    }
}
