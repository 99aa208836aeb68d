/*
 * Starts MainActivity and MainOldActivity separately under Robolectric and checks the tabs and
 * pages each builds, including after a recreate. A last test checks that ComiLog writes nothing
 * when debug mode is off.
 */
package com.vellalia.comico.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.icomicohd.comi.R;
import com.icomicohd.stub.StubServer;
import com.vellalia.comico.utils.ComiLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The other version's two main screens, each started on its own. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void mainOpensOnHomeAndItsButtonsSwitchTabs() {
        // Home starts shown and mine hidden; pressing the mine button swaps them and shows mine's
        // settings row.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fragments = activity.getSupportFragmentManager();
        assertFalse(fragments.findFragmentById(R.id.fm_home).isHidden());
        assertTrue(fragments.findFragmentById(R.id.fm_mine).isHidden());
        assertEquals(2, ((TabLayout) activity.findViewById(R.id.tab)).getTabCount());

        activity.findViewById(R.id.btn_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragments.findFragmentById(R.id.fm_home).isHidden());
        assertFalse(fragments.findFragmentById(R.id.fm_mine).isHidden());
        assertTrue(activity.findViewById(R.id.rl_setting).isShown());
    }

    @Test
    public void mainOldOpensWithItsTabsAndPages() {
        MainOldActivity activity = Robolectric.setupActivity(MainOldActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager2 pager = activity.findViewById(R.id.view_pager);
        // Below the pager: the home page inside it has a tab strip of its own.
        TabLayout tabs = (TabLayout) ((ViewGroup) pager.getParent()).getChildAt(1);
        // The pager, its tab strip and the navigation bar each hold three entries.
        assertEquals(3, pager.getAdapter().getItemCount());
        assertEquals(3, tabs.getTabCount());
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.navigationBar)).getChildCount());

        // Selecting the third tab moves the pager to page index 2.
        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void mainOldTurnedKeepsItsThreePages() {
        // Recreating the activity must leave the pager with its three pages rather than an empty
        // or duplicated adapter.
        MainOldActivity activity = Robolectric.buildActivity(MainOldActivity.class).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((ViewPager2) activity.findViewById(R.id.view_pager)).getAdapter().getItemCount());
    }

    @Test
    public void aBuildWithoutDebugModeLogsNoDebugLines() {
        // the manifest sets no debug_mode
        ComiLog.logDebug("ComicoLog", "frame 3 loaded");
        // Not even the error line is logged under this tag.
        ComiLog.logError("ComicoLog", "frame 4 failed");
        assertTrue(ShadowLog.getLogsForTag("ComicoLog").isEmpty());
    }
}
