/*
 * Runs HandshakeTask through ComiTaskExecutor's syncExecute and checks what it leaves in
 * PreferenceTool: the protocol, backup and image hosts, the device VIP info, the splash cache and
 * image, and the clearing of stored preferences when the database wipe time changes. handshake()
 * records the listener's code in mCode, then idles the main looper once, so callbacks posted there
 * have run before the asserts. The splash refresh ends later, so waitFor polls preferences for its
 * key.
 */
package com.fentera.comi.task.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fentera.comi.BaseConfig;
import com.fentera.comi.data.model.UserInfo;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.FileTool;
import com.fentera.comi.toolbox.PreferenceTool;
import com.icomicohd.stub.CoreEndpoints;
import com.icomicohd.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The handshake at start: hosts from the server (through the backup host), device VIP, splash. */
@RunWith(RobolectricTestRunner.class)
public class HandshakeTaskTest {
    /**
     * A one-element array the listener lambda can write to. It stays 0 until the listener is
     * called.
     */
    private final int[] mCode = {0};

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    private void handshake() {
        HandshakeTask task = new HandshakeTask();
        task.setListener((code, result, body) -> mCode[0] = code);
        ComiTaskExecutor.defaultExecutor().syncExecute(task);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(String key) throws InterruptedException {
        // Polls up to 1200 times, 50 ms apart, and returns quietly either way, leaving the assert
        // that follows to fail.
        for (int i = 0; i < 1200 && PreferenceTool.loadString(key) == null; i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void deadHostFallsBackToBackupAndAdoptsServerHosts() throws Exception {
        // Grants VIP type 3 to this device on the server before the handshake. It is read back
        // below from vip_Info_device.
        CoreEndpoints.grantDeviceVip(AppInfo.getDeviceID(), 3, 4102444800L);
        // The primary host cannot be reached, so the task has to go through the backup set on the
        // next line.
        BaseConfig.setBaseProtocolUrl("http://old.comi.example/gone/");
        BaseConfig.setBaseProtocolBackupUrl("http://203.0.113.10/");

        handshake();

        // 499 is expected here, and 498 when both hosts fail, as in the last test.
        assertEquals(499, mCode[0]);
        assertEquals("http://api.comi.example/", PreferenceTool.loadString("base_protocol_host"));
        assertEquals("http://bak.comi.example/", PreferenceTool.loadString("base_protocol_bak"));
        assertEquals("http://img.comi.example/", PreferenceTool.loadString("base_img_host"));
        UserInfo device = ComiParser.fromJson(PreferenceTool.loadString("vip_Info_device"), UserInfo.class);
        assertEquals(3, device.vip.vip_type);

        // The splash refresh follows: the list is cached and its image is on disk for the next start.
        waitFor("splashinfojson");
        assertNotNull(PreferenceTool.loadString("splashinfojson"));
        assertTrue(FileTool.isFileExist(BaseConfig.makeSplashLocalPath("splash/welcome.png")));
    }

    @Test
    public void newDatabaseWipeTimeClearsStoredPreferences() {
        // A stored wipe time of 1 differs from the server's, so the handshake should clear
        // preferences and then save the server's time.
        PreferenceTool.saveLong("dbclear_update_time", 1);
        PreferenceTool.saveString("ranks", "old ranks");

        handshake();

        assertNull(PreferenceTool.loadString("ranks"));
        assertEquals(1700000000L, PreferenceTool.loadLong("dbclear_update_time"));
    }

    @Test
    public void bothHostsDownReportsFailureAndKeepsHosts() {
        BaseConfig.setBaseProtocolUrl("http://old.comi.example/gone/");
        BaseConfig.setBaseProtocolBackupUrl("http://old.comi.example/gone-too/");

        handshake();

        assertEquals(498, mCode[0]);
        // Both hosts failed, so the stored protocol host must still be the one set at the start of
        // the test.
        assertEquals("http://old.comi.example/gone/", PreferenceTool.loadString("base_protocol_host"));
    }
}
