/*
 * Checks the automatic update flow: checkUpdateAuto with a version update time leads the server to
 * offer version 9.9.9, and a ComiUpdateDialog shows its title and notes. The right button
 * downloads an APK and starts an install intent, while the left button dismisses the dialog with
 * nothing started. setUp clears BaseDB's static session so a fresh store opens, then builds a
 * BaseActivity to host the dialog. waitUntil polls the main looper up to 2400 times, 25 ms apart.
 */
package com.fentera.comi.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.fentera.comi.R;
import com.fentera.comi.activity.BaseActivity;
import com.fentera.comi.dialog.ComiUpdateDialog;
import com.fentera.skin.manager.loader.SkinManager;
import com.icomicohd.stub.StubServer;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The update check: the server offers a newer version, the dialog shows it, Update downloads and installs. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    /**
     * Hosts the dialog. Its queue of started activities is where the install intent is looked for.
     */
    private BaseActivity mActivity;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Fresco's native loader has no library folder under Robolectric
        SoLoader.setInTestMode();
        // as MainActivity.initSDK does at start
        SkinManager.getInstance().init(RuntimeEnvironment.getApplication());
        // this test's own (empty) store, not one an earlier test left open holding its update answer
        org.robolectric.util.ReflectionHelpers.setStaticField(com.fentera.comi.data.BaseDB.class, "DAO_SESSION", null);
        // Opens a new session now that the static field is null.
        com.fentera.comi.data.BaseDB.getSession(RuntimeEnvironment.getApplication());
        mActivity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    /** Runs posted work until the condition holds (the task and the download run in the background). */
    private static boolean waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // 2400 polls of 25 ms give roughly a minute before it gives up.
        for (int i = 0; i < 2400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(25);
        }
        return false;
    }

    private ComiUpdateDialog offeredDialog() throws InterruptedException {
        // The handshake hands over the server's version update time; the check asks the server.
        UpdateTools.checkUpdateAuto(mActivity, 1700000600L);
        // Waits until the latest dialog shown is the update dialog, since the check and its reply
        // run in the background.
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ComiUpdateDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("9.9.9", ((TextView) dialog.findViewById(R.id.confirm_dlg_tv_title)).getText().toString());
        assertEquals("Faster reader, new home page.",
                ((TextView) dialog.findViewById(R.id.confirm_dlg_tv_content)).getText().toString());
        return (ComiUpdateDialog) dialog;
    }

    @Test
    public void updateDownloadsTheApkAndOpensTheInstaller() throws Exception {
        ComiUpdateDialog dialog = offeredDialog();

        // The right button starts the update.
        dialog.findViewById(R.id.confirm_dlg_tv_btn_right).performClick();

        final Intent[] install = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so the assignment inside the
        // condition keeps the one it found.
        assertTrue(waitUntil(() -> (install[0] = shadowOf(mActivity).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        // This is the MIME type Android uses for installable packages.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(install[0].getData().getPath());
        // The file is named after the offered version.
        assertEquals("9.9.9.apk", apk.getName());
        // Opening it as a zip proves the download is a readable archive. try-with-resources closes
        // it.
        try (ZipFile zip = new ZipFile(apk)) {
            assertNotNull(zip.getEntry("version.txt"));
        }
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelDismissesWithoutDownloading() throws Exception {
        ComiUpdateDialog dialog = offeredDialog();

        dialog.findViewById(R.id.confirm_dlg_tv_btn_left).performClick();
        // The sleep lets any background work start before the looper is idled. Then no activity
        // may have been started.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }
}
