/*
 * Stand-in for the Google Play services Nearby Connections type of the same name, which no
 * registry here serves; written from this app's callers. See ConnectionsClient.
 */
package com.google.android.gms.nearby.connection;

public final class DiscoveredEndpointInfo {

    private final String endpointName;

    DiscoveredEndpointInfo(String endpointName) {
        this.endpointName = endpointName;
    }

    public String getEndpointName() {
        return endpointName;
    }
}
