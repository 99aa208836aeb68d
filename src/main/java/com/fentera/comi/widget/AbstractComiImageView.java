/*
 * Wraps a Fresco drawee view with XML-configurable rounding, default placeholder and failure
 * images, and a simple load-state tracker. Every constructor calls initView, which reads the
 * corner radius, process style and any XML-given placeholder or failure image. It then fills in
 * the images that were not given from the abstract drawable getters and applies the rounding.
 * loadImage and loadContentImage build controllers that share one Fresco listener. That listener
 * updates mImageDisplayState and forwards events to the ComiImageViewListener stored by the last
 * loadImage call.
 */
package com.fentera.comi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.fentera.comi.data.image.ComiFrescoLoader;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.widget.R;

/**
 * 漫客图片展示控件
 *
 */
public abstract class AbstractComiImageView extends SimpleDraweeView {

    /**
     * The radius in pixels from comiimg_corner_radius; only the left-rounded and four-corner
     * styles use it.
     */
    protected float mCornerRadius = 0f;
    /**
     * Picks one of the PROCESS_STYLE_* shapes; the XML value or setProcessStyle replaces the
     * NOTHING default.
     */
    protected int mProcessStyle = PROCESS_STYLE_NOTHING;

    protected static final int PROCESS_STYLE_NOTHING = 0;
    protected static final int PROCESS_STYLE_ROUND = 1;
    protected static final int PROCESS_STYLE_ROUND_LEFT = 2;
    protected static final int PROCESS_STYLE_ROUND_FOUR = 3;

    /**
     * loadImage and loadContentImage reset this to UNKNOW, then the shared controller listener
     * moves it to DOWNLOADING, SUCCESS or FAILED.
     */
    private int mImageDisplayState = IMAGE_DISPLAY_STATE_UNKNOW;
    /**
     * Set when the XML gave a failure or placeholder image, so initView keeps it rather than
     * putting in the subclass default.
     */
    boolean mHaveFailImage = false;
    boolean mHavePlaceholderImage = false;

    // 显示图片状态
    public static final int IMAGE_DISPLAY_STATE_UNKNOW = 0;         //未知
    public static final int IMAGE_DISPLAY_STATE_DOWNLOADING = 1;    //下载中
    public static final int IMAGE_DISPLAY_STATE_SUCCESS = 2;        //下载成功
    public static final int IMAGE_DISPLAY_STATE_FAILED = 3;         //下载失败

    /**
     * Without attributes, both image flags stay false, so initView always installs the subclass
     * defaults.
     */
    public AbstractComiImageView(Context context) {
        super(context);
        initView(context, null);
    }

    public AbstractComiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public AbstractComiImageView(Context context, AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public AbstractComiImageView(Context context, AttributeSet attrs,
                                 int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    /**
     * Even with a ready hierarchy, initView gets null attributes and so replaces its placeholder
     * and failure images with the subclass defaults.
     */
    public AbstractComiImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        initView(context, null);
    }

    //////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////加载图片接口//////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////

    public void loadImage(String url) {
        loadImage(url, null);
    }
    /**
     * Loads only when the Fresco loader is initialised and the URL is non-empty; otherwise the
     * listener gets onLoadingFailed at once and the current controller stays in place.
     */
    public void loadImage(String url, ComiImageViewListener loadListener) {
        if (ComiFrescoLoader.getInstance().isInited() && !TextTool.isEmpty(url)) {
            // The state is reset before the new controller is set, so it reads UNKNOW until
            // onSubmit moves it to DOWNLOADING.
            mImageDisplayState = IMAGE_DISPLAY_STATE_UNKNOW;

            // The listener is stored on the view, so the one-argument loadImage clears any
            // listener set by an earlier load.
            mListener = loadListener;
            Uri utrl = Uri.parse(url);
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(utrl)
                    .setControllerListener(mControllerListenerImpl)
                    .setAutoPlayAnimations(true)
                    .build();
            setController(controller);
        } else {
            if (loadListener != null) {
                loadListener.onLoadingFailed();
            }
        }
    }

    public void loadLocalResource(int resId) {
        String uriString = String.format("res://%s/%d", AppInfo.getPackageName(), resId);
        loadImage(uriString);
    }

    /**
     * Sets the drawable straight on the hierarchy at full progress and at once, bypassing the
     * controller, so the display state and the listener do not change.
     */
    public void loadDrawable(Drawable drawable) {
        GenericDraweeHierarchy hierarchy = getHierarchy();
        if (hierarchy != null) {
            hierarchy.setImage(drawable, 1.0f, true);
        }
    }

    /**
     * Unlike loadImage, this sets no listener, so callbacks go to whatever listener the last
     * loadImage call left. If the loader is not ready or the URI is null, it returns silently.
     */
    public void loadContentImage(Uri uri, int width, int height) {
        if (ComiFrescoLoader.getInstance().isInited() && uri != null) {
            mImageDisplayState = IMAGE_DISPLAY_STATE_UNKNOW;

            ImageRequestBuilder imgRequestBuilder = ImageRequestBuilder
                    .newBuilderWithSource(uri);
            // Resizing applies only when both sizes are positive; for example, width 300 with
            // height 0 decodes at full size.
            if (height > 0 && width > 0) {
                imgRequestBuilder.setResizeOptions(new ResizeOptions(width, height));
            }
            DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imgRequestBuilder.build())
                    .setControllerListener(mControllerListenerImpl)
                    .setAutoPlayAnimations(true)
                    .build();
            setController(draweeController);
        }
    }

