/*
 * Stand-in for the PPTV video SDK's full callback (com.zalnera.player.PPTVPlayerStatusListener),
 * which is not served: the player callbacks plus the advert ones (this stand-in plays no adverts).
 */
package com.zalnera.player;

import com.zalnera.videoplayer.BasePlayerStatusListener;

public interface PPTVPlayerStatusListener extends BasePlayerStatusListener {
    void onAdStarted();

    void onAdLoading();

    void onAdCountDown(int remainSec);

    void onAdFinished();

    void onAdError(int extra, int what);

    void onAdSizeChanged(int width, int height);

    void onAdWebViewVisibleChanged(int isVisible);
}
