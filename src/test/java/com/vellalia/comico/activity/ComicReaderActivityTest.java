/*
 * Drives ComicReaderActivity through Robolectric against the StubServer, checking what the reader
 * shows and what it writes to shared preferences. Every test starts the activity from an Intent
 * carrying source_class, comic_id and ep_id, then uses waitFor to spin the main looper until the
 * server's answers reach the views. The tests cover previous/next episode buttons, the chapter
 * popup, and a drag of the frame list. Each of these moves must store the reading spot as JSON
 * under "comic_reader_locate", keyed by comic id. ComicDetailsActivity later reads that stored
 * spot back.
 */
package com.vellalia.comico.activity;

import static com.vellalia.comico.activity.ComicoTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.icomicohd.comi.R;
import com.icomicohd.stub.KmkEndpoints;
import com.icomicohd.stub.StubServer;
import com.vellalia.comico.popup.ReaderDirListPop;
import com.vellalia.comico.utils.SPUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class ComicReaderActivityTest {
    @Before
    public void startServer() throws Exception {
        // Starts the server before each test so the activity's first request has something to
        // answer it; the returned instance is not needed here.
        StubServer.start();
    }

    /**
     * Reads the episode title the reader puts in its header, which the tests use to tell which
     * episode is loaded.
     */
    private static String title(ComicReaderActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_reader_title)).getText().toString();
    }

    @Test
    public void framesChaptersPopupAndThePositionSaved() throws Exception {
        // An earlier visit read episode 1 of this comic.
        SPUtil.setStringSP(RuntimeEnvironment.getApplication(), "comic_reader_locate",
                "{\"101\":{\"ep_id\":1,\"ep_title\":\"Episode 1\",\"reader_index\":0,\"reader_top\":0}}");
        // The seeded preference above puts comic 101 at episode 1, index 0, top 0, matching the
        // ep_id in this Intent, so the reader opens where the saved spot says.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComicReaderActivity.class)
                .putExtra("source_class", "BookCaseNewFragment").putExtra("comic_id", 101).putExtra("ep_id", 1);
        ComicReaderActivity activity = Robolectric.buildActivity(ComicReaderActivity.class, intent).setup().get();
        ListView frames = activity.findViewById(R.id.reader_content_list);
        // Waits for the adapter rather than for child views, since only the frame count is checked
        // before the buttons are pressed.
        waitFor(() -> frames.getAdapter() != null);
        assertEquals("Episode 1", title(activity));
        // Episode 1 of comic 101 comes back from the server with three frames.
        assertEquals(3, frames.getAdapter().getCount());

        // At episode 1 there is no earlier chapter, so the left button shows a toast instead of
        // loading anything; waitFor runs until that toast exists.
        activity.findViewById(R.id.read_bottom_optarea_left2).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("您正处于第一章", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.read_bottom_optarea_right2).performClick();
        // The right button loads episode 2; the title changes only once its frames have been
        // handled.
        waitFor(() -> "Episode 2".equals(title(activity)));
        // Reads the saved spot back for comic 101; moving to episode 2 must have replaced the
        // ep_id and ep_title seeded for episode 1.
        JSONObject saved = new JSONObject(SPUtil.getStringSP(activity, "comic_reader_locate")).getJSONObject("101");
        assertEquals(2, saved.getInt("ep_id"));
        assertEquals("Episode 2", saved.getString("ep_title"));

        activity.findViewById(R.id.iv_reader_list).performClick();
        // Idling lets the popup that the list button opens actually show before its state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ReaderDirListPop.getInstance().isPopupWindowShow());
        ListView chapters = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_reader_dir);
        assertEquals(3, chapters.getAdapter().getCount());
        // Builds the row for position 2 and clicks it, so the row's own click handler is
        // exercised; position 2 is the third chapter, so the title must become Episode 3.
        chapters.getAdapter().getView(2, null, chapters).performClick();
        waitFor(() -> "Episode 3".equals(title(activity)));
        // Choosing a chapter also closes the popup.
        assertTrue(!ReaderDirListPop.getInstance().isPopupWindowShow());
    }

    @Test
    public void scrollingAnEpisodeSavesWhereDetailsContinue() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComicReaderActivity.class)
                .putExtra("source_class", "HomeRecFragment").putExtra("comic_id", 103).putExtra("ep_id", 2);
        ComicReaderActivity activity = Robolectric.buildActivity(ComicReaderActivity.class, intent).setup().get();
        ListView frames = activity.findViewById(R.id.reader_content_list);
        // Waits for laid-out rows, not just an adapter, because the touch events below only scroll
        // a list that has children.
        waitFor(() -> frames.getChildCount() > 0);
        // The list keeps to the screen, above Previous/Next, and a finger drags it.
        View next = activity.findViewById(R.id.read_bottom_optarea_right2);
        // The Next button's bottom must lie within its grandparent's height, meaning the list does
        // not push the buttons off screen.
        assertTrue(next.getBottom() <= ((View) next.getParent().getParent()).getHeight());
        // The drag runs down the middle of the list: down at y=300, moves to 200 then 100, up at
        // 100 over two seconds. That pulls the content up by 200 pixels.
        float x = frames.getWidth() / 2f;
        frames.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 300, 0));
        frames.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_MOVE, x, 200, 0));
        frames.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, x, 100, 0));
        frames.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, x, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // After the drag, comic 103's saved spot still names episode 2, but its reader_top is the
        // now-negative top offset of the first visible frame.
        JSONObject saved = new JSONObject(SPUtil.getStringSP(activity, "comic_reader_locate")).getJSONObject("103");
        assertEquals(2, saved.getInt("ep_id"));
        assertTrue(saved.getInt("reader_top") < 0);

        // A details screen for the same comic reads that saved spot and shows its start button
        // with the resume label instead of the first-read one.
        ComicDetailsActivity details = Robolectric.buildActivity(ComicDetailsActivity.class,
                new Intent(activity, ComicDetailsActivity.class).putExtra("comic_id", 103)).setup().get();
        // The button text is checked only after the chapter list has an adapter, since the details
        // screen fills both from the server's answer.
        waitFor(() -> ((ListView) details.findViewById(R.id.lv_comic_dir)).getAdapter() != null);
        assertEquals("继续阅读", ((TextView) details.findViewById(R.id.detailspage_btn_start)).getText().toString());
    }

    @Test
    public void nextChapterLoadsAfterTheFirstChapterFailedToLoad() throws Exception {
        StubServer server = StubServer.start();
        // Keeps the server's normal handler for the detail path so the override below can delegate
        // to it and the finally block can restore it.
        String path = KmkEndpoints.PREFIX + "GetDetail";
        StubServer.Handler detail = server.handler(path);
        // The first chapter's frames fail to come; later requests are answered.
        AtomicBoolean failed = new AtomicBoolean();
        // getAndSet returns false on the first call and true after, so the first detail request
        // gets a 500 and every later one goes to the saved handler.
        server.register(path, request -> failed.getAndSet(true) ? detail.handle(request) : StubServer.Response.status(500));
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComicReaderActivity.class)
                    .putExtra("source_class", "BookCaseNewFragment").putExtra("comic_id", 101).putExtra("ep_id", 1);
            ComicReaderActivity activity = Robolectric.buildActivity(ComicReaderActivity.class, intent).setup().get();
            // Waits until that failing request has actually been made before pressing Next.
            waitFor(failed::get);
            activity.findViewById(R.id.read_bottom_optarea_right2).performClick();
            // Next must still load episode 2 even though episode 1's frames never arrived.
            waitFor(() -> "Episode 2".equals(title(activity)));
        } finally {
            // Puts the saved handler back whether or not the steps above passed.
            server.register(path, detail);
        }
    }
}