    public int getImageDisplayState() {
        return mImageDisplayState;
    }

    public void freeImage() {
        // Detaching the controller clears the image, but mImageDisplayState keeps its last value.
        setController(null);
    }

    /**
     * The drawable comes from the subclass's getDrawbaleByRes, so the subclass decides how a
     * resource ID becomes a drawable.
     */
    protected void setPlaceholderImage(int resId) {
        GenericDraweeHierarchy hierarchy = getHierarchy();
        if (hierarchy != null) {
            hierarchy.setPlaceholderImage(getDrawbaleByRes(resId));
        }
    }

    protected void setFailureImage(int resId) {
        GenericDraweeHierarchy hierarchy = getHierarchy();
        if (hierarchy != null) {
            hierarchy.setFailureImage(getDrawbaleByRes(resId));
        }
    }

    /**
     * XML is read first so that the two image flags are known before the defaults are applied
     * below.
     */
    private void initView(Context context, AttributeSet attrs) {

        if (null != attrs) {
            // Both attribute arrays are recycled in the finally block, even if reading them
            // throws.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ComiImageView);
            TypedArray hierarchyArray = context.obtainStyledAttributes(attrs, R.styleable.GenericDraweeHierarchy);
            try {
                if (null != typedArray) {
                    int defaultSize = 0;
                    // With no radius attribute the default is 0, so the corner styles draw square
                    // corners.
                    mCornerRadius = typedArray.getDimensionPixelSize(R.styleable.ComiImageView_comiimg_corner_radius, defaultSize);
                    // The current field is the fallback, so a missing attribute keeps
                    // PROCESS_STYLE_NOTHING.
                    mProcessStyle = typedArray.getInt(R.styleable.ComiImageView_comiimg_process_style, mProcessStyle);
                }

                if (null != hierarchyArray) {
                    if (hierarchyArray.hasValue(com.facebook.drawee.R.styleable.GenericDraweeHierarchy_failureImage)) {
                        mHaveFailImage = true;
                    }

                    if (hierarchyArray.hasValue(com.facebook.drawee.R.styleable.GenericDraweeHierarchy_placeholderImage)) {
                        mHavePlaceholderImage = true;
                    }
                }
            } finally {
                if (typedArray != null) {
                    typedArray.recycle();
                }
                if (hierarchyArray != null) {
                    hierarchyArray.recycle();
                }
            }
        }

        // 设定XML中未设置的状态
        GenericDraweeHierarchy hierarchy = getHierarchy();
        if (hierarchy != null) {
            if (!mHavePlaceholderImage) {
                hierarchy.setPlaceholderImage(getDefaultDrawable());
            }

            if (!mHaveFailImage) {
                hierarchy.setFailureImage(getFailedDrawable());
            }

            // A style value outside the four constants matches no case and leaves the rounding
            // unchanged.
            switch (mProcessStyle) {
                case PROCESS_STYLE_NOTHING:
                    break;
                case PROCESS_STYLE_ROUND: {
                    // The 5f radius is only the starting value; circle mode is turned on next.
                    RoundingParams rounding = RoundingParams.fromCornersRadius(5f);
                    rounding.setRoundAsCircle(true);
                    hierarchy.setRoundingParams(rounding);
                    break;
                }
                case PROCESS_STYLE_ROUND_LEFT: {
                    RoundingParams rounding = RoundingParams.fromCornersRadius(5f);
                    rounding.setRoundAsCircle(false);
                    // Fresco takes radii in the order top-left, top-right, bottom-right,
                    // bottom-left, so only the two left corners get mCornerRadius, for example
                    // 8px.
                    rounding.setCornersRadii(mCornerRadius, 0, 0, mCornerRadius);
                    hierarchy.setRoundingParams(rounding);
                    break;
                }
                case PROCESS_STYLE_ROUND_FOUR: {
                    RoundingParams rounding = RoundingParams.fromCornersRadius(5f);
                    rounding.setRoundAsCircle(false);
                    // All four corners get mCornerRadius, which replaces the initial 5f.
                    rounding.setCornersRadii(mCornerRadius, mCornerRadius, mCornerRadius, mCornerRadius);
                    hierarchy.setRoundingParams(rounding);
                    break;
                }
            }
        }
    }

