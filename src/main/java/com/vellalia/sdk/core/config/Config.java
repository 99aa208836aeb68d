/*
 * Constants: the SDK version string and the "leyo_user_id" string.
 */
package com.vellalia.sdk.core.config;

public class Config {
    public static final String SDK_VERSION = "1.1.6";

    public static final String LEYO_USER_ID = "leyo_user_id";
}
