/*
 * Plain holder for an image's width, height and url, filled by resizeUrl.
 */
package com.vellalia.comico.image;

import android.text.TextUtils;

import com.fentera.comi.BaseConfig;
import com.vellalia.comico.utils.DeviceInfo;

import java.util.Locale;

/**
 * Builds image URLs that carry image-processing query steps (imageView2 resize, imageMogr2
 * thumbnail and crop, vframe first frame) plus an optional WebP format step. Relative paths are
 * first prefixed with a base URL, either a fixed host or one read from BaseConfig, while file:/
 * URLs and most absolute URLs come back unchanged. Target widths come from DeviceInfo's screen
 * width divided by a caller's ratio, and WebP is requested only when DeviceInfo reports support.
 * Each builder appends its steps in a fixed order, and later steps check for an existing query so
 * they extend it instead of opening a second one.
 */
public class ImageUrlCalculator {

    private static final String TAG = "ImageUrlCalculator";

    public static final int IMAGE_SIZE_LEVEL_TYPE_FLUENT = 1;
    public static final int IMAGE_SIZE_LEVEL_TYPE_STANDARD = 2;
    public static final int IMAGE_SIZE_LEVEL_TYPE_HIGH = 3;

    public static final int IMAGE_SIZE_QUALITY_LEVEL1 = 360;

    public static final int IMAGE_SIZE_QUALITY_LEVEL2 = 480;


    public static final int IMAGE_SIZE_QUALITY_LEVEL3 = 640;

    public static final int IMAGE_SIZE_QUALITY_LEVEL4 = 800;

    public static final int IMAGE_SIZE_QUALITY_LEVEL5 = 1080;

    public static final int IMAGE_SIZE_LEVEL_DEFAULT_MOBILE = 1;

    public static final int IMAGE_SIZE_LEVEL_DEFAULT_WIFI = 3;

    /**
     * Width is the screen width divided by ratio using integer division, e.g. 1080 / 2 = 540. A
     * ratio or screen width of 0 or less leaves width 0, so no width step is added. Relative paths
     * get the fixed image host, and quality is never raised here.
     */
    public static String makeSuitableWidthBaseImageUrl(String url,
                                                       int ratio,
                                                       boolean supportWebp) {
        int width = 0;
        int screenWidth = DeviceInfo.getScreenWidth();
        if (ratio > 0 && screenWidth > 0) {
            width = screenWidth / ratio;
        }
        return makeSpecifyWidthImageUrl(url, width, supportWebp, false, "https://img.picstore.example/");
    }

	/**
	 * Uses the same width rule as makeSuitableWidthBaseImageUrl, e.g. 1080 / 3 = 360, but relative
	 * paths get BaseConfig's upload image URL instead of the fixed host.
	 */
	public static String makeSuitableWidthUploadImageUrl(String url,
														 int ratio,
														 boolean supportWebp) {
		int width = 0;
		int screenWidth = DeviceInfo.getScreenWidth();
		if (ratio > 0 && screenWidth > 0) {
			width = screenWidth / ratio;
		}
		return makeSpecifyWidthImageUrl(url, width, supportWebp, false, BaseConfig.getUploadImageUrl());
	}

    /**
     * An empty or null url returns the original url and size. Otherwise the height is scaled to
     * keep the aspect ratio, e.g. 800x1200 resized to width 400 gives (int)(400 * 1200f / 800) =
     * 600. The url then gets the width, WebP and quality-90 steps against BaseConfig's base image
     * URL.
     */
    private static ImageSizeInfo resizeUrl(String origin_url,
                                           int origin_width,
                                           int origin_height,
                                           int expec_width) {
        ImageSizeInfo retInfo = new ImageSizeInfo();
        retInfo.mUrl = origin_url;
        retInfo.mWidth = origin_width;
        retInfo.mHeight = origin_height;
        if (!TextUtils.isEmpty(origin_url)) {
            retInfo.mHeight = (int) (expec_width * (float) origin_height / origin_width);
            retInfo.mWidth = expec_width;
            retInfo.mUrl = makeSpecifyWidthImageUrl(origin_url, expec_width, true, true, BaseConfig.getBaseImageUrl());
        }
        return retInfo;
    }

