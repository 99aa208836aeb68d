package com.fentera.third.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fentera.third.IQQPayListener;
import com.fentera.third.ThirdPlatformQQ;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** QQ wallet's answer page: with no QQ on the phone no pay starts, and a stray answer pays nothing. */
@RunWith(RobolectricTestRunner.class)
public class QQPayActivityTest {

    @Test
    public void aStrayAnswerAfterAQqLoginClosesWithoutPaying() {
        ThirdPlatformQQ.init(RuntimeEnvironment.getApplication());
        // A QQ login (refused: QQ is not installed) sets up the login SDK, not the pay SDK.
        ThirdPlatformQQ.login(Robolectric.buildActivity(Activity.class).setup().get());
        shadowOf(Looper.getMainLooper()).idle();
        final boolean[] called = new boolean[1];
        ThirdPlatformQQ.setPayListener(new IQQPayListener() {
            public void onSuccess() { called[0] = true; }
            public void onFail() { called[0] = true; }
            public void onCancel() { called[0] = true; }
        });
        assertFalse(ThirdPlatformQQ.requestPay("R1", "t", "", "", "n", "b", 1L, "s"));

        QQPayActivity page = Robolectric.buildActivity(QQPayActivity.class,
                new Intent().setData(android.net.Uri.parse("qwalletcom.fentera.comi://pay"))).setup().get();
        assertTrue(page.isFinishing());
        assertFalse(called[0]);
    }
}
