/*
 * One extension entry of a comic, where usage decides how desc is read. For category entries, desc
 * is resolved through BaseData into category IDs or display text; for every other usage, desc is
 * shown as it is.
 */
package com.fentera.comi.data.model;

import com.fentera.comi.data.BaseData;
import com.fentera.comi.data.IUnProguardComi;
import com.fentera.comi.toolbox.TextTool;

import java.util.List;

public class ContentExtInfo implements IUnProguardComi {

    private static final String EXT_USAGE_TEXT = "text";
    private static final String EXT_USAGE_CATEGORY = "category";

    // "text" | "category" | "xxx"
    public String usage;

    // 标题
    public String title;

    // 描述 | "norm"表示cateogry 是普通标签，"final"表示cat 是完结标签
    public String desc;

    /**
     * Returns null for entries that are not categories.
     */
    public List<Long> getCategoryIDs() {
        if (!isCategory()) {
            return null;
        }

        return BaseData.getCategoryIDList(desc);
    }

    public ContentExtInfo() {
    }

    public ContentExtInfo(ContentExtInfo src) {
        if (null != src) {
            usage = src.usage;
            title = src.title;
            desc = src.desc;
        }
    }

    /**
     * An empty, text or unknown usage returns desc unchanged; only category entries pass desc to
     * BaseData.getCategoryText with false.
     */
    public String getDescTxt() {
        String txt = desc;

        if (!TextTool.isEmpty(usage)) {
            switch (usage) {
                case EXT_USAGE_CATEGORY:
                    txt = BaseData.getCategoryText(desc, false);
                    break;
                case EXT_USAGE_TEXT:
                default:
                    txt = desc;
            }
        }

        return txt;
    }

    public boolean isIntect() {
        return (!TextTool.isEmpty(title) && !TextTool.isEmpty(desc));
    }

    /**
     * The constant is compared first, so a null usage gives false.
     */
    public boolean isCategory() {
        return EXT_USAGE_CATEGORY.equals(usage);
    }

}
