/*
 * Holds one comic frame's layout, base bitmap request and list of effects, and passes draw, touch,
 * resize and resource-listing calls on to those effects. initFrameInfo() must run before the other
 * instance methods that read mFrameInfo, and initCoolInfo() builds effects from protocol entries
 * matching the frame id. Resources are named by 64-bit ids packing frame, effect and resource
 * numbers. The nested holders carry the load state of each bitmap or other download.
 */
package com.fentera.comi.reader.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.fentera.comi.data.model.FrameEffectInfo;
import com.fentera.comi.data.model.FrameInfo;
import com.fentera.comi.toolbox.TextTool;

import java.util.ArrayList;
import java.util.List;

public class CoolFrame {
    public static final int INVALID_ID = -1;
    private static final String TAG = "CoolFrame";

    public FrameInfo mFrameInfo;
    public BitmapRequestHolder mBitmapHolder;
    public ArrayList<CoolEffectBase> mCoolEffectList;
    public int  mFrameIdx;

    public boolean mIsVisible = false;
    /**
     * CoolEffectView reads this to defer effect updates until it is set; nothing in this class
     * changes it.
     */
    public boolean mIsAllResourceReady = false;
    public int mScaledWidth;    // 当前Frame的显示宽度
    public int mScaledHeight;   // 当前Frame的显示高度
    public Rect mRect;          // 当前scaled后在整章中的位置和大小

    /**
     * Wraps a Fresco data source and the image reference taken from it; free() closes both.
     */
    public static class  BitmapRequestHolder extends ResourceRequestHolder {
        public static final int STATUS_EMPTY = 0;           // 未开始加载
        public static final int STATUS_LOADING = 1;         // 正在加载
        public static final int STATUS_LOADEND = 2;         // 加载完成
        public static final int STATUS_DOWNLOADING = 3;     // 如果加载的时候本地找不到则开始下载
        public static final int STATUS_DOWNLOADEND = 4;     // 下载完成
        public int  mStatus = STATUS_EMPTY;
        public boolean mHaveDownloaded = false;     // 是否尝试过再次下载
        public int mFailCount = 0;
        public String mUrlKey;
        private DataSource<CloseableReference<CloseableImage>> mBmpSource;
        private CloseableReference<CloseableImage> mBmpRef;
        /**
         * Returns null when nothing is loaded, the reference has been closed, or the image is not
         * a static bitmap.
         */
        public Bitmap bitmap() {
            if (mBmpRef == null) {
                return null;
            }
            CloseableImage image = mBmpRef.get();
            if (image instanceof CloseableBitmap && mBmpRef.isValid()) {
                return ((CloseableBitmap) image).getUnderlyingBitmap();
            }
            return null;
        }

        /**
         * Closes the reference before its data source and clears both, so a second call does
         * nothing.
         */
        public void free() {
            if (mBmpRef != null) {
                CloseableReference.closeSafely(mBmpRef);
            }

            if (null != mBmpSource) {
                mBmpSource.close();
            }

            mBmpRef = null;
            mBmpSource = null;
        }

        /**
         * Returns 0 for a null reference or a missing image, so callers get a size without their
         * own null checks.
         */
        public static int width(CloseableReference<CloseableImage> ref) {
            if (ref == null) {
                return 0;
            }

            CloseableImage image = ref.get();
            if (image != null) {
                return image.getWidth();
            }

            return 0;
        }

        public static int height(CloseableReference<CloseableImage> ref) {
            if (ref == null) {
                return 0;
            }

            CloseableImage image = ref.get();
            if (image != null) {
                return image.getHeight();
            }

            return 0;
        }

        public void update(DataSource<CloseableReference<CloseableImage>> source) {
            // Releases the previous image first, so replacing a source never leaves the old
            // reference open.
            free();

            mBmpSource = source;
            if (null != mBmpSource) {
                // getResult() may be null while the source has no result yet, and bitmap() then
                // returns null.
                mBmpRef = mBmpSource.getResult();
            }
        }
    }

    public static class ResourceRequestHolder {
        public long mId;
        public boolean mNeedDownInLoading = false;  // 该资源是否加入的时候就需要下载
    }

    public static class NonImageRequestHolder extends ResourceRequestHolder {
        public static final int STATUS_EMPTY = 0;           // 未开始加载
        public static final int STATUS_DOWNLOADING = 1;     // 如果加载的时候本地找不到则开始下载
        public static final int STATUS_DOWNLOADEND = 2;     // 下载完成
        public int mStatus = STATUS_EMPTY;
        public int mFailCount = 0;
        public String mFullUrl;
        public String mFullLocalPath;
    }

