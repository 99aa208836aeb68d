/*
 * Holds the application context and device-ID callback that the toolbox classes read through
 * package-private static fields; init must precede first use of classes that copy APP_CONTEXT.
 */
package com.fentera.comi.toolbox;

import android.content.Context;

public class ToolBox {
    static Context APP_CONTEXT;
    static IToolBoxInterface INTERFACE;
    private ToolBox(){

    }
    public static void init(Context context, IToolBoxInterface toolBoxInterface){
        APP_CONTEXT = context;
        INTERFACE = toolBoxInterface;
    }

    /**
     * Only DeviceInfo is torn down; APP_CONTEXT and INTERFACE keep their values.
     */
    public static void unInit(){
        DeviceInfo.unInit();
    }

    public interface IToolBoxInterface {
        void onCalculateDeviceID(String DID, String preDID_IMEI,
                                 String preDID_RANDOM);
    }
}
