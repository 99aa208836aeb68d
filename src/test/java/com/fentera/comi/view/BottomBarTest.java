/*
 * Exercises BottomBar's tab selection with synthetic taps under Robolectric. It checks which
 * indices reach the selection listener, which tab views report selected, how the mine tab's icon
 * changes, and what a quick double tap on the novel tab does. SystemClock.sleep between taps keeps
 * them a second apart, so that a lone tap is not paired with the one before it.
 */
package com.fentera.comi.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.icomicohd.comi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BottomBarTest {

    /**
     * Down and up share the same downTime t, and the up comes 50 ms later: a short press at (5, 5)
     * inside the view.
     */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void aTabIsReportedOnceAndTheNovelTabIsNeverHighlighted() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        BottomBar bar = new BottomBar(activity);
        final List<Integer> selected = new ArrayList<>();
        bar.setBootmBarListener(new BottomBar.BottomBarListener() {
            @Override
            public void onSelectedChange(int index) {
                selected.add(index);
            }

            @Override
            public void onDoubleClick(int index) {
            }
        });
        View bookcase = bar.findViewById(R.id.layout_bottom_bookcase);
        View novel = bar.findViewById(R.id.layout_bottom_novel);

        // Bookcase is tapped twice, a second apart, then novel. The listener must get exactly two
        // indices, bookcase then novel, so a repeat tap on the current tab is not reported again.
        tap(bookcase);
        SystemClock.sleep(1000);
        tap(bookcase);
        tap(novel);

        assertEquals(2, selected.size());
        assertEquals(BottomBar.ID_BOOKCASE, (int) selected.get(0));
        assertEquals(BottomBar.ID_NOVEL, (int) selected.get(1));
        // Novel is reported through the listener, but the highlight stays on bookcase, and
        // homepage stays unselected.
        assertTrue(bookcase.isSelected());
        assertFalse(novel.isSelected());
        assertFalse(bar.findViewById(R.id.layout_bottom_homepage).isSelected());
        ImageView mine = bar.findViewById(R.id.bottombar_item_img_mine);
        // getCurrent returns the drawable the icon's state selects now. A different instance after
        // the tap shows that the state change took effect.
        Drawable unselected = mine.getDrawable().getCurrent();
        tap(bar.findViewById(R.id.layout_bottom_mine));
        assertNotSame(unselected, mine.getDrawable().getCurrent()); // the chosen tab looks different
    }

    @Test
    public void aDoubleTapOnTheNovelTabKeepsTheCurrentTab() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        BottomBar bar = new BottomBar(activity);
        View bookcase = bar.findViewById(R.id.layout_bottom_bookcase);
        View novel = bar.findViewById(R.id.layout_bottom_novel);
        tap(bookcase);
        SystemClock.sleep(1000);

        // Two taps whose downs are 150 ms apart, each lasting 50 ms, form a double tap on the
        // novel tab.
        long t = SystemClock.uptimeMillis();
        novel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        novel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        novel.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 5, 5, 0));
        novel.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 5, 5, 0));

        // The bookcase selection must survive the double tap, and novel must not become
        // highlighted.
        assertTrue(bookcase.isSelected());
        assertFalse(novel.isSelected());
    }
}
