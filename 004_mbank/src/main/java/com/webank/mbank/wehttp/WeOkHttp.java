package com.webank.mbank.wehttp;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;

/**
 * An HTTP client: its config, and GET and POST requests sent through the OkHttpClient built from
 * that config at first use.
 */
public class WeOkHttp {
    /**
     * A system property: when set (http://host:port), every request is sent to that server.
     */
    public static final String SERVER_PROPERTY = "wehttp.server";

    /**
     * Created on the first runUi, on the main looper, then kept.
     */
    private static Handler uiHandler;

    private final WeConfig config = new WeConfig();
    private OkHttpClient client;

    public WeOkHttp() {
    }

    public WeConfig config() {
        return config;
    }

    /**
     * Synchronized so two first callers never build two clients; once built, buildClient is never
     * called again.
     */
    public synchronized OkHttpClient client() {
        if (client == null) {
            client = config.buildClient();
        }
        return client;
    }

    public <T> GetReq<T> get(String url) {
        return new GetReq<>(this, url);
    }

    public <T> PostReq<T> post(String url) {
        return new PostReq<>(this, url);
    }

    /**
     * Always queues, even on the main thread, so the runnable never runs inside the caller.
     */
    public static synchronized void runUi(Runnable runnable) {
        if (uiHandler == null) {
            uiHandler = new Handler(Looper.getMainLooper());
        }
        uiHandler.post(runnable);
    }
}
