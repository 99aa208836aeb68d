/*
 * Observer told after the active skin changes so it can restyle itself.
 */
package com.fentera.skin.manager.listener;

/**
 * 皮肤加载成功通知对象
 *
 */
public interface ISkinUpdate {
    void onThemeUpdate();
}
