/*
 * Event carrying the outcome of a bookmark operation: an operation-type code, the bookmarks
 * involved and a success flag.
 */
package com.fentera.comi.user.event;

import com.fentera.comi.data.model.Bookmark;
import com.fentera.comi.event.AbstractEvent;

import java.util.List;

public class BookmarkEvent extends AbstractEvent {
    
    public int mBookmarkOperateType;
    
    public List<Bookmark> mBookmarkList;
    
    public boolean mSuccess;
}
