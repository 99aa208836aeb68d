package com.fentera.comi.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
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

import java.util.List;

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
        assertTrue(HomeTesting.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4));
        pager.setCurrentItem(2);   // "Exclusive": the three signed comics
        View root = activity.getWindow().getDecorView();
        Fragment exclusive = ((ComiFragmentPagerAdapter) pager.getAdapter()).getItem(2);
        assertTrue(HomeTesting.waitFor(() -> {
            HomeTesting.layout(root);
            return exclusive.getView() != null && HomeTesting.texts(exclusive.getView()).contains("The Lazy Dragon");
        }));
        List<String> texts = HomeTesting.texts(exclusive.getView());
        assertTrue(texts.toString(), texts.contains("Night Courier") && texts.contains("Tea for Two"));
        assertFalse(texts.toString(), texts.contains("Office Hours"));
        // the next page, asked after the header's third comic, is empty: the footer turns into the end mark
        android.support.v7.widget.RecyclerView list = exclusive.getView().findViewById(R.id.comic_list_recyclerview);
        assertTrue(HomeTesting.waitFor(() -> {
            HomeTesting.layout(root);
            View last = list.getChildAt(list.getChildCount() - 1);
            return !(list.getChildViewHolder(last) instanceof com.fentera.comi.viewholder.ListLoadingHolder);
        }));
    }

    @Test
    public void failedRanksRequestShowsTheErrorView() throws Exception {
        StubServer server = StubServer.start();
        StubServer.Handler ranks = server.handler("/ranks");
        server.register("/ranks", r -> StubServer.Response.json(java.util.Collections.singletonMap("ret", 1)));
        try {
            RankActivity activity = Robolectric.setupActivity(RankActivity.class);
            View error = activity.findViewById(R.id.rank_errorview);
            assertTrue(HomeTesting.waitFor(() -> error.getVisibility() == View.VISIBLE));
        } finally {
            server.register("/ranks", ranks);
        }
    }
}
