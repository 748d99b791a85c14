/*
 * Callback that receives the RecordResult when a recording is canceled.
 */
package com.webank.mbank.wecamera.record;

public interface RecordCancelListener {
    void onRecordCancel(RecordResult result);
}
