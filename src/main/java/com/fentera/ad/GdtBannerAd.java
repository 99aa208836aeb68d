package com.fentera.ad;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fentera.comi.data.model.AdContent;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.comi.toolbox.TextTool;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;

/**
 * <p>Cover GDT banner Ad as abstract Ad object interface, details see{@link AbstractAd}.<br>
 */
public class GdtBannerAd extends AbstractAd {

    private static final String TAG = "GdtBannerAd";
    private static final String APP_ID = "YOUR_GDT_APP_ID";

    private Activity mAty = null;
    /** Ad root, GDT banner ad as it's child. */
    private View mRootView = null;

    /** GDT banner view. */
    private BannerView mBannerView = null;

    private Button btnCloseBannerAd ;

    /**
     * Create GDT banner Ad instance for view hierarchy zygote inflate, don't add GDT banner Ad
     * view to it's parent.<br>
     *
     * @param activity the Ad need Activity param, you can pass Application.
     * @param adRoot Ad root while GDT Ad as it's child.
     */
    public GdtBannerAd(@NonNull Activity activity, @NonNull View adRoot) {
        mAty = activity;
        mRootView = adRoot;
    }

    @Override
    public void prepareAd(AdContent adContent) {
        super.prepareAd(adContent);
        if (! isLoaded && null != mAdContent && !TextTool.isEmpty(mAdContent.ad_placement_id)
                && null != mRootView) {

            /* GDT banner Ad, in place of the one an earlier prepare left. */
            if (mBannerView != null && mBannerView.getParent() != null) {
                ((ViewGroup) mBannerView.getParent()).removeView(mBannerView);
            }
            mBannerView  = new BannerView(mAty, ADSize.BANNER, APP_ID, "YOUR_GDT_PLACEMENT_ID");

            LinearLayout.LayoutParams cntViewParam = new LinearLayout.LayoutParams(DeviceInfo.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            mBannerView.setLayoutParams(cntViewParam);

            btnCloseBannerAd = new Button(mRootView.getContext());
            btnCloseBannerAd.setBackgroundResource(R.drawable.btn_close_banner_ad);
            btnCloseBannerAd.setAlpha(0.5f);
            btnCloseBannerAd.setVisibility(View.INVISIBLE);
            btnCloseBannerAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isLoaded = false;
                    isLoading = false;
                    ((ViewGroup)mRootView).removeView(mBannerView);
                    if (null != mListener) {
                        mListener.onAdClose();
                    }
                }
            });

            FrameLayout.LayoutParams rlParam = new FrameLayout.LayoutParams(ConvertTool.convertDP2PX(20), ConvertTool.convertDP2PX(20));

            mBannerView.addView(btnCloseBannerAd, rlParam);

            // Add Ad content to parent view.
            ((ViewGroup)mRootView).addView(mBannerView, 0);

        }
    }

    /** Load Ad. */
    @Override
    public void loadAd() {
        super.loadAd();
        if (null != mBannerView && ! isLoaded && !isLoading) {
            isLoading = true;
            mBannerView.setADListener(new AbstractBannerADListener() {

                @Override
                public void onADReceiv() {
                    if (null != mListener) {
                        mListener.onAdShow(mAdContent);
                    }
                    btnCloseBannerAd.setVisibility(View.VISIBLE);
                    isLoaded = true;
                    isLoading = false;
                }

                @Override
                public void onNoAD(int errorCode) {
                    ComiLog.logError(TAG, "GdtBannerAd.java - onNoAD() ----- errorCode:" + errorCode);
                    btnCloseBannerAd.setVisibility(View.INVISIBLE);
                    isLoaded = false;
                    isLoading = false;
                }

            });
            mBannerView.loadAD();
        }
    }

    @Override
    public void clearAd() {
        ComiTaskExecutor.defaultExecutor().cancelAll(TAG);
        //TODO: reset GDT related member
        mAdContent = null;
        if (null != mBannerView) {
            if (mBannerView.getParent() != null) {
                ((ViewGroup) mBannerView.getParent()).removeView(mBannerView);
            }
            mBannerView.destroy();
        }
        mBannerView = null;
        isLoading = false;
        isLoaded = false;
    }

}
