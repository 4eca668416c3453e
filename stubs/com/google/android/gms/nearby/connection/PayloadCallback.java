/*
 * Stand-in for the Google Play services Nearby Connections type of the same name, which no
 * registry here serves; written from this app's callers. See ConnectionsClient.
 */
package com.google.android.gms.nearby.connection;

public abstract class PayloadCallback {

    public abstract void onPayloadReceived(String endpointId, Payload payload);

    public abstract void onPayloadTransferUpdate(String endpointId, PayloadTransferUpdate update);
}
