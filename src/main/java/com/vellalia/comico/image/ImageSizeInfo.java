package com.vellalia.comico.image;

/**
 * Result of resizing an image: target width, scaled height and rewritten url.
 */
public class ImageSizeInfo {
    public int mWidth;
    public int mHeight;
    public String mUrl;
}
