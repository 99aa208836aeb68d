/*
 * Sets up process-wide libraries once, when the Android application starts. These are a helper
 * toolbox, SDK debug logging, the skin-changing framework with inflaters for AppCompat, Material,
 * ConstraintLayout and CardView widgets, vector drawable support for older systems, and the Logger
 * library with a fixed tag. All of it runs in onCreate, before any activity is created, so later
 * code can rely on these being ready.
 */
package com.vellalia.comico.app;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

import com.vellalia.comico.utils.ToolBox;
import com.vellalia.sdk.core.utils.LeyoLogUtil;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import skin.support.SkinCompatManager;
import skin.support.app.SkinAppCompatViewInflater;
import skin.support.app.SkinCardViewInflater;
import skin.support.constraint.app.SkinConstraintViewInflater;
import skin.support.design.app.SkinMaterialViewInflater;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ToolBox.init(this, null);
        // Debug logging is switched on unconditionally here, whatever the build type.
        LeyoLogUtil.setDebug(true);
        // withoutActivity binds the skin manager to the application, and each addInflater lets
        // skins restyle that widget family. loadSkin comes last so the inflaters and flags are
        // already registered when the skin is applied.
        SkinCompatManager.withoutActivity(this)                         // 换肤框架初始化
                .addInflater(new SkinAppCompatViewInflater())           // 基础控件换肤初始化
                .addInflater(new SkinMaterialViewInflater())            // material design 控件换肤初始化
                .addInflater(new SkinConstraintViewInflater())          // ConstraintLayout 控件换肤初始化
                .addInflater(new SkinCardViewInflater())                // CardView 控件换肤初始化
                .setSkinStatusBarColorEnable(true)                     // 开启状态栏换肤
                .setSkinAllActivityEnable(true)                       // 全局开启换肤
                .loadSkin();
        //兼容低版本系统的矢量图标
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Thread info is hidden, and every message carries the same tag as the TAG constant in
        // CategoryInfoColor.
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)  // Whether to show thread info or not
                .tag("LeyoGameSDK")   // Global tag for every log
                .build();
        // Logger prints nothing until an adapter is added, so this line turns on its output to
        // logcat with the format built above.
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy));
    }
}
