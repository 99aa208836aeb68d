/*
 * Drives a PullRefreshCoolScrollView with made-up touch gestures and records which refresh
 * callback fires. setUp hosts it in a plain activity with a 2000-pixel page inside a view 800
 * pixels high, so the inner scroll view can rest at its top, middle or bottom. drag sends a down
 * event, ten evenly spaced moves and an up event, then advances the main looper clock so that
 * release animations end. Each test compares the list of recorded calls, as a string, with the
 * expected sequence.
 */
package com.fentera.comi.reader.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fentera.comi.reader.pulltorefresh.PullToRefreshBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The reader's pull at either end of an episode: far enough asks for the previous/next episode. */
@RunWith(RobolectricTestRunner.class)
public class PullRefreshCoolScrollViewTest {
    private PullRefreshCoolScrollView view;
    /**
     * The callbacks append "previous" or "next" in firing order. JUnit makes a new instance for
     * each test, so every test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new PullRefreshCoolScrollView(activity);
        LinearLayout content = new LinearLayout(activity);
        View page = new View(activity);
        // The page is taller than the 800-pixel view, so the inner scroll view can scroll.
        content.addView(page, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2000));
        view.getRefreshableView().addView(content);
        activity.setContentView(view, new ViewGroup.LayoutParams(400, 800));
        // Runs the layout pass, so the views have sizes before any scroll or touch.
        shadowOf(Looper.getMainLooper()).idle();
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<CoolReadScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<CoolReadScrollView> refreshView) {
                calls.add("previous");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<CoolReadScrollView> refreshView) {
                calls.add("next");
            }
        });
    }

    private void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Worked example for drag(100, 600): the move at i=1 is at 150, at i=5 at 350 and at
            // i=10 at 600, each 10 ms after the last.
            float y = fromY + (toY - fromY) * i / 10f;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 200, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 200, toY, 0));
        // Advances the paused looper clock by 500 ms, running posted and delayed work such as the
        // header or footer scrolling back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void pullingDownAtTheTopAsksForThePreviousEpisodeAndCompletes() {
        drag(100, 600);
        assertEquals("[previous]", calls.toString());
        assertEquals(PullToRefreshBase.State.REFRESHING, view.getState());

        // After completion, 500 ms of looper time lets the header scroll away, so the state
        // returns to RESET with scroll 0.
        view.onRefreshComplete();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(PullToRefreshBase.State.RESET, view.getState());
        assertEquals(0, view.getScrollY());
    }

    @Test
    public void pullingUpAtTheBottomAsksForTheNextEpisode() {
        // Scrolls the inner view down to 1200, its bottom end, so that an upward drag pulls past
        // the end of the content.
        view.getRefreshableView().scrollTo(0, 1200);
        drag(700, 200);
        assertEquals("[next]", calls.toString());
    }

    @Test
    public void aShortPullOrAPullInTheMiddleDoesNothing() {
        // A 100-pixel pull at the top is expected to stay below the trigger distance.
        drag(100, 200);
        view.getRefreshableView().scrollTo(0, 600);
        // The same 500-pixel pull that fires at the top is expected to do nothing once the inner
        // view sits mid-content.
        drag(100, 600);
        assertEquals("[]", calls.toString());
        assertEquals(PullToRefreshBase.State.RESET, view.getState());
    }
}
