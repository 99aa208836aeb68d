/*
 * Plays a frame-by-frame image sequence for a frame effect. ofProtocolData builds one bitmap
 * request and one show-time entry per image and registers each request with the controller. update
 * waits until every image is downloaded before starting, marks which frames have bitmaps, asks
 * updateFrameAnimation for the frame to show and draws it into the render rect.
 * getNeedShowBitmapHolderIdxs reports the current image and the next few so their bitmaps stay
 * available.
 */
package com.fentera.comi.reader.view;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.fentera.comi.data.model.FrameEffectInfo;
import com.fentera.comi.toolbox.ComiLog;

/**
 * 计算出每张图片显示的时间数组，按序列显示图片
 */
public class ImageListAnimation extends SequenceAnimationBase {
    private static final String TAG = "ImageListAnimation";

    public CoolFrame.BitmapRequestHolder[] mImageInfoArray;

    public static ImageListAnimation ofProtocolData(CoolReadController controller, FrameEffectInfo data) {
        if (data.ani_image == null) {
            return null;
        }

        ImageListAnimation image_list_ani = new ImageListAnimation();
        image_list_ani.mProtocolData = data;
        // Duration is split evenly across images, then each image's wait_time is added; 1000 ms
        // over 4 images gives 250 ms plus that image's wait_time.
        int average_time = data.duration / data.ani_image.imagelist.size();

        image_list_ani.mShowInfo = new FrameShowInfo[data.ani_image.imagelist.size()];
        image_list_ani.mImageInfoArray = new CoolFrame.BitmapRequestHolder[data.ani_image.imagelist.size()];
        image_list_ani.mLoop = data.ani_image.loop;
        image_list_ani.mWidth = data.ani_image.image_list_width;
        image_list_ani.mHeight = data.ani_image.image_list_height;
        for (int i = 0; i < data.ani_image.imagelist.size(); ++ i) {
            image_list_ani.mShowInfo[i] = new FrameShowInfo();
            image_list_ani.mShowInfo[i].mWaitTime = average_time + data.ani_image.imagelist.get(i).wait_time;

            CoolFrame.BitmapRequestHolder bitmap_tmp = new CoolFrame.BitmapRequestHolder();
            bitmap_tmp.mUrlKey = data.ani_image.imagelist.get(i).image;
            // The list index is passed as the resource index so each image gets its own id.
            bitmap_tmp.mId = CoolFrame.makeResourceId(data.frame_id, data.effect_id, i);
            image_list_ani.mImageInfoArray[i] = bitmap_tmp;
            image_list_ani.mImageInfoArray[i].mNeedDownInLoading = data.downres_in_loading;
            controller.addBitmap(bitmap_tmp);
        }

        return image_list_ani;
    }

    @Override
    public int getNeedShowBitmapHolderIdxs(long[] ids, int offset) {
        int cnt = offset;
        int i = mCurrentImageIdx;
        // Reports the current image and up to two following; at index 5 of 7 images it writes the
        // ids for 5 and 6.
        while (i < mImageInfoArray.length && i < mCurrentImageIdx + 3) {
            ids[cnt ++] = mImageInfoArray[i].mId;
            i ++;
        }
        // On the last image of a looping sequence (loop not 0 or 1) the first image is also
        // reported, so it is ready when playback wraps.
        if (mImageInfoArray.length > 0 && mCurrentImageIdx >= mImageInfoArray.length - 1 && (mLoop != 0 && mLoop != 1)) {
            ids[cnt ++] = mImageInfoArray[0].mId;
        }

        return cnt - offset;
    }

    /**
     * 检查是否所有的资源都已经下载完成
     */
    protected boolean isAllResourceReady() {
        for (CoolFrame.BitmapRequestHolder item : mImageInfoArray) {
            if ( ! item.mHaveDownloaded) {
                return false;
            }
        }
        return true;
    }

    // 状态值：0 就绪，1 运行中，2 已结束
    @Override
    public void update(CoolEffectView view, Canvas canvas, int mCurrentTime) {
        CoolReadController controller = view.mController;

        boolean need_change_to_run = false;
        if (checkStatus(controller, mCurrentTime)) {
            need_change_to_run = true;
            // Start requires every image to be downloaded, not just the first; until then
            // scheduleNext asks for another pass.
            if (! isAllResourceReady()) {
                need_change_to_run = false;
                view.mController.scheduleNext();
            }
        }
        if (need_change_to_run && mStatus == STATUS_EMPTY) {
            changeStatus(STATUS_STARTED);
        }

        if ( mStatus == STATUS_STARTED || (mStatus == STATUS_ENDED && mProtocolData.show_after_end) ) {

        } else {
            return ;
        }

        for (int i=0; i<mShowInfo.length; ++i) {
            // Readiness is refreshed every update so updateFrameAnimation can see which frames can
            // be drawn.
            mShowInfo[i].mIsBmpReady = (mImageInfoArray[i].bitmap() != null);
        }

        int idx0 = updateFrameAnimation(controller);
        if (idx0 >= 0 && idx0 < mImageInfoArray.length && mImageInfoArray[idx0].bitmap() != null) {
            Rect transition_rect;
            if (mRenderRect != null) {
                transition_rect = mRenderRect;
            } else {
                transition_rect = mCoolFrame.mRect;
            }
            canvas.drawBitmap(mImageInfoArray[idx0].bitmap(), null, transition_rect, view.mPaint);
        } else if (idx0 >= 0 && idx0 < mImageInfoArray.length && mImageInfoArray[idx0].bitmap() == null) {
            ComiLog.logDebug(TAG, "imagelistanimation request load mBitmap");
            controller.scheduleNext();
        }
    }
}
