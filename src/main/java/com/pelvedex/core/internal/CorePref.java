/*
 * Keeps the device id, the install info JSON, the install-reported flag and the failed-report
 * count in one private preferences file behind a process-wide singleton.
 */
package com.pelvedex.core.internal;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the "pelvedex_core_pref" store; every write uses apply, so it is asynchronous and its errors
 * are not reported.
 */
public class CorePref {

    private volatile static CorePref instance;
    private SharedPreferences prefs;

    private CorePref(Context context) {
        prefs = context.getSharedPreferences("pelvedex_core_pref", Context.MODE_PRIVATE);
    }

    /**
     * Volatile, like the other singletons, as it is checked outside the lock.
     */
    public static CorePref getInstance(Context context) {
        // The first call's context opens the file, and contexts passed later are ignored.
        if (instance == null) {
            synchronized (CorePref.class) {
                if (instance == null) {
                    instance = new CorePref(context);
                }
            }
        }
        return instance;
    }

    public String getDeviceId() {
        // Null until set; callers test it with TextUtils.isEmpty to decide whether to obtain an
        // id.
        return prefs.getString("device_id", null);
    }

    public void setDeviceId(String deviceId) {
        prefs.edit().putString("device_id", deviceId).apply();
    }

    public String getInstallInfo() {
        return prefs.getString("install_info", null);
    }

    public void setInstallInfo(String data) {
        prefs.edit().putString("install_info", data).apply();
    }

    public boolean isInstallReported() {
        return prefs.getBoolean("install_reported", false);
    }

    public void setInstallReported() {
        prefs.edit().putBoolean("install_reported", true).apply();
    }

    public int getReportInstallFailedCount() {
        return prefs.getInt("report_install_failed_count", 0);
    }

    public void increaseReportInstallFailedCount() {
        // apply updates the in-memory value at once, so the next read sees the new count, for
        // example 3 after 2, before the disk write ends.
        prefs.edit().putInt("report_install_failed_count", getReportInstallFailedCount() + 1).apply();
    }
}
