package com.pelvedex.core;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.pelvedex.core.internal.CorePref;
import com.pelvedex.core.internal.DeviceUtil;
import com.pelvedex.core.internal.GetAdvertisingIdTask;

/**
 * Lazily created singleton that resolves and caches one device id in CorePref.
 */
public class PelveDexIdentifier {

    @Keep
    public static interface IdentifierListener {
        void onDeviceIdSuccess(String deviceId);
    }

    /**
     * Volatile so the double-checked locking in getInstance sees a fully built object.
     */
    private volatile static PelveDexIdentifier instance;

    private PelveDexIdentifier() {
    }

    /**
     * First write wins: an id already stored is kept and returned, so async and sync callers
     * racing here end up with the same value.
     */
    private synchronized String cacheDeviceId(String deviceId) {
        CorePref pref = CorePref.getInstance(PelveDexTechApp.getInstance().getApplicationContext());
        if (TextUtils.isEmpty(pref.getDeviceId())) {
            pref.setDeviceId(deviceId);
        }
        return pref.getDeviceId();
    }

    public static PelveDexIdentifier getInstance() {
        if (instance == null) {
            synchronized (PelveDexIdentifier.class) {
                if (instance == null) {
                    instance = new PelveDexIdentifier();
                }
            }
        }
        return instance;
    }

    /**
     * Get PelveDex device id. Note that result may not be available immediately & this method must be called from main thread.
     * @param listener listener that receives the pelvedex device id. If PelveDex device id is not available yet, it is obtained in the background and cached.
     */
    @Keep
    public void getDeviceIdAsync(final IdentifierListener listener) {
        /* This method will be called from main thread so using PelveDexTechApp.getInstance().getApplicationContext() is fine */
        final Context context = PelveDexTechApp.getInstance().getApplicationContext();
        String deviceId = CorePref.getInstance(context).getDeviceId();
        // No cached id yet: fetch off the main thread and deliver it from onPostExecute, so the
        // listener runs later rather than inline.
        if (TextUtils.isEmpty(deviceId)) {
            GetAdvertisingIdTask getAdvertisingIdTask = new GetAdvertisingIdTask(context);
            getAdvertisingIdTask.setGetAdvertisingIdTaskListener(new GetAdvertisingIdTask.GetAdvertisingIdTaskListener() {
                @Override
                public void onGetAdvertisingIdFinished(String advertisingId) {
                    // Returns the stored id, which may differ from advertisingId if another caller
                    // cached one first.
                    String deviceId = cacheDeviceId(advertisingId);
                    if (listener != null) {
                        listener.onDeviceIdSuccess(deviceId);
                    }
                }
            });
            getAdvertisingIdTask.execute();
        } else {
            if (listener != null) {
                listener.onDeviceIdSuccess(deviceId);
            }
        }
    }

    /**
     * Get PelveDex device id synchronously.
     * Must not call from main thread.
     */
    @Keep
    public String getDeviceIdSync() {
        final Context context = PelveDexTechApp.getInstance().getApplicationContext();
        String deviceId = CorePref.getInstance(context).getDeviceId();
        // An empty string counts as missing, the same as null.
        if (TextUtils.isEmpty(deviceId)) {
            // Obtain device id synchronously
            deviceId = DeviceUtil.getDeviceId(context);
            return cacheDeviceId(deviceId);
        }
        return deviceId;
    }
}
