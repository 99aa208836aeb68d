/*
 * Plain data holder for one category: id, title and color code, read by CategoryInfoColor to pick
 * a color.
 */
package com.fentera.comi.data.model;

/**
 * description 分类数据结构
 */

public class CategoryInfo {
    public long category_id;
    public String category_title;
    /**
     * Non-zero values 1 to 4 select blue, pink, green and orange in CategoryInfoColor, and any
     * other non-zero value gives purple.
     */
    public int color_id; // 0:根据分类ID确定颜色

    @Override
    public String toString() {
        return "CategoryInfo{" +
                "category_id=" + category_id +
                ", category_title='" + category_title + '\'' +
                ", color_id=" + color_id +
                '}';
    }
}
