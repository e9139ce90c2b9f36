/*
 * Tests how PelveDexIdentifier hands out the device id. The first async request reads the id in
 * the background and stores it in CorePref. Later requests are answered at once from that store.
 * An id already stored when the background read finishes is kept in place of the new one.
 */
package com.pelvedex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.pelvedex.core.internal.CorePref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PelveDexIdentifierTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final String[] delivered = new String[1];
    private final PelveDexIdentifier.IdentifierListener listener = deviceId -> delivered[0] = deviceId;

    @Before
    public void newProcess() throws Exception {
        // reset clears the PelveDexTechApp and CorePref singletons, so each test starts as a new
        // process would.
        Sdk.reset();
        PelveDexTechApp.initialize(context);
    }

    @Test
    public void theIdIsReadInTheBackgroundCachedAndThenAnsweredFromTheCache() throws Exception {
        PelveDexIdentifier.getInstance().getDeviceIdAsync(listener);
        // Null here shows that, with nothing cached, the listener is not called during
        // getDeviceIdAsync itself.
        assertNull(delivered[0]);
        Sdk.finishBackgroundWork();
        String deviceId = delivered[0];
        assertNotNull(deviceId);
        assertEquals(deviceId, CorePref.getInstance(context).getDeviceId());

        delivered[0] = null;
        PelveDexIdentifier.getInstance().getDeviceIdAsync(listener);
        // There is no finishBackgroundWork before this check, so the cached id must be delivered
        // during the call.
        assertEquals(deviceId, delivered[0]);
        assertEquals(deviceId, PelveDexIdentifier.getInstance().getDeviceIdSync());
    }

    @Test
    public void anIdAlreadyStoredIsKept() throws Exception {
        PelveDexIdentifier.getInstance().getDeviceIdAsync(listener);
        // The id is stored after the background read was queued but before it runs, which shows
        // which id the finished read keeps.
        CorePref.getInstance(context).setDeviceId("stored-first");
        Sdk.finishBackgroundWork();
        assertEquals("stored-first", delivered[0]);
        assertEquals("stored-first", CorePref.getInstance(context).getDeviceId());
    }
}
