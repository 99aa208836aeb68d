/*
 * Marker event with no fields beyond the inherited timestamp.
 */
package com.fentera.comi.event;

public class SystemPackageEvent extends AbstractEvent {
}
