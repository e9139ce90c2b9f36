package com.android.installreferrer.api;

import android.content.Context;
import android.os.RemoteException;

/**
 * Stand-in for the Play Store's install referrer client: answers with the referrer that this
 * install came with, as set by setInstallReferrer (a test's or a try's call); with none set it
 * answers FEATURE_NOT_SUPPORTED, as a device without the store does.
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

    private boolean ready;

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Sets the referrer this install came with; null for none. */
    public static void setInstallReferrer(String referrerUrl, long installBeginTimestampSeconds) {
        installReferrer = referrerUrl == null ? null : new ReferrerDetails(referrerUrl, installBeginTimestampSeconds);
    }

    public void startConnection(InstallReferrerStateListener listener) {
        ready = installReferrer != null;
        listener.onInstallReferrerSetupFinished(ready ? InstallReferrerResponse.OK : InstallReferrerResponse.FEATURE_NOT_SUPPORTED);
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
