/*
 * Plain mutable holder pairing an image URL with its width and height.
 */
package com.fentera.comi.data.image;

public class ImageSizeInfo {

    public String  mUrl;
    public int     mWidth;
    public int     mHeight;
}
