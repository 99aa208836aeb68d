/*
 * Adds 0.5 before truncating, which rounds non-negative results: 3 dp at density 1.5 is 4.5,
 * giving 5.
 */
package com.vellalia.sdk.core.utils;

import android.content.Context;

public class DensityUtil {
    /**
     * dp to pixels, rounded.
     */
    public static int dip2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
