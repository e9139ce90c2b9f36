/*
 * Runs the plug-ins in one Robolectric test, in the order the game would, and prints the results.
 * The output covers the device id, the update flows started for an offered flexible update, the
 * files zcActivity.Begin extracted, the text of both toasts and a log line. Last comes whether the
 * install report reached the install server, which must be running for that report to succeed.
 */
package com.garvevik.hyperdrop;

import android.app.Activity;
import android.os.Environment;

import com.alvatra.tc;
import com.alvatra.zc;
import com.alvatra.zcActivity;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.pelvedex.core.PelveDexIdentifier;
import com.pelvedex.core.PelveDexTechApp;
import com.pelvedex.core.Sdk;
import com.pelvedex.core.internal.CorePref;
import com.pelvedex.core.internal.LogUtil;
import com.pelvedex.inappupdate.AppUpdateHub;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: does the game's part (Unity hosts these plug-ins on Android) under Robolectric and
 * prints what the game and a player would see. Run it with
 * stubs/with-install-server mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        // Sending ShadowLog to stdout puts LogUtil's lines, including the one below, among the
        // println output.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This is set before anything else because AppUpdateHub reads UnityPlayer.currentActivity
        // in its field initializers.
        UnityPlayer.currentActivity = activity;

        PelveDexTechApp.initialize(activity);
        // The id is delivered only once Sdk.finishBackgroundWork runs the queued background work,
        // so this line prints near the end.
        PelveDexIdentifier.getInstance().getDeviceIdAsync(deviceId -> System.out.println("device id: " + deviceId));
        // A try of the store stand-in: it offers version 2 as a flexible update.
        AppUpdateManager.offerUpdate(2, AppUpdateType.FLEXIBLE);
        AppUpdateHub hub = new AppUpdateHub(() -> System.out.println("update: the type asked for is not allowed"));
        hub.checkForUpdate(AppUpdateType.FLEXIBLE);
        // AppUpdateType.FLEXIBLE is 0 and IMMEDIATE is 1, so a single flexible flow prints as [0].
        System.out.println("update flows started (0 flexible, 1 immediate): " + hub.appUpdateManager.startedFlows);

        zcActivity.Begin(activity);
        try (Stream<Path> files = Files.walk(new File(Environment.getExternalStorageDirectory(), "hyperdrop").toPath())) {
            files.forEach(file -> System.out.println("extracted: " + file));
        }
        zc.xy(activity);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        tc.xy(activity);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        LogUtil.d("declares " + Manifest.permission.C2D_MESSAGE);

        // Runs every AsyncTask queued so far, plus its main-thread callbacks, so the device id is
        // delivered and the install report finishes before its flag is read.
        Sdk.finishBackgroundWork();
        System.out.println("install reported: " + CorePref.getInstance(activity).isInstallReported());
    }
}
