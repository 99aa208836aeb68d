/* Stand-in for the QQ Wallet pay SDK (not served): as on a phone without QQ, nothing is paid. */
package com.tencent.mobileqq.openpay.data.pay;

public class PayApi {
    public String appId;
    public String serialNumber;
    public String callbackScheme;
    public String tokenId;
    public String pubAcc;
    public String pubAccHint;
    public String nonce;
    public long timeStamp;
    public String bargainorId;
    public String sig;
    public String sigType;

    public boolean checkParams() {
        return appId != null && tokenId != null && sig != null && bargainorId != null && nonce != null;
    }
}
