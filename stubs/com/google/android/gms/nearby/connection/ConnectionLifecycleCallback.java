/*
 * Stand-in for the Google Play services Nearby Connections type of the same name, which no
 * registry here serves; written from this app's callers. See ConnectionsClient.
 */
package com.google.android.gms.nearby.connection;

public abstract class ConnectionLifecycleCallback {

    public abstract void onConnectionInitiated(String endpointId, ConnectionInfo connectionInfo);

    public abstract void onConnectionResult(String endpointId, ConnectionResolution resolution);

    public abstract void onDisconnected(String endpointId);
}
