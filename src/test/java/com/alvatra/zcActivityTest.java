/*
 * Robolectric tests for the com.alvatra entry points: zcActivity.Begin must unpack its files under
 * the external storage folder "hyperdrop" and keep them on a later call, and the toasts shown
 * after the zc and tc calls must be long.
 */
package com.alvatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class zcActivityTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void beginExtractsTheBundledDataOnce() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "hyperdrop");
        // After the first call, hlx_xy and both data files must exist, and level.txt must hold
        // exactly "level=1\n".
        zcActivity.Begin(context);
        assertTrue(new File(folder, "hlx_xy").isFile());
        File level = new File(folder, "data/level.txt");
        assertEquals("level=1\n", new String(Files.readAllBytes(level.toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(folder, "data/settings.txt").isFile());

        // Overwriting level.txt and calling Begin again checks that a second Begin leaves existing
        // content alone: the file must still read "level=7\n".
        Files.write(level.toPath(), "level=7\n".getBytes(StandardCharsets.UTF_8));
        zcActivity.Begin(context);
        assertEquals("level=7\n", new String(Files.readAllBytes(level.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void bothCreditToastsAreShownLong() {
        zc.xy(context);
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        tc.xy(context);
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        // The count covers every toast shown during this test.
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
