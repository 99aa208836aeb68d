package com.fentera.comi.event;

/**
 * Posted when the home page's areas should reload their data (after a recharge, a pull to refresh).
 */
public class HomePageRefreshEvent extends AbstractEvent {
}
