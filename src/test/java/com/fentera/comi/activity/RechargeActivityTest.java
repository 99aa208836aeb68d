/*
 * Drives coin recharge through the UI against the stub payment endpoints. openAndPayWithAlipay
 * waits for the card rows, taps the first card, picks Alipay in the pay dialog and confirms. With
 * no status set on PayTask, the order ends as cancelled and the balance stays the same. With 9000
 * set and the order confirmed through PayEndpoints, the query finishes the order, adds 60 coins
 * and clears the order id. Other tests check that confirming with QQ and Wechat pay off goes to
 * Alipay, and that a card row's description widens for longer text. track keeps the last built
 * controller so tearDown can end that activity.
 */
package com.fentera.comi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.fentera.comi.R;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.view.RechargeCardItemView;
import com.fentera.comi.widget.dialog.RechargeSelectDialog;
import com.icomicohd.stub.PayEndpoints;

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

/** Recharging coins: the page, the pay dialog, a signed order, the pay client, the order query. */
@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {

    /**
     * Set only through track; activities made with setupActivity are not kept here.
     */
    private ActivityController<?> mController;

    @Before
    public void setUp() throws Exception {
        PayTesting.setUp();
    }

    @After
    public void tearDown() {
        if (mController != null) {
            // Ends the tracked activity's lifecycle so it is not left resumed while the next test
            // runs.
            mController.pause().stop().destroy();
        }
    }

    private <T extends ActivityController<?>> T track(T controller) {
        mController = controller;
        return controller;
    }

    private RechargeActivity openAndPayWithAlipay() throws Exception {
        RechargeActivity activity = track(Robolectric.buildActivity(RechargeActivity.class)).setup().get();
        ListView list = activity.findViewById(R.id.recharge_listview);
        // The rows come from an asynchronous card-list request, so the first one is awaited.
        PayTesting.waitFor(() -> PayTesting.find(list, RechargeCardItemView.class) != null);
        // The row's first child is the first card; tapping it opens the pay dialog, taken below as
        // the latest dialog.
        PayTesting.find(list, RechargeCardItemView.class).getChildAt(0).performClick();
        RechargeSelectDialog dialog = (RechargeSelectDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.recharge_dlg_layout_alipay).performClick();
        // ButterKnife's click debounce takes taps again only after the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        // Clears earlier toasts, so the toast awaited after confirming belongs to this payment.
        ShadowToast.reset();
        dialog.findViewById(R.id.recharge_dlg_tv_confirm_btn).performClick();
        return activity;
    }

    @Test
    public void aCardRowShowsTheTextOfItsNewCards() {
        // A row built on a bare activity with no network; the same card fills both slots.
        RechargeCardItemView row = new RechargeCardItemView(Robolectric.setupActivity(android.app.Activity.class));
        com.fentera.comi.data.model.RechargeCardInfo card = new com.fentera.comi.data.model.RechargeCardInfo();
        card.price = "6";
        card.card_desc = "60 coins";
        row.updateCardInfo(card, card);
        HomeTesting.layout(row);
        android.widget.TextView desc = row.getChildAt(0).findViewById(R.id.vip_card_subtitle);
        // The width after the first layout is the baseline for the longer text.
        int before = desc.getWidth();

        com.fentera.comi.data.model.RechargeCardInfo bigger = new com.fentera.comi.data.model.RechargeCardInfo();
        bigger.price = "68";
        bigger.card_desc = "600 coins + 80 bonus";
        row.updateCardInfo(bigger, bigger);
        HomeTesting.layout(row);
        // The message shows both widths if the row did not grow.
        assertTrue(desc.getWidth() + " after " + before, desc.getWidth() > before);
    }

    @Test
    public void anUnpaidOrderEndsAsCancelledAndCreditsNothing() throws Exception {
        PayTesting.loginVip();
        // The balance is kept as the cache's string and compared as a string afterwards.
        String before = UserCache.getCurrentValidKubi();
        RechargeActivity activity = openAndPayWithAlipay();

        // The server took the signed order; the wallet stand-in answers "left without paying".
        PayTesting.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.recharge_cancel), ShadowToast.getTextOfLatestToast());
        assertEquals(before, UserCache.getCurrentValidKubi());
    }

    @Test
    public void aConfirmedPaymentIsFoundByTheQueryAndShowsTheNewBalance() throws Exception {
        PayTesting.loginVip();
        long before = Long.parseLong(UserCache.getCurrentValidKubi());
        PayTask.setNextResultStatus("9000");
        RechargeActivity activity = openAndPayWithAlipay();
        // The private order id is read by reflection; it becomes non-null once the server has
        // issued the signed order.
        Field order = RechargeActivity.class.getDeclaredField("mCurrentRechargeId");
        order.setAccessible(true);
        PayTesting.waitFor(() -> {
            try {
                return order.get(activity) != null;
            } catch (IllegalAccessException e) {
                // Wrapped because BooleanSupplier cannot throw the checked exception.
                throw new AssertionError(e);
            }
        });
        // In place of the payment service's notice to the server.
        assertTrue(PayEndpoints.confirmPaid((String) order.get(activity)));

        PayTesting.waitFor(() -> activity.getString(R.string.recharge_finish).equals(ShadowToast.getTextOfLatestToast()));
        // The first card is worth 60 coins in the stub data, so a balance of 100 must become
        // "160".
        PayTesting.waitFor(() -> String.valueOf(before + 60).equals(UserCache.getCurrentValidKubi()));
        // The finished order's id has been cleared.
        assertNull(order.get(activity));
    }

    @Test
    public void withQQAndWechatPayOffConfirmingAtOncePaysWithAlipay() throws Exception {
        // These are static flags, so the finally block turns both back on for the other tests.
        AppInfo.SUPPORT_QQ_PAY = false;
        AppInfo.SUPPORT_WECHAT_PAY = false;
        try {
            // An account of its own: the same order signed in the same second as another test's is a repeat.
            PayTesting.register("13800000141");
            RechargeActivity activity = track(Robolectric.buildActivity(RechargeActivity.class)).setup().get();
            ListView list = activity.findViewById(R.id.recharge_listview);
            PayTesting.waitFor(() -> PayTesting.find(list, RechargeCardItemView.class) != null);
            PayTesting.find(list, RechargeCardItemView.class).getChildAt(0).performClick();
            // Idles for ButterKnife's debounce; no pay method is tapped, so confirming uses the
            // dialog's default.
            shadowOf(Looper.getMainLooper()).idle();
            ShadowToast.reset();
            ShadowDialog.getLatestDialog().findViewById(R.id.recharge_dlg_tv_confirm_btn).performClick();

            // The Alipay stand-in answers "left without paying"; QQ, hidden, is not asked.
            PayTesting.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(activity.getString(R.string.recharge_cancel), ShadowToast.getTextOfLatestToast());
        } finally {
            AppInfo.SUPPORT_QQ_PAY = true;
            AppInfo.SUPPORT_WECHAT_PAY = true;
        }
    }
}
