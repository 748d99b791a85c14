/*
 * Builds and runs one okhttp request for subclasses that supply the Call through createCall. The
 * constructor seeds a Request.Builder with the config's headers, the fluent setters add a tag,
 * headers and query params, and buildUrl resolves the URL through the config and appends the
 * config params and then the request's own params. execute(Class) runs the call synchronously and
 * returns a Call, a Response, a String or a JSON-adapted object, turning failures into
 * ReqFailException. The callback variants enqueue the call and report onStart, then onSuccess or
 * onFailed, then onFinish, optionally on the UI thread. Each instance creates its Call lazily,
 * once, and execute, enqueue and cancel all share it.
 */
package com.webank.mbank.wehttp;

import okhttp3.Call;
import okhttp3.HttpUrl;
import com.webank.mbank.okhttp3.OkHttpLogger;
import okhttp3.Request;
import okhttp3.Response;
import com.webank.mbank.wejson.JsonException;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * R is the concrete request type: the fluent setters cast this to R, so a chain of calls on a
 * subclass keeps the subclass type.
 */
public abstract class BaseReq<T, R extends BaseReq> implements WeReq<T> {
    protected String path;
    protected String url;
    protected Request.Builder requestBuilder;
    protected WeOkHttp client;
    /**
     * Stays null until the first param call; buildUrl adds its entries as query parameters after
     * the config's params.
     */
    protected Map<String, String> params;
    /**
     * Cached by getCall, so every execute, enqueue or cancel on this instance uses the same Call
     * object.
     */
    private Call call;

    public BaseReq(WeOkHttp client, String path, String url) {
        this.client = client;
        this.path = path;
        this.url = url;
        requestBuilder = new Request.Builder();
        // Config headers go in first; a later header() call with the same name replaces them,
        // because Request.Builder.header overwrites rather than appends.
        addHeaders(requestBuilder, client.config().getHeaders());
    }

    protected final Request.Builder getRequestBuilder() {
        return requestBuilder;
    }

    public final R tag(Object tag) {
        requestBuilder.tag(tag);
        return (R) this;
    }

    public final R header(String key, String value) {
        requestBuilder.header(key, value);
        return (R) this;
    }

    /**
     * The map is created even when the argument is null or empty; keys already present are
     * overwritten by putAll.
     */
    public final R param(Map<String, String> map) {
        if (null == params) {
            params = new HashMap<>();
        }

        if (null == map || map.size() == 0) {
            return (R) this;
        }

        params.putAll(map);
        return (R) this;
    }

