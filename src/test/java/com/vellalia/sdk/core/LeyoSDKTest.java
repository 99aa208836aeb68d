package com.vellalia.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.icomicohd.stub.StubServer;
import com.vellalia.sdk.core.applog.LeyoAppLog;
import com.vellalia.sdk.core.gameData.LeyoGameServerData;
import com.vellalia.sdk.core.gameData.bean.LeyoRequestDataBean;
import com.vellalia.sdk.core.gameData.bean.LeyoUploadDataBean;
import com.vellalia.sdk.core.gameData.callback.LeyoGameServerDataDeleteCallback;
import com.vellalia.sdk.core.gameData.callback.LeyoGameServerDataRequestCallback;
import com.vellalia.sdk.core.gameData.callback.LeyoGameServerDataUploadCallback;
import com.vellalia.sdk.core.login.LeyoLoginType;
import com.vellalia.sdk.core.login.callback.LeyoLoginCallback;
import com.vellalia.sdk.core.redeemCode.LeyoRedeemCode;
import com.vellalia.sdk.core.redeemCode.callback.LeyoRedeemCodeCallback;
import com.vellalia.sdk.core.tracking.LeyoEventType;
import com.vellalia.sdk.core.tracking.LeyoTracking;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The SDK's public calls, as the README's "SDK example" makes them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LeyoSDKTest {
    private final List<String> got = new ArrayList<>();

    /** Runs the main looper until done holds (requests run in the background). */
    private void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000; // only a hang reaches it
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("no answer; got " + got);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Waits for the answers to reach count. */
    private void await(int count) throws InterruptedException {
        await(() -> got.size() >= count);
    }

    /** Waits for the SDK's tip (on: the app's remote config sets isShowDebugger) to tell text. */
    private void awaitTip(String text) throws InterruptedException {
        await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof AlertDialog
                && String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).contains(text)));
    }

    private LeyoRedeemCodeCallback redeem() {
        return new LeyoRedeemCodeCallback() {
            public void onSuccess(String gifts) { got.add("gifts " + gifts); }
            public void onFailed(String msg) { got.add("failed " + msg); }
        };
    }

    private LeyoGameServerDataRequestCallback fetch() {
        return new LeyoGameServerDataRequestCallback() {
            public void onSuccess(String data, LeyoRequestDataBean bean) { got.add("save " + data + " " + bean.getVer()); }
            public void onFailed(String msg) { got.add("failed " + msg); }
        };
    }

    @Test
    public void initLoginRedeemAndCloudSave() throws Exception {
        StubServer.start();
        Activity activity = Robolectric.setupActivity(Activity.class);

        // Init fetches the remote config one second later.
        LeyoSDK.getInstance().initSDK(activity, new LeyoInitParam.Builder().setLeyoAppid("comi-sdk-1")
                .setChannel("test").build(), (ok, realNameType) -> got.add("init " + ok + " " + realNameType));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(1);
        assertEquals("init true 2", got.get(0));

        // Saves need a login first.
        LeyoGameServerData.getInstance().uploadGameData(activity, "level=3", new LeyoGameServerDataUploadCallback() {
            public void onSuccess(LeyoUploadDataBean bean) { got.add("saved " + bean.getLastTime()); }
            public void onFailed(String msg) { got.add("failed " + msg); }
        });
        assertEquals("failed user do not login", got.get(1));

        LeyoSDK.getInstance().login(LeyoLoginType.REAL_NAME_BEFORE, new LeyoLoginCallback() {
            public void onLoginSuccess(String userId) { got.add("login " + userId); }
            public void onLoginFailed(String msg) { got.add("failed " + msg); }
        });
        await(3);
        assertTrue(got.get(2), got.get(2).matches("login \\d+"));
        String userId = got.get(2).substring(6);

        // A redeem code: empty is refused, a good one gives its gifts once.
        LeyoRedeemCode.getInstance().useRedeemCode(activity, "", redeem());
        await(4);
        LeyoRedeemCode.getInstance().useRedeemCode(activity, "WELCOME", redeem());
        await(5);
        LeyoRedeemCode.getInstance().useRedeemCode(activity, "WELCOME", redeem());
        await(6);
        assertEquals("failed please enter a redeem code", got.get(3));
        assertEquals("gifts [{\"name\":\"coins\",\"num\":100}]", got.get(4));
        assertEquals("failed redeem code already used", got.get(5));

        // Ad events add up locally (count, eCPM sum / 1000).
        LeyoTracking.getInstance().adLogEvent("ad1", "slot1", "1500", LeyoEventType.AD_COMPLETED);
        LeyoTracking.getInstance().adLogEvent("ad2", "slot1", "500", LeyoEventType.AD_CLICKED);
        assertEquals(2, LeyoTracking.getInstance().getAdCount());
        assertEquals(2.0, LeyoTracking.getInstance().getArpu(), 1e-9);
        // An ad network may give no eCPM: the event still counts, and adds nothing to the sum.
        LeyoTracking.getInstance().adLogEvent("ad3", "slot1", "", LeyoEventType.AD_CLICKED);
        assertEquals(3, LeyoTracking.getInstance().getAdCount());
        assertEquals(2.0, LeyoTracking.getInstance().getArpu(), 1e-9);

        // Key and pay events are told by a tip once the server took them.
        LeyoTracking.getInstance().sendEvent("level_up");
        awaitTip("event_id: level_up");
        LeyoTracking.getInstance().payEvent("order-1", "6", LeyoEventType.PAY_WX);
        awaitTip("orderId: order-1");

        // App log: the id comes one second after AppLog loads it.
        LeyoAppLog.getInstance().initSDK(activity, "app", "test", did -> got.add("did " + !did.isEmpty()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(7);
        assertEquals("did true", got.remove(6));

        // Union login (with its channel id) and the redeem switch.
        LeyoSDK.getInstance().lyLogin("cid-7", new LeyoLoginCallback() {
            public void onLoginSuccess(String id) { got.add("union " + id.equals(userId)); }
            public void onLoginFailed(String msg) { got.add("failed " + msg); }
        });
        await(7);
        LeyoRedeemCode.getInstance().redeemCodeSwitch(activity, isOpen -> got.add("open " + isOpen));
        await(8);
        assertEquals("[union true, open 1]", got.subList(6, 8).toString());

        // Cloud save: store, fetch, delete, and the fetch after that finds none.
        LeyoGameServerData.getInstance().uploadGameDataByVer(activity, "level=3", "2", new LeyoGameServerDataUploadCallback() {
            public void onSuccess(LeyoUploadDataBean bean) { got.add("saved " + (bean.getLastTime() > 0)); }
            public void onFailed(String msg) { got.add("failed " + msg); }
        });
        await(9);
        LeyoGameServerData.getInstance().requestGameData(activity, fetch());
        await(10);
        LeyoGameServerData.getInstance().deleteGameData(activity, userId, new LeyoGameServerDataDeleteCallback() {
            public void onSuccess() { got.add("deleted"); }
            public void onFailed(String msg) { got.add("failed " + msg); }
        });
        await(11);
        LeyoGameServerData.getInstance().requestGameData(activity, fetch());
        await(12);
        assertEquals("[saved true, save level=3 2, deleted, failed no save]", got.subList(8, 12).toString());
    }
}
