package com.fentera.comi.data.model;

import com.fentera.comi.data.IUnProguardComi;

/** A privilege unlocked from a user level (or by VIP), named by its function key. */
public class PrivilegeInfo implements IUnProguardComi {
    public String function;
    public int level;
    public String title;
    public String small_img_url;
    public String url;
}
