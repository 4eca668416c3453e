/*
 * Stand-in for Google Play services' Nearby Connections client, which no registry here serves;
 * written from this app's callers. Instead of radio it is an in-process loopback: every client of
 * the same application is one endpoint in the same room. Advertisers are found by the discoverers
 * of their service id, a connection is made when both sides accept, payloads go to the peer's
 * PayloadCallback, and every callback arrives on the main looper.
 */
package com.google.android.gms.nearby.connection;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Endpoints are found, connected and sent payloads only among the other clients in the same room
 * that hold the same application Context, and the AdvertisingOptions and DiscoveryOptions
 * arguments are never read.
 */
public class ConnectionsClient {

    private static final AtomicInteger nextId = new AtomicInteger(0x1000);

    private final Context application;
    private final Collection<ConnectionsClient> room;
    private final String id = Integer.toHexString(nextId.getAndIncrement()).toUpperCase();
    private String advertisedName, advertisedService, discoveredService;
    private ConnectionLifecycleCallback advertisingCallback;
    private EndpointDiscoveryCallback discoveryCallback;
    private final Map<String, Link> links = new HashMap<>();

    // This side of a connection with one peer.
    private static class Link {
        final ConnectionLifecycleCallback lifecycleCallback;
        PayloadCallback payloadCallback;
        Boolean accepted;
        boolean connected;

        Link(ConnectionLifecycleCallback lifecycleCallback) {
            this.lifecycleCallback = lifecycleCallback;
        }
    }

