package com.webank.mbank.wecamera.record;

/**
 * @param <V> result type
 */
public interface RecordResultFuture<V> {
    V get();
}
