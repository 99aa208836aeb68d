package com.fentera.skin.manager.entity;

import android.view.View;

import com.fentera.comi.data.image.IComiImageView;
import com.fentera.skin.manager.loader.SkinManager;

/**
 * Added for every IComiImageView: tells the view whether night mode is on, so it swaps its
 * placeholder/failure images and dims itself.
 */
public class ComiImageViewAttr extends SkinAttr {

    @Override
    public void apply(View view) {
        if (view instanceof IComiImageView) {
            ((IComiImageView) view).onNightModeChange(SkinManager.getInstance().isNightMode());
        }
    }
}
