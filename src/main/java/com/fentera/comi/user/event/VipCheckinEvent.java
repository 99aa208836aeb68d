/*
 * Event reporting a VIP check-in: a success flag, a type code and the reward count in mRewardKubi.
 */
package com.fentera.comi.user.event;

import com.fentera.comi.event.AbstractEvent;

public class VipCheckinEvent extends AbstractEvent {
    public boolean mSuccess;
    
    public int mType;
    
    public int mRewardKubi;
}
