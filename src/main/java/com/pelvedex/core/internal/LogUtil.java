/*
 * Sends debug, warning and error messages to android.util.Log under one fixed tag, so all these
 * messages share a log filter.
 */
package com.pelvedex.core.internal;

import android.util.Log;

import androidx.annotation.Keep;

@Keep
public class LogUtil {

    private static final String TAG = "IMOTech";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
