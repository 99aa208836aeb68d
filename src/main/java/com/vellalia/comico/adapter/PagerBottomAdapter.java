/*
 * Pages a ViewPager through a list of existing views given by the caller, and also holds a list of
 * HomeBottomAdBean items passed alongside them. Positions wrap onto the view list by modulo. A
 * view is detached from any old parent before it is added to the container, and the view object
 * itself serves as the page key for isViewFromObject. setData replaces all three fields and
 * notifies the pager.
 */
package com.vellalia.comico.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.vellalia.comico.bean.HomeBottomAdBean;

import java.util.List;

public class PagerBottomAdapter extends PagerAdapter {
    private String TAG="carhundred";
    private List<View> mViews;
    private Context mContext;
    private List<HomeBottomAdBean> mData;

    public PagerBottomAdapter(List<View> views, Context context, List<HomeBottomAdBean> data){
        mViews=views;
        mContext=context;
        mData=data;
    }

    public void setData(List<View> views, Context context, List<HomeBottomAdBean> data){
        mViews=views;
        mContext=context;
        mData=data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mViews ==null ? 0: mViews.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view==object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        final View view = mViews.get(position % mViews.size());
        // A tap logs the wrapped index at error level under the TAG field; for example, position 5
        // with 2 views logs 1.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num=position % mViews.size();
                Log.e(TAG, "PagerBottomAdapter.........."+num );
            }
        });
        // Detaching first avoids the IllegalStateException that addView throws for a child that
        // still has a parent.
        if(view.getParent()!=null){
            ViewGroup parentViewGroup=(ViewGroup)view.getParent();
            parentViewGroup.removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View)object);
    }
}
