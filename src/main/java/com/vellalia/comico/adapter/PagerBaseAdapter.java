/*
 * Pages a ViewPager through a list of existing views given by the caller; it inflates nothing
 * itself. instantiateItem maps the requested position onto that list, detaches the view from any
 * old parent and adds it to the container, and destroyItem removes it again. isViewFromObject
 * compares by identity because the view itself is the page key. setData swaps the list and
 * notifies the pager.
 */
package com.vellalia.comico.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class PagerBaseAdapter extends PagerAdapter{
    private List<View> mViews;
    private Context mContext;

    public PagerBaseAdapter(List<View> views,Context context){
        mViews=views;
        mContext=context;
    }

    public void setData(List<View> views,Context context){
        mViews=views;
        mContext=context;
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
        // The modulo lets subclasses report more pages than there are views; with 3 views,
        // position 7 shows view 7 % 3 = 1.
        final View view = mViews.get(position % mViews.size());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(position % mViews.size()==0){
                }else if(position % mViews.size()==2){
                }else if(position % mViews.size()==1){

                }else {

                }
            }
        });
        // The same view can be asked for again while still attached to another slot, and addView
        // throws IllegalStateException for a child that already has a parent.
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
