/*
 * Stand-in for the Umeng Huawei push channel (org.android.agoo.huawei), which can't be had. A
 * plain stand-in: there is no Huawei push service here, so registering does nothing.
 */
package org.android.agoo.huawei;

import android.content.Context;

public class HuaWeiRegister {
    public static void register(Context context) {
    }
}
