/*
 * Runs LabelGuideDialog over an EventListActivity. The test chooses the male gender, adds the
 * Comedy label and enters, then checks the saved operation and the favoured comics.
 * HomeTesting.setUp and a BaseDB session prepare the app first. The Choreographer is paused so
 * that frames advance only with the looper clock, and runUntil steps that clock in 50 ms slices.
 */
package com.fentera.comi.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fentera.comi.R;
import com.fentera.comi.activity.EventListActivity;
import com.fentera.comi.activity.HomeTesting;
import com.fentera.comi.data.BaseDB;
import com.fentera.comi.stat.EventReportBody;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.user.UserCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The interest-label guide: a gender's labels from the server, chosen labels' comics favoured and the choice saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LabelGuideDialogTest {
    @Before
    public void setUp() throws Exception {
        HomeTesting.setUp();
        BaseDB.getSession(RuntimeEnvironment.getApplication()); // the guide's choice and favourites are stored
        ShadowChoreographer.setPaused(true); // frames follow the clock, so the guide's animations end
    }

    /** The guide's pulsing circles restart themselves, so the looper runs in bounded steps instead of idle(). */
    private static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        // 2400 rounds of 50 ms of looper time plus 25 ms of real sleep bound the wait at about a
        // minute, and the sleep lets background work finish.
        for (int i = 0; i < 2400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(25);
        }
        return false;
    }

    @Test
    public void chosenLabelsComicsAreFavouredAndSaved() throws Exception {
        EventListActivity host = Robolectric.setupActivity(EventListActivity.class);
        LabelGuideDialog dialog = new LabelGuideDialog(host, "bookcase_fav");
        dialog.show();
        // Waits until the male circle carries an animation before clicking the gender.
        assertTrue(runUntil(() -> dialog.findViewById(R.id.label_guide_iv_male_circle).getAnimation() != null));

        dialog.findViewById(R.id.label_guide_layout_male).performClick();
        TextView enter = dialog.findViewById(R.id.label_guide_tv_entercomicool);
        assertTrue(runUntil(() -> enter.getVisibility() == View.VISIBLE));
        TextView comedy = dialog.findViewById(R.id.label_guide_tv_left2);
        assertEquals("Comedy", comedy.getText().toString());
        // Choosing the gender preselects one comic before any label is added; choosing Comedy
        // raises the count to 3.
        assertEquals("1 comics chosen", ((TextView) dialog.findViewById(R.id.label_guide_tv_favtip)).getText().toString());

        comedy.performClick();
        assertEquals("3 comics chosen", ((TextView) dialog.findViewById(R.id.label_guide_tv_favtip)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // ButterKnife takes one click a frame
        enter.performClick();
        assertFalse(dialog.isShowing());
        // The choice reaches BaseDB after the dialog closes, so the test polls until it is stored.
        assertTrue(runUntil(() -> BaseDB.loadJsonContent(10) != null));
        EventReportBody.LabelGuideOperation saved = ComiParser.fromJson(BaseDB.loadJsonContent(10), EventReportBody.LabelGuideOperation.class);
        // Joined into one string so a single assertion covers the whole record: operate type
        // enter, gender male, labels 1 and 3, and three comics.
        assertEquals("enter male [1, 3] 3", saved.operate_type + " " + saved.gender + " " + saved.label_ids + " " + saved.comic_ids.size());
        // Comics 101, 103 and 104 must become favourites, while 102 must stay out.
        assertTrue(runUntil(() -> UserCache.isFavorComic(101) && UserCache.isFavorComic(103) && UserCache.isFavorComic(104)));
        assertFalse(UserCache.isFavorComic(102));
    }
}
