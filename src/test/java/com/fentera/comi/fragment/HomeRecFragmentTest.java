/*
 * Checks the comic showcase in two ways. Some tests host a full HomeRecFragment through
 * HomeTesting.host and inspect its list; they lay views out by hand with HomeTesting.layout and
 * read the visible strings with HomeTesting.texts, because rows are only bound once laid out.
 * Those tests cover the server's areas, the entrance buttons, the guess-you-like change button and
 * the "more" screens opened from area titles. The other tests build single row views
 * (EntranceView, Poster1RankT, Poster3V490TC) inside a bare Activity and feed them hand-made
 * RecArea or RecRelatedController data. They check tap handling and how layout behaves when a row
 * is bound again with new data.
 */
package com.fentera.comi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fentera.comi.R;
import com.fentera.comi.activity.HomeTesting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The comic showcase: the server's areas become rows, with titles, posters and the guess-you-like rows; area titles open the "more" lists. */
@RunWith(RobolectricTestRunner.class)
public class HomeRecFragmentTest {
    @Before
    public void setUp() throws Exception {
        HomeTesting.setUp();
        // A screen's BaseActivity starts the image loader; this host is a plain FragmentActivity.
        com.fentera.comi.data.image.ComiFrescoLoader.getInstance().init(com.fentera.comi.toolbox.AppInfo.getApplicationContext());
    }

