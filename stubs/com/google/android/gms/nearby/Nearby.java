/*
 * Stand-in for Google Play services' Nearby entry point, which no registry here serves; written
 * from this app's callers. Each Context that asks gets its own endpoint of an in-process loopback
 * (see ConnectionsClient), so screens in one process find and talk to each other.
 */
package com.google.android.gms.nearby;

import android.content.Context;

import com.google.android.gms.nearby.connection.ConnectionsClient;

import java.util.Map;
import java.util.WeakHashMap;

public final class Nearby {

    private static final Map<Context, ConnectionsClient> clients = new WeakHashMap<>();

    private Nearby() {
    }

    public static synchronized ConnectionsClient getConnectionsClient(Context context) {
        ConnectionsClient client = clients.get(context);
        if (client == null) {
            client = new ConnectionsClient(context.getApplicationContext(), clients.values());
            clients.put(context, client);
        }
        return client;
    }
}
