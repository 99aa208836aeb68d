/*
 * Shows a cached splash image and decides when the start screen may close. The constructor picks
 * an item from the JSON that SplashInfoTask stored in preferences, decodes its file and starts a
 * countdown. onPause and onResume stop and restart that countdown, keeping the time still left.
 * The view ends only after both the countdown (mTimeUp) and onInitFinished have happened, in
 * either order, and then the listener hears it once. free stops the timer and recycles the bitmap.
 */
package com.fentera.comi.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fentera.comi.BaseConfig;
import com.fentera.comi.task.business.SplashInfoTask;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.FileTool;
import com.fentera.comi.toolbox.PreferenceTool;
import com.fentera.comi.toolbox.TextTool;

import java.util.List;
import java.util.Random;

/**
 * The start screen of the main page. It shows the splash image that SplashInfoTask downloaded on
 * an earlier start (the first item of the cached list that is in its time window and on disk; of
 * an item with a random list, one of those), for the item's show time or a default two seconds.
 * It ends, telling the listener, once that time is over and the main page has finished its
 * initialisation; the time stands still while the page is paused.
 */
public class SplashView extends FrameLayout {
    public interface SplashViewListener {
        void onSplashViewEnd();
    }

    private static final long DEFAULT_SHOW_MS = 2000L;

    private SplashViewListener mListener;
    private final ImageView mImage;
    private SplashInfoTask.SplashItem mItem;
    /**
     * Show time still left, in ms; each pause lowers it by the time that ran since the last
     * resume.
     */
    private long mRemainingMs;
    /**
     * Wall-clock ms when the countdown last started, or -1 while it is not running; onResume and
     * onPause use it to avoid posting twice or subtracting twice.
     */
    private long mResumedAt = -1;
    private boolean mTimeOver;
    private boolean mInitFinished;
    private boolean mEnded;
    private Bitmap mBitmap;

    /**
     * Clearing the remaining time and the start mark makes a later onPause a no-op, and mTimeOver
     * stops onResume from restarting the countdown.
     */
    private final Runnable mTimeUp = new Runnable() {
        @Override
        public void run() {
            mRemainingMs = 0;
            mResumedAt = -1;
            mTimeOver = true;
            tryEnd();
        }
    };

    public SplashView(Context context, SplashViewListener listener) {
        super(context);
        mListener = listener;
        setBackgroundColor(Color.WHITE);
        mImage = new ImageView(context);
        mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Stays in force when there is no item, its file fails to decode or its show time is 0 or
        // less; a show time of 3 gives 3000 ms.
        mRemainingMs = DEFAULT_SHOW_MS;
        mItem = pickSplash();
        if (mItem != null) {
            mBitmap = BitmapFactory.decodeFile(BaseConfig.makeSplashLocalPath(mItem.splash_url));
            if (mBitmap != null) {
                mImage.setImageBitmap(mBitmap);
                if (mItem.splash_show_time > 0) {
                    mRemainingMs = mItem.splash_show_time * 1000L;
                }
            } else {
                // Dropping the item when decoding fails leaves the white background up for the
                // default time.
                mItem = null;
            }
        }
        // Starts the countdown at once; a later onResume from the host returns early because
        // mResumedAt is already set.
        onResume();
    }

    /** The splash to show now, or null. */
    private static SplashInfoTask.SplashItem pickSplash() {
        SplashInfoTask.SplashInfoResult cached = ComiParser.fromJson(
                PreferenceTool.loadString("splashinfojson"), SplashInfoTask.SplashInfoResult.class);
        if (cached == null || cached.splash_list == null) {
            return null;
        }
        // Item windows are compared in seconds since the epoch, with both bounds inclusive.
        long now = System.currentTimeMillis() / 1000;
        for (SplashInfoTask.SplashItem item : cached.splash_list) {
            if (item == null || now < item.start_time || now > item.end_time) {
                continue;
            }
            // Only one random entry is drawn; if it is null or its file is missing, the loop moves
            // to the next top-level item rather than trying another entry.
            if (item.random_list != null) {
                List<SplashInfoTask.SplashItem> list = item.random_list;
                if (list.isEmpty()) {
                    continue;
                }
                SplashInfoTask.SplashItem random = list.get(new Random().nextInt(list.size()));
                if (random != null && isOnDisk(random.splash_url)) {
                    // Copies the drawn entry into the outer item, which keeps the outer time
                    // window and is what the constructor reads.
                    item.splash_url = random.splash_url;
                    item.splash_action_url = random.splash_action_url;
                    item.copyRandomData(random);
                    return item;
                }
            } else if (isOnDisk(item.splash_url)) {
                return item;
            }
        }
        return null;
    }

    private static boolean isOnDisk(String url) {
        // A url that TextTool.isEmpty rejects counts as absent, so no local path is built for it.
        return !TextTool.isEmpty(url) && FileTool.isFileExist(BaseConfig.makeSplashLocalPath(url));
    }

    public void setListener(SplashViewListener listener) {
        mListener = listener;
    }

    public void onInitFinished() {
        mInitFinished = true;
        tryEnd();
    }

    public void onResume() {
        // Once mResumedAt is set, another call does nothing, so mTimeUp is never posted twice.
        if (mTimeOver || mEnded || mResumedAt >= 0) {
            return;
        }
        mResumedAt = System.currentTimeMillis();
        postDelayed(mTimeUp, mRemainingMs);
    }

    public void onPause() {
        if (mResumedAt < 0) {
            return;
        }
        removeCallbacks(mTimeUp);
        // With 2000 ms left and a pause 1200 ms after resuming, 800 ms remain for the next
        // onResume; max keeps the value from going below 0.
        mRemainingMs = Math.max(0, mRemainingMs - (System.currentTimeMillis() - mResumedAt));
        mResumedAt = -1;
    }

    public void free() {
        // Removing the callback keeps tryEnd from running after free; clearing the drawable before
        // recycle keeps the ImageView from drawing a recycled bitmap.
        removeCallbacks(mTimeUp);
        mImage.setImageDrawable(null);
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    private void tryEnd() {
        // Both flags must be set, and mEnded keeps the listener call to one.
        if (mEnded || !mTimeOver || !mInitFinished) {
            return;
        }
        mEnded = true;
        if (mListener != null) {
            mListener.onSplashViewEnd();
        }
    }
}
