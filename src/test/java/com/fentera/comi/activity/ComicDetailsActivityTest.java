/*
 * Tests the details page of comic 102 under Robolectric with native graphics: the episode list and
 * opening the reader, the sort order, the start button that follows the bookmark, the info tab's
 * recommendations and the comments tab. setUp starts the local server, Fresco test mode, the skin
 * manager and the user store before each test. open builds the page and waits for the episode
 * rows. Every wait goes through waitFor, which measures and lays out the window at 360 by 640 on
 * each round so the RecyclerView actually creates its child rows.
 */
package com.fentera.comi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.fentera.comi.BaseIntent;
import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.reader.activity.CoolReaderActivity;
import com.fentera.comi.user.ComiUser;
import com.fentera.skin.manager.loader.SkinManager;
import com.icomicohd.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComicDetailsActivityTest {
    @Before
    public void setUp() throws Exception {
        StubServer.start();
        SoLoader.setInTestMode();
        SkinManager.getInstance().init(RuntimeEnvironment.getApplication());
        ComiUser.init(RuntimeEnvironment.getApplication());
    }

    /** Opens the details of comic 102 and waits until its three episodes show. */
    private static ActivityController<ComicDetailsActivity> open() throws Exception {
        Intent intent = new ComiIntent.Builder(RuntimeEnvironment.getApplication(), ComicDetailsActivity.class)
                .putDetailsPageParams(102).build();
        ActivityController<ComicDetailsActivity> controller = Robolectric.buildActivity(ComicDetailsActivity.class, intent).setup();
        waitFor(controller.get(), () -> {
            RecyclerView list = controller.get().findViewById(R.id.detailspage_episode_list);
            // At least three children, because the comic has three episodes and the tests index
            // rows by position.
            return list != null && list.getChildCount() >= 3;
        });
        return controller;
    }

    /**
     * Polls up to 1200 times with 50 ms sleeps, about a minute. It returns false instead of
     * failing, so each caller decides whether to assert; open ignores the result and leaves
     * failures to later assertions.
     */
    private static boolean waitFor(ComicDetailsActivity activity, BooleanSupplier condition) throws Exception {
        View root = activity.getWindow().getDecorView();
        for (int i = 0; i < 1200; i++) {
            // A RecyclerView creates no child views until it is measured and laid out, which
            // Robolectric does not do by itself, so each round forces a 360 by 640 pass before
            // running the looper.
            root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 360, 640);
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void episodesShowAndAnEpisodeOpensTheReader() throws Exception {
        ComicDetailsActivity activity = open().get();
        RecyclerView[] list = {activity.findViewById(R.id.detailspage_episode_list)};
        assertEquals("Tea for Two", ((TextView) activity.findViewById(R.id.detailspage_txt_maintitle)).getText().toString());
        assertEquals(3, list[0].getChildCount());
        View second = list[0].getChildAt(1);
        assertEquals("Episode 2", ((TextView) second.findViewById(R.id.detailspage_ep_title)).getText().toString());

        // Tapping the second row's content opens the reader, and the intent must carry comic 102
        // and episode 10202.
        second.findViewById(R.id.detailspage_ep_content).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CoolReaderActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(102, BaseIntent.getComicID(started));
        assertEquals(10202, BaseIntent.getEPID(started));
    }

    /** The episode tab, titled by its sort order. */
    private static TextView sortTab(ComicDetailsActivity activity) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // Matches "scending", which is part of both Ascending and Descending, so the tab is found
        // whichever way the list runs.
        activity.findViewById(R.id.detailspage_pagetab).findViewsWithText(found, "scending", View.FIND_VIEWS_WITH_TEXT);
        return (TextView) found.get(0);
    }

    @Test
    public void sortingRenamesTheEpisodeTabAndReadingRenamesTheStartButton() throws Exception {
        ActivityController<ComicDetailsActivity> controller = open();
        ComicDetailsActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.detailspage_episode_list);
        String first = text(list.getChildAt(0), R.id.detailspage_ep_title);
        sortTab(activity).performClick();
        assertTrue(waitFor(activity, () -> !first.equals(text(list.getChildAt(0), R.id.detailspage_ep_title))));
        // If Episode 3 is now first, the list runs high to low, so the tab must read Descending;
        // otherwise it must read Ascending.
        assertEquals(text(list.getChildAt(0), R.id.detailspage_ep_title).equals("Episode 3") ? "Descending" : "Ascending",
                sortTab(activity).getText().toString());

        // the reader, opened over the page, keeps a bookmark: back here the button says so
        TextView start = activity.findViewById(R.id.detailspage_btn_start);
        assertEquals("Start reading", start.getText().toString());
        // The page is paused before the bookmark for comic 102, episode 10202 is written, and
        // resumed after it lands in UserCache, so the start button is read again on resume.
        controller.pause();
        com.fentera.comi.user.task.UserDataTask.bookmark(1, 102, 10202, 0);
        assertTrue(waitFor(activity, () -> com.fentera.comi.user.UserCache.queryBookmarkComic(102) != null));
        controller.resume();
        assertEquals("Continue reading", start.getText().toString());
    }

    @Test
    public void theInfoTabRecommendsOtherComicsOfTheSameCategories() throws Exception {
        ComicDetailsActivity activity = open().get();   // Tea for Two: Romance, Daily life
        View root = activity.getWindow().getDecorView();
        TextView[] info = new TextView[1];
        waitFor(activity, () -> {
            // The Info tab is found by scanning the touchable views for a TextView that reads
            // Info. The match goes in a one-element array because the lambda cannot assign a
            // local.
            for (View v : root.getTouchables()) {
                info[0] = v instanceof TextView && "Info".contentEquals(((TextView) v).getText()) ? (TextView) v : info[0];
            }
            return info[0] != null;
        });
        info[0].performClick();
        // The recommendation area exists only once the info tab has loaded.
        waitFor(activity, () -> activity.findViewById(R.id.comicinfo_rec_posters) != null);
        String shown = HomeTesting.texts(activity.findViewById(R.id.comicinfo_rec_posters)).toString();
        assertTrue(shown, shown.contains("Office Hours"));   // Daily life too
        // The page's own comic must not appear among its recommendations.
        assertFalse(shown, shown.contains("Tea for Two"));
    }

    @Test
    public void theCommentsTabOpensTheCommentPage() throws Exception {
        ComicDetailsActivity activity = open().get();
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        activity.findViewById(R.id.detailspage_pagetab).findViewsWithText(found, "Comments", View.FIND_VIEWS_WITH_TEXT);
        // Exactly one tab reads Comments.
        assertEquals(1, found.size());
        found.get(0).performClick();
        // On the comments page the send button shows and the favourite area is hidden.
        assertTrue(waitFor(activity, () -> activity.findViewById(R.id.detailspage_btn_sendpost).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, activity.findViewById(R.id.detailspage_favor_area).getVisibility());
    }
}
