/*
 * Event carrying a single untyped key, mRecKey, for receivers to match on.
 */
package com.fentera.comi.event;

public class RelatedRecEvent extends AbstractEvent {

    public Object mRecKey;

}
