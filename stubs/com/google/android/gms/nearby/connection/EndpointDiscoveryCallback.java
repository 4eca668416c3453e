/*
 * Stand-in for the Google Play services Nearby Connections type of the same name, which no
 * registry here serves; written from this app's callers. See ConnectionsClient.
 */
package com.google.android.gms.nearby.connection;

public abstract class EndpointDiscoveryCallback {

    public abstract void onEndpointFound(String endpointId, DiscoveredEndpointInfo info);

    public abstract void onEndpointLost(String endpointId);
}
