/*
 * Stand-in for the MSA device-id SDK (com.bun.miitmdid), which is not served: what a supported
 * device supplies.
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
