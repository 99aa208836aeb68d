/*
 * Checks the rank screen and its comic lists against the stub server's data. The pager must load
 * four rank tabs. The third tab shows exactly its three comics and ends its list once the next
 * page comes back empty. A ranks reply of ret 1 must show the error view. hostList puts a lone
 * ContentListFragment in a bare activity and waits for its first rows. Two tests build on it: a
 * refresh asked while the next page is held at the server must reload page one and close the
 * header, and a small drag on a padded list must show no refresh loader. Tests that swap a server
 * handler restore the saved one in finally so later tests get the usual replies.
 */
package com.fentera.comi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import com.fentera.comi.fragment.ContentListFragment;
import com.fentera.comi.fragment.ComiFragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fentera.comi.R;
import com.icomicohd.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Ranks: one tab per server rank; a rank of exactly three comics shows them all in its header. */
@RunWith(RobolectricTestRunner.class)
public class RankActivityTest {
    @Before
    public void setUp() throws Exception {
        HomeTesting.setUp();
    }

    @Test
    public void exclusiveRankOfThreeShowsItsTopThree() throws Exception {
        RankActivity activity = Robolectric.setupActivity(RankActivity.class);
        ViewPager pager = activity.findViewById(R.id.rank_viewpager);
        // The adapter exists only after the ranks reply arrives; four is the number of ranks in
        // the stub data.
        assertTrue(HomeTesting.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4));
        pager.setCurrentItem(2);   // "Exclusive": the three signed comics
        View root = activity.getWindow().getDecorView();
        // Takes the third tab's fragment from the adapter so its own view can be inspected.
        Fragment exclusive = ((ComiFragmentPagerAdapter) pager.getAdapter()).getItem(2);
        assertTrue(HomeTesting.waitFor(() -> {
            // Each poll lays out the window so rows bound since the last poll are measured before
            // their texts are read.
            HomeTesting.layout(root);
            return exclusive.getView() != null && HomeTesting.texts(exclusive.getView()).contains("The Lazy Dragon");
        }));
        List<String> texts = HomeTesting.texts(exclusive.getView());
        assertTrue(texts.toString(), texts.contains("Night Courier") && texts.contains("Tea for Two"));
        // A comic outside those three must not show in this rank.
        assertFalse(texts.toString(), texts.contains("Office Hours"));
        // the next page, asked after the header's third comic, is empty: the footer turns into the end mark
        android.support.v7.widget.RecyclerView list = exclusive.getView().findViewById(R.id.comic_list_recyclerview);
        assertTrue(HomeTesting.waitFor(() -> {
            HomeTesting.layout(root);
            // The last child is the list's footer; while it is still a ListLoadingHolder, the next
            // page has not been handled.
            View last = list.getChildAt(list.getChildCount() - 1);
            return !(list.getChildViewHolder(last) instanceof com.fentera.comi.viewholder.ListLoadingHolder);
        }));
    }

    @Test
    public void failedRanksRequestShowsTheErrorView() throws Exception {
        StubServer server = StubServer.start();
        StubServer.Handler ranks = server.handler("/ranks");
        // Every /ranks request now gets ret 1, the failure the screen must turn into its error
        // view.
        server.register("/ranks", r -> StubServer.Response.json(java.util.Collections.singletonMap("ret", 1)));
        try {
            RankActivity activity = Robolectric.setupActivity(RankActivity.class);
            View error = activity.findViewById(R.id.rank_errorview);
            assertTrue(HomeTesting.waitFor(() -> error.getVisibility() == View.VISIBLE));
        } finally {
            // Puts back the saved handler so later tests see the usual ranks.
            server.register("/ranks", ranks);
        }
    }

    /** A comic list shown on its own, with a base top padding, once its first page shows. */
    private static ContentListFragment hostList(int paddingTop) throws Exception {
        // Every argument except paddingTop is fixed, so both tests get the same comic-rating list.
        ContentListFragment list = ContentListFragment.newInstance(paddingTop, 0, ContentListFragment.ITEM_TYPE_COMIC_RATING,
                "all", "rating", 0L, null, false, null);
        // The Fresco loader is set up before the fragment is added, ahead of any row binding.
        com.fentera.comi.data.image.ComiFrescoLoader.getInstance().init(RuntimeEnvironment.getApplication());
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        // commitNow attaches the fragment at once, so getView below is not null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        RecyclerView rows = list.getView().findViewById(R.id.comic_list_recyclerview);
        assertTrue(HomeTesting.waitFor(() -> {
            HomeTesting.layout(host.getWindow().getDecorView());
            return rows.getChildCount() > 0;
        }));
        return list;
    }

    @Test
    public void aRefreshAskedWhileTheNextPageLoadsReloadsAndClosesTheHeader() throws Exception {
        StubServer server = StubServer.start();
        StubServer.Handler lists = server.handler("/content_list");
        CountDownLatch pageAsked = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        AtomicInteger firstPages = new AtomicInteger();
        // A nonzero comic_id marks a next-page request: it opens pageAsked and holds the server
        // thread up to 30 s on release. A zero comic_id marks a first page and is counted. Both
        // are then passed to the saved handler.
        server.register("/content_list", r -> {
            if (r.json().get("comic_id").getAsLong() != 0) {
                pageAsked.countDown();
                release.await(30, TimeUnit.SECONDS);
            } else {
                firstPages.incrementAndGet();
            }
            return lists.handle(r);
        });
        try {
            ContentListFragment list = hostList(0);
            // From here the next page is held at the server.
            assertTrue(HomeTesting.waitFor(() -> pageAsked.getCount() == 0));   // the next page is on its way
            // Counts first pages so far, so that a reload shows up later as an increase.
            int asked = firstPages.get();
            list.scrollToTop();
            // The header is open while the next page is still held, which is the race under test.
            assertTrue(list.isOverScroll());
            // Releasing the held page must still be followed by a fresh first-page request and a
            // closed header.
            release.countDown();
            assertTrue(HomeTesting.waitFor(() -> firstPages.get() > asked && !list.isOverScroll()));
        } finally {
            // Counted down again in case an assertion failed before the release, so no server
            // thread stays blocked for up to 30 s.
            release.countDown();
            server.register("/content_list", lists);
        }
    }

    @Test
    public void aSmallDragAtTheTopOfAPaddedListStartsNoRefresh() throws Exception {
        // A top padding of 60 px.
        ContentListFragment list = hostList(60);
        RecyclerView rows = list.getView().findViewById(R.id.comic_list_recyclerview);
        // past the touch slop the list takes the drag; then a finger moving 2 px more pulls it 1 px
        for (int[] touch : new int[][] {{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 330},
                {MotionEvent.ACTION_MOVE, 331}, {MotionEvent.ACTION_MOVE, 333}, {MotionEvent.ACTION_UP, 333}}) {
            // Arguments are downTime, eventTime, action, x = 100, y and metaState. The move from
            // 300 to 330 passes the touch slop. The moves to 331 and 333 then add 3 px, which
            // pulls the list about 1.5 px.
            rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, touch[0], 100, touch[1], 0));
        }
        // GONE means the drag never started a refresh.
        assertEquals(View.GONE, list.getView().findViewById(R.id.pull_refresh_loading_layout).getVisibility());
    }
}
