package com.vellalia.comico.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.icomicohd.comi.R;
import com.vellalia.comico.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Test
    public void theSwitchTogglesAndKeepsItsState() {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        View toggle = activity.findViewById(R.id.iv_individuation_switch);
        toggle.performClick();
        assertTrue(toggle.isSelected());
        assertTrue(SPUtil.getBooleanSP(activity, "individuation_status"));
        toggle.performClick();
        assertFalse(SPUtil.getBooleanSP(activity, "individuation_status"));
    }
}
