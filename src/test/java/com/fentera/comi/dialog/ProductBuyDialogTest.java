package com.fentera.comi.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fentera.comi.BaseIntent;
import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.activity.PayTesting;
import com.fentera.comi.activity.RechargeActivity;
import com.fentera.comi.reader.activity.CoolReaderActivity;
import com.fentera.comi.user.UserCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** A paid episode in the reader: refused by the server, bought with coins, then read; too few coins lead to recharge. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductBuyDialogTest {
    private ActivityController<CoolReaderActivity> mReaderController;
    private CoolReaderActivity mReader;

    @Before
    public void setUp() throws Exception {
        PayTesting.setUp();
        Class.forName("com.fentera.comi.user.task.UserDataTask"); // its handler binds on the main thread, as at the app's start
    }

    /** The reader is closed as a user leaves it: left open, it would hear the next test's login and reload beside that test's reader. */
    @After
    public void tearDown() {
        if (mReaderController != null) {
            mReaderController.pause().stop().destroy();
        }
    }

    /** Runs the main looper with the reader laid out while background work goes on (a minute at most, which only a hang reaches). */
    private boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            View root = mReader == null ? null : mReader.getWindow().getDecorView();
            if (root != null) {
                root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, 360, 640);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /** Opens episode 3 of comic 101 (30 coins) in the reader: the server refuses it and the buy dialog shows the server's balance. */
    private ProductBuyDialog openPaidEpisode(long balance) throws InterruptedException {
        Intent intent = new ComiIntent.Builder(RuntimeEnvironment.getApplication(), CoolReaderActivity.class)
                .putReaderPageParams(101, 10103, null, null, "other", 0).build();
        mReaderController = Robolectric.buildActivity(CoolReaderActivity.class, intent).setup();
        mReader = mReaderController.get();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProductBuyDialog));
        assertEquals(View.VISIBLE, mReader.findViewById(R.id.comi_read_error).getVisibility());
        ProductBuyDialog dialog = (ProductBuyDialog) ShadowDialog.getLatestDialog();
        TextView label = dialog.findViewById(R.id.confirm_dlg_tv_label_tip);
        String shown = mReader.getString(R.string.product_buy_price_balance, "30", String.valueOf(balance));
        assertTrue(waitFor(() -> shown.contentEquals(label.getText())));
        dialog.findViewById(R.id.confirm_dlg_tv_btn_right).performClick();
        return dialog;
    }

    @Test
    public void buyingWithCoinsChargesTheAccountAndTheEpisodeReads() throws Exception {
        PayTesting.loginVip();
        long before = Long.parseLong(UserCache.getCurrentValidKubi());
        UserCache.updateKubiValid("20");   // cached before coins came in elsewhere: the server's count is shown and kept
        ProductBuyDialog dialog = openPaidEpisode(before);

        View loading = mReader.findViewById(R.id.comi_read_loading);
        View error = mReader.findViewById(R.id.comi_read_error);
        assertTrue(waitFor(() -> !dialog.isShowing() && loading.getVisibility() != View.VISIBLE
                && error.getVisibility() == View.GONE));
        assertEquals("Episode 3", ((TextView) mReader.findViewById(R.id.reader_opt_txt_title)).getText().toString());
        assertTrue(waitFor(() -> String.valueOf(before - 30).equals(UserCache.getCurrentValidKubi())));
    }

    @Test
    public void tooFewCoinsAreRefusedAndLeadToTheRechargePage() throws Exception {
        PayTesting.register("13800000131");   // 20 coins
        ProductBuyDialog dialog = openPaidEpisode(20);

        TextView tip = dialog.findViewById(R.id.confirm_dlg_tv_tip);
        assertTrue(waitFor(() -> tip.getVisibility() == View.VISIBLE));
        assertEquals(mReader.getString(R.string.product_buy_kubi_not_enough), tip.getText().toString());
        assertEquals("20", UserCache.getCurrentValidKubi());
        assertEquals(View.VISIBLE, mReader.findViewById(R.id.comi_read_error).getVisibility());

        dialog.findViewById(R.id.confirm_dlg_tv_link).performClick();
        Intent next = shadowOf(mReader).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(10103, BaseIntent.getEPID(next));
    }
}
