package com.fentera.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;

import com.fentera.comi.data.model.AdContent;

/**
 * Picks the ad implementation for an ad type: 20 is admob, 23 is the GDT banner; other types
 * have no third-party ad and give null.
 */
public class ThirdAdPlatform {
    public static final int AD_TYPE_ADMOB = 20;
    public static final int AD_TYPE_GDT = 23;

    /** An ad inflated into the stub at the given position (AbstractAd.AD_POSITION_*). */
    public static AbstractAd createAd(ViewStub content, AdContent adContent, int position) {
        if (adContent == null || !adContent.isValid()) {
            return null;
        }
        if (adContent.content_type == AD_TYPE_ADMOB) {
            return new AdmobAd(content, position);
        }
        if (adContent.content_type == AD_TYPE_GDT && content.getContext() instanceof Activity) {
            return new GdtBannerAd((Activity) content.getContext(), content.inflate());
        }
        return null;
    }

    /** An ad in an existing view, by ad type. */
    public static AbstractAd createAd(View contentView, int type) {
        if (type == AD_TYPE_GDT && contentView.getContext() instanceof Activity) {
            return createBannerAd((Activity) contentView.getContext(), contentView, type);
        }
        return type == AD_TYPE_ADMOB ? new AdmobAd(contentView) : null;
    }

    public static AbstractAd createBannerAd(Activity activity, View contentView, int type) {
        if (type == AD_TYPE_GDT) {
            return new GdtBannerAd(activity, contentView);
        }
        return type == AD_TYPE_ADMOB ? new AdmobAd(contentView) : null;
    }
}
