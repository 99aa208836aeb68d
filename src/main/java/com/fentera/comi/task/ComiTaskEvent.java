/*
 * Holds an event type and a code; the code stays the failure code until it is set.
 */
package com.fentera.comi.task;

/**
 * task event
 * 
 *
 */
public class ComiTaskEvent {
    public int mEventType;
    public int mEventCode;
    
    public ComiTaskEvent(int type) {
        mEventCode = ComiTaskBase.EVENT_CODE_FAL;
        mEventType = type;
    }
}
