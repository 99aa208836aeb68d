/*
 * Opens the event list against the test server, waits for its two rows, checks that the first row
 * shows the event with the lowest event_order, and clicks it to assert that the in-app browser
 * starts with that event's page.
 */
package com.fentera.comi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.fentera.comi.R;
import com.fentera.comi.web.activity.ComiWebBrowserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The event list: events in the server's order; a row opens its page in the in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class EventListActivityTest {
    @Before
    public void setUp() throws Exception {
        HomeTesting.setUp();
    }

    @Test
    public void eventsShowInOrderAndOpenInBrowser() throws Exception {
        EventListActivity activity = Robolectric.setupActivity(EventListActivity.class);
        RecyclerView list = activity.findViewById(R.id.eventlist_recyclerview);
        // Events load asynchronously, so the adapter count is polled until exactly two rows are
        // present.
        assertTrue(HomeTesting.waitFor(() -> list.getAdapter().getItemCount() == 2));
        // Layout creates the row views that getChildAt reads below.
        HomeTesting.layout(activity.getWindow().getDecorView());
        // event_order 1 ("Comedy week") comes before order 2.
        assertEquals("Comedy week", HomeTesting.texts(list.getChildAt(0)).get(0));

        list.getChildAt(0).performClick();
        // Robolectric records started activities instead of launching them; this returns the
        // Intent the row click sent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComiWebBrowserActivity.class.getName(), started.getComponent().getClassName());
        // The first row, at order 1, must open the page ending in /web/event/2.
        assertTrue(started.getStringExtra("ikey_browser_url").endsWith("/web/event/2"));
    }
}
