package com.fentera.comi.reader.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.facebook.soloader.SoLoader;
import com.fentera.comi.user.ComiUser;
import com.fentera.skin.manager.loader.SkinManager;
import com.icomicohd.stub.StubServer;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Set-up shared by the reader part's screen tests: server stand-in, Fresco test mode, skin. */
final class ReaderTesting {
    private ReaderTesting() {
    }

    static void setUp() throws Exception {
        StubServer.start();
        SoLoader.setInTestMode();
        SkinManager.getInstance().init(RuntimeEnvironment.getApplication());
        // as the main screen does at the app's start (MainActivity.initSDK): the user store, and
        // UserDataTask loaded on the main thread, where its static handler binds
        ComiUser.init(RuntimeEnvironment.getApplication());
        com.fentera.comi.data.BaseDB.getSession(RuntimeEnvironment.getApplication());
        Class.forName("com.fentera.comi.user.task.UserDataTask");
    }

    /** Lays the view out at 360x640 and runs the main looper while background work runs, until the condition holds (a minute at most, which only a hang reaches). */
    static boolean waitFor(View root, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1200; i++) {
            if (root != null) {
                root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, 360, 640);
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
