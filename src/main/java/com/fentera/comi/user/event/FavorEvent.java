/*
 * Event carrying the outcome of a favorites operation: an operation-type code, the favorites
 * involved and a success flag.
 */
package com.fentera.comi.user.event;

import com.fentera.comi.data.model.Favorites;
import com.fentera.comi.event.AbstractEvent;

import java.util.List;

public class FavorEvent extends AbstractEvent {
    
    public int mFavorOperateType;

    public List<Favorites> mFavorList;
    
    public boolean mSuccess;
}
