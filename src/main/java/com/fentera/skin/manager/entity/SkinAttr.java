package com.fentera.skin.manager.entity;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One skinnable attribute of a view, as read from its layout: the attribute name and the resource
 * it refers to (id, entry name and type name), e.g. background -> @color/statusbar_bg.
 */
public abstract class SkinAttr {

    /**
     * A value looked up through SkinManager. mFromSkinId is the id of the skin it came from, or
     * null when it is the app's own value.
     */
    public static class ColorAttrValue {
        public int mColor;
        public String mFromSkinId;
    }

    public static class DrawableAttrValue {
        public Drawable mDrawable;
        public String mFromSkinId;
    }

    public static class ColorStateListAttrVal {
        public ColorStateList mColorStateList;
        public String mFromSkinId;
    }

    public String attrName;
    public int attrValueRefId;
    public String attrValueRefName;
    public String attrValueTypeName;

    /**
     * The skin whose value the view shows now for this attribute, null while it shows the app's
     * own (inflated) value.
     */
    private String mAppliedSkinId;

    public abstract void apply(View view);

    /**
     * A value is set on the view when it comes from a skin, or when it brings back the app's own
     * value over one a skin set before. An app value over an app value is not set again, so a view
     * the code changed after inflation keeps that change.
     */
    protected boolean takeValue(String fromSkinId) {
        boolean set = fromSkinId != null || mAppliedSkinId != null;
        mAppliedSkinId = fromSkinId;
        return set;
    }
}
