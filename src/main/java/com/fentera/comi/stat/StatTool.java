/*
 * Starts the analytics SDK with the app key found under the meta-data key UMENG_APPKEY and the
 * current channel ID.
 */
package com.fentera.comi.stat;

import android.content.Context;
import android.support.annotation.NonNull;

import com.fentera.comi.toolbox.AppInfo;

public class StatTool {

    public static void initStat(@NonNull Context context) {
        UmengStat.init(context, AppInfo.getMetaDataString("UMENG_APPKEY"), AppInfo.getChannelID());
    }
}
