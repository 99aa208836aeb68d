/*
 * Hooks view inflation so that each view built by the layout inflater is recorded as a SkinItem if
 * it carries skinnable attributes. onCreateView builds the view through createView and collects
 * supported resource-referencing attributes with parseSkinAttr. It applies them at once only if
 * SkinManager reports a non-default skin. The recorded items live as long as the factory, so
 * applySkin can later restyle every cached view.
 */
package com.fentera.skin.manager.loader;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.fentera.comi.data.image.ComiFrescoLoader;
import com.fentera.comi.data.image.IComiImageView;
import com.fentera.comi.skin.R;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.CollectionTool;
import com.fentera.skin.manager.entity.AttrFactory;
import com.fentera.skin.manager.entity.ComiImageViewAttr;
import com.fentera.skin.manager.entity.SkinAttr;
import com.fentera.skin.manager.entity.SkinItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 皮肤替换代理类<br>
 * 工厂构造View，并对支持换肤的View进行缓存
 *
 */
public class SkinInflaterFactory implements LayoutInflater.Factory {

    /**
     * Grows with every skinnable view inflated through this factory; nothing here removes entries.
     */
    private List<SkinItem> mSkinItems = new ArrayList<>();

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // 初始化Fresco
        ComiFrescoLoader.getInstance().init(AppInfo.getApplicationContext());

        // A view opts out with skin_enable=false; returning null then lets the inflater create the
        // view itself.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SkinView);
        boolean enableSkin;
        try {
            enableSkin = a.getBoolean(R.styleable.SkinView_skin_enable, true);
        } finally {
            a.recycle();
        }
        if (!enableSkin) {
            return null;
        }

        View view = createView(context, name, attrs);
        if (view == null) {
            return null;
        }
        SkinItem skinItem = parseSkinAttr(context, view, attrs);

        if (skinItem != null) {
            mSkinItems.add(skinItem);
            // A view inflated under the default skin already carries the right resources, so only
            // a non-default skin needs an immediate apply.
            if (!SkinManager.getInstance().isDefaultSkin()) {
                skinItem.apply(attrs);
            }
        }

        return view;
    }

    private View createView(Context context, String name, AttributeSet attrs) {
        View view = null;
        try {
            // An unqualified tag gets a platform prefix: "View" is tried in android.view, anything
            // else in android.widget. Dotted names are used as given.
            if (-1 == name.indexOf('.')) {
                // 扩展逻辑：如果为android原生控件
                if ("View".equals(name)) {
                    view = LayoutInflater.from(context).createView(name, "android.view.", attrs);
                }
                // 如果还是为空，则按照标准流程走
                if (view == null) {
                    view = LayoutInflater.from(context).createView(name, "android.widget.", attrs);
                }
            } else {
                view = LayoutInflater.from(context).createView(name, null, attrs);
            }
        } catch (Exception e) {
            // ignore
        }
        // Any creation failure leaves view null, so onCreateView returns null and the inflater
        // handles the tag.
        return view;
    }

    private SkinItem parseSkinAttr(Context context, View view, AttributeSet attrs) {
        List<SkinAttr> skinAttrs = new ArrayList<SkinAttr>();
        int resourceId;
        String attrName;
        for (int i = 0; i < attrs.getAttributeCount(); ++i) {
            attrName = attrs.getAttributeName(i);
            String attrValue = attrs.getAttributeValue(i);
            if (!AttrFactory.isSupportedAttr(attrName)) {
                continue;
            }

            // Compiled layouts give resource references as "@" plus a decimal id, e.g.
            // "@2131099648" parses to 2131099648. Literal values are skipped because there is no
            // resource to swap.
            if (attrValue.startsWith("@")) {
                try {
                    resourceId = Integer.parseInt(attrValue.substring(1));
                    SkinAttr mSkinAttr = AttrFactory.get(attrName, resourceId,
                            context.getResources().getResourceEntryName(resourceId),
                            context.getResources().getResourceTypeName(resourceId));
                    if (mSkinAttr != null) {
                        skinAttrs.add(mSkinAttr);
                    }
                } catch (NumberFormatException | Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        // 对于ComiImageView单独处理
        if (view instanceof IComiImageView) {
            // Views implementing IComiImageView get an extra attribute even without matching XML
            // attributes, so they are always cached.
            skinAttrs.add(new ComiImageViewAttr());
        }

        if (!CollectionTool.isEmpty(skinAttrs)) {
            return new SkinItem(view, skinAttrs);
        } else {
            return null;
        }
    }

    /**
     * Passing null instead of an AttributeSet re-applies each cached item outside inflation; an
     * empty cache makes this a no-op.
     */
    public void applySkin() {
        if (CollectionTool.isEmpty(mSkinItems)) {
            return;
        }
        for (SkinItem si : mSkinItems) {
            si.apply(null);
        }
    }

}
