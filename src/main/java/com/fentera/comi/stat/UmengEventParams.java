/*
 * Builds the string-to-string map that analytics events take, and each put returns this so calls
 * chain. Long, int and boolean values are converted with String.valueOf, so put("n", 3) stores
 * "3". A repeated key overwrites the earlier value.
 */
package com.fentera.comi.stat;

import java.util.HashMap;

public class UmengEventParams {

    /**
     * Public so callers such as UiStat can pass it straight to UmengStat.
     */
    public HashMap<String, String> mKeyValues = new HashMap<String, String>();

    public UmengEventParams put(String key, long value) {
        mKeyValues.put(key, String.valueOf(value));
        return this;
    }

    public UmengEventParams put(String key, String value) {
        mKeyValues.put(key, value);
        return this;
    }

    public UmengEventParams put(String key, int value) {
        mKeyValues.put(key, String.valueOf(value));
        return this;
    }

    public UmengEventParams put(String key, boolean value) {
        mKeyValues.put(key, String.valueOf(value));
        return this;
    }
}
