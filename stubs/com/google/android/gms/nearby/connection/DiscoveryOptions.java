/*
 * Stand-in for the Google Play services Nearby Connections type of the same name, which no
 * registry here serves; written from this app's callers. See ConnectionsClient.
 */
package com.google.android.gms.nearby.connection;

public final class DiscoveryOptions {

    private final Strategy strategy;

    private DiscoveryOptions(Strategy strategy) {
        this.strategy = strategy;
    }

    public static final class Builder {
        private Strategy strategy = Strategy.P2P_STAR;

        public Builder setStrategy(Strategy strategy) {
            this.strategy = strategy;
            return this;
        }

        public DiscoveryOptions build() {
            return new DiscoveryOptions(strategy);
        }
    }
}
