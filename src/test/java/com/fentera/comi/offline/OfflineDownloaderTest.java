/*
 * Robolectric tests drive the OfflineDownloader against StubServer and check each committed
 * episode three ways: its status in the downloader, its files under the episode folder, and its
 * row in BaseDB. setUp starts the server, opens the database session and initialises the
 * downloader. It then runs onExitApp and loadAll so the downloader's list is rebuilt from the
 * store, and waits for isLoaded before any test commits work. Every asynchronous result is awaited
 * with waitFor, which idles the main looper between checks so work posted there gets to run.
 */
package com.fentera.comi.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fentera.comi.data.BaseDB;
import com.fentera.comi.data.db.ComicDownloadData;
import com.icomicohd.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** Downloads: frame lists and files from the server into the offline folder, progress kept in the store. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloaderTest {
    /**
     * Held as a field from instance(); setUp resets it with onExitApp and loadAll before each test
     * instead of making a new one.
     */
    private final OfflineDownloader downloader = OfflineDownloader.instance();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        BaseDB.getSession(RuntimeEnvironment.getApplication());
        OfflineDownloader.init(RuntimeEnvironment.getApplication());
        downloader.onExitApp();
        downloader.loadAll();
        waitFor(downloader::isLoaded);
    }

    /**
     * Polls up to 3000 times with 20 ms sleeps, about 60 seconds at most, running pending
     * main-looper work after each sleep. The final assert fails the test if the condition never
     * held.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Counts regular files recursively. A missing folder makes listFiles return null, which counts
     * as 0.
     */
    private static int countFiles(File dir) {
        int n = 0;
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            n += f.isDirectory() ? countFiles(f) : 1;
        }
        return n;
    }

    private int status(long comicId, long epId) {
        EpDownloadEntity e = downloader.getEpDownload(comicId, epId);
        // Integer.MIN_VALUE marks an episode the downloader holds no entry for, so a wait on
        // status < 0 also ends if the entry vanishes; the assertion that follows tells the two
        // cases apart.
        return e == null ? Integer.MIN_VALUE : e.getStatus();
    }

    /**
     * Counts stored download rows for one comic; a null list from the store counts as zero rows.
     */
    private static int rows(long comicId) {
        int n = 0;
        List<ComicDownloadData> all = BaseDB.loadAllComiDownloadInfo();
        for (ComicDownloadData d : all == null ? new java.util.ArrayList<ComicDownloadData>() : all) {
            if (d.getComic_id() == comicId) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void episodesOfTwoComicsDownloadIntoTheOfflineFolder() throws Exception {
        // Two episodes of comic 102 go in one list and one episode of 103 goes in alone, so both
        // the list and the single-id form of commitEpDownload run.
        downloader.commitEpDownload(102, Arrays.asList(10201L, 10202L));
        downloader.commitEpDownload(103, 10301L);
        // All three must reach status 4 in the same poll. The loop then requires STATUS_FINISHED,
        // three downloaded frames, a positive byte count and three files for each.
        waitFor(() -> status(102, 10201) == 4 && status(102, 10202) == 4 && status(103, 10301) == 4);

        for (long[] key : new long[][]{{102, 10201}, {102, 10202}, {103, 10301}}) {
            assertEquals(EpDownloadEntity.STATUS_FINISHED, status(key[0], key[1]));
            EpDownloadEntity e = downloader.getEpDownload(key[0], key[1]);
            assertEquals(3, e.getDownloadedFrame());
            assertTrue(e.getDownloadEndBytes() > 0);
            assertEquals(3, countFiles(new File(EpDownloadEntityPrivate.getEpFolder(key[0], key[1]))));
        }
        // The reader is sent to the local copy of a downloaded frame.
        String local = downloader.tryReplaceOneResourceUrl(102, 10201, "files/img/frame_102_1_1.png");
        assertTrue(local, local.startsWith("file:"));
        // Replaces "file:" and any slashes after it with a single slash, turning the URL into an
        // absolute path that must name an existing file.
        assertTrue(new File(local.replaceFirst("^file:/*", "/")).isFile());

        // The progress is stored: once the rows are saved as finished, a restart loads them back.
        waitFor(() -> BaseDB.loadAllComiDownloadInfo().stream().filter(d -> d.getStatus() == EpDownloadEntity.STATUS_FINISHED).count() == 3);
        // onExitApp followed by loadAll acts as a restart, so the three entries can only come back
        // from the stored rows.
        downloader.onExitApp();
        downloader.loadAll();
        waitFor(downloader::isLoaded);
        assertEquals(3, downloader.getAllDownloadList().size());
        assertEquals(EpDownloadEntity.STATUS_FINISHED, status(103, 10301));

        // Deleting removes the files and the stored row.
        downloader.deleteComicDown(103);
        File folder = new File(EpDownloadEntityPrivate.getEpFolder(103, 10301));
        // Deletion completes asynchronously, so the stored row and the folder are polled together.
        waitFor(() -> rows(103) == 0 && !folder.exists());
        assertEquals(0, rows(103));
        // Deleting comic 103 leaves comic 102's two rows in place.
        assertEquals(2, rows(102));
        assertTrue(!folder.exists());
    }

    @Test
    public void aPaidEpisodeIsNotServedAndFails() throws Exception {
        downloader.commitEpDownload(101, 10103L);
        // The wait ends on any negative status, but only STATUS_ERROR passes the next assertion.
        waitFor(() -> status(101, 10103) < 0);
        assertEquals(EpDownloadEntity.STATUS_ERROR, status(101, 10103));
        // The server refuses its frame list: nothing is written for it.
        assertTrue(!new File(EpDownloadEntityPrivate.getEpFolder(101, 10103)).exists());
    }
}
