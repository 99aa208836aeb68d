/*
 * Exercises ThemeMallActivity against the pay stub that PayTesting.setUp prepares, covering buying
 * a theme with coins, a balance too small, and the level and VIP gates. Each test first logs in or
 * registers an account. open() then asks for the duty list and waits for DutyTask to report the
 * VIP entry, builds the activity, waits for four grid items and lays the grid out so tiles exist
 * as views. The tests click a tile's mask and then read the tile's check mark, the dialog, the
 * toasts and the coin balance kept in UserCache. track() keeps the last controller so tearDown can
 * pause, stop and destroy it after each test.
 */
package com.fentera.comi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fentera.comi.BaseConfig;
import com.fentera.comi.R;
import com.fentera.comi.dialog.ProductBuyDialog;
import com.fentera.comi.task.business.DutyTask;
import com.fentera.comi.task.business.ThemeTask;
import com.fentera.comi.user.UserCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The theme mall: buying a theme with coins, applying it, and the VIP and level gates. */
@RunWith(RobolectricTestRunner.class)
public class ThemeMallActivityTest {
    // Themes of stubs/data/pay.json, in grid order.
    private static final int LEVEL = 1;
    private static final int KUBI = 2;
    private static final int VIP = 3;

    private ThemeMallActivity mActivity;
    private RecyclerView mGrid;

    /**
     * Last controller built by a test, or null if none was built; tearDown only tears down this
     * one.
     */
    private ActivityController<?> mController;

    @Before
    public void setUp() throws Exception {
        PayTesting.setUp();
    }

    @After
    public void tearDown() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
    }

    /**
     * Stores the controller for tearDown and returns it with its own type, so setup().get() can be
     * chained on the result.
     */
    private <T extends ActivityController<?>> T track(T controller) {
        mController = controller;
        return controller;
    }

    /**
     * The order matters: the duty query must have settled before the activity is built, and the
     * grid must hold its four items before layout(), or the tiles would be missing.
     */
    private void open() throws Exception {
        // The Mine tab loads the duty list first; it says whether VIP things are shown.
        DutyTask.queryDutyList(UserCache.getCurrentCCPWD(), null);
        PayTesting.waitFor(DutyTask::isShowVipEntrace);
        mActivity = track(Robolectric.buildActivity(ThemeMallActivity.class)).setup().get();
        mGrid = PayTesting.find(mActivity.findViewById(R.id.theme_mall_recycler_view), RecyclerView.class);
        PayTesting.waitFor(() -> mGrid.getAdapter().getItemCount() == 4);
        layout();
    }

    /**
     * Measures and lays the grid out at a fixed 1080x4000, so that the layout manager creates tile
     * views; without it findViewByPosition returns null and tile() has nothing to click.
     */
    private void layout() {
        mGrid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        mGrid.layout(0, 0, 1080, 4000);
    }

    private View tile(int position) {
        return mGrid.getLayoutManager().findViewByPosition(position);
    }

    /**
     * Lays the grid out again first, because the tiles can be rebound after a purchase or an
     * apply; a visible check mark is how these tests tell which theme is in use.
     */
    private boolean checked(int position) {
        layout();
        return tile(position).findViewById(R.id.theme_item_iv_checkbox).getVisibility() == View.VISIBLE;
    }

    @Test
    public void buyingAThemeChargesTheCoinsThenAppliesIt() throws Exception {
        PayTesting.loginVip();
        // Balance read before any purchase; the balance is a numeric string, so a start of 120
        // must read "70" after the 50-coin theme is bought.
        long before = Long.parseLong(UserCache.getCurrentValidKubi());
        open();
        tile(KUBI).findViewById(R.id.theme_item_view_bgmask).performClick();
        ProductBuyDialog dialog = (ProductBuyDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.confirm_dlg_tv_btn_right).performClick();

        // The wait is on the check mark, which appears only once the purchase and the apply after
        // it have both finished, so the dialog and balance checks come after both.
        PayTesting.waitFor(() -> checked(KUBI));
        assertTrue(!dialog.isShowing());
        assertEquals(String.valueOf(before - 50), UserCache.getCurrentValidKubi());
    }

    @Test
    public void tooFewCoinsKeepTheDialogOpenWithTheRechargeOffer() throws Exception {
        PayTesting.register("13800000112");   // 20 coins; the theme costs 50
        open();
        tile(KUBI).findViewById(R.id.theme_item_view_bgmask).performClick();
        ProductBuyDialog dialog = (ProductBuyDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.confirm_dlg_tv_btn_right).performClick();

        TextView tip = dialog.findViewById(R.id.confirm_dlg_tv_tip);
        // The tip only appears after the server refuses the purchase; the dialog stays open, the
        // balance stays at 20 and the theme is not applied.
        PayTesting.waitFor(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals(mActivity.getString(R.string.product_buy_kubi_not_enough), tip.getText().toString());
        assertTrue(dialog.isShowing());
        assertEquals("20", UserCache.getCurrentValidKubi());
        assertTrue(!checked(KUBI));
    }

    @Test
    public void theVipAndLevelGates() throws Exception {
        PayTesting.register("13800000113");   // level 1, no VIP
        open();
        // Checked on the phone first: the level theme needs level 3, the VIP theme a VIP.
        ShadowToast.reset();
        tile(LEVEL).findViewById(R.id.theme_item_view_bgmask).performClick();
        // The level gate is checked on the phone without any request: the toast is
        // theme_privilege_limit formatted with 3, the level the theme needs.
        assertEquals(mActivity.getString(R.string.theme_privilege_limit, 3), ShadowToast.getTextOfLatestToast());
        tile(VIP).findViewById(R.id.theme_item_view_bgmask).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // And by the server, whatever the phone let through: code -12 for the VIP theme.
        Field listener = ThemeMallActivity.class.getDeclaredField("mThemeTaskListener");
        // Reads the activity's private listener by reflection so that applyTheme's answer goes
        // through the page's own handling, as if the phone had let the tap through.
        listener.setAccessible(true);
        // The toast is reset before each apply, so waiting for a non-null toast waits for this
        // call's answer and not an older one.
        ShadowToast.reset();
        ThemeTask.applyTheme(4, (ThemeTask.ThemeTaskListener) listener.get(mActivity));
        PayTesting.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(mActivity.getString(R.string.error_not_vip), ShadowToast.getTextOfLatestToast());
        assertEquals(4, mGrid.getAdapter().getItemCount());
        // The grid still has four items and position 0 keeps its mark, so a refused apply changes
        // neither the list nor the theme in use.
        assertTrue(checked(0));

        // An apply that can't reach the server keeps the grid.
        String server = System.getProperty(BaseConfig.SERVER_PROPERTY);
        // Points the server property at a loopback port where the apply cannot connect; the
        // finally block restores the earlier value even if the wait fails.
        System.setProperty(BaseConfig.SERVER_PROPERTY, "http://127.0.0.1:1");
        try {
            ShadowToast.reset();
            ThemeTask.applyTheme(2, (ThemeTask.ThemeTaskListener) listener.get(mActivity));
            PayTesting.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            System.setProperty(BaseConfig.SERVER_PROPERTY, server);
        }
        assertEquals(mActivity.getString(R.string.theme_apply_unkown_error), ShadowToast.getTextOfLatestToast());
        assertEquals(4, mGrid.getAdapter().getItemCount());
    }
}
