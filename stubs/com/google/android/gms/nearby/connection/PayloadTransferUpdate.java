/*
 * Stand-in for the Google Play services Nearby Connections type of the same name, which no
 * registry here serves; written from this app's callers. See ConnectionsClient.
 */
package com.google.android.gms.nearby.connection;

public final class PayloadTransferUpdate {

    public static final class Status {
        public static final int SUCCESS = 1;

        private Status() {
        }
    }

    private final int status;

    PayloadTransferUpdate(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