    /**
     * Empty, null and file:/ urls are returned as given. For the rest, the steps run width first,
     * then format, then quality. So with width 540 and WebP support, the relative path a.jpg
     * becomes baseUrl + a.jpg?imageView2/2/w/540/format/webp/q/90, and /q/90 is present only when
     * highQuality is true.
     */
    private static String makeSpecifyWidthImageUrl(String srcUrl,
                                                   int width,
                                                   boolean supportWebp,
                                                   boolean highQuality,
                                                   String baseUrl) {
        if (TextUtils.isEmpty(srcUrl)) {
            return srcUrl;
        }

        if (srcUrl.startsWith("file:/")) {
            return srcUrl;
        }

        // Relative paths get the base url; absolute urls of other hosts are left untouched
        if (!srcUrl.startsWith("http://") && !srcUrl.startsWith("https://")) {
            srcUrl = baseUrl + srcUrl;
        } else if (!srcUrl.contains("picstore-cn.example/") && !srcUrl.contains("artshelf.example/")){
             return srcUrl;
        }

        if (width > 0) {
            // An existing imageView2/2 query is extended with a further segment rather than
            // opening a second query.
            if (srcUrl.contains("?imageView2/2")) {
                srcUrl = srcUrl + "/w/" + width;
            } else {
                srcUrl = srcUrl + "?imageView2/2/w/" + width;
            }
        }
        if (supportWebp && DeviceInfo.isWebpSupport()) {
            if (srcUrl.contains("?imageView2/2")) {
                srcUrl = srcUrl + "/format/webp";
            } else {
                srcUrl = srcUrl + "?imageView2/2/format/webp";
            }

            // Quality is appended only inside the WebP branch, so a device without WebP support
            // never gets /q/90.
            if (highQuality) {
                srcUrl = srcUrl + "/q/90";
            }
        }
        return srcUrl;
    }

    /**
     * Only relative paths change. They get the upload image URL, then a thumbnail step when width
     * > 0, a WebP step when supported, and a crop step when height > 0, in that order. E.g. p.png
     * with 300, 200, align 1 and WebP becomes uploadUrl +
     * p.png?imageMogr2/thumbnail/300x/format/webp/crop/!300x200a0a1/.
     */
    public static String makeCropBaseImageUrl(String srcUrl,
                                              int width,
                                              int height,
                                              int align){
        if (TextUtils.isEmpty(srcUrl)) {
            return srcUrl;
        }

        if (!srcUrl.startsWith("http://") &&
                !srcUrl.startsWith("https://") &&
                !srcUrl.startsWith("file:/")) {
            srcUrl = BaseConfig.getUploadImageUrl() + srcUrl;

            if (width > 0) {
                if (srcUrl.contains("?imageMogr2/")) {
                    srcUrl = srcUrl + "/thumbnail/" + width + "x";
                } else {
                    srcUrl = srcUrl + "?imageMogr2/thumbnail/" + width + "x";
                }
            }

            if (DeviceInfo.isWebpSupport()) {
                if (srcUrl.contains("?imageMogr2/")) {
                    srcUrl = srcUrl + "/format/webp";
                } else {
                    srcUrl = srcUrl + "?imageMogr2/format/webp";
                }
            }

            if (height > 0) {
                if (srcUrl.contains("?imageMogr2/")) {
                    // Locale.US keeps the formatted numbers in ASCII digits whatever the device's
                    // default locale is.
                    srcUrl = srcUrl + String.format(Locale.US, "/crop/!%dx%da0a%d/", width, height, align);
                } else {
                    srcUrl = srcUrl + String.format(Locale.US, "?imageMogr2/crop/!%dx%da0a%d/", width, height, align);
                }
            }
        }

        return srcUrl;
    }

    /**
     * Only relative paths change. The side is the screen width divided by ratio and is used for
     * both w and h, e.g. 1080 / 3 = 360 gives ?imageView2/5/w/360/h/360, followed by /format/webp
     * when supported. With a side of 0, the WebP step alone opens the query.
     */
    public static String makeUploadSqureCropImageUrl(String srcUrl,
                                                     int ratio) {
        if (TextUtils.isEmpty(srcUrl)) {
            return srcUrl;
        }

        if (!srcUrl.startsWith("http://") &&
                !srcUrl.startsWith("https://") &&
                !srcUrl.startsWith("file:/")) {
            srcUrl = BaseConfig.getUploadImageUrl() + srcUrl;

            int width = 0;
            int screenWidth = DeviceInfo.getScreenWidth();
            if (ratio > 0 && screenWidth > 0) {
                width = screenWidth / ratio;
            }

            if (width > 0) {
                if (srcUrl.contains("?imageView2/")) {
                    srcUrl = srcUrl + String.format("/5/w/%d/h/%d", width, width);
                } else {
                    srcUrl = srcUrl + String.format("?imageView2/5/w/%d/h/%d", width, width);
                }
            }

            if (DeviceInfo.isWebpSupport()) {
                if (srcUrl.contains("?imageView2/")) {
                    srcUrl = srcUrl + "/format/webp";
                } else {
                    srcUrl = srcUrl + "?imageView2/format/webp";
                }
            }
        }

        return srcUrl;
    }

    /**
     * Only relative paths get the upload image URL and a vframe query asking for a jpg frame at
     * offset 0.001. Absolute and file:/ urls are returned without it.
     */
    public static String makeGifFirstFrameUrl(String srcUrl){
        if (TextUtils.isEmpty(srcUrl)) {
            return srcUrl;
        }
        if (!srcUrl.startsWith("http://") &&
                !srcUrl.startsWith("https://") &&
                !srcUrl.startsWith("file:/")) {
            srcUrl = BaseConfig.getUploadImageUrl() + srcUrl;
            srcUrl = srcUrl + "?vframe/jpg/offset/0.001";
        }
        return srcUrl;
    }

}
