package com.fentera.comi.data.model;

import com.fentera.comi.data.IUnProguardComi;

/** A recharge (coin or VIP) card on sale; status 0 means it can be bought. */
public class RechargeCardInfo implements IUnProguardComi {
    public String card_id;
    public String name;
    public String price;
    public String card_desc;
    public String label;
    public int status;
}
