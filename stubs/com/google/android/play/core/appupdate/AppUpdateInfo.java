/*
 * Holds only availability and allowed types; the library's also gives version codes.
 */
package com.google.android.play.core.appupdate;

/**
 * Stand-in for Play Core's answer to an update check.
 */
public class AppUpdateInfo {
    private final int updateAvailability;
    private final int[] allowedUpdateTypes;

    AppUpdateInfo(int updateAvailability, int[] allowedUpdateTypes) {
        this.updateAvailability = updateAvailability;
        this.allowedUpdateTypes = allowedUpdateTypes;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public boolean isUpdateTypeAllowed(int updateType) {
        for (int allowed : allowedUpdateTypes) {
            if (allowed == updateType) {
                return true;
            }
        }
        return false;
    }
}
