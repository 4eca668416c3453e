/*
 * Stand-in for the Google Play services Nearby Connections type of the same name, which no
 * registry here serves; written from this app's callers. See ConnectionsClient.
 */
package com.google.android.gms.nearby.connection;

/** Options of the loopback, which lets any strategy connect any endpoint to any other (see Strategy). */
public final class DiscoveryOptions {

    public static final class Builder {
        public Builder setStrategy(Strategy strategy) {
            return this;
        }

        public DiscoveryOptions build() {
            return new DiscoveryOptions();
        }
    }
}
