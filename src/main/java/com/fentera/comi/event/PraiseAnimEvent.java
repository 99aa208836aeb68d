/*
 * Event carrying an int array of locations and a string tag.
 */
package com.fentera.comi.event;

public class PraiseAnimEvent extends AbstractEvent {

    public int[] locations;
    public String tag;
}
