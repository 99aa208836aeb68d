/*
 * Walks one search session against the stub data, polling at each step because every answer
 * arrives asynchronously. It waits for the hot words, then taps search with the box empty and
 * expects a refusal toast. Searching "tea" must give one result plus the end row. Searching "zzz"
 * must open the list with a no-result tip above recommendations, five adapter rows in all.
 */
package com.fentera.comi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fentera.comi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Search: hot words, an empty keyword refused, results, and recommendations under a no-result tip. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    @Before
    public void setUp() throws Exception {
        HomeTesting.setUp();
    }

    @Test
    public void searchShowsHotWordsResultsAndRecommendations() throws Exception {
        SearchActivity activity = Robolectric.setupActivity(SearchActivity.class);
        View root = activity.getWindow().getDecorView();
        assertTrue(HomeTesting.waitFor(() -> HomeTesting.texts(activity.findViewById(R.id.search_hot_words)).contains("Tea for Two")));

        EditText edit = activity.findViewById(R.id.search_edit);
        // The edit box is still empty here.
        activity.findViewById(R.id.search_go).performClick();
        assertEquals("Please enter a keyword", ShadowToast.getTextOfLatestToast());

        edit.setText("tea");
        activity.findViewById(R.id.search_go).performClick();
        ListView results = activity.findViewById(R.id.search_result_list);
        assertTrue(HomeTesting.waitFor(() -> results.getVisibility() == View.VISIBLE));
        HomeTesting.layout(root);
        assertTrue(HomeTesting.texts(results).contains("Tea for Two"));
        assertEquals(2, results.getAdapter().getCount());   // one result and the end row

        edit.setText("zzz");
        activity.findViewById(R.id.search_go).performClick();
        // Five rows for a search with no result: the tip first, then rows from the stub's
        // recommendations.
        assertTrue(HomeTesting.waitFor(() -> results.getVisibility() == View.VISIBLE && results.getAdapter().getCount() == 5));
        HomeTesting.layout(root);
        // Texts come in view order, so the tip's text is first.
        assertTrue(HomeTesting.texts(results).get(0).startsWith("No results for"));
    }
}
