package com.webank.mbank.wecamera.record;

public interface Stoppable {
    /**
     * same as RecordController#addStopListener
     * @param listener
     * @return
     */
    Stoppable addStopCallback(RecordStopListener listener);
}
