/*
 * Connects to the Play install referrer service and passes the referrer string and install begin
 * timestamp to a listener. A setup code other than OK, a client that is not ready or a
 * RemoteException reports failure. A dropped service connection triggers a reconnect until the
 * retry budget runs out. The connection is ended after each outcome.
 */
package com.pelvedex.core.internal;

import android.content.Context;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

public class FetchInstallReferrerTask implements InstallReferrerStateListener {

    @Override
    public void onInstallReferrerServiceDisconnected() {
        // fetchAsync sets retryCount to 1, so the first two disconnects reconnect (the count
        // becomes 2, then 3) and the third reports failure: at most two retries.
        if (retryCount < 3) {
            retryCount++;
            client.startConnection(this);
        } else {
            client.endConnection();
            notifyFailure();
        }
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        switch (responseCode) {
            case InstallReferrerClient.InstallReferrerResponse.OK:
                try {
                    // An OK code from a client that is not ready is still treated as failure.
                    if (client.isReady()) {
                        ReferrerDetails response = client.getInstallReferrer();
                        notifySuccess(response.getInstallReferrer(), response.getInstallBeginTimestampSeconds());
                    } else {
                        notifyFailure();
                    }
                } catch (RemoteException e) {
                    notifyFailure();
                    e.printStackTrace();
                }
                break;
            default:
                notifyFailure();
                break;
        }
        // The attempt is complete, so the service binding is released.
        client.endConnection();
    }

    public interface FetchInstallReferrerListener {
        /*
        url-encoded string e.g: utm_source=google-play&utm_medium=organic
        */
        void onFetchInstallReferrerSuccess(String referrerUrl, long installBeginTimestampSeconds);
        void onFetchInstallReferrerFailed();
    }

    /**
     * Read only when a callback fires, so it must be set before fetchAsync; with null, results are
     * dropped.
     */
    private FetchInstallReferrerListener listener;
    private InstallReferrerClient client;

    private int retryCount;

    private void notifyFailure() {
        if (listener != null) {
            listener.onFetchInstallReferrerFailed();
        }
    }

    private void notifySuccess(String referrerUrl, long installBeginTimestampSeconds) {
        if (listener != null) {
            listener.onFetchInstallReferrerSuccess(referrerUrl, installBeginTimestampSeconds);
        }
    }

    public FetchInstallReferrerTask() {
    }

    public void fetchAsync(Context context) {
        // Each call gets a new client and the full retry budget.
        retryCount = 1;
        client = InstallReferrerClient.newBuilder(context).build();
        client.startConnection(this);
    }

    public void setListener(FetchInstallReferrerListener listener) {
        this.listener = listener;
    }
}
