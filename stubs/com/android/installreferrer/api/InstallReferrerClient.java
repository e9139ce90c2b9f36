package com.android.installreferrer.api;

import android.content.Context;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the Play Store's install referrer client: answers with the referrer that this
 * install came with, as set by setInstallReferrer (a test's or a try's call); with none set it
 * answers FEATURE_NOT_SUPPORTED, as a device without the store does. A client that connected stays
 * bound to the store's service until endConnection, and is told when that service goes away.
 */
public class InstallReferrerClient {

    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int FEATURE_NOT_SUPPORTED = 2;
    }

    public static final class Builder {
        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    private static ReferrerDetails installReferrer;
    private static final Set<InstallReferrerClient> bound = new LinkedHashSet<>();

    private boolean ready;
    private InstallReferrerStateListener listener;

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Sets the referrer this install came with; null for none. */
    public static void setInstallReferrer(String referrerUrl, long installBeginTimestampSeconds) {
        installReferrer = referrerUrl == null ? null : new ReferrerDetails(referrerUrl, installBeginTimestampSeconds);
    }

    public void startConnection(InstallReferrerStateListener listener) {
        ready = installReferrer != null;
        if (ready) {
            this.listener = listener;
            bound.add(this);
        }
        // This stub answers at once, inside startConnection. The real client answers later, once
        // its bind to the store's service completes.
        listener.onInstallReferrerSetupFinished(ready ? InstallReferrerResponse.OK : InstallReferrerResponse.FEATURE_NOT_SUPPORTED);
    }

    public void endConnection() {
        ready = false;
        bound.remove(this);
    }

    /** The store's service stops (a test's call): each client still bound is told it disconnected. */
    public static void disconnectService() {
        for (InstallReferrerClient client : new ArrayList<>(bound)) {
            client.ready = false;
            client.listener.onInstallReferrerServiceDisconnected();
        }
    }

    public boolean isReady() {
        return ready;
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        if (!ready) {
            throw new RemoteException("not connected");
        }
        return installReferrer;
    }
}
