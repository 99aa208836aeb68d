/*
 * Downloads an image through ComiFrescoLoader and shows it as a NinePatchDrawable that stretches
 * one column and one row at given coordinates. loadNinePatchUrl stores the stretch coordinates and
 * starts the load with this view as listener, and onLoadingComplete later reads those fields to
 * build the patch chunk, so they must be set before the result arrives. The pipeline reference
 * stays in mImageReference while the drawable uses its bitmap. freeImage closes it on reload,
 * detach, temporary detach and any failed result. FIT_XY scaling lets the drawable fill the whole
 * view.
 */
package com.fentera.comi.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.fentera.comi.data.image.ComiFrescoLoader;
import com.fentera.comi.data.image.ImageUrlCalculator;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 网络加载显示ninepatch图视图类
 */
public class NetNinePatchView extends AppCompatImageView implements ComiFrescoLoader.ComiFrescoLoaderListener {
    /** 网络图像保持本类的引用，否则gc后内存不可用 */
    private CloseableReference<CloseableImage> mImageReference;
    /** ninepatch图像的可拉伸x坐标 */
    private int mScaleX = 0;
    /** ninepatch图像的可拉伸y坐标 */
    private int mScaleY = 0;

    /** 视图传统构造函数 */
    public NetNinePatchView(Context context) {
        super(context);
        // Every constructor runs initView, so the view gets FIT_XY however it is created.
        initView();
    }

    /** 视图传统构造函数 */
    public NetNinePatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /** 视图传统构造函数 */
    public NetNinePatchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /** 释放图像资源 */
    public void freeImage() {
        // closeSafely accepts a null reference, so freeImage can run repeatedly; the drawable is
        // cleared as well because it still points at the bitmap of the closed reference.
        CloseableReference.closeSafely(mImageReference);
        mImageReference = null;
        setImageDrawable(null);
    }

    /**
     * 加载ninepatch图片
     * @param url ninepatch图片url的地址
     * @param x_scale 可拉伸x坐标（详细见android开发文档）
     * @param y_scale 可拉伸y坐标（详细见android开发文档）
     */
    public void loadNinePatchUrl(String url, int x_scale, int y_scale) {
        // The old image is released before the new coordinates are stored; whichever result
        // arrives next is drawn with these coordinates.
        freeImage();
        mScaleX = x_scale;
        mScaleY = y_scale;
        String imgUrl = ImageUrlCalculator.makeSuitableWidthBaseImageUrl(url, 0, true);
        ComiFrescoLoader.getInstance().loadUniqueImage(imgUrl, this);
    }

    /** 取消附加在窗口时调用 */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detaching, the view stays blank until loadNinePatchUrl is called again, since
        // nothing here reloads on reattach.
        freeImage();
    }

    /** 开始临时分离时调用 */
    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        // A temporary detach, as when a list recycles rows, also drops the image.
        freeImage();
    }

    /** 下载完毕时调用 */
    @Override
    public void onLoadingComplete(String imageUri, DataSource<CloseableReference<CloseableImage>> dataSource) {
        // 释放之前的图像资源
        freeImage();
        // bResult turns true only once a drawable is set; every other path ends in freeImage, so a
        // reference taken below is never left open.
        boolean bResult = false;
        if (dataSource != null) {
            // The view now owns this reference and keeps it in the field until freeImage closes
            // it.
            mImageReference = dataSource.getResult();
            if (mImageReference != null && mImageReference.isValid()) {
                CloseableImage image = mImageReference.get();
                // Only bitmap results are drawn; any other CloseableImage type counts as a
                // failure.
                if (image instanceof CloseableBitmap){
                    Bitmap bitmap = ((CloseableBitmap) image).getUnderlyingBitmap();
                    if (bitmap != null) {
                        // The chunk uses the coordinates saved by loadNinePatchUrl, and the
                        // drawable gets an empty Rect, so no padding is applied.
                        ByteBuffer buffer = getScaleChunk(mScaleX, mScaleY);
                        // 构造NinePatchDrawable显示ninepatch
                        NinePatchDrawable drawable = new NinePatchDrawable(getResources(), bitmap, buffer.array(), new Rect(), null);
                        setImageDrawable(drawable);
                        bResult = true;
                    }
                }
            }
        }
        // 图像显示失败，释放图像资源
        if (!bResult) {
            freeImage();
        }
    }

    /** 获取ninepatch的坐标数据 */
    private static ByteBuffer getScaleChunk(int x, int y) {
        // 84 bytes hold 4 single bytes and 20 ints of 4 bytes each (4 + 80), written in native
        // byte order.
        ByteBuffer buffer = ByteBuffer.allocate(84).order(ByteOrder.nativeOrder());
        // The four leading header bytes are fixed values and are written as they stand.
        buffer.put((byte) 1);
        buffer.put((byte) 2);
        buffer.put((byte) 2);
        buffer.put((byte) 9);

        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);

        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);

        // Each pair marks a one-pixel span: x = 10 stretches only the column from 10 to 11, and y
        // does the same for rows.
        buffer.putInt(x);
        buffer.putInt(x + 1);
        buffer.putInt(y);
        buffer.putInt(y + 1);
        // Nine ints of 1 fill the last 36 bytes of the 84-byte buffer.
        buffer.putInt(1);
        buffer.putInt(1);
        buffer.putInt(1);
        buffer.putInt(1);
        buffer.putInt(1);
        buffer.putInt(1);
        buffer.putInt(1);
        buffer.putInt(1);
        buffer.putInt(1);
        return buffer;
    }

    /** 视图初始化 */
    private void initView() {
        // FIT_XY stretches the drawable to the view bounds, which is what makes the nine-patch
        // stretching visible.
        setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /** 下载失败时调用 */
    @Override
    public void onLoadingFailed(String imageUri) {
    }

    /** 预下载完毕时调用 */
    @Override
    public void onPrefetchComplete(String imageUri) {

    }

    /** 预下载失败时调用 */
    @Override
    public void onPrefetchFailed(String imageUri) {

    }
}
