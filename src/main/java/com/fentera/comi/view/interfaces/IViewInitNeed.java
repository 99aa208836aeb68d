/*
 * Paired setup and teardown hooks, onInit and onUnInit, for views.
 */
package com.fentera.comi.view.interfaces;

public interface IViewInitNeed {

    void onInit();

    void onUnInit();
}
