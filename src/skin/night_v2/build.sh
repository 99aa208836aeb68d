#!/bin/sh
# Builds the night skin package into the app's assets (run from anywhere; the Maven build runs it
# before it packs the app's resources, so the asset follows night.xml).
cd "$(dirname "$0")"
aapt package -f -M AndroidManifest.xml -S res -I /usr/share/android-framework-res/framework-res.apk \
    -F ../../main/assets/com.fentera.skin.night_v2.skin
