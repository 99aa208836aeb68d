/*
 * Event with a praise flag and count, set through the two-argument constructor or left at false
 * and 0.
 */
package com.fentera.comi.event;

public class PraiseNotifyEvent extends AbstractEvent {

    public boolean isPraise;
    public int praiseCount;

    public PraiseNotifyEvent() {

    }

    public PraiseNotifyEvent(boolean isPraise, int praiseCount) {
        this.isPraise = isPraise;
        this.praiseCount = praiseCount;
    }
}
