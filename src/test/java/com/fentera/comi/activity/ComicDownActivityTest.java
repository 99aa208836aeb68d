/*
 * Tests the download flow under Robolectric: choosing episodes in ComicDownSelectActivity;
 * listing, deleting, pausing and restarting them in ComicDownActivity; and reading a downloaded
 * episode from the bookcase's offline page with no network. Every test shares the
 * OfflineDownloader singleton. setUp calls its onExitApp, reloads all records and waits until they
 * are loaded. Downloads run on background threads, so tests poll through HomeTesting.waitFor and
 * assert on its result. Clicks go through click, which drains the main looper so dialogs and
 * started intents appear before they are checked.
 */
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
import com.fentera.comi.data.model.ComicEpisode;
import com.fentera.comi.data.model.ComicInfo;
import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.fragment.BookCaseFragment;
import com.fentera.comi.reader.activity.CoolReaderActivity;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.task.business.ComicDetailsTask;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** Choosing episodes to download (checks, Wi-Fi prompt) and managing a comic's downloads. */
@RunWith(RobolectricTestRunner.class)
public class ComicDownActivityTest {
    /**
     * The single downloader instance, shared by every test and by the activities under test.
     */
    private final OfflineDownloader downloader = OfflineDownloader.instance();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Fresco's native loader has no library folder under Robolectric
        com.facebook.soloader.SoLoader.setInTestMode();
        com.fentera.skin.manager.loader.SkinManager.getInstance().init(RuntimeEnvironment.getApplication());
        BaseDB.getSession(RuntimeEnvironment.getApplication());
        OfflineDownloader.init(RuntimeEnvironment.getApplication());
        // Calls onExitApp on the shared downloader before loadAll reads its records again. The
        // wait holds the test until isLoaded reports true.
        downloader.onExitApp();
        downloader.loadAll();
        waitFor(downloader::isLoaded);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Turns HomeTesting.waitFor's boolean result into an assertion, so a condition that never
        // holds fails the test.
        assertTrue(HomeTesting.waitFor(done));
    }

    private int status(long comicId, long epId) {
        EpDownloadEntity e = downloader.getEpDownload(comicId, epId);
        // A missing record maps to Integer.MIN_VALUE, which no status in these tests matches, so
        // waits can poll before a record exists without a null check.
        return e == null ? Integer.MIN_VALUE : e.getStatus();
    }

    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks a button in the most recent dialog and returns that dialog, so the caller can tell it
     * apart from the next one.
     */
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
        // Comic 101 has three episodes, and the list becomes visible once they have loaded.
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
        // A mobile connection makes getActiveNetworkType report MOBILE_UNKNOW_ACTIVE, the
        // non-Wi-Fi case in which the page asks before downloading.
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
        // The buy prompt is a second dialog that is still showing after the network prompt's right
        // button was pressed; its left button is pressed next.
        assertTrue(buy != prompt && buy.isShowing());
        clickDialogButton(R.id.confirm_dlg_tv_btn_left);

        // The page hands over to the downloads list and finishes.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ComicDownActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
        // Waits until both free episodes report status 4 and checks that this is STATUS_FINISHED.
        // Episode 10103, the paid one that was held back, must have no record at all.
        waitFor(() -> status(101, 10101) == 4 && status(101, 10102) == 4);
        assertEquals(EpDownloadEntity.STATUS_FINISHED, status(101, 10101));
        assertEquals(EpDownloadEntity.STATUS_FINISHED, status(101, 10102));
        assertNull(downloader.getEpDownload(101, 10103));
    }

    @Test
    public void selectAllLeavesOutAnEpisodeAlreadyDownloaded() throws Exception {
        // Episode 10101 is downloaded before the page opens, so select all must skip it.
        downloader.commitEpDownload(101, Arrays.asList(10101L));
        waitFor(() -> status(101, 10101) == 4);
        Intent intent = new ComiIntent.Builder(RuntimeEnvironment.getApplication(), ComicDownSelectActivity.class)
                .putComicDownParam(101, 0).build();
        ComicDownSelectActivity a = Robolectric.buildActivity(ComicDownSelectActivity.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.comic_down_select_list);
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 3);
        click(a.findViewById(R.id.tv_down_select_all));
        // The two other episodes are chosen, and the downloaded one is not chosen a second time.
        assertEquals(2, ((com.fentera.comi.adapter.ComicDownSelectListAdapter) list.getAdapter()).getSelectedCount());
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
        // Running the looper lets the deletion's posted work finish before the record, the page
        // state and the toast are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(downloader.getEpDownload(102, 10201));
        assertTrue(a.isFinishing());
        assertEquals("All downloads of this comic deleted", ShadowToast.getTextOfLatestToast());
    }

    /** Opens a comic's details once (online), which keeps them in the store as the details page does. */
    private static void cacheDetails(long comicId) throws InterruptedException {
        // Set from the listener and read in the wait. It is a one-element array because the
        // anonymous class cannot assign a local.
        final boolean[] done = new boolean[1];
        // Only the online data callback ends the wait; the cache callback does nothing.
        ComicDetailsTask.requestComicDetails(comicId, new StatInfo(), new ComicDetailsTask.ComicDetailsTaskListener() {
            @Override
            public void onDetailsPageDataObtain(int code, ComicInfo comic, List<ComicEpisode> eps) {
                done[0] = true;
            }

            @Override
            public void onDetailsPageCacheObtain(int code, ComicInfo comic, List<ComicEpisode> eps) {
            }
        }, "test");
        waitFor(() -> done[0]);
    }

    /**
     * Lays the view out at 1080 by 1920 and returns it, so a wait condition can force layout with
     * a check that always passes and the RecyclerView creates rows on each round.
     */
    private static View laidOut(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
        return v;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void withTheNetworkGoneTheOfflineListOpensADownloadAndTheReaderReadsIt() throws Exception {
        // The details are fetched while the server can still be reached, so the offline pages can
        // read them from the store later.
        cacheDetails(102);
        downloader.commitEpDownload(102, Arrays.asList(10201L, 10202L));
        waitFor(() -> status(102, 10201) == 4 && status(102, 10202) == 4);
        // The network goes: no connection, and the server's host answers no more.
        System.setProperty(StubServer.PROPERTY, "http://127.0.0.1:1");
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        // The bookcase's offline page lists the comic; a tap opens its downloads.
        com.fentera.comi.user.ComiUser.init(RuntimeEnvironment.getApplication());
        // A plain BaseActivity hosts the bookcase fragment, and commitNow attaches it at once so
        // its view exists for the lines below.
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        BookCaseFragment bookcase = BookCaseFragment.newInstance(null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, bookcase).commitNow();
        bookcase.needShow(0);
        android.support.v4.view.ViewPager pager = bookcase.getView().findViewById(R.id.bookcase_viewpager);
        // Page 2 of the bookcase pager holds the offline list.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView offline = pager.findViewById(R.id.offline_recyclerview);
        // laidOut runs on each round so the RecyclerView creates rows, and the first row must show
        // comic 102's title.
        waitFor(() -> laidOut(offline) != null && offline.getChildCount() > 0
                && "Tea for Two".equals(((TextView) offline.getChildAt(0).findViewById(R.id.offline_comic_title)).getText().toString()));
        click(offline.getChildAt(0));
        Intent downs = shadowOf(host).getNextStartedActivity();
        assertEquals(ComicDownActivity.class.getName(), downs.getComponent().getClassName());

        // The downloads page lists them from the store; a finished one opens in the reader.
        ComicDownActivity a = Robolectric.buildActivity(ComicDownActivity.class, downs).setup().get();
        ListView list = a.findViewById(R.id.comic_down_list);
        waitFor(() -> list.getAdapter().getCount() == 2 && a.findViewById(R.id.layout_down_content).getVisibility() == View.VISIBLE);
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.layout_down_sel_root));
        Intent read = shadowOf(a).getNextStartedActivity();
        assertEquals(CoolReaderActivity.class.getName(), read.getComponent().getClassName());

        // The reader shows the episode's frames from the offline folder.
        CoolReaderActivity reader = Robolectric.buildActivity(CoolReaderActivity.class, read).setup().get();
        View loading = reader.findViewById(R.id.comi_read_loading);
        // The loading view must clear with no error view, so the frames came from the offline
        // folder while there was no network.
        waitFor(() -> laidOut(reader.getWindow().getDecorView()) != null && loading.getVisibility() != View.VISIBLE);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.GONE, reader.findViewById(R.id.comi_read_error).getVisibility());
        assertEquals("Episode 1", ((TextView) reader.findViewById(R.id.reader_opt_txt_title)).getText().toString());
    }

    @Test
    public void pauseAllStopsTheDownloadsAndStartAllRunsThemToTheEnd() throws Exception {
        // The five download threads are kept busy until the test lets them go, so the frames wait in the queue.
        CountDownLatch busy = new CountDownLatch(1);
        // Each of the five tasks blocks on the latch, filling the download executor so the episode
        // frames wait in its queue.
        for (int i = 0; i < 5; i++) {
            ComiTaskExecutor.downloadExecutor().execute(new ComiTaskBase() {
                @Override
                protected void doRun() {
                    try {
                        busy.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            });
        }
        TextView all;
        // The latch is released in finally, so the blocked threads go free even if an assertion
        // fails and later downloads can still run.
        try {
            downloader.commitEpDownload(104, Arrays.asList(10401L, 10402L));
            Intent intent = new ComiIntent.Builder(RuntimeEnvironment.getApplication(), ComicDownActivity.class)
                    .putComicDownParam(104, 1).build();
            ComicDownActivity a = Robolectric.buildActivity(ComicDownActivity.class, intent).setup().get();
            all = a.findViewById(R.id.tv_down_operate_all);
            // Waits until episode 10401 reports status 3, while its frames are still queued, and
            // until the content shows.
            waitFor(() -> status(104, 10401) == 3 && a.findViewById(R.id.layout_down_content).getVisibility() == View.VISIBLE);
            assertEquals("Pause all", all.getText().toString());

            // Pause all takes effect within the click: both episodes report STATUS_PAUSED straight
            // away and the button switches to Start all.
            click(all);
            assertEquals(EpDownloadEntity.STATUS_PAUSED, status(104, 10401));
            assertEquals(EpDownloadEntity.STATUS_PAUSED, status(104, 10402));
            assertEquals("Start all", all.getText().toString());
        } finally {
            busy.countDown();
        }
        // With the threads freed, Start all lets both episodes finish, and the button ends
        // disabled.
        click(all);
        waitFor(() -> status(104, 10401) == 4 && status(104, 10402) == 4);
        assertEquals(EpDownloadEntity.STATUS_FINISHED, status(104, 10402));
        assertFalse(all.isEnabled());
    }
}
