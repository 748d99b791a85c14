/*
 * A RecordResultFuture whose result already exists, so get returns it at once without blocking.
 * The static factories build a RecordResult and wrap it; failureResult carries neither a config
 * nor a message. The class implements the raw RecordResultFuture type, so get returns Object, and
 * callers see the typed result through the factories' return type.
 */
package com.webank.mbank.wecamera.record;

import com.webank.mbank.wecamera.video.config.RecordConfig;

public class CompletedRecordResult implements RecordResultFuture {

    private RecordResult result;

    public static RecordResultFuture<RecordResult> createResult(boolean success, RecordConfig config, String message){
        return new CompletedRecordResult(RecordResult.create(success, config, message));
    }

    public static RecordResultFuture<RecordResult> successResult(RecordConfig config, String message){
        return createResult(true, config, message);
    }

    public static RecordResultFuture<RecordResult> failureResult(){
        return createResult(false, null, null);
    }

    public CompletedRecordResult(RecordResult result) {
        this.result = result;
    }

    public RecordResult getResult() {
        return result;
    }

    @Override
    public Object get() {
        return getResult();
    }
}
