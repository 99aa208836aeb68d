package com.fentera.comi.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fentera.comi.ComiIntent;
import com.fentera.comi.dialog.ProductBuyDialog;
import com.fentera.comi.reader.R;
import com.fentera.comi.user.UserCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoolReaderActivityTest {
    @Before
    public void setUp() throws Exception {
        ReaderTesting.setUp();
    }

    private static ActivityController<CoolReaderActivity> open(long comicId, long epId) {
        Intent intent = new ComiIntent.Builder(RuntimeEnvironment.getApplication(), CoolReaderActivity.class)
                .putReaderPageParams(comicId, epId, null, null, "other", 0).build();
        return Robolectric.buildActivity(CoolReaderActivity.class, intent).setup();
    }

    private static String title(CoolReaderActivity activity) {
        return ((TextView) activity.findViewById(R.id.reader_opt_txt_title)).getText().toString();
    }

    @Test
    public void framesLoadTheNextEpisodeFollowsAndTheBookmarkIsKept() throws Exception {
        ActivityController<CoolReaderActivity> controller = open(101, 10101);
        CoolReaderActivity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        View loading = activity.findViewById(R.id.comi_read_loading);
        // the frames come through Fresco from the server stand-in before the loading view goes
        assertTrue(ReaderTesting.waitFor(root, () -> loading.getVisibility() != View.VISIBLE));
        assertEquals("Episode 1", title(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.comi_read_error).getVisibility());

        activity.findViewById(R.id.read_bottom_optarea_right2).performClick();
        assertTrue(ReaderTesting.waitFor(root, () -> "Episode 2".equals(title(activity))
                && loading.getVisibility() != View.VISIBLE));

        controller.pause();
        assertTrue(ReaderTesting.waitFor(null, () -> UserCache.queryBookmarkComic(101) != null
                && UserCache.queryBookmarkComic(101).mEpisodeID == 10102));
    }

    @Test
    public void aPaidEpisodeOffersTheBuyDialog() throws Exception {
        CoolReaderActivity activity = open(101, 10103).get();
        assertTrue(ReaderTesting.waitFor(activity.getWindow().getDecorView(),
                () -> ShadowDialog.getLatestDialog() instanceof ProductBuyDialog));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.comi_read_error).getVisibility());
        assertNotNull(activity.findViewById(R.id.error_view_txt_line1));
    }
}
