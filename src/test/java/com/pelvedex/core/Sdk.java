package com.pelvedex.core;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.pelvedex.core.internal.CorePref;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** What the tests and the example share: a new process's SDK state, and waiting for its background work. */
public final class Sdk {

    /** Forgets the singletons that outlive a Robolectric test, as a new process would. */
    public static void reset() throws Exception {
        for (Class<?> type : new Class<?>[] {PelveDexTechApp.class, CorePref.class}) {
            // Each listed class must have a static field named instance; otherwise this throws
            // NoSuchFieldException.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Waits for the AsyncTasks queued so far (they run in order), then runs their main-thread callbacks. */
    public static void finishBackgroundWork() throws InterruptedException {
        CountDownLatch queued = new CountDownLatch(1);
        // A task queued last on the serial executor runs only after everything queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
        // 30 seconds bounds a request that hangs, so the test fails instead of blocking.
        if (!queued.await(30, TimeUnit.SECONDS)) {
            throw new AssertionError("background work did not finish");
        }
        // Then runs the onPostExecute callbacks that the tasks posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
