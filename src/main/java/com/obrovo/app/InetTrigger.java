/*
 * Runs one HTTP GET on its own thread, reads the whole body into memory and reports it
 * Base64-encoded, with the content type and the requested URL, to a single listener. Any failure,
 * including an error status that makes getInputStream throw, reports "_ERROR_" for both body and
 * type. The listener runs on the main looper when onMainThread is set, otherwise on this thread.
 * It has to be set before start().
 */
package com.obrovo.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A thread that GETs one URL and hands the Base64 body, its content type and the URL to its
 * listener; "_ERROR_" as both body and type when the request fails. With onMainThread the
 * listener runs on the main thread.
 */
public class InetTrigger extends Thread {
    public interface OnURLLoadedEventListener {
        void onURLLoaded(String response, String encoding, String sender);
    }

    private final String url;
    private final boolean onMainThread;
    private OnURLLoadedEventListener listener;

    public InetTrigger(Context context, String url, boolean onMainThread) {
        // The context is not kept.
        this.url = url;
        this.onMainThread = onMainThread;
    }

    public void setOnURLLoadedEventListener(OnURLLoadedEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        String response = "_ERROR_";
        String contentType = "_ERROR_";
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    body.write(buffer, 0, count);
                }
                response = Base64.encodeToString(body.toByteArray(), Base64.DEFAULT);
                // String.valueOf turns a missing content-type header into the text "null".
                contentType = String.valueOf(connection.getContentType());
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // Both are reset together, so a failure after the body was encoded never delivers a
            // body with an error type.
            response = "_ERROR_";
            contentType = "_ERROR_";
        }
        final String finalResponse = response;
        final String finalType = contentType;
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                listener.onURLLoaded(finalResponse, finalType, url);
            }
        };
        if (onMainThread) {
            // Posting hands the result to the UI thread, so the listener may touch views; the
            // worker thread ends right after.
            new Handler(Looper.getMainLooper()).post(deliver);
        } else {
            deliver.run();
        }
    }
}
