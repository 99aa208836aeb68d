package com.fentera.ad;

import com.fentera.comi.data.model.AdContent;

/**
 * <p>Ad abstract class as I/F to same Ad.<br>
 */
public class AbstractAd {

    // Reader detail bottom position.
    public static final int AD_POSITION_READER_BOTTOM = 1;

    public static final int AD_POSITION_SP_EPISODE_LIST = 2;

    protected IAdListener mListener = null;

    protected AdContent mAdContent = null;

    protected boolean isLoading = false;
    protected boolean isLoaded = false;

    protected int mTopGap = 0;

    protected int mLeftGap = 0;

    protected int mRightGap = 0;

    protected int mBottomGap = 0;

    /**
     * Prepare and cache necessary data, load Ad when data is ready.<br>
     */
    public void prepareAd(AdContent adContent) {
        mAdContent = adContent;
    }

    /** Load Ad. */
    public void loadAd() {
        // Do nothing here, subclass implement and call super.loadAd().
    }

    /** Clear Ad, subclass override and call super.clearAd(). */
    public void clearAd() {
        // Do nothing here, subclass implement and call super.clearAd().
    }


    public void setListener(IAdListener listener) {
        mListener  = listener;
    }


    public void setGap(int left, int top, int right, int bottom) {
        this.mLeftGap = left;
        this.mTopGap = top;
        this.mRightGap = right;
        this.mBottomGap = bottom;
    }

}
