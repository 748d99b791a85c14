/*
 * Sends a GET: createCall uses the request builder and url that the base request assembles, adds
 * no body, and makes an OkHttp call on the client's OkHttpClient.
 */
package com.webank.mbank.wehttp;

import okhttp3.Call;

public class GetReq<T> extends BaseReq<T, GetReq<T>> {

    public GetReq(WeOkHttp client, String url) {
        super(client, url, url);
    }

    @Override
    protected Call createCall() {
        return client.client().newCall(getRequestBuilder().url(buildUrl().build()).get().build());
    }
}
