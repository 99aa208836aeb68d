/*
 * Lets the user pick one of three video levels separately for the 2G setting and the wifi setting,
 * storing each as an int in preferences under its own key. onCreate binds the views and then calls
 * updateSelectItem to show the stored choices. Each tap in onClick reads the stored level, writes
 * the new one only when it differs, and redraws through updateSelectItem. The preferences are the
 * only state shared between the two methods.
 */
package com.fentera.comi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentera.comi.R;
import com.fentera.comi.toolbox.PreferenceTool;
import com.fentera.comi.widget.ComiTitleBar;

/**
 * 视频播放设置
 *
 */
public class VideoLevelSetActivity extends BaseActivity {
    /* 核心配置 */
    @BindView(R.id.video_set_title)                 ComiTitleBar   mComiTitleBar;            // 标题
    /**
     * Each network has three marker images, and after updateSelectItem exactly one image in each
     * group is visible.
     */
    @BindView(R.id.video_level_iv_sel_stand_2g)     ImageView      mIvSelFluent2G;           // 流畅观看
    @BindView(R.id.video_level_iv_sel_high_2g)      ImageView      mIvSelStandard2G;         // 标准观看
    @BindView(R.id.video_level_iv_sel_super_2g)     ImageView      mIvSelHigh2G;             // 高清观看

    @BindView(R.id.video_level_iv_sel_stand_wifi)   ImageView      mIvSelFluentWifi;         // 流畅观看
    @BindView(R.id.video_level_iv_sel_high_wifi)    ImageView      mIvSelStandardWifi;       // 标准观看
    @BindView(R.id.video_level_iv_sel_super_wifi)   ImageView      mIvSelHighWifi;           // 高清观看

    /////////////////////////////////////////////////////////////////////////
    // Functions
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_level_set);

        // Binding must come after setContentView, since it looks the views up in the window and
        // throws on any missing id.
        ButterKnife.bind(this);
        mComiTitleBar.setTitleBarListener(new TitleBarListenerImpl());

        // 更新当前Item状态
        updateSelectItem();
    }

    public void updateSelectItem() {
        // The defaults differ: an unset 2G level reads as 0 and an unset wifi level reads as 2. On
        // a fresh install this shows mIvSelFluent2G and mIvSelHighWifi.
        final int level2G   = PreferenceTool.loadInt("video_play_level_2g", 0);
        final int levelWifi = PreferenceTool.loadInt("video_play_level_wifi", 2);
        mIvSelFluent2G.setVisibility(View.GONE);
        mIvSelStandard2G.setVisibility(View.GONE);
        mIvSelHigh2G.setVisibility(View.GONE);
        mIvSelFluentWifi.setVisibility(View.GONE);
        mIvSelStandardWifi.setVisibility(View.GONE);
        mIvSelHighWifi.setVisibility(View.GONE);

        // Values 5 and 6 are displayed like 0, and so is any unlisted value. For example, a stored
        // 2G level of 7 shows mIvSelFluent2G.
        switch (level2G) {
            case 0:
            case 5:
            case 6:
                mIvSelFluent2G.setVisibility(View.VISIBLE);
                break;
            case 1:
                mIvSelStandard2G.setVisibility(View.VISIBLE);
                break;
            case 2:
                mIvSelHigh2G.setVisibility(View.VISIBLE);
                break;
            default:
                mIvSelFluent2G.setVisibility(View.VISIBLE);
                break;
        }

        switch (levelWifi) {
            case 0:
            case 5:
            case 6:
                mIvSelFluentWifi.setVisibility(View.VISIBLE);
                break;
            case 1:
                mIvSelStandardWifi.setVisibility(View.VISIBLE);
                break;
            case 2:
                mIvSelHighWifi.setVisibility(View.VISIBLE);
                break;
            // Unlike the 2G switch, an unlisted wifi value falls back to mIvSelHighWifi, so a
            // stored 7 shows the same marker as 2.
            default:
                mIvSelHighWifi.setVisibility(View.VISIBLE);
                break;
        }
    }

    /////////////////////////////////////////////////////////////////////////
    // 事件
    @OnClick ({R.id.video_level_item_stand_2g, R.id.video_level_item_high_2g, R.id.video_level_item_super_2g,
            R.id.video_level_item_stand_wifi,  R.id.video_level_item_high_wifi, R.id.video_level_item_super_wifi})
    public void onClick(View view) {
        final int oldLevel2G   = PreferenceTool.loadInt("video_play_level_2g", 0);
        final int oldLevelWifi = PreferenceTool.loadInt("video_play_level_wifi", 2);
        int newLevel2G      = oldLevel2G;
        int newLevelWifi    = oldLevelWifi;
        // An id outside the six leaves both new values equal to the old ones, so nothing is
        // written.
        switch (view.getId()) {
            case R.id.video_level_item_stand_2g:
                newLevel2G = 0;
                break;

            case R.id.video_level_item_high_2g:
                newLevel2G = 1;

                break;

            case R.id.video_level_item_super_2g:
                newLevel2G = 2;
                break;

            case R.id.video_level_item_stand_wifi:
                newLevelWifi = 0;
                break;

            case R.id.video_level_item_high_wifi:
                newLevelWifi = 1;
                break;

            case R.id.video_level_item_super_wifi:
                newLevelWifi = 2;
                break;
        }

        // Tapping the row that is already selected writes nothing. A stored 5 or 6 still differs
        // from 0, though, so tapping the first 2G row saves 0 even though its marker was already
        // showing.
        if (newLevel2G != oldLevel2G) {
            PreferenceTool.saveInt("video_play_level_2g", newLevel2G);
            updateSelectItem();
        }

        // Example: wifi is stored as 2 and the user taps video_level_item_high_wifi. newLevelWifi
        // becomes 1, so 1 is saved and updateSelectItem moves the wifi marker to
        // mIvSelStandardWifi.
        if (newLevelWifi != oldLevelWifi) {
            PreferenceTool.saveInt("video_play_level_wifi", newLevelWifi);
            updateSelectItem();
        }
    }

    /////////////////////////////////////////////////////////////////////////
    // 回调
    private class TitleBarListenerImpl extends ComiTitleBar.IComiTitleBarListener {
        public TitleBarListenerImpl() {
        }

        @Override
        public void onTitleBarBackClick() {
            // The back button only closes the screen, because each choice was already saved when
            // it was tapped.
            finish();
        }
    }
}
