/*
 * Checks the anime recommendation page: its search and back buttons, and that anime posters lay
 * out with a visible play mark. Each test runs HomeTesting's setup itself, because the class has
 * no @Before.
 */
package com.fentera.comi.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.fentera.comi.R;
import com.icomicohd.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnimeRecActivityTest {
    @Test
    public void searchButtonOpensSearchAndBackCloses() throws Exception {
        HomeTesting.setUp(); // server stand-in, Fresco test mode, skin
        AnimeRecActivity activity = Robolectric.buildActivity(AnimeRecActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.anime_rec_search).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the click guard takes clicks again
        // The search click is the only one that has started an activity, so the next started
        // intent must be the search page.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        activity.findViewById(R.id.anime_rec_back).performClick();
        assertEquals(true, activity.isFinishing());
    }

    @Test
    public void animePostersShowTheirPlayMark() throws Exception {
        HomeTesting.setUp();
        AnimeRecActivity activity = Robolectric.buildActivity(AnimeRecActivity.class).setup().get();
        // The poster view arrives only after the page data loads, so the wait polls until it
        // exists. The layout call then gives it a size, which isShown and getWidth depend on.
        assertEquals(true, HomeTesting.waitFor(() -> activity.findViewById(R.id.rec_poster_3_v_490_t_img_play) != null));
        HomeTesting.layout(activity.getWindow().getDecorView());
        View play = activity.findViewById(R.id.rec_poster_3_v_490_t_img_play);
        assertEquals(true, play.isShown() && play.getWidth() > 0);
    }
}
