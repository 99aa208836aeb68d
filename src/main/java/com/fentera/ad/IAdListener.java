package com.fentera.ad;

import com.fentera.comi.data.model.AdContent;

/**
 * <p>Ad listener interface for Ad callback method.<br>
 */
public interface IAdListener {

    /**
     * Ad is shown to user.
     *
     * @param adContent AdContent currently shown.
     */
    void onAdShow(AdContent adContent);

    /**
     * Ad is closed after showing to user.
     */
    void onAdClose();

    /**
     * Ad is clicked by user.
     *
     * @param adContent AdContent currently shown.
     */
    void onAdClick(AdContent adContent);

}
