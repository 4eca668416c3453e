/*
 * Stand-in for the Google Play services Nearby Connections type of the same name, which no
 * registry here serves; written from this app's callers. See ConnectionsClient.
 */
package com.google.android.gms.nearby.connection;

/** How endpoints may connect; in the loopback every strategy lets any endpoint connect to any other. */
public final class Strategy {

    public static final Strategy P2P_STAR = new Strategy();

    private Strategy() {
    }
}
