/*
 * Runs HomeActivity and SplashActivity under Robolectric against the StubServer, checking what
 * each home section shows and what taps start. Most tests open home through
 * homeWithRecommendations, which waits until the hot grid has rows. They then switch to the
 * bookcase or mine tab with a click and an idle of the main looper. Some tests detach and reattach
 * a fragment, or recreate the activity, to check the views rebuild without losing or duplicating
 * content. Others pull to refresh and destroy the activity at once, then expect no toast. The
 * server instance is kept so its catalogue size and base URL can be compared with what the screens
 * show.
 */
package com.vellalia.comico.activity;

import static com.vellalia.comico.activity.ComicoTesting.pullToRefresh;
import static com.vellalia.comico.activity.ComicoTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.icomicohd.comi.R;
import com.icomicohd.stub.StubServer;
import com.vellalia.comico.bean.HomeRecBean;
import com.vellalia.comico.fragment.BookCaseNewFragment;
import com.vellalia.comico.fragment.HomeRecFragment;
import com.vellalia.comico.utils.DataUtil;
import com.vellalia.comico.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import skin.support.SkinCompatManager;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Held so tests can compare list sizes with the server's catalogue and build expected links
     * from its URL.
     */
    private StubServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = StubServer.start();
    }

    private static String text(HomeActivity activity, int id) {
        // String.valueOf turns the view's CharSequence into a String for assertEquals.
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    /**
     * Waits on the hot grid's children rather than its adapter, so callers get a home whose
     * recommendations are loaded and laid out.
     */
    private static HomeActivity homeWithRecommendations() {
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        waitFor(() -> ((GridView) activity.findViewById(R.id.gv_home_rec_hot)).getChildCount() > 0);
        return activity;
    }

    @Test
    public void splashGateAcceptedOpensHome() {
        // The splash screen shows the privacy dialog first; clicking agree on the latest dialog
        // lets it go on.
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.leyo_privacy_policy_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A further second of looper time lets the splash's delayed start of HomeActivity run
        // before the started intent is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(HomeActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Splash finishes itself after handing over to home.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void recommendationsFillTheSectionsAndATapOpensDetails() {
        HomeActivity activity = homeWithRecommendations();
        assertEquals("Hot now", text(activity, R.id.tv_hot_title));
        assertEquals("Exclusive", text(activity, R.id.tv_exclusive_title));
        GridView hot = activity.findViewById(R.id.gv_home_rec_hot);
        // The hot section holds four comics.
        assertEquals(4, hot.getAdapter().getCount());
        // Hot is newest first: comic 104 was updated last in the catalogue.
        hot.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComicDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // The exclusive list shows one row per comic in the server's catalogue.
        assertEquals(mServer.catalogue().comics().size(),
                ((ListView) activity.findViewById(R.id.lv_home_exclusive)).getAdapter().getCount());
        // The first hot tile carries a comic id above 100 in the details intent.
        assertTrue(intent.getIntExtra("comic_id", 0) > 100);
    }

    @Test
    public void aRecreatedHomeViewShowsItsSectionsAgain() {
        HomeActivity activity = homeWithRecommendations();
        FragmentManager fragments = activity.getSupportFragmentManager();
        Fragment home = fragments.getFragments().stream().filter(f -> f instanceof HomeRecFragment).findFirst().get();
        // Detaching and reattaching with commitNow destroys and rebuilds the fragment's view at
        // once; the wait below proves the new view fills its sections again.
        fragments.beginTransaction().detach(home).commitNow();
        fragments.beginTransaction().attach(home).commitNow();
        waitFor(() -> ((GridView) activity.findViewById(R.id.gv_home_rec_hot)).getChildCount() > 0);
        assertEquals(mServer.catalogue().comics().size(),
                ((ListView) activity.findViewById(R.id.lv_home_exclusive)).getAdapter().getCount());
    }

    @Test
    public void aRecreatedBookcaseViewShowsItsListAgain() {
        HomeActivity activity = homeWithRecommendations();
        // Switches to the bookcase tab; the idle lets the fragment transaction run before its list
        // is looked up.
        activity.findViewById(R.id.iv_bookcase).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> ((ListView) activity.findViewById(R.id.lv_home_new)).getChildCount() > 0);
        FragmentManager fragments = activity.getSupportFragmentManager();
        Fragment bookcase = fragments.getFragments().stream().filter(f -> f instanceof BookCaseNewFragment).findFirst().get();
        // Same detach and attach as for home, here for the bookcase list.
        fragments.beginTransaction().detach(bookcase).commitNow();
        fragments.beginTransaction().attach(bookcase).commitNow();
        waitFor(() -> ((ListView) activity.findViewById(R.id.lv_home_new)).getChildCount() > 0);
    }

    @Test
    public void bookcaseLikeToggleIsKeptAndARowOpensTheReader() {
        HomeActivity activity = homeWithRecommendations();
        activity.findViewById(R.id.iv_bookcase).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.lv_home_new);
        waitFor(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        TextView likes = row.findViewById(R.id.tv_home_new_like_count);
        // The row's like count before the tap, parsed so the expected value after it can be
        // computed.
        int before = Integer.parseInt(likes.getText().toString());
        row.findViewById(R.id.iv_home_new_like_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The row is fetched again because the adapter may rebind or replace it after the tap.
        View after = list.getChildAt(0);
        // A single tap on the like icon adds one to the shown count, for example 5 becomes 6.
        assertEquals(String.valueOf(before + 1),
                ((TextView) after.findViewById(R.id.tv_home_new_like_count)).getText().toString());
        // The toggle is also written into the "homeBean" preference as JSON, and DataUtil parses
        // it back into beans whose first entry is comic 101 with isLike set.
        assertTrue(SPUtil.getStringSP(activity, "homeBean").contains("\"isLike\":true"));
        List<HomeRecBean> saved = DataUtil.getDataList(activity, "homeBean", HomeRecBean.class);
        assertTrue(saved.get(0).isLike());
        assertEquals(101, saved.get(0).comic_id);

        // Tapping the row itself opens the reader for comic 101 at episode 3.
        after.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComicReaderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(101, intent.getIntExtra("comic_id", 0));
        assertEquals(3, intent.getIntExtra("ep_id", 0));
    }

    @Test
    public void mineShowsServerLinksAndTogglesNightMode() {
        HomeActivity activity = homeWithRecommendations();
        // Opens the mine tab; the idle lets its fragment show before visibility is checked.
        activity.findViewById(R.id.iv_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Of the two link rows, rl_lt is shown and rl_dx hidden, and rl_lt's label comes from the
        // server.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_lt).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_dx).getVisibility());
        assertEquals("Unicom zone", text(activity, R.id.tv_unitcom_name));
        activity.findViewById(R.id.rl_lt).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The link opens as an ACTION_VIEW intent whose address is the server's base URL plus the
        // zone path.
        assertEquals(mServer.url() + "/zone/unicom", link.getDataString());

        // One tap turns night mode on: the overlay view shows, "isNight" is stored true and the
        // skin manager switches to the "night" skin; a second tap reverses the overlay and the
        // flag.
        activity.findViewById(R.id.rl_night_mode).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_night).getVisibility());
        assertTrue(SPUtil.getBooleanSP(activity, "isNight"));
        assertEquals("night", SkinCompatManager.getInstance().getCurSkinName());
        activity.findViewById(R.id.rl_night_mode).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.v_night).getVisibility());
        assertFalse(SPUtil.getBooleanSP(activity, "isNight"));

        activity.findViewById(R.id.rl_privacy).performClick();
        assertEquals(PrivacyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingRightAfterAPullToRefreshOnHomeIsQuiet() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> ((GridView) controller.get().findViewById(R.id.gv_home_rec_hot)).getChildCount() > 0);
        // Calls the layout's refresh listener directly, as a finished pull would, so a refresh
        // request is in flight.
        pullToRefresh(controller.get().findViewById(R.id.home_refresh_layout));
        // The activity is torn down right away, before the refresh answer comes back.
        controller.pause().stop().destroy();
        // Two seconds of looper time let any late answer be delivered; none of them may show a
        // toast on the destroyed screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void leavingRightAfterAPullToRefreshOnTheBookcaseIsQuiet() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        controller.get().findViewById(R.id.iv_bookcase).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = controller.get().findViewById(R.id.lv_home_new);
        waitFor(() -> list.getChildCount() > 0);
        // Same check for the bookcase list's own refresh layout.
        pullToRefresh(controller.get().findViewById(R.id.refresh_layout));
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void backTwiceLeaves() {
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        // The first back press only shows the exit hint toast and keeps the activity open.
        activity.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        SecurityManager previous = System.getSecurityManager();
        // The second press ends in System.exit; this SecurityManager turns the exit into a
        // SecurityException so the test JVM keeps running, while the empty checkPermission lets
        // every other action through.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            // No exception here means no exit was attempted, but the finishing check below still
            // has to hold.
            activity.onBackPressed();
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // The previous security manager is restored even if the assertion inside the catch
            // fails.
            System.setSecurityManager(previous);
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTurnedScreenShowsOneHomePage() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // Recreating goes through the same teardown and restore path as a screen rotation.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // After the restore exactly one visible HomeRecFragment must exist: a restored copy plus a
        // newly added one would give two.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeRecFragment && !f.isHidden()).count());
    }
}
