/*
 * Sets up the home page as two tabs over a ViewPager2, reusing the bookcase tab-and-pager layout,
 * with the bookcase list first and the recommendation page second. onCreateView binds the views,
 * fills the page list, then sets the adapter and attaches a TabLayoutMediator that builds each tab
 * from book_case_tab_item with its title. User swipes are turned off, so the pager moves when the
 * mediator reacts to a tab selection. The tab strip sits in a public static field, which
 * onDestroyView clears only while it still belongs to this view.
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

public class HomeFragment extends Fragment {

    private View mView;
    private String TAG = "LeyoComico";

    /**
     * A separate static field from BookCaseFragment's; each of the two holds the strip from its
     * own inflated copy of the same layout.
     */
    public static TabLayout tabLayout;

    private ViewPager2 viewPager;
    private List<Fragment> list = new ArrayList<>();
    private HomeFragment.MyPagerAdapter mMyPagerAdapter;

    /**
     * Order must match list: index 0 labels BookCaseNewFragment and index 1 labels
     * HomeRecFragment.
     */
    private String[] title = {"追番", "推荐"};

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = View.inflate(getContext(), R.layout.fragment_book_case, null); // the same tab strip and pager as the bookcase

        initView();
        initData();
        initEvent();

        return mView;
    }

    /**
     * view绑定事件
     */
    private void initEvent() {

        mMyPagerAdapter = new HomeFragment.MyPagerAdapter(getActivity());
        viewPager.setAdapter(mMyPagerAdapter);

        // With input disabled, dragging does nothing; pages change through tab taps, which the
        // mediator turns into setCurrentItem calls.
        viewPager.setUserInputEnabled(false);
        // With two pages set by the adapter, index 1 is valid, so the recommendation page shows
        // first.
        viewPager.setCurrentItem(1);

        tabLayout.setSelectedTabIndicator(0);

        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                tab.setCustomView(getview(title[position])); // 标签布局样式
            }
        });

        mediator.attach();
    }

    /**
     * 自定义标签item布局
     */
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
        // Clearing keeps the list at two pages when the view is recreated on the same fragment
        // instance.
        list.clear();
        list.add(new BookCaseNewFragment());
        list.add(new HomeRecFragment());
    }

    /**
     * 绑定控件
     */
    private void initView() {
        tabLayout = mView.findViewById(R.id.tab);
        viewPager = mView.findViewById(R.id.view_pager);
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
        // The identity check keeps a newer view's tab strip in the shared static field when an
        // older view is destroyed.
        if (mView != null && tabLayout == mView.findViewById(R.id.tab)) {
            tabLayout = null;
        }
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

}
