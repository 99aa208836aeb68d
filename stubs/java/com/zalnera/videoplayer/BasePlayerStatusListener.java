/*
 * Stand-in for the PPTV video SDK's player callback (com.zalnera.videoplayer.BasePlayerStatusListener),
 * which is not served: the callbacks PPTVSdkMgr reports through.
 */
package com.zalnera.videoplayer;

public interface BasePlayerStatusListener {
    /** status: 3 loading, 7 playing, 8 paused, 5 stopped, 10 played to the end. */
    void onStatus(int status);

    void onLoading(boolean isLoading);

    void onPrepared();

    void onStarted();

    void onPaused();

    void onStoped();

    void onCompletion();

    /** extra: 0 the asked resolution is not offered, 1 network failure, 2 bad stream. */
    void onError(int extra, int what, int extra2);

    void onSeekStartFromUser();

    void onSeekComplete(int seekSec, int totalSec);

    void onResolutionChanged(int newFt);

    void onSizeChanged(int width, int height);

    void onBufferStart();

    void onBufferEnd();

    void onBufferingUpdate(int percent);

    void onProgressUpdate(int current, int duration);
}
