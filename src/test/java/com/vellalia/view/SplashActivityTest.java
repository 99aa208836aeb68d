/*
 * Robolectric test of the launcher: on first start agreeing in the consent dialog opens
 * com.fentera.comi.activity.MainActivity and finishes the splash. A second start then shows no
 * dialog and opens the main activity directly. The splash class is loaded by name, and the test is
 * skipped when it cannot be found.
 */
package com.vellalia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.icomicohd.comi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * The launcher is looked up by name: it joins the build once com.fentera.comi.activity.MainActivity,
     * which it opens, compiles; until then this test is skipped.
     */
    private static Class<? extends Activity> splash() {
        try {
            return Class.forName("com.vellalia.view.SplashActivity").asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            // assumeTrue with false throws, so JUnit reports the test as skipped and the return
            // below is never reached.
            assumeTrue("com.vellalia.view.SplashActivity is not built yet", false);
            return null;
        }
    }

    private static String started(Activity activity) {
        // Takes and consumes the next started intent; if nothing was started, this throws a
        // NullPointerException.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void agreeingOpensMainAndALaterStartGoesStraightOn() {
        Class<? extends Activity> splash = splash();
        Activity first = Robolectric.setupActivity(splash);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.leyo_privacy_policy_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.fentera.comi.activity.MainActivity", started(first));
        assertTrue(first.isFinishing());

        // With the dialog list cleared, the null check below shows that the later start asked for
        // no consent.
        ShadowDialog.reset();
        Activity later = Robolectric.setupActivity(splash);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals("com.fentera.comi.activity.MainActivity", started(later));
    }
}
