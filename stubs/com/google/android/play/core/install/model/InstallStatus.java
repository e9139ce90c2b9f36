package com.google.android.play.core.install.model;

/**
 * Stand-in for Play Core's install status values.
 */
public final class InstallStatus {
    public static final int DOWNLOADED = 11;
}
