package com.pelvedex.core.internal;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class DeviceUtil {

    /**
     * Reads the advertising id; must not run on the main thread. Returns null when it can't be read,
     * so nothing is cached and the next call tries again.
     */
    public static String getDeviceId(Context context) {
        // Catches every Exception, so any failure of the Play services call, checked or not, gives
        // null.
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            return null;
        }
    }
}
