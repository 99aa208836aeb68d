package com.fentera.ad;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewStub;

import com.fentera.comi.data.model.AdContent;

/**
 * <p>Cover admob Ad as abstract Ad object interface, details see{@link AbstractAd}.<br>
 */
public class AdmobAd extends AbstractAd {

    private static final String TAG = "AdmobAd";

    /** Ad root, admob ad content as it's child. */
    private View mRootView = null;

    /**
     * Create admob Ad instance for view hierarchy zygote inflate, don't add admob Ad
     * view to it's parent.<br>
     *
     * @param adRoot Ad root while admob Ad contents as it's children.
     */
    public AdmobAd(@NonNull View adRoot) {
        mRootView = adRoot;
    }


    public AdmobAd(@NonNull ViewStub viewStub, int mode) {
        switch (mode) {
            case AD_POSITION_READER_BOTTOM:
                viewStub.setLayoutResource(R.layout.admob_ad_view_reader_bottom);
                mRootView = viewStub.inflate();
                break;

            case AD_POSITION_SP_EPISODE_LIST:
                viewStub.setLayoutResource(R.layout.admob_ad_view_sp_episode_list);
                mRootView = viewStub.inflate();
                break;
        }
    }

    @Override
    public void prepareAd(AdContent adContent) {
        super.prepareAd(adContent);

        if (null != mRootView && (mTopGap > 0 || mLeftGap > 0 || mRightGap > 0 || mBottomGap > 0)) {
            mRootView.setPadding(mLeftGap, mTopGap, mRightGap, mBottomGap);
        }
    }

    /** Load Ad. */
    @Override
    public void loadAd() {
        super.loadAd();
    }

    @Override
    public void clearAd() {
        super.clearAd();
        //TODO: reset admob related member
        mAdContent = null;
        isLoading = false;
        isLoaded = false;
    }

}
