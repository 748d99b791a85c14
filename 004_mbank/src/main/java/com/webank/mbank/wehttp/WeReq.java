package com.webank.mbank.wehttp;

import java.io.IOException;

/**
 * One HTTP request of type T: run it now, or queue it with a callback.
 */
public interface WeReq<T> {

    /**
     * Returns the answer as T on the calling thread, or throws ReqFailException.
     */
    T execute(Class<T> classOfReturn) throws ReqFailException;

    WeReq execute(Class<T> classOfReturn, WeCallback<T> callback);

    WeReq execute(Class<T> classOfReturn, Callback<T> callback);

    Observable subscribe(Class<T> classOfCallback);

    void cancel();

    WeConfig context();

    /**
     * These numbers are what WeCallback.onFailed receives as its type: 1 network, 2 HTTP, 3 local.
     */
    enum ErrType {
        NETWORK(1), HTTP(2), LOCAL(3);

        private final int type;

        ErrType(int type) {
            this.type = type;
        }

        public int type() {
            return type;
        }
    }

    /**
     * A queued request calls onStart, then onSuccess or onFailed, then onFinish.
     */
    interface InnerCallback<T> {
        void onStart(WeReq req);

        void onSuccess(WeReq req, T t);

        void onFailed(WeReq req, ErrType type, int code, String msg, IOException e);

        void onFinish();
    }

    /**
     * Adds nothing to InnerCallback; the execute overloads tell it apart from WeCallback by its
     * type.
     */
    interface Callback<T> extends InnerCallback<T> {
    }

    /**
     * The same as Callback with the error type given as {@link ErrType#type()}.
     */
    interface WeCallback<T> {
        void onStart(WeReq req);

        void onSuccess(WeReq req, T t);

        void onFailed(WeReq req, int type, int code, String msg, IOException e);

        void onFinish();
    }
}
