/*
 * Robolectric tests of LeyoKBK.Show. With no subscriber id, or with the first id, Show only shows
 * a toast. With the second id it opens KBKWebWiew, which loads an https page carrying that id.
 */
package com.daltelix.kbk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LeyoKBKTest {
    @Test
    public void carrierBillingNeedsAChinaMobileSim() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        LeyoKBK.Init(activity);
        LeyoKBK.Show();
        assertEquals("请插入手机卡", ShadowToast.getTextOfLatestToast());

        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSubscriberId("460012345678901");
        LeyoKBK.Show();
        assertEquals("仅支持移动手机卡", ShadowToast.getTextOfLatestToast());
        // Neither rejected Show call started an activity, since the queue of started activities is
        // still empty here.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // This id differs from the rejected one only in its fifth digit, and it is accepted.
        shadowOf(telephony).setSubscriberId("460002345678901");
        LeyoKBK.Show();
        assertEquals(KBKWebWiew.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMemberPageGetsTheSimOverHttps() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSubscriberId("460002345678901");
        LeyoKBK.Init(activity);
        LeyoKBK.Show();

        // The page is built from the intent Show started, so it sees whatever Show put in that
        // intent.
        KBKWebWiew page = Robolectric.buildActivity(KBKWebWiew.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The web view is found by its resource name through getIdentifier, and its shadow reports
        // the last URL it was asked to load.
        String url = shadowOf((WebView) page.findViewById(page.getResources().getIdentifier("webview", "id", page.getPackageName()))).getLastLoadedUrl();
        // The URL itself is the failure message, so a mismatch shows what was loaded.
        assertTrue(url, url.startsWith("https://") && url.endsWith("imsi=460002345678901"));
    }
}
