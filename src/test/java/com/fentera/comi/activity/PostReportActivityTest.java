/*
 * Drives the post-report screen against the test server. otherUsersPost registers a throwaway
 * account over raw HTTP and commits a text post from it, and open starts PostReportActivity on the
 * post's id. The tests then tap the title-bar button. Without a reason the screen toasts and stays
 * open. With a reason it finishes and toasts success. For an id that was never posted it toasts
 * failure and stays open.
 */
package com.fentera.comi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RadioButton;

import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Reporting a post (jubaopost): a reason must be chosen; a post that is gone cannot be reported. */
@RunWith(RobolectricTestRunner.class)
public class PostReportActivityTest {

    @Before
    public void setUp() throws Exception {
        HomeTesting.setUp();
    }

    /**
     * The base address comes from the comi.server system property; an error status makes
     * getInputStream throw, which fails the calling test.
     */
    static String post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("comi.server") + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A post written on the server by a fresh account of another device; returns its id. */
    static long otherUsersPost(String title) throws Exception {
        // System.nanoTime in the user id makes every call a new account, so repeated runs never
        // reuse an author.
        String user = post("/userreg", "{\"usertype\":1,\"userid\":\"qq-" + System.nanoTime()
                + "\",\"nickname\":\"Bob\",\"device_id\":\"another-phone\"}");
        // ccid and ccpwd are cut from the registration reply by regex; the greedy leading .* takes
        // the last match, and a missing key leaves the whole reply in the request.
        String answer = post("/postcommit", "{\"post_list\":[{\"operate_type\":1,\"ccid\":\""
                + user.replaceAll(".*\"ccid\":\"([^\"]+)\".*", "$1") + "\",\"ccpwd\":\""
                + user.replaceAll(".*\"ccpwd\":\"([^\"]+)\".*", "$1") + "\",\"post_type\":\"irrigation\",\"post_title\":\""
                + title + "\",\"post_rich\":[{\"content_type\":\"text\",\"text\":\"about " + title + "\"}]}]}");
        // Keeps only the post_id digits; a reply without them gives parseLong the whole text,
        // which throws NumberFormatException.
        return Long.parseLong(answer.replaceAll(".*\"post_id\":(\\d+).*", "$1"));
    }

    private static Activity open(long postId) {
        // Builds the intent with the report page parameters (the post id and 0); setup then
        // creates, starts and resumes the activity.
        return Robolectric.buildActivity(PostReportActivity.class,
                new ComiIntent.Builder(RuntimeEnvironment.getApplication(), PostReportActivity.class)
                        .putPostReportPageParams(postId, 0).build()).setup().get();
    }

    @Test
    public void reportAPostWithAReason() throws Exception {
        Activity report = open(otherUsersPost("Spam"));
        // The first tap has no reason selected.
        report.findViewById(R.id.titlebar_right_txt1).performClick();
        assertEquals(report.getString(R.string.post_report_choose_reason), ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());

        ((RadioButton) report.findViewById(R.id.post_report_reason_ad)).setChecked(true);
        report.findViewById(R.id.titlebar_right_txt1).performClick();
        // The report is sent asynchronously, so finishing is the sign that it came back as
        // success.
        assertTrue(HomeTesting.waitFor(report::isFinishing));
        assertEquals(report.getString(R.string.post_report_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPostThatIsGoneIsNotReported() throws Exception {
        // 987654 is an id no test ever posted.
        Activity report = open(987654L);
        ((RadioButton) report.findViewById(R.id.post_report_reason_other)).setChecked(true);
        report.findViewById(R.id.titlebar_right_txt1).performClick();
        // The failure toast appears only after the asynchronous reply, so the test polls for it
        // before checking that the page stayed open.
        assertTrue(HomeTesting.waitFor(() -> report.getString(R.string.post_report_failed).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(report.isFinishing());
    }
}
