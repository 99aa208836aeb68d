/* Stand-in for the QQ Wallet pay SDK (not served): as on a phone without QQ, nothing is paid. */
package com.tencent.mobileqq.openpay.data.base;

public abstract class BaseResponse {
    public int retCode = -1;
    public String retMsg;

    public boolean isSuccess() {
        return retCode == 0;
    }
}
