/*
 * Runs DeviceUtil.getDeviceId off the main thread and hands the result to the listener on the main
 * thread in onPostExecute.
 */
package com.pelvedex.core.internal;

import android.content.Context;
import android.os.AsyncTask;

public class GetAdvertisingIdTask extends AsyncTask<Void, Void, String> {
    public interface GetAdvertisingIdTaskListener {
        void onGetAdvertisingIdFinished(String advertisingId);
    }

    private Context context;

    /**
     * Must be set before the task finishes; with null, the id is dropped.
     */
    private GetAdvertisingIdTaskListener listener;

    public GetAdvertisingIdTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... params) {
        return DeviceUtil.getDeviceId(context);
    }

    @Override
    protected void onPostExecute(String deviceId) {
        // Cleared once the work is done, so the finished task no longer holds the context.
        context = null;
        if (listener != null) {
            listener.onGetAdvertisingIdFinished(deviceId);
        }
    }

    public void setGetAdvertisingIdTaskListener(GetAdvertisingIdTaskListener listener) {
        this.listener = listener;
    }
}
