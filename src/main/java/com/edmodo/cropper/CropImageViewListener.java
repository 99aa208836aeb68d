/*
 * Callback interface that reports the end of a crop touch gesture.
 */
package com.edmodo.cropper;

public interface CropImageViewListener {
    void onCropMotionUp();
}
