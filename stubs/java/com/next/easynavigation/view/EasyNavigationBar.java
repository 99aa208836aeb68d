/*
 * Stand-in for EasyNavigationBar (com.next.easynavigation, not served): a bottom bar of icon tabs
 * built from the app's icons; tapping a tab selects its icon and shows its fragment, hiding the
 * others (among those the fragment manager holds).
 */
package com.next.easynavigation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public class EasyNavigationBar extends LinearLayout {
    private int[] mNormalIcons = new int[0];
    private int[] mSelectIcons = new int[0];
    private float mIconSize = 24f;
    private List<Fragment> mFragments = new ArrayList<>();
    private FragmentManager mFragmentManager;
    private int mLineColor;
    private final List<ImageView> mTabs = new ArrayList<>();
    private int mSelected = -1;

    public EasyNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public EasyNavigationBar normalIconItems(int[] icons) {
        mNormalIcons = icons;
        return this;
    }

    public EasyNavigationBar selectIconItems(int[] icons) {
        mSelectIcons = icons;
        return this;
    }

    public EasyNavigationBar iconSize(float dp) {
        mIconSize = dp;
        return this;
    }

    public EasyNavigationBar fragmentList(List<Fragment> fragments) {
        mFragments = fragments;
        return this;
    }

    public EasyNavigationBar fragmentManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
        return this;
    }

    public EasyNavigationBar lineColor(int color) {
        mLineColor = color;
        return this;
    }

    /** Makes one tab per icon and selects the first. */
    public void build() {
        removeAllViews();
        mTabs.clear();
        setGravity(Gravity.CENTER_VERTICAL);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mIconSize,
                getResources().getDisplayMetrics());
        for (int i = 0; i < mNormalIcons.length; i++) {
            final int index = i;
            ImageView tab = new ImageView(getContext());
            tab.setImageResource(mNormalIcons[i]);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            LayoutParams params = new LayoutParams(0, size, 1f);
            addView(tab, params);
            mTabs.add(tab);
        }
        if (!mTabs.isEmpty()) {
            select(0);
        }
    }

    /** Selects tab index: its icon turns to the selected one and its fragment shows. */
    public void select(int index) {
        if (index == mSelected) {
            return;
        }
        mSelected = index;
        for (int i = 0; i < mTabs.size(); i++) {
            boolean selected = i == index;
            int[] icons = selected && i < mSelectIcons.length ? mSelectIcons : mNormalIcons;
            mTabs.get(i).setImageResource(icons[i]);
            mTabs.get(i).setSelected(selected);
        }
        if (mFragmentManager != null && !mFragmentManager.isStateSaved()) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            for (int i = 0; i < mFragments.size(); i++) {
                Fragment fragment = mFragments.get(i);
                if (fragment.isAdded()) {
                    if (i == index) {
                        transaction.show(fragment);
                    } else {
                        transaction.hide(fragment);
                    }
                }
            }
            transaction.commitAllowingStateLoss();
        }
    }

    public int getSelectedIndex() {
        return mSelected;
    }
}
