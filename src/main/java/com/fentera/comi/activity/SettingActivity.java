package com.fentera.comi.activity;

import android.os.Bundle;

import butterknife.ButterKnife;

import com.fentera.comi.R;
import com.fentera.comi.widget.ComiTitleBar;

/**
 * Settings screen opened from the Mine tab: a title bar over the SettingFragment that the layout
 * declares.
 */
public class SettingActivity extends BaseActivity {

    ComiTitleBar mComiTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comi_setting);
        ButterKnife.bind(this);

        mComiTitleBar.setTitleBarListener(new ComiTitleBar.IComiTitleBarListener() {
            @Override
            public void onTitleBarBackClick() {
                finish();
            }
        });
    }
}
