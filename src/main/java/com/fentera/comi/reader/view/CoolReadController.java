/*
 * Drives a vertically scrolling reader made of CoolFrame objects: setFrameList builds the frame
 * array, and scheduleNext works out which bitmap and non-image resources the visible frames (plus
 * possibly one adjacent frame) need, then starts loads, prefetches and file downloads for them.
 * Requests live in two LongSparseArray maps keyed by holder id, and each pass's needed ids are
 * kept in two long arrays that end at the first -1. Loader and downloader callbacks update holder
 * status and fail counts, mark frames ready, and post a new scheduling pass; the first overall
 * result reaches the listener once, as onLoadSucess or onLoadFail. Touches and scroll requests are
 * mapped to content Y by adding mCurrentY and handed to a frame or its effects. endRead frees
 * everything and nulls the frames, so setFrameList must run again before frame-based methods do
 * any work.
 */
package com.fentera.comi.reader.view;

import android.support.v4.util.LongSparseArray;
import android.view.MotionEvent;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.image.CloseableImage;
import com.fentera.comi.BaseConfig;
import com.fentera.comi.data.image.ComiFrescoLoader;
import com.fentera.comi.data.model.FrameEffectInfo;
import com.fentera.comi.data.model.FrameInfo;
import com.fentera.comi.download.ComiFileDownloader;
import com.fentera.comi.task.business.FrameListTask;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.comi.toolbox.FileTool;
import com.fentera.comi.toolbox.SoundPlayer;
import com.fentera.comi.toolbox.TextTool;

import java.util.List;

/**
 * Also serves as the ComiFileDownloader listener for each non-image download it starts, matching
 * results back to holders by URL.
 */
public class CoolReadController implements ComiFileDownloader.ComiFileDownloadListener {
    private static final String TAG = "CoolReadController";

    /**
     * Hooks into the hosting view; the download callbacks use postScheduleController to run
     * another scheduling pass later rather than inline.
     */
    public interface ControllerViewCallback {
        void invalidateRenderView();
        void postInvalidateRenderViewDelayed(long delayMillis);
        void postInvalidateRenderView();
        void postScheduleController();
        void postDelayed(Runnable r, long delayMillis);
        void postRunnableToControllerDelay(Runnable r, long delayMillis);
    }

    /**
     * onLoadSucess and onLoadFail together fire at most once until endRead resets
     * mHaveNotifyLoadResult; later failures on visible frames arrive through onVisibleFrameResFail
     * instead.
     */
    public interface CoolReadControllerListener {
        void onVisibleFrameResFail();
        void onFrameSizeChanged();
        void onEggClick(FrameListTask.ReadRewardInfo rewardInfo);

        void onLoadSucess();
        void onLoadFail();
    }

    /**
     * Starting value of the last-visible-frame index in scheduleNext, left in place when no frame
     * is visible.
     */
    public static final int COOL_FRAME_IDX_INVALID = -1;
    /**
     * scheduleNext() uses this as the minimum number of needed bitmap holders; with fewer, it also
     * gathers resources from the adjacent frame.
     */
    public static final int DEFAULT_RESERVE_FRAME_COUNT = 2;
    /**
     * Cap on the running count of loads and downloads in scheduleNext; once it is reached, holders
     * that are neither in the needed lists nor flagged mNeedDownInLoading are no longer started.
     */
    private static final int PRE_DOWN_MAX_COUNT = 4;
    /**
     * A holder whose mFailCount reaches this (three failures) goes through onOneResouceFail and is
     * no longer started by the load, prefetch or download paths until clearResourceFailCount
     * resets it.
     */
    private static final int RESOUCE_RETRY_COUNT = 3;
    /**
     * Offset added when deriving ids for egg buttons and the floating egg frame; for an embedded
     * egg it puts the effect id above the frame's current maximum effect id.
     */
    private static final int BTN_EFFECT_ID_BASE = 10;

    private CoolReadControllerListener mListener;
    /**
     * Ids of bitmap holders needed by the visible frames and the preload frame, written by the
     * frames during scheduleNext; the list ends at the first -1. It starts zero-filled and is
     * refilled on each pass.
     */
    private long[] mNeedShowBitmapHolderIdxs = new long[100];
    /**
     * Same layout, for non-image holders that must be downloaded.
     */
    private long[] mNeedDownNonBmpHolderIdxs = new long[100];
    /**
     * Every registered bitmap request, keyed by holder mId; a second holder with the same id
     * replaces the first.
     */
    private LongSparseArray<CoolFrame.BitmapRequestHolder> mAllBmpRequest = new LongSparseArray<>();
    private LongSparseArray<CoolFrame.NonImageRequestHolder> mAllNonBmpRequest = new LongSparseArray<>();

    ControllerViewCallback mViewCallback;
    /**
     * Chooses which neighbour scheduleNext preloads: the next frame when true, the previous one
     * when false.
     */
    boolean mIsDownDirection = true;
    /**
     * mCurrentY is the content Y of the viewport top; it is added to touch Y and subtracted from
     * frame tops to get on-screen positions.
     */
    int mCurrentY, mViewPortWidth, mViewPortHeight;
    /**
     * After setFrameList, holds the frame_width of the last frame with a non-empty URL.
     */
    int mFrameProtoclWidth = 0;
    private CoolFrame[] mFrameArray;
    int mUpdateSessionId = 0;
    /**
     * Set once the first load result has gone to the listener; it switches onOneResourceReady and
     * onOneResouceFail to their after-load behaviour.
     */
    private boolean mHaveNotifyLoadResult = false;
    /**
     * Read once at construction; scheduleNext measures the remaining frame height against this,
     * not against the viewport height.
     */
    private int mScreenHeight = DeviceInfo.getScreenHeight();

