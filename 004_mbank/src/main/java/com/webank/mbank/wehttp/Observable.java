package com.webank.mbank.wehttp;

/**
 * A request that runs once a callback subscribes.
 */
public abstract class Observable<T> {
    protected final WeReq<T> req;

    public Observable(WeReq<T> req) {
        this.req = req;
    }

    /**
     * Nothing is sent until a callback subscribes.
     */
    public abstract void subscribe(WeReq.Callback<T> callback);
}
