/*
 * Event signalling a change in the user cache, whose kind is one of the USER_CACHE_* codes 1 to 4.
 */
package com.fentera.comi.user.event;

import com.fentera.comi.event.AbstractEvent;

public class UserCacheEvent extends AbstractEvent {

    public static final int USER_CACHE_REFRESH = 1;
    
    public static final int USER_CACHE_EVENT_CONTENT_INFO_UPDATE = 2;
    
    public static final int USER_CACHE_EVENT_CONTENT_INFO_REFRESH = 3;
    
    public static final int USER_CACHE_EVENT_EPISODE_INFO_UPDATE = 4;
    
    /**
     * Starts at 0, which matches none of the USER_CACHE_* codes, so an event left unset names no
     * change kind.
     */
    public int mEventType = 0;
}