    public void setListener(CoolReadControllerListener listener) {
        mListener = listener;
    }
    void setCallback(ControllerViewCallback callback) {
        mViewCallback = callback;
    }

    void setViewPort(int viewPortWidth, int viewPortHeight) {
        mViewPortWidth = viewPortWidth;
        mViewPortHeight = viewPortHeight;
    }

    /**
     * The first pass counts entries with a non-empty frame_url so the array is sized exactly, and
     * the second builds a CoolFrame for each, so frame indexes are dense and skip URL-less
     * entries; e.g. three entries with the middle URL empty give frames 0 and 1. Effects are
     * attached only after all frames exist, and only when coolList is non-null.
     */
    void setFrameList(List<FrameInfo> list, List<FrameEffectInfo> coolList) {
        int frameCount = 0;
        for (FrameInfo info : list) {
            if (!TextTool.isEmpty(info.frame_url)) {
                frameCount++;
            }
        }
        mFrameArray = new CoolFrame[frameCount];

        int frameIdx = 0;
        for (int idx = 0; idx < list.size(); ++idx) {
            if (!TextTool.isEmpty(list.get(idx).frame_url)) {
                mFrameArray[frameIdx] = new CoolFrame(frameIdx);
                mFrameArray[frameIdx].initFrameInfo(this, list.get(idx));
                mFrameProtoclWidth = list.get(idx).frame_width;
                frameIdx++;
            }
        }

        if (coolList != null) {
            for (CoolFrame frame : mFrameArray) {
                frame.initCoolInfo(this, coolList);
            }
        }
    }

    /**
     * Embedded eggs: frame heights are summed in order (frames with null mFrameInfo are skipped),
     * and the egg goes into the first frame whose bottom reaches embed_y, at embed_y minus that
     * frame's top. E.g. heights 800 and 600 with embed_y 1000: 1000 > 800, then 1000 <= 1400, so
     * frame 1 gets the button at 600 - (1400 - 1000) = 200. An embed_y past the total height adds
     * nothing.
     */
    void setEggReward(FrameListTask.ReadRewardInfo rewardInfo) {
        if (rewardInfo == null || mFrameArray == null) {
            return;
        }

        if (TextTool.isSame(rewardInfo.reward_type, "read_embed")) {
            int currentY = 0;
            for (CoolFrame frame : mFrameArray) {
                if (frame.mFrameInfo == null) {
                    continue;
                }

                currentY += frame.mFrameInfo.frame_height;
                if (rewardInfo.embed_y <= currentY) {
                    CoolEggBtn btn = new CoolEggBtn(
                            this,
                            frame.mFrameInfo.frame_id,
                            frame.getMaxEffectId() + BTN_EFFECT_ID_BASE,
                            rewardInfo,
                            frame.mFrameInfo.frame_height - (currentY - rewardInfo.embed_y));
                    btn.mController = this;
                    btn.mCoolFrame = frame;
                    frame.addCoolEffect(btn);
                    break;
                }
            }
        } else if (TextTool.isSame(rewardInfo.reward_type, "read_float") &&
                mFrameArray.length > 0) {
            //浮动蛋按钮挂在一个不在帧列表中的floatFrame上
            CoolFrame floatFrame = new CoolFrame(mFrameArray.length + BTN_EFFECT_ID_BASE);
            floatFrame.mFrameInfo = new FrameInfo();
            // The float frame copies frame 0's fixed and scaled size, so the button is laid out
            // against the first frame's dimensions.
            floatFrame.mFrameInfo.fixed_frame_height = mFrameArray[0].mFrameInfo.fixed_frame_height;
            floatFrame.mFrameInfo.fixed_frame_width = mFrameArray[0].mFrameInfo.fixed_frame_width;
            floatFrame.mScaledWidth = mFrameArray[0].mScaledWidth;
            floatFrame.mScaledHeight = mFrameArray[0].mScaledHeight;
            CoolEggBtn btn = new CoolEggBtn(
                    this,
                    mFrameArray[mFrameArray.length - 1].mFrameInfo.frame_id + BTN_EFFECT_ID_BASE,
                    1L,
                    rewardInfo,
                    0);
            btn.mController = this;
            btn.mCoolFrame = floatFrame;

            // One FloatBtnController holding the single button is shared by a wrapper added to
            // every frame that has frame info, so all of those frames drive the same button.
            CoolFloatEggWrapper.FloatBtnController controller = new CoolFloatEggWrapper.FloatBtnController();
            controller.mWorkBtn = btn;

            for (CoolFrame frame : mFrameArray) {
                if (frame.mFrameInfo == null) {
                    continue;
                }

                CoolFloatEggWrapper wrapper = new CoolFloatEggWrapper(controller);
                wrapper.mController = this;
                wrapper.mCoolFrame = frame;
                frame.addCoolEffect(wrapper);
            }
        }
    }

    /**
     * Converts the event's view Y to content Y and hands the event to the first frame whose rect
     * contains it; both rect edges count, so a Y on a shared border goes to the frame earlier in
     * the array. Returns false when no frame matches or none are set.
     */
    boolean processTouchEvent(MotionEvent event) {
        if (mFrameArray == null) {
            return false;
        }
        for (CoolFrame frame : mFrameArray) {
            int touchY = (int) (event.getY() + mCurrentY);
            if (frame.mRect != null && touchY >= frame.mRect.top && touchY <= frame.mRect.bottom) {
                return frame.processTouchEvent(event, (int)(event.getY() + mCurrentY));
            }
        }
        return false;
    }

