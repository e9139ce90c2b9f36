/*
 * Keeps the application context in a process-wide singleton, installs a 10 MiB HTTP response
 * cache, broadcasts an init action to this app's receivers, initializes the image loader, warms
 * the device id cache and reports the install to a server. initialize must run before getInstance,
 * which otherwise throws. The install report runs only while the install is unreported and has
 * failed fewer than five times. Stored install info is posted directly; otherwise the Play install
 * referrer is fetched first. A failed fetch posts device fields at once, while a successful one
 * only stores referrer fields for a later start to post.
 */
package com.pelvedex.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import com.pelvedex.core.internal.CorePref;
import com.pelvedex.core.internal.FetchInstallReferrerTask;
import com.pelvedex.core.internal.StringUtil;
import com.pelvedex.core.io.ImageLoader;
import com.pelvedex.core.network.RestClient;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PelveDexTechApp implements FetchInstallReferrerTask.FetchInstallReferrerListener {

    public static final String ACTION_INIT = "pelvedex.action.init";

    private static final Object instanceLock = new Object();
    /**
     * Read without the lock in initialize's first check, so volatile is needed for other threads
     * to see a fully built instance.
     */
    private volatile static PelveDexTechApp instance;

    /**
     * Only the application context is kept, so the singleton never holds on to an activity.
     */
    private Context appContext;
    private PelveDexTechApp(Context context) {
        appContext = context.getApplicationContext();

        // A failed cache install is only logged; initialization goes on without HTTP response
        // caching.
        try {
            File httpCacheDir = new File(context.getCacheDir(), "http");
            // 10 * 1024 * 1024 = 10,485,760 bytes.
            long httpCacheSize = 10 * 1024 * 1024; // 10 MiB
            HttpResponseCache.install(httpCacheDir, httpCacheSize);
        } catch (IOException e) {
            Log.i("PelveDex", "HTTP response cache installation failed:" + e);
        }
    }

    private static void sendInitBroadcast(Context context) {
        Intent intent = new Intent(ACTION_INIT);
        // From Android O on, manifest receivers no longer get most implicit broadcasts, so each
        // receiver in this app's own package is addressed explicitly and receivers of other
        // packages are skipped. Older versions send one implicit broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> broadcastReceivers = packageManager.queryBroadcastReceivers(intent, 0);
            for (ResolveInfo info : broadcastReceivers) {
                String receiverPackageName = info.activityInfo.applicationInfo.packageName;
                if (packageName.equals(receiverPackageName)) {
                    Intent explicitIntent = new Intent(intent);
                    explicitIntent.setComponent(new ComponentName(receiverPackageName, info.activityInfo.name));
                    context.sendBroadcast(explicitIntent);
                }
            }
        } else {
            context.sendBroadcast(intent);
        }
    }

    private void fetchInstallReferrer() {
        FetchInstallReferrerTask fetchInstallReferrerTask = new FetchInstallReferrerTask();
        fetchInstallReferrerTask.setListener(this);
        fetchInstallReferrerTask.fetchAsync(appContext);
    }

    /**
     * Adds installer, version, locale and device fields to params, then posts them. The finally
     * block sends even when a put throws, carrying whatever fields were added before it.
     */
    private void reportInstall(JSONObject params) {
        String packageName = appContext.getPackageName();
        PackageManager packageManager = appContext.getPackageManager();
        String installSource = packageManager.getInstallerPackageName(packageName);
        try {
            if (!TextUtils.isEmpty(installSource)) {
                params.put("installSource", installSource);
            }
            try {
                // A missing package info drops only the two version fields.
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                params.put("version", packageInfo.versionCode);
                params.put("versionName", packageInfo.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String language = Locale.getDefault().getLanguage();
            params.put("lang", language);
            params.put("osVersion", Build.VERSION.SDK_INT);
            if (!TextUtils.isEmpty(Build.MANUFACTURER)) {
                params.put("deviceBrand", Build.MANUFACTURER);
            }
            if (!TextUtils.isEmpty(Build.MODEL)) {
                params.put("deviceModel", Build.MODEL);
            }
        } catch (JSONException e) {
        } finally {
            // Report install to server
            RestClient.execute("https://api.installs-service.example/v1/analytics/installs", params, new RestClient.OnResponseListener() {
                @Override
                public void onFailure(int statusCode, String response) {
                    // Each failed post adds one; reportInstallIfNeeded stops trying once the count
                    // reaches 5.
                    CorePref.getInstance(appContext).increaseReportInstallFailedCount();
                }

                @Override
                public void onSuccess(JSONObject json) {
                    CorePref.getInstance(appContext).setInstallReported();
                }
            });
        }
    }

    private void requestDeviceId() {
        PelveDexIdentifier.getInstance().getDeviceIdAsync(null);
    }

    /**
     * With 4 stored failures an attempt is still made; if it fails the count becomes 5, and 5 < 5
     * blocks every later start.
     */
    private void reportInstallIfNeeded() {
        if (!CorePref.getInstance(appContext).isInstallReported()
                && CorePref.getInstance(appContext).getReportInstallFailedCount() < 5) {
            String installInfoStr = CorePref.getInstance(appContext).getInstallInfo();
            // Null means no referrer info has been stored yet, so it is fetched first instead of
            // posted.
            if (installInfoStr != null) {
                try {
                    JSONObject params = new JSONObject(installInfoStr);
                    reportInstall(params);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                fetchInstallReferrer();
            }
        }
    }

    @Keep
    public static PelveDexTechApp getInstance() {
        // Even the read takes the lock, and a call made before initialize throws instead of
        // returning null.
        synchronized(instanceLock) {
            if (instance == null) {
                throw new IllegalStateException("PelveDexTechApp is not initialized, please call PelveDexTechApp.initialize(Context context) first.");
            }
            return instance;
        }
    }

    @Keep
    public static void initialize(Context context) {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    // The instance must be assigned before the steps below, because
                    // getDeviceIdAsync calls PelveDexTechApp.getInstance(). That nested call takes
                    // instanceLock again on the same thread, which Java monitors allow.
                    instance = new PelveDexTechApp(context);
                    sendInitBroadcast(context);
                    ImageLoader.initialize(context);

                    // A null listener only fills the device id cache. getDeviceIdAsync is
                    // documented as main-thread only, so initialize carries that requirement.
                    instance.requestDeviceId();
                    instance.reportInstallIfNeeded();
                }
            }

        }
    }

    @Keep
    public Context getApplicationContext() {
        return appContext;
    }

    @Override
    public void onFetchInstallReferrerFailed() {
        // On failure the install is reported straight away, with only the device fields that
        // reportInstall adds.
        JSONObject eventParams = new JSONObject();
        reportInstall(eventParams);
    }

    @Override
    public void onFetchInstallReferrerSuccess(String referrerUrl, long installBeginTimestampSeconds) {
        JSONObject eventParams = new JSONObject();
        try {
            if (!TextUtils.isEmpty(referrerUrl)) {
                // A map holding utm_source=google-play and utm_medium=organic yields
                // {"trafficSource":"google-play","trafficSourceMedium":"organic"}; keys not listed
                // here are dropped.
                Map<String, String> map = StringUtil.getHashMapFromQuery(referrerUrl);
                if (map.containsKey("utm_source")) {
                    eventParams.put("trafficSource", map.get("utm_source"));
                }
                if (map.containsKey("utm_campaign")) {
                    eventParams.put("trafficSourceName", map.get("utm_campaign"));
                }
                if (map.containsKey("utm_medium")) {
                    eventParams.put("trafficSourceMedium", map.get("utm_medium"));
                }
                if (map.containsKey("imo_campaign_id")) {
                    eventParams.put("imoCampaignId", map.get("imo_campaign_id"));
                }
            }
            // -1 marks an unknown install begin time, which is left out rather than sent.
            if (installBeginTimestampSeconds != -1) {
                eventParams.put("installedAt", installBeginTimestampSeconds);
            }
            // Only stored, not posted: reportInstallIfNeeded posts it on a later process start. If
            // a put throws, nothing is stored and the referrer is fetched again on the next start.
            CorePref.getInstance(appContext).setInstallInfo(eventParams.toString());
        } catch (JSONException e) {
        }
    }
}