    /**
     * Uses the mCornerRadius already set, since no setter for the radius is shown.
     */
    public void setProcessStyle(int processStyle) {
        // PROCESS_STYLE_NOTHING clears the rounding params, so any rounding applied earlier is
        // removed.
        mProcessStyle = processStyle;

        GenericDraweeHierarchy hierarchy = getHierarchy();
        if (hierarchy != null) {
            switch (mProcessStyle) {
                case PROCESS_STYLE_NOTHING:
                    hierarchy.setRoundingParams(null);
                    break;
                case PROCESS_STYLE_ROUND: {
                    RoundingParams rounding = RoundingParams.fromCornersRadius(5f);
                    rounding.setRoundAsCircle(true);
                    hierarchy.setRoundingParams(rounding);
                    break;
                }
                case PROCESS_STYLE_ROUND_LEFT: {
                    RoundingParams rounding = RoundingParams.fromCornersRadius(5f);
                    rounding.setRoundAsCircle(false);
                    rounding.setCornersRadii(mCornerRadius, 0, 0, mCornerRadius);
                    hierarchy.setRoundingParams(rounding);
                    break;
                }
                case PROCESS_STYLE_ROUND_FOUR: {
                    RoundingParams rounding = RoundingParams.fromCornersRadius(5f);
                    rounding.setRoundAsCircle(false);
                    rounding.setCornersRadii(mCornerRadius, mCornerRadius, mCornerRadius, mCornerRadius);
                    hierarchy.setRoundingParams(rounding);
                    break;
                }
            }
        }
    }

    // /////////////////////////////////////////////资源下载监听////////////////////////////////////////


    /**
     * 底层资源下载的回调
     */
    private BaseControllerListener<ImageInfo> mControllerListenerImpl = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
            // Success is recorded even when imageInfo is null, but the listener is told only when
            // the sizes are available.
            mImageDisplayState = IMAGE_DISPLAY_STATE_SUCCESS;
            if (null != mListener && null != imageInfo) {
                mListener.onLoadingComplete(imageInfo.getWidth(), imageInfo.getHeight());
            }
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            // A failure sets FAILED and calls the listener once.
            mImageDisplayState = IMAGE_DISPLAY_STATE_FAILED;
            if (null != mListener) {
                mListener.onLoadingFailed();
            }
        }

        @Override
        public void onSubmit(String id, Object callerContext) {
            // Fresco calls onSubmit when the request starts, so DOWNLOADING comes before SUCCESS
            // or FAILED.
            mImageDisplayState = IMAGE_DISPLAY_STATE_DOWNLOADING;
            if (null != mListener) {
                mListener.onLoadingStarted();
            }
        }
    };

    // ////////////////////////////////////////////////////////////////////////////
    // //////////////////////////图片加载的监听接口定义//////////////////////////////
    // ////////////////////////////////////////////////////////////////////////////
    public interface ComiImageViewListener {
        public void onLoadingStarted();
        public void onLoadingFailed();
        public void onLoadingComplete(int width, int height);
    }

    /**
     * Stays null until a loadImage call stores a listener, and remains null when loadImage is
     * called without one.
     */
    private ComiImageViewListener mListener = null;

    //////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////抽象函数//////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////

    protected abstract Drawable getDefaultDrawable();

    protected abstract Drawable getFailedDrawable();

    /**
     * setPlaceholderImage and setFailureImage use this to turn a resource ID into a drawable.
     */
    protected abstract Drawable getDrawbaleByRes(int resId);
}
