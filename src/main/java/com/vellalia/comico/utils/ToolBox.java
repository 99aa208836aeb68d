package com.vellalia.comico.utils;

import android.content.Context;

public class ToolBox {

  static Context APP_CONTEXT;
  static IToolBoxInterface INTERFACE;

  private ToolBox() {}

  /**
   * 初始化函数
   * @param appContext
   * @param listener
   */
  public static void init(Context appContext, IToolBoxInterface listener) {
      // Must be called before ThirdPartTool is first loaded, because that class copies APP_CONTEXT
      // only once.
      APP_CONTEXT = appContext;
      INTERFACE = listener;
  }

  /**
   * ToolBox接口，提供一些ToolBox无法自行处理的接口类
   */
  public interface IToolBoxInterface {
      /**
       * 计算设备ID时回调
       * @param deviceID
       * @param imsi
       * @param androidID
       */
      public void onCalculateDeviceID(String deviceID, String imsi, String androidID);
  }
}
