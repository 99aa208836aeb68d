/*
 * Picks image URLs and display sizes for the Fresco-based loader. Relative paths get the base or
 * upload image prefix, and server-side query parameters are appended for width, square crop,
 * thumbnail crop, webp format, quality or a GIF's first frame. makeSuitableWidthReaderUrl reads
 * the network type and that network's quality preference, turns the screen width into one of five
 * width tiers, then asks ComiFrescoLoader whether a full-size or larger-tier URL is already
 * cached. It falls back to the chosen tier, and resizeUrl scales the height to match. Every method
 * is static and keeps no state; screen width, webp support and base URLs come from DeviceInfo and
 * BaseConfig on each call.
 */
package com.fentera.comi.data.image;

import com.fentera.comi.BaseConfig;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.comi.toolbox.PreferenceTool;
import com.fentera.comi.toolbox.TextTool;

import java.util.Locale;

// 选择正确的Url/尺寸提供给Fresco
public class ImageUrlCalculator {
    private static final String TAG = "ImageUrlCalculator";

    /**
     * Width tiers in pixels, in ascending order; reader images are resized to one of these widths.
     */
    public static final int IMAGE_SIZE_QUALITY_LEVEL1 = 360;
    public static final int IMAGE_SIZE_QUALITY_LEVEL2 = 480;
    public static final int IMAGE_SIZE_QUALITY_LEVEL3 = 640;
    public static final int IMAGE_SIZE_QUALITY_LEVEL4 = 800;
    public static final int IMAGE_SIZE_QUALITY_LEVEL5 = 1080;

    /**
     * Quality levels stored in preferences; they scale the screen width by 0.5, 0.7 and 1.0.
     */
    public static final int IMAGE_SIZE_LEVEL_TYPE_FLUENT = 1;
    public static final int IMAGE_SIZE_LEVEL_TYPE_STANDARD = 2;
    public static final int IMAGE_SIZE_LEVEL_TYPE_HIGH = 3;

    /**
     * Wi-Fi defaults to the high level and any other network to the fluent level.
     */
    public static final int IMAGE_SIZE_LEVEL_DEFAULT_WIFI = IMAGE_SIZE_LEVEL_TYPE_HIGH;
    public static final int IMAGE_SIZE_LEVEL_DEFAULT_MOBILE = IMAGE_SIZE_LEVEL_TYPE_FLUENT;

