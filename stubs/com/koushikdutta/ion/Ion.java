package com.koushikdutta.ion;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.koushikdutta.async.future.FutureCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Ion HTTP library, for the one chain the app uses:
 * Ion.with(ctx).load(url).asString().setCallback(callback). It does a plain HTTP GET with
 * HttpURLConnection (so the JVM's http.proxyHost/http.proxyPort apply) on a thread of its own,
 * and hands the body or the exception to the callback on the main thread.
 */
public class Ion {

    public static Builder with(Context context) {
        return new Builder();
    }

    public static class Builder {
        private String url;

        public Builder load(String url) {
            this.url = url;
            return this;
        }

        public ResponseFuture asString() {
            return new ResponseFuture(url);
        }
    }

    public static class ResponseFuture {
        private final String url;

        ResponseFuture(String url) {
            this.url = url;
        }

        /**
         * Starts the request; the callback runs once, on the main thread.
         */
        public void setCallback(final FutureCallback<String> callback) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String result = null;
                    Exception error = null;
                    try {
                        result = get(url);
                    } catch (Exception e) {
                        error = e;
                    }
                    final String finalResult = result;
                    final Exception finalError = error;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCompleted(finalError, finalResult);
                        }
                    });
                }
            }, "Ion");
            thread.setDaemon(true);
            thread.start();
        }
    }

    // The body as UTF-8 text; a status of 400 or more throws from getInputStream.
    private static String get(String url) throws Exception {
        // No timeouts are set, so HttpURLConnection's defaults of zero wait without limit, while
        // Ion's requests time out after 30 seconds by default.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Ion's asString delivers an error page's body as the result, while here such a status
            // ends in the exception instead.
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