    public ConnectionsClient(Context application, Collection<ConnectionsClient> clients) {
        this.application = application;
        this.room = clients;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private List<ConnectionsClient> others() {
        List<ConnectionsClient> others = new ArrayList<>();
        synchronized (Nearby.class) {
            for (ConnectionsClient client : room) {
                if (client != this && client.application == application) {
                    others.add(client);
                }
            }
        }
        return others;
    }

    private ConnectionsClient find(String endpointId) {
        for (ConnectionsClient client : others()) {
            if (client.id.equals(endpointId)) {
                return client;
            }
        }
        return null;
    }

    private static <T> Task<T> failure(int statusCode) {
        return Tasks.forException(new ApiException(new Status(statusCode)));
    }

    private void found(ConnectionsClient discoverer) {
        EndpointDiscoveryCallback callback = discoverer.discoveryCallback;
        DiscoveredEndpointInfo info = new DiscoveredEndpointInfo(advertisedName);
        post(() -> callback.onEndpointFound(id, info));
    }

    public Task<Void> startAdvertising(String name, String serviceId, ConnectionLifecycleCallback callback, AdvertisingOptions options) {
        advertisedName = name;
        advertisedService = serviceId;
        advertisingCallback = callback;
        for (ConnectionsClient client : others()) {
            if (serviceId.equals(client.discoveredService)) {
                found(client);
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Void> startDiscovery(String serviceId, EndpointDiscoveryCallback callback, DiscoveryOptions options) {
        discoveredService = serviceId;
        discoveryCallback = callback;
        for (ConnectionsClient client : others()) {
            if (serviceId.equals(client.advertisedService)) {
                client.found(this);
            }
        }
        return Tasks.forResult(null);
    }

    public void stopAdvertising() {
        if (advertisedService != null) {
            for (ConnectionsClient client : others()) {
                if (advertisedService.equals(client.discoveredService)) {
                    EndpointDiscoveryCallback callback = client.discoveryCallback;
                    post(() -> callback.onEndpointLost(id));
                }
            }
        }
        advertisedService = null;
        advertisingCallback = null;
    }

    public void stopDiscovery() {
        discoveredService = null;
        discoveryCallback = null;
    }

    public Task<Void> requestConnection(String name, String endpointId, ConnectionLifecycleCallback callback) {
        ConnectionsClient advertiser = find(endpointId);
        if (advertiser == null || advertiser.advertisingCallback == null) {
            return failure(ConnectionsStatusCodes.STATUS_ERROR);
        }
        Link advertiserLink = new Link(advertiser.advertisingCallback);
        Link requesterLink = new Link(callback);
        advertiser.links.put(id, advertiserLink);
        links.put(endpointId, requesterLink);
        ConnectionInfo requesterInfo = new ConnectionInfo(name), advertiserInfo = new ConnectionInfo(advertiser.advertisedName);
        post(() -> advertiserLink.lifecycleCallback.onConnectionInitiated(id, requesterInfo));
        post(() -> requesterLink.lifecycleCallback.onConnectionInitiated(endpointId, advertiserInfo));
        return Tasks.forResult(null);
    }

    public Task<Void> acceptConnection(String endpointId, PayloadCallback payloadCallback) {
        return decide(endpointId, payloadCallback, true);
    }

    public Task<Void> rejectConnection(String endpointId) {
        return decide(endpointId, null, false);
    }

    // Both sides hear the result once: rejected as soon as either rejects, connected when both accept.
    private Task<Void> decide(String endpointId, PayloadCallback payloadCallback, boolean accept) {
        Link link = links.get(endpointId);
        if (link == null) {
            return failure(ConnectionsStatusCodes.STATUS_ERROR);
        }
        link.payloadCallback = payloadCallback;
        link.accepted = accept;
        ConnectionsClient peer = find(endpointId);
        Link peerLink = peer == null ? null : peer.links.get(id);
        if (peerLink == null || !accept || Boolean.FALSE.equals(peerLink.accepted)) {
            links.remove(endpointId);
            if (peerLink != null) {
                peer.links.remove(id);
                report(peerLink, id, ConnectionsStatusCodes.STATUS_CONNECTION_REJECTED);
            }
            report(link, endpointId, ConnectionsStatusCodes.STATUS_CONNECTION_REJECTED);
        } else if (Boolean.TRUE.equals(peerLink.accepted)) {
            link.connected = peerLink.connected = true;
            report(peerLink, id, ConnectionsStatusCodes.STATUS_OK);
            report(link, endpointId, ConnectionsStatusCodes.STATUS_OK);
        }
        return Tasks.forResult(null);
    }

    private static void report(Link link, String endpointId, int statusCode) {
        ConnectionResolution resolution = new ConnectionResolution(new Status(statusCode));
        post(() -> link.lifecycleCallback.onConnectionResult(endpointId, resolution));
    }

    public Task<Void> sendPayload(String endpointId, Payload payload) {
        return sendPayload(Collections.singletonList(endpointId), payload);
    }

    /**
     * An endpoint without a connected link is skipped and the task still succeeds. The receiver
     * gets one SUCCESS transfer update right after onPayloadReceived, and the sender gets none,
     * unlike the real client, which also reports transfer updates to the sender's PayloadCallback.
     */
    public Task<Void> sendPayload(List<String> endpointIds, Payload payload) {
        for (String endpointId : endpointIds) {
            ConnectionsClient peer = find(endpointId);
            Link peerLink = peer == null ? null : peer.links.get(id);
            if (peerLink == null || !peerLink.connected) {
                continue;
            }
            Payload received;
            try {
                received = payload.getType() == Payload.Type.FILE ? Payload.fromJavaFile(receivedFile(payload.fileBytes())) : payload;
            } catch (IOException e) {
                return Tasks.forException(e);
            }
            PayloadCallback callback = peerLink.payloadCallback;
            post(() -> {
                callback.onPayloadReceived(id, received);
                callback.onPayloadTransferUpdate(id, new PayloadTransferUpdate(PayloadTransferUpdate.Status.SUCCESS));
            });
        }
        return Tasks.forResult(null);
    }

    // A received file lands in the temporary folder under Nearby/, named by a number, as a payload id.
    private static File receivedFile(byte[] bytes) throws IOException {
        File folder = new File(System.getProperty("java.io.tmpdir"), "Nearby");
        folder.mkdirs();
        File file = new File(folder, String.valueOf(nextId.getAndIncrement()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    public void disconnectFromEndpoint(String endpointId) {
        Link link = links.remove(endpointId);
        ConnectionsClient peer = find(endpointId);
        Link peerLink = peer == null ? null : peer.links.remove(id);
        if (link != null && link.connected && peerLink != null) {
            post(() -> peerLink.lifecycleCallback.onDisconnected(id));
        }
    }

    /**
     * This only disconnects the links, leaving advertising and discovery running, unlike the real
     * client, whose stopAllEndpoints also stops advertising and discovery.
     */
    public void stopAllEndpoints() {
        for (String endpointId : new ArrayList<>(links.keySet())) {
            disconnectFromEndpoint(endpointId);
        }
    }
}
