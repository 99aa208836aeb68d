/*
 * Single-method callback with no arguments, fired on a night-mode click.
 */
package com.vellalia.comico.listener;

public interface NightModleListener {
    public void onNightModeClick();
}
