/* Stand-in for the Weibo SDK 4.x API (the served 11.x differs): behaves as on a phone without Weibo installed. */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {
    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
