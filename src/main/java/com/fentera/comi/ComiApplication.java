package com.fentera.comi;

import android.content.Context;

import com.fentera.comi.support.network.NetworkStateReceiver;
import com.fentera.comi.toolbox.ToolBox;
import com.vellalia.comico.app.MyApplication;

/**
 * The application of both versions: the other version's start-up runs first, then this one's
 * tools get the process context before any screen reads them.
 */
public class ComiApplication extends MyApplication {
    public static Context APP_CONTEXT;

    @Override
    public void onCreate() {
        APP_CONTEXT = getApplicationContext();
        ToolBox.init(APP_CONTEXT, null);
        NetworkStateReceiver.register(APP_CONTEXT);
        super.onCreate();
    }
}
