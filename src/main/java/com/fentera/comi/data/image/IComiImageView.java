package com.fentera.comi.data.image;

/**
 * Implemented by views that show images and must react to night mode.
 */
public interface IComiImageView {

    /**
     * Called when night mode changes.
     */
    public void onNightModeChange(boolean isNightMode);

}
