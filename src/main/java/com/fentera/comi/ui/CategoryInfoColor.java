/*
 * Maps a category to one of five theme colors (blue, pink, green, orange, purple) as a color
 * resource ID, optionally the alpha variant, and to the matching background selector drawable. A
 * lookup by name takes the first CategoryInfo from BaseData. getCategoryColorFromInfo then picks a
 * color by color_id and hands color_id 0 to getCategoryColorByID, which chooses by category_id.
 * Purple is the fallback at every step.
 */
package com.fentera.comi.ui;

import com.fentera.comi.data.BaseData;
import com.fentera.comi.data.model.CategoryInfo;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.ui.R;

import java.util.List;

public class CategoryInfoColor {

    /**
     * 获取分区主题色
     *
     * @param category 分区名称
     * @return 主题色值
     */
    public static int getColorOfCategory(String category, boolean needAlpha) {
        // An empty name or a null or empty list leaves info null, which yields purple. When
        // several categories share the name, only the first one is used.
        List<CategoryInfo> infoList = null;
        CategoryInfo info = null;
        if (!TextTool.isEmpty(category)) {
            infoList = BaseData.getCategorys(category);
            if (infoList != null && infoList.size() > 0) {
                info = infoList.get(0);
            }
        }

        return getCategoryColorFromInfo(info, needAlpha);
    }

    /**
     * Asks for the opaque color so the result can be compared with the non-alpha resource IDs
     * below. Purple and any unmatched value fall through to the purple selector. For example,
     * color_id 0 with category_id 250 resolves to pink and returns the pink selector.
     */
    public static int getColorResOfCategory(CategoryInfo info) {
        int colorId = getCategoryColorFromInfo(info, false);
        if (colorId == R.color.category_blue) {
            return R.drawable.selector_category_background_blue;
        }
        else if (colorId == R.color.category_pink) {
            return R.drawable.selector_category_background_pink;
        }
        else if (colorId == R.color.category_green) {
            return R.drawable.selector_category_background_green;
        }
        else if (colorId == R.color.category_orange) {
            return R.drawable.selector_category_background_orange;
        }

        return R.drawable.selector_category_background_purple;
    }

    public static int getCategoryColorFromInfo(CategoryInfo info, boolean needAlpha) {
        int colorId = needAlpha ? R.color.category_purple_alpha : R.color.category_purple;
        if (info != null) {
            // Values 1 to 4 pick a fixed color and 0 defers to the category ID. Any other value,
            // negatives included, gives purple. The default label placed before case 0 does not
            // change this, because every case ends with a break.
            switch (info.color_id) {
                case 1 :
                    colorId = needAlpha ? R.color.category_blue_alpha : R.color.category_blue;
                    break;
                case 2 :
                    colorId = needAlpha ? R.color.category_pink_alpha : R.color.category_pink;
                    break;
                case 3 :
                    colorId = needAlpha ? R.color.category_green_alpha : R.color.category_green;
                    break;
                case 4 :
                    colorId = needAlpha ? R.color.category_orange_alpha : R.color.category_orange;
                    break;
                default :
                    colorId = needAlpha ? R.color.category_purple_alpha : R.color.category_purple;
                    break;
                case 0:
                    // 未指定颜色时按分区ID决定
                    colorId = getCategoryColorByID(info.category_id, needAlpha);
                    break;
            }
        }

        return colorId;
    }

    /**
     * 获取主题色的ID
     *
     * @param categoryId 分区ID
     * @return 主题色值
     */
    private static int getCategoryColorByID(long categoryId, boolean needAlpha) {
        int colorId = needAlpha ? R.color.category_purple_alpha : R.color.category_purple;
        // Explicit IDs below 100 are checked before the hundred-wide ranges, and the two do not
        // overlap. Examples: 16 gives blue, 28 gives purple, 150 gives blue and 420 gives orange.
        // IDs such as 5, 50, 500 or a negative ID keep the purple default.
        if (categoryId == 10 || categoryId == 16 || categoryId == 21) {
            colorId = needAlpha ? R.color.category_blue_alpha : R.color.category_blue;
        } else if ((categoryId == 11 | categoryId == 20 | categoryId == 24 | categoryId == 22)) {
            colorId = needAlpha ? R.color.category_pink_alpha : R.color.category_pink;
        } else if (categoryId == 12 | categoryId == 17 | categoryId == 19) {
            colorId = needAlpha ? R.color.category_green_alpha : R.color.category_green;
        } else if (categoryId == 13 | categoryId == 14 | categoryId == 28) {
            colorId = needAlpha ? R.color.category_purple_alpha : R.color.category_purple;
        } else if (categoryId == 15 | categoryId == 18 | categoryId == 23) {
            colorId = needAlpha ? R.color.category_orange_alpha : R.color.category_orange;
        } else if (categoryId >= 100 && categoryId < 200) {
            colorId = needAlpha ? R.color.category_blue_alpha : R.color.category_blue;
        } else if (categoryId >= 200 && categoryId < 300) {
            colorId = needAlpha ? R.color.category_pink_alpha : R.color.category_pink;
        } else if (categoryId >= 300 && categoryId < 400) {
            colorId = needAlpha ? R.color.category_green_alpha : R.color.category_green;
        } else if (categoryId >= 400 && categoryId < 500) {
            colorId = needAlpha ? R.color.category_orange_alpha : R.color.category_orange;
        }
        return colorId;
    }


}
