/*
 * Exercises BetTask and LeagueTask against the server started in setUp. Bet results arrive as
 * BetEvent on the event bus, so the test registers itself and collects them in onBet. The
 * bet-state query and the league request report through listeners instead. The single test runs in
 * order: query the state, place bets, unregister, fetch the league, wait until it is stored, then
 * fetch again to read the cached copy.
 */
package com.fentera.comi.task.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fentera.comi.data.BaseDB;
import com.fentera.comi.event.BetEvent;
import com.fentera.comi.event.EventCenter;
import com.icomicohd.stub.StubServer;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BetLeagueTaskTest {
    /**
     * Holds the last bet result from the event bus. Null means no answer yet, and bet() relies on
     * this.
     */
    private BetEvent.BetResult mBet;
    private BetTask.BetResult mState;
    /**
     * Stays 0 until the state query answers, which the first wait polls for.
     */
    private int mStateCode;
    private LeagueTask.LeagueInfo mLeague;
    private LeagueTask.LeagueInfo mCachedLeague;
    private List<LeagueTask.LeagueEpisode> mLeagueEps;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        BaseDB.getSession(RuntimeEnvironment.getApplication()); // opened by MainActivity in the app
    }

    /**
     * POSTING delivers on the thread that posts the event, so mBet may be written off the test
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onBet(BetEvent event) {
        mBet = event.mBetResult;
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 3000 checks, 20 ms apart, idling the main looper each time so that callbacks
        // posted there run.
        for (int i = 0; i < 3000 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the time ran out, instead of returning quietly.
        assertEquals(true, done.call());
    }

    private BetEvent.BetResult bet(long comicId, int count) throws Exception {
        // Cleared before each bet, so the wait sees this bet's answer and not the previous one.
        mBet = null;
        BetTask.betComic(comicId, count, "test");
        waitFor(() -> mBet != null);
        return mBet;
    }

    @Test
    public void betsOnOneLeagueComicAndReadsTheLeague() throws Exception {
        EventCenter.register(this);
        BetTask.queryBetState(102, new BetTask.AbstractBetTaskListener() {
            @Override
            public void onObtainBetState(int eventCode, BetTask.BetResult result) {
                mStateCode = eventCode;
                mState = result;
            }
        }, "test");
        waitFor(() -> mStateCode != 0);
        assertEquals(499, mStateCode);
        assertEquals(BetTask.BET_STATE_BET_NOONE, mState.bet_state);

        // A first bet of 2 on comic 102 is expected to succeed and mark it as the current bet.
        BetEvent.BetResult placed = bet(102, 2);
        assertEquals(BetTask.BET_RESULT_SUCCESS, placed.ret);
        assertEquals(BetTask.BET_STATE_BET_CURRENT, placed.bet_state);
        assertEquals(2, placed.bet_count);
        // Once 102 holds the bet, betting on another comic is refused.
        assertEquals(BetTask.BET_RESULT_BETED_OTHER, bet(101, 1).ret);
        assertEquals(BetTask.BET_RESULT_NO_MONEY, bet(102, 5).ret); // 3 coins, 2 spent
        assertEquals(-1, bet(0, 1).ret); // no comic: answered without asking the server
        // Unregistered before the league part, so later bet events no longer reach this instance.
        EventCenter.unregister(this);

        LeagueTask.LeagueTaskListener listener = new LeagueTask.LeagueTaskListener() {
            @Override
            public void onCacheObtained(LeagueTask.LeagueInfo info, List<LeagueTask.LeagueBanner> banners, List<LeagueTask.LeagueEpisode> episodes) {
                mCachedLeague = info;
            }

            @Override
            public void onLeagueObtained(int code, int betWin, LeagueTask.LeagueInfo info, List<LeagueTask.LeagueBanner> banners,
                                         List<LeagueTask.LeagueEpisode> episodes, String ccid) {
                mLeague = info;
                mLeagueEps = episodes;
            }
        };
        // The first request passes true. The second passes false and is the one expected to call
        // onCacheObtained.
        LeagueTask.requestLeagueData(true, null, listener, "test");
        waitFor(() -> mLeague != null);
        assertEquals("Spring League", mLeague.league_title);
        assertEquals(3, mLeagueEps.size());
        for (LeagueTask.LeagueEpisode ep : mLeagueEps) {
            // Only comic 102, the one bet on, carries state 1. The others carry 2.
            assertEquals(ep.comic_id == 102 ? 1 : 2, ep.bet_state);
            // Expected order: comic 101 first, 103 second, any other third.
            assertEquals(ep.comic_id == 101 ? 1 : ep.comic_id == 103 ? 2 : 3, ep.ep_order); // by votes
        }

        // Without this wait, the second request could run before the stored copy exists and find
        // no cache.
        waitFor(() -> BaseDB.loadJsonContent(5) != null); // stored after the answer is handed out
        // Cleared so the second wait needs a fresh onLeagueObtained call.
        mLeague = null;
        LeagueTask.requestLeagueData(false, null, listener, "test");
        waitFor(() -> mLeague != null);
        assertNotNull(mCachedLeague);
        assertEquals("Spring League", mCachedLeague.league_title);
    }
}
