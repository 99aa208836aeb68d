/*
 * Event carrying an author operation's type, target author_id, a success flag and a
 * caller-supplied tag.
 */
package com.fentera.comi.user.event;

import com.fentera.comi.event.AbstractEvent;

public class AuthorEvent extends AbstractEvent {
    public String operate_type;
    public long author_id;
    
    public boolean result;
    public Object mTagData;
}
