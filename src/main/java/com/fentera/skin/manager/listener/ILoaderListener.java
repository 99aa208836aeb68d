/*
 * Callback pair a skin switch reports to: one success, one failure.
 */
package com.fentera.skin.manager.listener;

/**
 * 调肤监听器
 *
 */
public interface ILoaderListener {
    void onSuccess();

    void onFailed();
}
