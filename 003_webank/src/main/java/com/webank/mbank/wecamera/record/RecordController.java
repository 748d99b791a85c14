package com.webank.mbank.wecamera.record;

/**
 * camera controller interface.
 */
public interface RecordController extends Cancelable, Stoppable {

    /**
     * add record start listener. will be triggered after async start finish.
     */
    RecordController addStartListener(RecordStartListener listener);

    /**
     * add record stop listener.
     * when stop returned. listeners will be notified.
     */
    RecordController addStopListener(RecordStopListener listener);

    /**
     * is camera recording.
     * snapshot record state.
     */
    boolean isRecording();

    /**
     * when this operation returned, it intends cancel record operation.
     */
    Cancelable cancelRecord();

    /**
     * when this operation returned, it intends stop record operation.
     */
    Stoppable stopRecord();

    /**
     * add record cancel listener.
     */
    Cancelable addCancelListener(RecordCancelListener listener);
}
