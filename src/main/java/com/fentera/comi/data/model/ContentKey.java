/*
 * Identifies a piece of content by its kind (FOR_COMIC or FOR_ANIME) plus a numeric id, so it can
 * serve as a hash-map key; equals and hashCode both depend on just these two fields, so equal keys
 * always hash alike.
 */
package com.fentera.comi.data.model;

import com.fentera.comi.data.IUnProguardComi;

public class ContentKey implements IUnProguardComi {
    public static final int FOR_COMIC = 1;
    public static final int FOR_ANIME = 2;

    private static final ContentKey mStaticKey = new ContentKey(0, 0l);

    private long common_id;
    private int content_for;

    public ContentKey(int content_for, long id) {
        this.common_id = id;
        this.content_for = content_for;
    }

    @Override
    public int hashCode() {
        // Puts the kind in bits 24 and up and ORs in the id only when it is positive, then
        // truncates to int; for example kind 2 and id 5 give (2 << 24) | 5 = 33554437.
        return (int) ((content_for > 0 ? content_for << 24 : 0) | (common_id > 0 ? common_id : 0));
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof ContentKey) {
            ContentKey key = (ContentKey) object;
            if (key.content_for == content_for && key.common_id == common_id) {
                return true;
            }
        }

        return false;
    }

    // Shared instance reused for lookups; not thread-safe
    public static ContentKey staticKey(int content_for, long id) {
        mStaticKey.common_id = id;
        mStaticKey.content_for = content_for;
        return mStaticKey;
    }
}
