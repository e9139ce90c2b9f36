/*
 * Tests PelveDexTechApp's start-up. The first start fetches the install referrer and stores its
 * query as install info; a later start reports the install, or the first start does so at once
 * when there is no referrer. Failed reports are counted, and nothing is sent after five.
 * RestClient must pass a non-2xx answer on with its status. initialize must send ACTION_INIT to a
 * receiver of this package.
 */
package com.pelvedex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.installreferrer.api.InstallReferrerClient;
import com.pelvedex.core.internal.CorePref;
import com.pelvedex.core.internal.FetchInstallReferrerTask;
import com.pelvedex.core.network.RestClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Needs the install server's replacement running: stubs/with-install-server. */
@RunWith(RobolectricTestRunner.class)
public class PelveDexTechAppTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() throws Exception {
        Sdk.reset();
        // With the referrer cleared, the client answers FEATURE_NOT_SUPPORTED, so each test starts
        // as a device without a referrer unless it sets one.
        InstallReferrerClient.setInstallReferrer(null, 0);
    }

    private CorePref pref() {
        return CorePref.getInstance(context);
    }

    @Test
    public void getInstanceBeforeInitializeThrows() {
        // Calling getInstance before initialize must throw IllegalStateException.
        assertThrows(IllegalStateException.class, PelveDexTechApp::getInstance);
    }

    @Test
    public void firstStartStoresTheReferrerAndTheNextReportsIt() throws Exception {
        InstallReferrerClient.setInstallReferrer(
                "utm_source=google-play&utm_medium=cpc&utm_campaign=spring%20sale&imo_campaign_id=42", 1700000000L);
        PelveDexTechApp.initialize(context);
        Sdk.finishBackgroundWork();

        JSONObject info = new JSONObject(pref().getInstallInfo());
        assertEquals("google-play", info.getString("trafficSource"));
        assertEquals("spring sale", info.getString("trafficSourceName"));
        assertEquals("cpc", info.getString("trafficSourceMedium"));
        assertEquals("42", info.getString("imoCampaignId"));
        assertEquals(1700000000L, info.getLong("installedAt"));
        // The first start with a referrer only stores it; no report has been sent yet.
        assertFalse(pref().isInstallReported());

        // A reset followed by a new initialize acts as a second app start, which must send the
        // stored install info.
        Sdk.reset();
        PelveDexTechApp.initialize(context);
        Sdk.finishBackgroundWork();
        assertTrue(pref().isInstallReported());
    }

    @Test
    public void aFinishedReferrerFetchIsNotAnsweredAgainWhenTheServiceStops() {
        InstallReferrerClient.setInstallReferrer("utm_source=google-play", 1700000000L);
        final int[] answers = new int[1];
        // The task is driven directly, without the SDK, to check that a fetch which has already
        // answered its listener gives no second answer when the service disconnects later.
        FetchInstallReferrerTask task = new FetchInstallReferrerTask();
        task.setListener(new FetchInstallReferrerTask.FetchInstallReferrerListener() {
            @Override
            public void onFetchInstallReferrerSuccess(String referrerUrl, long installBeginTimestampSeconds) {
                answers[0]++;
            }

            @Override
            public void onFetchInstallReferrerFailed() {
                answers[0]++;
            }
        });
        task.fetchAsync(context);
        // disconnectService calls onInstallReferrerServiceDisconnected on every client still
        // bound, so answers stays at 1 only if the task ended its connection or ignores that call.
        InstallReferrerClient.disconnectService();
        assertEquals(1, answers[0]);
    }

    @Test
    public void withNoReferrerTheReportGoesAtOnce() throws Exception {
        // With no referrer set, the first start sends the report without waiting for a second
        // start.
        PelveDexTechApp.initialize(context);
        Sdk.finishBackgroundWork();
        assertTrue(pref().isInstallReported());
        assertEquals(0, pref().getReportInstallFailedCount());
    }

    @Test
    public void afterFiveFailuresNothingIsSent() throws Exception {
        // Five recorded failures is the point at which initialize sends nothing, so the reported
        // flag and the count both stay as they were.
        for (int i = 0; i < 5; i++) {
            pref().increaseReportInstallFailedCount();
        }
        PelveDexTechApp.initialize(context);
        Sdk.finishBackgroundWork();
        assertFalse(pref().isInstallReported());
        assertEquals(5, pref().getReportInstallFailedCount());
    }

    @Test
    public void aFailedRequestAddsOneFailure() throws Exception {
        // A proxy where nothing listens: the request gets no answer.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        try {
            PelveDexTechApp.initialize(context);
            Sdk.finishBackgroundWork();
        } finally {
            // The proxy properties are cleared in finally, so later tests connect directly even
            // when this one fails.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        assertFalse(pref().isInstallReported());
        assertEquals(1, pref().getReportInstallFailedCount());
    }

    @Test
    public void aNon2xxAnswerIsAFailureWithItsStatus() throws Exception {
        final Object[] failure = new Object[2];
        // The install server accepts only POST to /v1/analytics/installs, so this path gets a 404
        // with its error JSON; the server must be running.
        RestClient.execute("https://api.installs-service.example/elsewhere", new JSONObject(), new RestClient.OnResponseListener() {
            @Override
            public void onFailure(int statusCode, String response) {
                failure[0] = statusCode;
                failure[1] = response;
            }

            @Override
            public void onSuccess(JSONObject json) {
            }
        });
        Sdk.finishBackgroundWork();
        // statusCode is boxed into the Object array, so the expected 404 is compared as an
        // Integer.
        assertEquals(404, failure[0]);
        assertEquals("{\"error\":\"not found\"}", failure[1]);
    }

    @Test
    public void theInitBroadcastReachesAReceiverOfThisPackage() {
        ComponentName receiver = new ComponentName(context.getPackageName(), "com.garvevik.hyperdrop.InitReceiver");
        // The receiver and its ACTION_INIT filter are registered with the shadow package manager,
        // so initialize has a receiver in this package to find.
        shadowOf(context.getPackageManager()).addReceiverIfNotPresent(receiver);
        shadowOf(context.getPackageManager()).addIntentFilterForReceiver(receiver, new IntentFilter(PelveDexTechApp.ACTION_INIT));
        PelveDexTechApp.initialize(context);

        boolean reached = false;
        for (Intent sent : shadowOf(context).getBroadcastIntents()) {
            // A sent intent counts only if it carries both the action and this receiver's
            // component, so an implicit broadcast alone would not pass.
            reached |= PelveDexTechApp.ACTION_INIT.equals(sent.getAction()) && receiver.equals(sent.getComponent());
        }
        assertTrue(reached);
    }
}
