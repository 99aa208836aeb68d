/*
 * Base for event payloads, stamping each with its creation time in milliseconds.
 */
package com.fentera.comi.event;

public abstract class AbstractEvent {

    public long mTimeStamp = System.currentTimeMillis();

}
