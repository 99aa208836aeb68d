/*
 * Stand-in for the PPTV video SDK's surface (com.zalnera.videoplayer.PPTVVideoView), which is not
 * served: a plain view that PPTVSdkMgr draws nothing on; it only holds the place of the video.
 */
package com.zalnera.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PPTVVideoView extends FrameLayout {
    public PPTVVideoView(Context context) {
        super(context);
    }

    public PPTVVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
