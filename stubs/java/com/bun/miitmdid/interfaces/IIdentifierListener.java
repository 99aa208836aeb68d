/*
 * Stand-in for the MSA device-id SDK (com.bun.miitmdid), which is not served: the answer to
 * MdidSdkHelper.InitSdk.
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier idSupplier);
}
