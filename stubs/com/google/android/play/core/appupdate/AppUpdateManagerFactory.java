package com.google.android.play.core.appupdate;

import android.content.Context;

/**
 * Stand-in for Play Core's factory of update managers.
 */
public class AppUpdateManagerFactory {
    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager(context);
    }
}