    public final R param(String key, String value) {
        if (null == params) {
            params = new HashMap<>();
        }

        // Null, empty or whitespace-only keys are ignored, but a null value for a valid key is
        // stored.
        if (null == key || key.trim().equals("")) {
            return (R) this;
        }

        params.put(key, value);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    protected final HttpUrl.Builder buildUrl() {
        HttpUrl httpUrl;
        // The final address comes from the config given this request's url; params are added only
        // after it parses.
        final String finalURLBuilt = client.config().getUrl(url);
        httpUrl = HttpUrl.parse(finalURLBuilt);
        if (null == httpUrl) {
            OkHttpLogger.log("invalid url:" + finalURLBuilt);
            // On a parse failure, the raw url (not the config-built string) is URL-encoded and
            // parsed again.
            try {
                httpUrl = HttpUrl.parse(URLEncoder.encode(url, "UTF-8"));
            } catch (Exception e) {
                OkHttpLogger.log("encode url then parse error", e);
            }
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        // Config params are appended before the request's params; addQueryParameter appends, so a
        // key set in both appears twice in the query.
        addParams(builder, client.config().getParams());
        return addParams(builder, params);
    }

    private HttpUrl.Builder addParams(HttpUrl.Builder builder, Map<String, String> map) {
        if (null == map || map.size() == 0) {
            return builder;
        }

        for (Map.Entry<String, String> entry : map.entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T execute(Class<T> classOfReturn) throws ReqFailException {
        if (null == classOfReturn) {
            throw new IllegalArgumentException("classOfReturn must not be null");
        }

        Call call = getCall();
        // Returning the Call sends nothing, so the caller runs or enqueues it.
        if (classOfReturn == Call.class) {
            return (T) call;
        }

        try {
            Response response = call.execute();
            // Response and Object get the raw response whatever its status, and the caller then
            // owns closing it.
            if (classOfReturn == Response.class || classOfReturn == Object.class) {
                return (T) response;
            }

            // isSuccessful means a 2xx code; closing first releases the body before the HTTP error
            // is thrown.
            if (!response.isSuccessful()) {
                response.close();
                throw new ReqFailException(ErrType.HTTP, response.code(), response.message(), null);
            }

            String content;
            try {
                // string() reads the whole body; a read failure is reported as LOCAL with code -2.
                content = response.body().string();
            } catch (IOException e) {
                throw new ReqFailException(ErrType.LOCAL, -2, e.getMessage(), e);
            }
            // just string
            if (classOfReturn == String.class) {
                return (T) content;
            }

            // from json
            try {
                // Any exception from the adapter, not only a JSON one, becomes LOCAL with code -1
                // and message "JSON".
                return client.config().adapter().from(content, classOfReturn);
            } catch (Exception e) {
                throw new ReqFailException(ErrType.LOCAL, -1, "JSON", e);
            }
        } catch (IOException e) {
            // IOExceptions from call.execute become NETWORK with code 0.
            throw new ReqFailException(ErrType.NETWORK, 0, e.getMessage(), e);
        }
    }

    @Override
    public Observable subscribe(final Class<T> classOfCallback) {
        // Nothing is sent when the Observable is built; its subscribe starts the asynchronous
        // execute with the given callback.
        return new Observable<T>(this) {
            @Override
            public void subscribe(WeReq.Callback<T> callback) {
                BaseReq.this.execute(classOfCallback, callback);
            }
        };
    }

    @Deprecated
    @Override
    public WeReq execute(final Class<T> classOfReturn, final WeCallback<T> callback) {
        // The three flags are read once per request and choose the thread that runs each callback.
        final boolean successOnUi = WeUtils.isSuccessOnUi(callback);
        final boolean failedOnUi = WeUtils.isFailedOnUi(callback);
        final boolean finishOnUi = WeUtils.isFinishOnUi(callback);

        return enqueue(classOfReturn, new InnerCallback<T>() {
            // Records which outcome was delivered, so onFinish can check that its thread matches
            // that outcome's thread.
            private boolean succeeded = false;

            @Override
            public void onStart(WeReq req) {
                callback.onStart(req);
            }

            @Override
            public void onFinish() {
                if (finishOnUi) {
                    WeOkHttp.runUi(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFinish();
                        }
                    });
                    return;
                }

                // onFinish may run off the UI thread only if the delivered outcome did too; for
                // example, successOnUi true, finishOnUi false and a success throws here.
                if (!finishOnUi && (
                        (succeeded && successOnUi)
                                || (!succeeded && failedOnUi)
                )) {
                    throw new IllegalStateException("不支持onFinish()在主线程执行,但onSuccess或onFailed在非主线程执行");
                }

                callback.onFinish();
            }

            @Override
            public void onSuccess(final WeReq req, final T t) {
                succeeded = true;
                if (successOnUi) {
                    WeOkHttp.runUi(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(req, t);
                        }
                    });
                } else {
                    callback.onSuccess(req, t);
                }
            }

            @Override
            public void onFailed(final WeReq req, final ErrType errorType, final int errorCode, final String msg, final IOException e) {
                succeeded = false;
                if (failedOnUi) {
                    WeOkHttp.runUi(new Runnable() {
                        @Override
                        public void run() {
                            // This deprecated path passes errorType.type() to the callback instead
                            // of the ErrType itself.
                            callback.onFailed(req, errorType.type(), errorCode, msg, e);
                        }
                    });
                } else {
                    callback.onFailed(req, errorType.type(), errorCode, msg, e);
                }
            }
        });
    }

