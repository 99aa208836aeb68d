/*
 * Keeps the activity's content view sized to the visible window area, so it shrinks when the
 * on-screen keyboard appears and grows back when it leaves, with the status bar height added or
 * removed. The constructor registers a global layout listener on the first child of
 * android.R.id.content. It also stores that listener in the child's R.id.layout_cut_bar tag, so a
 * later instance or removeAssist can find and unregister it. On each layout pass,
 * possiblyResizeChildOfContent compares the visible height with the last one it handled and
 * rewrites the child's layout height.
 */
package com.fentera.comi.reader.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.fentera.comi.reader.R;
import com.fentera.comi.toolbox.DeviceInfo;

public class AndroidBug5497WorkaroundSupportingTranslucentStatus {
    private int mStatusBarHeight;
    private View mChildOfContent;
    private FrameLayout.LayoutParams frameLayoutParams;
    /**
     * Last visible height a resize was done for. It starts at 0, so the first layout pass with a
     * non-zero visible height always resizes.
     */
    private int usableHeightPrevious;
    private boolean isTranslucentEnabled = false;

    /**
     * Decides on which side of the keyboard test the status bar height is added or subtracted; see
     * possiblyResizeChildOfContent.
     */
    private boolean mIsVal = true;

    public static void assistActivity(Activity activity, boolean isVal, int statusBarHeight) {
        // The caller keeps no reference, because the registered listener holds the instance.
        new AndroidBug5497WorkaroundSupportingTranslucentStatus(activity, isVal, statusBarHeight);
    }

    public static void removeAssist(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        boolean translucentStatusTag = false;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            translucentStatusTag = (attrs.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
        }

        View cc = content.getChildAt(0);
        Object oTag = cc.getTag(R.id.layout_cut_bar);
        // removeOnGlobalLayoutListener exists only from API 16, so below that version the stored
        // listener stays registered.
        if (oTag != null && oTag instanceof ViewTreeObserver.OnGlobalLayoutListener) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                ViewTreeObserver.OnGlobalLayoutListener ll = (ViewTreeObserver.OnGlobalLayoutListener)oTag;
                cc.getViewTreeObserver().removeOnGlobalLayoutListener(ll);
            }
        }
    }

    public AndroidBug5497WorkaroundSupportingTranslucentStatus(Activity activity, boolean isVal, int statusBarHeight) {
        this.mStatusBarHeight = statusBarHeight;
        this.mIsVal = isVal;
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);

        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            isTranslucentEnabled = (attrs.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
        }

        mChildOfContent = content.getChildAt(0);

        Object oTag = mChildOfContent.getTag(R.id.layout_cut_bar);
        // Drops a listener left by an earlier call on API 16 and later, so only one stays
        // registered per content child.
        if (oTag != null && oTag instanceof ViewTreeObserver.OnGlobalLayoutListener) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                ViewTreeObserver.OnGlobalLayoutListener ll = (ViewTreeObserver.OnGlobalLayoutListener)oTag;
                mChildOfContent.getViewTreeObserver().removeOnGlobalLayoutListener(ll);
            }
        }

        ViewTreeObserver.OnGlobalLayoutListener callback = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        };

        mChildOfContent.setTag(R.id.layout_cut_bar, callback);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(callback);
        // The listener first fires on a later layout pass, after these params are read. They are
        // the same object that the resize code changes before requestLayout.
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    public void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableRootHeight = mChildOfContent.getRootView().getHeight();
            // The root height is capped at DeviceInfo.getScreenHeight().
            if (usableRootHeight > DeviceInfo.getScreenHeight()) {
                usableRootHeight = DeviceInfo.getScreenHeight();
            }

            int heightDifference = usableRootHeight - usableHeightNow;
            // Hiding more than a quarter of the root counts as keyboard shown. Example: root 1920
            // and visible 1000 give a difference of 920 > 480, so the height becomes 1000, plus
            // the status bar height when mIsVal is true. With visible 1850, the difference of 70
            // is under 480, so the height becomes 1920, minus the status bar height when mIsVal is
            // false.
            boolean needCutStatus = heightDifference > (usableRootHeight / 4);
            int ofs=0;
            if (needCutStatus) {
                if (mIsVal) {
                    ofs = mStatusBarHeight;
                }

                // keyboard probably just became visible
                frameLayoutParams.height = usableRootHeight - heightDifference + ofs;
            } else {
                if (!mIsVal) {
                    ofs = mStatusBarHeight;
                }
                // keyboard probably just became hidden
                frameLayoutParams.height = usableRootHeight - ofs;
            }

            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        if (isTranslucentEnabled) {
            // With a translucent status bar the frame's top is replaced by 0, so the usable height
            // runs from the top of the screen to the frame's bottom.
            r.top = 0;
        }
        return (r.bottom - r.top);
    }
}
