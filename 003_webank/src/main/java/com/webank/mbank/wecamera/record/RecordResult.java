/*
 * Mutable result of a record operation, holding a success flag, a message and the RecordConfig
 * used. The fluent setters return this, which the static factories chain. createFailure leaves
 * config and message null, so readers of getConfig must allow null, as RecordControllerImpl does.
 */
package com.webank.mbank.wecamera.record;

import com.webank.mbank.wecamera.video.config.RecordConfig;

/**
 * 录像结果
 */
public class RecordResult {

    /**
     * False until setSuccess is called.
     */
    private boolean success;
    private String message;
    private RecordConfig config;

    public static RecordResult create(boolean success, RecordConfig config, String message){
        return new RecordResult().setSuccess(success).setConfig(config).setMessage(message);
    }

    public static RecordResult createSuccess(RecordConfig config, String message){
        return create(true, config, message);
    }

    public static RecordResult createFailure(){
        return create(false, null, null);
    }

    public String getMessage() {
        return message;
    }

    public RecordResult setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public RecordResult setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public RecordConfig getConfig() {
        return config;
    }

    public RecordResult setConfig(RecordConfig config) {
        this.config = config;
        return this;
    }
}