    /**
     * Same thread rules as the deprecated variant, but the callback gets the ErrType enum
     * directly.
     */
    @Override
    public WeReq execute(final Class<T> classOfReturn, final Callback<T> callback) {
        final boolean successOnUi = WeUtils.isSuccessOnUi(callback);
        final boolean failedOnUi = WeUtils.isFailedOnUi(callback);
        final boolean finishOnUi = WeUtils.isFinishOnUi(callback);

        return enqueue(classOfReturn, new InnerCallback<T>() {
            private boolean succeeded = false;

            @Override
            public void onStart(WeReq req) {
                callback.onStart(req);
            }

            @Override
            public void onFinish() {
                if (finishOnUi) {
                    WeOkHttp.runUi(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFinish();
                        }
                    });
                    return;
                }

                if (!finishOnUi && (
                        (succeeded && successOnUi)
                                || (!succeeded && failedOnUi)
                )) {
                    throw new IllegalStateException("不支持onFinish()在主线程执行,但onSuccess或onFailed在非主线程执行");
                }

                callback.onFinish();
            }

            @Override
            public void onSuccess(final WeReq req, final T t) {
                succeeded = true;
                if (successOnUi) {
                    WeOkHttp.runUi(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(req, t);
                        }
                    });
                } else {
                    callback.onSuccess(req, t);
                }
            }

            @Override
            public void onFailed(final WeReq req, final ErrType errorType, final int errorCode, final String msg, final IOException e) {
                succeeded = false;
                if (failedOnUi) {
                    WeOkHttp.runUi(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed(req, errorType, errorCode, msg, e);
                        }
                    });
                } else {
                    callback.onFailed(req, errorType, errorCode, msg, e);
                }
            }
        });
    }

    /**
     * onStart runs on the calling thread before the call is enqueued; the other callbacks run on
     * whatever thread okhttp uses to deliver the result.
     */
    private WeReq enqueue(final Class<T> classOfReturn, final InnerCallback<T> callback) {
        Call call = getCall();
        callback.onStart(this);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // getErrorCode returns 0, so every network failure is reported with code 0.
                int errorCode = getErrorCode(e);
                String errorMsg = getErrorMessage(e);
                deliverFailure(callback, ErrType.NETWORK, errorCode, errorMsg, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    Object object;
                    // okhttp3.Response
                    if (classOfReturn == Response.class) {
                        object = response;
                    } else {
                        // A non-2xx code fails with ErrType.HTTP; for example, a 404 reports code
                        // 404 and the response's message.
                        if (response.code() < 200 || response.code() >= 300) {
                            response.close();
                            deliverFailure(callback, ErrType.HTTP, response.code(), response.message(), null);
                            return;
                        }

                        // just string
                        if (classOfReturn == String.class) {
                            // A read failure here goes to the outer catch and onFailure, so it is
                            // reported as NETWORK code 0, not LOCAL -2 as on the JSON path.
                            object = response.body().string();
                        } else if (classOfReturn == Object.class) {
                            object = response;
                        } else {
                            String json;
                            try {
                                json = response.body().string();
                            } catch (IOException e) {
                                deliverFailure(callback, ErrType.LOCAL, -2, e.getMessage(), e);
                                return;
                            }
                            // from json
                            try {
                                object = client.config().adapter().from(json, classOfReturn);
                            } catch (JsonException e) {
                                deliverFailure(callback, ErrType.LOCAL, -1, e.getMessage(), e);
                                return;
                            }
                        }

                    }
                    deliverSuccess((T) object, callback);
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
        return this;
    }

    /**
     * onSuccess must come before onFinish, because onFinish reads the succeeded flag that
     * onSuccess sets.
     */
    private void deliverSuccess(final T object, final InnerCallback<T> callback) {
        callback.onSuccess(this, object);
        callback.onFinish();
    }

    /**
     * onFailed also runs before onFinish, so succeeded is already false when onFinish checks it.
     */
    private void deliverFailure(final InnerCallback<T> callback, ErrType errorType, int errorCode, String errorMsg, IOException e) {
        callback.onFailed(this, errorType, errorCode, errorMsg, e);
        callback.onFinish();
    }

    private String getErrorMessage(IOException e) {
        return e.getMessage();
    }

    private int getErrorCode(IOException e) {
        return 0;
    }

    /**
     * Cancelling before any execute creates the Call and cancels it, and that same cancelled Call
     * is used if the request is run later.
     */
    @Override
    public void cancel() {
        getCall().cancel();
    }

    /**
     * Lazy creation gives this instance one Call, shared by every later run and cancel.
     */
    private Call getCall() {
        if (null == call) {
            call = createCall();
        }
        return call;
    }

    /**
     * Subclasses build the Call; getRequestBuilder and buildUrl give them the prepared headers and
     * URL.
     */
    protected abstract Call createCall();

    /**
     * header() replaces any earlier value with the same name rather than adding a second one.
     */
    private void addHeaders(Request.Builder builder, Map<String, String> map) {
        if (null == map || map.size() == 0) {
            return;
        }

        for (Map.Entry<String, String> entry : map.entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public WeConfig context() {
        return client.config();
    }
}
