/*
 * Callback that receives the RecordResult once a recording's start outcome is known.
 */
package com.webank.mbank.wecamera.record;

public interface RecordStartListener {
    void onRecordStart(RecordResult result);
}
