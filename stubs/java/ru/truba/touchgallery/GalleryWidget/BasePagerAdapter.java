/*
 * Stand-in for AndroidTouchGallery's ru.truba.touchgallery.GalleryWidget.BasePagerAdapter (a
 * source-only library, not served): a PagerAdapter over a list of resources whose pages are views.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class BasePagerAdapter extends PagerAdapter {
    protected final List<String> mResources;
    protected final Context mContext;
    protected int mCurrentPosition = -1;

    public BasePagerAdapter(Context context, List<String> resources) {
        mContext = context;
        mResources = resources != null ? resources : new ArrayList<String>();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (mCurrentPosition == position) {
            return;
        }
        // A page left behind goes back to its plain scale.
        if (container instanceof GalleryViewPager) {
            GalleryViewPager pager = (GalleryViewPager) container;
            if (pager.mCurrentView != null) {
                pager.mCurrentView.resetScale();
            }
        }
        mCurrentPosition = position;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        throw new UnsupportedOperationException("instantiateItem must be overridden");
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mResources.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
