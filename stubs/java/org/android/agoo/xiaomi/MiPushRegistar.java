/*
 * Stand-in for the Umeng MiPush channel (org.android.agoo.xiaomi), which can't be had. A plain
 * stand-in: there is no Xiaomi push service here, so registering does nothing.
 */
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {
    public static void register(Context context, String appId, String appKey) {
    }
}
