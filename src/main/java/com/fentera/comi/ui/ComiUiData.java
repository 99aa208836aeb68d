/*
 * Holds a fixed table from avatar icon names to drawable resource IDs, filled once when the class
 * loads. It resolves a name to its drawable and gives a default for anything unknown. The key set
 * is exposed so callers can list the available names, which keeps that list and the lookup in
 * step.
 */
package com.fentera.comi.ui;

import android.support.v4.util.ArrayMap;

import com.fentera.comi.toolbox.TextTool;
import com.fentera.ui.R;

import java.util.Map;
import java.util.Set;

public class ComiUiData {

    /**
     * Keys are the literal strings icon_1 through icon_72 with no zero padding, so lookups must
     * match exactly, case included; icon_01 or ICON_1 will not be found. Within this class the map
     * is written only in the static block below.
     */
    private static final Map<String, Integer> mAvatarMap = new ArrayMap<>();
    static {
        mAvatarMap.put("icon_1", R.drawable.avatar_1);
        mAvatarMap.put("icon_2", R.drawable.avatar_2);
        mAvatarMap.put("icon_3", R.drawable.avatar_3);
        mAvatarMap.put("icon_4", R.drawable.avatar_4);
        mAvatarMap.put("icon_5", R.drawable.avatar_5);
        mAvatarMap.put("icon_6", R.drawable.avatar_6);
        mAvatarMap.put("icon_7", R.drawable.avatar_7);
        mAvatarMap.put("icon_8", R.drawable.avatar_8);
        mAvatarMap.put("icon_9", R.drawable.avatar_9);
        mAvatarMap.put("icon_10", R.drawable.avatar_10);
        mAvatarMap.put("icon_11", R.drawable.avatar_11);
        mAvatarMap.put("icon_12", R.drawable.avatar_12);
        mAvatarMap.put("icon_13", R.drawable.avatar_13);
        mAvatarMap.put("icon_14", R.drawable.avatar_14);
        mAvatarMap.put("icon_15", R.drawable.avatar_15);
        mAvatarMap.put("icon_16", R.drawable.avatar_16);
        mAvatarMap.put("icon_17", R.drawable.avatar_17);
        mAvatarMap.put("icon_18", R.drawable.avatar_18);
        mAvatarMap.put("icon_19", R.drawable.avatar_19);
        mAvatarMap.put("icon_20", R.drawable.avatar_20);
        mAvatarMap.put("icon_21", R.drawable.avatar_21);
        mAvatarMap.put("icon_22", R.drawable.avatar_22);
        mAvatarMap.put("icon_23", R.drawable.avatar_23);
        mAvatarMap.put("icon_24", R.drawable.avatar_24);
        mAvatarMap.put("icon_25", R.drawable.avatar_25);
        mAvatarMap.put("icon_26", R.drawable.avatar_26);
        mAvatarMap.put("icon_27", R.drawable.avatar_27);
        mAvatarMap.put("icon_28", R.drawable.avatar_28);
        mAvatarMap.put("icon_29", R.drawable.avatar_29);
        mAvatarMap.put("icon_30", R.drawable.avatar_30);
        mAvatarMap.put("icon_31", R.drawable.avatar_31);
        mAvatarMap.put("icon_32", R.drawable.avatar_32);
        mAvatarMap.put("icon_33", R.drawable.avatar_33);
        mAvatarMap.put("icon_34", R.drawable.avatar_34);
        mAvatarMap.put("icon_35", R.drawable.avatar_35);
        mAvatarMap.put("icon_36", R.drawable.avatar_36);
        mAvatarMap.put("icon_37", R.drawable.avatar_37);
        mAvatarMap.put("icon_38", R.drawable.avatar_38);
        mAvatarMap.put("icon_39", R.drawable.avatar_39);
        mAvatarMap.put("icon_40", R.drawable.avatar_40);
        mAvatarMap.put("icon_41", R.drawable.avatar_41);
        mAvatarMap.put("icon_42", R.drawable.avatar_42);
        mAvatarMap.put("icon_43", R.drawable.avatar_43);
        mAvatarMap.put("icon_44", R.drawable.avatar_44);
        mAvatarMap.put("icon_45", R.drawable.avatar_45);
        mAvatarMap.put("icon_46", R.drawable.avatar_46);
        mAvatarMap.put("icon_47", R.drawable.avatar_47);
        mAvatarMap.put("icon_48", R.drawable.avatar_48);
        mAvatarMap.put("icon_49", R.drawable.avatar_49);
        mAvatarMap.put("icon_50", R.drawable.avatar_50);
        mAvatarMap.put("icon_51", R.drawable.avatar_51);
        mAvatarMap.put("icon_52", R.drawable.avatar_52);
        mAvatarMap.put("icon_53", R.drawable.avatar_53);
        mAvatarMap.put("icon_54", R.drawable.avatar_54);
        mAvatarMap.put("icon_55", R.drawable.avatar_55);
        mAvatarMap.put("icon_56", R.drawable.avatar_56);
        mAvatarMap.put("icon_57", R.drawable.avatar_57);
        mAvatarMap.put("icon_58", R.drawable.avatar_58);
        mAvatarMap.put("icon_59", R.drawable.avatar_59);
        mAvatarMap.put("icon_60", R.drawable.avatar_60);
        mAvatarMap.put("icon_61", R.drawable.avatar_61);
        mAvatarMap.put("icon_62", R.drawable.avatar_62);
        mAvatarMap.put("icon_63", R.drawable.avatar_63);
        mAvatarMap.put("icon_64", R.drawable.avatar_64);
        mAvatarMap.put("icon_65", R.drawable.avatar_65);
        mAvatarMap.put("icon_66", R.drawable.avatar_66);
        mAvatarMap.put("icon_67", R.drawable.avatar_67);
        mAvatarMap.put("icon_68", R.drawable.avatar_68);
        mAvatarMap.put("icon_69", R.drawable.avatar_69);
        mAvatarMap.put("icon_70", R.drawable.avatar_70);
        mAvatarMap.put("icon_71", R.drawable.avatar_71);
        // Adding an avatar needs both a drawable and an entry here. Without the entry,
        // getAvatarResID keeps returning the default for that name and getAvatarKeys never offers
        // it.
        mAvatarMap.put("icon_72", R.drawable.avatar_72);

    }

    public static int getAvatarResID(String iconName) {
        // Names that TextTool treats as empty skip the lookup and go straight to the default.
        if (!TextTool.isEmpty(iconName)) {
            Integer resID = mAvatarMap.get(iconName);
            // A name missing from the table gives a null Integer. Checking for null before
            // unboxing avoids a NullPointerException and falls back to the default. Example:
            // icon_72 returns avatar_72, while icon_73 returns avatar_default.
            if (resID != null) {
                return resID.intValue();
            }
        }

        return R.drawable.avatar_default;
    }

    /**
     * Returns the map's own key view, not a copy, so removing a key through it also drops that
     * entry from the lookup table. Iteration follows ArrayMap's internal layout and is not
     * guaranteed to follow the icon numbers.
     */
    public static Set<String> getAvatarKeys() {
        return mAvatarMap.keySet();
    }
}
