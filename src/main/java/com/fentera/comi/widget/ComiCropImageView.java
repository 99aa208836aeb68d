/*
 * Shows a bitmap that the user drags with one finger and pinch-zooms, under a dimmed overlay with
 * a clear circle, and cuts out the part inside that circle's bounding square as a PNG file. The
 * view tracks the displayed image's top-left offset and size in view pixels alongside the image
 * matrix. Each drag, scale and snap-back updates the matrix and those fields together, and
 * getCropImageFile reads the fields to map the square back into bitmap pixels. The visible crop
 * region is always a square as wide as the view, centred vertically.
 */
package com.fentera.comi.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Environment;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.fentera.comi.toolbox.ComiLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ComiCropImageView extends AppCompatImageView {

	private static final String TAG = "ComiCropImageView";
	
	/**
	 * Source bitmap; set by setImageBitmap and read by the crop and layout code.
	 */
	private Bitmap                 mBitmap           = null;
	private ScaleGestureDetector   mScaleGestureDetector = null;
	private Matrix                 mMatrix           = new Matrix();

	/**
	 * On-screen size and top-left offset of the scaled image in view pixels; these must stay in
	 * step with mMatrix, since getCropImageFile and checkPosition trust them instead of reading
	 * the matrix.
	 */
	private float                  mCurrentWidth     = 0;
	private float                  mCurrentHeight    = 0;
	private float                  mCurrentPosX      = 0;
	private float                  mCurrentPosY      = 0;
	/**
	 * Aspect ratio of the bitmap (height divided by width); zero until a bitmap has been fitted,
	 * which disables scaling.
	 */
	private float                  mBitmapScale      = 0;

	/**
	 * Cached overlay the size of the canvas; it is rebuilt lazily in onDraw after onSizeChanged
	 * drops it.
	 */
	private Bitmap                 mBitmapMask        = null;
	
	/**
	 * True only during a single-finger drag; a second finger clears it so pinch motion is not also
	 * applied as a drag.
	 */
	private boolean                isMove           = false;
	private float                  mPrePosX          = 0.0f;
	private float                  mPrePosY          = 0.0f;

	public ComiCropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(context);
	}

	public ComiCropImageView(Context context) {
		super(context);

		initView(context);
	}

	private void initView(Context ctx) {
	    mScaleGestureDetector = new ScaleGestureDetector(ctx, new ScaleGestureListener());
	    setScaleType(ImageView.ScaleType.MATRIX);
	}
	
	/**
	 * Returns the written file, or null if there is no usable bitmap, the file cannot be created
	 * or compression fails.
	 */
	public File getCropImageFile() {
        Bitmap imgBitmap = null;
        if (mBitmap != null && !mBitmap.isRecycled()) {
            int cropX = 0;
            int cropY = 0;
            int cropLength = 0;

            // View coordinates map to bitmap pixels by subtracting the image offset and
            // multiplying by bitmap size over displayed size. The square's top is measuredHeight/2
            // - measuredWidth/2. Example: 1080x1920 view, 2000x1500 bitmap fitted to width gives
            // size 1080x810 at y 555, so cropX = 0, cropY = (420 - 555) * 1500 / 810 = -250,
            // cropLength = 2000.
            cropX = (int) ((0 - mCurrentPosX) * mBitmap.getWidth() / mCurrentWidth);
            cropY = (int) ((getMeasuredHeight() / 2 - getMeasuredWidth() / 2 - mCurrentPosY) * mBitmap.getHeight() / mCurrentHeight);
            cropLength = (int) (getMeasuredWidth() * mBitmap.getWidth() / mCurrentWidth);

            ComiLog.logDebug(TAG, "func getCropImageFile : " + cropX + " , " + cropY + " , " + cropLength);

            boolean     ret   = false;
            // Names the output with the current time in milliseconds, inside a subfolder of the
            // public Pictures directory.
            File        file  = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ComicoolPhotos");
            File        dest  = new File(file.getPath() + File.separator + "COMI_AVATAR_" + System.currentTimeMillis() + ".png");

            if (dest.exists()) {
                ret = dest.delete();
            }

            if (!dest.getParentFile().exists()) {
                dest.getParentFile().mkdirs();
            }

            if(!dest.exists()) {
                try {
                    ret = dest.createNewFile();
                } catch (IOException e1) {
                    ThrowableExtension.printStackTrace(e1);
                }
            }

            if (ret) {
                // Clip the crop square to the bitmap bounds, width and height separately
                int cropWidth = cropLength;
                int cropHeight = cropLength;

                // A negative start shrinks that side by the overshoot. In the example above,
                // cropHeight becomes 1750 at cropY 0, then the bottom check cuts it to the
                // bitmap's 1500, so the saved image is 2000x1500, not square.
                if (cropX < 0) {
                    cropWidth += cropX;
                    cropX = 0;
                }

                if (cropY < 0) {
                    cropHeight += cropY;
                    cropY = 0;
                }

                try {
                    if (cropX + cropWidth > mBitmap.getWidth()) {
                        cropWidth = mBitmap.getWidth() - cropX;
                    }

                    if (cropY + cropHeight > mBitmap.getHeight()) {
                        cropHeight = mBitmap.getHeight() - cropY;
                    }

                    // Errors thrown by createBitmap, such as out-of-memory, are caught below, and
                    // the method then returns null.
                    imgBitmap  = Bitmap.createBitmap(mBitmap, cropX, cropY, cropWidth, cropHeight);
                    try (FileOutputStream output = new FileOutputStream(dest)) {
                        ret = imgBitmap.compress(Bitmap.CompressFormat.PNG, 80, output);
                    }
                    if (ret) {
                        return dest;
                    }
                }catch (Exception | Error e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }

        return null;
	}

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mBitmapMask != null) {
            mBitmapMask.recycle();
            mBitmapMask = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The mask is a translucent black layer. A CLEAR circle whose diameter equals the view
        // width is punched out of it, and a 3-pixel white ring is drawn on the circle's edge.
        if (mBitmapMask == null || mBitmapMask.isRecycled()) {
            try{
                mBitmapMask = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_4444);
                Canvas canvas2 = new Canvas(mBitmapMask);
                canvas2.drawColor(Color.parseColor("#B4000000"));

                Paint paint = new Paint();
                paint.setXfermode( new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                paint.setAntiAlias(true);
                paint.setDither(true);

                canvas2.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, canvas.getWidth() / 2, paint);

                paint.reset();
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.parseColor("#FFFFFF"));
                paint.setStrokeWidth(3);

                canvas2.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, canvas.getWidth() / 2, paint);
            }catch (Exception | Error e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        if (mBitmapMask != null && !mBitmapMask.isRecycled()) {
            // The mask is drawn after super.onDraw so it sits above the image.
            canvas.drawBitmap(mBitmapMask, 0, 0, null);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
	    // The matrix is reset even for a null or recycled bitmap; in that case the new bitmap is
	    // not passed to super.
	    mBitmap = bm;
	    mMatrix.reset();
	    if (mBitmap == null || mBitmap.isRecycled()) {
	        return;
        }

        super.setImageBitmap(bm);

	    // Wait for the view to be measured before fitting the bitmap to its width
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mBitmap == null || mBitmap.isRecycled()) {
                    return;
                }
                if (mBitmap.getHeight() > 0 && mBitmap.getWidth() > 0) {
                    mBitmapScale = mBitmap.getHeight() / ((float)mBitmap.getWidth());
                }

                int width = getMeasuredWidth();
                int height = getMeasuredHeight();
                if (width > 0 && height > 0 && mBitmapScale > 0) {
                    mCurrentWidth = width;
                    mCurrentHeight = width * mBitmapScale;

                    float scale = width / ((float) mBitmap.getWidth());
                    mMatrix.preScale(scale, scale);

                    mCurrentPosX = 0;
                    mCurrentPosY = (height - mCurrentHeight)/2;

                    mMatrix.postTranslate(mCurrentPosX, mCurrentPosY);
                    setImageMatrix(mMatrix);
                }
            }
        }, 100);
    }

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
	    // Every event goes to the scale detector first, and the method returns true so this view
	    // consumes the whole gesture.
	    mScaleGestureDetector.onTouchEvent(event);

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
				ComiLog.logDebug(TAG, "ACTION_DOWN");

				isMove   = true;
				mPrePosX = event.getX();
				mPrePosY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP: {
				ComiLog.logDebug(TAG, "ACTION_UP");

				if (isMove) {
				    checkPosition();

				    mPrePosX  = 0;
	                mPrePosY  = 0;
	                isMove    = false;
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN: {
				ComiLog.logDebug(TAG, "ACTION_POINTER_DOWN");

				isMove = false;
			}
			break;
		case MotionEvent.ACTION_MOVE: {
				ComiLog.logDebug(TAG, "ACTION_MOVE");

				if (isMove) {
				    // Moves by the change since the last event, then stores the new point, so each
				    // move applies only the new distance.
				    float offsetX = event.getX() - mPrePosX;
				    float offsetY = event.getY() - mPrePosY;

		            mMatrix.postTranslate(offsetX, offsetY);
		            setImageMatrix(mMatrix);

		            mPrePosX = event.getX();
		            mPrePosY = event.getY();

		            mCurrentPosX += offsetX;
		            mCurrentPosY += offsetY;
				}
			}
			break;
		}

		return true;
	}

	/**
	 * Snaps the image back after a drag or scale. Horizontally, an image at least as wide as the
	 * view may leave no gap at either side, and a narrower one is centred. Vertically, an image at
	 * least as tall as the square must cover it between boundsTop and boundsBottom, and a shorter
	 * one is centred in the view.
	 */
	private void checkPosition() {
	    if (getMeasuredWidth() <= 0 || getMeasuredHeight() <= 0) {
	        return;
	    }

	    // Uses integer division, so odd sizes round the square's edges down.
	    float boundsTop = getMeasuredHeight() / 2 - getMeasuredWidth() / 2;
	    float boundsBottom = getMeasuredHeight() / 2 + getMeasuredWidth() / 2;

	    float moveX = 0;
	    float moveY = 0;

	    if (mCurrentWidth >= getMeasuredWidth()) {
            if (mCurrentPosX > 0) {
                moveX = 0 - mCurrentPosX;
            } else if (mCurrentPosX + mCurrentWidth < getMeasuredWidth()) {
                moveX = getMeasuredWidth() - mCurrentWidth - mCurrentPosX;
            }
        } else {
            moveX = (getMeasuredWidth() - mCurrentWidth) / 2 - mCurrentPosX;
        }

	    if (mCurrentHeight >= getMeasuredWidth()) {
            if (mCurrentPosY > boundsTop) {
                moveY = boundsTop - mCurrentPosY;
            } else if (mCurrentPosY + mCurrentHeight < boundsBottom) {
                moveY = boundsBottom - mCurrentHeight - mCurrentPosY;
            }
        } else {
            moveY = (getMeasuredHeight() - mCurrentHeight) / 2 - mCurrentPosY;
        }

	    mMatrix.postTranslate(moveX, moveY);
        setImageMatrix(mMatrix);

        mCurrentPosX += moveX;
        mCurrentPosY += moveY;
	}

	private class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (getMeasuredWidth() > 0 && mBitmapScale > 0) {
                // The width grows by the change in finger span. preScale scales about the image's
                // own origin, which leaves the top-left fixed. Shifting by half the growth, left
                // and up, keeps the centre in place; for example a 40-pixel span increase moves
                // the image 20 pixels left.
                float scaleOffset = detector.getCurrentSpan() - detector.getPreviousSpan();
                float newCurrentWidth  = mCurrentWidth + scaleOffset;
                float scale = newCurrentWidth / mCurrentWidth;
                float moveX = -scaleOffset / 2;
                // Vertical shift uses the aspect ratio, because height grows by mBitmapScale times
                // the width change.
                float moveY = mBitmapScale * moveX;

                mMatrix.preScale(scale, scale);
                mMatrix.postTranslate(moveX, moveY);
                setImageMatrix(mMatrix);

                mCurrentWidth  = newCurrentWidth;
                mCurrentHeight = mCurrentWidth * mBitmapScale;
                mCurrentPosX   += moveX;
                mCurrentPosY   += moveY;
            }

            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            int width  = getMeasuredWidth();
            int height = getMeasuredHeight();
            float adjustScale = 0;

            if (width <= 0 || height <= 0) {
                return;
            }

            // Limits the final width to between the view width and 2.5 times it. When a limit
            // applies, the image is resized to that width and centred in the view before
            // checkPosition runs.
            if (mCurrentWidth < width) {
                adjustScale = width;
            } else if (mCurrentWidth > width * 2.5f) {
                adjustScale = width * 2.5f;
            }

            if (adjustScale > 0) {
                float newHeight = mBitmapScale * adjustScale;
                float scale = adjustScale / mCurrentWidth;

                mMatrix.preScale(scale, scale);

                // Calculate position
                float moveXTo = (width - adjustScale) / 2;
                float moveYTo = (height - newHeight) / 2;

                // Translates by the difference to the target, because the matrix already holds the
                // old offset.
                mMatrix.postTranslate(moveXTo - mCurrentPosX, moveYTo - mCurrentPosY);
                setImageMatrix(mMatrix);

                mCurrentWidth = adjustScale;
                mCurrentHeight = newHeight;
                mCurrentPosX = moveXTo;
                mCurrentPosY = moveYTo;
            }

            checkPosition();
        }
	}
}
