/*
 * Checks the daily duty list and the coin details page under Robolectric. setUp clears the cached
 * account and the duty task's stored result, so each test starts signed out with no duties loaded.
 * The signed-in test logs in, finishes the app-rating duty through its button, opens the invite
 * share panel and buys an episode with coins, then expects the coin details to list both the
 * reward and the charge. The other test opens both pages with no account and expects their error
 * views.
 */
package com.fentera.comi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.fentera.comi.R;
import com.fentera.comi.data.BaseDB;
import com.fentera.comi.event.ProductBuyEvent;
import com.fentera.comi.task.business.DutyTask;
import com.fentera.comi.task.business.ProductBuyTask;
import com.fentera.comi.user.ComiUser;
import com.fentera.comi.user.UserCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The daily duties page (a duty done and reported, an invite shared) and the coin details page it credits and charges. */
@RunWith(RobolectricTestRunner.class)
public class DutyAndWealthTest {
    @Before
    public void setUp() throws Exception {
        HomeTesting.setUp();
        BaseDB.getSession(RuntimeEnvironment.getApplication());
        ComiUser.init(RuntimeEnvironment.getApplication());
        // Both resets matter: a cached account or leftover duty result would let one test see the
        // other's state.
        UserCache.resetAccount();
        DutyTask.setCurrentTaskResultEmpty();
    }

    private static boolean shows(Activity activity, String text) {
        // An exact 360 by 2000 pixel layout gives the list room to lay out more rows before their
        // texts are read.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 360, 2000);
        // Unlike the community test's helper, this checks list membership, so the text must equal
        // one view's text exactly.
        return HomeTesting.texts(root).contains(text);
    }

    /**
     * Depth-first search for the first TextView whose text equals the string exactly; on no match
     * it returns null, and a caller's performClick would then throw NullPointerException.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void ratingTheAppIsReportedAndCredited() throws Exception {
        assertTrue(ComiUser.loginAccount("13900000009", "vip123", 4));
        assertTrue(HomeTesting.waitFor(UserCache::isLoged));

        DutyListActivity duties = Robolectric.buildActivity(DutyListActivity.class).setup().get();
        assertTrue(HomeTesting.waitFor(() -> shows(duties, "Rate the app")));
        assertTrue(shows(duties, duties.getString(R.string.duty_daily)));
        assertTrue(shows(duties, "Bind your phone"));
        findText(duties.getWindow().getDecorView(), duties.getString(R.string.appstore_goodscore)).performClick(); // opens the market, then reports
        // The duty is judged by the task's cached status, polled until the report comes back as
        // finished.
        assertTrue(HomeTesting.waitFor(() -> "finished".equals(DutyTask.getDutyItemByType("appstore_score").status)));
        // The latest dialog is remembered so the check below proves the invite click showed a new
        // one.
        Dialog before = ShadowDialog.getLatestDialog();
        findText(duties.getWindow().getDecorView(), duties.getString(R.string.invite_now)).performClick(); // the share panel
        assertTrue(ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());

        // Coins spent on an episode are listed beside the rewards.
        ProductBuyEvent[] bought = new ProductBuyEvent[1];
        // The callback stores its result in a one-element array because a lambda cannot assign a
        // local variable.
        ProductBuyTask.buy("ep_10103", UserCache.getCurrentCCToken(), UserCache.getCurrentUserType(), r -> bought[0] = r);
        assertTrue(HomeTesting.waitFor(() -> bought[0] != null && bought[0].mRet == ProductBuyTask.RET_SUCCESS));

        WealthDetailActivity wealth = Robolectric.buildActivity(WealthDetailActivity.class).setup().get();
        assertTrue(HomeTesting.waitFor(() -> shows(wealth, "Rate the app")));
        // The rating reward appears in the 10-coin item format, and the episode purchase as a
        // charge of 30 coins.
        assertTrue(shows(wealth, wealth.getString(R.string.kubi_detail_item, 10)));
        assertTrue(shows(wealth, "-30 coins"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // today's coins
    }

    @Test
    public void withoutAnAccountBothPagesShowTheError() throws Exception {
        DutyListActivity duties = Robolectric.buildActivity(DutyListActivity.class).setup().get();
        // With no account both pages show their error views, and the coin list itself stays
        // hidden.
        assertTrue(HomeTesting.waitFor(() -> duties.findViewById(R.id.dutylist_error).getVisibility() == View.VISIBLE));
        WealthDetailActivity wealth = Robolectric.buildActivity(WealthDetailActivity.class).setup().get();
        assertTrue(HomeTesting.waitFor(() -> wealth.findViewById(R.id.wealth_detail_error).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, wealth.findViewById(R.id.lv_wealth_detail).getVisibility());
    }
}
