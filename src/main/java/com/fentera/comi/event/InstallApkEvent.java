/*
 * Event carrying the local file path of an APK to install.
 */
package com.fentera.comi.event;

public class InstallApkEvent extends AbstractEvent {

    public String mLocalApkPath;
}
