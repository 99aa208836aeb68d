/*
 * Checks that the skin manager turns its night skin on and off over views built on a skinned
 * screen, and that a saved night setting comes back once the skin loads. Before each test, a
 * reflective reset clears the manager singleton, the saved setting is set to day, and AsyncTask
 * work runs inline on the calling thread. That leaves the main looper's idle() as the only point
 * where a load's result lands. Tests must therefore idle after init before a switch can succeed.
 */
package com.fentera.skin.manager.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.fentera.comi.activity.CoreBaseActivity;
import com.fentera.comi.toolbox.PreferenceTool;
import com.fentera.comi.widget.ComiImageView;
import com.fentera.comi.widget.ComiTitleBar;
import com.fentera.comi.widget.PhotoItemView;
import com.fentera.skin.manager.listener.ILoaderListener;
import com.icomicohd.comi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class SkinManagerTest {

    /** A skinned screen holding the shared title bar and a photo item (a ComiImageView inside). */
    public static class TitleScreen extends CoreBaseActivity {
        ComiTitleBar mBar;
        PhotoItemView mPhoto;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The views are built in code rather than inflated, and the test later finds the title
            // text and image by ids the widgets carry in their own layouts.
            LinearLayout root = new LinearLayout(this);
            mBar = new ComiTitleBar(this);
            mPhoto = new PhotoItemView(this);
            root.addView(mBar);
            root.addView(mPhoto);
            setContentView(root);
        }
    }

    /**
     * Index 0 records onSuccess and index 1 records onFailed, so each test can assert which
     * callback fired.
     */
    private final boolean[] mResult = new boolean[2];

    private final ILoaderListener mListener = new ILoaderListener() {
        @Override
        public void onSuccess() {
            mResult[0] = true;
        }

        @Override
        public void onFailed() {
            mResult[1] = true;
        }
    };

    @Before
    public void freshManager() throws Exception {
        // Clearing the singleton makes getInstance build a new manager, so no skin or night state
        // carries over from an earlier test in the same sandbox.
        Field instance = SkinManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Fresco's native loader has no library folder under Robolectric
        SoLoader.setInTestMode();
        PreferenceTool.saveBoolean("is_night_mode", false);
        // the skin copy and load run as AsyncTasks: run their background part at once
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    @Test
    public void nightModeReskinsTheViewsTheFactoryRecorded() {
        SkinManager.getInstance().init(RuntimeEnvironment.getApplication());
        // Delivers the posted end of init's skin copy and load, so the skin file is ready before
        // the first switch.
        shadowOf(Looper.getMainLooper()).idle();
        TitleScreen screen = Robolectric.buildActivity(TitleScreen.class).setup().get();
        TextView title = screen.findViewById(R.id.titlebar_title);
        ComiImageView photo = screen.findViewById(R.id.photo_view_image);

        SkinManager.getInstance().switchNightMode(mListener);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(mResult[0]);
        assertTrue(SkinManager.getInstance().isNightMode());
        assertEquals(0xFF9A9A9A, title.getCurrentTextColor());
        assertEquals(150, photo.getImageAlpha());
        assertTrue(PreferenceTool.loadBoolean("is_night_mode", false));

        // No idle follows this switch, so going back to day must apply synchronously, and a null
        // listener must be accepted.
        SkinManager.getInstance().switchNightMode(null);
        assertFalse(SkinManager.getInstance().isNightMode());
        assertEquals(0xFF555555, title.getCurrentTextColor());
        assertEquals(255, photo.getImageAlpha());
    }

    @Test
    public void aSwitchBeforeTheSkinFileIsReadyFailsAndSavedNightComesBackOnStart() {
        PreferenceTool.saveBoolean("is_night_mode", true);
        SkinManager.getInstance().init(RuntimeEnvironment.getApplication());

        // Nothing has idled yet, so the skin is not loaded: the switch reports onFailed at once
        // and stays in day mode.
        SkinManager.getInstance().switchNightMode(mListener);
        assertTrue(mResult[1]);
        assertFalse(SkinManager.getInstance().isNightMode());

        // Once the load completes, the saved night setting turns night mode on without any switch
        // call.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SkinManager.getInstance().isNightMode());
    }
}
