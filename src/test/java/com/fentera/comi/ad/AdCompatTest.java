/*
 * Checks AdCompat's banner creation and the GDT slots in the feed and the reader when the ad
 * service has no ad. In every case a BannerView is expected in the view tree with its first child
 * INVISIBLE, and the direct test also checks that no listener event fires. findBanner, banners and
 * countVisibleCloseButtons walk the tree depth first, stopping at any BannerView. The reader test
 * answers the permission request as granted, waits for two banners, then goes to the next episode
 * and checks that two banners are again present with at least one not in the first set.
 */
package com.fentera.comi.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fentera.ad.AbstractAd;
import com.fentera.ad.GdtBannerAd;
import com.fentera.ad.IAdListener;
import com.fentera.comi.data.model.AdContent;
import com.qq.e.ads.banner.BannerView;

import com.fentera.comi.R;
import com.fentera.comi.activity.HomeTesting;
import com.fentera.comi.fragment.NewRecFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdCompatTest {
    @Test
    public void gdtBannerInTheReaderShowsNoAdWhenTheServiceHasNone() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout parent = new FrameLayout(activity);
        List<String> events = new ArrayList<>();
        // Content type 23 yields a GdtBannerAd; type 4 yields null, as checked at the end of the
        // test.
        AbstractAd ad = AdCompat.createBannerAd(activity, parent, 23);
        assertTrue(ad instanceof GdtBannerAd);
        ad.setListener(new IAdListener() {
            public void onAdShow(AdContent adContent) { events.add("show"); }
            public void onAdClose() { events.add("close"); }
            public void onAdClick(AdContent adContent) { events.add("click"); }
        });
        AdContent content = new AdContent();
        content.content_type = 23;
        content.ad_placement_id = "placement";
        ad.prepareAd(content);
        ad.loadAd();
        // Runs the main-thread callbacks from loadAd before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // The ad put its BannerView in as the parent's first child.
        BannerView banner = (BannerView) parent.getChildAt(0);
        // An INVISIBLE first child and an empty event list mean the slot shows nothing and no
        // callback fired.
        assertEquals(android.view.View.INVISIBLE, ((ViewGroup) banner).getChildAt(0).getVisibility());
        assertTrue(events.isEmpty());
        assertNull(AdCompat.createBannerAd(activity, parent, 4));
    }

    /**
     * Returns the first BannerView found depth first, or null when the tree holds none.
     */
    private static BannerView findBanner(View view) {
        if (view instanceof BannerView) {
            return (BannerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BannerView found = findBanner(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theFeedKeepsTheServersGdtSlotEmptyWhenThereIsNoAd() throws Exception {
        HomeTesting.setUp();
        // The image loader is set up with the application context before the fragment is added.
        com.fentera.comi.data.image.ComiFrescoLoader.getInstance().init(com.fentera.comi.toolbox.AppInfo.getApplicationContext());
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        // commitNow adds the fragment at once, so its list can be looked up on the next line.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, NewRecFragment.newInstance(0, null)).commitNow();
        RecyclerView list = host.findViewById(R.id.new_rec_recyclerview);
        // Lays the window out on each poll so the list binds rows, until one of them holds a
        // banner.
        assertTrue(HomeTesting.waitFor(() -> {
            HomeTesting.layout(host.getWindow().getDecorView());
            return findBanner(list) != null;
        }));
        BannerView banner = findBanner(list);
        assertEquals(android.view.View.INVISIBLE, ((ViewGroup) banner).getChildAt(0).getVisibility());
        // The comic rows still show beside the empty slot.
        assertTrue(HomeTesting.texts(list).toString().contains("Office Hours"));
    }

    /**
     * Collects every BannerView under view; a banner's own children are not searched.
     */
    private static List<View> banners(View view) {
        List<View> found = new ArrayList<>();
        if (view instanceof BannerView) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(banners(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    @Test
    public void theReaderAsksForItsGdtPermissionsThenShowsNeitherAdWhenThereIsNone() throws Exception {
        HomeTesting.setUp();
        com.fentera.comi.user.ComiUser.init(org.robolectric.RuntimeEnvironment.getApplication());
        com.fentera.comi.data.BaseDB.getSession(org.robolectric.RuntimeEnvironment.getApplication());
        // as the main screen sets it at the app's start
        com.fentera.comi.reader.ComiReaderGlue.setGlueImpl(new com.fentera.comi.ComiReaderGlueImpl());
        android.content.Intent intent = new com.fentera.comi.ComiIntent.Builder(org.robolectric.RuntimeEnvironment.getApplication(),
                com.fentera.comi.reader.activity.CoolReaderActivity.class)
                .putReaderPageParams(101, 10101, null, null, "other", 0).build();
        Activity reader = Robolectric.buildActivity(com.fentera.comi.reader.activity.CoolReaderActivity.class, intent).setup().get();
        // The reader asks for permissions after opening, so the test waits for that request before
        // answering it.
        assertTrue(HomeTesting.waitFor(() -> shadowOf(reader).getLastRequestedPermission() != null));
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(reader).getLastRequestedPermission();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // permission asked for is reported granted.
        int[] granted = new int[asked.requestedPermissions.length];
        reader.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        // the episode's end ad and the banner of the bottom bar: both GDT slots, both left empty
        assertTrue(HomeTesting.waitFor(() -> banners(reader.getWindow().getDecorView()).size() == 2));
        // the stand-in answers each load on the main thread: no ad
        assertEquals(0, countVisibleCloseButtons(reader.getWindow().getDecorView()));
        // the next episode reuses the end ad's slot in place of inflating its stub again
        List<View> first = banners(reader.getWindow().getDecorView());
        // The click leads to episode 2; the wait needs both the new title and a banner list with
        // at least one view not in the first.
        reader.findViewById(com.fentera.comi.reader.R.id.read_bottom_optarea_right2).performClick();
        android.widget.TextView title = reader.findViewById(com.fentera.comi.reader.R.id.reader_opt_txt_title);
        assertTrue(HomeTesting.waitFor(() -> "Episode 2".equals(title.getText().toString())
                && !first.containsAll(banners(reader.getWindow().getDecorView()))));   // its end ad prepared
        assertEquals(2, banners(reader.getWindow().getDecorView()).size());
    }

    /**
     * Counts BannerViews whose first child is VISIBLE; a banner counts once and its children are
     * not searched.
     */
    private static int countVisibleCloseButtons(View view) {
        int n = 0;
        if (view instanceof BannerView) {
            return ((ViewGroup) view).getChildAt(0).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                n += countVisibleCloseButtons(((ViewGroup) view).getChildAt(i));
            }
        }
        return n;
    }
}
