/*
 * Adapts a FutureTask to RecordResultFuture. get blocks until the task finishes, and it turns any
 * execution failure, interruption or cancellation into a logged error and a null return. A null
 * therefore means the result could not be obtained.
 */
package com.webank.mbank.wecamera.record;

import com.webank.mbank.wecamera.log.Logger;

import java.util.concurrent.FutureTask;

public class FutureResult<T> implements RecordResultFuture<T> {
    private static final String TAG = "FutureResult";
    private FutureTask<T> future;

    public FutureResult(FutureTask<T> future){
        this.future = future;
    }

    @Override
    public T get() {
        try{
            return future.get();
        }catch (Exception e){
            Logger.printError(TAG, e, "get future task's result failed.");
            return null;
        }
    }
}
