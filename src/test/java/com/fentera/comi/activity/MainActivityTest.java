package com.fentera.comi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.fentera.comi.R;
import com.fentera.comi.fragment.BookCaseFragment;
import com.fentera.comi.fragment.DailyFragment;
import com.fentera.comi.fragment.HomeFragment;
import com.fentera.comi.view.BottomBar;
import com.fentera.comi.web.activity.ComiWebBrowserActivity;
import com.fentera.comi.widget.dialog.LabelGuideDialog;
import com.icomicohd.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // The label guide's pulse restarts itself; frames then follow the clock.
        ShadowChoreographer.setPaused(true);
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(3000);
    }

    private static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private Fragment current() {
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.fl_frame_container);
    }

    @Test
    public void startShowsHomeTabAndLabelGuideOnce() {
        assertTrue(current() instanceof HomeFragment);
        assertTrue(((BottomBar) mActivity.findViewById(R.id.bottom_bar))
                .findViewById(R.id.layout_bottom_homepage).isSelected());
        assertTrue(ShadowDialog.getLatestDialog() instanceof LabelGuideDialog);
    }

    @Test
    public void bottomBarSwitchesTabsAndNovelOpensWebPage() throws Exception {
        BottomBar bar = mActivity.findViewById(R.id.bottom_bar);
        bar.onClick(bar.findViewById(R.id.layout_bottom_daily));
        run(500);
        assertTrue(current() instanceof DailyFragment);
        bar.onClick(bar.findViewById(R.id.layout_bottom_bookcase));
        run(500);
        assertTrue(current() instanceof BookCaseFragment);
        bar.onDoubleClick(bar.findViewById(R.id.layout_bottom_bookcase));
        run(200);
        assertTrue(current() instanceof BookCaseFragment);

        bar.onClick(bar.findViewById(R.id.layout_bottom_novel));
        assertEquals(ComiWebBrowserActivity.class.getName(),
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(bar.findViewById(R.id.layout_bottom_bookcase).isSelected());
    }

    @Test
    public void backTwiceLeaves() throws Exception {
        mActivity.onBackPressed();
        assertNotNull(ShadowToast.getLatestToast());
        assertTrue(!mActivity.isFinishing());
        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());
    }
}
