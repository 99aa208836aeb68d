/*
 * Maps an attribute name and a resource type name to one of three SkinAttr subclasses and copies
 * the reference fields into it. get returns null for any other combination. Each subclass's apply
 * looks the resource up through SkinManager by attrValueRefId. It sets the value on the view only
 * when takeValue allows, so a view keeps changes made in code until a skin value, or a return from
 * a skin, is due. TextColorAttr and SrcAttr do nothing on views of the wrong class.
 */
package com.fentera.skin.manager.entity;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentera.skin.manager.loader.SkinManager;

/**
 * Makes the SkinAttr for a layout attribute: background (color or drawable), textColor (color)
 * and src of an ImageView (drawable or color).
 */
public class AttrFactory {

    public static final String BACKGROUND = "background";
    public static final String TEXT_COLOR = "textColor";
    public static final String SRC = "src";

    private static final String TYPE_COLOR = "color";
    private static final String TYPE_DRAWABLE = "drawable";

    public static boolean isSupportedAttr(String attrName) {
        return BACKGROUND.equals(attrName) || TEXT_COLOR.equals(attrName) || SRC.equals(attrName);
    }

    /**
     * Null when the attribute or the resource's type cannot be skinned (e.g. a background from
     * mipmap, a textColor from a style).
     */
    public static SkinAttr get(String attrName, int attrValueRefId, String attrValueRefName, String typeName) {
        SkinAttr skinAttr;
        // background and src accept color or drawable, textColor only color; for example, a
        // textColor of type drawable returns null.
        if (BACKGROUND.equals(attrName) && (TYPE_COLOR.equals(typeName) || TYPE_DRAWABLE.equals(typeName))) {
            skinAttr = new BackgroundAttr();
        } else if (TEXT_COLOR.equals(attrName) && TYPE_COLOR.equals(typeName)) {
            skinAttr = new TextColorAttr();
        } else if (SRC.equals(attrName) && (TYPE_COLOR.equals(typeName) || TYPE_DRAWABLE.equals(typeName))) {
            skinAttr = new SrcAttr();
        } else {
            return null;
        }
        skinAttr.attrName = attrName;
        skinAttr.attrValueRefId = attrValueRefId;
        skinAttr.attrValueRefName = attrValueRefName;
        skinAttr.attrValueTypeName = typeName;
        return skinAttr;
    }

    static class BackgroundAttr extends SkinAttr {
        @Override
        public void apply(View view) {
            // Any type other than color is handled as a drawable, and get only lets drawable
            // through here.
            if (TYPE_COLOR.equals(attrValueTypeName)) {
                SkinAttr.ColorAttrValue val = SkinManager.getInstance().getColorVal(attrValueRefId);
                if (takeValue(val.mFromSkinId)) {
                    view.setBackgroundColor(val.mColor);
                }
            } else {
                SkinAttr.DrawableAttrValue val = SkinManager.getInstance().getDrawableVal(attrValueRefId);
                if (takeValue(val.mFromSkinId)) {
                    view.setBackgroundDrawable(val.mDrawable);
                }
            }
        }
    }

    static class TextColorAttr extends SkinAttr {
        @Override
        public void apply(View view) {
            if (!(view instanceof TextView)) {
                return;
            }
            // A selector in the skin first; else a plain color of the skin; else the app's own list.
            SkinAttr.ColorStateListAttrVal list = SkinManager.getInstance().getColorStateListVal(attrValueRefId);
            // A plain skin color is tried only when no skin has a selector for this id.
            if (list.mFromSkinId == null) {
                SkinAttr.ColorAttrValue val = SkinManager.getInstance().getColorVal(attrValueRefId);
                if (val.mFromSkinId != null) {
                    // The result is ignored because a skin color is always set; the call still
                    // records the skin id as applied.
                    takeValue(val.mFromSkinId);
                    ((TextView) view).setTextColor(val.mColor);
                    return;
                }
            }
            // Reached when the skin has a selector, or when neither skin value exists; in the
            // second case the app's list is set only if a skin value was showing before.
            if (takeValue(list.mFromSkinId)) {
                ((TextView) view).setTextColor(list.mColorStateList);
            }
        }
    }

    static class SrcAttr extends SkinAttr {
        @Override
        public void apply(View view) {
            if (!(view instanceof ImageView)) {
                return;
            }
            if (TYPE_COLOR.equals(attrValueTypeName)) {
                SkinAttr.ColorAttrValue val = SkinManager.getInstance().getColorVal(attrValueRefId);
                // A color given as src is wrapped in a ColorDrawable, since setImageDrawable takes
                // a drawable.
                if (takeValue(val.mFromSkinId)) {
                    ((ImageView) view).setImageDrawable(new ColorDrawable(val.mColor));
                }
            } else {
                SkinAttr.DrawableAttrValue val = SkinManager.getInstance().getDrawableVal(attrValueRefId);
                if (takeValue(val.mFromSkinId)) {
                    ((ImageView) view).setImageDrawable(val.mDrawable);
                }
            }
        }
    }
}