    // 满屏漫画显示时, 按宽度适配的LOD方式, 其中Wifi使用宽度较大的清晰度
    public static ImageSizeInfo makeSuitableWidthReaderUrl(String oldUrl, int oldWidth, int oldHeight, boolean sizeFree) {
        // 根据当前设置的清晰度以及网络类型确定大概的宽度范围
        int prefLevel;
        // Only an active Wi-Fi connection reads the Wi-Fi key; every other network type, including
        // none, reads the mobile key.
        if (DeviceInfo.getActiveNetworkType() == DeviceInfo.WIFI_ACTIVE) {
            prefLevel = PreferenceTool.loadInt("read_image_level_wifi", IMAGE_SIZE_LEVEL_DEFAULT_WIFI);
        } else {
            prefLevel = PreferenceTool.loadInt("read_image_level_2g", IMAGE_SIZE_LEVEL_DEFAULT_MOBILE);
        }

        // 大概宽度
        int estimateWidth = DeviceInfo.getScreenWidth();
        // Example: a 1440 px screen at the fluent level gives 720. A stored value outside the
        // three levels leaves the full screen width.
        switch (prefLevel) {
            case IMAGE_SIZE_LEVEL_TYPE_FLUENT:
                estimateWidth = (int) (estimateWidth * 0.5);
                break;
            case IMAGE_SIZE_LEVEL_TYPE_STANDARD:
                estimateWidth = (int) (estimateWidth * 0.7);
                break;
            case IMAGE_SIZE_LEVEL_TYPE_HIGH:
                estimateWidth = estimateWidth * 1;
                break;
            default:
                break;
        }

        // 找到刚好比这个宽度大的档位的
        int levelSize = IMAGE_SIZE_QUALITY_LEVEL1;
        if (estimateWidth >= IMAGE_SIZE_QUALITY_LEVEL2) {
            levelSize = IMAGE_SIZE_QUALITY_LEVEL2;
        }
        if (estimateWidth >= IMAGE_SIZE_QUALITY_LEVEL3) {
            levelSize = IMAGE_SIZE_QUALITY_LEVEL3;
        }
        if (estimateWidth >= IMAGE_SIZE_QUALITY_LEVEL4) {
            levelSize = IMAGE_SIZE_QUALITY_LEVEL4;
        }
        if (estimateWidth >= IMAGE_SIZE_QUALITY_LEVEL5) {
            levelSize = IMAGE_SIZE_QUALITY_LEVEL5;
        }

        // Starts from the original URL and size; the first branch below replaces only the URL, so
        // it reports the original dimensions.
        ImageSizeInfo info = new ImageSizeInfo();
        info.mUrl = oldUrl;
        info.mWidth = oldWidth;
        info.mHeight = oldHeight;

        ComiLog.logDebug(TAG, "func makeSuitabelFrameSize : choice levelSize = " + levelSize);

        // 无需缩放或原图已缓存时直接使用原图, 否则优先使用已缓存的较大档位
        if (sizeFree ||
                oldWidth <= levelSize ||
                ComiFrescoLoader.getInstance().isCacheExist(makeSpecifyWidthImageUrl(oldUrl, 0, true, true, BaseConfig.getBaseImageUrl()))) {
            // Used when sizeFree is set, when the original is no wider than the tier, or when the
            // full-size URL is already cached. Width 0 adds no width parameter, so only webp and
            // quality may be appended.
            info.mUrl = makeSpecifyWidthImageUrl(oldUrl, 0, true, true, BaseConfig.getBaseImageUrl());
        } else {
            // A larger cached tier is preferred to the requested one, so an image already in the
            // cache is reused. Tiers 360 to 640 probe 800 and then step down to the requested
            // tier, 800 probes 1080, and 1080 is used directly. Each probe builds the URL with the
            // same flags resizeUrl uses, so the cache key matches the URL returned.
            switch (levelSize) {
                case IMAGE_SIZE_QUALITY_LEVEL1:
                    if (ComiFrescoLoader.getInstance().isCacheExist(makeSpecifyWidthImageUrl(oldUrl, IMAGE_SIZE_QUALITY_LEVEL4, true, true, BaseConfig.getBaseImageUrl()))) {
                        info = resizeUrl(oldUrl, oldWidth, oldHeight, IMAGE_SIZE_QUALITY_LEVEL4);
                    } else if (ComiFrescoLoader.getInstance().isCacheExist(makeSpecifyWidthImageUrl(oldUrl, IMAGE_SIZE_QUALITY_LEVEL3, true, true, BaseConfig.getBaseImageUrl()))) {
                        info = resizeUrl(oldUrl, oldWidth, oldHeight, IMAGE_SIZE_QUALITY_LEVEL3);
                    } else if (ComiFrescoLoader.getInstance().isCacheExist(makeSpecifyWidthImageUrl(oldUrl, IMAGE_SIZE_QUALITY_LEVEL2, true, true, BaseConfig.getBaseImageUrl()))) {
                        info = resizeUrl(oldUrl, oldWidth, oldHeight, IMAGE_SIZE_QUALITY_LEVEL2);
                    } else {
                        info = resizeUrl(oldUrl, oldWidth, oldHeight, IMAGE_SIZE_QUALITY_LEVEL1);
                    }
                    break;
                case IMAGE_SIZE_QUALITY_LEVEL2:
                    if (ComiFrescoLoader.getInstance().isCacheExist(makeSpecifyWidthImageUrl(oldUrl, IMAGE_SIZE_QUALITY_LEVEL4, true, true, BaseConfig.getBaseImageUrl()))) {
                        info = resizeUrl(oldUrl, oldWidth, oldHeight, IMAGE_SIZE_QUALITY_LEVEL4);
                    } else if (ComiFrescoLoader.getInstance().isCacheExist(makeSpecifyWidthImageUrl(oldUrl, IMAGE_SIZE_QUALITY_LEVEL3, true, true, BaseConfig.getBaseImageUrl()))) {
                        info = resizeUrl(oldUrl, oldWidth, oldHeight, IMAGE_SIZE_QUALITY_LEVEL3);
                    } else {
                        info = resizeUrl(oldUrl, oldWidth, oldHeight, IMAGE_SIZE_QUALITY_LEVEL2);
                    }
                    break;
                case IMAGE_SIZE_QUALITY_LEVEL3:
                    if (ComiFrescoLoader.getInstance().isCacheExist(makeSpecifyWidthImageUrl(oldUrl, IMAGE_SIZE_QUALITY_LEVEL4, true, true, BaseConfig.getBaseImageUrl()))) {
                        info = resizeUrl(oldUrl, oldWidth, oldHeight, IMAGE_SIZE_QUALITY_LEVEL4);
                    } else {
                        info = resizeUrl(oldUrl, oldWidth, oldHeight, IMAGE_SIZE_QUALITY_LEVEL3);
                    }
                    break;
                case IMAGE_SIZE_QUALITY_LEVEL4:
                    if (ComiFrescoLoader.getInstance().isCacheExist(makeSpecifyWidthImageUrl(oldUrl, IMAGE_SIZE_QUALITY_LEVEL5, true, true, BaseConfig.getBaseImageUrl()))) {
                        info = resizeUrl(oldUrl, oldWidth, oldHeight, IMAGE_SIZE_QUALITY_LEVEL5);
                    } else {
                        info = resizeUrl(oldUrl, oldWidth, oldHeight, IMAGE_SIZE_QUALITY_LEVEL4);
                    }
                    break;
                case IMAGE_SIZE_QUALITY_LEVEL5:
                    info = resizeUrl(oldUrl, oldWidth, oldHeight, IMAGE_SIZE_QUALITY_LEVEL5);
                    break;
                default:
                    break;
            }
        }

        ComiLog.logDebug(TAG, "func makeSuitabelFrameSize : resize image size = " + info.mWidth + "," + info.mHeight + " , url = " + info.mUrl);
        return info;
    }

