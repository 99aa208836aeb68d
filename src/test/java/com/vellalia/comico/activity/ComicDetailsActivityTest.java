/*
 * Robolectric tests of ComicDetailsActivity, with a stub server started before each test and each
 * activity opened with a "comic_id" extra. A known comic shows its title and catalogue, and its
 * start button resumes the reading position saved in shared preferences under
 * "comic_reader_locate". An unknown comic leaves the title and list empty, and its start button
 * keeps the start-reading label even after a full leave-and-return lifecycle.
 */
package com.vellalia.comico.activity;

import static com.vellalia.comico.activity.ComicoTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.icomicohd.comi.R;
import com.icomicohd.stub.StubServer;
import com.vellalia.comico.utils.SPUtil;
import com.vellalia.comico.view.LoadingViewManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ComicDetailsActivityTest {
    @Before
    public void startServer() throws Exception {
        StubServer.start();
    }

    /**
     * Builds the launch intent with the comic id and drives the activity through setup (create,
     * start, resume), returning the live instance.
     */
    private static ComicDetailsActivity open(int comicId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComicDetailsActivity.class)
                .putExtra("comic_id", comicId);
        return Robolectric.buildActivity(ComicDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void catalogueShowsAndTheSavedPositionIsContinued() {
        // The saved position is JSON keyed by comic id; here comic 102 sits at episode 2, which
        // the start button is expected to resume.
        SPUtil.setStringSP(RuntimeEnvironment.getApplication(), "comic_reader_locate",
                "{\"102\":{\"ep_id\":2,\"ep_title\":\"Episode 2\",\"reader_index\":0,\"reader_top\":0}}");
        ComicDetailsActivity activity = open(102);
        ListView list = activity.findViewById(R.id.lv_comic_dir);
        // The adapter may still be null right after setup, so the test waits for it before
        // counting entries.
        waitFor(() -> list.getAdapter() != null);
        assertEquals("Tea for Two", ((TextView) activity.findViewById(R.id.tv_comic_title)).getText().toString());
        assertEquals(3, list.getAdapter().getCount());
        TextView start = activity.findViewById(R.id.detailspage_btn_start);
        // A saved position for this comic turns the button into "continue reading".
        assertEquals("继续阅读", start.getText().toString());
        start.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComicReaderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(102, intent.getIntExtra("comic_id", 0));
        // ep_id 2 comes from the position saved above, not from the catalogue.
        assertEquals(2, intent.getIntExtra("ep_id", 0));
    }

    @Test
    public void anUnknownComicLeavesTheScreenEmpty() {
        ComicDetailsActivity activity = open(999);
        // An unknown comic never fills the list, so the test waits for the loading view to close
        // instead.
        waitFor(() -> !LoadingViewManager.isShowing());
        assertEquals("", ((TextView) activity.findViewById(R.id.tv_comic_title)).getText().toString());
        assertEquals(null, ((ListView) activity.findViewById(R.id.lv_comic_dir)).getAdapter());
        activity.findViewById(R.id.detailspage_btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUnknownComicSurvivesLeavingAndComingBack() {
        // A position is saved only for 102, so comic 999 must not pick it up.
        SPUtil.setStringSP(RuntimeEnvironment.getApplication(), "comic_reader_locate",
                "{\"102\":{\"ep_id\":2,\"ep_title\":\"Episode 2\",\"reader_index\":0,\"reader_top\":0}}");
        ActivityController<ComicDetailsActivity> controller = Robolectric.buildActivity(ComicDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ComicDetailsActivity.class).putExtra("comic_id", 999)).setup();
        waitFor(() -> !LoadingViewManager.isShowing());
        // After pausing, stopping and returning, the button must still read "start reading".
        controller.pause().stop().restart().start().resume();
        assertEquals("开始阅读", ((TextView) controller.get().findViewById(R.id.detailspage_btn_start)).getText().toString());
    }
}
