/*
 * Stand-in for the Google Play services Nearby Connections type of the same name, which no
 * registry here serves; written from this app's callers. See ConnectionsClient.
 */
package com.google.android.gms.nearby.connection;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class ConnectionsStatusCodes {

    public static final int STATUS_OK = CommonStatusCodes.SUCCESS;
    public static final int STATUS_ERROR = CommonStatusCodes.ERROR;
    /**
     * Play services gives this code the value 8004, not 100.
     */
    public static final int STATUS_CONNECTION_REJECTED = 100;

    private ConnectionsStatusCodes() {
    }
}
