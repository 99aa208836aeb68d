/*
 * Exercises VipActivity against the pay stub from PayTesting.setUp. The first test logs in a VIP,
 * waits for the list, lays it out and joins all its texts with "|", then looks for the name, a
 * privilege and the expiry line. The second creates a 30-day VIP order with no account logged in,
 * marks it paid through PayEndpoints and then registers a new account without a VIP. It opens the
 * page, confirms the bind dialog and waits for the account's VIP to become active. track() keeps
 * the last controller so tearDown can pause, stop and destroy it.
 */
package com.fentera.comi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.fentera.comi.R;
import com.fentera.comi.task.business.RechargePayTask;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.widget.dialog.HorizontalConfirmDialog;
import com.icomicohd.stub.PayEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The VIP page: cards, privileges and expiry; a VIP bought on the device moves to the account. */
@RunWith(RobolectricTestRunner.class)
public class VipActivityTest {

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

    private <T extends ActivityController<?>> T track(T controller) {
        mController = controller;
        return controller;
    }

    @Test
    public void showsTheVipAndItsPrivileges() throws Exception {
        PayTesting.loginVip();
        VipActivity activity = track(Robolectric.buildActivity(VipActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.activity_vip_recyclerview);
        PayTesting.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // measure(0, 0) passes UNSPECIFIED specs of size 0, so the list takes its natural size
        // before the fixed 1080x5000 layout.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);

        // All texts go into one string, so a single contains() does each check and the whole
        // string is shown as the failure message.
        String texts = String.join("|", HomeTesting.texts(list));
        assertTrue(texts, texts.contains("Vip Reader"));
        assertTrue(texts, texts.contains("Read VIP-only episodes"));
        // The expected expiry line is built with the same string and TimeTool.formatDate from the
        // account's own expire_time, so its format can't differ from the page's.
        assertTrue(texts, texts.contains(activity.getString(R.string.vip_expire_time,
                com.fentera.comi.toolbox.TimeTool.formatDate(UserCache.getCurrentAccount().mVip.expire_time))));
    }

    @Test
    public void aDeviceVipIsBoundToTheAccount() throws Exception {
        // A VIP card bought with no account logged in: the VIP stays with the device.
        final String[] order = new String[1];
        RechargePayTask.createRechargePay("vip_30", null, "alipay", new RechargePayTask.RechargePayTaskListener() {
            public void onRechargePayFail(int ret) { }
            public void onRechargePayWechat(String id, RechargePayTask.WeChatPayInfo info) { }
            public void onRechargePayAlipay(String id, RechargePayTask.AlipayInfo info) { order[0] = id; }
            public void onRechargePayQQ(String id, RechargePayTask.QQPayInfo info) { }
            public void onRechargeQuery(boolean sucess) { }
        });
        PayTesting.waitFor(() -> order[0] != null);
        // Marks the order as paid on the stub; true means the stub accepted it.
        assertTrue(PayEndpoints.confirmPaid(order[0]));

        PayTesting.register("13800000111");
        // A null mVip counts as state 0, so the check passes whether the account has no VIP object
        // or one with state 0.
        assertEquals(0, UserCache.getCurrentAccount().mVip == null ? 0 : UserCache.getCurrentAccount().mVip.expire_state);
        VipActivity activity = track(Robolectric.buildActivity(VipActivity.class)).setup().get();
        // The page finds the device's VIP and offers to bind it.
        PayTesting.waitFor(() -> ShadowDialog.getLatestDialog() instanceof HorizontalConfirmDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dlg_tv_btn_right).performClick();

        PayTesting.waitFor(() -> UserCache.getCurrentAccount().mVip != null
                && UserCache.getCurrentAccount().mVip.expire_state == 1);
        // 29 days is 29 * 86400000 = 2,505,600,000 ms, above the int range, hence the long
        // literal; the 30-day card must reach past it, which leaves a day's slack.
        assertTrue(UserCache.getCurrentAccount().mVip.expire_time > System.currentTimeMillis() + 29L * 86400000L);
    }
}