    /**
     * Width is the screen width divided by sizeDivisor using integer division; for example, 1080 /
     * 3 gives 360. A divisor of zero or less, or a screen width of zero or less, gives 0, which
     * adds no width parameter. No quality parameter is ever added here.
     */
    public static String makeSuitableWidthBaseImageUrl(String sourceUrl, int sizeDivisor, boolean forceSmallPic) {
        int specifyWidth = 0;
        // The assignment inside the condition means the screen width is read only when the divisor
        // is positive.
        if (sizeDivisor <= 0 || (specifyWidth = DeviceInfo.getScreenWidth()) <= 0) {
            specifyWidth = 0;
        } else {
            if (sizeDivisor > 0) {
                specifyWidth /= sizeDivisor;
            }
        }
        return makeSpecifyWidthImageUrl(sourceUrl, specifyWidth, forceSmallPic, false, BaseConfig.getBaseImageUrl());
    }

    /**
     * Same width rule as makeSuitableWidthBaseImageUrl, but relative paths get the upload image
     * prefix.
     */
    public static String makeSuitableWidthUploadImageUrl(String sourceUrl, int sizeDivisor, boolean forceSmallPic) {
        int specifyWidth = 0;
        if (sizeDivisor <= 0 || (specifyWidth = DeviceInfo.getScreenWidth()) <= 0) {
            specifyWidth = 0;
        } else {
            if (sizeDivisor > 0) {
                specifyWidth /= sizeDivisor;
            }
        }
        return makeSpecifyWidthImageUrl(sourceUrl, specifyWidth, forceSmallPic, false, BaseConfig.getUploadImageUrl());
    }

    /**
     * Empty and file URLs come back unchanged. A relative path gets defaultBaseUrl and is always
     * processed. An absolute URL is processed only if it contains one of the two host strings
     * below; otherwise it is returned as is.
     */
    private static String makeSpecifyWidthImageUrl(String sourceUrl, int specifyWidth, boolean forceSmallPic, boolean needQulity, String defaultBaseUrl) {
        if (TextTool.isEmpty(sourceUrl) || sourceUrl.startsWith("file:/")) {
            return sourceUrl;
        }

        String result = sourceUrl;
        boolean needCut = false;
        if (!result.startsWith("http://") && !result.startsWith("https://")) {
            result = defaultBaseUrl + result;
            needCut = true;
        } else if (!result.contains("comicool.cn/") && !result.contains("fentera.com/")){
            needCut = false;
        } else {
            needCut = true;
        }

        if (!needCut) {
            return result;
        }

        // Extends an existing "?imageView2/2" query or starts one. Example: a relative "a.jpg" at
        // width 360 on a webp device with quality ends in
        // "a.jpg?imageView2/2/w/360/format/webp/q/90".
        if (specifyWidth > 0) {
            if (result.contains("?imageView2/2")) {
                result += "/w/" + specifyWidth;
            } else {
                result += "?imageView2/2/w/" + specifyWidth;
            }
        }

        // Webp and quality are added only when forceSmallPic is set and the device supports webp;
        // needQulity alone adds nothing.
        if (forceSmallPic && DeviceInfo.isWebpSupport()) {
            if (result.contains("?imageView2/2")) {
                result += "/format/webp";
            } else {
                result += "?imageView2/2/format/webp";
            }

            if (needQulity) {
                result += "/q/90";
            }
        }

        ComiLog.logDebug(TAG, "func makeSpecifyWidthImageUrl : result = " + result);
        return result;
    }

