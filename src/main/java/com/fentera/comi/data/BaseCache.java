/*
 * Keeps one blacklist of comic ids, shared by the whole process. A static block reads a saved JSON
 * string under "black_list_info" and keeps the black_id of each entry whose black_type is 1. It
 * also reads the on/off flag from "black_enable". comicInBlackList is true only when a set exists,
 * the flag is on and the id is in the set. The setters replace the set or the flag for every
 * caller.
 */
package com.fentera.comi.data;

import com.fentera.comi.task.business.BlackListTask;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.PreferenceTool;

import java.util.HashSet;
import java.util.Set;

public class BaseCache {
    private static Set<Long> mBlackComicList;
    private static boolean mBlackListActive;

    static {
        // BlackList
        BlackListTask.BlackListResult cacheResult = ComiParser.fromJson(PreferenceTool.loadString("black_list_info"), BlackListTask.BlackListResult.class);
        if(null != cacheResult && null != cacheResult.black_list) {
            mBlackComicList = new HashSet<>();
            for(BlackListTask.BlackList item : cacheResult.black_list) {
                if(item.black_type == 1) {
                    mBlackComicList.add(item.black_id);
                }
            }
        }
        mBlackListActive = (1 == PreferenceTool.loadInt("black_enable"));
    }

    public static boolean comicInBlackList(long comicId) {
        // When no saved list could be parsed and none has been set, the set is null, so no comic
        // counts as blocked.
        if(null != mBlackComicList && mBlackListActive && mBlackComicList.contains(comicId)) {
            return true;
        }
        return false;
    }

    public static void setBlackListActive(boolean active) {
        mBlackListActive = active;
    }

    public static boolean getBlackListActive() {
        return mBlackListActive;
    }

    public static void setBlackComicList(Set<Long> blackList) {
        mBlackComicList = blackList;
    }
}
