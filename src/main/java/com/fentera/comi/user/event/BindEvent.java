/*
 * Event reporting a bind task's result; the BIND_* constants give the result codes, zero for
 * success and negative values for the failure cases.
 */
package com.fentera.comi.user.event;

import com.fentera.comi.event.AbstractEvent;

public class BindEvent extends AbstractEvent {
    
    public static final int BIND_ERROR = -100;
    
    public static final int BIND_SUCCESS = 0;
    
    public static final int BIND_USED = -3;
    
    public static final int BIND_BINDED = -2;
    
    public int mTaskType;
    
    public int mRet;
}
