/*
 * Drives the About screen and the developer tools screen under Robolectric. Each test builds its
 * activity fresh after setUp has started the local server, put Fresco's loader in test mode, and
 * readied the skin manager, database session and user store. Clicks go through tap, which runs the
 * main looper after each one so toasts, started intents and preference writes are in place before
 * the assertions read them. The first test counts version taps up to the fifth. The second walks
 * the developer tools from copying the device ID, through opening a URL and changing the port, to
 * clearing all data.
 */
package com.fentera.comi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.facebook.soloader.SoLoader;
import com.fentera.comi.R;
import com.fentera.comi.data.BaseDB;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.PreferenceTool;
import com.fentera.comi.user.ComiUser;
import com.fentera.comi.web.activity.ComiWebBrowserActivity;
import com.fentera.skin.manager.loader.SkinManager;
import com.icomicohd.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** About (the version, five taps to the developer tools) and the developer tools. */
@RunWith(RobolectricTestRunner.class)
public class AboutDevToolsTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        SoLoader.setInTestMode(); // Fresco's native loader has no library folder here
        SkinManager.getInstance().init(RuntimeEnvironment.getApplication());
        BaseDB.getSession(RuntimeEnvironment.getApplication());
        ComiUser.init(RuntimeEnvironment.getApplication());
        // Sets ButterKnife's static debounce flag to true. The debouncing listener drops clicks
        // while the flag is false and turns it back on only through a posted callback, so a click
        // left over from an earlier test could otherwise swallow the first tap here.
        ReflectionHelpers.setStaticField(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
    }

    private static void tap(View view) {
        view.performClick();
        // Idling the main looper runs the work the click posted, including ButterKnife's re-enable
        // callback, so the next tap in a row is not debounced.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fiveTapsOnTheVersionOpenTheDevTools() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        View version = about.findViewById(R.id.tv_about_version);
        assertEquals(AppInfo.getVersionName(), ((android.widget.TextView) version).getText().toString());
        // Four taps leave one to go, so the toast counts down to 1 and no activity has been
        // started yet.
        for (int i = 0; i < 4; i++) {
            tap(version);
        }
        assertEquals("Tap 1 more time(s) for the developer tools", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(about).getNextStartedActivity());
        // The fifth tap is the one that must start the developer tools.
        tap(version);
        assertEquals(DevToolsActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void devToolsCopyOpenSetThePortAndClear() {
        DevToolsActivity dev = Robolectric.setupActivity(DevToolsActivity.class);
        // Two taps in a row; afterwards the clipboard's first item must be the device ID as text.
        tap(dev.findViewById(R.id.dev_device_id));
        tap(dev.findViewById(R.id.dev_device_id));
        ClipboardManager clip = (ClipboardManager) dev.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(AppInfo.getDeviceID(), clip.getPrimaryClip().getItemAt(0).getText().toString());

        // With the URL field empty the button only toasts a prompt. The field is then filled with
        // a value that is padded with spaces and has no scheme.
        tap(dev.findViewById(R.id.dev_open_browser_btn));
        assertEquals("Enter a URL", ShadowToast.getTextOfLatestToast());
        ((EditText) dev.findViewById(R.id.dev_open_browser_value)).setText(" m.example.org/page ");
        tap(dev.findViewById(R.id.dev_open_browser_btn));
        Intent web = shadowOf(dev).getNextStartedActivity();
        assertEquals(ComiWebBrowserActivity.class.getName(), web.getComponent().getClassName());
        // The started intent must carry the URL trimmed and with an http scheme added. The check
        // accepts either the escaped or the plain form, because toUri(0) may encode the value.
        assertTrue(web.toUri(0).contains("http%3A%2F%2Fm.example.org%2Fpage") || web.toUri(0).contains("http://m.example.org/page"));

        // the port editor shows on a long press on the CCID
        assertEquals(View.GONE, dev.findViewById(R.id.dev_change_port_value).getVisibility());
        dev.findViewById(R.id.dev_ccid).performLongClick();
        EditText port = dev.findViewById(R.id.dev_change_port_value);
        // 70000 is above the largest port, 65535, so the change is refused with a toast and the
        // preference stays unset, which reads back as the -1 default.
        port.setText("70000");
        tap(dev.findViewById(R.id.dev_change_port_btn));
        assertEquals("Port must be a number from 0 to 65535", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, PreferenceTool.loadInt("prelease_port", -1));
        // A value in range is saved under the prelease_port key.
        port.setText("8081");
        tap(dev.findViewById(R.id.dev_change_port_btn));
        assertEquals(8081, PreferenceTool.loadInt("prelease_port", -1));

        // After five taps on clear-all, the stored port is gone again, so loadInt falls back to
        // -1.
        for (int i = 0; i < 5; i++) {
            tap(dev.findViewById(R.id.dev_clear_all));
        }
        assertEquals("All data cleared", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, PreferenceTool.loadInt("prelease_port", -1));
    }
}
