/*
 * Callback that receives the RecordResult after a recording has been stopped.
 */
package com.webank.mbank.wecamera.record;

public interface RecordStopListener {
    void onRecordStop(RecordResult result);
}
