/*
 * Checks SettingActivity's individuation switch, which mirrors its selected state into the
 * "individuation_status" preference, and the About screen reached from settings.
 */
package com.vellalia.comico.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.icomicohd.comi.R;
import com.vellalia.comico.utils.SPUtil;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Test
    public void theSwitchTogglesAndKeepsItsState() {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        View toggle = activity.findViewById(R.id.iv_individuation_switch);
        // Starting from an unset preference, the first tap selects the switch and stores true; the
        // second stores false.
        toggle.performClick();
        assertTrue(toggle.isSelected());
        assertTrue(SPUtil.getBooleanSP(activity, "individuation_status"));
        toggle.performClick();
        assertFalse(SPUtil.getBooleanSP(activity, "individuation_status"));
    }

    @Test
    public void theSwitchShowsTheSavedStateAndItsTapTurnsItOff() {
        // With true stored before launch, the switch must show as selected on start, and one tap
        // clears both the view and the preference.
        SPUtil.setBooleanSP(RuntimeEnvironment.getApplication(), "individuation_status", true);
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        View toggle = activity.findViewById(R.id.iv_individuation_switch);
        assertTrue(toggle.isSelected());
        toggle.performClick();
        assertFalse(toggle.isSelected());
        assertFalse(SPUtil.getBooleanSP(activity, "individuation_status"));
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheWebsite() {
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        settings.findViewById(R.id.set_item_about).performClick();
        assertEquals(AboutActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        // The About screen shows the app's version name.
        assertEquals("4.4.1404", ((TextView) about.findViewById(R.id.tv_about_version)).getText().toString());
        about.findViewById(R.id.about_item_web).performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        // The website item opens an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, web.getAction());
    }
}
