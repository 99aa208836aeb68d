/*
 * Hosts the home, bookcase and mine tabs as fragments in one container and switches between them
 * from the bottom bar. Each fragment is created and added the first time its tab is chosen; after
 * that, switching hides all added fragments and shows the chosen one in a single transaction, so
 * each tab keeps its state. After recreation, restoreFragments rebinds the fields to the fragments
 * the manager re-added. Night mode is a stored flag toggled through a listener handed to
 * MineFragment, which swaps the skin and shows or hides an overlay view; a double press of back
 * exits the process.
 */
package com.vellalia.comico.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.SkinAppCompatDelegateImpl;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.icomicohd.comi.R;
import com.vellalia.comico.fragment.BookCaseNewFragment;
import com.vellalia.comico.fragment.HomeRecFragment;
import com.vellalia.comico.fragment.MineFragment;
import com.vellalia.comico.listener.IBottomBarItemClickListener;
import com.vellalia.comico.listener.NightModleListener;
import com.vellalia.comico.utils.SPUtil;
import com.vellalia.comico.view.BottomBar;

import skin.support.SkinCompatManager;

public class HomeActivity extends AppCompatActivity implements IBottomBarItemClickListener {
    private String TAG = "LeyoGameSDK";

    private Activity mActivity;
    private BottomBar mBottomBar;

    private static final int HOME_FRAGMENT_REC = 0;
    private static final int HOME_FRAGMENT_BOOK = 1;
    private static final int HOME_FRAGMENT_MINE = 2;

    private HomeRecFragment mHomeRecFragment;
    private BookCaseNewFragment mBookCaseNewFragment;
    private MineFragment mMineFragment;

    /**
     * Starting at 0 makes the first back press always count as more than 2000 ms after the
     * previous one.
     */
    private long firstTime = 0; // 双击退出,第一次按下back键时的时间
    private View mV_night;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // It has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去除标题栏
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_home);
        // The fragment manager re-adds fragments after recreation; without rebinding the fields,
        // showToBar would see null and add a second instance of a tab.
        if (savedInstanceState != null) {
            restoreFragments();
        }
        initView();
        initData();
        initEvent();
    }

    /**
     * Flips the stored isNight flag together with the skin and the overlay, so that all three stay
     * consistent on the next start.
     */
    private NightModleListener mNightModleListener = new NightModleListener() {
        @Override
        public void onNightModeClick() {
            boolean isNight = SPUtil.getBooleanSP(mActivity,"isNight");
            if(isNight) { //假如是夜间模式
                SkinCompatManager.getInstance().restoreDefaultTheme(); //清除night,将皮肤还原为默认
                mV_night.setVisibility(View.GONE);
                SPUtil.setBooleanSP(mActivity,"isNight",false);
            } else {
                SkinCompatManager.getInstance().loadSkin("night",null, SkinCompatManager.SKIN_LOADER_STRATEGY_BUILD_IN); //加载应用内置的night皮肤
                mV_night.setVisibility(View.VISIBLE);
                SPUtil.setBooleanSP(mActivity,"isNight",true);
            }

        }
    };

    private void initEvent() {
        // The listener is registered through a static method on MineFragment, not through a
        // fragment instance, so it is in place before any MineFragment exists.
        MineFragment.setListneer(mNightModleListener);
    }

    private void initData() {

    }

    private void initView() {
        mV_night = findViewById(R.id.v_night); //夜间模式遮罩
        // The overlay is set from the stored flag at start, because the skin state alone does not
        // show or hide it.
        boolean isNight = SPUtil.getBooleanSP(mActivity,"isNight");
        if(isNight) {
            mV_night.setVisibility(View.VISIBLE);
        } else {
            mV_night.setVisibility(View.GONE);
        }

        //底部导航栏点击监听
        mBottomBar = (BottomBar) findViewById(R.id.bottom_bar);
        mBottomBar.setIBottomBarItemClickListener(this);
        // The home tab is shown first; on recreation it is shown rather than added again, because
        // restoreFragments has already filled its field.
        showToBar(HOME_FRAGMENT_REC);
    }

    /**
     * Hiding everything before adding or showing leaves exactly one visible tab. For a page value
     * other than the three constants, the transaction only hides, and no tab is visible.
     */
    private void showToBar(int page) {
        FragmentManager fm = getSupportFragmentManager(); //调用supportFragment管理器获取管理实例
        FragmentTransaction ft = fm.beginTransaction(); //调用事物管理器,开启一个事物
        hideFragment(ft); //先隐藏所有已添加的fragment
        switch (page) {
            case HOME_FRAGMENT_REC:
                if (mHomeRecFragment == null) {
                    mHomeRecFragment = new HomeRecFragment(); //为null表示从未被添加过
                    ft.add(R.id.top_bar, mHomeRecFragment);
                } else { //已添加过则直接显示
                    ft.show(mHomeRecFragment);
                }
                break;
            case HOME_FRAGMENT_BOOK:
                if (mBookCaseNewFragment == null) {
                    mBookCaseNewFragment = new BookCaseNewFragment();
                    ft.add(R.id.top_bar, mBookCaseNewFragment);
                } else { //已添加过则直接显示
                    ft.show(mBookCaseNewFragment);
                }
                break;
            case HOME_FRAGMENT_MINE:
                if (mMineFragment == null) {
                    mMineFragment = new MineFragment();
                    ft.add(R.id.top_bar, mMineFragment);
                } else { //已添加过则直接显示
                    ft.show(mMineFragment);
                }
                break;
        }
        ft.commit();
    }

    private void restoreFragments() {
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeRecFragment) {
                mHomeRecFragment = (HomeRecFragment) f;
            } else if (f instanceof BookCaseNewFragment) {
                mBookCaseNewFragment = (BookCaseNewFragment) f;
            } else if (f instanceof MineFragment) {
                mMineFragment = (MineFragment) f;
            }
        }
    }

    private void hideFragment(FragmentTransaction ft) {
        if (mHomeRecFragment != null) {
            ft.hide(mHomeRecFragment);
        }
        if (mBookCaseNewFragment != null) {
            ft.hide(mBookCaseNewFragment);
        }
        if (mMineFragment != null) {
            ft.hide(mMineFragment);
        }
    }

    //显示到fragment
    private void showToBar(Fragment fg) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.top_bar, fg);
        ft.commitAllowingStateLoss();
        ft.commit();
    }

    @Override
    public void onItemClicked(int id) {
        // The ids come from the bottom bar's views; an unknown id changes nothing.
        switch (id) {
            case R.id.iv_home:
                showToBar(HOME_FRAGMENT_REC);
                break;
            case R.id.iv_mine:
                showToBar(HOME_FRAGMENT_MINE);
                break;
            case R.id.iv_bookcase:
                showToBar(HOME_FRAGMENT_BOOK);
                break;
        }

    }

    @Override
    public void onBackPressed() {
        long secondTime = System.currentTimeMillis();
        // Example: with firstTime 0, a press at 10000 ms gives a gap of 10000, so the toast shows
        // and firstTime becomes 10000; a press at 11500 gives a gap of 1500, so the activity
        // finishes and System.exit(0) ends the process.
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
}
