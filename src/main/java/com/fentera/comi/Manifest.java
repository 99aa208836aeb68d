/*
 * Holds the app's custom push-receive permission name as a constant.
 */
package com.fentera.comi;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.icomicohd.comi.permission.MIPUSH_RECEIVE";
  }
}
