/* Stand-in for the QQ Wallet pay SDK (not served): as on a phone without QQ, nothing is paid. */
package com.tencent.mobileqq.openpay.api;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public interface IOpenApiListener {
    void onOpenResponse(BaseResponse response);
}
