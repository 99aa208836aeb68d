/*
 * Holds the app ID and key strings used to register with the push service.
 */
package com.fentera.comi.push;

public class PushKey {
    // 小米推送

    public static final String MIPUSH_APP_ID = "YOUR_MIPUSH_APP_ID";
    public static final String MIPUSH_APP_KEY = "YOUR_MIPUSH_APP_KEY";
}