    void onEggClick(FrameListTask.ReadRewardInfo rewardInfo) {
        if (mListener != null) {
            mListener.onEggClick(rewardInfo);
        }
    }

    /**
     * Stops all sound playback, frees every bitmap holder (only when a ComiFrescoLoader instance
     * exists), cancels each non-image download by its URL, and resets the scroll, direction,
     * load-result and size state. The listener and view callback stay set.
     */
    public void endRead() {
        SoundPlayer.instance.stopAllPlayings();
        ComiFrescoLoader mrl = ComiFrescoLoader.getInstance();
        if (mAllBmpRequest != null && mrl != null) {
            for(int idx = 0; idx < mAllBmpRequest.size(); ++idx) {
                CoolFrame.BitmapRequestHolder holder = mAllBmpRequest.valueAt(idx);
                holder.free();
            }
            mAllBmpRequest.clear();
        }

        if (mAllNonBmpRequest != null) {
            ComiFileDownloader downloader = ComiFileDownloader.getInstance();
            for (int idx = 0; idx < mAllNonBmpRequest.size(); ++idx) {
                CoolFrame.NonImageRequestHolder holder = mAllNonBmpRequest.valueAt(idx);
                downloader.cancelDownload(holder.mFullUrl);
            }
            mAllNonBmpRequest.clear();
        }

        mFrameArray = null;
        mCurrentY = 0;
        mIsDownDirection = true;
        mHaveNotifyLoadResult = false;
        mFrameProtoclWidth = 0;
        mViewPortWidth = 0;
        mViewPortHeight = 0;
    }

    /**
     * Returns the 1-based index of the first visible frame in array order, or -1 when no frame is
     * visible or none are set.
     */
    public int getTopestVisibleFrameId() {
        if (mFrameArray == null) {
            return -1;
        }

        for (CoolFrame frame : mFrameArray) {
            if (frame.mIsVisible) {
                return frame.mFrameIdx + 1;
            }
        }

        return -1;
    }

    /**
     * Lets effects hold back scrolling. For each visible frame in array order, the first not-ended
     * effect that must wait for its end either pins the scroll at mCurrentY (if its status is
     * already ok) or stops it at the first Y where checkStatus succeeds, scanning upward from the
     * lower of the current and requested Y. Returns scrollY when nothing blocks.
     */
    public int onChangeScrollY(int scrollY) {
        if (mFrameArray == null || mFrameArray.length == 0) {
            return scrollY;
        }

        for (CoolFrame frame : mFrameArray) {
            if (frame.mCoolEffectList == null || !frame.mIsVisible) {
                continue;
            }

            //check when to move
            boolean needModifyY = true;
            int realY = mCurrentY;
            check:
            for (CoolEffectBase effect : frame.mCoolEffectList) {
                if (effect.mStatus == CoolEffectBase.STATUS_ENDED) {
                    continue;
                }

                if (effect.isNeedWaitEnd()) {
                    if (effect.mIsStatusok) {
                        needModifyY = false;
                        break check;
                    }

                    // Example: mCurrentY 100 and scrollY 300 with frame top 0 scan 100..300,
                    // passing each as a frame-relative Y to checkStatus; a hit at 250 returns 250.
                    // Scrolling up from 300 to 100 scans the same range in the same ascending
                    // order.
                    int checkStart = mCurrentY >= scrollY ? scrollY : mCurrentY;
                    int checkEnd = mCurrentY >= scrollY ? mCurrentY : scrollY;
                    for (int workY = checkStart; workY <= checkEnd; ++workY) {
                        if (effect.checkStatus(this, workY - frame.mRect.top)) {
                            needModifyY = false;
                            realY = workY;
                            break check;
                        }
                    }
                }
            }

            if (!needModifyY) {
                return realY;
            }
        }

        return scrollY;
    }

    /**
     * Zeroes every fail count, so holders that hit RESOUCE_RETRY_COUNT can be started again on the
     * next scheduleNext.
     */
    public void clearResourceFailCount() {
        for(int idx = 0; idx < mAllBmpRequest.size(); ++idx) {
            CoolFrame.BitmapRequestHolder holder
                    = mAllBmpRequest.valueAt(idx);
            holder.mFailCount = 0;
        }

        for (int idx = 0; idx < mAllNonBmpRequest.size(); idx++) {
            mAllNonBmpRequest.valueAt(idx).mFailCount = 0;
        }
    }

