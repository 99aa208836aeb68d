/*
 * Supplies the images drawn behind rocket-style danmakus. The rocket nine-patch is loaded on the
 * first getRocket call and kept until destory clears it. Each fire bitmap call decodes a new
 * Bitmap, and returns null if decoding throws any Exception or Error.
 */
package com.fentera.comi.widget.danmaku;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.NinePatchDrawable;

import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.danmaku.R;

public class DanmakuBackground {
    /**
     * Values stored in DanmakuData.mBackground; NONE is the default there.
     */
    public static final int DANMAKU_BACKGROUND_NONE    = 0;
    public static final int DANMAKU_BACKGROUND_ROCKET  = 1;

    public static final int DANMAKU_ROCKET_HEAD_WIDTH = ConvertTool.convertDP2PX(67.f);
    public static final int DANMAKU_ROCKET_TAIL_WIDTH = ConvertTool.convertDP2PX(29.f);

    public final Context mContext;

    private NinePatchDrawable mBackgroundRocket = null;

    public DanmakuBackground(Context context) {
        mContext = context;
    }

    public NinePatchDrawable getRocket() {
        if (mBackgroundRocket == null) {
            // The drawable is cast directly, so the resource must be a nine-patch or a
            // ClassCastException is thrown.
            mBackgroundRocket =  (NinePatchDrawable)(mContext.getResources().getDrawable(R.drawable.danmaku_rocket));
        }
        return mBackgroundRocket;
    }

    public Bitmap getRocketFire1() {
        Bitmap bitmap = null;

        try {
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.danmaku_rocket_fire1);

        } catch (Exception | Error e) {
            // Catching Error as well means an OutOfMemoryError while decoding also ends as a null
            // return.
            e.printStackTrace();
        }

        return  bitmap;
    }

    public Bitmap getRocketFire2() {
        Bitmap bitmap = null;

        try {
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.danmaku_rocket_fire2);

        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        return  bitmap;
    }

    public void destory() {
        mBackgroundRocket = null;
    }
}
