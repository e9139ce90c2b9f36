/*
 * Checks the built app's manifest and logging: the package manager must know the C2D_MESSAGE
 * permission named in Manifest, and LogUtil.w must log under the tag "IMOTech".
 */
package com.garvevik.hyperdrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pelvedex.core.internal.LogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ManifestTest {

    @Test
    public void theC2dMessagePermissionIsDeclared() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // getPermissionInfo throws NameNotFoundException for an undeclared permission, so the test
        // fails before the names are compared.
        assertEquals(Manifest.permission.C2D_MESSAGE,
                context.getPackageManager().getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0).name);
    }

    @Test
    public void logUtilLogsUnderImoTech() {
        LogUtil.w("warned");
        assertTrue(ShadowLog.getLogsForTag("IMOTech").stream().anyMatch(log -> "warned".equals(log.msg)));
    }
}