    /**
     * 用ResourceId将FrameIdx, EffectIdx, ResourceIdx编码
     *
     *   64               32               16
     *  +----------------+----------------+----------------+
     *  | frame_index    |  effect_index  |  resouce_index |
     *  +----------------+----------------+----------------+
     */
    public static long makeResourceId(long frameIdx, long effectIdx, long resourceIdx) {
        // Frame occupies bits 32 and up, effect bits 16 to 31 and resource bits 0 to 15; effect
        // and resource must stay below 65536 or they spill into the next field. Example:
        // makeResourceId(3, 2, 1) = 0x300020001.
        return (frameIdx << 32) | (effectIdx << 16) | resourceIdx;
    }

    public static long getFrameIdxFromResourceId(long resourceId) {
        // Shifts out the effect and resource bits and subtracts one; for 0x300020001 this gives 2.
        return (resourceId >> 32) - 1;
    }

    public static long getEffectIdFromResourceId(long resourceId) {
        // Masks the 16 effect bits; for 0x300020001 this gives 2.
        return (resourceId >> 16) & 0xFFFF;
    }

    public CoolFrame(int frameIdx) {
        mRect = new Rect();
        mFrameIdx = frameIdx;
    }

    public void initFrameInfo(CoolReadController controller, FrameInfo frameInfo) {
        mFrameInfo = frameInfo;

        mBitmapHolder = new BitmapRequestHolder();
        // The holder is always created so getNeedShowBitmapHolderIdxs can read its id, but it is
        // registered for loading only when a frame URL exists.
        mBitmapHolder.mId = makeResourceId(mFrameInfo.frame_id, 0, 0);
        mBitmapHolder.mUrlKey = mFrameInfo.frame_url;

        if (!TextTool.isEmpty(mFrameInfo.frame_url)) {
            controller.addBitmap(mBitmapHolder);
        }

        // Until updateViewWidth() runs, the display size equals the fixed frame size.
        mScaledWidth = mFrameInfo.fixed_frame_width;
        mScaledHeight = mFrameInfo.fixed_frame_height;
    }

    void initCoolInfo(CoolReadController controller, List<FrameEffectInfo> effectList) {
        if (null != effectList) {
            for (FrameEffectInfo effectInfo : effectList) {
                // Entries for other frames are skipped, so the same list can be passed to every
                // frame.
                if (effectInfo.frame_id != mFrameInfo.frame_id) {
                    continue;
                }

                // The list is created only when a matching entry exists, leaving mCoolEffectList
                // null for frames without effects; callers check for that null.
                if (null == mCoolEffectList) {
                    mCoolEffectList = new ArrayList<>();
                }

                CoolEffectBase coolEffect = createCoolEffect(controller, effectInfo);
                if (coolEffect != null) {
                    // Types that createCoolEffect does not recognise give null and are dropped.
                    mCoolEffectList.add(coolEffect);
                }
            }
        }
    }

    long getMaxEffectId() {
        // Unlike initCoolInfo, this creates an empty list as a side effect; with no effects it
        // returns 0.
        if (null == mCoolEffectList) {
            mCoolEffectList = new ArrayList<>();
        }

        long maxId = 0;

        for (CoolEffectBase chkEffect : mCoolEffectList) {
            if (chkEffect.mProtocolData != null && chkEffect.mProtocolData.effect_id > maxId) {
                maxId = chkEffect.mProtocolData.effect_id;
            }
        }
        return maxId;
    }

    void addCoolEffect(CoolEffectBase coolEffectBase) {
        if (coolEffectBase == null) {
            return;
        }

        if (null == mCoolEffectList) {
            mCoolEffectList = new ArrayList<>();
        }

        // Sets only the frame back-pointer; controller and start condition stay as the caller set
        // them.
        coolEffectBase.mCoolFrame = this;
        mCoolEffectList.add(coolEffectBase);
    }

    boolean processTouchEvent(MotionEvent event, int displayY) {
        if (null != mCoolEffectList) {
            // Effects are tried in list order, and the first that consumes the event stops the
            // search.
            for (CoolEffectBase coolEffect : mCoolEffectList) {
                if (coolEffect.processTouchEvent(event, displayY)) {
                    return true;
                }
            }
        }

        return false;
    }

    CoolEffectBase getCoolEffectById(int id) {
        if (null == mCoolEffectList) {
            return null;
        }

        for (CoolEffectBase base : mCoolEffectList) {
            if (base.mProtocolData != null && base.mProtocolData.effect_id == id) {
                return base;
            }
        }

        return null;
    }