    @Test
    public void showcaseShowsAreasFromServer() throws Exception {
        FragmentActivity host = HomeTesting.host(HomeRecFragment.newInstance(1, false), R.id.homepage_listview);
        RecyclerView list = host.findViewById(R.id.homepage_listview);
        View root = host.getWindow().getDecorView();
        // The decor view is laid out first so the list has a size, its first rows exist, and the
        // touch below lands on it.
        HomeTesting.layout(root);
        // A finger lifted off the list asks the rows, the banner's pages too, to retry failed images.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        // Scrolling to position 3 and laying out again binds rows further down, so texts of areas
        // below the first screen can be found.
        list.scrollToPosition(3);
        HomeTesting.layout(root);
        List<String> texts = HomeTesting.texts(root);
        assertTrue(texts.toString(), texts.contains("Popular now"));
        assertTrue(texts.toString(), texts.contains("Ranks"));
        // The "All comics" area (two posters a row) shows its comics' titles too.
        int all = 0;
        // Scans each adapter position, scrolling to it and laying out, until the list's visible
        // texts include the "All comics" title. If the title is never found, all stays 0 and the
        // assertion below fails; a match at position 0 would fail the same way.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            HomeTesting.layout(root);
            if (HomeTesting.texts(list).contains("All comics")) {
                all = i;
                break;
            }
        }
        assertTrue(all > 0);
        // Two positions past the title, the area's poster rows are bound, while the title row may
        // still be on screen.
        list.scrollToPosition(all + 2);
        HomeTesting.layout(root);
        texts = HomeTesting.texts(list);
        int at = texts.indexOf("All comics");
        // Only the texts from the area title onward are searched, so "Office Hours" has to come
        // from rows below "All comics" and not from an area above it.
        assertTrue(texts.toString(), texts.subList(at, texts.size()).contains("Office Hours"));
        // Its rows get a height from their width, so the posters show.
        View row = null;
        // Takes the first laid-out child that is a Poster2H262T row; row stays null if none is
        // bound, which fails the assertion.
        for (int i = 0; row == null && i < list.getChildCount(); i++) {
            row = list.getChildAt(i) instanceof com.fentera.comi.view.recarea.Poster2H262T ? list.getChildAt(i) : null;
        }
        assertTrue(row != null && row.getHeight() > 0 && row.findViewById(R.id.rec_poster_2_h_262_t_img).getHeight() > 0);
    }

    @Test
    public void everyEntranceOpensItsPage() throws Exception {
        FragmentActivity host = HomeTesting.host(HomeRecFragment.newInstance(1, false), R.id.homepage_listview);
        View root = host.getWindow().getDecorView();
        HomeTesting.layout(root);
        List<String> opened = new java.util.ArrayList<>();
        for (String title : new String[] {"Timeline", "Ranks", "Categories", "Events"}) {
            List<View> found = new java.util.ArrayList<>();
            // findViewsWithText matches the label views. The first match is taken, and the loop
            // below climbs its parents to the nearest view that has a click listener, which is the
            // view a tap reaches.
            root.findViewsWithText((java.util.ArrayList<View>) found, title, View.FIND_VIEWS_WITH_TEXT);
            View entrance = found.get(0);
            while (!entrance.hasOnClickListeners()) {
                entrance = (View) entrance.getParent();
            }
            entrance.performClick();
            // getNextStartedActivity takes the next started intent off the host's queue. A missing
            // start is recorded as null, so it shows in the list comparison instead of throwing.
            Intent intent = shadowOf(host).getNextStartedActivity();
            // Stripping the package prefix leaves names such as ".RankActivity" for a compact
            // expected list.
            opened.add(intent == null ? null : intent.getComponent().getClassName().replace("com.fentera.comi.activity", ""));
        }
        assertEquals(java.util.Arrays.asList(".TimeLineActivity", ".RankActivity", ".CategoryActivity", ".EventListActivity"), opened);
    }

    @Test
    public void aSingleEntranceIsShown() {
        com.fentera.comi.view.recarea.EntranceView entrances = new com.fentera.comi.view.recarea.EntranceView(Robolectric.setupActivity(Activity.class));
        // The entry is built from a null ComicContent with only a title set, which is enough for
        // EntranceView to lay out one entrance.
        com.fentera.comi.data.model.RecArea.AreaContent ranks = new com.fentera.comi.data.model.RecArea.AreaContent((com.fentera.comi.data.model.ComicContent) null);
        ranks.mTitle = "Ranks";
        entrances.updateContents(java.util.Collections.singletonList(ranks));
        HomeTesting.layout(entrances);
        // With a single entry, that entrance must still get a non-zero width when laid out.
        assertTrue(entrances.getChildAt(0).getWidth() > 0);
    }

    @Test
    public void aRankRowWhoseEntryIsMissingTakesATap() {
        com.fentera.comi.view.recarea.Poster1RankT row = new com.fentera.comi.view.recarea.Poster1RankT(Robolectric.setupActivity(Activity.class));
        com.fentera.comi.data.model.RecArea area = new com.fentera.comi.data.model.RecArea(com.fentera.comi.data.model.RecArea.AREA_USE_IN_COMIC_REC, com.fentera.comi.data.model.RecArea.ITEM_TYPE_POSTER_1_RANK_T, 1);
        // The area holds one null entry. A tap on the row must not start any activity, as the null
        // assertion below checks.
        area.mDataList = new java.util.ArrayList<>(java.util.Collections.singletonList(null));
        row.updateRecArea(area);
        row.performClick();
        org.junit.Assert.assertNull(shadowOf((Activity) row.getContext()).getNextStartedActivity());
    }

    @Test
    public void aRankRowShowsTheTitleOfItsNewEntry() {
        com.fentera.comi.view.recarea.Poster1RankT row = new com.fentera.comi.view.recarea.Poster1RankT(Robolectric.setupActivity(Activity.class));
        row.updateRecArea(rankArea("Tea"));
        HomeTesting.layout(row);
        View title = row.findViewById(R.id.rec_poster_1_rank_txt_title);
        // The width measured for the short title "Tea" is the baseline. After rebinding with "The
        // Lazy Dragon" and laying out again, the title view must be wider, so it is measured again
        // for the new text.
        int before = title.getWidth();
        row.updateRecArea(rankArea("The Lazy Dragon"));
        HomeTesting.layout(row);
        assertTrue(title.getWidth() + " after " + before, title.getWidth() > before);
    }

    /**
     * Builds a one-entry rank area whose only entry carries the given title; the other fields are
     * set just so the row can bind it.
     */
    private static com.fentera.comi.data.model.RecArea rankArea(String title) {
        com.fentera.comi.data.model.RecArea.AreaContent entry = new com.fentera.comi.data.model.RecArea.AreaContent((com.fentera.comi.data.model.ComicContent) null);
        entry.mTitle = title;
        entry.mIndex = 2;
        com.fentera.comi.data.model.RecArea area = new com.fentera.comi.data.model.RecArea(com.fentera.comi.data.model.RecArea.AREA_USE_IN_COMIC_REC, com.fentera.comi.data.model.RecArea.ITEM_TYPE_POSTER_1_RANK_T, 1);
        area.mDataList = new java.util.ArrayList<>(java.util.Collections.singletonList(entry));
        return area;
    }

    @Test
    public void aGuessRowReusedBelowTheFirstLosesTheFirstRowsGap() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        com.fentera.comi.view.recarea.Poster3V490TC reused = new com.fentera.comi.view.recarea.Poster3V490TC(activity);
        // The row is first bound with setLast(false, true) at position 0, then bound again as a
        // fresh row would be at position 1. Comparing it with a newly created row bound only the
        // second way checks that the first binding leaves no extra height behind.
        reused.setLast(false, true);
        reused.updateRelatedData("guess", 0, 3, guesses("Tea for Two"), null);
        HomeTesting.layout(reused);
        reused.setLast(true, false);
        reused.updateRelatedData("guess", 1, 3, guesses("Office Hours"), null);
        HomeTesting.layout(reused);

        com.fentera.comi.view.recarea.Poster3V490TC fresh = new com.fentera.comi.view.recarea.Poster3V490TC(activity);
        fresh.setLast(true, false);
        fresh.updateRelatedData("guess", 1, 3, guesses("Office Hours"), null);
        HomeTesting.layout(fresh);
        assertEquals(fresh.getMeasuredHeight(), reused.getMeasuredHeight());
    }

    @Test
    public void aGuessRowShowsTheTitlesOfItsNewGuesses() {
        com.fentera.comi.view.recarea.Poster3V490TC row = new com.fentera.comi.view.recarea.Poster3V490TC(Robolectric.setupActivity(Activity.class));
        row.updateRelatedData("guess", 0, 3, guesses("Tea"), null);
        HomeTesting.layout(row);
        View title = row.findViewById(R.id.rec_poster_3_v_490_t_txt_title);
        int before = title.getWidth();
        row.updateRelatedData("guess", 0, 3, guesses("The Lazy Dragon"), null);
        HomeTesting.layout(row);
        assertTrue(title.getWidth() + " after " + before, title.getWidth() > before);
    }

    private static com.fentera.comi.data.model.RecRelatedController guesses(String title) {
        com.fentera.comi.data.model.RecArea.AreaContent entry = new com.fentera.comi.data.model.RecArea.AreaContent((com.fentera.comi.data.model.ComicContent) null);
        entry.mTitle = title;
        com.fentera.comi.data.model.RecRelatedController controller = new com.fentera.comi.data.model.RecRelatedController();
        // The controller holds three copies of the same entry, so every poster in the row shows
        // the same title.
        controller.updateData(3, 0, java.util.Arrays.asList(entry, entry, entry));
        return controller;
    }

    @Test
    public void theChangeButtonShowsOtherGuesses() throws Exception {
        HomeRecFragment fragment = HomeRecFragment.newInstance(1, false);
        FragmentActivity host = HomeTesting.host(fragment, R.id.homepage_listview);
        RecyclerView list = host.findViewById(R.id.homepage_listview);
        View root = host.getWindow().getDecorView();
        // Rows kept from an earlier request show first; the server's answer, when it comes, lays them out anew.
        java.lang.reflect.Field requesting = HomeRecFragment.class.getDeclaredField("isDataRequesting");
        requesting.setAccessible(true);
        assertTrue(HomeTesting.waitFor(() -> {
            try {
                return !requesting.getBoolean(fragment);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }));
        // The change button sits at the end of the list, so scrolling to the last item and laying
        // out brings it into view with a real height.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        HomeTesting.layout(root);
        // the tapped view is the button a user sees, with its label
        View button = root.findViewById(R.id.related_rec_button_layout);
        assertTrue(button.getHeight() > 0 && HomeTesting.texts(button).contains("Guess you like"));
        // Snapshot of the list's texts, used to detect when new guesses have replaced the old
        // ones.
        List<String> before = HomeTesting.texts(list);
        button.performClick();
        // the new guesses come when the icon's spin ends; a shuffled pick may, by chance, be the one
        // shown, and a user then taps again (a tap during the spin is ignored)
        assertTrue(HomeTesting.waitFor(() -> {
            // Each poll advances the clock 50 ms so the icon's spin can finish. If the texts are
            // unchanged, the button is tapped again and the poll reports not done yet.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            HomeTesting.layout(root);
            if (HomeTesting.texts(list).equals(before)) {
                button.performClick();
                return false;
            }
            return true;
        }));
    }

    /** Taps the title row of an area (scrolling to it) and starts the screen it asks for; returns that screen's texts. */
    private static List<String> openMore(FragmentActivity host, RecyclerView list, String title) throws Exception {
        View root = host.getWindow().getDecorView();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            HomeTesting.layout(root);
            // findViewHolderForAdapterPosition returns null for a position that is not bound after
            // the layout, so such positions are skipped.
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            View layout = holder == null ? null : holder.itemView.findViewById(R.id.rec_titleview_layout);
            if (layout != null && HomeTesting.texts(layout).contains(title)) {
                layout.performClick();
                Intent intent = shadowOf(host).getNextStartedActivity();
                // The class named in the started intent is loaded and run with that same intent.
                // This way the "more" screen sees exactly the extras the area's title row sent.
                Activity more = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
                RecyclerView rows = more.findViewById(R.id.comic_list_recyclerview);
                // The screen's list is given time to fill past four items before its texts are
                // read.
                HomeTesting.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 4);
                HomeTesting.layout(more.getWindow().getDecorView());
                return HomeTesting.texts(more.getWindow().getDecorView());
            }
        }
        // Reached only when no bound title row shows the requested area title.
        throw new AssertionError("no area " + title);
    }

    @Test
    public void areaTitlesOpenMoreLists() throws Exception {
        FragmentActivity host = HomeTesting.host(HomeRecFragment.newInstance(1, false), R.id.homepage_listview);
        RecyclerView list = host.findViewById(R.id.homepage_listview);

        List<String> popular = openMore(host, list, "Popular now");   // an area list (ListPageActivity)
        // The first visible text on the opened screen is expected to be the area's title.
        assertEquals("Popular now", popular.get(0));
        assertTrue(popular.toString(), popular.containsAll(java.util.Arrays.asList("Night Courier", "Tea for Two", "The Lazy Dragon", "Office Hours")));
        List<String> all = openMore(host, list, "All comics");        // every comic, newest first (FullComicActivity)
        assertEquals("All comics", all.get(0));
        // Newest first: "Office Hours" must come before "Night Courier" in the full list.
        assertTrue(all.toString(), all.indexOf("Office Hours") < all.indexOf("Night Courier"));
    }
}
