/*
 * Entry point that starts the asset extraction through zc.readZipFile.
 */
package com.alvatra;

import android.content.Context;

public class zcActivity {
	public static void Begin(Context context) {
        zc.readZipFile(context);
    }
}
