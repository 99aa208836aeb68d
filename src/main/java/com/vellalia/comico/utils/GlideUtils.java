/*
 * Wrappers around Glide that load an image path or URL into an ImageView. Rounded corners come
 * from a GlideRoundTransform built with the given roundSize, and placeholder and error drawables
 * show while loading and on failure. The fit-width method and TransformationUtils also set the
 * view's height so the image keeps its aspect ratio at the view's current width.
 */
package com.vellalia.comico.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.icomicohd.comi.R;

public class GlideUtils {

    /**
     * Both listener callbacks return false, so Glide still puts the drawable, or its failure
     * handling, into imageView itself; the listener only adjusts the layout.
     */
    public static void loadIntoUseFitWidth(final Context context, String path, int roundSize, final ImageView imageView) {
        //圆角处理
        RequestOptions requestOptions = new RequestOptions().transform(new GlideRoundTransform(context,roundSize));
        Glide.with(context).load(path)
                .apply(requestOptions)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (imageView == null) {
                            return false;
                        }
                        // FIT_XY makes the drawable fill the resized bounds exactly, which matches
                        // the height computed below.
                        if (imageView.getScaleType() != ImageView.ScaleType.FIT_XY) {
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        }
                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
                        // The height follows the content width: a 1080-pixel-wide view with no
                        // padding and a 540×300 drawable gives scale 2.0 and height 600. The view
                        // must already be laid out; with width 0, the height drops to the vertical
                        // padding.
                        float scale = (float) vw / (float) drawable.getIntrinsicWidth();
                        int vh = Math.round(drawable.getIntrinsicHeight() * scale) + imageView.getPaddingTop() + imageView.getPaddingBottom();
                        params.height = vh;
                        imageView.setLayoutParams(params);
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * An ImageViewTarget for bitmaps that sets the image and then sets the view's height to the
     * bitmap height scaled by the view width over the bitmap width.
     */
    static class TransformationUtils extends ImageViewTarget<Bitmap> {
        private ImageView target;
        public TransformationUtils(ImageView view) {
            super(view);
            this.target = view;
        }

        @Override
        protected void setResource(Bitmap resource) {
            view.setImageBitmap(resource);
            int width = resource.getWidth();
            int screenWidth = target.getWidth();
            // The two 0.1 factors cancel: a 500×1000 bitmap in a 1000-pixel-wide view gives a
            // ratio of 2.0 and a height of 2000.
            float radio = (float)(screenWidth*0.1)/(float)(width*0.1);
            int height = (int)(resource.getHeight()*radio);
            ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
            layoutParams.height = height;
            target.setLayoutParams(layoutParams);
        }
    }

    //加载网络图片
    public static void loadImg(Context context, String url, ImageView imageView) {
        // This overload has no transform. The next one adds rounding, and the last lets the caller
        // choose the placeholder and error resources.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.img_default)
                .error(R.drawable.img_error);
        Glide.with(context).load(url).apply(requestOptions).into(imageView);
    }

    public static void loadImg(Context context, String url, int roundSize, ImageView imageView) {
        RequestOptions requestOptions = new RequestOptions()
                .transform(new GlideRoundTransform(context, roundSize))
                .placeholder(R.drawable.img_default)
                .error(R.drawable.img_error);
        Glide.with(context).load(url).apply(requestOptions).into(imageView);
    }

    public static void loadImg(Context context, String url,int defResourceId,int errResourceId ,int roundSize, ImageView imageView) {
        RequestOptions requestOptions = new RequestOptions()
                .transform(new GlideRoundTransform(context, roundSize))
                .placeholder(defResourceId)
                .error(errResourceId);
        Glide.with(context).load(url).apply(requestOptions).into(imageView);
    }

}
