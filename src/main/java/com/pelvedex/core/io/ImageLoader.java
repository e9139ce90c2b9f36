package com.pelvedex.core.io;

import android.content.Context;

import java.io.File;

public class ImageLoader {

    private static Context appContext;

    /**
     * Keeps the application context and makes the loader's cache folder under the app's cache dir.
     */
    public static void initialize(Context context) {
        // The static field holds the application context, so a passed Activity is not kept alive
        // by it.
        appContext = context.getApplicationContext();
        new File(appContext.getCacheDir(), "images").mkdirs();
    }
}
