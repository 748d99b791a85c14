/*
 * Declares a recorder that starts, stops or cancels a recording, each returning a future
 * RecordResult, and reports whether it is currently recording.
 */
package com.webank.mbank.wecamera.record;

import com.webank.mbank.wecamera.video.config.RecordConfig;

public interface CameraRecorder {

    boolean isRecording();

    RecordResultFuture<RecordResult> startRecord(RecordConfig config, String filePath);

    /**
     * stop last record.
     */
    RecordResultFuture<RecordResult> stopRecord();

    /**
     * cancel camera last record.
     */
    RecordResultFuture<RecordResult> cancelRecord();
}
