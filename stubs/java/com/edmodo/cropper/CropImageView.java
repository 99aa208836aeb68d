/*
 * Stand-in for the app's edited copy of com.edmodo.cropper.CropImageView (cropper 1.0.1 has no
 * setBitmapBottomMargin / setListener). Same class name, so it takes the library's place in
 * target/classes; the crop frame itself is the library's CropOverlayView.
 */
package com.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.edmodo.cropper.cropwindow.CropOverlayView;
import com.edmodo.cropper.cropwindow.edge.Edge;
import com.edmodo.cropper.util.ImageViewUtil;

/**
 * A bitmap shown centre-inside above a bottom margin (the bar of buttons), with a movable crop
 * frame over it. Lifting the finger off the frame is reported to the listener.
 */
public class CropImageView extends FrameLayout {

    private ImageView mImageView;
    private CropOverlayView mCropOverlayView;
    private Bitmap mBitmap;
    private int mBitmapBottomMargin = 0;
    private CropImageViewListener mListener;
    private Rect mBitmapRect = null;

    public CropImageView(Context context) {
        super(context);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(mImageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mCropOverlayView = new CropOverlayView(context);
        mCropOverlayView.setInitialAttributeValues(1, false, 1, 1);
        addView(mCropOverlayView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mImageView.setImageBitmap(bitmap);
        mBitmapRect = null;
        if (mCropOverlayView != null) {
            mCropOverlayView.resetCropOverlayView();
        }
        requestLayout();
    }

    public void setBitmapBottomMargin(int margin) {
        mBitmapBottomMargin = margin;
        LayoutParams lp = (LayoutParams) mImageView.getLayoutParams();
        lp.bottomMargin = margin;
        mImageView.setLayoutParams(lp);
        mBitmapRect = null;
        requestLayout();
    }

    public void setListener(CropImageViewListener listener) {
        mListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // the frame's rect goes to the overlay before it is laid out: its size change reads it
        if (mBitmap != null && !mBitmap.isRecycled()) {
            Rect rect = ImageViewUtil.getBitmapRectCenterInside(mBitmap.getWidth(), mBitmap.getHeight(),
                    right - left, Math.max(bottom - top - mBitmapBottomMargin, 1));
            if (mBitmapRect == null || !mBitmapRect.equals(rect)) {
                mBitmapRect = rect;
                mCropOverlayView.setBitmapRect(rect);
            }
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = super.dispatchTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mListener != null) {
            mListener.onCropMotionUp();
        }
        return handled;
    }

    /**
     * The part of the bitmap under the crop frame, in the bitmap's own pixels; null without a
     * bitmap or before the view is laid out.
     */
    public Bitmap getCroppedImage() {
        if (mBitmap == null || mBitmap.isRecycled() || mBitmapRect == null
                || mBitmapRect.width() <= 0 || mBitmapRect.height() <= 0) {
            return null;
        }
        final float scaleX = mBitmap.getWidth() / (float) mBitmapRect.width();
        final float scaleY = mBitmap.getHeight() / (float) mBitmapRect.height();

        int x = Math.round((Edge.LEFT.getCoordinate() - mBitmapRect.left) * scaleX);
        int y = Math.round((Edge.TOP.getCoordinate() - mBitmapRect.top) * scaleY);
        x = Math.max(0, Math.min(x, mBitmap.getWidth() - 1));
        y = Math.max(0, Math.min(y, mBitmap.getHeight() - 1));
        int width = Math.round(Edge.getWidth() * scaleX);
        int height = Math.round(Edge.getHeight() * scaleY);
        width = Math.max(1, Math.min(width, mBitmap.getWidth() - x));
        height = Math.max(1, Math.min(height, mBitmap.getHeight() - y));
        return Bitmap.createBitmap(mBitmap, x, y, width, height);
    }
}
