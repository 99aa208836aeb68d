/*
 * Thin entry point for ads. The three createAd and createBannerAd methods pass their arguments
 * unchanged to ThirdAdPlatform, and creatAdView chooses a layout for a placement code.
 */
package com.fentera.comi.ad;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.fentera.ad.AbstractAd;
import com.fentera.ad.ThirdAdPlatform;
import com.fentera.comi.R;
import com.fentera.comi.data.model.AdContent;

public class AdCompat {

    public static AbstractAd createAd(ViewStub content, AdContent adContent, int from) {
        return ThirdAdPlatform.createAd(content, adContent, from);
    }

    public static AbstractAd createAd(View contentView, int from) {
        return ThirdAdPlatform.createAd(contentView, from);
    }

    public static AbstractAd createBannerAd(Activity activity, View contentView, int from) {
        return ThirdAdPlatform.createBannerAd(activity, contentView, from);
    }

    /**
     * Returns null for a null parent or for any code other than 2, 1 or 4, each of which has its
     * own layout. The view takes its layout params from the parent but is not attached to it, so
     * the caller must add it.
     */
    public static View creatAdView(int from, ViewGroup viewGroup) {
        if (viewGroup == null) return null;

        switch (from) {
            case 2:
                return LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.admob_ad_view_reader_bottom, viewGroup, false);
            case 1:
                return LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.gdt_ad_view, viewGroup, false);
            case 4:
                return LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.image_ad_view, viewGroup, false);
            default:
                return null;
        }
    }
}
