/*
 * Robolectric tests of the consent dialog that LeyoInfoVerify.showProtocolView shows before the
 * app goes on. One test checks the dialog's text and privacy link, then that agreeing closes it,
 * calls onAccept and stores "is_show_protocol_view", so a second call skips the dialog and accepts
 * at once. The other checks that a first deny only shows a toast and a second one calls onReject.
 * Each step idles the main looper before asserting, so work the dialog posts has run, and the
 * answers list shows which callbacks fired in what order.
 */
package com.vellalia.sdk.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.icomicohd.comi.R;
import com.vellalia.comico.utils.SPUtil;
import com.vellalia.sdk.LeyoInfoVerify;
import com.vellalia.sdk.callback.LeyoProtocolCallback;
import com.vellalia.sdk.protocol.activity.PrivacyWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProtocolGateTest {
    /**
     * Callback answers in call order, compared as text such as "[accept, accept]"; JUnit makes a
     * new test instance for each test, so every test starts with it empty.
     */
    private final List<String> answers = new ArrayList<>();

    /**
     * Shows the gate with fixed privacy and user URLs, records each answer, then idles the main
     * looper so the dialog is up before the caller looks for it.
     */
    private void showGate(Activity activity) {
        ProtocolParam param = new ProtocolParam.Builder()
                .setPrivacyUrl("https://protocol.example/Home/Kmk/guide.html")
                .setUserUrl("https://protocol.example/Home/Kmk/privacy.html")
                .build();
        LeyoInfoVerify.getInstance().showProtocolView(activity, param, new LeyoProtocolCallback() {
            @Override
            public void onAccept() {
                answers.add("accept");
            }

            @Override
            public void onReject() {
                answers.add("reject");
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstStartShowsTheTextAndLinksAndAgreeIsRemembered() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        showGate(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The generic findViewById returns a TextView here, so a view of another type under this
        // id would fail with a ClassCastException.
        TextView desc = dialog.findViewById(R.id.leyo_privacy_policy_webView);
        String text = desc.getText().toString();
        assertTrue(text.contains("Privacy Policy") && text.contains("User Agreement"));

        // The privacy link opens its page with the address as extra.
        Spanned spanned = (Spanned) desc.getText();
        int at = text.indexOf("Privacy Policy");
        // The span is looked up at the first character of "Privacy Policy"; with no clickable span
        // there, indexing [0] throws instead of failing the assertion.
        spanned.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(desc);
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so each start can be checked only
        // once.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://protocol.example/Home/Kmk/guide.html", page.getStringExtra("privacy_url"));

        dialog.findViewById(R.id.leyo_privacy_policy_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("[accept]", answers.toString());
        assertTrue(SPUtil.getBooleanSP(activity, "is_show_protocol_view"));

        // A later start goes straight on, with no dialog.
        Activity later = Robolectric.setupActivity(Activity.class);
        // Clears the dialogs seen so far, so a null latest dialog proves the second call showed
        // none.
        ShadowDialog.reset();
        showGate(later);
        assertNull(ShadowDialog.getLatestDialog());
        // The second "accept" comes straight from showGate, with no click, because the stored flag
        // is now true.
        assertEquals("[accept, accept]", answers.toString());
    }

    @Test
    public void denyFirstWarnsThenRejects() throws Exception {
        // Only the first deny of a process warns; tests share the process, so start it afresh.
        java.lang.reflect.Field first = ProtocolViewSDK.class.getDeclaredField("isFirstClickDeny");
        first.setAccessible(true);
        // A null receiver is allowed because the field is static.
        first.setBoolean(null, true);
        Activity activity = Robolectric.setupActivity(Activity.class);
        showGate(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.leyo_privacy_policy_deny).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first deny leaves the dialog open and only shows a toast with a custom view.
        assertTrue(dialog.isShowing());
        TextView tip = ShadowToast.getLatestToast().getView().findViewById(R.id.leyo_toast_common_content);
        assertEquals("需同意才能进入应用", tip.getText().toString());

        dialog.findViewById(R.id.leyo_privacy_policy_deny).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[reject]", answers.toString());
        // Passes because Robolectric gives each test fresh preferences, so the flag stored by the
        // other test is gone.
        assertFalse(SPUtil.getBooleanSP(activity, "is_show_protocol_view"));
    }
}
