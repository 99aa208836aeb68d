package com.fentera.skin.manager.entity;

import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * A view created by the skin inflater factory with the skinnable attributes of its layout.
 */
public class SkinItem {

    public View view;
    public List<SkinAttr> attrs;

    public SkinItem(View view, List<SkinAttr> attrs) {
        this.view = view;
        this.attrs = attrs;
    }

    /**
     * Sets the current skin's values on the view. attrs is the layout's attribute set while the
     * view is being inflated and null on a later re-apply; the values come from the skin, so it is
     * not read.
     */
    public void apply(AttributeSet attrs) {
        if (view == null || this.attrs == null) {
            return;
        }
        for (SkinAttr attr : this.attrs) {
            attr.apply(view);
        }
    }
}
