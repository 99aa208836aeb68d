/*
 * Wraps a BannerView item view and forwards banner data, sizing and paging calls to it. If the
 * view given to the constructor is not a BannerView, mBannerView stays null and every method does
 * nothing.
 */
package com.fentera.comi.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fentera.comi.data.model.BaseContent;
import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.task.business.LeagueTask;
import com.fentera.comi.widget.BannerView;

import java.util.List;

public class BannerHolder extends RecyclerView.ViewHolder {

    private BannerView mBannerView;

    public BannerHolder(View view) {
        super(view);

        // The instanceof check keeps a mismatched view type from throwing ClassCastException here;
        // in that case the holder simply stays inert.
        if (view instanceof BannerView) {
            mBannerView = (BannerView) view;
        }
    }

    public void updateLeagueBanners(List<LeagueTask.LeagueBanner> bannerList) {
        if (mBannerView != null) {
            mBannerView.updateLeagueBanners(bannerList);
        }
    }

    public <T extends BaseContent> void updateBaseContentBanners(List<T> bannerList, int itemMargin, StatInfo baseStatInfo) {
        if (mBannerView != null) {
            mBannerView.updateBaseContentBanners(bannerList, itemMargin, baseStatInfo);
        }
    }

    public void updateViewSize(float height) {
        if (mBannerView != null) {
            mBannerView.updateViewSize(height);
        }
    }

    public void stopBannerAutoTimer() {
        if (mBannerView != null) {
            mBannerView.stopAutoChange();
        }
    }

    public void setBannerFirst() {
        if (mBannerView != null) {
            mBannerView.setBannerFirst();
        }
    }

    public void setBannerNext() {
        if (mBannerView != null) {
            mBannerView.setBannerNext();
        }
    }
}
