package com.webank.mbank.wehttp;

/**
 * The default client, for the SDKs' requests.
 */
public class WeHttp {
    /**
     * Shared by every static call, so all requests use one config and one OkHttpClient.
     */
    private static final WeOkHttp DEFAULT = new WeOkHttp();

    public static WeConfig config() {
        return DEFAULT.config();
    }

    public static GetReq get(String url) {
        return DEFAULT.get(url);
    }

    public static PostReq post(String url) {
        return DEFAULT.post(url);
    }
}
