/*
 * Event reporting the active network type, defaulting to DeviceInfo.NETWORK_DISCONNECTED until
 * set.
 */
package com.fentera.comi.event;

import com.fentera.comi.toolbox.DeviceInfo;

public class NetworkStateEvent extends AbstractEvent {

    public int mActiveNetworkType = DeviceInfo.NETWORK_DISCONNECTED;
}
