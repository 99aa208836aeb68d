/*
 * Marker event with no fields beyond the inherited timestamp; receivers react to its type alone.
 */
package com.fentera.comi.event;

public class DutyEvent extends AbstractEvent {
}
