package com.fentera.comi;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric's host takes this in place of ComiApplication (its Test-prefixed twin): Fresco's
 * native loader can't load Android libraries on the JVM, so it runs in SoLoader's test mode.
 */
public class TestComiApplication extends ComiApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
