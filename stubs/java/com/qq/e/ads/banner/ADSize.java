/* Stand-in for the GDT ad SDK's banner size (the SDK is not served). */
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
