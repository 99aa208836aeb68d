/*
 * Robolectric tests of the login dialogs. InputMobileDialog must reject a short number, report a
 * valid one and close from its icon. InfoDialog's close button must act only through the callback
 * given to setClose.
 */
package com.cloud.customviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogsTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own fresh activity.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void mobileDialogAsksForACodeOnlyForAValidNumber() {
        List<String> mobiles = new ArrayList<>();
        InputMobileDialog dialog = new InputMobileDialog.Builder(activity).setLoginCallback(new DialogLoginCallback() {
            @Override
            public void onGetMobile(String mobile) {
                mobiles.add(mobile);
            }

            @Override
            public void onGetCode(String code) {
            }
        }).create();
        dialog.show();
        EditText mobile = dialog.findViewById(R.id.et_mobile);
        // Five digits are not a valid number, so the click must not reach onGetMobile and must
        // show the error toast instead.
        mobile.setText("12345");
        dialog.findViewById(R.id.btn_get_code).performClick();
        assertTrue(mobiles.isEmpty());
        assertEquals("请输入正确的手机号!", ShadowToast.getTextOfLatestToast());

        mobile.setText("13912345678");
        dialog.findViewById(R.id.btn_get_code).performClick();
        assertEquals("13912345678", mobiles.get(0));
        // Runs the work the click posted to the main looper, so the code button's disabled state
        // is checked after that work is done.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.findViewById(R.id.btn_get_code).isEnabled());
    }

    @Test
    public void mobileDialogIsCancelledByItsCloseIcon() {
        InputMobileDialog dialog = new InputMobileDialog.Builder(activity).create();
        dialog.show();
        // Idling lets the dialog lay out, so the close icon has a real size and can be clicked.
        shadowOf(Looper.getMainLooper()).idle();
        View close = dialog.findViewById(R.id.iv_login_close);
        assertTrue(close.isShown() && close.getWidth() > 0 && close.getHeight() > 0);
        close.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void infoDialogCloseGoesThroughTheCallback() {
        // A one-slot array lets the lambda record the dialog it was given.
        Dialog[] closed = new Dialog[1];
        InfoDialog dialog = new InfoDialog.Builder(activity).setMessage("m").create();
        dialog.show();
        dialog.findViewById(R.id.dialog_close).performClick();
        assertNull(closed[0]);
        // Without setClose, clicking close neither reports to a callback nor dismisses the dialog.
        assertTrue(dialog.isShowing());

        // This second dialog is clicked without being shown, and the callback must receive that
        // very dialog.
        dialog = new InfoDialog.Builder(activity).setClose(d -> closed[0] = d).create();
        dialog.findViewById(R.id.dialog_close).performClick();
        assertSame(dialog, closed[0]);
    }
}