    void updateViewWidth(CoolReadController coolView, int width) {
        mScaledWidth = width;

        // Height keeps the fixed aspect ratio and is rounded up. Example: fixed 720 x 1280 at
        // width 1000 gives 1777.78, stored as 1778; at width 1080 it is exactly 1920.
        float scaleHeightF = mFrameInfo.fixed_frame_height * ((float) mScaledWidth / mFrameInfo.fixed_frame_width);
        if (scaleHeightF > (int) scaleHeightF) {
            mScaledHeight = (int) (scaleHeightF + 1);
        } else {
            mScaledHeight = (int) scaleHeightF;
        }

        if (null != mCoolEffectList) {
            for (CoolEffectBase base : mCoolEffectList) {
                // Every effect recomputes its own size from the new frame size.
                base.updateCoolFrameSize();
            }
        }
    }

    public void update(CoolEffectView coolFrameView, Canvas canvas, int displayY) {
        // Iterates without a null check, so callers first confirm mCoolEffectList is non-null and
        // non-empty, as CoolEffectView does.
        for (CoolEffectBase effectBase : mCoolEffectList) {
            effectBase.update(coolFrameView, canvas, displayY);
        }
    }

    public void updateWhenInvisible(CoolEffectView coolFrameView, Canvas canvas, int displayY) {
        for (CoolEffectBase effectBase : mCoolEffectList) {
            if (effectBase.mProtocolData == null) {
                continue;
            }

            // Only effects flagged start_even_invisible run while the frame is off screen; effects
            // without protocol data are skipped.
            if (effectBase.mProtocolData.start_even_invisible) {
                effectBase.update(coolFrameView, canvas, displayY);
            }
        }
    }

    /**
     * Writes the resource ids of the bitmaps needed for display into idxs from offset on,
     * returns how many were written.
     */
    public int getNeedShowBitmapHolderIdxs(long[] idxs, int offset) {
        int resourceCount = offset;

        // The base bitmap id is written only if the frame has a URL and there is room; each effect
        // then writes at the running position. Example: offset 4 with a URL and one egg of three
        // normal images plus a pressed one writes positions 4 to 8 and returns 5.
        if (!TextTool.isEmpty(mFrameInfo.frame_url) && resourceCount < idxs.length) {
            idxs[resourceCount++] = mBitmapHolder.mId;
        }

        if (null == mCoolEffectList) {
            return resourceCount - offset;
        }

        for (CoolEffectBase effectBase : mCoolEffectList) {
            resourceCount += effectBase.getNeedShowBitmapHolderIdxs(idxs, resourceCount);
        }

        return resourceCount - offset;
    }

    public int getNeedDownNonBmpHolderIdxs(long[] idxs, int offset) {
        int resourceCount = offset;

        // Same accumulation as the bitmap listing, but only effects contribute, since the frame
        // itself lists no non-image resource.
        if (null == mCoolEffectList) {
            return resourceCount - offset;
        }

        for (CoolEffectBase effectBase : mCoolEffectList) {
            resourceCount += effectBase.getNeedDownNonBmpHolderIdxs(idxs, resourceCount);
        }

        return resourceCount - offset;
    }

    private CoolEffectBase createCoolEffect(CoolReadController coolView, FrameEffectInfo info) {
        CoolEffectBase coolEffect = null;

        if (TextTool.isEmpty(info.type)) {
            return null;
        }

        // The type string selects the effect class; an empty or unknown type yields null.
        if (info.type.equals("ani_image")) {
            coolEffect = ImageListAnimation.ofProtocolData(coolView, info);
        } else if (info.type.equals("ani_property")) {
            coolEffect = PropertyValueAnimation.ofProtocolData(coolView, info);
        } else if (info.type.equals("ani_gradient")) {
            coolEffect = GradientAnimation.ofProtocolData(coolView, info);
        } else if (info.type.equals("sound")) {
            coolEffect = CoolSound.ofProtocolData(coolView, info);
        } else if (info.type.equals("vibrate")) {
            coolEffect = CoolVibrate.ofProtocolData(coolView, info);
        } else if (info.type.equals("state_image")) {
            coolEffect = CoolStateImage.ofProtocolData(coolView, info);
        }

        if (coolEffect != null) {
            // Each created effect is linked to this frame and controller and gets its start
            // condition parsed from the protocol string.
            coolEffect.mCoolFrame = this;
            coolEffect.mStartCondition = ConditionExpr.valueOf(info.start_condition);
            coolEffect.mController = coolView;
        }

        return coolEffect;
    }
}
