/*
 * Stand-in for the Google Play services Nearby Connections type of the same name, which no
 * registry here serves; written from this app's callers. See ConnectionsClient.
 */
package com.google.android.gms.nearby.connection;

import com.google.android.gms.common.api.Status;

public final class ConnectionResolution {

    private final Status status;

    ConnectionResolution(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
