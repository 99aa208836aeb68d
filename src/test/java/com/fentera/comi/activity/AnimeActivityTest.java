/*
 * Exercises the anime page under Robolectric: loading a title's details, sorting and playing its
 * episodes, resuming playback from a saved position, the error view for an unknown id, and the
 * favourite toggle. setUp runs HomeTesting's shared setup, starts the user store and reports a
 * connected Wi-Fi network before any activity is built. Loading and playback finish on other
 * threads, so each test polls with waitFor, which sleeps and drains the main looper until its
 * condition holds. Play state and position are read from the PPTVSdkMgr singleton, and bookmarks
 * and favourites from UserCache.
 */
package com.fentera.comi.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentera.comi.R;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.comi.user.ComiUser;
import com.fentera.comi.user.UserCache;
import com.icomicohd.stub.StubServer;
import com.zalnera.sdk.PPTVSdkMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AnimeActivityTest {
    @Before
    public void setUp() throws Exception {
        HomeTesting.setUp(); // server stand-in, Fresco test mode, skin
        ComiUser.init(RuntimeEnvironment.getApplication()); // as the main screen does at start: user store
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is set on the shadow connectivity manager, so the page sees
        // the device as online.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DeviceInfo.getActiveNetworkType(); // the app re-reads the network when it changes; the type is cached
    }

    /**
     * Polls up to 3000 times, 20 ms apart (about a minute), and drains the main looper each round
     * so callbacks posted from background threads run. The final assertion fails the test if the
     * condition never held.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 3000 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(true, done.call());
    }

    private static AnimeActivity open(long animeId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnimeActivity.class);
        intent.putExtra("ikey_anime_id", animeId);
        // The id travels in the ikey_anime_id extra as a long, and setup() takes the activity
        // through create, start and resume.
        return Robolectric.buildActivity(AnimeActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheAnimeAndPlaysItsFirstEpisode() throws Exception {
        AnimeActivity activity = open(201);
        waitFor(() -> activity.findViewById(R.id.anime_page_content).getVisibility() == View.VISIBLE);
        assertEquals("Night Courier: Deliveries", ((TextView) activity.findViewById(R.id.anime_txt_title)).getText().toString());
        // Anime 201's rating shows as a progress of 4 on the star bar.
        assertEquals(4, ((ProgressBar) activity.findViewById(R.id.anime_progress_star)).getProgress());
        ViewGroup list = activity.findViewById(R.id.detailspage_episode_list);
        // Reads the first episode tile again on each call, so it reflects the list after the sort.
        Callable<String> firstTile = () -> ((TextView) list.getChildAt(0).findViewById(R.id.anime_episode_item_txt)).getText().toString();
        String first = firstTile.call();
        java.util.ArrayList<View> tab = new java.util.ArrayList<>();
        // The sort tab is found by "scending", the text it holds in both states, which matches
        // both Ascending and Descending.
        activity.findViewById(R.id.anime_tabs).findViewsWithText(tab, "scending", View.FIND_VIEWS_WITH_TEXT);
        tab.get(0).performClick(); // the episodes flip and the sort tab says which way they run now
        waitFor(() -> !first.equals(firstTile.call()));
        tab.clear();
        activity.findViewById(R.id.anime_tabs).findViewsWithText(tab, "scending", View.FIND_VIEWS_WITH_TEXT);
        // If episode 2 comes first after the flip, the list runs high to low and the tab must say
        // Descending; otherwise it must say Ascending.
        assertEquals("2".equals(firstTile.call()) ? "Descending" : "Ascending", ((TextView) tab.get(0)).getText().toString());
        // Waits for the player to reach state 7, then checks that it is playing the 20101 stream
        // from the local server.
        waitFor(() -> PPTVSdkMgr.getInstance().getPlayState() == 7);
        assertEquals(StubServer.start().url() + "/anime/play/20101.m3u8", PPTVSdkMgr.getInstance().getPlayingUrl());
    }

    @Test
    public void reopeningAnEpisodeGoesOnWhereItStopped() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnimeActivity.class).putExtra("ikey_anime_id", 201L);
        // The controller is kept so the first page can be paused, stopped and destroyed. After
        // that, the bookmark for anime 201, episode 20101 must hold the position read just before.
        org.robolectric.android.controller.ActivityController<AnimeActivity> first = Robolectric.buildActivity(AnimeActivity.class, intent).setup();
        waitFor(() -> PPTVSdkMgr.getInstance().getPlayState() == 7);
        // Advances the main looper clock by 20 seconds before the playback position is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(20));
        long left = PPTVSdkMgr.getInstance().getRelTime();
        first.pause().stop().destroy();
        waitFor(() -> UserCache.queryReadmarkAnime(201, 20101) != null && UserCache.queryReadmarkAnime(201, 20101).mMarkPos == left);
        // The saved mark object is kept so the reopened page's own save can be told apart: the
        // wait below needs a different object in the cache.
        com.fentera.comi.data.model.Bookmark saved = UserCache.queryReadmarkAnime(201, 20101);
        Robolectric.buildActivity(AnimeActivity.class, intent).setup();
        // the start's own save has landed (a new mark in the cache): it kept the position
        waitFor(() -> PPTVSdkMgr.getInstance().getPlayState() == 7 && PPTVSdkMgr.getInstance().getRelTime() == left
                && UserCache.queryReadmarkAnime(201, 20101) != saved);
        assertEquals(left, UserCache.queryReadmarkAnime(201, 20101).mMarkPos);
    }

    @Test
    public void anUnknownAnimeShowsTheErrorView() throws Exception {
        // 999 is not a known anime, so the page must end on its error view.
        AnimeActivity activity = open(999);
        waitFor(() -> activity.findViewById(R.id.anime_page_error).getVisibility() == View.VISIBLE);
    }

    @Test
    public void favourButtonAddsAndRemovesTheAnime() throws Exception {
        AnimeActivity activity = open(202);
        waitFor(() -> activity.findViewById(R.id.anime_page_content).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.anime_icon_favor).performClick();
        // Adding is checked in the cache first and then in the toast; the second click must remove
        // the anime again.
        waitFor(() -> UserCache.isFavorAnime(202));
        waitFor(() -> "Added to favourites".equals(ShadowToast.getTextOfLatestToast()));
        activity.findViewById(R.id.anime_icon_favor).performClick();
        waitFor(() -> !UserCache.isFavorAnime(202));
    }
}
