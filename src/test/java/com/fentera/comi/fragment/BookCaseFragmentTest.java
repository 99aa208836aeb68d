/*
 * Seeds the local store with two favourites (101, 102) and two bookmarks (103, 104) through
 * UserDataTask, waits until UserCache reports them, and only then hosts a BookCaseFragment in a
 * plain BaseActivity. The fragment therefore reads a store that already holds the data. No test
 * lets the looper run on its own: waitFor and the fixed idle loops sleep in real time so
 * background work can finish, and advance the Robolectric clock so posted work runs. page()
 * switches the ViewPager and lays out one list so its rows exist as children. The tests then check
 * the favourites and history pages and the edit-mode delete flow.
 */
package com.fentera.comi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fentera.comi.R;
import com.fentera.comi.activity.BaseActivity;
import com.fentera.comi.data.BaseDB;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.user.task.UserDataTask;
import com.icomicohd.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** The bookcase tab: favourites and history from the local store, edit mode, select all, delete. */
@RunWith(RobolectricTestRunner.class)
public class BookCaseFragmentTest {
    private BaseActivity host;
    private BookCaseFragment bookcase;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        com.facebook.soloader.SoLoader.setInTestMode();
        com.fentera.skin.manager.loader.SkinManager.getInstance().init(RuntimeEnvironment.getApplication());
        BaseDB.getSession(RuntimeEnvironment.getApplication());
        UserCache.unInit();
        org.robolectric.util.ReflectionHelpers.setStaticField(butterknife.internal.DebouncingOnClickListener.class, "enabled", true); // a click re-enable dropped with the last test's looper
        UserDataTask.favor(1, 101, 0, "test", null);
        UserDataTask.favor(1, 102, 0, "test", null);
        UserDataTask.bookmark(1, 103, 10302, 0);
        UserDataTask.bookmark(1, 104, 10401, 0);
        // The favour and bookmark calls finish off the main thread, so setup blocks until all four
        // entries can be read back; otherwise the fragment could load an empty or partial
        // bookcase.
        waitFor(() -> UserCache.getFavoritesCount() == 2 && UserCache.queryBookmarkComic(103) != null
                && UserCache.queryBookmarkComic(104) != null);

        host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        bookcase = BookCaseFragment.newInstance(null);
        // commitNow attaches the fragment and creates its view at once, so getView() is usable in
        // page() and needShow(0) reaches a fragment that already has its views.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, bookcase).commitNow();
        bookcase.needShow(0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 3000 times; each round sleeps 20 ms of real time and then advances the main
     * looper clock by 50 ms. The wait is at most about 60 s real (150 s simulated). It ends in an
     * assertion, so a timeout fails the test here instead of returning a value.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    private RecyclerView page(int index, int listId) throws InterruptedException {
        ViewPager pager = bookcase.getView().findViewById(R.id.bookcase_viewpager);
        // Passing false skips the smooth scroll, so the page is selected at once and its list can
        // be found after a single idle.
        pager.setCurrentItem(index, false);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = pager.findViewById(listId);
        // A RecyclerView creates no child rows until it has been measured and laid out, so
        // getChildCount() would stay 0 without this fixed 1080x1920 pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void favouritesAreListedAndUnfavouredInEditMode() throws Exception {
        RecyclerView list = page(0, R.id.favorites_recyclerview);
        waitFor(() -> list.getChildCount() >= 2 && !text(list.getChildAt(0), R.id.favorites_comic_title).isEmpty());
        assertEquals(3, list.getAdapter().getItemCount()); // two comics and the end row
        String first = text(list.getChildAt(0), R.id.favorites_comic_title);
        // Either title may come first, so the test does not depend on the store's ordering.
        assertTrue(first, first.equals("Night Courier") || first.equals("Tea for Two"));

        // Delete with nothing selected: the confirm dialog, then nothing is removed.
        list.getChildAt(0).performLongClick();
        list.getChildAt(0).performClick(); // unselect again
        // Delete still asks for confirmation when nothing is selected. Confirming must then leave
        // both favourites in place.
        bookcase.getView().findViewById(R.id.bookcase_btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dlg_tv_btn_right).performClick();
        // The expected outcome is that nothing changes, so there is no condition to poll for. A
        // fixed ten rounds of 50 ms lets any queued delete run before the count is checked.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        assertEquals(2, UserCache.getFavoritesCount());

        // Edit mode, select all, delete: both leave the store.
        list.getChildAt(0).performLongClick();
        bookcase.getView().findViewById(R.id.bookcase_btn_select_all).performClick();
        // Once every row is selected, the select-all button's label switches to its undo form.
        assertEquals("Unselect all", text(bookcase.getView(), R.id.bookcase_btn_select_all));
        bookcase.getView().findViewById(R.id.bookcase_btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dlg_tv_btn_right).performClick();
        waitFor(() -> UserCache.getFavoritesCount() == 0);
        assertEquals(0, UserCache.getFavoritesCount());
        assertFalse(UserCache.isFavorComic(101));
    }

    @Test
    public void anAnimeFavouriteWithAComicsIdIsKeptOnReload() throws Exception {
        // Favours id 101 a second time, now with 2 as the first argument. The count rising to 3
        // shows that the store keeps this as an entry separate from the comic favourite of 101.
        UserDataTask.favor(2, 101, 0, "test", null);
        waitFor(() -> UserCache.getFavoritesCount() == 3);
        UserCache.refreshUserData(false); // read back from the store, as on the next start
        waitFor(() -> UserCache.getFavoritesCount() > 0);
        // All three must survive the reload, so the entry that shares id 101 is neither merged nor
        // dropped when the cache is rebuilt from the store.
        assertEquals(3, UserCache.getFavoritesCount());
    }

    @Test
    public void historyShowsTheEpisodeTitlesFromTheServer() throws Exception {
        RecyclerView list = page(1, R.id.bookmark_recyclerview);
        // The episode title row starts with "Read to" only once the title has arrived. Waiting for
        // that prefix, and not merely for rows to exist, avoids reading a placeholder.
        waitFor(() -> list.getChildCount() >= 2 && text(list.getChildAt(0), R.id.bookmark_ep_title).startsWith("Read to"));
        String ep = text(list.getChildAt(0), R.id.bookmark_ep_title);
        assertTrue(ep, ep.equals("Read to Episode 2") || ep.equals("Read to Episode 1"));
    }
}
