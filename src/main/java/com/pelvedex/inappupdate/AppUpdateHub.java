/*
 * Starts a Play in-app update check for the Unity game's activity. checkForUpdate asks the
 * AppUpdateManager for update info and passes the answer, this hub and the requested type to
 * AppUpdateSuccessListener. The getters let that listener reach the hub's failure listener and its
 * own preference file. The hub also listens to install state and installs a download once it has
 * finished.
 */
package com.pelvedex.inappupdate;

import android.content.Context;
import android.content.SharedPreferences;

import app.update.AppUpdateSuccessListener;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.unity3d.player.UnityPlayer;

/**
 * The game's start of an in-app update check; the answer goes to AppUpdateSuccessListener.
 */
public class AppUpdateHub implements InstallStateUpdatedListener {

    public interface Listener {
        void onFetchAppUpdateFailed();
    }

    /**
     * Both fields read UnityPlayer.currentActivity when the hub is constructed, so that activity
     * must be set before any new AppUpdateHub, as the tests do.
     */
    public final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(UnityPlayer.currentActivity);
    private final SharedPreferences preferences =
            UnityPlayer.currentActivity.getSharedPreferences("pelvedex_app_update", Context.MODE_PRIVATE);
    private final Listener listener;

    public AppUpdateHub(Listener listener) {
        this.listener = listener;
    }

    public Listener getListener() {
        return listener;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public void checkForUpdate(int updateType) {
        // Each call starts a new query, and the chosen updateType travels with the listener
        // instead of being stored on the hub.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new AppUpdateSuccessListener(this, updateType));
    }

    /**
     * Registered by AppUpdateSuccessListener before the flow starts: a finished download is installed.
     */
    @Override
    public void onStateUpdate(InstallState state) {
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            // The hub unregisters first, so a second DOWNLOADED state no longer reaches it and
            // completeUpdate runs once per registration.
            appUpdateManager.unregisterListener(this);
            appUpdateManager.completeUpdate();
        }
    }
}
