/*
 * Hosts three tabs whose fragments are declared in the layout and found by id, switching them with
 * the bottom buttons. selectTab hides every fragment in the list and shows the one at the given
 * index, committing with state loss allowed. Each button press marks its own button by resetting
 * all three backgrounds and then setting the selected drawable. Night mode is a stored flag
 * toggled by a listener handed to MineFragment, which swaps the skin and the overlay, and a double
 * press of back within 2000 ms exits the process.
 */
package com.vellalia.comico.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.SkinAppCompatDelegateImpl;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.vellalia.comico.fragment.MineFragment;
import com.vellalia.comico.listener.NightModleListener;
import com.vellalia.comico.utils.SPUtil;
import com.vellalia.sdk.core.R;

import java.util.ArrayList;
import java.util.List;

import skin.support.SkinCompatManager;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private String TAG = "LeyoComico";
    private Activity mActivity;
    private Button mBtn_home, mBtn_bookshelf, mBtn_mine;
    private long firstTime = 0;
    private View mV_night;

    /**
     * The manager and list are filled in initView; the list order fixes the indices selectTab
     * uses: 0 home, 1 bookshelf, 2 mine.
     */
    protected FragmentManager fragmentManager;
    protected FragmentTransaction fragmentTransaction;
    protected List<Fragment> fragments;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去除标题栏
        super.onCreate(savedInstanceState);
        mActivity = this;
        // The layout comes from the imported com.vellalia.sdk.core.R. Ids and drawables below are
        // qualified with com.icomicohd.comi.R.
        setContentView(R.layout.comico_activity_main);
        initView();
        initData();
        initEvent();
    }

    /**实现了NightModleListener接口*/
    private NightModleListener mNightModleListener = new NightModleListener() {
        // Flips the stored isNight flag together with the skin and the overlay, so that all three
        // stay consistent on the next start.
        @Override
        public void onNightModeClick() {
            boolean isNight = SPUtil.getBooleanSP(mActivity,"isNight");
            if(isNight) { //假如是夜间模式
                SkinCompatManager.getInstance().restoreDefaultTheme(); //清除night,将皮肤还原为默认
                mV_night.setVisibility(View.GONE);
                SPUtil.setBooleanSP(mActivity,"isNight",false);
            } else {
                SkinCompatManager.getInstance().loadSkin("night", null, SkinCompatManager.SKIN_LOADER_STRATEGY_BUILD_IN); //加载应用内置的night皮肤
                mV_night.setVisibility(View.VISIBLE);
                SPUtil.setBooleanSP(mActivity,"isNight",true);
            }
        }
    };

    /**将夜间模式监听传给MineFragment*/
    private void initEvent() {
        MineFragment.setListneer(mNightModleListener);
    }

    private void initData() {
    }

    private void initView() {
        mBtn_home = (Button) findViewById(com.icomicohd.comi.R.id.btn_home);
        mBtn_home.setOnClickListener(this);
        mBtn_bookshelf = (Button) findViewById(com.icomicohd.comi.R.id.btn_bookshelf);
        mBtn_bookshelf.setOnClickListener(this);
        mBtn_mine = (Button) findViewById(com.icomicohd.comi.R.id.btn_mine);
        mBtn_mine.setOnClickListener(this);

        mV_night = findViewById(com.icomicohd.comi.R.id.v_night);
        boolean isNight = SPUtil.getBooleanSP(mActivity,"isNight");
        // The overlay is set from the stored flag at start, because the skin state alone does not
        // show or hide it.
        if(isNight) {
            mV_night.setVisibility(View.VISIBLE);
        } else {
            mV_night.setVisibility(View.GONE);
        }
        mBtn_home.setBackgroundResource(com.icomicohd.comi.R.drawable.comico_bottom_bar_homepage_selected);
        fragments = new ArrayList<>();
        fragmentManager = getSupportFragmentManager();
        // findFragmentById looks up fragments already declared in the layout, so no fragment is
        // created here.
        fragments.add(fragmentManager.findFragmentById(com.icomicohd.comi.R.id.fm_home));
        fragments.add(fragmentManager.findFragmentById(com.icomicohd.comi.R.id.fm_bookshelf));
        fragments.add(fragmentManager.findFragmentById(com.icomicohd.comi.R.id.fm_mine));
        // Home is selected at start, matching the selected home background set above.
        selectTab(0);

    }

    @Override
    public void onBackPressed() {
        long secondTime = System.currentTimeMillis();
        // Example: with firstTime 0, a press at 10000 ms shows the toast and stores 10000; a press
        // at 11500 ms, a gap of 1500, finishes the activity and calls System.exit(0).
        if (secondTime - firstTime > 2000) { //判断按的间隔时间是否大于2秒
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            firstTime = secondTime;
        } else {
            finish();
            System.exit(0);
        }
    }
    @Override
    public AppCompatDelegate getDelegate() {
        // Returns the skin library's delegate so that the views this activity inflates can follow
        // loadSkin and restoreDefaultTheme.
        return SkinAppCompatDelegateImpl.get(this, this);
    }

    @Override
    public void onClick(View v) {
        // Each case resets all three backgrounds before marking its own, so only one button looks
        // selected.
        switch (v.getId()) {
            case com.icomicohd.comi.R.id.btn_home:
                selectTab(0);
                //底部按钮栏
                resetBottomBtn();
                mBtn_home.setBackgroundResource(com.icomicohd.comi.R.drawable.comico_bottom_bar_homepage_selected);
                break;
            case com.icomicohd.comi.R.id.btn_bookshelf:
                selectTab(1);
                resetBottomBtn();
                mBtn_bookshelf.setBackgroundResource(com.icomicohd.comi.R.drawable.comico_bottom_bar_bookcase_selected);
                break;
            case com.icomicohd.comi.R.id.btn_mine:
                selectTab(2);
                resetBottomBtn();
                mBtn_mine.setBackgroundResource(com.icomicohd.comi.R.drawable.comico_bottom_bar_me_selected);
                break;
        }
    }

    /**
     * 显示选中选项卡对应的Fragment
     */
    public void selectTab(int position) {
        //创建FragmentTransaction对象
        fragmentTransaction = fragmentManager.beginTransaction();
        // For a position outside 0 to 2, get throws, the catch prints the trace, and the finally
        // still commits the hides, so no tab is visible.
        try {
            for (int k = 0;k < fragments.size(); k++) {
                //把所有的选项卡都隐藏
                fragmentTransaction.hide(fragments.get(k));
            }
            //把选中的显示出来
            fragmentTransaction.show(fragments.get(position));
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //提交事务
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * 默认设置底部按钮
     */
    public void resetBottomBtn() {
        // Every button is set to its normal drawable; callers then set the selected drawable on
        // one.
        mBtn_home.setBackgroundResource(com.icomicohd.comi.R.drawable.comico_bottom_bar_homepage_normal);
        mBtn_bookshelf.setBackgroundResource(com.icomicohd.comi.R.drawable.comico_bottom_bar_bookcase_normal);
        mBtn_mine.setBackgroundResource(com.icomicohd.comi.R.drawable.comico_bottom_bar_me_normal);

    }

}
