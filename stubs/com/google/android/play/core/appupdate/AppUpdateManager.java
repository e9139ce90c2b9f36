package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play Core's update manager. Like the store, it answers from what it was told: no
 * update until offerUpdate (a test's or a try's call) sets an available version and the update
 * types allowed, and UPDATE_AVAILABLE only while that version is above the installed one.
 */
public class AppUpdateManager {
    private static int availableVersionCode;
    private static int[] allowedUpdateTypes = {};

    private final Context context;
    private final List<InstallStateUpdatedListener> listeners = new ArrayList<>();
    /** The update type of each flow started, in order. */
    public final List<Integer> startedFlows = new ArrayList<>();
    /** How many times completeUpdate installed a downloaded update. */
    public int completedUpdates;

    AppUpdateManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Sets the version the store offers and the update types it allows for it. */
    public static void offerUpdate(int versionCode, int... updateTypes) {
        availableVersionCode = versionCode;
        allowedUpdateTypes = updateTypes;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        int installedVersionCode;
        try {
            installedVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        int availability = availableVersionCode > installedVersionCode
                ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE;
        return new Task<>(new AppUpdateInfo(availability, allowedUpdateTypes));
    }

    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(InstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    /**
     * Only records the type, ignoring activity and request code; Play Core opens the update flow.
     */
    public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int updateType, Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        startedFlows.add(updateType);
        return true;
    }

    /** Reports the update's download finished to the registered listeners. */
    public void finishDownload() {
        for (InstallStateUpdatedListener listener : new ArrayList<>(listeners)) {
            listener.onStateUpdate(new InstallState(InstallStatus.DOWNLOADED));
        }
    }

    /**
     * Only counts; Play Core installs the update and restarts the app.
     */
    public void completeUpdate() {
        completedUpdates++;
    }
}