    /**
     * Only relative paths are rewritten; any http, https or file URL is returned unchanged. The
     * square side is the screen width divided by sizeDivisor, so 1080 with divisor 4 gives
     * "?imageView2/5/w/270/h/270". With no width on a webp device the result is
     * "?imageView2/format/webp".
     */
    public static String makeUploadSqureCropImageUrl(String backupUrl, int sizeDivisor) {
        if (TextTool.isEmpty(backupUrl) ||
                backupUrl.startsWith("http://") ||
                backupUrl.startsWith("https://") ||
                backupUrl.startsWith("file:/")) {
            return backupUrl;
        }

        String result = BaseConfig.getUploadImageUrl() + backupUrl;

        int imageWidth = 0;
        if (sizeDivisor <= 0 || (imageWidth = DeviceInfo.getScreenWidth()) <= 0) {
            imageWidth = 0;
        } else {
            if (sizeDivisor > 0) {
                imageWidth /= sizeDivisor;
            }
        }

        if (imageWidth > 0) {
            if (result.contains("?imageView2/")) {
                result += String.format("/5/w/%d/h/%d", imageWidth, imageWidth);
            } else {
                result += String.format("?imageView2/5/w/%d/h/%d", imageWidth, imageWidth);
            }
        }

        if (DeviceInfo.isWebpSupport()) {
            if (result.contains("?imageView2/")) {
                result += "/format/webp";
            } else {
                result += "?imageView2/format/webp";
            }
        }
        return result;
    }

    /**
     * Builds an imageMogr2 chain on relative upload paths: a thumbnail to maxWidth, then webp,
     * then a crop to maxWidth by maxHeight with gravity. The crop runs only when maxHeight is
     * positive. Example without webp: 300, 200 and 5 give
     * "?imageMogr2/thumbnail/300x/crop/!300x200a0a5/".
     */
    public static String makeCropBaseImageUrl(String backupUrl, int maxWidth, int maxHeight, int gravity) {
        if (TextTool.isEmpty(backupUrl) ||
                backupUrl.startsWith("http://") ||
                backupUrl.startsWith("https://") ||
                backupUrl.startsWith("file:/")) {
            return backupUrl;
        }

        String result = BaseConfig.getUploadImageUrl() + backupUrl;
        if (maxWidth > 0) {
            if (result.contains("?imageMogr2/")) {
                result += "/thumbnail/" + maxWidth + "x";
            } else {
                result += "?imageMogr2/thumbnail/" + maxWidth + "x";
            }
        }

        if (DeviceInfo.isWebpSupport()) {
            if (result.contains("?imageMogr2/")) {
                result += "/format/webp";
            } else {
                result += "?imageMogr2/format/webp";
            }
        }

        if (maxHeight > 0) {
            if (result.contains("?imageMogr2/")) {
                // Locale.US keeps the formatted numbers in ASCII digits whatever the device
                // locale.
                result += String.format(Locale.US, "/crop/!%dx%da0a%d/", maxWidth, maxHeight, gravity);
            } else {
                result += String.format(Locale.US, "?imageMogr2/crop/!%dx%da0a%d/", maxWidth, maxHeight, gravity);
            }
        }
        return result;
    }

    /**
     * For relative upload paths, appends a vframe query that asks for a jpg frame at offset 0.001;
     * other URLs come back unchanged.
     */
    public static String makeGifFirstFrameUrl(String backupUrl) {
        if (TextTool.isEmpty(backupUrl) ||
                backupUrl.startsWith("http://") ||
                backupUrl.startsWith("https://") ||
                backupUrl.startsWith("file:/")) {
            return backupUrl;
        }

        String result = BaseConfig.getUploadImageUrl() + backupUrl;
        result += "?vframe/jpg/offset/0.001";
        return result;
    }

    /**
     * Scales the height in proportion to the new width; for example, 1200x1800 resized to 800
     * gives 800x1200. An empty URL returns the original URL and size untouched.
     */
    private static ImageSizeInfo resizeUrl(String oldUrl, int oldWidth, int oldHeight, int newWidth) {
        ImageSizeInfo info = new ImageSizeInfo();
        info.mUrl = oldUrl;
        info.mWidth = oldWidth;
        info.mHeight = oldHeight;
        if (!TextTool.isEmpty(oldUrl)) {
            info.mHeight = (int)((float)oldHeight * newWidth / oldWidth);
            info.mWidth = newWidth;
            info.mUrl = makeSpecifyWidthImageUrl(oldUrl, newWidth, true, true, BaseConfig.getBaseImageUrl());
        }
        return info;
    }
}
