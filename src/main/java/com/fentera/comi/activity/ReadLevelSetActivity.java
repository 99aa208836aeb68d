/*
 * Lets the user choose the reading image level separately for 2G and for Wi-Fi, stored as ints
 * under read_image_level_2g (default 1) and read_image_level_wifi (default 3). updateSelectItem
 * reads both keys and shows one checkmark per network. onClick maps a tapped row to a new level,
 * saves it only when it differs and redraws the marks. It sets RESULT_OK only when the changed
 * level belongs to the network type active at that moment.
 */
package com.fentera.comi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.comi.toolbox.PreferenceTool;
import com.fentera.comi.widget.ComiTitleBar;
import com.fentera.ui.R;

public class ReadLevelSetActivity extends BaseActivity implements View.OnClickListener {

    private ComiTitleBar mComiTitleBar;
    /**
     * Holds the three 2G marks and the three Wi-Fi marks; updateSelectItem leaves exactly one of
     * each group visible.
     */
    private ImageView mIvSelFluent2G;
    private ImageView mIvSelStandard2G;
    private ImageView mIvSelHigh2G;
    private ImageView mIvSelFluentWifi;
    private ImageView mIvSelStandardWifi;
    private ImageView mIvSelHighWifi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_level_set);

        mComiTitleBar = (ComiTitleBar)ButterKnife.findById(this, R.id.read_set_title);
        mIvSelFluent2G = (ImageView)ButterKnife.findById(this, R.id.iv_level_sel_fluent_2g);
        mIvSelStandard2G = (ImageView)ButterKnife.findById(this, R.id.iv_level_sel_standard_2g);
        mIvSelHigh2G = (ImageView)ButterKnife.findById(this, R.id.iv_level_sel_high_definition_2g);
        mIvSelFluentWifi = (ImageView)ButterKnife.findById(this, R.id.iv_level_sel_fluent_wifi);
        mIvSelStandardWifi = (ImageView)ButterKnife.findById(this, R.id.iv_level_sel_standard_wifi);
        mIvSelHighWifi = (ImageView)ButterKnife.findById(this, R.id.iv_level_sel_high_definition_wifi);
        mComiTitleBar.setTitleBarListener(new TitleBarListenerImpl());

        // All six rows share onClick, which tells them apart by view id.
        ButterKnife.findById(this, R.id.level_item_fluent_2g).setOnClickListener(this);
        ButterKnife.findById(this, R.id.level_item_fluent_wifi).setOnClickListener(this);
        ButterKnife.findById(this, R.id.level_item_high_definition_2g).setOnClickListener(this);
        ButterKnife.findById(this, R.id.level_item_high_definition_wifi).setOnClickListener(this);
        ButterKnife.findById(this, R.id.level_item_standard_2g).setOnClickListener(this);
        ButterKnife.findById(this, R.id.level_item_standard_wifi).setOnClickListener(this);

        updateSelectItem();
    }

    public void updateSelectItem() {
        // 1 流畅，2 标准，3 高清
        int readLevel2G = PreferenceTool.loadInt("read_image_level_2g"
                , 1);
        int readLevelWifi = PreferenceTool.loadInt("read_image_level_wifi"
            , 3);

        // Hides every mark first, so the switches below only need to show one mark per group.
        mIvSelFluent2G.setVisibility(View.GONE);
        mIvSelStandard2G.setVisibility(View.GONE);
        mIvSelHigh2G.setVisibility(View.GONE);
        mIvSelFluentWifi.setVisibility(View.GONE);
        mIvSelStandardWifi.setVisibility(View.GONE);
        mIvSelHighWifi.setVisibility(View.GONE);

        switch(readLevel2G) {
            case 1:
                mIvSelFluent2G.setVisibility(View.VISIBLE);
                break;

            case 2:
                mIvSelStandard2G.setVisibility(View.VISIBLE);
                break;

            case 3:
                mIvSelHigh2G.setVisibility(View.VISIBLE);
                break;

            // A stored value outside 1 to 3 shows the 2G default mark, fluent.
            default:
                mIvSelFluent2G.setVisibility(View.VISIBLE);
                break;

        }

        switch(readLevelWifi) {
            case 1:
                mIvSelFluentWifi.setVisibility(View.VISIBLE);
                break;

            case 2:
                mIvSelStandardWifi.setVisibility(View.VISIBLE);
                break;

            case 3:
                mIvSelHighWifi.setVisibility(View.VISIBLE);
                break;

            // A Wi-Fi value outside 1 to 3 shows the Wi-Fi default mark, high definition.
            default:
                mIvSelHighWifi.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {

        int readLevel2G = PreferenceTool.loadInt("read_image_level_2g", 1);
        int readLevelWifi = PreferenceTool.loadInt("read_image_level_wifi"
            , 3);

        int id = v.getId();
        // Starting from the stored values means a click changes at most one of the two levels, and
        // an unmatched id changes neither.
        int dst2G = readLevel2G;
        int dstWifi = readLevelWifi;

        if (id == R.id.level_item_fluent_2g) {
            dst2G = 1;

        } else if (id == R.id.level_item_standard_2g) {
            dst2G = 2;

        } else if (id == R.id.level_item_high_definition_2g) {
            dst2G = 3;

        } else if (id == R.id.level_item_fluent_wifi) {
            dstWifi = 1;

        } else if (id == R.id.level_item_standard_wifi) {
            dstWifi = 2;

        } else if (id == R.id.level_item_high_definition_wifi) {
            dstWifi = 3;
        }

        // Example: the stored 2G level is 1 on a mobile connection and standard_2g is tapped.
        // dst2G becomes 2, it is saved, the marks are redrawn and RESULT_OK is set. Tapping
        // fluent_2g instead leaves 1 == 1 and does nothing.
        if (readLevel2G != dst2G) {
            PreferenceTool.saveInt("read_image_level_2g", dst2G);
            updateSelectItem();

            // 110 为 wifi 网络
            if (DeviceInfo.getActiveNetworkType() != DeviceInfo.WIFI_ACTIVE) {
                setResult(RESULT_OK);
            }
        }

        // A Wi-Fi change sets RESULT_OK only while Wi-Fi is active, mirroring the 2G branch, so
        // the caller learns only of changes for the network now in use.
        if (readLevelWifi != dstWifi) {
            PreferenceTool.saveInt("read_image_level_wifi", dstWifi);
            updateSelectItem();

            if (DeviceInfo.getActiveNetworkType() == DeviceInfo.WIFI_ACTIVE) {
                setResult(RESULT_OK);
            }
        }
    }

    /**
     * title bar事件处理
     */
    private class TitleBarListenerImpl extends ComiTitleBar.IComiTitleBarListener {

        /**
         * The title-bar back button closes the screen, keeping whatever result an earlier click
         * already set.
         */
        @Override
        public void onTitleBarBackClick() {
            finish();
        }

    }
}
