/*
 * Builds a three-tab page in which a TabLayout labels a ViewPager2. onCreateView binds the tab
 * strip and pager, fills the page list, then wires the adapter and a TabLayoutMediator, in that
 * order, because initEvent needs both the views and the list set by the earlier steps. The list
 * currently holds three separate HistoryFragment instances, one per title. The tab strip sits in a
 * public static field, and onDestroyView clears it only while it still points at this view's
 * strip.
 */
package com.vellalia.comico.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.icomicohd.comi.R;

import java.util.ArrayList;
import java.util.List;

public class BookCaseFragment extends Fragment {

    private View mView;
    private String TAG = "LeyoComico";

    /**
     * Being static, this reference outlives the view, and each newly created view overwrites it.
     */
    public static TabLayout tabLayout;

    private boolean isClear;

    private ViewPager2 viewPager;
    /**
     * Pages in tab order; createFragment hands back these stored instances by position.
     */
    private List<Fragment> list = new ArrayList<>();
    private MyPagerAdapter mMyPagerAdapter;

    /**
     * Indexed by tab position in onConfigureTab, so it needs at least as many entries as list, or
     * that call throws ArrayIndexOutOfBoundsException.
     */
    private String[] title = {"历史", "订阅", "缓存"};

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = View.inflate(getContext(), R.layout.fragment_book_case, null);

        initView();
        initData();
        initEvent();

        return mView;
    }


    /**
     * view绑定事件
     */
    private void initEvent() {
        mMyPagerAdapter = new MyPagerAdapter(getActivity());
        viewPager.setAdapter(mMyPagerAdapter);

        viewPager.setUserInputEnabled(true);
        // The adapter is already set with three items, so index 1 is valid and the page opens on
        // the second tab.
        viewPager.setCurrentItem(1);

        tabLayout.setSelectedTabIndicator(0);

        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                tab.setCustomView(getview(title[position])); // 自定义标签item
            }
        });

        // Attaching requires the pager to have an adapter already, which is why setAdapter runs
        // first; attach then creates one tab per page.
        mediator.attach();
    }


    private View getview(String title) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.book_case_tab_item, null);
        TextView titleView = view.findViewById(R.id.tv_book_title);
        titleView.setText(title);
        return view;
    }


    /**
     * 初始化数据
     */
    private void initData() {
        // onCreateView runs again when the view is recreated on the same fragment; without
        // clearing, the list would grow from three to six pages.
        list.clear();
        list.add(new HistoryFragment());
        list.add(new HistoryFragment());
        list.add(new HistoryFragment());
    }

    /**
     * 绑定控件
     */
    private void initView() {
        tabLayout = mView.findViewById(R.id.tab);
        viewPager = mView.findViewById(R.id.view_pager);
    }

    /** 加载fragment  主要是遵循 FragmentStateAdapter 规则
     * 1、需要一个实现类
     * 2、继承 FragmentStateAdapter 类 并实现其抽象方法 createFragment()
     * 3、调用 setAdapter() 设置适配器
     */
    public class MyPagerAdapter extends FragmentStateAdapter {

        public MyPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return list.get(position);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The identity check keeps a newer view's assignment to the shared static field from being
        // wiped when an older view is destroyed.
        if (mView != null && tabLayout == mView.findViewById(R.id.tab)) {
            tabLayout = null;
        }
    }

}
