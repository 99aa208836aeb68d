/*
 * Plays episodes through PlayerFragment inside a bare FragmentActivity, with StubServer serving
 * the play URLs and PPTVSdkMgr's state read back after each step. setUp starts the server and
 * reports a connected Wi-Fi network, then attaches the fragment with commitNow so its view exists
 * before a test runs; tearDown removes the fragment. Each test calls start to hand the fragment an
 * anime whose episode URLs point at the server. waitFor then spins the main looper until the SDK
 * reaches the play state the test expects. The resolution the player asks for follows the network
 * type: ft 2 on Wi-Fi and ft 0 on mobile.
 */
package com.fentera.player.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fentera.comi.data.model.AnimeEpisode;
import com.fentera.comi.data.model.AnimeInfo;
import com.fentera.comi.fragment.PlayerFragment;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.player.R;
import com.fentera.player.view.PlayerStatusView;
import com.icomicohd.stub.StubServer;
import com.zalnera.sdk.PPTVSdkMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PPtvPlayerFragmentTest {
    /**
     * Base URL of the StubServer; episode play URLs are built from it.
     */
    private String mServer;
    private FragmentActivity mActivity;
    private PlayerFragment mPlayer;

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start().url();
        // The network is set before the fragment is created, so the first playback already sees
        // Wi-Fi.
        network(ConnectivityManager.TYPE_WIFI);
        mActivity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout root = new LinearLayout(mActivity);
        // The container needs an id for the fragment transaction, and generateViewId avoids a
        // clash with layout ids.
        root.setId(View.generateViewId());
        mActivity.setContentView(root);
        mPlayer = new PlayerFragment();
        // commitNow attaches the fragment synchronously, so getView works as soon as setUp
        // returns.
        mActivity.getSupportFragmentManager().beginTransaction().add(root.getId(), mPlayer).commitNow();
    }

    @After
    public void tearDown() {
        mActivity.getSupportFragmentManager().beginTransaction().remove(mPlayer).commitNow();
    }

    /**
     * Marks a network of the given type as connected and active in the shadow ConnectivityManager.
     */
    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        DeviceInfo.getActiveNetworkType(); // the app re-reads the network when it changes; the type is cached
    }

    /**
     * index and ep_order both take the one-based position. The URL names the episode id, so 20101
     * gives the server URL followed by /anime/play/20101.m3u8.
     */
    private AnimeEpisode episode(long animeId, long epId, int index) {
        AnimeEpisode ep = new AnimeEpisode();
        ep.anime_id = animeId;
        ep.ep_id = epId;
        ep.index = index;
        ep.ep_order = index;
        ep.ep_title = "Episode " + index;
        ep.play_url = mServer + "/anime/play/" + epId + ".m3u8";
        return ep;
    }

    private void start(long animeId, long... epIds) {
        AnimeInfo info = new AnimeInfo();
        info.anime_id = animeId;
        info.anime_title = "Anime " + animeId;
        List<AnimeEpisode> eps = new ArrayList<>();
        for (int i = 0; i < epIds.length; i++) {
            eps.add(episode(animeId, epIds[i], i + 1));
        }
        mPlayer.setAnimeData(info, eps, -1L);
    }

    /** Runs the main looper until the player has fetched what it asked for. */
    private static void waitFor(int state) throws InterruptedException {
        // Polls the SDK's play state rather than any view, for about a minute at most, idling the
        // looper so the player's callbacks run.
        for (int i = 0; i < 3000 && PPTVSdkMgr.getInstance().getPlayState() != state; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(state, PPTVSdkMgr.getInstance().getPlayState());
    }

    private <T extends View> T find(int id) {
        return mPlayer.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    @Test
    public void playsPausesSeeksAndSwitchesResolutionAndScreen() throws Exception {
        start(201, 20101, 20102);
        PlayerStatusView status = find(R.id.player_status_view);
        // The status view shows full loading before playback and is gone once state 7 is reached.
        assertTrue(status.isShowFullLoading());
        waitFor(7);
        assertEquals(View.GONE, status.getVisibility());
        assertEquals("Episode 1", text(R.id.player_control_tv_title));
        assertEquals(mServer + "/anime/play/20101.m3u8", PPTVSdkMgr.getInstance().getPlayingUrl());
        assertEquals("Super definition", text(R.id.player_control_tv_resolution)); // wifi asks for ft 2

        // Three one-second steps of looper time move the play clock to 00:03, while the 01:35
        // duration is what the served stream reports.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("00:03", text(R.id.player_control_tv_play_time));
        assertEquals("01:35", text(R.id.player_control_tv_duration_time));

        // The play button toggles. The first click moves the SDK to state 8, and three more
        // seconds of looper time leave the position at 3, so time stands still there. The second
        // click returns the SDK to state 7.
        find(R.id.player_control_iv_play).performClick();
        assertEquals(8, PPTVSdkMgr.getInstance().getPlayState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(3, PPTVSdkMgr.getInstance().getRelTime());
        find(R.id.player_control_iv_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, PPTVSdkMgr.getInstance().getPlayState());

        SeekBar bar = find(R.id.player_control_sb_progress);
        // setProgress alone does not seek. Calling the listener's onStopTrackingTouch does, and
        // progress 60 lands on position 60.
        bar.setProgress(60);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60, PPTVSdkMgr.getInstance().getRelTime());

        // The resolution popup has three entries, and the second is ft 1. The tip shows while the
        // player switches, the loop polls the SDK's current ft, and the position of 60 must
        // survive the switch.
        find(R.id.player_control_tv_resolution).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        LinearLayout items = (LinearLayout) popup.getContentView();
        assertEquals(3, items.getChildCount());
        items.getChildAt(1).performClick(); // ft 1
        assertEquals("Switching to High definition…", status.getTipText().toString());
        for (int i = 0; i < 3000 && PPTVSdkMgr.getInstance().getCurrentFt() != 1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("High definition", text(R.id.player_control_tv_resolution));
        assertEquals(View.GONE, status.getVisibility());
        assertEquals(60, PPTVSdkMgr.getInstance().getRelTime());

        find(R.id.player_control_iv_screen_switch).performClick();
        // The screen switch must request sensor landscape on the host activity.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, mActivity.getRequestedOrientation());
    }

    @Test
    public void episodeAndSettingsDialogsChangeWhatPlays() throws Exception {
        start(201, 20101, 20102);
        waitFor(7);
        find(R.id.player_control_tv_ep_select).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment epDlg = (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag("PlayerEpSelectDlg");
        RecyclerView list = epDlg.getView().findViewById(R.id.player_ep_select_recycler_view);
        // The list is measured and laid out by hand at 720 by 1280 so that its view holders exist.
        // Position 1 is the second episode, 20102.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, 1280);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(7);
        assertEquals(mServer + "/anime/play/20102.m3u8", PPTVSdkMgr.getInstance().getPlayingUrl());
        assertEquals("Episode 2", text(R.id.player_control_tv_title));

        find(R.id.player_control_iv_set).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment setDlg = (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag("PlayerSetDlg");
        View stand = setDlg.getView().findViewById(R.id.player_set_resolution_tv_stand);
        assertEquals(View.VISIBLE, stand.getVisibility());
        // The settings dialog's standard option picks ft 0, and the loop waits for the SDK to
        // report it.
        stand.performClick();
        for (int i = 0; i < 3000 && PPTVSdkMgr.getInstance().getCurrentFt() != 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Standard definition", text(R.id.player_control_tv_resolution));
    }

    @Test
    public void mobileNetworkWaitsForTheUsersConfirmation() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        start(201, 20101);
        PlayerStatusView status = find(R.id.player_status_view);
        // On mobile the player waits: status button type 1 is shown, and the SDK state stays 0 or
        // 5 until the third child of the status view's first child is clicked.
        assertEquals(1, status.getCurrentBtnType());
        int state = PPTVSdkMgr.getInstance().getPlayState();
        assertTrue(state == 0 || state == 5);
        ((LinearLayout) status.getChildAt(0)).getChildAt(2).performClick(); // "Play"
        waitFor(7);
        assertEquals(0, PPTVSdkMgr.getInstance().getCurrentFt()); // mobile asks for standard
    }

    @Test
    public void aResolutionTheStreamLacksIsRetriedWithoutIt() throws Exception {
        start(202, 20201); // offers ft 0 and 1, wifi asks for 2
        waitFor(7);
        // Asking for ft 2 on a stream offering 0 and 1 must end in ft 0, not 1.
        assertEquals(0, PPTVSdkMgr.getInstance().getCurrentFt());
    }

    @Test
    public void aMissingStreamShowsTheErrorWithRetry() throws Exception {
        // Episode id 99999 has no stream, so the SDK reaches state 5. The extra idle lets the
        // status view show button type 3 and the error tip.
        start(201, 99999);
        waitFor(5);
        shadowOf(Looper.getMainLooper()).idle();
        PlayerStatusView status = find(R.id.player_status_view);
        assertEquals(3, status.getCurrentBtnType());
        assertEquals("This video can't be played now.", status.getTipText().toString());
    }
}
