/*
 * Maps categories to color resource ids for tags. A category-id string is resolved through
 * BaseData to a list, and the first entry in that list decides the color. That entry's color_id
 * picks the color when non-zero; otherwise its numeric category_id is matched against fixed ids
 * and then hundred-wide ranges. Every path falls back to purple, so a null, empty or unknown
 * category still gets a color. The alpha flag swaps in the translucent variant of the same hue,
 * and getColorResOfCategory turns the opaque color into a selector drawable.
 */
package com.vellalia.comico.category;

import com.fentera.comi.data.model.CategoryInfo;
import com.icomicohd.comi.R;
import com.vellalia.comico.config.BaseData;
import com.vellalia.comico.utils.TextTool;

import java.util.List;

/**
 * description 用于获取分类的颜色
 */

public class CategoryInfoColor {
    private static final String TAG = "LeyoGameSDK";

    /**
     * 获取一个标签的颜色（颜色标签可能包含多个分类，根据第一个分类标签确定颜色）
     */
    public static int getColorOfCategory(String category_id, boolean apha) {
        CategoryInfo categoryInfo = null;
        if (!TextTool.isEmpty(category_id)) {
            // A null or empty list is treated the same as an empty id: categoryInfo stays null and
            // resolves to purple.
            List<CategoryInfo> categoryInfos = BaseData.getCategorys(category_id);
            if (categoryInfos != null && categoryInfos.size() > 0) {
                categoryInfo = categoryInfos.get(0);
            }
        }

        return getCategoryColorFromInfo(categoryInfo, apha);
    }

    /**
     * 获取一个分类标签对应的颜色背景资源
     */
    public static int getColorResOfCategory(CategoryInfo categoryInfo) {
        // The opaque colors are compared because alpha is false here. For example, color_id 3
        // gives category_green and therefore the green selector.
        int resID = getCategoryColorFromInfo(categoryInfo, false);
        if (resID == R.color.category_blue) {
            return R.drawable.selector_category_background_blue;
        } else if (resID == R.color.category_pink) {
            return R.drawable.selector_category_background_pink;
        } else if (resID == R.color.category_green) {
            return R.drawable.selector_category_background_green;
        } else if (resID == R.color.category_orange) {
            return R.drawable.selector_category_background_orange;
        } else {
            // Purple, and any resource not matched above, ends here, so purple is the drawable
            // fallback.
            return R.drawable.selector_category_background_purple;
        }
    }

    /**
     * 根据分类信息返回对应的颜色
     *
     * @param alpha 是否需要透明度
     */
    public static int getCategoryColorFromInfo(CategoryInfo categoryInfo, boolean alpha) {
        if (categoryInfo == null) {
            return alpha ? R.color.category_purple_alpha : R.color.category_purple;
        }

        // An explicit color_id overrides the id rule. For example, color_id 2 returns pink even
        // for category 150, which the range rule would make blue.
        if (categoryInfo.color_id != 0) {
            switch (categoryInfo.color_id) {
                case 1:
                    return alpha ? R.color.category_blue_alpha : R.color.category_blue;
                case 2:
                    return alpha ? R.color.category_pink_alpha : R.color.category_pink;
                case 3:
                    return alpha ? R.color.category_green_alpha : R.color.category_green;
                case 4:
                    return alpha ? R.color.category_orange_alpha : R.color.category_orange;
                default:
                    // Unknown codes such as 5 or -1 fall back to purple.
                    return alpha ? R.color.category_purple_alpha : R.color.category_purple;
            }
        } else {
            // A color_id of 0 defers to the category id, so category 310 gives green.
            return getCategoryColorByID(categoryInfo.category_id, alpha);
        }
    }

    /**
     * 获取对应分类ID下的颜色
     */
    public static int getCategoryColorByID(long categoryId, boolean alpha) {
        //rule：
        //蓝色：   100-200，以及10、16、21
        //粉色：   200-300，以及11、20、22、24
        //绿色：   300-400，以及12、17、19
        //橙色：   400-500，以及15、18、23
        //紫色：   13、14、28，以及其他标签
        if (categoryId == 10 || categoryId == 16 || categoryId == 21) { // 蓝色标签
            return alpha ? R.color.category_blue_alpha : R.color.category_blue;
        } else if (categoryId == 11 || categoryId == 20 || categoryId == 22 || categoryId == 24) { // 粉色标签
            return alpha ? R.color.category_pink_alpha : R.color.category_pink;
        } else if (categoryId == 12 || categoryId == 17 || categoryId == 19) { // 绿色标签
            return alpha ? R.color.category_green_alpha : R.color.category_green;
        } else if (categoryId == 13 || categoryId == 14 || categoryId == 28) { // 紫色标签
            // These three ids give the same purple as the final else but are listed explicitly.
            return alpha ? R.color.category_purple_alpha : R.color.category_purple;
        } else if (categoryId == 15 || categoryId == 18 || categoryId == 23) { // 橙色标签
            return alpha ? R.color.category_orange_alpha : R.color.category_orange;
        } else if (categoryId >= 100 && categoryId < 200) { // 蓝色标签
            return alpha ? R.color.category_blue_alpha : R.color.category_blue;
        } else if (categoryId >= 200 && categoryId < 300) { // 粉色标签
            return alpha ? R.color.category_pink_alpha : R.color.category_pink;
        } else if (categoryId >= 300 && categoryId < 400) { // 绿色标签
            return alpha ? R.color.category_green_alpha : R.color.category_green;
        } else if (categoryId >= 400 && categoryId < 500) { // 橙色标签
            return alpha ? R.color.category_orange_alpha : R.color.category_orange;
        } else { // 紫色标签
            // Ids from 500 up, 0, negatives and unlisted small ids such as 25 all land here.
            return alpha ? R.color.category_purple_alpha : R.color.category_purple;
        }
    }
}
