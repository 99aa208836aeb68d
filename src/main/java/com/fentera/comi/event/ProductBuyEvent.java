/*
 * Event reporting a product purchase by key, status code and product info.
 */
package com.fentera.comi.event;

import com.fentera.comi.data.model.ProductInfo;

public class ProductBuyEvent extends AbstractEvent {

    public String mProductKey; // Key
    public int mRet;           // 购买状态
    public ProductInfo mProductInfo;
}
