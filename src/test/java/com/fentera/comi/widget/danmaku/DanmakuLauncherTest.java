/*
 * Checks that DanmakuLauncher launches DanmakuData onto a DanmakuView as the scroll position
 * passes each item's mPosition. The view is attached at 400 by 600 in a Robolectric activity and
 * started. shownAfterDrawing then draws it into an off-screen bitmap until the listener has
 * collected enough texts. The After method stops the view so its thread ends.
 */
package com.fentera.comi.widget.danmaku;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** Danmaku come onto the layer as the reading position passes them. */
@RunWith(RobolectricTestRunner.class)
public class DanmakuLauncherTest {
    /**
     * Kept in a field so that the After method can stop the view even when an assertion fails.
     */
    private DanmakuView view;

    @After
    public void stop() {
        if (view != null) {
            view.stop();
        }
    }

    /**
     * Builds a red, high-quality item; only its position and text vary between calls.
     */
    private static DanmakuData danmaku(int pos, String text) {
        DanmakuData data = new DanmakuData();
        data.mPosition = pos;
        data.mDanmakuTxt = text;
        data.mColor = "#ff0000";
        data.mQuality = Danmaku.QUALITY_HIGH;
        return data;
    }

    /**
     * Draws frames (as the screen does) until count danmaku have shown (a minute at most, which only a hang
     * reaches). The danmaku thread takes them in launch order, so one launched before the last expected shows too.
     */
    private Set<String> shownAfterDrawing(Set<String> shown, int count) throws InterruptedException {
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888));
        // 3000 rounds of 20 ms are the minute named above. Each draw gives the view a chance to
        // show what the danmaku thread has taken.
        for (int i = 0; i < 3000 && shown.size() < count; i++) {
            Thread.sleep(20);
            view.draw(canvas);
        }
        return shown;
    }

    @Test
    public void danmakuPassedByReadingAreShownSkippingTheResumedPartAndEmptyOnes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new DanmakuView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(400, 600));
        shadowOf(Looper.getMainLooper()).idle();

        // A TreeSet keeps the texts sorted and unique, so toString gives a stable order such as
        // [hello, later].
        final Set<String> shown = new TreeSet<>();
        view.setDanmakuListener(new IDanmakuListener() {
            @Override
            public void onDanmakuClick(Danmaku danmaku) {
            }

            @Override
            public void onDanmakuShow(Danmaku danmaku) {
                shown.add(danmaku.getText());
            }
        });
        view.start();
        DanmakuLauncher launcher = new DanmakuLauncher();
        launcher.bindView(view);

        List<DanmakuData> infos = new ArrayList<>(Arrays.asList(
                danmaku(100, "before bookmark"), danmaku(300, "hello"), danmaku(400, "   "), danmaku(900, "later")));
        launcher.addDanmakuInfos(infos);
        // The launch area starts at 200 and the scroll goes to 500. The item at 100 lies before
        // 200 and is skipped, 300 is shown, 400 has only blank text and is skipped, and 900 lies
        // beyond 500 and waits.
        launcher.updateNextLaunchArea(200);
        launcher.setScrollPositionY(500);
        assertEquals("[hello]", shownAfterDrawing(shown, 1).toString());

        // Scrolling to 1000 passes 900, so later is added to the set.
        launcher.setScrollPositionY(1000);
        assertEquals("[hello, later]", shownAfterDrawing(shown, 2).toString());
    }
}
