/*
 * Holds only referrer and install start; the library's also gives click time.
 */
package com.android.installreferrer.api;

/**
 * Stand-in for the install referrer client's answer.
 */
public class ReferrerDetails {
    private final String installReferrer;
    private final long installBeginTimestampSeconds;

    ReferrerDetails(String installReferrer, long installBeginTimestampSeconds) {
        this.installReferrer = installReferrer;
        this.installBeginTimestampSeconds = installBeginTimestampSeconds;
    }

    public String getInstallReferrer() {
        return installReferrer;
    }

    public long getInstallBeginTimestampSeconds() {
        return installBeginTimestampSeconds;
    }
}
