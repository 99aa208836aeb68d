/*
 * Main settings tab that wraps a SettingFragment declared inside its layout. createView finds that
 * child, gives it bottom padding equal to the bottom bar height, and pads its own top by the
 * status-bar inset. Show requests are passed to the child first and then to the base class.
 */
package com.fentera.comi.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.fentera.comi.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * Setting Fragment<br/>
 */
public class RootSettingFragment extends MainFragmentBase {
    private SettingFragment mSettingFragment = null;

    public static RootSettingFragment newInstance() {
        return new RootSettingFragment();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_root, container, false);
        ButterKnife.bind(this, view);

        // Looks up the child by its container id in the fragment manager; the cast assumes that
        // the fragment found there is a SettingFragment.
        mSettingFragment = (SettingFragment)getFragmentManager().findFragmentById(R.id.root_fragment_setting_content);
        // Bottom padding equal to the bottom bar height.
        mSettingFragment.setPadding(getResources().getDimensionPixelSize(R.dimen.bottom_bar_height));

        // change this view to let it fit system windows
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager mTintManager = new SystemBarTintManager(getComiActivity());
            SystemBarTintManager.SystemBarConfig config = mTintManager.getConfig();
            view.setPadding(0, config.getPixelInsetTop(false), 0, 0);
        }
        return view;
    }

    @Override
    protected void onNeedShow(int fromSide) {
        // mSettingFragment stays null until createView runs, so a show request that arrives
        // earlier reaches only the base class.
        if (mSettingFragment != null) {
            mSettingFragment.onNeedShow(fromSide);
        }
        // The child is notified before the base class handles the show.
        super.onNeedShow(fromSide);
    }

}
