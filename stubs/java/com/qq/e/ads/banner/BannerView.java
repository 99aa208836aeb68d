/*
 * Stand-in for the GDT ad SDK's banner (ad services are not rebuilt here): an empty frame whose
 * load always answers, on the main thread, that there is no ad.
 */
package com.qq.e.ads.banner;

import android.app.Activity;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
    /** The SDK's code for "no ad to show". */
    public static final int NO_AD = 5004;

    private AbstractBannerADListener mListener;

    public BannerView(Activity activity, ADSize size, String appId, String placementId) {
        super(activity);
    }

    public void setADListener(AbstractBannerADListener listener) {
        mListener = listener;
    }

    /** Releases the banner: its listener hears nothing more. */
    public void destroy() {
        mListener = null;
    }

    public void loadAD() {
        post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onNoAD(NO_AD);
                }
            }
        });
    }
}
