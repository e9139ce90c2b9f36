/*
 * Tests AppUpdateHub with an AppUpdateManager whose offer each test sets through
 * offerUpdate(version, allowed types). A flexible flow starts once and records last_ask_flexible
 * in the hub's preferences, and an immediate flow starts and finishes the activity. A type the
 * offer does not allow calls onFetchAppUpdateFailed, an offer of the installed version starts
 * nothing, and a finished download is completed once.
 */
package com.pelvedex.inappupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.unity3d.player.UnityPlayer;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateHubTest {
    private int fetchFailures;
    /**
     * Counts calls to onFetchAppUpdateFailed; JUnit makes a new test instance for each test
     * method, so the count starts at 0 each time.
     */
    private final AppUpdateHub.Listener listener = () -> fetchFailures++;

    @Before
    public void gameActivity() {
        // Each test gets a fresh activity, set before any hub is built because the hub's fields
        // read it.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        AppUpdateManager.offerUpdate(0);
    }

    @Test
    public void aFlexibleUpdateStartsOnceADay() {
        AppUpdateManager.offerUpdate(2, AppUpdateType.FLEXIBLE);
        AppUpdateHub hub = new AppUpdateHub(listener);
        hub.checkForUpdate(AppUpdateType.FLEXIBLE);
        assertEquals(Collections.singletonList(AppUpdateType.FLEXIBLE), hub.appUpdateManager.startedFlows);
        // A stored time above 0 shows that the hub recorded when it last asked, so the second
        // check below must start no new flow.
        assertTrue(hub.getPreferences().getLong("last_ask_flexible", 0) > 0);

        hub.checkForUpdate(AppUpdateType.FLEXIBLE);
        assertEquals(1, hub.appUpdateManager.startedFlows.size());
        // A flexible flow leaves the game's activity running, unlike the immediate flow below.
        assertFalse(UnityPlayer.currentActivity.isFinishing());
    }

    @Test
    public void anImmediateUpdateStartsAndFinishesTheActivity() {
        AppUpdateManager.offerUpdate(2, AppUpdateType.FLEXIBLE, AppUpdateType.IMMEDIATE);
        AppUpdateHub hub = new AppUpdateHub(listener);
        hub.checkForUpdate(AppUpdateType.IMMEDIATE);
        assertEquals(Collections.singletonList(AppUpdateType.IMMEDIATE), hub.appUpdateManager.startedFlows);
        // Starting an immediate flow is expected to finish the game's activity.
        assertTrue(UnityPlayer.currentActivity.isFinishing());
    }

    @Test
    public void aTypeNotAllowedFailsTheFetch() {
        AppUpdateManager.offerUpdate(2, AppUpdateType.FLEXIBLE);
        AppUpdateHub hub = new AppUpdateHub(listener);
        hub.checkForUpdate(AppUpdateType.IMMEDIATE);
        // Version 2 allows only FLEXIBLE, so asking for IMMEDIATE must reach the listener exactly
        // once, and no flow may start.
        assertEquals(1, fetchFailures);
        assertTrue(hub.appUpdateManager.startedFlows.isEmpty());
    }

    @Test
    public void noUpdateAvailableDoesNothing() {
        AppUpdateManager.offerUpdate(1, AppUpdateType.FLEXIBLE, AppUpdateType.IMMEDIATE); // the installed version
        AppUpdateHub hub = new AppUpdateHub(listener);
        hub.checkForUpdate(AppUpdateType.IMMEDIATE);
        // Offering the installed version is not a failure: the listener is not called, no flow
        // starts and the activity keeps running.
        assertEquals(0, fetchFailures);
        assertTrue(hub.appUpdateManager.startedFlows.isEmpty());
        assertFalse(UnityPlayer.currentActivity.isFinishing());
    }

    @Test
    public void aFinishedDownloadIsCompleted() {
        AppUpdateManager.offerUpdate(2, AppUpdateType.FLEXIBLE);
        AppUpdateHub hub = new AppUpdateHub(listener);
        hub.checkForUpdate(AppUpdateType.FLEXIBLE);
        // The second download-finished event checks that the hub unregistered itself on the first,
        // so completeUpdate runs exactly once.
        hub.appUpdateManager.finishDownload();
        hub.appUpdateManager.finishDownload();
        assertEquals(1, hub.appUpdateManager.completedUpdates);
    }
}
