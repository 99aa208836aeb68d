/*
 * Hosts the app's main screen. Three fragments kept in a shared static list feed both a
 * ViewPager2, which TabLayoutMediator links to a TabLayout, and an EasyNavigationBar. onCreate
 * runs initView, initData and initEvent in that order, because initEvent's adapter and navigation
 * bar read the views and the list that the first two steps fill. Night mode is a stored "isNight"
 * flag: at startup initEvent shows or hides two overlay views from it, and the listener handed to
 * MineFragment flips the flag, swaps the skin and toggles the same overlays. Pressing back twice
 * within two seconds ends the process.
 */
package com.vellalia.comico.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.SkinAppCompatDelegateImpl;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.icomicohd.comi.R;
import com.vellalia.comico.fragment.BookCaseFragment;
import com.vellalia.comico.fragment.HomeFragment;
import com.vellalia.comico.fragment.MineFragment;
import com.vellalia.comico.listener.NightModleListener;
import com.vellalia.comico.utils.SPUtil;
import com.next.easynavigation.view.EasyNavigationBar;

import java.util.ArrayList;
import java.util.List;

import skin.support.SkinCompatManager;

/**
 * 功　　能: 主页面
 */
public class MainOldActivity extends AppCompatActivity {
    private String TAG = "LeyoComico";
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private long firstTime = 0;
    private Activity mActivity;
    private EasyNavigationBar mNavigationBar;
    /**
     * This list is static, so it outlives this activity instance and every instance shares it;
     * initData clears it before refilling, so it holds the three fragments from the latest
     * onCreate.
     */
    private static List<Fragment> list = new ArrayList<>();
    /**
     * Index i of each icon array matches fragment i in list; entries 0 and 2 use the same homepage
     * drawables.
     */
    private int[] normalIcon = {R.drawable.comico_bottom_bar_homepage_normal, R.drawable.comico_bottom_bar_bookcase_normal, R.drawable.comico_bottom_bar_homepage_normal};
    private int[] selectIcon = {R.drawable.comico_bottom_bar_homepage_selected, R.drawable.comico_bottom_bar_bookcase_selected, R.drawable.comico_bottom_bar_homepage_selected};
    private View mV_night;
    private View mV_night_bottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This is requested before super.onCreate and setContentView, because window features
        // can't be requested once content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_main_old);
        initView();
        initData();
        initEvent();
    }

    private void initEvent() {
        //viewPager设置
        MyPagerAdapter myPagerAdapter = new MyPagerAdapter(this);
        viewPager.setAdapter(myPagerAdapter);
        // Swiping is turned off, so pages change only through tab selection.
        viewPager.setUserInputEnabled(false);
        //去掉tab指示器
        tabLayout.setSelectedTabIndicator(0);
        //关联viewPager和tablayout
        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, final int position) {
                // Only positions 0 to 2 get a custom view, and the three-entry list produces no
                // other position.
                if (position == 0) {
                    tab.setCustomView(getview(R.drawable.tab_home_background));
                } else if (position == 1) {
                    tab.setCustomView(getview(R.drawable.tab_book_background));
                }else if (position == 2) {
                    tab.setCustomView(getview(R.drawable.tab_mine_background));
                }
            }
        });
        mediator.attach();
//        我们可以为tabLayout添加选中监听:
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Both branches build the navigation bar the same way; they differ only in whether the two
        // night overlays start visible.
        if(SPUtil.getBooleanSP(mActivity,"isNight")){
            mV_night.setVisibility(View.VISIBLE);
            mV_night_bottom.setVisibility(View.VISIBLE);
            mNavigationBar.normalIconItems(normalIcon).selectIconItems(selectIcon).iconSize(60f)
                    .fragmentList(list)
                    .fragmentManager(getSupportFragmentManager())
                    .lineColor(Color.parseColor("#787878"))
                    .build();
        }else{
            mV_night.setVisibility(View.GONE);
            mV_night_bottom.setVisibility(View.GONE);
            mNavigationBar.normalIconItems(normalIcon).selectIconItems(selectIcon).iconSize(60f)
                    .fragmentList(list)
                    .fragmentManager(getSupportFragmentManager())
                    .lineColor(Color.parseColor("#787878"))
                    .build();
        }
    }

    private View getview(int res) {
        View view = LayoutInflater.from(this).inflate(R.layout.tab_item, null);
        ((ImageView) view.findViewById(R.id.iv)).setImageResource(res);
        return view;
    }

    private void initData() {
        list.clear();
        list.add(new HomeFragment());
        list.add(new BookCaseFragment());
        list.add(new MineFragment(mNightModleListener));
    }

    /**
     * MineFragment receives this listener in initData and calls it. Each call inverts the stored
     * flag: when "isNight" is true it restores the default skin, hides the overlays and stores
     * false; otherwise it loads the built-in "night" skin, shows the overlays and stores true.
     */
    private NightModleListener mNightModleListener = new NightModleListener() {
        @Override
        public void onNightModeClick() {
            if (SPUtil.getBooleanSP(mActivity, "isNight")) {
                SkinCompatManager.getInstance().restoreDefaultTheme();
                mV_night.setVisibility(View.GONE);
                mV_night_bottom.setVisibility(View.GONE);
                SPUtil.setBooleanSP(mActivity, "isNight", false);
            } else {
                SkinCompatManager.getInstance().loadSkin("night", null, SkinCompatManager.SKIN_LOADER_STRATEGY_BUILD_IN);
                mV_night.setVisibility(View.VISIBLE);
                mV_night_bottom.setVisibility(View.VISIBLE);
                SPUtil.setBooleanSP(mActivity, "isNight", true);
            }
        }
    };


    private void initView() {
        tabLayout = findViewById(R.id.tab);
        viewPager = findViewById(R.id.view_pager);
        mNavigationBar = findViewById(R.id.navigationBar);
        mV_night = findViewById(R.id.v_night);
        mV_night_bottom = findViewById(R.id.v_night_bottom);
    }

    //监听二次点击返回键
    @Override
    public void onBackPressed() {
        long secondTime = System.currentTimeMillis();
        // Example: with firstTime at 0, a press at 10000 ms differs by more than 2000, so a toast
        // shows and firstTime becomes 10000. A press at 11500 then differs by only 1500, so the
        // activity finishes and System.exit(0) ends the process.
        if (secondTime - firstTime > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            firstTime = secondTime;
        } else {
            finish();
            System.exit(0);
        }
    }

    @Override
    public AppCompatDelegate getDelegate() {
        // Returning the skin library's delegate sends this activity's AppCompat view inflation
        // through that library, which the night-mode skin switch relies on.
        return SkinAppCompatDelegateImpl.get(this, this);
    }

    public class MyPagerAdapter extends FragmentStateAdapter {
        public MyPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        //创建Fragment
        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Returns the instances already stored in list rather than new ones, so the pager and
            // the navigation bar are handed the same fragment objects.
            return list.get(position);
        }

        //指定数量
        @Override
        public int getItemCount() {
            return list.size();
        }
    }

}
