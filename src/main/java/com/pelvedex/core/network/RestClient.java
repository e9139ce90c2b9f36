/*
 * Sends one JSON POST per RestClient instance through an AsyncTask. doInBackground writes the
 * body, reads the whole answer into a string and records the status code. onPostExecute then runs
 * on the main thread and hands a 2xx JSON object to onSuccess; every other outcome goes to
 * onFailure with the status and the raw text.
 */
package com.pelvedex.core.network;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs JSON off the main thread and calls its listener on the main thread.
 */
public class RestClient extends AsyncTask<Void, Void, String> {

    public interface OnResponseListener {
        void onFailure(int statusCode, String response);
        void onSuccess(JSONObject json);
    }

    private final String url;
    private final JSONObject params;
    private final OnResponseListener listener;
    // Stays -1 when no answer comes.
    private int statusCode = -1;

    private RestClient(String url, JSONObject params, OnResponseListener listener) {
        this.url = url;
        this.params = params;
        this.listener = listener;
    }

    /**
     * Each call builds a new task, since an AsyncTask can run only once; on Android 3.0 and later,
     * execute() with no executor queues it on the serial executor, so requests run one after
     * another.
     */
    public static void execute(String url, JSONObject params, OnResponseListener listener) {
        new RestClient(url, params, listener).execute();
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(params.toString().getBytes("UTF-8"));
                out.close();
                // getResponseCode sends the request and waits for the answer. A code of 400 or
                // more has its body in the error stream, which can be null when there is none; the
                // loop below then leaves the body empty.
                int code = connection.getResponseCode();
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                while (in != null && (count = in.read(buffer)) != -1) {
                    body.write(buffer, 0, count);
                }
                // statusCode is set only after the whole body has been read, so an IOException at
                // any earlier step leaves it at -1 and onPostExecute reports a failure.
                statusCode = code;
                return body.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // The exception's message takes the place of the body, so onFailure gets -1 and this
            // message, which may be null.
            return e.getMessage();
        }
    }

    @Override
    protected void onPostExecute(String response) {
        // Example: status 204 with an empty body fails the JSON parse and ends in onFailure(204,
        // "").
        if (statusCode >= 200 && statusCode < 300) {
            try {
                listener.onSuccess(new JSONObject(response));
                return;
            } catch (JSONException e) {
                // A 2xx body that is not a JSON object is reported as a failure.
            }
        }
        listener.onFailure(statusCode, response);
    }
}
