/*
 * One photo cell for PhotoChoiceView. It inflates a layout holding the image and a close button
 * and turns clicks on them into IPhotoViewListener calls. loadImage records a key and uri and
 * starts loading into the content image. Those same values come back with the close event, so
 * until loadImage runs a close reports nulls.
 */
package com.fentera.comi.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fentera.ui.R;

/**
 * 照片子项视图类
 */
public class PhotoItemView extends RelativeLayout implements View.OnClickListener {

    /**
     * 事件监听接口
     */
    public interface IPhotoViewListener {
        /** 关闭图片事件监听 */
        void onPhotoViewClose(PhotoItemView view, Object key, Uri uri);
        /** 点击子项事件监听 */
        void onPhotoViewClick();
    }

    /** 图像视图 */
    private ComiImageView    mImgContent;
    /** 图片key */
    private Object          mKey        = null;
    /** 图片uri */
    private Uri             mUri        = null;
    /** 监听类 */
    private IPhotoViewListener mListener   = null;

    /**
     * 传统构造函数
     */
    public PhotoItemView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * 传统构造函数
     */
    public PhotoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /** 视图初始化 */
    private void initView(Context context) {
        // 加载布局
        LayoutInflater.from(context).inflate(R.layout.post_send_photo_view, this);
        // The inflated layout must contain these ids with these view types; otherwise the casts
        // fail during construction.
        ImageView imgClose = (ImageView) findViewById(R.id.photo_view_close);
        mImgContent = (ComiImageView) findViewById(R.id.photo_view_image);
        // 设置事件点击
        imgClose.setOnClickListener(this);
        // Both views share one onClick and are told apart by id.
        mImgContent.setOnClickListener(this);
    }

    /**
     * 加载图片
     * @param key 后面反馈事件时使用，图片的key
     * @param uri 后面反馈事件时使用，图片的uri
     * @param targetWidth 加载图片的长
     * @param targetHeight 加载图片的高
     */
    public void loadImage(Object key, Uri uri, int targetWidth, int targetHeight) {
        mKey = key;
        mUri = uri;
        // The uri is loaded at the size the caller passes, not at this view's own size.
        mImgContent.loadContentImage(mUri, targetWidth, targetHeight);
    }

    /** 设置事件监听 */
    public void setListener(IPhotoViewListener listener) {
        // With no listener set, clicks do nothing.
        mListener = listener;
    }

    /** 事件监听 */
    @Override
    public void onClick(View v) {
        if (mListener != null) {
            if (v.getId() == R.id.photo_view_close) {
                // The item passes itself so the parent can remove this exact child.
                mListener.onPhotoViewClose(PhotoItemView.this, mKey, mUri);
            } else if (v.getId() == R.id.photo_view_image) {
                mListener.onPhotoViewClick();
            }
        }
    }
}