    /**
     * True unless a holder in the needed list, up to the first -1, is registered but has no
     * bitmap; ids missing from mAllBmpRequest are ignored, and an empty list gives true.
     */
    public boolean isVisibleFramesResourceReady() {
        boolean result = true;
        for (long idx : mNeedShowBitmapHolderIdxs) {
            if (idx == -1) {
                break;
            }

            if (mAllBmpRequest.get(idx) != null) {
                CoolFrame.BitmapRequestHolder holder
                        = mAllBmpRequest.get(idx);
                if (! (result && (holder.bitmap() != null))) {
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Registers a holder by mId, replacing any holder with the same id. The needed-id array is
     * replaced by a zero-filled one of size count+1 once the map outgrows its length by two; e.g.
     * at length 100, the 102nd holder gives a 103-entry array, which scheduleNext then refills.
     */
    public void addBitmap(CoolFrame.BitmapRequestHolder holder) {
        if (mAllBmpRequest.get(holder.mId) != null) {
            ComiLog.logDebug(TAG, "same reward_id");
        }
        mAllBmpRequest.put(holder.mId, holder);

        if (mNeedShowBitmapHolderIdxs.length + 1 < mAllBmpRequest.size()) {
            mNeedShowBitmapHolderIdxs = new long[mAllBmpRequest.size() + 1];
        }
    }

    /**
     * Same as addBitmap, for non-image holders and their needed-id array.
     */
    public void addNonBitmap(CoolFrame.NonImageRequestHolder holder) {
        if (mAllNonBmpRequest.get(holder.mId) != null) {
            ComiLog.logDebug(TAG, "same reward_id");
        }
        mAllNonBmpRequest.put(holder.mId, holder);

        if (mNeedDownNonBmpHolderIdxs.length + 1 < mAllNonBmpRequest.size()) {
            mNeedDownNonBmpHolderIdxs = new long[mAllNonBmpRequest.size() + 1];
        }
    }

    /**
     * Returns null for out-of-range indexes or before setFrameList, so frame indexes derived from
     * resource ids can be passed straight in.
     */
    public CoolFrame getCoolFrame(int frameIdx) {
        if (mFrameArray == null) {
            return null;
        }
        if (frameIdx < 0 || frameIdx >= mFrameArray.length) {
            return null;
        }
        return mFrameArray[frameIdx];
    }

    public void scheduleNext() {
        scheduleNext(DEFAULT_RESERVE_FRAME_COUNT);
    }

    /**
     * One scheduling pass. Visible frames, in array order, append their needed holder ids to the
     * shared arrays at the running counts, and the adjacent frame may be appended too. Bitmaps no
     * longer needed are freed and the lists get their -1 ends. Needed images are then loaded, and
     * non-image downloads and bitmap prefetches are started under the PRE_DOWN_MAX_COUNT cap.
     */
    public void scheduleNext(int defaultReserveCount) {
        if (mFrameArray == null) {
            return;
        }

        int needBmpCount = 0, nextCheckFrameIdx = COOL_FRAME_IDX_INVALID, needNonImageCount = 0, nextReserveHeight = 0;
        for (CoolFrame frame : mFrameArray) {
            if (frame == null || !frame.mIsVisible) {
                continue;
            }
            nextCheckFrameIdx = frame.mFrameIdx;
            int tempBmpCount = frame.getNeedShowBitmapHolderIdxs(mNeedShowBitmapHolderIdxs, needBmpCount);
            needBmpCount += tempBmpCount;

            int  tempNonImageCount = frame.getNeedDownNonBmpHolderIdxs(mNeedDownNonBmpHolderIdxs, needNonImageCount);
            needNonImageCount += tempNonImageCount;

            // The part of the last visible frame that lies below the screen bottom. E.g. screen
            // 2000, frame top 3000, mCurrentY 2500: the top sits at 500 on screen, so 1800 - (2000
            // - 500) = 300 of an 1800-high frame remains.
            nextReserveHeight = frame.mRect.height() - (mScreenHeight - (frame.mRect.top - mCurrentY));
        }

        // Preloads when fewer than defaultReserveCount bitmaps are needed, or when less than a
        // fifth of the screen remains below; 300 left on a 2000 screen gives 300 < 400, which
        // triggers it.
        if (needBmpCount < defaultReserveCount || nextReserveHeight < mScreenHeight / 5) {
            int preLoadFrameIdx = nextCheckFrameIdx + 1;
            if (!mIsDownDirection) {
                preLoadFrameIdx = nextCheckFrameIdx - 1;
            }
            // The clamps keep the index in 1..length-1, so index 0 is never chosen when there are
            // two or more frames; with no visible frame, the start of -1 becomes 0 and then 1. A
            // single frame clamps to 0, and an empty array gives -1, which fails the next check.
            if (preLoadFrameIdx <= 0) {
                preLoadFrameIdx = 1;
            }
            if (preLoadFrameIdx >= mFrameArray.length - 1) {
                preLoadFrameIdx = mFrameArray.length - 1;
            }

            if (preLoadFrameIdx >= 0 && preLoadFrameIdx < mFrameArray.length && (mFrameArray[preLoadFrameIdx] != null)) {
                CoolFrame frame = mFrameArray[preLoadFrameIdx];
                int tempBmpCount = frame.getNeedShowBitmapHolderIdxs(mNeedShowBitmapHolderIdxs, needBmpCount);
                needBmpCount += tempBmpCount;

                int  tempNonImageCount = frame.getNeedDownNonBmpHolderIdxs(mNeedDownNonBmpHolderIdxs, needNonImageCount);
                needNonImageCount += tempNonImageCount;
            }
        }

        //remove unused bitmap
        for(int idxAll = 0; idxAll < mAllBmpRequest.size(); ++idxAll) {
            // Only the first needBmpCount entries are searched. A holder not among them is freed,
            // and one already fetched drops back to DOWNLOADEND rather than EMPTY, so the prefetch
            // paths, which take only EMPTY holders, leave it alone.
            CoolFrame.BitmapRequestHolder holder = mAllBmpRequest.valueAt(idxAll);
            boolean needShow = false;
            for (int idxTmp = 0; idxTmp < needBmpCount; ++idxTmp) {
                if (mNeedShowBitmapHolderIdxs[idxTmp] == -1) {
                    break;
                }

                if (holder.mId == mNeedShowBitmapHolderIdxs[idxTmp]) {
                    needShow = true;
                    break;
                }
            }

            if (!needShow) {
                if (holder.mHaveDownloaded) {
                    holder.mStatus = CoolFrame.BitmapRequestHolder.STATUS_DOWNLOADEND;
                }
                holder.free();
            }
        }

        //clear rest idx
        for (int idx = needBmpCount; idx < mNeedShowBitmapHolderIdxs.length; ++idx) {
            // isVisibleFramesResourceReady and the loader callbacks stop at the -1 written after
            // the last filled entry.
            mNeedShowBitmapHolderIdxs[idx] = -1;
        }
        for (int idx = needNonImageCount; idx < mNeedDownNonBmpHolderIdxs.length; ++idx) {
            mNeedDownNonBmpHolderIdxs[idx] = -1;
        }

        //begin load needed image
        ComiFrescoLoader mrl = ComiFrescoLoader.getInstance();
        // Needed images that are already loading, prefetching or holding a bitmap are skipped, and
        // one at the retry limit is reported failed instead of loaded. Loads started here do not
        // check the cap.
        for (int workIdx = 0; workIdx < needBmpCount; ++workIdx) {
            if (mNeedShowBitmapHolderIdxs[workIdx] == -1) {
                break;
            }

            CoolFrame.BitmapRequestHolder holder = mAllBmpRequest.get(mNeedShowBitmapHolderIdxs[workIdx]);
            if (holder == null
                    || holder.mStatus == CoolFrame.BitmapRequestHolder.STATUS_LOADING
                    || holder.mStatus == CoolFrame.BitmapRequestHolder.STATUS_DOWNLOADING
                    || holder.bitmap() != null) {
                continue;
            }

            if (holder.mFailCount >= RESOUCE_RETRY_COUNT) {
                onOneResouceFail(holder);
                continue;
            }

            holder.mStatus = CoolFrame.BitmapRequestHolder.STATUS_LOADING;
            ComiLog.logDebug(TAG, "start to load image: " + holder.mUrlKey);
            if (mrl != null) {
                mrl.loadUniqueImage(holder.mUrlKey, mFrescoLoaderListenerImpl);
            }
        }

        //start to load everything need to start load
        int curDownCount = 0;
        // Needed non-image resources start without checking the cap; only those that went to the
        // network add to curDownCount.
        for (int idx = 0; idx < needNonImageCount; ++idx) {
            if (mNeedDownNonBmpHolderIdxs[idx] == -1) {
                break;
            }

            CoolFrame.NonImageRequestHolder holder = mAllNonBmpRequest.get(mNeedDownNonBmpHolderIdxs[idx]);
            if (holder == null) {
                continue;
            }
            if (downNonBmpResource(holder)) {
                curDownCount++;
            }
        }

        // Holders already downloading count toward the cap, and holders flagged mNeedDownInLoading
        // start regardless of it. Other EMPTY holders under the retry limit start only while under
        // the cap, and only if their frame is visible.
        for (int toDownIdx = 0; toDownIdx < mAllNonBmpRequest.size(); ++toDownIdx) {
            CoolFrame.NonImageRequestHolder holder = mAllNonBmpRequest.valueAt(toDownIdx);
            if (holder.mStatus == CoolFrame.NonImageRequestHolder.STATUS_DOWNLOADING) {
                curDownCount++;
                continue;
            }

            if (holder.mNeedDownInLoading) {
                if (downNonBmpResource(holder)) {
                    curDownCount++;
                }
                continue;
            }

            //first unstart
            if (holder.mStatus == CoolFrame.NonImageRequestHolder.STATUS_EMPTY
                    && holder.mFailCount < RESOUCE_RETRY_COUNT) {
                if (curDownCount < PRE_DOWN_MAX_COUNT) {
                    long frameIdx = CoolFrame.getFrameIdxFromResourceId(holder.mId);
                    if (isFrameVisible((int)frameIdx) && downNonBmpResource(holder)) {
                        curDownCount++;
                    }
                }
            }
        }

        // The same rules, applied to bitmap prefetches; here both LOADING and DOWNLOADING count as
        // in flight.
        for (int toDownIdx = 0; toDownIdx < mAllBmpRequest.size(); ++toDownIdx) {
            CoolFrame.BitmapRequestHolder holder = mAllBmpRequest.valueAt(toDownIdx);
            if (holder.mStatus == CoolFrame.BitmapRequestHolder.STATUS_LOADING
                    || holder.mStatus == CoolFrame.BitmapRequestHolder.STATUS_DOWNLOADING) {
                curDownCount++;
                continue;
            }

            if (holder.mNeedDownInLoading) {
                if (preDownBmpResource(holder)) {
                    curDownCount++;
                }
                continue;
            }

            //first unstart
            if (holder.mStatus == CoolFrame.BitmapRequestHolder.STATUS_EMPTY
                    && holder.mFailCount < RESOUCE_RETRY_COUNT) {
                if (curDownCount < PRE_DOWN_MAX_COUNT) {
                    long frameIdx = CoolFrame.getFrameIdxFromResourceId(holder.mId);
                    if (isFrameVisible((int)frameIdx) && preDownBmpResource(holder)) {
                        curDownCount++;
                    }
                }
            }
        }


        //need to start next download
        while (curDownCount < PRE_DOWN_MAX_COUNT) {
            // Each round starts at most one more download, trying non-image holders first in key
            // order and then a bitmap prefetch, until the cap is reached or nothing more can
            // start. Non-image holders found on disk finish inline and do not end the search.
            boolean hasNewSchedule = false;
            for (int idx = 0; idx < mAllNonBmpRequest.size() && !hasNewSchedule; ++idx) {
                hasNewSchedule = downNonBmpResource(mAllNonBmpRequest.valueAt(idx));
            }

            if (hasNewSchedule) {
                curDownCount++;
                continue;
            }

            for (int idx = 0; idx < mAllBmpRequest.size(); ++idx) {
                if (preDownBmpResource(mAllBmpRequest.valueAt(idx))) {
                    hasNewSchedule = true;
                    break;
                }
            }

            if (hasNewSchedule) {
                curDownCount++;
            } else {
                //no more downloading
                return;
            }
        }
    }

    /**
     * Linear search for a visible frame with this mFrameIdx.
     */
    private boolean isFrameVisible(int frameIdx) {
        if (mFrameArray == null) {
            return false;
        }
        for (CoolFrame frame : mFrameArray) {
            if (frame != null && frame.mIsVisible && frame.mFrameIdx == frameIdx) {
                return true;
            }
        }

        return false;
    }

    private boolean downNonBmpResource(CoolFrame.NonImageRequestHolder holder) {
        boolean hasNewSchedule = false;
        if (holder.mStatus == CoolFrame.NonImageRequestHolder.STATUS_EMPTY
                && holder.mFailCount < RESOUCE_RETRY_COUNT) {
            ComiLog.logDebug(TAG, "scheduleNext download sound:" + holder.mFullUrl);
            holder.mStatus = CoolFrame.NonImageRequestHolder.STATUS_DOWNLOADING;
            if (holder.mFullUrl.startsWith("file://")) {
                if (FileTool.isFileExist(holder.mFullUrl)) {
                    holder.mStatus = CoolFrame.NonImageRequestHolder.STATUS_DOWNLOADEND;
                    holder.mFullLocalPath = holder.mFullUrl;
                    onOneResourceReady(holder);
                } else {
                    // The missing file goes back to EMPTY so a later pass retries it; reaching the
                    // limit here is reported on the next call, not now.
                    holder.mStatus = CoolFrame.NonImageRequestHolder.STATUS_EMPTY;
                    holder.mFailCount++;
                }
            } else if (FileTool.isFileExist(holder.mFullLocalPath)) { //already cached in local dir
                holder.mStatus = CoolFrame.NonImageRequestHolder.STATUS_DOWNLOADEND;
                onOneResourceReady(holder);
            } else {
                hasNewSchedule = true;
                ComiFileDownloader.getInstance().download(holder.mFullUrl, holder.mFullLocalPath, this);
            }
        } else if (holder.mFailCount >= RESOUCE_RETRY_COUNT) {
            onOneResouceFail(holder);
        }
        return hasNewSchedule;
    }

    /**
     * Starts a background prefetch for an EMPTY holder under the retry limit and returns true; the
     * loader callbacks later mark it downloaded or count a failure. A holder at the limit is
     * reported failed instead.
     */
    private boolean preDownBmpResource(CoolFrame.BitmapRequestHolder holder) {
        ComiFrescoLoader mrl = ComiFrescoLoader.getInstance();
        if (holder.mStatus == CoolFrame.BitmapRequestHolder.STATUS_EMPTY
                && holder.mFailCount < RESOUCE_RETRY_COUNT
                && mrl != null) {
            ComiLog.logDebug(TAG, "scheduleNext download image:" + holder.mUrlKey);
            holder.mStatus = CoolFrame.BitmapRequestHolder.STATUS_DOWNLOADING;
            mrl.preDownloadImage(holder.mUrlKey, mFrescoLoaderListenerImpl);
            return true;
        } else if (holder.mFailCount >= RESOUCE_RETRY_COUNT) {
            onOneResouceFail(holder);
        }

        return false;
    }

    @Override
    public void onDownProgress(String url, String localFilePath, long current) {
    }

    /**
     * Every holder with a matching URL is completed, since several holders may share one file; a
     * new pass is then posted so the freed download slot gets used.
     */
    @Override
    public void onFileDownSucess(String url, String localFilePath) {
        ComiLog.logDebug(TAG, "onFileDownSucess : " + url);
        for(int idx = 0; idx < mAllNonBmpRequest.size(); ++idx) {
            CoolFrame.NonImageRequestHolder holder
                    = mAllNonBmpRequest.valueAt(idx);
            if (holder != null && BaseConfig.isSameImageUrl(holder.mFullUrl, url)) {
                holder.mStatus = CoolFrame.NonImageRequestHolder.STATUS_DOWNLOADEND;
                onOneResourceReady(holder);
            }
        }

        if (mViewCallback != null) {
            mViewCallback.postScheduleController();
        }
    }

    /**
     * Resets matching holders to EMPTY so scheduling retries them, and reports failure once a
     * holder's count reaches the limit.
     */
    @Override
    public void onFileDownFail(String url, String localFilePath) {
        ComiLog.logDebug(TAG, "onFileDownFail : " + url);
        for(int idx = 0; idx < mAllNonBmpRequest.size(); ++idx) {
            CoolFrame.NonImageRequestHolder holder
                    = mAllNonBmpRequest.valueAt(idx);
            if (holder != null && BaseConfig.isSameImageUrl(holder.mFullUrl, url)) {
                holder.mStatus = CoolFrame.NonImageRequestHolder.STATUS_EMPTY;
                holder.mFailCount++;
                if (holder.mFailCount >= RESOUCE_RETRY_COUNT) {
                    onOneResouceFail(holder);
                }
            }
        }

        if (mViewCallback != null) {
            mViewCallback.postScheduleController();
        }
    }

    /**
     * Before any load result has gone out, failures of holders that neither carry
     * mNeedDownInLoading nor belong to a visible frame are ignored, and the first other failure
     * sends onLoadFail once. After that, only failures on visible frames are reported, as
     * onVisibleFrameResFail.
     */
    private void onOneResouceFail(CoolFrame.ResourceRequestHolder holder) {
        if (holder == null) {
            return;
        }
        long frameIdx = CoolFrame.getFrameIdxFromResourceId(holder.mId);
        CoolFrame frame = getCoolFrame((int)frameIdx);

        if (mHaveNotifyLoadResult) {
            if (frame != null && frame.mIsVisible && mListener != null) {
                mListener.onVisibleFrameResFail();
            }
            return;
        }

        if ((!holder.mNeedDownInLoading) && (frame == null || !frame.mIsVisible)) {
            return;
        }

        mHaveNotifyLoadResult = true;
        ComiLog.logDebug(TAG, "notify onLoadFail");
        if (mListener != null) {
            mListener.onLoadFail();
        }
    }


    /**
     * Derives three flags from all holders: whether every holder flagged mNeedDownInLoading is
     * downloaded, whether any bitmap holder belongs to a visible frame, and whether every holder
     * of this holder's frame is downloaded. The last flag marks the frame ready and, after the
     * first result, triggers a redraw; the first two together send onLoadSucess once.
     */
    private void onOneResourceReady(CoolFrame.ResourceRequestHolder holder) {
        if (holder == null) {
            return;
        }
        long frameIdx = CoolFrame.getFrameIdxFromResourceId(holder.mId);

        boolean isAllResourceReady = true;
        boolean isVisibleFramesResoureReady = true;
        boolean hasOneFrameVisible = false;

        for(int idx = 0; idx < mAllBmpRequest.size(); ++idx) {
            CoolFrame.BitmapRequestHolder holderTmp
                    = mAllBmpRequest.valueAt(idx);
            if (!holderTmp.mHaveDownloaded && holderTmp.mNeedDownInLoading) {
                isVisibleFramesResoureReady = false;
            }

            long tFrameIdx = CoolFrame.getFrameIdxFromResourceId(holderTmp.mId);
            if (isFrameVisible((int)tFrameIdx)) {
                hasOneFrameVisible = true;
            }

            if (frameIdx == tFrameIdx && !holderTmp.mHaveDownloaded) {
                isAllResourceReady = false;
            }
        }

        for (int idx = 0; idx < mAllNonBmpRequest.size(); ++idx) {
            CoolFrame.NonImageRequestHolder holderTmp = mAllNonBmpRequest.valueAt(idx);
            if (holderTmp.mStatus != CoolFrame.NonImageRequestHolder.STATUS_DOWNLOADEND && holderTmp.mNeedDownInLoading) {
                isVisibleFramesResoureReady = false;
            }

            long tFrameIdx = CoolFrame.getFrameIdxFromResourceId(holderTmp.mId);
            if (frameIdx == tFrameIdx && holderTmp.mStatus != CoolFrame.NonImageRequestHolder.STATUS_DOWNLOADEND) {
                isAllResourceReady = false;
            }
        }


        CoolFrame frame = getCoolFrame((int)frameIdx);
        if (frame != null && isAllResourceReady) {
            ComiLog.logDebug(TAG, "frame mIsAllResourceReady set to true frameid: " + (frame.mFrameIdx + 1));
            frame.mIsAllResourceReady = true;
        }

        if (mHaveNotifyLoadResult) {
            if (frame != null && isAllResourceReady) {
                if (mViewCallback != null) {
                    mViewCallback.invalidateRenderView();
                }
            }
        } else {
            if (isVisibleFramesResoureReady && hasOneFrameVisible) {
                mHaveNotifyLoadResult = true;
                ComiLog.logDebug(TAG, "notify onLoadSucess");
                if (mListener != null) {
                    mListener.onLoadSucess();
                }
            }
        }
    }

    /**
     * Receives results of both loadUniqueImage and preDownloadImage calls, and matches them to
     * holders by URL.
     */
    private ComiFrescoLoader.ComiFrescoLoaderListener mFrescoLoaderListenerImpl
        = new ComiFrescoLoader.ComiFrescoLoaderListener() {
        @Override
        public void onLoadingComplete(String urlKey, DataSource<CloseableReference<CloseableImage>> dataSource) {
            ComiLog.logDebug(TAG, "onLoadingComplete url:" + urlKey);
            boolean handled = false;
            boolean needInvalidate = false;
            boolean needUpdateRect = false;

            // The reference from getResult is closed right after its size is read; the data source
            // itself stays open for holders that take it through update, and is closed only if
            // none does.
            CloseableReference<CloseableImage> ref = dataSource.getResult();
            int downloadWidth = CoolFrame.BitmapRequestHolder.width(ref);
            int downloadHeight = CoolFrame.BitmapRequestHolder.height(ref);
            if (ref != null) {
                CloseableReference.closeSafely(ref);
            }

            for(int idx = 0; idx < mAllBmpRequest.size(); ++idx) {
                CoolFrame.BitmapRequestHolder holderTmp
                        = mAllBmpRequest.valueAt(idx);
                
                if (!BaseConfig.isSameImageUrl(holderTmp.mUrlKey, urlKey)) {
                    continue;
                }

                // mHaveDownloaded is set before onOneResourceReady so that its readiness scan
                // counts this holder, and a holder that was already prefetched is not reported
                // twice.
                if (!holderTmp.mHaveDownloaded) {
                    holderTmp.mHaveDownloaded = true;
                    onOneResourceReady(holderTmp);
                }

                holderTmp.mHaveDownloaded = true;
                holderTmp.mStatus = CoolFrame.BitmapRequestHolder.STATUS_LOADEND;

                long frameIdx = CoolFrame.getFrameIdxFromResourceId(holderTmp.mId);

                CoolFrame frame = getCoolFrame((int)frameIdx);
                // The size check applies only to the frame's main bitmap holder. The effect branch
                // runs only for a frame with no mBitmapHolder, and asks the effect to resize when
                // its size differs from the downloaded one.
                if (frame != null && frame.mBitmapHolder != null) {
                    if (frame.mBitmapHolder.mId == holderTmp.mId) {
                        if (frame.mFrameInfo.fixed_frame_width != downloadWidth
                                || frame.mFrameInfo.fixed_frame_height != downloadHeight) {
                            needUpdateRect = true;
                            frame.mFrameInfo.fixed_frame_width = downloadWidth;
                            frame.mFrameInfo.fixed_frame_height = downloadHeight;
                            frame.mScaledWidth = downloadWidth;
                            frame.mScaledHeight = downloadHeight;
                        }
                    }
                } else if(frame != null) {
                    long effectId = CoolFrame.getEffectIdFromResourceId(holderTmp.mId);
                    CoolEffectBase effectBase = frame.getCoolEffectById((int)effectId);
                    if (effectBase != null &&
                            (effectBase.mWidth != downloadWidth || effectBase.mHeight != downloadHeight)) {
                        effectBase.updateCoolFrameSize();
                    }
                }

                // The image is kept only if the holder is still in the needed list; reaching the
                // -1 end without a match posts a new scheduling pass instead.
                boolean need = false;
                for (long firstIdx : mNeedShowBitmapHolderIdxs) {
                    if (firstIdx == -1) {
                        if (mViewCallback != null) {
                            mViewCallback.postScheduleController();
                        }
                        break;
                    }

                    if (firstIdx == holderTmp.mId) {
                        need = true;
                        break;
                    }
                }
                if (need) {
                    holderTmp.update(dataSource);
                    handled = true;
                    needInvalidate = true;
                }
            }
            if (!handled) {
                dataSource.close();
            }

            // A size change takes precedence over a plain redraw: the listener gets
            // onFrameSizeChanged instead of invalidateRenderView.
            if (needInvalidate && !needUpdateRect) {
                if (mViewCallback != null) {
                    mViewCallback.invalidateRenderView();
                }
            } else if (needUpdateRect) {
                if (mListener != null) {
                    mListener.onFrameSizeChanged();
                }
            }
        }

        // Matching holders go back to EMPTY with one more failure, and scheduleNext runs at once,
        // not posted, so the next attempt starts within this callback.
        @Override
        public void onLoadingFailed(String urlKey) {
            boolean goRetry = false;
            for(int idx = 0; idx < mAllBmpRequest.size(); ++idx) {
                CoolFrame.BitmapRequestHolder holderTmp
                        = mAllBmpRequest.valueAt(idx);
                if (BaseConfig.isSameImageUrl(holderTmp.mUrlKey, urlKey)) {
                    holderTmp.mStatus = CoolFrame.BitmapRequestHolder.STATUS_EMPTY;
                    holderTmp.mFailCount++;
                    if (holderTmp.mFailCount >= RESOUCE_RETRY_COUNT) {
                        onOneResouceFail(holderTmp);
                    }
                    goRetry = true;
                }
            }

            if (goRetry) {
                scheduleNext(CoolReadController.DEFAULT_RESERVE_FRAME_COUNT);
            }
        }

        // Marks matching holders as fetched (DOWNLOADEND) and runs the readiness check; no new
        // pass is posted here.
        @Override
        public void onPrefetchComplete(String urlKey) {
            for(int idx = 0; idx < mAllBmpRequest.size(); ++idx) {
                CoolFrame.BitmapRequestHolder holderTmp
                        = mAllBmpRequest.valueAt(idx);
                if (holderTmp == null || !BaseConfig.isSameImageUrl(holderTmp.mUrlKey, urlKey)) {
                    continue;
                }

                holderTmp.mHaveDownloaded = true;
                holderTmp.mStatus = CoolFrame.BitmapRequestHolder.STATUS_DOWNLOADEND;
                onOneResourceReady(holderTmp);

                for (long firstIdx : mNeedShowBitmapHolderIdxs) {
                    if (firstIdx == -1 || holderTmp.mId == firstIdx) {
                        break;
                    }
                }
            }
        }

        // Same failure handling as onLoadingFailed, except that the retry pass is posted through
        // the view callback rather than run inline, and it is posted even when no holder matched.
        @Override
        public void onPrefetchFailed(String urlKey) {
            ComiLog.logDebug(TAG, "onPrefetchFailed : " + urlKey);
            for(int idx = 0; idx < mAllBmpRequest.size(); ++idx) {
                CoolFrame.BitmapRequestHolder holderTmp
                        = mAllBmpRequest.valueAt(idx);
                if (BaseConfig.isSameImageUrl(holderTmp.mUrlKey, urlKey)){
                    holderTmp.mStatus = CoolFrame.BitmapRequestHolder.STATUS_EMPTY;
                    holderTmp.mFailCount++;
                    if (holderTmp.mFailCount >= RESOUCE_RETRY_COUNT) {
                        onOneResouceFail(holderTmp);
                    }
                }
            }
            if (mViewCallback != null) {
                mViewCallback.postScheduleController();
            }
        }
    };


}
