/*
 * An image view that takes its default, failure and other drawables from SkinManager, and reacts
 * to night mode by refreshing those drawables and dimming itself.
 */
package com.fentera.comi.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.fentera.comi.data.image.IComiImageView;
import com.fentera.skin.manager.loader.SkinManager;
import com.fentera.ui.R;

public class ComiImageView extends AbstractComiImageView implements IComiImageView {
    public ComiImageView(Context context) {
        super(context);
    }

    public ComiImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public ComiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComiImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ComiImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onNightModeChange(boolean isNightMode) {
        GenericDraweeHierarchy hierarchy = getHierarchy();

        // The placeholder and failure images are reloaded only when the base class flags show that
        // no custom one was set, so skin drawables replace the defaults but not images a caller
        // chose.
        if (hierarchy != null) {
            if (!mHavePlaceholderImage) {
                hierarchy.setPlaceholderImage(getDefaultDrawable());
            }
            if (!mHaveFailImage) {
                hierarchy.setFailureImage(getFailedDrawable());
            }
        }

        // ImageView.setAlpha(int) uses a 0 to 255 range, so night mode draws the image at 150/255
        // (about 59% opacity) and day mode draws it fully opaque.
        if (isNightMode) {
            this.setAlpha(150);
        } else {
            this.setAlpha(255);
        }
    }

    @Override
    protected Drawable getDefaultDrawable() {
        return SkinManager.getInstance().getDrawable(R.drawable.img_default);
    }

    @Override
    protected Drawable getFailedDrawable() {
        return SkinManager.getInstance().getDrawable(R.drawable.img_error);
    }

    @Override
    protected Drawable getDrawbaleByRes(int resId) {
        return SkinManager.getInstance().getDrawable(resId);
    }
}
